/*
 * Full-screen dialog for picking male or female. It warns in a toast that gender can be changed
 * only once, marks the current gender, and on a tap sends the new value through
 * UserInfoController.updateUserProfile and closes at once. A successful reply broadcasts message
 * 50103 through MessageCenter; an error reply shows the server's error_msg or a generic failure
 * toast.
 */
package com.quavatro.ingkee.v1.chat.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

import org.apache.http.Header;

public class EditGenderDialog extends Dialog implements OnClickListener {
	private ImageButton backButton;
	private TextView titleText;
	private Context activity;
	private ImageView maleIcon;
	private View maleLayout;
	private View femaleLayout;
	private ImageView femaleIcon;
	/**
	 * Uses 0 for female; selectGender treats any other value as male.
	 */
	private int gender;

	public EditGenderDialog(Context context, int gender) {
		super(context, R.style.IngkeIphoneDialog);
		// Throws ClassCastException unless the dialog is opened from an IngKeeBaseActivity.
		activity = (IngKeeBaseActivity) context;
		this.gender = gender;
		// The toast appears each time the dialog is built, before it is shown.
		ToastHelper.show("性别只能修改一次");
		setContentView(R.layout.dialog_edit_gender);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable());
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		// Unlike the emotion sheet, this window fills the whole screen in both directions.
		wl.height = WindowManager.LayoutParams.FILL_PARENT;

		window.setGravity(Gravity.BOTTOM);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText("");

		femaleIcon = (ImageView) findViewById(R.id.img_female);
		femaleLayout = findViewById(R.id.choice_femal);
		femaleLayout.setOnClickListener(this);

		maleIcon = (ImageView) findViewById(R.id.img_male);
		maleLayout = findViewById(R.id.choice_male);
		maleLayout.setOnClickListener(this);

		selectGender(this.gender);
	}

	/**
	 * Exactly one icon gets its gender drawable. For example gender 0 shows the female icon and
	 * greys the male one, while 1, or any non-zero value, does the reverse.
	 */
	private void selectGender(int gender) {
		if (gender == 0) {
			femaleIcon.setImageResource(R.drawable.icon_me_female);
			maleIcon.setImageResource(R.drawable.icon_me_default);
		} else {
			femaleIcon.setImageResource(R.drawable.icon_me_default);
			maleIcon.setImageResource(R.drawable.icon_me_male);
		}
	}

	/**
	 * Takes the gender as a string so the click cases can pass "1" or "0". It is parsed with
	 * Integer.valueOf, so a non-numeric string would throw NumberFormatException before any
	 * request is made.
	 */
	private void changeGender(final String gender) {
		UserInfoController.updateUserProfile(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String responseString) {
				InKeLog.logInfo("EditEmotionDialog", "changeGender:onSuccess:responseString:" + responseString);
				BaseModel baseModel = GsonHelper.fromJson(responseString,
						BaseModel.class);
				// A reply that does not parse falls to the error branch with an empty message and
				// so shows the generic failure text.
				if (baseModel != null && baseModel.dm_error == 0) {
					MessageCenter.getInstance().send(
							50103, 0, 0, null);
				} else {
					String errStr = baseModel != null ? baseModel.error_msg : "";
					if (StringUtils.isEmpty(errStr)) {
						errStr = StringUtils.getString(R.string.operation_failure);
					}
					ToastHelper.show(errStr);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				// A network failure is only logged, with no toast.
				InKeLog.logInfo("EditEmotionDialog", "changeDescription:responseString:" + responseString + "throwable:" + throwable);
			}
		}, null, Integer.valueOf(gender), null, -1, null, null, null, null, null, null, null);
	}

	private void setMaleSelected(boolean selected) {
		if (selected) {
			maleIcon.setImageResource(R.drawable.icon_me_male);
		} else {
			maleIcon.setImageResource(R.drawable.icon_me_default);
		}

	}

	private void setFemaleSelected(boolean selected) {
		if (selected) {
			femaleIcon.setImageResource(R.drawable.icon_me_female);
		} else {
			femaleIcon.setImageResource(R.drawable.icon_me_default);
		}

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// Back closes the dialog without sending anything.
		case R.id.back:
			dismiss();
			break;
		case R.id.choice_male:
			// The icons are updated and the request is sent, but the gender field keeps the value
			// the dialog was opened with.
			setMaleSelected(true);
			setFemaleSelected(false);
			changeGender("1");
			dismiss();
			break;
		case R.id.choice_femal:
			setFemaleSelected(true);
			setMaleSelected(false);
			changeGender("0");
			dismiss();
			break;
		default:
			break;
		}
	}
}
