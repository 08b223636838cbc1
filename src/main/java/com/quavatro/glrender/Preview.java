/*
 * Draws camera preview frames as a full-screen quad. It samples either one RGBA texture or YUV
 * planes: three planes for I420, or a Y plane plus one interleaved chroma plane for NV21. The
 * fragment shader converts YUV to RGB. Construction compiles the program that matches the static
 * format flags. setPreviewSize then creates the textures at frame size, adjustImageRotation fills
 * the texture coordinates, and onDraw draws. The update methods queue an upload task that onDraw
 * runs after binding the program, and tasks from runOnDrawEnd run after the draw. Every GL call,
 * the constructor's included, needs a GL context current on the calling thread.
 */
package com.quavatro.glrender;

import android.content.Context;
import android.opengl.GLES20;

import com.quavatro.glrender.util.OpenGlUtils;
import com.quavatro.glrender.util.ShaderUtil;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class Preview {
    private static final boolean DEBUG = false;
    private static final String TAG = "Preview";
    private static final boolean DEBUG_TIME = false;
    private Context mContext;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mOutputWidth = 480;
    private int mOutputHeight = 640;
    private int mTextureId = -1;
    private int mTextureYId = -1;
    private int mTextureUId = -1;
    private int mTextureVId = -1;
    private int mExternalTextureId = -1;
    /**
     * Both format flags are static, so all instances share them, and each constructor overwrites
     * isRenderI420Buffer.
     */
    public static boolean isRenderYuvBuffer = true;
    public static boolean isRenderI420Buffer = true;
    private int mProgramId;

    private int mHeightOffsetHandle;
    private int mWidthOffsetHandle;

    private int mVertexHandle;
    private int mTextureHandle;

    /**
     * Texture coordinates for the six vertices of mVertexPoints, in the same order, used when
     * rotation is 270.
     */
    private final float[] mTexturePoints270 = new float[]{
            0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f
    };
    private final float[] mTexturePoints90 = new float[]{
            1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f
    };
    //0 为中心点
    private final float[] mVertexPoints = new float[]{
            -1f, -1f, -1f, 1f, 1f, 1f,
            -1f, -1f, 1f, 1f, 1f, -1f
    };

    /**
     * Holds zeros until adjustImageRotation is called with 90 or 270, so it must be called before
     * drawing to get a visible image.
     */
    private FloatBuffer mTextureBuffer;
    private FloatBuffer mVertexBuffer;
    /**
     * Sized at width * height * 4 bytes and reused as the initial Y plane when the textures are
     * created.
     */
    protected ByteBuffer mGLRgbBuffer;

    /**
     * Tasks queued from any thread and run on the GL thread by onDraw: mRunOnDraw after
     * glUseProgram, mRunOnDrawEnd after the draw.
     */
    protected final Queue<Runnable> mRunOnDraw;
    protected final Queue<Runnable> mRunOnDrawEnd;

    private static final int COORDS_PER_VERTEX = 2;
    /**
     * Two floats of four bytes each, so consecutive vertices are 8 bytes apart.
     */
    private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * 4;

    private final String mVertexShader =
            "attribute vec4 position;\n" +
                    "attribute vec2 inputTexture;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main(){\n" +
                    "gl_Position = position;\n" +
                    "textureCoordinate = inputTexture;\n" +
                    "}\n";

    /**
     * Subtracting 0.5 from each chroma sample centres it on zero before the fixed matrix turns YUV
     * into RGB.
     */
    private final String mI420FragmentShader =
            "varying lowp vec2 textureCoordinate;\n" +
                    "uniform sampler2D SamplerY;\n" +
                    "uniform sampler2D SamplerU;\n" +
                    "uniform sampler2D SamplerV;\n" +
                    "void main(void)\n" +
                    "{\n" +
                    "mediump vec3 yuv;\n" +
                    "lowp vec3 rgb;\n" +
                    "yuv.x = texture2D(SamplerY, textureCoordinate).r;\n" +
                    "yuv.y = texture2D(SamplerU, textureCoordinate).r - 0.5;\n" +
                    "yuv.z = texture2D(SamplerV, textureCoordinate).r - 0.5;\n" +
                    "rgb = mat3( 1.0,1.0,1.0,0.0,-0.39465, 2.03211,1.13983,-0.58060,0.0) * yuv;\n" +
                    "gl_FragColor = vec4(rgb, 1.0);\n" +
                    "}\n";

    /**
     * Both chroma values come from one interleaved texture, U from its alpha channel and V from
     * its red channel.
     */
    private final String mNV21FragmentShader =
            "varying lowp vec2 textureCoordinate;\n" +
                    "uniform sampler2D SamplerY;\n" +
                    "uniform sampler2D SamplerU;\n" +
                    "void main(void)\n" +
                    "{\n" +
                    "mediump vec3 yuv;\n" +
                    "lowp vec3 rgb;\n" +
                    "yuv.x = texture2D(SamplerY, textureCoordinate).r;\n" +
                    "yuv.y = texture2D(SamplerU, textureCoordinate).a - 0.5;\n" +
                    "yuv.z = texture2D(SamplerU, textureCoordinate).r - 0.5;\n" +
                    "rgb = mat3( 1.0,1.0,1.0,0.0,-0.39465, 2.03211,1.13983,-0.58060,0.0) * yuv;\n" +
                    "gl_FragColor = vec4(rgb, 1.0);\n" +
                    "}\n";
    /**
     * Pass-through sampler used when isRenderYuvBuffer is false.
     */
    private final String mRgbaFragmentShader =
            "varying lowp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main(void)\n" +
                    "{\n" +
                    "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}\n";
    private String mFragmentShader;
    /**
     * Records which mode the textures were last built for, so setPreviewSize rebuilds them when
     * isRenderYuvBuffer changes.
     */
    private boolean mBuffersYuv;
    private static boolean mIsShowBeautyFace = true;

    FileOutputStream mOutStream = null;
    private long mStartTime;

    /**
     * Builds the program at once from the static flags as they stand now; changing the flags later
     * does not rebuild it.
     */
    public Preview(Context context, boolean renderI420Buffer) {
        this.mContext = context;
        mRunOnDraw = new LinkedList<>();
        mRunOnDrawEnd = new LinkedList<>();
        mExternalTextureId = OpenGlUtils.genTexture();
        Preview.isRenderI420Buffer = renderI420Buffer;
        initBuffers(renderI420Buffer);
    }

    private void initBuffers(boolean renderI420Buffer) {
        ByteBuffer applyVetexBufer = ByteBuffer.allocateDirect(mTexturePoints270.length * 4);
        applyVetexBufer.order(ByteOrder.nativeOrder());
        mTextureBuffer = applyVetexBufer.asFloatBuffer();
        applyVetexBufer = ByteBuffer.allocateDirect(mVertexPoints.length * 4);
        applyVetexBufer.order(ByteOrder.nativeOrder());
        mVertexBuffer = applyVetexBufer.asFloatBuffer();
        mVertexBuffer.put(mVertexPoints);
        mVertexBuffer.position(0);
        // With YUV off the RGBA shader wins whatever renderI420Buffer says; otherwise I420 gets
        // three samplers and NV21 two.
        mFragmentShader = !isRenderYuvBuffer ? mRgbaFragmentShader
                : (renderI420Buffer ? mI420FragmentShader : mNV21FragmentShader);
        mProgramId = ShaderUtil.createProgram(mVertexShader, mFragmentShader);
        // Attribute locations are read once here and reused on every draw.
        mTextureHandle = GLES20.glGetAttribLocation(mProgramId, "inputTexture");
        mVertexHandle = GLES20.glGetAttribLocation(mProgramId, "position");
    }

    public int getProgramId() {
        return mProgramId;
    }

    /**
     * Looks up the texel-offset uniform locations that setOffset writes to; until this runs both
     * handles stay 0.
     */
    protected void initTexelOffsets() {
        mWidthOffsetHandle = GLES20.glGetUniformLocation(mProgramId, "textureWidthOffset");
        mHeightOffsetHandle = GLES20.glGetUniformLocation(mProgramId, "textureHeightOffset");
    }

    public void onDraw() {
        GLES20.glUseProgram(mProgramId);
        // Queued tasks run after glUseProgram, so uniform writes and texture uploads from setFloat
        // and the update methods go to this program.
        runAll(mRunOnDraw);
        GLES20.glVertexAttribPointer(mTextureHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mTextureBuffer);
        GLES20.glVertexAttribPointer(mVertexHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureHandle);
        GLES20.glEnableVertexAttribArray(mVertexHandle);
        // Units 0, 1 and 2 carry Y, U and V, and each sampler uniform is set to the matching unit
        // number.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        if (!isRenderYuvBuffer) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "inputImageTexture"), 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureYId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "SamplerY"), 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureUId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "SamplerU"), 1);
            if (isRenderI420Buffer) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureVId);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "SamplerV"), 2);
            }
        }
        // Twelve vertex floats divided by two per vertex gives six vertices, two triangles
        // covering clip space from -1 to 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertexPoints.length / COORDS_PER_VERTEX);
        GLES20.glDisableVertexAttribArray(mVertexHandle);
        GLES20.glDisableVertexAttribArray(mTextureHandle);
        // Draw-end tasks run only after the attribute arrays are disabled again.
        runAll(mRunOnDrawEnd);
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    protected void runOnDrawEnd(final Runnable runnable) {
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.add(runnable);
        }
    }

    /**
     * The queue lock is held while tasks run, so a thread calling runOnDraw waits until the whole
     * queue is drained.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * The uniform write is deferred to the next onDraw, when this program is in use.
     */
    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    public static void setIsShowBeautyFace(boolean mIsShowBeautyFace) {
        Preview.mIsShowBeautyFace = mIsShowBeautyFace;
    }

    /**
     * Flips a static flag, so the change is seen by every instance.
     */
    public void changePreview() {
        mIsShowBeautyFace = !mIsShowBeautyFace;
    }

    /**
     * Any rotation other than 90 or 270 leaves the coordinates as they were. The position is reset
     * in every case because put advances it to 12 and glVertexAttribPointer reads from the current
     * position.
     */
    public void adjustImageRotation(int rotation) {
        switch (rotation) {
            case 270:
                mTextureBuffer.put(mTexturePoints270);
                break;
            case 90:
                mTextureBuffer.put(mTexturePoints90);
                break;
        }
        mTextureBuffer.position(0);
    }

    /**
     * Returns early when textures already exist for this size and mode, so calling it every frame
     * costs nothing.
     */
    public void setPreviewSize(int width, int height) {
        if (mGLRgbBuffer != null && mPreviewWidth == width && mPreviewHeight == height
                && mBuffersYuv == isRenderYuvBuffer) {
            return;
        }
        mPreviewWidth = width;
        mPreviewHeight = height;
        mBuffersYuv = isRenderYuvBuffer;
        mGLRgbBuffer = ByteBuffer.allocate(width * height * 4);
        // In YUV mode the textures hold blank planes until the first update task uploads a real
        // frame.
        if (isRenderYuvBuffer) {
            // chroma planes start at the neutral value 0x80
            if (isRenderI420Buffer) {
                // Each I420 chroma plane is a quarter of the luma size: a 640x480 frame gives
                // 76800 bytes per plane, uploaded as 320x240.
                ByteBuffer u_data = ByteBuffer.allocate(width * height / 4);
                ByteBuffer v_data = ByteBuffer.allocate(width * height / 4);
                for (int i = 0; i < width * height / 4; i++) {
                    u_data.array()[i] = (byte) -128;
                    v_data.array()[i] = (byte) -128;
                }
                // Each load call gets the current id, starting at -1, and the id it returns is
                // stored.
                mTextureYId = OpenGlUtils.loadYUVTexture(this.mGLRgbBuffer, width, height, mTextureYId);
                mTextureUId = OpenGlUtils.loadYUVTexture(u_data, width / 2, height / 2, mTextureUId);
                mTextureVId = OpenGlUtils.loadYUVTexture(v_data, width / 2, height / 2, mTextureVId);
            } else {
                // The interleaved NV21 chroma plane is half the luma size, 153600 bytes for
                // 640x480.
                ByteBuffer uv_data = ByteBuffer.allocate(width * height / 2);
                for (int i = 0; i < width * height / 2; i++) {
                    uv_data.array()[i] = (byte) -128;
                }
                mTextureYId = OpenGlUtils.loadYUVTexture(this.mGLRgbBuffer, width, height, mTextureYId);
                mTextureUId = OpenGlUtils.loadUVTexture(uv_data, width / 2, height / 2, mTextureUId);
            }
        } else {
            mTextureId = OpenGlUtils.loadTexture(this.mGLRgbBuffer, width, height, mTextureId);
        }
    }

    /**
     * Splits a packed I420 frame into its planes. For 640x480, Y is bytes 0 to 307199, U starts at
     * 307200 and V at 5 * 307200 / 4 = 384000, each 76800 bytes. The data must be backed by an
     * accessible array, since array() is read directly.
     */
    public void updateI420Buffer(final ByteBuffer data, final int width, final int height) {
        // A frame is dropped while any task is still waiting, so at most one upload is pending and
        // frames arriving faster than the draw rate are skipped.
        if (mRunOnDraw.isEmpty()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    ByteBuffer u_Data = ByteBuffer.allocate(width * height / 4);
                    ByteBuffer v_Data = ByteBuffer.allocate(width * height / 4);
                    System.arraycopy(data.array(), width * height, u_Data.array(), 0, width * height / 4);
                    System.arraycopy(data.array(), 5 * (width * height) / 4, v_Data.array(), 0, width * height / 4);
                    mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);
                    mTextureUId = OpenGlUtils.loadYUVTexture(u_Data, width / 2, height / 2, mTextureUId);
                    mTextureVId = OpenGlUtils.loadYUVTexture(v_Data, width / 2, height / 2, mTextureVId);
                }
            });
        }
    }

    /**
     * YV12 stores V before U, so the first chroma block after Y goes to v_Data and the second to
     * u_Data, the reverse of updateI420Buffer.
     */
    public void updateYV12Buffer(final ByteBuffer data, final int width, final int height) {
        if (mRunOnDraw.isEmpty()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    ByteBuffer u_Data = ByteBuffer.allocate(width * height / 4);
                    ByteBuffer v_Data = ByteBuffer.allocate(width * height / 4);
                    System.arraycopy(data.array(), width * height, v_Data.array(), 0, width * height / 4);
                    System.arraycopy(data.array(), 5 * (width * height) / 4, u_Data.array(), 0, width * height / 4);
                    mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);
                    mTextureUId = OpenGlUtils.loadYUVTexture(u_Data, width / 2, height / 2, mTextureUId);
                    mTextureVId = OpenGlUtils.loadYUVTexture(v_Data, width / 2, height / 2, mTextureVId);
                }
            });
        }
    }

    /**
     * Copies the interleaved chroma that follows the Y plane, starting at width * height and half
     * that long, and uploads it as a half-width, half-height texture.
     */
    public void updateNV21Buffer(final ByteBuffer data, final int width, final int height) {
        if (mRunOnDraw.isEmpty()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    ByteBuffer uv_Data = ByteBuffer.allocate(width * height / 2);
                    System.arraycopy(data.array(), width * height, uv_Data.array(), 0, width * height / 2);
                    mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);
                    mTextureUId = OpenGlUtils.loadUVTexture(uv_Data, width / 2, height / 2, mTextureUId);
                }
            });
        }
    }

    /**
     * The resulting offsets are queued, so they take effect on the next onDraw.
     */
    public void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        setOffset();
    }

    /**
     * With ratio 1.0 and a 480x640 output, the queued values are 1/480 ≈ 0.00208 and 1/640 ≈
     * 0.00156.
     */
    private void setOffset() {
        float ratio = getHorizontalTexelOffsetRatio();
        setFloat(mWidthOffsetHandle, ratio / mOutputWidth);
        setFloat(mHeightOffsetHandle, ratio / mOutputHeight);
    }

    public float getHorizontalTexelOffsetRatio() {
        return 1.0f;
    }

    public float getVerticalTexelOffsetRatio() {
        return 1.0f;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public int getExternalTextureId() {
        return mExternalTextureId;
    }

    public int getTextureYId() {
        return mTextureYId;
    }

    public int getTextureUId() {
        return mTextureUId;
    }

    public int getTextureVId() {
        return mTextureVId;
    }

    public void onDestroy() {
    }
}
