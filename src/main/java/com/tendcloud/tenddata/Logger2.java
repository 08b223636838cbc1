package com.tendcloud.tenddata;

import android.util.Log;

/**
 * 日志工具类（对原始 Log 的轻量包装）
 * 
 * 说明：
 * - 根据 LOG_ON 开关控制是否实际输出到系统日志。
 */
class Logger2 {

    /**
     * 输出 debug 信息。
     * @param message 日志文本
     */
    static void debug(String message) {
        if (TCAgent.LOG_ON) {
            Log.d("TDLog", message);
        }
    }

    /**
     * 输出 error 信息并附带异常堆栈。
     * @param message 日志文本
     * @param throwable 异常对象
     */
    static void error(String message, Throwable throwable) {
        if (TCAgent.LOG_ON) {
            Log.e("TDLog", message, throwable);
        }
    }

    /**
     * 输出 error 信息。
     * @param message 错误文本
     */
    static void logError(String message) {
        if (TCAgent.LOG_ON) {
            Log.e("TDLog", message);
        }
    }

    /**
     * 输出 information 级别日志（INFO）。
     * @param message 日志文本
     */
    static void info(String message) {
        if (TCAgent.LOG_ON) {
            Log.i("TDLog", message);
        }
    }

    static void errorAll(String... messages) {
    }

    static void debugAll(String... messages) {
    }

    static void traceAll(String... messages) {
    }

    static void reportThrowable(Throwable throwable) {
    }
}
