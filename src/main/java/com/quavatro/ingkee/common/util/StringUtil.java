package com.quavatro.ingkee.common.util;

/**
 * Same string helpers as StringUtils (getString, isEmpty), under the name the profile editor uses.
 */
public class StringUtil extends StringUtils {
}
