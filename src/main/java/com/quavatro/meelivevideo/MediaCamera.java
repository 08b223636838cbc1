/*
 * Runs the camera used to go live. init opens the camera of the requested facing, picks the
 * supported preview size whose area is closest to the request, settles the pixel format and binds
 * this object as the GLSurfaceView's renderer. start sends every preview frame to onPreviewFrame,
 * which passes the bytes to the current VideoSender and uploads a copy to glrender.Preview, then
 * asks for one redraw. The GL callbacks create and size the Preview on the GL thread, and
 * configurePreview carries the camera's size and rotation over to it. The expected order is init,
 * then start, then stop and release; rotateCamera runs that cycle with the other facing.
 */
package com.quavatro.meelivevideo;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.quavatro.glrender.Preview;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera used to go live. It opens the front (facing 1) or back (0) camera at the preview size
 * closest to the adapted one, draws every frame on the GLSurfaceView through glrender.Preview and
 * hands it to the VideoSender while one is set. A camera that cannot open is reported as
 * VideoEvent.CAMERA_CAN_NOT_OPEN.
 */
public class MediaCamera implements Camera.PreviewCallback, GLSurfaceView.Renderer {
    private static final String TAG = "MediaCamera";
    /**
     * The shared instance, created lazily by getInstance under the class lock.
     */
    private static MediaCamera instance;

    private Activity activity;
    private VideoEvent.EventListener eventListener;
    /**
     * Set from the app's threads and read from the camera callback, so it is volatile and read
     * once per frame.
     */
    private volatile VideoSender videoSender;
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private GLSurfaceView surfaceView;
    /**
     * The view this renderer is already bound to. A GLSurfaceView accepts setRenderer only once,
     * so init binds a view only when it differs from this one.
     */
    private GLSurfaceView rendererView;
    private Preview preview;
    private int facing;
    private int requestedWidth;
    private int requestedHeight;
    private int previewWidth;
    private int previewHeight;
    private int previewFormat = ImageFormat.NV21;
    private int cameraInfoDegree;

    public static synchronized MediaCamera getInstance() {
        if (instance == null) {
            instance = new MediaCamera();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setEventListener(VideoEvent.EventListener listener) {
        this.eventListener = listener;
    }

    public void setVideoSender(VideoSender sender) {
        this.videoSender = sender;
    }

    public void setShowBeautyFace(boolean show) {
        Preview.setIsShowBeautyFace(show);
    }

    public Camera getCamera() {
        return camera;
    }

    public int getPreview_width() {
        return previewWidth;
    }

    public int getPreview_height() {
        return previewHeight;
    }

    /** Size of the picture sent to the encoder. */
    public int getPic_width() {
        return VideoManager.VIDEO_WIDTH;
    }

    public int getPic_height() {
        return VideoManager.VIDEO_HEIGHT;
    }

    public int getCameraPreviewFormat() {
        return previewFormat;
    }

    /** The sensor orientation of the open camera (90 for most back, 270 for most front cameras). */
    public int getCamera_info_degree() {
        return cameraInfoDegree;
    }

    /**
     * Binds the renderer to the view (once per view) and opens the camera of the given facing.
     */
    public void init(int width, int height, int facing, GLSurfaceView view) {
        // The request is kept so rotateCamera can reopen with the same size and view.
        this.requestedWidth = width;
        this.requestedHeight = height;
        this.facing = facing;
        this.surfaceView = view;
        if (view != null && view != rendererView) {
            view.setEGLContextClientVersion(2);
            view.setRenderer(this);
            view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            rendererView = view;
        }
        // If no camera has that facing, findCamera falls back to camera 0; it returns -1 only when
        // the device has none.
        int id = findCamera(facing);
        try {
            // Camera.open signals an unavailable or busy camera with a RuntimeException, which is
            // reported the same way as having no camera.
            camera = id < 0 ? null : Camera.open(id);
        } catch (RuntimeException e) {
            Log.e(TAG, "open failed: " + e);
            camera = null;
        }
        if (camera == null) {
            if (eventListener != null) {
                eventListener.onVideoEvent(VideoEvent.CAMERA_CAN_NOT_OPEN);
            }
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        cameraInfoDegree = info.orientation;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes(), width, height);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<Integer> formats = parameters.getSupportedPreviewFormats();
        int wanted = AdaptFeature.getInstance().mPreview_format;
        // The adapted format is used only if the camera lists it; otherwise NV21, which the API
        // always offers.
        previewFormat = formats != null && formats.contains(wanted) ? wanted : ImageFormat.NV21;
        parameters.setPreviewFormat(previewFormat);
        camera.setParameters(parameters);
        // The size is read back after setParameters, so previewWidth and previewHeight describe
        // what the camera actually delivers.
        Camera.Size actual = camera.getParameters().getPreviewSize();
        previewWidth = actual.width;
        previewHeight = actual.height;
    }

    public void start() {
        if (camera == null) {
            return;
        }
        try {
            if (surfaceTexture == null) {
                // The texture is created once and reused on every start. It only gives the camera
                // a preview target, because frames are taken from the callback.
                surfaceTexture = new SurfaceTexture(10);
            }
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
        if (surfaceView != null) {
            // configurePreview touches GL state, so it is queued to the view's GL thread.
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    configurePreview();
                }
            });
        }
    }

