/*
 * Holds a list of LiveAnnouncementModel entries in its announcements field.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

public class LiveAnnouncementListModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public ArrayList<LiveAnnouncementModel> announcements;
}
