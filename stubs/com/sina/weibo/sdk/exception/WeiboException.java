package com.sina.weibo.sdk.exception;

// Stand-in for the Weibo SDK (not served): a failed Weibo call; the message may hold the API's JSON error.
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
