/*
 * Loads the hall's area list and recent-lives list from the server and signals listeners through
 * EventBus when a reply arrives. fetchHallArea stores the lock and choice values and the area
 * list, then reorders the list so the saved area, or else the server's choice, comes first.
 * refreshRecommend cancels any pending timer, requests recent lives with the saved area, interest
 * and location, and on success stores them and schedules itself again after the server's
 * expire_time, using a Timer and a main-looper Handler. Callers read results through getAreas,
 * getRecentLives and getLock.
 */
package com.quavatro.ingkee.v1.chat.model.hall;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.v1.chat.holder.LabelHolder;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class HallManagerImpl implements HallManager {

    /**
     * Replaced by a new list on each successful area fetch; getAreas returns this reference, so a
     * list a caller got earlier is not updated.
     */
    private ArrayList<HallAreaModel> areas = new ArrayList<HallAreaModel>();
    /**
     * Fallback zip from the server's choice value, used when the saved zip is not in the list; 1
     * until a reply arrives.
     */
    private int choice = 1;
    /**
     * Lock value from the last successful area reply, 0 before any.
     */
    private int lock = 0;
    /**
     * Saved area zip read in applyChoiceArea, -1 when none is saved.
     */
    private int choiceZip;
    /**
     * A request goes out only while this is true; it starts true, both callbacks set it true, and
     * onFinish sets it false after them.
     */
    private boolean loading = true;
    
    private int displayType = 0;
    
    /** 最近直播的主播 */
    private  ArrayList<LiveModel>  lives  = new ArrayList<LiveModel>();
    
    /** 刷新间隔 */
    private  int  interval = 30; 
    
    /**
     * Null when no refresh is pending; scheduleRefresh creates it and cancelTimer drops it.
     */
    private Timer        timer;
    
    /**
     * Bound to the main looper so timer ticks run refreshRecommend on the main thread, not on the
     * Timer's own thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    /**
     * Prefers the zip saved in CHOICE_AREA_ZIP when the list has it, otherwise the server's
     * choice. Example: saved 5 with zips 3, 5, 7 puts 5 first; nothing saved (-1) with choice 7
     * puts 7 first.
     */
    private void applyChoiceArea(ArrayList<HallAreaModel> areas) {
        choiceZip = PrefsCache.getInstance().getInt("CHOICE_AREA_ZIP", -1);
        if(containsZip(choiceZip, areas)){
            moveChoiceToTop(choiceZip, areas);
        } else {
            moveChoiceToTop(choice, areas);
        }
    }
    
    private boolean containsZip(int zip, ArrayList<HallAreaModel> areas) {
        Iterator<HallAreaModel> iterator = areas.iterator();
        while (iterator.hasNext()) {
            HallAreaModel model =iterator.next();
            if(zip == model.zip) {
                return true;
            }
        }
        return false;
    }
    /**
     * Example with zips 3, 5, 7 and zip 5: at i 1 the 5 is removed and reinserted at 0, giving 5,
     * 3, 7, and i 2 still reaches 7 because the shift only moved entries before i. With no match
     * no area is flagged and the order is kept.
     */
    private void moveChoiceToTop(int zip, ArrayList<HallAreaModel> areas) {
        for(int i=0;i<areas.size();i++) {
            if(zip == areas.get(i).zip) {
                areas.get(i).isChoice = true;
                HallAreaModel model = areas.get(i);
                areas.remove(i);
                areas.add(0, model);
            } else {
                areas.get(i).isChoice = false;
            }
        }
        
    }
    
    /**
     * Removes every pref whose key starts with one of the three choice keys, so later reads fall
     * back to their defaults.
     */
    private void clearChoicePrefs() {
        PrefsCache.getInstance().removeByPrefix("CHOICE_AREA_NAME");
        PrefsCache.getInstance().removeByPrefix("CHOICE_AREA_ZIP");
        PrefsCache.getInstance().removeByPrefix("CHOICE_SEX_ZIP");
    }
    
    @Override
    public int getLock() {
        return this.lock;
    }
    
    
    /**
     * In seconds; read only when scheduleRefresh creates the next timer.
     */
    public void setInterval(int interval){
        this.interval = interval;
    }
    
    public void refresh(final boolean showLoading) {
    	int choiceSexZip = PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0);
        fetchHallArea(showLoading, choiceSexZip);
    }
    
	/**
	 * On success updates lock, choice and areas and posts an empty TextHolder; on failure clears
	 * the saved choices and posts the same event.
	 */
	public void fetchHallArea(final boolean showLoading, final int choiceSexZip) {
		String url = ConfigUrl.LIVE_CLASSIFYINDEX.getUrl();
		url = AppUtils.appendSessionKey(url);
		RequestParams params = new RequestParams(url);
	    params.addParam("interest", choiceSexZip);
	    params.setMethod(0);
        InKeLog.logInfo("HallManagerImpl", "" + params.getUrl());
        // only one area request at a time; onFinish clears the flag
        if(loading){
          HttpClientUtil.get(new TextHttpResponseHandler() {
              
              @Override
              public void onSuccess(int i, Header[] headers, String s) {
                  InKeLog.logInfo("HallManagerImpl", "getHallArea:responseString="+s);
                  loading = true;
                  BaseModel baseModel = GsonHelper.fromJson(s, BaseModel.class);
                  // An error reply returns without posting, so the old areas stay in place.
                  if (baseModel == null || baseModel.dm_error != 0) {
                      return;
                  }
                  try {
                      JSONObject jsonObject = new JSONObject(s);
                      // lock is written before choice and location are read, so a JSONException on
                      // a later key leaves lock updated, areas unchanged and no event posted.
                      lock = jsonObject.getInt("lock");
                      choice = jsonObject.getInt("choice");
                      String location = jsonObject.getString("location");
                      // TypeToken keeps the generic element type so Gson builds HallAreaModel
                      // objects, not maps.
                      Type hallType = new TypeToken<ArrayList<HallAreaModel>>() {
                      }.getType();
                      areas = new Gson().fromJson(location, hallType);
                      applyChoiceArea(areas);
                      
                      // The empty TextHolder carries no data; the new values are available through
                      // getAreas and getLock.
                      EventBus.getDefault().post(new TextHolder(""));
                  

                  } catch (JSONException e) {
                      e.printStackTrace();
                  }

              }
              
              @Override 
              public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                  loading = true;
                  clearChoicePrefs();
                  EventBus.getDefault().post(new TextHolder(""));
              }
              
              @Override
              public void onFinish() {
            	  super.onFinish();
            	  // Runs after onSuccess or onFailure, so false is the value left after every
            	  // completed request.
            	  loading = false;
            	  
            	 
              }
              
          }, params.getUrl(), 0, true, 3);
      }
    }

    @Override
    public ArrayList<HallAreaModel> getAreas() {
        return areas;
    }
    
   

 	@Override
 	public void refreshRecommend() {
 		// Cancelling first keeps at most one timer pending, since scheduleRefresh creates one only
 		// when the field is null.
 		cancelTimer();
 		int zip = PrefsCache.getInstance().getInt("CHOICE_AREA_ZIP", 0);
		int sex = PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0);

 		String url = AppUtils.appendSessionKey(ConfigUrl.LIVE_NEAR_RECOMMEND.getUrl());
        RequestParams params = new RequestParams(url);
        // Area and interest are sent together when either is positive, so a set interest also
        // sends the area, which may be 0.
        if(zip > 0 || sex > 0){
        	params.addParam("location", zip);
        	params.addParam("interest", sex);
        	
        }
        params.addParam("longitude", PrefsCache.getInstance().getString("user_location_longitude","200"));
        params.addParam("latitude", PrefsCache.getInstance().getString("user_location_latitude","200"));
        
        params.setMethod(0);
        InKeLog.logInfo("HallManagerImpl", "" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), new RecentResponseHandler());
 	}

 	 /**
 	  * Handles the recent-lives reply; on success it stores the data and arms the next refresh.
 	  */
 	 private class RecentResponseHandler extends TextHttpResponseHandler{

		@Override
		public void onSuccess(int i, Header[] headers, String s) {
			HallRecentModel mHallRecentModel = GsonHelper.fromJson(s, HallRecentModel.class);
			// Posted before the error check, so it goes out for every reply that reaches
			// onSuccess, error replies included.
			EventBus.getDefault().post(new LabelHolder("NEET_TO_CLOSE_ICON"));
	         // An error reply returns without rescheduling; as refreshRecommend already cancelled
	         // the timer, periodic refresh stops until refreshRecommend or scheduleRefresh is
	         // called again.
	         if (mHallRecentModel == null || mHallRecentModel.dm_error != 0) {
	        	 return;
	         }
	         
	         InKeLog.logInfo("HallManagerImpl", "HallRecentTextHttpResponseHaldler:mHallRecentModel.dm_error ="+mHallRecentModel.dm_error
	        		 +"  mHallRecentModel.error_msg:"+mHallRecentModel.error_msg+"  mHallRecentModel.expire_time:"+mHallRecentModel.expire_time
	        		 +" mHallRecentModel.display_type"+mHallRecentModel.display_type);
	         
	         displayType = mHallRecentModel.display_type;
	         // Null when the reply has no lives key.
	         lives = mHallRecentModel.lives;
	         setInterval(mHallRecentModel.expire_time);
	         scheduleRefresh();
	         EventBus.getDefault().post(new LabelHolder("GET_HALLRECENT_DATA"));
	         
		}
		 @Override
		public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			 // A failed request also leaves no timer armed.
			 EventBus.getDefault().post(new LabelHolder("NEET_TO_CLOSE_ICON"));
		}
    	 
     }

	@Override
	public ArrayList<LiveModel> getRecentLives() {
		return lives;
	}

	/**
	 * Hands the refresh to the main-thread handler instead of running it on the Timer thread.
	 */
	private class RefreshTask extends TimerTask {

        @Override
        public void run() {
        	handler.post(new Runnable() {
				public void run() {
		        	refreshRecommend();
				}
			});
        }
    }
///////////////////////最近主播刷新///////////////////////////////////////
	  public int getInterval()
	    {
	        return interval;
	    }
	  @Override
	public void scheduleRefresh() {
		// Does nothing while a timer exists, so a new interval applies only after cancelTimer. The
		// delay is interval times 1000 ms, e.g. 60 gives 60000, and 0 or less gives 30000; with no
		// period the task runs once.
		if(timer == null){
            timer = new Timer();
            timer.schedule(new RefreshTask(), getInterval() > 0 ? (getInterval() * 1000) : (30 * 1000));
        }
	}
	@Override
	public  void cancelTimer(){
        // Timer.cancel drops a task that has not run yet, and nulling lets scheduleRefresh create
        // a new timer; a refresh already posted to the handler still runs.
        if( timer != null ){
            timer.cancel();
            timer = null;
        }
    }
	
}
