/*
 * Handles the ID photo step of real-name verification. It shows the sample picture and tip text
 * held by RealNameManager and opens the camera with request code 1. On return it shrinks, rotates
 * or flips the photo and writes it as JPEG to idCardPicPath. The upload button starts an
 * IdCardPicUploader, and results come back as TextHolder events on EventBus:
 * ID_AUTH_UPLOAD_SUCCESS and ID_AUTH_ING close the screen, while ID_AUTH_UPLOAD_FAIL re-enables
 * the buttons. The raw photo path survives recreation through the saved instance state.
 */
package com.quavatro.ingkee.v1.chat.ui.room;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.chat.ui.room.bean.TextHolder;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

import de.greenrobot.event.EventBus;

import java.io.File;

public class RealNameCheckActivity extends IngKeeBaseActivity implements View.OnClickListener {
    private static final String TAG = RealNameCheckActivity.class.getSimpleName();

    private View backView;
    private Button backButton;
    private SimpleDraweeView frontImage;
    /**
     * Path of the raw camera photo, used for the preview and kept across recreation; the processed
     * copy that gets uploaded is at idCardPicPath.
     */
    public String idCardUrl = "";
    private SimpleDraweeView resultImage;
    private Button checkButton; // 立即认证
    private Button checkAgainButton; //重新认证
    private Button uploadButton;
    private TextView awardText;
    private TextView tipsText;
    private TextView infoText;
    private View dividerView;

    private String extraData;

    /**
     * Gates the upload button; set only once a processed JPEG has been written or a saved photo
     * path is restored.
     */
    private boolean uploaded = false; // 是否已经拍照并保存成功

    private Context context;


