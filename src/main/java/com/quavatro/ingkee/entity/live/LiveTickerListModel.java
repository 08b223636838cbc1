/*
 * Holds a list of TickerModel entries in its ticker field.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

public class LiveTickerListModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public ArrayList<TickerModel> ticker;
}
