/*
 * Chat input bar that switches between typed text and hold-to-talk voice, and hosts one bottom
 * panel at a time (emoji grid, action grid or gift picker) inside moreContainer. Button clicks go
 * through onClick to mode setters, which hide or show the soft keyboard and then, 100 ms later via
 * postDelayed, swap the panel so the keyboard and the panel are not shown together. The three
 * panel fields double as state: each show method nulls the other two, and isActive reports whether
 * any is set. Typed text goes to the ChatRoomManager from setSender, voice is driven by touches on
 * sayButton through the VoiceRecordManager singleton, and panel changes are reported to weakly
 * held listeners.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.model.log.LogManager;
import com.quavatro.ingkee.v1.chat.model.chat.ChatActionModel;
import com.quavatro.ingkee.v1.chat.model.chat.ChatRoomGiftsManager;
import com.quavatro.ingkee.v1.chat.model.chat.ChatRoomManager;
import com.quavatro.ingkee.v1.chat.ui.chat.dialog.ChatVolumeDialog;
import com.quavatro.ingkee.v1.core.manager.GiftManager;
import com.quavatro.ingkee.v1.core.manager.GiftManager.GiftInfoCallback;
import com.quavatro.ingkee.v1.core.manager.VoiceRecordManager;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;
import com.quavatro.ingkee.v1.ui.widget.emoji.model.Emojicon;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.MotionEventHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the listener for its own child views, so each callback below tells the sources apart by
 * view id or action code.
 */
