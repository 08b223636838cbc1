/*
 * Moves bytes between a Connection2 and a ByteChannel. One method drains the connection's outbound
 * queue and two fill a caller-supplied buffer, either from a plain channel or from a
 * WrappedByteChannel that may hold more data. Each read leaves the buffer flipped, ready to
 * consume, and reports end of stream to the connection.
 */
package com.tendcloud.tenddata;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

import javax.net.ssl.SSLException;

public class ChannelIoHelper {

    /**
     * Writes queued buffers in order and dequeues each one only once it has been fully written. A
     * partial write returns false so the rest is retried on a later call. The result is true when
     * nothing is pending, including a wrapped channel's own output.
     */
    public static boolean flushWriteQueue(Connection2 connection, ByteChannel chan) throws IOException {
        ByteBuffer buffer = connection.outQueue.peek();
        WrappedByteChannel impliedSSLChannel = null;
        if (buffer != null) {
            do {
                chan.write(buffer);
                if (buffer.remaining() > 0) {
                    return false;
                }
                connection.outQueue.poll();
                buffer = connection.outQueue.peek();
            } while (buffer != null);
        } else if (chan instanceof WrappedByteChannel) {
            impliedSSLChannel = (WrappedByteChannel) chan;
            if (impliedSSLChannel.isNeedWrite()) {
                impliedSSLChannel.writeMore();
            }
        }
        // A server-side connection with a pending close is closed here once nothing remains to
        // send.
        if (connection.outQueue.isEmpty() && connection.isClosePending()
                && connection.getProtocol().getRole() == Protocol.Role.SERVER) {
            synchronized (connection) {
                connection.closeConnection();
            }
        }
        if (!(chan instanceof WrappedByteChannel)) {
            return true;
        }
        return !((WrappedByteChannel) chan).isNeedWrite();
    }

    public static boolean readTls(ByteBuffer byteBuff, Connection2 connection, WrappedByteChannel tls) throws SSLException {
        byteBuff.clear();
        int num = tls.readMore(byteBuff);
        byteBuff.flip();
        if (num == -1) {
            connection.onEndOfStream();
            return false;
        }
        return tls.isNeedRead();
    }

    /**
     * Returns true only when bytes arrived. Zero bytes and end of stream both return false, and
     * end of stream also notifies the connection.
     */
    public static boolean readChannel(ByteBuffer byteBuff, Connection2 connection,
            ByteChannel chan) throws IOException {
        byteBuff.clear();
        int num = chan.read(byteBuff);
        byteBuff.flip();
        if (num == -1) {
            connection.onEndOfStream();
        } else if (num != 0) {
            return true;
        }
        return false;
    }
}
