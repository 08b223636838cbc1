/*
 * Serializable pairing of a push client id with a user uid, both defaulting to empty strings.
 */
package com.quavatro.ingkee.entity.push;

import java.io.Serializable;

/**
 * 个推客户端 model
 */
public class IgexinClientModel implements Serializable {
    public String clientId = "";
    public String uid = "";
}
