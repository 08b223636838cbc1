package com.quavatro.ingkee.v1.core.image;

import android.text.TextUtils;

import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;

/**
 * Turns image paths from the server into urls. A relative path is put under the IMAGE host; a url
 * that already has a scheme (http, file, res, ...) is kept. The sized forms ask the image-scaling
 * service for the given width and height, as AppUtils.buildImageUrl builds it.
 */
public class ImageUrlBuilder {

    /**
     * The full url of a path, unscaled; an empty path gives "".
     */
    public static String buildUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.contains("://")) {
            return path;
        }
        return ConfigUrl.IMAGE.getUrl().concat(path);
    }

    /**
     * The url of the image scaled to width x height; local urls are not scaled.
     */
    public static String buildUrl(String path, int width, int height) {
        if (!TextUtils.isEmpty(path) && path.contains("://") && !path.startsWith("http")) {
            return path;
        }
        return AppUtils.buildImageUrl(path, width, height);
    }

    // Other names the callers use for the two forms.

    public static String build(String path) {
        return buildUrl(path);
    }

    public static String getUrl(String path) {
        return buildUrl(path);
    }

    public static String buildGifUrl(String path) {
        return buildUrl(path);
    }

    public static String buildPortraitUrl(String path) {
        return buildUrl(path);
    }

    public static String buildAvatarUrl(String path) {
        return buildUrl(path);
    }

    public static String build(String path, int width, int height) {
        return buildUrl(path, width, height);
    }

    public static String buildImageUrl(String path, int width, int height) {
        return buildUrl(path, width, height);
    }

    public static String buildSizedUrl(String path, int width, int height) {
        return buildUrl(path, width, height);
    }

    public static String getResizedUrl(String path, int width, int height) {
        return buildUrl(path, width, height);
    }
}
