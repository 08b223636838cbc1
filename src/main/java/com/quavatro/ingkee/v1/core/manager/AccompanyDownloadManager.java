/*
 * Keeps the app-wide set of accompaniment download jobs keyed by track id, plus two model lists:
 * finished downloads and ones still pending. On first use it rebuilds both lists, and a job for
 * each saved model, from the list stored on disk. Each model is sorted by whether its audio is
 * already present. Adding, finishing and removing a task each update the lists and the job map.
 * Finishing and removing also rewrite the saved list, and all three broadcast a numeric message
 * through NotifyManager.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.util.SparseArray;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.accodownload.AccoDownloadJob;
import com.quavatro.ingkee.common.accodownload.AccoDownloadUtil;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.acco.AccoModel;
import com.quavatro.ingkee.entity.acco.AccompanyListModel;
import com.quavatro.ingkee.notify.NotifyManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

import java.util.ArrayList;

/**
 * 伴奏下载任务管理
 */

public class AccompanyDownloadManager {
    /**
     * Created on the first getInstance call, whose constructor does the disk read, so that first
     * call pays the load cost.
     */
    private static AccompanyDownloadManager instance;
    /*记录任务*/
    private SparseArray<AccoDownloadJob> downloadJobs = new SparseArray<AccoDownloadJob>();

    /**
     * The job map holds jobs for pending and downloaded models alike, so its size minus this
     * list's size gives the in-progress count. The union of these two lists, pending first, is
     * what gets written to disk.
     */
    private ArrayList<AccoModel> downloadedAccos = new ArrayList<AccoModel>();
    private ArrayList<AccoModel> pendingAccos = new ArrayList<AccoModel>();

    private AccompanyDownloadManager() {
        /*加载本地缓存*/
        this.loadLocalAccos();
    }

    public static AccompanyDownloadManager getInstance() {
        if (instance == null) {
            instance = new AccompanyDownloadManager();
        }
        return instance;
    }

    private void loadLocalAccos() {
        // Reads the list written by onDownloadFinish and removeAccompany; a null or empty result
        // means nothing has been saved yet.
        AccompanyListModel localAccoList = (AccompanyListModel) AppUtils2.readObject(AppUtils2.getAccompanyListPath());
        if (localAccoList == null || AppUtils.isListEmpty(localAccoList.results)) {
            InKeLog.logInfo("AccoDownloadMananger", "init:还没有已下载的伴奏");
        } else {
            InKeLog.logInfo("AccoDownloadMananger", "init:有已下载的伴奏:model.results.size:" + localAccoList.results.size());
            for (AccoModel model : localAccoList.results) {
                AccoDownloadJob job = new AccoDownloadJob(model);

                boolean isAccoValid = AccoDownloadUtil.isAudioDownloaded(model);
                InKeLog.logInfo("AccoDownloadMananger", "init:isAccoHasAudioData:" + isAccoValid);
                // Models whose audio check passes get state 3 and go to downloadedAccos; the rest
                // get state 0 and go to pendingAccos.
                int jobState = isAccoValid ? 3 : 0;
                job.setState(jobState);

                if (isAccoValid) {
                    this.downloadedAccos.add(model);
                } else {
                    this.pendingAccos.add(model);
                }
                // If the same track id appears twice in the saved list, the later job replaces the
                // earlier one in the map while both models stay in the lists.
                downloadJobs.put(model.track.id, job);
            }
        }
        InKeLog.logInfo("AccoDownloadMananger", "init:mDownloadJobs.size:" + this.downloadJobs.size());
    }

