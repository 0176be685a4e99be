/*
 * Mutable holder that keeps the app's id and key, the parsed SDK config, the init params sent by
 * the server, and the current role and zone in one object. The id, key, config and init params
 * have both getters and setters. The role and zone fields have setters only in this class.
 */
package com.talrevik.user.bean;

/**
 * What the SDK knows of the app: its id and key, the config, the init params from the server and the role data.
 */
public class AppInfo {
    private String appId;
    private String appKey;
    private SDKConfigBean config;
    private InitParams initParams;
    /**
     * The role and zone fields start null and stay null until their setters run; nothing in this
     * class clears them again.
     */
    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;
    /**
     * The role level is held as a String, so it is stored in whatever form the caller passes.
     */
    private String roleLevel;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public SDKConfigBean getConfig() {
        return config;
    }

    public void setConfig(SDKConfigBean config) {
        this.config = config;
    }

    public InitParams getInitParams() {
        return initParams;
    }

    public void setInitParams(InitParams initParams) {
        this.initParams = initParams;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
