/*
 * Sends tracking events to AppsFlyer and passes its install attribution to SDKUtils. AppsFlyer is
 * started by the first event sent. That call reads the dev key from the config, initialises the
 * library with the conversion listener and starts tracking. The two shorter send forms build a
 * values map and then go through the synchronized one.
 */
package com.talrevik.sdk.center.analytics;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.talrevik.sdk.utils.SDKUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's events to AppsFlyer, which is started once with the dev key from the config; its attribution
 * data goes to SDKUtils.
 */
public class AnalyticsEvents {
    /**
     * Stays null until the first send; once it is set, later sends skip startup.
     */
    private static String devKey;

    private static final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onInstallConversionDataLoaded(Map<String, String> data) {
            // Install attribution is copied into a new map with Object values for SDKUtils; the
            // other callbacks do nothing.
            SDKUtils.getInstance().setConversionData(new HashMap<String, Object>(data));
        }

        @Override
        public void onInstallConversionFailure(String error) {
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> data) {
        }

        @Override
        public void onAttributionFailure(String error) {
        }
    };

    public static void send(Context context, String event) {
        send(context, event, new HashMap<String, Object>());
    }

    public static void send(Context context, String event, String userId) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
        send(context, event, values);
    }

    /**
     * synchronized, so that two threads sending at the same time start AppsFlyer only once.
     */
    public static synchronized void send(Context context, String event, Map<String, Object> values) {
        if (devKey == null) {
            // The SDK config must be loaded before the first event is sent.
            devKey = SDKUtils.getInstance().getInfo().getConfig().getAppsflyerDevKey();
            AppsFlyerLib.getInstance().init(devKey, conversionListener, context.getApplicationContext());
            // The cast needs the application context to be an Application object.
            AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext());
        }
        AppsFlyerLib.getInstance().trackEvent(context, event, values);
    }
}
