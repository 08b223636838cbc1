/*
 * Turns a list of room chat messages into list rows. Each message's type code picks one of six row
 * holders, and the sender's nickname, text, level icon and, for like messages, a heart are drawn
 * into one styled TextView. Level icons are cached by level in levelBitmaps, either read from the
 * cache at once or filled in later through a BitmapCallback passed to AppUtils.showRoomUserLevel.
 * Tinted hearts are cached by color string in heartBitmaps and are all derived from one default
 * heart built in the constructor. getItemViewType maps the message type to a row type,
 * createViewHolder builds the matching holder, and that holder's bind formats the row.
 */
package com.quavatro.ingkee.v1.ui.view.room.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.BitmapPixelsHandle;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.entity.room.PublicMessage;
import com.quavatro.ingkee.entity.room.RoomRedPacketMessage;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.RoomResourceManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;
import com.quavatro.ingkee.v1.ui.view.room.bean.HeartColor;
import com.quavatro.ingkee.v1.ui.view.room.dialog.RoomRedPacketDialog;

import java.util.HashMap;

/**
 * 房间聊天界面
 */
public class PublicChatAdapter extends ArrayListAdapter<PublicMessage> {
    /**
     * Untinted heart at heart_width by heart_height. It is returned as is for a null color and is
     * the source of every tinted heart. clearBitmaps does not drop it.
     */
    private BitmapPixelsHandle defaultHeart = null;
    /**
     * These are only defaults. The constructor replaces both with the heart_width and heart_height
     * dimension sizes before the default heart is scaled to them.
     */
    private int heartWidth = 76;
    private int heartHeight = 66;

    /**
     * Fallback listener for user info dialogs, used only when RoomManager holds no listener of its
     * own.
     */
    private RoomUserInfoBaseDialog.UserActionListener userInfoListener;

    //缓存等级图标
    private SparseArray<Bitmap> levelBitmaps;
    //缓存心图标
    private HashMap<String, Bitmap> heartBitmaps;

    /**
     * The sizes are read before the default heart is built because it is scaled to them. Both
     * caches start empty and fill as rows are bound.
     */
    public PublicChatAdapter(Activity activity) {
        super(activity);
        levelBitmaps = new SparseArray<Bitmap>();
        heartBitmaps = new HashMap<String, Bitmap>();

        heartWidth = activity.getResources().getDimensionPixelSize(R.dimen.heart_width);
        heartHeight = activity.getResources().getDimensionPixelSize(R.dimen.heart_height);
        defaultHeart = new BitmapPixelsHandle(BitmapUtil.loadScaledDrawable(activity, R.drawable.mg_room_icon_attention_b_2, heartWidth, heartHeight).getBitmap());
    }

    /**
     * 获取对应颜色的心形
     */
    private Bitmap getHeartBitmap(HeartColor heartColor) {
        // A null color returns the default heart at its constructor size, with no scaling.
        // Otherwise the tinted heart is taken from the cache by color string, or made with
        // tintHeartWhiteBitmap when it is missing or unusable. It is then scaled to a square of
        // room_public_chat_heart_width on every call, and only the unscaled tint is cached.
        // Returns null if the tint or the scaled copy is unusable.
        Bitmap bitmap = null;
        if (heartColor == null) {
            bitmap = defaultHeart.getBitmap();
        } else {
            String colorStr = heartColor.toString();
            //取缓存的
            Bitmap heartBitmap = heartBitmaps.get(colorStr);
            if (!BitmapUtil.isBitmapAvailable(heartBitmap)) {
                InKeLog.logInfo("RoomPublicChatAdapter", "getHeart:不存在需要的图像");
                //变色
                heartBitmap = defaultHeart.tintHeartWhiteBitmap(heartColor);
                //缓存
                heartBitmaps.put(colorStr, heartBitmap);
            }
            if (!BitmapUtil.isBitmapAvailable(heartBitmap)) {
                InKeLog.logInfo("RoomPublicChatAdapter", "getHeart:依旧不存在需要的图像");
                return null;
            }
            // The same width is used for both sides, so the heart comes out square whatever the
            // shape of its source.
            int newWidth = activity.getResources().getDimensionPixelSize(R.dimen.room_public_chat_heart_width);
            bitmap = BitmapUtil.scaleBitmapTo(heartBitmap, newWidth, newWidth);
            if (!BitmapUtil.isBitmapAvailable(bitmap)) {
                InKeLog.logInfo("RoomPublicChatAdapter", "getHeart:依旧不存在需要的图像");
                return null;
            }
        }
        return bitmap;
    }

