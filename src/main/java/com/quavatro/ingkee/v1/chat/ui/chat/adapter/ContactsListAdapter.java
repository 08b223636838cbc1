package com.quavatro.ingkee.v1.chat.ui.chat.adapter;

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
import com.quavatro.ingkee.event.NetworkStateEvent;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.TimeUtils;
import com.quavatro.ingkee.common.util.UserInfoUtils;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.chat.ContactModel;
import com.quavatro.ingkee.v1.chat.ui.chat.view.BadgeView;
import com.quavatro.ingkee.v1.chat.ui.chat.view.ContactsListView;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Adapter for the contact list. It reloads its own list when a "CONTACTS_CHANGE" text event
 * arrives.
 */
public class ContactsListAdapter extends BaseAdapter {
    ArrayList<ContactModel> contacts;
    Context context;
    LayoutInflater inflater;
    /**
     * Static, so every instance shares it. It holds the position last passed to getView, which is
     * the last row drawn rather than a tapped row.
     */
    public static int selectedPosition;

    public ContactsListAdapter(Context context, ArrayList<ContactModel> list) {
        EventBus.getDefault().register(this);
        this.contacts = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null here and in getItem and getView.
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactsListAdapter.selectedPosition = position;
        if (convertView == null) {
            ContactsViewHolder viewHolder = new ContactsViewHolder();
            convertView = inflater.inflate(R.layout.contact_item, null);

            viewHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.user_portrait);
            viewHolder.userTypeIcon = (SimpleDraweeView) convertView.findViewById(R.id.img_user_type);
            viewHolder.genderIcon = (ImageView) convertView.findViewById(R.id.img_gender);
            viewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.img_level);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_username);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
            viewHolder.lastMessageView = (TextView) convertView.findViewById(R.id.chatcontent);
            viewHolder.unreadBadge = (BadgeView) convertView.findViewById(R.id.unread);
            viewHolder.deadlineView = (convertView.findViewById(R.id.deadline));
          
            convertView.setTag(viewHolder);
        }

        ContactsViewHolder viewHolder = (ContactsViewHolder) convertView.getTag();
        InKeLog.logInfo("IngKee", "contactlist.size() = " + this.contacts.size());
        ContactModel contact = this.contacts.get(position);

        // A non-null contact must also have a non-null userModel.
        if (contact != null) {
            ImageLoader.displayImage(viewHolder.avatarView,
                    ImageUrlBuilder.buildUrl(contact.userModel.portrait),
                    ImageRequest.ImageType.SMALL);
            UserInfoUtils.setUserTypeIcon(viewHolder.userTypeIcon, contact.userModel.rank_veri, contact.userModel);
            UserInfoUtils.setGenderIcon(viewHolder.genderIcon, contact.userModel.gender);
            UserInfoUtils.setUserLevelImage(viewHolder.levelIcon, contact.userModel.level, contact.userModel.gender);
            String nickName = UserInfoUtils.withDefaultNickName(contact.userModel.nick, contact.userModel.id);
            // A nickname longer than 10 characters keeps its first 9 plus "......". An
            // 11-character name becomes 15 characters, and a 10-character name is shown in full.
            if (!TextUtils.isEmpty(nickName) && nickName.length() > 10) {
                nickName = nickName.substring(0, 9) + "......";
            }
            viewHolder.nameView.setText(nickName);
            String latestMessage = contact.latestMessage;
            // A message of 14 or more characters keeps its first 13 plus "......". A 14-character
            // message becomes 19 characters. Null or empty messages pass through unchanged.
            if (!TextUtils.isEmpty(latestMessage) && latestMessage.length() >= 14) {
                latestMessage = latestMessage.substring(0, 13) + "......";
            }
            viewHolder.lastMessageView.setText(latestMessage);
            viewHolder.timeView.setText(TimeUtils.getPassTimeSimple(System.currentTimeMillis(),
                    contact.updateTime));

            // The badge is hidden for counts of zero or below and shows the number for 1 to 99.
            // Above 99 it shows the sixin_unread string, so the badge never needs three digits.
            if (contact.unreadCount <= 0) {
                viewHolder.unreadBadge.hide();
            } else if (contact.unreadCount <= 99) {
                viewHolder.unreadBadge.setText(String.valueOf(contact.unreadCount));
                viewHolder.unreadBadge.show();
            } else {
                viewHolder.unreadBadge.setText(R.string.sixin_unread);
                viewHolder.unreadBadge.show();
            }
        }

        return convertView;
    }
        
    // Unregisters this adapter from the event bus as a side effect.
    @Override
    public boolean isEmpty() {
        EventBus.getDefault().unregister(this);
        return super.isEmpty();
    }

      /**
       * By name convention, EventBus calls this handler on the main thread. Only the
       * "CONTACTS_CHANGE" text triggers a reload.
       */
      public void onEventMainThread(TextHolder holder) {
        if (holder.text.compareTo("CONTACTS_CHANGE") == 0) {
            int contactId = -1;
            if (contacts.size() > 0) {
                // selectedPosition must be below contacts.size(). When the list is empty, -1 is
                // passed to getContacts.
                contactId = contacts.get(selectedPosition).contactId;
            }
            contacts = ModelLocator.getChatStore().getRoomMessages(contactId);
            // Contacts with unread messages are sorted to the top after each reload.
            ContactsListView.sortUnreadFirst(contacts);
            if (contacts.size() > 0) {
                // The NetworkStateEvent's first flag tells whether any contacts remain after the
                // reload.
                EventBus.getDefault().post(new NetworkStateEvent(true, true));
            } else {
                EventBus.getDefault().post(new NetworkStateEvent(false, true));
            }

            InKeLog.logInfo("IngKee", "getContacts = " + contacts);
            // The list reference was replaced, so the view must be told to rebind every row.
            notifyDataSetChanged();
        }
    }

    class ContactsViewHolder {
        SimpleDraweeView avatarView;
        SimpleDraweeView userTypeIcon;
        ImageView genderIcon;
        ImageView levelIcon;
        TextView nameView;
        TextView timeView;
        TextView lastMessageView;
        BadgeView unreadBadge;
        View deadlineView;
    }
}
