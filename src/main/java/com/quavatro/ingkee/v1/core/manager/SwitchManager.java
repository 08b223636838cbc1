package com.quavatro.ingkee.v1.core.manager;

/**
 * Holds one process-wide enabled flag, true by default, which callers switch through setEnabled.
 */
public class SwitchManager {

    private boolean enabled = true;


    public static SwitchManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder is initialized on the first getInstance call, so the JVM creates the instance
     * lazily and only once.
     */
    private static class InstanceHolder {
        private static SwitchManager instance = new SwitchManager();
    }

    private SwitchManager() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
