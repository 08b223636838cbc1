package com.quavatro.ingkee.model.city;

import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.model.ResultCallback;

import java.util.ArrayList;

public abstract interface CitySearch
{
  /**
   * paramInt1 and paramInt2 are the first and last visible positions. If either is -1, the stored
   * pair is kept.
   */
  public abstract void requestPartPage(String paramString, int paramInt1, int paramInt2, ResultCallback<ArrayList<HallItemModel>> paramResultCallback);
  
  /**
   * paramInt throttles requests: 2 skips within cache expiry, 1 skips within five minutes.
   */
  public abstract void requestCity(String paramString, int paramInt, ResultCallback<ArrayList<HallItemModel>> paramResultCallback);
}
