/*
 * List adapter for choosing users, with a check mark per row. It keeps a HashMap from each
 * UserModel to its checked flag. syncCheckedMap adds false entries for newly appended users,
 * toggleChecked flips one entry, and getView draws the row from the user and its flag.
 * getCheckedCount counts checked users by walking the user list. addUsers and clearUsers keep the
 * list and the map changing together.
 */
package com.quavatro.ingkee.ui.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class ReduceUserAdapter extends BaseAdapter {
    public static final String TAG = ReduceUserAdapter.class.getSimpleName();
    /**
     * The list passed to the constructor is stored as is, so addUsers and clearUsers change the
     * caller's list too.
     */
    private ArrayList<UserModel> users;
    /**
     * Keyed by UserModel, so two users that are equal as keys share a single flag.
     */
    private HashMap<UserModel, Boolean> checkedMap;
    private Context context;
    /**
     * A single holder field, overwritten on every getView call; it is only valid for the row
     * currently being bound.
     */
    private ReduceUserHolder holder;

    public ReduceUserAdapter(ArrayList<UserModel> users) {
        this.users = users;
        // The application context is used for inflating rows, so no Activity is held.
        context = InKeApplication.getInstance().getApplicationContext();
        checkedMap = new HashMap<UserModel, Boolean>();
        syncCheckedMap();
    }

    public static class ReduceUserHolder {
        public SimpleDraweeView portrait;
        public SimpleDraweeView userType;
        public TextView name;
        public ImageView gender;

        public ImageView level;
        public ImageView check;

        public ReduceUserHolder(View view) {
            portrait = (SimpleDraweeView) view.findViewById(R.id.img_reduce_user_portrait);
            userType = (SimpleDraweeView) view.findViewById(R.id.img_reduce_user_type);
            name = (TextView) view.findViewById(R.id.tv_reduce_user_name);
            gender = (ImageView) view.findViewById(R.id.iv_reduce_user_gender);
            level = (ImageView) view.findViewById(R.id.img_reduce_user_level);
            check = (ImageView) view.findViewById(R.id.img_reduce_user_check_item);
        }
    }

    /**
     * Requests the portrait resized to 100 by 100 as a small image.
     */
    private void setPortrait(SimpleDraweeView iv_pf, String url) {
        InKeLog.logInfo(TAG, "setPortrait:url:" + url);
        //加载头像
        ImageLoader.loadImage(iv_pf, ImageUrlBuilder.build(url, 100, 100), ImageRequest.ImageType.SMALL);
    }

    public UserModel getUser(int position) {
        return users.get(position);
    }

    /**
     * 同步checkedMap
     */
    public void syncCheckedMap() {
        if (users != null && users.size() != 0) {
            // Assumes the map size equals the number of users already synced; for example, with 3
            // entries and 5 users, indices 3 and 4 are added as unchecked.
            for (int i = checkedMap.size(); i < users.size(); i++) {
                checkedMap.put(users.get(i), false);
            }
        }
    }

    public void addUsers(ArrayList<UserModel> users) {
        // Appends users, then syncs so each new user has an unchecked entry before the list
        // redraws.
        this.users.addAll(users);
        syncCheckedMap();
        notifyDataSetChanged();
    }

    public void clearUsers() {
        users.clear();
        // The map is cleared together with the list so that the next sync starts from index 0.
        checkedMap.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置某个item的选中与未选中状态
     *
     * @param position
     */
    public void toggleChecked(int position) {
        UserModel u = users.get(position);
        // With an empty map nothing toggles and no redraw happens.
        if (checkedMap != null && checkedMap.size() > 0) {
            if (checkedMap.get(u)) {
                checkedMap.put(u, false);
            } else {
                checkedMap.put(u, true);
            }
            notifyDataSetChanged();
        }
    }

    public int getCheckedCount() {
        int checkCount = 0;
        // Counts by walking users rather than the map, so each list entry counts once even if it
        // shares a key.
        for (int i = 0; i < users.size(); i++) {
            UserModel u = users.get(i);
            if (checkedMap.get(u)) {
                checkCount++;
            }
        }
        return checkCount;
    }

    /**
     * Returns the live map; changes a caller makes show up in later getView and getCheckedCount
     * calls.
     */
    public HashMap<UserModel, Boolean> getCheckedMap() {
        return checkedMap;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.reduce_user_item, parent, false);
            // 创建一个ViewHolder
            holder = new ReduceUserHolder(view);
            // 将holder与view进行绑定
            view.setTag(holder);
        } else {
            holder = (ReduceUserHolder) view.getTag();
        }
        // An empty list returns the inflated row unbound.
        if (users == null || users.size() == 0) return view;
        UserModel viewer = users.get(position);
        setPortrait(holder.portrait, viewer.portrait);
        AppUtils.setUserTypeIcon(holder.userType,viewer.rank_veri);
        holder.name.setText(viewer.nick);
        AppUtils.setGenderIcon(holder.gender, viewer.gender);
        AppUtils.setUserLevelImage(holder.level, viewer.level, viewer.gender);

        UserModel u = users.get(position);
        // The check icon follows the map: off for false, on for true.
        if (!checkedMap.get(u)) {
            holder.check.setImageResource(R.drawable.live_pop_choose_off);
        } else {
            holder.check.setImageResource(R.drawable.live_pop_choose_on);
        }
        return view;
    }
}
