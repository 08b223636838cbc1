// Stand-in for part of the TalkingData SDK (not served): why a web socket closed.
package com.tendcloud.tenddata;

class CloseInfo {
    final int code;
    final String reason;

    CloseInfo(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
