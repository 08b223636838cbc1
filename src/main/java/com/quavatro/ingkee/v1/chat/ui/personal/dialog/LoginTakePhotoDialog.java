/*
 * Shows a full-height dialog pinned to the bottom of the screen, with a square portrait preview
 * and three ways out. Back and tapping the portrait only close it. The album button opens a
 * PickLocalImageDialog with request type 2035, and the camera button asks CommonUtil to open the
 * camera for the host with the same code. The constructor casts its Context to Activity, so it
 * must be given an activity, and the camera path needs an IngKeeBaseActivity. Each action
 * dismisses the dialog after starting its next step.
 */
package com.quavatro.ingkee.v1.chat.ui.personal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.CommonUtil;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.ui.dialog.pickimage.PickLocalImageDialog;

/**
 * 修改头像Dialog.
 */
public class LoginTakePhotoDialog extends Dialog implements
        OnClickListener {
    private Activity activity;

    private Button photoAlbumButton;
    private Button takePhotoButton;
    private SimpleDraweeView portraitImage;
    private ImageView backButton;

    public LoginTakePhotoDialog(Context activity) {
        super(activity, R.style.IngkeIphoneDialog);
        // The cast throws ClassCastException for a non-Activity context; the stored activity later
        // supplies the screen width, hosts the picker and receives the camera request.
        this.activity = (Activity) activity;
        setContentView(R.layout.phone_login_photo);
        Window win = getWindow();
        android.view.WindowManager.LayoutParams lp = win.getAttributes();
        // A default ColorDrawable is transparent, so it replaces the themed window background and
        // only the layout's own drawing shows.
        win.setBackgroundDrawable(new ColorDrawable());
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.phone_login_photo);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        portraitImage = (SimpleDraweeView) findViewById(R.id.img_portrait);
        // The screen width in pixels becomes both sides of the preview below, making it a
        // full-width square, e.g. 1080×1080 on a screen 1080 pixels wide.
        int length = CommonUtil.getScreenWidth(this.activity);
        this.portraitImage.setOnClickListener(this);
        InKeLog.logInfo("UserPortraitGetDialog", "screenWidth:" + length);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) portraitImage
                .getLayoutParams();
        layoutParams.height = length;
        layoutParams.width = length;
        portraitImage.setLayoutParams(layoutParams);
        photoAlbumButton = (Button) findViewById(R.id.btn_photoalbum);
        photoAlbumButton.setOnClickListener(this);
        takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(this);

        portraitImage.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837937"));
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btn_back:
                this.dismiss();
                break;
            case R.id.img_portrait:
                this.dismiss();
                break;
            case R.id.btn_photoalbum:
                // The picker and the camera both use request type 2035, so whoever handles the
                // result gets the same code from either source.
                PickLocalImageDialog selectImageDialog = new PickLocalImageDialog(
                        this.activity);
                selectImageDialog
                        .setRequestType(2035);
                selectImageDialog.show();
                this.dismiss();
                break;
            case R.id.btn_take_photo:
                // The cast requires the host to be an IngKeeBaseActivity; the dialog is dismissed
                // only after the camera request has been issued.
                CommonUtil.openCameraForPhoneInfo((IngKeeBaseActivity) activity, 2035);
                this.dismiss();

                break;
            default:
                break;
        }

    }
}
