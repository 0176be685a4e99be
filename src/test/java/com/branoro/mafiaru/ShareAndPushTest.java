package com.branoro.mafiaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talrevik.sdk.fcm.RegistrationIntentService;
import com.talrevik.sdk.utils.SDKUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import sdkserver.SdkServer;

/** Sharing and invites through Facebook, the push token and local notifications. */
public class ShareAndPushTest extends GameTestBase {

    private void facebookAnswers(int resultCode, Intent data) {
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void shareAndInviteReportWhatFacebookAnswers() throws Exception {
        Reports reports = new Reports();
        // This call comes before startGame with no activity, so the first report must be the
        // not-initialized message and no dialog opens.
        SDKUtils.getInstance().doShareLinkContent(null, "http://127.0.0.1/mafia", reports);
        startGame();
        next();
        SDKUtils.getInstance().doShareLinkContent(game, "http://127.0.0.1/mafia", reports);
        // The postId extra becomes the Sharer.Result's post id, reported as "shared p1".
        facebookAnswers(Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
        SDKUtils.getInstance().doSharePhotoContent(game, List.of(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)), reports);
        // A cancel with no data reaches onCancel.
        facebookAnswers(Activity.RESULT_CANCELED, null);
        SDKUtils.getInstance().doInviteContent(game, "join us", reports);
        // This result is also RESULT_CANCELED, but the dialog base checks for the "error" extra
        // first, so it is reported as an error.
        facebookAnswers(Activity.RESULT_CANCELED, new Intent().putExtra("error", "no friends"));
        assertEquals(List.of("The SDK has not been initialized", "shared p1", "cancel", "no friends"), reports);
    }

    @Test
    public void topicsBeforeInitAndThePushTokenAfter() throws Exception {
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg.contains("global"));
        startGame();
        next();
        // Robolectric records started services but does not run them, so the SDK's service intent
        // is replayed by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        String token = FirebaseInstanceId.getInstance().getToken(SdkServer.GCM_SENDER_ID, "FCM");
        // The upload is asynchronous, so the test waits until the server stores the token under
        // the sender id.
        await(() -> token.equals(server.deviceTokens.get(SdkServer.GCM_SENDER_ID)));
    }

    @Test
    public void localNotificationIsPostedAndOpensTheLaunchActivity() throws Exception {
        // Seeds the server's answer for notification id n1 as {title, text}.
        server.notifications.put("n1", new String[]{"Bonus", "Your chips are waiting"});
        startGame();
        next();
        SDKUtils.getInstance().sendLocalNotification("n1");
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting waits on a server round trip.
        await(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bonus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chips are waiting", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
