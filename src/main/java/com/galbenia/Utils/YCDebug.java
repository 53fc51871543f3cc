/*
 * Gates debug output behind the isDebug constant. Because isDebug is false, every method returns
 * without printing. When it is true, println writes to standard output and the Print overloads log
 * at error level, tagged with TAG or with TAG plus the caller's class name.
 */
package com.galbenia.Utils;

import android.content.Context;
import android.util.Log;

/**
 * 一个用来控制是否打印调试语句的工具类
 * println多数情况下只为了测试，所以默认isDebug=false,且建议只在测试时使用
 * 【记得Commit前把Debug=false】
 */
public class YCDebug {
	public static final String TAG = "YC_DEBUG";
	public static final boolean isDebug = false;
	/**
	 * 调试时输出到标准输出
	 *
	 * @param msg
	 */
	public static void println(String msg) {
		if (isDebug) {
			System.out.println(msg);
		}
	}
	public static void Print(String TAG, String msg) {

		if (isDebug) {
			Log.e(TAG, msg);
		}
	}
	public static void Print(String msg) {

		if (isDebug) {
			Log.e(TAG, msg);
		}
	}
	public static void Print(Context context, String msg) {
		if (isDebug) {
			// The tag becomes "YC_DEBUG:" followed by the caller's fully qualified class name.
			Log.e(TAG + ":" + context.getClass().getName(), msg);
		}
	}
	public static void Print(Object obj, String msg) {
		if (isDebug) {
			Log.e(TAG + ":" + obj.getClass().getName(), msg);
		}
	}
}
