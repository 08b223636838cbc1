package com.quavatro.ingkee.v1.core.image;

/**
 * ImageUrlBuilder under the name some views use.
 */
public class ImageUrlHelper extends ImageUrlBuilder {
}
