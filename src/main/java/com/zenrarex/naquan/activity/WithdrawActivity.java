/*
 * Lets the signed-in user request a withdrawal of their balance to a bound Alipay account.
 * onCreate shows the stored balance, then fetches the bound account in the background. One
 * AccountCallback instance is passed to both the account lookup and the withdrawal request, and
 * each of its handlers posts its work through TaskExecutor.runOnMainThread and skips it once the
 * screen is finishing. The account can also arrive from BindingAliPayActivity via
 * onActivityResult, and mAliAccount must hold a non-empty email or mobile number before checkValid
 * sends a request. On success the entered amount goes back to the caller under WITHDRAW_MONEY with
 * WITHDRAW_RESULT.
 */
package com.zenrarex.naquan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.base.BaseActivity;
import com.zenrarex.naquan.ui.circleimageview.CircleImageView;
import com.zenrarex.naquan.utils.AccountValidator;
import com.zenrarex.naquan.utils.DialogHelper;
import com.zenrarex.naquan.utils.ToastUtils;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "WithdrawActivity";

    /**
     * This code is used twice: callers start this screen with it, and it starts
     * BindingAliPayActivity with it. The binding screen must answer with its RESULT_CODE for
     * onActivityResult to accept the account.
     */
    public static final int WITHDRAW_REQUEST = 1000;// 从 BindingAliPayActivity
    // 获取信息
    public static final int WITHDRAW_RESULT = 1001;
    /**
     * Extra key under which the trimmed amount string is returned to the caller along with
     * WITHDRAW_RESULT.
     */
    public static final String WITHDRAW_MONEY = "money";

    private TextView mTextNadouNum, mTextAliAccount;
    private CircleImageView mCircleHead;
    private EditText mEditNadouNum;
    private Button mBtnWithdraw;
    private RelativeLayout mRelativeAlipay;

    /**
     * mAliAccount is written by onAccount and onActivityResult and read by checkValid, and stays
     * null until one of them runs; mNadouNum holds the amount captured by the latest checkValid
     * call and is what onSuccess hands back.
     */
    private String mAliAccount, mNadouNum;
    /**
     * A single instance, created in initView, so it must exist before loadData or checkValid
     * passes it to SAPI.
     */
    private AccountCallback mListener;

    /**
     * Starts the screen for a result with WITHDRAW_REQUEST, so the caller's onActivityResult can
     * pick up WITHDRAW_RESULT and the amount extra.
     */
    public static void actionShow(Activity ctx) {
        ctx.startActivityForResult(new Intent(ctx, WithdrawActivity.class), WITHDRAW_REQUEST);
        ctx.overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initView();
        // initView must run first: initData and the callbacks write to the views it looks up, and
        // loadData passes the listener it creates.
        initData();
        loadData();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tool_bar_header).findViewById(R.id.txt_header_category_title)).setText("提集分宝");
        mTextNadouNum = findViewById(R.id.text_nadou_num);
        mCircleHead = findViewById(R.id.image_head);
        mTextAliAccount = findViewById(R.id.text_name);
        mEditNadouNum = findViewById(R.id.edit_nadou_num);
        mBtnWithdraw = findViewById(R.id.btn_withdraw);
        mBtnWithdraw.setOnClickListener(this);
        TextView textLearnMore = findViewById(R.id.text_learn_more);
        textLearnMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textLearnMore.getPaint().setAntiAlias(true);
        textLearnMore.setOnClickListener(this);
        findViewById(R.id.tool_bar_header).findViewById(R.id.btn_header_category_back).setOnClickListener(this);
        mRelativeAlipay = findViewById(R.id.relative_alipay);
        mRelativeAlipay.setOnClickListener(this);

        mListener = new AccountCallback();
    }

    private void initData(){//初始化数据
        // Reads the cached user info without a request; userInfo must already be set, since it is
        // dereferenced directly.
        mTextNadouNum.setText("当前拿豆："+AccountManager.getInstance().userInfo.money+" 个");
    }

    private void loadData() {//获取绑定支付宝等数据
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread; each handler of mListener posts its view updates
                // through TaskExecutor.runOnMainThread.
                SAPI.fetchAlipayAccount(AccountManager.getInstance().userInfo.userId, mListener);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.relative_alipay://绑定支付宝
                // Uses the same request code as the unbound-account dialog, so both paths return
                // through onActivityResult.
                BindingAliPayActivity.actionShowForResult(this,WITHDRAW_REQUEST);
                break;
            case R.id.btn_withdraw://申请提现
                checkValid();
                break;
            case R.id.text_learn_more:
                LearnMoreActivity.actionShow(this);
                break;
            case R.id.btn_header_category_back:
                finish();
                // Reverses the slide used by actionShow, so the screen leaves the way it came in.
                overridePendingTransition(R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right);
                break;
        }
    }

    /**
     * 确定打款的金额和账户
     */
    private void checkValid() {
        // Checks run in order and stop at the first failure: an amount of "  " trims to empty and
        // only the empty-amount toast shows, even with no account bound; an account such as "abc",
        // neither an email nor a mobile number, falls to the final else.
        mNadouNum = mEditNadouNum.getText().toString().trim();
        if (TextUtils.isEmpty(mNadouNum)) {
            ToastUtils.getInstance().show("拿豆数量不能为空");
            mEditNadouNum.requestFocus();
        }else if (mAliAccount == null || TextUtils.isEmpty(mAliAccount)) {
            ToastUtils.getInstance().show("您还未绑定支付宝账号");

        } else if (AccountValidator.isEmail(mAliAccount) || AccountValidator.isMobileNumber(mAliAccount)) {
            // Disabled until the request fails, so that further taps send no second withdrawal.
            mBtnWithdraw.setEnabled(false);
            TaskExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Sends the trimmed amount string as entered; no numeric conversion is done
                    // here.
                    SAPI.applyWithdraw(AccountManager.getInstance().userInfo.userId, mNadouNum, null, mListener);

                }
            });
        } else {
            ToastUtils.getInstance().show("支付宝账号格式不正确");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold: a cancelled or other result, or a missing Intent, leaves
        // the current account untouched.
        if (requestCode == WITHDRAW_REQUEST
                && resultCode == BindingAliPayActivity.RESULT_CODE && data != null) {
            String aliAccount = data.getStringExtra(BindingAliPayActivity.EXTRA_ALIPAY_ACCOUNT);
            // Storing it as well as showing it lets checkValid accept the newly bound account
            // without a fresh lookup.
            mAliAccount = aliAccount;
            mTextAliAccount.setText(aliAccount);
        }
    }

    /**
     * Inner, non-static class so its handlers can reach the activity's fields, views and
     * isFinishing.
     */
    class AccountCallback extends SAPI.ApiCallback {
        @Override
        public void onSuccess() {
            TaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the toast, result and finish if the screen is already closing, for
                    // example after back was pressed while the request ran.
                    if (!isFinishing()) {
                        ToastUtils.getInstance().show("提现请求已发送");
                        Intent intent = new Intent();
                        // The amount is returned as the string captured in checkValid, not as a
                        // number.
                        intent.putExtra(WITHDRAW_MONEY,mNadouNum);
                        setResult(WITHDRAW_RESULT,intent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_from_left,
                                R.anim.slide_out_to_right);
                    }
                }
            });
        }

        @Override
        public void onError() {
            TaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        ToastUtils.getInstance().show("当前网络状态不佳");
                        // Re-enables the button disabled in checkValid so the user can retry.
                        mBtnWithdraw.setEnabled(true);
                    }
                }
            });
        }

        @Override
        public void onAccount(final String aliAccount, final String accountName) {
            TaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // Stored even when empty, so a later tap on withdraw hits the
                        // unbound-account check.
                        mAliAccount = aliAccount;
                        if (!TextUtils.isEmpty(aliAccount)) {
                            mTextAliAccount.setText(aliAccount);
                        } else {
                            // An empty account prompts binding at once and labels the row as
                            // unbound.
                            showUnboundDialog();
                            mTextAliAccount.setText("未绑定");
                        }
                    }
                }
            });
        }

        @Override
        public void onAccountError(final String errorMsg) {
            TaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // Only the label is cleared; mAliAccount keeps its earlier value, which is
                        // null unless an account was already received.
                        mTextAliAccount.setText("");
                        ToastUtils.getInstance().show("当前网络状态不佳");
                    }
                }
            });
        }

        private void showUnboundDialog(){
            Dialog dialog = DialogHelper.createDialog(WithdrawActivity.this, null,
                    "您未绑定支付宝账号，请前去绑定", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens binding with WITHDRAW_REQUEST so the bound account comes back
                            // via onActivityResult; the cancel listener below does nothing,
                            // leaving the row unbound.
                            BindingAliPayActivity.actionShowForResult(WithdrawActivity.this, WITHDRAW_REQUEST);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, -1, false);
            dialog.show();
        }
    }
}
