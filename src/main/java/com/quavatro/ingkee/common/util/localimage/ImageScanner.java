/*
 * Queries the media store for JPEG and PNG images, newest modification first, and groups them by
 * bucket id on a new background thread. Each album gets its name, a photo count, the id and path
 * of its first row, and its photos in query order. When any album exists, a combined album holding
 * every photo goes in front. scan calls onScanStart on the caller's thread, and onScanFinished is
 * posted to the main looper with the albums, or with an empty list if anything throws.
 */
package com.quavatro.ingkee.common.util.localimage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.ui.dialog.pickimage.album.PhotoAlbum;
import com.quavatro.ingkee.v1.ui.dialog.pickimage.album.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ImageScanner {

    public static interface ScanCallback {
        public void onScanStart();

        public void onScanFinished(ArrayList<PhotoAlbum> albumArrayList);
    }

    /**
     * Used on the scan thread to get the ContentResolver for the query.
     */
    private Context context;

    public ImageScanner(Context context) {
        this.context = context;
    }

    /**
     * Bound to the main looper, so results reach the main thread whichever thread called scan.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * callback must be non-null. Each call gets its own thread and ScanTask, so concurrent scans
     * do not share album lists.
     */
    public void scan(ScanCallback callback) {
        callback.onScanStart();
        new Thread(new ScanTask(callback)).start();
    }

    class ScanTask implements Runnable {
        private ScanCallback callback = null;

        public ScanTask(ScanCallback callback) {
            this.callback = callback;
            // Runs on the calling thread; the combined album's title comes from the
            // userhome_allphotos string resource.
            allPhotosItem = new PhotoAlbum(StringUtils.getString(R.string.userhome_allphotos));
        }

        /**
         * Kept as a field so the finally block can close it even when the query or the loop
         * throws.
         */
        private Cursor cursor = null;
        /**
         * Filled on the scan thread and then handed to the main thread by the post; the scan does
         * not touch it afterwards.
         */
        private ArrayList<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
        PhotoAlbum allPhotosItem;

        public void run() {
            try {
                /*  get the uri of the image*/
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            /*  get content resolver*/
                ContentResolver mContentResolver = context.getContentResolver();

            /*  query the criteria -- mine are jpg and png*/
                cursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                // Position -1 is before the first row, so the first moveToNext lands on row 0. If
                // query returned null, this call throws; the catch below then ends the scan
                // and reports an empty album list through onScanFinished.
                cursor.moveToPosition(-1);

            /*  iterate through the database*/
                HashMap<String, PhotoAlbum> albumMap = new HashMap<String, PhotoAlbum>();

                // Rows arrive sorted by DATE_MODIFIED descending, so the first row seen for each
                // bucket is its most recently modified photo.
                while (cursor.moveToNext()) {
                    String name = null;

                    //get filepath
                    name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

                    //get image id
                    String pid = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media._ID));

                    //get album id
                    String cid = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.BUCKET_ID));

                    //get album name
                    String cname = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                    // A row with a null bucket id is still grouped, since HashMap accepts a null
                    // key; all such rows share one album.
                    if (!albumMap.containsKey(cid)) {

                        //first image of an album not seen yet
                        PhotoAlbum item = new PhotoAlbum();
                        item.name = cname;
                        item.imageCount++;
                        // parseInt throws on a non-numeric id. The catch below then ends the scan
                        // and onScanFinished receives an empty album list.
                        item.index = Integer.parseInt(pid);
                        // index and path come from the album's first row, its newest photo.
                        item.path = name;

                        PhotoItem photoItem = new PhotoItem(Integer.parseInt(pid), name);
                        item.photos.add(photoItem);
                        // The same PhotoItem object is added to both the bucket album and the
                        // combined album.
                        allPhotosItem.photos.add(photoItem);
                        allPhotosItem.imageCount++;
                        albumMap.put(cid, item);

                    } else {

                        // album already known, add the picture to it
                        albumMap.get(cid).imageCount++;
                        PhotoItem item = new PhotoItem(Integer.parseInt(pid), name);
                        albumMap.get(cid).photos.add(item);
                        allPhotosItem.photos.add(item);
                        allPhotosItem.imageCount++;
                    }

                }

                // HashMap iteration order is unspecified, so the albums come out in no particular
                // order by name or date.
                Set<String> keys = albumMap.keySet();
                for (String key : keys) {
                    albums.add(albumMap.get(key));
                }

                if (!AppUtils.isListEmpty(albums)) {
                    // Takes the first photo of whichever album iterates first, which is not
                    // necessarily the newest photo overall. Every album has at least one photo, so
                    // get(0) succeeds.
                    allPhotosItem.index = albums.get(0).photos.get(0).id;
                    allPhotosItem.path = albums.get(0).photos.get(0).path;
                    // Index 0 puts the combined album before the bucket albums; with no rows,
                    // albums stays empty and no combined album is added.
                    albums.add(0, allPhotosItem);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanFinished(albums);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, a null cursor included, still produces exactly one onScanFinished,
                // with an empty list.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanFinished(new ArrayList<PhotoAlbum>());
                    }
                });
            } finally {
                // Runs on both paths, so the cursor is released whether the scan finished or
                // threw.
                if(cursor != null) {
                    cursor.close();
                }
            }
            return;
        }
    }
}
