package com.sina.weibo.sdk.api.share;

// Stand-in for the Weibo SDK (not served): the Weibo client's answer to a share (0 ok, 1 cancelled, 2 failed).
public class BaseResponse {

    public int errCode;
}
