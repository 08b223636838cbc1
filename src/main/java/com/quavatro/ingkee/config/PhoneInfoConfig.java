package com.quavatro.ingkee.config;

/**
 * Phone state kept current by the connectivity receiver.
 */
public class PhoneInfoConfig {
    /** Connection name (wifi, 4g, 3g, 2g, none) after the last change. */
    public static String netType = "";
}
