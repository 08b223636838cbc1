/*
 * Shows a toast-like text banner by adding an inflated view straight to the WindowManager as a
 * full-width, non-focusable, non-touchable window at the top of the screen. makeText builds the
 * instance and its layout params. The chained setters adjust the text, duration and window
 * animation. show attaches the view and posts hideRunnable, which removes it after duration
 * milliseconds. The view is inflated once and reused across repeated show calls on the same
 * instance.
 */
package com.quavatro.ingkee.v1.core.nav;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DeviceInfo;

public class CustomToast {
	
	private Handler handler;
	private String text;
	private int duration;
    private Context context;
    private WindowManager windowManager;
    private View view;
    private WindowManager.LayoutParams layoutParams;
	private int animation;
	
	private CustomToast(Context context) {
		
		this.text = "";
		this.duration = 0;
		// Default window animation resource; setAnimation replaces it in both this field and the
		// layout params, since initParams has already copied it.
		this.animation = 16973828; 
		
        // The application context is preferred, so the window manager and inflater do not hold on
        // to the caller's context.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
        	context = applicationContext;
        }
        
        this.context = context;
        this.windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        this.initParams();
	}
	
	public static CustomToast makeText(Context context, String text, int duration) {
		
		CustomToast toast = new CustomToast(context);
		toast.setDuration(duration);
		toast.setText(text);
		
		return toast; 
	}
	
	private void initParams() {
		
        layoutParams = new WindowManager.LayoutParams();
        
        // The window takes neither focus nor touches, so input keeps reaching the app beneath it.
        layoutParams.flags = 
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | 
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            
        layoutParams.alpha = 1.0f;
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP | Gravity.FILL_HORIZONTAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.packageName = this.context.getPackageName();
        layoutParams.windowAnimations = this.animation;
        
        try
        {
        	if (AppUtils.isEmptyBuildInfo()) {
        		AppUtils.getScreenHeight(this.context);
        	}
        } catch (Exception e) {}
        // With TOP gravity, a zero offset pins the banner to the top edge.
        layoutParams.y = 0;
	}
	
	// 仿系统toast布局
	private View createView() 
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View toastView = inflater.inflate(R.layout.toast, null);
		
        TextView txtMsg = (TextView)toastView.findViewById(R.id.toast_text);
        txtMsg.setText(this.text);
        
        int gravity = Gravity.TOP|Gravity.FILL_HORIZONTAL; 
        txtMsg.setGravity(gravity);
        txtMsg.setFocusable(false);
        txtMsg.setClickable(false);
        txtMsg.setFocusableInTouchMode(false);
        txtMsg.setTextColor(Color.WHITE); //白色
        
        return toastView;
    }
	
    public CustomToast setDuration(int duration) {
    	
    	this.duration = duration;
    	return this;
    }
    
    public CustomToast setText(String text) {
    	
    	this.text = text;
    	return this;
    }
	
    public void show() {

    	// Removes this instance's view if it is still attached, because adding an already attached
    	// view to the window manager throws.
    	this.hide();
    	
    	if (view == null) {
    		view = this.createView();
    	}
    	
        // Resolves the relative gravity against the view's layout direction before the view is
        // added.
        layoutParams.gravity = GravityCompat.getAbsoluteGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 
        		ViewCompat.getLayoutDirection(view));
    	
    	this.hide();
    	windowManager.addView(view, layoutParams);
    	
		// The handler is created lazily on the calling thread, so show needs a thread with a
		// looper. duration is the delay in milliseconds before hideRunnable detaches the view.
		if (handler == null) handler = new Handler();
		handler.postDelayed(hideRunnable, duration);	
    }
	
	public CustomToast setAnimation(int animation) {
		
		this.animation = animation;
		layoutParams.windowAnimations = this.animation;
		
		return this;
	}
	
	public void hide() {

    	// Only an attached view is removed, so calling hide before show or twice does nothing. The
    	// pending auto-hide is cancelled at the same moment.
    	if (view != null && view.getParent() != null) 
    	{
    		windowManager.removeView(view);
    		
    		handler.removeCallbacks(hideRunnable);
    	} 
	}
	
	private final Runnable hideRunnable = new Runnable()
	{
		@Override
		public void run() {
			
			hide();
		}
	};
}
