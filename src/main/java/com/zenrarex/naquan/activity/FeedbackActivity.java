/*
 * Collects feedback text and optional contact details and submits them with the current user's id.
 * The submit button is enabled only while the trimmed content is non-empty. A click reads both
 * fields on the main thread, then sends through SAPI on a background task with a single
 * FeedbackCallback. The callback moves its results back to the main thread: success shows a toast
 * and closes the screen, and failure logs the error and shows a network toast. Touching either
 * field scrolls the form to its bottom.
 */
package com.zenrarex.naquan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.base.BaseActivity;
import com.zenrarex.naquan.utils.LogUtils;
import com.zenrarex.naquan.utils.ToastUtils;

public class FeedbackActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "FeedbackActivity";
    private EditText mEditContent, mEditContact;
    private Button mBtnFeedback;
    /**
     * A single callback instance is created in initView and reused for every submission.
     */
    private FeedbackCallback mListener;
    private ScrollView mScrollView;

    public static void actionShow(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        TextView textTitle = findViewById(R.id.tool_bar_header)
                .findViewById(R.id.txt_header_category_title);
        textTitle.setText("意见反馈");

        mEditContent = findViewById(R.id.edit_content);
        mEditContact = findViewById(R.id.edit_contact);
        mBtnFeedback = findViewById(R.id.btn_feedback);
        mScrollView = findViewById(R.id.scrollView);

        mBtnFeedback.setOnClickListener(this);
        // Only the content field drives the button state; contact is optional.
        mEditContent.addTextChangedListener(this);
        mEditContent.setOnTouchListener(this);
        mEditContact.setOnTouchListener(this);
        findViewById(R.id.tool_bar_header).findViewById(R.id.btn_header_category_back).setOnClickListener(this);
        mListener = new FeedbackCallback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback:
                // The content and contact are read on the main thread before the request is handed
                // to the background executor.
                final String content = mEditContent.getText().toString();
                final String contact = mEditContact.getText().toString();
                // The network call runs off the main thread; replies come back through mListener.
                TaskExecutor.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // The current user's info is read at send time, so AccountManager must
                        // already hold a non-null userInfo.
                        SAPI.sendFeedback(AccountManager.getInstance().userInfo.userId,
                                content, contact, mListener);
                    }
                });
                break;
            case R.id.btn_header_category_back:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the content field rather than s. Only that field has this watcher, so the two are
        // the same text. Whitespace-only input such as "   " trims to empty and disables the
        // button.
        String content = mEditContent.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            mBtnFeedback.setEnabled(true);
        } else {
            mBtnFeedback.setEnabled(false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.edit_content:
            case R.id.edit_contact:
                // Scrolling to y equal to the view height has the ScrollView clamp to its maximum
                // offset, which brings the lower part of the form into view.
                mScrollView.scrollTo(0, mScrollView.getHeight());
                break;
        }
        // Returning false leaves the touch unconsumed, so the EditText still gets focus and cursor
        // handling.
        return false;
    }

    /**
     * As an inner class it reaches the enclosing activity for isFinishing, finish and the toast
     * calls.
     */
    class FeedbackCallback extends SAPI.ApiCallback {
        @Override
        public void onFeedbackSuccess() {
            // The result is posted to the main thread before touching the UI. The isFinishing
            // check skips the toast and finish if the user has already left the screen.
            TaskExecutor.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        ToastUtils.getInstance().show("反馈成功");
                        FeedbackActivity.this.finish();
                    }
                }
            });
        }

        @Override
        public void onFeedbackError(final String error) {
            TaskExecutor.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // The error is logged even when the screen is finishing; only the toast is
                    // skipped.
                    LogUtils.logError(TAG, "error:" + error);
                    if (!isFinishing()) {
                        ToastUtils.getInstance().show("当前网络状态不佳");
                    }
                }
            });
        }
    }

}
