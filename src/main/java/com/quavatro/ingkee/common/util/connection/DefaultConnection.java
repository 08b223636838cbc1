/*
 * Empty implementation of Connection that adds no fields or methods of its own.
 */
package com.quavatro.ingkee.common.util.connection;

public class DefaultConnection implements Connection {
}
