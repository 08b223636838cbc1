/*
 * Holds shared live-room resources in a lazily created singleton: a box switch flag fetched with
 * delayed retries, the list of like resources with their bitmaps, and a static list of share tips.
 * loadBzSwitch, retryTask and bzSwitchHandler form a loop in which every failed or empty reply
 * schedules another request one second later on the main looper. preLoadLikeResource must succeed
 * before loadLikeBitmapsWithData or the random pickers have anything to work on, because only
 * likeResHandler fills likeResources. loadTips shows the tips cached in prefs at once and then
 * replaces both the cache and tipsList when the server answers.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.cache.DataCache;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil.IndexedBitmapCallback;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.RootTipsModel;
import com.quavatro.ingkee.entity.live.TipsModel;
import com.quavatro.ingkee.v1.chat.ui.room.model.Resource;
import com.quavatro.ingkee.v1.chat.ui.room.model.RootResource;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.ui.view.room.bean.BzSwitchModel;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;

/**
 * 直播间资源加载管理器
 */
@SuppressLint("UseSparseArrays")
public class RoomResourceManager {
	
	public static final String tag = RoomResourceManager.class.getSimpleName();
	private static RoomResourceManager instance = null;
	/**
	 * Filled only by likeBitmapCallback, so it stays empty until loadLikeBitmapsWithData has run
	 * and its downloads finish; clearLikeBitmaps empties it.
	 */
	public SparseArray<Bitmap> likeBitmaps = new SparseArray<Bitmap>();
	public ArrayList<Resource> likeResources = new ArrayList<Resource> ();
	public static ArrayList<TipsModel> tipsList = new ArrayList<TipsModel> ();
	/**
	 * Posted with a one-second delay by bzSwitchHandler after each failed or unusable reply, so
	 * one failed call leads to a chain of up to three more requests.
	 */
	private Runnable retryTask = new Runnable() {

		// Lives in this single runnable and is never reset, so there are at most three retries in
		// total over the life of the singleton, not three per loadBzSwitch call.
		private int retryCount = 0;

		@Override
		public void run() {
			if (retryCount >= 3) {
				mainHandler.removeCallbacks(retryTask);
				return;
			}
			retryCount++;
			InKeLog.logInfo(tag, "getBZswitchTask:mRetryCount:" + retryCount);
			loadBzSwitch();
		}
	};
	public int switchOn = 0;
	public int likeIndex = 0;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private RoomResourceManager() {
	}

	/**
	 * The null check runs under the class lock, so concurrent first calls still create only one
	 * instance.
	 */
	public static RoomResourceManager getInstance() {
		synchronized (RoomResourceManager.class) {
			if (instance == null){   
				instance = new RoomResourceManager();
			}
		}
		return instance;
	}
	
