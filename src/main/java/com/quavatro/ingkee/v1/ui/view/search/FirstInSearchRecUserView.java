/*
 * A variant of the recommended-user list that uses FirstInRecUserListCell rows, loads its
 * recommendations through UserInfoController with fixed arguments 20 and 2, and hides the
 * inherited change button. Selection lives in each RecommendUserModel's isSelected flag inside
 * dataList. The bulk methods set every flag and refresh the adapter, and getRecommendUsers hands
 * out that same list so callers can read the flags.
 */
package com.quavatro.ingkee.v1.ui.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.ingkee.entity.user.RecommendUserModel;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.view.user.cell.FirstInRecUserListCell;

import java.util.ArrayList;

/**
 * 推荐用户列表，支持全部选中与全部取消
 */
public class FirstInSearchRecUserView extends SearchRecUserView {
    public FirstInSearchRecUserView(Context context, AttributeSet attrset) {
        super(context, attrset);
    }

    // 创建列表适配器
    @Override
    protected CellAdapter<RecommendUserModel> createAdapter() {
        return new CellAdapter<RecommendUserModel>(FirstInRecUserListCell.class);
    }

    /**
     * 读取推荐用户
     */
    @Override
    protected void loadRecUsers() {
        UserInfoController.getRecFriends(recListener, 20, 2);
    }


    @Override
    public void onShow() {
        super.onShow();
        changeButton.setVisibility(View.GONE);
    }

    // 将所有推荐用户标记为选中
    public void isScrollIdle() {
        // Does nothing until the list has been loaded.
        if (dataList == null) {
            return;
        }

        for (RecommendUserModel recommend : dataList)
            recommend.isSelected = true;
        adapter.notifyDataSetChanged();
    }

    public ArrayList<RecommendUserModel> getRecommendUsers() {
        return dataList;
    }

    public void deselectAll() {
        if (dataList == null) {
            return;
        }

        for (RecommendUserModel recommend : dataList)
            recommend.isSelected = false;
        adapter.notifyDataSetChanged();
    }

}
