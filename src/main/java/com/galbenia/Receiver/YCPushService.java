/*
 * Turns incoming push messages into system notifications. onCreate builds a shared notification
 * builder and registers a NotificationActionReceiver for the custom notification action, and
 * onDestroy unregisters it. onMessage parses the intent's body JSON into a UMessage and reads its
 * extras. It then builds a MessageModel and a tap intent for MessageReadActivity, attaches a
 * delete broadcast, and posts the notification under a fresh random id. Any exception in onMessage
 * is caught and printed, so a push that fails to parse produces no notification.
 */
package com.galbenia.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;

import com.dalbevex.hydrology.Activity.MessageReadActivity;
import com.dalbevex.hydrology.Manager.MessageManager;
import com.dalbevex.hydrology.Model.MessageModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Receiver.NotificationActionReceiver;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;
import com.galbenia.Utils.YCDebug;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class YCPushService extends UmengMessageService {
	MessageManager messageManager;
	/**
	 * Registered in onCreate for the notification action and unregistered in onDestroy.
	 */
	NotificationActionReceiver receiver;
	/**
	 * A single builder is shared by every push. Each onMessage sets title, text, intents, time and
	 * priority again before build, so those values do not carry over between notifications.
	 */
	NotificationCompat.Builder notificationBuilder;
	/** 通知的管理者 */
	NotificationManager notificationManager;
	/** 通知id */
	int ID;
	/**
	 * The launcher icon set at init is overridden by icon_msg inside onMessage.
	 */
	int icon;
	@Override
	public void onCreate() {
		super.onCreate();
		initNotification();
		messageManager = new MessageManager();
		// 注册接收通知操作的receiver
		receiver = new NotificationActionReceiver();
		if (receiver != null)
			registerReceiver(receiver, new IntentFilter("com.dalbevex.hydrology.NOTIFICATION_ACTION"));
	}
	@Override
    public void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}
	private void initNotification() {
		// 实例化builder
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);
		icon = R.drawable.ic_launcher;
		notificationBuilder.setSmallIcon(icon);
	}
	/**
	 * 收到推送后解析消息并显示通知
	 */
	@Override
	public void onMessage(Context context, Intent intent) {
		try {
			//每条推送使用随机ID作为通知id及RequestCode，防止新推送覆盖掉旧推送
			ID = new Random(System.currentTimeMillis()).nextInt();// 随机生成一个IntentID
			// The body extra carries the whole message JSON. It is parsed here and also forwarded
			// unchanged to the tap and delete intents.
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			YCDebug.Print(YCDebug.TAG,"推送消息调试message="+message);
			YCDebug.Print(YCDebug.TAG,"推送消息调试custom="+msg.custom);
			YCDebug.Print(YCDebug.TAG,"推送消息调试title="+msg.title);
			YCDebug.Print(YCDebug.TAG,"推送消息调试text="+msg.text);
			
			// Integer.parseInt throws if msgid is absent (null) or not numeric. The catch below
			// then drops the push without notifying.
			int msgIdExtra = Integer.parseInt(msg.extra.get("msgid"));
			String actionExtra = msg.extra.get("action");
			String typeExtra = msg.extra.get("type");
			String dNameExtra = msg.extra.get("dname");
			String titleExtra = msg.extra.get("title");
			String urlExtra = msg.extra.get("url");
			String title = msg.title;
			String content = msg.text;
			// sendTime is the local time when the push is received, formatted with this pattern.
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 获取当前时间
			Date d = new Date();
			String sendTime = s.format(d);
			// 用于展示的model
			MessageModel messageModel = new MessageModel();
			messageModel.setMsgid(msgIdExtra);
			messageModel.setTitle(title);
			messageModel.setContent(content);
			messageModel.setSendTime(sendTime);
			messageModel.setAction(actionExtra);
			messageModel.setType(typeExtra);
			// 点击消息后打开的intent
			Intent intentClick = new Intent(this, MessageReadActivity.class);
			intentClick.putExtra("action", "click");
			intentClick.putExtra("url", urlExtra);
			intentClick.putExtra("title", titleExtra);
			intentClick.putExtra("msgid", msgIdExtra);
			intentClick.putExtra("MessageModel", messageModel);
			// The raw JSON travels alongside the model, so the receiving activity gets both the
			// parsed fields and the original message.
			intentClick.putExtra("MessageJSONString", message);
			notificationBuilder.setTicker(msg.title)
			.setContentTitle(msg.title)
			.setSmallIcon(R.drawable.icon_msg)
			.setContentText(msg.text)
			.setContentIntent(PendingIntent.getActivity(this, ID, intentClick, PendingIntent.FLAG_UPDATE_CURRENT))
			// 通知被删除时发送广播给NotificationActionReceiver
			.setDeleteIntent(PendingIntent.getBroadcast(this, ID, new Intent(context,NotificationActionReceiver.class)
						  .setAction("com.dalbevex.hydrology.NOTIFICATION_ACTION").putExtra("MessageJSONString", message)
						  .putExtra("action", "ignore"), PendingIntent.FLAG_ONE_SHOT))
			.setWhen(System.currentTimeMillis())
			.setPriority(0);
			YCDebug.Print("收到推送");
			// DEFAULT_ALL asks for the default sound, vibration and lights.
			notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
			Notification notification = notificationBuilder.build();
			// This is an assignment, not an OR, so the built notification ends up with only
			// FLAG_AUTO_CANCEL, which removes it when tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// 发送通知
			notificationManager.notify(ID, notification);//用0的话接到第二个消息就会覆盖，所以用了随机数；
		} catch (Exception e) {
			// Every failure, including bad JSON, a bad msgid or a notify error, ends here and is
			// only printed.
			e.printStackTrace();
		}
	}
}
