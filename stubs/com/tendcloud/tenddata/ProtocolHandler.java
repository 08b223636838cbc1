// Stand-in for part of the TalkingData SDK (not served): the web socket events the fragment's AbstractProtocolHandler answers.
package com.tendcloud.tenddata;

interface ProtocolHandler {
    HandshakeResponse createHandshake(Connection connection, HandshakeRequest request, Handshake handshake);

    void onHandshakeProcessed(Connection connection, Handshake handshake);

    void onHandshakeComplete(Connection connection, Frame frame);

    String getFlashPolicy(Connection connection) throws InvalidHandshakeException;

    void onConnectionClosed(Connection connection, Handshake handshake, CloseInfo closeInfo);

    void replyPong(Connection connection, Frame frame);

    void onContinuationFrame(Connection connection, Frame frame);
}
