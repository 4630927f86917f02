/*
 * Runs the app's single host activity: it shows a welcome layout, waits for cloud data to load,
 * then after a short delay swaps in the inflated main layout and tries automatic login in the
 * background. Each screen is a view inside that layout. The onShow callbacks, reached through the
 * delegate that init registers with ViewNavigator, prepare a view and call onChangeView, which
 * pushes the view's id onto mViewIdStack and animates the switch. Back presses pop the stack
 * through onShowLastView. OpenInstall wake-up and install data supply an invite code that is saved
 * in ConfigManager, and dialog lists from DialogManager are shown one second after they arrive.
 */
package com.zenrarex.naquan.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ali.auth.third.ui.context.CallbackContext;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.model.AppData;
import com.zenrarex.naquan.API.AliDef;
import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.NetBroadcastReceiver;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.model.ItemInfo;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.ConfigManager;
import com.zenrarex.naquan.account.DialogManager;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.config.AppConfig;
import com.zenrarex.naquan.base.BaseActivity;
import com.zenrarex.naquan.data.CloudDataManager;
import com.zenrarex.naquan.i.IChangeViewDelegate;
import com.zenrarex.naquan.statistics.StatisticsTracker;
import com.zenrarex.naquan.utils.DensityUtils;
import com.zenrarex.naquan.utils.LogUtils;
import com.zenrarex.naquan.utils.PermissionHelper;
import com.zenrarex.naquan.utils.ToastUtils;
import com.zenrarex.naquan.utils.ViewTransitionHelper;
import com.zenrarex.naquan.views.IOnBackPressed;
import com.zenrarex.naquan.views.MainView;
import com.zenrarex.naquan.views.ViewProductCategoryMult;
import com.zenrarex.naquan.views.ViewProductCategorySingle;
import com.zenrarex.naquan.views.ViewProductSearch;
import com.zenrarex.naquan.views.ViewProductSubDetails;
import com.zenrarex.naquan.views.ViewShareLink;
import com.zenrarex.naquan.views.login.ViewLogin;
import com.zenrarex.naquan.views.login.ViewResetPassword;
import com.zenrarex.naquan.views.pagehome.HomeCategory;
import com.zenrarex.naquan.views.pagesettings.ViewSettingsTemplate;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hosts every screen as a sibling view inside one inflated layout (mRoot), so navigation swaps
 * views within this activity and tracks them in mViewIdStack instead of starting new activities.
 */
public class MainActivity extends BaseActivity implements NetBroadcastReceiver.NetEvent, IChangeViewDelegate {

    private static final String TAG = "MainActivity";
    private DialogListener mListener;

    /**
     * Stack of visible view ids with the top at index 0: onChangeView pushes with addFirst and
     * onShowLastView pops with remove(0). onCreate seeds it with main_view, so main_view is the
     * bottom entry and a size of one means the main view is showing.
     */
    LinkedList mViewIdStack = new LinkedList();
    private RelativeLayout mRoot;
    private MainView mMainView;
    private ViewProductCategorySingle mProductCategory;
    private ViewProductSubDetails mViewProductSubDetails;
    private ViewProductSearch mViewProductSearch;
    private ViewProductCategoryMult mProductCategorySort;
    private ViewResetPassword mViewResetPassword;
    private ViewLogin mViewLogin;
    private ViewSettingsTemplate mSettingsTemplate;
    private ViewShareLink mShareLinkView;

    /**
     * Length of the back-to-exit window in milliseconds: a second back press must land within 2000
     * ms of the one that armed it.
     */
    public static final long TWO_SECOND = 2 * 1000;

