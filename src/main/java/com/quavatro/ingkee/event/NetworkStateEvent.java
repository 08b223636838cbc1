package com.quavatro.ingkee.event;

/**
 * Result of reloading a contacts list: whether it has any rows, and which list posted it. The
 * followed contacts list posts with the second flag set (changed) and its view acts only on those;
 * the unfollowed list posts with it clear and its view skips events that carry it (loading).
 */
public class NetworkStateEvent {

    private final boolean available;
    private final boolean changed;

    public NetworkStateEvent(boolean available, boolean changed) {
        this.available = available;
        this.changed = changed;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean hasData() {
        return available;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isLoading() {
        return changed;
    }
}
