/*
 * Uploads a local file to the image-upload endpoint through the shared FileUploader instance.
 * Progress goes to the given listener and the server reply to the given text handler.
 */
package com.quavatro.ingkee.v1.core.logic;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.FileUploader;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.config.ConfigUrl;

public class ImageUploader
{
    public static final String TAG = ImageUploader.class.getSimpleName();

    public static void uploadFile(String filePath, TextHttpResponseHandler handler, FileUploader.ProgressListener progressListener)
    {

        String uploadUrl = ConfigUrl.IMAGE_UPLOAD.getUrl();

        InKeLog.logInfo(TAG, "uploadFile:uploadUrl:" + uploadUrl + "filePath:" + filePath);

        // The listener is set on the shared instance before upload is called, so the upload that
        // follows reports through it.
        FileUploader.getInstance().setProgressListener(progressListener);

        FileUploader.getInstance().upload(handler, uploadUrl, filePath);
    }
}
