/*
 * Lets a user log in, or switch in place to registering, by toggling two frames under a shared
 * header whose title names the mode. Each action reads its fields on the main thread into final
 * locals and hands only those strings to a background task, so the task never touches the views.
 * The phone number is copied across on every switch between the modes, including a switch made by
 * back, while the passwords are cleared only by resetView().
 */
package com.zenrarex.naquan.views.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * Login page with a register mode in the same view. The account calls block on the network, so
 * they run on TaskExecutor's background thread; AccountManager reports the results with toasts
 * and posts the navigation itself.
 */
public class ViewLogin extends RelativeLayout implements View.OnClickListener, IOnBackPressed {

    private TextView mTitle;

    //登录
    private LinearLayout mFrameLogin;
    private EditText mEditLoginPhone;
    private EditText mEditLoginPassword;

    //注册
    private LinearLayout mFrameRegister;
    private EditText mEditRegisterPhone;
    private EditText mEditRegisterCode;
    private EditText mEditRegisterPassword;
    private EditText mEditRegisterActiveCode;

    public ViewLogin(Context context) {
        this(context, null);
    }

    public ViewLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_login, this);

        findViewById(R.id.tool_bar_header).findViewById(R.id.btn_header_category_back).setOnClickListener(this);
        mTitle = findViewById(R.id.tool_bar_header).findViewById(R.id.txt_header_category_title);

        mFrameLogin = findViewById(R.id.frame_login);
        mEditLoginPhone = findViewById(R.id.edt_login_phone);
        mEditLoginPassword = findViewById(R.id.edt_login_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.txt_login_forget_password).setOnClickListener(this);
        findViewById(R.id.txt_login_to_register).setOnClickListener(this);

        mFrameRegister = findViewById(R.id.frame_register);
        mEditRegisterPhone = findViewById(R.id.edt_register_phone);
        mEditRegisterCode = findViewById(R.id.edt_register_code);
        mEditRegisterPassword = findViewById(R.id.edt_register_password);
        mEditRegisterActiveCode = findViewById(R.id.edt_register_active_code);
        findViewById(R.id.btn_register_get_code).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.txt_register_to_login).setOnClickListener(this);

        // The constructor already leaves the page in login mode, so a fresh instance shows the
        // login frame even before resetView() runs.
        showLoginMode();
    }

    /**
     * Called each time the page is shown: back to login mode with the passwords cleared. The
     * typed phone numbers are kept.
     */
    public void resetView() {
        mEditLoginPassword.setText("");
        mEditRegisterPassword.setText("");
        // Mode is reset after the passwords are cleared, so a page left in register mode reopens
        // in login mode.
        showLoginMode();
    }

    private void showLoginMode() {
        mTitle.setText("登录");
        // Exactly one frame is visible at a time, and onBackPressed relies on the register frame's
        // visibility to tell the modes apart.
        mFrameRegister.setVisibility(GONE);
        mFrameLogin.setVisibility(VISIBLE);
    }

    private void showRegisterMode() {
        mTitle.setText("注册");
        mFrameLogin.setVisibility(GONE);
        mFrameRegister.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_category_back:
                ViewNavigator.getInstance().showLastView();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.txt_login_forget_password:
                // The trimmed login phone, possibly empty, is handed on to the reset-password
                // page.
                ViewNavigator.getInstance().showResetPassword(mEditLoginPhone.getText().toString().trim());
                break;
            case R.id.txt_login_to_register:
                // The phone typed so far carries over to the other mode.
                mEditRegisterPhone.setText(mEditLoginPhone.getText());
                showRegisterMode();
                break;
            case R.id.txt_register_to_login:
                // Mirror of the copy above, so the number also survives switching back to login.
                mEditLoginPhone.setText(mEditRegisterPhone.getText());
                showLoginMode();
                break;
            case R.id.btn_register_get_code:
                requestVerifyCode();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    private void login() {
        final String phone = mEditLoginPhone.getText().toString().trim();
        // The phone is trimmed but the password is taken as typed, so a password with spaces at
        // its ends is sent with them.
        final String password = mEditLoginPassword.getText().toString();
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                AccountManager.getInstance().login(phone, password);
            }
        });
    }

    private void requestVerifyCode() {
        // Only the trimmed phone is read, and an empty value is passed on with no check here.
        final String phone = mEditRegisterPhone.getText().toString().trim();
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                AccountManager.getInstance().requestVerifyCode(phone, new SAPI.PhoneCode());
            }
        });
    }

    /**
     * The invite code is not typed here: it is the one ConfigManager saved from the install or
     * wake-up data, or empty when there was none.
     */
    private void register() {
        final String phone = mEditRegisterPhone.getText().toString().trim();
        final String password = mEditRegisterPassword.getText().toString();
        final String checkCode = mEditRegisterCode.getText().toString().trim();
        final String activeCode = mEditRegisterActiveCode.getText().toString().trim();
        // Read on the main thread along with the other fields, so the background task carries only
        // strings.
        final String inviteCode = ConfigManager.getInstance().getInviteCode();
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The arguments go in the order phone, password, check code, active code, invite
                // code, then a fixed "android" string; keep this order in line with
                // AccountManager.register when fields change.
                AccountManager.getInstance().register(phone, password, checkCode, activeCode, inviteCode, "android");
            }
        });
    }

    /**
     * In register mode, back returns to login mode. In login mode the press is left to the
     * activity.
     */
    @Override
    public boolean onBackPressed() {
        // Register mode is detected from the frame's visibility rather than a flag, so any code
        // that shows mFrameRegister directly also changes what back does.
        if (mFrameRegister.getVisibility() == VISIBLE) {
            // This is the same phone carry-over as the txt_register_to_login link, so back and
            // that link leave the page in the same state.
            mEditLoginPhone.setText(mEditRegisterPhone.getText());
            showLoginMode();
            return true;
        }
        return false;
    }
}
