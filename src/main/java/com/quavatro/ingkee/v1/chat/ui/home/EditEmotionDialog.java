/*
 * Bottom-sheet dialog with five relationship-status buttons. It styles one button as selected,
 * sends the new value to the server through UserInfoController.updateUserProfile, and closes
 * straight away. The reply arrives after the dialog is gone. On success it updates and saves the
 * cached user and broadcasts message 50103 through MessageCenter; on an error reply it shows a
 * toast.
 */
package com.quavatro.ingkee.v1.chat.ui.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

import org.apache.http.Header;

/**
 * 修改情感状态
 *
 */
@SuppressLint("ResourceAsColor")
public class EditEmotionDialog extends Dialog implements View.OnClickListener {

    private TextView secretButton;
    private TextView singleButton;
    private TextView loveingButton;
    private TextView marryButton;
    private TextView sameButton;
    /**
     * Kept as passed in; the constructor styles the initial button from its parameter rather than
     * from this field.
     */
    private String currentEmotion;

    /**
     * The constructor casts the context to IngKeeBaseActivity, so opening the dialog from any
     * other context throws ClassCastException. Only its resources are used, for colours and
     * drawables.
     */
    private Context activity;

    public EditEmotionDialog(Context context, String currentEmotion) {
        super(context, R.style.agedialog);
        activity = (IngKeeBaseActivity) context;
        this.currentEmotion = currentEmotion;
        setContentView(R.layout.dialog_edit_emotion);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // A plain ColorDrawable replaces the theme's window background. The sheet is made
        // full-width with content height and anchored to the bottom of the screen.
        window.setBackgroundDrawable(new ColorDrawable());
        wl.width = WindowManager.LayoutParams.FILL_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setGravity(Gravity.BOTTOM);
        // The dialog can be dismissed with back or by touching outside it, without sending
        // anything.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        secretButton = (TextView) findViewById(R.id.emotion_secret);
        secretButton.setOnClickListener(this);
        singleButton = (TextView) findViewById(R.id.emotion_single);
        singleButton.setOnClickListener(this);
        loveingButton = (TextView) findViewById(R.id.emotion_loveing);
        loveingButton.setOnClickListener(this);
        marryButton = (TextView) findViewById(R.id.emotion_marry);
        marryButton.setOnClickListener(this);
        sameButton = (TextView) findViewById(R.id.emotion_same);
        sameButton.setOnClickListener(this);

        selectInitialEmotion(currentEmotion);
    }

    public int emotion = 0;

