/*
 * Shows an invitation poster and its text from the ShareModel passed in the view parameter, and
 * shares the poster as a bitmap to WeChat. onShow reads the model into the shareModel field, loads
 * the poster into the drawee and fills the text. The share button then reads the same field in
 * sharePoster. For sharing, the poster is fetched again through Fresco's pipeline rather than
 * taken from the drawee, and the share runs in the fetch callback on the UI thread.
 */
package com.quavatro.ingkee.v1.ui.view.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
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
import com.quavatro.ingkee.entity.user.ShareModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.logic.share.ShareHelper;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

/**
 * Invite friends: the invitation poster and text from the server (ViewParam.data, a ShareModel),
 * and a button that shares the poster to WeChat Moments.
 */
public class InviteView extends IngKeeBaseView implements OnClickListener {
    private static final String TAG = "InviteView";

    private ShareModel shareModel;

    public InviteView(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.account_invite);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(StringUtils.getString(R.string.userhome_my_invite));
        // The field stays null when no view parameter was given. The poster and text then stay as
        // laid out, and sharePoster shows the wait toast instead of sharing.
        shareModel = viewParam == null ? null : (ShareModel) viewParam.data;
        InKeLog.logInfo(TAG, "onShow:shareModel:" + shareModel);
        SimpleDraweeView poster = (SimpleDraweeView) findViewById(R.id.img_invite);
        TextView descView = (TextView) findViewById(R.id.txt_invite_desc);
        if (shareModel != null) {
            if (!TextUtils.isEmpty(shareModel.image)) {
                ImageLoader.loadImage(poster, shareModel.image, ImageRequest.ImageType.DEFAULT);
            }
            // A null desc is shown as an empty string.
            descView.setText(shareModel.desc == null ? "" : shareModel.desc);
        }
        findViewById(R.id.btn_invite_share).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before the click is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                ((IngKeeBaseActivity) getContext()).onBackPressed();
                break;
            case R.id.btn_invite_share:
                sharePoster();
                break;
            default:
                break;
        }
    }

    /** The poster is fetched as a bitmap and handed to the WeChat share. */
    private void sharePoster() {
        // With no model or no image URL there is nothing to fetch, so the user gets the same
        // picture-loading toast as on a failed fetch.
        if (shareModel == null || TextUtils.isEmpty(shareModel.image)) {
            ToastHelper.show(StringUtils.getString(R.string.userhome_please_wait_picloading));
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(shareModel.image)).build();
        // Running the subscriber on UiThreadImmediateExecutorService keeps both the share call and
        // the toast on the main thread.
        Fresco.getImagePipeline().fetchDecodedImage(request, getContext()).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null) {
                    // Fresco releases the bitmap given to BaseBitmapDataSubscriber once this
                    // callback returns, so the share gets an immutable ARGB_8888 copy that it can
                    // still use afterwards.
                    ShareHelper.shareBitmapToWeixin((Activity) getContext(), bitmap.copy(Bitmap.Config.ARGB_8888, false));
                }
            }

            @Override
            protected void onFailureImpl(DataSource source) {
                // Any fetch failure shows the same wait toast as a missing image URL.
                ToastHelper.show(StringUtils.getString(R.string.userhome_please_wait_picloading));
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
