/*
 * A downloadable accompaniment row that keeps AccoBaseCell's click and download behaviour and adds
 * a long press that offers to delete the track through AccoDeletePopup.
 */
package com.quavatro.ingkee.v1.ui.view.room.acco.cell;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.growingio.android.sdk.agent.VdsAgent;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.acco.AccoModel;
import com.quavatro.ingkee.v1.ui.cell.CellCallback;
import com.quavatro.ingkee.v1.ui.view.room.acco.popup.AccoDeletePopup;

public class AccoCell extends AccoBaseCell implements
        View.OnLongClickListener,
        CellCallback<AccoModel> {

    public AccoCell(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        InKeLog.logInfo("AccoCell", "longclick:" + model);
        // Without a bound model there is nothing to delete, and returning true still consumes the
        // press.
        if (model == null) return true;

        AccoDeletePopup popup = new AccoDeletePopup(getContext(), model);
        if (!(popup instanceof PopupWindow)) {
            // BOTTOM | CENTER_HORIZONTAL is 80 | 1 = 81, the same bottom-centre placement that
            // AccoDownloadedCell passes as a literal.
            popup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            VdsAgent.showAtLocation((PopupWindow) popup, this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // Returning false leaves the long press unconsumed, so the platform can still deliver the
        // click on release.
        return false;
    }
}