    public AccoDownloadJob getDownloadTask(int id) {
        InKeLog.logInfo("AccoDownloadMananger", "getDownloadTask:trackId:" + id);
        // Returns null when no job exists for that track id.
        AccoDownloadJob job = downloadJobs.get(id);
        return job;
    }

/*下载完成後保存*/
    public void onDownloadFinish(AccoDownloadJob job) {
        InKeLog.logInfo("AccoDownloadMananger", "onAccompanyDownloadFinish:job:" + job);
        if (job == null) {
            return;
        }
        AccompanyListModel data = new AccompanyListModel();
        // The finished model goes to the front of the downloaded list and leaves pending. Example:
        // pending [B, C] and downloaded [A] become pending [C] and downloaded [B, A], saved as [C,
        // B, A].
        downloadedAccos.add(0, job.getModel());
        pendingAccos.remove(job.getModel());
        ArrayList<AccoModel> mergedList = new ArrayList<AccoModel>();
        mergedList.addAll(pendingAccos);
        mergedList.addAll(downloadedAccos);

        data.results = mergedList;
        AppUtils2.writeObject(AppUtils2.getAccompanyListPath(), data);
        NotifyManager.getInstance().sendMessage(3007, 0, 0, null);
    }

    public void removeAccompany(AccoModel model) {
        InKeLog.logInfo("AccoDownloadMananger", "removeDownloadedAccompany:accoModel:" + model);
        if (model == null) {
            return;
        }

        // Local files are cancelled and deleted only for models that pass isModelValid and have a
        // job. The model is then dropped from both lists and the map either way.
        boolean isModelValid = AccoDownloadUtil.isModelValid(model);
        if (isModelValid) {/*删除本地文件*/
            InKeLog.logInfo("AccoDownloadMananger", "removeDownloadedAccompany:删除本地文件");
            AccoDownloadJob job = downloadJobs.get(model.track.id);
            if (job != null) {
                job.cancelTask();
                job.deleteFile();
            }
        }
        AccompanyListModel localAccoList = new AccompanyListModel();

        /*list移除*/
        downloadedAccos.remove(model);
        pendingAccos.remove(model);
        downloadJobs.remove(model.track.id);
        // The saved list is rebuilt from what remains, pending first, so the next load sees the
        // removal.
        ArrayList<AccoModel> mergedList = new ArrayList<AccoModel>();
        mergedList.addAll(pendingAccos);
        mergedList.addAll(downloadedAccos);

        localAccoList.results = mergedList;
        AppUtils2.writeObject(AppUtils2.getAccompanyListPath(),
                localAccoList);
        NotifyManager.getInstance().sendMessage(3008, 0, 0, null);
    }

    /**
     * Counts jobs not yet finished; for example, 7 jobs with 3 downloaded gives 4.
     */
    private int getDownloadingCount() {
        return downloadJobs.size() - downloadedAccos.size();
    }

    /*添加下载任务,超过上限时提示并返回null*/
    public AccoDownloadJob addDownloadTask(AccoModel model) {
        // The saved list is not rewritten here, only on finish or remove, so a task added but
        // never finished is not persisted. The returned job is not started by this method.
        InKeLog.logInfo("AccoDownloadMananger", "addDownloadTask:model:" + model);

        boolean isModelValid = AccoDownloadUtil.isModelValid(model);
        if (!isModelValid) {
            return null;
        }

        int downloadJobCount = getDownloadingCount();
        // The cap is 5: with 5 in progress the user gets a toast and null; at 4 the task is
        // accepted, making 5.
        if (downloadJobCount >= 5) {
            ToastHelper.show(StringUtils.getString(R.string.acco_download_max));
            return null;
        }
        pendingAccos.add(model);
        AccoDownloadJob job = new AccoDownloadJob(model);
        // A fresh job replaces any existing job with the same track id, and the model is appended
        // to pending without a duplicate check.
        downloadJobs.put(model.track.id, job);
        /*发送任务已添加的通知*/
        NotifyManager.getInstance().sendMessage(3012, 0, 0, null);
        return job;
    }

    /**
     * Both getters return the live lists, not copies, so changes made by a caller alter the
     * manager's state and what is saved next.
     */
    public ArrayList<AccoModel> getDownloadedAccos() {
        return downloadedAccos;
    }

    public ArrayList<AccoModel> getPendingAccos() {
        return pendingAccos;
    }
}
