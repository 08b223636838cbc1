/*
 * Supplies the row holders for a gift contributor list. Each row shows a contributor's portrait,
 * badges, nickname, level and contribution, along with a follow button. A tap on the follow button
 * toggles following, and a tap anywhere else on the row opens a user info dialog. The holder keeps
 * the contributor and its user object in step, so a relation change reaches both and redraws the
 * follow icon.
 */
package com.quavatro.ingkee.v1.ui.view.room.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.GiftContributorModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter.ItemHolder;
import com.quavatro.ingkee.v1.ui.view.room.cell.GiftContributorHeaderCell;
import com.quavatro.ingkee.v1.ui.view.user.callback.OnRelationChangedListener;

public class GiftContributorAdapter2 extends GiftContributorAdapter {
    public GiftContributorAdapter2(Activity activity) {
        super(activity);
    }

    @Override
    protected ItemHolder<GiftContributorModel> createViewHolder(int viewType, LayoutInflater inflater) {
        // viewType is ignored; every row uses the same holder type.
        return new GiftContributorViewHolder(inflater);
    }

    public class GiftContributorViewHolder extends GiftContributorHeaderCell implements OnClickListener, OnRelationChangedListener {
        protected ImageView followButton;
        /**
         * contributor and user2 hold the row last bound and are replaced on each bind, so click
         * handling always acts on the row's current data.
         */
        protected GiftContributorModel contributor = null;
        protected UserModel user2 = null;

        public GiftContributorViewHolder(LayoutInflater inflater) {
            super(inflater);

            this.portraitView.setPadding(0, 0, 0, 0);

            // Both the follow button and the whole row use this holder as click listener; onClick
            // tells them apart by view id.
            this.followButton = (ImageView) this.findView(R.id.img_follow);
            this.followButton.setOnClickListener(this);
            this.itemView.setOnClickListener(this);
            this.usernameText.setMaxWidth(activity.getResources().getDimensionPixelSize(R.dimen.cell_useritem_username_maxwidth));
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_userinfo_gift_contributor;
        }

        @Override
        public void bind(GiftContributorModel data, int position) {
            this.contributor = data;
            this.loadPortrait(data.user.portrait, true);
            AppUtils.setUserTypeIcon(this.userTypeView, data.user.rank_veri);
            this.setNickname(data.user.nick, data.user.id);
            AppUtils.setGenderIcon(this.genderView, data.user.gender);
            AppUtils.setUserLevelImage(this.levelView, data.user.level, data.user.gender);
            StringUtils.setContributionText(this.coinCountText, R.string.room_contributor_contribution, data.contribution, this.levelView.getContext().getResources().getColor(R.color.contributor_coin_count));

            // user2 is the same object as data.user, so writing relation and isFollowing changes
            // the shared model, and the contributor's relation is copied onto it first.
            this.user2 = data.user;
            this.user2.relation = this.contributor.relation;
            // The user is put on the button's tag so onClick can pass it to onFollowClick without
            // reading the fields.
            this.followButton.setTag(this.user2);
            this.user2.isFollowing = AppUtils.isFollowed(this.user2.relation);
            AppUtils.setFollowIcon(this.followButton, this.user2.isFollowing, this.user2.relation);
        }

        protected void onFollowClick(UserModel model) {
            // When requireLogin returns false, nothing is sent and the follow state is left
            // unchanged.
            if (!UserManager.getInstance().requireLogin(activity)) {
                return;
            }
            InKeLog.logInfo("FirstContributorHeaderViewHolder", "onClick:isFollowing:" + model.isFollowing);
            if (model.isFollowing) {
                UserInfoController.unfollowUser(model);
            } else {
                UserInfoController.followUser(model);
            }
            // The flag flips as soon as the request is issued, without waiting for its result, and
            // onRelationChanged then works out the new relation and redraws the icon.
            model.isFollowing = !model.isFollowing;
            onRelationChanged(model.isFollowing);
        }

        @Override
        public void onRelationChanged(boolean isFollowing) {
            InKeLog.logInfo("FirstContributorHeaderViewHolder", "onRelationChanged:mUser.relation:" + this.user2.relation + "isFollowing:" + isFollowing);
            if (this.user2 != null) {
                // The new relation comes from the old relation and the flag through
                // mapFollowState, not from the flag alone.
                this.user2.relation = AppUtils.mapFollowState(this.user2.relation, isFollowing);
            }
            if (this.contributor != null) {
                // Copying back onto the contributor means a later bind of the same model shows the
                // changed state.
                this.contributor.relation = this.user2.relation;
            }

            InKeLog.logInfo("FirstContributorHeaderViewHolder", "onRelationChanged:修改过后的:" + this.user2.relation);
            if (this.user2 != null) {
                AppUtils.setFollowIcon(this.followButton, AppUtils.isFollowed(this.user2.relation), this.user2.relation);
            }
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.img_follow:
                    onFollowClick((UserModel) v.getTag());
                    break;
                default:
                    // Every click other than the follow button lands here. This holder, an
                    // OnRelationChangedListener, is passed to showUser, and the dialog's own
                    // follow button is hidden.
                    MyRoomUserInfoDialog dialog = new MyRoomUserInfoDialog(activity);
                    dialog.showUser(user2, true, this);
                    dialog.hideReplyButtons();
                    dialog.loadData();
                    dialog.hideFollowButton();
                    // Message 3036 carries the dialog and is sent before show is called.
                    MessageCenter.getInstance().send(3036, 0, 0, dialog);
                    dialog.setUserActionListener(RoomManager.getInstance().userInfoListener);
                    dialog.show();
                    break;
            }
        }
    }
}
