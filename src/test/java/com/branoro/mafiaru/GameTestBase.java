/*
 * Shared Robolectric base for the game tests. Before each test it clears the static fields of the
 * SDK and Facebook classes and starts a fresh local SDK server, and it stops the server
 * afterwards. Tests open the launcher with startGame, follow each activity the app asks for with
 * next, and wait for work from other threads with await, which keeps the main looper running.
 * lastCall turns the last script the WebView evaluated back into the JSON message, and Reports
 * collects SDK callbacks as strings.
 */
package com.branoro.mafiaru;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.center.callback.TalreVikCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdkserver.SdkServer;

/** Starts the SDK's server and the app as the host does, and reads what the app hands to the game page. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Matches a whole script of the form clientToJs("..."), whose argument is one string literal.
     * Each character inside is either any character other than a quote, a backslash or a newline,
     * or a backslash followed by any character. For clientToJs("{\"action\":7}"), group 1 is
     * {\"action\":7}.
     */
    private static final Pattern JS_CALL = Pattern.compile("clientToJs\\(\"((?:[^\"\\\\\\n]|\\\\.)*)\"\\)");
    /**
     * One server per test instance. JUnit 4 creates a new instance for each test method, so no
     * server is shared between tests.
     */
    protected final SdkServer server = new SdkServer();
    /**
     * Set by startGame and null until then, so pageLoaded and lastCall need startGame first.
     */
    protected OLRuntimeActivity game;

    @Before
    public void startServer() throws Exception {
        // singletons live on between tests of one sandbox
        for (String name : new String[]{"com.talrevik.sdk.utils.SDKUtils", "com.talrevik.sdk.utils.AccountUtils",
                "com.talrevik.sdk.center.analytics.AnalyticsEvents", "com.facebook.FacebookSdk"}) {
            // Sets each static non-final field of the listed classes to null. Static finals are
            // skipped because Field.set refuses them.
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        AppsFlyerLib.getInstance().setDebugLog(true);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds of wall time, running posted main-thread tasks each round so
        // that callbacks from other threads are delivered. The condition is checked first, so a
        // condition that is already true returns at once. On timeout, fail throws and ends the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Starts the activity that the app asked for, once it has. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next() throws Exception {
        // Waits for a start request, then consumes it so that it cannot be started twice. The
        // class named in the intent is then built, taken through its lifecycle to resumed, and
        // returned.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The cast is unchecked: a wrong activity type fails with ClassCastException only at the
        // caller's assignment.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected OLRuntimeActivity startGame() throws Exception {
        // The launcher is built but not kept; the game activity it asks for is the one stored and
        // returned.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return game = next();
    }

    /** The page has loaded, as the WebView reports it. */
    protected WebView pageLoaded() {
        WebView webView = game.findViewById(R.id.webview);
        // Reports the end of loading by calling the client's onPageFinished directly with the URL
        // loaded last.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    protected static void logIn(LoginNewUserActivity screen, String name, String password) throws Exception {
        // The toast count is taken before the click, so only a toast caused by this attempt counts
        // as a refusal.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) screen.findViewById(R.id.talrevik_account)).setText(name);
        ((EditText) screen.findViewById(R.id.talrevik_password)).setText(password);
        screen.findViewById(R.id.talrevik_login).performClick();
        // Returns on either outcome: success finishes the screen, and a refusal shows a toast.
        // Callers check which one happened.
        await(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    /** The game started, logged in as a new player, and the page asked for the login. */
    protected OLRuntimeActivity loggedIn(String name) throws Exception {
        startGame();
        LoginNewUserActivity screen = next();
        logIn(screen, name, "secret");
        // The screen finishing shows that the login with "secret" went through.
        assertTrue(screen.isFinishing());
        // This is the page's own login request; LoginTest shows that it is answered with action 3
        // and the user's data.
        game.callLogin("{}");
        return game;
    }

    /** The last call of clientToJs that the page got: one call of a JSON string literal, as JSON. */
    protected JsonObject lastCall() {
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = game.findViewById(R.id.webview);
        // String.valueOf turns a missing script into "null", so the match fails an assertion
        // instead of throwing.
        Matcher call = JS_CALL.matcher(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()));
        assertTrue(call.matches());
        // Parses twice. The first parse reads group 1 as a JSON string literal to undo the
        // escapes, and the second parses that text as an object. For example, {\"action\":7}
        // becomes the text {"action":7} and then an object with action 7.
        return JsonParser.parseString(JsonParser.parseString("\"" + call.group(1) + "\"").getAsString()).getAsJsonObject();
    }

    protected int lastAction() {
        return lastCall().get("action").getAsInt();
    }

    /** Records what the SDK reports, a string each. */
    protected static class Reports extends ArrayList<String> implements TalreVikCallBack.InitSDKCallback,
            TalreVikCallBack.ShareCallback, TalreVikCallBack.InviteCallback {
        /**
         * Init success records only "ok" and drops the message. The other callbacks record their
         * message or a short label, so tests compare the lists directly.
         */
        public void initSucess(String msg) { add("ok"); }
        public void initFail(String msg) { add(msg); }
        public void shareSuccess(String postId) { add("shared " + postId); }
        public void shareCancel() { add("cancel"); }
        public void shareFail(String message) { add(message); }
        public void inviteSuccess(String requestId, List<String> recipients) { add("invited " + recipients); }
        public void inviteCancel() { add("cancel"); }
        public void inviteFail(String message) { add(message); }
    }
}
