/*
 * Downloads up to three sprite-sheet images named in a gift resource's extra JSON (heart, fire,
 * rise) and cuts each one into per-frame files on disk. For each key with a non-empty value, it
 * builds a URL and loads the file through GifFileLoader. The load callback decodes the bitmap and
 * hands the path prefix and splitting to a background task. Heart frames are handled by
 * YachtResLoader; fire and rise frames are written here. The static prefixes recorded here let
 * getFireFilePath and getRiseFilePath rebuild those frame paths later.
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

public class FireworksResLoadManager {
    /**
     * Each prefix is set from the downloaded file's path just before its frames are written. It is
     * empty until then, so paths built earlier lack it.
     */
    public static String firePrefix = "";
    public static String risePrefix = "";

    /**
     * Returns without work when the model or its extra is null. The three keys are handled
     * independently, so a missing one does not stop the others.
     */
    public static void loadFireworksRes(GiftResourceModel resModel) {
        InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:resModel:" + resModel);
        if (resModel == null) return;
        InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:resModel.extra:" + resModel.extra);
        if (resModel.extra == null) {
            return;
        }
        /*heart*/
        String heart = resModel.extra.get("heart") != null ? resModel.extra.get("heart").getAsString() : null;
        InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:heart:" + heart);
        // An absent key yields null and is skipped just like an empty string.
        if (!TextUtils.isEmpty(heart)) {
            String heartImgUrl = ImageUrlBuilder.buildUrl(heart);
            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:heartImgUrl:" + heartImgUrl);
            GifFileLoader.FileLoadListener mHeartFileLoadListener = new GifFileLoader.FileLoadListener() {
                @Override
                public void onFileLoaded(String yachtHeartLocalPath) {
                    InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:yachtHeartLocalPath:" + yachtHeartLocalPath);
                    // Decoding runs in the loader callback; only the prefix and the splitting move
                    // to the background task.
                    Bitmap heartBitmap = BitmapUtil.decodeFile(yachtHeartLocalPath);
                    InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:heartBitmap:" + heartBitmap);
                    new SimpleBackgroundTask() {
                        @Override
                        protected void doInBackground() {
                            // The heart prefix is stored on YachtResLoader, which also does the
                            // splitting for heart frames.
                            YachtResLoader.YACHT_HEART_LOCAL_PREFIX = FileUtil2.getPathPrefix(yachtHeartLocalPath);
                            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:YACHT_HEART_LOCAL_PREFIX:" + YachtResLoader.YACHT_HEART_LOCAL_PREFIX);
                            /*切图并保存*/
                            YachtResLoader.splitHeartBitmap(heartBitmap);
                        }
                    }.execute();
                }
            };
            GifFileLoader.getInstance(InKeApplication.getInstance()).loadFile(heartImgUrl, mHeartFileLoadListener);
        }
        /*fire*/
        String fire = resModel.extra.get("fire") != null ? resModel.extra.get("fire").getAsString() : null;
        InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:fire:" + fire);
        if (!TextUtils.isEmpty(fire)) {
            String fireImgUrl = ImageUrlBuilder.buildUrl(fire);
            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:fireImgUrl:" + fireImgUrl);
            GifFileLoader.FileLoadListener mFireFileLoadListener = new GifFileLoader.FileLoadListener() {
                @Override
                public void onFileLoaded(String yachtfireLocalPath) {
                    InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:yachtfireLocalPath:" + yachtfireLocalPath);
                    Bitmap fireBitmap = BitmapUtil.decodeFile(yachtfireLocalPath);
                    InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:fireBitmap:" + fireBitmap);
                    new SimpleBackgroundTask() {
                        @Override
                        protected void doInBackground() {
                            // The prefix must be set before splitting, because getFireFilePath
                            // reads it to name each frame file.
                            firePrefix = FileUtil2.getPathPrefix(yachtfireLocalPath);
                            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:RISEWORKS_FIRE_LOCAL_PREFIX:" + firePrefix);
                            /*切图并保存*/
                            splitFireBitmap(fireBitmap);
                        }
                    }.execute();
                }
            };
            GifFileLoader.getInstance(InKeApplication.getInstance()).loadFile(fireImgUrl, mFireFileLoadListener);
        }
        /*rise*/
        String rise = resModel.extra.get("rise") != null ? resModel.extra.get("rise").getAsString() : null;
        InKeLog.logInfo("FireworksResLoadManager", "loadriseworksRes:rise:" + rise);
        if (!TextUtils.isEmpty(rise)) {
            String riseImgUrl = ImageUrlBuilder.buildUrl(rise);
            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:riseImgUrl:" + riseImgUrl);
            GifFileLoader.FileLoadListener mriseFileLoadListener = new GifFileLoader.FileLoadListener() {
                @Override
                public void onFileLoaded(String yachtriseLocalPath) {
                    InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:yachtriseLocalPath:" + yachtriseLocalPath);
                    Bitmap riseBitmap = BitmapUtil.decodeFile(yachtriseLocalPath);
                    InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:riseBitmap:" + riseBitmap);
                    new SimpleBackgroundTask() {
                        @Override
                        protected void doInBackground() {
                            risePrefix = FileUtil2.getPathPrefix(yachtriseLocalPath);
                            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:RISEWORKS_RISE_LOCAL_PREFIX:" + risePrefix);
                            /*切图并保存*/
                            splitRiseBitmap(riseBitmap);
                        }
                    }.execute();
                }
            };
            GifFileLoader.getInstance(InKeApplication.getInstance()).loadFile(riseImgUrl, mriseFileLoadListener);
        }
    }

    public static String getFireFilePath(int index) {
        // For index 2 this gives fileRoot + prefix + "fireworks_fire_2"; no file extension is
        // added.
        return AppConfig3.fileRoot + firePrefix + "fireworks_fire_" + index + "";
    }

    public static String getRiseFilePath(int index) {
        return AppConfig3.fileRoot + risePrefix + "riseworks_rise_" + index + "";
    }

    /**
     * An unusable bitmap is skipped, so no frames are written and nothing is recycled.
     */
    private static void splitFireBitmap(Bitmap fireBitmap) {
        /*图片不可用则不切分*/
        if (!BitmapUtil.isBitmapAvailable(fireBitmap)) {
            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:fireBitmap:图片不可用");
            return;
        } else {
            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:取到的本地图片可用:width:" + fireBitmap.getWidth() + "height:" + fireBitmap.getHeight());
        }
        // The sheet is read as 4 frames side by side, each 440 pixels wide and full height. Frame
        // i starts at x = i*440, so frame 3 starts at 1320 and the sheet must be at least 1760
        // wide.
        int fireFrames = 4;
        int fireWidth = 440;
        int fireHeight = fireBitmap.getHeight();
        for (int i = 0; i < fireFrames; i++) {
            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:i*fireWidth:" + i * fireWidth);
            String fireLocalFileName = getFireFilePath(i);
            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:fireLocalFileName:" + fireLocalFileName);
            BitmapUtil.saveRegionToDisk(fireBitmap, fireLocalFileName, i * fireWidth, 0, fireWidth, fireHeight);
        }
        // Recycled only after all frames are saved; the bitmap cannot be used afterwards.
        fireBitmap.recycle();
    }

    private static void splitRiseBitmap(Bitmap riseBitmap) {
        /*图片不可用则不切分*/
        if (!BitmapUtil.isBitmapAvailable(riseBitmap)) {
            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:riseBitmap:图片不可用");
            return;
        } else {
            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:取到的本地图片可用:width:" + riseBitmap.getWidth() + "height:" + riseBitmap.getHeight());
        }
        // The rise sheet is 10 frames of 391 pixels. Frame 9 starts at 3519, so the sheet must be
        // at least 3910 wide.
        int riseFrames = 10;
        int riseWidth = 391;
        int riseHeight = riseBitmap.getHeight();
        for (int i = 0; i < riseFrames; i++) {
            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:i*riseWidth:" + i * riseWidth);
            String riseLocalFileName = getRiseFilePath(i);
            InKeLog.logInfo("FireworksResLoadManager", "loadFireworksRes:onFileLoadComplete:riseLocalFileName:" + riseLocalFileName);
            BitmapUtil.saveRegionToDisk(riseBitmap, riseLocalFileName, i * riseWidth, 0, riseWidth, riseHeight);
        }
        // As with fire, each frame file is named through getRiseFilePath, which depends on
        // risePrefix having been set first.
        riseBitmap.recycle();
    }
}
