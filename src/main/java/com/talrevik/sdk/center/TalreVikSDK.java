/*
 * Gives the game one singleton entry point that passes init, login, payment and role data to
 * SDKUtils. It also sends tracking events through AnalyticsEvents. The tracking methods build
 * AppsFlyer event values: login and level-up carry the role level, and purchase carries revenue,
 * currency and content id.
 */
package com.talrevik.sdk.center;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.facebook.FacebookSdk;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.AppInfo;
import com.talrevik.user.bean.RCPaymentParams;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry point for the game: init, login, payment, role data and tracking.
 */
public class TalreVikSDK {
    private static final TalreVikSDK instance = new TalreVikSDK();

    private TalreVikSDK() {
    }

    public static TalreVikSDK getInstance() {
        return instance;
    }

    public void initialization(Context context, String appId, String appKey, TalreVikCallBack.InitSDKCallback callback) {
        SDKUtils.getInstance().onInit(context, appId, appKey, callback);
    }

    public void login(Context context, TalreVikCallBack.UserCallBack callback) {
        SDKUtils.getInstance().doLogin(context, callback);
    }

    public void pay(Context context, RCPaymentParams params, TalreVikCallBack.PayCallBack callback) {
        SDKUtils.getInstance().onPayment(context, params, callback);
    }

    public void setExtData(Context context, String roleId, String roleName, String zoneId, String zoneName, String roleLevel) {
        SDKUtils.getInstance().onSetExtData(context, roleId, roleName, zoneId, zoneName, roleLevel);
    }

    /**
     * Attribution data only arrives after AnalyticsEvents has started AppsFlyer, which happens on
     * the first event sent.
     */
    public Map<String, Object> getConversionData() {
        return SDKUtils.getInstance().getConversionData();
    }

    /**
     * 是否支持Facebook分享和邀请
     */
    public boolean isSupportShareAndInvite() {
        AppInfo info = SDKUtils.getInstance().getInfo();
        // Each check guards the next one: app info, then init params, then a non-empty Facebook
        // app id, and last the Facebook SDK's own state.
        return info != null && info.getInitParams() != null
                && !StringUtil.isEmpty(info.getInitParams().getFacebookAppId()) && FacebookSdk.isInitialized();
    }

    public void trackSignupEvent(Context context) {
        // Registration carries no values, only the event name.
        AnalyticsEvents.send(context, AFInAppEventType.COMPLETE_REGISTRATION, new HashMap<String, Object>());
    }

    public void trackLoginEvent(Context context, String roleLevel) {
        AnalyticsEvents.send(context, AFInAppEventType.LOGIN, level(roleLevel));
    }

    public void trackLevelupEvent(Context context, String roleLevel) {
        AnalyticsEvents.send(context, AFInAppEventType.LEVEL_ACHIEVED, level(roleLevel));
    }

    public void trackPurchaseEvent(Context context, String amount, String currency, String goodsId) {
        Map<String, Object> values = new HashMap<>();
        // The amount is sent as the string the game gives, for example "4.99", together with the
        // currency and the goods id.
        values.put(AFInAppEventParameterName.REVENUE, amount);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        values.put(AFInAppEventParameterName.CONTENT_ID, goodsId);
        AnalyticsEvents.send(context, AFInAppEventType.PURCHASE, values);
    }

    public void trackCustomerEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // The event name and values are the caller's and are passed on unchanged.
        AnalyticsEvents.send(context, eventName, eventValues);
    }

    /**
     * Shared by login and level-up, it builds a map with the single LEVEL entry.
     */
    private static Map<String, Object> level(String roleLevel) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.LEVEL, roleLevel);
        return values;
    }
}
