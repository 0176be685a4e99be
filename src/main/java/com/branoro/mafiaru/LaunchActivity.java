/*
 * Stores the built-in game URL on the first start only, then hands over to the game screen.
 */
package com.branoro.mafiaru;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页：首次启动时保存游戏地址，然后打开游戏
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored upgrade info is kept; only when none exists yet is it seeded from the game_url
        // resource.
        if (!SPUtil.isContainUpgradeInfo(this)) {
            UpgradeInfo upgradeInfo = new UpgradeInfo();
            upgradeInfo.setGameurl(getString(R.string.game_url));
            SPUtil.saveUpgradeInfo(this, upgradeInfo);
        }
        // This screen finishes after starting the game, so back does not return here.
        startActivity(new Intent(this, OLRuntimeActivity.class));
        finish();
    }
}
