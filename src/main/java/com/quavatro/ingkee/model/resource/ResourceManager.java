/*
 * Keeps a map from resource id to icon name, backed by icon files in a local resource directory;
 * subclasses supply the config asset, zip asset, directory and config URL. load validates those
 * four values, unpacks the bundled zip when the directory is missing or empty, and fills iconUrls
 * from cached or bundled config. preload fetches a fresh resource list, refreshes iconUrls,
 * downloads any icon not yet on disk and posts the parsed list on the event bus. showIcon reads
 * iconUrls, so ids only resolve after load or a completed preload.
 */
package com.quavatro.ingkee.model.resource;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.cache.DataCache;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.ObjectRunnable;
import com.quavatro.ingkee.common.task.ThreadPoolManager;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.chat.ui.room.model.Resource;
import com.quavatro.ingkee.v1.chat.ui.room.model.RootResource;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

public abstract class ResourceManager {
    private final static String TAG = ResourceManager.class.getSimpleName();

    /**
     * These four fields are set only by initConfig, so they stay null until load has run;
     * cacheIcon and showIcon build paths from resFileDir.
     */
    private String zipFileName;
    private String configFileName;
    private String resFileDir;
    private String configUrl;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps resource id to icon name; it is filled by loadIcons and by the preload response, and a
     * repeated id keeps the last icon put.
     */
    private SparseArray<String> iconUrls = new SparseArray<>();
    
    private Runnable requestTask = new Runnable() {
        @Override
        public void run() {
            // The request URL comes from DataCache.getTagResRequest, not from the configUrl field.
            RequestParams params = DataCache.getTagResRequest();
            InKeLog.logInfo(TAG, "requestResourceTask:realurl:" + params.getUrl());
            HttpClientUtil.getWithDns(params.getUrl(), resourceHandler);
        }
    };

