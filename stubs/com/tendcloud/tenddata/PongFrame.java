// Stand-in for part of the TalkingData SDK (not served): a pong that carries the payload of the frame it answers.
package com.tendcloud.tenddata;

import java.nio.ByteBuffer;

class PongFrame implements Frame {
    private final ByteBuffer payload;
    private Opcode opcode = Opcode.PONG;

    PongFrame(Frame frame) {
        payload = frame.getPayloadData().duplicate();
    }

    void setOptcode(Opcode opcode) {
        this.opcode = opcode;
    }

    @Override
    public Opcode getOpcode() {
        return opcode;
    }

    @Override
    public ByteBuffer getPayloadData() {
        return payload;
    }
}
