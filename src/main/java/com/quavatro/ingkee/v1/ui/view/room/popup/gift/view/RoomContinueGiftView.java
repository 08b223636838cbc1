/*
 * Animates a combo gift banner showing the sender's avatar and name, the gift icon, and a count
 * such as X3 that pops in each time a new sequence number arrives. start resets the banner, queues
 * the first number and plays the entry animation, and that animation's end plays the queued
 * number. onceMore queues later numbers, and each count animation's end plays the next one, so
 * numbers appear one at a time in arrival order. Every played number reposts a 3.5 s dismissTask;
 * when it fires, hide slides the banner up, then reset clears the queue and state. showForOnce
 * shows the banner with no count and hides it after one second.
 */
package com.quavatro.ingkee.v1.ui.view.room.popup.gift.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.ui.animation.interceplator.EasingType;
import com.quavatro.ingkee.v1.ui.animation.interceplator.ElasticInterpolator;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.ingkee.v1.ui.view.room.popup.gift.model.ContinueGiftModel;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;
import com.quavatro.ingkee.v1.ui.widget.StrokeTextView;

import java.util.LinkedList;

// 房间内连击礼物【已发送】
public class RoomContinueGiftView extends CustomBaseViewRelative implements OnClickListener {
   
    /**
     * Static and shared by every instance; removeCallbacks still touches only this view's own
     * dismissTask.
     */
    private static Handler handler = new Handler();
   
    /**
     * Sequence numbers waiting to be animated; the head is polled by whichever call or animation
     * end starts the next count animation.
     */
    private LinkedList<ContinueGiftModel> continueQueue = new LinkedList<ContinueGiftModel>();
   
    /**
     * 发送者
     */
    private UserModel sender;
   
    /**
     * 礼物模型
     */
    private GiftModel giftModel;
    
    private AnimationSet numAnimation;//连击次数动画
    
    private ScaleAnimation scaleAnimation;
    
    /** * 连击任务是否正在执行。*/
    private boolean isNumAnimating = false;
   
    /**
     * 礼物名
     */
    private TextView descText;
   
    /**
     * 用户信息
     */
    private TextView infoText;
   
    /**
     * 连击次数文本框
     */
    private StrokeTextView timesText;
   
    /**
     * 头像
     */
    private SimpleDraweeView avatarView;
   
    /**
     * 礼物图标
     */
    private SimpleDraweeView giftIconView;
    /**
     * Kept so onceMore can tell whether the view's current animation is the hide animation and
     * cancel it.
     */
    private AnimationSet hideAnimation = null;
   
    public RoomContinueGiftView(Context context) {
        super(context);
    }
   
    public RoomContinueGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Fires 3.5 s after the most recently played count, because playSendAnim removes and reposts
     * it each time.
     */
    private Runnable dismissTask = new Runnable() {
        
        @Override
        public void run() {
            InKeLog.logInfo("RoomContinueGiftView", "dismissTask:到时间了");
            hide();
        }
    };
    
    /**
     * 播放动画，重数递增一下
     */
    private void playSendAnim(Animation animation, ContinueGiftModel model) {
    	InKeLog.logInfo("RoomContinueGiftView", "playSendAnim:continueGiftModel:" + model);
    	// Swaps the displayed gift only when a different gift id arrives for a banner that already
    	// holds a gift.
    	checkGiftModel(model.giftModel);
    	setContinueTime(model.seq);
        if (timesText != null) {
        	timesText.startAnimation(animation);
        }
        // Removing before reposting restarts the countdown, so the banner stays up as long as
        // counts keep arriving within 3.5 s.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, 3500);
    }
    
    /**
     * 设置礼物的信息
     */
    private void setGiftModel(GiftModel giftModel) {
    	InKeLog.logInfo("RoomContinueGiftView", "setGiftModel:giftModel:" + giftModel);
    	descText.setText(StringUtils.getString(R.string.room_live_contine_send_gift, giftModel.name));
    	giftIconView.setVisibility(View.VISIBLE);
        AppUtils.loadGiftIcon(giftModel, giftIconView);
    }
    
