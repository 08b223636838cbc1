/*
 * Audio details for a track: a full-URL flag, an integer length, a quality string and the url, all
 * printed by toString.
 */
package com.quavatro.ingkee.entity.acco;

import java.io.Serializable;

public class TrackAudioModel implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public boolean has_full_url;
    public int length;
    public String quality;
    public String url;

    @Override
    public String toString() {
        return "TrackAudioModel [has_full_url=" + has_full_url + ", length=" + length + ", quality=" + quality + ", url=" + url + "]";
    }
}
