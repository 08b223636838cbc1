// Stand-in for part of the TalkingData SDK (not served): string helper.
package com.tendcloud.tenddata;

final class StringUtils {
    static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