	TextHttpResponseHandler bzSwitchHandler = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo(tag, "arg2 = " + responseString);
			// Empty bodies, unparsable JSON and a nonzero dm_error all count as failures and
			// schedule the same delayed retry.
			if (TextUtils.isEmpty(responseString)) {
				mainHandler.postDelayed(retryTask, 1000);
				return;
			}
			BzSwitchModel info = GsonHelper.fromJson(responseString, BzSwitchModel.class);
			if (info == null || info.dm_error != 0) {
				mainHandler.postDelayed(retryTask, 1000);
				return;
			}
			switchOn = info.switch_on;
			// Drops any retry still pending, so a success ends the retry chain.
			mainHandler.removeCallbacks(retryTask);
			InKeLog.logInfo(tag, "" + switchOn);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo(tag, "arg2 = " + responseString + "arg3 = " + throwable);
			mainHandler.postDelayed(retryTask, 1000);

		}

	};
	
	
	/**
	 * 加载包厢开关状态接口
	 */
	public void loadBzSwitch() {
		String source = ConfigUrl.ACCOM_SWITCH.getUrl();

		source = AppUtils.appendSessionKey(source);
		InKeLog.logInfo(tag, "getBZSwitchModel:" + source);
		RequestParams requestParams = new RequestParams(source);
		requestParams.setMethod(0);
		InKeLog.logInfo(tag, "getBZSwitchModel:" + requestParams.getUrl());
		HttpClientUtil.getWithDns(requestParams.getUrl(), bzSwitchHandler);
	}
	
	/**
	 * 预加载点赞资源的信息
	 */
	public void preLoadLikeResource(){
		// Posts the request to the main looper, so it is issued from the main thread whichever
		// thread calls this.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				RequestParams params = DataCache.getLikeResRequest();
				InKeLog.logInfo(tag, "preLoadLikeResource:realurl:" + params.getUrl());
				HttpClientUtil.getWithDns(params.getUrl(), likeResHandler);
			}
		});
	}
	
	private TextHttpResponseHandler likeResHandler = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo(tag, "preLoadLikeResHandler:onSuccess:responseString:" + responseString);
			if(!TextUtils.isEmpty(responseString)){
				RootResource models = GsonHelper.fromJson(responseString, RootResource.class);
				if (models != null && models.dm_error == 0) {
					ArrayList<Resource> iconResources = (ArrayList<Resource>) models.resources;
					InKeLog.logInfo(tag, "preLoadLikeResHandler:iconResources:" + models.resources);
					// An empty or missing list keeps the previous likeResources instead of wiping
					// them.
					if (!AppUtils.isListEmpty(iconResources)) {
						likeResources = iconResources;
						for (int i = 0; i < iconResources.size(); i++) {
							// The prefetch goes through preloadCallback, which only logs, so these
							// downloads do not fill likeBitmaps.
							BitmapUtil.loadBitmapAsync(ImageUrlBuilder.buildUrl(iconResources.get(i).icon),
									iconResources.get(i).id, preloadCallback);

						}
					}
				}
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
			InKeLog.logInfo(tag, "preLoadLikeResHandler:responseString:" + responseString + "throwable:" + throwable);
		}
	};
	
	/**
	 * 读取缓存的提示，并从服务器刷新
	 */
	public void loadTips(){
		String tipstext = PrefsCache.getInstance().getString("tips", "");
		InKeLog.logInfo(tag, "tipstext= " + tipstext);
		// With a cached copy, tipsList is filled from prefs before the network call, so tips are
		// available even if the request fails.
		if(! TextUtils.isEmpty(tipstext)){
			RootTipsModel rootTips = GsonHelper.fromJson(tipstext, RootTipsModel.class);
			if(rootTips != null){
				tipsList = (ArrayList<TipsModel>) rootTips.getTips();
			}
			LiveCtrl.getShareTips(new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					InKeLog.logInfo(tag, "arg2 = " + responseString);
					if(!TextUtils.isEmpty(responseString)){
						RootTipsModel models = GsonHelper.fromJson(responseString, RootTipsModel.class);
						if (models != null && models.dm_error == 0) {
							// Only a reply with dm_error 0 is cached, so a server error never
							// overwrites the last good tips.
							PrefsCache.getInstance().putString("tips", responseString);
							PrefsCache.getInstance().commitEdits();
							RoomResourceManager.tipsList = (ArrayList<TipsModel>) models.getTips();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					InKeLog.logInfo(tag, "onFailure:arg2:" + responseString);
				}

			});
		}else {
			// Nothing is cached yet, so tipsList keeps its current value until this request
			// succeeds.
			LiveCtrl.getShareTips(new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					InKeLog.logInfo(tag, "arg2 = " + responseString);
					if(!TextUtils.isEmpty(responseString)){
						RootTipsModel models = GsonHelper.fromJson(responseString, RootTipsModel.class);
						if (models != null && models.dm_error == 0) {
							PrefsCache.getInstance().putString("tips", responseString);
							PrefsCache.getInstance().commitEdits();
							RoomResourceManager.tipsList = (ArrayList<TipsModel>) models.getTips();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					InKeLog.logInfo(tag, "onFailure:arg2:" + responseString);
				}

			});
		}
	}
	
	
	private IndexedBitmapCallback preloadCallback = new IndexedBitmapCallback(){
		@Override
		public void onBitmapLoaded(int index, Bitmap bitmap) {
			InKeLog.logInfo(tag, "preLoadBitmapCallback:onBitmapLoaded:id:" + index);
		}
	};
	
	private IndexedBitmapCallback likeBitmapCallback = new IndexedBitmapCallback(){
		@Override
		public void onBitmapLoaded(int index, Bitmap bitmap) {
			// Keyed by the index the callback receives, which loadBitmaps supplies as each
			// resource id, so lookups go by id and not by list position.
			likeBitmaps.put(index, bitmap);
			InKeLog.logInfo(tag, ""+index);
			InKeLog.logInfo(tag, "bitmap = " + bitmap);
		}
	};
	

	/**
	 * 资源图片加载器
	 * @param iconResources
	 */
	private void loadBitmaps(ArrayList<Resource> iconResources) {
		InKeLog.logInfo(tag, "loadBitmaps");
		for (int i = 0; i < iconResources.size(); i++) {
			BitmapUtil.loadBitmapAsync(ImageUrlBuilder.buildUrl(iconResources.get(i).icon), iconResources.get(i).id,
					likeBitmapCallback);
		}
	}
	
	/**
	 * 执行加载点赞时需要动画的点赞图片的方法
	 */
	public void loadLikeBitmapsWithData(){
		// Returns without loading when preLoadLikeResource has not yet produced any resources.
		if(AppUtils.isListEmpty(likeResources)){
			InKeLog.logInfo(tag, "loadLikeBitmapsWithData:点赞资源信息为空");
			return;
		}else{
			InKeLog.logInfo(tag, "loadLikeBitmapsWithData:点赞资源信息不为空");
			loadBitmaps(likeResources);
		}
	}
	
	/**
	 * 清楚加载的点赞的图片
	 */
	public void clearLikeBitmaps(){
		likeBitmaps.clear();
		InKeLog.logInfo("", "likebitmaps.size() = " + likeBitmaps.size());
		// Also resets likeIndex, so whatever walks through the likes starts again from zero after
		// a clear.
		RoomResourceManager.getInstance().likeIndex = 0;
	}
	
	/**
	 * 获取随机点赞的id的方法
	 * @return id
	 */
	public int getLikeIdByRandom() {
		// Returns 0 both when the list is empty and when the chosen resource has id 0, so callers
		// cannot tell the two apart.
		int id = 0;
		Resource res = getLikeResByRandom();
		InKeLog.logInfo(tag, "getLikeIdByRandom:res:" + res);
		if (res == null) {
			return 0;
		} else {
			id = res.id;
		}
		return id;
	}
	
	private Random random = new Random();
	/**
	 * 随机获取点赞的资源的方法
	 * @return res
	 */
	public Resource getLikeResByRandom() {
		Resource res = null;
		if (AppUtils.isListEmpty(likeResources)) {
			return res;
		} else {
			int randomFactor = likeResources.size();
			// nextInt(size) picks uniformly from 0 to size minus 1, so with 4 resources the index
			// is 0, 1, 2 or 3 and never out of range.
			int index = random.nextInt(randomFactor);
			InKeLog.logInfo(tag, "getLikeResByRandom:randomFactor:"+randomFactor + "index:"+ index);
			res = likeResources.get(index);
			InKeLog.logInfo(tag, "getLikeResByRandom:res1:" + res);
			return res;
		}
	}
	
}
