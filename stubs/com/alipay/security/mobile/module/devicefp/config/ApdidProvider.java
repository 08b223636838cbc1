package com.alipay.security.mobile.module.devicefp.config;

// Stand-in for the Alipay device-fingerprint SDK (not served): the device id the Alipay service issued.
public final class ApdidProvider {

    private ApdidProvider() {
    }

    // None is ever issued here, as the Alipay service is never reached.
    public static String getApdid() {
        return "";
    }
}
