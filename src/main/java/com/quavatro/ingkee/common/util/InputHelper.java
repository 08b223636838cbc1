package com.quavatro.ingkee.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.widget.EditText;

/**
 * Phone number input on the login page: lengths per area code, the saved number, the keyboard.
 */
public class InputHelper {

    /** The area code comes as digits ("86"); AppUtils compares it with its plus sign ("+86"). */
    public static int getPhoneNumMaxLength(String areaCode) {
        return AppUtils.getPhoneMaxLength("+" + areaCode);
    }

    public static int getPhoneNumMinLength(String areaCode) {
        return AppUtils.getPhoneNumberLength("+" + areaCode);
    }

    /**
     * Only the +86 area code counts as a China number.
     */
    public static boolean isChinaArea(String areaCode, String phone) {
        return "+86".equals(areaCode);
    }

    public static void savePhoneNumber(String phone, int uid) {
        AppUtils.saveUserBindPhone(phone, uid);
    }

    public static void showKeyboard(Context context, EditText input) {
        AppUtils.showKeyboard(context, input);
    }

    public static void hideKeyboard(Activity activity, IBinder windowToken) {
        AppUtils.hideKeyboardFromWindow(activity, windowToken);
    }
}
