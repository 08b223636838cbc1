/*
 * Downloads one accompaniment audio file on an AsyncTask background thread into the model's .tmp
 * path and returns a result code. onPreExecute tells the job the task has started, download
 * streams the HTTP entity into the file while reporting percentages to the job, and onPostExecute
 * sends 0 to job.onDownloadFinish and any other code to job.onError.
 */
package com.quavatro.ingkee.common.accodownload;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.FileUtil;
import com.quavatro.ingkee.common.util.http.HttpClientHelper;
import com.quavatro.ingkee.entity.acco.AccoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class AccoDownloadTask extends AsyncTask<Void, Long, Integer> {

	private AccoModel model;
	private String tempPath;
	private AccoDownloadJob job;

	public AccoDownloadTask(AccoModel model, AccoDownloadJob job) {
		this.model = model;
		this.job = job;
	}

	protected Integer download(Void... params) {
		// 检测应用程序的SD卡的根路径是否被创建
		long length_total = 0;
		// Creates the download root if it does not exist yet.
		File newPath = new File(AccoDownloadUtil.getDownloadRoot());
		if (!newPath.exists()) {
			newPath.mkdirs();
		}
		// 检测SD卡是否可用
		if (FileUtil.getAvailableSpace(AccoDownloadUtil.getDownloadRoot()) <= length_total) {

			// length_total is still 0 here, so this returns 6 only when no space at all is
			// available.
			return 6;
		}
		InputStream input = null;
		FileOutputStream fos = null;
		// 创建用于保存的文件
		tempPath = AccoDownloadUtil.getAudioDownloadTmpPath(model);
		File f = new File(tempPath);
		InKeLog.logInfo("AccoDownloadTask", "f.exists():" + f.exists());
		// A leftover temp file from an earlier attempt is removed so the download starts from an
		// empty file.
		if (f.exists()) {

			boolean deleteSuccess = f.delete();

			InKeLog.logInfo("AccoDownloadTask", "delete:" + deleteSuccess);
		}
		try {
			f.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
			return 2;
		}
		// 创建输出流
		try {
			fos = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		}

		// 已下载的文件大小
		long current = 0;
		try {
			String downloadUrl = AccoDownloadUtil.getAudioDownloadUrl(model);
			InKeLog.logInfo("AccoDownloadTask", "downloadUrl:" + downloadUrl);
			if (TextUtils.isEmpty(downloadUrl)) {
				return 4;
			}
			HttpEntity httpPlayInfo = HttpClientHelper.getEntity(downloadUrl);
			// 输入流
			input = httpPlayInfo.getContent();
			// 获取要下载的文件长度
			long length = httpPlayInfo.getContentLength();
			length_total = length;
			InKeLog.logInfo("AccoDownloadTask", "length:" + length_total);
			// 文件长度必须大于0
			if (length_total <= 0) {
				// An unknown length (HttpClient reports a negative value) is treated as empty
				// content, because the percentage below divides by it.
				return 1;
			}

			long storage = FileUtil.getAvailableSpace(AccoDownloadUtil.getDownloadRoot());
			InKeLog.logInfo("AccoDownloadTask", "storage:" + storage + " length:" + length_total);
			InKeLog.logInfo("AccoDownloadTask", "storage:downloadRoot:" + AccoDownloadUtil.getDownloadRoot());
			// Fails with 7 when the file would not fit in the space left.
			if (length_total > storage) {

				return 7;
			}

			byte buffer[] = new byte[1024];
			// 已读出文件大小的标记
			int readsize = 0;
			// 记录进度的整型，只增不减
			int p = 0;
			while ((readsize = (input.read(buffer))) != -1) {
				if (fos != null) {
					// 写入到文件中
					fos.write(buffer, 0, readsize);
				}
				// 记录目前已经下载完成的文件大小
				current += readsize;
				// Percent is rounded down: 51,200 of 102,400 bytes gives 50, while the first 1,024
				// bytes of a 2,000,000-byte file give 0, which the job ignores.
				int percent = (int) ((float) (current * 100) / (float) length);
				if (percent > p) {
					p = percent;
				}

				job.onProgressUpdated(current, length, (long) p);
			}
			// 0 is the success code that handleResult passes to onDownloadFinish.
			int c = 0;

			return c;
		} catch (Exception e) {
			e.printStackTrace();
			job.onException(e);
			return -1;
		} finally {
			// 流关闭
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A return from finally overrides any earlier return, so a failed flush or close turns
			// even a completed download or -1 into 5.
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 5;
			}
		}
	}

	/**
	 * Only 0 counts as success; every other code, including -1 and 5, goes to onError.
	 */
	protected void handleResult(Integer result) {
		super.onPostExecute(result);
		switch (result) {
		case 0:
			job.onDownloadFinish();
			break;
		default:
			job.onError(result);
			break;
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {

		return download(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		handleResult(result);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		InKeLog.logInfo("AccoDownloadTask", "onPreExecute");
		// Runs on the main thread before doInBackground, so listeners see the started state first.
		job.onTaskStarted();
	}

}
