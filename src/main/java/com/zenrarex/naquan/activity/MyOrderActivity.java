/*
 * Shows the user's orders as four swipeable pages, each a MyOrderFragment built with its own
 * index, under a row of four tabs whose text colour marks the current page. onCreate reads an
 * optional starting order type from the intent, builds the views and the pager, and only then
 * attaches the page and click listeners. Tab clicks, page swipes and the intent value all call
 * resetTabColors and then give one tab label the service colour. A dismissable tips bar appears
 * only for one particular gift status read from AccountManager.
 */
package com.zenrarex.naquan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.fragment.MyOrderFragment;

public class MyOrderActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
    private static final String TAG = "MyOrderActivity";
    // intent extra key
    private static final String EXTRA_ORDER_TYPE = "extra_order_type";
    // order type, semantic is consistent with fragment index, used by intent entry
    public static final int INDEX_ORDER_ALL = 0;
    public static final int INDEX_ORDER_WAIT = 1;
    public static final int INDEX_ORDER_FINISH = 2;
    public static final int INDEX_ORDER_NO_USE = 3;

    private ViewPager mPagerOrder;
    private RelativeLayout mRelativeAll, mRelativeWait, mRelativeFinish, mRelativeNoUse;

    private TextView mTextAll, mTextWait, mTextFinish, mTextNoUse;

    private LinearLayout mLinearTips;

    /**
     * Starting tab from the intent. -1 means no extra was given. Any value other than 0 to 3
     * matches no case in setIntentOrderType, so the pager stays on the first page.
     */
    private int mOrderType = -1;

    /**
     * One fragment per tab, indexed by the INDEX_ORDER_* constants. instantiateItem replaces
     * entries with the instances the FragmentManager actually holds, and the array length fixes
     * the page count at four.
     */
    private Fragment[] mFragments = new Fragment[4];

    /**
     * Opens the screen on the first tab with a right-to-left slide. The header back button and
     * onBackPressed play the reverse slide.
     */
    public static void actionShow(Activity activity) {
        Intent intent = new Intent(activity, MyOrderActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * orderType should be one of the INDEX_ORDER_* constants. For example, INDEX_ORDER_FINISH puts
     * the extra 2, which setIntentOrderType turns into the third tab being highlighted and
     * selected.
     */
    public static void actionShow(Activity activity, int orderType) {
        Intent intent = new Intent(activity, MyOrderActivity.class);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        // receiveData must run before initView, because initView reads mOrderType to choose the
        // starting tab.
        receiveData();
        initView();
        // Listeners are attached only after initView has selected the starting page, so
        // onPageSelected does not fire for that first selection.
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void receiveData() {
        Intent intent = getIntent();
        mOrderType = intent.getIntExtra(EXTRA_ORDER_TYPE, -1);
    }

    private void initView() {
        // The header is a nested layout, so its title and back button are looked up inside it. The
        // title is a fixed string.
        View headerView = findViewById(R.id.tool_bar_header);
        ((TextView)headerView.findViewById(R.id.txt_header_category_title))
                .setText("\u6211\u7684\u8ba2\u5355");

        mRelativeAll = findViewById(R.id.relative_all);
        mRelativeWait = findViewById(R.id.relative_wait);
        mRelativeFinish = findViewById(R.id.relative_finish);
        mRelativeNoUse = findViewById(R.id.relative_no_use);

        mTextAll = findViewById(R.id.text_all);
        mTextWait = findViewById(R.id.text_wait);
        mTextFinish = findViewById(R.id.text_finish);
        mTextNoUse = findViewById(R.id.text_no_use);

        mLinearTips = findViewById(R.id.linear_tips);

        // The tips bar is shown only when giftStatus is exactly the string "2". Calling equals on
        // the literal gives false when giftStatus is null, but userInfo itself must be non-null
        // here.
        if ("2".equals(AccountManager.getInstance().userInfo.giftStatus)) {
            mLinearTips.setVisibility(View.VISIBLE);
            TextView textReason = findViewById(R.id.text_reason);
            checkTeamName(textReason);

            TextView textContactService = findViewById(R.id.text_contact_service);
            // setFlags replaces every paint flag with just the underline flag, which clears
            // anti-aliasing. The next call sets anti-aliasing again.
            textContactService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textContactService.getPaint().setAntiAlias(true);
            textContactService.setOnClickListener(this);

            ImageView imageClose = findViewById(R.id.image_close);
            imageClose.setOnClickListener(this);
        } else {
            mLinearTips.setVisibility(View.GONE);
        }

        mPagerOrder = findViewById(R.id.pager_order);

        mFragments[INDEX_ORDER_ALL] = MyOrderFragment.newInstance(INDEX_ORDER_ALL);
        mFragments[INDEX_ORDER_WAIT] = MyOrderFragment.newInstance(INDEX_ORDER_WAIT);
        mFragments[INDEX_ORDER_FINISH] = MyOrderFragment.newInstance(INDEX_ORDER_FINISH);
        mFragments[INDEX_ORDER_NO_USE] = MyOrderFragment.newInstance(INDEX_ORDER_NO_USE);

        // The adapter hands out the prebuilt fragments and overrides instantiateItem and
        // destroyItem so that pages are shown and hidden.
        mPagerOrder.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem can return a fragment the FragmentManager already holds
                // for this position instead of the prebuilt one, for example after the activity is
                // recreated. The array is updated so that show and hide act on the attached
                // instance.
                mFragments[position] =  (Fragment) super.instantiateItem(container, position);
                // Shows the fragment again in case destroyItem hid it when it left the pager's
                // offscreen range.
                getSupportFragmentManager().beginTransaction().show(mFragments[position]).commit();
                return mFragments[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // super.destroyItem is not called, so the fragment is only hidden rather than
                // detached and stays in the FragmentManager.
                getSupportFragmentManager().beginTransaction().hide(mFragments[position]).commit();
            }
        });

        //默认第一个
        mPagerOrder.setCurrentItem(INDEX_ORDER_ALL);

        // The tab is highlighted here by setIntentOrderType itself, because onPageSelected is not
        // registered until initListener runs.
        if (mOrderType != -1) {
            setIntentOrderType(mOrderType);
        }
    }

    private void initListener() {
        mPagerOrder.setOnPageChangeListener(this);
        mRelativeAll.setOnClickListener(this);
        mRelativeWait.setOnClickListener(this);
        mRelativeFinish.setOnClickListener(this);
        mRelativeNoUse.setOnClickListener(this);

        View headerView = findViewById(R.id.tool_bar_header);
        headerView.findViewById(R.id.btn_header_category_back)
                .setOnClickListener(this);
    }

    /**
     * With a non-empty teamName, the name is placed in front of a fixed message. Otherwise a
     * shorter fixed message without the name is used.
     */
    private void checkTeamName(TextView text) {
        if (AccountManager.getInstance().userInfo.teamName != null
                && !TextUtils.isEmpty(AccountManager.getInstance().userInfo.teamName)) {
            text.setText(AccountManager.getInstance().userInfo.teamName +
                    "\u6682\u65f6\u5173\u95ed\u4e86\u8ba2\u5355\u8d60\u9001\u62ff\u8c46\u6d3b\u52a8\n\u5982\u679c\u60a8\u9700\u8981\u6b64\u529f\u80fd\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d");
        } else {
            text.setText("\u6682\u65f6\u5173\u95ed\u4e86\u8d60\u9001\u62ff\u8c46\u6d3b\u52a8\n\u5982\u679c\u60a8\u9700\u8981\u6b64\u529f\u80fd\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d");
        }
    }

    @Override
    public void onClick(View v) {
        // Tab clicks recolour the labels directly and then select the page. When the tapped tab is
        // already current, ViewPager does not call onPageSelected, so the direct recolour is what
        // highlights it.
        switch (v.getId()) {
            case R.id.text_contact_service:
                ContactServiceActivity.actionShow(MyOrderActivity.this);
                break;
            case R.id.relative_all:
                resetTabColors();
                mTextAll.setTextColor(getResources().getColor(R.color.common_font_color_service));
                mPagerOrder.setCurrentItem(INDEX_ORDER_ALL);
                break;
            case R.id.relative_wait:
                resetTabColors();
                mTextWait.setTextColor(getResources().getColor(R.color.common_font_color_service));
                mPagerOrder.setCurrentItem(INDEX_ORDER_WAIT);
                break;
            case R.id.relative_finish:
                resetTabColors();
                mTextFinish.setTextColor(getResources().getColor(R.color.common_font_color_service));
                mPagerOrder.setCurrentItem(INDEX_ORDER_FINISH);
                break;
            case R.id.relative_no_use:
                resetTabColors();
                mTextNoUse.setTextColor(getResources().getColor(R.color.common_font_color_service));
                mPagerOrder.setCurrentItem(INDEX_ORDER_NO_USE);
                break;
            case R.id.image_close:
                // Hides the tips bar for this screen instance only. Nothing records the dismissal,
                // so the bar shows again whenever initView runs with the same gift status.
                mLinearTips.setVisibility(View.GONE);
                break;
            case R.id.btn_header_category_back:
                finish();

                overridePendingTransition(R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    /**
     * Fires after swipes and after setCurrentItem calls that change the page. Each of the four
     * positions has its own case.
     */
    @Override
    public void onPageSelected(int position) {
        resetTabColors();
        switch (position) {
            case INDEX_ORDER_ALL:
                mTextAll.setTextColor(getResources().getColor(R.color.common_font_color_service));
                break;
            case INDEX_ORDER_WAIT:
                mTextWait.setTextColor(getResources().getColor(R.color.common_font_color_service));
                break;
            case INDEX_ORDER_FINISH:
                mTextFinish.setTextColor(getResources().getColor(R.color.common_font_color_service));
                break;
            case INDEX_ORDER_NO_USE:
                mTextNoUse.setTextColor(getResources().getColor(R.color.common_font_color_service));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void resetTabColors() {
        mTextAll.setTextColor(getResources().getColor(R.color.common_font_color_default));
        mTextWait.setTextColor(getResources().getColor(R.color.common_font_color_default));
        mTextFinish.setTextColor(getResources().getColor(R.color.common_font_color_default));
        mTextNoUse.setTextColor(getResources().getColor(R.color.common_font_color_default));
    }

    /**
     * Performs the same steps as the tab clicks in onClick, but keyed by order type instead of
     * view id. Values outside the four constants change nothing.
     */
    private void setIntentOrderType(int orderType) {
        switch (orderType) {
            case INDEX_ORDER_ALL:
                resetTabColors();
                mTextAll.setTextColor(getResources().getColor(R.color.common_font_color_service));
                mPagerOrder.setCurrentItem(INDEX_ORDER_ALL);
                break;
            case INDEX_ORDER_WAIT:
                resetTabColors();
                mTextWait.setTextColor(getResources().getColor(R.color.common_font_color_service));
                mPagerOrder.setCurrentItem(INDEX_ORDER_WAIT);
                break;
            case INDEX_ORDER_FINISH:
                resetTabColors();
                mTextFinish.setTextColor(getResources().getColor(R.color.common_font_color_service));
                mPagerOrder.setCurrentItem(INDEX_ORDER_FINISH);
                break;
            case INDEX_ORDER_NO_USE:
                resetTabColors();
                mTextNoUse.setTextColor(getResources().getColor(R.color.common_font_color_service));
                mPagerOrder.setCurrentItem(INDEX_ORDER_NO_USE);
                break;
        }
    }

    /**
     * The reverse slide is applied after super.onBackPressed, matching the header back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }
}