    /**
     * A Uri with no scheme or the file scheme gives its path directly, and a content Uri is looked
     * up in the media store DATA column. A null Uri, any other scheme, an empty cursor or a
     * missing column gives null.
     */
    private String getRealPathFromUri(Context context, Uri contentUri) {
        String contentPath = null;
        if (contentUri == null) {
            return contentPath;
        }

        String scheme = contentUri.getScheme();
        if (scheme == null)
            contentPath = contentUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            contentPath = contentUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(contentUri, new String[]{Images.Media.DATA}, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(Images.Media.DATA);
                    if (columnIndex > -1) {
                        contentPath = cursor.getString(columnIndex);
                    }
                }
                // Closed whenever the query returned a cursor, whether or not a row was found.
                cursor.close();
            }
        }

        return contentPath;
    }

    private void loadPicAndTip() {
        // Reads RealNameManager's fields as they are at this moment; they are filled only by
        // fetchRealNameCheckPicAndTip, so before it answers the url is built from an empty string.
        String realUrl = ImageUrlBuilder.buildUrl(RealNameManager.getInstance().imageUrl);
        InKeLog.logDebug(TAG, "url = " + realUrl);
        ImageLoader.loadImage(frontImage, "", realUrl, ImageRequest.ImageType.SMALL, imageListener);
        String tipsUrl = "";
        // An empty description falls back to the check_real_name string.
        if (TextUtils.isEmpty(RealNameManager.getInstance().description)) {
            tipsUrl = StringUtils.getString(R.string.check_real_name, new Object[0]);
        } else {
            tipsUrl = RealNameManager.getInstance().description;
        }
        awardText.setText(tipsUrl);
    }

    /**
     * Only logs the stages of loading the sample image; a failure leaves frontImage as it was.
     */
    ControllerListener<ImageInfo> imageListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            InKeLog.logDebug(TAG, "onIntermediateImageSet");
        }

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            if (imageInfo == null) {
                return;
            }
            InKeLog.logDebug(TAG, "请求成功");
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            InKeLog.logDebug(TAG, "onFailure");
        }
    };

    private void initViews() {
        frontImage = (SimpleDraweeView) findViewById(R.id.img_checkrealname);
        frontImage.setVisibility(View.VISIBLE);
        resultImage = (SimpleDraweeView) findViewById(R.id.img_checkrealname2);
        awardText = (TextView) findViewById(R.id.txt_award);
        tipsText = (TextView) findViewById(R.id.txt_tips);
        infoText = (TextView) findViewById(R.id.textView1);
        dividerView = findViewById(R.id.view1);

        tipsText.getPaint().setFakeBoldText(true); // 设置tipsText字体加粗

        infoText.setVisibility(View.VISIBLE);
        awardText.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        backView = findViewById(R.id.view_back);
        backView.setOnClickListener(this);
        checkButton = (Button) findViewById(R.id.btn_check);
        checkButton.setVisibility(View.VISIBLE);
        checkButton.setOnClickListener(this);
        checkAgainButton = (Button) findViewById(R.id.btn_check_again);
        checkAgainButton.setOnClickListener(this);
        uploadButton = (Button) findViewById(R.id.btn_check_upload);
        uploadButton.setOnClickListener(this);
    }


    /**
     * 隐藏原有图片及提示文字，排版点击拍照后的变化
     */
    private void hideResultViews() {
        infoText.setVisibility(View.INVISIBLE);
        awardText.setVisibility(View.INVISIBLE);
        tipsText.setVisibility(View.INVISIBLE);
        dividerView.setVisibility(View.INVISIBLE);
        frontImage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera leaves the previous photo, flag and buttons untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // request code used when opening the camera
            case 1:
                // cameraUri is static and not assigned in this class; while it is null the result
                // is ignored.
                if (cameraUri != null) {
                    InKeLog.logDebug("拍照", "得到拍照");
                    idCardUrl = getRealPathFromUri(getBaseContext(), cameraUri);
                    Bitmap mBitmap = null;
                    // The EXIF angle is read from the raw file before decoding, since the decoded
                    // bitmap carries no orientation.
                    int rotation = BitmapUtil.getExifRotation(idCardUrl);
                    InKeLog.logDebug("拍照", "rotation = " + rotation);
                    mBitmap = BitmapUtil.decodeFile(new File(idCardUrl));
                    // If decoding fails, the screen stays as it was and uploaded keeps its old
                    // value.
                    if (!BitmapUtil.isBitmapAvailable(mBitmap)) {
                        return;
                    }
                    InKeLog.logDebug("拍照", "bitmap = " + mBitmap.getByteCount() / 1024);
                    // Sizes are compared in KB. A 48,000,000-byte bitmap is 46875 KB, at least
                    // 30000, so it takes this branch. One of 20,000,000 bytes is 19531 KB and
                    // takes the 4500 branch. Below 4500 KB the bitmap is saved as decoded.
                    if (mBitmap.getByteCount() / 1024 >= 30 * 1000) {
                        mBitmap = BitmapUtil.scaleBitmap(mBitmap, 0.15f);
                        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                            InKeLog.logDebug("拍照", "品牌  = 三星");
                            if (rotation != 0) {
                                mBitmap = BitmapUtil.rotate(mBitmap, rotation);
                            }
                        } else {
                            InKeLog.logDebug("拍照", "品牌  =/= 三星");
                            if (rotation != 0) {
                                // Other makers get the EXIF angle minus 180, so 90 becomes -90; an
                                // angle of 0 skips rotation on both paths of this branch.
                                mBitmap = BitmapUtil.rotate(mBitmap, rotation - 180);
                            }
                        }
                    } else if (mBitmap.getByteCount() / 1024 >= 4500) {
                        mBitmap = BitmapUtil.scaleBitmap(mBitmap, 0.25f);
                        // In this middle band Samsung and Meizu are rotated by the EXIF angle even
                        // when it is 0, and every other maker is mirrored instead of rotated.
                        if (Build.MANUFACTURER.equalsIgnoreCase("samsung") || Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
                            mBitmap = BitmapUtil.rotate(mBitmap, rotation);
                        } else {
                            InKeLog.logDebug("拍照", "品牌  =/= 三星");
                            mBitmap = BitmapUtil.flipHorizontal(mBitmap);
                        }
                    }
                    // Only a bitmap that survived processing is written to idCardPicPath, the file
                    // IdCardPicUploader sends, and only then is uploading allowed.
                    if (mBitmap != null) {
                        InKeLog.logDebug("拍照", "mBitmap = " + mBitmap.getByteCount() / 1024);
                        BitmapUtil.saveJpeg(idCardPicPath, mBitmap);
                        uploaded = true;
                    }
                    InKeLog.logDebug("实名", "IdCardUrl = " + idCardUrl);
                    InKeLog.logDebug("实名", "filepath = " + idCardPicPath);
                    resultImage.setVisibility(View.VISIBLE);
                    this.hideResultViews();
                    // The preview shows the raw file at idCardUrl, not the processed JPEG that
                    // gets uploaded.
                    ImageLoader.displayImage(resultImage, "file://" + idCardUrl, ImageRequest.ImageType.SMALL);
                    checkAgainButton.setVisibility(View.VISIBLE);
                    uploadButton.setVisibility(View.VISIBLE);
                    // Swaps the first-time button for the retake and upload pair.
                    checkButton.setVisibility(View.INVISIBLE);
                }

                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btn_back:
            case R.id.view_back:
                finish();
                break;
            case R.id.btn_check_again:
                // Resets the label that an ID_AUTH_UPLOAD_FAIL event changed to reupload.
                uploadButton.setText(StringUtils.getString(R.string.upload_photo, new Object[]{}));
                AppUtils.openCameraForRealName(this, 1);
                break;
            case R.id.btn_check:
                // Rapid repeated taps are dropped so the camera is not opened twice.
                if (!ClickThrottle.isRapidClick()) {
                    AppUtils.openCameraForRealName(this, 1);
                }
                break;
            case R.id.btn_check_upload:
                // Before a photo has been processed the tap does nothing.
                if (uploaded) {
                    ToastHelper.show(StringUtils.getString(R.string.waitforupload, new Object[]{}));
                    // Both buttons stay disabled until ID_AUTH_UPLOAD_FAIL re-enables them or a
                    // success event closes the screen.
                    checkAgainButton.setEnabled(false);
                    uploadButton.setEnabled(false);
                    // A new uploader per tap, so its retry count starts at 0 each time.
                    new IdCardPicUploader().uploadPicture();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realnamecertificate_tips);
        extraData = getIntent().getExtras().getString("");
        // Needed for onEventMainThread to receive upload results; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        this.initViews();
        context = this;
        // Must follow initViews because it writes into frontImage and awardText.
        this.loadPicAndTip();
        if (savedInstanceState != null) {
            InKeLog.logDebug("拍照", "拍照得到");
            idCardUrl = savedInstanceState.getString("fileUrl");
            if (!TextUtils.isEmpty(idCardUrl)) {
                resultImage.setVisibility(View.VISIBLE);
                this.hideResultViews();
                ImageLoader.displayImage(resultImage, "file://" + idCardUrl, ImageRequest.ImageType.SMALL);
                checkAgainButton.setVisibility(View.VISIBLE);
                uploadButton.setVisibility(View.VISIBLE);
                uploadButton.setEnabled(true);
                // The processed JPEG is not checked here; uploading is allowed as soon as a raw
                // path was restored.
                uploaded = true;
                checkButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for every posted TextHolder; values other than the
     * three below are ignored.
     */
    public void onEventMainThread(TextHolder holder) {
        InKeLog.logDebug(TAG, "上传成功事件=" + holder.toString());
        if (holder.value.equals("ID_AUTH_UPLOAD_SUCCESS")) {
            InKeLog.logDebug("实名", "前往直播界面");
            finish();
        } else if (holder.value.equals("ID_AUTH_UPLOAD_FAIL")) {
            InKeLog.logDebug("实名", "上传失败，提示重试");
            uploadButton.setText(StringUtils.getString(R.string.reupload, new Object[]{}));
            uploadButton.setEnabled(true);
            ToastHelper.show(StringUtils.getString(R.string.uploadidcard_failure, new Object[]{}));
            checkButton.setVisibility(View.INVISIBLE);
            checkAgainButton.setEnabled(true);
        } else if (holder.value.equals("ID_AUTH_ING")) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InKeLog.logDebug("拍照", "拍照");
        // Only a non-empty path is saved, so onCreate finds nothing to restore otherwise.
        if (!TextUtils.isEmpty(idCardUrl))
            outState.putString("fileUrl", idCardUrl);
    }

    /**
     * Static, so it is read in onActivityResult even after the activity is recreated.
     */
    public static Uri cameraUri = null;

    /**
     * One fixed path shared with IdCardPicUploader; each new photo overwrites the previous JPEG.
     */
    public static String idCardPicPath = AppConfig3.FILE_DIR + "tmp_idcardpic" + ".jpg";

}
