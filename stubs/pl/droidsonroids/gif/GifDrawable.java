// Stand-in for android-gif-drawable (not served; its native decoder cannot load here). The GIF's blocks
// are read in Java for the frame count and each frame's delay; the frame index follows the clock while
// running and loops. Only the first frame is decoded (BitmapFactory), and that is what is drawn.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap firstFrame;
    private final List<Integer> delays = new ArrayList<Integer>();
    private long startTime;
    private long pausedAt;
    private boolean running;
    private final Runnable invalidate = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    public GifDrawable(String path) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(path));
        try {
            readFrames(in);
        } finally {
            in.close();
        }
        firstFrame = BitmapFactory.decodeFile(path);
        startTime = SystemClock.uptimeMillis();
        running = true;
    }

    // Header, screen descriptor and global colour table, then extension (0x21) and image (0x2C)
    // blocks up to the trailer (0x3B). A frame's delay comes from the graphic control block before it.
    private void readFrames(DataInputStream in) throws IOException {
        byte[] header = new byte[13];
        in.readFully(header);
        if (header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
            throw new IOException("not a GIF");
        }
        skipColorTable(in, header[10]);
        int delay = 0;
        for (int block = in.read(); block != 0x3B && block != -1; block = in.read()) {
            if (block == 0x21) {
                int label = in.readUnsignedByte();
                if (label == 0xF9) {
                    in.skipBytes(2);
                    delay = (in.readUnsignedByte() | in.readUnsignedByte() << 8) * 10;
                    in.skipBytes(1);
                }
                skipSubBlocks(in);
            } else if (block == 0x2C) {
                byte[] descriptor = new byte[9];
                in.readFully(descriptor);
                skipColorTable(in, descriptor[8]);
                in.skipBytes(1);
                skipSubBlocks(in);
                // Players show a 0 delay as 100 ms.
                delays.add(delay > 0 ? delay : 100);
                delay = 0;
            } else {
                throw new IOException("bad GIF block " + block);
            }
        }
    }

    private static void skipColorTable(DataInputStream in, byte packed) throws IOException {
        if ((packed & 0x80) != 0) {
            in.skipBytes(3 * (2 << (packed & 0x07)));
        }
    }

    private static void skipSubBlocks(DataInputStream in) throws IOException {
        for (int size = in.readUnsignedByte(); size > 0; size = in.readUnsignedByte()) {
            in.skipBytes(size);
        }
    }

    public int getNumberOfFrames() {
        return delays.size();
    }

    public int getCurrentFrameIndex() {
        long total = 0;
        for (int d : delays) {
            total += d;
        }
        if (total == 0) {
            return 0;
        }
        // The frame index wraps around for as long as the drawable runs: the loop count a GIF may
        // set is not read here, whereas the library stops the animation once that many loops have
        // played.
        long t = ((running ? SystemClock.uptimeMillis() : pausedAt) - startTime) % total;
        int index = 0;
        while (t >= delays.get(index)) {
            t -= delays.get(index++);
        }
        return index;
    }

    @Override
    public void start() {
        if (!running) {
            startTime += SystemClock.uptimeMillis() - pausedAt;
            running = true;
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        if (running) {
            pausedAt = SystemClock.uptimeMillis();
            running = false;
            unscheduleSelf(invalidate);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public boolean isPlaying() {
        return running;
    }

    // Frees the decoded frame; the drawable draws nothing afterwards.
    public void recycle() {
        stop();
        if (firstFrame != null) {
            firstFrame.recycle();
            firstFrame = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, null, getBounds(), paint);
        }
        if (running && delays.size() > 1) {
            scheduleSelf(invalidate, SystemClock.uptimeMillis() + delays.get(getCurrentFrameIndex()));
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The width and height are those of the bitmap BitmapFactory decoded, or -1 when it
        // decoded none; the library takes the size from the GIF itself.
        return firstFrame == null ? -1 : firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return firstFrame == null ? -1 : firstFrame.getHeight();
    }
}
