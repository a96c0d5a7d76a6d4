/*
 * Thin wrapper over android.util.Log. d logs only while isVerbose is true, while e always logs.
 * String.valueOf turns a null message into the text "null" instead of throwing.
 */
package com.obvifen.paoxiang.tools;

import android.util.Log;

/**
 * 日志工具：isVerbose 为 true 时输出调试日志
 */
public class L {

	/**调试版本开关，同时控制设置中的演示模式入口*/
	public static boolean isVerbose = true;

	public static void d(String tag, Object msg) {
		if (isVerbose) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, Object msg) {
		if (msg instanceof Throwable) {
			// A Throwable is logged with its stack trace. Its message may be null, which is
			// printed as "null".
			Log.e(tag, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
		} else {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
