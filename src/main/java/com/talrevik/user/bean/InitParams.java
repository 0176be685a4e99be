/*
 * Carries the init values from the SDK server: gcmSenderId, the Facebook app id, the third-party
 * login channels as an array, and assativeOpen as an int. Only getters are offered.
 */
package com.talrevik.user.bean;

/**
 * 初始化参数：SDK服务器返回
 */
public class InitParams {
    private String gcmSenderId;
    private String facebookAppId;
    private AccountThirdBean[] third;
    private int assativeOpen;

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public AccountThirdBean[] getThird() {
        return third;
    }

    public int getAssativeOpen() {
        return assativeOpen;
    }
}
