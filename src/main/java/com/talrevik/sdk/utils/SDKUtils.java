/*
 * Holds the SDK's shared state in one lazily created singleton and drives its main flows. onInit
 * checks its inputs, parses the config from the given Activity and runs an async init task, whose
 * success callback sets up analytics, third-party IDs, the user cache, billing and push
 * registration, and only then sets isInit. isInit and isLogin then gate lifecycle hooks, payment,
 * role data and notifications. doLogin sends login through AccountUtils with the internal
 * loginCenter wrapper, which records the login and creates the float ball before forwarding to the
 * caller. Each Facebook share or invite call creates a new CallbackManager, which onActivityResult
 * feeds.
 */
package com.talrevik.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.talrevik.R;
import com.talrevik.common.utils.DeviceUtil;
import com.talrevik.common.utils.InAppBillingUtil;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.assitive.FloatBall;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.fcm.RegistrationIntentService;
import com.talrevik.user.bean.AccountThirdBean;
import com.talrevik.user.bean.AppInfo;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.SDKConfigBean;
import com.talrevik.user.bean.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SDKUtils {
    /**
     * The volatile field makes the double-checked locking in getInstance publish a fully
     * constructed instance.
     */
    private static volatile SDKUtils _instance = null;
    /**
     * Set in onInit from the context passed there, which must be an Activity. The init task, the
     * float ball, notifications and the launch-class lookup all use it.
     */
    public Activity appContext;
    private AppInfo info;
    private FloatBall floatBall;
    /**
     * Set to true only in the init task's success callback, after all setup steps have run.
     */
    private boolean isInit;
    /**
     * Set to true by loginCenter.loginSuccess; onPayment and onSetExtData do nothing until it is
     * true.
     */
    private boolean isLogin;
    private boolean isShowing;// 表示显示游戏浮标
    private String userId;
    /**
     * Replaced by each share or invite call, so onActivityResult delivers results only to the
     * dialog created most recently.
     */
    private CallbackManager fbCallbackManager;
    ShareDialog fbShareDialog;
    GameRequestDialog fbGameRequestDialog;
    private Map<String, Object> conversionData;
    private Map<String, String> thirdchannels;
    /**
     * The caller's login callback that loginCenter forwards to; each doLogin call replaces it.
     */
    private TalreVikCallBack.UserCallBack mUserCallBack;


    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    private SDKUtils() {
    }

    public static SDKUtils getInstance() {
        if (_instance == null) {
            synchronized (SDKUtils.class) {
                if (_instance == null) {
                    _instance = new SDKUtils();
                }
            }
        }
        return _instance;
    }

    public AppInfo getInfo() {
        return info;
    }

    public Map<String, Object> getConversionData() {
        return conversionData;
    }

    public void setConversionData(Map<String, Object> conversionData) {
        this.conversionData = conversionData;
    }

    /*
     * SDK初始化
     */
    public void onInit(final Context context, final String appId, final String appKey, final TalreVikCallBack.InitSDKCallback initSDKCallback) {
        Log.i("RCSDK", "execute sdk init");
        // A repeated call after a successful init reports success with an empty message and does
        // not run the init again.
        if (isInit) {
            if (initSDKCallback != null) {
                initSDKCallback.initSucess("");
            }
            return;
        }
        // An offline failure is reported only when a callback is given; with a null callback, init
        // goes on even without a network.
        if (!DeviceUtil.isNetworkAvailable(context) && initSDKCallback != null) {
            initSDKCallback.initFail("network error!");
            return;
        }
        // Init fails only when both appId and appKey are empty. For example, appId "x" with an
        // empty appKey passes.
        if ((context == null) || ((StringUtil.isEmpty(appId)) && (StringUtil.isEmpty(appKey)))) {
            if (initSDKCallback != null) {
                initSDKCallback.initFail("context is null or appid / appkey is empty");
            }
            return;
        }
        info = new AppInfo();
        info.setAppId(appId);
        info.setAppKey(appKey);
        // parseFailed splits the two outcomes. A successful parse starts the async init task in
        // finally, and a failed parse reports a config error after finally.
        boolean parseFailed = false;
        try {
            // A non-Activity context throws ClassCastException here; it is caught and treated as a
            // config parse failure.
            appContext = (Activity) context;
            SDKConfigBean config = new SDKConfigBean();
            config.parseBean(appContext);
            info.setConfig(config);
        } catch (Exception e) {
            Log.e("RCSDK", e.getLocalizedMessage());
            parseFailed = true;
        } finally {
            // the init request is skipped only when the config file could not be parsed
            if (!parseFailed) {
                //init sdk
                new SDKAPITasks.SDKInitTask(appContext, new TalreVikCallBack.InitSDKCallback() {
                    // The setup order is install event, third-party login IDs, user data cache,
                    // billing, then the push registration service, with the caller notified last.
                    @Override
                    public void initSucess(String msg) {

                        // 发送安装事件
                        AnalyticsEvents.send(appContext, "com_talrevik_event_install");
                        // 初始化第三方登录插件
                        initThirdPartyAccountChannel();
                        //init userdata cache
                        UserDataUtil.getInstance().initData(appContext);
                        // 初始化计费脚本
                        InAppBillingUtil.getInstance().init(appContext);
                        // 注册推送令牌
                        appContext.startService(new Intent(appContext, RegistrationIntentService.class));
                        // isInit becomes true only after every setup step above has run.
                        isInit=true;
                        if(initSDKCallback!=null){
                            initSDKCallback.initSucess("");
                        }
                    }

                    @Override
                    public void initFail(String msg) {
                        if(initSDKCallback!=null){
                            initSDKCallback.initFail(msg);
                        }
                    }
                }).execute();
            }
        }
        // Runs after finally, so a parse failure gets this message and no init request is sent.
        if (parseFailed && initSDKCallback != null) {
            initSDKCallback.initFail("parse config file error! please check metadata.xml in res/xml");
        }

    }

    /**
     * Facebook 回调 ActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the manager of the most recent share or invite call; results are
        // ignored if no such call was made.
        if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * activity onCreate事件
     */
    public void onCreate() {
        if (appContext != null) {
            // Needs appContext from an earlier onInit; before that it does nothing.
            AppsFlyerLib.getInstance().sendDeepLinkData(appContext);
        }
    }

    public void onResume() {
        // The float ball exists only after a login with assistive open, so this is a no-op before
        // that.
        if (isInit && this.appContext != null) {
            if (this.floatBall != null) {
                this.floatBall.onResume();
            }
        }
    }

    /*
     * activity onPause事件
     */
    public void onPause() {
        if (isInit && this.appContext != null) {
            if (this.floatBall != null) {
                this.floatBall.onPause();
            }
        }
    }


    /**
     * 释放资源
     */
    public void release() {
        // Clears the float ball and Facebook share objects only when the SDK was initialized.
        if (isInit) {
            AccountUtils.getInstance().release();
            PaymentUtils.getInstance().release();
            if (floatBall != null) {
                floatBall.onDestroy();
                floatBall = null;
            }
            fbCallbackManager = null;
            fbShareDialog = null;
        }
    }

    public void doLogin(Context context, TalreVikCallBack.UserCallBack userCallBack) {
        // loginCenter is passed instead of the caller's callback so the SDK can record the login
        // first. The caller's callback is stored before AccountUtils runs, so even AccountUtils'
        // "not inited" loginUnKnowException reaches it through loginCenter.
        mUserCallBack = userCallBack;
        AccountUtils.getInstance().initialization(context, loginCenter);
    }

    public void onPayment(final Context context, RCPaymentParams paymentParams, final TalreVikCallBack.PayCallBack payCallBack) {
        // When the SDK is not initialized or no user is logged in, the call silently does nothing
        // and payCallBack is never invoked.
        if (isInit && isLogin) {
            PaymentUtils.getInstance().initPage(context, paymentParams, payCallBack);
        }
    }

    /**
     * 保存角色数据
     * context        上下文
     * roleId        角色ID
     * roleName    角色名称
     * zoneId        区服ID
     * zoneName    区服名称
     * roleLevel    角色等级
     */
    public void onSetExtData(Context context, String roleId, String roleName, String zoneId, String zoneName, String roleLevel) {
        if (isInit && isLogin) {
            // info is non-null once onInit has accepted its arguments; the role data is cached
            // locally and also sent to the server in the same order.
            if (info != null) {
                info.setRoleId(roleId);
                info.setRoleName(roleName);
                info.setZoneId(zoneId);
                info.setZoneName(zoneName);
                info.setRoleLevel(roleLevel);
                SDKAPITasks.ExtDataTask extDataTask = new SDKAPITasks.ExtDataTask(context);
                extDataTask.execute(roleId, roleName, zoneId, zoneName, roleLevel);
            }
        }
    }

    public void doShareLinkContent(Activity activity, String pageUrl, final TalreVikCallBack.ShareCallback shareCallback) {
        // Reports a failure through the callback when the Facebook SDK is not initialized or the
        // device cannot show a link share, so the callback always receives exactly one outcome
        // path.
        if (FacebookSdk.isInitialized()) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // A new manager is created on each call and replaces the previous one, which
                // onActivityResult then no longer reaches.
                fbCallbackManager = CallbackManager.Factory.create();
                ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(pageUrl)).build();
                fbShareDialog = new ShareDialog(activity);
                fbShareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                        shareCallback.shareSuccess(result.getPostId());
                    }

                    @Override
                    public void onCancel() {
                        shareCallback.shareCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {

                        shareCallback.shareFail(error.getLocalizedMessage());
                    }
                });
                fbShareDialog.show(linkContent);
            } else {
                shareCallback.shareFail(activity.getString(R.string.share_link_not_support));
            }
        } else {
            shareCallback.shareFail("The SDK has not been initialized");
        }
    }

    public void doSharePhotoContent(Activity activity, List<Bitmap> bitmaps, final TalreVikCallBack.ShareCallback shareCallback) {
        if (FacebookSdk.isInitialized()) {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                fbCallbackManager = CallbackManager.Factory.create();
                List<SharePhoto> list = new ArrayList<>();
                // Each bitmap becomes one SharePhoto, in list order.
                for (Bitmap bitmap : bitmaps) {
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    list.add(photo);
                }
                SharePhotoContent photoContent = new SharePhotoContent.Builder()
                        .addPhotos(list)
                        .build();
                fbShareDialog = new ShareDialog(activity);
                fbShareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                        shareCallback.shareSuccess(result.getPostId());
                    }

                    @Override
                    public void onCancel() {
                        shareCallback.shareCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {

                        shareCallback.shareFail(error.getLocalizedMessage());
                    }
                });
                fbShareDialog.show(photoContent);
            } else {
                shareCallback.shareFail(activity.getString(R.string.share_photo_not_support));
            }
        } else {
            shareCallback.shareFail("The SDK has not been initialized");
        }
    }

    public void doInviteContent(Activity activity, String message, final TalreVikCallBack.InviteCallback inviteCallback) {
        if (FacebookSdk.isInitialized()) {
            fbCallbackManager = CallbackManager.Factory.create();
            fbGameRequestDialog = new GameRequestDialog(activity);
            fbGameRequestDialog.registerCallback(fbCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {

                    inviteCallback.inviteSuccess(result.getRequestId(), result.getRequestRecipients());
                }

                @Override
                public void onCancel() {
                    inviteCallback.inviteCancel();
                }

                @Override
                public void onError(FacebookException error) {

                    inviteCallback.inviteFail(error.getLocalizedMessage());
                }
            });

            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .build();
            fbGameRequestDialog.show(content);
        } else {
            inviteCallback.inviteFail("The SDK has not been initialized");
        }
    }


    public void setThirdchannels(Map<String, String> thirdchannels) {
        this.thirdchannels = thirdchannels;
    }

    /**
     * @return true:  已经初始化SDK
     * false: 未初始化SDK
     */
    public boolean isInit() {
        return isInit;
    }


    /**
     * @return true: 已经登录
     * false: 未登录
     */
    public boolean isLogin() {
        return isLogin;
    }

    private void initThirdPartyAccountChannel() {
        // Third-party setup needs the init params that the server init filled in; without them it
        // returns early.
        if (getInfo() == null || getInfo().getInitParams() == null) return;
        String appId = info.getInitParams().getFacebookAppId();
        if (appContext != null) {
            if (!StringUtil.isEmpty(appId)) {
                // Sets the Facebook app ID only when the Facebook SDK has none, so an ID that is
                // already set takes precedence.
                if (TextUtils.isEmpty(FacebookSdk.getApplicationId())) {
                    FacebookSdk.setApplicationId(appId);
                }
            }
        }
        if (getInfo().getInitParams().getThird() == null || getInfo().getInitParams().getThird().length == 0)
            return;

        AccountThirdBean[] third = getInfo().getInitParams().getThird();
        for (AccountThirdBean bean : third) {
            SDKChannelEnum.AccountChannel thirdChannel = SDKChannelEnum.getChannelEnum(bean.getChannel());
            switch (thirdChannel) {
                case FACEBOOK:
                    break;
                case GOOGLE:
                    break;
                case TWITTER:
                    break;
            }
        }
    }

    public boolean isAssativeOpen() {
        // Assistive mode is on only when the init param equals 1; any other value, or missing info
        // or params, gives false.
        return ((getInfo() != null) && (getInfo().getInitParams() != null) && (getInfo().getInitParams().getAssativeOpen() == 1));
    }

    //根据本地通知Id发送通知
    public void sendLocalNotification(String localNotificationId) {
        if (isInit) {
            // Runs only after init, and uses appContext as the task's context.
            SDKAPITasks.LoadLocalNotificationByIdTask notificationByIdTask = new SDKAPITasks.LoadLocalNotificationByIdTask(appContext);
            notificationByIdTask.execute(localNotificationId);
        }
    }

    public Class<?> getLaunchIntentClass() {
        // Resolves the class of the app's launcher activity. It needs appContext from onInit, and
        // a ClassNotFoundException is rethrown as an IllegalStateException.
        String packageName = appContext.getPackageName();
        Intent focusIntent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            return Class.forName(focusIntent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // 当前app是否处于后台运行
    public boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                am.getRunningAppProcesses();

        // The first process whose name matches the package decides. Only IMPORTANCE_BACKGROUND
        // counts as background; any other importance, or no match, gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 判断App进程是否存活，同样是基于ActivityManager，getRunningAppProcesses ()方法返回的是设备上正在运行的进程列表，我们通过遍历来查看列表中是否有本应用的进程，有就返回true，说明还活着，否则就是死掉了。
     */
    public boolean isRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // Returns true as soon as any running process has this package's name.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /*
         * 本地登录回调函数
         */
    private final TalreVikCallBack.UserCallBack loginCenter = new TalreVikCallBack.UserCallBack() {
        // Wraps the caller's callback so the SDK updates its own login state before forwarding the
        // result.
        @Override
        public void loginSuccess(User user) {
            // Set first, so payment and role data are allowed by the time the caller's callback
            // runs.
            SDKUtils.this.isLogin = true;
            //创建浮球
            if (isAssativeOpen() && floatBall == null) {
                floatBall = new FloatBall(SDKUtils.getInstance().appContext);
                floatBall.onResume();
            }
            if (user != null) {
                userId = user.getUserId();
                // A registration analytics event is sent on every successful login that has a
                // user.
                AnalyticsEvents.send(SDKUtils.getInstance().appContext, "com_talrevik_event_registration", userId);
            }
            if (mUserCallBack != null) {
                mUserCallBack.loginSuccess(user);
            }
            // Unconfirmed purchases are checked only after the caller has been notified, and only
            // when the user ID is non-empty.
            if (user != null && !user.getUserId().isEmpty()) {
                InAppBillingUtil.getInstance().checkUnConfirmPurchaseData(user.getUserId());
            }
        }

        @Override
        public void loginFail(User user) {
            // Failure, cancel and unknown-exception results are forwarded without changing any SDK
            // state.
            if (mUserCallBack != null) {
                mUserCallBack.loginFail(user);
            }
        }

        @Override
        public void loginCancel() {
            if (mUserCallBack != null) {
                mUserCallBack.loginCancel();
            }
        }

        @Override
        public void loginUnKnowException() {
            if (mUserCallBack != null) {
                mUserCallBack.loginUnKnowException();
            }
        }
    };

}