    /**
     * Chooses the heart for a like row. A likeId of 0 means a plain colored heart, and with no
     * color there is nothing to show, so the result is null. A nonzero id looks up the preloaded
     * image in RoomResourceManager. If that image is missing or unusable, it falls back to
     * getHeartBitmap, which gives the default heart for a null color. Example: likeId 7 not loaded
     * with a null color gives the default heart, while likeId 0 with a null color gives null.
     */
    private Bitmap getHeartBitmapById(HeartColor heartColor, int likeId) {
        InKeLog.logInfo("RoomPublicChatAdapter", "getHeart:heartColor:" + heartColor + "likeId:" + likeId);
        Bitmap heartBitmap = null;
        if (likeId == 0) {
            if (heartColor == null) {
                return null;
            }
            heartBitmap = getHeartBitmap(heartColor);
        } else {
            heartBitmap = RoomResourceManager.getInstance().likeBitmaps.get(likeId);
            if (!BitmapUtil.isBitmapAvailable(heartBitmap)) {
                return getHeartBitmap(heartColor);
            }
        }
        return heartBitmap;
    }

    /**
     * Every caller here checks the icon before calling, so the early return only guards. The
     * colored range runs from the prefix length to the full length, and both counts include the
     * leading placeholder character.
     */
    private void addLevelBitmapToText(Bitmap bitmap, TextView textView, String levelText, String prefixText, int cellOwnColorResId) {
        InKeLog.logInfo("RoomPublicChatAdapter", "addLevelBitmapToText:levelBitmap:" + bitmap);
        if (!BitmapUtil.isBitmapAvailable(bitmap)) {
            return;
        }
        StringUtils.setLevelIconText(activity, bitmap, textView, levelText, prefixText.length(), levelText.length(), activity.getResources().getColor(cellOwnColorResId), false, 16);
    }

    /**
     * 需要根据不同情况设置显示的内容
     */
    private void setTextContent(final PublicMessage model, final TextView textView, final String prefix, final int cellOwnColorResId, String content) {
        // Without a sender, only the part after the prefix is colored and no icon is shown. With a
        // sender, the text gets a leading placeholder for the level icon, which comes from the
        // cache when usable and is otherwise loaded and drawn by the callback. Example: prefix
        // "Ann:" and content "Ann:hi" give levelText "1Ann:hi" and prefixText "1Ann:", so the
        // colored range runs from 5 to 7.
        InKeLog.logInfo("RoomPublicChatAdapter", "setTextContent:model.fromUser:" + model.fromUser);
        if (model.fromUser == null) {
            StringUtils.setColoredText(activity, textView, content, prefix.length(), content.length(), activity.getResources().getColor(cellOwnColorResId), false, 16);
            return;
        }
        final String levelText = "1" + content;//"1"是为了占位
        // An int plus a String concatenates, giving "1" followed by the prefix. Its length is
        // therefore one more than the prefix and matches the offset inside levelText.
        final String prefixText = 1 + prefix;
        Bitmap bitmap = levelBitmaps.get(model.fromUser.level);
        if (BitmapUtil.isBitmapAvailable(bitmap)) {
            InKeLog.logInfo("RoomPublicChatAdapter", "setModel:缓存的levelBitmap可用");
            addLevelBitmapToText(bitmap, textView, levelText, prefixText, cellOwnColorResId);
        } else {
            InKeLog.logInfo("RoomPublicChatAdapter", "PublicMsgViewHolder:从资源中取");
            loadLevelBitmap(model, prefix, textView, levelText, prefixText, cellOwnColorResId, content);
        }
    }

