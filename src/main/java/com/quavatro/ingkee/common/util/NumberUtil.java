/*
 * Parses the trimmed text as a base-10 int, returning defaultValue for null or for any text
 * Integer.parseInt rejects, such as overflow.
 */
package com.quavatro.ingkee.common.util;

public final class NumberUtil {

    public static int parseIntOrDefault(String value, int defaultValue) {
        if(value != null && value != "") {
            try {
                return Integer.parseInt(value.trim());
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

}
