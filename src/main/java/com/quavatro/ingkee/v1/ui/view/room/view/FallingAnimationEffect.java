/*
 * Animates a short burst of tinted heart images drifting down and right across a translucent
 * SurfaceView. loadBitmaps fills a static four-bitmap array shared by every instance, chosen
 * through showDefaultImage or showImageFromFile; start schedules a Timer task that draws a frame
 * every 35 ms and then adds or removes Particle objects on a fixed timeline, and stop cancels it.
 * The surface callbacks supply the holder and bounds used for drawing, and drawing and
 * particle-list changes hold this view's monitor.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.BitmapPixelsHandle;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.v1.ui.view.room.bean.HeartColor;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FallingAnimationEffect extends SurfaceView implements SurfaceHolder.Callback {
    public static final String TAG = FallingAnimationEffect.class.getSimpleName();

    /**
     * One falling image. Its weak bitmap reference doubles as the alive flag: clearing it marks
     * the particle for removal in drawFrame.
     */
    public static class Particle {
        private static Random random = new Random(System.currentTimeMillis());
        private WeakReference<Bitmap> bitmapRef = null;
        private int posX = 0, posY = 0;
        private int width = 0, height = 0;
        private int areaWidth = 0, areaHeight = 0;
        private int velocityX = 3, velocityY = 2;
        private int alpha = 255;
        private Rect srcRect = null;
        private Rect destRect = null;

        /**
         * A null bitmap leaves width and height 0 and an empty source rect; drawFrame drops such a
         * particle on its first pass.
         */
        public Particle(Bitmap bitmap, int aWidth, int aHeight) {
            bitmapRef = new WeakReference<Bitmap>(bitmap);
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
            areaWidth = aWidth;
            areaHeight = aHeight;
            srcRect = new Rect(0, 0, width, height);
            destRect = new Rect();
        }

        public Particle(Bitmap bitmap, int aWidth, int aHeight, boolean lucky) {
            this(bitmap, aWidth, aHeight);
            if (lucky) {
                // Starts at the top edge, a third of the way across plus 0 to 4 half-widths: with
                // areaWidth 1080 and width 75, posX is 360 plus 0, 37, 75, 112 or 150. Moves 3 to
                // 5 px right and 4 to 6 px down per frame at alpha 120 to 254.
                posX = areaWidth / 3 + random.nextInt(5) * width / 2;
                posY = 0;
                velocityX = 3 + random.nextInt(3);
                velocityY = 4 + random.nextInt(3);
                alpha = 120 + random.nextInt(135);
            }
        }

        public void update() {
            posX += velocityX;
            posY += velocityY;
            // Once the right or bottom edge would leave the area, the reference is cleared (the
            // bitmap is not recycled). With an empty area, as before surfaceChanged, this happens
            // on the first update.
            if ((posX > areaWidth - width) || (posY > areaHeight - height))
                bitmapRef.clear();
        }

        public int getAlpha() {
            return this.alpha;
        }

        public Rect getSrcRect() {
            return srcRect;
        }

        public Rect getDestRect() {
            destRect.set(posX, posY, posX + width, posY + height);
            return destRect;
        }

        public Bitmap getBitmap() {
            return bitmapRef.get();
        }
    }

    private Paint paint = null;
    private Rect bounds = new Rect();
    private SurfaceHolder holder = null;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private Random random = new Random(System.currentTimeMillis());
    /**
     * Static target size read by loadBitmaps, so settingFallingImageSize affects every instance,
     * but only at the next load.
     */
    private static int imageWidth = 75;
    private static int imageHeight = 75;
    private static String currentPath = "";
    /**
     * -1 before any load, 0 after showDefaultImage, 1 after showImageFromFile; with currentPath it
     * lets repeated calls skip reloading the shared set.
     */
    private static int state = -1;
    private static Bitmap[] bitmaps = new Bitmap[4];
    private LinkedList<Particle> particles = new LinkedList<Particle>();

    public FallingAnimationEffect(Context context) {
        super(context);
        init();
    }

    public FallingAnimationEffect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FallingAnimationEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Decodes as ARGB_8888 and scales; only when scaling succeeds is the shared set replaced, so a
     * failed decode keeps the previous images. Resource images are tinted with
     * tintHeartWhiteBitmap, files with tintHeartGreyBitmap, using the same four fixed RGB values.
     * The decoded original is recycled either way.
     */
    private void loadBitmaps(boolean isResource, int resId, String path) {
        Bitmap bitmapOrigin = null;
        BitmapFactory.Options sOptions = new BitmapFactory.Options();
        sOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (isResource) {
            bitmapOrigin = BitmapFactory.decodeResource(getResources(), resId, sOptions);
        } else {
            bitmapOrigin = BitmapFactory.decodeFile(path, sOptions);
        }
        if (bitmapOrigin != null) {
            Bitmap bitmap = BitmapUtil.scaleBitmapTo(bitmapOrigin, imageWidth, imageHeight);
            if (bitmap != null) {
                recycleBitmaps();
                HeartColor heartColor = new HeartColor();
                BitmapPixelsHandle bitmapPixelsHandle = new BitmapPixelsHandle(bitmap);
                heartColor.R = 30;
                heartColor.G = 190;
                heartColor.B = 204;
                bitmaps[0] = isResource ? bitmapPixelsHandle.tintHeartWhiteBitmap(heartColor) : bitmapPixelsHandle
                        .tintHeartGreyBitmap(heartColor);
                heartColor.R = 241;
                heartColor.G = 96;
                heartColor.B = 246;
                bitmaps[1] = isResource ? bitmapPixelsHandle.tintHeartWhiteBitmap(heartColor) : bitmapPixelsHandle
                        .tintHeartGreyBitmap(heartColor);
                heartColor.R = 218;
                heartColor.G = 53;
                heartColor.B = 42;
                bitmaps[2] = isResource ? bitmapPixelsHandle.tintHeartWhiteBitmap(heartColor) : bitmapPixelsHandle
                        .tintHeartGreyBitmap(heartColor);
                heartColor.R = 204;
                heartColor.G = 202;
                heartColor.B = 46;
                bitmaps[3] = isResource ? bitmapPixelsHandle.tintHeartWhiteBitmap(heartColor) : bitmapPixelsHandle
                        .tintHeartGreyBitmap(heartColor);

                BitmapPixelsHandle.recycle(bitmapPixelsHandle);
            }
        }
        if (bitmapOrigin != null && !bitmapOrigin.isRecycled()) {
            bitmapOrigin.recycle();
        }
    }

    /**
     * Also ends live particles that use these bitmaps, since drawFrame drops any particle whose
     * bitmap is recycled.
     */
    public static void recycleBitmaps() {
        for (int i = 0; i < bitmaps.length; ++i) {
            if (bitmaps[i] != null) {
                if (!bitmaps[i].isRecycled()) {
                    bitmaps[i].recycle();
                }
                bitmaps[i] = null;
            }
        }
    }

    private void init() {
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    private void drawFrame() {
        synchronized (this) {
            if (holder != null) {
                Canvas canvas = null;
                try {
                    // Locks only bounds, the size last reported by surfaceChanged; CLEAR wipes the
                    // previous frame so the translucent surface shows what is behind. Each
                    // particle is drawn and then advanced, so its move appears 35 ms later.
                    canvas = holder.lockCanvas(bounds);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    Iterator<Particle> iter = particles.iterator();
                    while (iter.hasNext()) {
                        Particle particle = iter.next();
                        Bitmap bitmap = particle.getBitmap();
                        if (bitmap == null || bitmap.isRecycled()) {
                            iter.remove();
                        } else {
                            paint.setAlpha(particle.getAlpha());
                            canvas.drawBitmap(bitmap, particle.getSrcRect(), particle.getDestRect(), paint);
                            particle.update();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    if (canvas != null && holder != null) {
                        try {
                            holder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void showDefaultImage() {
        synchronized (this) {
            if (state != 0) {
                state = 0;
                currentPath = "";
                loadBitmaps(true, R.drawable.mg_room_icon_attention_b_2, "");
            }
        }
    }

    public void showImageFromFile(String path) {
        synchronized (this) {
            if (state != 1) {
                state = 1;
                // path must not be null, as compareTo is called on it. A file loads only when
                // switching from another mode and the path differs from the last file;
                // showDefaultImage empties currentPath, so returning to the same file reloads it.
                if (path.compareTo(currentPath) != 0) {
                    currentPath = path;
                    loadBitmaps(false, 0, currentPath);
                }
            }
        }
    }

    public void start() {
        synchronized (this) {
            // No-op while a timer exists; stop first to restart, which also gives the new task a
            // fresh startTime.
            if (timer == null) {
                timer = new Timer();
                timerTask = new TimerTask() {
                    long startTime = System.currentTimeMillis();

                    @Override
                    public void run() {
                        drawFrame();
                        synchronized (FallingAnimationEffect.this) {
                        // Timeline from task creation, first true branch wins: up to 3000 ms each
                        // tick has a 1 in 4 chance to add a particle while fewer than 24 exist;
                        // until 3600 ms nothing changes; then each tick has a 1 in 4 chance to
                        // drop the oldest; from 5300 ms the list is emptied every tick. Empty
                        // frames keep being drawn until stop.
                        long interval = System.currentTimeMillis() - startTime;
                        if (interval >= (5500 - 200)) {
                            particles.clear();
                        } else if (interval > (5500 - 1900)) {
                            if (!particles.isEmpty() && random.nextBoolean()) {
                                if (random.nextBoolean()) {
                                    particles.remove(0);
                                }
                            }
                        } else if (interval > (5500 - 1600)) {
                            if (!particles.isEmpty() && random.nextBoolean()) {
                                particles.remove(0);
                            }
                        } else if (interval > (5500 - 2500)) {
                            // wait
                        } else {
                            if (particles.size() < 24) {
                                if (random.nextBoolean()) {
                                    if (random.nextBoolean()) {
                                        // The area is the surface size at spawn time; a null slot
                                        // in bitmaps gives a particle that is dropped on the next
                                        // frame.
                                        particles.add(new Particle(bitmaps[random.nextInt(4)], bounds.right,
                                                bounds.bottom, true));
                                    }
                                }
                            }
                        }
                        }
                    }
                };
                // First frame at once, then every 35 ms on the Timer's own thread, not the UI
                // thread.
                timer.schedule(timerTask, 0, 35);
                setVisibility(View.VISIBLE);
            }
        }
    }

    public void stop() {
        // Clearing particles under the lock keeps the list from changing during a draw.
        synchronized (this) {
            setVisibility(View.INVISIBLE);
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            particles.clear();
        }
    }

    public void settingFallingImageSize(int imgWidth, int imgHeight) {
        imageWidth = imgWidth;
        imageHeight = imgHeight;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        bounds.set(0, 0, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Taken under the lock so a frame in progress finishes first; later frames see null and
        // draw nothing.
        synchronized (this) {
            this.holder = null;
        }
    }
}
