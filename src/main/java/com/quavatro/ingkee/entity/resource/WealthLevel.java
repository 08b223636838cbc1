/*
 * Maps a wealth level to separate male and female link strings.
 */
package com.quavatro.ingkee.entity.resource;

public class WealthLevel {

    public int level;
    public String maleLink;
    public String femaleLink;

}
