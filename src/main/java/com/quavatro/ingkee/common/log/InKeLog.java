package com.quavatro.ingkee.common.log;

import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.quavatro.ingkee.InKeApplication;

/**
 * Every log method has an empty body. Their arguments, including any string concatenation at call
 * sites, are still evaluated.
 */
public class InKeLog {
	/**
	 * 日志等级
	 */
	public enum LogLevel {
	    debug,
	    error,
	    info
	}
	

	 
	/**
	 * 日志实例
	 */
	static InKeLog instance = null;
	private static Object lock = new Object();
	
	
    
    /**
	 * 日志输出（空实现）
	 * @param cls 所在class
	 * @param log 日志内容
	 */
    public static void logDebug(String cls, String log) {
    }
    
    /**
	 * 日志输出（空实现）
	 * @param cls 所在class
	 * @param log 日志内容
	 */
    public static void logInfo(String cls, String log) {
    }
    
    /**
	 * 日志输出（空实现）
	 * @param cls 所在class
	 * @param log 日志内容
	 */
    public static void logError(String cls, String log) {
    }
    
	
    /**
	 * 日志输出（空实现）
	 * @param cls 所在class
	 * @param log 日志内容
	 * @param exception 异常内容
	 */
    public static void logException(String log, String cls, Exception exception) {
    }
    
	/**
	 * 日志输出（空实现）
	 * @param cls 所在class
	 * @param log 日志内容
	 * @param e 异常内容
	 */
    public static void logThrowable(String log, String cls, Throwable e) {
    }

    
    /**
     * Uses the application context, so no Activity is needed. Toast.makeText must run on a thread
     * with a Looper, normally the main thread.
     */
    public static void showToast(String text) {
        Toast toast = Toast.makeText(
                InKeApplication.getInstance(), text,
                Toast.LENGTH_SHORT);
        // makeText returns a Toast, so for a non-null toast the VdsAgent branch is the one taken.
        if (!(toast instanceof Toast)) {
            toast.show();
        } else {
            VdsAgent.showToast(toast);
        }
    }
}
