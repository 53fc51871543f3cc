/*
 * Receives a broadcast and only prints a fixed line to standard output, ignoring the intent.
 */
package com.dalbevex.hydrology.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("监听到屏幕解锁事件");
	}

}
