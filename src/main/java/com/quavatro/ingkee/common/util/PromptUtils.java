/*
 * Shows a message as a short toast. It does nothing when the context is null or the message is
 * null or empty.
 */
package com.quavatro.ingkee.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short prompts on the login page.
 */
public class PromptUtils {

    public static void show(Context context, String message) {
        if (context != null && !StringUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
