/*
 * Keeps the last logged-in user both in memory and as JSON in private preferences. initData reads
 * the stored user back at start, and saveUser replaces both copies at once.
 */
package com.talrevik.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talrevik.user.bean.User;

/**
 * 用户缓存：最近登录的账号
 */
public class UserDataUtil {
    private static final String FILE_NAME = "talrevik_user";
    private static final String CUR_USER = "cur_user";
    private static final UserDataUtil instance = new UserDataUtil();
    private User curUser;

    private UserDataUtil() {
    }

    public static UserDataUtil getInstance() {
        return instance;
    }

    public void initData(Context context) {
        // With nothing stored, the default empty string makes Gson return null, so getCurUser is
        // null until a user is saved.
        curUser = new Gson().fromJson(preferences(context).getString(CUR_USER, ""), User.class);
    }

    public User getCurUser() {
        return curUser;
    }

    public void saveUser(Context context, User user) {
        curUser = user;
        // curUser is set before the write, and apply saves in the background, so readers see the
        // new user at once.
        preferences(context).edit().putString(CUR_USER, new Gson().toJson(user)).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
