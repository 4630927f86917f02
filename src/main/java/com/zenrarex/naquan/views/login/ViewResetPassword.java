package com.zenrarex.naquan.views.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.ConfigManager;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.views.IOnBackPressed;

/**
 * Reset password page, opened from the login page with the phone typed there. The account calls
 * run on TaskExecutor's background thread; AccountManager shows the toasts and goes back to the
 * last view once the reset succeeds.
 */
public class ViewResetPassword extends RelativeLayout implements View.OnClickListener, IOnBackPressed {

    private EditText mEditPhone;
    private EditText mEditCode;
    private EditText mEditPassword;
    private EditText mEditActiveCode;

    public ViewResetPassword(Context context) {
        this(context, null);
    }

    public ViewResetPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_reset_password, this);

        findViewById(R.id.tool_bar_header).findViewById(R.id.btn_header_category_back).setOnClickListener(this);
        TextView title = findViewById(R.id.tool_bar_header).findViewById(R.id.txt_header_category_title);
        title.setText("重置密码");

        mEditPhone = findViewById(R.id.edt_reset_password_phone);
        mEditCode = findViewById(R.id.edt_reset_password_code);
        mEditPassword = findViewById(R.id.edt_reset_password_new);
        mEditActiveCode = findViewById(R.id.edt_reset_password_active_code);
        findViewById(R.id.btn_reset_password_get_code).setOnClickListener(this);
        findViewById(R.id.btn_reset_password_submit).setOnClickListener(this);
    }

    /**
     * Fills the phone field and clears the fields left from an earlier visit.
     */
    public void setUserName(String userName) {
        mEditPhone.setText(userName);
        mEditCode.setText("");
        mEditPassword.setText("");
        mEditActiveCode.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_category_back:
                ViewNavigator.getInstance().showLastView();
                break;
            case R.id.btn_reset_password_get_code:
                requestVerifyCode();
                break;
            case R.id.btn_reset_password_submit:
                resetPassword();
                break;
        }
    }

    private void requestVerifyCode() {
        final String phone = mEditPhone.getText().toString().trim();
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                AccountManager.getInstance().requestVerifyCode(phone, new SAPI.PhoneCode());
            }
        });
    }

    /**
     * code is the verify code sent to the phone, and activeCode the activation code that
     * AccountManager checks ("请输入激活码"). The invite code is the one ConfigManager saved, as
     * for registering.
     */
    private void resetPassword() {
        final String phone = mEditPhone.getText().toString().trim();
        final String password = mEditPassword.getText().toString();
        final String code = mEditCode.getText().toString().trim();
        final String activeCode = mEditActiveCode.getText().toString().trim();
        final String inviteCode = ConfigManager.getInstance().getInviteCode();
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                AccountManager.getInstance().resetPassword(phone, password, code, activeCode, inviteCode);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Always left to the activity, which goes back to the last view.
        return false;
    }
}