    /**
     * Starts at 0, so the first back press on the main view always only arms the exit.
     */
    long mPreTime = 0;// 当前系统的时间戳
    /**
     * Static handle to the current activity as the network listener; onCreate sets it and
     * onDestroy clears it only while it still points at this instance.
     */
    public static NetBroadcastReceiver.NetEvent netWatchingEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netWatchingEvent = this;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The welcome layout is shown first; mRoot is inflated with a null parent, so it stays
        // detached until autoLogin calls setContentView(mRoot).
        setContentView(R.layout.layout_welcome);
        mListener = new DialogListener();
        RelativeLayout layout = findViewById(R.id.relative_bg);
        DensityUtils.setLayoutSize(125, 375, layout, getApplicationContext());
        mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_main, null, false);
        // Seeding the stack here lets onShowLastView and onBackPressed treat a size of one as
        // being at the main view.
        mViewIdStack.add(R.id.main_view);

        initOpenInstall();
        // Automatic login and the permission check only start once cloud data has finished
        // initialising.
        CloudDataManager.getInstance().initData(new CloudDataManager.IInitFinished() {
            @Override
            public void onInitFinished() {
                autoLogin();
                PermissionHelper.checkPermissions(MainActivity.this);
            }
        });
        StatisticsTracker.incrementCounter("active");
    }

    private void autoLogin() {
        // After 700 ms the views are bound and the main layout replaces the welcome screen. Login
        // then runs off the UI thread: on success, the main data is requested with refresh false
        // (template model, dialogs and cloud data); on failure, only dialog data is fetched.
        TaskExecutor.runDelayed(new Runnable() {
            @Override
            public void run() {
                init();
                setContentView(mRoot);
                TaskExecutor.runBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (AccountManager.getInstance().autoLogin()) {
                            // Switches back to the UI thread because the success path changes
                            // views.
                            TaskExecutor.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    autoLoginFinished();
                                    requestMainData(false);
                                }
                            });
                        } else {
                            TaskExecutor.runBackground(new Runnable() {
                                @Override
                                public void run() {
                                    requestDialogData();
                                }
                            });
                        }
                    }
                });
            }
        }, 700);
    }

    /**
     * With refresh false (first load), this also loads the template model and dialog data. With
     * refresh true, it only reloads cloud data. onRefreshHomePageView passes its flag
     * straight through as refresh.
     */
    private void requestMainData(final boolean refresh) {
        TaskExecutor.runBackground(new Runnable() {
            @Override
            public void run() {
                if (!refresh) {
                    SAPI.loadTemplateModel();
                    requestDialogData();
                }
                CloudDataManager.getInstance().reloadData(new CloudDataManager.IReloadData() {
                    @Override
                    public void onReloadData() {
                        // Runs after every reload, on first load and on refresh alike, so the main
                        // view shows the reloaded cloud data.
                        mMainView.refreshViewData();
                    }
                });
            }
        });
    }

    private void requestDialogData() {
        DialogManager.getInstance().fetchDialogs(mListener);
    }

    private void autoLoginFinished() {
        ViewNavigator.getInstance().showLoginSucceed();
    }


    /**
     * Handler passed to OpenInstall.getWakeUp. It parses the payload as JSON, stores its "code"
     * value as the invite code and records a success, exception or null label. optString does not
     * throw on a missing key, so only malformed JSON or a failure while saving reaches the
     * exception label.
     */
    com.fm.openinstall.listener.a wakeUpAdapter = new com.fm.openinstall.listener.a() {

        @Override
        public void a(AppData appData) {
            if (appData != null && !appData.isEmpty()) {
                String json = appData.getData();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String inviteCode = jsonObject.optString("code");
                    ConfigManager.getInstance().saveInviteCode(inviteCode);
                    StatisticsTracker.trackEventLabel("EVENT_COUNT_GET_INVITE_CODE", "EVENT_COUNT_GET_INVITE_CODE_SUCCESS");
                } catch (Exception e) {
                    StatisticsTracker.trackEventLabel("EVENT_COUNT_GET_INVITE_CODE", "EVENT_COUNT_GET_INVITE_CODE_EXCEPTION");
                    e.printStackTrace();
                }
            } else {
                StatisticsTracker.trackEventLabel("EVENT_COUNT_GET_INVITE_CODE", "EVENT_COUNT_GET_INVITE_CODE_NULL");
            }
        }
    };

    /**
     * Wake-up data is read on every creation. Install data is only requested while
     * needCheckInstall() is true. setNeedCheckInstall(false) runs on every error-free result, even
     * when the payload is empty or fails to parse; it is skipped on error.
     */
    private void initOpenInstall() {
        OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
        if (ConfigManager.getInstance().needCheckInstall()){
            OpenInstall.getInstall(new AppInstallListener() {
                @Override
                public void onInstallFinish(AppData appData, com.fm.openinstall.model.a error) {
                    // Parses the install payload the same way as the wake-up handler.
                    if (error == null){
                        ConfigManager.getInstance().setNeedCheckInstall(false);
                        if (appData != null && !appData.isEmpty()) {
                            String json = appData.getData();
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String inviteCode = jsonObject.optString("code");
                                ConfigManager.getInstance().saveInviteCode(inviteCode);
                                StatisticsTracker.trackEventLabel("EVENT_COUNT_GET_INVITE_CODE", "EVENT_COUNT_GET_INVITE_CODE_SUCCESS");
                            } catch (Exception e) {
                                StatisticsTracker.trackEventLabel("EVENT_COUNT_GET_INVITE_CODE", "EVENT_COUNT_GET_INVITE_CODE_EXCEPTION");
                                e.printStackTrace();
                            }
                        } else {
                            StatisticsTracker.trackEventLabel("EVENT_COUNT_GET_INVITE_CODE", "EVENT_COUNT_GET_INVITE_CODE_NULL");
                        }
                    }else{
                        LogUtils.d(TAG, "errorMsg : " + error.toString());
                        StatisticsTracker.trackInviteCodeError(error.a());
                    }
                }
            });
        }
    }

    @Override
    public void onShowShareLinkView(ViewShareLink.ShareLinkInfo shareLinkInfo) {
        // The share view is initialised and filled before it is shown, because onChangeView resets
        // only the main, search and login views.
        mShareLinkView.init();
        mShareLinkView.resetView(shareLinkInfo);
        onChangeView(R.id.share_link_view);
    }

    @Override
    public void onShowLoginView() {
        onChangeView(R.id.login_view);
    }

    @Override
    public void onChangeView(int viewID) {
        // With an empty stack, the view is only made visible, with no push and no animation.
        if (mViewIdStack.size() == 0) {
            View view = findViewById(viewID);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            return;
        }
        int index = (int) mViewIdStack.getFirst();
        // Only a match with the current top is ignored. An id already deeper in the stack is
        // pushed again: main, then search, then main gives [main_view, search_view, main_view].
        if (viewID != index) {
            mViewIdStack.addFirst(viewID);
            ViewTransitionHelper.animateSwitch(this, findViewById(viewID), findViewById(index), R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            // Only these three views are reset on entry; callers prepare the other views before
            // calling onChangeView.
            switch (viewID) {
                case R.id.main_view:
                    mMainView.resetView();
                    break;
                case R.id.search_view:
                    mViewProductSearch.resetView();
                    break;
                case R.id.login_view:
                    mViewLogin.resetView();
                    break;
            }
        }
    }

    @Override
    public void onChangeMainViewSubView(int viewID){
        if(mMainView!=null){
            mMainView.changeSubView(viewID);
        }
    }

    @Override
    public void onShowDetailsView(AliDef.ProductInfo productItem) {
        // Navigates only when the details view accepts the product.
        if (mViewProductSubDetails.ResetViewData(productItem)) {
            onChangeView(R.id.product_details_view);
        }
    }

    @Override
    public void onShowResetPassword(String username) {
        if (mViewResetPassword != null) {
            mViewResetPassword.setUserName(username);
            onChangeView(R.id.resetPassWordView);
        }
    }

    @Override
    public void onShowLoginSucceed() {
        // onShowLastView also returns early at size one, so login success pops back only when a
        // screen sits above the main view.
        if (mViewIdStack.size() != 0) {
            onShowLastView();
        }
    }

    @Override
    public void onShowProductCategorySingle(Object category) {
        if (mProductCategory.resetType((HomeCategory) category)) {
            onChangeView(R.id.product_list_Imp_view);
        }
    }

    @Override
    public void onShowProductCategoryMult(Object categoryItem) {
        if (mProductCategorySort != null) {
            mProductCategorySort.init((HomeCategory.HomeCategoryItem) categoryItem);
            onChangeView(R.id.product_category_sort_view);
        }
    }

    @Override
    public void onShowSettingsSubView(int subViewId) {
        mSettingsTemplate.resetView(subViewId);
        onChangeView(R.id.settings_template);
    }

    @Override
    public void onRefreshHomePageView(boolean refresh) {
        requestMainData(refresh);
    }


    /**
     * Binds the screen views from the detached mRoot and registers this activity as the navigation
     * delegate. It must run before any onShow callback, because several of them dereference these
     * fields without a null check.
     */
    private void init() {
        mMainView = mRoot.findViewById(R.id.main_view);
        mMainView.init();

        mViewProductSubDetails = mRoot.findViewById(R.id.product_details_view);
        mViewProductSubDetails.init();

        mProductCategory = mRoot.findViewById(R.id.product_list_Imp_view);
        mProductCategorySort = mRoot.findViewById(R.id.product_category_sort_view);
        mViewProductSearch = mRoot.findViewById(R.id.search_view);
        mViewResetPassword = mRoot.findViewById(R.id.resetPassWordView);
        mViewLogin = mRoot.findViewById(R.id.login_view);
        mSettingsTemplate = mRoot.findViewById(R.id.settings_template);
        mShareLinkView = mRoot.findViewById(R.id.share_link_view);
        ViewNavigator.getInstance().setDelegate(this);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds; edges count as outside. Example: an EditText at (20,100) sized 200x50 spans x
     * 20–220 and y 100–150, so a touch at (220,120) returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch down, hides the keyboard when the tap lands outside the focused EditText, then
        // dispatches the event normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Gives the view with this id the first chance to consume back. A failure such as a
     * ClassCastException, when that view does not implement IOnBackPressed, is logged and counted
     * as not handled.
     */
    private boolean onPressBackFilter(int viewId) {
        try {
            IOnBackPressed view = mRoot.findViewById(viewId);
            if (view != null) {
                return view.onBackPressed();
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return false;
    }

    @Override
    public void onShowLastView() {
        if (mViewIdStack.size() <= 1) {
            return;
        }
        // Pops the top id and animates the new top in from the left. Example: [search_view,
        // main_view] gives last = search_view and current = main_view, so the main view is reset
        // and slides back in.
        int last = (int) mViewIdStack.getFirst();
        mViewIdStack.remove(0);
        int current = (int) mViewIdStack.getFirst();
        switch (current) {
            case R.id.main_view:
                mMainView.resetView();
                break;
        }

        ViewTransitionHelper.animateSwitch(this, mRoot.findViewById(current), mRoot.findViewById(last), R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        // At the main view, it handles back first. Otherwise the exit prompt is shown and the
        // press arms or fires the exit: a press at 10000 ms with mPreTime 0 arms the exit, one at
        // 11500 ms (1500 ms later) finishes the activity, and one at 12500 ms instead re-arms it.
        if ((mViewIdStack != null && (mViewIdStack.size() <= 1)) && mMainView != null) {
            if (!onPressBackFilter(R.id.main_view)) {
                ToastUtils.getInstance().show("再次点击退出程序");
                long nowTime = new Date().getTime();
                if (nowTime - mPreTime > TWO_SECOND) {
                    // 时间超过2秒,重新赋值当前时间
                    mPreTime = nowTime;
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            // Above the main view, the top view may consume back; otherwise the stack pops one
            // level.
            if (mViewIdStack != null && (mViewIdStack.size() > 1)) {
                int topViewId = (int) mViewIdStack.getFirst();
                if (!onPressBackFilter(topViewId)) {
                    onShowLastView();
                }
            }
        }
    }


    /**
     * Receives DialogManager results for both requestDialogData paths.
     */
    class DialogListener extends DialogManager.DialogCallback {
        @Override
        public void onDialogList(final List<ItemInfo> list) {
            // Shows the dialogs after 1000 ms, and only if the list is non-null and the activity
            // is not finishing by then.
            TaskExecutor.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && list != null) {
                        DialogManager.getInstance().showDialogs(list, MainActivity.this);
                    }
                }
            }, 1000);
        }

        @Override
        public void onDialogError(final String errorMsg) {
            // Only logs the error, on the UI thread; no dialog is shown.
            TaskExecutor.runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (errorMsg != null) {
                        LogUtils.w(TAG, "error:" + errorMsg);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's reference to the wake-up listener, and the static network listener
        // unless a newer MainActivity has taken it.
        wakeUpAdapter = null;
        if (netWatchingEvent == this) {
            netWatchingEvent = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results on to PermissionHelper, which made the request in checkPermissions.
        PermissionHelper.onPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onNetChange(int netState) {
        // Stores the state globally in AppConfig.netType for other code to read.
        AppConfig.netType = netState;
        LogUtils.i(TAG, "onNetChange");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is passed to the auth library's CallbackContext
        // first.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WithdrawActivity.WITHDRAW_REQUEST && resultCode == WithdrawActivity.WITHDRAW_RESULT && data != null) {
            String buyMoney = data.getStringExtra(WithdrawActivity.WITHDRAW_MONEY);
            // Both amounts are parsed as whole numbers and the balance is reduced locally: money
            // "500" with buyMoney "120" becomes "380", and the main view is reset to show it.
            int remainingMoney = Integer.parseInt(AccountManager.getInstance().userInfo.money) - Integer.parseInt(buyMoney);
            AccountManager.getInstance().userInfo.money = String.valueOf(remainingMoney);
            mMainView.resetView();
        }
    }
}
