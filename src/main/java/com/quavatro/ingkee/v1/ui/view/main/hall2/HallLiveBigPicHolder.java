/*
 * Large-cover variant of the hall live row. It shows a square cover as wide as the screen, the
 * room title with clickable topic links, a live/ended badge, and a city area that opens the city
 * page. When itemView exists, the parent constructor calls this class's bindViews before this
 * constructor body runs. The views therefore already exist when the body resizes the cover and
 * attaches listeners. bind stores the position, fills the text through the parent and this class,
 * then loads the creator's portrait as the cover.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.v1.chat.model.topic.TopicInfo;
import com.quavatro.ingkee.v1.chat.ui.topic.TopicEvent;
import com.quavatro.ingkee.v1.chat.ui.widget.topic.SuperLinkTextView;
import com.quavatro.ingkee.v1.chat.ui.widget.topic.SuperLinkWithSharpTextView;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.nav.Navigator;

import de.greenrobot.event.EventBus;

public class HallLiveBigPicHolder extends HallLiveHolder {

    private SimpleDraweeView bigPicView;
    private int screenWidth;
    private TextView typeView;//直播状态显示
    /**
     * Tab this row appears in. It decides whether the creator icon is clickable and whether topic
     * links post an event or open a topic page.
     */
    private String tabType;
    private Context context;
    private View cityLayout;//城市图标所在布局，用于点击跳转用

    public HallLiveBigPicHolder(Context context, LayoutInflater inflater, String tabType) {
        super(inflater, tabType);
        this.tabType = tabType;
        this.context = context;
        // Used as both width and height, so a 1080-pixel wide screen gives a 1080×1080 cover.
        screenWidth = AppUtils.getScreenWidth((Activity) inflater.getContext());
        InKeLog.logInfo("HallHotLiveBigPicViewHolder", "mScreenWidth:" + screenWidth);
        if (bigPicView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bigPicView.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = screenWidth;
            bigPicView.setLayoutParams(layoutParams);
        }
        // This bindViews does not call the parent's, so the row click listener has to be attached
        // here.
        if (itemView != null) {
            itemView.setOnClickListener(this);
        }

        // Only the hot and follow tabs let the creator icon reach the parent's onClick, which
        // opens the creator's home page.
        if ("hot".equals(this.tabType) || "follow".equals(this.tabType)) {
            if (iconView != null) {
                iconView.setOnClickListener(this);
            }
        }

        cityLayout = findView(R.id.lay_city);
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Reads live at tap time, so it uses whichever room is bound at that moment.
                Navigator.openCity(HallLiveBigPicHolder.this.context, live.city);
            }
        });

    }


    private void setTypeText(int type) {
        typeView.setText(type);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_hot_live_item_bigpic;
    }

    @Override
    protected void bindData(HallItemModel model) {
        super.bindData(model);
        if (live == null) {
            return;
        }
        // Copies the position set in bind onto the live model so the parent's onClick can pass it
        // to the room screen.
        live.position = model.position;
        InKeLog.logInfo("HallHotLiveBigPicViewHolder", "setData");
        if (TextUtils.isEmpty(live.name)) {
            nameView.setVisibility(View.GONE);
            nameView.setText("");
        } else {
            nameView.setVisibility(View.VISIBLE);
            InKeLog.logInfo("HallHotLiveBigPicViewHolder", "setData:name=" + live.name);
            nameView.linkify(live.name, new SuperLinkTextView.OnSuperLinkClickListener() {
                @Override
                public void onLinkClick(int index, String text) {
                    // In the topic tab the tapped topic is posted on the event bus for the current
                    // screen to handle. In other tabs a topic page opens with the tapped text as
                    // its name.
                    if ("topic".equals(tabType)) {
                        EventBus.getDefault().post(new TopicEvent(text));
                    } else {
                        TopicInfo topicInfo = new TopicInfo();
                        topicInfo.name = text;
                        Navigator.openTopic(context, topicInfo, "0");
                    }
                }
            });
        }


        // Only status 0 (ended) and 1 (online) set the badge; any other value leaves the badge as
        // it was last set.
        switch (live.status) {
            case 0:
                typeView.setVisibility(View.VISIBLE);
                setTypeText(R.string.room_live_status_end);
                break;

            case 1:
                typeView.setVisibility(View.VISIBLE);
                setTypeText(R.string.room_live_status_online);
                break;
        }

    }

    @Override
    public void bind(HallItemModel model, int pos) {
        InKeLog.logInfo("HallHotLiveBigPicViewHolder", "HallViewHolder:setModel:model:" + model);
        if (model != null) {
            model.position = pos;
            bindData(model);
        }
        // Also runs when model is null, in which case live still refers to the previously bound
        // room, or is null and nothing loads.
        loadPortrait(live);
    }

    protected void loadPortrait(LiveModel liveModel) {
        if (liveModel == null || liveModel.creator == null) {
            return;
        }
        // The creator's portrait, not a room cover, serves as the big picture.
        String portraitBigUrl = ImageUrlBuilder.buildAvatarUrl(liveModel.creator.portrait);
        ImageLoader.load(bigPicView, portraitBigUrl, ImageRequest.ImageType.DEFAULT);
    }


    /**
     * Replaces the parent's lookup entirely: lineView is not looked up here, and neither the blue
     * link color nor the non-clickable title settings are applied.
     */
    @Override
    protected void bindViews() {
        bigPicView = (SimpleDraweeView) findView(R.id.img_cover);
        nameView = (SuperLinkWithSharpTextView) findView(R.id.txt_room_name);
        iconView = (SimpleDraweeView) findView(R.id.img_creator_icon);
        userTypeView = (SimpleDraweeView) findView(R.id.img_user_type);
        creatorNameView = (TextView) findView(R.id.txt_creator_name);
        onlineNumView = (TextView) findView(R.id.txt_onlinenum);
        locationView = (TextView) findView(R.id.txt_location);
        typeView = (TextView) findView(R.id.txt_type);

    }


}
