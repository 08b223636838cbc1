package com.alipay.security.mobile.module.devicefp.model;

import java.util.Map;

// Stand-in for the Alipay device-fingerprint SDK (not served): device data to report.
public class DeviceDataRequest {

    public String os;
    public String apdid;
    public String pubApdid;
    public String priApdid;
    public String token;
    public String umidToken;
    public String version;
    public String lastTime;
    public Map<String, String> dataMap;
}
