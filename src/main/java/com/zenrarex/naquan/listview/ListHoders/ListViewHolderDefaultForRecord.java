/*
 * Shows one withdrawal record as three text fields. The constructor finds the time, money and
 * state views once, and bind copies three strings of an AccountInfo into them. The nested Factory
 * inflates item_withdraw_record without attaching it and wraps it in this holder for CombinList.
 */
package com.zenrarex.naquan.listview.ListHoders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrarex.naquan.R;
import com.zenrarex.naquan.listview.CombinList;
import com.zenrarex.naquan.model.AccountInfo;

/**
 * One withdrawal record row. The record comes from ProductQuery.parseWithdrawRecords, which keeps
 * apply_time in account, money in phone and states in name.
 */
public class ListViewHolderDefaultForRecord extends CombinList.Holder {

    private TextView mTime;
    private TextView mMoney;
    private TextView mState;

    public ListViewHolderDefaultForRecord(View itemView) {
        super(itemView);
        mTime = itemView.findViewById(R.id.txt_record_time);
        mMoney = itemView.findViewById(R.id.txt_record_money);
        mState = itemView.findViewById(R.id.txt_record_state);
    }

    @Override
    public void bind(Object item) {
        // The item must be an AccountInfo, or this cast throws ClassCastException.
        AccountInfo record = (AccountInfo) item;
        mTime.setText(record.getAccount());
        mMoney.setText(record.getPhone());
        mState.setText(record.getName());
    }

    public static class Factory implements CombinList.IHolderFactory {
        @Override
        public CombinList.Holder createHolder(ViewGroup parent) {
            return new ListViewHolderDefaultForRecord(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_withdraw_record, parent, false));
        }
    }
}
