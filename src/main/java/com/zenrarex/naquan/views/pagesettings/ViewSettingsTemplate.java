/*
 * Hosts the about-us, feedback and share-app frames in one inflated template and makes
 * resetView(type) show exactly one of them, picked by its frame id, with a matching title. The
 * back controls return through ViewNavigator.showLastView(). The share buttons log a statistics
 * event, bump the "share" counter and pass AccountManager's invite text to ShareHelper.
 */
package com.zenrarex.naquan.views.pagesettings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.share.ShareHelper;
import com.zenrarex.naquan.statistics.StatisticsTracker;
import com.zenrarex.naquan.utils.AccountValidator;
import com.zenrarex.naquan.utils.AppInfoUtils;
import com.zenrarex.naquan.views.IOnBackPressed;

/**
 * 设置列表界面下具体的子界面
 * <p>
 * Settings sub-page that hosts the about-us, feedback and share-app frames and shows one of
 * them at a time.
 */
public class ViewSettingsTemplate extends RelativeLayout
        implements View.OnClickListener,IOnBackPressed {
    private static final String TEACH_URL = "http://m.course.example/onlinecourse.html";

    private TextView mTitle;
    private RelativeLayout mFrameAboutUs;
    private RelativeLayout mFrameFeedBack;
    private RelativeLayout mFrameShareApp;

    private TextView mInviteCode;

    public ViewSettingsTemplate(Context context) {
        this(context, null);
    }

    /**
     * Inflates the template into this layout itself, so the findViewById calls right after it
     * resolve against the new children.
     */
    public ViewSettingsTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        //页面模板
        LayoutInflater.from(getContext()).inflate(R.layout.view_settings_template_view, this);

        findViewById(R.id.btn_settings_template_back).setOnClickListener(this);
        findViewById(R.id.img_settings_template_back).setOnClickListener(this);
        mTitle = findViewById(R.id.txt_settings_title);
        mFrameAboutUs = findViewById(R.id.settings_t_aboutus);
        mFrameFeedBack = findViewById(R.id.settings_t_feedback);
        mFrameShareApp = findViewById(R.id.settings_t_shareapp);
        mInviteCode = findViewById(R.id.settings_t_teamname_txt);
        TextView version = findViewById(R.id.settings_t_abouts_txt2);
        // Shows the app version with a "v." prefix, so a version of "1.2" appears as "v.1.2".
        version.setText("v."+AppInfoUtils.getAppVersion());
        findViewById(R.id.btn_settings_share_wechat).setOnClickListener(this);
        findViewById(R.id.btn_settings_share_qq).setOnClickListener(this);
        findViewById(R.id.btn_settings_share_circle).setOnClickListener(this);
    }

    /**
     * type must be one of the three frame ids; any other value matches no case and leaves the
     * title and frames as they were.
     */
    public void resetView(int type) {
        switch (type) {
            case R.id.settings_t_aboutus:
                mTitle.setText("关于我们");
                mFrameFeedBack.setVisibility(GONE);
                mFrameShareApp.setVisibility(GONE);
                mFrameAboutUs.setVisibility(VISIBLE);
                break;

            case R.id.settings_t_feedback:
                mTitle.setText("意见反馈");
                mFrameAboutUs.setVisibility(GONE);
                mFrameShareApp.setVisibility(GONE);
                mFrameFeedBack.setVisibility(VISIBLE);
                // The text's top margin is taken from the image's on-screen y position, but only
                // when getViewLocation returns exactly two values.
                int[] location = AccountValidator.getViewLocation(findViewById(R.id.settings_t_feedback_img1));
                if (location.length==2) {
                    // Integer division happens before the multiply: y=300 gives 100 and then 200,
                    // and y=301 also gives 200.
                    int y = (location[1]/3)*2;
                    TextView txt = findViewById(R.id.settings_t_feedback_txt1);
                    LayoutParams layoutParams = (LayoutParams) txt.getLayoutParams();
                    layoutParams.topMargin = y;
                    txt.setLayoutParams(layoutParams);
                }
                break;
            case R.id.settings_t_shareapp:
                mTitle.setText("分享APP");
                mFrameAboutUs.setVisibility(GONE);
                mFrameFeedBack.setVisibility(GONE);
                mFrameShareApp.setVisibility(VISIBLE);
                // An empty invite text hides the code label, and no delayed task is scheduled.
                if (TextUtils.isEmpty(AccountManager.getInstance().getInviteText())) {
                    mInviteCode.setVisibility(GONE);
                } else {
                    // Deferred by 500 ms, and the invite text is read again when the task runs.
                    // The bottom margin is a quarter of mFrameShareApp.getHeight(), which is 0
                    // until the frame has been laid out; a height of 800 gives a margin of 200.
                    TaskExecutor.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInviteCode.setText(AccountManager.getInstance().getInviteText());
                            int bottomMargin = mFrameShareApp.getHeight() / 4;
                            ((LayoutParams)mInviteCode.getLayoutParams()).setMargins(0, 0, 0, bottomMargin);
                            mInviteCode.setVisibility(VISIBLE);
                        }
                    }, 500L);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_settings_template_back:
            case R.id.img_settings_template_back:
                ViewNavigator.getInstance().showLastView();
                break;
            case R.id.btn_settings_share_wechat:
                StatisticsTracker.trackEventLabel("EVENT_SETTINGS_PAGE","EVENT_SHARE_WECHAT");
                StatisticsTracker.incrementCounter("share");
                ShareHelper.shareWechat(getContext(), AccountManager.getInstance().getInviteText());
                break;
            case R.id.btn_settings_share_circle:
                StatisticsTracker.trackEventLabel("EVENT_SETTINGS_PAGE", "EVENT_SHARE_CIRCLE");
                StatisticsTracker.incrementCounter("share");
                // Only the Moments share sends a thumbnail, and the banner bitmap is decoded again
                // on every click.
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_banner);
                ShareHelper.shareMoments(
                        getContext(),
                        thumb,
                        AccountManager.getInstance().getInviteText()
                );
                break;
            case R.id.btn_settings_share_qq:
                StatisticsTracker.trackEventLabel("EVENT_SETTINGS_PAGE", "EVENT_SHARE_QQ");
                StatisticsTracker.incrementCounter("share");
                ShareHelper.shareQq(getContext(), AccountManager.getInstance().getInviteText());
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
