/*
 * Handles the HTTP response of a portrait upload. onStart can show a loading dialog. onSuccess
 * checks the JSON result, moves the uploaded file to the cache path for the returned URL and
 * updates the user's portrait. Both failure paths dismiss the dialog, show a toast and post
 * retryTask. setFilePath has to be called before a successful response arrives. The Handler is
 * static and shared by all instances, while the dialog, file path and retry count belong to one
 * instance.
 */
package com.quavatro.ingkee.v1.ui.view.user.callback;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.bitmap.cache.ImageFileSpec;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.LoadingDialog;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPortraitListener extends TextHttpResponseHandler
{
    private Context        context;
    private boolean        showLoading  = true;
    private String         filePath;
    private static Handler handler      = new Handler();
    private LoadingDialog  loadingDialog;
    private Runnable retryTask = new Runnable()
    {
        // Never reset, so it counts runs across every failure handled by this instance.
        private int    retryCount     = 0;
        
        @Override
        public void run()
        {
            // The count starts at 0, so the first three runs raise it to 1, 2 and 3 and repost
            // after 1000 ms. The fourth run sees 3 and stops, and any later failure stops on its
            // first run.
            if (retryCount >= 3)
            {
                handler.removeCallbacks(retryTask);
                return;
            }
            retryCount++;
            InKeLog.logInfo("UploadPortraitListener", "uploadImgRetryTask:mRetryCount:" + retryCount);
            handler.postDelayed(this, 1000);
        }
    };
    
    public UploadPortraitListener(Context context)
    {
        this.context = context;
    }
    
    public UploadPortraitListener(Context context, boolean showLoading)
    {
        this.context = context;
        this.showLoading = showLoading;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString)
    {
        InKeLog.logInfo("UploadPortraitListener", "onSuccess:responseString:" + responseString);
        JSONObject json = null;
        try
        {
            json = new JSONObject(responseString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // A body that is not JSON leaves json null and takes the failure branch. optInt returns 0
        // when dm_error is missing, so a JSON body without that key counts as success.
        if (json != null && json.optInt("dm_error") == 0)
        {
            try
            {
                handler.removeCallbacks(retryTask);
                String url = json.optString("url");
                if (!StringUtils.isEmpty(url))
                {
                    // Renames the uploaded file to the cache path for the returned URL. A null
                    // filePath makes new File throw, and the catch below then still dismisses the
                    // dialog.
                    File f = new File(new ImageFileSpec(url, 10, 2, true).getPath());
                    new File(filePath).renameTo(f);
                    UserInfoController.updateUserPortrait(context, url, null, null, false);
                }
                if (showLoading)
                {
                    AppUtils.dismissDialog(loadingDialog);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (showLoading)
                {
                    AppUtils.dismissDialog(loadingDialog);
                }
            }
        }
        else
        {
            InKeLog.logInfo("UploadPortraitListener", "onResult:上传失败");
            if (showLoading)
            {
                AppUtils.dismissDialog(loadingDialog);
            }
            ToastHelper.show(StringUtils.getString(R.string.account_upload_fail));
            handler.postDelayed(retryTask, 1000);
        }
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
        // Network or HTTP errors take the same path as a rejected response: dismiss the dialog,
        // show a toast and schedule retryTask.
        InKeLog.logInfo("UploadPortraitListener", "onFailure:responseString:" + responseString + "throwable:" + throwable);
        if (showLoading)
        {
            AppUtils.dismissDialog(loadingDialog);
        }
        ToastHelper.show(StringUtils.getString(R.string.account_upload_fail));
        handler.postDelayed(retryTask, 1000);
    }
    
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
    
    @Override
    public void onStart()
    {
        InKeLog.logInfo("UploadPortraitListener", "onStart");
        if (showLoading)
        {
            // Created once per listener and reused if the same instance handles later requests.
            if (loadingDialog == null)
            {
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.setMessage(StringUtils.getString(R.string.account_uploading_image));
            loadingDialog.show();
            InKeLog.logInfo("UserHomeHeadBaseView", "onPreRequest:loadingDialog.show:loadingDialog:" + loadingDialog);
        }
        
    }
    
}
