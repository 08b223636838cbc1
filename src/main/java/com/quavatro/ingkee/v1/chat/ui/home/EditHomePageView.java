/*
 * Runs the profile-editing screen for the signed-in user. onShow inflates the layout, wires the
 * click handlers, registers message and EventBus listeners, and fills every row from the user
 * cached in UserManager. Nickname, description and profession edits each open an input dialog, are
 * checked locally, and are sent through UserInfoController.updateUserProfile. On success the
 * cached user is patched and saved, and message 50103 is broadcast, which makes userInfoCallback
 * rebind the whole view. Portrait, Weibo binding, certification and nickname-lock state arrive
 * through asynchronous callbacks that set fields and toggle views, and every listener added in
 * onShow is removed again in onDetachedFromWindow.
 */
package com.quavatro.ingkee.v1.chat.ui.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.http.FileUploader;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.live.AuthInfoModel;
import com.quavatro.ingkee.entity.user.InkeVerifySwitchModel;
import com.quavatro.ingkee.entity.user.NickNameStatusModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.model.auth.AuthModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.model.verify.InkeVerifySwitchRequest;
import com.quavatro.ingkee.presenter.user.NickNameStatusPresenter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.user.NickNameCallback;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.chat.model.home.SinaWeiboInfo;
import com.quavatro.ingkee.v1.chat.model.home.WeiboUserManager;
import com.quavatro.ingkee.v1.chat.ui.widget.city.AbsDistrictReadTask;
import com.quavatro.ingkee.v1.chat.ui.widget.city.ChinaModel;
import com.quavatro.ingkee.v1.chat.ui.widget.city.DistrictDialog;
import com.quavatro.ingkee.v1.chat.ui.widget.date.DateDialog;
import com.quavatro.ingkee.v1.chat.ui.widget.date.DateUtils;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.logic.ImageUploader;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.weibo.WeiboShareManager;
import com.quavatro.ingkee.v1.core.logic.weibo.WeiboTokenStorage;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.InputDialog;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;
import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton;
import com.quavatro.ingkee.v1.ui.dialog.UserPortraitGetDialog;
import com.quavatro.ingkee.v1.ui.view.user.PortraitEvent;
import com.quavatro.ingkee.v1.ui.view.user.callback.UploadPortraitListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;

public class EditHomePageView extends IngKeeBaseView implements View.OnClickListener, InkeVerifySwitchRequest.VerifySwitchCallback, NickNameCallback {

    /**
     * Static, so it is shared by all instances. It becomes true once onShow has wired the views
     * and false on detach, which means the detach of any instance clears it.
     */
    public static boolean isOnScreen = false;

