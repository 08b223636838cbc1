/*
 * Plays GIF files at requested rectangles on one view, sharing one decoded GifDrawable per path
 * among any number of playback slots. Each playGif call adds a pending slot, and onDraw advances
 * everything. It finishes slots that completed a pass, drops finished slots and recycles drawables
 * no slot uses, and starts pending slots within maxAnimationCount. It then runs or stops each
 * drawable by how many slots play it and draws the playing slots. The view is each entry
 * drawable's callback, so frame changes return through invalidateDrawable and frame timers go to
 * its handler, with playGif, invalidateDrawable and onDraw locking this view around the lists.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifAnimationView extends View implements Drawable.Callback {
    /**
     * Frame tasks are posted with their drawable as token, so releaseEntry can drop all of a
     * drawable's tasks at once.
     */
    private MainThreadHandler handler = new MainThreadHandler();
    /**
     * Cap on slots playing at the same time; pending slots beyond it wait for a later onDraw.
     */
    private int maxAnimationCount = 20;
    private List<GifEntry> entries = new ArrayList<>();
    private List<PlaybackSlot> slots = new ArrayList<>();

    /**
     * Bound to the creating thread's looper, or to the main looper if that thread has none.
     */
    static class MainThreadHandler extends Handler {
        public MainThreadHandler() {
            super(obtainLooper());
        }

        private static Looper obtainLooper() {
            Looper looper = Looper.myLooper();
            return looper == null ? Looper.getMainLooper() : looper;
        }
    }

    public static class IntPair {
        public int first;
        public int second;
    }

    /**
     * One decoded GIF per path; refCount counts the slots currently playing it, raised by
     * PlaybackSlot.start and lowered by finish.
     */
    class GifEntry {
        public String path;
        private int refCount;
        public GifDrawable drawable;
        public int frameCount;

        public GifEntry(String path) throws IOException {
            this.drawable = new GifDrawable(path);
            // Loaded stopped, so nothing animates until updatePlayback sees a playing slot.
            this.drawable.stop();
            this.drawable.setCallback(GifAnimationView.this);
            this.frameCount = this.drawable.getNumberOfFrames();
            this.path = path;
        }

        public void retain() {
            this.refCount++;
        }

        public void release() {
            this.refCount--;
        }

        /**
         * Brings the drawable in line with refCount: running while at least one slot plays it,
         * stopped at zero.
         */
        public void updatePlayback() {
            if (this.drawable.isRunning()) {
                if (this.refCount == 0) {
                    this.drawable.stop();
                }
            } else if (this.refCount > 0) {
                this.drawable.start();
            }
        }
    }

    /**
     * One playback request of an entry at fixed bounds; state is 0 pending, 1 playing, 2 finished,
     * moved forward by start and finish.
     */
    class PlaybackSlot {
        private GifEntry entry;
        private Rect bounds;
        private int loopCount;
        private int state;
        private int lastFrame = -1;

        public PlaybackSlot(GifEntry entry, Rect bounds) {
            this.entry = entry;
            this.bounds = bounds;
            this.state = 0;
        }

        /**
         * Counts frame changes seen between draws, not real loops; once the count equals the frame
         * count, e.g. 10 for a 10-frame GIF, the slot finishes and releases its entry.
         */
        private void onFrameChanged(int frame) {
            if (this.lastFrame != frame) {
                this.lastFrame = frame;
                this.loopCount++;
                if (this.loopCount == this.entry.frameCount) {
                    finish();
                }
            }
        }

        public int getLoopCount() {
            return this.loopCount;
        }

        /**
         * Bounds are set on every draw because several slots may share one drawable at different
         * positions.
         */
        public void draw(Canvas canvas, Rect clipBounds) {
            GifDrawable drawable = this.entry.drawable;
            int frame = drawable.getCurrentFrameIndex();
            drawable.setBounds(this.bounds);
            drawable.draw(canvas);
            onFrameChanged(frame);
        }

        public void start() {
            this.entry.retain();
            this.state = 1;
        }

        public boolean isPending() {
            return this.state == 0;
        }

        public boolean isPlaying() {
            return this.state == 1;
        }

        public boolean isFinished() {
            return this.state == 2;
        }

        public void finish() {
            this.entry.release();
            this.state = 2;
        }
    }

    public GifAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifAnimationView(Context context) {
        super(context);
    }

    public GifAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxAnimationCount(int maxAnimationCount) {
        this.maxAnimationCount = maxAnimationCount;
    }

    private GifEntry findEntry(String path) {
        int num = this.entries.size();
        for (int i = 0; i < num; i++) {
            GifEntry e = this.entries.get(i);
            if (e.path.compareTo(path) == 0) {
                return e;
            }
        }
        return null;
    }

    /**
     * The first slot only needs its own rectangle redrawn; with more slots the whole view is
     * invalidated unless some drawable is already running, whose frame callbacks already lead to
     * redraws through invalidateDrawable.
     */
    private void addSlot(GifEntry e, Rect bounds) {
        PlaybackSlot slot = new PlaybackSlot(e, bounds);
        this.slots.add(slot);
        if (this.slots.size() == 1) {
            invalidate(bounds);
        } else if (1 < this.slots.size()) {
            int num = this.entries.size();
            boolean needInvalidate = true;
            for (int i = 0; i < num; i++) {
                if (this.entries.get(i).drawable.isPlaying()) {
                    needInvalidate = false;
                    break;
                }
            }
            if (needInvalidate) {
                invalidate();
            }
        }
    }

    /**
     * Returns null and adds nothing if the GIF cannot be loaded, so playGif drops the request.
     */
    private GifEntry createEntry(String path) {
        GifEntry e = null;
        try {
            e = new GifEntry(path);
            this.entries.add(e);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return e;
    }

    private boolean hasSlot(GifEntry e) {
        int num = this.slots.size();
        for (int i = 0; i < num; i++) {
            if (this.slots.get(i).entry == e) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by onDraw only for entries that no slot refers to, just before removing them from the
     * list.
     */
    private void releaseEntry(GifEntry e) {
        this.handler.removeCallbacksAndMessages(e.drawable);
        e.drawable.setCallback(null);
        e.drawable.recycle();
    }

    private GifEntry getOrCreateEntry(String path) {
        GifEntry e = findEntry(path);
        if (e == null) {
            return createEntry(path);
        }
        return e;
    }

    public void playGif(String path, Rect bounds) {
        synchronized (this) {
            GifEntry e = getOrCreateEntry(path);
            if (e != null) {
                addSlot(e, bounds);
            }
        }
    }

    /**
     * At frame 0 the whole view is redrawn, so pending slots elsewhere get a draw pass in which
     * they can start in step; otherwise only the union of this drawable's playing slot rectangles
     * is redrawn, e.g. (0,0,100,100) and (200,0,300,100) give (0,0,300,100).
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        synchronized (this) {
            int i;
            int num = this.entries.size();
            GifDrawable target = null;
            for (i = 0; i < num; i++) {
                GifDrawable d = this.entries.get(i).drawable;
                if (d == drawable) {
                    target = d;
                    break;
                }
            }
            if (target.getCurrentFrameIndex() == 0) {
                invalidate();
            } else {
                Rect bounds = new Rect();
                int slotnum = this.slots.size();
                i = 0;
                while (i < slotnum) {
                    PlaybackSlot slot = this.slots.get(i);
                    if (slot.entry.drawable == target && slot.isPlaying()) {
                        bounds.union(slot.bounds);
                    }
                    i++;
                }
                invalidate(bounds);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            int end;
            int num;
            int cnt;
            int i;
            Rect clipBounds = canvas.getClipBounds();
            int entrynum = this.entries.size();
            int slotnum = this.slots.size();
            // A drawable back at frame 0 ends any playing slot of it that has seen more than half
            // its frames, e.g. more than 5 of 10, which covers passes where onFrameChanged missed
            // frames.
            for (int count = 0; count < entrynum; count++) {
                GifEntry e = this.entries.get(count);
                if (e.drawable.getCurrentFrameIndex() == 0) {
                    for (int i2 = 0; i2 < slotnum; i2++) {
                        PlaybackSlot slot = this.slots.get(i2);
                        if (e == slot.entry && slot.isPlaying() && e.frameCount / 2 < slot.getLoopCount()) {
                            slot.finish();
                        }
                    }
                }
            }
            // Removal walks backwards so deleting an index does not shift the ones still to visit.
            for (end = this.slots.size() - 1; end >= 0; end--) {
                if (this.slots.get(end).isFinished()) {
                    this.slots.remove(end);
                }
            }
            // Entries left without slots are recycled; a later playGif for that path decodes the
            // file again.
            for (end = this.entries.size() - 1; end >= 0; end--) {
                GifEntry e = this.entries.get(end);
                if (!hasSlot(e)) {
                    releaseEntry(e);
                    this.entries.remove(end);
                }
            }
            entrynum = this.entries.size();
            // The budget is the cap minus playing slots, e.g. 20 with 3 playing leaves 17; the
            // count stops at 0, and a cap of 0 or less starts nothing.
            int maxAnimCount = this.maxAnimationCount;
            slotnum = this.slots.size();
            for (num = 0; num < slotnum; num++) {
                if (this.slots.get(num).isPlaying()) {
                    maxAnimCount--;
                    if (maxAnimCount == 0) {
                        break;
                    }
                }
            }
            cnt = maxAnimCount;
            // start pending slots while the limit allows, at the gif's first frame or when it is idle
            for (i = 0; cnt > 0 && i < slotnum; i++) {
                PlaybackSlot slot = this.slots.get(i);
                int frameIndex = slot.entry.drawable.getCurrentFrameIndex();
                if (slot.isPending() && (frameIndex == 0 || frameIndex == slot.entry.frameCount || !slot.entry.drawable.isPlaying())) {
                    slot.start();
                    cnt--;
                }
            }
            // Runs after the starts above so a newly retained entry begins animating in this same
            // pass.
            for (end = 0; end < entrynum; end++) {
                this.entries.get(end).updatePlayback();
            }
            // Pending slots are not drawn, so a request stays invisible until it is started.
            for (end = 0; end < slotnum; end++) {
                PlaybackSlot slot = this.slots.get(end);
                if (slot.isPlaying()) {
                    slot.draw(canvas, clipBounds);
                }
            }
        }
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable task, long at) {
        this.handler.postAtTime(task, drawable, at);
    }

    public void unscheduleDrawable(Drawable drawable, Runnable task) {
        this.handler.removeCallbacks(task, drawable);
    }
}
