package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.db.ContactDao;
import com.quavatro.ingkee.db.UnfollowContactDao;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.chat.ChatRoomGiftsManager;
import com.quavatro.ingkee.v1.chat.model.chat.ChatRoomManager;
import com.quavatro.ingkee.v1.chat.model.chat.MessageInfo;
import com.quavatro.ingkee.v1.chat.ui.chat.adapter.PrivateChatAdapter;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.manager.GiftManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * A private conversation with one user (ViewParam.data, a UserModel; ViewParam.peerType; extras
 * "is_shield"): the messages from the local store, newest at the bottom, and the input bar. The
 * conversation is marked read when it opens, and the list reloads whenever the chat store reports
 * a change. A shielded conversation can be read but not answered.
 */
public class ChatRoomView extends IngKeeBaseView implements View.OnClickListener, ChatInputView.ActionShowListener {
    private static final String TAG = "ChatRoomView";

    /** Height of the panels under the input bar: the soft keyboard's height once it has shown. */
    public static int keyboardHeight = 0;

    private UserModel user;
    private ListView listView;
    private ChatInputView inputView;
    private PrivateChatAdapter adapter;
    private View.OnClickListener backClickListener;
    private View.OnClickListener userClickListener;
    private int visibleHeight;

    public ChatRoomView(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.chat_room);
        if (keyboardHeight == 0) {
            keyboardHeight = getResources().getDimensionPixelSize(R.dimen.chat_emoji_height);
        }
        user = viewParam == null ? null : (UserModel) viewParam.data;
        boolean isShield = viewParam != null && viewParam.extras != null && viewParam.extras.getBoolean("is_shield", false);
        InKeLog.logInfo(TAG, "onShow:user:" + user + " isShield:" + isShield);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.img_user).setOnClickListener(this);
        if (user != null) {
            ((TextView) findViewById(R.id.title)).setText(AppUtils.withDefaultNickName(user.nick, user.id));
            SimpleDraweeView portrait = (SimpleDraweeView) findViewById(R.id.img_user);
            if (TextUtils.isEmpty(user.portrait)) {
                portrait.setImageURI(Uri.parse("res://com.quavatro.ingkee/" + R.drawable.live_default_user));
            } else {
                ImageLoader.loadImage(portrait, ImageUrlBuilder.buildImageUrl(user.portrait, 100, 100), ImageRequest.ImageType.SMALL);
            }
        }

        ChatRoomManager chatManager = ChatRoomManager.create();
        chatManager.user = user;
        ChatRoomGiftsManager giftsManager = ChatRoomGiftsManager.create(chatManager);
        giftsManager.setGifts(GiftManager.getInstance().gifts); // as a room seeds its gift panel
        inputView = (ChatInputView) findViewById(R.id.chat_input);
        inputView.setSender(chatManager);
        inputView.setGiftHandler(giftsManager);
        inputView.setActionShowListener(this);
        inputView.setVisibility(isShield ? GONE : VISIBLE);

        listView = (ListView) findViewById(R.id.listview);
        adapter = new PrivateChatAdapter((Activity) getContext());
        adapter.setChatInfo(chatManager);
        adapter.setGiftInfo(giftsManager);
        listView.setAdapter(adapter);
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
        EventBus.getDefault().register(this);
        markRead();
        reloadMessages();
    }

    /** Starts with no panel open under the input bar. */
    public void initAction() {
        inputView.clearActions();
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backClickListener = listener;
    }

    public void setUserClickListener(View.OnClickListener listener) {
        userClickListener = listener;
    }

    public void setInputListener(ChatInputView.ActionSizeListener listener) {
        inputView.setActionSizeListener(listener);
    }

    /** True while a panel (emoji, actions, gifts) is open under the input bar. */
    public boolean shouldCancelInput() {
        return inputView != null && inputView.isActive();
    }

    public void cancelInput() {
        inputView.removeAllActions();
    }

    private void markRead() {
        if (user == null) {
            return;
        }
        ContactDao.clearUnread(user.id);
        UnfollowContactDao.clearUnreadByUid(user.id);
        ModelLocator.getChatStore().countAll();
        ModelLocator.getChatStore().countPrivate();
        EventBus.getDefault().post(new TextHolder("CONTACTS_CHANGE"));
    }

    private void reloadMessages() {
        if (user == null) {
            return;
        }
        ModelLocator.getChatStore().enablePrivateHistory();
        ArrayList<MessageInfo> messages = ModelLocator.getChatStore().getPrivateMessages(String.valueOf(user.id), -1);
        adapter.setItems(messages);
        scrollToLast();
    }

    private void scrollToLast() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (adapter.getCount() > 0) {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        });
    }

    /** The chat store announces every saved message or contact with a TextHolder. */
    public void onEventMainThread(TextHolder holder) {
        if (!"CONTACTS_CHANGE".equals(holder.text)) {
            reloadMessages();
        }
    }

    /** A panel opened under the input bar: keep the newest message in sight. */
    @Override
    public void onFailure() {
        scrollToLast();
    }

    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            int height = frame.height();
            if (visibleHeight > 0 && height < visibleHeight) {
                int diff = visibleHeight - height;
                // Less than 100 dp is a bar appearing, not the keyboard.
                if (diff > 100 * getResources().getDisplayMetrics().density) {
                    keyboardHeight = diff;
                    scrollToLast();
                }
            }
            visibleHeight = Math.max(visibleHeight, height);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(keyboardWatcher);
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                if (backClickListener != null) {
                    backClickListener.onClick(v);
                }
                break;
            case R.id.img_user:
                if (userClickListener != null) {
                    userClickListener.onClick(v);
                } else if (user != null) {
                    Navigator.openOtherUserHome(getContext(), user.id, true);
                }
                break;
            default:
                break;
        }
    }
}
