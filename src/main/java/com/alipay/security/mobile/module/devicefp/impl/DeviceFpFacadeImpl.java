/*
 * Converts between the module's own request and result models and the RPC request and result
 * types, delegating every call to the DeviceFpServiceImpl singleton kept in a static field.
 * getInstance sets that service up on first use with a non-null context. The conversions fill
 * defaults for missing input and return null when the service yields no result.
 */
package com.alipay.security.mobile.module.devicefp.impl;

import android.content.Context;

import com.alipay.security.mobile.module.devicefp.model.AppListInfo;
import com.alipay.security.mobile.module.devicefp.model.DeviceDataRequest;
import com.alipay.security.mobile.module.devicefp.model.DeviceDataResult;
import com.alipay.security.mobile.module.commonutils.StringUtils;
import com.alipay.security.mobile.module.devicefp.DeviceFpService;
import com.alipay.security.mobile.module.devicefp.DeviceFpServiceImpl;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

import java.util.HashMap;
import java.util.Map;

public final class DeviceFpFacadeImpl
    implements DeviceFpFacade
{

    private static DeviceFpFacade instance = null;
    private static DeviceFpService deviceService = null;

    public static DeviceFpFacade getInstance(Context context)
    {
        if (context == null)
            return null;
        if (instance == null)
        {
            DeviceFpServiceImpl devicefpserviceimpl = null;
            if (context != null)
            {
                devicefpserviceimpl = DeviceFpServiceImpl.getInstance(context);
            }
            deviceService = devicefpserviceimpl;
            instance = new DeviceFpFacadeImpl();
        }
        return instance;
    }

    @Override
    public final AppListInfo getAppList(String os, String userId, String token, String apdid)
    {
        // Null when the service returns null, which it also does after its own failures; otherwise
        // the list data and version go through the AppListInfo constructor and success and
        // resultCode are copied afterwards.
        AppListResult applistresult = deviceService.getAppList(os, userId, token, apdid);
        if (applistresult == null)
        {
            return null;
        } else
        {
            AppListInfo applistinfo = new AppListInfo(applistresult.appListData, applistresult.appListVer);
            applistinfo.success = applistresult.success;
            applistinfo.resultCode = applistresult.resultCode;
            return applistinfo;
        }
    }

    @Override
    public final DeviceDataResult reportDeviceData(DeviceDataRequest devicedatarequest)
    {
        // Every string field passes through nullToEmpty, so null and whitespace-only values are
        // sent as ""; a missing dataMap becomes an empty HashMap, while a present one is passed on
        // as the same object.
        DeviceDataReportRequest devicedatareportrequest = new DeviceDataReportRequest();
        devicedatareportrequest.os = StringUtils.nullToEmpty(devicedatarequest.os);
        devicedatareportrequest.apdid = StringUtils.nullToEmpty(devicedatarequest.apdid);
        devicedatareportrequest.pubApdid = StringUtils.nullToEmpty(devicedatarequest.pubApdid);
        devicedatareportrequest.priApdid = StringUtils.nullToEmpty(devicedatarequest.priApdid);
        devicedatareportrequest.token = StringUtils.nullToEmpty(devicedatarequest.token);
        devicedatareportrequest.umidToken = StringUtils.nullToEmpty(devicedatarequest.umidToken);
        devicedatareportrequest.version = StringUtils.nullToEmpty(devicedatarequest.version);
        devicedatareportrequest.lastTime = StringUtils.nullToEmpty(devicedatarequest.lastTime);
        Map map;
        if (devicedatarequest.dataMap == null)
        {
            map = new HashMap();
        } else
        {
            map = devicedatarequest.dataMap;
        }
        devicedatareportrequest.dataMap = map;
        DeviceDataReportResult devicedatareportresult = deviceService.reportDeviceData(devicedatareportrequest);
        DeviceDataResult devicedataresult = new DeviceDataResult();
        // A null service result, for example when the report wait ends with nothing stored, gives
        // null; otherwise the nine result fields are copied one by one.
        if (devicedatareportresult == null)
        {
            return null;
        } else
        {
            devicedataresult.success = devicedatareportresult.success;
            devicedataresult.resultCode = devicedatareportresult.resultCode;
            devicedataresult.apdid = devicedatareportresult.apdid;
            devicedataresult.token = devicedatareportresult.token;
            devicedataresult.currentTime = devicedatareportresult.currentTime;
            devicedataresult.version = devicedatareportresult.version;
            devicedataresult.vkeySwitch = devicedatareportresult.vkeySwitch;
            devicedataresult.bugTrackSwitch = devicedatareportresult.bugTrackSwitch;
            devicedataresult.appListVer = devicedatareportresult.appListVer;
            return devicedataresult;
        }
    }

    @Override
    public final boolean uploadLog(String s)
    {
        // Forwards unchanged; blank input, compression and the reply's success flag are handled by
        // the service.
        return deviceService.uploadLog(s);
    }
}
