/*
 * Reads device facts: the screen size in pixels from the Context's display metrics, and a local
 * IPv4 address found by walking the network interfaces in enumeration order.
 */
package com.galbenia.Utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息：屏幕分辨率与本机IP
 */
public class SystemUtils {

	/**
	 * 屏幕分辨率，形如 "1080*1920"（宽*高，像素）
	 */
	public static String getPixelsXY(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 第一个非回环的IPv4地址；没有时返回"0.0.0.0"
	 */
	public static String getIPAddress(Context context) {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null, which is treated like no interfaces. IPv6 and
			// loopback addresses are skipped, and the first match wins.
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (SocketException e) {
			// A socket error is only logged, and the method then falls through to the default
			// address.
			YCDebug.Print("getIPAddress: " + e.getMessage());
		}
		return "0.0.0.0";
	}
}