public class ChatInputView extends CustomBaseViewLinear implements
		TextWatcher, OnClickListener, OnKeyListener, OnTouchListener,
		OnEditorActionListener, ChatActionsView.OnActionClickListener,
		EmojiconView.EmojiDeleteListener, EmojiconView.EmojiSelectListener {
    
    /**
     * Toggle flags flipped by the emoji and voice buttons; they pick the next state and the icon
     * shown on each button.
     */
    private boolean isEmojiNow = false;
	private boolean isAudio = false;
	private EditText editText;
	private TextView sayButton;
	private Button sendButton;
	private ImageView emojiButton;
	private ImageView audioToggleButton;
	private ViewGroup moreContainer;
	private ImageView moreButton;
    private ChatRoomManager sender;
	private ChatRoomGiftsManager giftHandler;
	/**
	 * Listeners are held weakly, so the caller must keep its own strong reference or notifications
	 * are silently dropped.
	 */
	private WeakReference<ActionShowListener> actionShowListener;
	private WeakReference<ActionSizeListener> actionSizeListener;
	/**
	 * Per-gesture touch state: the pointer id and Y set on ACTION_DOWN are read on ACTION_MOVE,
	 * and the cancel flag set there decides what ACTION_UP does.
	 */
	private int touchPointerId;
	private float touchStartY;
	private boolean isSlideUpToCancel = false;
	private ChatVolumeDialog voiceDialog;

	public ChatInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGiftHandler(ChatRoomGiftsManager giftHandler) {
		this.giftHandler = giftHandler;
	}

	/**
	 * Must be called before the user can press send, because the send branch of onClick calls
	 * sender without a null check.
	 */
	public void setSender(ChatRoomManager msgSend) {
		this.sender = msgSend;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.chat_input;
	}

	@Override
	protected void initViews() {
		moreContainer = (ViewGroup) findViewById(R.id.chat_more_container);
		audioToggleButton = (ImageView) findViewById(R.id.img_audio_text);
		audioToggleButton.setOnClickListener(this);
		sayButton = (TextView) findViewById(R.id.btn_say);
		sayButton.setOnTouchListener(this);
		editText = (EditText) findViewById(R.id.edit_chat);
		editText.setOnClickListener(this);
		editText.addTextChangedListener(this);
		editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		editText.setOnEditorActionListener(this);
		editText.setOnKeyListener(this);
		emojiButton = (ImageView) findViewById(R.id.img_emoji);
		emojiButton.setOnClickListener(this);
		moreButton = (ImageView) findViewById(R.id.img_more);
		moreButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Ids not listed fall through and are ignored.
		switch (v.getId()) {
		case R.id.img_audio_text:
			setIsAudio(!isAudio);
			return;
		case R.id.edit_chat:
			// Tapping the text field closes any open panel and reports height 0 before the emoji
			// state is cleared, which also re-shows the keyboard after 100 ms.
			removeAllActions();
			setIsEmojiNow(false);
			return;
		case R.id.img_emoji:
			setIsEmojiNow(!isEmojiNow);
			return;

		case R.id.img_more:
			showChatActions();
			return;

		case R.id.btn_send:
			// The text is trimmed and the field cleared before the check, so "  hi " sends "hi"
			// while "   " sends nothing but still empties the field.
			String chatContent = getInputText();
			InKeLog.logInfo("ChatInputView", "onClick:发送:chatContent:" + chatContent);
			editText.setText("");
			if (!TextUtils.isEmpty(chatContent)) {
				sender.sendTextMessage(chatContent, ChatRoomManager
						.getCurrentTime());
			}
			return;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's send key reuses the send button's click path, so both ways of sending
		// behave the same; returning true consumes the action.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			sendButton.performClick();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter triggers a send, but returning false lets the key event carry on to the EditText's
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			sendButton.performClick();
			return false;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		InKeLog.logInfo("ChatInputView", "afterTextChanged:s:" + s);
		// The send button is visible only while the field has text; clearing the field after
		// sending therefore hides it again.
		if (s == null) {
			hideSendButton();
		} else {
			String text = s.toString();
			InKeLog.logInfo("ChatInputView", "afterTextChanged:text:" + text);
			if (TextUtils.isEmpty(text)) {
				hideSendButton();
			} else {
				showSendButton();
			}
		}
	}

	private void showSendButton() {
		sendButton.setVisibility(View.VISIBLE);
	}

	private void hideSendButton() {
		sendButton.setVisibility(View.GONE);
	}

	
	private void onTouchReset() {
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the hold-to-talk button is handled; touches on any other view are left unconsumed.
		if (v.getId() != R.id.btn_say) {
			InKeLog.logInfo("ChatInputView", "onTouch:不是按住说话");
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			InKeLog.logInfo("ChatInputView", "onTouch:ACTION_DOWN");
			// A new volume dialog is shown on every press, while recording starts only if
			// AppUtils.isTouchInsideView accepts the press point for sayButton.
			sayButton.setSelected(true);
			isSlideUpToCancel = false;
			showAudioDialog();
            // The pointer id and start Y are recorded so that later moves follow the same finger.
            touchPointerId = MotionEventHelper.getPointerId(event, 0);
            touchStartY = event.getY();

			if (AppUtils.isTouchInsideView(event, sayButton)) {
				VoiceRecordManager.getInstance().tryStartRecording();
			}
            
			break;
		case MotionEvent.ACTION_CANCEL:			
			sayButton.setSelected(false);
			dismissVoiceDialog();
			InKeLog.logInfo("ChatInputView", "onTouch:ACTION_CANCEL");
			// A cancelled gesture always drops the recording, whatever the slide state.
			VoiceRecordManager.getInstance().abandonRecord();
			onTouchReset();
			break;
		case MotionEvent.ACTION_MOVE:
            int pointerIndex = MotionEventHelper.findPointerIndex(event,touchPointerId); 
            float y = MotionEventHelper.getY(event,pointerIndex);
            // Negative deltaY means the finger moved up. Example: down at y=500, move to y=150
            // gives -350, below -300, so the flag is set; moving back to y=300 gives -200 and
            // clears it. Only the value at lift time counts.
            int deltaY = (int) (y - touchStartY);
			InKeLog.logInfo("ChatInputView", "onTouch:ACTION_MOVE" + "deltaY:" + deltaY);

			 int SPEECH_ABANDON_YDISTANCE = -300;
			 if (deltaY < SPEECH_ABANDON_YDISTANCE) {
				isSlideUpToCancel = true;
			 } else {
				isSlideUpToCancel = false;
			 }
			break;
		case MotionEvent.ACTION_UP:
			sayButton.setSelected(false);
			dismissVoiceDialog();

			onTouchReset();
			// On release the slide flag chooses between dropping the recording and finishing and
			// posting it; keep-screen-on is cleared here but not on ACTION_CANCEL.
			if (isSlideUpToCancel) {
				VoiceRecordManager.getInstance().abandonRecord();
			} else {
				VoiceRecordManager.getInstance().finishRecordAndPost();
			}

			setKeepScreenOn(false);
			break;

		default:
			InKeLog.logInfo("ChatInputView", "default:" + event.getAction());
			break;
		}

		// While the recorder reports STATE_RECORDING every event is consumed; otherwise the result
		// comes from this layout's own onTouchEvent.
		if (VoiceRecordManager.getInstance().state == VoiceRecordManager.STATE_RECORDING) {
			// catch all the events
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	private void showAudioDialog() {
		InKeLog.logInfo("ChatInputView", "showAudioDialog");
		// Exceptions from show are printed and swallowed, so a failed dialog does not stop the
		// recording that follows.
		voiceDialog = new ChatVolumeDialog(context);

		try {
			voiceDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void dismissVoiceDialog() {
		InKeLog.logInfo("ChatInputView", "dismissVoiceDialog");
		AppUtils.dismissDialog(voiceDialog);
	}

	private void setIsAudio(boolean isAudio) {
		InKeLog.logInfo("ChatInputView", "setIsAudio:isAudio:" + isAudio);
		this.isAudio = isAudio;
		// Entering voice mode hides the keyboard first and, 100 ms later, switches views and
		// empties the panel without reporting a size change; leaving it shows the text field,
		// drops any panel, and re-opens the keyboard after 100 ms.
		if (isAudio) {
			hideKeyboard();
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					clearToAudioMode();
				}
			}, 100);
		} else {
			changeToTextMode();
			clearActions();
			postDelayed(new Runnable() {

				@Override
				public void run() {
					AppUtils.showKeyboard(context, editText);
				}
			}, 100);

		}
		audioToggleButton
				.setImageResource(isAudio ? R.drawable.icon_kyb
						: R.drawable.icon_duijiang);
	}

	private void setIsEmojiNow(boolean isEmojiNow) {
		InKeLog.logInfo("ChatInputView", "setIsEmojiNow:isEmojiNow:" + isEmojiNow);
		this.isEmojiNow = isEmojiNow;
		// Opening emoji hides the keyboard and adds the panel after 100 ms; closing drops all
		// panels (reporting height 0) and brings the keyboard back after the same delay.
		if (isEmojiNow) {
			hideKeyboard();
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showEmojiView();
				}
			}, 100);

		} else {
			clearActions();
			postDelayed(new Runnable() {

				@Override
				public void run() {
					AppUtils.showKeyboard(context, editText);
				}
			}, 100);

		}
		emojiButton.setImageResource(isEmojiNow ? R.drawable.chat_inputbar_keyboard
				: R.drawable.chat_inputbar_emoji);
	}

	/**
	 * Delete and emoji-select callbacks from the emoji panel edit the text field directly, which
	 * fires afterTextChanged and updates the send button.
	 */
	@Override
	public void onDeleteClick() {
		EmojiconView.deleteChar(editText);
	}

	@Override
	public void onEmojiSelected(Emojicon iEmojicon) {
		EmojiconView.insertEmoji(editText, iEmojicon);
	}

	public void clearActions() {
		removeAllActions();
		emojiconView = null;
		chatActionsView = null;
		giftView = null;
	}

	private void clearToAudioMode() {
		changeToAudioMode();
		moreContainer.removeAllViews();
		chatActionsView = null;
		giftView = null;
		emojiconView = null;
	}
	
	/**
	 * Empties the panel area, forgets all three panel views and reports height 0, so isActive
	 * becomes false.
	 */
	public void removeAllActions() {
		InKeLog.logInfo("ChatInputView", "removeAllActions");
		moreContainer.removeAllViews();
		chatActionsView = null;
		giftView = null;
		emojiconView = null;
		notifyActionSizeChanged(0);
	}

	@Override
	public void onActionClick(ChatActionModel model) {
		InKeLog.logInfo("ChatInputView",
				"onActionClicked:model:" + model);
		// An action is unavailable when the model is null or has icon resource 0; only type 1
		// (gift) does anything, and other types are ignored.
		if (!isActionAvailable(model)) {
			InKeLog.logInfo("ChatInputView", "onActionClicked:不可用");
			return;
		} else {
			InKeLog.logInfo("ChatInputView", "onActionClicked:可用");
		}
		switch (model.type) {

		case 1:
			InKeLog.logInfo("ChatInputView", "onActionClicked:礼物");
			showGift();
			LogManager.getInstance().sendKeyValueLog("4110", null);
			break;

		default:
			break;
		}
	}

	private EmojiconView emojiconView;
	private ChatActionsView chatActionsView;
	private ChatGiftView giftView;
	
	/**
	 * The guard checks a field that is only set once the delayed runnable runs, and the other
	 * panel fields are cleared at once rather than after the delay.
	 */
	private void showChatActions() {
		changeToTextMode();
		InKeLog.logInfo("ChatInputView", "showChatActions:chatActionsView:" + chatActionsView);
		if (chatActionsView != null) {
			return;
		}

		hideKeyboard();

		postDelayed(new Runnable() {
			@Override
			public void run() {
				chatActionsView = new ChatActionsView(context);
				chatActionsView.setActionListener(ChatInputView.this);
				addActionView(chatActionsView,
						getResources().getDimensionPixelSize(R.dimen.chat_emoji_height));
			}
		}, 100);

		emojiconView = null;
		giftView = null;
		notifyActionShow();
	}

	/**
	 * Fires onFailure on the show listener after 200 ms, later than the 100 ms panel insertion
	 * posted by the callers, and only if the listener is still referenced.
	 */
	private void notifyActionShow() {
		InKeLog.logInfo("ChatInputView", "onActionShow");
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (actionShowListener != null && actionShowListener.get() != null) {
					actionShowListener.get().onFailure();
				}
			}
		}, 200);
	}


	private void showGift() {
		InKeLog.logInfo("ChatInputView", "showGift:chatGiftView:" + giftView);
		changeToTextMode();
		if (giftView != null) {
			return;
		}

		// Gift data is requested before the panel is built; giftHandler must already be set, since
		// both the callback and the new ChatGiftView use it.
		loadGiftInfo();
		hideKeyboard();

		postDelayed(new Runnable() {
			@Override
			public void run() {
				giftView = new ChatGiftView(context);
				giftView.setChatModel(giftHandler);
				addActionView(giftView, getResources()
						.getDimensionPixelSize(R.dimen.chat_gift_view_height));
			}
		}, 100);

		emojiconView = null;
		chatActionsView = null;
		notifyActionShow();
	}

	private void hideKeyboard() {
		// Casts context to Activity, so this view must be inflated with an Activity context or
		// this throws ClassCastException.
		AppUtils.hideKeyboardFromWindow((Activity) context, editText.getWindowToken());
	}

	private void showEmojiView() {
		changeToTextMode();
		emojiconView = new EmojiconView((Activity) context);
		emojiconView.setDeleteListener(this);
		emojiconView.setEmojiListener(this);
		emojiconView.setGravity(Gravity.CENTER);
		addActionView(emojiconView,  getResources().getDimensionPixelSize(R.dimen.chat_emoji_height));
		chatActionsView = null;
		giftView = null;
		notifyActionShow();
	}

	// the panel always takes the keyboard height; the passed height is not used
	private void addActionView(View v, int height) {
		// Any earlier panel is removed first, so moreContainer holds at most one child, and the
		// size listener gets the same height the panel uses.
		moreContainer.removeAllViews();
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, ChatRoomView.keyboardHeight);
		moreContainer.addView(v, params);
		notifyActionSizeChanged(ChatRoomView.keyboardHeight);
	}

	/**
	 * Also resets isAudio, so opening a panel from voice mode flips the next voice-button tap back
	 * into voice mode.
	 */
	private void changeToTextMode() {
		InKeLog.logInfo("ChatInputView", "changeToTextMode");
		isAudio = false;
		sayButton.setVisibility(View.GONE);
		editText.setVisibility(View.VISIBLE);
		audioToggleButton.setImageResource(R.drawable.icon_duijiang);
	}

	private void changeToAudioMode() {
		InKeLog.logInfo("ChatInputView", "changeToAudioMode");
		sayButton.setVisibility(View.VISIBLE);
		editText.setVisibility(View.GONE);
		audioToggleButton.setImageResource(R.drawable.icon_kyb);
	}

	private boolean isActionAvailable(ChatActionModel model) {
		InKeLog.logInfo("ChatInputView", "isActionUnAvailable:model:" + model);
		if (model == null || model.iconResId == 0) {
			return false;
		} else {
			return true;
		}
	}

	private void loadGiftInfo() {
		InKeLog.logInfo("ChatInputView", "checkGiftInfo");
		// The callback hands the received list straight to giftHandler; it is registered on the
		// shared GiftManager before the request is made.
		GiftInfoCallback callback = new GiftInfoCallback() {

			@Override
			public void onGiftsReceived(ArrayList<GiftModel> gifts) {
				InKeLog.logInfo("ChatInputView",
						"checkGiftInfo:onGiftInfoGotten:gifts:" + gifts);
				giftHandler.setGifts(gifts);
			}
		};
		GiftManager.getInstance().setCallback(callback);
		GiftManager.getInstance().getGiftInfo(false);
	}

	private String getInputText() {
		// Returns an empty string rather than null when the field has no Editable.
		return editText.getText() == null ? "" : editText.getText().toString().trim();
	}

	public boolean isActive() {
		// True when any of the three panel views is set; since two of them are assigned in delayed
		// runnables, this can still be false during the first 100 ms after opening.
		boolean isChatting = !(emojiconView == null && chatActionsView == null && giftView == null);
		InKeLog.logInfo("ChatInputView", "isActive:isChatting:" + isChatting);
		return isChatting;
	}

	public interface ActionSizeListener {
		public void onActionSizeChanged(int height);
	}

	public interface ActionShowListener {
		public void onFailure();
	}
	
	private void notifyActionSizeChanged(int height) {
		InKeLog.logInfo("ChatInputView", "onActionSizeChanged:size:" + height);
		if (actionSizeListener != null && actionSizeListener.get() != null) {
			actionSizeListener.get().onActionSizeChanged(height);
		}
	}
	
	public void setActionShowListener(ActionShowListener actionShowListener) {
		this.actionShowListener = new WeakReference<ActionShowListener>(actionShowListener);
	}

	public void setActionSizeListener(ActionSizeListener actionSizeListener) {
		this.actionSizeListener = new WeakReference<ActionSizeListener>(actionSizeListener);
	}
}
