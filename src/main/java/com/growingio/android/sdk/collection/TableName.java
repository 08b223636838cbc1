/*
 * Names the single database table, EVENTS, stored as "events".
 */
package com.growingio.android.sdk.collection;

enum TableName {
    EVENTS("events");

    private String value;

    TableName(String v) {
        this.value = v;
    }

    public String getValue() {
        return value;
    }
}
