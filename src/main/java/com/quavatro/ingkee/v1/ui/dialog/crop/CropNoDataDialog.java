/*
 * Puts a CropNoDataView in a styled dialog, linking the view back to the dialog and calling its
 * onShow before installing it as content.
 */
package com.quavatro.ingkee.v1.ui.dialog.crop;

import android.content.Context;

import com.quavatro.ingkee.v1.ui.widget.crop.CropNoDataView;

public class CropNoDataDialog extends CropBaseDialog {

  private CropNoDataView cropView = new CropNoDataView(getContext());

  public CropNoDataDialog(Context context) {
    super(context);

    cropView.setDialog(this);
    cropView.onShow();
    setContentView(cropView);
  }
}
