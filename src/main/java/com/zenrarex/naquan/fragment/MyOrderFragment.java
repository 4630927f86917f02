/*
 * Wires a CombinListView to the order endpoint for the type given to newInstance. onCreateView
 * sets this fragment as the list's listener and the order-row factory, then starts loading page 1.
 * The list calls onGetMoreData and onParseData on a background thread, then onLoadDataFinish on
 * the main thread. Pull to refresh goes through onRefreshData, which clears the list and loads it
 * again.
 */
package com.zenrarex.naquan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.data.ProductQuery;
import com.zenrarex.naquan.listview.CombinList;
import com.zenrarex.naquan.listview.CombinListView;
import com.zenrarex.naquan.listview.ListHoders.ListViewHolderDefaultForOrder;

import java.util.List;

/**
 * One page of MyOrderActivity: the paged orders of one type (0 all, 1 wait, 2 finish, 3 no use).
 * When a load ends with no orders, a no-data text replaces the list.
 */
public class MyOrderFragment extends Fragment implements CombinList.IEventListener {

    private static final String ARG_TYPE = "type";
    private static final int PAGE_SIZE = 20;

    private int mType;
    private CombinListView mListOrder;
    private View mNoResult;

    public static MyOrderFragment newInstance(int type) {
        MyOrderFragment fragment = new MyOrderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only newInstance sets the arguments; a fragment created any other way has none, and this
        // line fails.
        mType = getArguments().getInt(ARG_TYPE);
        View root = inflater.inflate(R.layout.fragment_my_order, container, false);
        mNoResult = root.findViewById(R.id.txt_order_no_result);
        mListOrder = root.findViewById(R.id.list_order);
        // init must come first: it builds the inner RecyclerView and adapter that loadData and
        // onLoadDataFinish use.
        mListOrder.init(null);
        mListOrder.setEventListener(this);
        mListOrder.setDefaultHolder(new ListViewHolderDefaultForOrder.Factory());
        // loadData returns at once without a listener, so it comes after setEventListener.
        mListOrder.loadData();
        return root;
    }

    @Override
    public void onLoadDataFinish() {
        // size() counts rows only, so an empty page after earlier pages keeps the list shown.
        if (mListOrder.size() == 0) {
            mNoResult.setVisibility(View.VISIBLE);
            mListOrder.setVisibility(View.GONE);
        } else {
            mNoResult.setVisibility(View.GONE);
            mListOrder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String onGetMoreData(int page) {
        return SAPI.fetchOrders(mType, page, PAGE_SIZE);
    }

    @Override
    public String onRefreshData(int page) {
        // clearAllItems drops any load still running and resets to page 0, so loadData fetches
        // page 1 again.
        mListOrder.clearAllItems();
        mListOrder.loadData();
        return null;
    }

    @Override
    public List<Object> onParseData(String json) {
        return ProductQuery.parseOrderRecords(json);
    }
}
