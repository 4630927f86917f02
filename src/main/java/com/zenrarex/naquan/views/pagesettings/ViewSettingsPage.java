/*
 * Drives the "me"/settings page: a ScrollView whose child views are expected to be present
 * already, because init() only looks them up and binds click handlers and never inflates anything.
 * Call init() once the content exists and before resetViews(), resetNadouView() or any click,
 * since those use the fields it fills. resetViews() reads the shared AccountManager state and
 * switches between the logged-in and logged-out headers. It also shows or hides the money,
 * withdraw-record and Taobao rows according to agent level. onClick() routes each control to an
 * activity, to ViewNavigator or to BaichuanManager.
 */
package com.zenrarex.naquan.views.pagesettings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrarex.naquan.NqApp;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.activity.ContactServiceActivity;
import com.zenrarex.naquan.activity.MyOrderActivity;
import com.zenrarex.naquan.activity.SettingActivity;
import com.zenrarex.naquan.activity.WithdrawActivity;
import com.zenrarex.naquan.activity.WithdrawRecordActivity;
import com.zenrarex.naquan.baichuan.BaichuanManager;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.statistics.StatisticsTracker;
import com.zenrarex.naquan.ui.circleimageview.CircleImageView;
import com.zenrarex.naquan.utils.DensityUtils;
import com.zenrarex.naquan.utils.LogUtils;
import com.zenrarex.naquan.utils.CacheUtils;

import java.util.Locale;

public class ViewSettingsPage extends ScrollView implements View.OnClickListener{
    private static String TAG = "SettingsPageView";

    private TextView mAccountName;
    private Button mBtnLogin;
    private TextView mCacheSize;
    private CircleImageView mCircleHead;
    private LinearLayout mLinearMoney;
    private RelativeLayout mLoginHeader;
    private RelativeLayout mUnLoginHeader;
    private RelativeLayout mWithdrawRecord;
    private TextView mTextNadouNum;
    private LinearLayout mLinearOrder;
    private RelativeLayout mMyTaobao;
    private RelativeLayout mRelativeNadou;

    private TextView mInviteCode;

    /**
     * Kept from the constructor so that onClick can cast it to Activity; the page must therefore
     * be created with an Activity context, or every activity launch fails with ClassCastException.
     */
    private Context mContext;



    /**
     * Delegates to the two-argument constructor with null attributes; both constructors store the
     * context.
     */
    public ViewSettingsPage(Context context) {
        this(context, null);
        mContext = context;
    }

