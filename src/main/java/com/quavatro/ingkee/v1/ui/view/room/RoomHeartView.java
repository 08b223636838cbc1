/*
 * Animates heart bitmaps that float up from the bottom of a transparent surface drawn above the
 * window, each along its own random cubic Bézier curve, fading out over five seconds. addHeart
 * builds a HeartItem, queues it in pendingHearts and starts a draw thread. Every 20 ms the thread
 * moves at most one pending heart into activeHearts, advances or expires the active ones, and
 * paints them, but only while the surface callbacks report the surface as ready. The loop stops
 * itself once both queues are empty. start, stop and the empty-queue check all lock the view, so a
 * heart added at that moment either keeps the loop alive or starts a new one.
 */
package com.quavatro.ingkee.v1.ui.view.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.cache.DataCache;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.BitmapPixelsHandle;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.v1.chat.ui.room.model.Resource;
import com.quavatro.ingkee.v1.chat.ui.room.model.RootResource;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.manager.RoomResourceManager;
import com.quavatro.ingkee.v1.ui.view.room.bean.HeartColor;
import com.quavatro.ingkee.v1.ui.view.room.bean.HeartPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RoomHeartView extends SurfaceView implements SurfaceHolder.Callback {	
	/**
	 * Runs on drawThread and exits once running is cleared or drawThread no longer points at this
	 * thread, as after stop sets it to null. Any throwable from updating or drawing empties both
	 * queues, so one broken heart cannot fail every frame.
	 */
	private class DrawLoop implements Runnable{
		@Override
		public void run() {
			while (running && drawThread == Thread.currentThread()) {
				try {
					// A 20 ms sleep caps the loop at about 50 frames a second; an interrupt is
					// only printed and the loop carries on.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}						
				try {
					updateHearts();
					drawFrame(canvas);					
				} catch (Throwable e) {
					pendingHearts.clear();
					activeHearts.clear();
					e.printStackTrace();					
				}				
			}
		}		
	}

	/**
	 * Holds one heart: its bitmap and size, four control points fixed at construction, and info,
	 * which updatePosition rewrites each frame with the current position and alpha.
	 */
	private class HeartItem {
		public Bitmap bitmap = null;	
		public long startTime = 0;	
		private PointF[] points = new PointF[4];
		private Random random = new Random();
		
		public int width;
		public int height;
		private HeartPosition info = null;
		/**
		 * Reads the enclosing view's current size, so the positions are only sensible after
		 * layout; y is the start height, and addHeart passes getHeight(), the bottom edge. Example
		 * with a 600x1200 view and a 60 px wide bitmap: centerLeft=270, p=200, meetLeft=135,
		 * seedWidth in 0..299 and seedHeight in 0..299.
		 */
		public HeartItem(int y, boolean isRight, Bitmap bmp) {
			this.bitmap = bmp;			
			info = new HeartPosition();			
			width = bmp.getWidth();
			height = bmp.getHeight();			
			int centerLeft = (getWidth() - width) / 2;
			int p = getHeight() / 6;
			int meetLeft = centerLeft/2;			
			// The floors of 2 and 4 keep widthSeed/2 and heightSeed/4 at 1 or more, because
			// Random.nextInt throws for a bound of 0, which would happen with a zero size before
			// layout.
			int widthSeed = getWidth() <= 2 ? 2 : getWidth();
			InKeLog.logInfo("RoomHeartView", "widthSeed:"+widthSeed);
			int heightSeed = getHeight() <= 4 ? 4 : getHeight();
			InKeLog.logInfo("RoomHeartView", "heightSeed:"+heightSeed);
			int seedWidth = random.nextInt(widthSeed/2);
			int seedHeight = random.nextInt(heightSeed/4);			
			points[0] = new PointF(centerLeft, y);	
			// The flag picks where the two middle control points sit: seedWidth from the left
			// edge, or seedWidth left of centerLeft, which can go negative. The end point lies
			// within 59 px of meetLeft, near the top at seedHeight.
			if (isRight) {
				points[1] = new PointF(seedWidth + 0, seedHeight + p * 2);
				points[2] = new PointF(seedWidth + 0, seedHeight + p);
				points[3] = new PointF(meetLeft + random.nextInt(60), seedHeight);
			} else {
				points[1] = new PointF(centerLeft - seedWidth, seedHeight + p * 2);
				points[2] = new PointF(centerLeft - seedWidth, seedHeight + p);
				points[3] = new PointF(meetLeft - random.nextInt(60), seedHeight);
			}
		}
		/**
		 * percent is elapsed time over lifetime, in the range 0 up to 1; alpha falls from 255 to
		 * 0, so percent 0.5 gives 127.
		 */
		public void updatePosition(float percent) {
			info.index = (int)((1 - percent) * 255);
			PointF point = bezierPoint(points, percent);
			info.x = point.x;
			info.y = point.y;
		}
	}
	
	private static final String TAG = "RoomHeartView";
	/**
	 * After this age updateHearts removes the heart.
	 */
	private static final long HEART_LIVE_TIME = 5000; // 心生命周期
	/**
	 * For this long after its start time a heart grows from zero to full size in drawHearts.
	 */
	private static final long HEART_CARA_TIME = 500; // 心坐标变换时间
	/**
	 * Written by the caller's thread in start and stop and read by the draw thread, hence
	 * volatile.
	 */
	private volatile boolean running = false;
	private volatile Thread drawThread = null;
	private DrawLoop drawLoop = new DrawLoop();
	private Canvas canvas = null;
	/**
	 * Concurrent queues, because addHeart offers from the caller's thread while the draw thread
	 * polls and iterates.
	 */
	private ConcurrentLinkedQueue<HeartItem> activeHearts = new ConcurrentLinkedQueue<HeartItem>(); // 活动点赞坐标
	private ConcurrentLinkedQueue<HeartItem> pendingHearts = new ConcurrentLinkedQueue<HeartItem>(); // 待活动点赞坐标
	/**
	 * Static, so it is shared by every instance, and each constructor reloads it.
	 */
	private static Bitmap heartBitmap = null; // 默认的点赞心		
	/**
	 * Keyed by HeartColor.toString(); filled by addHeart and emptied by clearAll.
	 */
	private HashMap<String, Bitmap> colorBitmaps = new HashMap<String, Bitmap>(); // 染色后的点赞心缓存	
	/**
	 * Source bitmap for tinting. It starts as the default heart and is replaced when
	 * loadDefaultLikeBitmap's load succeeds.
	 */
	private BitmapPixelsHandle bitmapManager = new BitmapPixelsHandle();
	private SparseArray<Bitmap> cachedBitmaps = new SparseArray<Bitmap>();
	private Paint paint = new Paint(); // 画心要用的画笔	
	private Random random = new Random(); // 产生随机串随机数	
	/**
	 * While false, drawFrame skips locking, so hearts keep moving and expiring but nothing is
	 * painted.
	 */
	private boolean surfaceOk = false;	
	
	/**
	 * Scales the heart drawable to the dimension resources. Z order on top plus a translucent
	 * format lets the cleared, transparent parts of the surface show the content beneath.
	 */
	public RoomHeartView(Context context, AttributeSet attrs) {		
		super(context, attrs);
		heartBitmap = BitmapUtil.loadScaledDrawable(context,
				R.drawable.mg_room_icon_attention_b_2, context.getResources().getDimensionPixelSize(R.dimen.heart_width),
				context.getResources().getDimensionPixelSize(R.dimen.heart_height)).getBitmap();
		bitmapManager.setBitmap(heartBitmap);
		setZOrderOnTop(true);		
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().addCallback(this);
	}

	/**
	 * Evaluates a cubic Bézier in polynomial form c·t³ + b·t² + a·t + P0, which gives P0 at t=0
	 * and P3 at t=1. Example on x with 270, 100, 100, 135: a=-510, b=510, c=-135, so t=0.5 gives
	 * 125.625.
	 */
	private PointF bezierPoint(PointF[] controls, float t) {
		PointF ret = new PointF();
		float ax = 3 * (controls[1].x - controls[0].x);
		float bx = 3 * (controls[2].x - controls[1].x) - ax;
		float cx = controls[3].x - controls[0].x - ax - bx;
		float ay = 3 * (controls[1].y - controls[0].y);
		float by = 3 * (controls[2].y - controls[1].y) - ay;
		float cy = controls[3].y - controls[0].y - ay - by;
		float t2 = t*t;
		float t3 = t2*t;
		ret.x = cx * t3 + bx * t2 + ax * t + controls[0].x;
		ret.y = cy * t3 + by * t2 + ay * t + controls[0].y;
		return ret;
	}

	/**
	 * Locks the holder's canvas and posts it in finally, so an exception while drawing still
	 * unlocks the surface. The post only happens when the lock returned a canvas.
	 */
	private void drawFrame(Canvas canvas) {
		InKeLog.logInfo(TAG, "drawFrame:mIsSurfaceOk:" + surfaceOk);
		if (surfaceOk) {
			try {
				canvas = getHolder().lockCanvas();
				if (canvas != null) {
					drawHearts(canvas);
				}			
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					try {
						getHolder().unlockCanvasAndPost(canvas);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}			
	}
	
	private void drawHearts(Canvas canvas){
		// The surface keeps the previous frame, so it is cleared to transparent first; paint.reset
		// drops the alpha left by the last heart drawn.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		paint.reset();
		for(HeartItem item : activeHearts){
			if (item == null)
				continue;
			Rect src = new Rect();
			Rect dst = new Rect();
			// 获取心真实的宽、高
			int w = item.width;
			int h = item.height;
			// 获取心点活动相对开始时间的播放时间
			long delta_time = System.currentTimeMillis() - item.startTime;			
			// 心点坐标放大缩小时额外距离起点x，y坐标的偏移量
			int offsetX = 0;
			int offsetY = 0;			
			// 在前500ms，计算心大小，偏移量
			if(delta_time < HEART_CARA_TIME){
				float per = (float)delta_time / (float)HEART_CARA_TIME;
				w = (int)(item.width * per);
				h = (int)(item.height * per);
				offsetX = (item.width  - w) / 2;
				offsetY = (item.height - h) / 2;
			}
			// 设置原图的大小
			src.left = 0;
			src.top = 0;
			src.right = item.width;
			src.bottom = item.height;
			// 设置屏幕画图点位的大小
			dst.left = offsetX + (int)item.info.x;
			dst.top = offsetY + (int)item.info.y;
			dst.right = (int)(item.info.x + offsetX + w);
			dst.bottom = (int)(item.info.y + offsetY + h);
			// 画笔设置透明度等属性
			paint.setAlpha(item.info.index);
			// 绘制
			canvas.drawBitmap(item.bitmap, src, dst, paint);
		}
	}
	
	/**
	 * Runs on a background task. When the manager has no like resources it falls back to the
	 * cached list and stores it in the manager, and returns if that is empty too. It then picks a
	 * random resource, records its id as likeIndex and loads the icon asynchronously; a usable
	 * result becomes the tint source for colours not yet in colorBitmaps.
	 */
	private void loadDefaultLikeBitmap() {
		InKeLog.logInfo(TAG, "setDefaultLikeBitmap");
		ArrayList<Resource> resources = RoomResourceManager.getInstance().likeResources;		
		if (AppUtils.isListEmpty(RoomResourceManager.getInstance().likeResources)) {
			InKeLog.logInfo(TAG, "setDefaultLikeBitmap:内存中无配置信息");
			RootResource res = DataCache.getHomeRecFriendCache();
			InKeLog.logInfo(TAG, "setDefaultLikeBitmap:res:"+res);
			if (res == null || AppUtils.isListEmpty(res.resources)) {
				InKeLog.logInfo(TAG, "setDefaultLikeBitmap:缓存为空");
				return;
			}			
			// Assumes the cached list is an ArrayList at runtime, or this cast throws
			// ClassCastException.
			resources = (ArrayList<Resource>) res.resources;
			RoomResourceManager.getInstance().likeResources = resources;			
		}			
		Resource res= RoomResourceManager.getInstance().getLikeResByRandom();
		InKeLog.logInfo(TAG, "setDefaultLikeBitmap:res1:"+res);
		if(res != null){
			// 异步获取图片完成后回调
			BitmapUtil.IndexedBitmapCallback cb = new BitmapUtil.IndexedBitmapCallback() {						
				@Override
				public void onBitmapLoaded(int index, Bitmap bitmap) {
					InKeLog.logInfo(TAG, "setDefaultLikeBitmap:onBitmapLoaded:id:"+index+"bitmap:"+bitmap);
					// An unusable bitmap leaves the previous tint source in place.
					if (BitmapUtil.isBitmapAvailable(bitmap)) {
						InKeLog.logInfo(TAG, "setDefaultLikeBitmap:onBitmapLoaded:图可用");
						bitmapManager.setBitmap(bitmap);
					}else{
						InKeLog.logInfo(TAG, "setDefaultLikeBitmap:onBitmapLoaded:图不可用");
					}
				}						
			};
			String url = ImageUrlBuilder.buildUrl(res.icon);
			InKeLog.logInfo(TAG, "setDefaultLikeBitmap:url:"+url);
			RoomResourceManager.getInstance().likeIndex = res.id;
			BitmapUtil.loadBitmapAsync(url, res.id, cb);
		}				
	}
	
	private void updateHearts(){
		// 从等待点赞坐标集中获取一个添加到活动点赞坐标集中
		if(!pendingHearts.isEmpty()){
			try {
				activeHearts.add(pendingHearts.poll());
			} catch (Exception e) {
				pendingHearts.clear();
				e.printStackTrace();
				return;
			}
		}
		// 如果没有活动点赞坐标了则终止
		if(activeHearts.size() == 0){
			synchronized (this) {
				if (pendingHearts.isEmpty()) {
					stop();
				}
			}
			return;
		}	
		// 获取活动点赞坐标集中的生命周期结束的点赞 ，放到待删出坐标集合中去
		LinkedList<HeartItem> trash = new LinkedList<HeartItem>();
		long curTime = System.currentTimeMillis();
		for(HeartItem item : activeHearts){
			if((curTime - item.startTime) >= HEART_LIVE_TIME){
				trash.add(item);
			}else{				
				item.updatePosition((float)(curTime - item.startTime) / HEART_LIVE_TIME);
			}
		}
		// 从活动点赞坐标集中清理掉待删坐标集合
		synchronized(activeHearts) {
			activeHearts.removeAll(trash);
		}		
	}
	
	/**
	 * With both queues emptied, the draw loop's next updateHearts finds nothing active and calls
	 * stop.
	 */
	private void clearAll(){
		pendingHearts.clear();
		activeHearts.clear();
		colorBitmaps.clear();
		cachedBitmaps.clear();
	}	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clearAll();
	}
	
	/**
	 * Runs loadDefaultLikeBitmap off the calling thread through SimpleBackgroundTask.
	 */
	public void loadDefaultLikeBitmapAsync() {
		new SimpleBackgroundTask(){
			@Override
			protected void doInBackground() {
				loadDefaultLikeBitmap();
			}			
		}.execute();
	}
	
	/**
	 * An id of 0 uses the default heart, or a tinted one when a colour is given; any other id uses
	 * the manager's like bitmap for that id and drops the heart if that bitmap is unavailable. The
	 * direction is a 50/50 random pick.
	 */
	public void addHeart(final HeartColor clr, int id){
		InKeLog.logInfo(TAG, "addStartAnim:heartColor:"+clr+"likeId:"+id);
		// 随机产生点心所向的方向（左，右）
		boolean flag = random.nextInt(2) == 0 ? false : true;
		HeartItem item = null;		
		if (id == 0) {
			if (clr == null) {
				item = new HeartItem(getHeight(), flag, heartBitmap);
			} else {
				String key = clr.toString();
				Bitmap bitmap = null;
				// 尝试从缓存中获取对应颜色的心形图片，若没有要重新产生一个该颜色的心
				if(colorBitmaps.containsKey(key)){
					InKeLog.logInfo(TAG, "addStartAnim:已经存在需要的图像");
					bitmap = colorBitmaps.get(key);
				}else{
					InKeLog.logInfo(TAG, "addStartAnim:不存在需要的图像");
					bitmap = bitmapManager.tintHeartWhiteBitmap(clr);
					colorBitmaps.put(key, bitmap);
				}
				item = new HeartItem(getHeight(), flag, bitmap);
			}
		} else {
			Bitmap bmp = RoomResourceManager.getInstance().likeBitmaps.get(id);
			if (BitmapUtil.isBitmapAvailable(bmp)) {
				InKeLog.logInfo(TAG, "addStartAnim:缓存图片可用");
				item = new HeartItem(getHeight(), flag, bmp);
			}
		}
		if (item == null) {
			return;
		} else {
			// The timestamp is taken here, not when the heart first draws, so its lifetime
			// includes time spent waiting in pendingHearts.
			item.startTime = System.currentTimeMillis();
			synchronized (this) {
				pendingHearts.offer(item);
				start();
			}
		}
	}
	
	/**
	 * Does nothing while already running; after a stop each call creates a fresh thread and makes
	 * the view visible.
	 */
	public synchronized void start() {
		InKeLog.logInfo(TAG, "start:started:"+running);
		if (running)
			return;		
		running = true;		
		setVisibility(View.VISIBLE);
		drawThread = new Thread(drawLoop);		
		drawThread.start();
	}	
	
	/**
	 * Empties both queues and signals the loop to end; the old thread exits after its current
	 * iteration because drawThread no longer matches it.
	 */
	public synchronized void stop() {
		InKeLog.logInfo(TAG, "stop");
		activeHearts.clear();
		pendingHearts.clear();
		running = false;
		drawThread = null;		
	}

	/**
	 * Size changes need no handling here, since each HeartItem reads the view size when it is
	 * created.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		InKeLog.logInfo(TAG, "surfaceCreated");		
		surfaceOk = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		InKeLog.logInfo(TAG, "surfaceDestroyed");
		surfaceOk = false;
	}
}
