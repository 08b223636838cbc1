/*
 * Declares admin operations for a live room: adding and removing an admin, an enabled flag,
 * membership checks, the cached admin list and its limit, and a refresh from the server.
 */
package com.quavatro.ingkee.v1.chat.model.admin;

import android.content.Context;

import com.quavatro.ingkee.entity.user.UserModel;

import java.util.ArrayList;

public interface AdminManager {
	void removeAdmin(int uid, String live);

	void addAdmin(Context c, int uid, String live);

	void setAdminEnabled(boolean enabled);

	boolean isAdminEnabled();

	boolean isAdmin(int uid);

	ArrayList<UserModel> getAdmins();

	int getAdminLimit();

	void refreshAdmins();

}
