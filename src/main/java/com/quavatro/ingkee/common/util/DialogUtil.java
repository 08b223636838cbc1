package com.quavatro.ingkee.common.util;

/**
 * The dialogs of DialogUtils (showOneButtonTip), under the name the profile editor uses.
 */
public class DialogUtil extends DialogUtils {
}
