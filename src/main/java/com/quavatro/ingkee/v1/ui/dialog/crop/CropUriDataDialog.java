/*
 * Puts a CropUriDataView in a styled dialog; callers pass a crop type through to the view and then
 * a Uri.
 */
package com.quavatro.ingkee.v1.ui.dialog.crop;

import android.content.Context;
import android.net.Uri;

import com.quavatro.ingkee.v1.ui.widget.crop.CropUriDataView;

public class CropUriDataDialog extends CropBaseDialog {
	
	
	private CropUriDataView cropView = new CropUriDataView(getContext());
	public CropUriDataDialog(Context context) {
		super(context);		
		cropView.setDialog(this);
		cropView.onShow();
		setContentView(cropView);
		
	}
	
	
	
	public void setCropType(int type) {
		
	
		cropView.setType(type);
		
		
	}
	
	
	public void setCropUri(Uri uri) {
		// The Uri is set before onLoadFinished so the view already has it when notified.
		cropView.setUri(uri);	
		cropView.onLoadFinished();
	}
	
}
