// Stand-in for part of the TalkingData SDK (not served): a server's handshake answer.
package com.tendcloud.tenddata;

interface HandshakeResponse extends Handshake {
}
