/*
 * Declares loaders that deliver HallItemModel lists through a ResultCallback: the whole list, the
 * list with an extra HallFileCallback, one category by id, or one page of a category.
 */
package com.quavatro.ingkee.model.home;

import com.quavatro.ingkee.event.HallFileCallback;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.model.ResultCallback;

import java.util.ArrayList;

public interface HallListLoader {
    void loadHallList(ResultCallback<ArrayList<HallItemModel>> callback);
    void loadHallListWithCallback(ResultCallback<ArrayList<HallItemModel>> callback, HallFileCallback hallFileCallback);
    void loadHallCategory(int categoryId, ResultCallback<ArrayList<HallItemModel>> callback);
    void loadHallPage(int page, int categoryId, ResultCallback<ArrayList<HallItemModel>> callback);
}
