/*
 * Feeds a ListView with rows for a list of UserModel admins. getView reuses recycled rows through
 * a ViewHolder kept in the row's tag, then fills in the portrait, user-type, gender and level
 * icons, the nickname and a shortened description. setUsers only swaps the list reference, so the
 * owner must call notifyDataSetChanged afterwards, as AdminListView does.
 */
package com.quavatro.ingkee.v1.chat.ui.room.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;

import java.util.ArrayList;

/**
 * 管理员列表的数据适配器
 */
public class AdminListAdapter extends BaseAdapter {

    public static final String TAG = AdminListAdapter.class.getSimpleName();

    LayoutInflater inflater;
    Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * notifyDataSetChanged.
     */
    public ArrayList<UserModel> users;

    public AdminListAdapter(ArrayList<UserModel> users, Context context) {
        this.users = users;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not refresh the list by itself; the caller must notify the adapter afterwards.
     */
    public void setUsers(ArrayList<UserModel> users) {
        this.users = users;
    }

    public int getCount() {
        return users.size();
    }

    public Object getItem(int position) {
        return users.get(position);
    }

    /**
     * Ids are just positions, so an id points to a different user once the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the findViewById lookups once per inflated row so that recycled rows skip them.
     */
    class ViewHolder {
        SimpleDraweeView portrait;
        ImageView genderIcon, levelIcon;
        SimpleDraweeView userTypeIcon;
        TextView username, descText;
    }

    @SuppressLint("InflateParams")
	public View getView(int position, View rowView, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        if (rowView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout's root layout params are ignored; the
            // lint suppression above covers this.
            rowView = inflater.inflate(R.layout.layout_adminlist, null);
            viewHolder.portrait = (SimpleDraweeView) rowView.findViewById(R.id.user_portrait);
            viewHolder.userTypeIcon = (SimpleDraweeView) rowView.findViewById(R.id.img_user_type);
            viewHolder.genderIcon = (ImageView) rowView.findViewById(R.id.img_gender);
            viewHolder.levelIcon = (ImageView) rowView.findViewById(R.id.img_level);
            viewHolder.username = (TextView) rowView.findViewById(R.id.txt_username);
            viewHolder.descText = (TextView) rowView.findViewById(R.id.black_desc);
            rowView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) rowView.getTag();

        UserModel u = users.get(position);

        if (u != null) {
            ImageLoader.load(viewHolder.portrait, ImageUrlBuilder.build(u.portrait), ImageRequest.ImageType.SMALL);
            AppUtils.setUserTypeIcon(viewHolder.userTypeIcon, u.rank_veri, u);
            AppUtils.setGenderIcon(viewHolder.genderIcon, u.gender);
            AppUtils.setUserLevelImage(viewHolder.levelIcon, u.level, u.gender);
            // The nickname goes through AppUtils.withDefaultNickName together with the user id.
            viewHolder.username.setText(AppUtils.withDefaultNickName(u.nick, u.id));

			String desc = u.description;
			// Null or empty text shows as blank. Text of 15 or more characters keeps its first 14
			// and gets "......" appended. For example, 20 characters become 14 plus the dots,
			// while 14 characters stay as they are.
			if (TextUtils.isEmpty(desc)) {
				desc = "";
			} else {
				if (desc.length() >= 15) {
					desc = desc.substring(0, 14) + "......";
				}
			}
			viewHolder.descText.setText(desc);
        }

        return rowView;
    }
}
