/*
 * Holds a list of UserModel entries in its users field.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;

import java.util.ArrayList;

public class LiveUsersResultModel extends BaseModel {
    public ArrayList<UserModel> users;
}
