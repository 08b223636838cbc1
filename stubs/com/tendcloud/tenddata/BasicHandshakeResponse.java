// Stand-in for part of the TalkingData SDK (not served): the plain handshake answer (no extra fields).
package com.tendcloud.tenddata;

class BasicHandshakeResponse implements HandshakeResponse {
}
