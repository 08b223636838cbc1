/*
 * List response that adds a total count and a list of AccoModel results to the base envelope.
 */
package com.quavatro.ingkee.entity.acco;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

public class AccompanyListModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    
    public int total;
    public ArrayList<AccoModel> results;
}
