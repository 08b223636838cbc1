/*
 * Title bar for a user home screen, with a back button and a title whose opacity can be set as a
 * whole. After the first global layout, the title's top offset is recorded once into the public
 * titleTop field for callers to read.
 */
package com.quavatro.ingkee.v1.ui.view.main.my.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class UserHomeTitleView extends CustomBaseViewRelative {

	/**
	 * Stays 0 until the first layout pass has run.
	 */
	public int titleTop = 0;
	private TextView titleText;
	private ImageButton backButton;

	public UserHomeTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		backButton = (ImageButton) findViewById(R.id.userhome_back);
		titleText = ((TextView) findViewById(R.id.userhome_title));
		titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Only the first layout callback records the top; the listener stays registered but
			// does nothing afterwards.
			boolean laidOut = false;

			@Override
			public void onGlobalLayout() {
				if(!laidOut){
					titleTop = titleText.getTop();
					InKeLog.logInfo("UserHomeTitleView", "onGlobalLayout:userhome_title.getTop:" + titleText.getTop());
					laidOut = true;
				}
			}
		});
	}

	public void setBackClickListener(OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		InKeLog.logInfo("UserHomeTitleView", "setTitle:title:" + title);
		titleText.setText(title);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.other_userhome_title;
	}

	/**
	 * alpha runs from 0 to 255 and applies to the background, the back button image and the white
	 * title text, so 0 hides all three and 255 shows them fully. This int version is separate from
	 * View's float setAlpha.
	 */
	public void setAlpha(int alpha) {
		InKeLog.logInfo("UserHomeTitleView", "setAlpha:alpha:" + alpha);
		getBackground().setAlpha(alpha);
		AppUtils.setImageAlphaCompat(backButton, alpha);
		titleText.setTextColor(Color.argb(alpha, 255, 255, 255));
	}

	public void setIsInHome(boolean isInHome) {
		// On the home screen itself the back button is GONE, so it takes no space.
		backButton.setVisibility(isInHome ? View.GONE : View.VISIBLE);
	}

	public void setImgEditOrMoreImage(int user) {
	}
}
