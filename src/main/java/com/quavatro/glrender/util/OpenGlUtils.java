package com.quavatro.glrender.util;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * Texture helpers for the preview renderer. They must run on the GL thread. The load methods
 * create the texture when textureId is -1 and otherwise replace its pixels; they return the id.
 */
public class OpenGlUtils {
    public static final int NO_TEXTURE = -1;

    /**
     * A new external (OES) texture, e.g. for a camera SurfaceTexture.
     */
    public static int genTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        setParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return ids[0];
    }

    /** One byte per texel (a Y, U or V plane), read as .r in the shader. */
    public static int loadYUVTexture(Buffer data, int width, int height, int textureId) {
        return load(data, width, height, textureId, GLES20.GL_LUMINANCE);
    }

    /** Two bytes per texel (interleaved chroma): the first is .r, the second .a. */
    public static int loadUVTexture(Buffer data, int width, int height, int textureId) {
        return load(data, width, height, textureId, GLES20.GL_LUMINANCE_ALPHA);
    }

    /** Four bytes per texel, RGBA. */
    public static int loadTexture(Buffer data, int width, int height, int textureId) {
        return load(data, width, height, textureId, GLES20.GL_RGBA);
    }

    private static int load(Buffer data, int width, int height, int textureId, int format) {
        data.position(0);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        if (textureId == NO_TEXTURE) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            setParameters(GLES20.GL_TEXTURE_2D);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, data);
            return ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, format, GLES20.GL_UNSIGNED_BYTE, data);
        return textureId;
    }

    private static void setParameters(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
