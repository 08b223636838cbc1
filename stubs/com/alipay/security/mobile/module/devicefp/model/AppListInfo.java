package com.alipay.security.mobile.module.devicefp.model;

// Stand-in for the Alipay device-fingerprint SDK (not served): the app-list command the service answered.
public class AppListInfo {

    public String appListData;
    public String appListVer;
    public boolean success;
    public String resultCode;

    public AppListInfo(String appListData, String appListVer) {
        this.appListData = appListData;
        this.appListVer = appListVer;
    }
}
