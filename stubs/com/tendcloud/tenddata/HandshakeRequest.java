// Stand-in for part of the TalkingData SDK (not served): a client's handshake.
package com.tendcloud.tenddata;

interface HandshakeRequest extends Handshake {
}
