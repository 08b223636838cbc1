/*
 * Loads local image files into ImageViews at a requested size, decoding on one background thread
 * and showing results through a Handler. displayImage records the path each view now wants,
 * answers from the memory cache when it can, and otherwise queues a request after dropping an
 * older one for that view. The worker takes requests in FIFO order, decodes and caches each
 * bitmap, and posts it only if the view still wants that path. The main thread checks this again
 * before calling setImageBitmap, so a view shows only its latest path.
 */
package com.quavatro.ingkee.common.util.localimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

public class ImageLoader {
    private BitmapMemoryCache bitmapCache;
    /**
     * Latest path requested for each view. Weak keys let a discarded view drop out, and the
     * synchronized wrapper lets the worker read the map while the UI thread writes it.
     */
    private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton, so the
     * first getInstance call must come from a thread with a looper.
     */
    private Handler handler = new Handler(); // handler to display images on the main UI thread

    TaskQueue taskQueue;
    LoaderThread loaderThread;

    /**
     * Decodes pathName at a reduced sample size, then crops and scales it to exactly reqWidth by
     * reqHeight. A zero requested size divides by zero; decodeBitmap catches that.
     */
    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(pathName, options);

        options.inJustDecodeBounds = false;
        int rh = options.outHeight;
        int rw = options.outWidth;

        int heightRatio = rh / reqHeight;
        int widthRatio = rw / reqWidth;
        // The smaller ratio keeps both sides at or above the request. Example: a 4000x3000 file
        // requested at 200x200 gives widthRatio 20 and heightRatio 15, so the sample size is 15.
        int inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        // Ratios of 0 or less, as when the image is smaller than requested, fall back to full
        // resolution.
        if (inSampleSize <= 0) inSampleSize = 1;
        options.inSampleSize = inSampleSize;
        final Bitmap src = BitmapFactory.decodeFile(pathName, options);
        // Center-crops and scales to the requested size; OPTIONS_RECYCLE_INPUT frees the
        // intermediate src bitmap.
        return ThumbnailUtils.extractThumbnail(src, reqWidth, reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        synchronized (ImageLoader.class) {
            if (instance == null)
                instance = new ImageLoader();

            return instance;
        }
    }

    /**
     * The worker runs one step below normal priority and is started by the first enqueue.
     */
    private ImageLoader() {
        bitmapCache = new BitmapMemoryCache();

        taskQueue = new TaskQueue();
        loaderThread = new LoaderThread();
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    private class LoadRequest {
        public String url;
        public ImageView view;
        public int width;
        public int height;

        public LoadRequest(String url, int width, int height, ImageView view) {
            this.url = url;
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    // task for the queue
    class TaskQueue {
        private Queue<LoadRequest> queue;

        public TaskQueue() {
            queue = new LinkedList<LoadRequest>();
        }

        /**
         * Removes only the first pending request for this view, compared by identity. Returning
         * right after queue.remove avoids calling next on a list changed during iteration, which
         * would throw ConcurrentModificationException. Because enqueue calls this before each
         * offer, one pending request per view is the usual state.
         */
        public void removeRequestsFor(ImageView view) {
            synchronized (queue) {
                if(queue.size() == 0) {
                    return;
                }

                LoadRequest p;
                Iterator<LoadRequest> i = queue.iterator();

                while(i.hasNext()) {
                    p = i.next();
                    if (p.view == view) {
                        queue.remove(p);
                        return;
                    }
                }
            }
        }
    }

    class LoaderThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    // thread waits until there are images in the
                    // queue to be retrieved
                    synchronized (taskQueue.queue) {
                        // An if rather than a while; the size is checked again below, so an empty
                        // wake-up just loops.
                        if (taskQueue.queue.size() == 0) {
                            taskQueue.queue.wait();
                        }
                    }

                    // when we have images to be loaded
                    if (taskQueue.queue.size() != 0) {
                        LoadRequest r = null;
                        synchronized (taskQueue.queue) {
                            // Emptiness is checked again under the lock. poll on an empty list
                            // returns null, which the check below skips.
                            if (taskQueue.queue.isEmpty()) {
                            } else {
                                try {
                                    r = taskQueue.queue.poll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (r != null) {
                            // decode the image and cache it
                            Bitmap bitmap = decodeBitmap(r.url, r.width, r.height);
                            // The cache is keyed by path alone, so a later request for the same
                            // path at another size reuses this bitmap. A null result is not
                            // stored.
                            bitmapCache.put(r.url, bitmap);

                            String tag = viewUrls.get(r.view);
                            // Skips posting when displayImage has since given the view another
                            // path.
                            if (tag != null && tag.equals(r.url)) {
                                BitmapDisplayTask bd = new BitmapDisplayTask(bitmap, r.view);
                                bd.url = r.url;
                                handler.post(bd);
                            }
                        }
                    }
                    // As in FileLoader, an interrupt ends the worker for good: enqueue restarts
                    // only a thread that is still NEW.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Catching Throwable turns an OutOfMemoryError or the zero-size division into a null bitmap
     * instead of ending the worker thread.
     */
    private Bitmap decodeBitmap(String url, int width, int height) {
        Bitmap bmp = null;

        try {
            bmp = decodeSampledBitmap(url, width, height);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bmp;
    }

    class BitmapDisplayTask implements Runnable {
        Bitmap bitmap;
        ImageView view;
        /**
         * Set by the worker after construction; run calls url.equals, so it must be assigned
         * before the task is posted.
         */
        String url;

        public BitmapDisplayTask(Bitmap bitmap, ImageView view) {
            this.bitmap = bitmap;
            this.view = view;
        }

        public void run() {
            // On a null result, or once the view waits for another url, it keeps its current image.
            if(bitmap != null && url.equals(viewUrls.get(view))) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Drops the view's older pending request so that it does not decode a stale path, then offers
     * the new one under the queue lock and wakes the worker.
     */
    private void enqueue(String url, int width, int height, ImageView view) {
        try {
            taskQueue.removeRequestsFor(view); // 清理队列中的旧请求
            LoadRequest r = new LoadRequest(url, width, height, view);
            synchronized (taskQueue.queue) {
                taskQueue.queue.offer(r);
                taskQueue.queue.notifyAll();
            }

            if (loaderThread.getState() == Thread.State.NEW)
                loaderThread.start(); // 启动并非已经在运行的线程
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * May call setImageBitmap directly, so it belongs on the main thread. Recording the path first
     * makes any in-flight result for an older path be discarded. A cache hit returns whatever size
     * that path was first decoded at.
     */
    public void displayImage(String url, int width, int height, ImageView imageView) {
        viewUrls.put(imageView, url);
        Bitmap result = null;

        result = bitmapCache.get(url);

        if (result != null) {
            imageView.setImageBitmap(result);
        } else {
            enqueue(url, width, height, imageView);
        }
    }

    /**
     * Clears only the bitmap cache; pending requests and viewUrls stay as they are.
     */
    public void clearCache() {
        bitmapCache.clear();
    }
}
