/*
 * Response with int total and start values plus a list of UserFollowingOrFanModel users.
 */
package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

public class UserFollowingOrFanListModel extends BaseModel {
	public int total;
	public int start;
	public ArrayList<UserFollowingOrFanModel> users;
}
