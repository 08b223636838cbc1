/*
 * Single callback that delivers a list of HallAreaModel entries.
 */
package com.quavatro.ingkee.ui.main.contract;

import com.quavatro.ingkee.v1.chat.model.hall.HallAreaModel;

import java.util.ArrayList;

public interface HallMessageCallback {
    void onMessages(ArrayList<HallAreaModel> items);
}
