// Stand-in for the X5 chrome client interface (not served): only its custom view callback is named.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
