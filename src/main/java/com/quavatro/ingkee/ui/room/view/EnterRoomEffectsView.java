/*
 * Plays an entrance banner for each user who joins a live room, one user at a time. addUser
 * appends the user to userQueue. playNextEffect then takes the user at currentIndex, gets that
 * user's level icon from the levelBitmaps cache or loads it asynchronously, writes the name line
 * and starts one chained AnimatorSet. When the set ends it posts WORK_TYPE_END to EffectHandler,
 * which hides the views, advances currentIndex and calls playNextEffect again. Once the index
 * passes the last entry the queue is cleared and the index reset. Users added during playback only
 * wait in the queue, because playNextEffect returns while the set is started.
 */
package com.quavatro.ingkee.ui.room.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.ui.view.room.adapter.PublicChatAdapter;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * 进入直播间特效
 */
public class EnterRoomEffectsView extends CustomBaseViewLinear {

	private static final String logTag = EnterRoomEffectsView.class.getSimpleName();

	private TextView nameText;
	private ImageView twinkleView;
	private ImageView scrollView;
	private LinearLayout backgroundLayout;

	//动画播放的顺序
	private Handler handler = new EffectHandler(this);
	/**
	 * Built once in setupAnimations and restarted for every user; its started/running state is
	 * what keeps a second banner from starting while one plays.
	 */
	private AnimatorSet animatorSet;

	/**
	 * Used as a list, not a stack: add appends, and entries are read from the front by
	 * currentIndex; it is created in initViews, so addUser depends on that having run.
	 */
	private Stack<UserModel> userQueue;
	/**
	 * Index of the user being shown; it keeps counting past users already played and only returns
	 * to 0 when the queue is emptied or on reset.
	 */
	private int currentIndex = 0;

	/**
	 * Level icons keyed by user level, filled by the load callback and kept across reset, so a
	 * later user of the same level skips the load.
	 */
	private SparseArray<Bitmap> levelBitmaps = new SparseArray<Bitmap>();

	public EnterRoomEffectsView(Context context) {
		this(context, null);
	}

