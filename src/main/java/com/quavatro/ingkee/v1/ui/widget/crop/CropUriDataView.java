/*
 * Loads the image behind a content Uri into the crop view once loading finishes, decoding it
 * downscaled toward the screen size so a large photo does not exhaust memory. setUri must be
 * called before onLoadFinished runs. decodeSampledBitmap reads the Uri twice, first for dimensions
 * only, then for pixels with a sample size from BitmapUtil. It turns any failure into null, so the
 * caller shows a toast instead of setting a bitmap.
 */
package com.quavatro.ingkee.v1.ui.widget.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CropUriDataView extends CropBaseView {
	private Uri uri;
	
	/**
	 * create a sample size bitmap to avoid OOM
	 */
	private Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
		// Catching Error as well as Exception also covers OutOfMemoryError during decoding; every
		// failure path returns null.
		try{
			final BitmapFactory.Options options = new BitmapFactory.Options();  
	        ContentResolver resolver = getContext().getContentResolver();  
	        options.inJustDecodeBounds = true;  
	        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
	        // allocates no pixel memory.
	        InputStream boundsIn = new BufferedInputStream(resolver.openInputStream(uri), 16 * 1024);
	        try {
	        	BitmapFactory.decodeStream(boundsIn, null, options);
	        } finally {
	        	boundsIn.close();
	        }
	        // Must be reset before the second decode, or no bitmap would be returned.
	        options.inJustDecodeBounds = false; 
	        options.inSampleSize = BitmapUtil.calculateInSampleSize(options, reqWidth, reqHeight);
	        // A fresh stream is opened because the first one was consumed and closed by the bounds
	        // pass.
	        InputStream dataIn = new BufferedInputStream(resolver.openInputStream(uri), 16 * 1024);
	        try {
	        	return BitmapFactory.decodeStream(dataIn, null, options);
	        } finally {
	        	dataIn.close();
	        }
			
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}catch (Error e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void setUri(Uri uri){
		this.uri = uri;
	}
	
	public CropUriDataView(Context ctx) {
		super(ctx);
	}
	
	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		Bitmap bm = null;
		// The target size is the display size in pixels, so the sample size shrinks only images
		// larger than the screen.
		int reqWidth = getResources().getDisplayMetrics().widthPixels;
        int reqHeight = getResources().getDisplayMetrics().heightPixels;
		try {
			bm = decodeSampledBitmap(uri, reqWidth, reqHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
        InKeLog.logInfo("CropBaseView", "mViewParam.data:" + viewParam.data + "bitmap:" + bm);
        // A null bitmap here means the decode failed or threw, so nothing is handed to the crop
        // view.
        if(bm == null) { 
        	ToastHelper.show(StringUtils.getString(R.string.tip_base_image_getting_failed));
            return;
        }
		cropImageView.setBitmap(bm, true);

	}
}
