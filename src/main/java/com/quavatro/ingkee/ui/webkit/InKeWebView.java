/*
 * A WebView that configures itself as it is built: JavaScript with the "InKeJs" bridge, a prefixed
 * user agent, zoom controls chosen by multitouch support, and caching, storage and database paths.
 * It also turns off file-URL cross access and sets the mixed-content mode, through direct calls
 * and again through reflection.
 */
package com.quavatro.ingkee.ui.webkit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;

import com.quavatro.ingkee.common.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InKeWebView extends WebView {
    private InKeJavaScript javaScriptInterface;
    private Context context;
    /**
     * Delegates to the two-argument constructor, which sets context before initSettings runs. The
     * assignment here repeats it.
     */
    public InKeWebView(Context context) {
        this(context, null);
        this.context = context;
    }
    public InKeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings();
    }

    private void initSettings() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setMapTrackballToArrowKeys(false); // use trackball directly
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        // Uses the context field, which the two-argument constructor assigns before calling
        // initSettings.
        javaScriptInterface = new InKeJavaScript(context, this);
        this.addJavascriptInterface(javaScriptInterface, "InKeJs");
        
        // Prefixes the default user agent, so "Mozilla/5.0 ..." becomes "InKe-Android Mozilla/5.0
        // ...". An empty default leaves just "InKe-Android ".
        String ua = settings.getUserAgentString();
        String newUa = "InKe-Android ";
        if (StringUtils.isEmpty(ua)) {
            ua = "";
        }
        newUa += ua;
        settings.setUserAgentString(newUa);
        PackageManager pm = getContext().getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // From HONEYCOMB_MR2 onward, on-screen zoom buttons appear only on devices without
            // multitouch, where pinching is not available. On HONEYCOMB up to that level they are
            // always shown.
            boolean supportMultiTouch =
                        pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                                || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
            boolean showZoomControl = !supportMultiTouch;
            settings.setDisplayZoomControls(showZoomControl);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(true);
        }
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);
        settings.setBlockNetworkImage(false);
        settings.setNeedInitialFocus(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setEnableSmoothTransition(true);
            settings.setAllowContentAccess(false);
        }
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(RenderPriority.HIGH);
        
        applyCompatSettings(settings);

        // 50 * 1024 * 1024 is 52428800 bytes. The app cache and the web databases share the
        // private "databases" directory.
        settings.setAppCacheMaxSize(50 * 1024 * 1024); // in B，50M
        settings.setAppCachePath(getContext().getDir("databases", 0)
                        .getPath()); // 缓存位置
        settings.setDatabasePath(getContext().getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(getContext().getDir("geolocation", 0)
                        .getPath());
    }
    
    /**
     * 一些不稳定的api适配
     * 
     * @param settings
     */
    public void applyCompatSettings(WebSettings settings) {
        // From JELLY_BEAN it disables file-URL universal and file access. From API 21 it passes
        // WebSettings.LOAD_NORMAL to setMixedContentMode. Both settings are then applied again by
        // reflection.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowUniversalAccessFromFileURLs(false);
                settings.setAllowFileAccessFromFileURLs(false);
            }

            if (Build.VERSION.SDK_INT >= 21) {
                settings.setMixedContentMode(WebSettings.LOAD_NORMAL);
            }

            Class t = settings.getClass();
            // getMethod throws NoSuchMethodException when the method is absent. The catch then
            // prints it and the mixed-content call below is skipped.
            Method method = t.getMethod("setAllowUniversalAccessFromFileURLs", new Class[] {boolean.class});
            if (method != null) {
                method.invoke(settings, false);
            }

            Method mixedContentModeMethod = t.getMethod("setMixedContentMode", new Class[] {int.class});
            if (mixedContentModeMethod != null) {
                mixedContentModeMethod.invoke(settings, WebSettings.LOAD_NORMAL);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
