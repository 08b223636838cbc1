/*
 * Supplies list rows for a blacklist of users, where each row shows an avatar, a user-type badge,
 * gender and level icons, a nickname and a shortened description from a UserModel. getView
 * inflates a row only when none is offered for reuse. It caches the row's child views in a holder
 * stored as the view's tag, then fills those views from the model at the requested position.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.UserInfoUtils;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;

import java.util.ArrayList;

public class BlacklistAdapter extends BaseAdapter {
    public static final String TAG = BlacklistAdapter.class.getSimpleName();
    Context context;
    /**
     * Backing list, which may be null; in that case getCount reports zero and getItem returns
     * null.
     */
    ArrayList<UserModel> users;
    LayoutInflater inflater;

    public BlacklistAdapter(ArrayList<UserModel> users, Context context) {
        this.users = users;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the list reference; rows on screen are redrawn once the caller invokes
     * notifyDataSetChanged.
     */
    public void setUsers(ArrayList<UserModel> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        if (users != null) {
            return users.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end yields null rather than throwing, e.g. position 5 on a five-user
        // list.
        if (users != null && position < this.users.size()) {
            return this.users.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow positions rather than users when the
        // list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children are looked up once and kept on the tag, letting reused rows skip findViewById.
        if (convertView == null) {
            BlacklistViewHolder viewHolder = new BlacklistViewHolder();
            convertView = inflater.inflate(R.layout.layout_blacklist, null);

            viewHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.user_portrait);
            viewHolder.userTypeIcon = (SimpleDraweeView) convertView.findViewById(R.id.img_user_type);
            viewHolder.genderIcon = (ImageView) convertView.findViewById(R.id.img_gender);
            viewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.img_level);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_username);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.black_desc);

            convertView.setTag(viewHolder);
        }

        BlacklistViewHolder viewHolder = (BlacklistViewHolder) convertView.getTag();

        UserModel model = this.users.get(position);
        // A null entry skips binding entirely.
        if (model != null) {
            ImageLoader.displayImage(viewHolder.avatarView, ImageUrlBuilder.buildUrl(model.portrait), ImageRequest.ImageType.SMALL);
            UserInfoUtils.setUserTypeIcon(viewHolder.userTypeIcon, model.rank_veri, model);

            UserInfoUtils.setGenderIcon(viewHolder.genderIcon, model.gender);
            UserInfoUtils.setUserLevelImage(viewHolder.levelIcon, model.level, model.gender);
            String nickName = UserInfoUtils.withDefaultNickName(model.nick, model.id);
            viewHolder.nameView.setText(nickName);
            String description = model.description;
            // Descriptions of 15 or more characters keep their first 14 and gain six dots: a
            // 20-character text shows 14 characters then "......", while a 14-character one is
            // shown whole; null passes straight to setText.
            if (description != null && description.length() >= 15) {
                description = description.substring(0, 14) + "......";
            }
            viewHolder.descriptionView.setText(description);
        }

        return convertView;
    }

    /**
     * Per-row cache of child views, built once per inflated row and read back from its tag.
     */
    class BlacklistViewHolder {
        SimpleDraweeView avatarView;
        SimpleDraweeView userTypeIcon;
        ImageView genderIcon;
        ImageView levelIcon;
        TextView nameView;
        TextView descriptionView;
    }
}
