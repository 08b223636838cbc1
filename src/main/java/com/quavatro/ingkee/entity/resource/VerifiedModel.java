/*
 * Serializable verification resource: an id and its picture download address.
 */
package com.quavatro.ingkee.entity.resource;

import java.io.Serializable;

public class VerifiedModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id; // id
    public String pic; // 下载地址

}
