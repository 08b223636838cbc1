/*
 * Bottom dialog that shows the logged-in user's portrait at full screen width and offers a new one
 * from the album or the camera. The constructor reads the user from UserManager; with no user it
 * calls dismiss and binds no views or listeners. Otherwise it sizes the portrait square, sets a
 * fixed resource image, then loads the remote portrait URL into the same view. Album and camera
 * both use request code 2035, so the hosting activity's result handling must accept that code, and
 * every button click dismisses this dialog.
 */
package com.quavatro.ingkee.v1.ui.dialog;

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
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.dialog.pickimage.PickLocalImageDialog;

public class UserPortraitGetDialog extends Dialog implements OnClickListener {
	private Button takePhotoButton;
	private Button albumButton;
	private SimpleDraweeView portraitView;
	private ImageView backButton;
	private UserModel portraitUser = null;
	private Activity activity;

	public UserPortraitGetDialog(Context context) {
		super(context, R.style.BottomShowDialog);
		// The context must be an Activity: it is cast here, for the screen width and, as
		// IngKeeBaseActivity, for the camera call.
		activity = (Activity) context;
		setContentView(R.layout.user_portrait_get);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable());
		lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		window.setGravity(Gravity.BOTTOM);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		portraitUser = UserManager.getInstance().getUser();
		if (portraitUser == null) {
			dismiss();
		}
		else {
			InKeLog.logInfo("UserPortraitGetDialog", "mPortrait:" + portraitUser.portrait);
			// Inflates the layout a second time, replacing the first content view before the views
			// are looked up.
			this.setContentView(R.layout.user_portrait_get);
			backButton = (ImageView) findViewById(R.id.btn_back);
			backButton.setOnClickListener(this);
			portraitView = (SimpleDraweeView) findViewById(R.id.img_portrait);
			int screenWidth = AppUtils.getScreenWidth((Activity) context);
			portraitView.setOnClickListener(this);
			InKeLog.logInfo("UserPortraitGetDialog", "screenWidth:" + screenWidth);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) portraitView
					.getLayoutParams();
			// Width and height both equal the screen width, e.g. 1080 by 1080 on a screen 1080
			// pixels wide.
			layoutParams.width = screenWidth;
			layoutParams.height = screenWidth;
			portraitView.setLayoutParams(layoutParams);
			albumButton = (Button) findViewById(R.id.btn_photoalbum);
			albumButton.setOnClickListener(this);
			takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
			takePhotoButton.setOnClickListener(this);
			// Set first, so the view holds a local image before loadPortrait starts the remote
			// request.
			portraitView.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837937"));
			loadPortrait(portraitUser.portrait);
		}
	}

	/**
	 * 加载头像
	 * 
	 * @param path
	 */
	private void loadPortrait(String path) {
		// Builds the full URL from the stored portrait path and hands it to ImageLoader with the
		// default image type.
		String url = ImageUrlBuilder.buildUrl(path);
		ImageLoader.load(portraitView, url, ImageRequest.ImageType.DEFAULT);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// Tapping the portrait closes the dialog, the same as the back button.
		case R.id.img_portrait:
		case R.id.btn_back: {
			this.dismiss();
			break;
		}
		case R.id.btn_photoalbum: {
			PickLocalImageDialog dialog = new PickLocalImageDialog(activity);
			// The camera path uses the same request code, so both sources return their results
			// under one code.
			dialog.setRequestType(2035);
			dialog.show();
			this.dismiss();
			break;
		}
		case R.id.btn_take_photo: {
			AppUtils.openCameraForUserInfo((IngKeeBaseActivity) activity,
					2035);
			this.dismiss();
			break;
		}
		}
	}
}
