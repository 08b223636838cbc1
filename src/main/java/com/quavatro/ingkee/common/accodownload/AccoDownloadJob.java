/*
 * Tracks a single accompaniment download and relays its events to listeners. startTask builds an
 * AccoDownloadTask bound to this job and, when the model carries an lrc or drc lyric, also starts
 * loading that lyric file. The task calls back onTaskStarted, onProgressUpdated, onException,
 * onError and onDownloadFinish, which update the shared state, progress and errorMessage fields
 * and forward them to up to two weakly held StatusCallback listeners. Progress and error notices
 * are posted to a main-thread handler. On success the temp audio file is renamed and
 * AccompanyDownloadManager is informed; deleteFile later removes the audio and cached lyric files.
 */
package com.quavatro.ingkee.common.accodownload;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.callback.StatusCallback;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DeviceInfo;
import com.quavatro.ingkee.common.util.FileUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.drcloader.DrcFileCache;
import com.quavatro.ingkee.common.util.drcloader.DrcFileLoader;
import com.quavatro.ingkee.common.util.gifresourceloader.GifFileLoader.FileLoadListener;
import com.quavatro.ingkee.common.util.lyricloader.LrcFileCache;
import com.quavatro.ingkee.common.util.lyricloader.LrcLoader;
import com.quavatro.ingkee.entity.acco.AccoModel;
import com.quavatro.ingkee.v1.core.logic.weixin.task.AccessTokenTask;
import com.quavatro.ingkee.v1.core.manager.AccompanyDownloadManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class AccoDownloadJob {

	/**
	 * Listeners are held weakly, so a callback is delivered only while something else keeps the
	 * listener alive; each notification checks get() for null first.
	 */
	private WeakReference<StatusCallback> searchListener;
	private WeakReference<StatusCallback> downloadedTaskListener;
	private AccoModel model;
	/**
	 * Percentage from 0 to 100, raised only by onProgressUpdated and never lowered, so listeners
	 * never see progress go backwards.
	 */
	private int progress = 0;
	/**
	 * Set to 2 by onTaskStarted, 3 by onDownloadFinish and 4 by onError or onException; setState
	 * lets callers write any value.
	 */
	private int state = 0;
	/**
	 * Stays empty until onException or onError fills it; the same text is passed to listeners and
	 * returned by getErrorMessage.
	 */
	private String errorMessage = "";
	private AccoDownloadTask downloadTask;

	public AccoDownloadJob(AccoModel mode) {
		this.model = mode;
	}

	public AccoModel getModel() {
		return this.model;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Called from the task's background loop after every buffer read. p is the task's rounded-down
	 * percentage, and a notice is posted only when it rises: with progress at 41, a call with p =
	 * 41 is dropped and p = 42 posts once.
	 */
	public void onProgressUpdated(long total, long length, long p) {
		InKeLog.logInfo("AccoDownloadJob", "onProgressUpdated:downloadedSize:" + total + "totalSize:" + length);
		InKeLog.logInfo("AccoDownloadJob", "onProgressUpdated:progress:" + p);
		InKeLog.logInfo("AccoDownloadJob", "onProgressUpdated:mSearchListener:" + searchListener);
		InKeLog.logInfo("AccoDownloadJob", "onProgressUpdated:downloadedtasklistener:" + downloadedTaskListener);
		if (p > this.progress) {
			this.progress = (int) p;
			InKeLog.logInfo("AccoDownloadJob", "onProgressUpdated:mProgress:" + this.progress);
			InKeLog.logInfo("AccoDownloadJob", "达到条件允许更新进度");
			// Posting hands the UI update to the main thread; the shared runnable reads progress
			// when it runs, so a burst of posts may all report the latest value.
			mainHandler.post(progressRunnable);
		}
	}

	public void setSearchListener(StatusCallback listener) {
		searchListener = new WeakReference<StatusCallback>(listener);
	}

	/**
	 * Invoked from the task's catch block on the background thread and reported to listeners with
	 * code -2. The task then returns -1, so onPostExecute also calls onError(-1) and listeners
	 * receive a second, generic error.
	 */
	public void onException(Throwable error) {
		state = 4;
		InKeLog.logInfo("AccoDownloadJob", "onException:error:" + error);
		// A null error still marks the job failed but sends no notice.
		if (error == null) {
			return;
		}
		InKeLog.logInfo("AccoDownloadJob", "onException:mSearchListener:" + searchListener);
		InKeLog.logInfo("AccoDownloadJob", "onException:downloadedTaskListener:" + downloadedTaskListener);
		errorMessage = "下载出错";
		// The checks run in order, so a later match overwrites the message set by an earlier one.
		if (error != null && error instanceof android.accounts.NetworkErrorException) {
			InKeLog.logInfo("AccoDownloadJob", "onException:网络异常");
			errorMessage = "网络异常";
		}
		if ((error != null) && (error instanceof SocketTimeoutException)) {
			InKeLog.logInfo("AccoDownloadJob", "onException:SocketTimeoutException");
			errorMessage = "Socket连接超时";
		}
		if ((error != null) && (error instanceof ConnectTimeoutException)) {
			errorMessage = "Connect连接超时";
			InKeLog.logInfo("AccoDownloadJob", "onException:ConnectTimeoutException");
		}
		// Posted rather than called directly because this runs on the download thread.
		mainHandler.post(new Runnable() {
			public void run() {
				if ((searchListener != null) && searchListener.get() != null) {
					searchListener.get().onError(model.track.id, -2, errorMessage, progress);
				}
				if ((downloadedTaskListener != null) && downloadedTaskListener.get() != null) {
					downloadedTaskListener.get().onError(model.track.id, -2, errorMessage, progress);
				}
			}
		});
	}

	public void onTaskStarted() {
		state = 2;
		InKeLog.logInfo("AccoDownloadJob", "onTaskStarted:mSearchListener:" + searchListener);
		InKeLog.logInfo("AccoDownloadJob", "onTaskStarted:downloadedtasklistener:" + downloadedTaskListener);
		if ((searchListener != null) && (searchListener.get() != null)) {
			searchListener.get().onStateChanged(this.model.track.id);
		}
		if ((downloadedTaskListener != null) && (downloadedTaskListener.get() != null)) {
			downloadedTaskListener.get().onStateChanged(this.model.track.id);
		}
	}

	/**
	 * Called from onPostExecute with the task's nonzero result: 1 empty or unknown length, 2 temp
	 * file creation, 3 output stream, 4 empty URL, 5 flush or close failure, 6 no free space
	 * before starting, 7 too little space for the length, and -1 after an exception already
	 * reported by onException.
	 */
	public void onError(final int whichError) {
		InKeLog.logInfo("AccoDownloadJob", "onError:error:" + whichError);
		// 表示状态是失败
		state = 4;
		if (whichError == 0) {
			// 表示状态是下载正常回调完成
			return;
		}
		InKeLog.logInfo("AccoDownloadJob", "onError:mSearchListener:" + searchListener);
		InKeLog.logInfo("AccoDownloadJob", "onError:downloadedtaskListener:" + downloadedTaskListener);
		// 把错误信息填入变量以后显示调用
		errorMessage = "未知错误";
		switch (whichError) {
		case 0:
			InKeLog.logInfo("AccoDownloadJob", "onError:下载正常完成");
			errorMessage = "下载正常完成";
			break;
		case 2:
			InKeLog.logInfo("AccoDownloadJob", "onError:在创建临时文件的时候失败");
			errorMessage = "在创建临时文件的时候失败";
			break;
		case 3:
			InKeLog.logInfo("AccoDownloadJob", "onError:在将临时文件转换成输出流的时候失败");
			errorMessage = "在将临时文件转换成输出流的时候失败";
			break;
		case 1:
			InKeLog.logInfo("AccoDownloadJob", "onError:下载内容为空");
			errorMessage = "下载内容为空";
			break;
		case 4:
			InKeLog.logInfo("AccoDownloadJob", "onError:url地址为空");
			errorMessage = "下载地址为空";
			break;
		case -1:
			InKeLog.logInfo("AccoDownloadJob", "onError:下载出错-这种错误往往不用处理 只是知道出错了，应该会在其他地方处理");
			errorMessage = "下载出错-这种错误往往不用处理 只是知道出错了，应该会在其他地方处理";
			break;
		case 5:
			InKeLog.logInfo("AccoDownloadJob", "onError:关闭输出流失败");
			errorMessage = "关闭输出流失败";
			break;
		// Codes 6 and 7 also show a toast, which works because onError is reached from
		// onPostExecute on the main thread.
		case 6:
			InKeLog.logInfo("AccoDownloadJob", "onError:SD卡不可用");
			errorMessage = "SD卡不可用";
			// 因为是SD卡不可用出错,这里就Toast提示一下
			ToastHelper.show(StringUtils.getString(R.string.acco_download_sdcard_unavailable));
			break;
		case 7:
			InKeLog.logInfo("AccoDownloadJob", "onError:SD卡存储空间不足");
			errorMessage = "SD卡存储空间不足";
			// 因为是SD卡不足出错,这里就Toast提示一下
			ToastHelper.show(StringUtils.getString(R.string.acco_download_no_memory));
			break;
		default:
			InKeLog.logInfo("AccoDownloadJob", "onError:未知错误");
			errorMessage = "未知错误";
			break;
		}
		// Listeners receive the track id, the raw code, the message and the last progress value.
		mainHandler.post(new Runnable() {
			public void run() {
				if ((searchListener != null) && searchListener.get() != null) {
					searchListener.get().onError(model.track.id, whichError, errorMessage, progress);
				}
				if ((downloadedTaskListener != null) && downloadedTaskListener.get() != null) {
					downloadedTaskListener.get().onError(model.track.id, whichError, errorMessage, progress);
				}
			}
		});
	}

	public void setDownloadedTaskListener(StatusCallback listener) {
		downloadedTaskListener = new WeakReference<StatusCallback>(listener);
	}

	public int getState() {
		return state;
	}

	public int getProgress() {
		return progress;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Each call creates a new task and replaces downloadTask, so cancelTask can only stop the most
	 * recent one. AsyncTask runs onPreExecute, and thus onTaskStarted, on the calling thread
	 * before execute returns.
	 */
	public void startTask() {
		downloadTask = new AccoDownloadTask(this.model, this);

		// From Honeycomb on, the shared AccessTokenTask pool is used, so several downloads can run
		// at once instead of queuing on AsyncTask's default serial executor.
		if (DeviceInfo.isHoneycombOrLater()) {
			downloadTask.executeOnExecutor(AccessTokenTask.threadPool);
		} else {
			downloadTask.execute();
		}

		// Lyric loading runs alongside the audio download; its outcome is only logged and does not
		// affect state or listeners.
		boolean isAccoHasLyric = AccoDownloadUtil.hasLyric(this.model);
		InKeLog.logInfo("AccoDownloadJob", "startTask:isAccoHasLyric:" + isAccoHasLyric);
		if (isAccoHasLyric) {
			// hasLyric has already ensured the type is exactly lrc or drc, so one of these
			// branches runs.
			if (model.track.lyric.type.equals("lrc")) {
				LrcLoader.getInstance(InKeApplication.getInstance()).loadFile(AccoDownloadUtil.getLrcUrl(this.model), new FileLoadListener() {

					@Override
					public void onFileLoaded(String fileLocalPath) {
						InKeLog.logInfo("AccoDownloadJob", "startTask:lrc" + ":onFileLoadComplete:fileLocalPath:" + fileLocalPath);
					}
				});
			} else if (model.track.lyric.type.equals("drc")) {
				DrcFileLoader.getInstance(InKeApplication.getInstance()).loadFile(AccoDownloadUtil.getDrcUrl(this.model), new FileLoadListener() {

					@Override
					public void onFileLoaded(String fileLocalPath) {
						InKeLog.logInfo("AccoDownloadJob", "startTask:drc" + ":onFileLoadComplete:fileLocalPath:" + fileLocalPath);
					}
				});
			}
		}
	}

	public void cancelTask() {
		try {
			if (downloadTask != null) {
				// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no finish
				// or error callback follows and state keeps its last value.
				downloadTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached from onPostExecute on the main thread when the task returns 0.
	 */
	public void onDownloadFinish() {
		InKeLog.logInfo("AccoDownloadJob", "onDownloadFinish:下载完成");
		state = 3;
		// Renames the .tmp file to its final name inside the download root; the outcome is only
		// logged, and listeners are told of the finish either way.
		boolean renameSuccess = FileUtil.renameFile(AccoDownloadUtil.getDownloadRoot(), AccoDownloadUtil.getAudioDownloadTmpFileName(this.model),
				AccoDownloadUtil.getAudioDownloadFileName(this.model), true);
		InKeLog.logInfo("AccoDownloadJob", "onDownloadFinish:success:" + renameSuccess);
		if ((searchListener != null) && (searchListener.get() != null)) {
			searchListener.get().onFinish(this.model.track.id);
		}
		if ((downloadedTaskListener != null) && (downloadedTaskListener.get() != null)) {
			downloadedTaskListener.get().onFinish(this.model.track.id);
		}
		// The manager is notified last, after both listeners.
		AccompanyDownloadManager.getInstance().onDownloadFinish(this);
	}

	/**
	 * Removes the audio at its final path and, for lrc or drc lyrics, both the cached lyric file
	 * and its temp file; each delete result is only logged.
	 */
	public void deleteFile() {
		boolean isAccoAvailable = AccoDownloadUtil.isModelValid(this.model);
		InKeLog.logInfo("AccoDownloadJob", "deleteFile:isAccoAvailable:" + isAccoAvailable);
		if (isAccoAvailable) {
			File accoFile = new File(AccoDownloadUtil.getAudioDownloadPath(this.model));
			boolean isDeleted = accoFile.delete();
			InKeLog.logInfo("AccoDownloadJob", "deleteFile:audioDelSuccess:" + isDeleted);

			boolean isAccoHasLyric = AccoDownloadUtil.hasLyric(this.model);
			InKeLog.logInfo("AccoDownloadJob", "deleteFile:isAccoHasLyric:" + isAccoHasLyric);
			if (isAccoHasLyric) {
				if(model.track.lyric.type.equals("lrc")){
					LrcFileCache lrcFileCache = new LrcFileCache(InKeApplication.getInstance());
					String url = AccoDownloadUtil.getLrcUrl(this.model);
					InKeLog.logInfo("AccoDownloadJob", "deleteFile:lrc:url:" + url);
					File lrcLocalFile = lrcFileCache.getFile(url);
					File tmpFile = lrcFileCache.getTmpFile(url);
					InKeLog.logInfo("AccoDownloadJob", "deleteFile:lrc:删除歌词文件:" + lrcLocalFile.delete());
					InKeLog.logInfo("AccoDownloadJob", "deleteFile:lrc:删除临时歌词文件:" + tmpFile.delete());
				}else if(model.track.lyric.type.equals("drc")){
					DrcFileCache drcFileCache = new DrcFileCache(InKeApplication.getInstance());
					String url = AccoDownloadUtil.getDrcUrl(this.model);
					InKeLog.logInfo("AccoDownloadJob", "deleteFile:drc:url:" + url);
					File drcLocalFile = drcFileCache.getFile(url);
					File tmpFile = drcFileCache.getTmpFile(url);
					InKeLog.logInfo("AccoDownloadJob", "deleteFile:drc:删除歌词文件:" + drcLocalFile.delete());
					InKeLog.logInfo("AccoDownloadJob", "deleteFile:drc:删除临时歌词文件:" + tmpFile.delete());
				}
			}
		}
	}

	/**
	 * One runnable shared by every progress post of this job.
	 */
	private Runnable progressRunnable = new Runnable() {
		public void run() {
			if ((searchListener != null) && searchListener.get() != null) {
				// 更新相关的下载进度
				searchListener.get().onProgress(model.track.id, progress);
			}
			if ((downloadedTaskListener != null) && downloadedTaskListener.get() != null) {
				// 更新相关的下载进度
				downloadedTaskListener.get().onProgress(model.track.id, progress);
			}
		}
	};
	/**
	 * Static and bound to the main looper, so every job posts to the UI thread whichever thread
	 * calls it.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
