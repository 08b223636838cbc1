/*
 * Declares the four action kinds used to classify collected actions.
 */
package com.growingio.android.sdk.collection;

enum ActionType {
    CUSTOM,
    PV,

    INSTANT_ACTION,
    NON_INSTANT_ACTION,

}
