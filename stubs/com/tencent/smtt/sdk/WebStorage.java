// Stand-in for the X5 web storage (not served): only its quota updater is named.
package com.tencent.smtt.sdk;

public class WebStorage {
    public interface QuotaUpdater {
        void updateQuota(long newQuota);
    }
}
