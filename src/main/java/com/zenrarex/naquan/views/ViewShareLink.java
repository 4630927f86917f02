package com.zenrarex.naquan.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.share.ShareHelper;
import com.zenrarex.naquan.utils.ToastUtils;

/**
 * Shows a link to share, with its title and text. The link can be copied to the clipboard or sent
 * to WeChat or QQ together with the text. MainActivity calls init() and then resetView() each time
 * the page is opened.
 */
public class ViewShareLink extends RelativeLayout implements View.OnClickListener, IOnBackPressed {

    private TextView mTitle;
    private TextView mTextShareTitle;
    private TextView mTextShareText;
    private TextView mTextLink;

    public ViewShareLink(Context context) {
        this(context, null);
    }

    public ViewShareLink(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_share_link, this);

        findViewById(R.id.tool_bar_header).findViewById(R.id.btn_header_category_back).setOnClickListener(this);
        mTitle = findViewById(R.id.tool_bar_header).findViewById(R.id.txt_header_category_title);

        mTextShareTitle = findViewById(R.id.txt_share_link_title);
        mTextShareText = findViewById(R.id.txt_share_link_text);
        mTextLink = findViewById(R.id.txt_share_link_url);
        findViewById(R.id.btn_share_link_copy).setOnClickListener(this);
        findViewById(R.id.btn_share_link_wechat).setOnClickListener(this);
        findViewById(R.id.btn_share_link_qq).setOnClickListener(this);
    }

    /**
     * Clears what the previous share left on the page.
     */
    public void init() {
        mTitle.setText("");
        mTextShareTitle.setText("");
        mTextShareText.setText("");
        mTextLink.setText("");
    }

    /**
     * The header names the kind of share; the title and text rows are hidden when empty.
     */
    public void resetView(ShareLinkInfo shareLinkInfo) {
        mTitle.setText(shareLinkInfo.type == ShareType.INVITE ? "邀请好友" : "分享商品");

        mTextShareTitle.setText(shareLinkInfo.title);
        mTextShareTitle.setVisibility(TextUtils.isEmpty(shareLinkInfo.title) ? GONE : VISIBLE);
        mTextShareText.setText(shareLinkInfo.text);
        mTextShareText.setVisibility(TextUtils.isEmpty(shareLinkInfo.text) ? GONE : VISIBLE);
        mTextLink.setText(shareLinkInfo.link);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_category_back:
                ViewNavigator.getInstance().showLastView();
                break;
            case R.id.btn_share_link_copy:
                copyLink();
                break;
            case R.id.btn_share_link_wechat:
                ShareHelper.shareWechat(getContext(), getShareContent());
                break;
            case R.id.btn_share_link_qq:
                ShareHelper.shareQq(getContext(), getShareContent());
                break;
        }
    }

    private void copyLink() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", mTextLink.getText()));
        ToastUtils.getInstance().show("链接已复制");
    }

    /**
     * The text on its own line above the link, or the link alone when there is no text.
     */
    private String getShareContent() {
        String link = mTextLink.getText().toString();
        if (TextUtils.isEmpty(mTextShareText.getText())) {
            return link;
        }
        return mTextShareText.getText() + "\n" + link;
    }

    @Override
    public boolean onBackPressed() {
        // Always left to the activity, which goes back to the last view.
        return false;
    }

    /**
     * What is being shared; it picks the page title.
     */
    public enum ShareType {
        PRODUCT,
        INVITE
    }

    /**
     * Everything the page shows. Passed through ViewNavigator.showShareLinkView.
     */
    public static class ShareLinkInfo {
        public ShareType type;
        public String title;
        public String text;
        public String link;

        public ShareLinkInfo(ShareType type, String title, String text, String link) {
            this.type = type;
            this.title = title;
            this.text = text;
            this.link = link;
        }
    }
}
