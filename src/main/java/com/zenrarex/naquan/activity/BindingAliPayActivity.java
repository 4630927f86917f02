/*
 * Collects an Alipay account and real name, validates them, and binds them to the current user
 * through SAPI.bindAlipay on a background thread. A successful bind returns the two values to the
 * caller. initView must run before any click, because it creates the callback that checkValid
 * hands to SAPI. The callback's success and error methods post their UI work back to the main
 * thread with TaskExecutor.runOnUiThread.
 */
package com.zenrarex.naquan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.base.BaseActivity;
import com.zenrarex.naquan.utils.AccountValidator;
import com.zenrarex.naquan.utils.ToastUtils;

/**
 * 绑定支付宝
 */
public class BindingAliPayActivity extends BaseActivity implements View.OnClickListener{


    /**
     * On success this value, not RESULT_OK, is passed to setResult. Callers must therefore compare
     * resultCode with RESULT_CODE. Leaving through the back button sets no result, so the caller
     * sees RESULT_CANCELED.
     */
    public static final int RESULT_CODE = 1001;
    /**
     * These are the extra keys under which the bound account and name are returned in the result
     * Intent.
     */
    public static final String EXTRA_ALIPAY_ACCOUNT = "extra_alipay_account";
    public static final String EXTRA_ALIPAY_NAME = "extra_alipay_name";
    private static final String TAG = "BindingAliPayActivity";
    private EditText mEditAliPayNum;
    private EditText mEditAliPayName;
    private String mAlipayNum;
    private String mAliName;

    /**
     * Starts the screen without asking for a result and without the slide transition. It takes a
     * Context, not an Activity.
     */
    public static void actionShow(Context ctx)
    {
        Intent intent = new Intent(ctx, BindingAliPayActivity.class);
        ctx.startActivity(intent);
    }
    public static void actionShowForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, BindingAliPayActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_alipay);
        initView();
    }

    private void initView() {
        TextView title=findViewById(R.id.tool_bar_header).findViewById(R.id.txt_header_category_title);
        title.setText("绑定支付宝");
        mEditAliPayNum = findViewById(R.id.edit_alipay_num);
        mEditAliPayName = findViewById(R.id.edit_alipay_name);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.tool_bar_header).findViewById(R.id.btn_header_category_back).setOnClickListener(this);
        // Created here, not in the field declaration, so that mListener exists before the confirm
        // button can be pressed.
        mListener = new BindingAliPayActivity.AliPayCallback();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_header_category_back:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right);
                break;
            case R.id.btn_confirm:
                checkValid();
                break;
        }
    }
    /**
     * Checks run in order: empty account, then empty name, then account format. The first failure
     * shows a toast and moves focus to the field concerned. Only input that passes all three
     * starts the bind request.
     */
    private void checkValid() {
        mAlipayNum = mEditAliPayNum.getText().toString().trim();
        mAliName = mEditAliPayName.getText().toString().trim();
        if (TextUtils.isEmpty(mAlipayNum)) {
            ToastUtils.getInstance().show("支付宝账号不能为空");
            mEditAliPayNum.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(mAliName)) {
            ToastUtils.getInstance().show("支付宝姓名不能为空");
            mEditAliPayName.requestFocus();
        } else if (!(AccountValidator.isEmail(mAlipayNum) || AccountValidator.isPhoneNumber(mAlipayNum))) {
            ToastUtils.getInstance().show("请输入正确格式的支付宝账号");
            mEditAliPayNum.requestFocus();
        } else {

            // The bind call runs off the UI thread. It reads the user id from AccountManager at
            // that moment, so userInfo must already be set.
            TaskExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {
                    SAPI.bindAlipay(AccountManager.getInstance().userInfo.userId, mAlipayNum, mAliName, mListener);
                }
            });
        }
    }

    private AliPayCallback mListener;
    /**
     * An inner class, so it can show toasts, set the result and finish this activity.
     */
    class AliPayCallback extends SAPI.ApiCallback {

        @Override
        public void onBindError() {
            // Toasts must be shown on the main thread, so the message is posted there.
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().show("绑定失败，请稍后再试", Toast.LENGTH_SHORT);
                }
            });
        }

        @Override
        public void onBindSuccess() {
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().show("绑定成功");
                    Intent intent = new Intent();
                    // Returns mAlipayNum and mAliName as they stood at the last successful
                    // validation, since the fields are read when the callback runs.
                    intent.putExtra(EXTRA_ALIPAY_ACCOUNT, mAlipayNum);
                    intent.putExtra(EXTRA_ALIPAY_NAME, mAliName);
                    setResult(RESULT_CODE, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left,
                            R.anim.slide_out_to_right);
                }
            });
        }
    }

}
