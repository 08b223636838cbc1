/*
 * Builds the broadcaster's camera settings popup with camera switch, flashlight, share and beauty
 * buttons. The constructor inflates and measures the layout once and sets each icon from the
 * VideoManager's camera facing, the flashlight state, the device camera count and the stored
 * beauty preference. It then sizes the window to a fixed width and wrapped height. Clicks are not
 * handled here: setButtonClickListener hands all four buttons to one caller listener. The measured
 * sizes let the caller place the popup before showing it, and every dismissal posts a
 * RoomVisibilityEvent carrying false on the default EventBus.
 */
package com.quavatro.ingkee.v1.ui.view.room.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.event.RoomVisibilityEvent;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.v1.core.manager.CameraUtils;
import com.quavatro.meelivevideo.VideoManager;

import de.greenrobot.event.EventBus;

/**
 * 聊天室发起人相机设置的popup
 * 
 */
@SuppressLint("InflateParams")
public class RoomSettingPopup extends PopupWindow implements OnDismissListener {

    private Activity activity;
    private View contentView;
    private VideoManager videoManager;
    private View cameraSwitchButton;
    private SimpleDraweeView switchCameraImage;
    private View shareButton;
    private View flashlightButton;
    private SimpleDraweeView flashlightImage;
    private TextView flashlightText;
    private View beautyButton;
    private TextView beautyText;
    private SimpleDraweeView beautyImage;

    public RoomSettingPopup(final Activity activity, VideoManager videoManager) {
        super(activity);
        this.setAnimationStyle(R.style.RoomShareDialog);

        this.activity = activity;
        this.videoManager = videoManager;

        contentView = this.activity.getLayoutInflater().inflate(R.layout.room_setting, null);
        contentView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.loadBitmap(activity,
                R.drawable.room_pop_up)));
        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the content takes its natural size, which
        // getPopupWidth and getPopupHeight later report.
        contentView.measure(0, 0);

        this.setContentView(contentView);

        cameraSwitchButton = contentView.findViewById(R.id.btn_switchcamera);
        switchCameraImage = (SimpleDraweeView) contentView.findViewById(R.id.img_switchcamera);

        shareButton = contentView.findViewById(R.id.btn_switch_share);

        beautyButton = contentView.findViewById(R.id.btn_switch_beautiful_face);

        beautyText = (TextView) contentView.findViewById(R.id.tv_switch_beautiful_face);

        beautyImage = (SimpleDraweeView) contentView.findViewById(R.id.img_switch_beautiful_face);

        flashlightButton = contentView.findViewById(R.id.btn_flashlight);
        flashlightImage = (SimpleDraweeView) contentView.findViewById(R.id.img_flashlight);
        flashlightText = (TextView) contentView.findViewById(R.id.txt_flashlight);

        // 设置Button的默认图片
        switch (this.videoManager.getCameraFacing()) {
            // Case 0 and any value other than 1 set the same icons, with the flashlight icon
            // chosen by whether the camera's flashlight is on; facing 1 instead disables the
            // flashlight button and label and shows a fixed flashlight icon.
            case 0:
                switchCameraImage.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130838175"));
                flashlightImage.setImageURI(CameraUtils.isFlashlightOn(this.videoManager
                        .getCamera()) ? Uri.parse("res://com.quavatro.ingkee/2130838180")
                        : Uri.parse("res://com.quavatro.ingkee/2130838179"));
                break;
            case 1:
                switchCameraImage.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130838176"));
                flashlightButton.setEnabled(false);
                flashlightText.setEnabled(false);
                flashlightImage.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130838179"));
                break;
            default:
                switchCameraImage.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130838175"));
                flashlightImage.setImageURI(CameraUtils.isFlashlightOn(this.videoManager
                        .getCamera()) ? Uri.parse("res://com.quavatro.ingkee/2130838180")
                        : Uri.parse("res://com.quavatro.ingkee/2130838179"));
                break;
        }

        // 设备的摄像头数量少于2隐藏转换摄像头图标
        if (Camera.getNumberOfCameras() < 2) {
            // Only the image is hidden; the switch button keeps its visibility and any click
            // listener.
            switchCameraImage.setVisibility(View.GONE);
        }

        updateBeautyIcon();

        this.setAnimationStyle(R.style.popup_animation);
        // 设置窗口允许被裁剪
        this.setClippingEnabled(true);
        // 设置按钮点击时使用
        this.setFocusable(true);
        // Width comes from a dimension resource while height wraps the content.
        this.setWidth(this.activity.getResources().getDimensionPixelSize(
                R.dimen.room_creator_setting_width));
        this.setOnDismissListener(this);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(this.activity.getResources()
                .getDrawable(R.color.transparent_color));
    }

    public void hideShareButton() {
        if (shareButton != null) {
            shareButton.setVisibility(View.GONE);
        }
    }

    public int getPopupWidth() {
        return this.contentView.getMeasuredWidth();
    }

    /**
     * One listener serves all four buttons, so it has to tell them apart by view id; until this is
     * called the buttons have no click listener from this class.
     */
    public void setButtonClickListener(View.OnClickListener click) {
        cameraSwitchButton.setOnClickListener(click);
        flashlightButton.setOnClickListener(click);
        shareButton.setOnClickListener(click);
        beautyButton.setOnClickListener(click);
    }

    public int getPopupHeight() {
        // The content was measured once with the share button visible, so hiding it later leaves
        // the measured height unchanged; its height is subtracted here instead, e.g. 300 px of
        // content with a 60 px share button gives 240.
        if (shareButton != null && shareButton.getVisibility() == View.GONE) {
            return this.contentView.getMeasuredHeight() - shareButton.getMeasuredHeight();
        } else {
            return this.contentView.getMeasuredHeight();
        }
    }

    public void updateBeautyIcon() {
        // The preference defaults to true when unset; while it is on the label takes the
        // live_beautiful_face_off string, and each state has its own icon. It can be called again
        // after the preference changes to refresh the button.
        boolean beautyEnabled = PrefsCache.getInstance().getBoolean(
                "beauty_effect_switch",true);
        if (beautyText != null) {
            beautyText.setText(beautyEnabled ? R.string.live_beautiful_face_off
                    : R.string.live_beautiful_face_on);
        }
        if (beautyImage != null) {
            beautyImage.setImageURI(beautyEnabled ? Uri.parse("res://com.quavatro.ingkee/2130838172")
                    : Uri.parse("res://com.quavatro.ingkee/2130838171"));
        }
    }

    @Override
    public void onDismiss() {

        // Posted on each dismissal, whatever triggered it.
        EventBus.getDefault().post(new RoomVisibilityEvent(false));

    }

}
