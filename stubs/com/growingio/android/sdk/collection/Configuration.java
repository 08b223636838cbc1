// Stand-in for the GrowingIO start options (not served): holds what the app sets.
package com.growingio.android.sdk.collection;

import android.app.Application;

public class Configuration {
    final String projectId;
    String urlScheme;
    String channel;
    boolean useId;
    boolean trackAllFragments;
    Application application;

    public Configuration(String projectId) {
        this.projectId = projectId;
    }

    public Configuration setURLScheme(String urlScheme) {
        this.urlScheme = urlScheme;
        return this;
    }

    public Configuration useID() {
        this.useId = true;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Configuration trackAllFragments() {
        this.trackAllFragments = true;
        return this;
    }
}
