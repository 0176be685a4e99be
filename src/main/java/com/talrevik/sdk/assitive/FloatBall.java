/*
 * Adds a floating button to the activity's window that reopens the account screen with the current
 * login listener. The button starts hidden. The owning activity shows it on resume, hides it on
 * pause and removes it on destroy.
 */
package com.talrevik.sdk.assitive;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrevik.R;
import com.talrevik.sdk.utils.AccountUtils;

/**
 * 游戏浮标：点击再次打开账号页面，可切换账号
 */
public class FloatBall {
    private final View ball;

    public FloatBall(final Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The button is inflated with the decor as parent so it gets fitting layout params, but it
        // is not attached, so the addView below adds it exactly once.
        ball = LayoutInflater.from(activity).inflate(R.layout.talrevik_float_ball, decor, false);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the listener already stored, so the game receives login results the same
                // way as on the first login.
                AccountUtils.getInstance().initialization(activity, AccountUtils.getInstance().getParamCallbackListener());
            }
        });
        // Stays hidden until onResume, so it does not show before the activity is in front.
        ball.setVisibility(View.GONE);
        decor.addView(ball);
    }

    public void onResume() {
        ball.setVisibility(View.VISIBLE);
    }

    public void onPause() {
        ball.setVisibility(View.GONE);
    }

    public void onDestroy() {
        ((ViewGroup) ball.getParent()).removeView(ball);
    }
}
