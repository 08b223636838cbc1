/*
 * Singer details, a name and a photo string, printed together by toString.
 */
package com.quavatro.ingkee.entity.acco;

import java.io.Serializable;

public class TrackSingerModel implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String name;
    public String photo;

    @Override
    public String toString() {
        return "TrackSingerModel [name=" + name + ", photo=" + photo + "]";
    }
}
