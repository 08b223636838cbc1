/*
 * Response model wrapping the list of ConversionPointModel options, each a product id with point
 * and gold amounts.
 */
package com.quavatro.ingkee.entity.pay;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

public class ConversionPointListModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public ArrayList<ConversionPointModel> list;

}
