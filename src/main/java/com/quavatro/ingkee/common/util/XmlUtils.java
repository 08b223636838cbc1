package com.quavatro.ingkee.common.util;

import java.io.InputStream;

/**
 * Lookups in the area code plist assets.
 */
public class XmlUtils {

    /**
     * The country name whose entry holds the given area code (see PlistParser.findKeyByValue).
     */
    public static String findKeyByValue(InputStream inputStream, String value) {
        return PlistParser.findKeyByValue(inputStream, value);
    }
}
