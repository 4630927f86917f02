package com.zenrarex.naquan.utils;

import android.text.TextUtils;

import com.zenrarex.naquan.API.AliDef;

/**
 * Builds the text that goes with the share pictures.
 */
public class ShareTemplateUtils {

    /**
     * With the template the text lists title, original price, price after coupon, the coupon
     * (when there is one), the link and the description, one per line. Without it only the title
     * and the link remain. The link is the short one, or goodsDetailLink when there is no short
     * link.
     */
    public static String buildTemplate(AliDef.ProductInfo info, String goodsDetailLink, boolean showTemplate, String shortLink) {
        String link = TextUtils.isEmpty(shortLink) ? goodsDetailLink : shortLink;
        StringBuilder sb = new StringBuilder();
        sb.append(info.title).append('\n');
        if (showTemplate) {
            sb.append("【原价】¥").append(PriceUtils.format(info.orgPrice)).append('\n');
            sb.append("【券后价】¥").append(PriceUtils.format(info.finalPrice)).append('\n');
            if (!TextUtils.isEmpty(info.couponAmount) && !"0".equals(info.couponAmount)) {
                sb.append("【优惠券】").append(PriceUtils.format(info.couponAmount)).append("元\n");
            }
            sb.append("【领券购买】").append(link).append('\n');
            if (!TextUtils.isEmpty(info.description)) {
                sb.append(info.description.trim()).append('\n');
            }
        } else {
            sb.append("【领券购买】").append(link).append('\n');
        }
        return sb.toString();
    }
}
