/*
 * Lists the user's past withdrawals in a paged CombinListView. The activity registers itself as
 * the list's event listener: onGetMoreData fetches a page of records as JSON, onParseData turns
 * that JSON into row objects drawn with the record holder, and onLoadDataFinish switches between
 * the list and the no-data view. The header explain icon opens WithdrawExplainActivity.
 */
package com.zenrarex.naquan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.base.BaseActivity;
import com.zenrarex.naquan.data.ProductQuery;
import com.zenrarex.naquan.listview.CombinList;
import com.zenrarex.naquan.listview.CombinListView;
import com.zenrarex.naquan.listview.ListHoders.ListViewHolderDefaultForRecord;

import java.util.List;

public class WithdrawRecordActivity extends BaseActivity implements View.OnClickListener, CombinList.IEventListener {

    private static final String TAG = "WithdrawRecordActivity";

    private CombinListView mListViewRecord;
    private RelativeLayout mRelativeNoData;

    public static void actionShow(Activity ctx) {
        ctx.startActivity(new Intent(ctx, WithdrawRecordActivity.class));
        ctx.overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        initView();
        // The first load starts only after initView has set the listener and default holder the
        // list uses.
        mListViewRecord.loadData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tool_bar_header).findViewById(R.id.txt_header_category_title)).setText("提现记录");
        mListViewRecord = findViewById(R.id.template_list_ctrl);
        mRelativeNoData = findViewById(R.id.order_view_no_result);
        mListViewRecord.init(null);
        mListViewRecord.setEventListener(this);
        mListViewRecord.setDefaultHolder(new ListViewHolderDefaultForRecord.Factory());
        findViewById(R.id.tool_bar_header).findViewById(R.id.btn_header_category_back).setOnClickListener(this);
        ImageView imageExplain = findViewById(R.id.tool_bar_header).findViewById(R.id.image_explain);
        // The explain icon is made visible here and routed to onClick, which opens the explanation
        // screen.
        imageExplain.setVisibility(View.VISIBLE);
        imageExplain.setOnClickListener(this);
    }

    @Override
    public void onLoadDataFinish() {
        // An empty result, for example 0 records on the first page, hides the list and shows the
        // no-data layout; any record reverses that.
        if (mListViewRecord.size() == 0) {
            mRelativeNoData.setVisibility(View.VISIBLE);
            mListViewRecord.setVisibility(View.GONE);
        } else {
            mRelativeNoData.setVisibility(View.GONE);
            mListViewRecord.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String onGetMoreData(int page) {
        // Requests the given page for the current user with a fixed page size of 20.
        return SAPI.fetchWithdrawRecords(AccountManager.getInstance().userInfo.userId, page, 20);
    }

    @Override
    public String onRefreshData(int page) {
        // Clears the current rows and starts a fresh load itself, returning null instead of JSON.
        mListViewRecord.clearAllItems();
        mListViewRecord.loadData();
        return null;
    }

    @Override
    public List<Object> onParseData(String json) {
        // Parsing is delegated to ProductQuery; the objects it returns become the list rows.
        return ProductQuery.parseWithdrawRecords(json);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_category_back:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right);
                break;
            case R.id.image_explain:
                WithdrawExplainActivity.actionShow(this);
                break;

        }
    }


}
