package com.zenrarex.naquan.API;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.activity.CreateShareActivity;
import com.zenrarex.naquan.net.HttpClient;
import com.zenrarex.naquan.utils.ImageUrlUtils;
import com.zenrarex.naquan.utils.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static calls to the app's API server. Each call posts a form to
 * http://app.m.coupons.example/&lt;endpoint&gt;.php and reads a JSON answer whose "error" is 0 on
 * success; any other value means the server refused. Every call blocks, so run them off the main
 * thread. ApiCallback methods are called on the calling thread.
 */
public class SAPI {

    private static final String TAG = "SAPI";
    private static final String API_HOST = "http://app.m.coupons.example/";
    private static final int QR_CODE_SIZE = 400;

    /**
     * The home template as the server sent it, {"categories":[...]}; set by loadTemplateModel,
     * null until then.
     */
    public static String templateModel;

    /**
     * The signed-in user. Callers fill username and password (login) or username and token
     * (loginByToken); a successful login fills the rest from the server.
     */
    public static class LoginInfo {
        public boolean loggedIn;
        public String username;
        public String password;
        public String token;
        public String userId;
        public String nick;
        /** The nadou balance, a whole number as text. */
        public String money;
        public String inviteCode;
        /** "1" top agent, "2" agent, anything else a plain user. */
        public String state;
        public int kind;
        /** The short share link, set by AccountManager after login. */
        public String shareUrl;
        public String giftStatus;
        public boolean hasTeam;
        public String teamName;
        public String weixin;
        public String qq;

        /** Back to the signed-out state, every field empty. */
        public void clear() {
            loggedIn = false;
            username = null;
            password = null;
            token = null;
            userId = null;
            nick = null;
            money = null;
            inviteCode = null;
            state = null;
            kind = 0;
            shareUrl = null;
            giftStatus = null;
            hasTeam = false;
            teamName = null;
            weixin = null;
            qq = null;
        }
    }

    /**
     * The fields of a sign-up. activeDesc and activeType are filled from the server's answer: the
     * description and type of the activation code used (empty and 0 without one).
     */
    public static class RegisterInfo {
        public String username;
        public String password;
        public String checkCode;
        public String activeCode;
        public String inviteCode;
        public String source;
        public String activeDesc;
        public int activeType;
    }

    /**
     * Filled by requestPhoneCode: the number the code went to and the server's send time.
     */
    public static class PhoneCode {
        public String phone;
        public String codeTime;
    }

    /**
     * Request parameters in insertion order. A null value is not sent.
     */
    public static class SRequestParam extends LinkedHashMap<String, String> {

