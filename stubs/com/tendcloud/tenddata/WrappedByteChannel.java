// Stand-in for part of the TalkingData SDK (not served): a TLS channel that may hold bytes still to read or write.
package com.tendcloud.tenddata;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

import javax.net.ssl.SSLException;

interface WrappedByteChannel extends ByteChannel {
    boolean isNeedWrite();

    void writeMore() throws IOException;

    boolean isNeedRead();

    int readMore(ByteBuffer dst) throws SSLException;
}
