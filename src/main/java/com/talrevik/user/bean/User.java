package com.talrevik.user.bean;

/**
 * A logged-in account as the SDK server returns it.
 */
public class User {
    private String userId;
    private String loginName;
    private String token;
    private long tokenExpire;

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getToken() {
        return token;
    }

    public long getTokenExpire() {
        return tokenExpire;
    }
}
