/*
 * Adapts hall items for a list. It picks a holder for each row from that item's own type field
 * and, after every data change, tells an optional listener the new item count.
 */
package com.quavatro.ingkee.ui.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;
import com.quavatro.ingkee.v1.ui.view.main.hall2.HallLiveBigPicHolder;
import com.quavatro.ingkee.ui.main.hall.HallSpecialCell;

public class HomeHallHotAdapter extends ArrayListAdapter<HallItemModel> {
    private CountChangeListener listener;

    public interface CountChangeListener {
        void onCountChanged(int i);
    }

    public HomeHallHotAdapter(Activity context) {
        super(context);
    }

    public void setListener(CountChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected ItemHolder<HallItemModel> createViewHolder(int position, LayoutInflater inflater) {
        InKeLog.logDebug("HomeHallHotAdapter", "onCreateViewHolder:position:" + position);
        // Type 1 uses the special cell. Type 0 and any other type use the big-picture holder,
        // always created with the hot tag.
        switch (getItemViewType(position)) {
            case 0:
                return new HallLiveBigPicHolder(this.activity, inflater, "hot");
            case 1:
                return new HallSpecialCell(inflater, "hot");
            default:
                return new HallLiveBigPicHolder(this.activity, inflater, "hot");
        }
    }

    public int getItemViewType(int position) {
        HallItemModel data = getItem(position);
        // A missing item falls back to type 0, the big-picture layout.
        if (data != null) {
            return data.type;
        }
        return 0;
    }

    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        InKeLog.logDebug("HomeHallHotAdapter", "notifyDataSetChanged");
        // The listener is optional. The count is read after super so it reflects the new data.
        if (this.listener != null) {
            this.listener.onCountChanged(getCount());
        }
    }
}
