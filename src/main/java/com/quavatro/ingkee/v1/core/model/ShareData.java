package com.quavatro.ingkee.v1.core.model;

import android.graphics.Bitmap;

/**
 * What a share to WeChat carries. The share builders fill title, summary or content, imageUrl,
 * targetUrl and bitmap; the WeChat sender reads title, description, shareUrl and imgBitmap.
 */
public class ShareData {

    public int type;
    public String title;
    public String content;
    public String summary;
    public String description;
    public String imageUrl;
    public String targetUrl;
    public String shareUrl;
    public Bitmap bitmap;
    public Bitmap imgBitmap;

    @Override
    public String toString() {
        return "ShareData [type=" + type + ", title=" + title + ", imageUrl=" + imageUrl
                + ", targetUrl=" + targetUrl + ", shareUrl=" + shareUrl + "]";
    }
}
