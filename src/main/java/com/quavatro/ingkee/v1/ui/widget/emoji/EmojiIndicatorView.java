/*
 * Shows a horizontal row of dots marking the current emoji page and animates the selection as it
 * moves. addIndicators builds the dots and must run before switchIndicator or setIndicatorCount,
 * which both read indicatorViews. switchIndicator shrinks the old dot to a quarter size over 100
 * ms. When that ends, it swaps the two bitmaps, restores the old dot's scale and grows the new dot
 * back from a quarter size. setIndicatorCount hides trailing dots without rebuilding them.
 */
package com.quavatro.ingkee.v1.ui.widget.emoji;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.DensityUtil;

import java.util.ArrayList;

/**
 * 指示器view
 */
public class EmojiIndicatorView extends LinearLayout {

	private Context context;

	/**
	 * Dot size in dp; the constructor converts it to pixels once into pointSizePx.
	 */
	private int pointSize = 16;

	private int pointSizePx = 0;

	private ArrayList<ImageView> indicatorViews; // 指示器布局集合

	/**
	 * Kept across calls so a new switch can cancel a grow or shrink still running from the
	 * previous one.
	 */
	private AnimatorSet growAnimator;

	private AnimatorSet shrinkAnimator;

	private Bitmap selectedBitmap;
	private Bitmap normalBitmap;

	public EmojiIndicatorView(Context context) {
		this(context, null);
	}

	public EmojiIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		pointSizePx = DensityUtil.dip2px(context, pointSize);
		selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_point_select);
		normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_point_nomal);
	}

	/**
	 * 添加指示器
	 * 
	 * @param count
	 *            指示器数目
	 */
	public void addIndicators(int count) {
		// A new list on each call, together with removeAllViews, drops every dot from an earlier
		// call; a count of zero or less leaves the row empty.
		indicatorViews = new ArrayList<ImageView>();
		// 先清空之前的指示器view
		removeAllViews();
		for (int i = 0; i < count; i++) {
			RelativeLayout relativeLayout = new RelativeLayout(context);
			// Each dot sits centred in a square pointSizePx wrapper, so scaling the image never
			// shifts its neighbours.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointSizePx, pointSizePx);
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			ImageView imageView = new ImageView(context);
			// The first dot starts selected.
			if (0 == i) {
				imageView.setImageBitmap(selectedBitmap);
				relativeLayout.addView(imageView,imageLayoutParams);
			} else {
				imageView.setImageBitmap(normalBitmap);
				relativeLayout.addView(imageView,imageLayoutParams);
			}
			addView(relativeLayout, layoutParams);
			indicatorViews.add(imageView); // 把圆点加到集合中
		}
	}

	/**
	 * 改变指示灯状态
	 * 
	 * @param oldPosition
	 *            上一个位置
	 * @param newPosition
	 *            当前位置
	 */
	public void switchIndicator(int oldPosition, int newPosition) {
		// oldPosition：上一张view的索引 newPosition：当前页面view的索引
		final int shrinkindex;
		final int growindex;
		boolean isfirst = false;
		// Negative or equal positions collapse to page 0; for example (3, 3) becomes (0, 0), so
		// dot 0 shrinks and grows back while staying selected.
		if (oldPosition < 0 || newPosition < 0 || newPosition == oldPosition) {
			oldPosition = 0;
			newPosition = 0;
		}
		if (oldPosition < 0) {
			shrinkindex = 0;
			growindex = 0;
			isfirst = true;
		} else {
			shrinkindex = oldPosition;
			growindex = newPosition;
		}
		final ImageView shrinkView = indicatorViews.get(shrinkindex);
		final ImageView growView = indicatorViews.get(growindex);
		ObjectAnimator shrinkFirstXAnimator = ObjectAnimator.ofFloat(
				shrinkView, "scaleX", new float[] { 1f, 0.25f });
		ObjectAnimator shrinkFirstYAnimator = ObjectAnimator.ofFloat(
				shrinkView, "scaleY", new float[] { 1f, 0.25f });
		// Cancelling first keeps two animator sets from driving the same dot's scale at once.
		if (shrinkAnimator != null && shrinkAnimator.isRunning()) {
			shrinkAnimator.cancel();
			shrinkAnimator = null;
		}
		shrinkAnimator = new AnimatorSet();
		shrinkAnimator.play(shrinkFirstXAnimator).with(shrinkFirstYAnimator);
		shrinkAnimator.setDuration(100);

		ObjectAnimator growXAnimator = ObjectAnimator.ofFloat(growView,
				"scaleX", new float[] { 0.25f, 1f });
		ObjectAnimator growYAnimator = ObjectAnimator.ofFloat(growView,
				"scaleY", new float[] { 0.25f, 1f });
		if (growAnimator != null && growAnimator.isRunning()) {
			growAnimator.cancel();
			growAnimator = null;
		}
		growAnimator = new AnimatorSet();
		growAnimator.play(growXAnimator).with(growYAnimator);
		growAnimator.setDuration(100);
		if (isfirst) {
			growAnimator.start();
		} else {
			// The listener sits only on the X animator; both axes share the same 100 ms duration
			// and start together.
			shrinkFirstXAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// 把原来的图片还原
					shrinkView.setImageBitmap(normalBitmap);
					// 恢复到原来的样子
					ObjectAnimator shrinkXAnimator = ObjectAnimator.ofFloat(
							shrinkView, "scaleX", new float[] { 1f});
					// A single value animates from the current scale to 1, undoing the 0.25 shrink
					// with the default duration.
					ObjectAnimator shrinkYAnimator = ObjectAnimator.ofFloat(
							shrinkView, "scaleY", new float[] { 1f});
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.play(shrinkXAnimator).with(shrinkYAnimator);
					animatorSet.start();
					growView.setImageBitmap(selectedBitmap);
					// 从新位置放大到原来
					growAnimator.start();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			shrinkAnimator.start();
		}
	}
	
	/**
	 * 设置显示的指示点数量
	 * @param count
	 */
	public void setIndicatorCount(int count) {
		// A count larger than the number of built dots is ignored entirely; with 5 dots and count
		// 3, indices 3 and 4 are hidden.
		if (indicatorViews != null && count <= indicatorViews.size()) {
			for (int index = 0; index < indicatorViews.size(); index++) {
				if (index >= count) {
					// The wrapper is hidden too, so hidden dots take up no space in the row.
					indicatorViews.get(index).setVisibility(View.GONE);
					((View) (indicatorViews.get(index).getParent())).setVisibility(View.GONE);
				} else {
					indicatorViews.get(index).setVisibility(View.VISIBLE);
					((View) (indicatorViews.get(index).getParent())).setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
