/*
 * Shows a manual order-binding screen with an order-number field, a search area, a contact-service
 * link and a bind button. All clicks go through onClick: a non-blank order number swaps the
 * no-data panel for the result panel, the link opens ContactServiceActivity, the bind button shows
 * a toast, and the header back icon finishes the screen with the reverse slide.
 */
package com.zenrarex.naquan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarex.naquan.R;
import com.zenrarex.naquan.base.BaseActivity;
import com.zenrarex.naquan.utils.ToastUtils;

public class ManualBindOrderActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ManualBindOrderActivity.class.getName();
    private EditText mEditOrderNum;
    private RelativeLayout mRelativeNoSearchData;
    private TextView mTextNoContent;
    private TextView mTextOrderId;
    private TextView mTextOrderTime;
    private TextView mTextOrderTitle;
    private TextView mTextPrice;
    private TextView mTextNaDou;
    private RelativeLayout mRelativeSearchData;

    /**
     * Starts the screen sliding in from the right; the back branch in onClick uses the mirrored
     * animation pair.
     */
    public static void actionShow(Activity context) {
        Intent intent = new Intent(context, ManualBindOrderActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_bind_order);
        initView();
    }

    private void initView() {

        View toolBar = findViewById(R.id.tool_bar_header);
        TextView txtTitle = toolBar.findViewById(R.id.txt_header_category_title);
        txtTitle.setText("手动跟单");

        mEditOrderNum = findViewById(R.id.edit_order_num);
        RelativeLayout relativeSearch = findViewById(R.id.relative_search);
        relativeSearch.setOnClickListener(this);

        mRelativeNoSearchData = findViewById(R.id.relative_no_search_data);
        mTextNoContent = findViewById(R.id.text_no_content);
        TextView textContactService = findViewById(R.id.text_contact_service);
        // setFlags replaces every paint flag, so anti-aliasing is switched on again on the next
        // line.
        textContactService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textContactService.getPaint().setAntiAlias(true);
        textContactService.setOnClickListener(this);

        mRelativeSearchData = findViewById(R.id.relative_search_data);
        mTextOrderId = findViewById(R.id.text_order_id);
        mTextOrderTime = findViewById(R.id.text_order_time);
        mTextOrderTitle = findViewById(R.id.text_title);
        mTextPrice = findViewById(R.id.text_price);
        mTextNaDou = findViewById(R.id.text_nadou);
        Button btnBinding = findViewById(R.id.btn_binding);
        btnBinding.setOnClickListener(this);
        View backIcon = toolBar.findViewById(R.id.btn_header_category_back);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_search:
                // Trimming makes whitespace-only input count as empty; focus then returns to the
                // field so the user can type a number.
                if (TextUtils.isEmpty(mEditOrderNum.getText().toString().trim())) {
                    ToastUtils.getInstance().show("请输入订单编号");
                    mEditOrderNum.requestFocus();
                } else {
                    // Only swaps panel visibility; no lookup is made and the result fields are not
                    // filled here.
                    mRelativeSearchData.setVisibility(View.VISIBLE);
                    mRelativeNoSearchData.setVisibility(View.GONE);
                }
                break;
            case R.id.text_contact_service:
                ContactServiceActivity.actionShow(this);
                break;
            case R.id.btn_binding:
                ToastUtils.getInstance().show("绑定成功");
                break;
            case R.id.btn_header_category_back:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                break;
        }
    }
}
