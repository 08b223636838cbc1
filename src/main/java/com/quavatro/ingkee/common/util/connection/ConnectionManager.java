package com.quavatro.ingkee.common.util.connection;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;

/**
 * Sets up the app's plain HTTP connections at start and logs the network found then.
 */
public class ConnectionManager {
    private static final ConnectionManager instance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * @param maxConnections idle keep-alive connections HttpURLConnection keeps per host
     */
    public void init(int maxConnections) {
        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.maxConnections", String.valueOf(maxConnections));
        InKeLog.logInfo("ConnectionManager", "init:maxConnections:" + maxConnections + " network:"
                + Network.getConnectionType(InKeApplication.getInstance()));
    }
}
