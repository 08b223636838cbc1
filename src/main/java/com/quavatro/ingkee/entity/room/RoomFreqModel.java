/*
 * Serializable pair of a tp string and an integer limit lmt.
 */
package com.quavatro.ingkee.entity.room;

import java.io.Serializable;

public class RoomFreqModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public String tp;
    public int lmt;

    @Override
    public String toString() {
        return "RoomFreqModel [tp=" + tp + "" + lmt + "]";
    }

}
