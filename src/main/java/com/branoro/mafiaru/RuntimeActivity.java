/*
 * Base activity that drives the game SDK and turns page requests into SDK calls. onCreate takes
 * the upgrade info from the launching intent or from saved preferences, then calls the subclass's
 * initRuntime; the subclass calls initSdk, and a successful init starts an SDK login. Page
 * requests arrive through the public callSdk methods as JSON strings, which are parsed with Gson
 * and handed to the SDK. SDK results go back through the abstract callClient overloads as an
 * action number plus a string or a map. The curUser, gameLoaded and userRating fields carry state
 * between these asynchronous callbacks.
 */
package com.branoro.mafiaru;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.User;

import java.util.HashMap;
import java.util.Map;

abstract public class RuntimeActivity extends BaseActivity {
    protected ImageView launchScreenImageView = null;
    protected TextView loadingTxt;
    /**
     * Set once SDK initialization succeeds.
     */
    protected boolean isInit = false;
    /**
     * Set by the subclass when the page first asks for login; until then SDK login results are
     * kept in curUser but not sent to the page.
     */
    protected boolean gameLoaded = false;
    /**
     * Last star count picked in the rating dialog, kept so the feedback form can report it.
     */
    protected int userRating = 0;
    /**
     * User from the latest successful SDK login; null until one succeeds.
     */
    protected User curUser = null;
    protected UpgradeInfo upgradeInfo;
    protected String preloadPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        preloadPath = intent.getStringExtra("preloadPath");
        debugLog("Preload Path: " + preloadPath);
        String upgrade = intent.getStringExtra("upgradeInfo");
        // An upgradeInfo JSON extra takes priority; when it is absent or empty, the copy stored by
        // SPUtil.saveUpgradeInfo is used instead.
        if (!TextUtils.isEmpty(upgrade)) {
            upgradeInfo = JsonUtils.fromJson(upgrade, UpgradeInfo.class);
        } else {
            upgradeInfo = SPUtil.getUpgradeInfo(getApplicationContext());
        }
        // Called last so subclasses can rely on upgradeInfo and preloadPath being set inside
        // initRuntime.
        this.initRuntime();
    }

    protected abstract void initRuntime();

    protected abstract void callClient(int action, String data);

    protected abstract void callClient(int action, HashMap data);

    protected abstract void showLoadingView();

    protected abstract void hideLoadingView();

    protected  void initSdk() {
        // The loading views stay up until the page's first login request hides them.
        showLoadingView();
        TalreVikSDK.getInstance().initialization(this, "YOUR_APP_ID", "YOUR_APP_KEY",
                new TalreVikCallBack.InitSDKCallback() {
                    public void initSucess(String msg) {
                        debugLog("初始化成功");
                        isInit = true;
                        // Login starts only after a successful init; whether the page is told
                        // depends on gameLoaded in doSdkLogin.
                        doSdkLogin();
                    }
                    public void initFail(String msg) {
                        // Init failure shows a dialog that can only be closed through its button,
                        // which calls restartApp.
                        AlertDialog alertDialog = new AlertDialog.Builder(RuntimeActivity.this).setTitle(R.string.tip_fail).setMessage(R.string.init_fail).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                restartApp();
                            }
                        }).setCancelable(false).create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                });
    }

    private void doSdkLogin() {
        debugLog("doSdkLogin");
        TalreVikSDK.getInstance().login(this, new TalreVikCallBack.UserCallBack() {
            @Override
            public void loginSuccess(User user) {
                // loginout becomes true only when a user was already known and the new one has a
                // different user id. Example: user A is logged in and then B succeeds, so curUser
                // becomes B and action 5 is sent if the page is loaded. A repeat success for A
                // just replaces curUser and sends nothing. A first login with the page loaded
                // sends action 3.
                boolean loginout = false;
                if (curUser != null) {
                    if (!curUser.getUserId().equals(user.getUserId())) {
                        loginout = true;
                    }
                }
                if (curUser == null || loginout) {
                    curUser = user;
                    if (gameLoaded){
                        loginOkAndNotifyGame(loginout);
                    }
                } else {
                    curUser = user;
                }
            }
            // Cancel, failure and unknown errors are not reported to the page.
            @Override
            public void loginCancel() {
            }
            @Override
            public void loginFail(User user) {
            }
            @Override
            public void loginUnKnowException() {
            }
        });
    }

    private void loginOkAndNotifyGame(boolean loginout) {
        // Raw map so callClient can send it as a nested JSON object holding the user fields,
        // attribution values and a share flag.
        HashMap hashMap = new HashMap();
        hashMap.put("userid", this.curUser.getUserId());
        hashMap.put("username", this.curUser.getLoginName());
        hashMap.put("token", this.curUser.getToken());
        hashMap.put("tokenExpire", this.curUser.getTokenExpire());
        // Attribution data from the SDK; missing values are reported as "None"
        String afStatus = "None";
        String mediaSource = "None";
        String campaignId = "None";
        Map conversionData = TalreVikSDK.getInstance().getConversionData();
        if (conversionData != null){
            if (conversionData.containsKey("af_status")) {
                afStatus = conversionData.get("af_status").toString();
            }
            if (conversionData.containsKey("media_source")) {
                mediaSource = conversionData.get("media_source").toString();
            }
            if (conversionData.containsKey("campaign_id")) {
                campaignId = conversionData.get("campaign_id").toString();
            }
        }
        hashMap.put("afStatus", afStatus);
        hashMap.put("mediaSource", mediaSource);
        hashMap.put("campaignId", campaignId);
        // Sent as the string "1" or "0", not as a boolean.
        hashMap.put("supportShare", TalreVikSDK.getInstance().isSupportShareAndInvite()?"1":"0");
        // Action 5 tells the page the logged-in user changed; action 3 is a normal login.
        if (loginout) {
            callClient(5, hashMap);
        } else {
            callClient(3, hashMap);
        }
    }

    public void callSdkLogin(String paramStr) {
        debugLog("callSdkLogin:" + paramStr);
        // paramStr is only logged. With no user yet nothing is sent here, and a later SDK login
        // success delivers action 3 instead because gameLoaded is now true.
        if (curUser != null) {
            loginOkAndNotifyGame(false);
        }
    }

    public void callSdkExdata(String paramStr) {
        debugLog("callSdkExdata:" + paramStr);
        // roleId, roleName, zoneId, zoneName and roleLv are required, because a missing key makes
        // get return null and getAsString then throws before setExtData runs; numeric values are
        // read as their string form.
        JsonObject jsonObject = JsonParser.parseString(paramStr).getAsJsonObject();
        String roleId = jsonObject.get("roleId").getAsString();
        String roleName = jsonObject.get("roleName").getAsString();
        String zoneId = jsonObject.get("zoneId").getAsString();
        String zoneName = jsonObject.get("zoneName").getAsString();
        String roleLv = jsonObject.get("roleLv").getAsString();
        TalreVikSDK.getInstance().setExtData(this, roleId, roleName, zoneId, zoneName, roleLv);
        try {
            // type is optional and defaults to 0, which tracks nothing. 1 tracks signup, 2 tracks
            // login and 3 tracks level up, the last two passing roleLv. A type that cannot be read
            // as an int is caught and only logged.
            int sdkcallType = 0;
            if (jsonObject.get("type") != null) {
                sdkcallType = jsonObject.get("type").getAsInt();
            }
            if (sdkcallType == 1) {
                TalreVikSDK.getInstance().trackSignupEvent(this);
                debugLog("Track Signup");
            } else if (sdkcallType == 2) {
                TalreVikSDK.getInstance().trackLoginEvent(this, roleLv);
                debugLog("Track Login");
            } else if (sdkcallType == 3) {
                TalreVikSDK.getInstance().trackLevelupEvent(this, roleLv);
                debugLog("Track Level up");
            }
        } catch (Exception e) {
            errorLog(e.getMessage());
        }
    }

    public void callSdkPaySuccess(String paramStr) {
        debugLog("callSdkPaySuccess:" + paramStr);
        JsonObject jsonObject = JsonParser.parseString(paramStr).getAsJsonObject();
        // All three fields reach the SDK as strings, so an amount of 9.99 arrives as "9.99".
        String goodsId = jsonObject.get("goodsId").getAsString();
        String currency = jsonObject.get("currency").getAsString();
        String amount = jsonObject.get("amount").getAsString();
        TalreVikSDK.getInstance().trackPurchaseEvent(this, amount, currency, goodsId);
    }

    public void callSdkTrack(String paramStr) {
        debugLog("callSdkTrack:" + paramStr);
        JsonObject jsonObject = JsonParser.parseString(paramStr).getAsJsonObject();
        String eventName = jsonObject.get("eventName").getAsString();
        // eventValue holds a JSON object inside a string; an empty one gives an empty map.
        String eventValue = jsonObject.get("eventValue").getAsString();
        HashMap map;
        if (TextUtils.isEmpty(eventValue)) {
            map = new HashMap();
        } else {
            Gson gson = new Gson();
            // Gson reads into a raw HashMap, so numbers become Double, e.g. the text {"lv":5}
            // gives lv=5.0.
            map = gson.fromJson(eventValue, HashMap.class);
        }
        TalreVikSDK.getInstance().trackCustomerEvent(this, eventName, map);
    }

    public void callSdkPay(String paramStr) {
        debugLog("callSdkPay:" + paramStr);
        JsonObject jsonObject = JsonParser.parseString(paramStr).getAsJsonObject();
        String roleId = jsonObject.get("roleId").getAsString();
        String zoneId = jsonObject.get("zoneId").getAsString();
        String orderId = jsonObject.get("orderId").getAsString();
        String goodsId = jsonObject.get("goodsId").getAsString();
        // roleId, zoneId, orderId, goodsId and extParams are required; amount and currency are
        // optional.
        String extParams = jsonObject.get("extParams").getAsString();
        float amount = 0.0f;
        String currency = "RUB";
        if (jsonObject.has("amount")) {
            amount = jsonObject.get("amount").getAsFloat();
        }
        if (jsonObject.has("currency")){
            currency = jsonObject.get("currency").getAsString();
        }
        RCPaymentParams params;
        // An absent or zero amount uses the constructor without amount and currency, so the RUB
        // default only matters for a nonzero amount. Example: amount 99 with no currency gives
        // params with 99.0 and "RUB".
        if (amount == 0.0f  ){
            params = new RCPaymentParams(roleId,zoneId,orderId,goodsId,extParams);
        }else{
            params = new RCPaymentParams(roleId,zoneId,orderId,goodsId,extParams,amount,currency);
        }
        doSDKPay(params);
    }

    public void callSdkToast(String message) {
        // Empty or null messages are ignored.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    public void callSdkAlert(String paramStr){
        // Shows the content field as a long toast rather than a dialog; an empty paramStr does
        // nothing.
        if (!TextUtils.isEmpty(paramStr)) {
            JsonObject jsonObject = JsonParser.parseString(paramStr).getAsJsonObject();
            if(jsonObject != null){
                String alertContent = jsonObject.get("content").getAsString();
                Toast.makeText(this, alertContent, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void callSdkShowRating(String paramStr) {
        // The threshold defaults to 4 when paramStr is empty; otherwise it comes from the star
        // field.
        int rating = 4;
        if (!TextUtils.isEmpty(paramStr)) {
            JsonObject jsonObject = JsonParser.parseString(paramStr).getAsJsonObject();
            if(jsonObject != null){
                rating = jsonObject.get("star").getAsInt();
            }
        }
        RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(rating)
                .title(getString(R.string.rating_title))
                .positiveButtonText(getString(R.string.rating_maybelater))
                .negativeButtonText(getString(R.string.rating_never))
                .formTitle(getString(R.string.rating_feedback))
                .formHint(getString(R.string.rating_feedback_content))
                .formSubmitText(getString(R.string.rating_submit))
                .formCancelText(getString(R.string.rating_cancel))
                .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                    @Override
                    public void onRatingSelected(float rating, boolean thresholdCleared) {
                        debugLog("Rated star: " + rating + "，thresholdCleared:" + thresholdCleared);
                        // Stored because the form callback only receives the feedback text; the
                        // float is truncated, e.g. 4.5 becomes 4.
                        userRating = (int) rating;
                        // When the rating clears the threshold, the page gets action 12 at once
                        // with empty feedback; otherwise the page hears nothing until the feedback
                        // form is submitted.
                        if (thresholdCleared) {
                            HashMap hashMap = new HashMap();
                            hashMap.put("star", String.valueOf(userRating));
                            hashMap.put("feedback", "");
                            callClient(12, hashMap);
                        }
                    }
                })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        debugLog("Feedback:" + feedback);
                        HashMap hashMap = new HashMap();
                        hashMap.put("star", String.valueOf(userRating));
                        hashMap.put("feedback", feedback);
                        // Same action 12 as above, now with the typed feedback and the rating
                        // saved earlier.
                        callClient(12, hashMap);
                    }
                }).build();
        ratingDialog.show();
    }

    private void doSDKPay(RCPaymentParams payParams) {
        // Success sends action 7, and failure or a network error sends action 8, each with the SDK
        // message. An unknown exception sends 8 with empty data, while cancel, close and
        // in-progress states are only logged.
        TalreVikSDK.getInstance().pay(this, payParams, new TalreVikCallBack.PayCallBack() {
            @Override
            public void paySucess(String message) {
                debugLog("Pay Successs：" + message);
                callClient(7, message);
            }
            @Override
            public void payFail(String message) {
                debugLog("Pay Fail：" + message);
                callClient(8, message);
            }
            @Override
            public void payCancel(String message) {
                debugLog("Pay Cancel：" + message);
            }
            @Override
            public void payClose(String message) {
                debugLog("Pay Close：" + message);
            }
            @Override
            public void paying(String message) {
                debugLog("Paying：" + message);
            }
            @Override
            public void payNetWorkError(String message) {
                debugLog("Pay NetWork Error：" + message);
                callClient(8, message);
            }
            @Override
            public void unKnownException() {
                errorLog("Pay UnKnown Exception");
                callClient(8, "");
            }
        });
    }

}
