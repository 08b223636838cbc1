/*
 * Lyric reference with a type string and a url, both printed by toString.
 */
package com.quavatro.ingkee.entity.acco;

import java.io.Serializable;

public class TrackLyricModel implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String type;
    public String url;

    @Override
    public String toString() {
        return "TrackLyricModel [type=" + type + ", url=" + url + "]";
    }
}
