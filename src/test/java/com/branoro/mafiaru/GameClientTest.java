/*
 * Checks the game activity's side of the page bridge, with the page's part played by hand through
 * Robolectric shadows. Each test starts with startGame and, where the game waits for the page,
 * first reports the page loaded with pageLoaded. Results are read from the last clientToJs script
 * through lastCall or lastAction, or from the latest dialog.
 */
package com.branoro.mafiaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The game screen: start, calls to the page, screen events, dialogs and back. */
public class GameClientTest extends GameTestBase {

    @Test
    public void launcherOpensTheGameAtTheConfiguredUrlWithTheLoadingView() throws Exception {
        startGame();
        WebView webView = game.findViewById(R.id.webview);
        // The expected URL comes from the string resource, not a literal, so the test follows the
        // configured value.
        assertEquals(game.getString(R.string.game_url), shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, game.findViewById(R.id.loadingTip).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.launchImg).getVisibility());
    }

    @Test
    public void clientToJsPassesQuotesBackslashesAndNewLines() throws Exception {
        startGame();
        // The data holds quotes, a backslash, a closing script tag, a newline and a tab. lastCall
        // parses the call back, so equality shows that each character arrives unchanged.
        String data = "say \"hi\" \\ </script>\n\tend";
        game.clientToJs(7, data);
        JsonObject call = lastCall();
        assertEquals(7, call.get("action").getAsInt());
        assertEquals(data, call.get("data").getAsString());
    }

    @Test
    public void screenEventsReachTheGame() throws Exception {
        startGame();
        pageLoaded();
        String[] broadcasts = {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT};
        // Action codes are paired with the broadcasts by index: screen off 10, screen on 9, user
        // present 11.
        int[] actions = {10, 9, 11};
        for (int i = 0; i < broadcasts.length; i++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(broadcasts[i]));
            assertEquals(actions[i], lastAction());
        }
    }

    @Test
    public void alertAndConfirmShowNativeDialogs() throws Exception {
        startGame();
        WebView webView = game.findViewById(R.id.webview);
        final List<Boolean> confirmed = new ArrayList<>();
        // Each JsResult reports its outcome through this receiver, which appends true or false in
        // order.
        JsResult.ResultReceiver receiver = result -> confirmed.add(result.getResult());
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "hello", new JsResult(receiver));
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JsResult cancelled = new JsResult(receiver);
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "", "sure?", cancelled);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("sure?", shadowOf(confirm).getMessage().toString());
        // The negative button answers the first confirm. Its cancellation is checked at the end
        // through wasCancelled.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "", "sure?", new JsResult(receiver));
        // The list is cleared here, so the final assertion sees only the result of the positive
        // click that follows.
        confirmed.clear();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the dialog clicks posted before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(cancelled).wasCancelled());
        assertEquals(List.of(true), confirmed);
    }

    @Test
    public void ratingAskedFromTheBridgeThreadIsShownAndItsStarsReachTheGame() throws Exception {
        startGame();
        // callShowRating is called from a separate thread, as the page's bridge would call it. The
        // dialog is only found after the thread ends and the main looper is idled.
        Thread bridge = new Thread(() -> game.callShowRating("{\"star\":4}"));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_rating_bar)).setRating(5);
        // Setting the stars alone sends the result, with no button press. The stars arrive as the
        // string "5" beside an empty feedback.
        assertEquals("{\"feedback\":\"\",\"star\":\"5\"}", lastCall().get("data").toString());
    }

    @Test
    public void backEndsTheGameScreen() throws Exception {
        startGame();
        pageLoaded();
        // Exactly one receiver is registered once the page has loaded; back must both finish the
        // activity and unregister it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
