/*
 * Search result row for a recommended user. bindItem copies the model's relation onto its user and
 * renders it, and the tip line shows the user's description only when present. Clicks either
 * toggle follow or open the user's home page. Unlike the base onClick, navigation passes the plain
 * Context, so the host need not be an IngKeeBaseActivity.
 */
package com.quavatro.ingkee.v1.ui.view.user.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.user.RecommendUserModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.nav.Navigator;

public class SearchUserListCell extends UserListBaseCell<RecommendUserModel>
{
    private RecommendUserModel recommendModel;
    
    public SearchUserListCell(Context context)
    {
        super(context);
    }
    
    @Override
    protected void initViews()
    {
        super.initViews();
        setOnClickListener(this);
        followView = (ImageView) findViewById(R.id.img_follow);
        followView.setOnClickListener(this);
        tipView.setVisibility(View.VISIBLE);
        
    }
    
    @Override
    public void bindItem(RecommendUserModel data, int position)
    {
        recommendModel = data; // Reference, not a clone
        // A null model returns before touching any view, so the row keeps what it showed last.
        if (recommendModel == null)
        {
            return;
        }
        user = recommendModel.user;
        // A model without a user clears the follow icon's tag. A later follow click then reaches
        // toggleFollow with null and does nothing.
        if (user == null)
        {
            followView.setTag(null);
            return;
        }
        user.relation = recommendModel.relation;
        user.isFollowing = AppUtils.isFollowed(user.relation);
        setData(user);
        setTag(user);
        followView.setTag(user);
        AppUtils.setFollowIcon(followView, user.isFollowing, user.relation);
        if (TextUtils.isEmpty(user.description))
        {
            tipView.setVisibility(View.GONE);
        }
        else
        {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(user.description);
        }
    }
    
    @Override
    public void onRelationChanged(boolean isFollowing)
    {
        // Nothing to update when the row was bound without a user.
        if (user == null)
        {
            return;
        }
        InKeLog.logInfo("SearchUserListCell", "onRelationChanged:mUser.relation:" + user.relation + "isFollowing:" + isFollowing);
        if (user != null)
        {
            // mapFollowState derives the new relation from the old one and the follow flag.
            // Writing it back to the model keeps the icon right after the row is rebound.
            user.relation = AppUtils.mapFollowState(user.relation, isFollowing);
        }
        if (recommendModel != null)
        {
            recommendModel.relation = user.relation;
        }
        InKeLog.logInfo("SearchUserListCell", "onRelationChanged:修改过后的:" + user.relation);
        if (user != null)
        {
            AppUtils.setFollowIcon(followView, AppUtils.isFollowed(user.relation), user.relation);
        }
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.search_user_cell;
    }
    
    @Override
    @Instrumented
    public void onClick(View v)
    {
        VdsAgent.onClick(this, v);
        switch (v.getId())
        {
            case R.id.img_follow:
                toggleFollow((UserModel) v.getTag());
                break;
            default:
                // The row's tag is the user set in bindItem.
                Navigator.openOtherUserHomeById(this.getContext(), ((UserModel) v.getTag()).id);
                break;
        }
    }
    
}
