/*
 * Serializable holder of a single name value, without a Gson field annotation.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.city;

import java.io.Serializable;

/**
 * 中国地区对象(区域下的区域)
 */
public class TinyModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
}
