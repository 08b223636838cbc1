package com.quavatro.ingkee.v1.chat.ui.personal.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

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
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.common.http.FileUploader;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.common.util.DialogUtil;
import com.quavatro.ingkee.common.util.CommonUtil;
import com.quavatro.ingkee.common.util.StringUtil;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.db.DbManager;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.ui.personal.dialog.LoginTakePhotoDialog;
import com.quavatro.ingkee.v1.core.image.ImageHelper;
import com.quavatro.ingkee.v1.core.image.ImageUrlHelper;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.logic.ImageUploader;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.ui.view.user.PortraitEvent;
import com.quavatro.ingkee.v1.ui.view.user.callback.UploadPortraitListener;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.http.Header;

public class PhoneInfoEditView extends IngKeeBaseView implements
        OnClickListener, OnCheckedChangeListener{

    /**
     * Holds 1 for male and 0 for female; it means something only once sexChecked is true, because
     * 0 is also the default.
     */
    private int sex;
    private EditText nickEdit;
    private RadioGroup sexGroup;
    /**
     * Confirm is refused until one of the sex radio buttons has been chosen.
     */
    private boolean sexChecked = false;
    private Button confirmButton;

    private UserModel user = null;

    private SimpleDraweeView portraitView;
    // 更新用户资料成功
    private MessageListener userInfoListener = new MessageListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            // On message 50103 the current user is re-read from UserManager and its portrait
            // reloaded; the message arguments are only logged.
            InKeLog.logInfo("PhoneInfoEditView", "updateUserInfoComplete:" + "what:" + what
                    + "arg1:" + arg1 + "arg2:" + arg2 + "dataobj:" + dataobj);
            InKeLog.logInfo("PhoneInfoEditView", "updateUserInfoComplete:getUser():" + UserManager.getInstance().getUser());
            refreshUser(UserManager.getInstance().getUser());
        }
    };

    // 头像裁剪完成
    private MessageListener portraitCropListener = new MessageListener() {

        @Override
        public void handleMessage(int arg0, int arg1, int arg2, Object arg3) {
            // arg3 must be the cropped file's path; a null here makes new File throw
            // NullPointerException.
            String portraitSavePath = (String) arg3;
            InKeLog.logInfo("PhoneInfoEditView", "头像裁剪完成");

            File imageFileOfCommon = new File(portraitSavePath);
            if (!imageFileOfCommon.exists()) {
                ToastHelper.show(StringUtil.getString(
                        R.string.userhome_pic_noexsists));
                return;
            }

            // The copy is named by the current time in milliseconds, so repeated crops get
            // distinct cache files.
            File fileForSave = new File(AppConfig3.IMAGE_CACHE_PATH + String
                    .valueOf(System.currentTimeMillis()) + ".jpg");
            Log.i("abc", "fileForSave edit= "+fileForSave);
            ImageHelper.saveImage(imageFileOfCommon, fileForSave);
            String newImageFilePath = "file://" + fileForSave.getAbsolutePath();

            PortraitEvent portraitEvent = new PortraitEvent(newImageFilePath);
            EventBus.getDefault().post(portraitEvent);

            FileUploader.ProgressListener progressListener = new FileUploader.ProgressListener() {

                @Override
                public void onProgress(int progress) {
                    InKeLog.logInfo("PhoneInfoEditView", "progressListener:progress:" + progress);
                }
            };
            InKeLog.logInfo("PhoneInfoEditView", "portraitCropFinishListener:portraitSavePath:"
                    + portraitSavePath);
            // The upload sends the original crop path, not the cached copy, and the listener is
            // given that same path before the upload starts.
            uploadListener.setFilePath(portraitSavePath);
            ImageUploader.uploadFile(portraitSavePath, uploadListener,
                    progressListener);
        }
    };

    // 更新用户头像
    private MessageListener portraitUpdateListener = new MessageListener() {

        @Override
        public void handleMessage(int what, int errorCode, int arg2, Object dataObj) {
            InKeLog.logInfo("PhoneInfoEditView", "更新用户头像:" + "errorCode:" + errorCode);
            // An errorCode of zero means success, and the portrait is reloaded from UserManager's
            // current user; any other value shows a failure toast.
            if (errorCode == 0) { // 头像更新成功
                loadPortrait(UserManager.getInstance().getUser().portrait);
            } else {
                ToastHelper.show(StringUtil.getString(
                        R.string.userhome_update_portrait_fail));
            }
        }
    };
    private UploadPortraitListener uploadListener;

    public PhoneInfoEditView(Context context) {
        super(context);
    }

    public PhoneInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Subscribes this view to EventBus for PortraitEvent and to three MessageCenter codes;
     * unregisterListeners removes exactly these.
     */
    private void registerListeners() {
        EventBus.getDefault().register(this);
        MessageCenter.getInstance().addListener(50103, userInfoListener);
        MessageCenter.getInstance().addListener(2070, portraitCropListener);
        MessageCenter.getInstance().addListener(1011, portraitUpdateListener);
    }

    private void refreshUser(UserModel user) {
        // A null user is ignored, which leaves the current portrait and the stored user unchanged.
        if (user == null) {
            return;
        }
        this.user = user;

        loadPortrait(user.portrait);
    }

    private void loadPortrait(String imagePath) {
        // A null or empty path shows a bundled placeholder and clears the tag, so the next
        // non-empty path is loaded from the network again.
        if (TextUtils.isEmpty(imagePath)) {
            portraitView.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837675"));
            portraitView.setTag(null);
        } else {
            String imageUriFromTag = (String) portraitView.getTag();
            imageUriFromTag = imageUriFromTag == null ? "" : imageUriFromTag;
            Log.i("abc","imageUriFromTag=="+imageUriFromTag);
            // Asks ImageUrlHelper for a 200×200 variant of the portrait URL.
            String url = ImageUrlHelper.getResizedUrl(imagePath, 200, 200);
            if (!imageUriFromTag.startsWith("file://")) {
                ImageHelper.displayImage(portraitView, url,ImageRequest.ImageType.DEFAULT);
            } else {
                Log.i("abc","imageSavePath== return startsWith( file:// )");
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                if (!imagePipeline.isInBitmapMemoryCache(Uri.parse(url))) {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setImageType(ImageRequest.ImageType.DEFAULT).build();
                    imagePipeline.prefetchToBitmapCache(request, null);
                }
            }
        }
    }

    private void unregisterListeners() {
        EventBus.getDefault().unregister(this);

        MessageCenter.getInstance().removeListener(50103, userInfoListener);
        MessageCenter.getInstance().removeListener(2070, portraitCropListener);
        MessageCenter.getInstance().removeListener(1011, portraitUpdateListener);
    }

    private void logout(){
        // Calls that ClickThrottle judges too rapid are dropped.
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        // Switches the database name, resets chat state, broadcasts message 1001, opens the main
        // page and finishes the host, whose context must be an Activity for the cast.
        DbManager.getInstance().updateDbName();
        ModelLocator.getChatController().resetChat();
        MessageCenter.getInstance().sendMessage(1001, 0, 0, null);

        Navigator.openMainPageFromLogin(getContext());
        ((Activity) getContext()).finish();
    }

    @Override
    public void onShow() {
        super.onShow();

        // The views exist only after this inflation, and the click and message handlers rely on
        // onShow having run first.
        setContentView(R.layout.phone_info_edit);

        portraitView = (SimpleDraweeView) findViewById(R.id.phone_edit_photo);
        portraitView.setOnClickListener(this);

        nickEdit = (EditText) findViewById(R.id.phone_login_edit_nick);
        sexGroup = (RadioGroup) findViewById(R.id.phone_login_sex);
        sexGroup.setOnCheckedChangeListener(this);
        confirmButton = (Button) findViewById(R.id.phone_login_edit_confirm);
        confirmButton.setOnClickListener(this);

        // uploadListener is created before the listeners are registered, so the crop handler never
        // finds it unset.
        uploadListener = new UploadPortraitListener(getContext(), false);
        registerListeners();
    }

    @Override
    @Instrumented
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        VdsAgent.onCheckedChanged(this, group, checkedId);

        // Any other id leaves both sex and sexChecked unchanged.
        switch (checkedId) {
        case R.id.phone_login_sex_male:
            sexChecked = true;
            sex = 1;
            break;
        case R.id.phone_login_sex_female:
            sexChecked = true;
            sex = 0;
            break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
        case R.id.phone_edit_photo:
            LoginTakePhotoDialog takePhotoDialog = new LoginTakePhotoDialog(getContext());
            takePhotoDialog.show();
            break;
        case R.id.phone_login_edit_confirm:// 修改昵称和性别
            // Disabling the button blocks a second submission; it is re-enabled on each early
            // return and in both response callbacks.
            confirmButton.setEnabled(false);

            if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                confirmButton.setEnabled(true);
                ToastHelper
                        .show(getContext().getResources().getString(R.string.network_no_avaliable_check));
                return;
            }

            // The nickname is trimmed, so one made only of spaces counts as empty.
            String name = nickEdit.getText().toString().trim();

            if (TextUtils.isEmpty(name)) {
                confirmButton.setEnabled(true);
                ToastHelper.show("昵称不能为空");
                return;
            }

            if (!sexChecked) {
                confirmButton.setEnabled(true);
                ToastHelper.show("必须选择性别");
                return;
            }

            // This handler processes the server reply; the request sent below carries only the
            // name and sex, with null or -1 for the other fields.
            TextHttpResponseHandler notifyUser = new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        String response) {
                    InKeLog.logInfo("PhoneInfoEditView", "phone_login_edit_confirm:onSuccess:responseString:"
                            + response);
                    // A reply that parses to null gets a generic failure toast; dm_error 0 counts
                    // as success.
                    BaseModel model = GsonHelper.fromJson(response, BaseModel.class);
                    boolean isSuccess = false;
                    if (model != null && model.dm_error == 0) {
                        isSuccess = true;
                    }
                    if (isSuccess) { // 修改用户资料网络请求成功
                        // Success leaves through logout, which finishes the activity; the button
                        // is still re-enabled below.
                        logout();
                    } else if (model == null) {
                        ToastHelper.show(StringUtil.getString(
                                R.string.operation_failure));
                    } else {
                        switch (model.dm_error) {
                        case 403: // 昵称违规
                            DialogUtil.showOneButtonTip(
                                    getContext(),
                                    StringUtil.getString(R.string.userhome_nickname_format_error));
                            break;
                        case 1401: // 昵称已经存在
                            DialogUtil.showOneButtonTip(getContext(), StringUtil.getString(
                                    R.string.userhome_nickname_exists));
                            break;
                        case 982: // 输入超过最大字数限制
                            DialogUtil.showOneButtonTip(getContext(), StringUtil.getString(
                                    R.string.userhome_input_maxcount_tip3));
                            break;
                        // For any other code a message is looked up through CommonUtil, falling
                        // back to the generic failure text when that message is empty.
                        default: {
                            String dmErrorStr = CommonUtil
                                    .getErrorMessage(model.dm_error);
                            if (StringUtil.isEmpty(dmErrorStr)) {
                                dmErrorStr = StringUtil.getString(
                                        R.string.operation_failure);
                            }
                            ToastHelper.show(dmErrorStr);
                        }
                            break;
                        }
                    }
                    confirmButton.setEnabled(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable) {
                    // On failure the button is only re-enabled and the error logged; the user is
                    // shown no message.
                    confirmButton.setEnabled(true);
                    InKeLog.logInfo("PhoneInfoEditView", "changeNickname:" + "responseString:"
                            + responseString + "throwable:" + throwable);
                }
            };

            // 修改用户资料网络请求
            UserInfoController.updateUserInfo(notifyUser, name, sex, null, -1, null, null, null);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registrations made in onShow.
        unregisterListeners();
    }

    /**
     * 接收头像更新事件
     */
    public void onEventMainThread(PortraitEvent event) {
        // Shows the local copy at once and stores its path in the tag, so loadPortrait keeps it
        // instead of reloading from the network.
        ImageHelper.displayLocalImage(portraitView, event.getPath(), ImageRequest.ImageType.DEFAULT);
        portraitView.setTag(event.getPath());
    }

    /**
     * 点击空白隐藏键盘
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Every intercepted touch tries to hide the keyboard. Exceptions, including a failed
            // Activity cast, are printed and ignored, and the event then passes on through the
            // normal interception.
            CommonUtil.hideKeyboardFromWindow((Activity) getContext(), this.getWindowToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onInterceptTouchEvent(ev);
    }

}
