/*
 * Plays full-screen gift animations in a room activity, one at a time, through a process-wide
 * singleton. setActivity and init bind a weak activity reference, the screen metrics, a
 * main-thread Handler and a bind timestamp. playAnimation maps an animation id to an
 * AnimationType, builds that type's views and animators once in prepareAnimation, and starts them
 * in startAnimation. While a show runs, busyFlag is set and new requests wait in pendingQueue.
 * When a show ends (through animator callbacks, delayed runnables or the SeeSea listener), the
 * flag is cleared and the next entry plays. ImageDownloadHandler fetches missing images and
 * replays the request.
 */
package com.quavatro.ingkee.ui.room.fractory;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.JsonObject;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.common.util.FileUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.v1.core.util.CenterRotateAnimation;
import com.quavatro.ingkee.v1.core.device.DeviceUtil;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.manager.FireworksResLoadManager;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.YachtResLoader;
import com.quavatro.ingkee.v1.ui.view.room.view.FallingAnimationEffect;
import com.quavatro.ingkee.v1.ui.view.room.view.FireworksHeartView;
import com.quavatro.ingkee.v1.ui.view.room.view.SeeSeaView;
import com.quavatro.ingkee.v1.ui.view.room.view.YachtWaterView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;

/**
 * 动画礼物的创建工厂
 */
public class AnimationGiftFactory implements Animator.AnimatorListener {

    /**
     * Animation image store directory name
     */
    private final String ANIMATION_IMAGE_DIRECTORY = "animation";
    /**
     * Animation storage directory
     */
    private String imageDir = "";
    /**
     * Image urls that are currently being downloaded
     */
    private ArrayList<String> downloadingUrls = new ArrayList<String>();

    /**
     * 显示房间内全屏礼物的activity对象的引用
     */
    private WeakReference<Activity> activityRef;
    /**
     * Filled once, by the first init call, from the default display, and kept across release. Its
     * widthPixels sets the start and end offsets of every car, plane and yacht path.
     * prepareAnimation returns false while it is still null.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Handler on the main looper, created by the first init and kept across release. Every delayed
     * step of the yacht and fireworks shows, the download replay and the end-of-animator hand-off
     * are posted through it, so those steps run on the UI thread.
     */
    private Handler mainHandler;

    /**
     * 全屏礼物的根布局
     */
    private RelativeLayout roomGiftLayout = null;

    //第一台跑车对应的控件
    private RelativeLayout carOneLayout;//第一台跑车的容器布局
    private RelativeLayout carOneLightLayout;//第一台跑车会发光的灯光容器布局
    private SimpleDraweeView carOneRedpoint;//第一台跑车背部的红点
    private SimpleDraweeView carOneBody;//第一台跑车的车身
    private SimpleDraweeView carOneLeftLight;//第一台跑车的左灯
    private SimpleDraweeView carOneRightLight;//第一台跑车的右灯
    private SimpleDraweeView carOneFrontWheel;//第一台跑车的前轮
    private SimpleDraweeView carOneBackWheel;//第一台跑车的后轮
    private TextView carOneSenderText;//第一台跑车显示赠送人和礼物的文本组件
    private CenterRotateAnimation carOneFrontWheelAnim = null;//第一台跑车前轮动画
    private CenterRotateAnimation carOneBackWheelAnim = null;//第一台跑车后轮动画
    private AnimatorSet carOneMoveSet = null;//第一台跑车移动动画
    private AnimatorSet carOneLightSet = null;//第一台跑车车灯发光动画

    //第二台跑车对应的控件
    private RelativeLayout carTwoLayout = null;//第二台跑车的容器布局
    private RelativeLayout carTwoLightLayout = null;//第二台跑车会发光的灯光容器布局
    private SimpleDraweeView carTwoRedpoint = null;//第二台跑车背部的红点
    private SimpleDraweeView carTwoBody = null;//第二台跑车的车身
    private SimpleDraweeView carTwoLeftLight = null;//第二台跑车的左灯
    private SimpleDraweeView carTwoRightLight = null;//第二台跑车的右灯
    private SimpleDraweeView carTwoVentPipe = null;//第二台跑车的排气管灯
    private SimpleDraweeView carTwoFrontWheel = null;//第二台跑车的前轮
    private SimpleDraweeView carTwoBackWheel = null;//第二台跑车的后轮
    private TextView carTwoSenderText = null;//第二台跑车显示赠送人和礼物的文本组件
    private CenterRotateAnimation carTwoFrontWheelAnim = null;//第二台跑车前轮动画
    private CenterRotateAnimation carTwoBackWheelAnim = null;//第二台跑车后轮动画
    private AnimatorSet carTwoMoveSet = null;//第二台跑车移动动画
    private AnimatorSet carTwoLightSet = null;//第二台跑车车灯发光动画

    //第三台跑车对应的控件
    private RelativeLayout carThreeLayout = null;//第三台跑车的容器布局
    private SimpleDraweeView carThreeRedpoint = null;//第三台跑车背部的红点
    private SimpleDraweeView carThreeBody = null;//第三台跑车的车身
    private SimpleDraweeView carThreeLight = null;//第三台跑车的车灯
    private SimpleDraweeView carThreeFrontWheel = null;//第三台跑车的前轮
    private SimpleDraweeView carThreeBackWheel = null;//第三台跑车的后轮
    private TextView carThreeSenderText = null;//第三台跑车显示赠送人和礼物的文本组件
    private CenterRotateAnimation carThreeFrontWheelAnim = null;//第三台跑车前轮动画
    private CenterRotateAnimation carThreeBackWheelAnim = null;//第三台跑车后轮动画
    private AnimatorSet carThreeMoveSet = null;//第三台跑车移动动画
    private AnimatorSet carThreeLightSet = null;//第三台跑车车灯发光动画

    //飞机对应的控件
    private RelativeLayout planeLayout = null;//飞机的容器布局
    private SimpleDraweeView planeRedpoint = null;//飞机背部的红点
    private SimpleDraweeView planeBody = null;//飞机的机身
    private SimpleDraweeView planeShade = null;//飞机在动画时候的阴影
    private SimpleDraweeView planeRightOne = null;//飞机右边的螺旋桨
    private SimpleDraweeView planeRightTwo = null;//飞机右边的螺旋桨
    private SimpleDraweeView planeLeftOne = null;//飞机左边的螺旋桨
    private SimpleDraweeView planeLeftTwo = null;//飞机左边的螺旋桨
    private SimpleDraweeView planeMiddle = null;//飞机中间的螺旋桨
    private TextView planeSenderText = null;//飞机显示赠送人和礼物的文本组件
    private FallingAnimationEffect planeFallingEffect = null;//飞机掉落的礼物动画效果
    private CenterRotateAnimation planePropAnim1 = null;//飞机螺旋桨动画
    private CenterRotateAnimation planePropAnim2 = null;//飞机螺旋桨动画
    private ObjectAnimator planeMoveAnimator = null;//飞机移动动画,只需要监听它的事件就OK
    /**
     * Only the end of this whole set finishes the plane show. onAnimationEnd ignores
     * planeMoveAnimator, which is the set's middle leg.
     */
    private AnimatorSet planeMoveSet = null;//飞机移动动画

    //游艇示爱对应的控件
    private View yachtContainer;
    private View yachtHeartContainer;
    private FireworksHeartView yachtHeart;
    private SimpleDraweeView yachtHeartArrow;
    /**
     * Arrow flight in two 1000 ms halves: in from the left to its place, then out to the right.
     * heartArrowRunnable restarts it and stopYachtAnimation cancels it.
     */
    private AnimatorSet yachtHeartSet;
    private YachtWaterView yachtWaterView;
    private RelativeLayout yachtHullContainer;
    /**
     * Hull path of three legs lasting 2000, 5000 and 2000 ms. startYachtHullAnimation cancels and
     * restarts it, so each show begins from the first leg.
     */
    private AnimatorSet yachtHullSet;
    private TextView yachtSenderText;
    private SimpleDraweeView yachtHull;
    private SimpleDraweeView yachtHullShadow;
    private SimpleDraweeView yachtUserPortrait;
    /**
     * Repeats without end on the sender's portrait with fillAfter set. startYachtHullAnimation
     * restarts it and stopYachtHullAnimation clears it.
     */
    private CenterRotateAnimation yachtUserAnim;

    //烟花动画相关
    private View fireworksContainer;
    private FireworksHeartView fireworksHeart;
    private View fireworksImage;
    private TextView fireworksSenderText;
    private SimpleDraweeView fireworksFlower1;
    private SimpleDraweeView fireworksFlower2;
    private SimpleDraweeView fireworksFlower3;
    private SimpleDraweeView fireworksFlower4;
    /**
     * One AnimationSet instance that the flower runnables start on all four flower views. Each
     * flower grows from nothing in 500 ms, then over 2500 ms fades out while growing to 1.35
     * times, and ends invisible because fillAfter is set.
     */
    private AnimationSet fireworksSet;
    /**
     * One AlphaAnimation instance shared by fireworksSet, the burst image (fireworksFadeRunnable)
     * and the sender text (fireworksStartRunnable). stopFireworksAnimation cancels it once for all
     * of them.
     */
    private AlphaAnimation fireworksFadeAnim;

    //看海动画相关
    /**
     * 看海动画的FrameLayout容器
     */
    private FrameLayout seeSeaContainer;
    /**
     * Used by prepareAnimation as the context for each new SeeSeaView.
     */
    private Context context;
    /**
     * Created afresh by each SeeSea prepareAnimation call and set to null by the onReleased
     * callback. While it is non-null, isPlaying reports seeSeaPlaying instead of the busy flag and
     * time window.
     */
    private SeeSeaView seeSeaView;
    /**
     * Set by the SeeSea listener: true from onStarted until onStopped or onReleased.
     */
    private boolean seeSeaPlaying = false;

    /**
     * 动画的播放时间，最后一次播放动画的时间
     */
    private long playStartTime = System.currentTimeMillis();

    /**
     * 动画的播放锁，当前是否有动画在播放
     */
    private boolean[] busyFlag = new boolean[]{false};
    /**
     * The request being shown. playAnimation sets it before prepareAnimation, because the SeeSea
     * branch reads its sender portrait while building the view. startAnimation reads the names, id
     * and extraInfo from it.
     */
    private AnimationInfo currentInfo = null;

    /**
     * 动画数据的缓存队列
     */
    private LinkedList<AnimationInfo> pendingQueue  = new LinkedList<AnimationInfo>();

    /**
     * Bind stamp refreshed by each init. playAnimation stamps requests that have taskId 0 with it
     * and drops requests carrying any other value. Work replayed after a rebind, such as a
     * download that completes after init ran again, is therefore discarded.
     */
    private long activityBindTime = System.currentTimeMillis();

    /**
     * 动画类型
     */
    public enum AnimationType {
        /**
         * 未知类型
         */
        Unknown,
        /**
         * 第一台跑车
         */
        CarOne,
        /**
         * 第二台跑车
         */
        CarTwo,
        /**
         * 第三台跑车
         */
        CarThree,
        /**
         * 飞机
         */
        PlaneOne,
        /**
         * 游艇
         */
        Yacht,
        /**
         * 烟花
         */
        Fireworks,
        /**
         * 看海
         */
        SeeSea,
    }

    /**
     * AnimationGiftFactory的单例
     */
	public static AnimationGiftFactory getInstance() {
        // Lazily copies the holder's instance into the static field. The holder class, and with it
        // the constructor, is initialised only on first access, and the JVM runs class
        // initialisation once even when several threads call this.
        if (null == instance) {
            instance = InstanceHolder.INSTANCE;
        }
        return instance;
    }

    /**
     * 单例实例
     */
    private static AnimationGiftFactory instance = null;

    /**
     * 受保护的构造函数
     */
	protected AnimationGiftFactory() {
        super();
        // Builds and creates the image directory up front, so imageDir is non-empty before any
        // download path is joined onto it.
        this.ensureImageDir();
    }

