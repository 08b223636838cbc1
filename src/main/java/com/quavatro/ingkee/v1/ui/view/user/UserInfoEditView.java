/*
 * Lets the user view and edit their profile: portrait, nickname, ID and description, read from the
 * user held by UserManager. onShow builds the layout, shows any initial portrait, registers with
 * EventBus and MessageCenter, and binds the user. onDetachedFromWindow removes those
 * registrations. A cropped portrait path arrives on message 2070; the crop is shown locally
 * through a PortraitEvent and then uploaded, and message 1011 then reloads the portrait from the
 * server. Nickname and description edits go through an input dialog and a profile update request.
 * On success each edit updates the cached user and sends 50103, which rebinds the view.
 */
package com.quavatro.ingkee.v1.ui.view.user;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.http.FileUploader.ProgressListener;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.logic.ImageUploader;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.InputDialog;
import com.quavatro.ingkee.v1.ui.dialog.UserPortraitGetDialog;
import com.quavatro.ingkee.v1.ui.view.user.callback.UploadPortraitListener;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.http.Header;

public class UserInfoEditView extends IngKeeBaseView implements OnClickListener {

    /**
     * Static flag that onShow sets true and onDetachedFromWindow sets false. All instances share
     * it, so it reflects whichever instance changed it last.
     */
    public static boolean isVisible = false;

    private ImageButton backButton;

    private TextView titleView;
    private View portraitEditView;
    private SimpleDraweeView portraitView;
    private View nicknameEditView;
    private TextView nicknameText;
    private TextView idText;
    private View userIdView;
    private View descriptionEditView;
    private TextView descriptionText;

    /**
     * Last user bound by bindUser. It stays null until a non-null user is bound, and onClick
     * ignores every action except back while it is null.
     */
    private UserModel userModel = null;
    /**
     * Created in onShow. portraitCropListener gives it the file path before each upload.
     */
    private UploadPortraitListener uploadListener;

    public UserInfoEditView(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();

        setContentView(R.layout.user_info_edit);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(StringUtils.getString(R.string.userhome_edit_info));

        portraitEditView = findViewById(R.id.portrait_edit);
        portraitEditView.setOnClickListener(this);

        userIdView = findViewById(R.id.user_id);
        userIdView.setOnClickListener(this);
        idText = (TextView) findViewById(R.id.id);

        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);

        String portraitUri = getViewParam().title;
        if (!TextUtils.isEmpty(portraitUri)) {
            if (portraitUri.startsWith("file://")) {
                onEventMainThread(new PortraitEvent(portraitUri));
            } else {
                ImageLoader.loadImage(portraitView, portraitUri, ImageRequest.ImageType.DEFAULT);
            }
        }

