package com.alipay.security.mobile.module.devicefp;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

// Stand-in for the Alipay device-fingerprint SDK (not served): the service DeviceFpServiceImpl implements.
public interface DeviceFpService {

    AppListResult getAppList(String os, String userId, String token, String apdid);

    DeviceDataReportResult reportDeviceData(DeviceDataReportRequest request);

    boolean uploadLog(String log);
}
