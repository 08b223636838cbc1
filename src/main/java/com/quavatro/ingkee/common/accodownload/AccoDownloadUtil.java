/*
 * Derives local file names, paths and remote URLs for an accompaniment's audio and lyric files
 * from its AccoModel. The audio helpers check isModelValid first and return an empty string, or
 * false, when the model, track or audio is missing; AccoDownloadTask reports an empty download URL
 * as code 4.
 */
package com.quavatro.ingkee.common.accodownload;

import android.text.TextUtils;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.acco.AccoModel;

import java.io.File;

public class AccoDownloadUtil {
	/**
	 * 应用程序在SD卡中的文件根目录
	 */
	public static String getDownloadRoot() {
		return AppConfig3.downloadRoot;
	}

	public static String getAudioDownloadPath(AccoModel model) {
		
	    InKeLog.logInfo("AccoDownloadUtil", "getAudioDownloadPath:model:" + model);
	    if (!isModelValid(model)) {
	      return "";
	    }

	    // The root is joined without a separator, so the result lies inside the root only if
	    // downloadRoot ends with one.
	    return getDownloadRoot() + getAudioDownloadFileName(model);
	  }

	public static String getAudioDownloadTmpPath(AccoModel model) {
	
	    InKeLog.logInfo("AccoDownloadUtil", "getAudioDownloadTmpPath:model:" + model);
	    if (!isModelValid(model)) {
	      return "";
	    }
	
	    String downloadPath = getAudioDownloadPath(model);
	    InKeLog.logInfo("AccoDownloadUtil", "getAudioDownloadTmpPath:downloadPath:" + downloadPath);
	    if (TextUtils.isEmpty(downloadPath)) {
	      return "";
	    }
	
	    // The temp file sits beside the final file with .tmp appended, matching
	    // getAudioDownloadTmpFileName, the name the job renames from.
	    return downloadPath + ".tmp";
	  }

	  public static String getAudioDownloadFileName(AccoModel model) {
	
	    InKeLog.logInfo("AccoDownloadUtil", "getAudioDownloadFileName:model:" + model);
	    if (!isModelValid(model)) {
	      return "";
	    }
	
	    // The name is the decimal hash code of the audio URL followed by the track id, so it may
	    // start with a minus sign.
	    return String.valueOf((model.track.audio.url + model.track.id).hashCode());
	  }

	  public static String getAudioDownloadTmpFileName(AccoModel model) {
	
	    InKeLog.logInfo("AccoDownloadUtil", "getAudioDownloadTmpFileName:model:" + model);
	    if (!isModelValid(model)) {
	      return "";
	    }
	
	    return getAudioDownloadFileName(model) + ".tmp";
	  }

	public static String getAudioDownloadUrl(AccoModel model) {
	
	    InKeLog.logInfo("AccoDownloadUtil", "getAudioDownloadUrl:model:" + model);
	    if (!isModelValid(model)) {
	      return "";
	    }
	
	    // A url flagged has_full_url is used as is; otherwise it is treated as relative and
	    // appended to the media base URL after a separator.
	    return model.track.audio.has_full_url ? model.track.audio.url : (ConfigUrl.BZ_MEDIAURL.getUrl() + File.separator + model.track.audio.url);
	  }

	public static boolean isModelValid(AccoModel model) {
		
	    // Only model, track and audio are checked; the url fields are not.
	    if ((model == null) || (model.track == null) || (model.track.audio == null)) {
	      return false;
	    }
	
	    return true;
	  }
	  
	public static boolean isAudioDownloaded(AccoModel model) {

	    String path = getAudioDownloadPath(model);
	    if (TextUtils.isEmpty(path)) {
	      return false;
	    }
	
	    File file = new File(path);
	    if ((file.exists()) && (file.isFile())) {
	      return true;
	    }
	    return false;
	  }

	  //判断伴奏是否有歌词部分
	  public static boolean hasLyric(AccoModel model){
		  // Needs a non-empty url and a type that is exactly drc or lrc, case-sensitive; anything
		  // else counts as no lyric.
		  if ((model == null) || (model.track == null) || (model.track.lyric == null) || TextUtils.isEmpty(model.track.lyric.url) || TextUtils.isEmpty(model.track.lyric.type) || !("drc".equals(model.track.lyric.type) || ("lrc".equals(model.track.lyric.type)))) {
			return false;
		  }
		return true;  
	  }
	  
		public static String getLrcUrl(AccoModel model) {
			boolean isAccoHasLyric = hasLyric(model);
			InKeLog.logInfo("AccoDownloadUtil", "getAccoLrcUrl:isAccoHasLyric:" + isAccoHasLyric);

			if (!isAccoHasLyric) {
				return "";
			}
			
			// Returns empty when there is no lyric; this and getDrcUrl differ only in the base
			// URL, and callers choose between them by type.
			return ConfigUrl.LRC_DOWNLOAD.getUrl() + File.separator + model.track.lyric.url;
		}
		
		public static String getDrcUrl(AccoModel model) {
			boolean isAccoHasLyric = hasLyric(model);
			InKeLog.logInfo("AccoDownloadUtil", "getAccoDrcUrl:isAccoHasLyric:" + isAccoHasLyric);

			if (!isAccoHasLyric) {
				return "";
			}
			
			return ConfigUrl.DRC_DOWNLOAD.getUrl() + File.separator + model.track.lyric.url;
		}
}