	public EnterRoomEffectsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupAnimations();
	}

	/**
	 * If the bitmap is unusable this returns without starting the animation, so no end message is
	 * posted for that user.
	 */
	private void addLevelBitmapToText(Bitmap levelBitmap, final TextView textView, String chatContent, String username, int textColor) {
		InKeLog.logInfo(logTag,"addLevelBitmapToText:levelBitmap:" + levelBitmap + " chatContent="+chatContent+"　username＝"+ username);
		if(!BitmapUtil.isBitmapAvailable(levelBitmap)){
			return;
		}
		// username is a prefix of chatContent, so username.length() and chatContent.length() bound
		// the name part and the whole line; the color id is resolved to a color value here.
		StringUtils.appendLevelBitmap(context, levelBitmap, textView, chatContent, username.length(), chatContent.length(), context.getResources().getColor(textColor), false, 16);
		startAnimations();
	}

	/**
	 * Chains four steps: twinkle 900 ms (300 ms with 2 reverse repeats, alpha 0→1→0→1, ending
	 * visible), background slide 1000 ms, name step 100 ms, then the scroll pair 4000 ms, about
	 * 6000 ms in all.
	 */
	private void setupAnimations() {
		ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(twinkleView, "alpha", 0, 1).setDuration(300);
		objectAnimator1.setRepeatCount(2);
		objectAnimator1.setRepeatMode(ObjectAnimator.REVERSE);

		float screenWidth = AppUtils.getScreenWidth(getContext());
		// Keyframes -width, 0, 0: the layout slides in from one screen width to the left over the
		// first half, then holds at rest for the second half.
		ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(backgroundLayout, "translationX", -screenWidth, 0, 0).setDuration(1000);
		objectAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());

		// Every value is 0, so nothing moves; it is a 100 ms timed step whose listener shows
		// nameText at its start and scrollView at its end.
		ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(nameText, "translationX", 0, 0, 0).setDuration(100);
		objectAnimator3.setInterpolator(new AccelerateDecelerateInterpolator());

		// Takes its duration from the set's setDuration(1000): from -10 to 0 in the first half,
		// then across one screen width.
		ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(scrollView, "translationX", -10, 0, screenWidth);
		objectAnimator4.setInterpolator(new AccelerateDecelerateInterpolator());

		// With 1000 ms per cycle from the set and 3 reverse repeats, this runs 4000 ms (0→1→0→1→0)
		// and ends transparent.
		ObjectAnimator objectAnimator5 = ObjectAnimator.ofFloat(scrollView, "alpha", 0, 1);
		objectAnimator5.setRepeatCount(3);
		objectAnimator5.setRepeatMode(ObjectAnimator.REVERSE);

		AnimatorSet set = new AnimatorSet();
		// AnimatorSet.setDuration applies to every child, replacing each child's own duration.
		set.setDuration(1000);
		set.playTogether(objectAnimator4, objectAnimator5);

		objectAnimator3.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				setViewVisibility(nameText, View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				setViewVisibility(scrollView, View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		objectAnimator1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				setViewVisibility(twinkleView, View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				setViewVisibility(backgroundLayout, View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(objectAnimator1, objectAnimator2, objectAnimator3, set);

		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Only scrollView is hidden here; the other views stay shown until showNextUser
				// hides them.
				setViewVisibility(scrollView, View.GONE);
				// Dropping any pending END first keeps at most one queued, so currentIndex is not
				// advanced twice for one finish.
				handler.removeMessages(EffectHandler.WORK_TYPE_END);
				handler.sendEmptyMessage(EffectHandler.WORK_TYPE_END);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	/**
	 * Runs from the handler on WORK_TYPE_END; it clears the last banner's views before moving to
	 * the next index.
	 */
	private void showNextUser() {
		hideAllViews();
		currentIndex += 1;
		playNextEffect();
	}

	/**
	 * Accepts null and skips the call when the view already has the requested visibility.
	 */
	public void setViewVisibility(View view, int visible) {
		if (view != null && view.getVisibility() != visible) {
			view.setVisibility(visible);
		}
	}

	private void hideAllViews() {
		setViewVisibility(scrollView, View.GONE);
		setViewVisibility(twinkleView, View.GONE);
		setViewVisibility(nameText, View.GONE);
		setViewVisibility(backgroundLayout, View.GONE);
	}

	/**
	 * Null users are ignored; otherwise the user is queued and playback starts if nothing is
	 * playing.
	 */
	public void addUser(UserModel userModel) {
		if (userModel != null) {
			userQueue.add(userModel);
			playNextEffect();
		}
	}

	private void playNextEffect() {
		if (userQueue == null || userQueue.size() <= 0) {
			return;
		}

		int size = userQueue.size();
		InKeLog.logInfo(logTag, "mEnterRoomEffectsUsers size=" + size);

		// While a banner plays nothing new starts; its end callback comes back here through
		// showNextUser.
		if (animatorSet != null && (animatorSet.isRunning() || animatorSet.isStarted())) {
			return;
		}

		// Every queued user has been shown, e.g. 3 users played leave currentIndex at 3, so the
		// queue is emptied and counting restarts at 0.
		if (currentIndex >= size) {
			userQueue.clear();
			currentIndex = 0;
			InKeLog.logInfo(logTag, " mEnterRoomEffectsUsers.size() =" + userQueue.size());
			InKeLog.logInfo(logTag, " startPosition =" + currentIndex);
			return;
		}

		final UserModel user = userQueue.get(currentIndex);
		if (user == null) {
			return;
		}

		// SparseArray.get returns null for a level not yet cached, which sends control to the load
		// branch.
		final Bitmap levelBitmap = levelBitmaps.get(user.level);
		if (BitmapUtil.isBitmapAvailable(levelBitmap)) {
			String content = "1  " + user.nick + StringUtils.getFormattedString(R.string.the_one_enter_room);
			String name = "1  " + user.nick;
			addLevelBitmapToText(levelBitmap, nameText, content, name, R.color.white);
		} else {
			PublicChatAdapter.BitmapCallback loadListener = new PublicChatAdapter.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, int sign) {
					InKeLog.logInfo(logTag,"onBitmapLoaded:bitmap:" +bitmap + "level:"+ sign +"model.fromUser.level:" +user.level);
					// Icons for another level and unusable bitmaps skip this user.
					if(user.level != sign|| !BitmapUtil.isBitmapAvailable(bitmap)){
						// Skips the user by posting END only when idle; if a banner is running,
						// its own end already advances the index.
						if (animatorSet != null && !animatorSet.isStarted() && !animatorSet.isRunning()) {
							handler.removeMessages(EffectHandler.WORK_TYPE_END);
							handler.sendEmptyMessage(EffectHandler.WORK_TYPE_END);
						}
						return;
					}
					// Cached under the loaded level, which equals user.level at this point.
					levelBitmaps.put(sign, bitmap);
					String content = "1  " + user.nick + StringUtils.getFormattedString(R.string.the_one_enter_room);
					String name = "1  " + user.nick;
					addLevelBitmapToText(bitmap, nameText, content, name, R.color.white);
				}
			};
			AppUtils.showRoomUserLevel(context, user.level, user.gender, loadListener);
		}
	}

	private void startAnimations() {
		// Guard so a call during playback is ignored instead of restarting the set.
		if (animatorSet != null && !animatorSet.isStarted() && !animatorSet.isRunning()) {
			animatorSet.start();
		}
	}

	@Override
	protected void initViews() {
		twinkleView = (ImageView) findViewById(R.id.enter_room_twinkle);
		nameText = (TextView) findViewById(R.id.enter_room_name);
		scrollView = (ImageView) findViewById(R.id.enter_room_scroll);
		backgroundLayout = (LinearLayout) findViewById(R.id.enter_room_background_lv);
		userQueue = new Stack<UserModel>();
	}

	/**
	 * Cancels the animator set, then clears the queue, pending handler messages and visibility.
	 */
	public void reset() {
		if (animatorSet != null) {
			// Cancelling a started set also fires its onAnimationEnd, which posts WORK_TYPE_END;
			// the handler is cleared afterwards, so that message is dropped as well.
			animatorSet.cancel();
		}
		hideAllViews();
		if (userQueue != null) {
			userQueue.clear();
		}
		if (handler != null) {
			// A null token removes every pending message and callback of this handler.
			handler.removeCallbacksAndMessages(null);
		}
		currentIndex = 0;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.enter_room_special_vew;
	}

	/**
	 * Holds the view through a WeakReference so queued messages do not keep it reachable; messages
	 * that arrive after it is collected are ignored.
	 */
	private static class EffectHandler extends Handler {

		private static final int WORK_TYPE_READY = 1;
		private static final int WORK_TYPE_RENDER = 2;
		private static final int WORK_TYPE_END = 3;
		private WeakReference<EnterRoomEffectsView> viewRef;

		public EffectHandler(EnterRoomEffectsView view) {
			this.viewRef = new WeakReference<EnterRoomEffectsView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			EnterRoomEffectsView view = viewRef.get();
			if (null == view) return;
			// This class itself posts only WORK_TYPE_END; each type maps to one view method.
			switch (msg.what) {
				case WORK_TYPE_READY:
					view.startAnimations();
					break;
				case WORK_TYPE_RENDER:
					view.playNextEffect();
					break;
				case WORK_TYPE_END:
					view.showNextUser();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}
}
