/*
 * One track record that groups audio, lyric and singer sub-objects; toString embeds each nested
 * model's text and prints null for any part that is missing.
 */
package com.quavatro.ingkee.entity.acco;

import java.io.Serializable;

public class AccoTrackModel implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public int id;
    public String name;
    public TrackAudioModel audio;
    public TrackLyricModel lyric;
    public TrackSingerModel singer;

    @Override
    public String toString() {
        return "AccoTrackModel [id=" + id + ", name=" + name + ", audio=" + audio + ", lyric=" + lyric + ", singer=" + singer + "]";
    }
}
