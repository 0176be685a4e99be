/*
 * Tests SDK init, role reporting and event tracking. Init is checked through the game screen,
 * where a failed init shows an alert that restarts the launcher. It is also checked by calling
 * SDKUtils.onInit directly with a Reports collector over a series of bad and good inputs. Role
 * data and purchases are checked by waiting for AppsFlyer's log lines and, for roles, the record
 * the server stores.
 */
package com.branoro.mafiaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.utils.SDKUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The SDK's init, role data and tracking, through the game screen. */
public class SdkCoreTest extends GameTestBase {

    /** AppsFlyer logs each event that it sends, from its own thread. */
    private static void awaitAppsFlyerEvent(String... texts) throws InterruptedException {
        // Polls the captured logs until one log from an AppsFlyer tag holds every given text.
        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.tag.startsWith("AppsFlyer")
                && List.of(texts).stream().allMatch(log.msg::contains)));
    }

    @Test
    public void initFailureShowsTheAlertWhoseButtonRestartsTheApp() throws Exception {
        // The server is stopped before the game starts, so the game's own init fails.
        server.stop();
        startGame();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.init_fail), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restart shows up as a request to start LaunchActivity while the game activity
        // finishes.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
        server.start();
    }

    @Test
    public void onInitRules() throws Exception {
        Reports answers = new Reports();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the first onInit reports "network error!". The network is
        // restored before the later calls.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startGame();
        SDKUtils.getInstance().onInit(game, "YOUR_APP_ID", "YOUR_APP_KEY", answers);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        SDKUtils.getInstance().onInit(game, "", "", answers);
        SDKUtils.getInstance().onInit(game, "YOUR_APP_ID", "wrong", answers);
        // Waiting for three answers before the next call keeps the order of the list fixed.
        await(() -> answers.size() == 3);
        SDKUtils.getInstance().onInit(game, "YOUR_APP_ID", "YOUR_APP_KEY", answers);
        await(() -> answers.size() == 4);
        server.stop();
        // After a success, init with the server down still answers "ok". It answers before
        // returning, since the list is checked with no wait.
        SDKUtils.getInstance().onInit(game, "YOUR_APP_ID", "YOUR_APP_KEY", answers);
        // The five answers in order: no network, empty id and key, wrong key, then two successes.
        assertEquals(List.of("network error!", "context is null or appid / appkey is empty", "wrong app key", "ok", "ok"), answers);
        server.start();
    }

    @Test
    public void initWithoutACallbackStillInitialises() throws Exception {
        SDKUtils.getInstance().onInit(Robolectric.buildActivity(Activity.class).setup().get(), "YOUR_APP_ID", "YOUR_APP_KEY", null);
        // With a null callback, the only sign of success is isInit turning true.
        await(SDKUtils.getInstance()::isInit);
    }

    @Test
    public void roleDataReachesTheServerAndTypesSendTheirEvents() throws Exception {
        loggedIn("ivan");
        // In the role template, the level and type are filled each round: types 1 to 3 give levels
        // 5, 6 and 7.
        String role = "{\"roleId\":\"r1\",\"roleName\":\"Don\",\"zoneId\":\"z1\",\"zoneName\":\"Moscow\",\"roleLv\":\"%d\",\"type\":%d}";
        String[] events = {"af_complete_registration", "af_login", "af_level_achieved"};
        // Each type is paired by index with the event it sends: 1 registration, 2 login, 3 level
        // achieved.
        for (int type = 1; type <= 3; type++) {
            game.callExdata(String.format(role, type + 4, type));
            awaitAppsFlyerEvent("\"eventName\":\"" + events[type - 1]);
        }
        String userId = UserDataUtil.getInstance().getCurUser().getUserId();
        // The last role sent has level 7, so waiting for "7" shows that the server keeps the
        // latest role data for the user.
        await(() -> server.roles.containsKey(userId) && "7".equals(server.roles.get(userId).get("roleLevel")));
        assertEquals("Don", server.roles.get(userId).get("roleName"));
    }

    @Test
    public void paySuccessAndTrackSendTheirEvents() throws Exception {
        loggedIn("olga");
        // The amount is passed as a string, and the event is matched by name, goods id and the
        // revenue key.
        game.callPaySuccess("{\"goodsId\":\"gems_100\",\"currency\":\"RUB\",\"amount\":\"99\"}");
        awaitAppsFlyerEvent("\"eventName\":\"af_purchase", "gems_100", "af_revenue");
        game.callTrack("{\"eventName\":\"tutorial_done\",\"eventValue\":\"\"}");
        // An empty eventValue is sent as the empty JSON object {}.
        awaitAppsFlyerEvent("\"eventName\":\"tutorial_done", "\"eventValue\":\"{}\"");
    }
}
