/*
 * A search-result row for an accompaniment track with the same bind, click and job-callback flow
 * as AccoBaseCell but a richer progress display. While a download runs, the button hides and a
 * container holding a percentage label and an AccoDownloadView bar takes its place. bindItem fills
 * in the text and, if AccompanyDownloadManager already has a job for the track, attaches the cell
 * through bindJob and paints the job's state. The job callbacks repaint the row only for the bound
 * track id. Subclasses override bindJob, the one hook, to choose which listener slot on the job
 * the cell occupies.
 */
package com.quavatro.ingkee.v1.ui.view.room.acco.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.accodownload.AccoDownloadJob;
import com.quavatro.ingkee.common.accodownload.AccoDownloadUtil;
import com.quavatro.ingkee.common.callback.StatusCallback;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DateUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.acco.AccoModel;
import com.quavatro.ingkee.v1.core.manager.AccompanyDownloadManager;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.cell.CellCallback;
import com.quavatro.ingkee.v1.ui.widget.AccoDownloadView;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class AccoSearchCell extends CustomBaseViewRelative implements View.OnClickListener, StatusCallback,
        CellCallback<AccoModel> {
    protected View lineMarker;
    protected TextView nameText;
    protected TextView singerText;
    protected TextView durationText;

    protected TextView downloadText;
    protected TextView progressText;
    protected TextView errText;

    protected View progressContainer;
    protected AccoDownloadView progressView;

    /**
     * The track last bound by bindItem; a null argument leaves it unchanged, and the callbacks and
     * onClick dereference it.
     */
    protected AccoModel model;

    public AccoSearchCell(Context context) {
        super(context);
    }

    /**
     * Uses the same state mapping as AccoBaseCell: 0 is idle, 2 is progress, 3 is done and 4
     * breaks to the error painting, while other codes only log. job may be null only together with
     * code 0.
     */
    private void setStatus(int status, AccoDownloadJob job) {
        InKeLog.logInfo("AccoSearchCell", "setStatus:status:" + status);
        switch (status) {
            default:
                InKeLog.logInfo("AccoSearchCell", "setStatus:未知状态");
                return;
            case 0:
                InKeLog.logInfo("AccoSearchCell", "setStatus:还未开始");
                showIdle();
                return;
            case 2:
                InKeLog.logInfo("AccoSearchCell", "setStatus:下载中");
                showProgress(job.getProgress());
                return;
            case 3:
                InKeLog.logInfo("AccoSearchCell", "setStatus:下载完成");
                showDone();
                return;
            case 4:
                break;
        }
        InKeLog.logInfo("AccoSearchCell", "setStatus:下载出错");
        showError(job.getErrorMessage(), job.getProgress());
    }

    /**
     * Stores the track as RoomManager's current accompaniment and posts message 3009 carrying the
     * model; a null model only shows the invalid-info toast.
     */
    private void insertSong(AccoModel accoModel) {
        InKeLog.logInfo("AccoSearchCell", "insertSong:acco:" + accoModel);
        if (accoModel == null) {
            ToastHelper.show(StringUtils.getString(R.string.acco_info_invalid, new Object[0]));
            return;
        }
        RoomManager.getInstance().accoModel = accoModel;
        MessageCenter.getInstance().sendMessage(3009, 0, 0, accoModel);
    }

    /**
     * Brings back the download button and hides the progress container so a tap can retry, and
     * puts the job's message into errText.
     */
    private void showError(String message, int progress) {
        lineMarker.setBackgroundColor(context.getResources().getColor(R.color.acco_line_marker));
        downloadText.setText(StringUtils.getString(R.string.acco_download, new Object[0]));
        downloadText.setBackgroundResource(R.drawable.shape_bg_acco_download);
        downloadText.setTextColor(context.getResources().getColor(R.color.acco_download_btn));
        downloadText.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(GONE);
        errText.setText(message);
    }

    private void showIdle() {
        lineMarker.setBackgroundColor(context.getResources().getColor(R.color.acco_line_marker));
        downloadText.setText(StringUtils.getString(R.string.acco_download, new Object[0]));
        downloadText.setBackgroundResource(R.drawable.shape_bg_acco_download);
        downloadText.setTextColor(context.getResources().getColor(R.color.acco_download_btn));
        downloadText.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(GONE);
        errText.setText("");
    }

    /**
     * Unlike AccoBaseCell, the done look keeps the red marker and switches the button to the
     * choose label and done background.
     */
    private void showDone() {
        lineMarker.setBackgroundColor(context.getResources().getColor(R.color.acco_line_redmarker));
        downloadText.setText(StringUtils.getString(R.string.acco_cell_btn_choose, new Object[0]));
        downloadText.setBackgroundResource(R.drawable.shape_bg_acco_download_done);
        downloadText.setTextColor(context.getResources().getColor(R.color.acco_choose_btn));
        downloadText.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(GONE);
        errText.setText("");
    }

    /**
     * Hides the button and shows the progress container in its place. The label and the bar get
     * the same value, so 65 shows 65% and sets the bar to 65.
     */
    private void showProgress(int progress) {
        lineMarker.setBackgroundColor(context.getResources().getColor(R.color.acco_line_redmarker));
        downloadText.setBackgroundResource(R.drawable.shape_bg_acco_download);
        downloadText.setTextColor(context.getResources().getColor(R.color.acco_download_btn));
        downloadText.setVisibility(GONE);
        progressContainer.setVisibility(View.VISIBLE);
        progressText.setText(progress + "%");
        progressView.setProgress(progress);
        errText.setText("");
    }

    /**
     * Finds the child views of acco_cell, including the progress container and bar. bindItem, the
     * painters and the callbacks rely on these fields, so this must run first.
     */
    @Override
    protected void initViews() {
        lineMarker = findViewById(R.id.line_marker);
        nameText = ((TextView) findViewById(R.id.txt_acco_name));
        singerText = ((TextView) findViewById(R.id.txt_acco_singername));
        durationText = ((TextView) findViewById(R.id.txt_acco_duration));
        downloadText = ((TextView) findViewById(R.id.txt_download));
        progressText = ((TextView) findViewById(R.id.txt_download_progress));
        errText = ((TextView) findViewById(R.id.txt_acco_err));
        errText.setVisibility(GONE);
        progressContainer = findViewById(R.id.download_progress_container);
        progressView = ((AccoDownloadView) findViewById(R.id.progress_view));
        setOnClickListener(this);
    }

    /**
     * On job start the row resets to 0% progress, but only when the id matches the bound track, so
     * a job still reporting to this cell after a rebind has no effect.
     */
    @Override
    public void onStateChanged(int id) {
        InKeLog.logInfo("AccoSearchCell", "onTaskStarted:trackId:" + id);
        if (id == model.track.id) showProgress(0);
    }

    /**
     * Only the label and the bar change; the container is visible only if an earlier showProgress
     * made it so.
     */
    @Override
    public void onProgress(int id, int progress) {
        InKeLog.logInfo("AccoSearchCell", "onProgressUpdated:trackId:" + id + "progress:" + progress);
        if (id == model.track.id) {
            progressText.setText(progress + "%");
            progressView.setProgress(progress);
        }
    }

    @Override
    public void onError(int id, int errCode, String errMsg, int progress) {
        InKeLog.logInfo("AccoSearchCell", "onTaskError:errCode:" + errCode + "errMsg:" + errMsg + "trackId:" + id);
        if (id == model.track.id) showError(errMsg, progress);
    }

    /**
     * By default the cell becomes the job's search listener. bindItem calls this before painting
     * the job's state, and onClick calls it before starting a new job.
     */
    protected void bindJob(AccoDownloadJob job) {
        job.setSearchListener(AccoSearchCell.this);
    }

    @Override
    public void bindItem(AccoModel accoModel, int position) {
        InKeLog.logInfo("AccoSearchCell", "onGetData:model:" + accoModel);
        if (accoModel == null) return;
        this.model = accoModel;
        nameText.setText(this.model.track.name);
        singerText.setText(this.model.track.singer.name);
        // formatDuration receives the length times 1000, so 215 is passed as 215000.
        String str = DateUtil.formatDuration(1000 * this.model.track.audio.length);
        durationText.setText(str);
        // An existing job for the track id is attached through bindJob and decides the painting;
        // with no job the row shows idle.
        AccoDownloadJob job = AccompanyDownloadManager.getInstance().getDownloadTask(accoModel.track.id);
        if (job != null) {
            bindJob(job);
            setStatus(job.getState(), job);
            return;
        }
        setStatus(0, null);
    }

    @Override
    public void onFinish(int id) {
        InKeLog.logInfo("AccoSearchCell", "onTaskFinish:trackId:" + id);
        if (id == model.track.id) showDone();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acco_cell;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        boolean available= AccoDownloadUtil.isModelValid(model);
        InKeLog.logInfo("AccoSearchCell", "onClick:acco:" + model + "isAccoAvailable:" + available );
        // The tap does nothing unless AccoDownloadUtil accepts the model.
        if (available) {
            int state;
            AccoDownloadJob job = AccompanyDownloadManager.getInstance().getDownloadTask(model.track.id);
            InKeLog.logInfo("AccoSearchCell", "onClick:job:" + job);
            if (job != null) {
                state = job.getState();
                InKeLog.logInfo("AccoSearchCell", "onClick:status:" + state);
                // Case 0 falls through into case 4, so both log and restart the existing job. Case
                // 2 ignores the tap, case 3 selects the song and any other state only logs, and
                // every path returns without asking the manager for a new job.
                switch (state) {
                    default:
                        InKeLog.logInfo("AccoSearchCell", "onClick:未知状态");
                        break;
                    case 0:
                        InKeLog.logInfo("AccoSearchCell", "onClick:还未开始");
                    case 4:
                        InKeLog.logInfo("AccoSearchCell", "onClick:下载出错");
                        job.startTask();
                        break;
                    case 2:
                        InKeLog.logInfo("AccoSearchCell", "onClick:下载中");
                        break;
                    case 3:
                        InKeLog.logInfo("AccoSearchCell", "onClick:下载完成");
                        insertSong(this.model);
                        break;
                }
                return;
            }
            // With no job yet, the manager creates one, bindJob attaches the cell and the job
            // starts at once; a null return does nothing.
            AccoDownloadJob downloadJob = AccompanyDownloadManager.getInstance().addDownloadTask(this.model);
            InKeLog.logInfo("AccoSearchCell", "onClick:downloadJob:" + downloadJob);
            if (downloadJob != null) {
                bindJob(downloadJob);
                downloadJob.startTask();
            }

        }
    }
}
