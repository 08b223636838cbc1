// Stand-in for the GrowingIO event kinds (not served), the ones the fragment's switch map lists.
package com.growingio.android.sdk.collection;

enum EventType {
    CUSTOM,
    PV,
    INSTANT_ACTION,
    NON_INSTANT_ACTION,
}
