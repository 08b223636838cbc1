/*
 * Response model for recent notifications: a total count and the list of NotifyUserModel entries.
 */
package com.quavatro.ingkee.entity.notify;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

public class NotifyRecentResultModel extends BaseModel {
    public int total;
    public ArrayList<NotifyUserModel> recent;
}
