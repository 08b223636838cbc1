/*
 * Shows a room user's profile card as a dialog that can grow into a panel with a paged list of
 * follows, fans and contributors. showUser fires four HTTP requests whose handlers parse JSON and
 * wrap each view update in a Runnable; the Runnable is posted to mainHandler at once, or waits in
 * pendingTasks while the panel is open or animating and is flushed after the close animation ends.
 * Tapping one of the three counters caches the layout geometry once, then posts setFriendExpanded
 * and a 250 ms ValueAnimator that stretches rootView and slides the info and friends containers
 * up; the FriendsPopupWindow appears on the last frame and its tab is selected 500 ms after the
 * tap. Closing dismisses the popup and runs the same animation backwards through the shared static
 * ReversibleEvaluator flag. Most buttons stay disabled from animation start until the final frame,
 * so a second open or close cannot start mid-run.
 */
package com.quavatro.ingkee.v1.ui.dialog.roomuserinfo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DensityUtil;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.GiftContributorListModel;
import com.quavatro.ingkee.entity.user.UserAccountInOutResultModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.user.UserNumrelationsModel;
import com.quavatro.ingkee.entity.user.UserRelationModel;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.popup.FriendsPopupWindow;
import com.quavatro.ingkee.v1.ui.dialog.RoomUserSettingDialog;
import com.quavatro.ingkee.v1.ui.view.user.callback.OnRelationChangedListener;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Also acts as the ViewPager page listener of friendsPopup, so swiping the pager moves the tab
 * pointer images.
 */
public class MyRoomUserInfoDialog extends RoomUserInfoBaseDialog implements ViewPager.OnPageChangeListener {

    public static final String TAG = MyRoomUserInfoDialog.class.getSimpleName();
    /**
     * Static and created with the no-argument Handler constructor, so it is bound to the Looper of
     * the thread that initializes the class and is shared by every instance; view updates and
     * deferred steps here go through it and run in posting order.
     */
    private static android.os.Handler mainHandler = new android.os.Handler();

    private RelativeLayout clickView;
    private FrameLayout rootView;

    private View userPortraitContainer;
    private View infoContainer;
    private LinearLayout buttonContainer;
    private TextView txtAccountInout; // 账号收支
    private TextView txtAccountInoutBottom; // 底部收支显示
    private FrameLayout userInfoBottomRoot;
    private RelativeLayout friendsContainer;
    private View btnFollows;
    private TextView txtFollows;

    private View btnFans;
    private TextView txtFans;
    private View btnContributors;
    private TextView txtContributors;

    private View indicator;
    private ImageView imgFollowsPointer;
    private ImageView imgFansPointer;
    private ImageView imgContributorsPointer;
    private View operContainer;
    private View spacePrivateChat;
    private Button btnPrivateChat;
    private View spaceReply;
    private Button btnReply;

    private FriendsPopupWindow friendsPopup;
    /**
     * True from the posted setFriendExpanded(true) in openFriendsPanel until the last frame of the
     * close animation; together with isAnimating it decides whether a network result updates views
     * now or waits in pendingTasks.
     */
    private boolean friendExpanded;
    /**
     * Set at the start of animateFriendsPanel and cleared only on the final frame of the run.
     */
    private boolean isAnimating;

    /**
     * Guards initAnimData so the geometry is captured once, from the collapsed layout, and reused
     * for every later open and close.
     */
    private boolean animDataReady;

    /**
     * Target height of the expanded card: 80% of the screen height, computed in the constructor.
     */
    private int popupHeight;

    /**
     * Geometry snapshot filled by initAnimData; the animator places views relative to these
     * starting values rather than their current positions, so a reverse run returns them to
     * exactly where they started.
     */
    private int frameHeight = 0;
    private int frameTop = 0;
    private int frameBottom = 0;
    private int animDistance = 0;
    private int infoContainerBottom = 0;
    private int userNameYDelta = 0;
    private int friendsContainerYDelta = 0;

