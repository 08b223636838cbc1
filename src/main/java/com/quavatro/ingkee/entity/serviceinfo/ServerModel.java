package com.quavatro.ingkee.entity.serviceinfo;

import java.io.Serializable;

/**
 * One service address: the ConfigUrl key and the url that replaces its default.
 */
public class ServerModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key;
    public String url;

    @Override
    public String toString() {
        return "ServerModel [key=" + key + ", url=" + url + "]";
    }
}
