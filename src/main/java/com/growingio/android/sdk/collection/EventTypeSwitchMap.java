/*
 * Maps each EventType ordinal to a fixed case number from 1 to 4 for switch statements; types not
 * listed keep 0.
 */
package com.growingio.android.sdk.collection;

class EventTypeSwitchMap {
    static final int[] EVENT_TYPE_SWITCH_MAP = new int[EventType.values().length];

    static {
        // Each assignment has its own guard, so a missing constant leaves only its slot at 0
        // instead of failing class initialization.
        try {
            EVENT_TYPE_SWITCH_MAP[EventType.CUSTOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            EVENT_TYPE_SWITCH_MAP[EventType.PV.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            EVENT_TYPE_SWITCH_MAP[EventType.INSTANT_ACTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            EVENT_TYPE_SWITCH_MAP[EventType.NON_INSTANT_ACTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
