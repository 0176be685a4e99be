/*
 * Holds the name of one third-party login channel; the class offers a getter but no setter.
 */
package com.talrevik.user.bean;

/**
 * 第三方登录渠道
 */
public class AccountThirdBean {
    private String channel;

    public String getChannel() {
        return channel;
    }
}
