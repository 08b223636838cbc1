package com.quavatro.ingkee.common.util;

/**
 * Resource strings through StringUtils.getString, under the name the phone login view uses.
 */
public class ResourceUtils extends StringUtils {
}
