/*
 * Row for a recommended user. bindItem copies the model's relation onto its user, renders the user
 * through the base cell and shows the recommendation reason in the tip line. Clicks go to the base
 * class. onRelationChanged writes the new relation back to both the user and the model.
 */
package com.quavatro.ingkee.v1.ui.view.user.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.user.RecommendUserModel;

public class RecUserListCell extends UserListBaseCell<RecommendUserModel>
{
    protected RecommendUserModel recommendModel;
    
    public RecUserListCell(Context context)
    {
        super(context);
    }
    
    @Override
    protected void initViews()
    {
        super.initViews();
        setOnClickListener(this);
        tipView.setVisibility(View.VISIBLE);
        followView = (ImageView) findViewById(R.id.img_follow);
        followView.setOnClickListener(this);
    }
    
    @Override
    public void bindItem(RecommendUserModel data, int position)
    {
        // data and data.user must be non-null here, since both are dereferenced without checks.
        recommendModel = data; // Reference, not a clone
        user = recommendModel.user;
        user.relation = recommendModel.relation;
        user.isFollowing = AppUtils.isFollowed(user.relation);
        setData(user);
        // Runs after setData, which hides the tip when the description is empty, so the reason
        // still appears.
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(recommendModel.reason);
        // Both tags hold the user, which the base onClick reads to navigate or to follow.
        setTag(user);
        followView.setTag(user);
        AppUtils.setFollowIcon(followView, user.isFollowing, user.relation);
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.cell_rec_user_list;
    }

    @Override
    public void onRelationChanged(boolean isFollowed)
    {
        InKeLog.logInfo("RecUserListCell", "onRelationChanged:mUser.relation:" + user.relation + "isFollowing:" + isFollowed);
        if (user != null)
        {
            user.relation = AppUtils.mapFollowState(user.relation, isFollowed);
        }
        if (recommendModel != null)
        {
            recommendModel.relation = user.relation;
        }
        InKeLog.logInfo("RecUserListCell", "onRelationChanged:修改过后的:" + user.relation); 
        if (user != null)
        {
            AppUtils.setFollowIcon(followView,AppUtils.isFollowed(user.relation), user.relation);
        }
    }
    
}
