/*
 * Serializable ticker entry pairing a link with an image; toString prints both fields.
 */
package com.quavatro.ingkee.entity.live;

import java.io.Serializable;

public class TickerModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String link;
    public String image;

    @Override
    public String toString() {
        return "TickerModel [link=" + link + ", image=" + image + "]";
    }
}
