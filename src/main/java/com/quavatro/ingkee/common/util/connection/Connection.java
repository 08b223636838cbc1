package com.quavatro.ingkee.common.util.connection;

/**
 * Marks a network connection implementation; it declares no members.
 */
public interface Connection {
}
