package com.alipay.tscenter.biz.rpc.vkeydfp;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.AppListCmdRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;

// Stand-in for the Alipay security RPC interfaces (not served): asks which apps to list.
public interface AppListCmdService {

    AppListResult getAppListCmd(AppListCmdRequest request);
}
