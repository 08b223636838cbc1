package com.quavatro.ingkee.common.util;

import android.content.Context;

import com.quavatro.ingkee.common.util.connection.Network;

/**
 * The network state carried by network change events: 0 none, else the Network type constant.
 */
public class NetStateUtil {

    public static int getNetState(Context context) {
        return Network.getNetworkType(context);
    }
}
