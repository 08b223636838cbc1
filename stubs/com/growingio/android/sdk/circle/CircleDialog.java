// Stand-in for the GrowingIO circle dialog (not served): its buttons stop circling through the manager.
package com.growingio.android.sdk.circle;

class CircleDialog {
    final CircleManager manager;

    CircleDialog(CircleManager manager) {
        this.manager = manager;
    }
}
