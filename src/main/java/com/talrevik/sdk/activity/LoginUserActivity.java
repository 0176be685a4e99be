/*
 * Offers the cached account a one-tap login with its stored user id and token, or a switch to the
 * password form. It reads the user that UserDataUtil keeps, so a user must already be saved when
 * this screen opens.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.AccountUtils;
import com.talrevik.user.bean.User;

/**
 * 缓存账号登录：用令牌再次登录，或切换账号
 */
public class LoginUserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talrevik_login_user);
        final User user = UserDataUtil.getInstance().getCurUser();
        ((TextView) findViewById(R.id.talrevik_account_name)).setText(user.getLoginName());
        findViewById(R.id.talrevik_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the cached token instead of a password; the server's answer goes through
                // the same LoginTask as a password login.
                new SDKAPITasks.LoginTask(LoginUserActivity.this).execute("userId", user.getUserId(), "token", user.getToken());
            }
        });
        findViewById(R.id.talrevik_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen finishes after opening the form, so back from the form does not
                // return here.
                startActivity(new Intent(LoginUserActivity.this, LoginNewUserActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reports the same cancel as the password form.
        AccountUtils.getInstance().getParamCallbackListener().loginCancel();
        super.onBackPressed();
    }
}
