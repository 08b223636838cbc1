package com.sina.weibo.sdk.api;

// Stand-in for the Weibo SDK (not served): a Weibo post made of text and an image.
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
