/*
 * Sends toast text through a main-looper handler that displays it with CustomToast for 2000 ms.
 * Each entry point ignores empty text, drops any pending message with code 0 and sends the new
 * text with a delay, so only the latest text is shown.
 */
package com.quavatro.ingkee.v1.core.nav;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.StringUtils;

public class ToastHelper 
{
	private static Handler toastHandler = new Handler(InKeApplication.getInstance().getMainLooper()){
	    @Override
	    public void handleMessage(Message msg) {
	    	
	    	if(msg.obj != null){
				// Failures while building or attaching the toast window are printed and not
				// rethrown.
				try{				
				showToast(InKeApplication.getInstance(), msg.obj.toString(), 2000);
				}
				catch(Throwable e){
					e.printStackTrace();
				}
	    	}
	    }
	};
	public static void show(String text) {
    	
    	if (!StringUtils.isNotEmpty(text) || InKeApplication.getInstance() == null)
    		return;
    	
    	// Calls inside the delay window replace one another; for example, two calls 100 ms apart
    	// show only the second text.
    	if (toastHandler.hasMessages(0)) {
    		toastHandler.removeMessages(0);
    	}
    	
        Message msg = toastHandler.obtainMessage(0, text);
        toastHandler.sendMessageDelayed(msg, 200);
    }
    
    public static void showWithDuration(String text, int duration) {
    	
    	if (!StringUtils.isNotEmpty(text) || InKeApplication.getInstance() == null)
    		return;
    	
    	if (toastHandler.hasMessages(0)) {
    		toastHandler.removeMessages(0);
    	}
    	
        Message msg = toastHandler.obtainMessage(0, text);
        // Here duration delays when the toast appears; the toast still stays up for 2000 ms.
        toastHandler.sendMessageDelayed(msg, duration);
    }
    
    private static void showToast(Context context, String text, int duration) {

    	CustomToast.makeText(context, text, duration) 
		.setAnimation(R.style.toast)
		.show();
    }

}
