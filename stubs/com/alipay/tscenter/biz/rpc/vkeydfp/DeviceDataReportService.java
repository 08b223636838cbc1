package com.alipay.tscenter.biz.rpc.vkeydfp;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

// Stand-in for the Alipay security RPC interfaces (not served): reports device data.
public interface DeviceDataReportService {

    DeviceDataReportResult reportStaticData(DeviceDataReportRequest request);
}
