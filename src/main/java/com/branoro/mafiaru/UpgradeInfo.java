/*
 * Holds the game URL that the launch screen stores on first start.
 */
package com.branoro.mafiaru;

/**
 * 升级信息：游戏地址
 */
public class UpgradeInfo {
    private String gameurl;

    public String getGameurl() {
        return gameurl;
    }

    public void setGameurl(String gameurl) {
        this.gameurl = gameurl;
    }
}
