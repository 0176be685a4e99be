// Stand-in for Firebase Messaging (Firebase is not usable here): a subscription is only logged.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public void subscribeToTopic(String topic) { Log.i("FirebaseMessaging", "subscribed to topic " + topic); }
}