    public void stop() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame during
            // or after the stop.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Switches between the front and back camera, keeping the preview running.
     */
    public void rotateCamera() {
        // This is read before release clears camera. It records whether a camera was open, so
        // preview restarts only if there was one.
        boolean running = camera != null;
        stop();
        release();
        init(requestedWidth, requestedHeight, facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT, surfaceView);
        if (running) {
            start();
        }
    }

    /**
     * Pinch on the view zooms the camera; a full spread of the view's width covers the whole
     * zoom range.
     */
    public void initZoom(View view, final int width, int height) {
        final ScaleGestureDetector detector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    private float pendingZoom;

                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        if (camera == null) {
                            return false;
                        }
                        Camera.Parameters p = camera.getParameters();
                        if (!p.isZoomSupported()) {
                            return false;
                        }
                        // The span change is scaled so that a spread of the full width covers the
                        // whole zoom range, and the fraction is carried to the next event. For
                        // example, with width 1080 and max zoom 60, a 27 px spread gives 1.5, so
                        // the step is 1 and 0.5 is carried; a further 9 px adds 0.5, making
                        // another step of 1.
                        float delta = (d.getCurrentSpan() - d.getPreviousSpan()) * p.getMaxZoom() / Math.max(1, width) + pendingZoom;
                        int step = (int) delta;
                        pendingZoom = delta - step;
                        // The new level is clamped to the range 0 through getMaxZoom.
                        p.setZoom(Math.max(0, Math.min(p.getMaxZoom(), p.getZoom() + step)));
                        camera.setParameters(p);
                        return true;
                    }
                });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Only multi-touch events are consumed, so single-finger touches still reach the
                // view's other handlers.
                return event.getPointerCount() > 1;
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        VideoSender sender = videoSender;
        if (sender != null) {
            sender.previewFrame(data);
        }
        final Preview p = preview;
        if (p != null && surfaceView != null) {
            // The bytes are copied, so the buffer given to Preview does not share the callback's
            // array.
            ByteBuffer frame = ByteBuffer.wrap(data.clone());
            if (previewFormat == ImageFormat.YV12) {
                p.updateYV12Buffer(frame, previewWidth, previewHeight);
            } else {
                p.updateNV21Buffer(frame, previewWidth, previewHeight);
            }
            // The view renders only when dirty, so each camera frame causes one draw.
            surfaceView.requestRender();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The Preview is built on the GL thread each time a surface is created, choosing YV12 or
        // NV21 upload from the format in force at that moment.
        preview = new Preview(activity, previewFormat == ImageFormat.YV12);
        configurePreview();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        if (preview != null) {
            preview.setOutputSize(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (preview != null) {
            preview.onDraw();
        }
    }

    /** Runs on the GL thread: texture sizes and rotation follow the open camera. */
    private void configurePreview() {
        // This is skipped until init has read a real preview size.
        if (preview != null && previewWidth > 0) {
            preview.setPreviewSize(previewWidth, previewHeight);
            preview.adjustImageRotation(cameraInfoDegree);
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    private static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                // Sizes are compared by pixel area. For example, a 640x480 request (307200 px)
                // prefers 720x480 (difference 38400) over 640x360 (difference 76800). On a tie the
                // earlier size is kept, and a null list gives null, so init leaves the size
                // unchanged.
                if (best == null || Math.abs(s.width * s.height - width * height) < Math.abs(best.width * best.height - width * height)) {
                    best = s;
                }
            }
        }
        return best;
    }
}
