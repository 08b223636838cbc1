package com.sina.weibo.sdk.api;

// Stand-in for the Weibo SDK (not served): the text part of a Weibo post.
public class TextObject {

    public String text;
}
