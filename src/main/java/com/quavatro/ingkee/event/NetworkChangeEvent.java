package com.quavatro.ingkee.event;

/**
 * The network changed; netState is NetStateUtil's state, where 0 means no connection.
 */
public class NetworkChangeEvent {

    public final int netState;

    public NetworkChangeEvent(int netState) {
        this.netState = netState;
    }

    public boolean isConnected() {
        return netState != 0;
    }
}
