/*
 * A list row for one accompaniment track that shows its name, singer and duration and drives its
 * download from a single button. bindItem fills in the text, looks up any existing job in
 * AccompanyDownloadManager by track id, registers the cell as its listener and paints the job's
 * state. The StatusCallback methods then repaint the row as the job reports start, progress, error
 * and finish. A click starts or restarts a download, or, once the job is done, stores the model in
 * RoomManager and posts it through MessageCenter. The bound model lives in one shared field that
 * every callback and the click handler read.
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
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class AccoBaseCell extends CustomBaseViewRelative implements View.OnClickListener,
        StatusCallback, CellCallback<AccoModel> {
    protected View lineMarker;
    protected TextView nameText;
    protected TextView singerText;
    protected TextView durationText;

    protected TextView downloadText;
    protected TextView errText;

    /**
     * The track last bound by bindItem; a null argument to bindItem leaves the previous value in
     * place, and the callbacks and onClick dereference it.
     */
    protected AccoModel model;

    public AccoBaseCell(Context context) {
        super(context);
    }

    /**
     * Maps a job state code onto one of the four painters: 0 is idle, 2 is progress taken from the
     * job, 3 is done and 4 is error with the job's message. Any other code, 1 included, only logs
     * and leaves the row as it was. Only code 0 never touches job, which is why bindItem can pass
     * null together with it.
     */
    private void setStatus(int status, AccoDownloadJob job) {
        InKeLog.logInfo("AccoBaseCell", "setStatus:status:" + status);
        switch (status) {
            default:
                InKeLog.logInfo("AccoBaseCell", "setStatus:未知状态");
                return;
            case 0:
                InKeLog.logInfo("AccoBaseCell", "setStatus:还未开始");
                showIdle();
                return;
            case 2:
                InKeLog.logInfo("AccoBaseCell", "setStatus:下载中");
                showProgress(job.getProgress());
                return;
            case 3:
                InKeLog.logInfo("AccoBaseCell", "setStatus:下载完成");
                showDone();
                return;
            // Case 4 drops out of the switch to the error painting below; every other case has
            // already returned.
            case 4:
        }
        InKeLog.logInfo("AccoBaseCell", "setStatus:下载出错");
        showError(job.getErrorMessage(), job.getProgress());
    }

    /**
     * Makes the track the room's current accompaniment by writing it into the RoomManager
     * singleton and posting message 3009 with the model as payload. A null model shows the
     * invalid-info toast instead and changes nothing.
     */
    private void insertSong(AccoModel accoModel) {
        InKeLog.logInfo("AccoBaseCell", "insertSong:acco:" + accoModel);
        if (accoModel == null) {
            ToastHelper.show(StringUtils.getString(R.string.acco_info_invalid, new Object[0]));
            return;
        }
        RoomManager.getInstance().accoModel = accoModel;
        MessageCenter.getInstance().sendMessage(3009, 0, 0, accoModel);
    }

    /**
     * The four painters share lineMarker and downloadText. Only showProgress uses the red marker
     * and replaces the label with a percentage, only showDone switches to the choose label and
     * done background, and the error look puts the job's message into errText while the others
     * clear it.
     */
    private void showError(String errorMessage, int progress) {
        lineMarker.setBackgroundColor(context.getResources().getColor(R.color.acco_line_marker));
        this.downloadText.setText(StringUtils.getString(R.string.acco_download, new Object[0]));
        this.downloadText.setBackgroundResource(R.drawable.shape_bg_acco_download);
        this.downloadText.setTextColor(context.getResources().getColor(R.color.acco_download_btn));
        this.errText.setText(errorMessage);
    }

    private void showIdle() {
        lineMarker.setBackgroundColor(context.getResources().getColor(R.color.acco_line_marker));
        this.downloadText.setText(StringUtils.getString(R.string.acco_download, new Object[0]));
        this.downloadText.setBackgroundResource(R.drawable.shape_bg_acco_download);
        this.downloadText.setTextColor(context.getResources().getColor(R.color.acco_download_btn));
        this.errText.setText("");
    }

    private void showDone() {
        lineMarker.setBackgroundColor(context.getResources().getColor(R.color.acco_line_marker));
        this.downloadText.setText(StringUtils.getString(R.string.acco_cell_btn_choose, new Object[0]));
        this.downloadText.setBackgroundResource(R.drawable.shape_bg_acco_download_done);
        this.downloadText.setTextColor(context.getResources().getColor(R.color.acco_choose_btn));
        this.errText.setText("");
    }

    /**
     * For example, a progress of 42 shows the label 42%.
     */
    private void showProgress(int progress) {
        lineMarker.setBackgroundColor(context.getResources().getColor(R.color.acco_line_redmarker));
        this.downloadText.setText(progress + "%");
        this.downloadText.setBackgroundResource(R.drawable.shape_bg_acco_download);
        this.downloadText.setTextColor(context.getResources().getColor(R.color.acco_download_btn));
        this.errText.setText("");
    }

    /**
     * Finds the child views of acco_cell. bindItem, the painters and the callbacks all use these
     * fields, so this must run before any of them. The whole cell is its own click target.
     */
    @Override
    protected void initViews() {
        lineMarker = findViewById(R.id.line_marker);
        this.nameText = ((TextView) findViewById(R.id.txt_acco_name));
        this.singerText = ((TextView) findViewById(R.id.txt_acco_singername));
        this.durationText = ((TextView) findViewById(R.id.txt_acco_duration));
        this.downloadText = ((TextView) findViewById(R.id.txt_download));
        this.errText = ((TextView) findViewById(R.id.txt_acco_err));
        this.errText.setVisibility(View.GONE);
        setOnClickListener(this);
    }

    /**
     * On job start the row resets to the 0% progress look, but only when the reported id matches
     * the bound track. Events from a job that still holds this cell after it was rebound to
     * another track are therefore ignored.
     */
    @Override
    public void onStateChanged(int trackId) {
        InKeLog.logInfo("AccoBaseCell", "onTaskStarted:trackId:" + trackId);
        if (trackId == this.model.track.id) showProgress(0);
    }

    /**
     * Only the label text changes; the red marker and style stay as onStateChanged or setStatus
     * painted them.
     */
    @Override
    public void onProgress(int trackId, int progress) {
        InKeLog.logInfo("AccoBaseCell", "onProgressUpdated:trackId:" + trackId + "progress:" + progress);
        if (trackId == this.model.track.id) this.downloadText.setText(progress + "%");
    }

    @Override
    public void onError(int trackId, int errorType, String errorMessage, int progress) {
        InKeLog.logInfo("AccoBaseCell", "onTaskError:errCode:" + errorType + "errMsg:" + errorMessage + "trackId:" + trackId);
        if (trackId == this.model.track.id) showError(errorMessage, progress);
    }

    @Override
    public void bindItem(AccoModel accoModel, int position) {
        InKeLog.logInfo("AccoBaseCell", "onGetData:model:" + accoModel);
        if (accoModel == null) return;
        this.model = accoModel;
        this.nameText.setText(this.model.track.name);
        this.singerText.setText(this.model.track.singer.name);
        // formatDuration receives the audio length times 1000, so a length of 215 is passed as
        // 215000.
        String str = DateUtil.formatDuration(1000 * this.model.track.audio.length);
        this.durationText.setText(str);
        // A job already known for this track id, whatever its state, gets this cell as its search
        // listener and decides the painting; with no job the row shows idle.
        AccoDownloadJob job = AccompanyDownloadManager.getInstance().getDownloadTask(accoModel.track.id);
        if (job != null) {
            job.setSearchListener(this);
            setStatus(job.getState(), job);
            return;
        }
        setStatus(0, null);
    }

    @Override
    public void onFinish(int trackId) {
        InKeLog.logInfo("AccoBaseCell", "onTaskFinish:trackId:" + trackId);
        if (trackId == this.model.track.id) showDone();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acco_cell;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The tap does nothing unless AccoDownloadUtil accepts the bound model.
        boolean isAccoAvailable = AccoDownloadUtil.isModelValid(this.model);
        InKeLog.logInfo("AccoBaseCell", "onClick:acco:" + this.model + "isAccoAvailable:" + isAccoAvailable);
        if (isAccoAvailable) {
            AccoDownloadJob job = AccompanyDownloadManager.getInstance().getDownloadTask(this.model.track.id);
            InKeLog.logInfo("AccoBaseCell", "onClick:job:" + job);
            int i;
            AccoDownloadJob downloadJob;
            if (job != null) {
                i = job.getState();
                InKeLog.logInfo("AccoBaseCell", "onClick:status:" + i);
                // With an existing job, state 2 ignores the tap while downloading and 3 selects
                // the song. States 0 and 4 break out to startTask below, so the same job runs
                // again, and any other state returns untouched.
                switch (i) {
                    case 0:
                        InKeLog.logInfo("AccoBaseCell", "onClick:还未开始");
                        break;
                    case 2:
                        InKeLog.logInfo("AccoBaseCell", "onClick:下载中");
                        return;
                    case 3:
                        InKeLog.logInfo("AccoBaseCell", "onClick:下载完成");
                        insertSong(this.model);
                        return;
                    case 4:
                        break;
                    default:
                        InKeLog.logInfo("AccoBaseCell", "onClick:未知状态");
                        return;
                }
                InKeLog.logInfo("AccoBaseCell", "onClick:下载出错");
                job.startTask();
                return;
            }
            // With no job yet, the manager creates one, the cell listens to it and it starts at
            // once; a null return leaves the tap without effect.
            downloadJob = AccompanyDownloadManager.getInstance().addDownloadTask(this.model);
            InKeLog.logInfo("AccoBaseCell", "onClick:downloadJob:" + downloadJob);
            if (downloadJob != null) {
                downloadJob.setSearchListener(this);
                downloadJob.startTask();
            }

        }
    }
}
