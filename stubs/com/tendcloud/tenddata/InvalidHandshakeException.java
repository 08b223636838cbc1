// Stand-in for part of the TalkingData SDK (not served): a handshake that cannot go on.
package com.tendcloud.tenddata;

class InvalidHandshakeException extends Exception {
    InvalidHandshakeException(String message) {
        super(message);
    }
}