    /**
     * Styles exactly one of the five buttons as selected and the other four as unselected. An
     * unknown id changes nothing.
     */
    private void selectEmotion(int id) {
        switch (id) {
            case R.id.emotion_secret:
                setSecretSelected(true);
                setSingleSelected(false);
                setMarrySelected(false);
                setLoveingSelected(false);
                setSameSelected(false);
                break;
            case R.id.emotion_single:
                setSecretSelected(false);
                setSingleSelected(true);
                setMarrySelected(false);
                setLoveingSelected(false);
                setSameSelected(false);
                break;
            case R.id.emotion_loveing:
                setSecretSelected(false);
                setSingleSelected(false);
                setMarrySelected(false);
                setLoveingSelected(true);
                setSameSelected(false);
                break;
            case R.id.emotion_marry:
                setSecretSelected(false);
                setSingleSelected(false);
                setMarrySelected(true);
                setLoveingSelected(false);
                setSameSelected(false);
                break;
            case R.id.emotion_same:
                setSecretSelected(false);
                setSingleSelected(false);
                setMarrySelected(false);
                setLoveingSelected(false);
                setSameSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * 提交情感状态修改
     *
     * @param emotion
     */
    private void changeEmotion(final String emotion) {
        // The handler uses none of the dialog's views, so it still runs correctly after onClick
        // has dismissed the dialog.
        UserInfoController.updateUserProfile(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                InKeLog.logInfo("EditEmotionDialog", "changeDescription:onSuccess:responseString:" + responseString);
                BaseModel baseModel = GsonHelper.fromJson(
                        responseString, BaseModel.class);
                // A null parse result and a non-zero dm_error both take the error branch. The
                // cached user is updated only when one is loaded, but it is saved in either case
                // before the broadcast.
                if (baseModel != null && baseModel.dm_error == 0) {
                    UserModel user = UserManager.getInstance().getUser();
                    if (user != null) {
                        user.emotion = emotion;
                    }
                    UserManager.getInstance().saveUser();
                    MessageCenter.getInstance().send(50103, 0, 0,
                            null);
                } else {
                    // For code 982 a sensitive-word toast is shown first, then the general error
                    // toast below, so the user sees two toasts.
                    if (baseModel != null && 982 == baseModel.dm_error) {
                        ToastHelper.show(StringUtils.getString(R.string.userhome_sensitive_word_error));
                    }
                    // The message comes from AppUtils for the error code; if it is empty, or the
                    // reply did not parse, the generic operation-failure text is shown.
                    String errStr = baseModel != null ? AppUtils.getErrorMessage(baseModel.dm_error) : "";
                    if (StringUtils.isEmpty(errStr)) {
                        errStr = StringUtils
                                .getString(R.string.operation_failure);
                    }
                    ToastHelper.show(errStr);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String responseString,
                                  Throwable throwable) {
                // A network or HTTP failure is only logged; the user gets no toast and the cached
                // user is unchanged.
                InKeLog.logInfo("EditEmotionDialog", "changeDescription:responseString:" + responseString + "throwable:" + throwable);
            }
        }, null, -1, null, -1, null, null, null, null, emotion, null, null);
    }

    /**
     * Selected means white text on the choice_emotion background; unselected means the
     * global_text_left_cell colour on choice_un_emotion. The other four set*Selected methods use
     * the same pair.
     */
    private void setSecretSelected(boolean selected) {
        if (selected) {
            secretButton.setTextColor(activity.getResources().getColor(R.color.white));
            secretButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.choice_emotion));
        } else {
            secretButton.setTextColor(activity.getResources().getColor(R.color.global_text_left_cell));
            secretButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.choice_un_emotion));
        }

    }

    private void selectInitialEmotion(String emotion) {

        if ("".equals(emotion)) {
            selectEmotion(R.id.emotion_secret);
        } else if ("".equals(emotion)) {
            selectEmotion(R.id.emotion_single);
        } else if ("".equals(emotion)) {
            selectEmotion(R.id.emotion_marry);
        } else if ("".equals(emotion)) {
            selectEmotion(R.id.emotion_loveing);
        } else if ("".equals(emotion)) {
            selectEmotion(R.id.emotion_same);
        }
    }

    private void setSingleSelected(boolean selected) {
        if (selected) {
            singleButton.setTextColor(activity.getResources().getColor(R.color.white));
            singleButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.choice_emotion));
        } else {
            singleButton.setTextColor(activity.getResources().getColor(R.color.global_text_left_cell));
            singleButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.choice_un_emotion));
        }


    }

    private void setMarrySelected(boolean selected) {
        if (selected) {
            marryButton.setTextColor(activity.getResources().getColor(R.color.white));
            marryButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.choice_emotion));
        } else {
            marryButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.choice_un_emotion));
            marryButton.setTextColor(activity.getResources().getColor(R.color.global_text_left_cell));
        }


    }

    private void setLoveingSelected(boolean selected) {
        if (selected) {
            loveingButton.setTextColor(activity.getResources().getColor(R.color.white));
            loveingButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.choice_emotion));
        } else {
            loveingButton.setTextColor(activity.getResources().getColor(R.color.global_text_left_cell));
            loveingButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.choice_un_emotion));
        }


    }

    private void setSameSelected(boolean selected) {
        if (selected) {
            sameButton.setTextColor(activity.getResources().getColor(R.color.white));
            sameButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.choice_emotion));
        } else {
            sameButton.setTextColor(activity.getResources().getColor(R.color.global_text_left_cell));
            sameButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.choice_un_emotion));
        }


    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Every button follows the same steps: restyle, send the change, then dismiss without
        // waiting for the reply.
        switch (v.getId()) {
            case R.id.emotion_secret:
                selectInitialEmotion("");
                changeEmotion("");
                this.dismiss();
                break;
            case R.id.emotion_single:
                selectInitialEmotion("");
                changeEmotion("");
                this.dismiss();
                break;
            case R.id.emotion_loveing:
                selectInitialEmotion("");
                changeEmotion("");
                this.dismiss();
                break;
            case R.id.emotion_marry:
                selectInitialEmotion("");
                changeEmotion("");
                this.dismiss();
                break;
            case R.id.emotion_same:
                selectInitialEmotion("");
                changeEmotion("");
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
