// Stand-in for part of the TalkingData SDK (not served): a web socket connection as the fragment's protocol handler sees it.
package com.tendcloud.tenddata;

import java.net.InetSocketAddress;

interface Connection {
    InetSocketAddress getSocketAddress();

    void sendFrame(Frame frame);
}