    /**
     * 显示
     */
    private void show(final boolean isContinuous) {
    	int duration = getResources().getInteger(R.integer.continue_gift_show_duration);
    	InKeLog.logInfo("RoomContinueGiftView", "show:" + "isContinuous:" + isContinuous +  "duration:" + duration);
        // The icon uses the same show animation but starts duration ms later, so it appears after
        // the banner has entered; fillAfter keeps its final state.
        Animation iconAnim = AnimationUtils.loadAnimation(getContext(), R.anim.continue_gift_show);
        iconAnim.setFillAfter(true);
        iconAnim.setStartOffset(duration);
        giftIconView.startAnimation(iconAnim);

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.continue_gift_show);
        anim.setAnimationListener(new AnimationListener() {

			@Override public void onAnimationStart(Animation animation) { }

			@Override public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				// The combo path plays the next queued number, and the one-shot path starts the
				// one-second countdown instead.
				if (isContinuous) {
					if(!continueQueue.isEmpty()) {
						playSendAnim(numAnimation, continueQueue.poll());
					} else {
						InKeLog.logInfo("RoomContinueGiftView", "show:空的-仍需播放一次");
					}
				} else {
					startCountDownForOnce();
				}
			}
		});
        startAnimation(anim);
    }
    
    // 初始化连击数字的动画
  	private void initNumAnim() {
  		// Rebuilt on every start call; numAnimation is null until start has run once, so onceMore
  		// relies on start having been called first.
  		this.numAnimation = new AnimationSet(true);
  		// Scales the count from 3x down to 1x around its center (relative pivot 0.5, 0.5) while
  		// fading it in, over 900 ms with an elastic ease-out.
  		scaleAnimation = new ScaleAnimation(3.0f, 1f, 3f, 1f, 1, 0.5f, 1, 0.5f);
  		numAnimation.addAnimation(scaleAnimation);
  		AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);
  		numAnimation.addAnimation(alpha);
  		ElasticInterpolator elastic = new ElasticInterpolator(EasingType.Type.OUT, 1, 0.3f);
  		numAnimation.setInterpolator(elastic);
  		numAnimation.setDuration(900);
  		numAnimation.setFillAfter(true);
  		
  		// The listener sits on the scale part rather than the set; its end clears isNumAnimating
  		// and plays the next queued number, which drains the queue one count at a time.
  		scaleAnimation.setAnimationListener(new AnimationListener() {
  			// 动画开始
  			@Override
  			public void onAnimationStart(Animation animation) {
  				InKeLog.logInfo("RoomContinueGiftView", "initNumAnim:onAnimationStart");
  				isNumAnimating = true;
  			}
  			// 动画反复
  			@Override public void onAnimationRepeat(Animation animation) {}
  					
  			// 动画结束
  			@Override
  			public void onAnimationEnd(Animation animation) {
  				InKeLog.logInfo("RoomContinueGiftView", "initNumAnim:onAnimationEnd");
  				isNumAnimating = false;
				InKeLog.logInfo("RoomContinueGiftView", "playSendAnim:isEmpty:" + continueQueue.isEmpty());
  				if(!continueQueue.isEmpty()) {
  					playSendAnim(numAnimation, continueQueue.poll());
  				}
  			}
  		});
  	}
    
    private void checkGiftModel(GiftModel giftModel) {
    	InKeLog.logInfo("RoomContinueGiftView", "checkGiftModel:" + "giftModel:" + giftModel + "mGiftModel:" + this.giftModel);
		// Both models must be non-null: after showForOnce the stored gift is null, so a later
		// model never changes that banner, and equal ids leave the text unchanged.
		if (giftModel != null && this.giftModel != null && giftModel.id != this.giftModel.id) {
			this.giftModel = giftModel;
			setGiftModel(giftModel);
		}
	}
      
    private void setData(GiftModel gift, UserModel userModel) {
      	InKeLog.logInfo("RoomContinueGiftView", "setData:" + "giftModel:" + gift + "sender:" + userModel);
    	this.giftModel = gift;
        this.sender = userModel;
        // The avatar URL asks for a 100 x 100 image.
        String url = ImageUrlBuilder.buildImageUrl(userModel.portrait, 100, 100);
        ImageLoader.displayImage(avatarView, url, ImageRequest.ImageType.SMALL);
        infoText.setText(AppUtils.withDefaultNickName(userModel.nick, userModel.id));
        setGiftModel(gift);
    }
    
   
    /**
     * 单次显示结束后，延时隐藏
     */
    private void startCountDownForOnce() {
    	// The delay is posted on the view's own queue, not on the shared handler, so removing
    	// dismissTask does not cancel it.
    	InKeLog.logInfo("RoomContinueGiftView", "startCountDownForOnce");
        // 停留时间
        postDelayed(new Runnable() {
           
            @Override
            public void run() {
            	InKeLog.logInfo("RoomContinueGiftView", "startCountDownForOnce:时间到");
                hide();
            }
        }, 1000);
    }
   
    private void hide() {
    	InKeLog.logInfo("RoomContinueGiftView", "playSendAnim:hide");
    	int duration = getResources().getInteger(R.integer.continue_gift_show_duration);
        hideAnimation = new AnimationSet(true);
        // Moves up by the view's own height while fading out, over the same resource duration used
        // for showing.
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -getHeight());
        hideAnimation.addAnimation(translate);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0);
        hideAnimation.addAnimation(alpha);
       
        // reset runs only when the translate part ends; it makes the view invisible and discards
        // any queued numbers.
        translate.setAnimationListener(new AnimationListener() {
           
            @Override
            public void onAnimationStart(Animation animation) {
               
            }
           
            @Override
            public void onAnimationRepeat(Animation animation) {
               
            }
           
            @Override
            public void onAnimationEnd(Animation animation) {
            	reset();
            }
        });
        hideAnimation.setDuration(duration);
        startAnimation(hideAnimation);
    }
    
    /**
     * 重置
     */
    private void reset() {
    	// Clearing sender and gift makes isSelf return false and avatar clicks do nothing until
    	// new data is set.
    	giftModel = null;
    	sender = null;
    	InKeLog.logInfo("RoomContinueGiftView", "reset:" + "continueTimesQueue:" + continueQueue);
        if (continueQueue != null) {
        	continueQueue.clear();
        }
        // INVISIBLE rather than GONE, so the banner keeps its layout space.
        setVisibility(View.INVISIBLE);
	}
   
    private void setContinueTime(int time) {
    	// Shows, for example, seq 5 as X5.
    	timesText.setText("X" + time);
    }
   
    @Override
    protected void initViews() {
        timesText = (StrokeTextView)findViewById(R.id.txt_times);
        avatarView = (SimpleDraweeView)findViewById(R.id.img_creator_icon);
        avatarView.setOnClickListener(this);
        infoText = (TextView)findViewById(R.id.txt_gift_info);
        descText = (TextView)findViewById(R.id.txt_gift_desc);
        
        // Stays hidden until the delayed icon animation in show makes it appear.
        giftIconView = (SimpleDraweeView)findViewById(R.id.img_gift_icon);
        // 初始时，先不显示，播放动画时，再显示
        giftIconView.setVisibility(View.INVISIBLE);
    }
    
    // 后台为第seq就播放一次
    public void onceMore(GiftModel gift, int seq) {
    	InKeLog.logInfo("RoomContinueGiftView", "onceMore:" + "giftModel:" + gift + "mGiftModel:" + giftModel + "seq:" + seq);
    	// needStart is true only when nothing is queued; otherwise the scale animation's end
    	// listener will poll this number later.
    	boolean needStart = continueQueue.isEmpty();
    	ContinueGiftModel continueGiftModel = new ContinueGiftModel();
        	continueGiftModel.giftModel = gift;
        	continueGiftModel.seq = seq;
        continueQueue.offer(continueGiftModel);
        InKeLog.logInfo("RoomContinueGiftView", "onceMore:" + "needStart:" + needStart);
    	if(needStart) {
    		// If the banner is hiding, the hide animation is stopped so the new count plays on a
    		// visible banner.
    		if(hideAnimation != null && hideAnimation == getAnimation()) {
    			InKeLog.logInfo("RoomContinueGiftView", "onceMore:" + "正在播放结束动画");
    			hideAnimation.cancel();
    		}
    		
    		InKeLog.logInfo("RoomContinueGiftView", "onceMore:playSendAnim:isContinueNumAnimating:" + isNumAnimating);
    		// While a count animation runs, the number waits in the queue. Example: start with seq
    		// 1, then onceMore with 2 during the X1 animation leaves [2] queued, and X2 plays when
    		// X1 ends.
    		if (!isNumAnimating) {
    			playSendAnim(numAnimation, continueQueue.poll());
			}
    	}
    }
    
    // 只是显示一次
    public void showForOnce(GiftModel gift, UserModel sender) {
    	InKeLog.logInfo("RoomContinueGiftView", "showForOnce:" + "giftModel:" + gift + "sender:" + sender);
    	setVisibility(View.VISIBLE);
        timesText.setText("");
        setData(gift, sender);
        // Clearing the stored gift right after setData stops checkGiftModel from changing this
        // one-shot banner.
        giftModel = null;
        show(false);
    }
   
    public void start(GiftModel giftModel, UserModel sender, int seq) {
    	InKeLog.logInfo("RoomContinueGiftView", "start:" + "giftModel:" + giftModel + "sender:" + sender + "seq:" + seq);
    	// Cancels a countdown left from an earlier combo so it cannot hide the banner being
    	// started.
    	handler.removeCallbacks(dismissTask);
    	// A seq below 1, such as 0 or a negative number, is shown as 1.
    	if(seq < 1) {
    		seq = 1;
    	}
        setVisibility(View.VISIBLE);
        timesText.setText("");
        giftIconView.setVisibility(View.INVISIBLE);
        setData(giftModel, sender);
        // X1 is shown statically first; the queued seq is animated once the entry animation ends.
        setContinueTime(1);
    	initNumAnim();
    	InKeLog.logInfo("RoomContinueGiftView", "start:"  + "continueTimesQueue:" + continueQueue);
    	ContinueGiftModel continueGiftModel = new ContinueGiftModel();
    		continueGiftModel.giftModel = giftModel;
    		continueGiftModel.seq = seq;
    	InKeLog.logInfo("RoomContinueGiftView", "start:"  + "continueGiftModel:" + continueGiftModel);
    	continueQueue.offer(continueGiftModel);
      	show(true);
    }
    
    public boolean isSelf(UserModel user) {
    	InKeLog.logInfo("RoomContinueGiftView", "isSelft:" + "user:" + user + "mSender:" + sender);
		// An id of 0 is treated as no user, so it never matches.
		return user != null && user.id != 0 && sender != null && user.id == sender.id;
	}
   
    @Override
    protected int getLayoutId() {
        return R.layout.room_continue_gift;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The handler is static and outlives this view, so the pending dismissTask is removed and
        // cannot hide a detached view.
        handler.removeCallbacks(dismissTask);
        super.onDetachedFromWindow();
    }
   
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
       
        switch (v.getId()) {
            case R.id.img_creator_icon:
            	InKeLog.logInfo("RoomContinueGiftView", "onClick:头像:mSender:" + sender);
                if (sender != null) {
					CommonDialog dialog = null;

					// Room creators get a MyRoomUserInfoDialog and everyone else a
					// RoomUserInfoDialog; both show the sender and report actions to the room's
					// userInfoListener.
					if (RoomManager.isCreator()) {
						dialog = new MyRoomUserInfoDialog((android.app.Activity) context);
						((MyRoomUserInfoDialog) dialog).showUser(sender, true, null);
						((MyRoomUserInfoDialog) dialog).setUserActionListener(RoomManager.getInstance().userInfoListener);
					} else {
						dialog = new RoomUserInfoDialog((android.app.Activity) context);
						((RoomUserInfoDialog) dialog).showUser(sender, true, null);
						((RoomUserInfoDialog) dialog).setUserActionListener(RoomManager.getInstance().userInfoListener);
					}
					// The dialog is sent through MessageCenter as message 3036 before it is shown.
					MessageCenter.getInstance().sendMessage(3036, 0, 0, dialog);
					dialog.show();
				}
            	
                break;
        }
       
    }
   
}
