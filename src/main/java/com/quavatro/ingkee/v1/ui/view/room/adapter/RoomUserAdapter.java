/*
 * Binds room users into a RecyclerView, showing each as a portrait with a user-type icon. A tap
 * opens a user info dialog: MyRoomUserInfoDialog when myRoom is set, otherwise RoomUserInfoDialog.
 * The user list is held by reference and swapped with setUsers. myRoom, dialogListener and
 * canShowUserInfo are read at click time, so changing them affects the next tap without rebinding.
 */
package com.quavatro.ingkee.v1.ui.view.room.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoDialog;

import java.util.ArrayList;

public class RoomUserAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    protected Activity activity;
    protected LiveModel liveModel;
    /**
     * May be null; getItemCount then reports 0 rows.
     */
    private ArrayList<UserModel> users;
    protected String source;
    protected RoomUserInfoBaseDialog.UserActionListener dialogListener;
    protected boolean myRoom;
    private boolean canShowUserInfo = true;

    public RoomUserAdapter(Activity activity, ArrayList<UserModel> users) {
        this.activity = activity;
        this.users = users;
    }

    /**
     * viewType is ignored and inflation does not attach to the parent, because the RecyclerView
     * adds the row view itself.
     */
    public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.room_user_item, parent, false));
    }

    public void setLiveModel(LiveModel mLiveModel) {
        this.liveModel = mLiveModel;
    }

    public void setDialogListener(RoomUserInfoBaseDialog.UserActionListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void bindUserViewHolder(UserViewHolder holder, int position) {
        UserModel model = users.get(position);
        // A null entry returns before anything is set, so a recycled holder keeps the portrait,
        // icon and tag it had before.
        if (model == null) {
            return;
        }
        // The portrait URL asks for a 100 by 100 image.
        final String url = ImageUrlBuilder.buildImageUrl(model.portrait,
                100, 100);
        ImageLoader.display(holder.portrait, url, ImageRequest.ImageType.SMALL);
        AppUtils.setUserTypeIcon(holder.typeIcon, model.rank_veri);
        // The model goes on the row's tag because one adapter-level listener serves every row and
        // reads the user back from the clicked view.
        holder.rowView.setTag(model);
        holder.rowView.setOnClickListener(this);
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The list reference itself is replaced, not copied, and every row is rebound.
     */
    public void setUsers(ArrayList<UserModel> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    public void setMyRoom(boolean myRoom) {
        this.myRoom = myRoom;
    }

    public void setCanShowUserInfo(boolean canShowUserInfo) {
        this.canShowUserInfo = canShowUserInfo;
    }

    @Override
    public int getItemCount() {
        if (null == users) return 0;
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserViewHolder((UserViewHolder) holder, position);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        UserModel model = (UserModel) v.getTag();
        InKeLog.logInfo("RoomUserAdapter", "onClick:model:" + model + "mCanShowUserInfo:" + canShowUserInfo);
        // When user info is turned off, the tap is only logged.
        if (!canShowUserInfo) {
            return;
        }

        // Both branches pass the same model, true and null to showUser, and set the same
        // dialogListener; only the dialog class differs.
        CommonDialog dialog = null;
        if (myRoom) {
            dialog = new MyRoomUserInfoDialog(activity);
            ((MyRoomUserInfoDialog) dialog).showUser(model, true, null);
            ((MyRoomUserInfoDialog) dialog).setUserActionListener(dialogListener);
        } else {
            dialog = new RoomUserInfoDialog(activity);
            ((RoomUserInfoDialog) dialog).showUser(model, true, null);
            ((RoomUserInfoDialog) dialog).setUserActionListener(dialogListener);
        }
        // Message 3036 carries the dialog and is sent before it is shown.
        MessageCenter.getInstance().send(3036, 0, 0, dialog);
        dialog.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    /**
     * Holds the row's portrait and type-icon views so binding does not repeat findViewById.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView portrait;
        public SimpleDraweeView typeIcon;
        public View rowView;

        public UserViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            portrait = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait);
            typeIcon = (SimpleDraweeView) itemView.findViewById(R.id.img_user_type);
        }
    }
}
