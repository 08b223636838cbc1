/*
 * Declares access to a list of HallAreaModel items, with removal by position and moving an item.
 */
package com.quavatro.ingkee.model.home;

import com.quavatro.ingkee.v1.chat.model.hall.HallAreaModel;

import java.util.ArrayList;

public interface ChatHallManager {
    ArrayList<HallAreaModel> getChatHallItems();

    void removeHallItem(int position);

    void moveHallItem(int fromPos, int toPos);
}
