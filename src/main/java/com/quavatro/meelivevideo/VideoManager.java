/*
 * Runs a live stream: camera preview, mostly through the MediaCamera singleton, plus video and
 * audio senders, all driven by a small State machine. The call order is startPreview (StateNone to
 * StateRunning), then startSend (StatePreparing), then the sender's event 2 (StateSending);
 * stopSend returns to StateRunning and stopPreview to StateNone. Between startPreview and
 * stopPreview the object is registered as a connectivity receiver, which pushes the network class
 * into the current VideoSender. Sender events come back through onVideoEvent, which starts audio,
 * resumes or starts queued music, restarts the stream on codes 3 and 104, and forwards the other
 * codes. A touch listener turns pinches into zoom steps and taps into focus areas.
 */
package com.quavatro.meelivevideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.quavatro.meelivevideo.utilities.FastServerSelector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Extends BroadcastReceiver so that startPreview can register this object for connectivity
 * broadcasts, and implements the event listener so that MediaCamera and VideoSender can report
 * back to it.
 */
public class VideoManager
  extends BroadcastReceiver
  implements VideoEvent.EventListener
{
  /**
   * The camera focus-area space runs from -1000 to 1000, a span of 2000; the view-to-camera
   * mappings use the same 2000 as a literal.
   */
  private static final int CAMERA_HEIGHT = 2000;
  private static final int CAMERA_WIDTH = 2000;
  /**
   * Environment values are handed unchanged to AudioSender.setEnvironment by setVoiceEnvironment.
   */
  public static final int EnvHigh = 7;
  public static final int EnvLow = 5;
  public static final int EnvNone = 0;
  public static final int EnvPop = 8;
  public static final int EnvRap = 9;
  public static final int EnvRound = 6;
  public static final int EnvVacant = 10;
  /**
   * focusByCameraPoint uses the same 100 as a literal: half the side of the square focus area.
   */
  private static final int FOCUS_RADIUS = 100;
  /**
   * initFormat compares the SDK level against a literal 16 with the same meaning.
   */
  private static final int MEDIA_ENCODER_MIN_VER = 16;
  private static final String TAG = "VideoManager";
  /**
   * Tone values run from 0 to 8, with ToneNone at 4 in the middle: lower tones count down from 3
   * and higher tones count up from 5. setMusicTone hands them to AudioSender.
   */
  public static final int ToneHigher1 = 5;
  public static final int ToneHigher2 = 6;
  public static final int ToneHigher3 = 7;
  public static final int ToneHigher4 = 8;
  public static final int ToneLower1 = 3;
  public static final int ToneLower2 = 2;
  public static final int ToneLower3 = 1;
  public static final int ToneLower4 = 0;
  public static final int ToneNone = 4;
  public static final boolean USE_GL = true;
  /**
   * startSendInner and switchCameraFacing pass 368 and 640 as literals, and initCamera looks for a
   * preview at least 640 wide and 368 high.
   */
  public static final int VIDEO_HEIGHT = 640;
  public static final int VIDEO_WIDTH = 368;
  /**
   * This field and mColorFormat are static, so format selection runs on the first initCamera in
   * the process and every later instance reuses the result.
   */
  private static boolean mInitFormat = true;
  private static int mColorFormat;
  /**
   * Refreshed on startPreview, startSend, stopSend and each event 4096.
   */
  public static long rtmpAliveTimestamp = System.currentTimeMillis();
  private AudioSender mAudioSender;
  private Camera mCamera;
  /**
   * Camera id handed to Camera.open and MediaCamera.init, and used to decide whether flip applies
   * (only for 1) and which side captureImage crops.
   */
  private int mCameraFacing = 0;
  private Context mContext;
  /**
   * Last network class pushed to the sender; startSendInner sets it to -1 so the next update
   * always sends the class.
   */
  private int mCurNetworkClass = 0;
  private State mCurrentState = State.StateNone;
  /**
   * Remembered so that restarts after events 3 and 104 pass the same choice to setServerUrl.
   */
  private boolean mDetectFastServer = false;
  /**
   * captureImage arms these three fields together, and PreviewCallback consumes them on the next
   * preview frame.
   */
  private CaptureImageDoneListener mImageListener = null;
  private boolean mCaptureOneImage = false;
  private boolean mFullImage = false;
  /**
   * Kept for both facings but applied to the sender only while the facing is 1.
   */
  private boolean mFlip;
  private VideoEvent.EventListener mEventListener = null;
  public GLSurfaceView mGLSurfaceView = null;
  public MediaCamera mMediaCamera = MediaCamera.getInstance();
  private PreviewCallback mPreviewCallback;
  private int mPreviewFormat;
  private int mPreviewHeight;
  private int mPreviewWidth;
  private String mServerUrl;
  private SurfaceHolder mSurfaceHolder;
  private int mViewHeight;
  private int mViewWidth;
  /**
   * The pinch scale is clamped to the range from mMinScale to mMaxScale and converted to a zoom
   * step as (scale - mMinScale) * mZoomRatio, then clamped to the range from mMinZoom to mMaxZoom.
   * For example, min 1, ratio 10 and scale 2.5 give (2.5 - 1) * 10 = step 15.
   */
  private float mScale = 1.0F;
  private float mMaxScale = 1.0F;
  private float mMinScale = 1.0F;
  private int mMaxZoom = 1;
  private int mMinZoom = 1;
  private float mZoomRatio = 1.0F;
  /**
   * Music time accumulated over earlier sessions, so getMusicTime keeps counting across stream
   * restarts.
   */
  private int mLastMusicTime;
  /**
   * Track and position saved by stopSendInner and replayed when the next session reaches
   * StateSending.
   */
  private String mMusicPath;
  private long mMusicPos;
  /**
   * Track requested before StateSending; it is started on event 2 and takes priority over resuming
   * mMusicPath.
   */
  private String mPendingMusic;
  public VideoSender mVideoSender;
  
  // Pinch gestures change the camera zoom, a single tap focuses on the touched point
  private View.OnTouchListener mTouchListener = new View.OnTouchListener()
  {
    // baseScale is mScale when the finger goes down. baseValue is the finger distance at the first
    // two-finger move, with 0 meaning not yet taken. zooming stops the ACTION_UP that ends a pinch
    // from also focusing.
    private float baseScale;
    private float baseValue;
    private boolean zooming;
    
    public boolean onTouch(View view, MotionEvent event)
    {
      // Masking removes the pointer-index bits, so multi-touch events compare correctly against
      // the plain action codes.
      int action = event.getAction() & MotionEvent.ACTION_MASK;
      Log.i("VideoManager", "onTouch, action: " + action);
      if (action == MotionEvent.ACTION_DOWN)
      {
        this.baseValue = 0.0F;
        this.baseScale = VideoManager.this.mScale;
        this.zooming = false;
      }
      else if (action == MotionEvent.ACTION_MOVE)
      {
        if (event.getPointerCount() == 2)
        {
          this.zooming = true;
          float dx = event.getX(0) - event.getX(1);
          float dy = event.getY(0) - event.getY(1);
          float distance = (float)Math.sqrt(dx * dx + dy * dy);
          // The first two-finger move only records the reference distance; scaling starts on later
          // moves.
          if (this.baseValue == 0.0F)
          {
            this.baseValue = distance;
            return true;
          }
          // A 10-pixel dead band ignores jitter. For example, a base of 200 and a distance of 260
          // give scale 1.3, so newScale = 1.3 * baseScale.
          if ((distance - this.baseValue >= 10.0F) || (distance - this.baseValue <= -10.0F))
          {
            float scale = distance / this.baseValue;
            Log.i("VideoManager", "scale: " + scale);
            float newScale = scale * this.baseScale;
            if (VideoManager.this.mMaxScale < newScale) {
              newScale = VideoManager.this.mMaxScale;
            } else if (newScale < VideoManager.this.mMinScale) {
              newScale = VideoManager.this.mMinScale;
            }
            Log.i("VideoManager", "newScale: " + newScale);
            if (VideoManager.this.mScale != newScale)
            {
              VideoManager.this.mScale = newScale;
              int zoom = (int)((VideoManager.this.mScale - VideoManager.this.mMinScale) * VideoManager.this.mZoomRatio);
              if (zoom < VideoManager.this.mMinZoom) {
                zoom = VideoManager.this.mMinZoom;
              } else if (VideoManager.this.mMaxZoom < zoom) {
                zoom = VideoManager.this.mMaxZoom;
              }
              Log.i("VideoManager", "cur zoom: " + zoom);
              // Camera parameters are written only when the step actually changes, which avoids a
              // setParameters call on every move event.
              if (VideoManager.this.getCurZoom() != zoom)
              {
                VideoManager.this.setCurZoom(zoom);
                return true;
              }
            }
          }
        }
      }
      else if ((action == MotionEvent.ACTION_UP) && (14 <= Build.VERSION.SDK_INT) && (!this.zooming))
      {
        float x = event.getX(0);
        float y = event.getY(0);
        // For example, x = 540 in a 1080-wide view maps to (int)(2000 * 540 / 1080) - 1000 = 0,
        // the centre of the sensor.
        int cameraX = VideoManager.this.viewXToCameraX(x, VideoManager.this.mViewWidth);
        int cameraY = VideoManager.this.viewYToCameraY(y, VideoManager.this.mViewHeight);
        VideoManager.this.focusByCameraPoint(cameraX, cameraY);
        return true;
      }
      return true;
    }
  };
  
  /**
   * autoFocus needs a callback object; the result is ignored.
   */
  Camera.AutoFocusCallback mFocusCB = new Camera.AutoFocusCallback()
  {
    public void onAutoFocus(boolean success, Camera camera) {}
  };
  
  /**
   * The context must be an Activity, because startPreview_gl and init_view cast it to one.
   */
  public VideoManager(Context context)
  {
    this.mContext = context;
    this.mPreviewCallback = new PreviewCallback();
  }
  
  /**
   * Returns 1 when there is no camera or reading the parameters throws.
   */
  private int getCurZoom()
  {
    int zoom = 1;
    if (this.mCamera != null) {
      try
      {
        zoom = this.mCamera.getParameters().getZoom();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return zoom;
  }
  
  private int getMaxZoom()
  {
    int maxZoom = 1;
    if (this.mCamera != null) {
      try
      {
        maxZoom = this.mCamera.getParameters().getMaxZoom();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return maxZoom;
  }
  
  /**
   * Opens the camera by id, picks a preview size, and sets the preview format chosen by
   * initFormat. For example, sizes 320x240, 640x480 and 1280x720 after sorting give 640x480. If
   * none reaches 640x368, the widest size is used. The sort keys on width only, so among sizes of
   * equal width the supported-list order decides.
   */
  private void initCamera()
  {
    this.mCamera = Camera.open(this.mCameraFacing);
    Camera.Parameters parameters = this.mCamera.getParameters();
    List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
    Collections.sort(previewSizes, new SizeWidthComparator());
    // Smallest size that still covers the video resolution, or -1 if none does
    int standardSizePos = -1;
    for (int i = 0; i < previewSizes.size(); i++)
    {
      Camera.Size candidate = previewSizes.get(i);
      if ((candidate.height >= 368) && (candidate.width >= 640))
      {
        standardSizePos = i;
        break;
      }
    }
    Log.i("VideoManager", "standardSizePos: " + standardSizePos);
    Camera.Size chosenSize;
    if (-1 != standardSizePos) {
      chosenSize = previewSizes.get(standardSizePos);
    } else {
      chosenSize = previewSizes.get(previewSizes.size() - 1);
    }
    if (chosenSize != null) {
      Log.i("VideoManager", "chosenSize.width: " + chosenSize.width + " chosenSize.height: " + chosenSize.height);
    }
    parameters.setPreviewSize(chosenSize.width, chosenSize.height);
    this.mPreviewWidth = chosenSize.width;
    this.mPreviewHeight = chosenSize.height;
    // Only the first call in the process lists the formats and picks one; later calls reuse
    // mColorFormat.
    if (mInitFormat)
    {
      List<Integer> previewFormats = parameters.getSupportedPreviewFormats();
      Log.i("VideoManager", "supported preview format:");
      Iterator<Integer> iterator = previewFormats.iterator();
      while (iterator.hasNext()) {
        traceImageFormat(iterator.next().intValue());
      }
      initFormat(previewFormats);
    }
    parameters.setPreviewFormat(mColorFormat);
    this.mCamera.setParameters(parameters);
    // Rotates the on-screen preview by 90 degrees; the frame buffers keep the sensor layout.
    this.mCamera.setDisplayOrientation(90);
    // Reads the format back from the driver, so the rest of the code uses what was accepted rather
    // than what was asked for.
    this.mPreviewFormat = this.mCamera.getParameters().getPreviewFormat();
    Log.i("VideoManager", "current preview format:");
    traceImageFormat(this.mPreviewFormat);
  }
  
  // Picks the camera preview format (17 = NV21, 842094169 = YV12) and the encoder
  // input format (21 = YUV420 semi-planar, 19 = YUV420 planar)
  @SuppressLint({"NewApi"})
  private static void initFormat(List<Integer> formats)
  {
    // The encoder is only configured from API 16, where MediaCodec exists. With NV21 offered and
    // encoder format 21 supported, the result is camera 17 and encoder 21. If the encoder lacks
    // 21, the camera moves to YV12 when offered and the encoder uses 19. Without NV21, YV12 is set
    // unchecked, and the encoder uses 19 only if supported, otherwise 21.
    boolean hasMediaEncoder = 16 <= Build.VERSION.SDK_INT;
    int encoderFormat = 21;
    if (supportColorFormat(formats, 17))
    {
      mColorFormat = 17;
      if ((hasMediaEncoder) && (!H264Encoder.supportColorFormat(encoderFormat)))
      {
        if (supportColorFormat(formats, 842094169)) {
          mColorFormat = 842094169;
        }
        encoderFormat = 19;
      }
    }
    else
    {
      mColorFormat = 842094169;
      if ((hasMediaEncoder) && (H264Encoder.supportColorFormat(19))) {
        encoderFormat = 19;
      }
    }
    if (hasMediaEncoder) {
      H264Encoder.setColorFormat(encoderFormat);
    }
    mInitFormat = false;
  }
  
  /**
   * Expects mCamera to be open.
   */
  private void releaseCamera()
  {
    this.mCamera.release();
    this.mCamera = null;
  }
  
  /**
   * Failures from setParameters are printed and otherwise ignored, so the zoom may stay unchanged.
   */
  private void setCurZoom(int zoom)
  {
    if (this.mCamera != null) {
      try
      {
        Camera.Parameters parameters = this.mCamera.getParameters();
        parameters.setZoom(zoom);
        this.mCamera.setParameters(parameters);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Initialises MediaCamera only when it has no camera yet (init_view may already have done this),
   * then starts it. The preview geometry and format are copied into the fields and into any
   * existing sender.
   */
  private void startPreview_gl()
  {
    if (MediaCamera.getInstance().getCamera() == null)
    {
      Activity activity = (Activity)this.mContext;
      MediaCamera.getInstance().setActivity(activity);
      int previewWidth = AdaptFeature.getInstance().mPreview_width;
      int previewHeight = AdaptFeature.getInstance().mPreview_height;
      MediaCamera.getInstance().setEventListener(this);
      MediaCamera.getInstance().init(previewWidth, previewHeight, this.mCameraFacing, this.mGLSurfaceView);
      MediaCamera.getInstance().setShowBeautyFace(true);
    }
    if (MediaCamera.getInstance().getCamera() != null)
    {
      MediaCamera.getInstance().start();
      int picHeight = MediaCamera.getInstance().getPic_height();
      int picWidth = MediaCamera.getInstance().getPic_width();
      this.mPreviewWidth = MediaCamera.getInstance().getPreview_width();
      this.mPreviewHeight = MediaCamera.getInstance().getPreview_height();
      this.mPreviewFormat = MediaCamera.getInstance().getCameraPreviewFormat();
      // The facing handed to the sender follows the sensor orientation
      int facing = this.mCameraFacing;
      if (MediaCamera.getInstance().getCamera_info_degree() == 90) {
        facing = 0;
      } else if (MediaCamera.getInstance().getCamera_info_degree() == 270) {
        facing = 1;
      }
      if (this.mVideoSender != null) {
        this.mVideoSender.setPreviewParams(this.mPreviewWidth, this.mPreviewHeight, picWidth, picHeight, this.mPreviewFormat, facing);
      }
    }
  }
  
  /**
   * Direct-Camera path with a SurfaceHolder. initCamera must run first, because it fills the
   * preview size and format fields passed to the sender. The preview callback then routes frames
   * to PreviewCallback.
   */
  private void startPreview_i()
  {
    initCamera();
    int facing = this.mCameraFacing;
    if (MediaCamera.getInstance().getCamera_info_degree() == 90) {
      facing = 0;
    } else if (MediaCamera.getInstance().getCamera_info_degree() == 270) {
      facing = 1;
    }
    if (this.mVideoSender != null) {
      this.mVideoSender.setPreviewParams(this.mPreviewWidth, this.mPreviewHeight, 368, 640, this.mPreviewFormat, facing);
    }
    try
    {
      this.mCamera.setPreviewDisplay(this.mSurfaceHolder);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    this.mCamera.setPreviewCallback(this.mPreviewCallback);
    this.mCamera.startPreview();
  }
  
  /**
   * Serves both the first start and the restart after events 3 and 104, which is why it needs
   * StateRunning (stopSendInner leaves that state). Fresh senders are made on each call. Without a
   * camera, nothing happens and the state stays StateRunning.
   */
  private void startSendInner(String serverUrl)
  {
    if (this.mCurrentState != State.StateRunning)
    {
      Log.e("VideoManager", "state is not correct");
      return;
    }
    if (this.mServerUrl != serverUrl) {
      this.mServerUrl = serverUrl;
    }
    if (MediaCamera.getInstance().getCamera() != null)
    {
      this.mAudioSender = new AudioSender(VideoEngine.getInst());
      this.mVideoSender = new VideoSender();
      MediaCamera.getInstance().setVideoSender(this.mVideoSender);
      // A new sender has been told no network class yet, so the cached class is cleared for
      // updateNetworkClass to tell it the current one.
      this.mCurNetworkClass = -1;
      updateNetworkClass();
      int facing = this.mCameraFacing;
      if (MediaCamera.getInstance().getCamera_info_degree() == 90) {
        facing = 0;
      } else if (MediaCamera.getInstance().getCamera_info_degree() == 270) {
        facing = 1;
      }
      this.mVideoSender.setPreviewParams(this.mPreviewWidth, this.mPreviewHeight, 368, 640, this.mPreviewFormat, facing);
      // Flip only applies to facing 1, which matches setFlip and setCameraFacing.
      if (this.mCameraFacing == 1) {
        this.mVideoSender.setFlip(this.mFlip);
      }
      this.mVideoSender.setEventListener(this);
      this.mVideoSender.setServerUrl(serverUrl, this.mDetectFastServer);
      // StatePreparing is set before startSend, so the sender's event 2 is accepted by
      // onVideoEvent.
      this.mCurrentState = State.StatePreparing;
      this.mVideoSender.startSend();
    }
  }
  
  /**
   * Stops the camera before releasing it.
   */
  private void stopPreview_gl()
  {
    MediaCamera.getInstance().stop();
    MediaCamera.getInstance().release();
  }
  
  private void stopPreview_i()
  {
    this.mCamera.setPreviewCallback(null);
    this.mCamera.stopPreview();
    releaseCamera();
  }
  
  /**
   * Expects both senders from an earlier startSendInner. Music state is saved only in
   * StateSending. mLastMusicTime takes getMusicTime, which already includes the earlier total: 30
   * s before one restart and 20 s after give 50. The final StateRunning lets startSendInner run
   * again.
   */
  private void stopSendInner()
  {
    if (this.mCurrentState == State.StateSending)
    {
      this.mMusicPath = this.mAudioSender.getMusicPath();
      this.mMusicPos = this.mAudioSender.getMusicPos();
      this.mLastMusicTime = getMusicTime();
      stopMusic();
      this.mAudioSender.stopSend();
    }
    this.mVideoSender.stopSend();
    this.mAudioSender.release();
    this.mAudioSender = null;
    this.mVideoSender.release();
    this.mVideoSender = null;
    MediaCamera.getInstance().setVideoSender(null);
    this.mCurrentState = State.StateRunning;
  }
  
  /**
   * Linear search of the supported list; an empty list gives false.
   */
  private static boolean supportColorFormat(List<Integer> formats, int format)
  {
    Iterator<Integer> iterator = formats.iterator();
    while (iterator.hasNext()) {
      if (iterator.next().intValue() == format) {
        return true;
      }
    }
    return false;
  }
  
  private boolean supportZoom()
  {
    if ((this.mCamera != null) && (this.mCamera.getParameters().isZoomSupported())) {
      return true;
    }
    return false;
  }
  
  /**
   * Logs the name of a preview format, or its number when it is not one of four known formats.
   */
  public static void traceImageFormat(int format)
  {
    String str;
    switch (format)
    {
    case 16: 
      str = "YCbCr_422_SP, NV16";
      break;
    case 17: 
      str = "YCbCr_420_SP, NV21";
      break;
    case 20: 
      str = "YCbCr_422_I, YUY2";
      break;
    case 842094169: 
      str = "YCbCr_420_P, YV12";
      break;
    default: 
      str = "unknown image format " + format;
      break;
    }
    Log.i("VideoManager", str);
  }
  
  /**
   * Pushes the class only when it changes; expects mVideoSender to be set, which onReceive and
   * startSendInner ensure.
   */
  private void updateNetworkClass()
  {
    int networkClass = NetworkUtil.getNetworkClass(this.mContext);
    Log.i("VideoManager", "network class: " + networkClass);
    if (this.mCurNetworkClass != networkClass)
    {
      this.mVideoSender.setNetworkClass(networkClass);
      this.mCurNetworkClass = networkClass;
    }
  }
  
  /**
   * Arms a one-shot capture. fullImage picks the full frame instead of a strip half the preview
   * height wide, and the listener receives JPEG bytes.
   */
  public void captureImage(CaptureImageDoneListener listener, boolean fullImage)
  {
    this.mImageListener = listener;
    this.mCaptureOneImage = true;
    this.mFullImage = fullImage;
  }
  
  void dumpRect(Rect rect)
  {
    Log.i("VideoManager", "rect left: " + rect.left);
    Log.i("VideoManager", "rect top: " + rect.top);
    Log.i("VideoManager", "rect right: " + rect.right);
    Log.i("VideoManager", "rect bottom: " + rect.bottom);
  }
  
  protected void finalize()
    throws Throwable
  {
    super.finalize();
  }
  
  /**
   * Without a camera or focus-area support, this does nothing. For a tap at (0, 0), the area is
   * (-100, -100, 100, 100) with weight 1000. At x = 950, the right edge of 1050 is clamped to
   * 1000, so the area narrows. Any running autofocus is cancelled before the new one starts.
   */
  @SuppressLint({"NewApi"})
  public void focusByCameraPoint(int x, int y)
  {
    if (this.mCamera != null)
    {
      Camera.Parameters parameters = this.mCamera.getParameters();
      if (parameters.getMaxNumFocusAreas() > 0)
      {
        this.mCamera.cancelAutoFocus();
        List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
        Rect focusRect = new Rect(x - 100, y - 100, x + 100, y + 100);
        limitRect(focusRect);
        focusAreas.add(new Camera.Area(focusRect, 1000));
        parameters.setFocusMode("auto");
        parameters.setFocusAreas(focusAreas);
        try
        {
          this.mCamera.setParameters(parameters);
          this.mCamera.autoFocus(this.mFocusCB);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        dumpRect(focusRect);
      }
    }
  }
  
  public Camera getCamera()
  {
    return MediaCamera.getInstance().getCamera();
  }
  
  public int getCameraFacing()
  {
    return this.mCameraFacing;
  }
  
  public String getCurrentMusic()
  {
    if (this.mAudioSender != null) {
      return this.mAudioSender.getMusicPath();
    }
    return null;
  }
  
  public boolean getFlip()
  {
    return this.mFlip;
  }
  
  /**
   * Time of the current track plus time from earlier sessions; 0 when no audio sender exists.
   */
  public int getMusicTime()
  {
    if (this.mAudioSender == null) {
      return 0;
    }
    return this.mAudioSender.getMusicTime() + this.mLastMusicTime;
  }
  
  public void initZoom(View view, int width, int height)
  {
    MediaCamera.getInstance().initZoom(view, width, height);
  }
  
  /**
   * Prepares MediaCamera ahead of time, so startPreview_gl skips its own init; the same Activity
   * cast applies.
   */
  @SuppressLint({"NewApi"})
  public void init_view(GLSurfaceView glSurfaceView)
  {
    int previewWidth = AdaptFeature.getInstance().mPreview_width;
    int previewHeight = AdaptFeature.getInstance().mPreview_height;
    this.mGLSurfaceView = glSurfaceView;
    Activity activity = (Activity)this.mContext;
    MediaCamera.getInstance().setActivity(activity);
    MediaCamera.getInstance().setEventListener(this);
    MediaCamera.getInstance().init(previewWidth, previewHeight, this.mCameraFacing, this.mGLSurfaceView);
    Log.e("VideoManager", "camera init end");
  }
  
  /**
   * True whenever a VideoSender exists, including during StatePreparing.
   */
  public boolean isSending()
  {
    if (this.mVideoSender != null) {
      return true;
    }
    return false;
  }
  
  public boolean is_support_beauty()
  {
    return AdaptFeature.getInstance().mBeauty_enable;
  }
  
  /**
   * Clamps each edge into the range -1000 to 1000 required by Camera.Area; the rectangle may
   * shrink.
   */
  void limitRect(Rect rect)
  {
    if (rect.left < -1000) {
      rect.left = -1000;
    }
    if (rect.top < -1000) {
      rect.top = -1000;
    }
    if (1000 < rect.right) {
      rect.right = 1000;
    }
    if (1000 < rect.bottom) {
      rect.bottom = 1000;
    }
  }
  
  /**
   * Connectivity broadcasts matter only while a sender exists.
   */
  public void onReceive(Context context, Intent intent)
  {
    if (this.mVideoSender != null) {
      updateNetworkClass();
    }
  }
  
  /**
   * Codes 3 and 104 and code 2 are handled here and never forwarded; 4096 and every other code
   * reach mEventListener.
   */
  public void onVideoEvent(int eventCode)
  {
    Log.i("VideoManager", "[VideoSender] event code:" + eventCode);
    switch (eventCode)
    {
    default: 
      if (this.mEventListener != null) {
        this.mEventListener.onVideoEvent(eventCode);
      }
      break;
    case 2: 
      // Event 2 starts audio only once per session, on the switch from StatePreparing to
      // StateSending; in any other state it is dropped.
      if (this.mCurrentState == State.StatePreparing)
      {
        this.mAudioSender.setAudioParams(16, 2, 44100);
        this.mAudioSender.startSend(2);
        if (this.mPendingMusic != null)
        {
          this.mLastMusicTime = 0;
          this.mAudioSender.playMusic(this.mPendingMusic, 0L);
          this.mPendingMusic = null;
          this.mMusicPath = null;
          this.mMusicPos = 0L;
        }
        else if ((this.mMusicPath != null) && (0L <= this.mMusicPos))
        {
          this.mAudioSender.playMusic(this.mMusicPath, this.mMusicPos);
          this.mMusicPath = null;
          this.mMusicPos = 0L;
        }
        this.mCurrentState = State.StateSending;
        return;
      }
      break;
    case 3: 
    case 104: 
      // A restart happens only while a session is active; after stopSend the state is StateRunning
      // and the event is ignored.
      if ((this.mCurrentState != State.StatePreparing) && (this.mCurrentState != State.StateSending)) {
        return;
      }
      stopSendInner();
      startSendInner(this.mServerUrl);
      return;
    case 4096: 
      rtmpAliveTimestamp = System.currentTimeMillis();
      if (this.mEventListener != null) {
        this.mEventListener.onVideoEvent(eventCode);
      }
      break;
    }
  }
  
  /**
   * While sending, playback starts at once from the beginning and resets the accumulated time.
   * Otherwise the track is queued for event 2, and a later call replaces an earlier one.
   */
  public void playMusic(String musicPath)
  {
    this.mPendingMusic = null;
    if (this.mCurrentState == State.StateSending)
    {
      this.mLastMusicTime = 0;
      this.mAudioSender.playMusic(musicPath, 0L);
      return;
    }
    this.mPendingMusic = musicPath;
  }
  
  /**
   * Updates the id and the flip only; switchCameraFacing is what rotates the camera. The pinch
   * scale resets to 1 for the new camera.
   */
  public void setCameraFacing(int cameraFacing)
  {
    if (this.mCameraFacing == cameraFacing) {
      return;
    }
    this.mCameraFacing = cameraFacing;
    this.mScale = 1.0F;
    if (this.mVideoSender != null)
    {
      if (this.mCameraFacing == 0)
      {
        this.mVideoSender.setFlip(false);
        return;
      }
      this.mVideoSender.setFlip(this.mFlip);
    }
  }
  
  public void setEventListener(VideoEvent.EventListener eventListener)
  {
    this.mEventListener = eventListener;
  }
  
  /**
   * The value is always stored, so a later switch to facing 1 applies it through setCameraFacing.
   */
  public void setFlip(boolean flip)
  {
    if (this.mFlip == flip) {
      return;
    }
    this.mFlip = flip;
    if ((this.mCameraFacing == 0) || (this.mVideoSender == null)) {
      return;
    }
    this.mVideoSender.setFlip(flip);
  }
  
  public void setHeadphone(boolean headphone)
  {
    if (this.mAudioSender != null) {
      this.mAudioSender.setHeadphone(headphone);
    }
  }
  
  public void setMusicGain(int gain)
  {
    if (this.mAudioSender != null) {
      this.mAudioSender.setMusicGain(gain);
    }
  }
  
  public void setMusicTone(int tone)
  {
    if (this.mAudioSender != null) {
      this.mAudioSender.setMusicTone(tone);
    }
  }
  
  public void setVideoEffect(boolean enabled)
  {
    MediaCamera.getInstance().setShowBeautyFace(enabled);
  }
  
  public void setVoiceEnvironment(int environment)
  {
    if (this.mAudioSender != null) {
      this.mAudioSender.setEnvironment(environment);
    }
  }
  
  public void setVoiceGain(int gain)
  {
    if (this.mAudioSender != null) {
      this.mAudioSender.setVoiceGain(gain);
    }
  }
  
  /**
   * Registers for connectivity changes, which stopPreview must undo. The SurfaceHolder is kept for
   * the direct-Camera path.
   */
  public void startPreview(SurfaceHolder surfaceHolder)
  {
    IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    this.mContext.registerReceiver(this, filter);
    this.mSurfaceHolder = surfaceHolder;
    startPreview_gl();
    this.mCurrentState = State.StateRunning;
    rtmpAliveTimestamp = System.currentTimeMillis();
  }
  
  /**
   * Starts quality tracking and the fast-server lookup before sending. Requires StateRunning, that
   * is, startPreview called first.
   */
  public void startSend(String streamUrl, boolean detectFastServer)
  {
    VideoSender.beginQualityAssurance();
    FastServerSelector.findServer(streamUrl, true);
    FastServerSelector.lastStreamURL = streamUrl;
    this.mDetectFastServer = detectFastServer;
    rtmpAliveTimestamp = System.currentTimeMillis();
    startSendInner(streamUrl);
  }
  
  public void stopMusic()
  {
    if (this.mAudioSender != null) {
      this.mAudioSender.stopMusic();
    }
  }
  
  public void stopPreview()
  {
    stopPreview_gl();
    this.mContext.unregisterReceiver(this);
    this.mCurrentState = State.StateNone;
  }
  
  /**
   * Submits quality info after the senders are torn down.
   */
  public void stopSend()
  {
    stopSendInner();
    VideoSender.submitQualityInfo();
    rtmpAliveTimestamp = System.currentTimeMillis();
  }
  
  /**
   * Toggles the id, rotates MediaCamera, then sends the new orientation-based facing to an active
   * sender.
   */
  public void switchCameraFacing()
  {
    if (this.mCameraFacing == 1) {
      setCameraFacing(0);
    } else {
      setCameraFacing(1);
    }
    MediaCamera.getInstance().rotateCamera();
    Log.e("VideoManager", "QRT---change_facing1");
    if (this.mVideoSender != null)
    {
      int facing = this.mCameraFacing;
      if (MediaCamera.getInstance().getCamera_info_degree() == 90) {
        facing = 0;
      } else if (MediaCamera.getInstance().getCamera_info_degree() == 270) {
        facing = 1;
      }
      this.mVideoSender.setPreviewParams(this.mPreviewWidth, this.mPreviewHeight, 368, 640, this.mPreviewFormat, facing);
    }
  }
  
  // Maps a view coordinate to the camera area range -1000..1000
  public int viewXToCameraX(float x, int viewWidth)
  {
    // Example: x = 0 gives -1000, and x = viewWidth gives 1000.
    return (int)(2000.0F * x / viewWidth) + -1000;
  }
  
  public int viewYToCameraY(float y, int viewHeight)
  {
    return (int)(2000.0F * y / viewHeight) + -1000;
  }
  
  public static abstract interface CaptureImageDoneListener
  {
    public abstract void onImageDone(byte[] jpegData);
  }
  
  /**
   * Frames feed the sender only in StateSending, and a captureImage request is served from the
   * same frame.
   */
  class PreviewCallback
    implements Camera.PreviewCallback
  {
    PreviewCallback() {}
    
    public void onPreviewFrame(byte[] data, Camera camera)
    {
      if (VideoManager.this.mCurrentState == VideoManager.State.StateSending)
      {
        VideoManager.this.mVideoSender.beautyShotFrame(data);
        VideoManager.this.mVideoSender.previewFrame(data);
      }
      if (VideoManager.this.mCaptureOneImage)
      {
        byte[] nv21;
        if (VideoManager.this.mPreviewFormat == 842094169)
        {
          // YV12 (Y, V, U planes) to NV21 (Y plane, interleaved VU)
          nv21 = new byte[data.length];
          int ySize = VideoManager.this.mPreviewWidth * VideoManager.this.mPreviewHeight;
          int uOffset = ySize + ySize / 4;
          System.arraycopy(data, 0, nv21, 0, ySize);
          int chromaSize = ySize / 4;
          int out = ySize;
          for (int k = 0; k < chromaSize; k++)
          {
            nv21[out++] = data[ySize + k];
            nv21[out++] = data[uOffset + k];
          }
        }
        else
        {
          nv21 = data;
        }
        int cropWidth;
        if (VideoManager.this.mFullImage) {
          cropWidth = VideoManager.this.mPreviewWidth;
        } else {
          // For 640x480, a strip 240 wide: facing 0 takes x 0 to 240, and the other facing takes x
          // 400 to 640, over the full height.
          cropWidth = VideoManager.this.mPreviewHeight / 2;
        }
        Rect cropRect;
        if (VideoManager.this.mCameraFacing == 0) {
          cropRect = new Rect(0, 0, cropWidth, VideoManager.this.mPreviewHeight);
        } else {
          cropRect = new Rect(VideoManager.this.mPreviewWidth - cropWidth, 0, VideoManager.this.mPreviewWidth, VideoManager.this.mPreviewHeight);
        }
        YuvImage image = new YuvImage(nv21, 17, VideoManager.this.mPreviewWidth, VideoManager.this.mPreviewHeight, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(cropRect, 90, stream);
        VideoManager.this.mImageListener.onImageDone(stream.toByteArray());
        // Cleared after the listener returns, so only one JPEG is produced per captureImage call.
        VideoManager.this.mCaptureOneImage = false;
      }
    }
  }
  
  /**
   * Orders sizes by width, ascending; height plays no part, and equal widths compare as 0.
   */
  private class SizeWidthComparator
    implements Comparator<Camera.Size>
  {
    private SizeWidthComparator() {}
    
    public int compare(Camera.Size first, Camera.Size second)
    {
      if (first.width > second.width) {
        return 1;
      }
      if (first.width == second.width) {
        return 0;
      }
      return -1;
    }
  }
  
  /**
   * Lifecycle order: no preview, preview running, stream starting, stream sending.
   */
  enum State
  {
    StateNone,  StateRunning,  StatePreparing,  StateSending;
    
    private State() {}
  }
}
