/*
 * Checks the SDK's login screens as seen from the game page. A new player logs in on
 * LoginNewUserActivity through logIn. A returning player gets LoginUserActivity with the cached
 * name. The float ball leads to a switch of account. What the page receives is read through
 * lastCall: action 3 with the user after a login, and action 5 after a switch.
 */
package com.branoro.mafiaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.activity.LoginUserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The SDK's login screens, the user cache and the float ball. */
public class LoginTest extends GameTestBase {

    @Test
    public void newUserReachesTheGameWhetherCallLoginComesBeforeOrAfter() throws Exception {
        startGame();
        // The page asks for the login before the player has logged in. The loading tip is hidden
        // at once, and the result arrives once logIn completes.
        game.callLogin("{}");
        assertEquals(View.GONE, game.findViewById(R.id.loadingTip).getVisibility());
        logIn(next(), "ivan", "secret");
        JsonObject call = lastCall();
        assertEquals(3, call.get("action").getAsInt());
        JsonObject data = call.getAsJsonObject("data");
        assertEquals("ivan", data.get("username").getAsString());
        // With no attribution data, afStatus is "None", while the other fields checked below must
        // still be non-empty.
        assertEquals("None", data.get("afStatus").getAsString());
        assertEquals("1", data.get("supportShare").getAsString());
        for (String key : new String[]{"userid", "token", "tokenExpire", "mediaSource", "campaignId"}) {
            assertFalse(key, data.get(key).getAsString().isEmpty());
        }
        // clientToJs(0) replaces the last call, so the next check proves that a later callLogin
        // sends action 3 again rather than reading the earlier call.
        game.clientToJs(0);
        game.callLogin("{}");
        assertEquals(3, lastAction());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        loggedIn("ivan");
        // The same 0 marker is used: if it is still the last action after the refused attempts, no
        // login result reached the page.
        game.clientToJs(0);
        LoginNewUserActivity screen = Robolectric.buildActivity(LoginNewUserActivity.class).setup().get();
        logIn(screen, "ivan", "");
        assertEquals(game.getString(R.string.talrevik_empty), ShadowToast.getTextOfLatestToast());
        // loggedIn registered ivan with "secret", so any other password is refused and the screen
        // stays open.
        logIn(screen, "ivan", "wrong");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, lastAction());
    }

    @Test
    public void cachedUserLogsInAgain() throws Exception {
        loggedIn("ivan");
        // Back finishes the game. The next startGame then opens the cached-user screen instead of
        // the new-user one.
        game.onBackPressed();
        startGame();
        LoginUserActivity screen = next();
        assertEquals("ivan", ((TextView) screen.findViewById(R.id.talrevik_account_name)).getText().toString());
        screen.findViewById(R.id.talrevik_login).performClick();
        // The test waits only on the screen finishing, so a failed login shows up as a 10-second
        // timeout.
        await(screen::isFinishing);
        game.callLogin("{}");
        assertEquals("ivan", lastCall().getAsJsonObject("data").get("username").getAsString());
    }

    @Test
    public void switchingAccountFromTheFloatBallSendsAction5() throws Exception {
        loggedIn("ivan");
        game.getWindow().getDecorView().findViewById(R.id.talrevik_float_ball).performClick();
        LoginUserActivity screen = next();
        // The switch button leads from the cached-user screen to the new-user screen, where
        // another name logs in.
        screen.findViewById(R.id.talrevik_switch).performClick();
        logIn(next(), "olga", "secret");
        // A switch is reported as action 5 with the new user, unlike the 3 of a first login.
        assertEquals(5, lastAction());
        assertEquals("olga", lastCall().getAsJsonObject("data").get("username").getAsString());
    }
}