    /**
     * Last user passed to bindUserModel and null until a non-null user arrives. The portrait,
     * nickname, user id, gender and description clicks do nothing while it is null.
     */
    private UserModel userModel = null;
    private View userIdView;
    /**
     * Created in onShow with this view as its NickNameCallback, so each refresh reports back
     * through onStatusReceived.
     */
    private NickNameStatusPresenter nicknamePresenter;
    private ImageButton backButton;
    private TextView titleText;
    private View portraitEdit;
    private SimpleDraweeView portraitView;
    private View nicknameEdit;
    private TextView nicknameText;
    private TextView nicknameStatusText;
    private ImageView nicknameImage;
    private View genderEdit;
    private ImageView genderImage;
    private View descriptionEdit;
    private TextView descriptionText;
    private TextView inkeIdText;
    private View certificationEdit;
    private TextView certificationTip;
    private View ageEdit;
    private TextView ageText;
    private View emotionEdit;
    private TextView emotionText;
    private View hometownEdit;
    private TextView hometownText;
    private View weiboEdit;
    private TextView weiboBindButton;
    private View professionEdit;
    private TextView professionText;
    private View verifyView;
    private View verifyEdit;
    private TextView verifyText;
    /**
     * Set only when the bind check or a new bind succeeds; the sina_link click reads its nickName
     * and url.
     */
    private SinaWeiboInfo sinaWeiboInfo;
    /**
     * Decides both the button label and what a tap does: unbind when true, start Weibo
     * authorization when false.
     */
    private boolean isWeiboBound;
    /**
     * The hometown dialog opened most recently. DistrictReadTask fills it only while it is still
     * showing.
     */
    private DistrictDialog districtDialog;
    /**
     * Created in onShow before registerListeners, so the crop message handler always finds it set
     * when it calls setFilePath.
     */
    private UploadPortraitListener portraitListener;
    /**
     * Assigned whenever AuthInfoCallback gets retCode 0, even if the result is null or carries an
     * error. The certification click also requires a non-empty auth_url.
     */
    private AuthInfoModel authInfoModel;
    /**
     * Latest status from the presenter, null until the first onStatusReceived. showNicknameDialog
     * treats null as "no limit" and changes the name directly.
     */
    private NickNameStatusModel nicknameStatus;
    /**
     * Handles message 1011. arg1 of 0 reloads the portrait from the cached user; any other value
     * only shows the failure toast.
     */
    private MessageListener portraitUpdateCallback = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object object) {
            InKeLog.logInfo("EditHomePageView", "更新用户头像:errorCode:" + arg1);
            if (arg1 == 0) {
                UserModel user = UserManager.getInstance().getUser();
                loadPortrait(user.portrait);
            } else {
                ToastHelper.show(StringUtils.getString(R.string.userhome_update_portrait_fail));
            }
        }
    };
    /**
     * Handles message 2070, whose object must be the String path of the cropped image; any other
     * type fails the cast.
     */
    private MessageListener portraitCropCallback = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object object) {
            String imageSavePath = (String) object;
            InKeLog.logInfo("EditHomePageView", "头像裁剪完成");

            File fileFrom = new File(imageSavePath);
            // A missing source file stops here with a toast, so nothing is copied, previewed or
            // uploaded.
            if (!fileFrom.exists()) {
                ToastHelper.show(StringUtils.getString(R.string.userhome_pic_noexsists));
                return;
            }
            // The cache copy is named from System.currentTimeMillis, so each crop gets its own
            // file unless two crops land in the same millisecond.
            File fileForSave = new File(AppConfig3.imageCacheDir + String.valueOf(System.currentTimeMillis()) + ".jpg");
            Log.i("abc", "fileForSave edit= " + fileForSave);
            ImageLoader.copyFile(fileFrom, fileForSave);
            imageSavePath = "file://" + fileForSave.getAbsolutePath();
            EventBus.getDefault().post(new PortraitEvent(imageSavePath));

            FileUploader.ProgressListener progressListener = new FileUploader.ProgressListener() {

                @Override
                public void onProgress(int progress) {
                    InKeLog.logInfo("EditHomePageView", "progressListener:progress:" + progress);
                }
            };
            // The upload reads the original path from the message, not the cache copy; the copy
            // only feeds the on-screen preview.
            String portraitSavePath = object.toString();
            InKeLog.logInfo("EditHomePageView", "portraitCropFinishListener:portraitSavePath:" + portraitSavePath);
            portraitListener.setFilePath(portraitSavePath);
            // The upload result is reported to portraitListener, while progress is only logged.
            ImageUploader.uploadFile(portraitSavePath, portraitListener, progressListener);
        }
    };

    /**
     * Handles message 50103, which every successful profile edit here broadcasts. It rebinds from
     * UserManager so each row shows the saved values.
     */
    private MessageListener userInfoCallback = new MessageListener() {

        @Override
        public void onMessage(int what, int arg1, int arg2, Object dataobj) {
            InKeLog.logInfo("EditHomePageView", "updateUserInfoComplete:" + "what:" + what + "arg1:" + arg1 + "arg2:" + arg2 + "dataobj:" + dataobj);
            InKeLog.logInfo("EditHomePageView", "个人信息=" + UserManager.getInstance().getUser());
            UserModel userModel = UserManager.getInstance().getUser();
            bindUserModel(userModel);
        }
    };

    public EditHomePageView(Context context) {
        super(context);
    }

    /**
     * The certification row is made visible only when both auth_url and tips are non-empty;
     * otherwise it keeps its layout visibility.
     */
    private void showCertificationTip(AuthInfoModel authInfoModel) {
        if (TextUtils.isEmpty(authInfoModel.data.auth_url) || TextUtils.isEmpty(authInfoModel.data.tips)) {
            return;
        }
        certificationEdit.setVisibility(VISIBLE);
        certificationTip.setText(authInfoModel.data.tips);
    }

    /**
     * A null user returns early and leaves the previous values on screen. Empty emotion,
     * profession and hometown fall back to default strings, and the method ends by starting the
     * nickname-status refresh (only for certain users) and the verify-switch request.
     */
    private void bindUserModel(UserModel userModel) {
        if (userModel == null) {
            return;
        }

        this.userModel = userModel;
        loadPortrait(userModel.portrait);

        setNickname(userModel.nick);
        setGender(userModel.gender);
        setBriefText(userModel.description);
        setUserId(String.valueOf(userModel.id));
        // inke_verify 0 shows the "not verified" string; any other value shows veri_info as sent
        // by the server.
        if (userModel.inke_verify == 0) {
            verifyText.setText(getResources().getString(R.string.un_inke_verify));
        } else {
            verifyText.setText(this.userModel.veri_info);
        }

        setEmotion(TextUtils.isEmpty(userModel.emotion) ? getResources().getString(R.string.homepage_emotion_secret) : userModel.emotion);
        setProfession(TextUtils.isEmpty(userModel.profession) ? getResources().getString(R.string.edit_profession_default) : userModel.profession);

        setBirthday(userModel.birth);
        setHometown(TextUtils.isEmpty(userModel.hometown) ? getResources().getString(R.string.live_homepage_hometown_default) : userModel.hometown);
        // Only rank_veri 1 or 2, or inke_verify 1, triggers a status refresh. For other users
        // nicknameStatus keeps whatever value it had.
        if (1 == userModel.rank_veri || 2 == userModel.rank_veri || 1 == userModel.inke_verify) {
            nicknamePresenter.refresh(); // 认证用户获取昵称修改状态
        }
        // Sent on every bind, including each rebind caused by 50103. The answer arrives in
        // onSuccess or onFailure and toggles verifyView.
        InkeVerifySwitchRequest.searchNickName(this);
    }

    private void loadPortrait(String portraitUrl) {

        if (TextUtils.isEmpty(portraitUrl)) {
            Log.i("abc", "setImageURI== null");
            portraitView.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837675"));
            portraitView.setTag(null);
        } else {
            String imageUriFromTag = (String) portraitView.getTag();
            if (imageUriFromTag == null) {
                imageUriFromTag = "";
            }
            Log.i("abc", "imageUriFromTag==" + imageUriFromTag);
            String url = ImageUrlBuilder.buildImageUrl(portraitUrl, 200, 200);
            if (imageUriFromTag.startsWith("file://")) {
                Log.i("abc", "imageSavePath== return startsWith( file:// )");
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // The prefetch is skipped when the bitmap is already in memory, so repeated
                // rebinds do not refetch it.
                if (!imagePipeline.isInBitmapMemoryCache(Uri.parse(url))) {
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(url))
                            .setImageType(ImageRequest.ImageType.DEFAULT)
                            .build();
                    imagePipeline.prefetchToBitmapCache(imageRequest, null);
                }
                return;
            }
            ImageLoader.loadImage(portraitView, url, ImageRequest.ImageType.DEFAULT);
        }

    }

    /**
     * The display width from AppUtils.getDisplayWidth must be between 1 and 16. For example, an
     * empty name (width 0) or one of width 17 shows the format error and leaves the input dialog
     * open. An unchanged name returns silently, also leaving the dialog open. leftCount is only
     * logged.
     */
    private void changeNickname(final String nick_name, final Dialog dialog, final int leftCount) {
        InKeLog.logInfo("EditHomePageView", "changeNickname:onEdit:nick_name:" + nick_name + "leftCount:" + leftCount);
        int nickCodeCount = AppUtils.getDisplayWidth(nick_name);
        if (nickCodeCount < 1 || nickCodeCount > 16) {
            DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.userhome_nickname_format_error));
            return;
        }
        if (nick_name.equals(userModel.nick)) {
            return;
        }
        // The input dialog is closed before the request, so server errors appear as separate
        // dialogs or toasts.
        AppUtils.dismissDialog(dialog);

        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InKeLog.logInfo("EditHomePageView", "changeNickname:onSuccess:responseString:" + responseString);
                BaseModel baseModel = GsonHelper.fromJson(responseString, BaseModel.class);
                // A body that does not parse to BaseModel, or a non-zero dm_error, counts as
                // failure even though the HTTP request succeeded.
                if (baseModel == null || baseModel.dm_error != 0) {
                    if (baseModel == null) {
                        ToastHelper.show(StringUtils.getString(R.string.operation_failure));
                        return;
                    }
                    // Codes 403, 982 and 1401 show fixed one-button dialogs. Code 606 refreshes
                    // the nickname status and shows the server's error_msg. Any other code uses
                    // AppUtils.getErrorMessage, falling back to the generic failure text when that
                    // is empty.
                    switch (baseModel.dm_error) {
                        case 403:
                            DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.userhome_nickname_format_error));
                            break;
                        case 982:
                            DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.userhome_input_maxcount_tip3));
                            break;
                        case 1401:
                            DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.userhome_nickname_exists));
                            break;
                        case 606:
                            nicknamePresenter.refresh();
                            ToastHelper.show(baseModel.error_msg);
                            break;
                        default:
                            String message = AppUtils.getErrorMessage(baseModel.dm_error);
                            if (StringUtils.isEmpty(message)) {
                                message = StringUtils.getString(R.string.operation_failure);
                            }
                            ToastHelper.show(message);
                            break;
                    }
                    return;
                }

                // On success the cached user gets the new nick and is persisted. Broadcasting
                // 50103 then reaches userInfoCallback, which rebinds every row. Saving and
                // broadcasting happen even if getUser returned null.
                UserModel autoInfo = UserManager.getInstance().getUser();
                InKeLog.logInfo("EditHomePageView", "changeNickname:nick_name:" + nick_name);
                if (autoInfo != null) {
                    autoInfo.nick = nick_name;
                }
                UserManager.getInstance().saveUser();
                MessageCenter.getInstance().sendMessage(50103, 0, 0, null);
                AppUtils.dismissDialog(dialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                InKeLog.logInfo("EditHomePageView", "changeNickname:responseString:" + responseString + "throwable:" + throwable);
                ToastHelper.show(StringUtils.getString(R.string.operation_failure));
            }
        };
        // Only the nickname slot is filled and every other argument is -1 or null. The description
        // and profession edits use the same call, each filling only its own slot.
        UserInfoController.updateUserProfile(handler, nick_name, -1, null, -1, null, null, null, null, null, null, null);
    }

    private void setBriefText(String briefText) {
        descriptionText.setText(briefText);
    }

    /**
     * Reached only when status_code is 2 and desc is non-null. A residue above 0 (for example 1)
     * asks for confirmation with desc and then calls changeNickname; a residue of 0 or below only
     * shows desc, and no request is sent.
     */
    private void confirmNicknameChange(final String nickName, final Dialog dialog, final int leftCount) {
        if (nicknameStatus.data.residue > 0) {
            DialogUtils.showTipDialogFull(getContext(), nicknameStatus.data.desc, getContext().getString(R.string.global_cancel), getContext().getString(R.string.confirm), new TipDialog.TipDialogListener() {
                @Override
                public void onConfirm(TipDialog tipDialog) {
                    tipDialog.dismiss();
                    changeNickname(nickName, dialog, leftCount);
                }

                @Override
                public void onCancel(TipDialog tipDialog) {
                    tipDialog.dismiss();
                }
            });

        } else {
            DialogUtils.showOneButtonTipWithTitle(getContext(), nicknameStatus.data.desc, getContext().getString(R.string.known), new TipDialogOneButton.TipDialogOneButtonListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * The EventBus registration is what delivers PortraitEvent to onEventMainThread. Each
     * registration here has a matching removal in unregisterListeners.
     */
    private void registerListeners() {
        EventBus.getDefault().register(this);
        MessageCenter.getInstance().addListener(50103, userInfoCallback);
        MessageCenter.getInstance().addListener(2070, portraitCropCallback);
        MessageCenter.getInstance().addListener(1011, portraitUpdateCallback);

    }

    private void setNickname(String nickName) {
        nicknameText.setText(nickName);
    }

    private void setUserId(String userId) {
        inkeIdText.setText(userId);
    }

    private void setEmotion(String emotionStatus) {
        emotionText.setText(emotionStatus);
    }

    /**
     * An empty birthday shows the default text. A birthday DateUtils cannot parse leaves the text
     * as it was. Otherwise the text is "age , constellation", for example "25 , " followed by
     * DateUtils' constellation string.
     */
    private void setBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            ageText.setText(getResources().getString(R.string.live_homepage_age_default));
            return;
        }
        Calendar birthdayCal = DateUtils.parseBirthday(birthday);
        if (birthdayCal == null) {
            return;
        }

        String userConstellation = DateUtils.getConstellation(birthdayCal);
        String userAge = String.valueOf(DateUtils.getAge(birthdayCal));
        ageText.setText(userAge + " , " + userConstellation);
    }

    private void setHometown(String hometown) {
        // The hometown is stored as two parts joined by "&", which DistrictReadTask splits;
        // removing "&" here shows, for example, "A&B" as "AB".
        hometownText.setText(StringUtils.replace(hometown, "&", ""));
    }

    private void getWeiboBindState() {
        // Any non-zero retCode is treated as unbound. Zero stores the returned info and marks the
        // account bound, and both paths redraw the button.
        WeiboUserManager.getInstance().checkWeiboBind(UserManager.getInstance().getUid(), new ResultCallback<SinaWeiboInfo>() {

            @Override
            public void onResult(SinaWeiboInfo info, int retCode) {
                if (retCode != 0) {
                    isWeiboBound = false;
                    refreshWeiboButton();
                    return;
                }

                // 获取了微博绑定信息
                isWeiboBound = true;
                sinaWeiboInfo = info;
                refreshWeiboButton();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void setProfession(String profession) {
        professionText.setText(profession);
    }

    /**
     * Must mirror registerListeners so MessageCenter and EventBus drop their references to this
     * view once it is detached.
     */
    private void unregisterListeners() {
        EventBus.getDefault().unregister(this);
        MessageCenter.getInstance().removeListener(50103, userInfoCallback);
        MessageCenter.getInstance().removeListener(2070, portraitCropCallback);
        MessageCenter.getInstance().removeListener(1011, portraitUpdateCallback);
    }

    /**
     * No local length check is done on descriptions; the dialog is prefilled with the trimmed
     * current text. An unchanged text returns and leaves the dialog open.
     */
    private void showDescriptionDialog() {
        InputDialog.InputListener editBriefListener = new InputDialog.InputListener() {
            @Override
            public void onSave(final String description, final Dialog dialog, int leftCount) {
                InKeLog.logInfo("EditHomePageView", "changeDescription:onEdit:description:" + description);
                if (description.equals(userModel.description)) {
                    return;
                }
                AppUtils.dismissDialog(dialog);
                TextHttpResponseHandler handler = new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        InKeLog.logInfo("EditHomePageView", "changeDescription:onSuccess:responseString:" + responseString);
                        BaseModel baseModel = GsonHelper.fromJson(responseString, BaseModel.class);
                        // Failure is detected the same way as for nicknames. Code 982 gets its own
                        // sensitive-word toast before the generic error lookup.
                        if (baseModel == null || baseModel.dm_error != 0) {
                            if (baseModel == null) {
                                ToastHelper.show(StringUtils.getString(R.string.operation_failure));
                                return;
                            }
                            if (982 == baseModel.dm_error) {
                                ToastHelper.show(StringUtils.getString(R.string.userhome_sensitive_word_error));
                            }
                            String message = AppUtils.getErrorMessage(baseModel.dm_error);
                            if (StringUtils.isEmpty(message)) {
                                message = StringUtils.getString(R.string.operation_failure);
                            }
                            ToastHelper.show(message);
                            return;
                        }

                        // Success follows the nickname flow: patch description, save, and
                        // broadcast 50103 to rebind.
                        UserModel autoInfo = UserManager.getInstance().getUser();
                        InKeLog.logInfo("EditHomePageView", "changeDescription:description:" + description);
                        if (autoInfo != null) {
                            autoInfo.description = description;
                        }
                        UserManager.getInstance().saveUser();
                        MessageCenter.getInstance().sendMessage(50103, 0, 0, null);
                        AppUtils.dismissDialog(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        InKeLog.logInfo("EditHomePageView", "changeDescription:responseString:" + responseString + "throwable:" + throwable);
                        ToastHelper.show(StringUtils.getString(R.string.operation_failure));
                    }
                };
                // Only the description slot of updateUserProfile is set.
                UserInfoController.updateUserProfile(handler, null, -1, null, -1, null, null, description, null, null, null, null);
            }
        };

        DialogUtils.showInputDialog(getContext(), StringUtils.getString(R.string.userhome_update_sign), 32, descriptionText.getText().toString().trim(), StringUtils.getString(R.string.userhome_input_maxcount_tip1), 2, editBriefListener);
    }

    private void showNicknameDialog() {
        InputDialog.InputListener nicknameListener = new InputDialog.InputListener() {

            @Override
            public void onSave(String nickname, Dialog dialog, int leftCount) {
                // The trimmed input is compared with the cached nick, while changeNickname
                // receives the untrimmed text and compares it again with userModel.nick.
                String currentName = UserManager.getInstance().getUser().nick;
                if (currentName.equals(nickname.trim())) {
                    return;
                }
                // The confirmation path is taken only when status_code is 2 and desc is present. A
                // null status or any other status code changes the name directly.
                if (nicknameStatus == null ||
                        nicknameStatus.data == null ||
                        2 != nicknameStatus.data.status_code ||
                        nicknameStatus.data.desc == null) {
                    changeNickname(nickname, dialog, leftCount);
                } else {
                    confirmNicknameChange(nickname, dialog, leftCount);
                }
            }
        };
        DialogUtils.showInputDialog(getContext(), StringUtils.getString(R.string.userhome_update_nickname), 16, nicknameText.getText().toString().trim(), StringUtils.getString(R.string.userhome_input_maxcount_tip2), 1, nicknameListener);
    }

    private void showProfessionDialog() {
        // Profession edits use the same 1 to 16 display-width check and the same "no change means
        // no request" rule as nicknames.
        InputDialog.InputListener professionListener = new InputDialog.InputListener() {
            @Override
            public void onSave(final String profession, final Dialog dialog, int leftCount) {
                InKeLog.logInfo("EditHomePageView", "changeProfession:onEdit:profession:" + profession + "leftCount:" + leftCount);
                int professionCodeCount = AppUtils.getDisplayWidth(profession);
                if (professionCodeCount < 1 || professionCodeCount > 16) {
                    DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.profession_format_error));
                    return;
                }
                if (profession.equals(userModel.profession)) {
                    return;
                }
                AppUtils.dismissDialog(dialog);

                TextHttpResponseHandler handler = new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        InKeLog.logInfo("EditHomePageView", "changeNickname:onSuccess:responseString:" + responseString);
                        BaseModel baseModel = GsonHelper.fromJson(responseString, BaseModel.class);
                        // An unparsable body or non-zero dm_error is a failure. Code 982 shows a
                        // one-button dialog, and other codes show the looked-up or generic
                        // message.
                        if (baseModel == null || baseModel.dm_error != 0) {
                            if (baseModel == null) {
                                ToastHelper.show(StringUtils.getString(R.string.operation_failure));
                                return;
                            }
                            switch (baseModel.dm_error) {
                                case 982:
                                    DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.userhome_input_maxcount_tip3));
                                    break;
                                default:
                                    String message = AppUtils.getErrorMessage(baseModel.dm_error);
                                    if (StringUtils.isEmpty(message)) {
                                        message = StringUtils.getString(R.string.operation_failure);
                                    }
                                    ToastHelper.show(message);
                                    break;
                            }
                            return;
                        }

                        // On success the cached profession is updated and saved, and 50103
                        // triggers the rebind.
                        UserModel autoInfo = UserManager.getInstance().getUser();
                        InKeLog.logInfo("EditHomePageView", "changeNickname:nick_name:" + profession);
                        if (autoInfo != null) {
                            autoInfo.profession = profession;
                        }
                        UserManager.getInstance().saveUser();
                        MessageCenter.getInstance().sendMessage(50103, 0, 0, null);
                        AppUtils.dismissDialog(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        InKeLog.logInfo("EditHomePageView", "changeNickname:responseString:" + responseString + "throwable:" + throwable);
                        ToastHelper.show(StringUtils.getString(R.string.operation_failure));
                    }
                };
                // Profession is passed as the last argument; all other slots are -1 or null.
                UserInfoController.updateUserProfile(handler, null, -1, null, -1, null, null, null, null, null, null, profession);
            }
        };

        DialogUtils.showInputDialog(getContext(), StringUtils.getString(R.string.userhome_update_profession), 16, professionText.getText().toString().trim(), StringUtils.getString(R.string.profession_format_error), 1, professionListener);

    }

    /**
     * Label and background follow isWeiboBound. Every path that changes the flag calls this
     * afterwards so the button matches it.
     */
    @SuppressLint("NewApi")
    private void refreshWeiboButton() {
        if (isWeiboBound) {
            weiboBindButton.setText("解绑微博");
            weiboBindButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.unbind_weibo_bg));
        } else {
            weiboBindButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bind_weibo_bg));
            weiboBindButton.setText("绑定");
        }
    }

    /**
     * The row stops taking clicks, so showNicknameDialog can no longer open, and the edit icon is
     * swapped for the status text.
     */
    private void lockNickname() {
        nicknameStatusText.setVisibility(View.VISIBLE);
        nicknameImage.setVisibility(View.GONE);
        nicknameEdit.setClickable(false);
    }

    /**
     * Order matters here. Views and the presenter must exist before bindUserModel writes to them,
     * portraitListener must exist before the crop listener is registered, and registration comes
     * before the bind so later 50103 broadcasts are received.
     */
    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.homepage_view_edit);
        nicknamePresenter = new NickNameStatusPresenter(this);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(StringUtils.getString(R.string.userhome_edit_info));

        portraitEdit = findViewById(R.id.portrait_edit);
        portraitEdit.setOnClickListener(this);

        userIdView = findViewById(R.id.user_id);
        userIdView.setOnClickListener(this);
        inkeIdText = (TextView) findViewById(R.id.inke_id);

        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        String portraitPath = getViewParam().title;
        if (!TextUtils.isEmpty(portraitPath)) {
            // A local file is shown through the portrait event, anything else is loaded as a remote image
            if (portraitPath.startsWith("file://")) {
                this.onEventMainThread(new PortraitEvent(portraitPath));
            } else {
                ImageLoader.loadImage(portraitView, portraitPath, ImageRequest.ImageType.DEFAULT);
            }
        }

        nicknameEdit = findViewById(R.id.nickname_edit);
        nicknameEdit.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.txt_nickname);
        nicknameStatusText = (TextView) findViewById(R.id.txt_nickname_status);
        nicknameImage = (ImageView) findViewById(R.id.img_nickname);

        //性别
        genderEdit = findViewById(R.id.gender_edit);
        genderImage = (ImageView) findViewById(R.id.img_gender);
        genderEdit.setOnClickListener(this);

        //个人签名
        descriptionEdit = findViewById(R.id.description_edit);
        descriptionEdit.setOnClickListener(this);
        descriptionText = (TextView) findViewById(R.id.txt_description);

        verifyView = findViewById(R.id.verify_view);

        verifyEdit = findViewById(R.id.verify_edit);
        verifyEdit.setOnClickListener(this);
        verifyText = (TextView) findViewById(R.id.verify_text);

        //实名认证
        certificationEdit = findViewById(R.id.certification_edit);
        certificationEdit.setOnClickListener(this);
        certificationTip = (TextView) findViewById(R.id.certification_tip);

        //生日
        ageEdit = findViewById(R.id.age_edit);
        ageEdit.setOnClickListener(this);
        ageText = (TextView) findViewById(R.id.txt_age);

        //情感状态
        emotionEdit = findViewById(R.id.affective_state_edit);
        emotionEdit.setOnClickListener(this);
        emotionText = (TextView) findViewById(R.id.txt_affective_state);

        //家乡
        hometownEdit = findViewById(R.id.hometown_edit);
        hometownEdit.setOnClickListener(this);
        hometownText = (TextView) findViewById(R.id.txt_hometown);

        //职业
        professionEdit = findViewById(R.id.profession_edit);
        professionEdit.setOnClickListener(this);
        professionText = (TextView) findViewById(R.id.txt_profession);

        //绑定新浪微博
        weiboEdit = findViewById(R.id.weibo_edit);
        weiboEdit.setOnClickListener(this);
        weiboBindButton = (TextView) findViewById(R.id.sina_right_sign);
        weiboBindButton.setOnClickListener(this);

        portraitListener = new UploadPortraitListener(getContext(), false);

        isOnScreen = true;

        registerListeners();

        // Fills every row from the cached user; a null user leaves the layout defaults.
        bindUserModel(UserManager.getInstance().getUser());

        getWeiboBindState();

        // Reports a page view under id "2100" with the road_ids from the view parameter.
        LogReporter.getInstance().sendPageViewLog("2100", getViewParam().road_ids);
    }

    @Override
    public void onResumed() {
        // The AspectJ join point is built from the static part prepared in the static initializer
        // below.
        JoinPoint point = Factory.makeJP(onResumeStaticPart, this, this);
        try {
            super.onResumed();
            // Fetches certification info on every resume; AuthInfoCallback shows the tip row when
            // the data allows it.
            AuthModel.getAuthInfo(new AuthInfoCallback());
        } finally {
            // In finally, so the aspect's resume hook runs even if super.onResumed or the auth
            // request throws.
            CommonAspect.aspectOf().onResumeView(point);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // GrowingIO's VdsAgent records the click before the switch dispatches it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back: {
                ((IngKeeBaseActivity) getContext()).onBackPressed();
            }
            break;
            case R.id.portrait_edit: {
                if (userModel != null) {
                    new UserPortraitGetDialog(getContext()).show();
                }
            }
            break;
            case R.id.nickname_edit: {
                if (userModel != null) {
                    showNicknameDialog();
                }
            }
            break;
            case R.id.user_id: {
                if (userModel != null) {
                    AppUtils.copyTextWithToast(getContext(), String.valueOf(userModel.id));
                }
            }
            break;
            case R.id.gender_edit: {
                if (userModel != null) {
                    new EditGenderDialog(getContext(), userModel.gender).show();
                }
            }
            break;
            case R.id.description_edit:
                if (userModel != null) {
                    showDescriptionDialog();
                }
                break;
            case R.id.certification_edit:

                // Does nothing until auth info with a non-empty auth_url has arrived from
                // onResumed.
                if (authInfoModel != null && !TextUtils.isEmpty(authInfoModel.data.auth_url)) {
                    WebKitParam param = new WebKitParam(authInfoModel.data.auth_url);
                    InKeWebActivity.openLink(getContext(), param);
                }
                break;
            case R.id.verify_edit: {
                // Opens the verification page, passing "ucprofile" as the source string.
                Navigator.openInkeVerify(getContext(), "ucprofile");
            }
            break;
            case R.id.age_edit: {
                new DateDialog(getContext(), userModel).show();
            } break;
            case R.id.affective_state_edit: {
                // The dialog gets the text currently shown, which may be the "secret" fallback
                // rather than a stored value.
                new EditEmotionDialog(getContext(), emotionText.getText().toString().trim()).show();
            } break;
            case R.id.hometown_edit: {
                // The dialog is stored before the task starts so handleChinaModel can find it. It
                // opens at once, and the district data is filled in when the task finishes.
                districtDialog = new DistrictDialog(getContext(), userModel);
                new DistrictReadTask(getContext()).execute();
                districtDialog.show();
            } break;
            case R.id.profession_edit: {
                showProfessionDialog();
            } break;
            case R.id.sina_link: {
                WebKitParam param = new WebKitParam(sinaWeiboInfo.nickName, sinaWeiboInfo.url);
                InKeWebActivity.openLink(getContext(), param);
            } break;
            case R.id.sina_right_sign: {
                // Bound accounts are unbound through WeiboUserManager. Unbound accounts start
                // authorization, whose outcome arrives in weiboAuthListener.
                if (isWeiboBound) {
                    WeiboUserManager.getInstance().unbindWeibo(new UnbindWeiboCallback());
                } else {
                    WeiboShareManager.getInstance().authorize((IngKeeBaseActivity) getContext(), weiboAuthListener);
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Static description of the onResume execution that onResumed hands to CommonAspect. It is
     * built once when the class is loaded.
     */
    private static final JoinPoint.StaticPart onResumeStaticPart;

    static {
        Factory factory = new Factory("EditHomePageView.java", EditHomePageView.class);
        onResumeStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.quavatro.ingkee.v1.chat.ui.home.EditHomePageView", "", "", "", "void"), 235);
    }

    /**
     * Removes every listener added in onShow and clears isOnScreen. Without this, MessageCenter
     * and EventBus would keep calling into a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListeners();
        isOnScreen = false;
    }

    /**
     * Called by greenrobot EventBus on the main thread for each posted PortraitEvent, and directly
     * from onShow. The tag saved here is what tells loadPortrait to keep the local preview.
     */
    public void onEventMainThread(PortraitEvent e) {
        ImageLoader.loadFileImage(portraitView, e.getPath(), ImageRequest.ImageType.DEFAULT);
        portraitView.setTag(e.getPath());
    }

    private void setGender(int gender) {
        // 0 shows the female icon and 1 the male icon; any other value leaves the image unchanged.
        switch (gender) {
            case 0:
                genderImage.setImageResource(R.drawable.global_female);
                break;
            case 1:
                genderImage.setImageResource(R.drawable.global_male);
                break;
        }
    }

    @Override
    public void isScrollIdle() {
    }

    /**
     * Only the visibility of the verify row changes; verifyText is filled separately in
     * bindUserModel.
     */
    private void setVerify(boolean isVisibles) {
        if (isVisibles) {
            verifyView.setVisibility(View.VISIBLE);
        } else {
            verifyView.setVisibility(View.GONE);
        }
    }

    /**
     * The status is always stored, even when it is null. The nickname is locked only when
     * status_code is 2 and status_desc is the string "0".
     */
    @Override
    public void onStatusReceived(NickNameStatusModel nickNameStatus) {
        if (nickNameStatus != null && nickNameStatus.data != null) {
            InKeLog.logInfo("EditHomePageView", "NickNameStatusModel:" + "toString=" + nickNameStatus.data.toString() +
                    ";status_code=" + nickNameStatus.data.status_code +
                    ";status_desc=" + nickNameStatus.data.residue);
        }
        if (nickNameStatus != null &&
                nickNameStatus.data != null &&
                nickNameStatus.data.status_code == 2 &&
                "0".equals(nickNameStatus.data.status_desc)) {
            lockNickname();
        }
        nicknameStatus = nickNameStatus;
    }

    @Override
    public void onSuccess(InkeVerifySwitchModel model) {
        // The verify row shows only when edit_vuser_switch is 1; any other value hides it, the
        // same as a failed request.
        if (1 == model.data.edit_vuser_switch) {
            setVerify(true);
        } else {
            setVerify(false);
        }
    }

    @Override
    public void onFailure() {
        setVerify(false);
    }

    /**
     * A non-zero retCode keeps any earlier authInfoModel. Zero stores the result even if it is
     * null or has an error, but the tip is shown only when dm_error is 0.
     */
    private class AuthInfoCallback implements ResultCallback<AuthInfoModel> {
        @Override
        public void onResult(AuthInfoModel result, int retCode) {
            if (retCode != 0) {
                return;
            }
            authInfoModel = result;
            if (authInfoModel == null || authInfoModel.dm_error != 0) {
                return;
            }
            showCertificationTip(authInfoModel);
        }

        @Override
        public void onFinish() {
        }
    }

    private class UnbindWeiboCallback implements ResultCallback<Boolean> {

        /**
         * Only retCode 0 marks the account unbound; otherwise the button keeps its bound state.
         */
        @Override
        public void onResult(Boolean backResult, int retCode) {
            if (retCode != 0) {
                return;
            }
            isWeiboBound = false;
            refreshWeiboButton();
        }

        @Override
        public void onFinish() {
        }

    }

    /**
     * Cancel and exception both reset the state to unbound and redraw the button; only a valid
     * token leads to a server bind.
     */
    private WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {

        @Override
        public void onCancel() {
            InKeLog.logInfo("EditHomePageView", "取消微博授权");
            ToastHelper.show(StringUtils.getString(R.string.login_cancel));
            isWeiboBound = false;
            refreshWeiboButton();
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public void onComplete(Bundle values) {
            InKeLog.logInfo("EditHomePageView", "用户信息请求成功:bundle:" + values);
            if (values == null) {
                return;
            }
            // A valid token is saved with WeiboTokenStorage and then bound on the server. The
            // bound flag is set only when that bind returns retCode 0, so a failed bind leaves the
            // button as it was.
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            InKeLog.logInfo("EditHomePageView", "accessToken.isSessionValid():" + accessToken.isSessionValid());
            if (accessToken != null && accessToken.isSessionValid()) {
                // The expiry time is formatted only to be logged.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String expireTime = format.format(new Date(accessToken.getExpiresTime()));
                InKeLog.logInfo("EditHomePageView", "授权成功:expireTime:" + expireTime);
                InKeLog.logInfo("EditHomePageView", "授权成功:uid:" + accessToken.getUid());
                WeiboTokenStorage.saveToken(InKeApplication.getInstance(), accessToken);
                WeiboUserManager.getInstance().bindWeibo(accessToken, new ResultCallback<SinaWeiboInfo>() {

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onResult(SinaWeiboInfo info, int retCode) {
                        if (retCode != 0) {
                            return;
                        }
                        // 绑定成功了呀
                        InKeLog.logInfo("EditHomePageView", "bind");
                        isWeiboBound = true;
                        sinaWeiboInfo = info;

                        refreshWeiboButton();
                    }

                });

            } else {
                isWeiboBound = false;
                refreshWeiboButton();
            }
        }

        @Override
        public void onWeiboException(WeiboException arg0) {
            InKeLog.logException("EditHomePageView", "微博授权出现异常", arg0);
            isWeiboBound = false;
            refreshWeiboButton();
        }
    };

    /**
     * Loads the district data when started with execute() and passes the result to
     * handleChinaModel once loading is done.
     */
    private class DistrictReadTask extends AbsDistrictReadTask {

        public DistrictReadTask(Context context) {
            super(context);
        }

        protected void handleChinaModel(ChinaModel result) {
            super.onPostExecute(result);
            // A null result or a dialog that was dismissed meanwhile is ignored, so data is
            // applied only to the dialog still on screen.
            if (result == null) {
                return;
            }
            if (districtDialog == null || !districtDialog.isShowing()) {
                return;
            }

            // The stored hometown is split on "&". For example, "A&B" preselects "A" and "B", "A"
            // preselects "A" with an empty second level, and an empty hometown passes two empty
            // strings.
            String hometown = UserManager.getInstance().getUser().hometown;
            if (!TextUtils.isEmpty(hometown)) {
                String[] hometowns = StringUtils.split(hometown, "&");
                if (hometowns.length > 0) {
                    if (hometowns.length <= 1) {
                        districtDialog.setDistricts(result, hometowns[0], "");
                    } else {
                        districtDialog.setDistricts(result, hometowns[0], hometowns[1]);
                    }
                }
            } else {
                districtDialog.setDistricts(result, "", "");
            }
        }

        @Override
        protected void onPostExecute(ChinaModel result) {
            handleChinaModel(result);
        }
    }

}
