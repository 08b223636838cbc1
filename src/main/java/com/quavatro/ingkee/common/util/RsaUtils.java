package com.quavatro.ingkee.common.util;

/**
 * RSA helpers of RsaUtil, under the name the phone login view uses.
 */
public class RsaUtils extends RsaUtil {
}
