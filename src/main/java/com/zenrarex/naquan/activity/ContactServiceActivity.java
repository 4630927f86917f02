/*
 * Shows the user's team contact details and a feedback link. Tapping the WeChat or QQ row copies
 * that value to the clipboard and confirms with a dialog. initView binds the views and listeners,
 * then initData fills them from AccountManager's userInfo. Users without a team see only the
 * feedback entry, and for team members checkIsEmpty decides which rows stay visible.
 * AccountManager.getInstance().userInfo must be non-null when the screen opens.
 */
package com.zenrarex.naquan.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.base.BaseActivity;
import com.zenrarex.naquan.utils.DialogHelper;

/**
 * 联系客服
 */
public class ContactServiceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ContactServiceActivity";
    private LinearLayout mLinearTeamBg;
    private RelativeLayout mRelativeWeiXin;
    private RelativeLayout mRelativeQQ;
    private TextView mTextWeixinName;
    private TextView mTextTeamName;
    private TextView mTextQQName;
    private View mViewLine;

    public static void actionShow(Activity activity) {
        Intent intent = new Intent(activity, ContactServiceActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_service);
        initView();
        initData();
    }

    private void initView() {
        TextView title=findViewById(R.id.tool_bar_header).findViewById(R.id.txt_header_category_title);
        title.setText("联系客服");
        mLinearTeamBg = findViewById(R.id.linear_team_bg);
        mRelativeWeiXin = findViewById(R.id.linear_weixin);
        mTextWeixinName = findViewById(R.id.text_weixin);
        mTextTeamName = findViewById(R.id.text_team);
        mTextQQName = findViewById(R.id.text_qq);
        mRelativeQQ = findViewById(R.id.relative_QQ);
        LinearLayout linearFeedBack = findViewById(R.id.linear_feedback);
        mViewLine = findViewById(R.id.view_line);

        mRelativeWeiXin.setOnClickListener(this);
        mRelativeQQ.setOnClickListener(this);
        linearFeedBack.setOnClickListener(this);
        findViewById(R.id.tool_bar_header).findViewById(R.id.btn_header_category_back).setOnClickListener(this);
    }

    /**
     * Users without a team have the team header, both contact rows and the divider hidden. For
     * team members, the texts are filled first and checkIsEmpty then adjusts what is visible.
     */
    private void initData() {
        if (AccountManager.getInstance().userInfo.hasTeam) {
            mTextWeixinName.setText(AccountManager.getInstance().userInfo.weixin);
            mTextQQName.setText(AccountManager.getInstance().userInfo.qq);
            mTextTeamName.setText(AccountManager.getInstance().userInfo.teamName);
            checkIsEmpty();
        } else {
            mLinearTeamBg.setVisibility(View.GONE);
            mRelativeWeiXin.setVisibility(View.GONE);
            mRelativeQQ.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_header_category_back:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right);
                break;
            case R.id.linear_weixin:
                // Copies the text currently shown in the row, which initData and checkIsEmpty set
                // from userInfo.
                copy(mTextWeixinName.getText().toString());
                showDialog(this, "微信号已复制到剪切板");
                break;
            case R.id.relative_QQ:
                copy(mTextQQName.getText().toString());
                showDialog(this, "QQ号已复制到剪切板");
                break;
            case R.id.linear_feedback:
                FeedbackActivity.actionShow(this);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a confirmation dialog with an empty title and an "OK" button whose click handler does
     * nothing.
     */
    private void showDialog(Context context, String msg) {
        DialogHelper.createDialog(context, "", msg, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, -1, true)
                .show();
    }

    private void copy(String msg) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(msg);
    }

    /**
     * The team name falls back to a generic "contact info" label when empty. When both QQ and
     * WeChat are empty the whole contact section is hidden. Otherwise the header is shown, along
     * with each row whose value is non-empty. A row with an empty value keeps whatever visibility
     * the layout gives it.
     */
    private void checkIsEmpty() {
        String teamName = AccountManager.getInstance().userInfo.teamName;
        if (TextUtils.isEmpty(teamName)) {
            teamName = "联系方式";
        }
        String qq = AccountManager.getInstance().userInfo.qq;
        String weiXin = AccountManager.getInstance().userInfo.weixin;
        if (TextUtils.isEmpty(qq) && TextUtils.isEmpty(weiXin)) {
            mLinearTeamBg.setVisibility(View.GONE);
            mRelativeWeiXin.setVisibility(View.GONE);
            mRelativeQQ.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
        } else {
            mLinearTeamBg.setVisibility(View.VISIBLE);
            mTextTeamName.setText(teamName);
            if (!TextUtils.isEmpty(qq)) {
                mRelativeQQ.setVisibility(View.VISIBLE);
                mTextQQName.setText(qq);
            }
            if (!TextUtils.isEmpty(weiXin)) {
                mRelativeWeiXin.setVisibility(View.VISIBLE);
                mTextWeixinName.setText(weiXin);
            }
        }
    }
}
