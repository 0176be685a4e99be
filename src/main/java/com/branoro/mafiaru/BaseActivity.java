/*
 * Gives the game's screens a common base that forwards onCreate, onResume, onPause and activity
 * results to the SDKUtils singleton after the platform's own handling. It also turns the back key
 * into an exit and gives subclasses log helpers plus restart and exit actions. Exit releases the
 * SDK before closing the screen.
 */
package com.branoro.mafiaru;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talrevik.sdk.utils.SDKUtils;

/**
 * Base of the game screen: logs, restarts or ends the app, and hands the activity's lifecycle and results to the
 * SDK as SDKUtils asks of its host.
 */
public abstract class BaseActivity extends Activity {
    private static final String TAG = "mafiaru";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK hears of creation only after super.onCreate has set the activity up.
        SDKUtils.getInstance().onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKUtils.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKUtils.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does not simply pop this screen; it goes through doExit, which also releases the
        // SDK.
        doExit();
    }

    protected void debugLog(String msg) {
        Log.d(TAG, msg);
    }

    protected void errorLog(String msg) {
        // String.valueOf turns a null message into the text "null" before logging.
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * 重新启动：从启动页重新开始
     */
    protected void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK starts the launch activity in a task, and CLEAR_TOP clears activities above it
        // if it is already in the stack; finish() then closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 退出：释放SDK并关闭页面
     */
    protected void doExit() {
        // The SDK is released first, then only this activity is finished.
        SDKUtils.getInstance().release();
        finish();
    }
}
