/*
 * Runnable started by DeviceFpServiceImpl.reportDeviceData that performs the static data RPC on
 * its own thread. It hands back the outcome by writing the shared static lastReportResult, which
 * the caller polls.
 */
package com.alipay.security.mobile.module.devicefp;

import com.alipay.security.mobile.module.commonutils.LogUtils;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

final class ReportDataTask
    implements Runnable
{

    final DeviceDataReportRequest request;
    final DeviceFpServiceImpl owner;

    ReportDataTask(DeviceFpServiceImpl devicefpserviceimpl, DeviceDataReportRequest devicedatareportrequest)
    {
        owner = devicefpserviceimpl;
        request = devicedatareportrequest;
    }

    @Override
    public final void run()
    {
        try
        {
            DeviceFpServiceImpl.lastReportResult = owner.deviceDataService.reportStaticData(request);
            return;
        }
        catch (Throwable throwable)
        {
            // A throwable stores a failure result, with the stack trace in resultCode, so the
            // poller stops waiting; a null RPC return leaves the field null until the caller's
            // time limit.
            DeviceFpServiceImpl.lastReportResult = new DeviceDataReportResult();
            DeviceFpServiceImpl.lastReportResult.success = false;
            DeviceFpServiceImpl.lastReportResult.resultCode = (new StringBuilder("static data rpc upload error, ")).append(LogUtils.stackTraceToString(throwable)).toString();
            LogUtils.stackTraceToString(throwable);
        }
    }
}
