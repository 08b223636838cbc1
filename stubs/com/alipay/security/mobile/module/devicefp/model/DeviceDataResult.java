package com.alipay.security.mobile.module.devicefp.model;

// Stand-in for the Alipay device-fingerprint SDK (not served): the service's answer to a device data report.
public class DeviceDataResult {

    public boolean success;
    public String resultCode;
    public String apdid;
    public String token;
    public String currentTime;
    public String version;
    public String vkeySwitch;
    public String bugTrackSwitch;
    public String appListVer;
}
