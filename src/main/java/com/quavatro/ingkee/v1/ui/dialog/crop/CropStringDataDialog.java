/*
 * Puts a CropStringDataView in a styled dialog and passes an image url to it.
 */
package com.quavatro.ingkee.v1.ui.dialog.crop;

import android.content.Context;

import com.quavatro.ingkee.v1.ui.widget.crop.CropStringDataView;

public class CropStringDataDialog extends CropBaseDialog {
	
	
	/**
	 * Field initializers run after super(context) returns, so getContext() already holds the
	 * context here.
	 */
	private CropStringDataView cropView = new CropStringDataView(getContext()); 
	
	public CropStringDataDialog(Context context) {
		super(context);
	
		cropView.setDialog(this);
		cropView.onShow();
		
		setContentView(cropView);
	}
	
	/**
	 * onLoadFinished is called right after the url is set.
	 */
	public void setCropUrl(String url) {
		cropView.setImageUrl(url);
		cropView.onLoadFinished();
	}
	
}
