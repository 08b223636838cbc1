/*
 * Draws an animated sunrise scene on a custom View by compositing resource bitmaps, several
 * offscreen layer bitmaps and many values driven by ValueAnimator. The constructors call
 * loadBitmaps, which decodes the drawables, derives realScale from the screen width and density,
 * and wires most animators into a chain. Each measure pass then runs initBitmapsAndAnimators,
 * which allocates the layers, computes the src and dst rects, builds the three heart curves, and
 * then either reports onReady or calls startAnimation. startAnimation fades in the small skyline;
 * when that ends it starts the sun halos in dayAnimatorSet, and when those end the waves, aurora
 * and hearts start, while the sun fade starts the word wipes and the second wipe's end reports
 * onFinished. Animator listeners write plain fields that onDraw reads on the next frame, and
 * stopAnimation hands off to release, which recycles the bitmaps, detaches the animators and sets
 * isRecycled so later frames draw nothing.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.DensityUtil;
import com.quavatro.ingkee.v1.core.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SeeSeaView extends View {
	/**
	 * Maximum heap size in bytes from the runtime, narrowed to int. CACHE_SIZE is a quarter of it:
	 * a 256 MiB heap (268435456 bytes) gives 67108864 bytes.
	 */
	private static final int maxMemory = (int) Runtime.getRuntime().maxMemory();
	public static final int CACHE_SIZE = maxMemory / 4;

	private static final String TAG = SeeSeaView.class.getSimpleName();

	/**
	 * Assigned in both constructors before loadBitmaps runs, because loadBitmaps reads it at once
	 * for DensityUtil. loadAvatars also passes it to ImageLoader and the Fresco pipeline.
	 */
	private Context context;

	// 窗口大小
	private int realWidth;
	/**
	 * Set from the measure spec in onMeasure and read throughout initBitmapsAndAnimators for
	 * placement; it stays 0 until the first measure pass.
	 */
	private int realHeight;
	/**
	 * Display density from DensityUtil, used as a divisor both in realScale and in the aurora
	 * scale computed in initBitmapsAndAnimators.
	 */
	private float density;
	/**
	 * Factor applied to most design bitmaps when computing on-screen sizes. loadBitmaps sets it
	 * from the screen width, not the measured width, so a view narrower than the screen still lays
	 * out its elements at screen scale.
	 */
	private float realScale;

	/**
	 * Gates the scene drawing in onDraw. It becomes true in startAnimation and false again in
	 * stopAnimation or release.
	 */
	private boolean isRunning = false;
	/**
	 * When false, the next onDraw wipes the canvas to transparent once and sets the flag back to
	 * true. stopAnimation and release set it to false.
	 */
	private boolean needClear = true;
	/**
	 * Set at the end of release once the bitmaps are recycled. onDraw then draws nothing at all,
	 * and a second call to release does nothing.
	 */
	private boolean isRecycled = false;

	/**
	 * Decoded resource bitmaps, loaded in loadBitmaps and recycled and nulled in release; the bird
	 * body and wings follow below.
	 */
	private Bitmap rippleBitmap;
	private Bitmap rippleBitmap2;
	private Bitmap waterBottomBitmap;
	private Bitmap waterUpBitmap;
	private Bitmap islandBitmap;
	private Bitmap waterFallBottomBitmap;
	private Bitmap skylineSmallBitmap;
	private Bitmap skylineBitmap;
	private Bitmap skylineMaskBitmap;
	private Bitmap sun1Bitmap;
	private Bitmap sun2Bitmap;
	private Bitmap sun3Bitmap;
	private Bitmap sun4Bitmap;
	private Bitmap sun5Bitmap;
	private Bitmap heart1Bitmap;
	private Bitmap heart2Bitmap;
	private Bitmap heart3Bitmap;
	private Bitmap heart4Bitmap;
	private Bitmap heart5Bitmap;

	private Bitmap birdBodyBitmap;
	private Bitmap birdRightBitmap;
	private Bitmap birdLeftBitmap;

	/**
	 * Mixed group. scaledWaterUp, waterFallLayer, cloudLayer, birdLayer1/2, loverAvatar, sunLayer,
	 * wordLayer and wordFrontLayer are blank ARGB_8888 buffers allocated in
	 * initBitmapsAndAnimators on each measure. avatarBitmap1/2 come from loadAvatars, and the rest
	 * are decoded in loadBitmaps.
	 */
	private Bitmap scaledWaterUpBitmap;
	private Bitmap waterFallLayerBitmap;
	private Bitmap cloudLayerBitmap;
	private Bitmap birdLayerBitmap1;
	private Bitmap birdLayerBitmap2;
	private Bitmap meteorBitmap;
	private Bitmap beachBitmap;
	private Bitmap treeBitmap;
	private Bitmap loverBitmap;
	private Bitmap loverAvatarBitmap;
	private Bitmap avatarBitmap1;
	private Bitmap avatarBitmap2;
	private Bitmap waterFallMaskBitmap;
	private Bitmap waterFall1Bitmap;
	private Bitmap waterFall2Bitmap;
	private Bitmap waterFall3Bitmap;
	private Bitmap sunLayerBitmap;
	private Bitmap wordBitmap;
	private Bitmap wordLayerBitmap;
	private Bitmap wordFrontBitmap;
	private Bitmap wordFrontLayerBitmap;
	private Bitmap auroraBitmap;
	private Bitmap defaultHeadBitmap;

	/**
	 * Src/dst pairs for the static scenery: rect0/rect1 island, rect2/rect3 small skyline,
	 * rect4/rect5 skyline, rect6/rect7 waterfall bottom. Each src is the bitmap size times
	 * realScale, and each dst has that same size at the element's screen position.
	 */
	private Rect rect0;
	private Rect rect1;
	private Rect rect2;
	private Rect rect3;
	private Rect rect4;
	private Rect rect5;
	private Rect rect6;
	private Rect rect7;

	/**
	 * Aurora placement: auroraX0 is the right-aligned left edge, and sunRiseHeightUnused holds the
	 * aurora's top edge as computed in initBitmapsAndAnimators.
	 */
	private int auroraX0;
	private int sunRiseHeightUnused;
	private Rect auroraSrcRect;
	private Rect auroraDstRect;
	private int islandX;
	private int islandY;
	private int skylineSmallX;
	private int skylineSmallY;
	private int skylineX;
	private int skylineY;
	private int waterFallBottomX;
	private int waterFallBottomY;

	/*** 白天部分的属性动画集合 */
	AnimatorSet dayAnimatorSet = new AnimatorSet();
	/**
	 * Plays the two ripple animators, the three waterfall strip animators and sunAlphaAnimator
	 * together. It is started from dayAnimatorSet's end listener and cancelled in release.
	 */
	AnimatorSet waveAnimatorSet = new AnimatorSet();
	/**
	 * Holds the five heart path animators and their scale animators. initBitmapsAndAnimators
	 * replaces it on each call, because the curves depend on the measured size and the lover
	 * layer's position.
	 */
	AnimatorSet heartAnimatorSet = new AnimatorSet();

	/**
	 * Per-element placement: X/Y is the element's origin, and the src/dst pair is built from it in
	 * initBitmapsAndAnimators. The dst rects for the ripples, waterfall strips, sun layer,
	 * meteors, word wipes, hearts and cloud are rewritten per frame in onDraw.
	 */
	private int waterUpX;
	private int waterUpY;
	private Rect waterUpSrcRect;
	private Rect waterUpDstRect;
	private int waterBottomX;
	private int waterBottomY;
	private Rect waterBottomSrcRect;
	private Rect waterBottomDstRect;
	private int rippleX;
	private int rippleY;
	private Rect rippleSrcRect;
	private Rect rippleDstRect;
	private int ripple2X;
	private int ripple2Y;
	private Rect ripple2SrcRect;
	private Rect ripple2DstRect;
	private int scaledWaterUpX;
	private int scaledWaterUpY;
	private Rect scaledWaterUpSrcRect;
	private Rect scaledWaterUpDstRect;
	private int waterFallLayerX;
	private int waterFallLayerY;
	private Rect waterFallLayerSrcRect;
	private Rect waterFallLayerDstRect;
	private int waterFallMaskX;
	private int waterFallMaskY;
	private Rect waterFallMaskSrcRect;
	private Rect waterFallMaskDstRect;
	private int waterFall1X;
	private int waterFall1Y;
	private Rect waterFall1SrcRect;
	private Rect waterFall1DstRect;
	private int waterFall2X;
	private int waterFall2Y;
	private Rect waterFall2SrcRect;
	private Rect waterFall2DstRect;
	private int waterFall3X;
	private int waterFall3Y;
	private Rect waterFall3SrcRect;
	private Rect waterFall3DstRect;
	private int birdBody1X;
	private int birdBody1Y;
	private Rect birdBody1SrcRect;
	private Rect birdBody1DstRect;
	private int birdLeft1X;
	private int birdLeft1Y;
	private int birdRight1X;
	private int birdRight1Y;
	private int birdBody2X;
	private int birdBody2Y;
	private Rect birdBody2SrcRect;
	private Rect birdBody2DstRect;
	private int birdLeft2X;
	private int birdLeft2Y;
	private int birdRight2X;
	private int birdRight2Y;
	private int birdLayer1X;
	private int birdLayer1Y;
	private Rect birdLayer1SrcRect;
	private Rect birdLayer1DstRect;
	private int birdLayer2X;
	private int birdLayer2Y;
	private Rect birdLayer2SrcRect;
	private Rect birdLayer2DstRect;
	private int cloudX;
	private int cloudY;
	private Rect cloudSrcRect;
	private Rect cloudDstRect;
	private int meteorX;
	private int meteorY;
	private Rect meteorSrcRect;
	private Rect meteorDstRect;
	private int meteor2X;
	private int meteor2Y;
	private Rect meteor2SrcRect;
	private Rect meteor2DstRect;
	private int beachX;
	private int beachY;
	private Rect beachSrcRect;
	private Rect beachDstRect;
	private int treeX;
	private int treeY;
	private Rect treeSrcRect;
	private Rect treeDstRect;
	private int loverX;
	private int loverY;
	private Rect loverSrcRect;
	private Rect loverDstRect;
	private int loverAvatarX;
	private int loverAvatarY;
	private Rect loverAvatarSrcRect;
	private Rect loverAvatarDstRect;
	private int wordX;
	private int wordY;
	private Rect wordSrcRect;
	private Rect wordDstRect;
	private int wordWipeX;
	private int wordWipeY;
	private Rect wordWipeSrcRect;
	private Rect wordWipeDstRect;
	private int wordLayerX;
	private int wordLayerY;
	private Rect wordLayerSrcRect;
	private Rect wordLayerDstRect;
	private int wordFrontX;
	private int wordFrontY;
	private Rect wordFrontSrcRect;
	private Rect wordFrontDstRect;
	private int wordFrontWipeX;
	private int wordFrontWipeY;
	private Rect wordFrontWipeSrcRect;
	private Rect wordFrontWipeDstRect;
	private int wordFrontLayerX;
	private int wordFrontLayerY;
	private Rect wordFrontLayerSrcRect;
	private Rect wordFrontLayerDstRect;
	private int avatar1X;
	private int avatar1Y;
	private Rect avatar1SrcRect;
	private Rect avatar1DstRect;
	private int avatar2X;
	private int avatar2Y;
	private Rect avatar2SrcRect;
	private Rect avatar2DstRect;
	private int defaultHead1X;
	private int defaultHead1Y;
	private Rect defaultHead1SrcRect;
	private Rect defaultHead1DstRect;
	private int defaultHead2X;
	private int defaultHead2Y;
	private Rect defaultHead2SrcRect;
	private Rect defaultHead2DstRect;
	private int heart1X;
	private int heart1Y;
	private Rect heart1SrcRect;
	private Rect heart1DstRect;
	private int heart2X;
	private int heart2Y;
	private Rect heart2SrcRect;
	private Rect heart2DstRect;
	private int heart3X;
	private int heart3Y;
	private Rect heart3SrcRect;
	private Rect heart3DstRect;
	private int heart4X;
	private int heart4Y;
	private Rect heart4SrcRect;
	private Rect heart4DstRect;
	private int heart5X;
	private int heart5Y;
	private Rect heart5SrcRect;
	private Rect heart5DstRect;

	private int sunLayerX;
	private int sunLayerY;
	private Rect sunLayerSrcRect;
	private Rect sunLayerDstRect;
	private int skylineMaskX;
	private int skylineMaskY;
	private Rect skylineMaskSrcRect;
	private Rect skylineMaskDstRect;

	private int sun1X;
	private int sun1Y;
	private Rect sun1SrcRect;
	private Rect sun1DstRect;
	private int sun2X;
	private int sun2Y;
	private Rect sun2SrcRect;
	private Rect sun2DstRect;
	private int sun3X;
	private int sun3Y;
	private Rect sun3SrcRect;
	private Rect sun3DstRect;
	private int sun4X;
	private int sun4Y;
	private Rect sun4SrcRect;
	private Rect sun4DstRect;
	private int sun5X;
	private int sun5Y;
	private Rect sun5SrcRect;
	private Rect sun5DstRect;

	/**
	 * Half of sun1's raw height, set in loadBitmaps. It is the end value of sunRiseAnimator and is
	 * subtracted when placing the word layers, so it must exist before initBitmapsAndAnimators
	 * runs.
	 */
	private int sunRiseHeight;
	/**
	 * Alpha of the dark blue fill that onDraw paints first, animated from 0 to 102 (40% of 255).
	 */
	private int skyTintAlpha;
	private int skylineSmallAlpha;
	private int skylineAlpha;
	/**
	 * Current sunrise lift in screen pixels, from 0 to sunRiseHeight. onDraw divides it by
	 * realScale when moving things inside the sun layer.
	 */
	private int sunRiseOffset;
	private int sun1Alpha;
	private int sun2Alpha;
	private int sun3Alpha;
	private int sun4Alpha;
	private int sun5Alpha;
	/**
	 * Wing flap angle in degrees, swinging between 0 and 22 under birdAngleAnimator.
	 */
	private int birdAngle;
	/**
	 * Size factor for the flock's cloud layer, from 1.0 down to 0.5 over 10 s.
	 */
	private float floatScale;
	/**
	 * Alpha for the flock's cloud layer, from 255 down to 0 over the same 10 s.
	 */
	private int cloudAlpha;
	/**
	 * Horizontal travel of the first meteor in pixels; onDraw draws it at its start X minus this
	 * value and lowers it in proportion.
	 */
	private int meteorOffset;
	private int meteor2Offset;
	/**
	 * Left edge of the cleared part of the word layer, in layer pixels. It grows from 0 to the
	 * scaled word width.
	 */
	private int wordWipeOffset;
	private int wordFrontWipeOffset;
	/**
	 * Aurora alpha, pulsing between 0 and 255 and back.
	 */
	private int auroraAlpha;
	/**
	 * Alpha for bitmapPaint, which draws the island, water, beach, tree, lover and waterfall. It
	 * stays 0 until sunAlphaAnimator runs, so those elements are invisible before the wave set
	 * starts.
	 */
	private int sunAlpha = 0;
	private int unusedAlpha = 0;

	/**
	 * Two-element x/y buffers filled by PathMeasure.getPosTan: flightPos for the flock, and the
	 * next five for the hearts. Each reads (0,0) until its animator first updates.
	 */
	private float[] flightPos = new float[2];
	private float[] leftPos = new float[2];
	private float[] middlePos = new float[2];
	private float[] rightPos = new float[2];
	private float[] leftPos2 = new float[2];
	private float[] rightPos2 = new float[2];
	/**
	 * Flock route built in loadBitmaps from the screen size; flightPathMeasure samples it for
	 * flightAnimator.
	 */
	private Path flightPath;
	private Paint flightPaint;
	private PathMeasure flightPathMeasure;
	private Path leftPath;
	private PathMeasure leftPathMeasure;
	private Path middlePath;
	private PathMeasure middlePathMeasure;
	private Path rightPath;
	private PathMeasure rightPathMeasure;
	/**
	 * Second measures over leftPath and rightPath, so a fourth and a fifth heart can travel the
	 * same curves on their own delays.
	 */
	private PathMeasure leftPathMeasure2;
	private PathMeasure rightPathMeasure2;
	/**
	 * One paint per sun halo, so each halo can carry its own alpha.
	 */
	private final Paint sunPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sunPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sunPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sunPaint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sunPaint5 = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Scales of the two ripple rings, driven from 0.5 to 1.5 by rippleAnimator1 and
	 * rippleAnimator2.
	 */
	private float sunScaleX = 0f;
	private float sunScaleY = 0f;
	/**
	 * Vertical offsets of the three waterfall strips as a fraction of strip height, sliding from
	 * -1 to 1.
	 */
	private float waterOffset1 = 0f;
	private float waterOffset2 = 0f;
	private float waterOffset3 = 0f;
	/**
	 * Set when flightAnimator ends; from then on onDraw skips the cloud and bird layers.
	 */
	private boolean pathFinished = false;
	private boolean unused = false;

	/**
	 * Most of these are built in loadBitmaps; the path and heart scale animators are rebuilt in
	 * initBitmapsAndAnimators. release removes their listeners and nulls them, after which
	 * startAnimation can no longer run.
	 */
	private ValueAnimator rippleAnimator1;
	private ValueAnimator rippleAnimator2;
	private ValueAnimator waterFallAnimator1;
	private ValueAnimator waterFallAnimator2;
	private ValueAnimator waterFallAnimator3;
	private ValueAnimator skylineAlphaAnimator;
	private ValueAnimator skylineSmallAlphaAnimator;
	private ValueAnimator skyTintAnimator;
	private ValueAnimator sunRiseAnimator;
	private ValueAnimator sun1AlphaAnimator;
	private ValueAnimator sun2AlphaAnimator;
	private ValueAnimator sun3AlphaAnimator;
	private ValueAnimator sun4AlphaAnimator;
	private ValueAnimator sun5AlphaAnimator;
	private ValueAnimator birdAngleAnimator;
	private ValueAnimator meteorAnimator;
	private ValueAnimator meteor2Animator;
	private ValueAnimator wordWipeAnimator;
	private ValueAnimator wordFrontWipeAnimator;
	private ValueAnimator auroraAnimator;
	private ValueAnimator flightAnimator;
	private ValueAnimator sunAlphaAnimator;
	private ValueAnimator floatScaleAnimator;
	private ValueAnimator cloudAlphaAnimator;
	private ValueAnimator leftPathAnimator;
	private ValueAnimator middlePathAnimator;
	private ValueAnimator rightPathAnimator;
	private ValueAnimator leftPathAnimator2;
	private ValueAnimator rightPathAnimator2;
	private ValueAnimator heart1ScaleAnimator;
	private ValueAnimator heart2ScaleAnimator;
	private ValueAnimator heart3ScaleAnimator;
	private ValueAnimator heart4ScaleAnimator;
	private ValueAnimator heart5ScaleAnimator;

	/**
	 * Point lists for the three heart curves: the four anchors, their midpoints, the midpoints of
	 * those midpoints, and the derived control points. initGeometry clears and refills all twelve.
	 */
	private List<Point> leftPoints = new ArrayList<>();
	private List<Point> middlePoints = new ArrayList<>();
	private List<Point> rightPoints = new ArrayList<>();
	private List<Point> leftMidPoints = new ArrayList<>();
	private List<Point> middleMidPoints = new ArrayList<>();
	private List<Point> rightMidPoints = new ArrayList<>();
	private List<Point> leftMidPointsB = new ArrayList<>();
	private List<Point> middleMidPointsB = new ArrayList<>();
	private List<Point> rightMidPointsB = new ArrayList<>();
	private List<Point> leftControlPoints = new ArrayList<>();
	private List<Point> middleControlPoints = new ArrayList<>();
	private List<Point> rightControlPoints = new ArrayList<>();

	/**
	 * Paint for scene bitmaps whose alpha follows sunAlpha; onDraw sets its alpha at the start of
	 * each frame.
	 */
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint auroraPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// clear paint
	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * DST_OUT erases the destination where the source is opaque; it cuts the skyline mask out of
	 * the sun halos.
	 */
	private final Paint dstOutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint skylineSmallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint skylinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * onDraw sets its DST_OUT mode before drawing the ripple rings, so the rings punch holes into
	 * the water layer.
	 */
	private final Paint rippleMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint waterFallClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint waterFallMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cloudPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint birdLayerClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cloudLayerClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * DST_IN with color 0 multiplies the destination by zero alpha, so any rect drawn with these
	 * paints ends up cleared in the word layer.
	 */
	private final Paint wordWipePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint wordFrontWipePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Wing transforms for the two birds. They are reset every frame with setRotate before
	 * postTranslate, so no rotation accumulates.
	 */
	private final Matrix birdRightMatrix1 = new Matrix();
	private final Matrix birdLeftMatrix1 = new Matrix();
	private final Matrix birdRightMatrix2 = new Matrix();
	private final Matrix birdLeftMatrix2 = new Matrix();
	/**
	 * Canvases over the layer bitmaps; onDraw recreates several of them around the same bitmaps.
	 */
	private Canvas sunLayerCanvas;
	private Canvas waterUpLayerCanvas;
	private Canvas loverAvatarCanvas;
	private Canvas waterFallLayerCanvas;
	private Canvas cloudLayerCanvas;
	private Canvas birdLayerCanvas1;
	private Canvas birdLayerCanvas2;
	private Canvas wordLayerCanvas;
	private Canvas wordFrontLayerCanvas;

	/**
	 * Heart sizes from 0 to 1, each following its path animator's delay and duration.
	 */
	private float heart1Scale;
	private float heart2Scale;
	private float heart3Scale;
	private float heart4Scale;
	private float heart5Scale;

	/**
	 * Optional callbacks. When set before the first measure, the view reports onReady instead of
	 * starting itself.
	 */
	private AnimationListener listener;

	/**
	 * Screen size in pixels from DensityUtil. realScale, the flight path and the meteor travel use
	 * it instead of the measured size.
	 */
	private Point screenPoint;


	/**
	 * Decodes the resources and builds the animators immediately; the layers and rects wait for
	 * onMeasure.
	 */
	public SeeSeaView(Context context) {
		super(context);
		this.context = context;
		loadBitmaps();
	}

	/**
	 * Inflation path with attributes; it does the same setup as the single-argument constructor.
	 */
	public SeeSeaView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		loadBitmaps();
	}

	// Every measure pass rebuilds the layers, rects and path animators for the new size
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The sizes must be stored before initBitmapsAndAnimators runs, because it reads realWidth
		// and realHeight for placement.
		realWidth = measureSize(widthMeasureSpec);
		realHeight = measureSize(heightMeasureSpec);
		// Runs on each measure pass, so the layer bitmaps, heart paths and heartAnimatorSet are
		// rebuilt whenever the parent measures again.
		initBitmapsAndAnimators();
		setMeasuredDimension(realWidth, realHeight);
	}

	/**
	 * EXACTLY returns the spec size. Otherwise the result is only the horizontal padding, capped
	 * by the spec under AT_MOST, and the same padding sum is used for the height. For example,
	 * wrap_content with no padding measures 0, so the scene needs match_parent or a fixed size.
	 */
	private int measureSize(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = getPaddingLeft() + getPaddingRight();

			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return (result);
	}

	/**
	 * sizeW and sizeH act as a point, not a size: they become the shared start of the three heart
	 * curves. The lists are cleared, each curve's four anchors are smoothed into control points,
	 * and each set is turned into a Path.
	 */
	private void initGeometry(int sizeW, int sizeH) {
		outlinePaint.setAntiAlias(true);
		outlinePaint.setDither(true);

		// Clearing is needed because this runs on each measure. Otherwise the lists would keep
		// growing, and buildCurvePath, which reads fixed indices, would keep using the first
		// pass's points.
		leftPoints.clear();
		middlePoints.clear();
		rightPoints.clear();
		leftMidPoints.clear();
		middleMidPoints.clear();
		rightMidPoints.clear();
		leftMidPointsB.clear();
		middleMidPointsB.clear();
		rightMidPointsB.clear();
		leftControlPoints.clear();
		middleControlPoints.clear();
		rightControlPoints.clear();

		// Fills the three anchor lists with four points each; the smoothing and buildCurvePath
		// below rely on exactly that count.
		buildWavePoints(sizeW, sizeH);

		addMidPoints(leftPoints, leftMidPoints);
		addMidPointsLoop(leftMidPoints, leftMidPointsB);
		addControlPoints(leftPoints, leftMidPoints, leftMidPointsB, leftControlPoints);

		addMidPoints(middlePoints, middleMidPoints);
		addMidPointsLoop(middleMidPoints, middleMidPointsB);
		addControlPoints(middlePoints, middleMidPoints, middleMidPointsB, middleControlPoints);

		addMidPoints(rightPoints, rightMidPoints);
		addMidPointsLoop(rightMidPoints, rightMidPointsB);
		addControlPoints(rightPoints, rightMidPoints, rightMidPointsB, rightControlPoints);

		leftPath = buildCurvePath(leftPoints, leftControlPoints);
		middlePath = buildCurvePath(middlePoints, middleControlPoints);
		rightPath = buildCurvePath(rightPoints, rightControlPoints);
	}

	/**
	 * Averages each neighbouring pair, giving one point fewer than the input (4 anchors give 3
	 * midpoints); an empty or single-point list yields nothing. Integer division truncates, so
	 * (0,0) and (11,21) give (5,10).
	 */
	private void addMidPoints(List<Point> startPoints, List<Point> midPoints) {
		for (int i = 0; i < startPoints.size() && i != startPoints.size() - 1; i++) {
			midPoints.add(new Point((startPoints.get(i).x + startPoints.get(i + 1).x) / 2,
					(startPoints.get(i).y + startPoints.get(i + 1).y) / 2));
		}
	}

	/**
	 * For each interior anchor P[i], takes B = midPoints2[i-1], the midpoint between M[i-1] and
	 * M[i], and shifts both midpoints by P[i] - B so the joining segment passes through P[i]. The
	 * two shifted points become control points. Example: P0=(0,0), P1=(10,20), P2=(30,10) give
	 * M0=(5,10), M1=(20,15), B0=(12,12), a shift of (-2,8), and controls (3,18) and (18,23). Four
	 * anchors give four controls, because the end points add none.
	 */
	private void addControlPoints(List<Point> startPoints, List<Point> midPoints, List<Point> midPoints2, List<Point> controlPoints) {
		for (int i = 0; i < startPoints.size(); i++) {
			if (i != 0 && i != startPoints.size() - 1) {
				Point controlPoint0 = new Point();
				Point controlPoint1 = new Point();
				controlPoint0.x = startPoints.get(i).x - midPoints2.get(i - 1).x + midPoints.get(i - 1).x;
				controlPoint0.y = startPoints.get(i).y - midPoints2.get(i - 1).y + midPoints.get(i - 1).y;
				controlPoint1.x = startPoints.get(i).x - midPoints2.get(i - 1).x + midPoints.get(i).x;
				controlPoint1.y = startPoints.get(i).y - midPoints2.get(i - 1).y + midPoints.get(i).y;
				controlPoints.add(controlPoint0);
				controlPoints.add(controlPoint1);
			}
		}
	}

	/**
	 * Same pairwise averaging as addMidPoints. Applied to the midpoint list, it yields the B
	 * points that addControlPoints shifts against, one fewer again (3 midpoints give 2).
	 */
	private void addMidPointsLoop(List<Point> startPoints, List<Point> midPoints) {
		for (int i = 0; i < startPoints.size() && i != startPoints.size() - 1; i++) {
			midPoints.add(new Point((startPoints.get(i).x + startPoints.get(i + 1).x) / 2,
					(startPoints.get(i).y + startPoints.get(i + 1).y) / 2));
		}
	}

	/**
	 * Joins the four anchors in three pieces: a quadratic from P0 to P1 through C0, a cubic from
	 * P1 to P2 through C1 and C2, and a quadratic from P2 to P3 through the last control. It reads
	 * fixed indices, so fewer than four anchors or three controls throws
	 * IndexOutOfBoundsException.
	 */
	private Path buildCurvePath(List<Point> startPoints, List<Point> controlPoints) {
		Path curvePath = new Path();
		curvePath.reset();
		curvePath.moveTo(startPoints.get(0).x, startPoints.get(0).y);
		curvePath.quadTo(controlPoints.get(0).x, controlPoints.get(0).y, startPoints.get(1).x, startPoints.get(1).y);
		curvePath.cubicTo(controlPoints.get(1).x, controlPoints.get(1).y, controlPoints.get(2).x, controlPoints.get(2).y, startPoints.get(2).x, startPoints.get(2).y);
		curvePath.quadTo(controlPoints.get(controlPoints.size() - 1).x, controlPoints.get(controlPoints.size() - 1).y, startPoints.get(3).x, startPoints.get(3).y);
		return curvePath;
	}

	/**
	 * All three curves start at (screenX, screenY) and end at (screenX, 0), the top of the view;
	 * only the two interior points differ. beginX is screenX minus half the width. Example with
	 * realWidth 1080 and an anchor at (600, 1200): beginX is 60, and the left curve's interior
	 * points are (430, 800) and (738, 400). The middle curve swaps those x values so it bends the
	 * other way, and the right curve uses (492, 685) and (708, 342).
	 */
	private void buildWavePoints(int screenX, int screenY) {
		int beginX = screenX - realWidth / 2;
		Point point0 = new Point(screenX, screenY); // 0 起始点
		leftPoints.add(point0);
		// Multiplying before dividing keeps precision in integer arithmetic: 12 * 1080 / 35 is
		// 370, whereas 12 * (1080 / 35) would be 360.
		Point point1 = new Point(beginX + 12 * realWidth / 35, screenY * 2 / 3); // 1 中间凸点
		leftPoints.add(point1);
		Point point2 = new Point(beginX + 22 * realWidth / 35, screenY / 3); // 2 凹点
		Log.d(TAG, "beginX " + (beginX + 22 * realWidth / 35) + " beginY " + screenY / 3 + " realWidth " + realWidth);
		leftPoints.add(point2);
		Point point3 = new Point(screenX, 0); // 3 结束点
		Log.d(TAG, "beginx " + screenX);
		leftPoints.add(point3);

		Point point00 = new Point(screenX, screenY);
		middlePoints.add(point00);
		Point point01 = new Point(beginX + 22 * realWidth / 35, screenY * 2 / 3);
		middlePoints.add(point01);
		Point point02 = new Point(beginX + 12 * realWidth / 35, screenY / 3);
		middlePoints.add(point02);
		Point point03 = new Point(screenX, 0);
		middlePoints.add(point03);

		Point point000 = new Point(screenX, screenY);
		rightPoints.add(point000);
		Point point001 = new Point(beginX + 2 * realWidth / 5, screenY * 4 / 7);
		rightPoints.add(point001);
		Point point002 = new Point(beginX + 3 * realWidth / 5, screenY * 2 / 7);
		rightPoints.add(point002);
		Point point003 = new Point(screenX, 0);
		rightPoints.add(point003);
	}

	/**
	 * Sizes and places everything from realWidth, realHeight and realScale, so loadBitmaps must
	 * have run and onMeasure must have stored the size. After the layers and rects it builds the
	 * heart curves and their animators, rebuilds heartAnimatorSet, and finally hands control to
	 * the listener or starts the scene.
	 */
	private void initBitmapsAndAnimators() {
		// The sun layer is allocated at sun5's raw size. Halos 1 to 4 are centred inside sun5's
		// box further down, so sun5 alone defines the layer's bounds.
		int width = sun5Bitmap.getWidth();
		int height = sun5Bitmap.getHeight();
		Log.d(TAG, "realWidth " + realWidth + " realHeight " + realHeight);
		sunLayerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// These three layers are allocated at realScale times the size of the bitmap drawn into
		// them: the water surface, the waterfall mask and the lover picture.
		scaledWaterUpBitmap = Bitmap.createBitmap((int) (waterUpBitmap.getWidth() * realScale), (int) (waterUpBitmap.getHeight() * realScale), Bitmap.Config.ARGB_8888);
		waterFallLayerBitmap = Bitmap.createBitmap((int) (waterFallMaskBitmap.getWidth() * realScale), (int) (waterFallMaskBitmap.getHeight() * realScale), Bitmap.Config.ARGB_8888);
		loverAvatarBitmap = Bitmap.createBitmap((int) (loverBitmap.getWidth() * realScale), (int) (loverBitmap.getHeight() * realScale), Bitmap.Config.ARGB_8888);

		// Sizes the bird layers using the same 22 degrees that is birdAngleAnimator's maximum.
		// radian is the wing diagonal's angle plus 22 degrees, the layer width is two diagonals,
		// and the height is the diagonal times cos(radian). Example: a 60×40 wing has a diagonal
		// of 72.1 and an angle of about 55.7 degrees, giving a 144×40 layer.
		double radian = Math.atan((double) birdRightBitmap.getHeight() / birdRightBitmap.getWidth()) + Math.toRadians(22);
		double diagonal = Math.sqrt(Math.pow(birdRightBitmap.getHeight(), 2) + Math.pow(birdRightBitmap.getWidth(), 2));
		double bitmapHeight = diagonal * Math.cos(radian);
		birdLayerBitmap1 = Bitmap.createBitmap((int) (2 * diagonal), (int) bitmapHeight, Bitmap.Config.ARGB_8888);
		birdLayerBitmap2 = Bitmap.createBitmap((int) (2 * diagonal), (int) bitmapHeight, Bitmap.Config.ARGB_8888);
		// The cloud layer is twice the bird layer in each direction and holds both birds, each
		// drawn into it at reduced scale.
		cloudLayerBitmap = Bitmap.createBitmap(2 * (int) (2 * diagonal), 2 * (int) bitmapHeight, Bitmap.Config.ARGB_8888);
		wordLayerBitmap = Bitmap.createBitmap(wordBitmap.getWidth(), wordBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		wordFrontLayerBitmap = Bitmap.createBitmap(wordFrontBitmap.getWidth(), wordFrontBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		// Canvases bound to the new layers; onDraw draws the halos, ripples and other composites
		// through them.
		sunLayerCanvas = new Canvas(sunLayerBitmap);
		waterUpLayerCanvas = new Canvas(scaledWaterUpBitmap);
		loverAvatarCanvas = new Canvas(loverAvatarBitmap);
		waterFallLayerCanvas = new Canvas(waterFallLayerBitmap);
		birdLayerCanvas1 = new Canvas(birdLayerBitmap1);
		birdLayerCanvas2 = new Canvas(birdLayerBitmap2);
		cloudLayerCanvas = new Canvas(cloudLayerBitmap);
		wordLayerCanvas = new Canvas(wordLayerBitmap);
		wordFrontLayerCanvas = new Canvas(wordFrontLayerBitmap);

		// Used with drawPaint, clearPaint wipes a whole layer, which is how reused layers are
		// emptied between frames.
		clearPaint.setAntiAlias(true);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		dstOutPaint.setAntiAlias(true);
		dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		wordWipePaint.setFilterBitmap(true);
		wordWipePaint.setAntiAlias(true);
		wordWipePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		wordWipePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		wordWipePaint.setColor(0);
		wordFrontWipePaint.setAntiAlias(true);
		wordFrontWipePaint.setFilterBitmap(true);
		wordFrontWipePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		wordFrontWipePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		wordFrontWipePaint.setColor(0);

		rippleMaskPaint.setAntiAlias(true);

		islandX = (int) ((realWidth - (islandBitmap.getWidth() * realScale)) / 2);
		islandY = (int) (2 * (realHeight / 3) - (waterBottomBitmap.getHeight() * realScale) / 2);
		rect0 = new Rect(0, 0, (int) (islandBitmap.getWidth() * realScale), (int) (islandBitmap.getHeight() * realScale));
		rect1 = new Rect(islandX, islandY, (int) (islandBitmap.getWidth() * realScale) + islandX, (int) (islandBitmap.getHeight() * realScale) + islandY);

		skylineSmallX = (int) ((realWidth - (skylineSmallBitmap.getWidth() * realScale)) / 2);
		// The small skyline shares the island's top edge.
		skylineSmallY = (int) (2 * (realHeight / 3) - (waterBottomBitmap.getHeight() * realScale) / 2);
		rect2 = new Rect(0, 0, (int) (skylineSmallBitmap.getWidth() * realScale), (int) (skylineSmallBitmap.getHeight() * realScale));
		rect3 = new Rect(skylineSmallX, skylineSmallY, (int) (skylineSmallBitmap.getWidth() * realScale) + skylineSmallX, (int) (skylineSmallBitmap.getHeight() * realScale) + skylineSmallY);

		skylineX = (int) ((realWidth - (skylineBitmap.getWidth() * realScale)) / 2);
		// The skyline is raised further by a fixed fraction of its own scaled height; a 200 px
		// scaled skyline moves up about 69 px.
		skylineY = (int) (2 * (realHeight / 3) - (waterBottomBitmap.getHeight() * realScale) / 2 - 0.34749034F * (skylineBitmap.getHeight() * realScale));
		rect4 = new Rect(0, 0, (int) (skylineBitmap.getWidth() * realScale), (int) (skylineBitmap.getHeight() * realScale));
		rect5 = new Rect(skylineX, skylineY, (int) (skylineBitmap.getWidth() * realScale) + skylineX, (int) (skylineBitmap.getHeight() * realScale) + skylineY);

		waterFallBottomX = (int) ((realWidth - (waterFallBottomBitmap.getWidth() * realScale)) / 2);
		// The waterfall bottom hangs from the horizon line itself.
		waterFallBottomY = 2 * (realHeight / 3);
		rect6 = new Rect(0, 0, (int) (waterFallBottomBitmap.getWidth() * realScale), (int) (waterFallBottomBitmap.getHeight() * realScale));
		rect7 = new Rect(waterFallBottomX, waterFallBottomY, (int) (waterFallBottomBitmap.getWidth() * realScale) + waterFallBottomX, (int) (waterFallBottomBitmap.getHeight() * realScale) + waterFallBottomY);

		// sun1 to sun4 are centred in sun5's box, so a 400×400 sun5 with a 200×200 sun1 puts sun1
		// at (100, 100). sun5 sits at the origin and fills the layer exactly.
		sun1X = (sun5Bitmap.getWidth() - sun1Bitmap.getWidth()) / 2;
		sun1Y = (sun5Bitmap.getHeight() - sun1Bitmap.getHeight()) / 2;
		sun1SrcRect = new Rect(0, 0, sun1Bitmap.getWidth(), sun1Bitmap.getHeight());
		sun1DstRect = new Rect(sun1X, sun1Y, sun1Bitmap.getWidth() + sun1X, sun1Bitmap.getHeight() + sun1Y);
		sun2X = (sun5Bitmap.getWidth() - sun2Bitmap.getWidth()) / 2;
		sun2Y = (sun5Bitmap.getHeight() - sun2Bitmap.getHeight()) / 2;
		sun2SrcRect = new Rect(0, 0, sun2Bitmap.getWidth(), sun2Bitmap.getHeight());
		sun2DstRect = new Rect(sun2X, sun2Y, sun2Bitmap.getWidth() + sun2X, sun2Bitmap.getHeight() + sun2Y);
		sun3X = (sun5Bitmap.getWidth() - sun3Bitmap.getWidth()) / 2;
		sun3Y = (sun5Bitmap.getHeight() - sun3Bitmap.getHeight()) / 2;
		sun3SrcRect = new Rect(0, 0, sun3Bitmap.getWidth(), sun3Bitmap.getHeight());
		sun3DstRect = new Rect(sun3X, sun3Y, sun3Bitmap.getWidth() + sun3X, sun3Bitmap.getHeight() + sun3Y);
		sun4X = (sun5Bitmap.getWidth() - sun4Bitmap.getWidth()) / 2;
		sun4Y = (sun5Bitmap.getHeight() - sun4Bitmap.getHeight()) / 2;
		sun4SrcRect = new Rect(0, 0, sun4Bitmap.getWidth(), sun4Bitmap.getHeight());
		sun4DstRect = new Rect(sun4X, sun4Y, sun4Bitmap.getWidth() + sun4X, sun4Bitmap.getHeight() + sun4Y);
		sun5X = 0;
		sun5Y = 0;
		sun5SrcRect = new Rect(0, 0, sun5Bitmap.getWidth(), sun5Bitmap.getHeight());
		sun5DstRect = new Rect(sun5X, sun5Y, sun5Bitmap.getWidth() + sun5X, sun5Bitmap.getHeight() + sun5Y);

		// The mask is centred horizontally and starts 17 px below sun1's top, in layer pixels.
		// onDraw moves it down by sunRiseOffset / realScale while the layer itself rises on screen
		// by sunRiseOffset.
		skylineMaskX = (sun5Bitmap.getWidth() - skylineMaskBitmap.getWidth()) / 2;
		skylineMaskY = 17 + (sun5Bitmap.getHeight() - sun1Bitmap.getHeight()) / 2;
		skylineMaskSrcRect = new Rect(0, 0, skylineMaskBitmap.getWidth(), skylineMaskBitmap.getHeight());
		skylineMaskDstRect = new Rect(skylineMaskX, skylineMaskY, skylineMaskBitmap.getWidth() + skylineMaskX, skylineMaskBitmap.getHeight() + skylineMaskY);

		sunLayerX = (int) ((realWidth - (sun5Bitmap.getWidth() * realScale)) / 2);
		// The layer's top is the island's top, lifted by half the scaled width difference between
		// sun5 and sun1 and by 17 * realScale; onDraw then subtracts sunRiseOffset from it.
		sunLayerY = (int) (2 * (realHeight / 3) - (waterBottomBitmap.getHeight() * realScale) / 2) - (int) ((sun5Bitmap.getWidth() - sun1Bitmap.getWidth()) * realScale / 2) - (int) (17 * realScale);
		sunLayerSrcRect = new Rect(0, 0, (int) (sun5Bitmap.getWidth() * realScale), (int) (sun5Bitmap.getHeight() * realScale));
		sunLayerDstRect = new Rect(sunLayerX, sunLayerY, (int) (sun5Bitmap.getWidth() * realScale) + sunLayerX, (int) (sun5Bitmap.getHeight() * realScale) + sunLayerY);

		// The aurora has its own scale based on the measured width: 3 * (realWidth / 779) /
		// density, so realWidth 1080 and density 3 give about 1.386. It is right-aligned, and its
		// top sits 355 scaled pixels above the sun layer's vertical centre.
		float auroraScale = 3.0f * (realWidth / 779.0f) / density;
		auroraX0 = (int) (realWidth - auroraScale * auroraBitmap.getWidth());
		sunRiseHeightUnused = (int) (sunLayerY + sun5Bitmap.getHeight() * realScale / 2.0 - 355 * auroraScale);
		auroraSrcRect = new Rect(0, 0, (int) (auroraScale * auroraBitmap.getWidth()), (int) (auroraScale * auroraBitmap.getHeight()));
		auroraDstRect = new Rect(auroraX0, sunRiseHeightUnused,
				(int) (auroraScale * auroraBitmap.getWidth()) + auroraX0,
				(int) (auroraScale * auroraBitmap.getHeight()) + sunRiseHeightUnused);

		// The water surface is drawn at the origin of scaledWaterUpBitmap and fills it at the
		// scaled size.
		waterUpX = 0;
		waterUpY = 0;
		waterUpSrcRect = new Rect(0, 0, waterUpBitmap.getWidth(), waterUpBitmap.getHeight());
		waterUpDstRect = new Rect(waterUpX, waterUpY, (int) (waterUpBitmap.getWidth() * realScale) + waterUpX, (int) (waterUpBitmap.getHeight() * realScale) + waterUpY);

		// The water bottom is centred horizontally and vertically on the horizon line.
		waterBottomX = (int) ((realWidth - (waterBottomBitmap.getWidth() * realScale)) / 2);
		waterBottomY = (int) (2 * (realHeight / 3) - (waterBottomBitmap.getHeight() * realScale) / 2);
		waterBottomSrcRect = new Rect(0, 0, (int) (waterBottomBitmap.getWidth() * realScale), (int) (waterBottomBitmap.getHeight() * realScale));
		waterBottomDstRect = new Rect(waterBottomX, waterBottomY, (int) (waterBottomBitmap.getWidth() * realScale) + waterBottomX,
				(int) (waterBottomBitmap.getHeight() * realScale) + waterBottomY);

		// Base ripple rects. onDraw recomputes both ripple dst rects per frame from sunScaleX and
		// sunScaleY.
		rippleX = 0;
		rippleY = 0;
		rippleSrcRect = new Rect(0, 0, rippleBitmap.getWidth(), rippleBitmap.getHeight());
		rippleDstRect = new Rect(rippleX, rippleY, (int) (rippleBitmap.getWidth() * realScale) + rippleX, (int) (rippleBitmap.getHeight() * realScale) + rippleY);
		ripple2X = 0;
		ripple2Y = 0;
		ripple2SrcRect = new Rect(0, 0, rippleBitmap.getWidth(), rippleBitmap.getHeight());
		ripple2DstRect = new Rect(ripple2X, ripple2Y, (int) (rippleBitmap.getWidth() * realScale) + ripple2X, (int) (rippleBitmap.getHeight() * realScale) + ripple2Y);

		// The water surface layer is placed from rippleBitmap's scaled size and centred on the
		// horizon line.
		scaledWaterUpX = (int) ((realWidth - (rippleBitmap.getWidth() * realScale)) / 2);
		scaledWaterUpY = (int) (2 * (realHeight / 3) - (rippleBitmap.getHeight() * realScale) / 2);
		scaledWaterUpSrcRect = new Rect(0, 0, (int) (rippleBitmap.getWidth() * realScale), (int) (rippleBitmap.getHeight() * realScale));
		scaledWaterUpDstRect = new Rect(scaledWaterUpX, scaledWaterUpY, (int) (rippleBitmap.getWidth() * realScale) + scaledWaterUpX,
				(int) (rippleBitmap.getHeight() * realScale) + scaledWaterUpY);

		// The waterfall layer is centred horizontally and hangs from the horizon line, like the
		// waterfall bottom.
		waterFallLayerX = (int) ((realWidth - waterFallMaskBitmap.getWidth() * realScale) / 2.0F);
		waterFallLayerY = 2 * (realHeight / 3);
		waterFallLayerSrcRect = new Rect(0, 0, (int) (waterFallMaskBitmap.getWidth() * realScale), (int) (waterFallMaskBitmap.getHeight() * realScale));
		waterFallLayerDstRect = new Rect(waterFallLayerX, waterFallLayerY, (int) (waterFallMaskBitmap.getWidth() * realScale) + waterFallLayerX,
				(int) (waterFallMaskBitmap.getHeight() * realScale) + waterFallLayerY);
		// The mask and the three strips are drawn inside the waterfall layer at its origin; onDraw
		// replaces the strips' top and bottom per frame.
		waterFallMaskX = 0;
		waterFallMaskY = 0;
		waterFallMaskSrcRect = new Rect(0, 0, waterFallMaskBitmap.getWidth(), waterFallMaskBitmap.getHeight());
		waterFallMaskDstRect = new Rect(waterFallMaskX, waterFallMaskY, (int) (waterFallMaskBitmap.getWidth() * realScale) + waterFallMaskX,
				(int) (waterFallMaskBitmap.getHeight() * realScale) + waterFallMaskY);
		waterFall1X = 0;
		waterFall1Y = 0;
		waterFall1SrcRect = new Rect(0, 0, waterFall1Bitmap.getWidth(), waterFall1Bitmap.getHeight());
		waterFall1DstRect = new Rect(waterFall1X, waterFall1Y, (int) (waterFall1Bitmap.getWidth() * realScale) + waterFall1X,
				(int) (waterFall1Bitmap.getHeight() * realScale) + waterFall1Y);
		waterFall2X = 0;
		waterFall2Y = 0;
		waterFall2SrcRect = new Rect(0, 0, waterFall2Bitmap.getWidth(), waterFall2Bitmap.getHeight());
		waterFall2DstRect = new Rect(waterFall2X, waterFall2Y, (int) (waterFall2Bitmap.getWidth() * realScale) + waterFall2X,
				(int) (waterFall2Bitmap.getHeight() * realScale) + waterFall2Y);
		waterFall3X = 0;
		waterFall3Y = 0;
		waterFall3SrcRect = new Rect(0, 0, waterFall3Bitmap.getWidth(), waterFall3Bitmap.getHeight());
		waterFall3DstRect = new Rect(waterFall3X, waterFall3Y, (int) (waterFall3Bitmap.getWidth() * realScale) + waterFall3X,
				(int) (waterFall3Bitmap.getHeight() * realScale) + waterFall3Y);

		// The bird body is centred within two right-wing widths and sits on the layer's bottom
		// edge. Both wings end half a body height above that edge: the left starts at x 0, and the
		// right starts where the left ends.
		birdBody1X = (2 * birdRightBitmap.getWidth() - birdBodyBitmap.getWidth()) / 2;
		birdBody1Y = birdLayerBitmap1.getHeight() - birdBodyBitmap.getHeight();
		birdBody1SrcRect = new Rect(0, 0, birdBodyBitmap.getWidth(), birdBodyBitmap.getHeight());
		birdBody1DstRect = new Rect(birdBody1X, birdBody1Y, birdBodyBitmap.getWidth() + birdBody1X, birdBodyBitmap.getHeight() + birdBody1Y);
		birdLeft1X = 0;
		birdLeft1Y = birdLayerBitmap1.getHeight() - birdLeftBitmap.getHeight() - birdBodyBitmap.getHeight() / 2;
		birdRight1X = birdLeftBitmap.getWidth();
		birdRight1Y = birdLayerBitmap1.getHeight() - birdRightBitmap.getHeight() - birdBodyBitmap.getHeight() / 2;
		birdBody2X = (2 * birdRightBitmap.getWidth() - birdBodyBitmap.getWidth()) / 2;
		birdBody2Y = birdLayerBitmap2.getHeight() - birdBodyBitmap.getHeight();
		birdBody2SrcRect = new Rect(0, 0, birdBodyBitmap.getWidth(), birdBodyBitmap.getHeight());
		birdBody2DstRect = new Rect(birdBody2X, birdBody2Y, birdBodyBitmap.getWidth() + birdBody2X, birdBodyBitmap.getHeight() + birdBody2Y);
		birdLeft2X = 0;
		birdLeft2Y = birdLayerBitmap2.getHeight() - birdLeftBitmap.getHeight() - birdBodyBitmap.getHeight() / 2;
		birdRight2X = birdLeftBitmap.getWidth();
		birdRight2Y = birdLayerBitmap2.getHeight() - birdRightBitmap.getHeight() - birdBodyBitmap.getHeight() / 2;
		// Inside the cloud layer, bird 1 sits one bird-layer height down and maps a src rect 4/3
		// of its layer size onto a dst of the layer size, so it draws at 3/4 scale. Bird 2 uses
		// 5/3, appearing at 3/5 scale, shifted right and slightly down.
		birdLayer1X = 0;
		birdLayer1Y = birdLayerBitmap2.getHeight();
		birdLayer1SrcRect = new Rect(0, 0, 4 * birdLayerBitmap1.getWidth() / 3, 4 * birdLayerBitmap1.getHeight() / 3);
		birdLayer1DstRect = new Rect(birdLayer1X, birdLayer1Y, birdLayerBitmap1.getWidth() + birdLayer1X, birdLayerBitmap1.getHeight() + birdLayer1Y);
		birdLayer2X = (int) (0.75F * birdLayerBitmap1.getWidth() / 2.0F);
		birdLayer2Y = birdLayerBitmap1.getHeight() / 6;
		birdLayer2SrcRect = new Rect(0, 0, 5 * birdLayerBitmap2.getWidth() / 3, 5 * birdLayerBitmap2.getHeight() / 3);
		birdLayer2DstRect = new Rect(birdLayer2X, birdLayer2Y, birdLayerBitmap2.getWidth() + birdLayer2X, birdLayerBitmap2.getHeight() + birdLayer2Y);
		// Starting cloud position only; while the flock flies, onDraw replaces it from flightPos.
		cloudX = 300;
		cloudY = 300;
		cloudSrcRect = new Rect(0, 0, cloudLayerBitmap.getWidth(), cloudLayerBitmap.getHeight());
		cloudDstRect = new Rect(cloudX, cloudY, cloudLayerBitmap.getWidth() + cloudX, cloudLayerBitmap.getHeight() + cloudY);

		// Both meteors start at the right edge of the view, at 1/10 and 1/5 of its height. The
		// second one is drawn at 0.7 of the first's scaled size.
		meteorX = realWidth;
		meteorY = realHeight / 10;
		meteorSrcRect = new Rect(0, 0, (int) (meteorBitmap.getWidth() * realScale), (int) (meteorBitmap.getHeight() * realScale));
		meteorDstRect = new Rect(meteorX, meteorY, (int) (meteorBitmap.getWidth() * realScale) + meteorX, (int) (meteorBitmap.getHeight() * realScale) + meteorY);
		meteor2X = realWidth;
		meteor2Y = realHeight / 5;
		meteor2SrcRect = new Rect(0, 0, (int) (0.7F * (meteorBitmap.getWidth() * realScale)), (int) (0.7F * (meteorBitmap.getHeight() * realScale)));
		meteor2DstRect = new Rect(meteor2X, meteor2Y, (int) (0.7F * (meteorBitmap.getWidth() * realScale)) + meteor2X,
				(int) (0.7F * (meteorBitmap.getHeight() * realScale)) + meteor2Y);

		// The beach is right-aligned and centred vertically on the horizon line.
		beachX = (int) (realWidth - beachBitmap.getWidth() * realScale);
		beachY = (int) (2 * (realHeight / 3) - beachBitmap.getHeight() * realScale / 2.0F);
		beachSrcRect = new Rect(0, 0, (int) (beachBitmap.getWidth() * realScale), (int) (beachBitmap.getHeight() * realScale));
		beachDstRect = new Rect(beachX, beachY, (int) (beachBitmap.getWidth() * realScale) + beachX, (int) (beachBitmap.getHeight() * realScale) + beachY);
		// The tree is right-aligned, pushed 30 scaled px past the edge, and raised so 0.657 of its
		// scaled height is above the horizon line.
		treeX = (int) (realWidth - treeBitmap.getWidth() * realScale + 30.0F * realScale);
		treeY = (int) (2 * (realHeight / 3) - 0.6572165F * (treeBitmap.getHeight() * realScale));
		treeSrcRect = new Rect(0, 0, (int) (treeBitmap.getWidth() * realScale), (int) (treeBitmap.getHeight() * realScale));
		treeDstRect = new Rect(treeX, treeY, (int) (treeBitmap.getWidth() * realScale) + treeX, (int) (treeBitmap.getHeight() * realScale) + treeY);

		// The lover picture fills its layer at the scaled size. The layer is placed 40 scaled px
		// left of the view's centre and raised so 0.694 of its height is above the horizon line.
		loverX = 0;
		loverY = 0;
		loverSrcRect = new Rect(0, 0, loverBitmap.getWidth(), loverBitmap.getHeight());
		loverDstRect = new Rect(loverX, loverY, (int) (loverBitmap.getWidth() * realScale) + loverX, (int) (loverBitmap.getHeight() * realScale) + loverY);
		loverAvatarX = (int) (realWidth / 2.0F - 40.0F * realScale);
		loverAvatarY = (int) (2 * (realHeight / 3) - 0.6944444F * loverAvatarBitmap.getHeight());
		loverAvatarSrcRect = new Rect(0, 0, loverAvatarBitmap.getWidth(), loverAvatarBitmap.getHeight());
		loverAvatarDstRect = new Rect(loverAvatarX, loverAvatarY, loverAvatarBitmap.getWidth() + loverAvatarX, loverAvatarBitmap.getHeight() + loverAvatarY);

		// avatar slots inside the lover picture, relative to its 219px design width
		float avatarScale = loverAvatarBitmap.getWidth() / 219.0F;
		// Example: a 329 px wide layer gives an avatarScale of 1.502, so avatar 2 lands at (22,
		// 51) and is 69 px square. Both src rects are a fixed 46×46, the size that loadAvatars
		// scales downloads to.
		avatar2X = (int) (15.0F * avatarScale);
		avatar2Y = (int) (34.0F * avatarScale);
		avatar2SrcRect = new Rect(0, 0, 46, 46);
		avatar2DstRect = new Rect(avatar2X, avatar2Y, (int) (46.0F * avatarScale) + avatar2X, (int) (46.0F * avatarScale) + avatar2Y);
		avatar1X = (int) (101.0F * avatarScale);
		avatar1Y = (int) (34.0F * avatarScale);
		avatar1SrcRect = new Rect(0, 0, 46, 46);
		avatar1DstRect = new Rect(avatar1X, avatar1Y, (int) (46.0F * avatarScale) + avatar1X, (int) (avatarScale * 46.0F) + avatar1Y);

		wordX = 0;
		wordY = 0;
		wordSrcRect = new Rect(0, 0, (int) (wordBitmap.getWidth() * realScale), (int) (wordBitmap.getHeight() * realScale));
		wordDstRect = new Rect(wordX, wordY, (int) (wordBitmap.getWidth() * realScale) + wordX, (int) (wordBitmap.getHeight() * realScale) + wordY);
		wordWipeX = 0;
		wordWipeY = 0;
		wordWipeSrcRect = new Rect(0, 0, (int) (wordBitmap.getWidth() * realScale), (int) (wordBitmap.getHeight() * realScale));
		wordWipeDstRect = new Rect(wordWipeX, wordWipeY, (int) (wordBitmap.getWidth() * realScale) + wordWipeX, (int) (wordBitmap.getHeight() * realScale) + wordWipeY);
		wordLayerX = (int) (realWidth / 2.0F - wordBitmap.getWidth() * realScale / 2.0F);
		wordLayerY = (int) (sunLayerY - sunRiseHeight - wordBitmap.getHeight() * realScale);
		wordLayerSrcRect = new Rect(0, 0, (int) (wordBitmap.getWidth() * realScale), (int) (wordBitmap.getHeight() * realScale));
		wordLayerDstRect = new Rect(wordLayerX, wordLayerY, (int) (wordBitmap.getWidth() * realScale) + wordLayerX, (int) (wordBitmap.getHeight() * realScale) + wordLayerY);

		wordFrontX = 0;
		wordFrontY = 0;
		wordFrontSrcRect = new Rect(0, 0, (int) (wordFrontBitmap.getWidth() * realScale), (int) (wordFrontBitmap.getHeight() * realScale));
		wordFrontDstRect = new Rect(wordFrontX, wordFrontY, (int) (wordFrontBitmap.getWidth() * realScale) + wordFrontX,
				(int) (wordFrontBitmap.getHeight() * realScale) + wordFrontY);
		wordFrontWipeX = 0;
		wordFrontWipeY = 0;
		wordFrontWipeSrcRect = new Rect(0, 0, (int) (wordFrontBitmap.getWidth() * realScale), (int) (wordFrontBitmap.getHeight() * realScale));
		wordFrontWipeDstRect = new Rect(wordFrontWipeX, wordFrontWipeY, (int) (wordFrontBitmap.getWidth() * realScale) + wordFrontWipeX,
				(int) (wordFrontBitmap.getHeight() * realScale) + wordFrontWipeY);
		wordFrontLayerX = (int) ((realWidth - wordFrontBitmap.getWidth() * realScale) / 2.0F);
		wordFrontLayerY = (int) (sunLayerY - sunRiseHeight - wordFrontBitmap.getHeight() * realScale);
		wordFrontLayerSrcRect = new Rect(0, 0, (int) (wordFrontBitmap.getWidth() * realScale), (int) (wordFrontBitmap.getHeight() * realScale));
		wordFrontLayerDstRect = new Rect(wordFrontLayerX, wordFrontLayerY, (int) (wordFrontBitmap.getWidth() * realScale) + wordFrontLayerX,
				(int) (wordFrontBitmap.getHeight() * realScale) + wordFrontLayerY);

		// The fallback heads use the same design coordinates but scale them by realScale instead
		// of avatarScale, and take the whole default head bitmap as their source.
		defaultHead1X = (int) (101.0F * realScale);
		defaultHead1Y = (int) (34.0F * realScale);
		defaultHead1SrcRect = new Rect(0, 0, defaultHeadBitmap.getWidth(), defaultHeadBitmap.getHeight());
		defaultHead1DstRect = new Rect(defaultHead1X, defaultHead1Y, (int) (46.0F * realScale + defaultHead1X), (int) (46.0F * realScale + defaultHead1Y));
		defaultHead2X = (int) (15.0F * realScale);
		defaultHead2Y = (int) (34.0F * realScale);
		defaultHead2SrcRect = new Rect(0, 0, defaultHeadBitmap.getWidth(), defaultHeadBitmap.getHeight());
		defaultHead2DstRect = new Rect(defaultHead2X, defaultHead2Y, (int) (46.0F * realScale + defaultHead2X), (int) (46.0F * realScale + defaultHead2Y));

		// Initial heart rects only; onDraw builds fresh rects for all five hearts per frame from
		// their path positions and scales.
		heart1X = 0;
		heart1Y = 0;
		heart1SrcRect = new Rect(0, 0, (int) (heart1Bitmap.getWidth() * realScale), (int) (heart1Bitmap.getHeight() * realScale));
		heart1DstRect = new Rect(heart1X, heart1Y, (int) (heart1Bitmap.getWidth() * realScale + heart1X), (int) (heart1Bitmap.getHeight() * realScale + heart1Y));

		// The heart curves start 81 by 78 scaled px into the lover layer and rise to the top edge
		// of the view.
		initGeometry((int) (loverAvatarX + 81.0F * realScale), (int) (loverAvatarY + 78.0F * realScale));

		// leftPath and rightPath each get two measures, so two hearts can follow each of these
		// curves independently.
		leftPathMeasure = new PathMeasure();
		leftPathMeasure.setPath(leftPath, false);
		middlePathMeasure = new PathMeasure();
		middlePathMeasure.setPath(middlePath, false);
		rightPathMeasure = new PathMeasure();
		rightPathMeasure.setPath(rightPath, false);
		leftPathMeasure2 = new PathMeasure();
		leftPathMeasure2.setPath(leftPath, false);
		rightPathMeasure2 = new PathMeasure();
		rightPathMeasure2.setPath(rightPath, false);

		// Each path animator runs a distance from 0 to the path length, writes the point into its
		// position buffer and requests a redraw. The matching heart scale animator does not
		// invalidate and relies on these redraws.
		leftPathAnimator = ValueAnimator.ofFloat(0.0F, leftPathMeasure.getLength());
		leftPathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float distance = (Float) animator.getAnimatedValue();
				leftPathMeasure.getPosTan(distance, leftPos, null);
				postInvalidate();
			}
		});
		leftPathAnimator.setDuration(6000L);
		// Grows heart 1 from 0 to full size with the same delay and duration as its path, so it
		// starts invisible and reaches full size at the top.
		heart1ScaleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		heart1ScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				heart1Scale = (Float) animator.getAnimatedValue();
			}
		});
		// Start delays stagger the hearts: right at 0 ms, middle at 1000, left at 2000, left2 at
		// 3000 and right2 at 4000. Each travels for 6000 ms, so the last one arrives 10 s after
		// the set starts.
		leftPathAnimator.setStartDelay(2000L);
		heart1ScaleAnimator.setStartDelay(2000L);
		heart1ScaleAnimator.setDuration(6000L);

		middlePathAnimator = ValueAnimator.ofFloat(0.0F, middlePathMeasure.getLength());
		middlePathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float distance = (Float) animator.getAnimatedValue();
				middlePathMeasure.getPosTan(distance, middlePos, null);
				postInvalidate();
			}
		});
		middlePathAnimator.setDuration(6000L);
		heart2ScaleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		heart2ScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				heart2Scale = (Float) animator.getAnimatedValue();
			}
		});
		middlePathAnimator.setStartDelay(1000L);
		heart2ScaleAnimator.setStartDelay(1000L);
		heart2ScaleAnimator.setDuration(6000L);

		rightPathAnimator = ValueAnimator.ofFloat(0.0F, rightPathMeasure.getLength());
		rightPathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float distance = (Float) animator.getAnimatedValue();
				rightPathMeasure.getPosTan(distance, rightPos, null);
				postInvalidate();
			}
		});
		rightPathAnimator.setDuration(6000L);
		heart3ScaleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		heart3ScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				heart3Scale = (Float) animator.getAnimatedValue();
			}
		});
		// No start delay, matching rightPathAnimator.
		heart3ScaleAnimator.setDuration(6000L);

		leftPathAnimator2 = ValueAnimator.ofFloat(0.0F, leftPathMeasure2.getLength());
		leftPathAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float distance = (Float) animator.getAnimatedValue();
				leftPathMeasure2.getPosTan(distance, leftPos2, null);
				postInvalidate();
			}
		});
		leftPathAnimator2.setDuration(6000L);
		heart4ScaleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		heart4ScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				heart4Scale = (Float) animator.getAnimatedValue();
			}
		});
		leftPathAnimator2.setStartDelay(3000L);
		heart4ScaleAnimator.setStartDelay(3000L);
		heart4ScaleAnimator.setDuration(6000L);

		rightPathAnimator2 = ValueAnimator.ofFloat(0.0F, rightPathMeasure2.getLength());
		rightPathAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float distance = (Float) animator.getAnimatedValue();
				rightPathMeasure2.getPosTan(distance, rightPos2, null);
				postInvalidate();
			}
		});
		rightPathAnimator2.setDuration(6000L);
		heart5ScaleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		heart5ScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				heart5Scale = (Float) animator.getAnimatedValue();
			}
		});
		rightPathAnimator2.setStartDelay(4000L);
		heart5ScaleAnimator.setStartDelay(4000L);
		heart5ScaleAnimator.setDuration(6000L);

		// The old set is cancelled and replaced, and the new one is restarted only if the old one
		// had started. Otherwise it waits for dayAnimatorSet's end listener, which reads this
		// field at that moment and so starts the newest set.
		boolean heartsStarted = heartAnimatorSet.isStarted();
		heartAnimatorSet.cancel();
		heartAnimatorSet = new AnimatorSet();
		heartAnimatorSet.playTogether(leftPathAnimator, middlePathAnimator, rightPathAnimator, leftPathAnimator2, rightPathAnimator2,
				heart1ScaleAnimator, heart2ScaleAnimator, heart3ScaleAnimator, heart4ScaleAnimator, heart5ScaleAnimator);
		if (heartsStarted) {
			heartAnimatorSet.start();
		}
		Log.d(TAG, "onAnimationReady mListener");
		// With a listener, starting is left to the caller after onReady, and the method returns
		// here. Because measure can repeat, onReady can fire more than once.
		if (listener != null) {
			Log.d(TAG, "onAnimationReady mListener != null");
			listener.onReady();
			return;
		}
		// Without a listener the scene starts on the first measure; isRunning stops later measures
		// from restarting it.
		if (!isRunning) {
			startAnimation();
		}
	}

	/**
	 * Sets the flags first so any frame drawn during teardown skips the scene. Then, once only, it
	 * recycles and nulls each bitmap, detaches the animators, sets isRecycled and reports
	 * onReleased. After this, startAnimation cannot run, because the animator fields are null.
	 */
	private void release() {
		Log.d(TAG, "destorying");
		isRunning = false;
		needClear = false;
		// The isRecycled guard makes a second call a no-op, so onReleased fires at most once.
		if (!isRecycled) {
			// Each bitmap is checked for null and for isRecycled before recycle, then the field is
			// nulled.
			if (rippleBitmap != null && !rippleBitmap.isRecycled()) {
				Log.d(TAG, "mask is recycle");
				rippleBitmap.recycle();
				rippleBitmap = null;
			}
			if (rippleBitmap2 != null && !rippleBitmap2.isRecycled()) {
				rippleBitmap2.recycle();
				rippleBitmap2 = null;
			}
			if (waterBottomBitmap != null && !waterBottomBitmap.isRecycled()) {
				waterBottomBitmap.recycle();
				waterBottomBitmap = null;
			}
			if (waterUpBitmap != null && !waterUpBitmap.isRecycled()) {
				waterUpBitmap.recycle();
				waterUpBitmap = null;
			}
			if (islandBitmap != null && !islandBitmap.isRecycled()) {
				islandBitmap.recycle();
				islandBitmap = null;
			}
			if (waterFallBottomBitmap != null && !waterFallBottomBitmap.isRecycled()) {
				waterFallBottomBitmap.recycle();
				waterFallBottomBitmap = null;
			}
			if (waterFallBottomBitmap != null && !waterFallBottomBitmap.isRecycled()) {
				waterFallBottomBitmap.recycle();
				waterFallBottomBitmap = null;
			}
			if (skylineSmallBitmap != null && !skylineSmallBitmap.isRecycled()) {
				skylineSmallBitmap.recycle();
				skylineSmallBitmap = null;
			}
			if (skylineBitmap != null && !skylineBitmap.isRecycled()) {
				skylineBitmap.recycle();
				skylineBitmap = null;
			}
			if (skylineMaskBitmap != null && !skylineMaskBitmap.isRecycled()) {
				skylineMaskBitmap.recycle();
				skylineMaskBitmap = null;
			}
			if (sun1Bitmap != null && !sun1Bitmap.isRecycled()) {
				sun1Bitmap.recycle();
				sun1Bitmap = null;
			}
			if (sun2Bitmap != null && !sun2Bitmap.isRecycled()) {
				sun2Bitmap.recycle();
				sun2Bitmap = null;
			}
			if (sun3Bitmap != null && !sun3Bitmap.isRecycled()) {
				sun3Bitmap.recycle();
				sun3Bitmap = null;
			}
			if (sun4Bitmap != null && !sun4Bitmap.isRecycled()) {
				sun4Bitmap.recycle();
				sun4Bitmap = null;
			}
			if (sun5Bitmap != null && !sun5Bitmap.isRecycled()) {
				sun5Bitmap.recycle();
				sun5Bitmap = null;
			}
			if (heart1Bitmap != null && !heart1Bitmap.isRecycled()) {
				heart1Bitmap.recycle();
				heart1Bitmap = null;
			}
			if (heart2Bitmap != null && !heart2Bitmap.isRecycled()) {
				heart2Bitmap.recycle();
				heart2Bitmap = null;
			}
			if (heart3Bitmap != null && !heart3Bitmap.isRecycled()) {
				heart3Bitmap.recycle();
				heart3Bitmap = null;
			}
			if (heart4Bitmap != null && !heart4Bitmap.isRecycled()) {
				heart4Bitmap.recycle();
				heart4Bitmap = null;
			}
			if (heart5Bitmap != null && !heart5Bitmap.isRecycled()) {
				heart5Bitmap.recycle();
				heart5Bitmap = null;
			}
			if (birdBodyBitmap != null && !birdBodyBitmap.isRecycled()) {
				birdBodyBitmap.recycle();
				birdBodyBitmap = null;
			}
			if (birdRightBitmap != null && !birdRightBitmap.isRecycled()) {
				birdRightBitmap.recycle();
				birdRightBitmap = null;
			}
			if (birdLeftBitmap != null && !birdLeftBitmap.isRecycled()) {
				birdLeftBitmap.recycle();
				birdLeftBitmap = null;
			}
			if (scaledWaterUpBitmap != null && !scaledWaterUpBitmap.isRecycled()) {
				scaledWaterUpBitmap.recycle();
				scaledWaterUpBitmap = null;
			}
			if (waterFallLayerBitmap != null && !waterFallLayerBitmap.isRecycled()) {
				waterFallLayerBitmap.recycle();
				waterFallLayerBitmap = null;
			}
			if (birdLayerBitmap1 != null && !birdLayerBitmap1.isRecycled()) {
				birdLayerBitmap1.recycle();
				birdLayerBitmap1 = null;
			}
			if (birdLayerBitmap2 != null && !birdLayerBitmap2.isRecycled()) {
				birdLayerBitmap2.recycle();
				birdLayerBitmap2 = null;
			}
			if (cloudLayerBitmap != null && !cloudLayerBitmap.isRecycled()) {
				cloudLayerBitmap.recycle();
				cloudLayerBitmap = null;
			}
			if (meteorBitmap != null && !meteorBitmap.isRecycled()) {
				meteorBitmap.recycle();
				meteorBitmap = null;
			}
			if (beachBitmap != null && !beachBitmap.isRecycled()) {
				beachBitmap.recycle();
				beachBitmap = null;
			}
			if (treeBitmap != null && !treeBitmap.isRecycled()) {
				treeBitmap.recycle();
				treeBitmap = null;
			}
			if (loverBitmap != null && !loverBitmap.isRecycled()) {
				loverBitmap.recycle();
				loverBitmap = null;
			}
			if (loverAvatarBitmap != null && !loverAvatarBitmap.isRecycled()) {
				loverAvatarBitmap.recycle();
				loverAvatarBitmap = null;
			}
			if (avatarBitmap1 != null && !avatarBitmap1.isRecycled()) {
				avatarBitmap1.recycle();
				avatarBitmap1 = null;
			}
			if (avatarBitmap2 != null && !avatarBitmap2.isRecycled()) {
				avatarBitmap2.recycle();
				avatarBitmap2 = null;
			}
			if (waterFallMaskBitmap != null && !waterFallMaskBitmap.isRecycled()) {
				waterFallMaskBitmap.recycle();
				waterFallMaskBitmap = null;
			}
			if (waterFall1Bitmap != null && !waterFall1Bitmap.isRecycled()) {
				waterFall1Bitmap.recycle();
				waterFall1Bitmap = null;
			}
			if (waterFall2Bitmap != null && !waterFall2Bitmap.isRecycled()) {
				waterFall2Bitmap.recycle();
				waterFall2Bitmap = null;
			}
			if (waterFall3Bitmap != null && !waterFall3Bitmap.isRecycled()) {
				waterFall3Bitmap.recycle();
				waterFall3Bitmap = null;
			}
			if (sunLayerBitmap != null && !sunLayerBitmap.isRecycled()) {
				sunLayerBitmap.recycle();
				sunLayerBitmap = null;
			}
			if (wordBitmap != null && !wordBitmap.isRecycled()) {
				wordBitmap.recycle();
				wordBitmap = null;
			}
			if (wordLayerBitmap != null && !wordLayerBitmap.isRecycled()) {
				wordLayerBitmap.recycle();
				wordLayerBitmap = null;
			}
			if (wordFrontBitmap != null && !wordFrontBitmap.isRecycled()) {
				wordFrontBitmap.recycle();
				wordFrontBitmap = null;
			}
			if (auroraBitmap != null && !auroraBitmap.isRecycled()) {
				auroraBitmap.recycle();
				auroraBitmap = null;
			}
			if (defaultHeadBitmap != null && !defaultHeadBitmap.isRecycled()) {
				defaultHeadBitmap.recycle();
				defaultHeadBitmap = null;
			}
			// Listeners are removed before each animator is dropped, so one that is still running
			// no longer writes fields or calls postInvalidate on this view.
			if (rippleAnimator1 != null) {
				rippleAnimator1.removeAllUpdateListeners();
				rippleAnimator1.removeAllListeners();
				rippleAnimator1.cancel();
				rippleAnimator1 = null;
			}
			if (rippleAnimator2 != null) {
				rippleAnimator2.removeAllUpdateListeners();
				rippleAnimator2.removeAllListeners();
				rippleAnimator2.cancel();
				rippleAnimator2 = null;
			}
			if (waterFallAnimator1 != null) {
				waterFallAnimator1.removeAllUpdateListeners();
				waterFallAnimator1.removeAllListeners();
				waterFallAnimator1.cancel();
				waterFallAnimator1 = null;
			}
			if (waterFallAnimator2 != null) {
				waterFallAnimator2.removeAllUpdateListeners();
				waterFallAnimator2.removeAllListeners();
				waterFallAnimator2.cancel();
				waterFallAnimator2 = null;
			}
			if (waterFallAnimator3 != null) {
				waterFallAnimator3.removeAllUpdateListeners();
				waterFallAnimator3.removeAllListeners();
				waterFallAnimator3.cancel();
				waterFallAnimator3 = null;
			}
			if (skylineAlphaAnimator != null) {
				skylineAlphaAnimator.removeAllUpdateListeners();
				skylineAlphaAnimator.removeAllListeners();
				skylineAlphaAnimator = null;
			}
			if (skylineSmallAlphaAnimator != null) {
				skylineSmallAlphaAnimator.removeAllUpdateListeners();
				skylineSmallAlphaAnimator.removeAllListeners();
				skylineSmallAlphaAnimator = null;
			}
			if (skyTintAnimator != null) {
				skyTintAnimator.removeAllUpdateListeners();
				skyTintAnimator.removeAllListeners();
				skyTintAnimator = null;
			}
			if (sunRiseAnimator != null) {
				sunRiseAnimator.removeAllUpdateListeners();
				sunRiseAnimator.removeAllListeners();
				sunRiseAnimator = null;
			}
			if (sun1AlphaAnimator != null) {
				sun1AlphaAnimator.removeAllUpdateListeners();
				sun1AlphaAnimator.removeAllListeners();
				sun1AlphaAnimator = null;
			}
			if (sun2AlphaAnimator != null) {
				sun2AlphaAnimator.removeAllUpdateListeners();
				sun2AlphaAnimator.removeAllListeners();
				sun2AlphaAnimator = null;
			}
			if (sun3AlphaAnimator != null) {
				sun3AlphaAnimator.removeAllUpdateListeners();
				sun3AlphaAnimator.removeAllListeners();
				sun3AlphaAnimator = null;
			}
			if (sun4AlphaAnimator != null) {
				sun4AlphaAnimator.removeAllUpdateListeners();
				sun4AlphaAnimator.removeAllListeners();
				sun4AlphaAnimator = null;
			}
			if (sun5AlphaAnimator != null) {
				sun5AlphaAnimator.removeAllUpdateListeners();
				sun5AlphaAnimator.removeAllListeners();
				sun5AlphaAnimator = null;
			}
			if (birdAngleAnimator != null) {
				birdAngleAnimator.removeAllUpdateListeners();
				birdAngleAnimator.removeAllListeners();
				birdAngleAnimator.cancel();
				birdAngleAnimator = null;
			}
			if (meteorAnimator != null) {
				meteorAnimator.removeAllUpdateListeners();
				meteorAnimator.removeAllListeners();
				meteorAnimator = null;
			}
			if (meteor2Animator != null) {
				meteor2Animator.removeAllUpdateListeners();
				meteor2Animator.removeAllListeners();
				meteor2Animator = null;
			}
			if (wordWipeAnimator != null) {
				wordWipeAnimator.removeAllUpdateListeners();
				wordWipeAnimator.removeAllListeners();
				wordWipeAnimator = null;
			}
			if (wordFrontWipeAnimator != null) {
				wordFrontWipeAnimator.removeAllUpdateListeners();
				wordFrontWipeAnimator.removeAllListeners();
				wordFrontWipeAnimator = null;
			}
			if (auroraAnimator != null) {
				auroraAnimator.removeAllUpdateListeners();
				auroraAnimator.removeAllListeners();
				auroraAnimator.cancel();
				auroraAnimator = null;
			}
			if (flightAnimator != null) {
				flightAnimator.removeAllUpdateListeners();
				flightAnimator.removeAllListeners();
				flightAnimator = null;
			}
			if (sunAlphaAnimator != null) {
				sunAlphaAnimator.removeAllUpdateListeners();
				sunAlphaAnimator.removeAllListeners();
				sunAlphaAnimator = null;
			}
			if (floatScaleAnimator != null) {
				floatScaleAnimator.removeAllUpdateListeners();
				floatScaleAnimator.removeAllListeners();
				floatScaleAnimator = null;
			}
			if (cloudAlphaAnimator != null) {
				cloudAlphaAnimator.removeAllUpdateListeners();
				cloudAlphaAnimator.removeAllListeners();
				cloudAlphaAnimator = null;
			}
			if (leftPathAnimator != null) {
				leftPathAnimator.removeAllUpdateListeners();
				leftPathAnimator.removeAllListeners();
				leftPathAnimator = null;
			}
			if (middlePathAnimator != null) {
				middlePathAnimator.removeAllUpdateListeners();
				middlePathAnimator.removeAllListeners();
				middlePathAnimator = null;
			}
			if (rightPathAnimator != null) {
				rightPathAnimator.removeAllUpdateListeners();
				rightPathAnimator.removeAllListeners();
				rightPathAnimator = null;
			}
			if (leftPathAnimator2 != null) {
				leftPathAnimator2.removeAllUpdateListeners();
				leftPathAnimator2.removeAllListeners();
				leftPathAnimator2 = null;
			}
			if (rightPathAnimator2 != null) {
				rightPathAnimator2.removeAllUpdateListeners();
				rightPathAnimator2.removeAllListeners();
				rightPathAnimator2 = null;
			}
			if (heart1ScaleAnimator != null) {
				heart1ScaleAnimator.removeAllUpdateListeners();
				heart1ScaleAnimator.removeAllListeners();
				heart1ScaleAnimator = null;
			}
			if (heart2ScaleAnimator != null) {
				heart2ScaleAnimator.removeAllUpdateListeners();
				heart2ScaleAnimator.removeAllListeners();
				heart2ScaleAnimator = null;
			}
			if (heart3ScaleAnimator != null) {
				heart3ScaleAnimator.removeAllUpdateListeners();
				heart3ScaleAnimator.removeAllListeners();
				heart3ScaleAnimator = null;
			}
			if (heart4ScaleAnimator != null) {
				heart4ScaleAnimator.removeAllUpdateListeners();
				heart4ScaleAnimator.removeAllListeners();
				heart4ScaleAnimator = null;
			}
			if (heart5ScaleAnimator != null) {
				heart5ScaleAnimator.removeAllUpdateListeners();
				heart5ScaleAnimator.removeAllListeners();
				heart5ScaleAnimator = null;
			}
			// Removing dayAnimatorSet's listeners stops its end from starting the wave, aurora and
			// heart sets. The field then becomes null, which the small skyline fade's end listener
			// checks for.
			if (dayAnimatorSet != null) {
				dayAnimatorSet.removeAllListeners();
				dayAnimatorSet = null;
			}
			if (waveAnimatorSet != null) {
				waveAnimatorSet.removeAllListeners();
				waveAnimatorSet.cancel();
				waveAnimatorSet = null;
			}
			if (heartAnimatorSet != null) {
				heartAnimatorSet.removeAllListeners();
				heartAnimatorSet = null;
			}
			// From here on onDraw draws nothing, and later calls to release skip straight past the
			// guard.
			isRecycled = true;
			if (listener != null) {
				listener.onReleased();
			}
		}
	}

	/**
	 * Decodes the drawables, computes realScale and builds the animators that do not depend on the
	 * measured size. realScale = 3 * (screen width / 627) / density, so 1080 px at density 3 gives
	 * about 1.72. It runs from the constructors, before any measure.
	 */
	public void loadBitmaps() {
		screenPoint = DensityUtil.getScreenSize(context);
		density = DensityUtil.getDensity(context);
		realScale = 3.0F * (screenPoint.x / 627.0F) / density;
		sun1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_sun1);
		sun2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_sun2);
		sun3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_sun3);
		sun4Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_sun4);
		sun5Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_sun5);
		heart1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_heart1);
		heart2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_heart2);
		heart3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_heart3);
		heart4Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_heart4);
		heart5Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_heart5);
		skylineSmallBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_skyline_small);
		skylineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_skyline);
		// The three waterfall strips and the two ripples each decode the same drawable separately,
		// so each field holds its own bitmap.
		waterFall1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_water_fall);
		waterFall2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_water_fall);
		waterFall3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_water_fall);
		skylineMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_skyline_mask);
		rippleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_ripple);
		rippleBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.ss_ripple);
		waterFallMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_water_fall_mask);
		birdRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_bird_right);
		birdLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_bird_left);
		birdBodyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_bird_body);
		waterBottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_water_bottom);
		waterUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_water_up);
		islandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_island);
		waterFallBottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_water_fall_bottom);
		meteorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_meteor);
		beachBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_beach);
		treeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_tree);
		loverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_lover);
		wordBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_word);
		wordFrontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_word_front);
		auroraBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_aurora);
		defaultHeadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_head);

		// Fades bitmapPaint's alpha from 0 to 255 over 4 s. It plays in waveAnimatorSet, so the
		// island, water, beach, tree, lover and waterfall appear only after the sun halos finish.
		sunAlphaAnimator = ValueAnimator.ofInt(0, 255);
		sunAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				sunAlpha = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		sunAlphaAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
				// wordWipeAnimator is created further down in this method, but it is only read
				// here when the sun fade starts, by which time the field is set. The wipe then
				// adds its own 600 ms delay.
				wordWipeAnimator.start();
			}
		});
		sunAlphaAnimator.setStartDelay(0L);
		sunAlphaAnimator.setDuration(4000L);

		// The ripple rings scale from 0.5 to 1.5 every 4 s, repeating forever. The second ring
		// starts 2000 ms later, half a period, so the two rings alternate.
		rippleAnimator1 = ValueAnimator.ofFloat(0.5F, 1.5F);
		rippleAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				sunScaleX = (Float) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		rippleAnimator1.setRepeatCount(ValueAnimator.INFINITE);
		rippleAnimator1.setStartDelay(0L);
		rippleAnimator1.setDuration(4000L);
		rippleAnimator2 = ValueAnimator.ofFloat(0.5F, 1.5F);
		rippleAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				sunScaleY = (Float) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		rippleAnimator2.setRepeatCount(ValueAnimator.INFINITE);
		rippleAnimator2.setStartDelay(2000L);
		rippleAnimator2.setDuration(4000L);

		// The waterfall strips slide from -1 to 1 strip heights every 3 s. Delays of 0, 1000 and
		// 2000 ms spread the three strips a third of a period apart.
		waterFallAnimator1 = ValueAnimator.ofFloat(-1.0F, 1.0F);
		waterFallAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				waterOffset1 = (Float) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		waterFallAnimator1.setRepeatCount(ValueAnimator.INFINITE);
		waterFallAnimator1.setDuration(3000L);
		waterFallAnimator2 = ValueAnimator.ofFloat(-1.0F, 1.0F);
		waterFallAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				waterOffset2 = (Float) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		waterFallAnimator2.setRepeatCount(ValueAnimator.INFINITE);
		waterFallAnimator2.setStartDelay(1000L);
		waterFallAnimator2.setDuration(3000L);
		waterFallAnimator3 = ValueAnimator.ofFloat(-1.0F, 1.0F);
		waterFallAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				waterOffset3 = (Float) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		waterFallAnimator3.setRepeatCount(ValueAnimator.INFINITE);
		waterFallAnimator3.setStartDelay(2000L);
		waterFallAnimator3.setDuration(3000L);

		// Fades the main skyline in over 2 s as part of dayAnimatorSet.
		skylineAlphaAnimator = ValueAnimator.ofInt(0, 255);
		skylineAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				skylineAlpha = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		skylineAlphaAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}
		});
		skylineAlphaAnimator.setDuration(2000L);

		// First step of the chain: this 1.5 s fade of the small skyline ends by starting
		// dayAnimatorSet. The null check at its end covers a release that happened during the
		// fade.
		skylineSmallAlphaAnimator = ValueAnimator.ofInt(0, 255);
		skylineSmallAlphaAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (dayAnimatorSet != null) {
					dayAnimatorSet.start();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}
		});
		skylineSmallAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				skylineSmallAlpha = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});

		// Raises the dark blue fill that onDraw paints first to alpha 102 over 1.5 s;
		// startAnimation starts it together with the skyline fade.
		skyTintAnimator = ValueAnimator.ofInt(0, 102);
		skyTintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				skyTintAlpha = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		skyTintAnimator.setDuration(1500L);
		skyTintAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}
		});

		// Raw pixels, not scaled by realScale; sunRiseAnimator animates the lift from 0 to this
		// value over 2 s.
		sunRiseHeight = (int) (sun1Bitmap.getHeight() / 2.0F);
		sunRiseAnimator = ValueAnimator.ofInt(0, sunRiseHeight);
		sunRiseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				sunRiseOffset = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		sunRiseAnimator.setDuration(2000L);
		skylineSmallAlphaAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}
		});
		skylineSmallAlphaAnimator.setDuration(1500L);

		// The halos fade in one after another, with delays of 500, 1000, 1500, 2000 and 2500 ms;
		// the first fades over 1000 ms and the rest over 2000. The longest member ends at 2500 +
		// 2000 = 4500 ms, so dayAnimatorSet finishes 4.5 s after it starts.
		sun1AlphaAnimator = ValueAnimator.ofInt(0, 255);
		sun1AlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				sun1Alpha = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		sun1AlphaAnimator.setDuration(1000L);
		sun1AlphaAnimator.setStartDelay(500L);
		sun2AlphaAnimator = ValueAnimator.ofInt(0, 255);
		sun2AlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				sun2Alpha = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		sun2AlphaAnimator.setDuration(2000L);
		sun2AlphaAnimator.setStartDelay(1000L);
		sun3AlphaAnimator = ValueAnimator.ofInt(0, 255);
		sun3AlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				sun3Alpha = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		sun3AlphaAnimator.setDuration(2000L);
		sun3AlphaAnimator.setStartDelay(1500L);
		sun4AlphaAnimator = ValueAnimator.ofInt(0, 255);
		sun4AlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				sun4Alpha = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		sun4AlphaAnimator.setDuration(2000L);
		sun4AlphaAnimator.setStartDelay(2000L);
		sun5AlphaAnimator = ValueAnimator.ofInt(0, 255);
		sun5AlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				sun5Alpha = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		sun5AlphaAnimator.setDuration(2000L);
		sun5AlphaAnimator.setStartDelay(2500L);

		// Flaps between 0 and 22 degrees, 1 s each way, reversing forever; 22 is the same angle
		// the bird layers were sized for.
		birdAngleAnimator = ValueAnimator.ofInt(0, 22);
		birdAngleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				birdAngle = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		birdAngleAnimator.setRepeatMode(ValueAnimator.REVERSE);
		birdAngleAnimator.setRepeatCount(ValueAnimator.INFINITE);
		birdAngleAnimator.setDuration(1000L);

		// Travel is the screen width plus the scaled meteor width. Starting from a left edge of
		// realWidth, the meteor's right edge ends at 0 when the view is as wide as the screen.
		// onDraw also lowers it 110 px for every 224 px travelled, so 448 px of travel moves it
		// down 220 px.
		meteorAnimator = ValueAnimator.ofInt(0, screenPoint.x + (int) (meteorBitmap.getWidth() * realScale));
		meteorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				meteorOffset = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		meteorAnimator.setDuration(3000L);
		// The second meteor travels an extra 0.7 of the first meteor's scaled width and starts 600
		// ms later.
		meteor2Animator = ValueAnimator.ofInt(0, screenPoint.x + (int) (0.7F * (meteorBitmap.getWidth() * realScale)));
		meteor2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				meteor2Offset = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		meteor2Animator.setDuration(3000L);
		meteor2Animator.setStartDelay(600L);

		// Moves the wipe edge across the scaled word width in 3 s, after a 600 ms delay; its end
		// starts the front word wipe.
		wordWipeAnimator = ValueAnimator.ofInt(0, (int) (wordBitmap.getWidth() * realScale));
		wordWipeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				wordWipeOffset = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		wordWipeAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				wordFrontWipeAnimator.start();
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}
		});
		wordWipeAnimator.setDuration(3000L);
		wordWipeAnimator.setStartDelay(600L);

		// Same reveal for the front text, starting when the first wipe ends. Its end reports
		// onFinished, the scene's completion signal.
		wordFrontWipeAnimator = ValueAnimator.ofInt(0, (int) (wordFrontBitmap.getWidth() * realScale));
		wordFrontWipeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				wordFrontWipeOffset = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		wordFrontWipeAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (listener != null) {
					listener.onFinished();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}
		});
		wordFrontWipeAnimator.setDuration(3000L);

		// Aurora alpha pulses from 0 to 255 and back, 3 s each way; it starts when dayAnimatorSet
		// ends.
		auroraAnimator = ValueAnimator.ofInt(0, 255);
		auroraAnimator.setRepeatMode(ValueAnimator.REVERSE);
		auroraAnimator.setRepeatCount(ValueAnimator.INFINITE);
		auroraAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				auroraAlpha = (Integer) animator.getAnimatedValue();
				postInvalidate();
			}
		});
		auroraAnimator.setDuration(3000L);

		// The five halos and the main skyline fade together. When they finish, the listener reads
		// waveAnimatorSet, auroraAnimator and heartAnimatorSet at that moment and starts them.
		dayAnimatorSet.playTogether(sun1AlphaAnimator, sun2AlphaAnimator, sun3AlphaAnimator, sun4AlphaAnimator, sun5AlphaAnimator, skylineAlphaAnimator);
		dayAnimatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				waveAnimatorSet.start();
				auroraAnimator.start();
				heartAnimatorSet.start();
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}
		});

		new ValueAnimator();
		// Starts right away in the constructor, not in startAnimation, and shrinks the flock layer
		// to half size over 10 s. Its listener does not invalidate; redraws come from
		// flightAnimator.
		floatScaleAnimator = ValueAnimator.ofFloat(1.0F, 0.5F);
		floatScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				floatScale = (Float) animator.getAnimatedValue();
			}
		});
		floatScaleAnimator.setDuration(10000L);
		floatScaleAnimator.start();
		new ValueAnimator();
		// Also started in the constructor; it fades the flock from 255 to 0 over 10 s.
		cloudAlphaAnimator = ValueAnimator.ofInt(255, 0);
		cloudAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				cloudAlpha = (Integer) animator.getAnimatedValue();
			}
		});
		cloudAlphaAnimator.setDuration(10000L);
		cloudAlphaAnimator.start();

		// the flock flies along a quadratic curve from the left edge to the upper right
		flightPaint = new Paint();
		flightPaint.setAntiAlias(true);
		flightPath = new Path();
		// Uses screen pixels, not the measured size. On 1080×1920 the path runs from (0, 1280)
		// through control (412.56, 1186.56) to (1080, 480). startY and endY use integer division
		// before converting to float.
		float startY = 2 * (screenPoint.y / 3);
		float endX = screenPoint.x;
		float endY = screenPoint.y / 4;
		float controlX = 0.38200003F * screenPoint.x;
		float controlY = 0.618F * screenPoint.y;
		Log.d(TAG, "ax " + 0.0F + " ay " + startY + " cx " + endX + " bx " + controlX + " by " + controlY
				+ " realScale " + realScale + " screenPoint.y " + screenPoint.y);
		flightPath.moveTo(0.0F, startY);
		flightPath.quadTo(controlX, controlY, endX, endY);
		flightPathMeasure = new PathMeasure();
		flightPathMeasure.setPath(flightPath, false);
		// Flies the flock along the path in 10 s, the same span as the shrink and fade, and sets
		// pathFinished at the end so the flock is no longer drawn.
		flightAnimator = ValueAnimator.ofFloat(0.0F, flightPathMeasure.getLength());
		flightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float distance = (Float) animator.getAnimatedValue();
				flightPathMeasure.getPosTan(distance, flightPos, null);
				postInvalidate();
			}
		});
		flightAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				pathFinished = true;
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}
		});
		flightAnimator.setDuration(10000L);

		// Built after all its members exist; dayAnimatorSet's end listener starts it.
		waveAnimatorSet.playTogether(rippleAnimator1, rippleAnimator2, waterFallAnimator1, waterFallAnimator2, waterFallAnimator3, sunAlphaAnimator);
	}

	/**
	 * Must be set before the first measure to get onReady instead of an automatic start. Setting
	 * it later still delivers the other callbacks.
	 */
	public void setAnimationListener(AnimationListener listener) {
		this.listener = listener;
	}

	/**
	 * Fetches both images through the Fresco image pipeline. avatarUrl1 fills avatarBitmap1 and
	 * avatarUrl2 fills avatarBitmap2, even though avatarUrl2 is the first parameter. Results are
	 * handled on the thread that delivers them, and no redraw is requested, so a new avatar
	 * appears on the next frame; until then onDraw draws the default head. Failures are only
	 * logged.
	 */
	public void loadAvatars(String avatarUrl2, String avatarUrl1) {
		ImageLoader.init(context);
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl1))
				.setProgressiveRenderingEnabled(true).build();
		Fresco.getImagePipeline().fetchDecodedImage(request, context).subscribe(new BaseBitmapDataSubscriber() {
			@Override
			public void onFailureImpl(DataSource source) {
				Log.d(SeeSeaView.TAG, "onFailureImpl");
			}

			@Override
			public void onNewResultImpl(@Nullable Bitmap bitmap) {
				if (bitmap != null) {
					Log.d(SeeSeaView.TAG, "onNewResultImpl");
					// Any result that is not exactly 46×46 is scaled to 46×46 to match
					// avatar1SrcRect; a 46×46 result goes through Bitmap.createBitmap instead.
					if (bitmap.getHeight() != 46 || bitmap.getWidth() != 46) {
						avatarBitmap1 = Bitmap.createScaledBitmap(bitmap, 46, 46, true);
						avatarBitmap1 = Bitmap.createScaledBitmap(bitmap, 46, 46, true);
						return;
					}
					avatarBitmap1 = Bitmap.createBitmap(bitmap);
				}
			}
		}, CallerThreadExecutor.getInstance());
		ImageRequest request2 = ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl2))
				.setProgressiveRenderingEnabled(true).build();
		Fresco.getImagePipeline().fetchDecodedImage(request2, context).subscribe(new BaseBitmapDataSubscriber() {
			@Override
			public void onFailureImpl(DataSource source) {
				Log.d(SeeSeaView.TAG, "onFailureImpl");
			}

			@Override
			public void onNewResultImpl(@Nullable Bitmap bitmap) {
				if (bitmap != null) {
					Log.d(SeeSeaView.TAG, "onNewResultImpl");
					// Same size handling for the second avatar, which fills the left slot of the
					// lover layer.
					if (bitmap.getHeight() != 46 || bitmap.getWidth() != 46) {
						avatarBitmap2 = Bitmap.createScaledBitmap(bitmap, 46, 46, true);
						return;
					}
					avatarBitmap2 = Bitmap.createBitmap(bitmap);
				}
			}
		}, CallerThreadExecutor.getInstance());
	}

	/**
	 * Marks the view running so onDraw draws, reports onStarted, then starts the entry animators:
	 * skyline fade, sky tint, wing flap, both meteors and the flock flight. It reads animator
	 * fields that release nulls, so it only works before release.
	 */
	public void startAnimation() {
		isRunning = true;
		if (listener != null) {
			listener.onStarted();
		}
		skylineSmallAlphaAnimator.start();
		skyTintAnimator.start();
		birdAngleAnimator.start();
		meteorAnimator.start();
		meteor2Animator.start();
		flightAnimator.start();
	}

	/**
	 * Reports onStopped and then releases everything, so the view cannot be restarted afterwards.
	 */
	public void stopAnimation() {
		isRunning = false;
		needClear = false;
		if (listener != null) {
			listener.onStopped();
		}
		release();
	}

	/**
	 * Detaching does not stop or release anything; bitmaps are freed only through stopAnimation.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Draws back to front: sky tint, aurora, sun layer, skylines, island, water, ripples, hearts,
	 * beach and tree, lover with avatars, waterfall, flock, meteors and the two text layers.
	 * Layers are composed from fields the animators wrote; nothing is drawn once isRecycled is
	 * set, and the scene is skipped while isRunning is false.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isRecycled) {
			if (!needClear) {
				// Clears to transparent once after needClear is set false, then resets the flag so
				// later frames skip this step.
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				needClear = true;
			}
			if (isRunning) {
				bitmapPaint.setAlpha(sunAlpha);
				// The tint fills the whole view before anything else, so every later layer sits on
				// top of it.
				canvas.drawColor(Color.argb(skyTintAlpha, 0, 1, 32));
				auroraPaint.setAlpha(auroraAlpha);
				canvas.drawBitmap(auroraBitmap, auroraSrcRect, auroraDstRect, auroraPaint);

				// sun layer: stacked halos, clipped at the horizon and lifted by the sunrise offset
				sunPaint1.setAlpha(sun1Alpha);
				sunPaint2.setAlpha(sun2Alpha);
				sunPaint3.setAlpha(sun3Alpha);
				sunPaint4.setAlpha(sun4Alpha);
				sunPaint5.setAlpha(sun5Alpha);
				// The sun layer is reused across frames, so it is wiped first; otherwise each
				// frame's halos would stack on top of the last.
				sunLayerCanvas.drawPaint(clearPaint);
				sunLayerCanvas.save();
				// Clips to the upper half of the layer plus the sunrise offset in layer pixels. A
				// 400 px sun5 with offset 0 clips at 200, and an offset of 60 at realScale 1.5
				// clips at 240.
				sunLayerCanvas.clipRect(0.0F, 0.0F, sun5Bitmap.getWidth(), (int) (sun5Bitmap.getHeight() / 2.0) + sunRiseOffset / realScale);
				sunLayerCanvas.drawBitmap(sun5Bitmap, sun5SrcRect, sun5DstRect, sunPaint5);
				sunLayerCanvas.drawBitmap(sun4Bitmap, sun4SrcRect, sun4DstRect, sunPaint4);
				sunLayerCanvas.drawBitmap(sun3Bitmap, sun3SrcRect, sun3DstRect, sunPaint3);
				sunLayerCanvas.drawBitmap(sun2Bitmap, sun2SrcRect, sun2DstRect, sunPaint2);
				sunLayerCanvas.drawBitmap(sun1Bitmap, sun1SrcRect, sun1DstRect, sunPaint1);
				// Moves the mask down by the offset in layer pixels, then erases the halos beneath
				// it with DST_OUT.
				skylineMaskDstRect.top = skylineMaskY + (int) (sunRiseOffset / realScale);
				skylineMaskDstRect.bottom = skylineMaskY + skylineMaskBitmap.getHeight() + (int) (sunRiseOffset / realScale);
				sunLayerCanvas.drawBitmap(skylineMaskBitmap, skylineMaskSrcRect, skylineMaskDstRect, dstOutPaint);
				sunLayerCanvas.restore();
				// On screen the layer rises by the full offset. It is drawn without a paint
				// because the halo alphas are already baked into it.
				sunLayerDstRect.top = sunLayerY - sunRiseOffset;
				sunLayerDstRect.bottom = sunLayerY + (int) (sun5Bitmap.getHeight() * realScale) - sunRiseOffset;
				canvas.drawBitmap(sunLayerBitmap, sunLayerSrcRect, sunLayerDstRect, null);

				skylineSmallPaint.setAlpha(skylineSmallAlpha);
				// The two skylines use their own paints, so they follow the skyline fades rather
				// than sunAlpha.
				canvas.drawBitmap(skylineSmallBitmap, rect2, rect3, skylineSmallPaint);
				skylinePaint.setAlpha(skylineAlpha);
				canvas.drawBitmap(skylineBitmap, rect4, rect5, skylinePaint);
				// These use bitmapPaint, whose alpha is sunAlpha, so they fade in with the wave
				// set.
				canvas.drawBitmap(islandBitmap, rect0, rect1, bitmapPaint);
				canvas.drawBitmap(waterBottomBitmap, waterBottomSrcRect, waterBottomDstRect, bitmapPaint);
				canvas.drawBitmap(waterFallBottomBitmap, rect6, rect7, bitmapPaint);

				// ripples are cut out of the water surface with DST_OUT
				rippleMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				// Redrawing the opaque water first restores what the previous frame's ripple rings
				// erased from the layer.
				waterUpLayerCanvas.drawBitmap(waterUpBitmap, waterUpSrcRect, waterUpDstRect, null);
				// Centres a ripple scaled by sunScaleX: left = (w - w * s) / 2 * realScale, and
				// right mirrors it. With w 200, realScale 1.5 and s 0.5 this gives 75 to 225 (150
				// px); s 1.5 gives -75 to 375 (450 px), partly outside the layer.
				rippleDstRect.left = (int) ((rippleBitmap.getWidth() - rippleBitmap.getWidth() * sunScaleX) / 2.0F * realScale);
				rippleDstRect.right = (int) (rippleBitmap.getWidth() * realScale - rippleDstRect.left);
				rippleDstRect.top = (int) ((rippleBitmap.getHeight() - rippleBitmap.getHeight() * sunScaleX) / 2.0F * realScale);
				rippleDstRect.bottom = (int) (rippleBitmap.getHeight() * realScale - rippleDstRect.top);
				waterUpLayerCanvas.drawBitmap(rippleBitmap, rippleSrcRect, rippleDstRect, rippleMaskPaint);
				// Same for the second ring using sunScaleY, drawn from rippleBitmap2 so the two
				// rings animate independently.
				ripple2DstRect.left = (int) ((rippleBitmap.getWidth() - rippleBitmap.getWidth() * sunScaleY) / 2.0F * realScale);
				ripple2DstRect.right = (int) (rippleBitmap.getWidth() * realScale - ripple2DstRect.left);
				ripple2DstRect.top = (int) ((rippleBitmap.getHeight() - rippleBitmap.getHeight() * sunScaleY) / 2.0F * realScale);
				ripple2DstRect.bottom = (int) (rippleBitmap.getHeight() * realScale - ripple2DstRect.top);
				waterUpLayerCanvas.drawBitmap(rippleBitmap2, ripple2SrcRect, ripple2DstRect, rippleMaskPaint);
				// The water layer, with its ripple holes, goes on screen with bitmapPaint and so
				// fades with sunAlpha.
				canvas.drawBitmap(scaledWaterUpBitmap, scaledWaterUpSrcRect, scaledWaterUpDstRect, bitmapPaint);

				// Each heart's bottom sits on its path point, and it is shifted left by half its
				// scaled height. A 40 px tall heart at realScale 1.5 and scale 0.5 is 30 px tall,
				// so at path point (500, 800) it spans y 770 to 800 from x 485. At scale 0, before
				// its animator runs, the dst rect is empty.
				heart1X = (int) leftPos[0] - (int) (heart1Bitmap.getHeight() * realScale * heart1Scale / 2.0F);
				heart1Y = (int) leftPos[1] - (int) (heart1Bitmap.getHeight() * realScale * heart1Scale);
				heart1SrcRect = new Rect(0, 0, (int) (heart1Bitmap.getWidth() * realScale), (int) (heart1Bitmap.getHeight() * realScale));
				heart1DstRect = new Rect(heart1X, heart1Y, (int) (heart1Bitmap.getWidth() * realScale * heart1Scale) + heart1X,
						(int) (heart1Bitmap.getHeight() * realScale * heart1Scale) + heart1Y);
				// Hearts are drawn without a paint, so they do not follow sunAlpha.
				canvas.drawBitmap(heart1Bitmap, heart1SrcRect, heart1DstRect, null);
				heart2X = (int) middlePos[0] - (int) (heart2Bitmap.getHeight() * realScale * heart2Scale / 2.0F);
				heart2Y = (int) middlePos[1] - (int) (heart2Bitmap.getHeight() * realScale * heart2Scale);
				heart2SrcRect = new Rect(0, 0, (int) (heart2Bitmap.getWidth() * realScale), (int) (heart2Bitmap.getHeight() * realScale));
				heart2DstRect = new Rect(heart2X, heart2Y, (int) (heart2Bitmap.getWidth() * realScale * heart2Scale) + heart2X,
						(int) (heart2Bitmap.getHeight() * realScale * heart2Scale) + heart2Y);
				canvas.drawBitmap(heart2Bitmap, heart2SrcRect, heart2DstRect, null);
				heart3X = (int) rightPos[0] - (int) (heart3Bitmap.getHeight() * realScale * heart3Scale / 2.0F);
				heart3Y = (int) rightPos[1] - (int) (heart3Bitmap.getHeight() * realScale * heart3Scale);
				heart3SrcRect = new Rect(0, 0, (int) (heart3Bitmap.getWidth() * realScale), (int) (heart3Bitmap.getHeight() * realScale));
				heart3DstRect = new Rect(heart3X, heart3Y, (int) (heart3Bitmap.getWidth() * realScale * heart3Scale) + heart3X,
						(int) (heart3Bitmap.getHeight() * realScale * heart3Scale) + heart3Y);
				canvas.drawBitmap(heart3Bitmap, heart3SrcRect, heart3DstRect, null);
				heart4X = (int) leftPos2[0] - (int) (heart4Bitmap.getHeight() * realScale * heart4Scale / 2.0F);
				heart4Y = (int) leftPos2[1] - (int) (heart4Bitmap.getHeight() * realScale * heart4Scale);
				heart4SrcRect = new Rect(0, 0, (int) (heart4Bitmap.getWidth() * realScale), (int) (heart4Bitmap.getHeight() * realScale));
				heart4DstRect = new Rect(heart4X, heart4Y, (int) (heart4Bitmap.getWidth() * realScale * heart4Scale) + heart4X,
						(int) (heart4Bitmap.getHeight() * realScale * heart4Scale) + heart4Y);
				canvas.drawBitmap(heart4Bitmap, heart4SrcRect, heart4DstRect, null);
				heart5X = (int) rightPos2[0] - (int) (heart5Bitmap.getHeight() * realScale * heart5Scale / 2.0F);
				heart5Y = (int) rightPos2[1] - (int) (heart5Bitmap.getHeight() * realScale * heart5Scale);
				heart5SrcRect = new Rect(0, 0, (int) (heart5Bitmap.getWidth() * realScale), (int) (heart5Bitmap.getHeight() * realScale));
				heart5DstRect = new Rect(heart5X, heart5Y, (int) (heart5Bitmap.getWidth() * realScale * heart5Scale) + heart5X,
						(int) (heart5Bitmap.getHeight() * realScale * heart5Scale) + heart5Y);
				canvas.drawBitmap(heart5Bitmap, heart5SrcRect, heart5DstRect, null);

				canvas.drawBitmap(beachBitmap, beachSrcRect, beachDstRect, bitmapPaint);
				canvas.drawBitmap(treeBitmap, treeSrcRect, treeDstRect, bitmapPaint);

				// avatars fall back to the default head until loaded
				loverAvatarCanvas = new Canvas(loverAvatarBitmap);
				if (avatarBitmap1 != null) {
					loverAvatarCanvas.drawBitmap(avatarBitmap1, avatar1SrcRect, avatar1DstRect, null);
				} else {
					loverAvatarCanvas.drawBitmap(defaultHeadBitmap, defaultHead1SrcRect, defaultHead1DstRect, null);
				}
				if (avatarBitmap2 != null) {
					loverAvatarCanvas.drawBitmap(avatarBitmap2, avatar2SrcRect, avatar2DstRect, null);
				} else {
					loverAvatarCanvas.drawBitmap(defaultHeadBitmap, defaultHead2SrcRect, defaultHead2DstRect, null);
				}
				canvas.drawBitmap(loverAvatarBitmap, loverAvatarSrcRect, loverAvatarDstRect, bitmapPaint);
				// The lover picture is drawn with the layer's own rects, so it lands on the same
				// spot as the heads and on top of them.
				canvas.drawBitmap(loverBitmap, loverAvatarSrcRect, loverAvatarDstRect, bitmapPaint);

				// waterfall: three scrolling strips masked by the waterfall shape
				waterFallLayerCanvas = new Canvas(waterFallLayerBitmap);
				waterFallClearPaint.setAntiAlias(true);
				waterFallClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				waterFallLayerCanvas.drawPaint(waterFallClearPaint);
				waterFallMaskPaint.setAntiAlias(true);
				int waterFallHeight = (int) (waterFall1Bitmap.getHeight() * realScale);
				waterFallMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				// Offset times scaled strip height, multiplied by realScale again: a 200 px strip
				// at realScale 1.5 is 300 px tall, so offset 0.5 puts its top at 225 and its
				// bottom at 675.
				waterFall1DstRect.top = (int) (waterFallHeight * waterOffset1 * realScale);
				waterFall1DstRect.bottom = (int) (waterFallHeight * realScale + waterFall1DstRect.top);
				waterFallLayerCanvas.drawBitmap(waterFall1Bitmap, waterFall1SrcRect, waterFall1DstRect, null);
				waterFall2DstRect.top = (int) (waterFallHeight * waterOffset2 * realScale);
				waterFall2DstRect.bottom = (int) (waterFallHeight * realScale + waterFall2DstRect.top);
				waterFallLayerCanvas.drawBitmap(waterFall2Bitmap, waterFall2SrcRect, waterFall2DstRect, null);
				waterFall3DstRect.top = (int) (waterFallHeight * waterOffset3 * realScale);
				waterFall3DstRect.bottom = (int) (waterFallHeight * realScale + waterFall3DstRect.top);
				waterFallLayerCanvas.drawBitmap(waterFall3Bitmap, waterFall3SrcRect, waterFall3DstRect, null);
				waterFallLayerCanvas.drawBitmap(waterFallMaskBitmap, waterFallMaskSrcRect, waterFallMaskDstRect, waterFallMaskPaint);
				// The masked waterfall goes on screen with bitmapPaint, fading with sunAlpha like
				// the rest of the scenery.
				canvas.drawBitmap(waterFallLayerBitmap, waterFallLayerSrcRect, waterFallLayerDstRect, bitmapPaint);

				// The flock is drawn only while flightAnimator has not finished.
				if (!pathFinished) {
					// Places the cloud layer with its bottom-left corner on the flight point and
					// its size scaled by floatScale; it is faded by cloudAlpha.
					cloudX = (int) flightPos[0];
					cloudY = (int) flightPos[1] - cloudLayerBitmap.getHeight();
					cloudSrcRect = new Rect(0, 0, cloudLayerBitmap.getWidth(), cloudLayerBitmap.getHeight());
					cloudDstRect = new Rect(cloudX, cloudY, (int) (cloudLayerBitmap.getWidth() * floatScale + cloudX),
							(int) (cloudLayerBitmap.getHeight() * floatScale + cloudY));
					cloudLayerCanvas = new Canvas(cloudLayerBitmap);
					birdLayerCanvas1 = new Canvas(birdLayerBitmap1);
					birdLayerCanvas2 = new Canvas(birdLayerBitmap2);
					cloudPaint.setAlpha(cloudAlpha);
					// Bird 1's wings rotate by 22 - birdAngle and bird 2's by birdAngle, so the
					// two birds flap in opposite phase. Each right wing rotates about its
					// bottom-left corner and each left wing about its bottom-right, then moves
					// into place.
					birdRightMatrix1.setRotate(-(22 - birdAngle), 0.0F, birdRightBitmap.getHeight());
					birdRightMatrix1.postTranslate(birdRight1X, birdRight1Y);
					birdLeftMatrix1.setRotate(22 - birdAngle, birdLeftBitmap.getWidth(), birdLeftBitmap.getHeight());
					birdLeftMatrix1.postTranslate(birdLeft1X, birdLeft1Y);
					birdLayerClearPaint.setAntiAlias(true);
					birdLayerClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					// Each bird layer is cleared before its wings and body are redrawn, so the
					// previous wing pose does not remain.
					birdLayerCanvas1.drawPaint(birdLayerClearPaint);
					birdLayerCanvas1.drawBitmap(birdLeftBitmap, birdLeftMatrix1, null);
					birdLayerCanvas1.drawBitmap(birdBodyBitmap, birdBody1SrcRect, birdBody1DstRect, null);
					birdLayerCanvas1.drawBitmap(birdRightBitmap, birdRightMatrix1, null);
					birdRightMatrix2.setRotate(-birdAngle, 0.0F, birdRightBitmap.getHeight());
					birdRightMatrix2.postTranslate(birdRight2X, birdRight2Y);
					birdLeftMatrix2.setRotate(birdAngle, birdLeftBitmap.getWidth(), birdLeftBitmap.getHeight());
					birdLeftMatrix2.postTranslate(birdLeft2X, birdLeft2Y);
					birdLayerCanvas2.drawPaint(clearPaint);
					birdLayerCanvas2.drawBitmap(birdLeftBitmap, birdLeftMatrix2, null);
					birdLayerCanvas2.drawBitmap(birdBodyBitmap, birdBody2SrcRect, birdBody2DstRect, null);
					birdLayerCanvas2.drawBitmap(birdRightBitmap, birdRightMatrix2, null);
					cloudLayerClearPaint.setAntiAlias(true);
					cloudLayerClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					// The cloud layer is cleared, and then both birds are drawn into it at their
					// reduced scales.
					cloudLayerCanvas.drawPaint(cloudLayerClearPaint);
					cloudLayerCanvas.drawBitmap(birdLayerBitmap1, birdLayer1SrcRect, birdLayer1DstRect, null);
					cloudLayerCanvas.drawBitmap(birdLayerBitmap2, birdLayer2SrcRect, birdLayer2DstRect, null);
					canvas.drawBitmap(cloudLayerBitmap, cloudSrcRect, cloudDstRect, cloudPaint);
				}

				// The left edge moves left with meteorOffset, and the top drops 110 px for every
				// 224 px of travel.
				meteorDstRect.left = meteorX - meteorOffset;
				meteorDstRect.right = (int) (meteorDstRect.left + meteorBitmap.getWidth() * realScale);
				meteorDstRect.top = (int) (meteorY + 110.0 * (meteorOffset / 224.0));
				meteorDstRect.bottom = (int) (meteorDstRect.top + meteorBitmap.getHeight() * realScale);
				// Both meteors draw from meteorBitmap; the second uses src and dst rects at 0.7 of
				// the first's scaled size.
				canvas.drawBitmap(meteorBitmap, meteorSrcRect, meteorDstRect, null);
				meteor2DstRect.left = meteor2X - meteor2Offset;
				meteor2DstRect.right = (int) (meteor2DstRect.left + 0.7F * (meteorBitmap.getWidth() * realScale));
				meteor2DstRect.top = (int) (meteor2Y + 110.0 * (meteor2Offset / 224.0));
				meteor2DstRect.bottom = (int) (meteor2DstRect.top + 0.7F * (meteorBitmap.getHeight() * realScale));
				canvas.drawBitmap(meteorBitmap, meteor2SrcRect, meteor2DstRect, null);

				// words are revealed left to right by shrinking a DST_IN wipe rect
				wordLayerCanvas = new Canvas(wordLayerBitmap);
				// Example: with a 600 px scaled word and an offset of 150, x 0 to 150 stays
				// visible and 150 to 600 is cleared.
				wordLayerCanvas.drawBitmap(wordBitmap, wordSrcRect, wordDstRect, null);
				wordWipeDstRect.left = wordWipeX + wordWipeOffset;
				wordLayerCanvas.drawRect(wordWipeDstRect, wordWipePaint);
				// The word layers are centred horizontally, with their bottoms raised above the
				// sun layer's top by the full sunRiseHeight.
				canvas.drawBitmap(wordLayerBitmap, wordLayerSrcRect, wordLayerDstRect, null);
				wordFrontLayerCanvas = new Canvas(wordFrontLayerBitmap);
				wordFrontLayerCanvas.drawBitmap(wordFrontBitmap, wordFrontSrcRect, wordFrontDstRect, null);
				wordFrontWipeDstRect.left = wordFrontWipeX + wordFrontWipeOffset;
				wordFrontLayerCanvas.drawRect(wordFrontWipeDstRect, wordFrontWipePaint);
				canvas.drawBitmap(wordFrontLayerBitmap, wordFrontLayerSrcRect, wordFrontLayerDstRect, null);

				outlinePaint.setStrokeWidth(3.0F);
				outlinePaint.setColor(Color.RED);
				outlinePaint.setStyle(Paint.Style.STROKE);
			}
		}
	}

	public void setSize(int width, int height) {
	}

	/**
	 * Lifecycle callbacks. onStarted comes from startAnimation and onStopped from stopAnimation;
	 * onReady fires after each measure when a listener is set, onFinished when the front text wipe
	 * ends, and onReleased at the end of the first release.
	 */
	public interface AnimationListener {
		/**
		 * Fires before the entry animators start.
		 */
		void onStarted();

		void onStopped();

		/**
		 * Can fire on every measure pass; starting the scene is then up to the caller via
		 * startAnimation.
		 */
		void onReady();

		/**
		 * Fires about 3 s after the first text wipe ends; the repeating ripples, waterfall, aurora
		 * and wing flap keep running afterwards.
		 */
		void onFinished();

		/**
		 * Fires once, after the bitmaps are recycled and the animators detached.
		 */
		void onReleased();
	}
}
