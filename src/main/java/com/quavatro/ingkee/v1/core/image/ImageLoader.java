package com.quavatro.ingkee.v1.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quavatro.ingkee.common.util.AppUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads images into drawee views through Fresco. Urls may be http(s), file:// or
 * res://package/id; the image type picks Fresco's small or default disk cache. An empty url clears
 * the view.
 */
public class ImageLoader {

    private static boolean initialized;

    /**
     * Sets Fresco up once for the app: downsampled decoding, and separate disk caches for default
     * and small images under the app's cache directory. Later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(app)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(app).setBaseDirectoryName("image").build())
                .setSmallImageDiskCacheConfig(DiskCacheConfig.newBuilder(app).setBaseDirectoryName("image_small").build())
                .build();
        Fresco.initialize(app, config);
        initialized = true;
    }

    private static ImageRequest buildRequest(String url, ImageRequest.ImageType type) {
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setImageType(type == null ? ImageRequest.ImageType.DEFAULT : type)
                .build();
    }

    /**
     * Shows url in the view; lowResUrl, if not empty, is shown while url loads, and listener (may
     * be null) hears how the load went. GIFs play on their own.
     */
    public static void loadImage(SimpleDraweeView view, String lowResUrl, String url, ImageRequest.ImageType type,
                                 ControllerListener<ImageInfo> listener) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setController(null);
            return;
        }
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(buildRequest(url, type))
                .setOldController(view.getController())
                .setAutoPlayAnimations(true);
        if (!TextUtils.isEmpty(lowResUrl)) {
            builder.setLowResImageRequest(buildRequest(lowResUrl, type));
        }
        if (listener != null) {
            builder.setControllerListener(listener);
        }
        view.setController(builder.build());
    }

    public static void loadImage(SimpleDraweeView view, String url, ImageRequest.ImageType type) {
        loadImage(view, null, url, type, null);
    }

    /**
     * Shows the first of the two urls that can be loaded: normally a local file, with the server
     * copy as the fallback when the file is missing.
     */
    public static void displayImageWithFallback(SimpleDraweeView view, String url, String fallbackUrl,
                                                ImageRequest.ImageType type) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(fallbackUrl)) {
            loadImage(view, url, type);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            loadImage(view, fallbackUrl, type);
            return;
        }
        ImageRequest[] requests = {buildRequest(url, type), buildRequest(fallbackUrl, type)};
        view.setController(Fresco.newDraweeControllerBuilder()
                .setFirstAvailableImageRequests(requests)
                .setOldController(view.getController())
                .setAutoPlayAnimations(true)
                .build());
    }

    public static void displayImage(SimpleDraweeView view, int resId) {
        if (view != null) {
            loadImage(view, "res://" + view.getContext().getPackageName() + "/" + resId, ImageRequest.ImageType.DEFAULT);
        }
    }

    // Other names the callers use for loadImage and displayImageWithFallback.

    public static void load(SimpleDraweeView view, String url, ImageRequest.ImageType type) {
        loadImage(view, url, type);
    }

    public static void display(SimpleDraweeView view, String url, ImageRequest.ImageType type) {
        loadImage(view, url, type);
    }

    public static void display(SimpleDraweeView view, String url, String fallbackUrl, ImageRequest.ImageType type) {
        displayImageWithFallback(view, url, fallbackUrl, type);
    }

    public static void displayImage(SimpleDraweeView view, String url, ImageRequest.ImageType type) {
        loadImage(view, url, type);
    }

    public static void displayLocalImage(SimpleDraweeView view, String url, ImageRequest.ImageType type) {
        loadImage(view, url, type);
    }

    /**
     * Shows a local file; a plain path gets the file:// scheme.
     */
    public static void loadFileImage(SimpleDraweeView view, String path, ImageRequest.ImageType type) {
        if (!TextUtils.isEmpty(path) && !path.contains("://")) {
            path = "file://" + path;
        }
        loadImage(view, path, type);
    }

    /**
     * Copies the image file; a failure is printed and leaves the target incomplete or missing.
     */
    public static void copyFile(File from, File to) {
        File dir = to.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppUtils2.close(in);
            AppUtils2.close(out);
        }
    }

    /**
     * Writes the centred square of the image in from to the JPEG file to. A file that cannot be
     * decoded writes nothing.
     */
    public static void cropBitmapSquare(File from, File to) {
        Bitmap source = BitmapFactory.decodeFile(from.getAbsolutePath());
        if (source == null) {
            return;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        File dir = to.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppUtils2.close(out);
            if (square != source) {
                square.recycle();
            }
            source.recycle();
        }
    }
}
