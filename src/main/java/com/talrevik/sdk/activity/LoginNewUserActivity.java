/*
 * Shows the account and password form and posts what was entered to the SDK server's login.
 * LoginTask then saves the user and reports to the login listener. Pressing back reports a
 * cancelled login before the screen closes.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talrevik.R;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.AccountUtils;

/**
 * 账号密码登录，新账号由服务器注册
 */
public class LoginNewUserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talrevik_login_new);
        final EditText account = findViewById(R.id.talrevik_account);
        final EditText password = findViewById(R.id.talrevik_password);
        findViewById(R.id.talrevik_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed but the password is not, so spaces in a password are sent as
                // typed.
                String name = account.getText().toString().trim();
                String pwd = password.getText().toString();
                // If either field is empty, a short toast is shown and nothing is sent.
                if (StringUtil.isEmpty(name) || StringUtil.isEmpty(pwd)) {
                    Toast.makeText(LoginNewUserActivity.this, R.string.talrevik_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Arguments are name and value pairs, which post appends after the app id.
                new SDKAPITasks.LoginTask(LoginNewUserActivity.this).execute("loginName", name, "password", pwd);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The listener hears of the cancel before the activity finishes.
        AccountUtils.getInstance().getParamCallbackListener().loginCancel();
        super.onBackPressed();
    }
}
