/*
 * Hosts the game as a web page in a WebView and bridges it to the native layer built up in
 * RuntimeActivity. The page calls native code through the methods exposed under the name
 * JsToClient, and each one forwards its string argument to a callSdk method of the base class.
 * Native results travel the other way. callClient and the clientToJs overloads wrap an action
 * number and its data in a JSON object, escape it into a JavaScript string literal and call the
 * page's global clientToJs function on the UI thread. Screen on, screen off and unlock events are
 * pushed the same way once a page has finished loading.
 */
package com.branoro.mafiaru;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class OLRuntimeActivity extends RuntimeActivity {

    private WebView webView;
    /**
     * Null until the first page has finished loading, then replaced on each finished load and
     * unregistered on exit.
     */
    private ScreenListener screenListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        debugLog("OLRuntimeActivity onCreate");
        // The base onCreate reads upgradeInfo and calls initRuntime, which binds the loading views
        // and starts loading the game URL; initSdk must come after that because its first step
        // shows those same views.
        super.onCreate(savedInstanceState);
        this.initSdk();
    }

    @Override
    protected void initRuntime() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_olruntime);
        AndroidBug5497Workaround.assistActivity(this);
        launchScreenImageView = findViewById(R.id.launchImg);
        loadingTxt = findViewById(R.id.loadingTip);

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                debugLog("onPageFinished:" + url);
                // Runs after every finished load, including reloads, so the screen listener is
                // re-created for each page.
                addScreenListener();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                debugLog("onJSAlert:" + message);
                AlertDialog alertDialog = new AlertDialog.Builder(OLRuntimeActivity.this).setTitle(R.string.alert_title).setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setCancelable(false).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                return true;
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog alertDialog = new AlertDialog.Builder(OLRuntimeActivity.this).setTitle(R.string.alert_title).setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to the page as window.JsToClient,
        // e.g. JsToClient.callPay(json); it is registered before loadUrl so the first page already
        // sees it.
        webView.addJavascriptInterface(this, "JsToClient");
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        // Lets the page use localStorage and database storage, which are off by default in a
        // WebView.
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The game URL comes from the upgradeInfo chosen in RuntimeActivity.onCreate, which is set
        // before initRuntime runs.
        webView.loadUrl(this.upgradeInfo.getGameurl());
    }

    @Override
    protected void callClient(int action, String data) {
        // Both overloads only route base-class results into the page bridge; the action number
        // picks the event, e.g. 7 for a payment success.
        clientToJs(action, data);
    }

    @Override
    protected void callClient(int action, HashMap data) {
        clientToJs(action, data);
    }

    /**
     * Unregisters any listener from an earlier load before creating a new one, so repeated page
     * loads leave one active registration; screen on, screen off and user present reach the page
     * as actions 9, 10 and 11 with empty data.
     */
    private void addScreenListener() {
        if (screenListener != null) {
            screenListener.unregisterListener();
        }
        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                debugLog("onScreenOn");
                clientToJs(9);
            }
            @Override
            public void onScreenOff() {
                debugLog("onScreenOff");
                clientToJs(10);
            }
            @Override
            public void onUserPresent() {
                debugLog("onUserPresent");
                clientToJs(11);
            }
        });
    }

    /**
     * Called by the page on a WebView background thread, not the UI thread. The first call hides
     * the loading views and sets gameLoaded, which lets later SDK login results be pushed to the
     * page; callSdkLogin then sends the current user at once if one is already known.
     */
    @JavascriptInterface
    public void callLogin(String data) {
        debugLog("JsToClient.callLogin:" + data);
        if (!gameLoaded) {
            hideLoadingView();
        }
        gameLoaded = true;
        callSdkLogin(data);
    }
    @JavascriptInterface
    public void callPay(String data){
        debugLog("JsToClient.callPay:" + data);
        callSdkPay(data);
    }
    @JavascriptInterface
    public void callExdata(String data) {
        debugLog("JsToClient.callExdata:" + data);
        callSdkExdata(data);
    }
    @JavascriptInterface
    public void callPaySuccess(String data) {
        debugLog("JsToClient.callPaySuccess:" + data);
        callSdkPaySuccess(data);
    }
    @JavascriptInterface
    public void callTrack(String data) {
        debugLog("JsToClient.callTrack:" + data);
        callSdkTrack(data);
    }
    @JavascriptInterface
    public void callShowRating(final String paramStr) {
        debugLog("JsToClient.callShowRating:" + paramStr);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callSdkShowRating(paramStr);
            }
        });
    }

    /**
     * Sends an action with empty data, e.g. action 9 becomes a JSON object with action 9 and data
     * "".
     */
    public void clientToJs(int action) {
        clientToJs(action, "");
    }
    public void clientToJs(int action, String data) {
        // A raw map lets Gson write action as a number and data as a string, so the page gets an
        // object with just those two keys.
        Map jsJson = new HashMap();
        jsJson.put("action", action);
        jsJson.put("data", data);
        Gson gson = new Gson();
        clientToJs(toJsString(gson.toJson(jsJson)));
    }
    public void clientToJs(int action, HashMap data) {
        Map jsJson = new HashMap();
        jsJson.put("action", action);
        // Here data is serialised as a nested JSON object rather than a string, so the page reads
        // fields such as data.userid directly.
        jsJson.put("data", data);
        Gson gson = new Gson();
        clientToJs(toJsString(gson.toJson(jsJson)));
    }
    /**
     * Takes JSON already escaped by toJsString, so wrapping it in double quotes yields a valid
     * JavaScript string argument; the page function receives JSON text and has to parse it. The
     * call is posted to the UI thread because WebView methods must run there, and this path is
     * also reached from bridge threads, e.g. callLogin leading to callClient.
     */
    private void clientToJs(final String jsonStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String call = "clientToJs(\"" + jsonStr + "\")";
                debugLog(call);
                // evaluateJavascript exists from KITKAT (API 19) on, and its result is ignored;
                // older versions run the same call through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(call, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                } else {
                    webView.loadUrl("javascript:" + call);
                }
            }
        });
    }

    // Escapes a string so it can be placed inside a double-quoted JavaScript string literal
    private static String toJsString(String s) {
        // A null input becomes the bare word null, which the caller still wraps in quotes.
        if (s == null)
            return "null";

        final StringBuilder sb = new StringBuilder(1024);
        for (int i=0, len=s.length(); i<len; i++) {
            final char ch = s.charAt(i);
            // Example: the input {"a":"x/y"} becomes {\"a\":\"x\/y\"}, so the quotes no longer end
            // the surrounding literal.
            switch (ch) {
                case 0x8:
                    sb.append("\\b");
                    break;
                case 0x9:
                    sb.append("\\t");
                    break;
                case 0xA:
                    sb.append("\\n");
                    break;
                case 0xC:
                    sb.append("\\f");
                    break;
                case 0xD:
                    sb.append("\\r");
                    break;
                case 0x22:  //  "\""
                case 0x2F:  // "\/"
                case 0x5C:  // "\\"
                    sb.append('\\');
                    sb.append(ch);
                    break;
                default:
                    if (ch <= '\37') {
                        sb.append(String.format("\\u%04x", (int)ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        return sb.toString();
    }

    @Override
    protected void doExit() {
        // Unregisters the screen receiver before the base exit logic runs; the field is null if no
        // page had finished loading.
        if (screenListener != null) {
            screenListener.unregisterListener();
        }
        super.doExit();
    }

    @Override
    protected void showLoadingView() {
        // Runs directly on the caller's thread; initSdk calls it from onCreate, which is on the UI
        // thread.
        launchScreenImageView.setVisibility(View.VISIBLE);
        loadingTxt.setVisibility(View.VISIBLE);
    }
    @Override
    protected void hideLoadingView() {
        // Posted to the UI thread because callLogin invokes it from the JavaScript bridge thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingTxt.setVisibility(View.GONE);
                launchScreenImageView.setVisibility(View.GONE);
            }
        });
    }

}
