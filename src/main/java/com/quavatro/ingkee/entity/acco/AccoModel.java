/*
 * Pairs an integer match value with one track, and toString prints both, including the track's own
 * toString.
 */
package com.quavatro.ingkee.entity.acco;

import java.io.Serializable;

public class AccoModel implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public int match;
    public AccoTrackModel track;

    @Override
    public String toString() {
        return "AccoModel [match=" + match + ", track=" + track + "]";
    }
}
