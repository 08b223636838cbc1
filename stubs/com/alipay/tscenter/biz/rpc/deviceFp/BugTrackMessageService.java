package com.alipay.tscenter.biz.rpc.deviceFp;

// Stand-in for the Alipay security RPC interfaces (not served): uploads a packed log; answers JSON with "success".
public interface BugTrackMessageService {

    String logCollect(String packedLog);
}
