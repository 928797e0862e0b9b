/*
 * Background service that, once created, runs a worker thread which reposts one notification about
 * every 30 seconds with a rising count and opens WelcomeActivity when tapped. onStartCommand
 * registers a receiver for the "stop" action, which calls stopSelf; onDestroy then unregisters it
 * and clears isRun so the worker loop ends.
 */
package com.zalrevia.ott.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.zalrevia.ott.R;
import com.zalrevia.ott.activity.WelcomeActivity;
import com.zalrevia.ott.util.thread.UtilSleep;

/**
 * 定时发送通知的后台服务
 */
public class NotifyService extends Service
{	
	/**
	 * Volatile so the worker thread sees the false written by onDestroy on the main thread.
	 */
	private volatile boolean isRun = true;
	private Notification.Builder builder;
	private NotificationManager manager;

	/**
	 * 动态广播的接收处理类 制定接收广播标签为stop
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			// 当标签不为空 并且为stop的时候
			if (action != null && !action.equals("") && action.equals("stop"))
			{
				Log.e("NotifyService","关闭了NotifyService");
				// 停止服务
				stopSelf();
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i("test-notify", "NotifyService启动!");
		try
		{			
			// 获取NotificationManager实例
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			
			// 实例化Notification.Builder并设置相关属性
			builder = new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.ic_launcher)
			
			// 设置通知时间
					.setWhen(System.currentTimeMillis())
			
			// 首次进入时显示的内容
					.setAutoCancel(true).setContentTitle("ContentTitle")
					.setContentText("ContentText")
			
			// 设置点击通知时启动的界面
					.setContentIntent(
							PendingIntent.getActivity(this, 0, new Intent(
									this, WelcomeActivity.class),
									PendingIntent.FLAG_UPDATE_CURRENT))
					.setTicker("好消息!");
			// The thread lives beyond onCreate and exits only once isRun is false, checked after
			// each sleep, so it may post up to 30 more seconds after onDestroy.
			new Thread()
			{
				private int count;

				@Override
				@SuppressLint("NewApi")
				public void run()
				{
					while (isRun)
					{
						try
						{
							// count starts at 0, so the first text reads 第0次 and each later one counts
							// up by one, about every 30 seconds.
							builder.setContentText("第" + count++ + "次");
							// Every post uses id 123, so each one replaces the previous
							// notification instead of adding another.
							manager.notify(123, builder.build());
							// sleep 30秒
							UtilSleep.sleep(30 * 1000);
						} catch (Exception e)
						{
						}
					}
				}
			}.start();
		} catch (Exception e)
		{
			// Any exception while building the notification lands here before the thread starts,
			// so no notifications are posted.
			Log.e("NotifyService", "通知初始化失败", e);
		}
	}

	/**
	 * 服务启动时注册stop广播的接收
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{	
		// 动态广播过滤器
		IntentFilter mFilter = new IntentFilter();
		// 过滤器拦截stop的广播
		mFilter.addAction("stop");
		// 注册广播
		registerReceiver(mBroadcastReceiver, mFilter);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 服务销毁时的执行方法
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// 注销广播
		unregisterReceiver(mBroadcastReceiver);
		// Cleared after unregistering; the worker notices at its next loop check.
		isRun = false;
	}
}
