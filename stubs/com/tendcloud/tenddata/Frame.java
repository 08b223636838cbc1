// Stand-in for part of the TalkingData SDK (not served): a web socket frame.
package com.tendcloud.tenddata;

import java.nio.ByteBuffer;

interface Frame {
    enum Opcode { CONTINUOUS, TEXT, BINARY, PING, PONG, CLOSING }

    Opcode getOpcode();

    ByteBuffer getPayloadData();
}
