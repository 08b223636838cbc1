// Stand-in for part of the TalkingData SDK (not served): which side of a web socket a connection plays.
package com.tendcloud.tenddata;

class Protocol {
    enum Role { CLIENT, SERVER }

    private final Role role;

    Protocol(Role role) {
        this.role = role;
    }

    Role getRole() {
        return role;
    }
}
