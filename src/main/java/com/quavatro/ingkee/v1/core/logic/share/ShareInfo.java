/*
 * Mutable holder of share text and URLs read by the share handlers. Title, imageUrl, targetUrl and
 * content come from the constructor, and every field is public.
 */
package com.quavatro.ingkee.v1.core.logic.share;

public class ShareInfo {
    public String imageUrl;

    public String summary;

    public String targetUrl;

    public String title;

    public String content;

    // summary is not set here; callers assign it separately
    public ShareInfo(String title, String imageUrl, String content, String targetUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.content = content;

    }
}
