/*
 * Response model that carries a single token string.
 */
package com.quavatro.ingkee.entity.pay;

import com.quavatro.ingkee.entity.BaseModel;

public class ConversionTokenModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public String token;

}
