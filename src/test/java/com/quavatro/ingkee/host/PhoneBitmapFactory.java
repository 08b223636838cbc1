package com.quavatro.ingkee.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

/**
 * The host's BitmapFactory answers as a phone's does: a stream it can't decode (such as an image
 * file that is still being written) gives null, where Robolectric's legacy one throws; a decode
 * into options.inBitmap returns that bitmap (Fresco's bitmap pool relies on it).
 */
@Implements(value = BitmapFactory.class, shadowPicker = PhoneBitmapFactory.Picker.class)
public class PhoneBitmapFactory extends ShadowBitmapFactory {

    /** In native graphics mode (the start command's screenshots) the real decoder answers as a phone's does. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(PhoneBitmapFactory.class, ShadowNativeBitmapFactory.class);
        }
    }

    /** The one-argument form too: Robolectric's goes straight to its own three-argument one. */
    @Implementation
    protected static Bitmap decodeStream(InputStream is) {
        return decodeStream(is, null, null);
    }

    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        try {
            Bitmap b = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
            if (b != null && opts != null && opts.inBitmap != null && !opts.inJustDecodeBounds) {
                opts.inBitmap.reconfigure(b.getWidth(), b.getHeight(), b.getConfig());
                return opts.inBitmap;
            }
            return b;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
