/*
 * Provides a lazily created singleton that starts the login screens. initialization checks its
 * arguments and that the SDK is initialized, stores the caller's user callback, and opens the
 * returning-user activity when cached user data has a current user, otherwise the new-user
 * activity. getParamCallbackListener hands back the stored callback, and closeWindow finishes the
 * given activity.
 */
package com.talrevik.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrevik.R;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.center.callback.TalreVikCallBack;

public class AccountUtils {
    private final Dialog dialog=null;
    private static volatile AccountUtils instance = null;
    private TalreVikCallBack.UserCallBack mUserCallBack;

    private AccountUtils() {
    }

    /**
     * Uses double-checked locking; the volatile field makes a second thread see a fully
     * constructed instance, so only one instance is created.
     */
    public static AccountUtils getInstance() {
        if (instance == null) {
            // To make thread safe
            synchronized (AccountUtils.class) {
                // check again as multiple threads
                // can reach above step
                if (instance == null) {
                    instance = new AccountUtils();
                }
            }
        }
        return instance;
    }

    public void initialization(Context activity, TalreVikCallBack.UserCallBack userCallBack) {
        // With a null callback there is no one to notify, so bad arguments are only logged.
        if ((userCallBack == null) || (activity == null)) {
            Log.e("RCSDK", "Dologin params error");
            return;
        }
        // When the SDK is not initialized the callback gets loginUnKnowException and is not
        // stored, so getParamCallbackListener keeps returning any earlier callback.
        if(!SDKUtils.getInstance().isInit()){
            Log.w("RCSDK", "SDK is not inited");
            if (userCallBack != null) {
                userCallBack.loginUnKnowException();
            }
            return;
        }
        this.mUserCallBack = userCallBack;
        Intent mIntent;
        // The context is cast to Activity for the transition animation, so a non-Activity context
        // throws ClassCastException after the activity has already been started.
        if(UserDataUtil.getInstance().getCurUser()!=null){
            mIntent = new Intent(activity, LoginUserActivity.class);
            activity.startActivity(mIntent);
            ((Activity) activity).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }else{
            mIntent = new Intent(activity, LoginNewUserActivity.class);
            activity.startActivity(mIntent);
            ((Activity) activity).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    public void closeWindow(Context context) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The context must be an Activity here as well; a null context is ignored.
        if (context != null) {
            ((Activity) context).finish();
        }
    }
    public void release() {
    }

    public TalreVikCallBack.UserCallBack getParamCallbackListener() {
        return mUserCallBack;
    }

}
