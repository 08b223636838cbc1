/*
 * GLSurfaceView whose onMeasure passes the height spec stored by setHeightMeasureSpec instead of
 * the one it receives; until that is set it passes 0, which MeasureSpec reads as UNSPECIFIED with
 * size 0.
 */
package com.quavatro.ingkee.ui.room.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLSurfaceViewRoom extends GLSurfaceView {

	private int heightMeasureSpec = 0;

	public GLSurfaceViewRoom(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpecp) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public GLSurfaceViewRoom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeightMeasureSpec(int heightMeasureSpec) {
		this.heightMeasureSpec = heightMeasureSpec;
	}
}