    private int infoContainerTop = 0;
    private int userPortraitTop = 0;
    private int imgGenderTop = 0;
    private int friendsContainerTop = 0;

    /**
     * View updates from HTTP handlers that arrived while the panel was open or moving;
     * runPendingTasks posts them in arrival order and empties the list, and onDetachedFromWindow
     * drops them.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();

    /**
     * 贡献
     */
    private TextHttpResponseHandler giftContributorListListener = new TextHttpResponseHandler() {
        // Shows the MVP portrait only when the response parses, dm_error is 0 and at least one
        // contribution exists; the first entry of the list is taken as the MVP. Any other result,
        // including a failed parse, leaves mvpLayout as it was.
        @Override
        public void onSuccess(int statusCode, Header[] headers, final String responseString) {
            InKeLog.logInfo(TAG, "giftContributorListListener:onSuccess:responseString:" + responseString);
            final GiftContributorListModel result = GsonHelper.fromJson(responseString, GiftContributorListModel.class);
            if (result != null && result.dm_error == 0 && result.contributions != null && !result.contributions.isEmpty()) {
                InKeLog.logInfo(TAG, "set portrait for MVP");
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        setPortrait(result.contributions.get(0).user.portrait, mvpPortrait);
                        mvpLayout.setVisibility(View.VISIBLE);
                    }
                };
                // Same gating as every handler here: update now only when the card is collapsed
                // and still, otherwise queue the update so it runs after the close animation, once
                // the views are back in their resting layout.
                if (!isAnimating && !friendExpanded) {
                    mainHandler.post(task);
                } else {
                    pendingTasks.add(task);
                }
            }


        }

        // Failure is only logged, so the MVP area keeps its current state.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "giftContributorListListener:responseString:" + responseString + "throwable:" + throwable);
        }
    };

    /**
     * 账号收支
     */
    private TextHttpResponseHandler accountInOutListener = new TextHttpResponseHandler() {
        // On a valid result the gold value fills the income label and point becomes the
        // contributors count; which label shows depends on isSelf as read when the task runs. A
        // failed parse, a null inout or a nonzero dm_error hides both labels instead.
        @Override
        public void
        onSuccess(int statusCode, Header[] headers, final String responseString) {
            InKeLog.logInfo(TAG, "accountInOutListener:onSuccess:responseString:" + responseString);
            final UserAccountInOutResultModel result = GsonHelper.fromJson(responseString, UserAccountInOutResultModel.class);
            if (result != null && result.inout != null && result.dm_error == 0) {
                final int point = result.inout.point;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // Own profile: the top label is removed and the bottom one shows the
                        // figure; another user's profile uses the top label and keeps the bottom
                        // one invisible, the same split setFriendExpanded applies when collapsed.
                        if (isSelf) {
                            if (txtAccountInout != null) {
                                txtAccountInout.setVisibility(View.GONE);
                            }
                            if (txtAccountInoutBottom != null) {
                                txtAccountInoutBottom.setVisibility(View.VISIBLE);
                                txtAccountInoutBottom.setText(StringUtils.formatString(R.string.userhome_account_inout, String.valueOf(result.inout.gold)));
                            }
                        } else {
                            if (txtAccountInout != null) {
                                txtAccountInout.setVisibility(View.VISIBLE);
                                txtAccountInout.setText(StringUtils.formatString(R.string.userhome_account_inout, String.valueOf(result.inout.gold)));
                            }
                            if (txtAccountInoutBottom != null) {
                                txtAccountInoutBottom.setVisibility(View.INVISIBLE);
                            }
                        }
                        // 赋值贡献榜数量
                        setContributorsNum(point);
                    }
                };
                InKeLog.logInfo(TAG, "accountInOutListener:onResult:isAnimating:" + isAnimating + "isFriendExpand:" + friendExpanded);
                if (!isAnimating && !friendExpanded) {
                    mainHandler.post(task);
                } else {
                    pendingTasks.add(task);
                }
            } else {
                InKeLog.logInfo(TAG, "请求用户账号收支消息失败");
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        if (txtAccountInout != null) {
                            txtAccountInout.setVisibility(View.GONE);
                        }
                        if (txtAccountInoutBottom != null) {
                            txtAccountInoutBottom.setVisibility(View.INVISIBLE);
                        }
                    }
                };
                if (!isAnimating && !friendExpanded) {
                    mainHandler.post(task);
                } else {
                    pendingTasks.add(task);
                }
            }
        }

        // A network failure hides both labels through the same queue-or-post path, so the
        // visibility change never lands mid-animation.
        @Override
        public void onFailure(final int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
            InKeLog.logInfo(TAG, "accountInOutListener:responseString:" + responseString + "throwable:" + throwable);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (txtAccountInout != null) {
                        txtAccountInout.setVisibility(View.GONE);
                    }
                    if (txtAccountInoutBottom != null) {
                        txtAccountInoutBottom.setVisibility(View.INVISIBLE);
                    }
                }
            };
            if (!isAnimating && !friendExpanded) {
                mainHandler.post(task);
            } else {
                pendingTasks.add(task);
            }
        }


    };

    /**
     * 关系数据更新
     */
    private TextHttpResponseHandler userRelationListener = new TextHttpResponseHandler() {
        // relation and isFollowing are written to the shared user model immediately, even while
        // the panel is open; only the follow button text is deferred. A failed parse or nonzero
        // dm_error leaves the model untouched.
        @Override
        public void onSuccess(int statusCode, Header[] headers, final String responseString) {
            InKeLog.logInfo(TAG, "userRelationListener:onSuccess:responseString:" + responseString);
            final UserRelationModel relationModel = GsonHelper.fromJson(responseString, UserRelationModel.class);
            if (relationModel != null && relationModel.dm_error == 0) {
                user.relation = relationModel.relation;
                user.isFollowing = AppUtils.isFollowed(user.relation);

                // disableFollow comes from the base dialog and is called directly, not through the
                // task queue.
                if (user.isFollowing) {
                    disableFollow();
                }
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.updateFollowText(followButton, user.relation);
                    }
                };
                if (!isAnimating && !friendExpanded) {
                    mainHandler.post(task);
                } else {
                    pendingTasks.add(task);
                }
            } else {
                InKeLog.logInfo(TAG, "请求和当前用户的关系失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "userRelationListener:responseString:" + responseString + "throwable:" + throwable);
        }


    };

    /**
     * 关系数据，关注者和粉丝数数据更新
     */
    private TextHttpResponseHandler userNumRelationsListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "userNumRelationsListener:onSuccess:responseString:" + responseString);

            final UserNumrelationsModel result = GsonHelper.fromJson(responseString, UserNumrelationsModel.class);

            // Returns early on a failed parse or nonzero dm_error, so the zero defaults set in
            // initViews stay on screen.
            if (result == null || result.dm_error != 0) return;

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // 赋值关注者数量
                    setInkeId(result.num_followings);
                    setFansNum(result.num_followers);
                }
            };
            InKeLog.logInfo(TAG, "userNumRelationsListener:onResult:isAnimating:" + isAnimating + "isFriendExpand:" + friendExpanded);
            if (!isAnimating && !friendExpanded) {
                mainHandler.post(task);
            } else {
                pendingTasks.add(task);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "userNumRelationsListener:responseString:" + responseString + "throwable:" + throwable);
        }
    };

    /**
     * Reads the display size through activity, the base dialog's field, so the base constructor
     * must already have set it. Example: a 1920 px tall screen gives popupHeight (int)(1920 * 0.8)
     * = 1536.
     */
    public MyRoomUserInfoDialog(Activity context) {
        super(context);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupHeight = (int) (dm.heightPixels * 0.8f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_myroom_userinfo;
    }

    /**
     * Set only in initActions; onRelationChanged notifies it after a local follow toggle.
     */
    private OnRelationChangedListener callback;
    @Override
    public void showUser(UserModel user, boolean isSelf, OnRelationChangedListener callback) {
        super.showUser(user, isSelf, callback);


        UserInfoController.getNumRelations(userNumRelationsListener, user.id);
        UserInfoController.getUserRelation(userRelationListener, user.id);
        UserInfoController.getUserStatisticInOut(accountInOutListener, user.id);
        UserInfoController.getUserStatisticContribution(giftContributorListListener, user.id, 0, 1);

        friendsPopup = new FriendsPopupWindow(activity, user.id);
        friendsPopup.setPageChangeListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // clickView and rootView both route to onClick: a tap on clickView dismisses the dialog,
        // while a tap on rootView is only logged.
        clickView = (RelativeLayout) findViewById(R.id.click_view);
        clickView.setOnClickListener(this);

        rootView = (FrameLayout) findViewById(R.id.root_view);
        rootView.setOnClickListener(this);

        userPortraitContainer = findViewById(R.id.user_portrait_container);
        infoContainer = findViewById(R.id.info_container);
        buttonContainer = (LinearLayout) findViewById(R.id.button_container);

        // 收支按钮
        txtAccountInout = (TextView) findViewById(R.id.txt_account_inout);
        txtAccountInoutBottom = (TextView) findViewById(R.id.txt_account_inout_bottom);

        // 用户信息底部根布局
        userInfoBottomRoot = (FrameLayout) findViewById(R.id.user_info_bottom_root);

        // 底部好友容器
        friendsContainer = (RelativeLayout) findViewById(R.id.friends_container);

        btnFollows = findViewById(R.id.btn_follows);
        btnFollows.setOnClickListener(this);
        txtFollows = (TextView) findViewById(R.id.txt_follows);

        btnFans = findViewById(R.id.btn_fans);
        btnFans.setOnClickListener(this);
        txtFans = (TextView) findViewById(R.id.txt_fans);

        btnContributors = findViewById(R.id.btn_contributors);
        btnContributors.setOnClickListener(this);
        txtContributors = (TextView) findViewById(R.id.txt_contributors);

        indicator = findViewById(R.id.indicator);

        imgFollowsPointer = (ImageView) findViewById(R.id.img_follows_pointer);
        imgFansPointer = (ImageView) findViewById(R.id.img_fans_pointer);
        imgContributorsPointer = (ImageView) findViewById(R.id.img_contributors_pointer);

        operContainer = findViewById(R.id.oper_container);

        spacePrivateChat = findViewById(R.id.space_private_chat);
        btnPrivateChat = (Button) findViewById(R.id.btn_private_chat);
        btnPrivateChat.setOnClickListener(this);

        spaceReply = findViewById(R.id.space_reply);
        btnReply = (Button) findViewById(R.id.btn_reply);
        btnReply.setOnClickListener(this);

        // 默认值
        setInkeId(0);
        // Both counts show 0 until userNumRelationsListener delivers real values.
        setFansNum(0);

    }

    /**
     * Writes the following count into the follows label; called with 0 from initViews and with
     * num_followings from the relation-count handler.
     */
    private void setInkeId(int followingNum) {
        InKeLog.logInfo(TAG, "setFollowingNum:num:" + followingNum);
        txtFollows.setText(String.valueOf(followingNum));
    }

    /**
     * 更新关注状态
     */
    private void onRelationChanged(TextView btnFollow, boolean isFollowing) {
        // Applies a local follow toggle: AppUtils.updateFollowState derives the new relation from
        // the old one and the new flag, the button text is redrawn from it and callback is told.
        // Following also disables the follow button through the base dialog.
        InKeLog.logInfo(TAG, "onRelationChanged:mUser.relation:" + user.relation + "isFollowing:" + isFollowing);

        if (user != null)
            user.relation = AppUtils.updateFollowState(btnFollow, user.relation, isFollowing);

        InKeLog.logInfo(TAG, "onRelationChanged:修改过后的:" + user.relation);

        if (user != null) {
            // UI更新
            AppUtils.updateFollowText(btnFollow, user.relation);

            if (callback != null) callback.onRelationChanged(isFollowing);
        }

        if (isFollowing) disableFollow();
    }

    private void setFansNum(int followerNum) {
        InKeLog.logInfo(TAG, "setFansNum:num:" + followerNum);
        txtFans.setText(String.valueOf(followerNum));
    }

    /**
     * Switches the close button image and the tab indicator, then re-applies visibility for the
     * follow row and both income labels. While expanded neither income label is visible;
     * collapsed, an own profile shows only the bottom label and another user's only the top one.
     */
    private void setFriendExpanded(boolean expanded) {
        friendExpanded = expanded;

        closeButton.setImageURI(Uri.parse(friendExpanded ? "res://com.quavatro.ingkee/2130837822" : "res://com.quavatro.ingkee/2130837823"));
        indicator.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
        if (isSelf) {
            operContainer.setVisibility(View.INVISIBLE);
            txtAccountInout.setVisibility(View.GONE);
            txtAccountInoutBottom.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
        } else {
            operContainer.setVisibility(View.VISIBLE);
            txtAccountInout.setVisibility(expanded ? View.GONE : View.VISIBLE);
            txtAccountInoutBottom.setVisibility(View.INVISIBLE);
        }
    }

    private void setContributorsNum(int num) {
        if (txtContributors != null) {
            txtContributors.setText(String.valueOf(num));
        }
    }

    /**
     * Drives one open or close run. The evaluator ignores the 0f and 1f endpoints and returns the
     * fraction, or 1 - fraction when ReversibleEvaluator.reversed is set, so an open run goes 0 to
     * 1 and a close run 1 to 0 over 250 ms.
     */
    private void animateFriendsPanel(final boolean openState) {
        isAnimating = true;

        ValueAnimator valueAni = ValueAnimator.ofObject(new ReversibleEvaluator(), 0f, 1f);
        valueAni.setDuration(250);
        valueAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The animated value is a Float produced by ReversibleEvaluator; it is read back
                // through its string form.
                float animatedValue = Float.parseFloat(animator.getAnimatedValue().toString());

                // The cast binds before the division: with animDistance 636 and value 0.5,
                // (int)(318.0) / 2 = 159, so rootView grows 159 px up and 159 px down; at value 1
                // it grows 318 px on each side, 636 in total, so a 900 px frame reaches
                // popupHeight 1536.
                int diff = (int) (animatedValue * animDistance) / 2;

                // layout() repositions views directly without a layout pass, so these positions
                // last until the parent lays them out again.
                rootView.layout(rootView.getLeft(), frameTop - diff, rootView.getRight(), frameBottom + diff);

                // infoContainer rises by the value times its original bottom; at 1 its top becomes
                // top minus bottom and its bottom top minus bottom plus height, which is 0, so it
                // sits just above the parent's top edge.
                int delta = (int) (animatedValue * infoContainerBottom);
                infoContainer.layout(infoContainer.getLeft(), infoContainerTop - delta, infoContainer.getRight(), infoContainerTop - delta + infoContainer.getHeight());

                // friendsContainer rises by the info container's height, moving into the space the
                // info container leaves.
                delta = (int) (animatedValue * friendsContainerYDelta);
                friendsContainer.layout(friendsContainer.getLeft(), friendsContainerTop - delta, friendsContainer.getRight(), friendsContainerTop - delta + friendsContainer.getHeight());

                // The last frame of the run lands exactly on 1f, or on 0f when reversed, so exact
                // float comparison works here. Buttons are re-enabled only when the value reaches
                // the end value of the run in progress.
                if (openState && 1f == animatedValue || !openState && 0f == animatedValue)
                    enableButtons();

                // Final-frame work: an open run sizes the popup to rootView's expanded height
                // minus 161 dp, the button row and the indicator, then shows it below the
                // indicator; a close run collapses the state first and only then flushes the
                // queue, so queued visibility changes land after setFriendExpanded(false) has
                // applied its defaults.
                if (openState && 1f == animatedValue || !openState && 0f == animatedValue) {
                    if (openState) {
                        friendsPopup.setHeight(rootView.getHeight() - DensityUtil.dpToPx(activity, 161) - buttonContainer.getHeight() - indicator.getHeight());
                        VdsAgent.showAsDropDown(friendsPopup, indicator);
                    } else {
                        setFriendExpanded(false);
                        runPendingTasks();

                        userInfoBottomRoot.setVisibility(View.VISIBLE);
                    }
                    isAnimating = false;
                }
            }
        });
        valueAni.setRepeatCount(0);
        valueAni.setRepeatMode(ValueAnimator.REVERSE);

        // Disabled before start and re-enabled on the final frame, so the close, report, follow,
        // reply and counter buttons cannot start another run mid-animation.
        disableButtons();
        valueAni.start();
    }

    /**
     * The bottom area is hidden at once; the two posts run in order on the same handler, so
     * friendExpanded is already true, and network results are already being queued, when the
     * animation starts. reversed is set right before the run because the evaluator reads the
     * shared flag on every frame.
     */
    private void openFriendsPanel() {
        userInfoBottomRoot.setVisibility(View.INVISIBLE);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setFriendExpanded(true);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReversibleEvaluator.reversed = false;
                animateFriendsPanel(true);
            }
        });
    }

    /**
     * The popup is dismissed before the reverse run so the panel shrinks without it;
     * friendExpanded stays true until the last frame, keeping network results queued throughout.
     */
    private void closeFriendsPanel() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                friendsPopup.dismiss();
            }
        });

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReversibleEvaluator.reversed = true;
                animateFriendsPanel(false);
            }
        });
    }

    /**
     * Reads view heights and positions, so it needs a laid-out dialog; onClick calls it on the
     * first counter tap while the card is collapsed, and every later run reuses these values.
     */
    private void initAnimData() {
        if (animDataReady) return;

        frameHeight = rootView.getHeight();
        frameTop = rootView.getTop();
        frameBottom = rootView.getBottom();

        animDistance = popupHeight - frameHeight;
        // Example: popupHeight 1536 and frameHeight 900 give 636; a 1600 px frame would give -64,
        // clamped to 0 so the frame keeps its size.
        if (animDistance < 0) animDistance = 0;

        infoContainerBottom = infoContainer.getBottom();

        friendsContainerYDelta = infoContainer.getHeight();

        InKeLog.logInfo(TAG, "initAnimData:height:" + frameHeight + "top:" + frameTop + "bottom:" + frameBottom + "distance:" + animDistance + "infoContainerBottom:" + infoContainerBottom + "userNameYDelata:" + userNameYDelta + "friendsContainerYDelta:" + friendsContainerYDelta);

        infoContainerTop = infoContainer.getTop();
        userPortraitTop = userPortraitContainer.getTop();
        imgGenderTop = genderIcon.getTop();
        friendsContainerTop = friendsContainer.getTop();

        InKeLog.logInfo(TAG, "initAnimData:infoContainerTop:" + infoContainerTop + "userPortraitTop:" + userPortraitTop + "imgGenderTop:" + imgGenderTop + "friendsContainerTop:" + friendsContainerTop);

        animDataReady = true;

    }

    /**
     * The static reversed flag is shared by every animator using this class, so openFriendsPanel
     * and closeFriendsPanel each set it just before starting their run.
     */
    private static class ReversibleEvaluator implements TypeEvaluator<Float> {

        public static boolean reversed = false;

        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            // startValue and endValue are ignored; fraction 0.3 yields 0.3 on an open run and 0.7
            // on a close run.
            return reversed ? 1.0f - fraction : fraction;

        }

    }

    /**
     * Each task is posted rather than run inline, keeping arrival order, and the list is cleared
     * after posting, so each queued update runs once.
     */
    private void runPendingTasks() {
        InKeLog.logInfo(TAG, "handleTasks:size:" + pendingTasks.size());
        for (Runnable task : pendingTasks) {
            mainHandler.post(task);
        }
        pendingTasks.clear();
    }

    private void enableButtons() {
        reportButton.setEnabled(true);
        closeButton.setEnabled(true);
        btnFollows.setEnabled(true);
        btnFans.setEnabled(true);
        btnContributors.setEnabled(true);
        followButton.setEnabled(true);
        btnReply.setEnabled(true);
    }

    private void disableButtons() {
        reportButton.setEnabled(false);
        closeButton.setEnabled(false);
        btnFollows.setEnabled(false);
        btnFans.setEnabled(false);
        btnContributors.setEnabled(false);
        followButton.setEnabled(false);
        btnReply.setEnabled(false);
    }

    @Override
    protected void onUserInfoReady(UserModel user) {
        // An own profile hides report and the follow row and shows the bottom income label;
        // another user's shows report and the follow row and hides the bottom label. The follow
        // text, reply buttons and private-chat button are then refreshed.
        if (isSelf) {
            setReportVisible(false);
            operContainer.setVisibility(View.INVISIBLE); // 自已的个人信息，关注按钮隐藏
            txtAccountInoutBottom.setVisibility(View.VISIBLE);
        } else {
            setReportVisible(true);
            operContainer.setVisibility(View.VISIBLE);
            txtAccountInoutBottom.setVisibility(View.INVISIBLE);
        }

        AppUtils.updateFollowText(followButton, user.relation);
        showReplyButtons();

        loadData();
    }

    private void showReplyButtons() {
        spaceReply.setVisibility(View.VISIBLE);
        btnReply.setVisibility(View.VISIBLE);
    }

    public void hideReplyButtons() {
        spaceReply.setVisibility(View.GONE);
        btnReply.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {

        spacePrivateChat.setVisibility(View.VISIBLE);
        btnPrivateChat.setVisibility(View.VISIBLE);
    }

    /**
     * Exactly one of the three pointer images is opaque; onClick calls these when opening the
     * panel and onPageSelected keeps them in step with pager swipes.
     */
    private void highlightFollowsTab() {
        imgFollowsPointer.setAlpha(1f);
        imgFansPointer.setAlpha(0f);
        imgContributorsPointer.setAlpha(0f);
    }

    private void highlightFansTab() {
        imgFollowsPointer.setAlpha(0f);
        imgFansPointer.setAlpha(1f);
        imgContributorsPointer.setAlpha(0f);
    }

    private void highlightContributorsTab() {
        imgFollowsPointer.setAlpha(0f);
        imgFansPointer.setAlpha(0f);
        imgContributorsPointer.setAlpha(1f);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is recorded with the VdsAgent analytics SDK before it is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.img_close:
                // The close icon collapses an open panel instead of dismissing the dialog.
                if (friendExpanded)
                    closeFriendsPanel();
                else
                    dismiss();
                break;
            case R.id.btn_follow: // 关注或取消关注
                // When requireLogin returns false, the tap ends before any request or state
                // change.
                if (!UserManager.getInstance().requireLogin(getContext())) return;

                if (user != null) {
                    if (user.isFollowing) {
                        UserInfoController.unfollowUser(user);
                    } else {
                        ServiceLogProxy.trackEventWithLabel(activity, "live", "like");
                        UserInfoController.followUser(user);
                    }

                    // The flag is flipped locally right after the request is sent, without waiting
                    // for a reply, and onRelationChanged redraws from it.
                    user.isFollowing = !user.isFollowing ? true : false;

                    // UI及相关更新
                    onRelationChanged(followButton, user.isFollowing);
                }
                break;
            case R.id.click_view:
                dismiss();
                break;
            case R.id.root_view:
                InKeLog.logInfo(TAG, "root_view");
                break;
            case R.id.btn_follows:
                // Tabs are numbered 0 follows, 1 fans, 2 contributors. While open, tapping the
                // selected tab closes the panel and any other tab switches the pager; while
                // closed, the tab is selected 500 ms later, after the 250 ms open run has shown
                // the popup.
                if (friendExpanded) {
                    if (friendsPopup.getSelected() == 0) {
                        closeFriendsPanel();
                    } else {
                        friendsPopup.setSelected(0);
                    }
                } else {
                    if (!animDataReady) initAnimData();
                    highlightFollowsTab();
                    openFriendsPanel();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only the follows tab also calls setTab before setSelected.
                            friendsPopup.setTab(0);
                            friendsPopup.setSelected(0);
                        }
                    }, 500);

                }
                break;
            case R.id.btn_fans:
                if (friendExpanded) {
                    if (friendsPopup.getSelected() == 1) {
                        closeFriendsPanel();
                    } else {
                        friendsPopup.setSelected(1);
                    }
                } else {
                    if (!animDataReady) initAnimData();
                    highlightFansTab();
                    openFriendsPanel();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            friendsPopup.setSelected(1);
                        }
                    }, 500);

                }
                break;
            case R.id.btn_contributors:
                if (friendExpanded) {
                    if (friendsPopup.getSelected() == 2) {
                        closeFriendsPanel();
                    } else {
                        friendsPopup.setSelected(2);
                    }
                } else {
                    if (!animDataReady) initAnimData();
                    highlightContributorsTab();
                    openFriendsPanel();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            friendsPopup.setSelected(2);
                        }
                    }, 500);
                }
                break;
            case R.id.btn_private_chat:
                InKeLog.logInfo(TAG, "onClick:私信");
                // The dialog is dismissed first; 500 ms later the listener gets the user, or with
                // no listener the chat room is opened through Navigator.
                dismiss();
                InKeLog.logInfo(TAG, "btn_private_chat:mPrivateChatListener:" + listener);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPrivateChat(user);
                        } else {
                            Navigator.openChatRoom((Context) activity, user, 1, false);
                        }
                    }
                }, 500);
                break;
            case R.id.btn_reply:
                // Reply has no fallback: with no listener set, the tap only dismisses the dialog.
                dismiss();

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onReply(user);
                    }
                }, 500);
                break;
            case R.id.img_report:
                // The settings dialog opens for the same user without closing this one.
                new RoomUserSettingDialog(activity, user).show();
                break;
        }
    }

    @Override
    protected void initActions(OnRelationChangedListener listener) {
        setReportVisible(false);
        this.callback = listener;
        hideReplyButtons();
        loadData();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
    }

    @Override
    protected void unregisterListeners() {
        super.unregisterListeners();
    }

    /**
     * Hides reportButton; no other view is changed.
     */
    public void hideFollowButton() {
        reportButton.setVisibility(View.GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InKeLog.logInfo(TAG, "onDetachedFromWindow");
        // Drops queued updates so none of them run once the dialog has left the window.
        pendingTasks.clear();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is ViewPager.SCROLL_STATE_IDLE: once the pager settles, the adapter resumes the
        // page now showing.
        if (state == 0 && friendsPopup.getAdapter() != null) {
            friendsPopup.getAdapter().resumeAt(friendsPopup.getPager().getCurrentItem());
        }
    }

    @Override
    public void onPageScrolled(int position, float x, int mDimenPixels) {
        InKeLog.logInfo(TAG, "onPageScrolled:position:" + position + "x:" + x);
    }

    @Override
    public void onPageSelected(int position) {
        InKeLog.logInfo(TAG, "onPageSelected:position:" + position);
        // Positions outside 0 to 2 leave the pointers unchanged.
        switch (position) {
            case 0:
                highlightFollowsTab();
                break;
            case 1:
                highlightFansTab();
                break;
            case 2:
                highlightContributorsTab();
                break;
        }
    }

}
