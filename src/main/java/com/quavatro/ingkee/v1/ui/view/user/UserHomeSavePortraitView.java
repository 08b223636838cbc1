package com.quavatro.ingkee.v1.ui.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

import java.io.File;

/**
 * A user's portrait shown large (the UserModel comes in ViewParam.data). The save button writes
 * it to the shared pictures folder; tapping the picture closes the page.
 */
public class UserHomeSavePortraitView extends IngKeeBaseView implements View.OnClickListener {
    private static final String TAG = "UserHomeSavePortraitView";

    private SimpleDraweeView portraitView;
    private String portraitUrl;
    private boolean saving;

    public UserHomeSavePortraitView(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.user_home_save_portrait);
        portraitView = (SimpleDraweeView) findViewById(R.id.img_portrait);
        portraitView.setOnClickListener(this);
        findViewById(R.id.btn_save_portrait).setOnClickListener(this);
        UserModel user = viewParam == null ? null : (UserModel) viewParam.data;
        InKeLog.logInfo(TAG, "onShow:user:" + user);
        if (user == null || TextUtils.isEmpty(user.portrait)) {
            portraitView.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837675"));
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        portraitUrl = ImageUrlBuilder.buildImageUrl(user.portrait, width, width);
        ImageLoader.loadImage(portraitView, portraitUrl, ImageRequest.ImageType.DEFAULT);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.img_portrait:
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
            case R.id.btn_save_portrait:
                savePortrait();
                break;
            default:
                break;
        }
    }

    private void savePortrait() {
        if (TextUtils.isEmpty(portraitUrl)) {
            ToastHelper.show(StringUtils.getString(R.string.userhome_please_wait_picloading));
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastHelper.show(StringUtils.getString(R.string.userhome_sdcard_unmounted_tip));
            return;
        }
        if (saving) {
            return;
        }
        saving = true;
        ToastHelper.show(StringUtils.getString(R.string.userhome_saving_pic));
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(portraitUrl)).build();
        Fresco.getImagePipeline().fetchDecodedImage(request, getContext()).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                final File file = new File(dir, "portrait_" + System.currentTimeMillis() + ".jpg");
                BitmapUtil.saveJpeg(file, bitmap);
                post(new Runnable() {
                    @Override
                    public void run() {
                        saving = false;
                        if (file.exists()) {
                            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                            ToastHelper.show(StringUtils.getString(R.string.global_save_success));
                        } else {
                            ToastHelper.show(StringUtils.getString(R.string.userhome_please_wait_picloading));
                        }
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource source) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        saving = false;
                        ToastHelper.show(StringUtils.getString(R.string.userhome_please_wait_picloading));
                    }
                });
            }
        }, CallerThreadExecutor.getInstance());
    }
}