    public ViewSettingsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Each lookup assumes its id exists in the current content, so calling this before the
     * children are attached leaves the fields null and the following setOnClickListener calls
     * throw. The nadou and order ids are found inside their layout_nadou and layout_order
     * containers rather than from the page root.
     */
    public void init() {
        mAccountName = findViewById(R.id.txt_settings_page_username);
        mCacheSize = findViewById(R.id.txt_settings_page_cachesize);
        mInviteCode = findViewById(R.id.txt_settings_page_invitecode);

        mBtnLogin = findViewById(R.id.btn_settings_page_login);
        mCircleHead = findViewById(R.id.circle_head);
        mBtnLogin.setOnClickListener(this);
        TextView contact = findViewById(R.id.text_contact_service);
        // Paint.setFlags replaces every existing paint flag with the underline flag alone, which
        // is why anti-aliasing is switched back on in the next step.
        contact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        contact.getPaint().setAntiAlias(true);
        contact.setOnClickListener(this);

        mUnLoginHeader = findViewById(R.id.frame_settings_page_header);
        // The logged-out and logged-in headers are scaled with identical arguments, so they match
        // in size when resetViews swaps one for the other.
        DensityUtils.scaleLayout(165, 375, mUnLoginHeader,mContext.getApplicationContext());

        mLoginHeader = findViewById(R.id.frame_settings_page_header_have_login);
        DensityUtils.scaleLayout(165, 375, mLoginHeader, mContext.getApplicationContext());
        DensityUtils.scaleSize(93, 375, mCircleHead, mContext.getApplicationContext());

        mMyTaobao = findViewById(R.id.btn_settings_my_taobao);
        mMyTaobao.setOnClickListener(this);
        mWithdrawRecord = findViewById(R.id.btn_settings_withdraw_record);
        mWithdrawRecord.setOnClickListener(this);
        mLinearMoney = findViewById(R.id.linear_money);
        // The lookup goes through the layout_nadou container first, so the id resolves only within
        // that included section.
        mRelativeNadou = findViewById(R.id.layout_nadou).findViewById(R.id.relative_nadou);
        DensityUtils.scaleWidth(345, 375, mRelativeNadou, mContext.getApplicationContext());
        DensityUtils.scaleLayout(120, 375, mRelativeNadou,mContext.getApplicationContext());
        mTextNadouNum = findViewById(R.id.layout_nadou).findViewById(R.id.text_nadou_num);
        findViewById(R.id.layout_nadou).findViewById(R.id.btn_withdraw).setOnClickListener(this);

        // The whole order block and all four order shortcuts are looked up inside layout_order;
        // each shortcut opens MyOrderActivity on a different tab.
        mLinearOrder = findViewById(R.id.layout_order).findViewById(R.id.linear_order);
        findViewById(R.id.layout_order).findViewById(R.id.btn_settings_my_order).setOnClickListener(this);
        findViewById(R.id.layout_order).findViewById(R.id.linear_order_wait).setOnClickListener(this);
        findViewById(R.id.layout_order).findViewById(R.id.linear_order_finish).setOnClickListener(this);
        findViewById(R.id.layout_order).findViewById(R.id.linear_order_no_use).setOnClickListener(this);
        findViewById(R.id.layout_order).findViewById(R.id.linear_order_all).setOnClickListener(this);

        findViewById(R.id.btn_settings_page_shareapp).setOnClickListener(this);

        findViewById(R.id.btn_settings).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every case either starts a screen or hands off to a manager; unknown ids fall through to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.text_contact_service:
                ContactServiceActivity.actionShow((Activity)mContext);
                break;
            case R.id.btn_withdraw:
                WithdrawActivity.actionShow((Activity)mContext);
                break;
            case R.id.btn_settings_my_order:
                MyOrderActivity.actionShow((Activity)mContext);
                break;
            case R.id.linear_order_wait:
                MyOrderActivity.actionShow((Activity)mContext, MyOrderActivity.INDEX_ORDER_WAIT);
                break;
            case R.id.linear_order_finish:
                MyOrderActivity.actionShow((Activity)mContext, MyOrderActivity.INDEX_ORDER_FINISH);
                break;
            case R.id.linear_order_no_use:
                MyOrderActivity.actionShow((Activity)mContext, MyOrderActivity.INDEX_ORDER_NO_USE);
                break;
            case R.id.linear_order_all:
                MyOrderActivity.actionShow((Activity)mContext, MyOrderActivity.INDEX_ORDER_ALL);
                break;
            case R.id.btn_settings_page_login:
                ViewNavigator.getInstance().showLoginView();
                break;
            case R.id.btn_settings_my_taobao:
                BaichuanManager.getInstance().openTaobao(mContext);
                break;
            case R.id.btn_settings_withdraw_record:
                WithdrawRecordActivity.actionShow((Activity)mContext);
                break;
            case R.id.btn_settings_page_shareapp:
                // Sharing proceeds only when ensureLoggedIn() returns true. It then records the
                // statistics event and asks ViewNavigator for the settings_t_shareapp sub-view,
                // which ViewSettingsTemplate.resetView handles.
                if (AccountManager.getInstance().ensureLoggedIn()) {
                    StatisticsTracker.trackEventLabel("EVENT_SETTINGS_PAGE",
                            "EVENT_SHARE_APP");
                    ViewNavigator.getInstance().showSettingsSubView(R.id.settings_t_shareapp);
                }
                break;
            case R.id.btn_settings:
                SettingActivity.actionShow((Activity)mContext);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds visibility from the current login state each time it is called, so it should be run
     * again after login, logout or an account refresh. The cache size is refreshed on both
     * branches.
     */
    public void resetViews() {
        if (AccountManager.getInstance().userInfo.loggedIn) {
            // The nickname is prefixed with a single space, so a nick of "abc" is displayed as "
            // abc"; the invite code gets the same prefix.
            mAccountName.setText(String.format(Locale.getDefault(), " %s",AccountManager.getInstance().userInfo.nick));
            if (!TextUtils.isEmpty(AccountManager.getInstance().userInfo.inviteCode)) {
                mInviteCode.setText(String.format(Locale.getDefault(), " %s",AccountManager.getInstance().userInfo.inviteCode));
                mInviteCode.setVisibility(VISIBLE);
            } else {
                mInviteCode.setVisibility(GONE);
            }
            mTextNadouNum.setText(AccountManager.getInstance().userInfo.money);
            // Only agent-or-above users see the balance block, the withdraw-record row and the
            // Taobao entry; other logged-in users have all three hidden.
            if (AccountManager.getInstance().isAgentOrAbove()) {

                mLinearMoney.setVisibility(VISIBLE);
                mWithdrawRecord.setVisibility(VISIBLE);

                mMyTaobao.setVisibility(VISIBLE);
            } else {
                mLinearMoney.setVisibility(GONE);
                mWithdrawRecord.setVisibility(GONE);

                mMyTaobao.setVisibility(GONE);
            }
            mUnLoginHeader.setVisibility(GONE);
            mLoginHeader.setVisibility(VISIBLE);
        } else {
            // Logged-out users see the unlogged header, and every account-only row is hidden
            // whatever state it was left in.
            mUnLoginHeader.setVisibility(VISIBLE);
            mLoginHeader.setVisibility(GONE);
            mWithdrawRecord.setVisibility(GONE);
            mLinearMoney.setVisibility(GONE);
            mMyTaobao.setVisibility(GONE);
        }
        resetCacheSize();
    }

    /**
     * Refreshes only the balance text and leaves every visibility as resetViews set it, so it is
     * suited to updates after a withdraw.
     */
    public void resetNadouView() {
        mTextNadouNum.setText(AccountManager.getInstance().userInfo.money);
    }

    private void resetCacheSize() {
        // "0KB" is what gets shown when CacheUtils throws; the exception is logged and is not
        // passed on.
        String cacheSize = "0KB";
        try {
            cacheSize = CacheUtils.getCacheSize(NqApp.getInstance());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // The null check lets this run without throwing when the cache-size view was not found.
        if (mCacheSize != null) {
            mCacheSize.setText(cacheSize);
        }
    }
}
