/*
 * Maps an experience level number to a link string.
 */
package com.quavatro.ingkee.entity.resource;

public class ExpLevel {

    public int level;
    public String link;
}
