/*
 * Plain record of an animation entry: numeric id and type plus link and picture strings.
 */
package com.quavatro.ingkee.entity.resource;

public class Animation {

    public int id = 0;
    public int type = 0;
    public String link = "";
    public String pic = "";
}
