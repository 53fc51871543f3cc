/*
 * Receiver that the message screens register for "com.dalbevex.hydrology.INCOMING_MESSAGE" while
 * they are in front; each broadcast tells the screen through its callback to reload. The manifest
 * also names it, so the no-argument constructor exists; that instance has no callback and does
 * nothing.
 */
package com.galbenia.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 新推送消息广播接收器
 */
public class YCPushReceiver extends BroadcastReceiver {

	/**
	 * 收到推送广播时通知页面更新
	 */
	public interface YCPushReceiverCallback {
		void onYCPushIncoming();
	}

	private YCPushReceiverCallback callback;

	public YCPushReceiver() {
	}

	public YCPushReceiver(YCPushReceiverCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (callback != null) {
			callback.onYCPushIncoming();
		}
	}
}
