/*
 * Runs the app under Robolectric as an interactive console session. It starts the game, marks the
 * page loaded, and then loops over commands read from standard input. After each command it runs
 * the main looper and reports only what changed: new screens, the evaluated script, the latest
 * dialog, new toasts and notifications. The list screens serves as the activity stack. Activities
 * the app starts are pushed and finished ones are removed, and the session ends when input runs
 * out or no screen is left.
 */
package com.branoro.mafiaru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: the README's start. Does the host's part, as a device would: starts the activities that the app asks
 * for and plays its input from standard input, a line each; after each it prints what came back.
 */
public class Driver extends GameTestBase {
    /**
     * The stack of open activities, with the topmost last; commands act on the last entry.
     */
    private final List<Activity> screens = new ArrayList<>();

    @Test
    public void run() throws Exception {
        screens.add(startGame());
        WebView webView = pageLoaded();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String js = null;
        Dialog dialog = null;
        Activity shown = null;
        int toasts = 0;
        // The loop starts from an empty line, so the first pass prints the command help through
        // the default branch and reports the start-up state before any input is read.
        for (String line = ""; line != null && !screens.isEmpty(); line = in.readLine()) {
            // A limit of 3 keeps everything after the second space as one argument, so "type name
            // Ivan Petrov" sets the text "Ivan Petrov".
            String[] word = line.trim().split(" ", 3);
            Activity top = screens.get(screens.size() - 1);
            // Any failure is printed and the session goes on. Examples are a missing argument, an
            // id that matches no view (performClick on null) and an unparsable number of stars.
            try {
                switch (word[0]) {
                    case "js":
                        // Calls a public method of the game activity that takes one String, using
                        // reflection. For example, "js callLogin {}" invokes game.callLogin("{}");
                        // a missing argument becomes the empty string.
                        OLRuntimeActivity.class.getMethod(word[1], String.class).invoke(game, word.length > 2 ? word[2] : "");
                        break;
                    case "tap":
                        view(top, word[1]).performClick();
                        break;
                    case "type":
                        ((TextView) view(top, word[1])).setText(word.length > 2 ? word[2] : "");
                        break;
                    case "rate":
                        ((RatingBar) view(top, word[1])).setRating(Float.parseFloat(word[2]));
                        break;
                    case "screen":
                        // Sends a broadcast by its short name: "screen SCREEN_OFF" sends
                        // android.intent.action.SCREEN_OFF, which GameClientTest expects to reach
                        // the page as action 10.
                        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action." + word[1]));
                        break;
                    case "back":
                        top.onBackPressed();
                        break;
                    default:
                        System.out.println("js METHOD JSON | tap ID | type ID TEXT | rate ID STARS | screen ACTION | back");
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            // Runs the posted main-thread work thirty times with 10 ms pauses, about 300 ms in
            // all, so that work other threads post to the main looper runs before the output is
            // read.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Intent asked;
            // Drains every start request. An explicit intent is consumed by next(), which builds
            // and resumes the activity. An intent without a component is consumed by
            // getNextStartedActivity and printed, so the loop cannot spin on it.
            while ((asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null) {
                if (asked.getComponent() != null) {
                    screens.add(next());
                } else {
                    System.out.println("asked for: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
                }
            }
            // Drops finished activities, for example the game screen after "back"; once none are
            // left, the outer loop ends.
            screens.removeIf(Activity::isFinishing);
            String evaluated = shadowOf(webView).getLastEvaluatedJavascript();
            // The script is printed only when it differs from the last one printed, so the same
            // call made twice in a row shows once.
            if (evaluated != null && !evaluated.equals(js)) {
                System.out.println("js: " + (js = evaluated));
            }
            // A dialog is printed only on the first step where it is the latest one and is
            // showing. The assignment inside the condition records it as seen either way.
            if (ShadowDialog.getLatestDialog() != dialog && (dialog = ShadowDialog.getLatestDialog()).isShowing()) {
                System.out.println("dialog: " + (dialog instanceof AlertDialog
                        ? shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage()
                        : dialog.getClass().getSimpleName()));
            }
            // ShadowToast counts every toast shown so far. Comparing against the saved count
            // prints only the latest text, even when several toasts came in one step.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.get(Notification.EXTRA_TEXT));
            }
            // Cancelling everything after printing means each notification is reported once.
            notifications.cancelAll();
            // The top screen's class is printed when the top changes, such as a login screen
            // opening over the game.
            if (!screens.isEmpty() && screens.get(screens.size() - 1) != shown) {
                shown = screens.get(screens.size() - 1);
                System.out.println("screen: " + shown.getClass().getSimpleName());
            }
        }
        System.out.println("ended");
    }

    /** A view of the dialog shown, else of the screen, by its id's name (the app's, else Android's). */
    private static View view(Activity top, String name) {
        // getIdentifier returns 0 for an unknown name. In that case the lookup retries among
        // Android's own ids, such as button1 of an alert dialog.
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        if (id == 0) {
            id = top.getResources().getIdentifier(name, "id", "android");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first because its views are not in the activity's tree. If
        // it has no view with that id, the activity's decor view is searched.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : top.getWindow().getDecorView().findViewById(id);
    }
}
