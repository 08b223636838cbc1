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
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.CalendarUtil;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.chat.ContactModel;
import com.quavatro.ingkee.v1.chat.ui.chat.view.BadgeView;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Adapter for the unfollowed contacts list. It swaps in a fresh list from the chat store whenever
 * the UNFOLLOWCONTACT_CHANGE text event arrives.
 */
public class UnfollowContactAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<ContactModel> contacts;
	Context context;
	
	public UnfollowContactAdapter(Context context,
			ArrayList<ContactModel> contacts) {
		// Registration lasts until isEmpty() is first called, because that override unregisters.
		EventBus.getDefault().register(this);
		this.contacts = contacts;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}
	
	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}
	/**
	 * This is the last position passed to getView, not a user selection. It is static, so all
	 * instances share it.
	 */
	public static int selectedPosition; 
	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		selectedPosition = position; 
		if (convertView == null) {
			ContactViewHolder holder = new ContactViewHolder();

			// Inflated without a parent, so the item root's layout params are not applied.
			convertView = inflater.inflate(R.layout.contact_item, null);

			holder.avatarView = (SimpleDraweeView)convertView.findViewById(R.id.user_portrait);
			holder.typeView = (SimpleDraweeView)convertView.findViewById(R.id.img_user_type);
			holder.genderView = (ImageView) convertView.findViewById(R.id.img_gender);
			holder.levelView = (ImageView) convertView.findViewById(R.id.img_level);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.txt_username);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.chatcontent);
			holder.badgeView = (BadgeView) convertView.findViewById(R.id.unread);
			holder.deadlineView = convertView.findViewById(R.id.deadline);
			
			convertView.setTag(holder);
		}

		ContactViewHolder holder = (ContactViewHolder) convertView.getTag();

		InKeLog.logInfo("IngKee", "unfollowedcontactlist.size() = " + contacts.size());
		
		ContactModel contact = contacts.get(position);
		if (contact != null) {			
			ImageLoader.loadImage(holder.avatarView, ImageUrlBuilder
			.buildUrl(contact.userModel.portrait), ImageRequest.ImageType.SMALL);
			AppUtils.setUserTypeIcon(holder.typeView, contact.userModel.rank_veri, contact.userModel);
			AppUtils.setGenderIcon(holder.genderView,contact.userModel.gender);
			AppUtils.setUserLevelImage(holder.levelView, contact.userModel.level, contact.userModel.gender);
			String nameStr = AppUtils.withDefaultNickName(contact.userModel.nick, contact.userModel.id);
			// Names longer than 10 characters keep their first 9 and get "......". For example, an
			// 11-character name shows 9 characters plus six dots.
			if(!TextUtils.isEmpty(nameStr) && nameStr.length() > 10) {
				nameStr = nameStr.substring(0, 9) + "......";
			}
			holder.nameView.setText(nameStr);
			
			String msg = contact.latestMessage;
			// Messages of 14 or more characters keep their first 13 plus "......".
			if(!TextUtils.isEmpty(msg) && msg.length() >= 14) {
				msg = msg.substring(0, 13) + "......";
			}
			holder.contentView.setText(msg);
			
			holder.timeView.setText(CalendarUtil.getPassTimeSimple(System.currentTimeMillis(), contact.updateTime));

			// Zero or less hides the badge, 1–99 shows the number, and above 99 shows the
			// sixin_unread string.
			if (contact.unreadCount <= 0) {
				holder.badgeView.hide();
			} else if( contact.unreadCount <= 99 ) {
				holder.badgeView.setText(String.valueOf(contact.unreadCount));
				holder.badgeView.show();
			} else {
				holder.badgeView.setText(R.string.sixin_unread);
				holder.badgeView.show();
			}
		}

		return convertView;
	}

	@Override
	public boolean isEmpty() {
		// Each call unregisters from EventBus, so contact-change events stop arriving after the
		// first isEmpty().
		EventBus.getDefault().unregister(this);
		return super.isEmpty();
	}

	class ContactViewHolder {
		SimpleDraweeView avatarView;
		SimpleDraweeView typeView;
		ImageView genderView;
		ImageView levelView;
		TextView nameView;
		TextView contentView;
		TextView timeView;
		BadgeView badgeView;
		View deadlineView;
	}

	/**
	 * Because of the onEventMainThread name, EventBus delivers this on the main thread, where
	 * notifyDataSetChanged must run. When the list is empty, -1 is passed as the contact id. The
	 * store result replaces the list given to the constructor.
	 */
	public void onEventMainThread(TextHolder holder) {
		if (holder.text.compareTo("UNFOLLOWCONTACT_CHANGE") == 0) {
			int contactId = -1;
			if(contacts.size() > 0){
				contactId = contacts.get(selectedPosition).contactId;
			}
			contacts = ModelLocator.getChatStore().getGroupMessages(contactId);
			if(contacts.size() > 0){
				EventBus.getDefault().post(new NetworkStateEvent(true, false));
			} else{
				EventBus.getDefault().post(new NetworkStateEvent(false, false));
			}
			InKeLog.logInfo("IngKee", "getUnfollowContacts = " + contacts);
			notifyDataSetChanged();
		}
	}

}
