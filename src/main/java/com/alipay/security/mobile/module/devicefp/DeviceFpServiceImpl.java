/*
 * Process-wide access point to the device fingerprint RPC services. The constructor creates
 * rpcClient from the context and obtains from it the bug-track, device data report and app-list
 * service objects, and each public method forwards to one of them. Reporting runs the RPC on a
 * ReportDataTask thread and waits by polling the static lastReportResult that the task fills in.
 * Failures are logged or swallowed and come back as null or false.
 */
package com.alipay.security.mobile.module.devicefp;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.ad;
import com.alipay.android.phone.mrpc.core.e;
import com.alipay.android.phone.mrpc.core.o;
import com.alipay.security.mobile.module.devicefp.config.ApdidProvider;
import com.alipay.security.mobile.module.commonutils.LogUtils;
import com.alipay.security.mobile.module.commonutils.StringUtils;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.vkeydfp.AppListCmdService;
import com.alipay.tscenter.biz.rpc.vkeydfp.DeviceDataReportService;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.AppListCmdRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceFpServiceImpl
    implements DeviceFpService
{

    /**
     * Written by the ReportDataTask thread and read by the polling loop in reportDeviceData;
     * volatile makes that write visible to the poller without a lock.
     */
    static volatile DeviceDataReportResult lastReportResult;
    private static DeviceFpServiceImpl instance = null;
    private Context context;
    private ad rpcClient;
    private BugTrackMessageService bugTrackService;
    DeviceDataReportService deviceDataService;
    private AppListCmdService appListService;

    private DeviceFpServiceImpl(Context context)
    {
        this.context = null;
        rpcClient = null;
        bugTrackService = null;
        deviceDataService = null;
        appListService = null;
        this.context = context;
        // If a step throws, the exception is logged and every service not yet assigned stays null.
        try
        {
            e rpcParams = new e();
            rpcParams.a = ApdidProvider.getApdid();
            rpcClient = new o(context);
            bugTrackService = rpcClient.a(BugTrackMessageService.class, rpcParams);
            deviceDataService = rpcClient.a(DeviceDataReportService.class, rpcParams);
            appListService = rpcClient.a(AppListCmdService.class, rpcParams);
        }
        catch (Exception exception)
        {
            LogUtils.logException(exception);
        }
    }

    public static DeviceFpServiceImpl getInstance(Context context)
    {
        DeviceFpServiceImpl devicefpserviceimpl;
        synchronized (DeviceFpServiceImpl.class)
        {
            if (instance == null)
            {
                instance = new DeviceFpServiceImpl(context);
            }
            devicefpserviceimpl = instance;
        }
        return devicefpserviceimpl;
    }

    @Override
    public final AppListResult getAppList(String os, String userId, String token, String apdid)
    {
        // Any exception, including one from a null appListService, ends in a null result.
        try
        {
            AppListCmdRequest appListcmdrequest = new AppListCmdRequest();
            appListcmdrequest.os = os;
            appListcmdrequest.apdid = apdid;
            appListcmdrequest.userId = userId;
            appListcmdrequest.token = token;
            return appListService.getAppListCmd(appListcmdrequest);
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    @Override
    public final synchronized DeviceDataReportResult reportDeviceData(DeviceDataReportRequest devicedatareportrequest)
    {
        if (deviceDataService != null)
        {
            try
            {
                // Clearing the field first keeps an earlier report's result from ending this wait
                // at once.
                lastReportResult = null;
                (new Thread(new ReportDataTask(this, devicedatareportrequest))).start();
                // Poll until the reporting thread stores a result, for at most 300000 ms.
                for (int i = 300000; lastReportResult == null && i >= 0; i -= 50)
                {
                    // Counting i from 300000 down by 50 to 0 allows at most 6001 sleeps of 50 ms,
                    // about 300 seconds.
                    Thread.sleep(50L);
                }

            }
            catch (Exception exception)
            {
                LogUtils.logException(exception);
            }
        }
        // Null when deviceDataService is null or when the wait ends with nothing stored; after an
        // interrupted sleep is logged, whatever is stored at that moment is returned.
        return lastReportResult;
    }

    @Override
    public final boolean uploadLog(String s)
    {
        // False for blank input, a missing bug-track service, a blank or failed response or a JSON
        // parse error; otherwise the reply's "success" value decides.
        if (StringUtils.isBlank(s))
        {
            return false;
        }
        if (bugTrackService != null)
        {
            String response = null;
            try
            {
                response = bugTrackService.logCollect(StringUtils.gzipBase64(s));
            }
            catch (Exception exception) { }
            if (!StringUtils.isBlank(response))
            {
                try
                {
                    return ((Boolean)(new JSONObject(response)).get("success")).booleanValue();
                }
                catch (JSONException jsonexception)
                {
                    LogUtils.logException(jsonexception);
                }
            }
        }
        return false;
    }
}
