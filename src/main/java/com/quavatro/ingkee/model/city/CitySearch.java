package com.quavatro.ingkee.model.city;

import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.model.ResultCallback;

import java.util.ArrayList;

public abstract interface CitySearch
{
  /**
   * firstPosition and lastPosition are the first and last visible positions. If either is -1, the stored
   * pair is kept.
   */
  public abstract void requestPartPage(String ids, int firstPosition, int lastPosition, ResultCallback<ArrayList<HallItemModel>> callback);
  
  /**
   * type throttles requests: 2 skips within cache expiry, 1 skips within five minutes.
   */
  public abstract void requestCity(String groupId, int type, ResultCallback<ArrayList<HallItemModel>> callback);
}
