/*
 * Fetches the yacht gift's images, named in the gift's extra JSON, and slices each downloaded
 * sheet into fixed regions saved as separate cached images. loadYachtRes starts a download for
 * each of "heart" and "boat". When a file arrives, the listener decodes it and then, on a
 * background task, stores that file's prefix and calls the matching split method. The path getters
 * build cacheDir + prefix + name from the static prefixes. The split methods write files at those
 * paths, so the same names can be used later to read the pieces back, as long as the prefix has
 * not changed.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.common.util.FileUtil2;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.common.util.gifresourceloader.GifFileLoader;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.entity.resource.GiftResourceModel;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;

/** 
 * 船造型资源加载：网络下载、切分图片并保存到本地文件
 */
public class YachtResLoader {
	/**
	 * Stays empty until a heart sheet has been loaded, so before then the paths lack any prefix.
	 */
	public static String YACHT_HEART_LOCAL_PREFIX = "";
	public static String YACHT_BOAT_LOCAL_PREFIX = "";
	
	public static String getArrowPath() {
		String S = AppConfig3.cacheDir + YACHT_HEART_LOCAL_PREFIX  +"yacht_arrow"+""; 
		return S;
	}
	/**
	 * The index runs from 0 to 19, one for each heart frame. For example, 3 gives cacheDir +
	 * prefix + "yacht_heart_3".
	 */
	public static String getHeartPath(int heartIndex){
		String S = AppConfig3.cacheDir + YACHT_HEART_LOCAL_PREFIX +"yacht_heart_"+heartIndex+"";
		return S;
	}
	public static String getSparkPath() {
		String S = AppConfig3.cacheDir + YACHT_HEART_LOCAL_PREFIX  +"yacht_spark"+""; 
		return S;
	}
	/**
	 * Frame i starts at x = 413·i, so the twenty frames, each 388 tall, cover x 0 to 8260. The
	 * arrow follows at 8260 to 8706 and the spark at 8706 to 9104. The sheet therefore needs to be
	 * at least 9104 px wide and 388 px tall.
	 */
	public static void splitHeartBitmap(final Bitmap heartBitmap){

		if (!BitmapUtil.isBitmapAvailable(heartBitmap)) {
			InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:heartBitmap:图片不可用");
			return;
		}else {
			InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:取到的本地图片可用:"+  
					"width:" + heartBitmap.getWidth() +"height:"+heartBitmap.getHeight());
		} 
		
		int heartWidth = 413;
		
