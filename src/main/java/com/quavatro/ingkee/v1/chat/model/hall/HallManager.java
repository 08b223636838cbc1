/*
 * Contract for the hall's data source: the area list and lock value, the recent lives list, and a
 * refresh timer that scheduleRefresh starts and cancelTimer stops.
 */
package com.quavatro.ingkee.v1.chat.model.hall;

import com.quavatro.ingkee.entity.live.LiveModel;

import java.util.ArrayList;

public interface HallManager {
    public int getLock();
    public void refresh(boolean showLoading);
    public void fetchHallArea(boolean showLoading,int choiceZip);
    public ArrayList<HallAreaModel> getAreas();
    public void refreshRecommend();
    public ArrayList<LiveModel> getRecentLives();
    public void scheduleRefresh();
    public void cancelTimer(); 
}
