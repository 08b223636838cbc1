/*
 * Filters server result codes against a fixed allow-list, so callers only see a recognised code or
 * -1.
 */
package com.quavatro.ingkee.model;

public class ResponseCodes {

    public ResponseCodes() {
    }

    // Known server codes pass through unchanged, anything else maps to -1.
    public static int normalize(int code) {
        int result = -1;
        switch (code) {
            case 0:
            case 500:
            case 499:
            case 604:
            case 1101:
            case 1102:
            case 1103:
            case 1402:
            case 10001:
                // Example: 1102 comes back as 1102, while 200 is not listed and becomes -1.
                return code;
            default:
                return result;
        }
    }
}
