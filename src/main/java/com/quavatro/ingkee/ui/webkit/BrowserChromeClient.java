/*
 * Connects a WebView's browser-side events to the app. Progress and window close go to a
 * WebShareCallback, JavaScript alert and confirm become app dialogs, console output is logged, and
 * page file uploads are served. An upload request stores its pending callback and launches a
 * chooser for result with request code 4. The pending callback is the Uri[] one from
 * onShowFileChooser or the single-Uri one from openFileChooser, and the launch needs a context
 * that is an Activity. The hosting activity must forward its results to onActivityResult, which
 * turns them into URIs, falls back to the camera photo at photoPath, hands them to the pending
 * callback and clears it.
 */
package com.quavatro.ingkee.ui.webkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;
import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton;

import java.io.File;

public class BrowserChromeClient extends WebChromeClient {

    private static final String TAG = BrowserChromeClient.class.getSimpleName();

    private Context context;
    private WebShareCallback callback;

    /**
     * Target file of the most recent camera intent, rebuilt on every chooser launch and read on an
     * OK result that carries no URI. It is null until the first launch.
     */
    private String photoPath;

    /**
     * Pending upload callbacks. Each is set by a chooser request and reset to null once it has
     * received a value, so a repeated result for the same request is ignored.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public BrowserChromeClient(Context context, WebShareCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * Builds an image-capture intent that writes to a new file in a browser-photos folder under
     * the public DCIM directory, and records that path in photoPath. For a clock value of 123456
     * the path ends in browser-photos/123456.jpg.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath()
                + File.separator + "browser-photos");
        // The mkdirs result is not checked; it returns false when the folder already exists.
        cameraDataDir.mkdirs();
        photoPath = cameraDataDir.getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(photoPath)));
        return cameraIntent;
    }

    /**
     * Only the initial intents are set here; the caller supplies EXTRA_INTENT, the chooser's main
     * target.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera, camcorder and sound
        // recorder where available.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Building the camera intent here also resets photoPath, so each launch gets its own photo
        // file.
        Intent chooser = createChooserIntent(createCameraIntent(),
                createCamcorderIntent(), createSoundRecorderIntent());
        // The content picker accepts any MIME type, and the camera, camcorder and recorder intents
        // are offered beside it.
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * Array-callback half of result handling, reached from onActivityResult while
     * uploadMessageAboveL is pending. Results stay null on a non-OK result, and null is delivered
     * as an empty choice.
     */
    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (context == null) {
            return;
        }
        if (requestCode != 4 || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // One URI per ClipData item, for pickers that return several selections.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A data string, when present, replaces any ClipData results with a single-element
                // array.
                if (dataString != null)
                    results = new Uri[] { Uri.parse(dataString) };
            }
            if (results == null) {
                // An OK result with no URI means the camera saved to the EXTRA_OUTPUT path.
                File cameraFile = new File(photoPath);
                if (cameraFile.exists()) {
                    Uri uri = Uri.fromFile(cameraFile);
                    results = new Uri[] { uri };
                    // Asks the media scanner to index the new photo in the media store.
                    context.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            }
        }
        // Delivered once, then cleared so a later result for request code 4 does nothing here.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Launches only when the context is an Activity; otherwise nothing starts and the pending
     * callback stays set. If launching throws, for example when no app can handle the chooser,
     * both pending callbacks receive null and are cleared so the page's request ends.
     */
    private void startCameraActivity() {
        try {
            if(context != null && context instanceof Activity){
                Activity activity = (Activity)context;
                activity.startActivityForResult(createDefaultOpenableIntent(), 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }
    }

    /**
     * Must be called by the host activity with its result arguments, and acts only on request code
     * 4 while a callback is pending. The single URI comes from getData on an OK result or, failing
     * that, from the camera file at photoPath. When no array callback is pending, the single-Uri
     * callback gets that URI. Otherwise handling passes to onActivityResultAboveL, which derives
     * its own results from the intent. Any exception is printed and swallowed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (context == null) {
                return;
            }
            if (requestCode != 4 || (uploadMessage == null && uploadMessageAboveL == null))
                return;
            Uri result = null;
            if (intent != null) {
                if (resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
            }

            // An OK result with no URI means the camera wrote to photoPath.
            if (result == null
                    && resultCode == Activity.RESULT_OK) {
                File cameraFile = new File(photoPath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile); context.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }

            // With no array callback pending, the legacy callback gets the URI built above and is
            // then cleared.
            if(uploadMessageAboveL == null){
                if(uploadMessage != null){
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                return;
            }
            onActivityResultAboveL(requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies the host through onFinish before the default handling runs.
     */
    @Override
    public void onCloseWindow(WebView window) {
        if(callback != null){
            callback.onFinish();
        }
        super.onCloseWindow(window);
    }

    /**
     * Logs the message with its source and line, then returns the superclass result so the default
     * handling is unchanged.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        if(cm != null){
            String message = cm.message();
            int lineNumber = cm.lineNumber();
            String sourceId = cm.sourceId();
            String msg = cm.message();
            InKeLog.logDebug(TAG , "onConsoleMessage() ***" + String.format("[%s] sourceID: %s lineNumber: %d message: %s",msg,sourceId,lineNumber,message));
        }
        return super.onConsoleMessage(cm);
    }

    /**
     * Returning true tells the WebView the app shows the dialog. The script stays paused until
     * result.confirm() runs, which happens only when the dialog's button is clicked.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        DialogUtils.showJsAlertDialog(context, message, new TipDialogOneButton.TipDialogOneButtonListener() {
            @Override
            public void onClick(Dialog mAlertDialog) {
                result.confirm();
                mAlertDialog.dismiss();
            }
        });
        return true;
    }

    /**
     * Only the confirm button resolves JavaScript confirm() to true. Dismissing or cancelling the
     * dialog both call result.cancel(), which yields false.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        DialogUtils.showJsConfirmDialog(context, StringUtils.getString(R.string.global_tip), message, new InKeJsConfirmDialog.ConfirmCallback() {
            @Override
            public void onDismiss(TipDialog mDialog) {
                result.cancel();
                mDialog.dismiss();
            }

            @Override
            public void onConfirm(TipDialog mDialog) {
                result.confirm();
                mDialog.dismiss();
            }

            @Override
            public void onCancel(TipDialog mDialog) {
                result.cancel();
                mDialog.dismiss();
            }
        });
        return true;
    }

    /**
     * Progress runs from 0 to 100 and is passed to the callback unchanged.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Log.e(TAG, "onProgressChanged......." + newProgress);
        if(callback != null){
            callback.onProgressChanged(newProgress);
        }
    }

    /**
     * Left empty; the title reaches the callback from ShareWebViewClient.onPageFinished through
     * view.getTitle().
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        Log.e(TAG, "onReceivedTouchIconUrl......."+ url +","+ precomposed);
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    // 5.0或者以上用这个回调
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.d(TAG, "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
        // Returning true takes ownership of filePathCallback. It must later receive a value
        // through onActivityResult or through the failure path of startCameraActivity.
        uploadMessageAboveL = filePathCallback;
        startCameraActivity();

        return true;
    }

    /**
     * Not overrides; each of these overloads fills its missing arguments with empty strings and
     * ends in the three-argument form.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg)");
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        Log.d(TAG, "openFileChoose( ValueCallback uploadMsg, String acceptType )");
        openFileChooser(uploadMsg, acceptType, "");
    }

    // 5.0以下用这个回调
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
        // acceptType and capture are not used, so the same chooser opens for every request.
        this.uploadMessage = uploadMsg;
        startCameraActivity();
    }
}
