package com.quavatro.ingkee.v1.ui.view.main.hall.adapter;

import android.app.Activity;

import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

/**
 * Base of the hall list adapters: rows are HallItemModels, and the owning page hears when the
 * number of rows changes.
 */
public abstract class HallBaseAdapter extends ArrayListAdapter<HallItemModel> {

    /** The hall pages' row-count listener; hot and follow adapters take it alike. */
    public interface OnCountChangedListener extends HallHotAdapter.OnCountChangedListener {
    }

    public HallBaseAdapter(Activity activity) {
        super(activity);
    }
}
