package com.alipay.tscenter.biz.rpc.vkeydfp.result;

// Stand-in for the Alipay security RPC interfaces (not served): the app-list command answer.
public class AppListResult {

    public boolean success;
    public String resultCode;
    public String appListData;
    public String appListVer;
}
