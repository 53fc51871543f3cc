/*
 * Small string and date helpers shared across the app.
 */
package com.galbenia.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用小工具
 */
public class YCTool {

	/**
	 * 字符串是否为空：null、全空白或文本"null"（不分大小写）都算空
	 */
	public static boolean isStringNull(String str) {
		if (str == null)
			return true;
		String s = str.trim();
		// The text is trimmed before both checks, so "   " and " NULL " both count as empty.
		return s.length() == 0 || s.equalsIgnoreCase("null");
	}

	/**
	 * 按 yyyy-MM-dd HH:mm:ss 格式化时间（设备时区），date为null时返回""
	 */
	public static String getTimeStringyyyyMMddHHmmss(Date date) {
		if (date == null)
			return "";
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
