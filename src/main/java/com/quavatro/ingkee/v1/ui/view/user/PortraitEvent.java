/*
 * Immutable event carrying a portrait path, posted over EventBus to show a newly cropped portrait.
 */
package com.quavatro.ingkee.v1.ui.view.user;

public class PortraitEvent {

    private final String path;

    public PortraitEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
