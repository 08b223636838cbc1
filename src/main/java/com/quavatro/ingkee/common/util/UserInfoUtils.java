package com.quavatro.ingkee.common.util;

/**
 * The user row helpers of AppUtils (type, gender and level icons, default nickname).
 */
public class UserInfoUtils extends AppUtils {
}