		for (int i = 0; i < 20; i++) {
			InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:i*heartWidth:"+  
					 i*heartWidth);
			String onHeartLocalFileName = getHeartPath(i);
			InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:onHeartLocalFileName:"+  
					onHeartLocalFileName);
			BitmapUtil.saveRegionToDisk(heartBitmap, onHeartLocalFileName, heartWidth*i, 0, heartWidth, 388);
		}
		
        int arrowStartX = 8260;
        InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:arrowStartX:"+  
        		arrowStartX);
        int arrowWidth = 446;
        
        BitmapUtil.saveRegionToDisk(heartBitmap, getArrowPath(), arrowStartX, 0, arrowWidth, 100);
        
		int sparkStartX = 8706;
		InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:sparkStartX:"+  
				sparkStartX);
		int sparkWidth = 398;
		
		BitmapUtil.saveRegionToDisk(heartBitmap, getSparkPath(), sparkStartX, 0, sparkWidth,
				349);
        // The bitmap is recycled once every region is written, so it can't be drawn or cut again.
        heartBitmap.recycle();
	}
	
	public static String getWavePath() {
		String S = AppConfig3.cacheDir + YACHT_BOAT_LOCAL_PREFIX  +"yacht_wave"+""; 
		return S;
	}
	public static String getShadowPath() {
		String S = AppConfig3.cacheDir + YACHT_BOAT_LOCAL_PREFIX   +"yacht_shadow"+""; 
		return S;
	}
	public static  String getHullPath(){
		String S = AppConfig3.cacheDir + YACHT_BOAT_LOCAL_PREFIX   +"yacht_hull"+""; 
		return S;
	}
	/**
	 * The wave takes x 0 to 1538 at a height of 512, and the hull takes 1538 to 2160 at 305. The
	 * shadow takes everything from 2160 to the right edge, at a height of 158.
	 */
	public static void splitBoatBitmap(final Bitmap boatBitmap){
		if (!BitmapUtil.isBitmapAvailable(boatBitmap)) {
			InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:boat:boatBitmap:图片不可用");
			return;
		}else {
			InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:boat:取到的本地图片可用:"+  
					"width:" + boatBitmap.getWidth() +"height:"+boatBitmap.getHeight());
		}
		BitmapUtil.saveRegionToDisk(boatBitmap, getWavePath(), 0, 0, 1538, 512);
		
		int hullStartX = 1538;
		int hullWidth = 622;
		
		InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:boat:hullStartX:"+  
				hullStartX);
		BitmapUtil.saveRegionToDisk(boatBitmap, getHullPath(), hullStartX, 0, hullWidth, 305);
		
		int shadowStartX = 2160;
		// For example, a sheet 2800 wide gives a shadow 640 wide. The sheet must be wider than
		// 2160 for this width to be positive.
		int shadowWidth = -2160+boatBitmap.getWidth();	
		InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:boat:shadowStartX:"+  
				shadowStartX);
		BitmapUtil.saveRegionToDisk(boatBitmap, getShadowPath(), shadowStartX, 0, shadowWidth, 158);
		boatBitmap.recycle();
	}
	
	/** 
	* 将加载的资源保存下来
	*/
	public static void loadYachtRes(GiftResourceModel resModel) {
		InKeLog.logInfo("YactResLoadManager", "loadYactRes:resModel:"+  
				resModel);
		
		if (resModel == null) {
			return;
		}
		com.google.gson.JsonObject extra = resModel.extra;
		if (extra == null) {
			return;
		}
		
		// A missing "heart" key gives null, which skips the download below.
		final String heart = extra.get("heart") != null ? extra.get("heart").getAsString() : null;
		InKeLog.logInfo("YactResLoadManager", "loadYactRes:heart:"+  
				heart);
		
		if (!TextUtils.isEmpty(heart)) {
			String url = ImageUrlBuilder.buildUrl(heart);
			InKeLog.logInfo("YactResLoadManager", "loadYactRes:heartImgUrl:"+  
					url);
			
			GifFileLoader.FileLoadListener heartLoadListener = new GifFileLoader.FileLoadListener() {

				@Override
				public void onFileLoaded(final String path) {

					InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:yachtHeartLocalPath:"+  
							path);
					// Decoding happens in the load callback. Only the prefix update and the
					// slicing run on the background task.
					final Bitmap heartBitmap = BitmapUtil.decodeFile(path);
					InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:heartBitmap:"+  
							heartBitmap);
					
					new SimpleBackgroundTask() {
						@Override
						protected void doInBackground() {
							// The prefix is set before slicing because the path getters read it
							// while the files are written.
							YACHT_HEART_LOCAL_PREFIX = FileUtil2.getPrefix(path);
							InKeLog.logInfo("YactResLoadManager", "loadYactRes:YACHT_HEART_LOCAL_PREFIX:"+  
									YACHT_HEART_LOCAL_PREFIX);
							splitHeartBitmap(heartBitmap);
						} 
						
					}.execute();
				}
			};
			GifFileLoader.getInstance(InKeApplication.getInstance()).loadFile(url, heartLoadListener);
		}

		boolean arrow = extra.get("arrow") != null && extra.get("arrow").getAsBoolean();
		InKeLog.logInfo("YactResLoadManager", "loadYactRes:arrow:"+  
				arrow);
		
		final String boat = extra.get("boat") != null ? extra.get("boat").getAsString() : null;
		InKeLog.logInfo("YactResLoadManager", "loadYactRes:boat:"+  
				boat);
		if (!TextUtils.isEmpty(boat)) {
			String url = ImageUrlBuilder.buildUrl(boat);
			InKeLog.logInfo("YactResLoadManager", "loadYactRes:boatImgUrl:"+  
					url);

			GifFileLoader.FileLoadListener boatLoadListener = new GifFileLoader.FileLoadListener() {
				@Override
				public void onFileLoaded(final String path) {
					InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:yachtBoatLocalPath:"+  
							path);
					
					final Bitmap boatBitmap = BitmapUtil.decodeFile(path);
					InKeLog.logInfo("YactResLoadManager", "loadYactRes:onFileLoadComplete:boatBitmap:"+  
							boatBitmap);
					
					new SimpleBackgroundTask() {

						@Override
						protected void doInBackground() {
							// The boat prefix is set here, before splitBoatBitmap asks for its
							// paths.
							YACHT_BOAT_LOCAL_PREFIX = FileUtil2.getPrefix(path);
							InKeLog.logInfo("YactResLoadManager", "loadYactRes:YACHT_BOAT_LOCAL_PREFIX:"+  
									YACHT_BOAT_LOCAL_PREFIX);

							splitBoatBitmap(boatBitmap);
						}

					}.execute();
				}
			};
			GifFileLoader.getInstance(InKeApplication.getInstance()).loadFile(url, boatLoadListener);
		}

	}

}