        /** name=value pairs joined by '&amp;', URL-encoded as UTF-8. */
        public String encode() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(ImageUrlUtils.encode(entry.getKey())).append('=')
                        .append(ImageUrlUtils.encode(entry.getValue()));
            }
            return sb.toString();
        }
    }

    /**
     * Results of the calls that report through a listener. Subclasses override the methods of the
     * calls they make; the rest do nothing.
     */
    public static class ApiCallback {
        /** applyWithdraw accepted. */
        public void onSuccess() {
        }

        /** applyWithdraw refused or failed. */
        public void onError() {
        }

        /** fetchAlipayAccount: the bound account and name, both "" when none is bound. */
        public void onAccount(String account, String accountName) {
        }

        public void onAccountError(String errMsg) {
        }

        public void onBindSuccess() {
        }

        public void onBindError() {
        }

        public void onFeedbackSuccess() {
        }

        public void onFeedbackError(String error) {
        }
    }

    /**
     * Posts params to the endpoint and parses the answer. Returns null when nothing came back or
     * it was not JSON; a refusal still comes back as the parsed object.
     */
    private static JSONObject call(String endpoint, SRequestParam params) {
        return parse(post(endpoint, params));
    }

    /** Posts params to the endpoint and returns the answer's text, or null. */
    private static String post(String endpoint, SRequestParam params) {
        return HttpClient.request(HttpClient.POST, API_HOST + endpoint + ".php", null, params, null);
    }

    /** The text as a JSON object, or null when it is empty or not JSON. */
    private static JSONObject parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /** True for an answer with error 0. Refusals are logged with the server's message. */
    private static boolean ok(String endpoint, JSONObject answer) {
        if (answer == null) {
            return false;
        }
        if (answer.optInt("error", -1) != 0) {
            LogUtils.logError(TAG, endpoint + " refused: " + answer.optString("msg"));
            return false;
        }
        return true;
    }

    private static String message(JSONObject answer) {
        return answer == null ? "network error" : answer.optString("msg");
    }

    private static void fillLoginInfo(LoginInfo info, JSONObject user) {
        info.loggedIn = true;
        info.username = user.optString("username", info.username);
        info.token = user.optString("token");
        info.userId = user.optString("userid");
        info.nick = user.optString("nick");
        info.money = user.optString("money");
        info.inviteCode = user.optString("invitecode");
        info.state = user.optString("state");
        info.kind = user.optInt("kind");
        info.giftStatus = user.optString("giftstatus");
        info.hasTeam = user.optBoolean("hasteam");
        info.teamName = user.optString("teamname");
        info.weixin = user.optString("weixin");
        info.qq = user.optString("qq");
    }

    /** Signs in with loginInfo.username and password; on success fills loginInfo, token included. */
    public static boolean login(LoginInfo loginInfo) {
        SRequestParam pa = new SRequestParam();
        pa.put("username", loginInfo.username);
        pa.put("password", loginInfo.password);
        JSONObject answer = call("login", pa);
        if (!ok("login", answer)) {
            return false;
        }
        fillLoginInfo(loginInfo, answer.optJSONObject("data"));
        return true;
    }

    /** Signs in again with the saved username and token. */
    public static boolean loginByToken(LoginInfo loginInfo) {
        SRequestParam pa = new SRequestParam();
        pa.put("username", loginInfo.username);
        pa.put("token", loginInfo.token);
        JSONObject answer = call("tokenlogin", pa);
        if (!ok("tokenlogin", answer)) {
            return false;
        }
        fillLoginInfo(loginInfo, answer.optJSONObject("data"));
        return true;
    }

    /** Creates the account; checkCode is the phone code, activeCode may be empty. */
    public static boolean register(RegisterInfo registerInfo) {
        SRequestParam pa = new SRequestParam();
        pa.put("username", registerInfo.username);
        pa.put("password", registerInfo.password);
        pa.put("checkcode", registerInfo.checkCode);
        pa.put("activecode", registerInfo.activeCode);
        pa.put("invitecode", registerInfo.inviteCode);
        pa.put("source", registerInfo.source);
        JSONObject answer = call("register", pa);
        if (!ok("register", answer)) {
            return false;
        }
        JSONObject data = answer.optJSONObject("data");
        registerInfo.activeDesc = data.optString("activedesc");
        registerInfo.activeType = data.optInt("activetype");
        return true;
    }

    /** Has the server text a code to phone. */
    public static boolean requestPhoneCode(String phone, PhoneCode phoneCode) {
        SRequestParam pa = new SRequestParam();
        pa.put("phone", phone);
        JSONObject answer = call("phonecode", pa);
        if (!ok("phonecode", answer)) {
            return false;
        }
        phoneCode.phone = phone;
        phoneCode.codeTime = answer.optString("codetime");
        return true;
    }

    /** Sets a new password; code is the phone code just sent to phone. */
    public static boolean resetPassword(String phone, String password, String code, String activeCode, String inviteCode) {
        SRequestParam pa = new SRequestParam();
        pa.put("phone", phone);
        pa.put("password", password);
        pa.put("code", code);
        pa.put("activecode", activeCode);
        pa.put("invitecode", inviteCode);
        return ok("resetpwd", call("resetpwd", pa));
    }

    /** Redeems an activation code for the account of phone. A code works only once. */
    public static boolean activateAccount(String phone, String code) {
        SRequestParam pa = new SRequestParam();
        pa.put("phone", phone);
        pa.put("code", code);
        return ok("activate", call("activate", pa));
    }

    /** Returns the server's short link for url, or url itself when the server gives none. */
    public static String shortenUrl(String url) {
        SRequestParam pa = new SRequestParam();
        pa.put("url", url);
        JSONObject answer = call("shorturl", pa);
        return ok("shorturl", answer) ? answer.optString("url") : url;
    }

    /**
     * One page of products as a JSON array in the format ProductQuery.parseProducts reads, or null.
     * type 1 is the picked selection, 2 every product; category "all" (or empty) takes every
     * category; sortOrder is default, pdtsell, pdtscore, cpnprice, pdtbuy or a category code;
     * count is the page size and startPage counts from 1.
     */
    public static String searchGoods(int type, String keyword, String category, String sortOrder, int count, int startPage) {
        SRequestParam pa = new SRequestParam();
        pa.put("type", String.valueOf(type));
        pa.put("keyword", keyword);
        pa.put("category", category);
        pa.put("sort", sortOrder);
        pa.put("count", String.valueOf(count));
        pa.put("page", String.valueOf(startPage));
        JSONObject answer = call("goods", pa);
        if (!ok("goods", answer)) {
            return null;
        }
        JSONArray data = answer.optJSONArray("data");
        return data == null ? null : data.toString();
    }

    /** The cloud (activity) items, {"items":[...]} as CloudDataManager reads it, or null. */
    public static String fetchActivityItems() {
        return okText("activity", post("activity", new SRequestParam()));
    }

    /** Loads the home template into templateModel; it stays as it was when the call fails. */
    public static void loadTemplateModel() {
        String text = okText("template", post("template", new SRequestParam()));
        if (text != null) {
            templateModel = text;
        }
    }

    /** text when it is an answer with error 0, else null. */
    private static String okText(String endpoint, String text) {
        return ok(endpoint, parse(text)) ? text : null;
    }

    /** The promotional dialogs, a JSON array of {"title","pic","url"}, or null. */
    public static String fetchDialogs() {
        JSONObject answer = call("dialogs", new SRequestParam());
        if (!ok("dialogs", answer)) {
            return null;
        }
        JSONArray data = answer.optJSONArray("data");
        return data == null ? null : data.toString();
    }

    /**
     * The signed-in user's orders, the server's text {"error":0,"data":[...]} as
     * ProductQuery.parseOrderRecords reads it. type 0 all, 1 waiting, 2 finished, 3 not counted;
     * page counts from 1.
     */
    public static String fetchOrders(int type, int page, int pageSize) {
        SRequestParam pa = new SRequestParam();
        pa.put("userid", AccountManager.getInstance().userInfo.userId);
        pa.put("type", String.valueOf(type));
        pa.put("page", String.valueOf(page));
        pa.put("pagesize", String.valueOf(pageSize));
        return post("orders", pa);
    }

    /** Sends the event counters, e.g. {"active":3,"nq_click":1}, for the signed-in user. */
    public static boolean uploadCounters(String countersJson) {
        SRequestParam pa = new SRequestParam();
        pa.put("userid", AccountManager.getInstance().userInfo.userId);
        pa.put("counters", countersJson);
        return ok("counters", call("counters", pa));
    }

    /**
     * The signed-in user's links for product. forceRefresh asks the server for a new share link
     * instead of the one it made before. Null when refused or failed.
     */
    public static AliDef.CouponInfo requestPrivilege(AliDef.ProductInfo product, boolean forceRefresh) {
        SRequestParam pa = new SRequestParam();
        pa.put("userid", AccountManager.getInstance().userInfo.userId);
        pa.put("itemid", product.itemId);
        pa.put("refresh", forceRefresh ? "1" : "0");
        JSONObject answer = call("privilege", pa);
        if (!ok("privilege", answer)) {
            return null;
        }
        JSONObject data = answer.optJSONObject("data");
        AliDef.CouponInfo coupon = new AliDef.CouponInfo();
        coupon.clickUrl = data.optString("clickurl");
        coupon.shareUrl = data.optString("shareurl");
        coupon.nadou = data.optString("nadou");
        return coupon;
    }

    /**
     * Makes a QR code of link and opens CreateShareActivity for product with the pictures to pick
     * from: link is the goods link and its short form the second link. title and desc are the
     * caller's cut texts for a link card; the share screen builds its own text from the product.
     * Blocks on the network, then starts the activity on the main thread; context must be an
     * Activity.
     */
    public static void shareProductQrCode(final Context context, final AliDef.ProductInfo product, String title,
                                          String desc, final String link, List<String> pictures) {
        final Bitmap qrCode = createQrCode(link, QR_CODE_SIZE);
        final String shortLink = shortenUrl(link);
        final List<String> images = new ArrayList<>(pictures);
        TaskExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CreateShareActivity.actionShow((Activity) context, product, link, shortLink, qrCode, images);
            }
        });
    }

    /** A size x size black-on-white QR code of text, or null when text cannot be encoded. */
    static Bitmap createQrCode(String text, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /** Stores a feedback message; the server refuses empty content. */
    public static void sendFeedback(String userId, String content, String contact, ApiCallback callback) {
        SRequestParam pa = new SRequestParam();
        pa.put("userid", userId);
        pa.put("content", content);
        pa.put("contact", contact);
        JSONObject answer = call("feedback", pa);
        if (ok("feedback", answer)) {
            callback.onFeedbackSuccess();
        } else {
            callback.onFeedbackError(message(answer));
        }
    }

    /** Binds the Alipay account and holder name to the user. */
    public static void bindAlipay(String userId, String account, String name, ApiCallback callback) {
        SRequestParam pa = new SRequestParam();
        pa.put("userid", userId);
        pa.put("account", account);
        pa.put("name", name);
        if (ok("bindalipay", call("bindalipay", pa))) {
            callback.onBindSuccess();
        } else {
            callback.onBindError();
        }
    }

    /** Reports the bound Alipay account through onAccount, or onAccountError. */
    public static void fetchAlipayAccount(String userId, ApiCallback callback) {
        SRequestParam pa = new SRequestParam();
        pa.put("userid", userId);
        JSONObject answer = call("alipay", pa);
        if (ok("alipay", answer)) {
            callback.onAccount(answer.optString("account"), answer.optString("name"));
        } else {
            callback.onAccountError(message(answer));
        }
    }

    /**
     * Asks to pay out money (nadou, a whole number) to account, or to the bound Alipay account when
     * account is null. The server refuses more than the balance.
     */
    public static void applyWithdraw(String userId, String money, String account, ApiCallback callback) {
        SRequestParam pa = new SRequestParam();
        pa.put("userid", userId);
        pa.put("money", money);
        pa.put("account", account);
        if (ok("withdraw", call("withdraw", pa))) {
            callback.onSuccess();
        } else {
            callback.onError();
        }
    }

    /**
     * One page (from 1) of the user's withdrawals, a JSON array of {"apply_time","money","states"}
     * as ProductQuery.parseWithdrawRecords reads it, or null.
     */
    public static String fetchWithdrawRecords(String userId, int page, int pageSize) {
        SRequestParam pa = new SRequestParam();
        pa.put("userid", userId);
        pa.put("page", String.valueOf(page));
        pa.put("pagesize", String.valueOf(pageSize));
        JSONObject answer = call("withdrawrecords", pa);
        if (!ok("withdrawrecords", answer)) {
            return null;
        }
        JSONArray data = answer.optJSONArray("data");
        return data == null ? null : data.toString();
    }
}
