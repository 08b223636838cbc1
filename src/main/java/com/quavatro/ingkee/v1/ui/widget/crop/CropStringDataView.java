/*
 * Crop screen variant that loads its image from a URL given through setImageUrl, which must be
 * called before onLoadFinished. That method clears the crop view and starts an AsyncTask.
 * onPreExecute disables save and shows a cancelable loading dialog. The background step reads the
 * cached file or downloads into a temp file, decodes the data and caches the bytes. onPostExecute
 * then re-enables save, closes the dialog and shows either the bitmap or a failure toast.
 */
package com.quavatro.ingkee.v1.ui.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.bitmap.cache.ImageFileSpec;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CropStringDataView extends CropBaseView {

    private String imageUrl;

    public CropStringDataView(Context context) {
        super(context);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();

        cropImageView.setBitmap((Bitmap) null, true);
        ImageFileSpec spec = new ImageFileSpec(imageUrl, 10, 3);
        ImageLoadTask task = new ImageLoadTask();
        task.execute(spec);
    }

    private class ImageLoadTask extends AsyncTask<ImageFileSpec, Integer, Bitmap> {
        /**
         * Created in onPreExecute and dismissed in showResult, both on the UI thread.
         */
        private LoadingDialog progressDialog;

        /**
         * Copies the response body one byte at a time through 8 KB buffers into outputStream.
         * After each byte it publishes bytes read times 100 divided by the declared content
         * length; for example, 2,000 of 8,000 bytes gives 25. Returns false for an empty URL or on
         * any IOException, and true once the stream ends.
         */
        private boolean downloadTo(String url, OutputStream outputStream) {
            if (StringUtils.isEmpty(url)) {
                return false;
            }
            HttpURLConnection connection = null;
            BufferedInputStream inputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                URL finalURL = new URL(url);
                connection = (HttpURLConnection) finalURL.openConnection();

                int length = connection.getContentLength();

                inputStream = new BufferedInputStream(connection.getInputStream(), 8 * 1024);
                bufferedOutputStream = new BufferedOutputStream(outputStream, 8 * 1024);
                int b = 0, total = 0;
                while ((b = inputStream.read()) != -1) {
                    total++;
                    bufferedOutputStream.write(b);
                    int percent = total * 100 / length;
                    this.publishProgress(percent);
                }
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // Cleanup runs whether or not the copy finished; closing the buffered wrapper also
                // closes the caller's stream.
                if (connection != null) {
                    connection.disconnect();
                }
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * Tries the cache file first, and a missing or undecodable file falls through to a
         * download into a sibling .tmp file. That file is read fully into memory and decoded, and
         * the bytes are written to the cache path only if they decode, so this method never caches
         * bytes it could not decode. The temp file is deleted in finally on every path, and any
         * Exception or Error returns null.
         */
        protected Bitmap loadBitmap(ImageFileSpec... params) {
            ImageFileSpec imageFileSpec = params[0];
            File cacheFile = new File(imageFileSpec.getCachePath());
            Bitmap result = null;
            if (cacheFile.exists()) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(cacheFile);
                    result = BitmapFactory.decodeStream(fileInputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                } finally {
                    AppUtils2.close(fileInputStream);
                }
            }
            if (result != null) {//如果缓存有则直接返回
                return result;
            }
            //处理没有缓存的情况
            File tmpFile = new File(imageFileSpec.getCachePath() + ".tmp");
            try {
                tmpFile.createNewFile();
                FileOutputStream tmpOutputStream = new FileOutputStream(tmpFile);
                boolean downloadResult = downloadTo(imageFileSpec.getUrl(), tmpOutputStream);
                tmpOutputStream.close();
                if (downloadResult) {
                    FileInputStream tmpInput = new FileInputStream(tmpFile);
                    byte[] buffer = new byte[1024 * 8];
                    ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
                    int count = 0;
                    while ((count = tmpInput.read(buffer)) != -1) {
                        outputSteam.write(buffer, 0, count);
                    }
                    outputSteam.flush();
                    byte[] byte_data = outputSteam.toByteArray();
                    outputSteam.close();
                    tmpInput.close();
                    tmpOutputStream.close();
                    if (byte_data != null) {
                        result = BitmapFactory.decodeByteArray(byte_data, 0, byte_data.length);//这里可以吧所有的图片读成byte数组，这样清晰度使用原图
                        if (result != null) {
                            AppUtils.writeFile(new File(imageFileSpec.getCachePath()), byte_data);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            } catch (Error e) {
                result = null;
            } finally {
                tmpFile.delete();
            }
            return result;
        }

        /**
         * Runs on the UI thread from onPostExecute; save is re-enabled even when loading failed.
         */
        protected void showResult(Bitmap result) {
            super.onPostExecute(result);
            saveButton.setEnabled(true);
            AppUtils.dismissDialog(progressDialog);
            if (result == null) {
                ToastHelper.show(StringUtils.getString(R.string.tip_base_image_getting_failed));
                return;
            }
            cropImageView.setBitmap(result, true);
        }

        @Override
        protected Bitmap doInBackground(ImageFileSpec... params) {
            return this.loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            this.showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            saveButton.setEnabled(false);
            progressDialog = new LoadingDialog(getContext());
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

    }
}
