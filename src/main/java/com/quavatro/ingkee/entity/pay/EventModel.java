package com.quavatro.ingkee.entity.pay;

import java.io.Serializable;

/**
 * One charge event: ids of 10 and up open their link as a web page titled with the name.
 */
public class EventModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public String link;

    @Override
    public String toString() {
        return "EventModel [id=" + id + ", name=" + name + ", link=" + link + "]";
    }
}
