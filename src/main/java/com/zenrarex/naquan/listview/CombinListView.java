package com.zenrarex.naquan.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenrarex.naquan.account.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list: an optional header view above the rows, pull to refresh, and the next page loaded
 * when the user scrolls near the end. Pages come from the CombinList.IEventListener and rows are
 * made by the holder factory set with setDefaultHolder. Call init() once before anything else.
 */
public class CombinListView extends SwipeRefreshLayout {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /** Rows left below the last visible one when the next page starts loading. */
    private static final int PRELOAD_ROWS = 3;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ListAdapter mAdapter;
    private View mHeaderView;
    private final List<Object> mItems = new ArrayList<>();
    private CombinList.IEventListener mListener;
    private CombinList.IHolderFactory mHolderFactory;

    /** Last page that was loaded, 0 before the first one. */
    private int mPage = 0;
    private boolean mLoading = false;
    /** Cleared once a page comes back empty. */
    private boolean mHasMore = true;
    /** Bumped by clearAllItems so that a load still running for the old items is dropped. */
    private int mGeneration = 0;

    public CombinListView(Context context) {
        this(context, null);
    }

    public CombinListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the inner list. headerView, when not null, is shown above the rows and scrolls with
     * them.
     */
    public void init(View headerView) {
        mHeaderView = headerView;
        mRecyclerView = new RecyclerView(getContext());
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && mLayoutManager.findLastVisibleItemPosition()
                        >= mAdapter.getItemCount() - 1 - PRELOAD_ROWS) {
                    loadData();
                }
            }
        });

        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    public void setEventListener(CombinList.IEventListener listener) {
        mListener = listener;
    }

    public void setDefaultHolder(CombinList.IHolderFactory factory) {
        mHolderFactory = factory;
    }

    /**
     * Loads the next page in the background and appends its items. Does nothing while a load is
     * running or after a page came back empty.
     */
    public void loadData() {
        if (mListener == null || mLoading || !mHasMore) {
            return;
        }
        mLoading = true;
        final int generation = mGeneration;
        final int page = mPage + 1;
        final CombinList.IEventListener listener = mListener;
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<Object> items = listener.onParseData(listener.onGetMoreData(page));
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        mLoading = false;
                        mPage = page;
                        appendItems(items);
                        setRefreshing(false);
                        listener.onLoadDataFinish();
                    }
                });
            }
        });
    }

    /**
     * Pull to refresh: the listener reloads the list itself.
     */
    private void refreshData() {
        if (mListener != null) {
            mListener.onRefreshData(1);
        }
        if (!mLoading) {
            setRefreshing(false);
        }
    }

    private void appendItems(List<Object> items) {
        if (items == null || items.size() == 0) {
            mHasMore = false;
            return;
        }
        int start = mAdapter.getItemCount();
        mItems.addAll(items);
        mAdapter.notifyItemRangeInserted(start, items.size());
    }

    /** Number of rows, the header not counted. */
    public int size() {
        return mItems.size();
    }

    /** Drops every row and starts over from page 1; a load still running is discarded. */
    public void clearAllItems() {
        mGeneration++;
        mLoading = false;
        mHasMore = true;
        mPage = 0;
        mItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    private class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int headerCount() {
            return mHeaderView == null ? 0 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCount() ? TYPE_HEADER : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(mHeaderView) {
                };
                holder.setIsRecyclable(false);
                return holder;
            }
            return mHolderFactory.createHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CombinList.Holder) {
                ((CombinList.Holder) holder).bind(mItems.get(position - headerCount()));
            }
        }

        @Override
        public int getItemCount() {
            return headerCount() + mItems.size();
        }
    }
}
