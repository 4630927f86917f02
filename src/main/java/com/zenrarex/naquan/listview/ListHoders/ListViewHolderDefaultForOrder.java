package com.zenrarex.naquan.listview.ListHoders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrarex.naquan.R;
import com.zenrarex.naquan.listview.CombinList;
import com.zenrarex.naquan.model.ShopInfo;

/**
 * One order row. The order comes from ProductQuery.parseOrderRecords, which keeps crttime in
 * shopName, nqstate in logo, payprice in desc, pdttitle in shopUrl, tradeid in title,
 * nqorderstate in rating and nqmoney in location.
 */
public class ListViewHolderDefaultForOrder extends CombinList.Holder {

    private TextView mTime;
    private TextView mState;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mTradeId;
    private TextView mMoney;

    public ListViewHolderDefaultForOrder(View itemView) {
        super(itemView);
        mTime = itemView.findViewById(R.id.txt_order_time);
        mState = itemView.findViewById(R.id.txt_order_state);
        mTitle = itemView.findViewById(R.id.txt_order_title);
        mPrice = itemView.findViewById(R.id.txt_order_price);
        mTradeId = itemView.findViewById(R.id.txt_order_trade_id);
        mMoney = itemView.findViewById(R.id.txt_order_money);
    }

    @Override
    public void bind(Object item) {
        ShopInfo order = (ShopInfo) item;
        mTime.setText(order.getShopName());
        String state = order.getRating();
        // The names the order tabs give the states.
        mState.setText("1".equals(state) ? "待结算" : "2".equals(state) ? "已结算" : "3".equals(state) ? "已失效" : state);
        mTitle.setText(order.getShopUrl());
        mPrice.setText("付款金额: ¥" + order.getDesc());
        mTradeId.setText("订单号: " + order.getTitle());
        mMoney.setText("拿豆: " + order.getLocation());
    }

    public static class Factory implements CombinList.IHolderFactory {
        @Override
        public CombinList.Holder createHolder(ViewGroup parent) {
            return new ListViewHolderDefaultForOrder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_order, parent, false));
        }
    }
}
