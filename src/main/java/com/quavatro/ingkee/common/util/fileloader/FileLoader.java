/*
 * Downloads URLs over HTTP into a FileCache on one background worker thread and reports the
 * resulting local path to a listener. loadFile answers at once when the final file already exists.
 * Otherwise enqueue drops any pending request for the same URL, pushes the new one onto a stack,
 * wakes the worker, and starts it on first use. The worker pops the newest request, writes the
 * body to the .tmp file, renames it to the final name and calls the listener with the absolute
 * path, or with "" on failure. A subclass constructor must assign cache before loadFile is called.
 */
package com.quavatro.ingkee.common.util.fileloader;

import android.content.Context;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.FileUtil;
import com.quavatro.ingkee.common.util.gifresourceloader.GifFileLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Stack;

public abstract class FileLoader {
    /**
     * Assigned in each subclass constructor through createCache; loadFile and downloadFile both
     * read it, so it must be set before the first call.
     */
    protected FileCache cache;
    /**
     * Created with the loader but started only by enqueue. A Thread can be started once, which is
     * why enqueue checks for State.NEW.
     */
    protected LoaderThread loaderThread = new LoaderThread();

    /**
     * Shared by callers of enqueue and the worker thread; its requests stack is both the lock and
     * the wait/notify monitor they use.
     */
    RequestQueue requestQueue = new RequestQueue();

    protected abstract FileCache createCache(Context context);

    private class LoadRequest {
        public String url = "";
        public GifFileLoader.FileLoadListener  listener;

        public LoadRequest(String url, GifFileLoader.FileLoadListener  listener) {
            this.url = url;
            this.listener = listener;
        }
    }

    private class RequestQueue {
        /**
         * Last in, first out: the most recently requested URL is downloaded next, ahead of older
         * requests.
         */
        private Stack<LoadRequest> requests = new Stack<LoadRequest>();//请求栈

        /**
         * Removes every pending request whose url equals the given one. After a removal the index
         * steps back, so the element shifted into slot i is still checked. The removed requests'
         * listeners are never called, so only the latest caller for a URL is notified.
         */
        public void cancel(String url) {
            LoadRequest r = null;// 去掉队列中以前有自己
            synchronized (requests) {
            if (requests.size() > 0) {
                for (int i = 0; i < requests.size(); ++i) {
                    r = requests.get(i);
                    if (r != null && r.url.equals(url) ) {

                        requests.remove(i);
                        --i;
                    }
                }
            }
            }
        }
    }

    public FileLoader() {
    }


    public class LoaderThread extends Thread {
        protected LoaderThread() {
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // thread waits until there are files in the
                    // queue to be retrieved
                    synchronized (requestQueue.requests) {
                        // An if rather than a while: after any wake-up the size is checked again
                        // below, and an empty stack simply loops back here.
                        if (requestQueue.requests.size() == 0) {
                            requestQueue.requests.wait();
                        }
                    }

                    // when we have files to be loaded
                    if (requestQueue.requests.size() != 0) {
                        LoadRequest r;

                        synchronized (requestQueue.requests) {
                            // pop takes the newest request; a request already popped no longer
                            // appears in the stack, so cancel cannot reach it.
                            r = requestQueue.requests.pop();
                        }
                        // download the file, empty path on failure
                        String filePath = downloadFile(r.url);

                        // the listener is called on this loader thread
                        if (r.listener != null)
                            r.listener.onFileLoaded(filePath);
                    }

                    // Thread.interrupted clears the flag as it reads it. An interrupt during wait
                    // arrives as InterruptedException and ends the loop through the catch. Either
                    // way the thread finishes and, being no longer NEW, is not restarted by
                    // enqueue.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes to the .tmp name first and moves the data to the final name only after the copy
     * completes, so loadFile's exists check does not see a file still being written. Any exception
     * returns "": a malformed or null URL, a non-HTTP URL failing the cast, a timeout, or an HTTP
     * error status that makes getInputStream throw.
     */
    private String downloadFile(String url) {
        File tmpFilePath = this.cache.getTmpFile(url);
        InKeLog.logInfo(FileLoader.class.getSimpleName(), "loadGif:tmpFilePath:" + tmpFilePath);
        try {
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            // 30-second limits on connecting and on each read; a stalled transfer holds the single
            // worker, and every queued request waits behind it.
            c.setConnectTimeout(30000);
            c.setReadTimeout(30000);
            try {
                InputStream is = c.getInputStream();
                try {
                    // The nested try/finally blocks close the file, then the stream, then
                    // disconnect, each one even if an inner step throws.
                    OutputStream os = new FileOutputStream(tmpFilePath);
                    try {
                        FileUtil.copyStream(is, os);
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                }
            } finally {
                c.disconnect();
            }
            // Reached only after a complete copy; the returned path is rebuilt from the directory
            // and hash name, for example dir + "/" + "-1234".
            FileUtil.renameFile(cache.getDirName(), cache.getTmpFileName(url), cache.getFileName(url), true);
            return new File(cache.getDirName() + File.separator + cache.getFileName(url)).getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Cancelling first keeps at most one pending request per URL, so asking twice before the
     * download starts replaces the earlier listener instead of downloading twice. push and
     * notifyAll run under the stack's lock, the same monitor the worker waits on.
     */
    private void enqueue(String url, GifFileLoader.FileLoadListener listener) {
        try {
            requestQueue.cancel(url);
            LoadRequest p = new LoadRequest(url, listener);
            synchronized (requestQueue.requests) {
                // 将请求添加到请求栈中
                requestQueue.requests.push(p);
                requestQueue.requests.notifyAll();
            }

            // getState is NEW only before the first start; a worker that has ended is TERMINATED
            // and is not started again.
            if (loaderThread.getState() == Thread.State.NEW)
                loaderThread.start(); //start thread if it's not started yet
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a cache hit the listener runs synchronously on the calling thread; on a miss it runs
     * later on the worker thread. A URL being downloaded right now is no longer pending, so asking
     * for it again queues a second download. A null url passes through to the worker, and its
     * listener receives "".
     */
    public void loadFile(String url, GifFileLoader.FileLoadListener listener) {
        InKeLog.logInfo(FileLoader.class.getSimpleName(), "loadGif:url:" + url + "fileLoadListener:" + listener);
        File gifFile = this.cache.getFile(url);
        InKeLog.logInfo(FileLoader.class.getSimpleName(), "loadGif:gifFile:" + gifFile);
        if (gifFile != null && gifFile.exists()) {
            InKeLog.logInfo(FileLoader.class.getSimpleName(), "loadGif:gifFile:文件已经存在" + gifFile.getAbsolutePath());

            if (listener != null)
                listener.onFileLoaded(gifFile.getAbsolutePath());
        } else {
            enqueue(url, listener); //加入队列之前取消已经加入队列的相同的请求
        }
    }
}