    private TextHttpResponseHandler resourceHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "requestResourceHandler:onSuccess:responseString:" + responseString);
            if (!TextUtils.isEmpty(responseString)) {
                RootResource resource = GsonHelper.fromJson(responseString, RootResource.class);
                // A missing body, a failed parse or a nonzero dm_error leaves iconUrls and the
                // disk untouched and posts no event.
                if (resource == null || resource.dm_error != 0) return;
                List<Resource> iconResources = resource.resources;
                InKeLog.logInfo(TAG, "requestResourceHandler:iconResources:" + resource.resources);
                if (AppUtils.isListEmpty(iconResources)) return;
                // Both loops skip null entries, ids below 1 and empty icons; every mapping is
                // recorded before any download starts.
                for (Resource iconResource : iconResources) {
                    if (iconResource == null || iconResource.id < 1 || StringUtils.isEmpty(iconResource.icon))
                        continue;
                    iconUrls.put(iconResource.id, iconResource.icon);
                }
                for (Resource iconResource : iconResources) {
                    if (iconResource == null || iconResource.id < 1 || StringUtils.isEmpty(iconResource.icon))
                        continue;
                    cacheIcon(iconResource);
                }

                // Hands the whole RootResource to event bus subscribers once icons are mapped and
                // their downloads started, not when the downloads finish.
                ThreadPoolManager.getInstance().execute(new ResourceEvent(resource));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "preloadTagResHandler:responseString:" + responseString + "throwable:" + throwable);
        }
    };

    /**
     * Wraps the data in an ObjectRunnable so the event post runs on the thread pool.
     */
    private class ResourceEvent extends ObjectRunnable {
        public ResourceEvent(Object data) {
            super(data);
        }

        @Override
        public void execute() {
            AppUtils2.postEvent(AppUtils2.getEventBus(), data);
        }
    }

    private String resolveName(String icon) {
        return icon;
    }

    /**
     * Downloads one icon into resFileDir only when the built URL is non-empty, the target resolves
     * inside resFileDir and no file exists there yet. The download runs on its own thread, and
     * failures are only logged.
     */
    private void cacheIcon(Resource iconResource) {
        final String cachePath = getIconCachePath(iconResource.icon);
        if (TextUtils.isEmpty(cachePath)) {
            return;
        }
        final String filePath = getResFilePath(iconResource.icon);
        InKeLog.logInfo(TAG, "getBitmapFromUrl:filePath:" + filePath);
        final File pathFile = new File(filePath);
        InKeLog.logInfo(TAG, "getBitmapFromUrl:pathFile:" + pathFile);
        // Guards against icon names such as ../x.png that would resolve outside the resource
        // directory.
        if (!isInsideDir(resFileDir, pathFile)) {
            InKeLog.logInfo(TAG, "getBitmapFromUrl:path outside resource dir:" + pathFile);
            return;
        }
        if (pathFile != null && pathFile.exists()) {
            InKeLog.logInfo(TAG, "getBitmapFromUrl:文件已经存在" + pathFile.getAbsolutePath());
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    downloadFile(cachePath, pathFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    InKeLog.logInfo(TAG, "getBitmapFromUrlWithId:ex:" + e.toString());
                }
            }
        }.start();
    }

    /**
     * 从assets目录中复制整个文件夹内容
     *
     * @param filePath assets下的资源包名.zip
     * @param localpath 目标路径
     */
    private void unzipAssets(String filePath, String localpath, boolean update) throws IOException {
        /**
         * 先创建文件夹
         */
        File file = new File(localpath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Each entry is checked against localpath before anything is written, and entries that
        // resolve outside it are skipped.
        ZipInputStream zin = new ZipInputStream(InKeApplication.getInstance().getAssets().open(filePath));
        try {
        ZipEntry ze = zin.getNextEntry();
        // One 1 MB buffer is reused for every entry.
        byte [] buffer = new byte[1024 * 1024];

        while (ze != null){

            if (!isInsideDir(localpath, new File(localpath + File.separator + ze.getName()))) {
                ze = zin.getNextEntry();
                continue;
            }

            if(ze.isDirectory()){
                File rootFile = new File(localpath + File.separator + ze.getName());
                // With update false, an existing directory or file is kept, so unpacking only adds
                // what is missing.
                if(update || !rootFile.exists()) rootFile.mkdir();
            } else {
                File childFile = new File(localpath + File.separator + ze.getName());

                if (update || !childFile.exists()) {
                    childFile.createNewFile();

                    FileOutputStream foutput = new FileOutputStream(childFile);
                    try {
                        int readLen = 0;
                        // zin.read returns data for the current entry only and stops at its end,
                        // so this loop copies exactly one file.
                        while ((readLen = zin.read(buffer)) > 0){
                            foutput.write(buffer,0,readLen);
                        }
                    } finally {
                        foutput.close();
                    }
                }
            }
            ze = zin.getNextEntry();
        }

        } finally {
            zin.close();
        }

    }
    
    private String getResFilePath(String icon) {
        return resFileDir + File.separator + resolveName(icon);
    }

    /**
     * Compares canonical paths, so .. segments and doubled separators are resolved first. For
     * example, base /r/tag and file /r/tag/../x.png give /r/x.png, which fails the prefix test.
     * The base directory itself also fails, and any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    private String getIconCachePath(String icon) {
        return ImageUrlBuilder.buildUrl(icon);
    }
    
    /**
     * Caches the four subclass values and returns false at the first empty one, leaving the later
     * fields unset.
     */
    private boolean initConfig() {
        configFileName = getConfigFileName();
        if (StringUtils.isEmpty(configFileName)) {
            InKeLog.logDebug(TAG, "getConfigFileName() is empty");
            return false;
        }
        zipFileName = getZipFileName();
        if (StringUtils.isEmpty(zipFileName)) {
            InKeLog.logDebug(TAG, "getZipFileName() is empty");
            return false;
        }
        resFileDir = getResFileDir();
        if (StringUtils.isEmpty(resFileDir)) {
            InKeLog.logDebug(TAG, "getResFileDir() is empty");
            return false;
        }
        configUrl = getConfigUrl();
        if (StringUtils.isEmpty(configUrl)) {
            InKeLog.logDebug(TAG, "getConfigUrl() is empty");
            return false;
        }
        return true;
    }
    
    private void loadIcons() {
        RootResource resource = null;
        // The cached server list wins; the bundled asset config is read only when there is no
        // cached list with resources.
        resource = DataCache.getTagResource();
        if (resource == null || resource.resources == null) {
            InKeLog.logInfo(TAG, "DataCache.getHttpDnsConfig() is null");
            resource = DataCache.loadRootResourceFromAsset(configFileName);
        }
        if (resource != null && resource.resources != null && resource.resources.size() >= 0) {
            for (Resource iconResource : resource.resources) {
                if (iconResource == null || iconResource.id < 1 || StringUtils.isEmpty(iconResource.icon))
                    continue;
                iconUrls.put(iconResource.id, iconResource.icon);
            }
        }
    }
    
    /**
     * A missing path, a non-directory or a directory with no entries all count as empty and
     * trigger unpacking.
     */
    private boolean isResDirEmpty() {
        File resDir = new File(resFileDir);
        if (resDir == null || !resDir.exists() || !resDir.isDirectory()) {
            return true;
        }
        String[] list = resDir.list();
        return list == null || list.length < 1;
    }
    
    private boolean unzipResources() {
        try {
            // Passing false keeps files already present; any exception ends unpacking and becomes
            // false, which load ignores.
            unzipAssets(zipFileName, resFileDir, false);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    protected abstract String getConfigFileName();
    protected abstract String getZipFileName();
    protected abstract String getResFileDir();
    protected abstract String getConfigUrl();

    /**
     * Shows the icon mapped to id from its local file URI, and also passes ImageLoader the remote
     * URL built from the same icon name.
     */
    public void showIcon(SimpleDraweeView imageView, int id) {
        final String iconUrl = iconUrls.get(id);
        ImageLoader.display(imageView, "file://" + getResFilePath(iconUrl), getIconCachePath(iconUrl), ImageRequest.ImageType.DEFAULT);
    }
    
    /**
     * Streams the URL body into the file, overwriting it, with a 10 s connect timeout and a 20 s
     * read timeout. A 404 throws before the file is opened, and other error statuses make
     * getInputStream throw. If writing has begun when an exception occurs, the partial file is
     * deleted before the exception is rethrown.
     */
    public void downloadFile(String urlString, File filename) throws Exception {
        // Output stream to write file
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(20000);

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }

            // Read Server Response
            inputStream = urlConnection.getInputStream();

            // Open file and write data
            outputStream = new FileOutputStream(filename, false);
            final byte[] bytes = new byte[4096];
            // read bytes from the input stream and store them in buffer
            for (int len = inputStream.read(bytes); len > 0; len = inputStream.read(bytes)) {
                outputStream.write(bytes, 0, len);
            }
        } catch (Exception e) {
            if (outputStream != null) {
                filename.delete();
            }
            throw e;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Must run before showIcon can resolve ids. A failed initConfig leaves iconUrls empty, while a
     * failed unzip still lets icons be mapped from config.
     */
    public void load() {
        if (!initConfig()) {
            return;
        }
        if (isResDirEmpty()) {
            unzipResources();
        }
        loadIcons();
    }

    /**
     * Posting to the main looper makes the request start on the main thread, after this call has
     * returned.
     */
    public void preload() {
        mainHandler.post(requestTask);
    }
}
