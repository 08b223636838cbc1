/*
 * Wraps one Bitmap and recolours heart images pixel by pixel. Each tint method reads every pixel
 * into an int array and replaces one exact grey with the given HeartColor at full opacity. It then
 * builds a new ARGB_8888 bitmap from the result, and the wrapped bitmap is left untouched.
 */
package com.quavatro.ingkee.common.util;

import android.graphics.Bitmap;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.ui.view.room.bean.HeartColor;

public class BitmapPixelsHandle {
	public Bitmap bitmap = null;

	public BitmapPixelsHandle(){
		
	}

	public BitmapPixelsHandle(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	public int getHeight(){
		return bitmap.getHeight();
	}
	
	public int getWidth(){
		return bitmap.getWidth();
	}
	
	/**
	 * A first call recycles the bitmap but keeps the reference; the field is set to null only when
	 * the bitmap was already recycled.
	 */
	public static void recycle(BitmapPixelsHandle bhandle ){
		if(bhandle.bitmap==null){
			return;
		}
		if(!bhandle.bitmap.isRecycled()){
			bhandle.bitmap.recycle();
		}else{
			bhandle.bitmap= null;
		}
	}

	/**
	 * Copies the whole bitmap row by row with a stride of getWidth(), so pixels must hold at least
	 * width times height entries.
	 */
	public int[] readPixels(int[] pixels, int x, int y) {
		bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
		return pixels;
	}

	public Bitmap createBitmapFromPixels(int[] pixels, int width, int height) {
		return Bitmap.createBitmap(pixels, width, height,
				Bitmap.Config.ARGB_8888);
	}
	
	
	
	
	/**
	 * A null heartColor returns the wrapped bitmap itself, not a copy. Two width-by-height int
	 * arrays are allocated, so a 100 by 100 image takes 20,000 ints.
	 */
	public Bitmap tintHeartWhiteBitmap(HeartColor heartColor){
		InKeLog.logInfo("BitmapPixelsHandle", "getHeartBitmapByColor:heartColor:"+heartColor);
		if(heartColor==null)
		{					
			return bitmap;
		}
		
		int[] pixels = new int[getWidth() * getHeight()] ;
		int[] tintedPixels = new int[getWidth() * getHeight()] ;
		readPixels(pixels, 0, 0);
		for (int y = 0; y < getHeight()  ; y++) {
			for (int x = 0; x < getWidth() ; x++) {
				// Pixels equal to 0 are copied as they are. Every other pixel is split into
				// channels and rebuilt, so a non-matching pixel keeps its value.
				if ((pixels[x + y * getWidth()]) != 0) {
					
					// The unsigned shift keeps alpha in 0..255 even though the top bit is the
					// int's sign bit.
					int Alpha = (pixels[x + y * getWidth()] & 0xff000000) >>> 24;
	                int R = (pixels[x + y * getWidth()] & 0x00ff0000) >> 16;
	                int G = (pixels[x + y * getWidth()] & 0x0000ff00) >> 8;
	                int B = (pixels[x+y*getWidth()] & 0x000000ff);          
					// Only exact RGB 244,244,244 is replaced, whatever its alpha: 0x80F4F4F4
					// becomes alpha 0xFF followed by the heart's R, G and B.
					if(R==244 && G==244 && B== 244)
					{
						Alpha= 255;
	                	R= heartColor.R;
	                	G= heartColor.G;
	                	B= heartColor.B;	                
					}

					tintedPixels[x + y * getWidth()] = (Alpha << 24) | (R << 16)
										| (G << 8) |  B;
				} else {
					tintedPixels[x + y * getWidth()] = pixels[x + y * getWidth()];
				}
			}
		}
		
		return createBitmapFromPixels(tintedPixels, getWidth(), getHeight());
	}
	
	public Bitmap tintHeartGreyBitmap(HeartColor heartColor){
		InKeLog.logInfo("BitmapPixelsHandle", "getHeartBitmapByColor:heartColor:"+heartColor);
		if(heartColor==null)
		{					
			return bitmap;
		}
		
		int[] pixels = new int[getWidth() * getHeight()] ;
		int[] tintedPixels = new int[getWidth() * getHeight()] ;
		readPixels(pixels, 0, 0);
		for (int y = 0; y < getHeight()  ; y++) {
			for (int x = 0; x < getWidth() ; x++) {
				if ((pixels[x + y * getWidth()]) != 0) {
					
					int Alpha = (pixels[x + y * getWidth()] & 0xff000000) >>> 24;
	                int R = (pixels[x + y * getWidth()] & 0x00ff0000) >> 16;
	                int G = (pixels[x + y * getWidth()] & 0x0000ff00) >> 8;
	                int B = (pixels[x+y*getWidth()] & 0x000000ff);          
					// Same loop as tintHeartWhiteBitmap, but it matches exact RGB 195,194,195.
					if(R==195 && G==194 && B==195)
					{
						Alpha= 255;
	                	R= heartColor.R;
	                	G= heartColor.G;
	                	B= heartColor.B;	                
					}

				
					
					tintedPixels[x + y * getWidth()] = (Alpha << 24) | (R << 16)
										| (G << 8) |  B;
				} else {
					tintedPixels[x + y * getWidth()] = pixels[x + y * getWidth()];
				}
			}
		}
		
		return createBitmapFromPixels(tintedPixels, getWidth(), getHeight());
	}
	
}
