// Stand-in for part of the TalkingData SDK (not served): a connection's write queue and channel, as ChannelIoHelper drives them.
package com.tendcloud.tenddata;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.util.concurrent.LinkedBlockingQueue;

class Connection2 {
    final LinkedBlockingQueue<ByteBuffer> outQueue = new LinkedBlockingQueue<ByteBuffer>();
    private final Protocol protocol;
    private final ByteChannel channel;
    private boolean closePending;
    private boolean closed;

    Connection2(Protocol protocol, ByteChannel channel) {
        this.protocol = protocol;
        this.channel = channel;
    }

    Protocol getProtocol() {
        return protocol;
    }

    boolean isClosePending() {
        return closePending;
    }

    // The peer closed its side: what is queued is still written, then the connection closes.
    void onEndOfStream() {
        closePending = true;
        if (outQueue.isEmpty()) {
            closeConnection();
        }
    }

    synchronized void closeConnection() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            channel.close();
        } catch (IOException e) {
            Logger2.error("close", e);
        }
    }
}