        nicknameEditView = findViewById(R.id.nickname_edit);
        nicknameEditView.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.txt_nickname);

        descriptionEditView = findViewById(R.id.description_edit);
        descriptionEditView.setOnClickListener(this);
        descriptionText = (TextView) findViewById(R.id.txt_description);

        uploadListener = new UploadPortraitListener(getContext(), false);

        isVisible = true;

        // Removed again only in onDetachedFromWindow.
        registerListeners();

        bindUser(UserManager.getInstance().getUser());
    }

    // 用户信息刷新
    private MessageListener userInfoUpdateListener = new MessageListener() {
        // Fires on message 50103, which this class sends after a successful nickname or
        // description save. Re-reading the user from UserManager refreshes every field.
        @Override
        public void onMessage(int id, int what, int arg2, Object dataObj) {
            InKeLog.logInfo("UserInfoEditView", "updateUserInfoComplete:what:" + id + "arg1:" + what + "arg2:" + arg2 + "dataobj:" + dataObj);
            bindUser(UserManager.getInstance().getUser());
        }
    };

    /**
     * Handles message 2070, whose data object is the saved portrait path as a String.
     */
    private MessageListener portraitCropListener = new MessageListener() {

        @Override
        public void onMessage(int msg, int arg1, int arg2, Object dataObj) {

            String portraitSavePath = (String) dataObj;
            InKeLog.logInfo("UserInfoEditView", "头像裁剪完成");

            File file = new File(portraitSavePath);
            // If the file is missing, a toast is shown and nothing is displayed or uploaded.
            if (!file.exists()) {
                ToastHelper.show(StringUtils.getString(R.string.userhome_pic_noexsists));
                return;
            }

            // The square copy goes to the cache directory under a name built from
            // System.currentTimeMillis() plus .jpg, so each crop gets its own file.
            File fileForSave = new File(AppConfig3.cacheDir
                    + String.valueOf(System.currentTimeMillis()) + ".jpg");
            Log.i("abc", "fileForSave edit= " + fileForSave);
            ImageLoader.cropBitmapSquare(file, fileForSave);


            String imageUri = "file://" + fileForSave.getAbsolutePath();
            EventBus.getDefault().post(new PortraitEvent(imageUri));

            // Upload progress is only logged.
            ProgressListener progressListener = new ProgressListener() {

                @Override
                public void onProgress(int progress) {
                    InKeLog.logInfo("UserInfoEditView", "progressListener:progress:" + progress);
                }
            };
            InKeLog.logInfo("UserInfoEditView", "portraitCropFinishListener:portraitSavePath:" + portraitSavePath);
            // The upload sends the path received in the message. The listener is given that same
            // path before the upload starts.
            uploadListener.setFilePath(portraitSavePath);
            ImageUploader.uploadFile(portraitSavePath, uploadListener,
                    progressListener);

        }
    };

    /**
     * Handles message 1011. A what of 0 reloads the portrait from the updated user, which keeps a
     * local crop visible and warms the cache. Any other value shows a failure toast.
     */
    private MessageListener portraitUpdateListener = new MessageListener() {
        @Override
        public void onMessage(int id, int what, int arg2, Object dataObj) {
            InKeLog.logInfo("UserInfoEditView", "更新用户头像:errorCode:" + what);
            if (what == 0) {
                loadPortrait(UserManager.getInstance().getUser().portrait);
            } else {
                ToastHelper.show(StringUtils.getString(R.string.userhome_update_portrait_fail));
            }
        }
    };

    /**
     * 注册事件
     */
    private void registerListeners() {
        // Registering with EventBus lets onEventMainThread receive PortraitEvent posts.
        // unregisterListeners removes each of the three MessageCenter ids below with the same
        // listener objects.
        EventBus.getDefault().register(this);

        MessageCenter.getInstance().addListener(
                50103,
                userInfoUpdateListener);

        MessageCenter.getInstance().addListener(
                2070,
                portraitCropListener);

        MessageCenter.getInstance().addListener(
                1011,
                portraitUpdateListener);
    }

    /**
     * A null user leaves the previous binding and the fields untouched. Otherwise every field is
     * refreshed and userModel is replaced, which enables the edit clicks.
     */
    private void bindUser(UserModel user) {
        if (user == null) {
            return;
        }
        userModel = user;

        loadPortrait(user.portrait);
        setNickname(user.nick);
        setDescription(user.description);
        setUserId(String.valueOf(user.id));

    }

    private void loadPortrait(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.i("abc", "setImageURI== null");
            portraitView.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837675"));
            portraitView.setTag(null);
            return;
        }
        // Only onEventMainThread sets the tag, and only the empty-url branch above clears it.
        String imageSavePath = (String) portraitView.getTag();
        if (imageSavePath == null) {
            imageSavePath = "";
        }
        Log.i("abc", "imageUriFromTag==" + imageSavePath);
        // The server image is requested at 200 by 200. The same URI is used for the cache check
        // and the prefetch below.
        String imageUri = ImageUrlBuilder.buildImageUrl(url, 200, 200);
        if (!imageSavePath.startsWith("file://")) {
            ImageLoader.loadImage(portraitView, imageUri, ImageRequest.ImageType.DEFAULT);
            return;
        }
        Log.i("abc", "imageSavePath== return startsWith( file:// )");

        // 不在缓存中，预缓存
        ImagePipeline pipeline = Fresco.getImagePipeline();
        // When the image is already in memory, nothing happens and the local crop remains.
        if (!pipeline.isInBitmapMemoryCache(Uri.parse(imageUri))) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUri))
                    .setImageType(ImageRequest.ImageType.DEFAULT)
                    .build();
            pipeline.prefetchToBitmapCache(request, null);
            return;
        }
    }

    /**
     * Mirrors registerListeners and is called from onDetachedFromWindow.
     */
    private void unregisterListeners() {

        EventBus.getDefault().unregister(this);

        MessageCenter.getInstance().removeListener(
                50103, userInfoUpdateListener);

        MessageCenter.getInstance().removeListener(
                2070,
                portraitCropListener);

        MessageCenter.getInstance().removeListener(
                1011,
                portraitUpdateListener);

    }

    private void setDescription(String description) {

        descriptionText.setText(description);
    }

    /**
     * 更改描述
     */

    private void showDescriptionDialog() {
        // Runs when the dialog is saved. Unchanged text keeps the dialog open; otherwise the
        // dialog closes before the request is sent.
        InputDialog.InputListener listener = new InputDialog.InputListener() {

            @Override
            public void onSave(final String description, final Dialog dialog,
                               int edit) {

                InKeLog.logInfo("UserInfoEditView", "changeDescription:onEdit:description:" + description);
                // userModel is non-null here because onClick opens this dialog only after a bind.
                // Unchanged text returns without dismissing the dialog or sending a request.
                if (description.equals(userModel.description)) {
                    return;
                }
                // Closed before the request is sent, so any error toast appears with the dialog
                // already gone.
                AppUtils.dismissDialog(dialog);


                // Only the description argument is set; the other arguments are null or -1.
                UserInfoController.updateUserProfile(new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String result) {

                        InKeLog.logInfo("UserInfoEditView", "changeDescription:onSuccess:responseString:" + result);
                        // An unparsable body gives the generic failure toast, and code 982 gives
                        // the sensitive-word message. Any other non-zero code shows the message
                        // from AppUtils.getErrorMessage, or the generic text when that is empty.
                        BaseModel res = GsonHelper.fromJson(result, BaseModel.class);
                        if (res == null || res.dm_error != 0) {

                            if (res == null) {
                                ToastHelper.show(StringUtils.getString(R.string.operation_failure));
                                return;
                            }
                            if (982 == res.dm_error) {
                                ToastHelper.show(StringUtils.getString(R.string.userhome_sensitive_word_error));
                                return;
                            }
                            String msg = AppUtils.getErrorMessage(res.dm_error);
                            if (StringUtils.isEmpty(msg)) {
                                msg = StringUtils.getString(R.string.operation_failure);
                            }
                            ToastHelper.show(msg);
                            return;
                        }

                        // On success the cached user is updated in place and persisted with
                        // saveUser. Then 50103 is sent so userInfoUpdateListener rebinds the
                        // displayed text.
                        UserModel umodel = UserManager.getInstance().getUser();
                        InKeLog.logInfo("UserInfoEditView", "changeDescription:description:" + description);
                        if (umodel != null) {
                            umodel.description = description;
                        }

                        UserManager.getInstance().saveUser();

                        MessageCenter.getInstance().sendMessage(50103, 0, 0, null);
                        AppUtils.dismissDialog(dialog);
                    }

                    // Transport failures are logged and shown as a generic toast. The dialog is
                    // already closed.
                    @Override
                    public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {

                        InKeLog.logInfo("UserInfoEditView", "changeDescription:responseString:" + responseString + "throwable:" + arg3);
                        ToastHelper.show(StringUtils.getString(R.string.operation_failure));

                    }
                }, null, -1, null, -1, null,
                        null, description, null, null, null, null);

            }
        };
        // The dialog is prefilled with the trimmed description currently shown on screen, not with
        // userModel.description.
        DialogUtils.showInputDialog(getContext(), StringUtils.getString(R.string.userhome_update_sign), 32, descriptionText.getText().toString().trim(), StringUtils.getString(R.string.userhome_input_maxcount_tip1), 2, listener);
    }

    private void setNickname(String nickname) {
        nicknameText.setText(nickname);
    }

    private void setUserId(String userId) {
        idText.setText(userId);
    }

    /**
     * 设置昵称
     */
    private void showNicknameDialog() {

        // Validates and then saves the nickname. Input that is too narrow, too wide or unchanged
        // keeps the dialog open.
        InputDialog.InputListener listener = new InputDialog.InputListener() {

            @Override
            public void onSave(final String nickname, final Dialog dialog,
                               int edit) {
                InKeLog.logInfo("UserInfoEditView", "changeNickname:onEdit:nick_name:" + nickname + "leftCount:" + edit);
                // The width comes from AppUtils.getDisplayWidth and must be 1 through 16
                // inclusive. For example, a width of 0 or 17 shows the format tip and keeps the
                // dialog open, while 16 passes.
                int length = AppUtils.getDisplayWidth(nickname);
                if (length < 0x01 || length > 0x10) {// 如果不在长度范围内
                    DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.userhome_nickname_format_error));
                    return;
                }

                // Checked after the width rule, so an unchanged nickname that is too wide still
                // shows the tip.
                if (nickname.equals(userModel.nick)) {
                    return;
                }
                AppUtils.dismissDialog(dialog);


                // Only the nickname, the first argument, is set; the rest are null or -1.
                UserInfoController.updateUserProfile(new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String result) {

                        InKeLog.logInfo("UserInfoEditView", "changeNickname:onSuccess:responseString:" + result);
                        BaseModel res = GsonHelper.fromJson(result, BaseModel.class);
                        // An unparsable body gives the generic toast, and the three codes below
                        // get tip dialogs. Any other code shows a toast from
                        // AppUtils.getErrorMessage, or the generic text when that is empty.
                        if (res == null || res.dm_error != 0) {

                            if (res == null) {
                                ToastHelper.show(StringUtils.getString(R.string.operation_failure));
                                return;
                            }
                            switch (res.dm_error) {
                                case 403:  //昵称含有非法字符
                                    DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.userhome_nickname_format_error));
                                    return;
                                case 1401://昵称已存在
                                    DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.userhome_nickname_exists));
                                    return;
                                case 982://昵称输入超过长度
                                    DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.userhome_input_maxcount_tip3));
                                    return;
                                default:
                                    String msg = AppUtils.getErrorMessage(res.dm_error);
                                    if (StringUtils.isEmpty(msg)) {
                                        msg = StringUtils.getString(R.string.operation_failure);
                                    }
                                    ToastHelper.show(msg);
                                    return;
                            }
                        }

                        // Same success path as the description edit: update the cached user,
                        // persist it, and send 50103 to rebind.
                        UserModel umodel = UserManager.getInstance().getUser();
                        InKeLog.logInfo("UserInfoEditView", "changeNickname:nick_name:" + nickname);
                        if (umodel != null) {
                            umodel.nick = nickname;
                        }

                        UserManager.getInstance().saveUser();

                        MessageCenter.getInstance().sendMessage(50103, 0, 0, null);
                        AppUtils.dismissDialog(dialog);
                    }

                    // Only logs the failure. Unlike the description edit, no toast is shown, and
                    // the dialog is already closed.
                    @Override
                    public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {

                        InKeLog.logInfo("UserInfoEditView", "changeNickname:responseString:" + responseString + "throwable:" + arg3);

                    }
                }, nickname, -1, null, -1, null,
                        null, null, null, null, null, null);

            }
        };


        // Prefilled with the trimmed nickname shown on screen. The 16 passed here matches the
        // upper width bound that onSave checks.
        DialogUtils.showInputDialog(getContext(), StringUtils.getString(R.string.userhome_update_nickname), 16, nicknameText.getText().toString().trim(), StringUtils.getString(R.string.userhome_input_maxcount_tip2), 1, listener);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Casts the context to IngKeeBaseActivity, so this view must be hosted by one.
            case R.id.back:
                ((IngKeeBaseActivity) getContext()).onBackPressed();
                break;
            // Every edit action below is ignored until bindUser has set userModel.
            case R.id.portrait_edit:
                if (userModel != null) {
                    new UserPortraitGetDialog(getContext()).show();
                }
                break;
            case R.id.nickname_edit:
                if (userModel != null) {
                    showNicknameDialog();
                }
                break;
            case R.id.user_id:
                if (userModel != null) {
                    // Copies the numeric user id through AppUtils, which also shows a toast.
                    AppUtils.copyTextWithToast(getContext(), String.valueOf(userModel.id));
                }
                break;
            case R.id.description_edit:
                if (userModel != null) {
                    showDescriptionDialog();
                }
                break;
        }
    }

    /*
     * 父类回调定义
     */
    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        // Removes every listener registered in onShow, then clears the static flag.
        unregisterListeners();
        isVisible = false;
    }

    /**
     * EventBus delivers PortraitEvent posts here on the main thread, by its method-name
     * convention; onShow also calls this method directly. Storing the path in the tag is what
     * tells loadPortrait to keep the local image.
     */
    public void onEventMainThread(PortraitEvent event) {
        ImageLoader.displayImage(portraitView, event.getPath(), ImageRequest.ImageType.DEFAULT);
        portraitView.setTag(event.getPath());
    }

}
