/*
 * Adapts a list of private-chat messages into list rows, choosing for each message one of seven
 * row kinds from its type code and whether the other side sent it. getItemViewType makes that
 * choice and createViewHolder builds the matching holder. Every holder except the empty row ends
 * up writing into its views through bind, and the time header is decided by showCreateTime from
 * the gap to the previous message. Rows share the adapter's chatInfo (the chat partner and gift
 * sending), giftInfo (the gift lookup map) and systemUser flag, so setChatInfo must be called
 * before rows for the other side are bound or before any row's resend or delete action is used.
 * Row taps go to the weakly held listener, portrait taps to gotoUserHome, and long presses to an
 * operations dialog.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.CalendarUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.entity.resource.GiftResourceModel;
import com.quavatro.ingkee.entity.room.ServerGiftModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.chat.ChatRoomGiftsManager;
import com.quavatro.ingkee.v1.chat.model.chat.ChatRoomManager;
import com.quavatro.ingkee.v1.chat.model.chat.MessageInfo;
import com.quavatro.ingkee.v1.chat.model.chat.body.GiftMessageBody;
import com.quavatro.ingkee.v1.chat.model.chat.body.SystemLinkBody;
import com.quavatro.ingkee.v1.chat.model.chat.body.TextMessageBody;
import com.quavatro.ingkee.v1.chat.ui.chat.view.ChatMsgSendStatusView;
import com.quavatro.ingkee.v1.core.manager.ResourceManager;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.dialog.ChatMsgOperDialog;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

import java.lang.ref.WeakReference;

public class PrivateChatAdapter extends ArrayListAdapter<MessageInfo> {

	
	/**
	 * Supplies the chat partner as user, read by other-side and system holders and by the delete
	 * and resend actions; it is dereferenced without a null check, so it must be set first.
	 */
	private ChatRoomManager chatInfo;
	/**
	 * Optional source of gift details; when it or its giftMap is null, gift rows fall back to the
	 * server gift data.
	 */
	private ChatRoomGiftsManager giftInfo;
	/**
	 * Held weakly, so the adapter does not keep the listener alive; once it is collected, row taps
	 * are silently dropped.
	 */
	public WeakReference<OnViewClickListener> listener;
	
	public interface OnViewClickListener {
		void onViewClick(View view);
	}
	
	
	/**
	 * Forwards a row tap only while a listener is set and still reachable.
	 */
	private void notifyClick(View view) {
		if(null != listener && null != listener.get()) {
			listener.get().onViewClick(view);
		}
	}
	
	public PrivateChatAdapter(Activity acitivty) {
		super(acitivty);
	}
	
	/**
	 * When true, gotoUserHome never opens a profile; nothing else in this adapter reads it.
	 */
	private boolean systemUser = false;
	
	public void setGiftInfo(ChatRoomGiftsManager giftInfo) {
		this.giftInfo = giftInfo;
	}
	
	public void setChatInfo(ChatRoomManager chatInfo) {
		this.chatInfo = chatInfo;
	}
	
	public void setListener(OnViewClickListener listener) {
		this.listener = new WeakReference<OnViewClickListener>(listener);
	}
	
	public void setSystemUser(boolean b) {
		systemUser = b;
	}
	
	


	/**
	 * The list requires every value from getItemViewType to lie in 0 to count minus one, so this
	 * must stay above the largest VIEW_TYPE constant.
	 */
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	/**
	 * Seven kinds, numbered 0 to 6 below; adding a kind means raising this count.
	 */
	private static final int VIEW_TYPE_COUNT = 7; 
	
	private static final int VIEW_TYPE_SYSTEM = 0;
	private static final int VIEW_TYPE_TEXT_ME = 1;
	private static final int VIEW_TYPE_TEXT_OTHER = 2;
	private static final int VIEW_TYPE_GIFT_ME = 3;
	private static final int VIEW_TYPE_GIFT_OTHER = 4;
	private static final int VIEW_TYPE_EMPTY = 5;
	private static final int VIEW_TYPE_DEFAULT_OR_UNKNOWN = 6;
	
	
	/**
	 * Only a sendFlag of 1 marks the other side; every other value, including 0 or an unexpected
	 * flag, is treated as sent by the current user.
	 */
	private boolean isSelfMessage(MessageInfo msg) {
		boolean isselfSend = true;
		switch (msg.sendFlag) {
		case 1: // sent by the other side
			isselfSend = false;
			break;
		}
		return isselfSend;
	}
	

	/**
	 * Maps a message to a row kind. Text and gift messages split by sender, so a text message with
	 * sendFlag 1 gives VIEW_TYPE_TEXT_OTHER and with sendFlag 0 gives VIEW_TYPE_TEXT_ME. System
	 * and empty messages ignore the sender, while image, voice, unknown codes and a null item all
	 * share the default row.
	 */
	@Override
	public int getItemViewType(int position) {
		MessageInfo msg = getItem(position);
		InKeLog.logInfo("PrivateChatAdapter","getItemViewType:msg:"+msg);
		if( msg == null) {
			InKeLog.logInfo("PrivateChatAdapter","getItemViewType:空的");
			return VIEW_TYPE_DEFAULT_OR_UNKNOWN;
		}
		int type = msg.messageType;
		boolean isselfSend = isSelfMessage(msg);
		switch (type) {
		case 4096: // text
			if (isselfSend) {
				InKeLog.logInfo("PrivateChatAdapter","getItemViewType:自己的文本消息");
				return VIEW_TYPE_TEXT_ME;
			} else {
				InKeLog.logInfo("PrivateChatAdapter","getItemViewType:别人的文本消息");
				return VIEW_TYPE_TEXT_OTHER;
			}

		case 12288: // gift
			if (isselfSend) {
				InKeLog.logInfo("PrivateChatAdapter","getItemViewType:自己的礼物消息");
				return VIEW_TYPE_GIFT_ME;
			} else {
				InKeLog.logInfo("PrivateChatAdapter","getItemViewType:别人的礼物消息");
				return VIEW_TYPE_GIFT_OTHER;
			}
		case 20480: // system
			InKeLog.logInfo("PrivateChatAdapter","getItemViewType:系统消息");
			return VIEW_TYPE_SYSTEM;
		case 24576: // empty
			InKeLog.logInfo("PrivateChatAdapter","getItemViewType:空消息");
			return VIEW_TYPE_EMPTY;
		case 8192: // image
			InKeLog.logInfo("PrivateChatAdapter","getItemViewType:图片");
			return VIEW_TYPE_DEFAULT_OR_UNKNOWN;
		case 16384: // voice
			InKeLog.logInfo("PrivateChatAdapter","getItemViewType:音频");
			return VIEW_TYPE_DEFAULT_OR_UNKNOWN;
		default:
			InKeLog.logInfo("PrivateChatAdapter","getItemViewType:默认");
			return VIEW_TYPE_DEFAULT_OR_UNKNOWN;
		}

	}
	

	
	/**
	 * Shared layout wiring and binding for gift rows; subclasses pick the layout and say whose
	 * portrait is shown through getUser.
	 */
	abstract class GiftMsgViewHolder extends BaseItemHolder<MessageInfo> implements View.OnClickListener,
	View.OnLongClickListener {

		public GiftMsgViewHolder(LayoutInflater inflater) {
			super(inflater);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			timeView = (TextView) findView(R.id.txt_time);
			portraitView = (SimpleDraweeView) findView(R.id.img_user_portrait);
			portraitView.setOnClickListener(this);
			giftIconView = (SimpleDraweeView) findView(R.id.img_gift_icon);
			giftContentView = (TextView) findView(R.id.txt_gift_content);		
		}
		
		protected TextView timeView;
		protected SimpleDraweeView portraitView;
		protected SimpleDraweeView giftIconView;
		protected TextView giftContentView;
		protected MessageInfo message;
		protected GiftModel giftModel;
		
		protected abstract UserModel getUser();
		/**
		 * Resolves the gift to display: first the gift map entry for the server gift id, otherwise
		 * a model built from the server gift's name and gold, with its picture taken from the gift
		 * resource for res_id when one exists. The result stays in giftModel, which the by-me
		 * subclass reads for the experience text and the resend.
		 */
		@Override
		public void bind(MessageInfo model, int position) {
			message = model;
			showCreateTime(timeView, position);
			// The time header is settled before this check, so even a null message or body still
			// shows or hides its header correctly.
			if (model == null || model.messageBody == null) {
				return;
			}	
			AppUtils.loadLiveUserPortrait(getUser().portrait, portraitView,
					R.drawable.default_head);
			GiftMessageBody giftBody = (GiftMessageBody) model.messageBody;
			ServerGiftModel serverGiftModel = giftBody.giftModel;
			InKeLog.logInfo("PrivateChatAdapter","serverGiftModel:"+serverGiftModel);
			if (serverGiftModel == null) {
				giftModel = null;
				return;
			}
			// Cleared before the lookup so a recycled holder never keeps the gift of the row it
			// showed before.
			giftModel = null;
			if(giftInfo!=null&&giftInfo.giftMap!=null){
				giftModel = giftInfo.giftMap.get(serverGiftModel.id);
			}
			GiftResourceModel resModel = ResourceManager.getInstance().giftResources.get(serverGiftModel.res_id);
			InKeLog.logInfo("PrivateChatAdapter","giftModel:"+giftModel+"resModel:"+resModel+"serverGiftModel:"+serverGiftModel);
			if(giftModel == null) {
				giftModel = new GiftModel();
				giftModel.name = serverGiftModel.name;
				giftModel.gold = serverGiftModel.gold;
				if(resModel!=null){
					giftModel.image = resModel.pic;
					giftModel.icon = resModel.pic;
				}
			}
			// From here giftModel is never null, because the fallback above always builds one.
			giftContentView.setText(StringUtils.getString(R.string.room_live_contine_send_gift,giftModel.name));
			AppUtils.loadGiftIcon(giftModel, giftIconView);
		}
		


		/**
		 * A tap on the whole row goes to the listener and stops there; only taps on child views
		 * reach the switch.
		 */
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			if (this.itemView == v) {
				notifyClick(v);
				return;
			}
			switch (v.getId()) {
			case R.id.img_user_portrait:
				gotoUserHome(getUser());
				break;
			}
		}
		
		/**
		 * Gift rows use the operations dialog with copy hidden; returning false leaves the long
		 * press unconsumed.
		 */
		@Override
		public boolean onLongClick(View v) {
			if(v==this.itemView) {
				showOperDialog(message);
			}
			return false;
		}
	}
	
	
	/**
	 * Gift row for the current user's own message; adds the experience text and a send-state view
	 * whose retry tap resends the gift.
	 */
	class GiftMsgByMeViewHolder extends GiftMsgViewHolder implements View.OnClickListener {

		
		@Override
		public int getLayoutId() {
			return R.layout.cell_chat_gift_right;
		}
		
		private ChatMsgSendStatusView sendStatusView;
		private TextView expView;
		public GiftMsgByMeViewHolder(LayoutInflater inflater) {
			super(inflater);
			expView = (TextView) findView(R.id.txt_gift_exp);
			sendStatusView = (ChatMsgSendStatusView) findView(R.id.sending_status_container);
			sendStatusView.setOnRetryClickListener(this);
		}
		

		@Override
		public void bind(MessageInfo model, int position) {
			super.bind(model, position);
			InKeLog.logInfo("PrivateChatAdapter","GiftMsgByMeViewHolder:setModel");
			sendStatusView.setSendState(model);
			// Shows an empty string when giftModel is null, which happens when the message or its
			// server gift is missing.
			expView.setText(giftModel == null ? "" : StringUtils.getString(R.string.chat_gift_exp,String.valueOf(giftModel.exp)));
			if(model == null) {
				return;
			}
			
			InKeLog.logInfo("PrivateChatAdapter","TextMsgByMeViewHolder:setModel:model.sendState:"+model.sendState);
			

		}

		@Override
		protected UserModel getUser() {
			return UserManager.getInstance().getUser();
		}
		
		/**
		 * The super call handles row and portrait taps first; only the retry icon is handled here.
		 */
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			super.onClick(v);
			switch (v.getId()) {
			case R.id.img_send_status:
				// Resends the currently resolved giftModel with this message's id; this relies on
				// bind having filled both message and giftModel.
				chatInfo.sendGiftMessage(giftModel, 1, 1, message.messageId);
				break;
			}

		}
		

	}
	
	/**
	 * Gift row for a message from the chat partner; it has no send state or experience text.
	 */
	class GiftMsgByOtherViewHolder extends GiftMsgViewHolder {
		public GiftMsgByOtherViewHolder(LayoutInflater inflater) {
			super(inflater);
		}
		
		@Override
		public int getLayoutId() {
			return R.layout.cell_chat_gift_left;
		}

		@Override
		public void bind(MessageInfo model, int position) {
			super.bind(model, position);
			
			InKeLog.logInfo("PrivateChatAdapter","GiftMsgByOtherViewHolder:setModel");
		}

		/**
		 * Reads chatInfo directly, so binding this row before setChatInfo fails.
		 */
		@Override
		protected UserModel getUser() {
			return chatInfo.user;
		}
		
		
	}
	

	
	

	
	
	/**
	 * Shared wiring for text-style rows, including system rows. Content comes from bindContent,
	 * which subclasses may replace, and the portrait comes from getSender.
	 */
	abstract class TextMsgBaseViewHolder extends BaseItemHolder<MessageInfo> implements View.OnClickListener,
	View.OnLongClickListener {

		public TextMsgBaseViewHolder(LayoutInflater inflater) {
			super(inflater);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			portraitView = (SimpleDraweeView) findView(R.id.img_user_portrait);
			portraitView.setOnClickListener(this);
			
			contentView = (TextView) findView(R.id.txt_chat_content);
			// Lets Linkify turn every recognized link kind in the text into a tappable span.
			contentView.setAutoLinkMask(Linkify.ALL);
			timeView = (TextView) findView(R.id.txt_time);
		}
		

		
		protected TextView contentView;
		protected TextView timeView;
		protected SimpleDraweeView portraitView;
		protected MessageInfo message;
		
		protected abstract UserModel getSender() ;
		/**
		 * The time header and content are set before the null check, so a null message still
		 * clears the text, while its portrait keeps whatever the recycled view last showed.
		 */
		@Override
		public void bind(MessageInfo model, int position) {
			InKeLog.logInfo("PrivateChatAdapter","setModel:model:"+model);
			message = model;
			showCreateTime(timeView, position);
			bindContent();
			if (model == null) {
				return;
			}
			UserModel sender = getSender();
			// A null sender still loads the default head, through an empty portrait address, so
			// the previous row's picture is replaced.
			if(sender == null) {
				AppUtils.loadLiveUserPortrait("", portraitView,
						R.drawable.default_head);
				return;
			}
			AppUtils.loadLiveUserPortrait(sender.portrait, portraitView,
					R.drawable.default_head);
		}
		
		/**
		 * Plain text rows cast the body to TextMessageBody inside setMessageText; rows with
		 * another body type must override this.
		 */
		protected void bindContent() {
			InKeLog.logInfo("PrivateChatAdapter","handleMsgChatContent");
			setMessageText(contentView, this.message);
		}


		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			if(this.itemView == v) {
				notifyClick(v);
				return;
			}
			switch (v.getId()) {
			case R.id.img_user_portrait:
				gotoUserHome(getSender());
				break;
			}
		}
		
		/**
		 * Text rows open the dialog with copy enabled; the event is not consumed.
		 */
		@Override
		public boolean onLongClick(View v) {
			if(v==this.itemView) {
				showCopyDialog(message);
			}
			return false;
		}

	}



	
	/**
	 * Text row for the current user's own message, with a send-state view whose retry tap resends
	 * it.
	 */
	class TextMsgByMeViewHolder extends TextMsgBaseViewHolder implements View.OnClickListener {

		@Override
		public int getLayoutId() {
			return R.layout.cell_chat_text_right;
		}
		
		public TextMsgByMeViewHolder(LayoutInflater inflater) {
			super(inflater);
			sendStatusView = (ChatMsgSendStatusView) findView(R.id.sending_status_container);
			sendStatusView.setOnRetryClickListener(this);
		}
		
		
		private ChatMsgSendStatusView sendStatusView;
		
		@Override
		public void bind(MessageInfo model, int position) {
			super.bind(model,position);
			InKeLog.logInfo("PrivateChatAdapter","TextMsgByMeViewHolder:setModel:model:"+model);
			sendStatusView.setSendState(model);
			if(model == null) {
				return;
			}
			InKeLog.logInfo("PrivateChatAdapter","TextMsgByMeViewHolder:setModel:model.sendState:"+model.sendState);
			
		}
		
		
		@Override
		protected UserModel getSender() {
			return UserManager.getInstance().getUser();
		}
		
		
		/**
		 * After the shared handling, a tap on the retry icon hands the same message and the chat
		 * partner back to the chat controller.
		 */
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			super.onClick(v);
			switch (v.getId()) {
			case R.id.img_send_status:
				ModelLocator.getChatController().sendMessageToUser(message, chatInfo.user);
				break;
			}

		}


	}
	
	/**
	 * Text row for the partner's messages; the portrait comes from chatInfo.user.
	 */
	class TextMsgByOtherViewHolder extends TextMsgBaseViewHolder {
		
		
		public TextMsgByOtherViewHolder(LayoutInflater inflater) {
			super(inflater);
		}
		
		@Override
		public int getLayoutId() {
			return R.layout.cell_chat_text_left;
		}
		

		@Override
		public void bind(MessageInfo model, int position) {
			super.bind(model,position);
			InKeLog.logInfo("PrivateChatAdapter","TextMsgByOtherViewHolder:setModel");
		}
		
		@Override
		protected UserModel getSender() {
			return chatInfo.user;
		}
		
		
	}
	
	
	
	/**
	 * System notices reuse the text row wiring but read a SystemLinkBody and react to taps on the
	 * content.
	 */
	class SystemMsgViewHolder extends TextMsgBaseViewHolder {

		@Override
		public int getLayoutId() {
			return R.layout.cell_chat_system;
		}
		
		public SystemMsgViewHolder(LayoutInflater inflater) {
			super(inflater);
		}
		
		@Override
		public void bind(MessageInfo model, int position) {
			super.bind(model,position);
			InKeLog.logInfo("PrivateChatAdapter","SystemMsgViewHolder:setModel");
			// Narrows auto-linking to web addresses; the mask applies from the next setText
			// onward.
			contentView.setAutoLinkMask(Linkify.WEB_URLS);
		}
		
		/**
		 * Casts the body to SystemLinkBody, so a system row whose body is a plain text body would
		 * fail here.
		 */
		@Override
		protected void bindContent() {
			if (message == null || message.messageBody == null) {
				contentView.setText("");
				return;
			}
			SystemLinkBody body = (SystemLinkBody) message.messageBody;
			contentView.setText(body.content);
			// Registering here makes taps on the text reach this holder's onClick instead of only
			// the row tap.
			contentView.setOnClickListener(this);
		}
		
		@Override
		protected UserModel getSender() {
			return chatInfo.user;
		}
		
		/**
		 * A tap on the content does nothing while RoomManager reports ready; otherwise it shows
		 * the notice's link as a toast.
		 */
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			super.onClick(v);
			switch (v.getId()) {
			case R.id.txt_chat_content:

				if(message==null||message.messageBody==null){
					return;
				}
				InKeLog.logInfo("PrivateChatAdapter","onClick:txt_chat_content:isInRoom:"+ RoomManager.getInstance().ready);
				if(RoomManager.getInstance().ready){
					return;
				}
				SystemLinkBody systemLink = (SystemLinkBody) message.messageBody;
				AppUtils.showToast(activity, systemLink.link);
				break;
			}
		}
	}
	
	/**
	 * Placeholder row whose layout is shown unchanged, so bind deliberately sets nothing.
	 */
	class EmptyMsgViewHolder extends BaseItemHolder<MessageInfo> {


		public EmptyMsgViewHolder(LayoutInflater inflater) {
			super(inflater);
		}
		
		@Override
		public int getLayoutId() {
			return R.layout.cell_chat_empty;
		}

		@Override
		public void bind(MessageInfo model, int position) {
		}
		
	}
	
	/**
	 * Fallback row that shows a placeholder string for image, voice, unknown or null messages.
	 */
	class DefaultMsgViewHolder extends BaseItemHolder<MessageInfo> {
		
		private TextView contentView;

		public DefaultMsgViewHolder(LayoutInflater inflater) {
			super(inflater);
			contentView = (TextView) findView(R.id.txt_time);
			
		}
		
		@Override
		public int getLayoutId() {
			return R.layout.cell_chat_default;
		}


		/**
		 * Picks the placeholder from messageType: 8192 gives the image text, 16384 the audio text,
		 * and anything else or a null model gives the generic text.
		 */
		@Override
		public void bind(MessageInfo model, int position) {
			InKeLog.logInfo("PrivateChatAdapter","DefaultMsgViewHolder:setModel");
			if (model == null) {
				contentView.setText(StringUtils.getString(R.string.chat_message_default));
				return;
			}
			InKeLog.logInfo("PrivateChatAdapter","DefaultMsgViewHolder:setModel:messageType" + model.messageType);
			int type = model.messageType;
			switch (type) {
			case 8192: // image
				InKeLog.logInfo("PrivateChatAdapter","DefaultMsgViewHolder:图片");
				contentView.setText(StringUtils.getString(R.string.chat_message_img_default));
				return;
			case 16384: // voice
				InKeLog.logInfo("PrivateChatAdapter","DefaultMsgViewHolder:音频");
				contentView.setText(StringUtils.getString(R.string.chat_message_audio_default));
				return;
			default:
				InKeLog.logInfo("PrivateChatAdapter","DefaultMsgViewHolder:默认");
				contentView.setText(StringUtils.getString(R.string.chat_message_default));
				return;
			}

		}
	}
	
	/**
	 * Builds one holder class per row kind; an unexpected value falls to the default holder, so a
	 * holder is always returned.
	 */
	@Override
	protected ItemHolder<MessageInfo> createViewHolder(int viewType,
			LayoutInflater inflater) {
		ItemHolder<MessageInfo> holder;
		int itemViewType = getItemViewType(viewType);
		InKeLog.logInfo("PrivateChatAdapter","onCreateViewHolder:itemViewType:"+itemViewType);
		switch (itemViewType) {
		case VIEW_TYPE_SYSTEM:
			holder = new SystemMsgViewHolder(inflater);
			break;
		case VIEW_TYPE_TEXT_ME:
			holder = new TextMsgByMeViewHolder(inflater);
			break;
		case VIEW_TYPE_TEXT_OTHER:
			holder = new TextMsgByOtherViewHolder(inflater);
			break;
		case VIEW_TYPE_GIFT_ME:
			holder = new GiftMsgByMeViewHolder(inflater);
			break;
		case VIEW_TYPE_GIFT_OTHER:
			holder = new GiftMsgByOtherViewHolder(inflater);
			break;
		case VIEW_TYPE_EMPTY:
			holder = new EmptyMsgViewHolder(inflater);
			break;
		case VIEW_TYPE_DEFAULT_OR_UNKNOWN:
			holder = new DefaultMsgViewHolder(inflater);
			break;
		default:
			holder = new DefaultMsgViewHolder(inflater);
		}
		return holder;
	}
	
	
	/**
	 * 60 * 5 * 1000 = 300,000, the largest createTime gap between neighbouring messages that still
	 * hides the time header.
	 */
	private static final long TIME_BLK_INTERVAL = 60 * 5 * 1000;
	
	
	
	/**
	 * Decides the time header from the item at this position and the one before it. A message
	 * flagged firstFlag always shows it. Otherwise it shows only when the gap to the previous
	 * message exceeds TIME_BLK_INTERVAL, so position 0 without the flag never shows one.
	 */
	private void showCreateTime(TextView timeView, int position) {

		MessageInfo preItem = null;
		if (position > 0) {
			int prePosition = position - 1;
			preItem = this.getItem(prePosition);
		}

		MessageInfo curItem = this.getItem(position);

		InKeLog.logInfo("PrivateChatAdapter",	"checkShowCreateTime:position:"+position+"preItem:" + preItem + "curItem:" + curItem);
		
		// The shown text is the time elapsed from createTime to now, as formatted by
		// CalendarUtil.getPassTime.
		if(curItem!=null&&curItem.firstFlag){
			timeView.setVisibility(View.VISIBLE);
			long curTimeMillis = System.currentTimeMillis();
			InKeLog.logInfo("PrivateChatAdapter","checkShowCreateTime:时间消息:curTimeMillis:"+curTimeMillis);
			timeView.setText(CalendarUtil.getPassTime(curTimeMillis,
					curItem.createTime));
			return;
		}
		
		boolean showTime = false;

		
		if (preItem != null && curItem != null) {
				long timeBlk = curItem.createTime
						- preItem.createTime;
				// Strictly greater: a previous time of 1,000,000 and a current time of 1,300,000
				// give exactly 300,000 and hide the header, while 1,300,001 shows it.
				if (timeBlk > TIME_BLK_INTERVAL) {
					showTime = true;
				}
		}
		
		if (showTime) {
			 InKeLog.logInfo("PrivateChatAdapter",	"checkShowCreateTime:position:时间消息:"+position+"preItem:" + preItem + "curItem:" + curItem);
			timeView.setVisibility(View.VISIBLE);
			long curTimeMillis = System.currentTimeMillis();
			InKeLog.logInfo("PrivateChatAdapter","checkShowCreateTime:时间消息:curTimeMillis:"+curTimeMillis);
			timeView.setText(CalendarUtil.getPassTime(curTimeMillis,
					curItem.createTime));
		} else {
			timeView.setVisibility(View.GONE);
		}

	}
	


	
	/**
	 * Assumes a TextMessageBody; a missing message or body clears the text, so recycled rows never
	 * keep stale content.
	 */
	private void setMessageText(TextView contentView, MessageInfo msg) {
		if (msg != null && msg.messageBody != null) {
			TextMessageBody body = (TextMessageBody) msg.messageBody;
			contentView.setText(body.content);
		} else {
			contentView.setText("");
		}
	}
	
	
	/**
	 * Opens the user's profile unless RoomManager reports the current user as creator, the adapter
	 * is flagged for a system user, or no user is known; each case returns silently.
	 */
	private void gotoUserHome(UserModel userModel) {
		InKeLog.logInfo("PrivateChatAdapter","gotoOtherUserHome:isCreator:"+RoomManager.isCreator());
		InKeLog.logInfo("PrivateChatAdapter","gotoOtherUserHome:isCreator:"+RoomManager.isCreator()+"userModel:"+userModel+"mIsSystemUser:"+systemUser);
		if (RoomManager.isCreator()) {
			return;
		}
		if(systemUser) {
			return;
		}	
		if (userModel == null) {
			return;
		}
		Navigator.openOtherUserHome(this.activity, userModel.id, true);
	}

	
	/**
	 * Used for gift rows: copy is hidden, and delete dismisses the dialog and then passes the chat
	 * partner and the message's id, as a string, to sendTextToUser.
	 */
	private void showOperDialog(final MessageInfo msg) {
		ChatMsgOperDialog dialog = new ChatMsgOperDialog(activity, msg);
		dialog.hideCopy();
		dialog.setListener(new ChatMsgOperDialog.OperListener() {

			@Override
			public void onDelete(Dialog dialog, MessageInfo message) {
				dialog.dismiss();
				ModelLocator.getChatController().sendTextToUser(
						chatInfo.user, String.valueOf(message.id));
			}

			@Override
			public void onCopy(Dialog dialog, MessageInfo msg) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Used for text and system rows. Delete behaves as in showOperDialog, while copy copies the
	 * message content with a toast.
	 */
	private void showCopyDialog(final MessageInfo msg) {
		ChatMsgOperDialog dialog = new ChatMsgOperDialog(activity, msg);
		dialog.setListener(new ChatMsgOperDialog.OperListener() {

			@Override
			public void onDelete(Dialog dialog, MessageInfo message) {
				dialog.dismiss();
				ModelLocator.getChatController().sendTextToUser(
						chatInfo.user, String.valueOf(message.id));
			}

			@Override
			public void onCopy(Dialog dialog, MessageInfo msg) {
				dialog.dismiss();
				if(msg == null || msg.messageBody == null) {
					return;
				}
				// A SystemLinkBody gives its content, and any other body is cast to
				// TextMessageBody.
				String content = msg.messageBody instanceof SystemLinkBody
						? ((SystemLinkBody) msg.messageBody).content
						: ((TextMessageBody) msg.messageBody).content;
				AppUtils.copyTextWithToast(activity, content);
			}
		});
		dialog.show();
	}


}
