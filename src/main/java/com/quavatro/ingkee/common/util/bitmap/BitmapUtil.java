/*
 * Static helpers for decoding, transforming and saving Android bitmaps, plus a downloader backed
 * by a file cache. Bitmaps are decoded from files, raw resources or HTTP streams. Crop, scale,
 * flip and rotate each build a new bitmap with Bitmap.createBitmap. The PNG and JPEG savers delete
 * any existing file first, and delete it again if writing fails. The two loadBitmapAsync methods
 * combine these: they name a cache file after the URL's hashCode and try decodeFile first;
 * otherwise they download on a new thread, post the result through IngKeeBaseActivity.mHandler and
 * then store it with savePng, so a later call finds it on disk.
 */
package com.quavatro.ingkee.common.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.FileUtil;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap相关工具类
 * @className BitmapUtil
 */
public class BitmapUtil {
	/**
	 * Receives the loaded bitmap, or null for an empty URL or a failed download or decode. On the
	 * download path it runs through IngKeeBaseActivity.mHandler; on the cache and empty-URL paths
	 * it runs directly on the caller's thread.
	 */
	public interface BitmapCallback {
		public void onBitmapLoaded(final Bitmap bitmap);
	}
	
	/**
	 * Same contract as BitmapCallback, but it hands back the caller's index so one callback can
	 * serve several requests.
	 */
	public interface IndexedBitmapCallback {
		public void onBitmapLoaded(int index, final Bitmap bitmap);
	}

    /**
     * Expects outWidth and outHeight to be set in options and returns a decode sample factor of at
     * least 1 when sampling applies. For example, 4000x3000 against 800x600 gives round(3000/600)
     * = 5, and 12,000,000 / 25 = 480,000 stays under the 960,000 cap, so the result is 5.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Returns 1 unless both requested sizes are positive and the image exceeds at least one of
        // them, so a zero or negative request disables sampling.
        if (reqHeight > 0 && reqWidth > 0 && (height > reqHeight || width > reqWidth)) {

            // Calculate ratios of height and width to requested height and width

            if (width > height) {
                // Only the shorter side sets the ratio. The rounded value can be 0: a 2000x100
                // image against 800x600 gives round(0.17) = 0, and the loop below then divides by
                // zero, gets Infinity and raises it to 1.
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = (reqWidth * reqHeight) * 2;

            // Raises the factor until the sampled pixel count fits the cap. For a panorama of
            // 8000x1000 against 800x600, the start value 2 leaves 2,000,000 pixels, which is over
            // 960,000, so the factor grows to 3, which leaves 888,888.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }

        }
        return inSampleSize;
    }


    /**
     * Gets the rotation of the image in degrees from its EXIF orientation.
     *
     * @param path the path of the image
     * @return the rotation of the image in degrees or 0 if it can't be read
     */
    public static int getExifRotation(String path) {
        int orientation;
        try {
            // The tag is read by its name string; a missing tag yields ORIENTATION_NORMAL and so
            // 0.
            orientation = new ExifInterface(path).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        // Only the three pure rotations map to degrees; flipped or transposed orientations return
        // 0, like normal.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    
    /**
	 * 裁剪为正方形
	 * @param bitmap
	 * @return
	 */
    public static Bitmap cropToSquare( Context context, Bitmap bitmap ) {
		// A null or recycled input is replaced by the launcher resource, which is decoded in full
		// and not cropped.
		if ( !isBitmapAvailable( bitmap ) ) {
			return loadBitmap( context, R.drawable.ic_launcher );
		}
		// The square side is the shorter side, centred on the longer one. For example, 1280x720
		// gives startH 280 and a 720x720 crop.
		int startH = Math.max( 0, ( bitmap.getWidth() - bitmap.getHeight() ) / 2 );
		int startV = Math.max( 0, ( bitmap.getHeight() - bitmap.getWidth() ) / 2 );
		int h = Math.min( bitmap.getWidth(), bitmap.getHeight() );
		// A createBitmap failure is printed and gives null.
		try {
			Bitmap output = Bitmap.createBitmap( bitmap, startH, startV, h, h );
			return output;
		} catch ( Exception e ) {
			e.printStackTrace();
			return null;
		}
	}
    
	/**
	 * Scales both axes by the same factor with filtering, so 0.5 turns 200x100 into 100x50. There
	 * is no null or recycle check here.
	 */
	public static Bitmap scaleBitmap( Bitmap bitmap, float scale ) {
		Matrix bmpMatrix = new Matrix();
		bmpMatrix.postScale( scale, scale );

		Bitmap scaleBmp = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bmpMatrix, true );
		return scaleBmp;
	}

	/**
	 * Stretches to exactly width x height with separate X and Y factors, so the aspect ratio is
	 * not kept. For example, 200x100 to 100x100 scales X by 0.5 and Y by 1.0.
	 */
	public static Bitmap scaleBitmapTo( Bitmap bitmap, int width, int height ) {
		Matrix bmpMatrix = new Matrix();
		if ( bmpMatrix != null ) {
			float scaleX = (float) width / (float) bitmap.getWidth();
			float scaleY = (float) height / (float) bitmap.getHeight();
			bmpMatrix.postScale( scaleX, scaleY );
		}
		Bitmap scaleBmp = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bmpMatrix, true );
		return scaleBmp;
	}

