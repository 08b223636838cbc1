package com.quavatro.ingkee.common.util;

/**
 * Resource strings through StringUtils.getString, under the name the share and user controllers use.
 */
public class ResourceUtil extends StringUtils {
}
