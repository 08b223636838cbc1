/*
 * User search result: an int total plus the matched entries as RecommendUserModel objects.
 */
package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

/**
 * 用户搜索结果
 *
 */
public class SearchUserResultModel extends BaseModel {
	public int total;
	public ArrayList<RecommendUserModel> users;
}
