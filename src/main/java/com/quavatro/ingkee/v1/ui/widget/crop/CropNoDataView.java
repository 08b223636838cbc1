/*
 * Crop screen variant that, once loading finishes, fills the crop view with the app's launcher
 * icon decoded from resources; if decoding fails it shows a toast and leaves the view empty.
 */
package com.quavatro.ingkee.v1.ui.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

public class CropNoDataView extends CropBaseView {

    public CropNoDataView(Context context) {
        super(context);
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        if (bm == null) {
            ToastHelper.show(StringUtils.getString(R.string.tip_base_image_getting_failed));
            return;
        }
        cropImageView.setBitmap(bm, true);
    }

}
