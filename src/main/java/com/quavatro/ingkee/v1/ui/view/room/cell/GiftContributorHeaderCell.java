/*
 * Binds a GiftContributorModel into a list row showing the rank derived from the row position, the
 * portrait, the user-type icon, the nickname, the gender and level icons, and a coloured
 * contribution count. Clicking the row leads one of two ways. If the room is ready and the current
 * user is the live's creator, it shows a MyRoomUserInfoDialog for that user and broadcasts message
 * 3036. Otherwise it opens the user's home page. bind stores the user and onClick reads it, so a
 * click on a row never bound with a non-null model has no user. Subclasses change only the layout
 * id and reuse these view lookups.
 */
package com.quavatro.ingkee.v1.ui.view.room.cell;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.GiftContributorModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

public class GiftContributorHeaderCell extends ArrayListAdapter.BaseItemHolder<GiftContributorModel> implements View.OnClickListener{
	protected UserModel user;
	protected Activity activity;
	/**
	 * Field initializers run after the superclass constructor returns, so findView can see only
	 * views that constructor has already set up.
	 */
	protected TextView rankText = (TextView) this.findView(R.id.txt_rank);
	protected SimpleDraweeView portraitView = (SimpleDraweeView) this.findView(R.id.user_portrait);
	protected SimpleDraweeView userTypeView = (SimpleDraweeView) this.findView(R.id.img_user_type);
	protected TextView usernameText = (TextView) this.findView(R.id.txt_username);
	protected ImageView genderView = (ImageView) this.findView(R.id.img_gender);
	protected ImageView levelView = (ImageView) this.findView(R.id.img_level);
	protected TextView coinCountText = (TextView) this.findView(R.id.txt_coin_count);

	public GiftContributorHeaderCell(LayoutInflater inflater) {
		super(inflater);
		itemView.setOnClickListener(this);
		// The inflater's context must be an Activity; onClick further casts it to
		// IngKeeBaseActivity.
		activity = (Activity) itemView.getContext();
	}

	@Override
	public int getLayoutId() {
		return R.layout.gift_contributor_header_item;
	}

	@Override
	public void bind(GiftContributorModel model, int position) {
		// A null model leaves the row and the stored user exactly as the previous bind left them.
		if (model == null) return;
		user = model.user;
		// Position is zero-based, so position 0 shows rank 1.
		rankText.setText(StringUtils.getString(R.string.room_contributor_rank, position + 1));
		loadPortrait(model.user.portrait, true);
		AppUtils.setUserTypeIcon(userTypeView, model.user.rank_veri);

		setNickname(model.user.nick,model.user.id);

		AppUtils.setGenderIcon(genderView, model.user.gender);
		AppUtils.setUserLevelImage(levelView, model.user.level, model.user.gender);
		StringUtils.setColoredText(coinCountText, R.string.room_contributor_contribution, model.contribution,
				levelView.getContext().getResources().getColor(R.color.contributor_coin_count));
	}

	protected void setNickname(String nick, int id) {
		usernameText.setText(AppUtils.withDefaultNickName(nick, id));
	}


	protected void loadPortrait(String portrait, boolean useBlur) {
		InKeLog.logInfo("GiftContributorListAdapter", "setPortrait:url:" + portrait);
		// Turns the raw portrait value into a URL first, then loads it as a small image.
		String url = ImageUrlBuilder.build(portrait);
		ImageLoader.display(portraitView, url, ImageRequest.ImageType.SMALL);
	}

    @Override
	@Instrumented
    public void onClick(View v) {

        VdsAgent.onClick(this,v);
        // When the room is not ready, the click always opens the home page, without the creator
        // check.
        if (!RoomManager.getInstance().ready) {
			Navigator.openOtherUserHomeById((IngKeeBaseActivity) activity, user.id);
			return;
		}
		// True only when liveModel and its creator are both non-null and the creator id equals the
		// current uid.
		boolean isCreator = RoomManager.getInstance().liveModel != null && RoomManager.getInstance().liveModel.creator != null && RoomManager.getInstance().liveModel.creator.id == UserManager.getInstance().getUid();
		InKeLog.logInfo("FirstContributorHeaderViewHolder", "isCreator:" + isCreator);
		if (isCreator) {
			MyRoomUserInfoDialog udialog = new MyRoomUserInfoDialog(activity);
			udialog.showUser(user, true, null);
			udialog.hideReplyButtons();
			udialog.loadData();
			udialog.hideFollowButton();
			// 3036: room user detail dialog shown
			MessageCenter.getInstance().sendMessage(3036, 0, 0, udialog);
			udialog.show();
		} else {
			Navigator.openOtherUserHomeById((IngKeeBaseActivity) activity, user.id);
		}

	}
}
