package com.alipay.security.mobile.module.devicefp.impl;

import com.alipay.security.mobile.module.devicefp.model.AppListInfo;
import com.alipay.security.mobile.module.devicefp.model.DeviceDataRequest;
import com.alipay.security.mobile.module.devicefp.model.DeviceDataResult;

// Stand-in for the Alipay device-fingerprint SDK (not served): the facade DeviceFpFacadeImpl implements.
public interface DeviceFpFacade {

    AppListInfo getAppList(String os, String userId, String token, String apdid);

    DeviceDataResult reportDeviceData(DeviceDataRequest request);

    boolean uploadLog(String log);
}
