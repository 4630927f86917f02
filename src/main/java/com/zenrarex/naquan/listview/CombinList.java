package com.zenrarex.naquan.listview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Contracts shared by CombinListView and the code that feeds it: the owner's event listener, the
 * factory that makes one row holder, and the holder itself.
 */
public class CombinList {

    /**
     * Supplies and parses the pages of a CombinListView. Pages are numbered from 1.
     */
    public interface IEventListener {
        /** Runs on the main thread after every load, once its items are in the list. */
        void onLoadDataFinish();

        /** Runs on a background thread and returns the raw data of the given page. */
        String onGetMoreData(int page);

        /**
         * Runs on the main thread when the user pulls to refresh; the listener reloads the list
         * itself. What it returns is not used.
         */
        String onRefreshData(int page);

        /** Turns one page of raw data into list items; null counts as an empty page. */
        List<Object> onParseData(String json);
    }

    /** Makes the holder of one list row. */
    public interface IHolderFactory {
        Holder createHolder(ViewGroup parent);
    }

    /** One list row; bind shows the given item, which is one element from onParseData. */
    public static abstract class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }

        public abstract void bind(Object item);
    }
}
