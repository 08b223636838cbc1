/*
 * Shared base for user list rows. initViews finds the common views, and setData fills portrait,
 * user-type icon, name, description tip, gender and level from a UserModel. onClick either toggles
 * follow or opens the user's home page. Subclasses must assign followView and tag both the row and
 * followView with the bound UserModel, because onClick reads the user from the clicked view's tag.
 * toggleFollow sends the request, flips isFollowing, then calls the subclass's onRelationChanged
 * to update relation and icon.
 */
package com.quavatro.ingkee.v1.ui.view.user.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.cell.CellCallback;
import com.quavatro.ingkee.v1.ui.view.user.callback.OnRelationChangedListener;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public abstract class UserListBaseCell<T> extends CustomBaseViewRelative implements android.view.View.OnClickListener, CellCallback<T>,OnRelationChangedListener
{
    protected SimpleDraweeView portraitView;
    protected SimpleDraweeView userTypeView;
    protected TextView         tipView;
    protected TextView         usernameView;
    private ImageView          genderView;
    private ImageView          levelView;
    protected UserModel        user   = null;
    /**
     * Not looked up here; each subclass finds it and sets its click listener.
     */
    protected ImageView        followView;
    
    public UserListBaseCell(Context context)
    {
        super(context);
    }
    
    @Override
    protected void initViews()
    {
        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        usernameView = (TextView) findViewById(R.id.txt_username);
        userTypeView = (SimpleDraweeView) findViewById(R.id.img_user_type);
        genderView = (ImageView) findViewById(R.id.img_gender);
        levelView = (ImageView) findViewById(R.id.img_level);
        tipView = (TextView) findViewById(R.id.txt_tip);
    }
    
    protected void setData(UserModel user)
    {
        InKeLog.logInfo("UserListBaseCell", "setData:user.portrait:" + user.portrait);
        // Requests a 100x100 portrait URL for the small image.
        String url = ImageUrlBuilder.build(user.portrait, 100, 100);
        ImageLoader.loadImage(portraitView, url, ImageRequest.ImageType.SMALL);
        AppUtils.setUserTypeIcon(userTypeView, user.rank_veri);
        usernameView.setText(AppUtils.withDefaultNickName(user.nick, user.id));
        // An empty description hides the tip line. Subclasses may change it again after calling
        // setData.
        if (TextUtils.isEmpty(user.description))
        {
            tipView.setVisibility(View.GONE);
        }
        else
        {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(user.description);
        }
        
        AppUtils.setGenderIcon(genderView, user.gender);
        AppUtils.setUserLevelImage(levelView, user.level, user.gender);
    }
    
    @Override
    public abstract void onRelationChanged(boolean isFollowing);
    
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
                // The cast requires the cell's context to be an IngKeeBaseActivity, otherwise it
                // throws ClassCastException.
                Navigator.openOtherUserHomeById((IngKeeBaseActivity) this.getContext(), ((UserModel) v.getTag()).id);
                break;
        }
    }
    
    /**
     * 点击关注
     */
    protected void toggleFollow(UserModel mUserModel)
    {
        // A row bound without a user leaves no user on the follow view.
        if (mUserModel == null)
        {
            return;
        }
        // When requireLogin returns false, nothing is sent and the follow state is unchanged.
        if (!UserManager.getInstance().requireLogin(getContext()))
        {
            return;
        }
        InKeLog.logInfo("UserListBaseCell", "onClick:isFollowing:" + mUserModel.isFollowing);
        if (mUserModel.isFollowing)
        {
            UserInfoController.unfollowUser(mUserModel);
        }
        else
        {
            UserInfoController.followUser(mUserModel);
        }
        // The flag flips as soon as the request is issued, without waiting for its result.
        // onRelationChanged then updates relation and icon from the new value.
        mUserModel.isFollowing = !mUserModel.isFollowing;
        onRelationChanged(mUserModel.isFollowing);
    }
    
}
