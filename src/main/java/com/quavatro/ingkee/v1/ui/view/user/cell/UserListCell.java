/*
 * Row for an entry in a following or fan list. bindItem copies the entry's relation onto its user,
 * derives isFollowing from it and renders the user. onRelationChanged writes a changed relation
 * back to both user and entry. The tip line is made visible in initViews, but setData hides it
 * again for users without a description.
 */
package com.quavatro.ingkee.v1.ui.view.user.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.user.UserFollowingOrFanModel;

public class UserListCell extends UserListBaseCell<UserFollowingOrFanModel>
{
    protected UserFollowingOrFanModel model  = null;

    
    public UserListCell(Context context)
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
    public void bindItem(UserFollowingOrFanModel data, int position)
    {
        this.model = data; // Reference, not a clone
        // A null entry leaves all views as previously bound.
        if (model == null)
            return;
        user = this.model.user; 
        if (user == null)
        {
            // Clearing the tag makes a later follow click pass null to toggleFollow, which then
            // returns.
            followView.setTag(null);
            return;
        }
        user.relation = this.model.relation;
        user.isFollowing = AppUtils.isFollowed(user.relation);
        setData(user);
        setTag(user);
        followView.setTag(user);
        AppUtils.setFollowIcon(followView, user.isFollowing, user.relation);
        
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.cell_user_list;
    }

    @Override
    public void onRelationChanged(boolean isFollowing)
    {
        InKeLog.logInfo("UserListCell", "onRelationChanged:mUser.relation:" + user.relation + "isFollowing:" + isFollowing);
        if (user != null)
        {
            user.relation = AppUtils.mapFollowState(user.relation, isFollowing);
        }
        if (model != null)
        {
            // Keeps the list entry in step so the new relation survives a rebind of this row.
            model.relation = user.relation;
        } 
        InKeLog.logInfo("UserListCell", "onRelationChanged:修改过后的:" + user.relation);
        if (user != null)
        {
            AppUtils.setFollowIcon(followView,AppUtils.isFollowed(user.relation), user.relation);
        }
        
    }
    
}
