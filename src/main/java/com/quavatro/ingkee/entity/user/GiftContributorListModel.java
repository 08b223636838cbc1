/*
 * Response holding a list of GiftContributorModel entries along with int start and count values.
 */
package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

public class GiftContributorListModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public ArrayList<GiftContributorModel> contributions;
	public int start;
	public int count;
}