    /**
     * 构建安全单例的静态内部类
     */
    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched, which happens only through getInstance.
         */
        private static final AnimationGiftFactory INSTANCE = new AnimationGiftFactory();
    }

	/**
	 * 烟花动画的开始启动方法
	 */
	private void startFireworksAnimation(String senderPerson, String giftName) {
		// Timeline from this call: the heart shows at 1500 ms, and playFireworks decodes the burst
		// frames off the main thread, then starts them along with the flower runnables. At 4000
		// ms, fireworksStartRunnable clears the burst and replays it. The fireworksEndRunnable
		// posted by the first burst, 8000 ms after its frames start, finishes the show;
		// stopFireworksAnimation then removes the copy posted by the second burst.
		fireworksContainer.setVisibility(View.VISIBLE);

		// Caption is the sender name, the room_full_screen_gift_send string, then the gift name,
		// joined with no spaces added here.
		String info = senderPerson + StringUtils.getString(R.string.room_full_screen_gift_send) + giftName;
        fireworksSenderText.setText(info);
		fireworksImage.setVisibility(View.VISIBLE);
		// Flower images are set before the burst, so the flower runnables reveal views that
		// already hold the downloaded or packaged picture.
		this.resetFireworkFlowersDrawable();
        mainHandler.postDelayed(fireworksHeartRunnable,1500);
		this.playFireworks();
        // The second burst is posted here, so it must be removed by stopFireworksAnimation if the
        // show ends early.
        mainHandler.postDelayed(fireworksStartRunnable,4000);
	}

	/**
	 * 游艇示爱动画的开始启动方法
	 */
	private void startYachtAnimation(String senderPortrait, String senderPerson, String giftName) {
		// Yacht timeline from this call: the hull starts moving at once, the water view starts at
		// 100 ms and the heart shows at 3000 ms. heartArrowShowRunnable then queues the arrow
		// flight for 3800 ms. yachtRunnable finishes the show at 9600 ms, after the 9000 ms hull
		// path has ended.
		yachtContainer.setVisibility(View.VISIBLE);
		yachtHeartContainer.setVisibility(View.VISIBLE);
        // The sender portrait URL goes through ImageUrlBuilder.getResizedUrl with 100 and 100
        // before it is loaded at SMALL size.
        String imageUrl = ImageUrlBuilder.getResizedUrl(senderPortrait, 100,
                100);
        InKeLog.logInfo("AnimationGiftFactory", "startYachtAnimation:imageurl:" + imageUrl);
        ImageLoader.displayImage(yachtUserPortrait, imageUrl, ImageRequest.ImageType.SMALL);

		String info = senderPerson + StringUtils.getString(R.string.room_full_screen_gift_send) + giftName;
        yachtSenderText.setText(info);

		// All three yacht images are reset on each show. Each uses the file YachtResLoader names
		// when that file exists, otherwise a packaged resource.
		this.resetHeartArrowDrawable();

		this.resetYachtHullDrawable();
		this.resetYachtShadowDrawable();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                yachtWaterView.start();
            }
        },100);
		//心形屏幕的动画
        mainHandler.postDelayed(heartRunnable,3000);
		//心形箭的动画
        mainHandler.postDelayed(heartArrowShowRunnable,3000);

		this.startYachtHullAnimation();

        // Ends the show through finishAnimation. stopYachtAnimation removes this callback, so a
        // show stopped early cannot end whatever plays after it.
        mainHandler.postDelayed(yachtRunnable,9600);
	}


    /**
     * 生成并准备好对应动画对象
     *
     * @param type 动画类型
     * @return 初始化成功返回true，否则返回false
     */
    private boolean prepareAnimation(AnimationType type) {
        //activity对象不能为空，否则相关操作无效
        Activity activity = (activityRef != null) ? activityRef.get() : null;
        // Nothing can be built without a live activity, a known type and the screen metrics from
        // init. playAnimation ignores this result; for the cars and the plane, startAnimation's
        // own null checks on the layouts decide whether a show starts.
        if (activity == null || type == AnimationType.Unknown || displayMetrics == null) {
            return false;
        } else if (type == AnimationType.CarOne) {
            //第一台跑车的动画对象，已经初始化则返回
            if (carOneLayout != null) {
                return true;
            }
            // 跑车图层的初始化
            this.carOneLayout = (RelativeLayout) activity.findViewById(R.id.car_one);
            this.carOneLightLayout = (RelativeLayout) activity.findViewById(R.id.car_one_light);

            this.carOneRedpoint = (SimpleDraweeView) activity.findViewById(R.id.car_one_redpoint);
            this.carOneBody = (SimpleDraweeView) activity.findViewById(R.id.car_one_body);
            this.carOneLeftLight = (SimpleDraweeView) activity.findViewById(R.id.car_one_left_light);
            this.carOneRightLight = (SimpleDraweeView) activity.findViewById(R.id.car_one_right_light);
            this.carOneFrontWheel = (SimpleDraweeView) activity.findViewById(R.id.car_one_front_wheel);
            this.carOneBackWheel = (SimpleDraweeView) activity.findViewById(R.id.car_one_back_wheel);
            this.carOneSenderText = (TextView) activity.findViewById(R.id.room_gift_car_one_send_person);
            // 前轮转动初始化
            this.carOneFrontWheelAnim = new CenterRotateAnimation(-15f, -15f, 35f, 35f, 0, 24 * 360);
            // Each wheel spins with a linear interpolator and restarts every 10000 ms without end,
            // giving a steady rate until stopAnimation clears the wheel view's animation.
            this.carOneFrontWheelAnim.setDuration(10000);
            this.carOneFrontWheelAnim.setRepeatCount(Animation.INFINITE);
            this.carOneFrontWheelAnim.setRepeatMode(Animation.RESTART);
            this.carOneFrontWheelAnim.setInterpolator(new LinearInterpolator());
            // 后轮转动初始化
            this.carOneBackWheelAnim = new CenterRotateAnimation(-18f, -18f, 42f, 42f, 0, 24 * 360);
            this.carOneBackWheelAnim.setDuration(10000);
            this.carOneBackWheelAnim.setRepeatCount(Animation.INFINITE);
            this.carOneBackWheelAnim.setRepeatMode(Animation.RESTART);
            this.carOneBackWheelAnim.setInterpolator(new LinearInterpolator());
            // 跑车移动动画初始化
            this.carOneMoveSet = new AnimatorSet();
            // Worked path for widthPixels 1080, with integer division. The car slides from x 1080,
            // y -540 to x 135, y -135 while slowing (1600 ms). It then crosses to x -135, y 0 at
            // constant speed (1800 ms) and speeds off to x -1080, y 360 (1200 ms). It enters top
            // right and leaves bottom left.
            ObjectAnimator moveX1 = ObjectAnimator.ofFloat(this.carOneLayout, "translationX", displayMetrics.widthPixels, displayMetrics.widthPixels / 8);
            moveX1.setInterpolator(new DecelerateInterpolator());
            moveX1.setDuration(1600);
            ObjectAnimator moveY1 = ObjectAnimator.ofFloat(this.carOneLayout, "translationY", -displayMetrics.widthPixels / 2, -displayMetrics.widthPixels / 8);
            moveY1.setInterpolator(new DecelerateInterpolator());
            moveY1.setDuration(1600);
            ObjectAnimator moveX2 = ObjectAnimator.ofFloat(this.carOneLayout, "translationX", displayMetrics.widthPixels / 8, -displayMetrics.widthPixels / 8);
            moveX2.setInterpolator(new LinearInterpolator());
            moveX2.setDuration(1800);
            ObjectAnimator moveY2 = ObjectAnimator.ofFloat(this.carOneLayout, "translationY", -displayMetrics.widthPixels / 8, 0);
            moveY2.setInterpolator(new LinearInterpolator());
            moveY2.setDuration(1800);
            ObjectAnimator moveX3 = ObjectAnimator.ofFloat(this.carOneLayout, "translationX", -displayMetrics.widthPixels / 8, -displayMetrics.widthPixels);
            moveX3.setInterpolator(new AccelerateInterpolator());
            moveX3.setDuration(1200);
            ObjectAnimator moveY3 = ObjectAnimator.ofFloat(this.carOneLayout, "translationY", 0, displayMetrics.widthPixels / 3);
            moveY3.setInterpolator(new AccelerateInterpolator());
            moveY3.setDuration(1200);
            // Each leg's X and Y animators start together, and the next leg starts when the X
            // animator ends. The three legs therefore run back to back for 4600 ms in all.
            this.carOneMoveSet.play(moveX1).with(moveY1).before(moveX2);
            this.carOneMoveSet.play(moveX2).with(moveY2).before(moveX3);
            this.carOneMoveSet.play(moveX3).with(moveY3);
            this.carOneLightSet = new AnimatorSet();
            // Eight alpha steps play one after another on the light layer:
            // 800+300+500+200+200+200+400+2000 = 4600 ms, the same length as the move set. The
            // fifth step ends at 0.3 and the sixth begins at 0.5.
            ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(this.carOneLightLayout, "alpha", 0.55f, 1.0f);
            alphaAnimator1.setDuration(800);
            ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(this.carOneLightLayout, "alpha", 1.0f, 0.0f);
            alphaAnimator2.setDuration(300);
            ObjectAnimator alphaAnimator3 = ObjectAnimator.ofFloat(this.carOneLightLayout, "alpha", 0.0f, 0.0f);
            alphaAnimator3.setDuration(500);
            ObjectAnimator alphaAnimator4 = ObjectAnimator.ofFloat(this.carOneLightLayout, "alpha", 0.0f, 1.0f);
            alphaAnimator4.setDuration(200);
            ObjectAnimator alphaAnimator5 = ObjectAnimator.ofFloat(this.carOneLightLayout, "alpha", 1.0f, 0.3f);
            alphaAnimator5.setDuration(200);
            ObjectAnimator alphaAnimator6 = ObjectAnimator.ofFloat(this.carOneLightLayout, "alpha", 0.5f, 1.0f);
            alphaAnimator6.setDuration(200);
            ObjectAnimator alphaAnimator7 = ObjectAnimator.ofFloat(this.carOneLightLayout, "alpha", 1.0f, 0.0f);
            alphaAnimator7.setDuration(400);
            ObjectAnimator alphaAnimator8 = ObjectAnimator.ofFloat(this.carOneLightLayout, "alpha", 0.0f, 0.8f);
            alphaAnimator8.setDuration(2000);
            this.carOneLightSet.playSequentially(alphaAnimator1, alphaAnimator2, alphaAnimator3,
                    alphaAnimator4, alphaAnimator5, alphaAnimator6, alphaAnimator7,
                    alphaAnimator8);
            // Only the move set reports to this class, and its end (through onAnimationEnd)
            // finishes the CarOne show. The light set is only ever cancelled, by stopAnimation.
            this.carOneMoveSet.addListener(this);
            return true;
        } else if (type == AnimationType.CarTwo) {
            //第二台跑车的动画对象，已经初始化则返回
            if (carTwoLayout != null) {
                return true;
            }
            // 跑车图层的初始化
            this.carTwoLayout = (RelativeLayout) activity.findViewById(R.id.car_two);
            this.carTwoLightLayout = (RelativeLayout) activity.findViewById(R.id.car_two_light);
            this.carTwoRedpoint = (SimpleDraweeView) activity.findViewById(R.id.car_two_redpoint);
            this.carTwoBody = (SimpleDraweeView) activity.findViewById(R.id.car_two_body);
            this.carTwoLeftLight = (SimpleDraweeView) activity.findViewById(R.id.car_two_left_light);
            this.carTwoRightLight = (SimpleDraweeView) activity.findViewById(R.id.car_two_right_light);
            this.carTwoVentPipe = (SimpleDraweeView) activity.findViewById(R.id.car_two_vent_pipe);
            this.carTwoFrontWheel = (SimpleDraweeView) activity.findViewById(R.id.car_two_front_wheel);
            this.carTwoBackWheel = (SimpleDraweeView) activity.findViewById(R.id.car_two_back_wheel);
            this.carTwoSenderText = (TextView) activity.findViewById(R.id.room_gift_car_two_send_person);
            // 前轮转动初始化
            this.carTwoFrontWheelAnim = new CenterRotateAnimation(15f, 15f, 65f, 65f, 0, 24 * 360);
            this.carTwoFrontWheelAnim.setDuration(10000);
            this.carTwoFrontWheelAnim.setRepeatCount(Animation.INFINITE);
            this.carTwoFrontWheelAnim.setRepeatMode(Animation.RESTART);
            this.carTwoFrontWheelAnim.setInterpolator(new LinearInterpolator());
            // 后轮转动初始化
            this.carTwoBackWheelAnim = new CenterRotateAnimation(20f, 20f, 55f, 55f, 0, 24 * 360);
            this.carTwoBackWheelAnim.setDuration(10000);
            this.carTwoBackWheelAnim.setRepeatCount(Animation.INFINITE);
            this.carTwoBackWheelAnim.setRepeatMode(Animation.RESTART);
            this.carTwoBackWheelAnim.setInterpolator(new LinearInterpolator());
            // 跑车移动动画的初始化
            this.carTwoMoveSet = new AnimatorSet();
            // Vertical mirror of the first car. With widthPixels 1080 the car runs from x 1080, y
            // 540 to x 135, y 135 (1200 ms), to x -135, y 0 (1600 ms), then to x -1080, y -540
            // (1200 ms). It enters bottom right and leaves top left, taking 4000 ms.
            ObjectAnimator moveX1 = ObjectAnimator.ofFloat(this.carTwoLayout, "translationX", displayMetrics.widthPixels, displayMetrics.widthPixels / 8);
            moveX1.setInterpolator(new DecelerateInterpolator());
            moveX1.setDuration(1200);
            ObjectAnimator moveY1 = ObjectAnimator.ofFloat(this.carTwoLayout, "translationY", displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 8);
            moveY1.setInterpolator(new DecelerateInterpolator());
            moveY1.setDuration(1200);
            ObjectAnimator moveX2 = ObjectAnimator.ofFloat(this.carTwoLayout, "translationX", displayMetrics.widthPixels / 8, -displayMetrics.widthPixels / 8);
            moveX2.setInterpolator(new LinearInterpolator());
            moveX2.setDuration(1600);
            ObjectAnimator moveY2 = ObjectAnimator.ofFloat(this.carTwoLayout, "translationY", displayMetrics.widthPixels / 8, 0);
            moveY2.setInterpolator(new LinearInterpolator());
            moveY2.setDuration(1600);
            ObjectAnimator moveX3 = ObjectAnimator.ofFloat(this.carTwoLayout, "translationX", -displayMetrics.widthPixels / 8, -displayMetrics.widthPixels);
            moveX3.setInterpolator(new AccelerateInterpolator());
            moveX3.setDuration(1200);
            ObjectAnimator moveY3 = ObjectAnimator.ofFloat(this.carTwoLayout, "translationY", 0, -displayMetrics.widthPixels / 2);
            moveY3.setInterpolator(new AccelerateInterpolator());
            moveY3.setDuration(1200);
            this.carTwoMoveSet.play(moveX1).with(moveY1).before(moveX2);
            this.carTwoMoveSet.play(moveX2).with(moveY2).before(moveX3);
            this.carTwoMoveSet.play(moveX3).with(moveY3);
            // 跑车灯光动画的初始化
            this.carTwoLightSet = new AnimatorSet();
            // Nine steps in sequence on the light layer and the vent pipe: the lights stay off for
            // 600 ms, and the pipe dims over 1300 ms and then 50 ms. The lights then flash on for
            // 50+500+50 ms, the pipe is held at 0 for 300 ms and pulses for 150+200 ms. The
            // sequence lasts 3200 ms, ending before the 4000 ms move set.
            ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(this.carTwoLightLayout, "alpha", 0, 0);
            alphaAnimator1.setDuration(600);
            ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(this.carTwoVentPipe, "alpha", 1.0f, 0.4f);
            alphaAnimator2.setDuration(1300);
            ObjectAnimator alphaAnimator3 = ObjectAnimator.ofFloat(this.carTwoVentPipe, "alpha", 0.4f, 0.2f);
            alphaAnimator3.setDuration(50);
            ObjectAnimator alphaAnimator4 = ObjectAnimator.ofFloat(this.carTwoLightLayout, "alpha", 0, 1.0f);
            alphaAnimator4.setDuration(50);
            ObjectAnimator alphaAnimator5 = ObjectAnimator.ofFloat(this.carTwoLightLayout, "alpha", 1.0f, 1.0f);
            alphaAnimator5.setDuration(500);
            ObjectAnimator alphaAnimator6 = ObjectAnimator.ofFloat(this.carTwoLightLayout, "alpha", 1.0f, 0f);
            alphaAnimator6.setDuration(50);
            ObjectAnimator alphaAnimator7 = ObjectAnimator.ofFloat(this.carTwoVentPipe, "alpha", 0.0f, 0.0f);
            alphaAnimator7.setDuration(300);
            ObjectAnimator alphaAnimator8 = ObjectAnimator.ofFloat(this.carTwoVentPipe, "alpha", 1.0f, 0.6f);
            alphaAnimator8.setDuration(150);
            ObjectAnimator alphaAnimator9 = ObjectAnimator.ofFloat(this.carTwoVentPipe, "alpha", 0.6f, 1.0f);
            alphaAnimator9.setDuration(200);
            this.carTwoLightSet.playSequentially(alphaAnimator1, alphaAnimator2, alphaAnimator3,
                    alphaAnimator4, alphaAnimator5, alphaAnimator6, alphaAnimator7,
                    alphaAnimator8, alphaAnimator9);
            // As with the first car, only the end of the move set finishes the CarTwo show.
            this.carTwoMoveSet.addListener(this);
            return true;
        } else if (type == AnimationType.CarThree) {
            //第三台跑车的动画对象，已经初始化则返回
            if (carThreeLayout != null) {
                return true;
            }
            // 跑车图层的初始化
            this.carThreeLayout = (RelativeLayout) activity.findViewById(R.id.car_three);
            this.carThreeRedpoint = (SimpleDraweeView) activity.findViewById(R.id.car_three_redpoint);
            this.carThreeBody = (SimpleDraweeView) activity.findViewById(R.id.car_three_body);
            this.carThreeLight = (SimpleDraweeView) activity.findViewById(R.id.car_three_light);
            this.carThreeFrontWheel = (SimpleDraweeView) activity.findViewById(R.id.car_three_front_wheel);
            this.carThreeBackWheel = (SimpleDraweeView) activity.findViewById(R.id.car_three_back_wheel);
            this.carThreeSenderText = (TextView) activity.findViewById(R.id.room_gift_car_three_send_person);

            // 前轮齿轮转动初始化
            this.carThreeFrontWheelAnim = new CenterRotateAnimation(12f, 12f, 53f, 53f, 16 * 360, 0);
            // Both gears use the same 10000 ms linear restart, but their values run from 16*360
            // down to 0, where the other cars' wheels run from 0 up.
            this.carThreeFrontWheelAnim.setDuration(10000);
            this.carThreeFrontWheelAnim.setRepeatCount(Animation.INFINITE);
            this.carThreeFrontWheelAnim.setRepeatMode(Animation.RESTART);
            this.carThreeFrontWheelAnim.setInterpolator(new LinearInterpolator());
            // 后轮齿轮转动初始化
            this.carThreeBackWheelAnim = new CenterRotateAnimation(10f, 10f, 65f, 65f, 16 * 360, 0);
            this.carThreeBackWheelAnim.setDuration(10000);
            this.carThreeBackWheelAnim.setRepeatCount(Animation.INFINITE);
            this.carThreeBackWheelAnim.setRepeatMode(Animation.RESTART);
            this.carThreeBackWheelAnim.setInterpolator(new LinearInterpolator());
            // 第三台跑车灯光动画的初始化
            this.carThreeLightSet = new AnimatorSet();
            // Light sweep of three flashes. In each, the light slides from x 80 to -80 while
            // fading in over the first 50 ms, then is switched off in 10 ms. The slides take 640,
            // 500 and 200 ms, after a 20 ms initial hold and with dark holds of 690 and 1350 ms
            // between them, 3430 ms in all.
            ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(this.carThreeLight, "alpha", 0f, 0f);
            alphaAnimator1.setDuration(20);
            ObjectAnimator translationAnimator1 = ObjectAnimator.ofFloat(this.carThreeLight, "translationX", 80, -80);
            translationAnimator1.setInterpolator(new LinearInterpolator());
            translationAnimator1.setDuration(640);
            ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(this.carThreeLight, "alpha", 0f, 1.0f);
            alphaAnimator2.setInterpolator(new LinearInterpolator());
            alphaAnimator2.setDuration(50);
            ObjectAnimator alphaAnimator3 = ObjectAnimator.ofFloat(this.carThreeLight, "alpha", 1f, 0f);
            alphaAnimator3.setInterpolator(new LinearInterpolator());
            alphaAnimator3.setDuration(10);
            ObjectAnimator alphaAnimator4 = ObjectAnimator.ofFloat(this.carThreeLight, "alpha", 0f, 0f);
            alphaAnimator4.setDuration(690);
            ObjectAnimator translationAnimator2 = ObjectAnimator.ofFloat(this.carThreeLight, "translationX", 80, -80);
            translationAnimator2.setInterpolator(new LinearInterpolator());
            translationAnimator2.setDuration(500);
            ObjectAnimator alphaAnimator5 = ObjectAnimator.ofFloat(this.carThreeLight, "alpha", 0f, 1.0f);
            alphaAnimator5.setInterpolator(new LinearInterpolator());
            alphaAnimator5.setDuration(50);
            ObjectAnimator alphaAnimator6 = ObjectAnimator.ofFloat(this.carThreeLight, "alpha", 1f, 0f);
            alphaAnimator6.setInterpolator(new LinearInterpolator());
            alphaAnimator6.setDuration(10);
            ObjectAnimator alphaAnimator7 = ObjectAnimator.ofFloat(this.carThreeLight, "alpha", 0, 0);
            alphaAnimator7.setDuration(1350);
            ObjectAnimator translationAnimator3 = ObjectAnimator.ofFloat(this.carThreeLight, "translationX", 80, -80);
            translationAnimator3.setInterpolator(new LinearInterpolator());
            translationAnimator3.setDuration(200);
            ObjectAnimator alphaAnimator8 = ObjectAnimator.ofFloat(this.carThreeLight, "alpha", 0f, 1.0f);
            alphaAnimator8.setInterpolator(new LinearInterpolator());
            alphaAnimator8.setDuration(50);
            ObjectAnimator alphaAnimator9 = ObjectAnimator.ofFloat(this.carThreeLight, "alpha", 1f, 0f);
            alphaAnimator9.setInterpolator(new LinearInterpolator());
            alphaAnimator9.setDuration(10);
            // The play/with/before chain lets each slide run together with its fade-in, while
            // every other step waits for the one before it to end.
            this.carThreeLightSet.play(alphaAnimator1).before(translationAnimator1);
            this.carThreeLightSet.play(translationAnimator1).with(alphaAnimator2).before(alphaAnimator3);
            this.carThreeLightSet.play(alphaAnimator3).before(alphaAnimator4);
            this.carThreeLightSet.play(alphaAnimator4).before(translationAnimator2);
            this.carThreeLightSet.play(translationAnimator2).with(alphaAnimator5).before(alphaAnimator6);
            this.carThreeLightSet.play(alphaAnimator6).before(alphaAnimator7);
            this.carThreeLightSet.play(alphaAnimator7).before(translationAnimator3);
            this.carThreeLightSet.play(translationAnimator3).with(alphaAnimator8).before(alphaAnimator9);
            this.carThreeLightSet.play(alphaAnimator9);
            // 跑车移动动画初始化
            this.carThreeMoveSet = new AnimatorSet();
            // With widthPixels 1080 the third car runs left to right: x -1080, y -540 to x -135, y
            // -135 (1000 ms), to x 135, y 0 (2200 ms), then to x 1080, y 540 (800 ms), 4000 ms in
            // all.
            ObjectAnimator moveX1 = ObjectAnimator.ofFloat(this.carThreeLayout, "translationX", -displayMetrics.widthPixels, -displayMetrics.widthPixels / 8);
            moveX1.setInterpolator(new DecelerateInterpolator());
            moveX1.setDuration(1000);
            ObjectAnimator moveY1 = ObjectAnimator.ofFloat(this.carThreeLayout, "translationY", -displayMetrics.widthPixels / 2, -displayMetrics.widthPixels / 8);
            moveY1.setInterpolator(new DecelerateInterpolator());
            moveY1.setDuration(1000);
            ObjectAnimator moveX2 = ObjectAnimator.ofFloat(this.carThreeLayout, "translationX", -displayMetrics.widthPixels / 8, displayMetrics.widthPixels / 8);
            moveX2.setInterpolator(new LinearInterpolator());
            moveX2.setDuration(2200);
            ObjectAnimator moveY2 = ObjectAnimator.ofFloat(this.carThreeLayout, "translationY", -displayMetrics.widthPixels / 8, 0);
            moveY2.setInterpolator(new LinearInterpolator());
            moveY2.setDuration(2200);
            ObjectAnimator moveX3 = ObjectAnimator.ofFloat(this.carThreeLayout, "translationX", displayMetrics.widthPixels / 8, displayMetrics.widthPixels);
            moveX3.setInterpolator(new AccelerateInterpolator());
            moveX3.setDuration(800);
            ObjectAnimator moveY3 = ObjectAnimator.ofFloat(this.carThreeLayout, "translationY", 0, displayMetrics.widthPixels / 2);
            moveY3.setInterpolator(new AccelerateInterpolator());
            moveY3.setDuration(800);
            this.carThreeMoveSet.play(moveX1).with(moveY1).before(moveX2);
            this.carThreeMoveSet.play(moveX2).with(moveY2).before(moveX3);
            this.carThreeMoveSet.play(moveX3).with(moveY3);
            // The end of this set finishes the CarThree show through onAnimationEnd.
            this.carThreeMoveSet.addListener(this);
            return true;
        } else if (type == AnimationType.PlaneOne) {
            //飞机的动画对象，已经初始化则返回
            if (planeLayout != null) {
                return true;
            }
            // 飞机图层的初始化
            this.planeLayout = (RelativeLayout) activity.findViewById(R.id.plane_one);
            this.planeShade = (SimpleDraweeView) activity.findViewById(R.id.plane_shade);
            this.planeRedpoint = (SimpleDraweeView) activity.findViewById(R.id.plane_one_redpoint);
            this.planeBody = (SimpleDraweeView) activity.findViewById(R.id.plane_one_body);
            this.planeRightOne = (SimpleDraweeView) activity.findViewById(R.id.plane_ariscrew_right_one);
            this.planeRightTwo = (SimpleDraweeView) activity.findViewById(R.id.plane_ariscrew_right_two);
            this.planeLeftOne = (SimpleDraweeView) activity.findViewById(R.id.plane_ariscrew_left_one);
            this.planeLeftTwo = (SimpleDraweeView) activity.findViewById(R.id.plane_ariscrew_left_two);
            this.planeMiddle = (SimpleDraweeView) activity.findViewById(R.id.plane_ariscrew_middle);
            this.planeSenderText = (TextView) activity.findViewById(R.id.room_gift_plane_one_send_person);
            this.planeFallingEffect = (FallingAnimationEffect) activity.findViewById(R.id.plane_one_falling_effect);
            // Falling images are sized from two dimension resources, in pixels, before any image
            // is assigned to the effect.
            this.planeFallingEffect.settingFallingImageSize(activity.getResources().
                    getDimensionPixelSize(R.dimen.full_screen_gift_falling_width),
                    activity.getResources().getDimensionPixelSize(R.dimen.full_screen_gift_falling_height));
            // The falling layer gets its z-order flags and is made non-clickable and
            // non-focusable, so it takes neither clicks nor focus.
            this.planeFallingEffect.setZOrderMediaOverlay(true);
            this.planeFallingEffect.setZOrderOnTop(true);
            this.planeFallingEffect.setClickable(false);
            this.planeFallingEffect.setFocusable(false);
            this.planeShade.setAlpha(0.49f);
            // 螺旋桨转动初始化
            this.planePropAnim1 = new CenterRotateAnimation(0f, 0f, 35f, 35f, 0, 13 * 360);
            this.planePropAnim1.setDuration(10000);
            this.planePropAnim1.setRepeatCount(Animation.INFINITE);
            this.planePropAnim1.setRepeatMode(Animation.RESTART);
            this.planePropAnim1.setInterpolator(new LinearInterpolator());
            // planePropAnim2 is shared by the four side propellers and planePropAnim1 drives the
            // middle one. Both restart every 10000 ms with a linear interpolator.
            this.planePropAnim2 = new CenterRotateAnimation(0f, 0f, 35f, 35f, 0, 13 * 360);
            this.planePropAnim2.setDuration(10000);
            this.planePropAnim2.setRepeatCount(Animation.INFINITE);
            this.planePropAnim2.setRepeatMode(Animation.RESTART);
            this.planePropAnim2.setInterpolator(new LinearInterpolator());
            // 飞机移动动画初始化
            this.planeMoveSet = new AnimatorSet();
            // With widthPixels 1080 the plane flies from x 1080, y -270 to x 135, y 0 (2500 ms),
            // drifts to x -270, y 135 (5000 ms), then leaves to x -1080, y 540 (2500 ms), 10000 ms
            // in all.
            ObjectAnimator moveX1 = ObjectAnimator.ofFloat(this.planeLayout, "translationX", displayMetrics.widthPixels, displayMetrics.widthPixels / 8);
            moveX1.setInterpolator(new DecelerateInterpolator());
            moveX1.setDuration(2500);
            ObjectAnimator moveY1 = ObjectAnimator.ofFloat(this.planeLayout, "translationY", -displayMetrics.widthPixels / 4, 0);
            moveY1.setInterpolator(new DecelerateInterpolator());
            moveY1.setDuration(2500);
            ObjectAnimator moveX2 = ObjectAnimator.ofFloat(this.planeLayout, "translationX", displayMetrics.widthPixels / 8, -displayMetrics.widthPixels / 4);
            moveX2.setInterpolator(new LinearInterpolator());
            moveX2.setDuration(5000);
            ObjectAnimator moveY2 = ObjectAnimator.ofFloat(this.planeLayout, "translationY", 0, displayMetrics.widthPixels / 8);
            moveY2.setInterpolator(new LinearInterpolator());
            moveY2.setDuration(5000);
            ObjectAnimator moveX3 = ObjectAnimator.ofFloat(this.planeLayout, "translationX", -displayMetrics.widthPixels / 4, -displayMetrics.widthPixels);
            moveX3.setInterpolator(new AccelerateInterpolator());
            moveX3.setDuration(2500);
            ObjectAnimator moveY3 = ObjectAnimator.ofFloat(this.planeLayout, "translationY", displayMetrics.widthPixels / 8, displayMetrics.widthPixels / 2);
            moveY3.setInterpolator(new AccelerateInterpolator());
            moveY3.setDuration(2500);
            this.planeMoveSet.play(moveX1).with(moveY1).before(moveX2);
            this.planeMoveSet.play(moveX2).with(moveY2).before(moveX3);
            this.planeMoveSet.play(moveX3).with(moveY3);
            // The middle leg is kept so that its start can begin the falling effect in
            // onAnimationStart, while its end is ignored. The whole set's end stops the effect and
            // finishes the show.
            this.planeMoveAnimator = moveX2;
            this.planeMoveAnimator.addListener(this);
            this.planeMoveSet.addListener(this);
            return true;
        } else if (type == AnimationType.Yacht) {

            // Yacht views and animators are built once. This branch falls through to the final
            // return true.
            if (yachtContainer != null)
                return true;
            this.yachtContainer = activity.findViewById(R.id.yacht_container);
            this.yachtHeartContainer = activity.findViewById(R.id.yacht_heart_container);
            this.yachtHeart = (FireworksHeartView) activity.findViewById(R.id.yacht_heart);
            this.yachtHeartArrow = (SimpleDraweeView) activity.findViewById(R.id.yacht_heart_arrow);//箭矢
            this.yachtWaterView = (YachtWaterView) activity.findViewById(R.id.yacht_water_view);//水波

            this.yachtHullContainer = (RelativeLayout) activity.findViewById(R.id.yacht_hull_container);//游艇容器
            // The hull stays hidden until startYachtHullAnimation starts its set and makes it
            // visible.
            this.yachtHullContainer.setVisibility(View.INVISIBLE);
            this.yachtSenderText = (TextView) activity.findViewById(R.id.txt_yacht_sender_name);//显示赠送人的文本组件
            this.yachtHull = (SimpleDraweeView) activity.findViewById(R.id.img_yacht_hull);//游艇船体
            this.yachtHullShadow = (SimpleDraweeView) activity.findViewById(R.id.yacht_hull_shadow);//游艇船的阴影
            this.yachtUserPortrait = (SimpleDraweeView) activity.findViewById(R.id.yacht_user_portrait);//游艇跳动人物头像

            //头像轻微震动
            yachtUserAnim = new CenterRotateAnimation(10f, 10f, 53f, 53f, 20, 20);
            // The portrait animation repeats every 1000 ms without end and keeps its last frame.
            yachtUserAnim.setDuration(1000);
            yachtUserAnim.setFillAfter(true);
            yachtUserAnim.setRepeatCount(Animation.INFINITE);
            yachtUserAnim.setRepeatMode(Animation.RESTART);
            yachtUserAnim.setInterpolator(new LinearInterpolator());

            this.yachtHullSet = new AnimatorSet();

            // The hull size in pixels comes from dimension resources and sets the vertical offsets
            // and the exit distance. The yacht's vertical path therefore scales with the hull, not
            // with the screen.
            int yachtHullWidth = InKeApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.gift_yacht_hull_width);
            int yachtHullHeight = InKeApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.gift_yacht_hull_height);

            InKeLog.logInfo("AnimationGiftFactory", "onCreate:yachtHullWidth:" + yachtHullWidth + "yachtHullHeight:" + yachtHullHeight);

            // Hull path with widthPixels 1080 and hull height H: from x -1080, y -H/2 at half
            // scale to x -135, y 0 at full scale (2000 ms), then along to x 135, y H/4 (5000 ms).
            // Finally it moves out to x equal to 1.5 times the hull width, y H, growing to 1.5
            // times (2000 ms).
            ObjectAnimator hullMoveX1 = ObjectAnimator.ofFloat(yachtHullContainer, View.TRANSLATION_X, (float) (-displayMetrics.widthPixels), (float) ((-displayMetrics.widthPixels) / 8));
            hullMoveX1.setInterpolator(new DecelerateInterpolator());
            hullMoveX1.setDuration(2000);
            ObjectAnimator hullScaleX1 = ObjectAnimator.ofFloat(yachtHullContainer, View.SCALE_X, new float[]{0.5f, 1.f});
            hullScaleX1.setInterpolator(new LinearInterpolator());
            hullScaleX1.setDuration(2000);
            ObjectAnimator hullScaleY1 = ObjectAnimator.ofFloat(yachtHullContainer, View.SCALE_Y, new float[]{0.5f, 1.f});
            hullScaleY1.setInterpolator(new LinearInterpolator());
            hullScaleY1.setDuration(2000);
            ObjectAnimator hullMoveY1 = ObjectAnimator.ofFloat(yachtHullContainer, View.TRANSLATION_Y, (float) (-yachtHullHeight / 2), 0);
            hullMoveY1.setInterpolator(new DecelerateInterpolator());
            hullMoveY1.setDuration(2000);

            ObjectAnimator hullMoveX2 = ObjectAnimator.ofFloat(yachtHullContainer, View.TRANSLATION_X, (float) ((-displayMetrics.widthPixels) / 8), (float) (displayMetrics.widthPixels / 8));
            hullMoveX2.setInterpolator(new LinearInterpolator());
            hullMoveX2.setDuration(5000);
            ObjectAnimator hullMoveY2 = ObjectAnimator.ofFloat(yachtHullContainer, View.TRANSLATION_Y, (float) 0, (float) (yachtHullHeight / 4));
            hullMoveY2.setInterpolator(new LinearInterpolator());
            hullMoveY2.setDuration(5000);

            ObjectAnimator hullMoveX3 = ObjectAnimator.ofFloat(yachtHullContainer, View.TRANSLATION_X, (float) (displayMetrics.widthPixels / 8), 1.5f * yachtHullWidth);
            hullMoveX3.setDuration(2000);
            ObjectAnimator hullScaleX2 = ObjectAnimator.ofFloat(yachtHullContainer, View.SCALE_X, new float[]{1.f, 1.5f});
            hullScaleX2.setDuration(2000);
            ObjectAnimator hullScaleY2 = ObjectAnimator.ofFloat(yachtHullContainer, View.SCALE_Y, new float[]{1.f, 1.5f});
            hullScaleY2.setDuration(2000);
            ObjectAnimator hullMoveY3 = ObjectAnimator.ofFloat(yachtHullContainer, View.TRANSLATION_Y, (float) (yachtHullHeight / 4), (float) yachtHullHeight);
            hullMoveY3.setDuration(2000);

            yachtHullSet.setInterpolator(new LinearInterpolator());
            // Legs run one after another, each starting when the previous leg's X animator ends:
            // 2000 + 5000 + 2000 = 9000 ms. The path ends before yachtRunnable fires at 9600 ms.
            yachtHullSet.play(hullMoveX1).with(hullMoveY1).with(hullScaleX1).with(hullScaleY1).before(hullMoveX2);
            yachtHullSet.play(hullMoveX2).with(hullMoveY2).before(hullMoveX3);
            yachtHullSet.play(hullMoveX3).with(hullMoveY3).with(hullScaleX2).with(hullScaleY2);

            //gift_full_heart_arrow_width
            ObjectAnimator arrowMoveX1 = ObjectAnimator.ofFloat(yachtHeartArrow, View.TRANSLATION_X, (float) -(displayMetrics.widthPixels / 2 + InKeApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.gift_full_heart_arrow_width) / 2), 0);
            // The arrow starts half a screen plus half an arrow width left of its place, tilted
            // -26 degrees and half the heart height lower. It reaches its place level in 1000 ms.
            // The second half mirrors this out to the right, tilting to 26 degrees.
            arrowMoveX1.setInterpolator(new LinearInterpolator());
            arrowMoveX1.setDuration(1000);
            ObjectAnimator arrowRotate1 = ObjectAnimator.ofFloat(yachtHeartArrow, View.ROTATION, new float[]{-26.0f, 0.0f});
            arrowRotate1.setInterpolator(new LinearInterpolator());
            arrowRotate1.setDuration(1000);
            ObjectAnimator arrowMoveY1 = ObjectAnimator.ofFloat(yachtHeartArrow, View.TRANSLATION_Y, InKeApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.gift_yacht_heart_height) / 2, 0);
            arrowMoveY1.setInterpolator(new DecelerateInterpolator());
            arrowMoveY1.setDuration(1000);


            ObjectAnimator arrowMoveX2 = ObjectAnimator.ofFloat(yachtHeartArrow, View.TRANSLATION_X, 0, (float) (displayMetrics.widthPixels / 2 + InKeApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.gift_full_heart_arrow_width) / 2));
            arrowMoveX2.setInterpolator(new LinearInterpolator());
            arrowMoveX2.setDuration(1000);
            ObjectAnimator arrowRotate2 = ObjectAnimator.ofFloat(yachtHeartArrow, View.ROTATION, new float[]{0.0f, 26f});
            arrowRotate2.setInterpolator(new LinearInterpolator());
            arrowRotate2.setDuration(1000);
            ObjectAnimator arrowMoveY2 = ObjectAnimator.ofFloat(yachtHeartArrow, View.TRANSLATION_Y, 0, InKeApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.gift_yacht_heart_height) / 2);
            arrowMoveY2.setInterpolator(new AccelerateInterpolator());
            arrowMoveY2.setDuration(1000);

            // Both halves of the arrow flight run back to back, 2000 ms in all.
            this.yachtHeartSet = new AnimatorSet();
            this.yachtHeartSet.play(arrowMoveX1).with(arrowRotate1).with(arrowMoveY1).before(arrowMoveX2);
            this.yachtHeartSet.play(arrowMoveX2).with(arrowRotate2).with(arrowMoveY2);
        } else if (type == AnimationType.Fireworks) {
            // Fireworks views and animations are built once. This branch also falls through to the
            // final return true.
            if (fireworksContainer != null)
                return true;
            this.fireworksContainer = activity.findViewById(R.id.fireworks_container);
            this.fireworksHeart = (FireworksHeartView) activity.findViewById(R.id.fireworks_heart_container);
            this.fireworksImage = activity.findViewById(R.id.fireworks_img_fireworks);
            this.fireworksFlower1 = (SimpleDraweeView) activity.findViewById(R.id.fireworks_flower1);
            this.fireworksFlower2 = (SimpleDraweeView) activity.findViewById(R.id.fireworks_flower2);
            this.fireworksFlower3 = (SimpleDraweeView) activity.findViewById(R.id.fireworks_flower3);
            this.fireworksFlower4 = (SimpleDraweeView) activity.findViewById(R.id.fireworks_flower4);
            this.fireworksSenderText = (TextView) activity.findViewById(R.id.txt_fireworks_sender_name);
			// With false, each child keeps its own interpolator. fillAfter keeps the set's end
			// state on the flower views after it ends.
			this.fireworksSet = new AnimationSet(false);
			this.fireworksSet.setFillAfter(true);
			// For the first 500 ms, the flower grows from nothing to full size about the view's
			// centre.
			ScaleAnimation fireworkScaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			fireworkScaleAnim.setInterpolator(new AccelerateInterpolator());
			fireworkScaleAnim.setDuration(500);
			fireworkScaleAnim.setFillAfter(true);
			this.fireworksSet.addAnimation(fireworkScaleAnim);

			// 放大后再淡出
			this.fireworksFadeAnim = new AlphaAnimation(1.0f, 0);
			this.fireworksFadeAnim.setInterpolator(new DecelerateInterpolator());
			this.fireworksFadeAnim.setDuration(2500);
			// The fade waits 500 ms for the grow-in, then runs 2500 ms, so a flower is transparent
			// 3000 ms after it starts. The same offset also delays the fade when this animation is
			// started alone on the burst image or the sender text.
			this.fireworksFadeAnim.setStartOffset(500);
			this.fireworksFadeAnim.setFillAfter(true);
			this.fireworksSet.addAnimation(this.fireworksFadeAnim);

            // Runs alongside the fade with the same offset and duration, expanding to 1.35 times
            // while the flower fades.
            ScaleAnimation scaleOutAnim = new ScaleAnimation(1f, 1.35f, 1f, 1.35f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleOutAnim.setInterpolator(new DecelerateInterpolator());
            scaleOutAnim.setStartOffset(500);
			scaleOutAnim.setDuration(2500);
			scaleOutAnim.setFillAfter(true);
			this.fireworksSet.addAnimation(scaleOutAnim);
		} else if (type == AnimationType.SeeSea) {// 看海
            InKeLog.logInfo("AnimationGiftFactory", " 加载看海动画资源等");
			// This branch has no already-prepared check: each SeeSea request builds a new
			// SeeSeaView and adds it to the container with MATCH_PARENT layout params.
			this.seeSeaContainer = (FrameLayout) activity.findViewById(R.id.seesea_container);
            seeSeaView = new SeeSeaView(context);
			if(seeSeaView != null)
                InKeLog.logInfo("AnimationGiftFactory", "seeSeaView != null");

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            seeSeaView.setLayoutParams(param);
          this.seeSeaContainer.addView(seeSeaView);
			// Loads the room creator's portrait and the sender's portrait into the view when both
			// are known. currentInfo is the SeeSea request here because playAnimation sets it
			// before this call.
			if (currentInfo != null && RoomManager.getInstance().creator != null) {
				seeSeaView.loadAvatars(RoomManager.getInstance().creator.portrait, currentInfo.senderPortrait );
			}
          // The view drives the show itself, since startAnimation and stopAnimation do nothing for
          // SeeSea. onReady starts it, onFinished fades it out and then stops it, and onReleased
          // removes it and plays the next queued request.
          seeSeaView.setAnimationListener(new SeeSeaView.AnimationListener() {

                @Override
                public void onStarted() {
                    seeSeaPlaying = true;
                }

                @Override
                public void onStopped() {
                 seeSeaPlaying = false;
                }

                @Override
                public void onReady() {
                    InKeLog.logInfo("AnimationGiftFactory", "onAnimationReady");
                    if(seeSeaView != null) {
                        InKeLog.logInfo("AnimationGiftFactory", "onAnimationReady startPlay");
                       // The null check covers a ready signal that arrives after onReleased has
                       // dropped the view.
                       seeSeaView.startAnimation();
                    }
                }

               @Override
               public void onFinished() {
                   // Fades the whole view out over 1500 ms. The view's stopAnimation runs only
                   // when this fade ends.
                   AlphaAnimation alpha = new AlphaAnimation(1, 0);
                   alpha.setDuration(1500);// 1.5秒
                   alpha.setAnimationListener(new Animation.AnimationListener() {

                       @Override
                       public void onAnimationStart(Animation animation) {
                       }

                       @Override
                       public void onAnimationRepeat(Animation animation) {
                       }

                       @Override
                       public void onAnimationEnd(Animation animation) {
                           seeSeaView.stopAnimation();
                       }
                   });

                   if (seeSeaView != null) {
                       seeSeaView.startAnimation(alpha);
                   }
               }

               @Override
                public void onReleased() {
                    // Clears the listener and removes the view, then drops the reference so
                    // isPlaying falls back to busyFlag.
                    if (seeSeaContainer != null && seeSeaView!=null) {
                        InKeLog.logInfo("AnimationGiftFactory", "onAnimationDestory");
                       seeSeaView.setAnimationListener(null);
                       seeSeaContainer.removeView(seeSeaView);
                       seeSeaView = null;
                    }
                    seeSeaPlaying = false;


                    // For the see-sea show, this is the only place busyFlag is cleared, because
                    // stopAnimation does nothing for SeeSea. playStartTime is reset here too, so
                    // the 8000 ms window in isPlaying restarts once the view is gone. Like
                    // finishAnimation, it then takes the next entry from pendingQueue.
                    synchronized (busyFlag) {
                        busyFlag[0] = false;
                        playStartTime = System.currentTimeMillis();
                        AnimationInfo next = pendingQueue.poll();
                        if (next != null) {
                            playAnimation(next);
                        }
                    }
                }
            });
		} else {
			return false;
		}
		// Reached by the Yacht, Fireworks and SeeSea branches.
		return true;
    }

    /**
     * 开始播放动画
     *
     * @param type 动画类型
     * @return 成功播放动画返回true，否则返回false
     */
    private boolean startAnimation(AnimationType type) {
        // playAnimation stores the result as busyFlag. It is false when views or extraInfo are
        // missing, when a path lies outside the image directory or when a download was started;
        // the download handler later replays that request. For Yacht, Fireworks and SeeSea it is
        // true whenever currentInfo is set.
        boolean result = false;
        InKeLog.logInfo("AnimationGiftFactory", "play:type:" + type);
        // Stops any earlier run of the same type first, so its animators and views restart from
        // their first frame.
        this.stopAnimation(type);
        if (currentInfo != null) {
            // Recreates the image directory if it was removed since construction; the result is
            // not checked.
            this.ensureImageDir();
            // Same caption layout as the yacht and fireworks shows: sender name, the
            // room_full_screen_gift_send string, then gift name.
            String info = currentInfo.sendPerson + StringUtils.getString(R.string.room_full_screen_gift_send) + currentInfo.giftName;
            if (type == AnimationType.CarOne) {
                //第一台跑车动画实现
                if (carOneLayout == null) {
                    return false;
                }
                this.carOneSenderText.setText(info);
                // Id 10 draws the first car from packaged resources only. The other id mapped to
                // CarOne (7) needs the wheel name and two body names from extraInfo.
                if (currentInfo.animationId != 10) {//从网络上获取资源图片(本地无缓存才去下载)
                    if (currentInfo.extraInfo == null) {
                        return false;
                    }
                    // extraInfo must hold a wheel string and a car_body array of at least two
                    // strings. Each name is joined onto imageDir for the local file and onto the
                    // image base URL for the download.
                    String nmaWheel = currentInfo.extraInfo.get("wheel").getAsString();
                    String nmaBody = currentInfo.extraInfo.get("car_body").getAsJsonArray().get(0).getAsString();
                    String nmaBody2 = currentInfo.extraInfo.get("car_body").getAsJsonArray().get(1).getAsString();
                    String carWheelPath = this.imageDir + nmaWheel;
                    String carBodyPath = this.imageDir + nmaBody;
                    // The second car_body entry only has to exist before the show starts; the
                    // images below use the first entry.
                    String carBodyPath2 = this.imageDir + nmaBody2;
                    File wheel = new File(carWheelPath);
                    File body = new File(carBodyPath);
                    File body2 = new File(carBodyPath2);
                    // Each joined path must resolve inside imageDir. A name such as ../x.png is
                    // refused, and the show does not start.
                    if (!isInsideImageDir(wheel) || !isInsideImageDir(body) || !isInsideImageDir(body2)) {
                        return false;
                    }
                    // Downloads one missing file per call, in the order wheel, body, second body,
                    // and returns false at once. The handler replays the same request when the
                    // file arrives, so a request missing the wheel and the second body plays on
                    // its third attempt. A URL already in downloadingUrls is not requested again.
                    synchronized (this.downloadingUrls) {
                        // 跑车车轮
                        if (!wheel.exists()) {
                            String url = ConfigUrl.IMAGE.getUrl() + nmaWheel;
                            if (!this.downloadingUrls.contains(url)) {
                                this.downloadingUrls.add(url);
                                new com.loopj.android.http.AsyncHttpClient().get(url, new ImageDownloadHandler(
                                        AnimationGiftFactory.this.downloadingUrls, wheel)
                                        .withUrl(url).withInfo(currentInfo));
                            }
                            return result;
                        }
                        // 跑车车体
                        if (!body.exists()) {
                            String url = ConfigUrl.IMAGE.getUrl() + nmaBody;
                            if (!this.downloadingUrls.contains(url)) {
                                this.downloadingUrls.add(url);
                                new com.loopj.android.http.AsyncHttpClient().get(url, new ImageDownloadHandler(
                                        AnimationGiftFactory.this.downloadingUrls, body)
                                        .withUrl(url).withInfo(currentInfo));
                            }
                            return result;
                        }
                        // 跑车车体
                        if (!body2.exists()) {
                            String url = ConfigUrl.IMAGE.getUrl() + nmaBody2;
                            if (!this.downloadingUrls.contains(url)) {
                                this.downloadingUrls.add(url);
                                new com.loopj.android.http.AsyncHttpClient().get(url, new ImageDownloadHandler(
                                        AnimationGiftFactory.this.downloadingUrls, body2)
                                        .withUrl(url).withInfo(currentInfo));
                            }
                            return result;
                        }
                    }

                    // The red point and both lamps come from packaged resources for every id.
                    ImageLoader.displayLocalImage(this.carOneRedpoint,
                            "res://com.quavatro.ingkee/2130837704",
                            ImageRequest.ImageType.SMALL);
                    // Passes the local file first and the image base URL plus the same name as the
                    // fallback source.
                    ImageLoader.displayImageWithFallback(this.carOneBody, "file://" + carBodyPath,
                            ConfigUrl.IMAGE.getUrl() + nmaBody,
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carOneLeftLight,
                            "res://com.quavatro.ingkee/2130837620",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carOneRightLight,
                            "res://com.quavatro.ingkee/2130837621",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayImageWithFallback(this.carOneFrontWheel, "file://" + carWheelPath,
                            ConfigUrl.IMAGE.getUrl() + nmaWheel,
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayImageWithFallback(this.carOneBackWheel, "file://" + carWheelPath,
                            ConfigUrl.IMAGE.getUrl() + nmaWheel,
                            ImageRequest.ImageType.DEFAULT);

                    // Invalidates the views whose images were swapped, so they redraw before the
                    // animations start.
                    this.carOneBody.invalidate();
                    this.carOneFrontWheel.invalidate();
                    this.carOneBackWheel.invalidate();
                } else {
                    // 以下是本地默认资源
                    ImageLoader.displayLocalImage(this.carOneRedpoint,
                            "res://com.quavatro.ingkee/2130837704",
                            ImageRequest.ImageType.SMALL);
                    ImageLoader.displayLocalImage(this.carOneBody,
                            "res://com.quavatro.ingkee/2130837619",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carOneLeftLight,
                            "res://com.quavatro.ingkee/2130837620",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carOneRightLight,
                            "res://com.quavatro.ingkee/2130837621",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carOneFrontWheel,
                            "res://com.quavatro.ingkee/2130837705",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carOneBackWheel,
                            "res://com.quavatro.ingkee/2130837705",
                            ImageRequest.ImageType.DEFAULT);
                }
                // Starts the wheel spins and the light and move sets, then shows the layout. The
                // end of the move set, through onAnimationEnd, ends the show.
                this.carOneFrontWheel.startAnimation(carOneFrontWheelAnim);
                this.carOneBackWheel.startAnimation(carOneBackWheelAnim);
                this.carOneLightSet.start();
                this.carOneMoveSet.start();
                this.carOneLayout.setVisibility(View.VISIBLE);
            } else if (type == AnimationType.CarTwo) {
                //第二台跑车的动画实现
                if (carTwoLayout == null) {
                    return false;
                }
                this.carTwoSenderText.setText(info);
                // Id 5 uses packaged resources only. Id 8 needs extraInfo with a wheel string and
                // a car_body array whose second entry is the body.
                if (currentInfo.animationId != 5) {//网络加载资源
                    if (currentInfo.extraInfo == null) {
                        return false;
                    }
                    String nmaWheel = currentInfo.extraInfo.get("wheel").getAsString();
                    String nmaBody = currentInfo.extraInfo.get("car_body").getAsJsonArray().get(1).getAsString();
                    String carWheelPath = this.imageDir + nmaWheel;
                    String carBodyPath = this.imageDir + nmaBody;
                    // This branch starts no download and does not test whether the files exist. It
                    // passes both the local path and the remote URL to displayImageWithFallback.
                    if (!isInsideImageDir(new File(carWheelPath)) || !isInsideImageDir(new File(carBodyPath))) {
                        return false;
                    }
                    ImageLoader.displayLocalImage(this.carTwoRedpoint,
                            "res://com.quavatro.ingkee/2130837704",
                            ImageRequest.ImageType.SMALL);
                    ImageLoader.displayImageWithFallback(this.carTwoBody, "file://" + carBodyPath,
                            ConfigUrl.IMAGE.getUrl() + nmaBody,
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carTwoLeftLight,
                            "res://com.quavatro.ingkee/2130837625",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carTwoRightLight,
                            "res://com.quavatro.ingkee/2130837626",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carTwoVentPipe,
                            "res://com.quavatro.ingkee/2130837627",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayImageWithFallback(this.carTwoFrontWheel, "file://" + carWheelPath,
                            ConfigUrl.IMAGE.getUrl() + nmaWheel,
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayImageWithFallback(this.carTwoBackWheel, "file://" + carWheelPath,
                            ConfigUrl.IMAGE.getUrl() + nmaWheel,
                            ImageRequest.ImageType.DEFAULT);
                    this.carTwoBody.invalidate();
                    this.carTwoFrontWheel.invalidate();
                    this.carTwoBackWheel.invalidate();
                } else {
                    // 以下是本地默认资源
                    ImageLoader.displayLocalImage(this.carTwoRedpoint,
                            "res://com.quavatro.ingkee/2130837704",
                            ImageRequest.ImageType.SMALL);
                    ImageLoader.displayLocalImage(this.carTwoBody,
                            "res://com.quavatro.ingkee/2130837624",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carTwoLeftLight,
                            "res://com.quavatro.ingkee/2130837625",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carTwoRightLight,
                            "res://com.quavatro.ingkee/2130837626",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carTwoVentPipe,
                            "res://com.quavatro.ingkee/2130837627",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carTwoFrontWheel,
                            "res://com.quavatro.ingkee/2130837705",
                            ImageRequest.ImageType.DEFAULT);
                    ImageLoader.displayLocalImage(this.carTwoBackWheel,
                            "res://com.quavatro.ingkee/2130837705",
                            ImageRequest.ImageType.DEFAULT);
                }
                this.carTwoFrontWheel.startAnimation(carTwoFrontWheelAnim);
                this.carTwoBackWheel.startAnimation(carTwoBackWheelAnim);
                this.carTwoLightSet.start();
                this.carTwoMoveSet.start();
                this.carTwoLayout.setVisibility(View.VISIBLE);
            } else if (type == AnimationType.CarThree) {
                //第三台跑车的动画实现
                if (carThreeLayout == null || currentInfo.extraInfo == null) {
                    return false;
                }
                this.carThreeSenderText.setText(info);
                String nmaWheel = currentInfo.extraInfo.get("wheel").getAsString();
                // Here car_body is read as a single string, not as an array as for the other cars.
                String nmaBody = currentInfo.extraInfo.get("car_body").getAsString();
                String carWheelPath = this.imageDir + nmaWheel;
                String carBodyPath = this.imageDir + nmaBody;
                File wheel = new File(carWheelPath);
                File body = new File(carBodyPath);
                if (!isInsideImageDir(wheel) || !isInsideImageDir(body)) {
                    return false;
                }

                // Same one-download-per-call scheme as the first car, wheel first, then body. Each
                // missing file returns false until the handler's replay finds it.
                synchronized (this.downloadingUrls) {
                    // 跑车车轮
                    if (!wheel.exists()) {
                        String url = ConfigUrl.IMAGE.getUrl() + nmaWheel;
                        if (!this.downloadingUrls.contains(url)) {
                            this.downloadingUrls.add(url);
                            // Only the wheel request is wrapped. An Exception or AssertionError
                            // from building or sending it is printed, and the method still returns
                            // false.
                            try {
                                ImageDownloadHandler handler = new ImageDownloadHandler(
                                        AnimationGiftFactory.this.downloadingUrls, wheel);
                                new com.loopj.android.http.AsyncHttpClient().get(url,
                                            handler.withUrl(url).withInfo(currentInfo));
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (AssertionError e1) {
                                e1.printStackTrace();
                            }
                        }
                        return result;
                    }
                    // 跑车车体
                    if (!body.exists()) {
                        String url = ConfigUrl.IMAGE.getUrl() + nmaBody;
                        if (!this.downloadingUrls.contains(url)) {
                            this.downloadingUrls.add(url);

                            new com.loopj.android.http.AsyncHttpClient().get(url, new ImageDownloadHandler(
                                    AnimationGiftFactory.this.downloadingUrls, body)
                                    .withUrl(url).withInfo(currentInfo));
                        }
                        return result;
                    }
                }

                ImageLoader.displayLocalImage(this.carThreeRedpoint,
                        "res://com.quavatro.ingkee/2130837704",
                        ImageRequest.ImageType.SMALL);
                ImageLoader.displayImageWithFallback(this.carThreeBody, "file://" + carBodyPath,
                        ConfigUrl.IMAGE.getUrl() + nmaBody,
                        ImageRequest.ImageType.DEFAULT);
                ImageLoader.displayLocalImage(this.carThreeLight,
                        "res://com.quavatro.ingkee/2130837623",
                        ImageRequest.ImageType.DEFAULT);
                ImageLoader.displayImageWithFallback(this.carThreeFrontWheel, "file://" + carWheelPath,
                        ConfigUrl.IMAGE.getUrl() + nmaWheel,
                        ImageRequest.ImageType.DEFAULT);
                ImageLoader.displayImageWithFallback(this.carThreeBackWheel, "file://" + carWheelPath,
                        ConfigUrl.IMAGE.getUrl() + nmaWheel,
                        ImageRequest.ImageType.DEFAULT);
                this.carThreeBody.invalidate();
                this.carThreeFrontWheel.invalidate();
                this.carThreeBackWheel.invalidate();
                this.carThreeFrontWheel.startAnimation(carThreeFrontWheelAnim);
                this.carThreeBackWheel.startAnimation(carThreeBackWheelAnim);
                this.carThreeLightSet.start();
                this.carThreeMoveSet.start();
                this.carThreeLayout.setVisibility(View.VISIBLE);
            } else if (type == AnimationType.PlaneOne) {
                //飞机的动画实现
                if (planeLayout == null || currentInfo.extraInfo == null) {
                    return false;
                }
                this.planeSenderText.setText(info);
                // extraInfo must hold a gift string. A blank one makes the falling effect use its
                // default image, and nothing is downloaded.
                String nmagift = currentInfo.extraInfo.get("gift").getAsString();
                String giftPath = this.imageDir + nmagift;
                File gift = new File(giftPath);

                if (!nmagift.trim().isEmpty()) {
                    // A non-blank name outside imageDir stops the plane show. A missing file
                    // starts a single download and returns false until the handler replays the
                    // request.
                    if (!isInsideImageDir(gift)) {
                        return result;
                    }
                    if (!gift.exists()) {
                        String url = ConfigUrl.IMAGE.getUrl() + nmagift;
                        synchronized (this.downloadingUrls) {
                            if (!this.downloadingUrls.contains(url)) {
                                this.downloadingUrls.add(url);
                                new com.loopj.android.http.AsyncHttpClient().get(url, new ImageDownloadHandler(
                                        AnimationGiftFactory.this.downloadingUrls, gift)
                                        .withUrl(url).withInfo(currentInfo));
                            }
                        }
                        return result;
                    } else {
                        // In both the file and default cases, the falling image is prepared before
                        // the plane starts. The effect itself starts only when the middle leg
                        // begins.
                        planeFallingEffect.showImageFromFile(giftPath);
                    }
                } else {
                    planeFallingEffect.showDefaultImage();
                }

                ImageLoader.displayLocalImage(this.planeRedpoint,
                        "res://com.quavatro.ingkee/2130837704",
                        ImageRequest.ImageType.SMALL);
                ImageLoader.displayLocalImage(this.planeBody,
                        "res://com.quavatro.ingkee/2130837971",
                        ImageRequest.ImageType.DEFAULT);
                ImageLoader.displayLocalImage(this.planeShade,
                        "res://com.quavatro.ingkee/2130837976",
                        ImageRequest.ImageType.DEFAULT);
                ImageLoader.displayLocalImage(this.planeRightOne,
                        "res://com.quavatro.ingkee/2130837970",
                        ImageRequest.ImageType.DEFAULT);
                ImageLoader.displayLocalImage(this.planeRightTwo,
                        "res://com.quavatro.ingkee/2130837970",
                        ImageRequest.ImageType.DEFAULT);
                ImageLoader.displayLocalImage(this.planeLeftOne,
                        "res://com.quavatro.ingkee/2130837970",
                        ImageRequest.ImageType.DEFAULT);
                ImageLoader.displayLocalImage(this.planeLeftTwo,
                        "res://com.quavatro.ingkee/2130837970",
                        ImageRequest.ImageType.DEFAULT);
                ImageLoader.displayLocalImage(this.planeMiddle,
                        "res://com.quavatro.ingkee/2130837970",
                        ImageRequest.ImageType.DEFAULT);
                // The four side propellers share one animation object and the middle one runs the
                // other.
                this.planeRightOne.startAnimation(this.planePropAnim2);
                this.planeRightTwo.startAnimation(this.planePropAnim2);
                this.planeLeftOne.startAnimation(this.planePropAnim2);
                this.planeLeftTwo.startAnimation(this.planePropAnim2);
                this.planeMiddle.startAnimation(this.planePropAnim1);
                // Only the move set is started here. onAnimationStart starts the falling effect
                // when planeMoveAnimator (the middle leg) begins, and the end of the set stops it.
                this.planeMoveSet.start();
                this.planeLayout.setVisibility(View.VISIBLE);
            } else if (type == AnimationType.Yacht) {
                // Yacht and fireworks run from delayed runnables and end through yachtRunnable and
                // fireworksEndRunnable, not through an animator listener.
                this.startYachtAnimation(currentInfo.senderPortrait, currentInfo.sendPerson, currentInfo.giftName);
            } else if (type == AnimationType.Fireworks) {
                this.startFireworksAnimation(currentInfo.sendPerson, currentInfo.giftName);
            } else if (type != AnimationType.SeeSea) {
                // 未知类型不播放
                return result;
            }

            // SeeSea reaches here with nothing started. Its view was built in prepareAnimation and
            // is started by its own onReady callback.
            result = true;
        }
        return result;
    }


    /**
     * 返回动画图片的存储目录
     */
    private String getAnimationImageDir() {
        // Built once and cached: storage root, app dir, then image and animation, ending in a
        // separator so file names can be appended directly.
        if (StringUtils.isEmpty(this.imageDir)) {
            this.imageDir = DeviceUtil.getStorageRoot() + AppConfig3.APP_DIR
                    + File.separator + "image" + File.separator + this.ANIMATION_IMAGE_DIRECTORY + File.separator;
        }
        InKeLog.logInfo("AnimationGiftFactory", "Animation image storeage location:" + this.imageDir);
        return this.imageDir;
    }

    /**
     * 动画播放完毕后的操作入口
     *
     * @param type 动画类型
     */
    private void finishAnimation(AnimationType type) {
        // 停止当前动画
        this.stopAnimation(type);

        // Runs on the main thread, from the posted animator callback, yachtRunnable or
        // fireworksEndRunnable. Clearing the flag and polling under the same lock as playAnimation
        // means no new request can slip in between the two steps.
        synchronized (this.busyFlag) {
            this.busyFlag[0] = false;
            AnimationInfo info = this.pendingQueue.poll();

            if (info != null) {
                // Java monitors are reentrant, so playAnimation takes busyFlag's lock again here
                // without blocking.
                this.playAnimation(info);
            }
        }
    }

    /**
     * 判断文件是否位于动画图片目录之内
     */
    private boolean isInsideImageDir(File file) {
        try {
            // Example: with imageDir /root/image/animation/, the base is /root/image/animation
            // plus a separator. car.png resolves inside it, while ../car.png resolves to
            // /root/image/car.png and fails. The directory itself also fails, because its
            // canonical path lacks the trailing separator.
            String base = new File(this.imageDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }

    /**
     * 确保全屏显示的资源文件所在目录存在
     */
    private boolean ensureImageDir() {
        File file = new File(this.getAnimationImageDir());
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        // Returns false when creation fails, and true when the directory already existed or was
        // created.
        return file.mkdirs();
    }

	/**
	 * Chooses the hull shadow image: the file YachtResLoader names when it exists, otherwise a
	 * packaged resource.
	 */
	private void resetYachtShadowDrawable() {
		//船身的阴影
		String shadowDrawableUrl = YachtResLoader.getShadowPath();
		if (!FileUtil.fileExists(YachtResLoader.getShadowPath())) {
			InKeLog.logInfo("AnimationGiftFactory", "resetYachtShadowDrawable:船身的图本地没有");
			ImageLoader.displayLocalImage(this.yachtHullShadow, "res://com.quavatro.ingkee/2130838325", ImageRequest.ImageType.SMALL);
		} else {
			InKeLog.logInfo("AnimationGiftFactory", "resetYachtShadowDrawable:船身的图本地有");
			ImageLoader.displayLocalImage(this.yachtHullShadow, "file://" + shadowDrawableUrl, ImageRequest.ImageType.SMALL);
		}
	}

	/**
	 * Same rule as the shadow, for the hull image.
	 */
	private void resetYachtHullDrawable() {
		//船身
		String yachtHullDrawableUrl = YachtResLoader.getHullPath();
		if (!FileUtil.fileExists(YachtResLoader.getHullPath())) {
			InKeLog.logInfo("AnimationGiftFactory", "resetYachtHullDrawable:船身的图本地没有");
			ImageLoader.displayLocalImage(this.yachtHull, "res://com.quavatro.ingkee/2130838322", ImageRequest.ImageType.SMALL);
		} else {
			InKeLog.logInfo("AnimationGiftFactory", "resetYachtHullDrawable:船身的图本地有");
			ImageLoader.displayLocalImage(this.yachtHull, "file://" + yachtHullDrawableUrl, ImageRequest.ImageType.SMALL);
		}
	}

	/**
	 * Same rule, for the heart arrow image.
	 */
	private void resetHeartArrowDrawable() {
		//重置心形箭
		String heartArrowUrl = YachtResLoader.getArrowPath();
		if (!FileUtil.fileExists(YachtResLoader.getArrowPath())) {
			InKeLog.logInfo("AnimationGiftFactory", "resetHeartArrowDrawable:穿心箭的图本地没有");
			ImageLoader.displayLocalImage(this.yachtHeartArrow, "res://com.quavatro.ingkee/2130838320", ImageRequest.ImageType.SMALL);
		} else {
			InKeLog.logInfo("AnimationGiftFactory", "resetHeartArrowDrawable:穿心箭的图本地有");
			ImageLoader.displayLocalImage(this.yachtHeartArrow, "file://" + heartArrowUrl, ImageRequest.ImageType.SMALL);
		}
	}

	/**
	 * 游艇示爱动画的停止方法
	 */
	private void stopYachtAnimation() {
		// Undoes startYachtAnimation. It hides the heart and arrow, removes the pending arrow and
		// finish callbacks, stops the water, hull and arrow animations, then hides the container.
		// It does nothing before the yacht views exist.
		InKeLog.logInfo("AnimationGiftFactory", "stopYachtAnimation:yacht_heart:" + this.yachtHeart);
		if (yachtContainer == null) {
			return;
		}
		this.yachtHeart.hide();
		this.yachtHeartArrow.setVisibility(View.INVISIBLE);
		// Removing yachtRunnable keeps a stopped show's finish timer from ending the next show.
		this.mainHandler.removeCallbacks(heartArrowRunnable);
		this.mainHandler.removeCallbacks(yachtRunnable);
		this.mainHandler.removeCallbacks(heartArrowShowRunnable);
		this.yachtWaterView.stop();
		this.stopYachtHullAnimation();
		this.yachtHeartSet.cancel();
		yachtContainer.setVisibility(View.GONE);
	}

	/**
	 * 游艇船体动画的开始方法
	 */
	private void startYachtHullAnimation() {
		// The portrait animation is cleared before it restarts, and the hull set is cancelled
		// before it starts, so a repeated show begins from the first leg.
		this.yachtUserPortrait.clearAnimation();
		this.yachtUserPortrait.startAnimation(this.yachtUserAnim);

		this.yachtHullSet.cancel();
		this.yachtHullSet.start();
		this.yachtHullContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 游艇船体动画的停止方法
	 */
	private void stopYachtHullAnimation() {
		this.yachtHullContainer.setVisibility(View.INVISIBLE);
		this.yachtUserPortrait.clearAnimation();
		this.yachtHullSet.cancel();
	}

	/**
	 * Runs 4000 ms into a fireworks show: it drops the first burst's frames, hides the flowers,
	 * fades the sender text out, then starts a second burst.
	 */
	private Runnable fireworksStartRunnable = new Runnable() {
		@Override
		public void run() {
			fireworksImage.setBackgroundDrawable(null);
			hideFireworkFlowers();
			fireworksSenderText.startAnimation(AnimationGiftFactory.this.fireworksFadeAnim);
			playFireworks();
		}
	};

    /**
     * Posted 3000 ms into a yacht show. It checks for null because release clears yachtHeart and
     * stopYachtAnimation does not remove this callback.
     */
    private Runnable heartRunnable = new Runnable() {
        @Override
        public void run() {
            if(yachtHeart!=null)
              yachtHeart.show();
        }
    };

    /**
     * Posted 9600 ms into a yacht show as its timed end.
     */
    private Runnable yachtRunnable = new Runnable() {
        @Override
        public void run() {
            finishAnimation(AnimationType.Yacht);
        }
    };

    /**
     * Posted 3000 ms in. It waits a further 800 ms, so the arrow flies 3800 ms into the show.
     */
    private Runnable heartArrowShowRunnable = new Runnable() {
        @Override
        public void run() {
            postHeartArrowAnimation();
        }
    };

    /**
     * Shows the arrow and restarts its flight from the first half.
     */
    private Runnable heartArrowRunnable = new Runnable() {
        @Override
        public void run() {
            yachtHeartArrow.setVisibility(View.VISIBLE);
            yachtHeartSet.cancel();
            yachtHeartSet.start();
        }
    };

    /**
     * Posted 1500 ms into a fireworks show.
     */
    private Runnable fireworksHeartRunnable = new Runnable() {
        @Override
        public void run() {
            fireworksHeart.show();
        }
    };

    /**
     * Runs 150 ms after the burst frames start and reveals flower view 2 with the shared
     * fireworksSet.
     */
    private Runnable flower1Runnable = new Runnable() {
        @Override
        public void run() {
            fireworksFlower2.setVisibility(View.VISIBLE);
            fireworksFlower2.startAnimation(fireworksSet);

        }
    };

    /**
     * Runs 200 ms after the frames start and reveals flower view 3.
     */
    private Runnable flower2Runnable = new Runnable() {
        @Override
        public void run() {
            fireworksFlower3.setVisibility(View.VISIBLE);
            fireworksFlower3.startAnimation(fireworksSet);

        }
    };

    /**
     * Runs 300 ms after the frames start and reveals flower views 1 and 4 together.
     */
    private Runnable flower3Runnable = new Runnable() {
        @Override
        public void run() {
            fireworksFlower1.setVisibility(View.VISIBLE);
            fireworksFlower1.startAnimation(fireworksSet);
            fireworksFlower4.setVisibility(View.VISIBLE);
            fireworksFlower4.startAnimation(fireworksSet);

        }
    };

    /**
     * Runs 500 ms after the frames start. With the animation's own 500 ms offset, the image fades
     * from 1000 ms to 3500 ms.
     */
    private Runnable fireworksFadeRunnable = new Runnable() {
        @Override
        public void run() {
            fireworksImage.startAnimation(AnimationGiftFactory.this.fireworksFadeAnim);
        }
    };

    /**
     * Runs 8000 ms after the first burst's frames start and ends the fireworks show.
     */
    private Runnable fireworksEndRunnable = new Runnable() {
        @Override
        public void run() {
            finishAnimation(AnimationType.Fireworks);
        }
    };


    /**
     * Delays the arrow by 800 ms. stopYachtAnimation removes both this posting runnable and the
     * arrow runnable it posts.
     */
    private void postHeartArrowAnimation() {
        this.mainHandler.postDelayed(heartArrowRunnable,800);
    }

    /**
     * Used between the two bursts, so the second burst reveals the flowers again in order.
     */
    private void hideFireworkFlowers() {
        this.fireworksFlower1.setVisibility(View.INVISIBLE);
        this.fireworksFlower2.setVisibility(View.INVISIBLE);
        this.fireworksFlower3.setVisibility(View.INVISIBLE);
        this.fireworksFlower4.setVisibility(View.INVISIBLE);
    }

    /**
     * Each burst rebuilds its frame drawable through resetFireworksAnimDrawable.
     */
    private void playFireworks() {
        this.resetFireworksAnimDrawable();
    }

	/**
	 * 重置烟花的drawable
	 */
	private void resetFireworkFlowersDrawable() {
		// For flower indices 0 to 3, uses the file from FireworksResLoadManager when it exists,
		// otherwise the matching packaged resource.
		String fireworkFlowerPath = FireworksResLoadManager.getFireFilePath(0);
		if (!FileUtil.fileExists(FireworksResLoadManager.getFireFilePath(0))) {
			InKeLog.logInfo("AnimationGiftFactory", "resetFireworkFlowersDrawable:烟花的图本地没有:i:" + 0);
			ImageLoader.displayLocalImage(this.fireworksFlower1, "res://com.quavatro.ingkee/2130837699", ImageRequest.ImageType.SMALL);
		} else {
			InKeLog.logInfo("AnimationGiftFactory", "resetFireworkFlowersDrawable:烟花的图本地有:i:" + 0);
			ImageLoader.displayLocalImage(this.fireworksFlower1, "file://" + fireworkFlowerPath, ImageRequest.ImageType.SMALL);
		}
		fireworkFlowerPath = FireworksResLoadManager.getFireFilePath(1);
		if (!FileUtil.fileExists(FireworksResLoadManager.getFireFilePath(1))) {
			InKeLog.logInfo("AnimationGiftFactory", "resetFireworkFlowersDrawable:烟花的图本地没有:i:" + 1);
			ImageLoader.displayLocalImage(this.fireworksFlower2, "res://com.quavatro.ingkee/2130837700", ImageRequest.ImageType.SMALL);
		} else {
			InKeLog.logInfo("AnimationGiftFactory", "resetFireworkFlowersDrawable:烟花的图本地有:i:" + 1);
			ImageLoader.displayLocalImage(this.fireworksFlower2, "file://" + fireworkFlowerPath, ImageRequest.ImageType.SMALL);
		}
		fireworkFlowerPath = FireworksResLoadManager.getFireFilePath(2);
		if (!FileUtil.fileExists(FireworksResLoadManager.getFireFilePath(2))) {
			InKeLog.logInfo("AnimationGiftFactory", "resetFireworkFlowersDrawable:烟花的图本地没有:i:" + 2);
			ImageLoader.displayLocalImage(this.fireworksFlower3, "res://com.quavatro.ingkee/2130837701", ImageRequest.ImageType.SMALL);
		} else {
			InKeLog.logInfo("AnimationGiftFactory", "resetFireworkFlowersDrawable:烟花的图本地有:i:" + 2);
			ImageLoader.displayLocalImage(this.fireworksFlower3, "file://" + fireworkFlowerPath, ImageRequest.ImageType.SMALL);
		}
		fireworkFlowerPath = FireworksResLoadManager.getFireFilePath(3);
		if (!FileUtil.fileExists(FireworksResLoadManager.getFireFilePath(3))) {
			InKeLog.logInfo("AnimationGiftFactory", "resetFireworkFlowersDrawable:烟花的图本地没有:i:" + 3);
			ImageLoader.displayLocalImage(this.fireworksFlower4, "res://com.quavatro.ingkee/2130837702", ImageRequest.ImageType.SMALL);
		} else {
			InKeLog.logInfo("AnimationGiftFactory", "resetFireworkFlowersDrawable:烟花的图本地有:i:" + 3);
			ImageLoader.displayLocalImage(this.fireworksFlower4, "file://" + fireworkFlowerPath, ImageRequest.ImageType.SMALL);
		}

	}

	/**
	 * 重置烟花帧动画的方法
	 */
	private void resetFireworksAnimDrawable() {
        //使用子线程处理IO
        SimpleBackgroundTask t = new SimpleBackgroundTask()
        {
            @Override
            protected void doInBackground()
            {
                // Frames are built on a background task because this may decode ten files from
                // storage.
                final AnimationDrawable frames = getFireworkFlowersAnimDrawable();
                InKeLog.logInfo("AnimationGiftFactory", "resetFireworksAnimDrawable:fireworkFlowersAnim:" + frames);
                // Views are touched only on the main thread. The null check on fireworksImage
                // covers a release that ran while the frames were decoding.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (frames != null && fireworksImage != null) {
                            fireworksImage.setBackgroundDrawable(frames);
                            // Stopping and selecting frame 0 rewinds the drawable, and one-shot
                            // makes it play once and hold its last frame.
                            frames.stop();
                            frames.selectDrawable(0);
                            frames.setOneShot(true);
                            frames.start();

                            // 依次展开各朵烟花
                            mainHandler.postDelayed(flower1Runnable,150);
                            mainHandler.postDelayed(flower2Runnable,200);
                            mainHandler.postDelayed(flower3Runnable,300);
                            mainHandler.postDelayed(fireworksFadeRunnable,500);
                            // The flower, fade and end timings count from this moment, not from
                            // the show's start. Each burst posts its own set of them.
                            mainHandler.postDelayed(fireworksEndRunnable,8000);
                        }
                    }
                });
            }
        };
        t.execute();
    }

    /**
     * 返回烟花动画
     */
    private AnimationDrawable getFireworkFlowersAnimDrawable() {
        // Decoded frames are used only when all ten rise files exist; otherwise the packaged
        // animation is loaded.
        boolean localHeartPics = checkLocalFireworkFlowersPics();
        InKeLog.logInfo("AnimationGiftFactory", "getFireworkFlowersAnimDrawable:localHeartPics:" + localHeartPics);
        AnimationDrawable anim = null;
        if (localHeartPics) {
            InKeLog.logInfo("AnimationGiftFactory", "getFireworkFlowersAnimDrawable:本地图片存在");
            anim = new AnimationDrawable();

            // Each frame lasts the gift_full_heart_anim_frame integer from resources, which
            // addFrame takes as milliseconds.
            int duration = InKeApplication.getInstance().getResources().getInteger(R.integer.gift_full_heart_anim_frame);
            InKeLog.logInfo("AnimationGiftFactory", "getFireworkFlowersAnimDrawable:duration:" + duration);
            for (int i = 0; i < 10; ++i) {
                String filename = FireworksResLoadManager.getRiseFilePath(i);
				InKeLog.logInfo("AnimationGiftFactory", "getFireworkFlowersAnimDrawable:fileName:" + filename + "i:" + i);
				// A file missing at decode time, or one that gives an unusable bitmap, is skipped,
				// so the drawable can have fewer than ten frames.
				if (FileUtil.fileExists(filename)) {
                    Bitmap bitmap = BitmapUtil.decodeFile(filename);
                    if (BitmapUtil.isBitmapAvailable(bitmap)) {
                        anim.addFrame(new BitmapDrawable(
                                InKeApplication.getInstance().getResources(), bitmap), duration);
                    }
                }
            }
        } else {
            InKeLog.logInfo("AnimationGiftFactory", "getFireworkFlowersAnimDrawable:本地图片不存在");
            // The packaged resource is read as an AnimationDrawable.
            anim = (AnimationDrawable) InKeApplication.getInstance().getResources().getDrawable(R.anim.gift_full_fireworks_anim);
        }
        return anim;
    }

    /**
     * 检查烟花大火花的本地图片是否存在
     */
    private boolean checkLocalFireworkFlowersPics() {
        // Returns false at the first missing index in 0 to 9, and true only when all ten files
        // exist.
        String filename = null;
        for (int i = 0; i < 10; ++i) {
            filename = FireworksResLoadManager.getRiseFilePath(i);
            InKeLog.logInfo("AnimationGiftFactory", "checkLocalFireworkFlowersPics:fileName:" + filename + "i:" + i);
            if (!FileUtil.fileExists(filename)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 收回烟花对应的视图
     */
    private void stopFireworksAnimation() {
        // Undoes the fireworks show. It hides the heart, cancels the shared animations, hides the
        // flowers, removes every pending fireworks runnable, stops and drops the frames, then
        // hides the container. It does nothing before the views exist.
        InKeLog.logInfo("AnimationGiftFactory", "stopFireworksAnimation");
		if (fireworksContainer == null) {
			return;
		}
		this.fireworksHeart.hide();
		this.fireworksSenderText.clearAnimation();
		this.fireworksSet.cancel();
		this.fireworksFadeAnim.cancel();
		this.fireworksFlower1.clearAnimation();
		this.fireworksFlower2.clearAnimation();
		this.fireworksFlower3.clearAnimation();
		this.fireworksFlower4.clearAnimation();
		this.fireworksFlower1.setVisibility(View.INVISIBLE);
		this.fireworksFlower2.setVisibility(View.INVISIBLE);
		this.fireworksFlower3.setVisibility(View.INVISIBLE);
		this.fireworksFlower4.setVisibility(View.INVISIBLE);
        // Removing these callbacks means a stopped show's pending flowers, second burst and end
        // step cannot act on a later show.
        this.mainHandler.removeCallbacks(fireworksStartRunnable);
        this.mainHandler.removeCallbacks(fireworksHeartRunnable);
        this.mainHandler.removeCallbacks(flower1Runnable);
        this.mainHandler.removeCallbacks(flower2Runnable);
        this.mainHandler.removeCallbacks(flower3Runnable);
        this.mainHandler.removeCallbacks(fireworksFadeRunnable);
        this.mainHandler.removeCallbacks(fireworksEndRunnable);

		this.fireworksImage.setVisibility(View.INVISIBLE);
		// The background is either null or the frames set by resetFireworksAnimDrawable.
		AnimationDrawable anim = (AnimationDrawable) this.fireworksImage.getBackground();
		if (anim != null) {
			anim.stop();
		}
		this.fireworksImage.setBackgroundDrawable(null);
		fireworksContainer.setVisibility(View.GONE);
	}

	/**
	 * 获取所有动画相关的资源，准备播放动画
	 *
	 * @param activity
	 */
	public void init(Activity activity) {
		// 初始化
		pendingQueue.clear();
		// Must run after setActivity and before playAnimation, because prepareAnimation needs the
		// metrics and the runnables need the handler. Clearing the queue and renewing
		// activityBindTime discards requests from an earlier binding.
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		}
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());
        activityBindTime = System.currentTimeMillis();
    }

    /**
     * 停止播放对应类型的动画
     *
     * @param type 动画类型
     */
    public void stopAnimation(AnimationType type) {
        // Hides and cancels one type's views and animations. Each car and plane branch does
        // nothing before its views exist. SeeSea and Unknown do nothing here, because the SeeSea
        // view ends itself through its listener.
        if (type == AnimationType.CarOne) {
            //第一台跑车的处理
            if (carOneLayout != null) {
                carOneLayout.setVisibility(View.GONE);
                this.carOneFrontWheel.clearAnimation();
                this.carOneBackWheel.clearAnimation();
                this.carOneLightSet.cancel();
                this.carOneMoveSet.cancel();
            }
        } else if (type == AnimationType.CarTwo) {
            //第二台跑车的处理
            if (carTwoLayout != null) {
                carTwoLayout.setVisibility(View.GONE);
                this.carTwoFrontWheel.clearAnimation();
                this.carTwoBackWheel.clearAnimation();
                this.carTwoLightSet.cancel();
                this.carTwoMoveSet.cancel();
            }
        } else if (type == AnimationType.CarThree) {
            //第三台跑车的处理
            if (carThreeLayout != null) {
                carThreeLayout.setVisibility(View.GONE);
                this.carThreeFrontWheel.clearAnimation();
                this.carThreeBackWheel.clearAnimation();
                this.carThreeLightSet.cancel();
                this.carThreeMoveSet.cancel();
            }
        } else if (type == AnimationType.PlaneOne) {
            //飞机的处理
            if (planeLayout != null) {
                planeLayout.setVisibility(View.GONE);
                this.planeRightOne.clearAnimation();
                this.planeRightTwo.clearAnimation();
                this.planeLeftOne.clearAnimation();
                this.planeLeftTwo.clearAnimation();
                this.planeMiddle.clearAnimation();
                this.planeMoveSet.cancel();
            }
        } else if (type == AnimationType.Yacht) {
            //游艇的处理
			this.stopYachtAnimation();
		} else if (type == AnimationType.Fireworks) {
			//烟花爆炸的处理
			this.stopFireworksAnimation();
		} else if (type == AnimationType.SeeSea) {
		}
	}

	/**
	 * 播放动画
	 *
	 * @param animationInfo
	 */
	public void playAnimation(AnimationInfo animationInfo) {
		// Entry point for new requests. It is also used to replay queued requests and requests
		// whose download has completed.
		InKeLog.logInfo("AnimationGiftFactory", "playAnimation:animationInfo:" + animationInfo);
		if (animationInfo == null) {
			return;
		}
		// busyFlag serves both as the lock and, in its single element, as the playing flag. The
		// array object is never replaced, so every caller locks the same monitor.
		synchronized (this.busyFlag) {
			// Requests that arrive with no live activity are dropped, not queued.
			if (this.activityRef == null || this.activityRef.get() == null) {
					return;
			}

			long timenow = System.currentTimeMillis();
			// A flag left set for more than 15000 ms since the last successful start is treated as
			// stale.
			if (timenow - playStartTime > 15000L) {
				this.busyFlag[0] = false;
				// 超过15秒仍标记为播放中，视为上一个动画已结束
			}
			// Requests with taskId 0 are stamped with this binding; others must match it or are
			// dropped. Example: a request first seen under bind time T keeps T. After init renews
			// the stamp to T2, its replay is ignored.
			if (animationInfo.taskId == 0L
					|| animationInfo.taskId == activityBindTime) {
				animationInfo.taskId = activityBindTime;
				if (this.busyFlag[0]) {
					// Queued at the tail. finishAnimation and the SeeSea onReleased callback take
					// entries from the head.
					this.pendingQueue.offer(animationInfo);
				} else {
					this.currentInfo = animationInfo;
					// 确定动画的类型
					AnimationType type = AnimationType.Unknown;
					// Ids 5 and 8 give CarTwo, 6 CarThree, 7 and 10 CarOne, 9 PlaneOne, 11
					// Fireworks, 12 Yacht and 13 SeeSea. Any other id stays Unknown, which
					// prepareAnimation rejects and for which startAnimation returns false.
					switch (animationInfo.animationId) {
						case 5: // 第二台跑车
						case 8:// 第二台跑车
							type = AnimationType.CarTwo;
							break;
						case 6:// 第三台跑车
							type = AnimationType.CarThree;
							break;
						case 7: // 第一台跑车
						case 10:// 第一台跑车
							type = AnimationType.CarOne;
							break;
						case 9: // 飞机
							type = AnimationType.PlaneOne;
							break;
						case 11: // 烟花
							type = AnimationType.Fireworks;
							break;
						case 12: // 游艇
							type = AnimationType.Yacht;
							break;
						case 13: // 看海
							type = AnimationType.SeeSea;
							break;
						default: // 其它未知或者不支持的动画类型
							break;
					}
					// Unknown ids are logged and still pass through prepare and start, which both
					// refuse them.
					if (type == AnimationType.Unknown) {
						InKeLog.logDebug("AnimationGiftFactory", "Unknown animation id:" + type);
					}
					// 初始化动画的相关控件
					this.prepareAnimation(type);
					// 启动解码播放动画
					this.busyFlag[0] = this.startAnimation(type);
					// A first car that started is followed by the matching second car. That
					// request goes to the head of the queue, so it plays before any earlier queued
					// request.
					if (this.busyFlag[0]
							&& (animationInfo.animationId == 7 || animationInfo.animationId == 10)) {
						// 第一台跑车之后接着播放第二台跑车，插入队列头
						AnimationInfo info = new AnimationInfo();
						// 7 pairs with 8 and 10 with 5. The first car drawn from downloaded images
						// is followed by the second car drawn from downloaded images, and the
						// packaged first car by the packaged second car.
						info.animationId = (animationInfo.animationId == 7) ? 8 : 5;
						info.sendPerson = animationInfo.sendPerson;
						info.giftName = animationInfo.giftName;
						info.resourceId = animationInfo.resourceId;
						info.roomMessageImage = animationInfo.roomMessageImage;
						info.privateMessageImage = animationInfo.privateMessageImage;
						info.extraInfo = animationInfo.extraInfo;
						// The copy keeps the stamped taskId, so it plays only under the same
						// binding.
						info.taskId = animationInfo.taskId;
						this.pendingQueue.offerFirst(info);
					}
					// playStartTime moves only on a successful start, which resets both the 15000
					// ms stale test and the 8000 ms window in isPlaying.
					this.playStartTime = (this.busyFlag[0]) ? timenow
							: this.playStartTime;
				}
			}
		}
	}

	/**
	 * 释放所有动画对象资源
	 */
	public void release() {
		// Under the playing lock, stops every type and drops every view, animator and activity
		// reference, so prepareAnimation rebuilds from the next bound activity. displayMetrics and
		// mainHandler are kept.
		synchronized (this.busyFlag) {
			this.pendingQueue.clear();
			// Iterates all enum values, including Unknown and SeeSea, for which stopAnimation does
			// nothing.
			AnimationType[] types = AnimationType.values();
			for (AnimationType t : types) {
				this.stopAnimation(t);
			}
			if (roomGiftLayout != null) {
				roomGiftLayout = null;
			}

			// 第一台跑车控件释放
			carOneLayout = null;
			//动画需要的透明光层
			carOneLightLayout = null;
			// Nulling these fields is what makes prepareAnimation look the views up again, because
			// each type's branch returns early while its layout or container is non-null.
			carOneRedpoint = null;
			carOneBody = null;
			carOneLightLayout = null;
			carOneLeftLight = null;
			carOneRightLight = null;
			carOneFrontWheel = null;
			carOneBackWheel = null;
			carOneSenderText = null;
			carOneFrontWheelAnim = null;
			carOneBackWheelAnim = null;
			carOneMoveSet = null;
			carOneLightSet = null;

			// 第二台跑车控件释放
			carTwoLayout = null;
			carTwoLightLayout = null;
			carTwoRedpoint = null;
			carTwoBody = null;
			carTwoLightLayout = null;
			carTwoLeftLight = null;
			carTwoRightLight = null;
			carTwoVentPipe = null;
			carTwoFrontWheel = null;
			carTwoBackWheel = null;
			carTwoSenderText = null;
			carTwoFrontWheelAnim = null;
			carTwoBackWheelAnim = null;
			carTwoMoveSet = null;
			carTwoLightSet = null;

			// 第三台跑车控件释放
			carThreeLayout = null;
			carThreeLight = null;
			carThreeRedpoint = null;
			carThreeBody = null;
			carThreeFrontWheel = null;
			carThreeBackWheel = null;
			carThreeSenderText = null;
			carThreeFrontWheelAnim = null;
			carThreeBackWheelAnim = null;
			carThreeMoveSet = null;
			carThreeLightSet = null;

			// 飞机的控件释放
			planeLayout = null;
			planeRedpoint = null;
			planeBody = null;
			planeRightOne = null;
			planeRightTwo = null;
			planeLeftOne = null;
			planeLeftTwo = null;
			planeMiddle = null;
			planeSenderText = null;
			planeFallingEffect = null;
			planePropAnim1 = null;
			planePropAnim2 = null;
			planeMoveAnimator = null;
			planeMoveSet = null;

			// 游艇的控件释放
			yachtContainer = null;
			yachtHeartContainer = null;
			yachtHeart = null;
			yachtHeartArrow = null;
			yachtHeartSet = null;
			yachtWaterView = null;
			yachtHullContainer = null;
			yachtHullSet = null;
			yachtSenderText = null;
			yachtHull = null;
			yachtHullShadow = null;
			yachtUserPortrait=null;
			yachtUserAnim=null;

			// 烟花动画容器
			fireworksContainer = null;
			fireworksHeart = null;
			fireworksImage = null;
			fireworksSenderText = null;
			fireworksFlower1 = null;
			fireworksFlower2 = null;
			fireworksFlower3 = null;
			fireworksFlower4 = null;
			fireworksSet = null;
			fireworksFadeAnim = null;
            //看海动画
            seeSeaContainer = null;
            context = null;


			// 清除Activity的对象引用
			if (activityRef != null) {
				// Clears the weak reference before dropping it. playAnimation returns early until
				// setActivity binds again.
				activityRef.clear();
				activityRef = null;
			}

			// 重置繁忙标志
			busyFlag[0] = false;
		}
		// Requests a garbage collection after the references are dropped; the runtime may ignore
		// it.
		System.gc();
	}

	/**
	 * 注入Activity的引用
	 *
	 * @param activity
	 */
	public boolean setActivity(Activity activity) {
		// A null activity is rejected with false and changes nothing.
		if (activity == null) {
			return false;
		}
		Activity old = (activityRef != null) ? activityRef.get()
				: null;
		// Binding a different activity first releases everything built for the old one. Rebinding
		// the same activity keeps the views already built.
		if (old != null && !old.equals(activity)) {
			this.release();// 释放动画的引用资源
		}
		activityRef = new WeakReference<Activity>(activity);
        // context holds the activity strongly, unlike activityRef; release clears it.
        context = activity;
		// roomGiftLayout is looked up once per binding, since release resets it.
		if (activity != null && roomGiftLayout == null) {
			roomGiftLayout = (RelativeLayout) activity
					.findViewById(R.id.room_full_screen_gift_layout);
		}
		return true;
	}

	//判断是否有动画播放
	public boolean isPlaying() {
        // While a SeeSea view exists, only its playing state counts. Otherwise a show counts as
        // playing while busyFlag is set, or within 8000 ms of the last successful start (or of
        // construction, before any start).
        if(seeSeaView != null)
            return seeSeaPlaying ;
        else
		  return busyFlag[0] || System.currentTimeMillis() - playStartTime < 8000;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		// A cancelled animator is handled in the same way as one that ended.
		this.onAnimationEnd(animation);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The plane's middle leg also reports here. Ignoring it leaves only the end of the plane
		// set to finish the show.
		if (animation.equals(this.planeMoveAnimator)) {
			return;
		}
		final AnimationType type;
		// The finished animator is matched by equality against each move set. Anything else maps
		// to Unknown, for which finishAnimation still clears the flag and plays the next request.
		if (animation.equals(this.carOneMoveSet)) {
			type = AnimationType.CarOne;
		} else if (animation.equals(this.carTwoMoveSet)) {
			type = AnimationType.CarTwo;
		} else if (animation.equals(this.carThreeMoveSet)) {
			type = AnimationType.CarThree;
		} else if (animation.equals(this.planeMoveSet)) {
			// Stopping the falling effect here pairs with its start in onAnimationStart.
			this.planeFallingEffect.stop();
			type = AnimationType.PlaneOne;
		} else {
			type = AnimationType.Unknown;
		}

		// postAtFrontOfQueue runs the finish on the main thread ahead of other pending messages,
		// after this callback returns.
		this.mainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				AnimationGiftFactory.this.finishAnimation(type);
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Falling gifts start only when the plane's middle leg begins, 2500 ms into the flight.
		if (animation.equals(this.planeMoveAnimator)) {
			this.planeFallingEffect.start();
		}
	}

	/**
	 * 动画的数据模型描述
	 */
	public static class AnimationInfo {

		public String giftSendTip; // 内部使用的赠送礼物TIP
		public String senderPortrait; // 赠送人的Portrait_URL
		public String sendPerson; // 赠送人的用户名
		public String giftName; // 赠送的礼物名称
		/**
		 * playAnimation maps this id to an AnimationType. In startAnimation it also chooses
		 * packaged or downloaded car images.
		 */
		public int animationId; //礼物动画ID
		public int resourceId; //礼物动画资源ID
		public String roomMessageImage; // 房间公屏显示的缩略图图片远程地址
		public String privateMessageImage; // 私聊信息中显示的缩略图图片远程地址
		/**
		 * Keys read per type: wheel and car_body for the cars, gift for the plane.
		 */
		public JsonObject extraInfo; // 动画的额外组件信息
		/**
		 * Zero marks a request not yet stamped; playAnimation fills it with the current bind time.
		 */
		public long taskId; // 所属activity的绑定时间，用于过滤过期的动画

		@Override
		public String toString() {
			// Lists every field for the log line at the start of playAnimation.
			return "AnimationInfo [giftSendTip=" + giftSendTip + ", senderPortrait="
					+ senderPortrait + ", sendPerson=" + sendPerson + ", giftName=" + giftName
					+ ", animationId=" + animationId + ", resourceId=" + resourceId
					+ ", roomMessageImage=" + roomMessageImage + ", privateMessageImage=" + privateMessageImage
					+ ", extraInfo=" + extraInfo + ", taskId=" + taskId + "]";
		}
	}

	/**
	 * 动画资源图片的下载回调
	 */
	public class ImageDownloadHandler extends FileAsyncHttpResponseHandler {

		/**
		 * Must be set through withUrl before the request completes, because both callbacks remove
		 * this exact string from the pending list.
		 */
		String url = "";
		AnimationInfo info = null;
		/**
		 * Weak reference to the factory's downloadingUrls list, which both callbacks lock before
		 * changing it.
		 */
		WeakReference<ArrayList<String>> pendingUrls = new WeakReference<ArrayList<String>>(
				null);

		/**
		 * The library writes the response into the given file, which is the joined imageDir path
		 * that startAnimation checked.
		 */
		public ImageDownloadHandler(ArrayList<String> pendingUrls, File file) {
			super(file);
			this.pendingUrls = new WeakReference<ArrayList<String>>(
					pendingUrls);
		}

		/**
		 * The request to replay on success; startAnimation passes currentInfo.
		 */
		public ImageDownloadHandler withInfo(AnimationInfo info) {
			this.info = info;
			return this;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			// Runs on success, once the response has been written to the target file.
			Log.d("AnimationGiftFactory",
					"Animation download file:"
							+ ((file != null) ? file.getAbsolutePath() : "null"));
			// Hands off to the main thread, where the URL is removed from the pending list and the
			// request is replayed through playAnimation, which now finds the file.
			AnimationGiftFactory.getInstance().mainHandler.post(new Runnable() {

				@Override
				public void run() {
					ArrayList<String> dl = ImageDownloadHandler.this.pendingUrls
							.get();
					if (dl != null) {
						synchronized (dl) {
							if (dl.contains(ImageDownloadHandler.this.url)) {
								dl.remove(ImageDownloadHandler.this.url);
							}
						}
					}
					// The replay goes through the normal busy and taskId checks. It waits in the
					// queue if another show is running, and is dropped if the activity has been
					// rebound since.
					AnimationGiftFactory.getInstance().playAnimation(
							ImageDownloadHandler.this.info);
				}
			});
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
								  Throwable error, File file) {
			Log.d("AnimationGiftFactory",
					"Animation download file error");
			// The length test keeps the image directory itself from being deleted; only a path
			// longer than imageDir is removed. The URL is then taken off the pending list, so a
			// later entry may request it again; this entry is not replayed.
			if (file != null
					&& file.getAbsolutePath().length() > AnimationGiftFactory.this.imageDir
					.length()) {
				file.delete();
				file = null;
			}
			ArrayList<String> dl = this.pendingUrls.get();
			if (dl != null) {
				synchronized (dl) {
					dl.remove(this.url);
				}
			}
		}

		/**
		 * Returns this, so the constructor, withUrl and withInfo can be chained in one expression.
		 */
		public ImageDownloadHandler withUrl(String url) {
			this.url = url;
			return this;
		}
	}
}
