/*
 * Serializable settings for opening a webkit page: url, title, type, a from code, download options
 * and share text. Each constructor derives url through RequestParams.buildUrl, while setUrl stores
 * its argument unchanged; the remaining fields keep their defaults until their setters run.
 */
package com.quavatro.ingkee.entity.webkit;

import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;

import java.io.Serializable;

/*
 * WebKitParam 交互实体类
 */
public class WebKitParam implements Serializable {

    public static final String WEBKIT_PARAMS = "WEBKIT_PARAMS";
    public static final int TYPE_NORMAL = 0x04;
    private static final String TAG = WebKitParam.class.getSimpleName();
    private static final long serialVersionUID = 4832666586721969078L;
    /**
     * from defaults to -1 and type to TYPE_NORMAL (4); downCancelAllow starts false and every
     * string starts empty, not null, until a setter passes null.
     */
    private int from = -1;
    private String url = "";      // webkit 导向地址
    private String title = "";    // webkit 默认标题
    private int type = TYPE_NORMAL;
    private boolean downCancelAllow = false;
    private String downFileName = ""; // webkit 下载文件名称;
    private String share_img = ""; //分享图片
    private String share_title = ""; //分享标题
    private String share_desc = ""; //分享描述

    /**
     * Runs the raw url through the single-argument RequestParams constructor; title stays empty.
     */
    public WebKitParam(String url) {
        this.url = new RequestParams(url).buildUrl();

    }

    public WebKitParam(String title, String url) {
        this.title = title;
        this.url = new RequestParams(url).buildUrl();
    }

    /**
     * Uses an already built RequestParams; params must be non-null because buildUrl is called on
     * it directly.
     */
    public WebKitParam(String title, RequestParams params) {
        this.title = title;
        this.url = params.buildUrl();
    }

    /**
     * needCommonParams goes straight to the two-argument RequestParams constructor; the other url
     * constructors do not pass it.
     */
    public WebKitParam(String url, boolean needCommonParams) {
        this.url = new RequestParams(url, needCommonParams).buildUrl();
    }

    /**
     * Same as the two-argument form above plus a title; argument order differs from
     * WebKitParam(String, String), where title comes first.
     */
    public WebKitParam(String url, boolean needCommonParams, String title) {
        this.title = title;
        this.url = new RequestParams(url, needCommonParams).buildUrl();
    }

    public String getDownFileName() {
        return downFileName;
    }

    public void setDownFileName(String downFileName) {
        this.downFileName = downFileName;
    }

    public boolean isDownCancelAllow() {
        return downCancelAllow;
    }

    public void setDownCancelAllow(boolean downCancelAllow) {
        this.downCancelAllow = downCancelAllow;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public void setShare_desc(String share_desc) {
        this.share_desc = share_desc;
    }

    /**
     * Logs the url at info level under TAG on every call, so each read produces a log line.
     */
    public String getUrl() {
        InKeLog.logInfo(TAG, "loadUrl getUrl>>" + url);
        return url;
    }

    /**
     * Stores the value as given, skipping the RequestParams.buildUrl step the constructors apply.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Wraps string fields in single quotes; for new WebKitParam(u) this shows from=-1, type=4,
     * downCancelAllow=false and title=''.
     */
    @Override
    public String toString() {
        return "WebKitParam{" +
                "from=" + from +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", downCancelAllow=" + downCancelAllow +
                ", downFileName='" + downFileName + '\'' +
                ", share_img='" + share_img + '\'' +
                ", share_title='" + share_title + '\'' +
                ", share_desc='" + share_desc + '\'' +
                '}';
    }
}
