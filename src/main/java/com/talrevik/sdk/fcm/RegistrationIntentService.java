/*
 * Subscribes the app to a fixed list of push topics, then, only if the SDK is initialized,
 * registers a push token with the SDK server. The token comes from the intent's "token" extra, or,
 * when that is empty, from a blocking Firebase Instance ID request made with the configured sender
 * ID. A token that is still empty is dropped, and nothing is sent.
 */
package com.talrevik.sdk.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.SDKUtils;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntent";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG,"FCM Registration onHandleIntent");
        // Topic subscription runs before the init check, so it happens even while the SDK is not
        // initialized.
        subscribeTopics();
        if(!SDKUtils.getInstance().isInit())return;
        try {
            String newToken = intent.getStringExtra("token");
            if(TextUtils.isEmpty(newToken)){
                String senderId=SDKUtils.getInstance().getInfo().getInitParams().getGcmSenderId();
                if(!TextUtils.isEmpty(senderId)){
                    // This is a blocking network call; it is allowed here because onHandleIntent
                    // runs on the IntentService worker thread. An IOException is logged and no
                    // registration is sent.
                    newToken = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
                }
            }
            sendRegistrationToServer(newToken);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void sendRegistrationToServer(String token) {
        // Covers both a missing extra and an empty sender ID, since newToken then stays empty.
        if(!StringUtil.isEmpty(token)){
            SDKAPITasks.RegisteDeviceTokenTask registeDeviceTokenTask=new SDKAPITasks.RegisteDeviceTokenTask(this);
            registeDeviceTokenTask.execute(token);
        }
    }

    private void subscribeTopics() {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }
}
