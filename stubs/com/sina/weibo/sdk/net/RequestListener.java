package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

// Stand-in for the Weibo SDK (not served): the answer to a Weibo API call.
public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
