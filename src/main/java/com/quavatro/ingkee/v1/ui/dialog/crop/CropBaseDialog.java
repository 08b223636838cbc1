/*
 * Base for the crop dialogs: applies the shared dialog style and records the context as owner
 * activity only when it is an Activity.
 */
package com.quavatro.ingkee.v1.ui.dialog.crop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.quavatro.ingkee.R;

public abstract class CropBaseDialog extends Dialog {
  public CropBaseDialog(Context context) {
    super(context, R.style.Dialog);

    if (context instanceof Activity) {
      setOwnerActivity((Activity) context);
    }
  }
}