    /**
     * Requests the icon for the sender's level and gender. The callback drops a result whose level
     * differs from the model's. A usable icon is cached by level before it is drawn. On failure
     * the text is drawn without the placeholder, so the colored range starts right after the
     * nickname.
     */
    private void loadLevelBitmap(final PublicMessage model, final String prefix, final TextView textView, final String levelText, final String prefixText,
                                 final int cellOwnColorResId, final String content) {
        BitmapCallback levelCallback = new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, int level) {
                InKeLog.logInfo("RoomPublicChatAdapter", "onBitmapLoaded:bitmap:" + bitmap + "level:" + level + "model.fromUser.level:" + model.fromUser.level);
                if (model.fromUser.level != level) {
                    InKeLog.logInfo("RoomPublicChatAdapter", "onBitmapLoaded:等级不匹配");
                    return;
                }
                if (BitmapUtil.isBitmapAvailable(bitmap)) {
                    InKeLog.logInfo("RoomPublicChatAdapter", "onBitmapLoaded:图片可用");
                    levelBitmaps.put(level, bitmap);
                    addLevelBitmapToText(bitmap, textView, levelText, prefixText, cellOwnColorResId);
                } else {
                    //取资源失败则不显示图片
                    StringUtils.setColoredText(activity, textView, content, prefix.length(), content.length(), activity.getResources().getColor(cellOwnColorResId), false, 16);
                }
            }
        };
        AppUtils.showRoomUserLevel(activity, model.fromUser.level, model.fromUser.gender, levelCallback);
    }

    /**
     * Only dialogs opened after this call get the new listener; a dialog already open keeps the
     * one it was given.
     */
    public void setUserInfoListener(RoomUserInfoBaseDialog.UserActionListener listener) {
        this.userInfoListener = listener;
    }

    /**
     * Drops the cached level icons and tinted hearts but keeps the default heart. Both caches
     * refill as rows are bound again.
     */
    public void clearBitmaps() {
        InKeLog.logInfo("RoomPublicChatAdapter", "clearBitmaps");
        heartBitmaps.clear();
        levelBitmaps.clear();
    }

    /**
     * Delivers a loaded icon together with the level it was requested for, so the receiver can
     * reject a result that no longer matches its message.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap, int level);
    }

    /**
     * Maps message type codes to row types 0 to 5: 1 (public chat) to 0, 3 (system) to 1, 2 (like)
     * to 2, 8 (share) to 3, 10 (gift) to 4 and 12 (red packet) to 5. Null messages and unknown
     * codes fall back to 0, the public chat row. Every value returned must stay below
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        PublicMessage msg = getItem(position);
        InKeLog.logInfo("RoomPublicChatAdapter", "getItemViewType:msg:" + msg + "position:" + position);
        if (msg == null) {
            return 0;//空消息 不显示
        }
        switch (msg.type) {
            case 1:
                InKeLog.logInfo("RoomPublicChatAdapter", "getItemViewType:公聊消息");
                return 0;
            case 2:
                InKeLog.logInfo("RoomPublicChatAdapter", "getItemViewType:点赞");
                return 2;
            case 3:
                InKeLog.logInfo("RoomPublicChatAdapter", "getItemViewType:系统消息");
                return 1;
            case 8:
                InKeLog.logInfo("RoomPublicChatAdapter", "getItemViewType:分享");
                return 3;
            case 10:
                InKeLog.logInfo("RoomPublicChatAdapter", "getItemViewType:礼物");
                return 4;
            case 12:
                InKeLog.logInfo("RoomPublicChatAdapter", "getItemViewType:红包");
                return 5;
            default:
                InKeLog.logInfo("RoomPublicChatAdapter", "getItemViewType:未知");
                return 0;
        }
    }

    /**
     * Must match the row types 0 through 5 that getItemViewType returns; adding a row type means
     * raising this count.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Each case must match a value from getItemViewType, so a message gets the holder whose bind
     * expects it. Type 0 and any unexpected value build a PublicViewHolder.
     */
    @Override
    protected ItemHolder<PublicMessage> createViewHolder(int position, LayoutInflater inflater) {
        int viewType = getItemViewType(position);
        InKeLog.logInfo("RoomPublicChatAdapter", "onCreateViewHolder:position:" + position + "viewType:" + viewType);
        switch (viewType) {
            case 0:
                InKeLog.logInfo("RoomPublicChatAdapter", "onCreateViewHolder:公聊消息");
                return new PublicViewHolder(inflater);
            case 1:
                InKeLog.logInfo("RoomPublicChatAdapter", "onCreateViewHolder:系统消息");
                return new SystemViewHolder(inflater);
            case 2:
                InKeLog.logInfo("RoomPublicChatAdapter", "onCreateViewHolder:点赞");
                return new LikeViewHolder(inflater);
            case 3:
                InKeLog.logInfo("RoomPublicChatAdapter", "onCreateViewHolder:分享");
                return new ShareViewHolder(inflater);
            case 4:
                InKeLog.logInfo("RoomPublicChatAdapter", "onCreateViewHolder:礼物");
                return new GiftViewHolder(inflater);
            case 5:
                InKeLog.logInfo("RoomPublicChatAdapter", "onCreateViewHolder:红包");
                return new RedPacketViewHolder(inflater);
            default:
                InKeLog.logInfo("RoomPublicChatAdapter", "onCreateViewHolder:未知");
                return new PublicViewHolder(inflater);
        }
    }

    /**
     * Shared base for every row. It inflates the common chat layout, finds the content TextView
     * with auto linking off, and keeps the last bound message for clicks. initViews runs from this
     * constructor, so subclass overrides run before the subclass's own field initializers; a field
     * set there must not also have an initializer, or the initializer will overwrite it.
     */
    private abstract class BaseViewHolder extends BaseItemHolder<PublicMessage> implements View.OnClickListener {
        protected TextView contentView;
        protected PublicMessage model;

        public BaseViewHolder(LayoutInflater inflater) {
            super(inflater);
            initViews();
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_room_publicchat;
        }

        /**
         * Subclasses call this first so that onClick acts on the message most recently bound.
         */
        @Override
        public void bind(PublicMessage model, int position) {
            this.model = model;
        }

        protected void initViews() {
            contentView = (TextView) findView(R.id.txt_chat_content);
            contentView.setAutoLinkMask(0);
            contentView.setOnClickListener(this);
        }

        @Override
        public View getRootView() {
            return itemView;
        }

        /**
         * A tap on the content of a message with a sender opens a user info dialog:
         * MyRoomUserInfoDialog when the current user is the room creator, RoomUserInfoDialog
         * otherwise. The dialog takes RoomManager's listener when there is one, else this
         * adapter's. Data is loaded only for other users, and the dialog is posted to
         * MessageCenter under id 3036 before it is shown.
         */
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            InKeLog.logInfo("RoomPublicChatAdapter", "onClick:mModel.fromUser:" + model.fromUser);
            switch (v.getId()) {
                case R.id.txt_chat_content:
                    if (model.fromUser == null) {
                        break;
                    }
                    RoomUserInfoBaseDialog userInfoDialog = null;
                    if (RoomManager.isCreator()) {
                        userInfoDialog = new MyRoomUserInfoDialog((Activity) itemView.getContext());
                    } else {
                        userInfoDialog = new RoomUserInfoDialog((Activity) itemView.getContext());
                    }
                    userInfoDialog.showUser(model.fromUser, true, null);
                    if (RoomManager.getInstance().userInfoListener == null) {
                        userInfoDialog.setUserActionListener(PublicChatAdapter.this.userInfoListener);//自己传入代理
                    } else {
                        userInfoDialog.setUserActionListener(RoomManager.getInstance().userInfoListener);//统一由roommanager管理
                    }
                    //如果不是自己，则需要请求数据
                    if (!isSelf(model.fromUser)) {
                        userInfoDialog.loadData();
                    }
                    MessageCenter.getInstance().sendMessage(3036, 0, 0, userInfoDialog);
                    userInfoDialog.show();
                    break;
            }
        }
    }

    /**
     * Plain chat row whose text is cut to three lines.
     */
    private class PublicViewHolder extends BaseViewHolder {
        public PublicViewHolder(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        protected void initViews() {
            super.initViews();
            contentView.setMaxLines(3);
        }

        @Override
        public void bind(PublicMessage model, int position) {
            super.bind(model, position);
            InKeLog.logInfo("RoomPublicChatAdapter", "PublicMsgViewHolder:model:" + model);
            if (model == null) {
                return;
            }
            InKeLog.logInfo("RoomPublicChatAdapter", "PublicMsgViewHolder:model.fromUser:" + model.fromUser);
            String prefix = "";
            if (model.fromUser != null) {//如果是正常消息 会带昵称
                prefix = AppUtils.withDefaultNickName(model.fromUser.nick, model.fromUser.id) + ":";
            }
            String content = prefix + model.content;
            int cellOwnColorResId = R.color.cell_public_chat_content;
            // A message addressed to the current user switches to the private chat color. A
            // toUserId of 0 never matches, whatever getUid returns.
            if (model.toUserId != 0 && model.toUserId == UserManager.getInstance().getUid()) {
                cellOwnColorResId = R.color.room_system_privatechat;
            }
            setTextContent(model, contentView, prefix, cellOwnColorResId, content);
        }
    }

    /**
     * System rows show a localized label as prefix and link only web URLs. Taps are ignored
     * because this onClick does not call the base handler.
     */
    private class SystemViewHolder extends BaseViewHolder {

        public SystemViewHolder(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        protected void initViews() {
            super.initViews();
            // bind still resets the mask for each message.
            contentView.setAutoLinkMask(Linkify.WEB_URLS);
        }

        @Override
        public void bind(PublicMessage model, int position) {
            super.bind(model, position);
            InKeLog.logInfo("RoomPublicChatAdapter", "SystemMsgViewHolder:model:" + model);
            if (model == null) {
                return;
            }
            String prefix = StringUtils.getStringRes(R.string.room_system_msg) + ":";
            String text = prefix + model.content;
            // Linking is decided per message because this holder can be bound to several messages
            // in turn. Without this, a row that showed a URL would leave linking on for later
            // plain text.
            if (TextUtils.isEmpty(text) || !text.contains("http")) {
                contentView.setAutoLinkMask(0);
            } else {
                contentView.setAutoLinkMask(Linkify.WEB_URLS);
            }
            StringUtils.setStyledText(activity, contentView, text, prefix.length(), text.length(), activity.getResources().getColor(R.color.room_system_ms), false, 16);
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
        }
    }

    /**
     * Like rows add a heart after the text. The level icon and the heart are each optional and are
     * drawn only when available.
     */
    private class LikeViewHolder extends BaseViewHolder {

        public LikeViewHolder(LayoutInflater inflater) {
            super(inflater);
        }

        /**
         * 显示心形图标
         */
        private void addLevelAndHeartBitmap(Bitmap bitmap, TextView textView, String levelText,
                                            String prefixText, int cellOwnColorResId, HeartColor heartColor, int likeId) {
            // When both icons are usable, a second placeholder character is added at the end for
            // the heart, while the colored range still ends at the old length. Example: levelText
            // "1Ann:liked" becomes "1Ann:liked1", colored from 5 to 10. With no heart, the text
            // keeps only its leading placeholder and the same colored range.
            InKeLog.logInfo("RoomPublicChatAdapter", "addLevelAndHeartBitmap:levelBitmap:" + bitmap);
            if (!BitmapUtil.isBitmapAvailable(bitmap)) {
                return;
            }
            Bitmap heartBitmap = getHeartBitmapById(heartColor, likeId);
            if (BitmapUtil.isBitmapAvailable(heartBitmap)) {
                InKeLog.logInfo("RoomPublicChatAdapter", "addLevelAndHeartBitmap:心可用");
                //修正长度，加上"1"
                StringUtils.setLevelAndHeartText(activity, bitmap, heartBitmap, textView, levelText + "1", prefixText.length(), levelText.length(),
                        activity.getResources().getColor(cellOwnColorResId), false, 16);
            } else {
                InKeLog.logInfo("RoomPublicChatAdapter", "addLevelAndHeartBitmap:心不可用");
                StringUtils.setColoredText(activity, textView, levelText, prefixText.length(), levelText.length(),
                        activity.getResources().getColor(cellOwnColorResId), false, 16);
            }
        }

        /**
         * Always uses the public chat color, not the private chat color. Without a sender no icons
         * are drawn. If the level icon has to be loaded and fails, the heart alone is placed after
         * the content with its own trailing placeholder. If the heart fails as well, plain colored
         * text is drawn.
         */
        @Override
        public void bind(PublicMessage model, int position) {
            super.bind(model, position);
            InKeLog.logInfo("RoomPublicChatAdapter", "LikeMsgViewHolder:model:" + model);
            if (model == null) {
                return;
            }
            String prefix = "";
            if (model.fromUser != null) {//如果是正常消息 会带昵称
                prefix = AppUtils.withDefaultNickName(model.fromUser.nick, model.fromUser.id) + ":";
            }
            String content = prefix + model.content;
            if (model.fromUser == null) {
                StringUtils.setColoredText(activity, contentView, content, prefix.length(), content.length(),
                        activity.getResources().getColor(R.color.cell_public_chat_content), false, 16);
                return;
            }
            final String levelText = "1" + content;//"1"是为了占位
            final String prefixText = 1 + prefix;
            final HeartColor heartColor = model.heartColor;
            Bitmap bitmap = levelBitmaps.get(model.fromUser.level);
            if (BitmapUtil.isBitmapAvailable(bitmap)) {
                InKeLog.logInfo("RoomPublicChatAdapter", "setModel:缓存的levelBitmap可用");
                addLevelAndHeartBitmap(bitmap, contentView, levelText, prefixText, R.color.cell_public_chat_content, heartColor, model.like_id);
            } else {
                // Copies the non-final prefix so the anonymous callback below can capture it.
                final String finalPrefix = prefix;
                BitmapCallback levelCallback = new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, int level) {
                        InKeLog.logInfo("RoomPublicChatAdapter", "onBitmapLoaded:bitmap:" + bitmap + "level:" + level + "model.fromUser.level:" + model.fromUser.level);
                        if (model.fromUser.level != level) {
                            InKeLog.logInfo("RoomPublicChatAdapter", "onBitmapLoaded:等级不匹配");
                            return;
                        }
                        if (BitmapUtil.isBitmapAvailable(bitmap)) {
                            InKeLog.logInfo("RoomPublicChatAdapter", "onBitmapLoaded:图片可用");
                            levelBitmaps.put(level, bitmap);//缓存等级图标
                            addLevelAndHeartBitmap(bitmap, contentView, levelText, prefixText, R.color.cell_public_chat_content, heartColor, model.like_id);
                        } else {
                            //取资源失败则显示心，如果心也取不到，则不显示图片
                            Bitmap heartBitmap = getHeartBitmapById(heartColor, model.like_id);
                            if (BitmapUtil.isBitmapAvailable(heartBitmap)) {
                                InKeLog.logInfo("RoomPublicChatAdapter", "onBitmapLoaded:取回来的心可用");
                                StringUtils.setHeartText(activity, heartBitmap, contentView, content + "1", finalPrefix.length(), content.length(),
                                        activity.getResources().getColor(R.color.cell_public_chat_content), false, 16);
                            } else {
                                InKeLog.logInfo("RoomPublicChatAdapter", "onBitmapLoaded:取回来的心不可用");
                                StringUtils.setColoredText(activity, contentView, content, finalPrefix.length(), content.length(),
                                        activity.getResources().getColor(R.color.cell_public_chat_content), false, 16);
                            }
                        }
                    }
                };
                AppUtils.showRoomUserLevel(activity, model.fromUser.level, model.fromUser.gender, levelCallback);
            }

        }
    }

    /**
     * Gift rows use the same text path as public chat, including the level icon, but with the gift
     * color.
     */
    private class GiftViewHolder extends BaseViewHolder {

        public GiftViewHolder(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public void bind(PublicMessage model, int position) {
            super.bind(model, position);
            InKeLog.logInfo("RoomPublicChatAdapter", "PublicMsgViewHolder:model:" + model);
            if (model == null) {
                return;
            }
            String prefix = "";
            if (model.fromUser != null) {//如果是正常消息 会带昵称
                prefix = AppUtils.withDefaultNickName(model.fromUser.nick, model.fromUser.id) + ":";
            }
            String content = prefix + model.content;
            setTextContent(model, contentView, prefix, R.color.cell_public_chat_gift, content);
        }
    }

    /**
     * Red packet rows use their own layout, which must contain both txt_chat_content and
     * img_red_packet because initViews looks up both.
     */
    private class RedPacketViewHolder extends BaseViewHolder {
        private ImageView redPacketImage;

        public RedPacketViewHolder(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        protected void initViews() {
            super.initViews();
            redPacketImage = (ImageView) findView(R.id.img_red_packet);
            redPacketImage.setOnClickListener(this);
        }

        /**
         * The base handler runs first, so a tap on the content still opens the user dialog. Only a
         * tap on the image opens the packet dialog, and only for a message with a sender. Messages
         * that map to this row must be RoomRedPacketMessage instances for the cast to succeed.
         */
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            super.onClick(v);
            switch (v.getId()) {
                case R.id.img_red_packet:
                    InKeLog.logInfo("RoomPublicChatAdapter", "RedPacketViewHolder:onClick:mMessage.fromUser:" + model.fromUser);
                    if (model.fromUser == null) {
                        break;
                    }
                    RoomRedPacketDialog dialog = new RoomRedPacketDialog(itemView.getContext());
                    dialog.setData((RoomRedPacketMessage) model);
                    dialog.show();
                    break;
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_room_publicchat_redpacket;
        }

        @Override
        public void bind(PublicMessage model, int position) {
            super.bind(model, position);
            InKeLog.logInfo("RoomPublicChatAdapter", "RedPacketViewHolder:model:" + model);
            if (model == null) {
                return;
            }
            InKeLog.logInfo("RoomPublicChatAdapter", "RedPacketViewHolder:model.fromUser:" + model.fromUser);
            String prefix = "";
            if (model.fromUser != null) {//如果是正常消息 会带昵称
                prefix = AppUtils.withDefaultNickName(model.fromUser.nick, model.fromUser.id) + ":";
            }
            String content = prefix + model.content;
            setTextContent(model, contentView, prefix, R.color.cell_public_chat_gift, content);
        }
    }

    /**
     * Share rows use the system label as prefix and the system color. They still go through
     * setTextContent, so a level icon is added when the message has fromUser.
     */
    private class ShareViewHolder extends BaseViewHolder {

        public ShareViewHolder(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public void bind(PublicMessage model, int position) {
            super.bind(model, position);
            InKeLog.logInfo("RoomPublicChatAdapter", "ShareMsgViewHolder:model:" + model);
            if (model == null) {
                return;
            }
            String prefix = StringUtils.getStringRes(R.string.room_system_msg) + ":";
            String content = prefix + model.content;
            setTextContent(model, contentView, prefix, R.color.room_system_ms, content);
        }
    }

    /**
     * 判断消息发送者是否是自己
     */
    private boolean isSelf(UserModel model) {
        // A null user never counts as self; otherwise the user's id is compared with the logged-in
        // uid.
        return model != null && model.id == UserManager.getInstance().getUid();
    }
}
