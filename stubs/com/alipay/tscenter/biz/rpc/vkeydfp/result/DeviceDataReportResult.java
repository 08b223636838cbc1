package com.alipay.tscenter.biz.rpc.vkeydfp.result;

// Stand-in for the Alipay security RPC interfaces (not served): the device data report answer.
public class DeviceDataReportResult {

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
