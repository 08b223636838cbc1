package com.tendcloud.tenddata;

import java.net.InetSocketAddress;

public abstract class AbstractProtocolHandler implements ProtocolHandler {
    @Override
    public HandshakeResponse createHandshake(Connection connection, HandshakeRequest handshakeRequest, Handshake handshake) {
        return new BasicHandshakeResponse();
    }

    @Override
    public void onHandshakeProcessed(Connection connection, Handshake handshake) {
    }

    @Override
    public void onHandshakeComplete(Connection connection, Frame frame) {
    }

    @Override
    public String getFlashPolicy(Connection connection) throws InvalidHandshakeException {
        InetSocketAddress listenerAddress = connection.getSocketAddress();
        if (listenerAddress == null) {
            throw new InvalidHandshakeException("socket not bound");
        } else {
            StringBuffer policy = new StringBuffer(90);
            policy.append("<cross-domain-policy><allow-access-from domain=\"*\" to-ports=\"");
            policy.append(listenerAddress.getPort());
            policy.append("\" /></cross-domain-policy>\u0000");
            return policy.toString();
        }
    }

    @Override
    public void onConnectionClosed(Connection connection, Handshake handshake, CloseInfo closeInfo) {
    }

    @Override
    public void replyPong(Connection connection, Frame frame) {
        PongFrame pong = new PongFrame(frame);
        pong.setOptcode(Frame.Opcode.PONG);
        connection.sendFrame(pong);
    }

    @Override
    public void onContinuationFrame(Connection connection, Frame frame) {
    }
}
