/*
 * Crop screen that shows an image in a crop view with zoom, rotate and save buttons, then writes
 * the cropped area to a temporary file and hands the file's path onward. onShow inflates the
 * layout and finds cropImageView and the buttons, so it must run before anything that touches
 * them; subclasses load the bitmap in onLoadFinished. Pressing save calls isScrollIdle, which
 * snapshots this view's drawing cache, cuts out the crop rectangle, compresses it to a file in the
 * temp directory and, only when that succeeds, calls onFailure. That method passes the path to the
 * current dialog controller, posts a message for some crop types, and dismisses the stacked
 * dialogs and the owning dialog.
 */
package com.quavatro.ingkee.v1.ui.widget.crop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.controller.DialogController;
import com.quavatro.ingkee.v1.ui.dialog.pickimage.DialogStackHolder;
import com.quavatro.ingkee.v1.ui.widget.cropimage.DMCropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropBaseView extends IngKeeBaseView implements OnClickListener {

    protected DMCropImageView cropImageView;

    protected Button zoomInButton, zoomOutButton, leftButton, rightButton, saveButton;

    /**
     * The owning dialog must be set before save is pressed, because onFailure hands it to the
     * controller and may dismiss it.
     */
    protected Dialog dialog;

    public void setDialog(final Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Path of the last crop file written; isScrollIdle sets it before writing and onFailure reads
     * it.
     */
    private String savedPath;

    /**
     * Set through setType; it selects which message onFailure posts and, for 8, the crop size
     * scale.
     */
    private int cropType;

    public CropBaseView(Context context) {
        super(context);
    }

    /**
     * canDismiss starts true and turns false only when the current view is a DialogController that
     * is already showing; in that case the owning dialog stays open after the controller is shown
     * with the saved path.
     */
    private void onFailure() {
        boolean canDismiss = true;
        if (DialogStackHolder.activity != null) {
            IngKeeBaseView view = DialogStackHolder.activity.getCurrentView();
            if (view instanceof DialogController) {
                DialogController dc = (DialogController) view;
                canDismiss = !dc.isShowing();
                dc.show(dialog, new String[]{savedPath});
            }
        }
        if (cropType == 3) {//头像裁剪
            InKeLog.logInfo("CropBaseView", "DMCropView 头像裁剪完成");
            MessageCenter.getInstance().sendMessage(2070, 0, 0, savedPath);
        }
        if (cropType == 5) {//相册上传照片裁剪
            InKeLog.logInfo("CropBaseView", "DMCropView 相册上传照片裁剪完成");
            MessageCenter.getInstance().sendMessage(2078, 0, 0, savedPath);
        }

        // Every dialog in the shared stack is dismissed, whatever the value of canDismiss.
        if (DialogStackHolder.dialogStack != null) {
            for (Dialog d : DialogStackHolder.dialogStack) {
                d.dismiss();
            }
        }
        if (canDismiss) {
            dialog.dismiss();
        }
    }

    /**
     * Turning the drawing cache off and then on forces a fresh snapshot of what is on screen, zoom
     * and rotation included. The crop rectangle is then cut from it; for example, left 40, top
     * 100, right 440 and bottom 500 give a 400 by 400 bitmap. Any Exception or Error, such as
     * running out of memory or a rectangle lying outside the snapshot, leaves out null and shows a
     * retry toast.
     */
    private void isScrollIdle() {
        Bitmap out = null;
        try {
            setDrawingCacheEnabled(false);
            setDrawingCacheEnabled(true);
            out = Bitmap.createBitmap(getDrawingCache());
            out = Bitmap.createBitmap(out, cropImageView.getCropLeft(), cropImageView.getCropTop(), cropImageView.getCropRight() - cropImageView.getCropLeft(), cropImageView
                    .getCropBottom()
                    - cropImageView.getCropTop());
        } catch (Exception e) {
            e.printStackTrace();
            out = null;
        } catch (Error e) {
            e.printStackTrace();
            out = null;
        }
        if (out == null) {
            ToastHelper.show(StringUtils.getString(R.string.login_operfail_retry));
            return;
        }

        // The millisecond timestamp gives each save its own name, and a file that already has that
        // name is deleted first.
        String fileName = "t_bak" + System.currentTimeMillis() + ".png";
        File bakDir = new File(AppConfig3.TEMP_DIR);
        if (!bakDir.exists()) //不存在则新建文件夹
        {
            bakDir.mkdirs();
        }
        File bakFile = new File(AppConfig3.TEMP_DIR, fileName);
        savedPath = bakFile.getPath();
        if (bakFile.exists()) {
            bakFile.delete();
        }
        // A compress call that returns false is turned into an IOException, so it shares the
        // toast-and-return path with write errors. The stream is closed in finally either way, and
        // onFailure is reached only after a successful write.
        try {
            OutputStream os = new FileOutputStream(bakFile);
            try {
                if (!out.compress(Bitmap.CompressFormat.JPEG, 60, os)) {
                    throw new IOException("compress failed");
                }
                os.flush();
            } finally {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastHelper.show(StringUtils.getString(R.string.login_operfail_retry));
            return;
        }
        this.onFailure();
    }

    /**
     * cropImageView stays null until this runs, so setCropImageSizeScale, and setType with 8, have
     * to be called after it.
     */
    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.crop);

        cropImageView = (DMCropImageView) findViewById(R.id.photo_show);
        cropImageView.setNeedDash(false);

        zoomInButton = (Button) findViewById(R.id.zoomin);
        zoomInButton.setOnClickListener(this);

        zoomOutButton = (Button) findViewById(R.id.zoomout);
        zoomOutButton.setOnClickListener(this);

        leftButton = (Button) findViewById(R.id.left);
        leftButton.setOnClickListener(this);

        rightButton = (Button) findViewById(R.id.right);
        rightButton.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.oper);
        // Replaces the button's label with the save string and clears all four of its compound
        // drawables.
        saveButton.setText(StringUtils.getString(R.string.global_save));
        saveButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
    }

    /**
     * Dispatches on the view id: the rotate buttons turn the image 90 degrees one way or the other
     * and request a redraw, and the save button starts the crop-and-write path.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.zoomin:
                cropImageView.zoomIn();
                break;
            case R.id.zoomout:
                cropImageView.zoomOut();
                break;
            case R.id.left:
                cropImageView.setRoate(-90);
                cropImageView.postInvalidate();
                break;
            case R.id.right:
                cropImageView.setRoate(90);
                cropImageView.postInvalidate();
                break;
            case R.id.oper:
                this.isScrollIdle();
                break;
            default:
                break;
        }
    }

    public void setCropImageSizeScale(float scale) {
        cropImageView.setSizeScale(scale);
    }

    /**
     * Only type 8 changes the scale here; every other type only sets cropType.
     */
    public void setType(final int type) {
        cropType = type;
        if (type == 8) {
            setCropImageSizeScale(0.58f);
        }
    }

}
