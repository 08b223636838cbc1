// Stand-in for the netease network-diagnosis utilities (not served; obfuscated name kept): the carrier name.
package com.netease.a;

import android.content.Context;
import android.telephony.TelephonyManager;

public class a {
    // The network operator's name, "" when there is no telephony.
    public static String c(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
