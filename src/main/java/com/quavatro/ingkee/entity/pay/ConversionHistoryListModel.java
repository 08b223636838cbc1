/*
 * Response model for a page of conversion history: a money total, a start value, an item total and
 * the ConversionHistoryModel entries.
 */
package com.quavatro.ingkee.entity.pay;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

public class ConversionHistoryListModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int total_money;
    public int start;
    public int total;
    public ArrayList<ConversionHistoryModel> history;
}
