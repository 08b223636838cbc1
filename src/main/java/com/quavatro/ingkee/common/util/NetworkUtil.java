package com.quavatro.ingkee.common.util;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.util.connection.Network;

/**
 * The connection name ("wifi", "4g", "3g", "2g", "none", ...) for the conn field of logs and
 * events, read from the application.
 */
public class NetworkUtil {

    public static String getNetworkType() {
        return Network.getConnectionType(InKeApplication.getInstance());
    }

    public static String getConnectionType() {
        return getNetworkType();
    }

    public static String getConnType() {
        return getNetworkType();
    }

    public static String getNetWorkInfo() {
        return getNetworkType();
    }
}
