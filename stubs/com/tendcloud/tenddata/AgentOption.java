// Stand-in for part of the TalkingData SDK (not served): whether the agent was started (TCAgent.init).
package com.tendcloud.tenddata;

final class AgentOption {
    private static volatile boolean enabled;

    static boolean isEnabled() {
        return enabled;
    }

    static void setEnabled(boolean value) {
        enabled = value;
    }
}
