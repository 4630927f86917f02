/*
 * Shows a fixed web page in a WebView, relying on WebViewBaseActivity to set up the view and call
 * the onLoadStarted, onLoadFinished and onLoadError hooks. The progress bar is driven by an
 * animation: a load start resets it to 0 and animates toward 80 over up to 3 seconds. A finish
 * animates to 100 within half a second, and the bar hides on reaching 100. A load error hides the
 * page and shows an error layout whose reload button retries. mAnim holds at most one running
 * animator, which is cancelled before starting another and on destroy.
 */
package com.zenrarex.naquan.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrarex.naquan.R;

public class LearnMoreActivity extends WebViewBaseActivity implements View.OnClickListener {

    private static final String URL = "http://apps.example/jfb/index.html";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private View mErrorLayout;
    private Animator mAnim;

    private final static String TAG = "LearnMoreActivity";

    public static void actionShow(Activity activity) {
        activity.startActivity(new Intent(activity, LearnMoreActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_more);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The animator is cancelled before super.onDestroy so no further updates touch the
        // progress bar.
        resetAnim();
        super.onDestroy();
    }

    private void initView() {
        TextView textView = findViewById(R.id.tool_bar_header)
                .findViewById(R.id.txt_header_category_title);
        textView.setText("集分宝");
        mWebView = findViewById(R.id.web_view);
        mProgressBar = findViewById(R.id.progres_bar);
        mErrorLayout = findViewById(R.id.error_layout);
        findViewById(R.id.reload).setOnClickListener(this);
        findViewById(R.id.tool_bar_header).findViewById(R.id.btn_header_category_back).setOnClickListener(this);
    }

    private void initData() {
        // The WebView has to be configured before the first load.
        setupWebView(mWebView);
        loadUrl(URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                reload();
                break;
            case R.id.btn_header_category_back:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                break;
        }
    }

    @Override
    protected void onLoadStarted(WebView view, String url, Bitmap favicon) {
        // Resetting to 0 makes the start animation cover the full range, so it runs 0 to 80 over
        // 80*3000/80 = 3000 ms.
        mProgressBar.setProgress(0);
        fullAnim(80, 3000);
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadFinished(WebView view, String url) {
        // Continues from wherever the start animation has reached. If the load finishes at 40, the
        // finish animation runs 60*500/100 = 300 ms.
        fullAnim(100, 500);
        mWebView.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadError() {
        mProgressBar.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    // Animates the progress bar from its current value to percent; the duration is scaled by the remaining distance
    private void fullAnim(int percent, int duration) {
        resetAnim();

        final int startProgress = mProgressBar.getProgress();
        final int endProgress = percent;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(startProgress, endProgress);

        // If the bar is already at or past the target, nothing is started and mAnim stays null
        // after the reset. This also keeps endProgress from being 0 in the division, since
        // progress is never negative.
        if (endProgress > startProgress) {
            // The duration is the share of the full 0-to-percent trip still left. For example,
            // going from 20 to 80 with 3000 gives 60*3000/80 = 2250 ms.
            valueAnimator.setDuration((int) ((float) (endProgress - startProgress) * duration / endProgress));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int curValue = (int) animation.getAnimatedValue();
                    mProgressBar.setProgress(curValue);

                    // Only the finish animation reaches 100, so the bar hides just after a
                    // completed load.
                    if (curValue >= 100) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            });
            mAnim = valueAnimator;
            mAnim.start();
        }
    }

    private void resetAnim() {
        if (mAnim != null) {
            // Cancelling stops further update callbacks, so an old animation cannot overwrite the
            // progress set by a newer one.
            mAnim.cancel();
            mAnim = null;
        }
    }

}
