package com.alipay.tscenter.biz.rpc.vkeydfp.request;

// Stand-in for the Alipay security RPC interfaces (not served): the app-list command request.
public class AppListCmdRequest {

    public String os;
    public String apdid;
    public String userId;
    public String token;
}
