// Stand-in for Facebook's dialog base: a dialog is an activity started for a result, and that result goes to
// the registered callback: RESULT_OK is a success, an "error" extra an error, anything else a cancel.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
        callbackManager.register(this);
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(new Intent("com.facebook.dialog." + getClass().getSimpleName()), requestCode);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(toResult(data));
        } else if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else {
            callback.onCancel();
        }
        return true;
    }

    protected abstract RESULT toResult(Intent data);
}
