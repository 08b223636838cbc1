/*
 * Turns an AccoModel into lyric bytes delivered through LyricLoadListener. After AccoDownloadUtil
 * confirms that the model is valid and has a lyric, the track's lyric type picks LrcLoader or
 * DrcFileLoader. That loader downloads or finds the file, and its callback reads the whole file
 * and reports the bytes together with the track id.
 */
package com.quavatro.ingkee.common.util.lyricloader;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.accodownload.AccoDownloadUtil;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.drcloader.DrcFileLoader;
import com.quavatro.ingkee.common.util.gifresourceloader.GifFileLoader;
import com.quavatro.ingkee.entity.acco.AccoModel;

import java.io.File;

public class LyricLoadUtil {
	
	private final static String TAG = LyricLoadUtil.class.getSimpleName();

	public static void loadLyric(final LyricLoadListener listener,
			final AccoModel accoModel) {
		
		InKeLog.logInfo(TAG, "loadLyric:accoModel:" + accoModel + "listener:"
				+ listener);
		
		boolean isAccoAvailable = AccoDownloadUtil.isModelValid(accoModel);
		
		InKeLog.logInfo(TAG, "loadLyric:isAccoAvailable:" + isAccoAvailable);
		
		// An invalid model still gets a callback with null data, so a waiting caller is released;
		// a null listener just means nothing is reported.
		if (!isAccoAvailable) {
			if (listener != null) {
				listener.onLyricLoaded(null, "", accoModel.track.id);
			}
			return;
		}
		
		boolean isAccoHasLyric = AccoDownloadUtil.hasLyric(accoModel);
		
		InKeLog.logInfo(TAG, "loadLyric:isAccoHasLyric:" + isAccoHasLyric);
		
		if (!isAccoHasLyric) {
			if (listener != null) {
				listener.onLyricLoaded(null, "", accoModel.track.id);
			}
			return;
		}

		// A type that matches neither branch below returns with no callback at all.
		if (accoModel.track.lyric.type.equals("")) { // 字幕
			
			LrcLoader.getInstance(InKeApplication.getInstance()).loadFile(
					AccoDownloadUtil.getLrcUrl(accoModel),
					new GifFileLoader.FileLoadListener() {

						@Override
						public void onFileLoaded(String fileLocalPath) {

							InKeLog.logInfo(TAG,
									"loadLyric:lrc:onFileLoadComplete:fileLocalPath:"
											+ fileLocalPath + "listener:"
											+ listener);

							// The file is still fetched into the cache when no listener was given;
							// only the reading and reporting are skipped.
							if (listener == null) {
								return;
							}

							// The whole file is read synchronously on whichever thread delivers
							// onFileLoaded.
							byte[] data = AppUtils.readFileBytes(new File(
									fileLocalPath));
							// Missing and empty files are both reported as null data, so callers
							// need a single null check.
							if (data == null || data.length == 0) {
								listener.onLyricLoaded(null, "",
										accoModel.track.id);
								return;
							}

							listener.onLyricLoaded(data, "",
									accoModel.track.id);
						}
					});
		} else if (accoModel.track.lyric.type.equals("")) {	// 逐字
			
			DrcFileLoader.getInstance(InKeApplication.getInstance())
					.loadFile(AccoDownloadUtil.getDrcUrl(accoModel),
							new GifFileLoader.FileLoadListener() {

								@Override
								public void onFileLoaded(String filePath) {

									InKeLog.logInfo(
											TAG,
											"loadLyric:drc:onFileLoadComplete:fileLocalPath:"
													+ filePath
													+ "listener:"
													+ listener);

									if (listener == null) {
										return;
									}

									byte[] data = AppUtils.readFileBytes(new File(
											filePath));
									
									InKeLog.logInfo(
											TAG,
											"loadLyric:drc:data:"
													+ data);
									
									if (data == null || data.length == 0) {
										listener.onLyricLoaded(null, "",
												accoModel.track.id);
										return;
									}

									listener.onLyricLoaded(data, "",
											accoModel.track.id);
								}
							});
		}
	}

	/**
	 * lyricPath is always an empty string from this class; online_id carries accoModel.track.id.
	 */
	public interface LyricLoadListener {
		public void onLyricLoaded(byte[] data, String lyricPath, int online_id);

	}

}
