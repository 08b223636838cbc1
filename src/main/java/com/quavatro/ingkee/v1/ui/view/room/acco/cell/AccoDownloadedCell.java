/*
 * A row in the downloaded list that reuses AccoSearchCell's binding, painting and click flow and
 * offers deletion by long press through AccoDeletePopup. It differs in the listener slot it takes
 * on a job: the downloaded-task slot instead of the search slot.
 */
package com.quavatro.ingkee.v1.ui.view.room.acco.cell;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.growingio.android.sdk.agent.VdsAgent;
import com.quavatro.ingkee.common.accodownload.AccoDownloadJob;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.acco.AccoModel;
import com.quavatro.ingkee.v1.ui.cell.CellCallback;
import com.quavatro.ingkee.v1.ui.view.room.acco.popup.AccoDeletePopup;

public class AccoDownloadedCell extends AccoSearchCell implements
        View.OnLongClickListener,
        CellCallback<AccoModel> {

    public AccoDownloadedCell(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setOnLongClickListener(this);
    }

    /**
     * AccoSearchCell calls this hook for every job its bindItem finds and every job its onClick
     * creates. This override registers the cell through the job's downloaded-task listener instead
     * of the search listener.
     */
    @Override
    protected void bindJob(AccoDownloadJob job) {
        job.setDownloadedTaskListener(AccoDownloadedCell.this);
    }

    @Override
    public boolean onLongClick(View v) {
        InKeLog.logInfo("AccoDownloadedCell", "longclick:" + model);
        // With no bound model the press is consumed and no popup opens.
        if (model == null) return true;

        AccoDeletePopup popup = new AccoDeletePopup(getContext(), model);
        if (!(popup instanceof PopupWindow)) {
            popup.showAtLocation(this, 81, 0, 0);
        } else {
            VdsAgent.showAtLocation((PopupWindow) popup, this, 81, 0, 0);
        }
        // True consumes the long press, so no click follows on release. 81 places
        // the popup bottom-centre.
        return true;
    }
}