	/**
	 * 根据路径获取本地图片
	 * 
	 * @param pathFile
	 * @return bitmap
	 */
	public static Bitmap decodeFile( File pathFile ) {
		// Returns null when the file is missing, reading fails or decoding runs out of memory;
		// once the stream is opened, the finally block closes it.
		Bitmap b = null;
		FileInputStream in = null;
		try {
			if ( pathFile.exists() ) {
				in = new FileInputStream( pathFile );
				b = BitmapFactory.decodeStream( in );
			}
		} catch ( IOException e ) {
			e.printStackTrace();
		} catch ( OutOfMemoryError e ) {
			e.printStackTrace();
		} finally {
			if ( in != null ) {
				try {
					in.close();
				} catch ( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}

	/**
	 * 从resId获取bitmap
	 * 
	 * @Title: loadDrawable
	 * @param context
	 * @param resId
	 * @return
	 */
	public static BitmapDrawable loadDrawable( Context context, int resId ) {
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel; the purgeable
		// flags let the system reclaim the decoded pixels.
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bmOptions.inPurgeable = true;
		bmOptions.inInputShareable = true;
		Bitmap bitmap = null;
		InputStream in = null;
		in = context.getResources().openRawResource( resId );
		try {
			bitmap = BitmapFactory.decodeStream( in, null, bmOptions );
		} catch ( OutOfMemoryError e ) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		}
		// Returns null when decoding failed, whereas loadScaledDrawable wraps a null bitmap.
		return bitmap == null ? null : new BitmapDrawable( context.getResources(), bitmap );
	}

	/**
	 * 取固定大小的图
	 * 
	 * @param context
	 * @param resId
	 * @param width
	 * @param height
	 * @return
	 */
	public static BitmapDrawable loadScaledDrawable( Context context, int resId, int width, int height ) {
		// Uses the same RGB_565 decode as loadDrawable, then stretches the result to width x
		// height through scaleBitmapTo.
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bmOptions.inPurgeable = true;
		bmOptions.inInputShareable = true;
		Bitmap bitmap = null;
		InputStream in = null;
		in = context.getResources().openRawResource( resId );
		try {
			bitmap = BitmapFactory.decodeStream( in, null, bmOptions );
		} catch ( OutOfMemoryError e ) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		}
		// A failed decode still produces a BitmapDrawable, holding a null bitmap.
		return new BitmapDrawable( context.getResources(), bitmap == null ? (Bitmap) null : scaleBitmapTo( bitmap, width, height ) );

	}


	/**
	 * Copies the rectangle at x, y of size width x height out of srcBitmap and writes it as PNG
	 * through savePng; an existing file is left as it is.
	 */
	public static void saveRegionToDisk( Bitmap srcBitmap, String fileName, int x, int y, int width, int height ) {

		InKeLog.logInfo( "BitmapUtil", "saveResBitmapToDisk:srcBitmap:" + srcBitmap + "fileName:" + fileName + "x:" + x + "y:" + y + "width:" + width + "height:" + height );
		try {
			// Checked first so that a region already on disk costs no bitmap work.
			boolean fileExists = FileUtil.fileExists( fileName );
			if ( fileExists ) {
				InKeLog.logInfo( "BitmapUtil", "saveResBitmapToDisk:文件已存在:fileName:" + fileName );
				// 文件存在，不存储
				return;
			}
			if ( srcBitmap == null ) {
				InKeLog.logInfo( "BitmapUtil", "saveResBitmapToDisk:原bitmap为空" );
				return;
			}

			// Only the right and bottom edges are checked here. For example, x 50 with width 60 on
			// a 100-wide source is refused because 110 > 100.
			if ( x + width > srcBitmap.getWidth() ) {
				InKeLog.logInfo( "BitmapUtil", "saveResBitmapToDisk:太宽" );
				return;
			}
			if ( y + height > srcBitmap.getHeight() ) {
				InKeLog.logInfo( "BitmapUtil", "saveResBitmapToDisk:太长" );
				return;
			}

			Bitmap targetBitmap = Bitmap.createBitmap( srcBitmap, x, y, width, height );
			savePng( fileName, targetBitmap );
			targetBitmap.recycle();
		} catch ( Exception e ) {
			e.printStackTrace();
		} catch ( OutOfMemoryError e ) {
			e.printStackTrace();
		}
	}

	/**
	 * 用PNG格式存储图片。 可以做透明处理。
	 * 
	 * @param filePath path of file to save, if it exists it will be overwritten
	 *
	 * @param bm the bitmap to save
	 */
	public static void savePng( File filePath, Bitmap bm ) {
		InKeLog.logInfo( "BitmapUtil", "saveBitmapToDisk:isBitmapAvailable:" + isBitmapAvailable( bm ) );
		if ( !isBitmapAvailable( bm ) ) {
			return;
		}

		// The old file is removed before writing, so it is gone even if the write fails.
		if ( filePath.exists() ) {
			filePath.delete();
		}
		// Every failure, errors included, deletes the partial file, so cache lookups never find a
		// half-written PNG.
		try {
			FileOutputStream out = new FileOutputStream( filePath );
			// PNG is lossless, so the quality value 100 does not change the output.
			bm.compress( Bitmap.CompressFormat.PNG, 100, out );
			out.flush();
			out.close();
		} catch ( FileNotFoundException e ) {
			e.printStackTrace();
			filePath.delete();
		} catch ( IOException e ) {
			e.printStackTrace();
			filePath.delete();
		} catch ( Exception e ) {
			e.printStackTrace();
			filePath.delete();
		} catch ( Throwable e ) {
			e.printStackTrace();
			filePath.delete();
		}
		InKeLog.logInfo( "实名", "保存成功" );
	}

	/**
	 * 先从本地缓存加载，没有则下载并保存
	 * 
	 * @param url 加载地址
	 */
	public static void loadBitmapAsync( final String url, final BitmapCallback callback ) {
		// An empty or null URL reports null at once, on the caller's thread.
		if ( TextUtils.isEmpty( url ) ) {
			callback.onBitmapLoaded( null );
			return;
		}
		// The cache name is the URL's decimal hashCode, so two URLs with the same hash share one
		// file, and a negative hash gives a name starting with '-'.
		String key = String.valueOf( url.hashCode() );
		// The key is appended to AppConfig3.imageCacheDir as plain text, with no separator added.
		final String filePath = AppConfig3.imageCacheDir + key;
		InKeLog.logInfo( "BitmapUtil", "getBitmapFromUrl:filePath:" + filePath );
		final File d = new File( filePath );
		InKeLog.logInfo( "BitmapUtil", "getBitmapFromUrl:pathFile:" + d );
		// A cached file that fails to decode falls through to a fresh download, and savePng then
		// replaces that file.
		if ( null != d && d.exists() ) {
			InKeLog.logInfo( "BitmapUtil", "getBitmapFromUrl:文件已经存在" + d.getAbsolutePath() );
			Bitmap bmp = BitmapUtil.decodeFile( d );
			if ( isBitmapAvailable( bmp ) ) {
				callback.onBitmapLoaded( bmp );
				return;
			}
		}
		// Each cache miss starts its own thread, so concurrent requests for the same URL each
		// download it.
		new Thread() {
			public void run() {
				try {
					URL i_url = new URL( url );
					HttpURLConnection conn = (HttpURLConnection) i_url.openConnection();
					// A connect or read timeout of 5 seconds throws, which ends in the null
					// callback below.
					conn.setConnectTimeout( 5 * 1000 );
					conn.setReadTimeout( 5 * 1000 );
					InputStream inputStream = conn.getInputStream();
					Bitmap bmp = null;
					try {
						// decodeStream gives null for data that is not an image. That null still
						// reaches the callback, and savePng then skips it.
						bmp = BitmapFactory.decodeStream( inputStream );
					} catch ( OutOfMemoryError e ) {
						e.printStackTrace();
						bmp = null;
					} finally {
						inputStream.close();
						inputStream = null;
					}

					InKeLog.logInfo( "BitmapUtil", "getBitmapFromUrl:onBitmapLoaded:bitmap:" + bmp );
					final Bitmap bitmap = bmp;
					// The result is posted before the PNG is written, so the caller can use the
					// bitmap while this thread saves it.
					IngKeeBaseActivity.mHandler.post( new Runnable() {
						
						@Override
						public void run() {
							callback.onBitmapLoaded( bitmap );
						}
					} );
					
					BitmapUtil.savePng( d, bmp );
				} catch ( Exception e ) {
					e.printStackTrace();
					InKeLog.logInfo( "BitmapUtil", "getBitmapFromUrl:onBitmapLoaded:ex:" + e.toString() );
					IngKeeBaseActivity.mHandler.post( new Runnable() {
						
						@Override
						public void run() {
							callback.onBitmapLoaded( null );
						}
					} );
				}

			};
		}.start();

	}

	/**
	 * Follows the same flow as the other loadBitmapAsync and passes index unchanged to every
	 * callback, so the caller can tell which request finished.
	 */
	public static void loadBitmapAsync( final String url, final int index, final IndexedBitmapCallback callback ) {
		if ( TextUtils.isEmpty( url ) ) {
			callback.onBitmapLoaded( index, null );
			return;
		}
		String key = String.valueOf( url.hashCode() );
		final String filePath = AppConfig3.imageCacheDir + key;
		InKeLog.logInfo( "BitmapUtil", "getBitmapFromUrl:filePath:" + filePath );
		final File d = new File( filePath );
		InKeLog.logInfo( "BitmapUtil", "getBitmapFromUrl:pathFile:" + d );
		if ( null != d && d.exists() ) {
			InKeLog.logInfo( "BitmapUtil", "getBitmapFromUrl:文件已经存在" + d.getAbsolutePath() );
			Bitmap bmp = BitmapUtil.decodeFile( d );
			if ( isBitmapAvailable( bmp ) ) {
				callback.onBitmapLoaded( index, bmp );
				return;
			}
		}
		new Thread() {
			public void run() {
				try {
					URL i_url = new URL( url );
					HttpURLConnection conn = (HttpURLConnection) i_url.openConnection();
					conn.setConnectTimeout( 5 * 1000 );
					conn.setReadTimeout( 5 * 1000 );
					InputStream inputStream = conn.getInputStream();
					Bitmap bmp = null;
					try {
						bmp = BitmapFactory.decodeStream( inputStream );
					} catch ( OutOfMemoryError e ) {
						e.printStackTrace();
						bmp = null;
					} finally {
						inputStream.close();
						inputStream = null;
					}

					InKeLog.logInfo( "BitmapUtil", "getBitmapFromUrl:onBitmapLoaded:bitmap:" + bmp );
					final Bitmap bitmap = bmp;
					IngKeeBaseActivity.mHandler.post( new Runnable() {
						@Override
						public void run() {
							callback.onBitmapLoaded( index, bitmap );
						}
					} );
					BitmapUtil.savePng( d, bmp );
				} catch ( Exception e ) {
					e.printStackTrace();
					InKeLog.logInfo( "BitmapUtil", "getBitmapFromUrl:onBitmapLoaded:ex:" + e.toString() );
					IngKeeBaseActivity.mHandler.post( new Runnable() {
						@Override
						public void run() {
							callback.onBitmapLoaded( index, null );
						}
					} );
				}

			};
		}.start();

	}

	/**
	 * 用PNG格式存储图片。 可以做透明处理。
	 * 
	 * @param filePath path of file to save, if it exists it will be overwritten
	 *
	 * @param bm the bitmap to save
	 */
	public static void savePng( String filePath, Bitmap bm ) {
		// Rejects an unusable bitmap or an empty path before building the File, then delegates to
		// the File overload.
		if ( !isBitmapAvailable( bm ) || TextUtils.isEmpty( filePath ) ) {
			return;
		}
		savePng( new File( filePath ), bm );
	}

	/**
	 * Usable means not null and not recycled; each call also logs the bitmap.
	 */
	public static boolean isBitmapAvailable( Bitmap bitmap ) {
		InKeLog.logInfo( "BitmapUtil", "isBitmapAvailable:bitmap:" + bitmap );
		if ( bitmap == null || "".equals( bitmap ) || bitmap.isRecycled() ) {
			return false;
		}
		return true;
	}

	/**
	 * Encodes to JPEG at quality 90 in memory. With recycle set, the input is recycled after
	 * compression and must not be used afterwards.
	 */
	public static byte[] toJpegBytes( final Bitmap bitmap, boolean recycle ) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress( Bitmap.CompressFormat.JPEG, 90, os );
		if ( recycle ) {
			bitmap.recycle();
		}
		byte[] bytes = os.toByteArray();
		try {
			os.close();
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return bytes;
    }

	/**
	 * 从resId加载本地图片
	 * 
	 * @Title: loadBitmap
	 * @param context
	 * @param drawableRes
	 * @return
	 *
	 */
	public static Bitmap loadBitmap( Context context, int drawableRes ) {

		// Unlike loadDrawable, this keeps ARGB_8888, so alpha survives. An OutOfMemoryError
		// returns null after the finally block closes the stream.
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bmOptions.inPurgeable = true;
		bmOptions.inInputShareable = true;
		Bitmap bitmap = null;
		InputStream in = null;
		in = context.getResources().openRawResource( drawableRes );
		try {
			bitmap = BitmapFactory.decodeStream( in, null, bmOptions );
		} catch ( OutOfMemoryError e ) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 加载固定尺寸的bitmap
	 * 
	 * @param context
	 * @param drawableRes
	 * @param widthPixels
	 * @param heightPixels
	 * @return
	 */
	public static Bitmap loadScaledBitmap( Context context, int drawableRes, int widthPixels, int heightPixels ) {
		// Returns null when the resource fails to decode, because the drawable then holds no
		// bitmap.
		BitmapDrawable bd = loadScaledDrawable( context, drawableRes, widthPixels, heightPixels );
		return bd.getBitmap();

	}

	/**
	 * 水平镜像翻转
	 * 
	 * @return
	 */
	public static Bitmap flipHorizontal( Bitmap bitmap ) {
		// Mirrors the image with an X scale of -1 into a temporary bitmap, then draws that onto a
		// new ARGB_8888 bitmap of the same size, so the result is ARGB_8888 whatever the source
		// config.
		int startX = bitmap.getWidth();
		int startY = bitmap.getHeight();
		Bitmap retBitmap = Bitmap.createBitmap( startX, startY, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( retBitmap );
		// 水平镜像翻转
		Matrix m = new Matrix();
		m.postScale( -1, 1 );
		Bitmap dstbmp = Bitmap.createBitmap( bitmap, 0, 0, startX, startY, m, true );
		// Both rects have the same size, so the draw is a straight copy with no scaling.
		Rect dst = new Rect( 0, 0, dstbmp.getWidth(), dstbmp.getHeight() );
		Rect des = new Rect( 0, 0, startX, startY );
		canvas.drawBitmap( dstbmp, dst, des, null );
		return retBitmap;
	}

	/**
	 * 旋转
	 * 
	 * @param bitmap 需要旋转的原图
	 * @param degrees 旋转角度
	 * @return
	 */
	public static Bitmap rotate( Bitmap bitmap, float degrees ) {
		// createBitmap sizes the output to the rotated bounds, so 90 degrees turns 200x100 into
		// 100x200. Filtering is off, and any failure gives null.
		Matrix bmpMatrix = new Matrix();
		bmpMatrix.postRotate( degrees );
		Bitmap rotatBmp = null;
		try {
			rotatBmp = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bmpMatrix, false );
		} catch ( Exception e ) {
			e.printStackTrace();
		} catch ( OutOfMemoryError e ) {
			e.printStackTrace();
		}
		return rotatBmp;
	}

	/**
	 * An empty or null path gives null; otherwise this behaves like the File overload.
	 */
	public static Bitmap decodeFile( String filePath ) {
		if ( TextUtils.isEmpty( filePath ) ) {
			return null;
		}
		return decodeFile( new File( filePath ) );
	}

	/**
	 * Uses the same delete-then-write and delete-on-failure scheme as savePng(File), at JPEG
	 * quality 80; JPEG keeps no alpha channel.
	 */
	public static void saveJpeg( File file, Bitmap bm ) {
		InKeLog.logInfo( "BitmapUtil", "saveBitmapToDisk:isBitmapAvailable:" + isBitmapAvailable( bm ) );
		if ( !isBitmapAvailable( bm ) ) {
			return;
		}

		if ( file.exists() ) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream( file );
			bm.compress( Bitmap.CompressFormat.JPEG, 80, out );
			out.flush();
			out.close();
		} catch ( FileNotFoundException e ) {
			e.printStackTrace();
			file.delete();
		} catch ( IOException e ) {
			e.printStackTrace();
			file.delete();
		} catch ( Exception e ) {
			e.printStackTrace();
			file.delete();
		} catch ( Throwable e ) {
			e.printStackTrace();
			file.delete();
		}
		InKeLog.logInfo( "实名", "保存成功" );
    }

	public static void saveJpeg( String path, Bitmap bitmap ) {
		// Checks the bitmap and the path before delegating to the File overload.
		if ( !isBitmapAvailable( bitmap ) || TextUtils.isEmpty( path ) ) {
			return;
		}
		saveJpeg( new File( path ), bitmap );

	}
}
