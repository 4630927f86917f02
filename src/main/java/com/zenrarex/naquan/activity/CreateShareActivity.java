/*
 * Lets the user build a goods share from data passed in by actionShow: product info, a detail
 * link, a short link, a QR code bitmap and a list of image URLs. The images appear in a horizontal
 * selectable list, and the share text appears in an editable field. The adapter reports the chosen
 * photos back through saveSelectPhoto. The template switch rebuilds the text through
 * ShareTemplateUtils and stores the choice in GoodsShareUtils. Each share button needs at least
 * one selected photo and creates a loading dialog; it then asks GoodsShareUtils to prepare the
 * share, and only its completion callback sends to WeChat, Moments or QQ.
 */
package com.zenrarex.naquan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zenrarex.naquan.API.AliDef;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.adapter.SelectPhotoAdapter;
import com.zenrarex.naquan.base.BaseActivity;
import com.zenrarex.naquan.data.RankedItem;
import com.zenrarex.naquan.ui.edittext.ScrollEditText;
import com.zenrarex.naquan.utils.DialogUtils;
import com.zenrarex.naquan.utils.DrawBitmapUtils;
import com.zenrarex.naquan.utils.GoodsShareUtils;
import com.zenrarex.naquan.utils.ShareTemplateUtils;
import com.zenrarex.naquan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateShareActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SelectPhotoAdapter.ISaveSelectPhoto {

    /**
     * Its checked state mirrors the stored template setting; toggling it rewrites the text in
     * mEditTemplate through onCheckedChanged.
     */
    private Switch mSwitchShow;
    //模板内容
    private ScrollEditText mEditTemplate;
    private TextView mTextCopyTxt;
    //模板字符串
    private String mTemplateMsg;

    //分享图片列表
    private List<String> mListImage;
    //选中分享图片列表
    private List<RankedItem> mSelectedList;
    //得到商品的信息
    private AliDef.ProductInfo mProductInfo;
    //前往宝贝详情页链接
    private String mGoodsDetailLink;
    //m.t.url
    private String shortLink;
    //二维码bitmap
    private Bitmap mQrCodeBitmap;
    //分享数据业务处理
    private GoodsShareUtils mGoodsShareUtils;
    //加载对话框
    private Dialog mDialog;


    /**
     * These keys are shared by actionShow and receiveData; if they stop matching, the extra is
     * simply absent and the field reads as null.
     */
    private static final String EXTRA_PRODUCT_INFO = "extra_product_info";
    private static final String EXTRA_GOODS_DETAIL_LINK = "extra_goods_detail_link";
    private static final String EXTRA_SHORT_LINK = "extra_m2_t1_link";
    private static final String EXTRA_QR_CODE_BITMAP = "extra_erweima_bitmap";
    private static final String EXTRA_LIST_IMAGE = "extra_list_image";

    private static final String TAG = CreateShareActivity.class.getName();

    /**
     * The image list is cast to ArrayList for putStringArrayListExtra, so callers must pass an
     * ArrayList or this throws ClassCastException. The QR bitmap travels inside the Intent as a
     * Parcelable.
     */
    public static void actionShow(Activity activity, AliDef.ProductInfo productInfo, String goodsDetailLink,
                                  String shortLink, Bitmap bitmap, List<String> listImage) {
        Intent intent = new Intent(activity, CreateShareActivity.class);
        intent.putExtra(EXTRA_PRODUCT_INFO, productInfo);
        intent.putExtra(EXTRA_GOODS_DETAIL_LINK, goodsDetailLink);
        intent.putExtra(EXTRA_SHORT_LINK, shortLink);
        intent.putExtra(EXTRA_QR_CODE_BITMAP, bitmap);
        intent.putStringArrayListExtra(EXTRA_LIST_IMAGE, (ArrayList<String>) listImage);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_share);
        // Order matters: initView builds the adapter from mListImage and initData builds the
        // template from the product fields, so receiveData must fill them first.
        receiveData();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDialog is only assigned in isToShare, so it is still null here if no share was started.
        if (mDialog != null) {
            DialogUtils.dismissDialog(mDialog);
        }
    }

    //接受数据
    private void receiveData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Any missing extra leaves its field null; these values are passed straight on to the
            // adapter and the template builder.
            mProductInfo = intent.getParcelableExtra(EXTRA_PRODUCT_INFO);
            mGoodsDetailLink = intent.getStringExtra(EXTRA_GOODS_DETAIL_LINK);
            shortLink = intent.getStringExtra(EXTRA_SHORT_LINK);
            mQrCodeBitmap = intent.getParcelableExtra(EXTRA_QR_CODE_BITMAP);
            mListImage = intent.getStringArrayListExtra(EXTRA_LIST_IMAGE);
        }
    }

    //初始化View
    private void initView() {

        TextView textTitle = findViewById(R.id.tool_bar_header)
                .findViewById(R.id.txt_header_category_title);
        textTitle.setText("创建分享");

        TextView textSelectNum = findViewById(R.id.text_select_num);
        RecyclerView recyclerView = findViewById(R.id.recycler_photo);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the count TextView and updates it itself; this activity only receives
        // the resulting selection.
        SelectPhotoAdapter selectPhotoAdapter = new SelectPhotoAdapter(getApplicationContext(),
                textSelectNum, mListImage);
        recyclerView.setAdapter(selectPhotoAdapter);


        mSwitchShow = findViewById(R.id.switch_show);
        mEditTemplate = findViewById(R.id.edt_share_pro_msg);
        mTextCopyTxt = findViewById(R.id.btn_share_copy_txt);
        TextView btnShareWechat = findViewById(R.id.btn_share_wechat);
        TextView btnShareMoments = findViewById(R.id.btn_share_wechat_moments);
        TextView btnShareQQ = findViewById(R.id.btn_share_qq);

        mSwitchShow.setOnCheckedChangeListener(this);
        mTextCopyTxt.setOnClickListener(this);
        btnShareWechat.setOnClickListener(this);
        btnShareMoments.setOnClickListener(this);
        btnShareQQ.setOnClickListener(this);

        findViewById(R.id.tool_bar_header).findViewById(R.id.btn_header_category_back).setOnClickListener(this);

        // Until the adapter first calls saveSelectPhoto, mSelectedList is null and every share
        // button shows the data-error toast.
        selectPhotoAdapter.setSaveSelectPhoto(this);
    }

    //初始化数据
    private void initData() {
        mGoodsShareUtils = GoodsShareUtils.getInstance(getApplicationContext());
        // When disabled, the text is built here with the flag false. When enabled, mTemplateMsg is
        // left to onCheckedChanged, which the switch calls when setChecked actually changes its
        // state; the listener was attached in initView, so it is already registered.
        if (!mGoodsShareUtils.isTemplateEnabled()) {
            mSwitchShow.setChecked(false);
            mTemplateMsg = ShareTemplateUtils.buildTemplate(mProductInfo, mGoodsDetailLink, false, shortLink);
        } else {
            mSwitchShow.setChecked(true);
        }
        mEditTemplate.setText(mTemplateMsg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share_wechat:
                //分享给微信好友
                if (isToShare()) {
                    // The share target is called only from combineSuccess, after prepareShare has
                    // finished. The edit field itself, not mTemplateMsg, is handed over, together
                    // with the dialog that isToShare has just created.
                    mGoodsShareUtils.prepareShare(mProductInfo, mQrCodeBitmap, mSelectedList, mDialog, new DrawBitmapUtils.DrawCallBack() {
                        @Override
                        public void combineSuccess() {
                            mGoodsShareUtils.shareToWechat(mEditTemplate, mSelectedList, mDialog);
                        }
                    });
                }
                break;
            case R.id.btn_share_wechat_moments:
                //分享到朋友圈
                if (isToShare()) {
                    mGoodsShareUtils.prepareShare(mProductInfo, mQrCodeBitmap, mSelectedList, mDialog, new DrawBitmapUtils.DrawCallBack() {
                        @Override
                        public void combineSuccess() {
                            mGoodsShareUtils.shareToMoments(mEditTemplate, mSelectedList, mDialog);
                        }
                    });
                }
                break;
            case R.id.btn_share_qq:
                //分享到QQ
                if (isToShare()) {
                    mGoodsShareUtils.prepareShare(mProductInfo, mQrCodeBitmap, mSelectedList, mDialog, new DrawBitmapUtils.DrawCallBack() {
                        @Override
                        public void combineSuccess() {
                            mGoodsShareUtils.shareToQq(mEditTemplate, mSelectedList, mDialog);
                        }
                    });
                }
                break;
            case R.id.btn_share_copy_txt:
                //复制文本
                if (mEditTemplate != null) {
                    // Copies from the edit field, so user edits are included rather than the
                    // generated template.
                    mGoodsShareUtils.copyText(mEditTemplate);
                }
                break;
            case R.id.btn_header_category_back:
                // Uses the reverse of the slide animation used on entry in actionShow.
                finish();
                overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
                break;
        }
    }

    //切换是否显示分享模板
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The setting is saved before the text is rebuilt. Either branch replaces the whole field,
        // so any manual edits are lost on toggle.
        if (isChecked) {
            mGoodsShareUtils.setTemplateEnabled(true);
            mTemplateMsg = ShareTemplateUtils.buildTemplate(mProductInfo, mGoodsDetailLink, true, shortLink);
            mEditTemplate.setText(mTemplateMsg);
        } else {
            mGoodsShareUtils.setTemplateEnabled(false);
            mTemplateMsg = ShareTemplateUtils.buildTemplate(mProductInfo, mGoodsDetailLink, false, shortLink);
            mEditTemplate.setText(mTemplateMsg);
        }
    }


    //选中分享图片
    @Override
    public void saveSelectPhoto(List<RankedItem> selectRankedItem) {
        // A null list is ignored, so the previous selection stays in effect.
        if (selectRankedItem != null) {
            mSelectedList = selectRankedItem;
        }
    }


    //点击分享图片的条件
    private boolean isToShare() {
        // A null list means no selection was ever reported, and an empty list means all photos
        // were deselected; both abort with a toast. Only a non-empty selection creates a fresh
        // dialog and lets sharing go on.
        boolean isToShare = false;
        if (mSelectedList == null) {
            ToastUtils.getInstance().show("数据错误");
        } else if (mSelectedList.size() == 0) {
            ToastUtils.getInstance().show("至少选择一张图片");
        } else {
            mDialog = null;
            // The new dialog replaces the reference held in mDialog; this is the one that onClick
            // passes to prepareShare and the share calls.
            mDialog = DialogUtils.createDialog(CreateShareActivity.this, "打开中...", false, true);
            isToShare = true;
        }
        return isToShare;
    }

}
