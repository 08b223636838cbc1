package com.quavatro.ingkee.v1.core.image;

import java.io.File;

/**
 * ImageLoader under the name some views use; saveImage stores a copy of an image file.
 */
public class ImageHelper extends ImageLoader {

    public static void saveImage(File from, File to) {
        copyFile(from, to);
    }
}
