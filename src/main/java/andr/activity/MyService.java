/*
 * Runs in the background to poll the server for a count of reservation orders and posts a
 * notification when that count is positive. onCreate takes a partial wake lock and sets a
 * repeating alarm that restarts this service every timeSpan milliseconds. Each onStart calls
 * requestBillCount, which runs the request on a pool thread and hands the resulting HttpBean to
 * mHandler on the main thread. The handler then parses it in handleInfoFromNet and may call
 * notifyOrderList. onDestroy undoes all of this: it cancels the alarm, releases the lock and
 * removes the notification.
 */
package andr.activity;

import andr.activity.vip.YuyueOrderList;
import andr.bean.HttpBean;
import andr.data.AsyncHttpServer;
import andr.utils.MPools;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import org.json.JSONObject;

import qr.codescan.R;

@SuppressLint({ "HandlerLeak", "Wakelock" })
public class MyService extends Service {
	private final String TAG = "MService";
	// Message code for bill-count results; mHandler dispatches only this value to
	// handleInfoFromNet.
	public final static int flag_billcount = 4;
	// Notification id used together with the tag "notifyFenPeiDriver", so notifyOrderList and
	// cancelNotice act on the same notification.
	private int id = 1234234;
	// 1000*60*5 = 300000 ms. It is read only when onCreate schedules the alarm, so changing it
	// later does not alter an alarm that already exists.
	public static int timeSpan = 1000*60*5;// 请求服务单的间隔
	private String socketData;
	private int second = 0;
	public MyApplication app;
	public AsyncHttpServer mHttpServer;
	AlarmManager mAlarm;
	PendingIntent pi;
	PowerManager.WakeLock wakeLock = null;
	public static int alertReach = 0;
	// Set on the main thread and cleared on the pool thread. While it is true, requestBillCount
	// submits nothing.
	public boolean isRequesting = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "MyService——onCreate()");
		super.onCreate();
		app = (MyApplication) getApplication();
		mHttpServer = app.mAsyncHttpServer;
		// 启动WakeLock保持CPU,即使手机没有关闭还是一直工作
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off. It is held from here
		// until onDestroy releases it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"andr.daijiaclient.MService");
		// 取消手机休眠
		wakeLock.acquire();
		// 用AlarmManager定时启动Service
		mAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent i = new Intent(getApplicationContext(), MyService.class);
		// Same target and request code 0 each time, so the pi kept here is the one that
		// mAlarm.cancel matches in onDestroy.
		pi = PendingIntent.getService(getApplicationContext(), 0, i, 0);
		// 立即启动一下service，之后每5分钟启动一下service
		mAlarm.setRepeating(AlarmManager.RTC_WAKEUP, 0,
				timeSpan, pi);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "MyService——onStart()");
		// The request itself is asynchronous, so this release follows submission, not completion.
		// Because the lock counts references by default, this pair leaves the onCreate acquisition
		// still held.
		wakeLock.acquire();
		requestBillCount();
		wakeLock.release();
	}

//  request bill number
	public void requestBillCount() {
		System.out.println("requestBillCount");
		if (isRequesting == false) {
			isRequesting = true;
			MPools.getPools().execute(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread. It returns without a request until both shopBean and
					// loginBean have been set on the application, clearing the flag so the next
					// alarm can try again.
					if (app.shopBean == null || app.loginBean==null) {
						isRequesting = false;
						return;
					}
					HttpBean bean = mHttpServer
							.BillNotice(app.loginBean.CompanyID);
					// The result goes through mHandler so that parsing and posting the
					// notification happen on the thread that created the handler.
					Message msg = mHandler.obtainMessage();
					msg.what = flag_billcount;
					msg.obj = bean;
					mHandler.sendMessage(msg);
					isRequesting = false;
				}
			});
		}
	}

	// Created during service construction, so handleMessage runs on the main thread's looper.
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case flag_billcount:
				handleInfoFromNet((HttpBean) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		System.out.println("ServerStop............");
		// Without this cancel, the alarm would keep restarting the service after it stops.
		mAlarm.cancel(pi);
		// 当退出服务的时候释放CPU锁
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		cancelNotice();
		super.onDestroy();
	}

	// 请求返回数据的解析
	private void handleInfoFromNet(HttpBean bean) {
		// Expects content such as {"count":3}, which yields the notice "您有3张预约订单". optInt returns
		// 0 for a missing key, so no notification is shown. Any parse exception is swallowed.
		if (bean.success) {
			try {
				JSONObject jo = new JSONObject(bean.content);
				int Count = jo.optInt("count");
				if (Count > 0) {
					notifyOrderList(Count);
				} else {
					System.out.println("没有预约消费!");
				}
			} catch (Exception e) {
			}
		}
	}

	private void notifyOrderList(int Count) {
		Notification notify = new Notification();
		RemoteViews contentView = notify.contentView;
		NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 清除上次弹出的Notification
		mgr.cancel("notifyFenPeiDriver", id);
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), YuyueOrderList.class);
		// The count reaches YuyueOrderList as extra "Count". FLAG_UPDATE_CURRENT replaces the
		// extras of an existing matching PendingIntent, so a tap delivers the latest count.
		intent.putExtra("Count", Count);
		// 产生一个PendingIntent对象，点击通知的时候会用到
		PendingIntent pi = PendingIntent.getActivity(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notify.icon = R.drawable.ic_launcher;// 图标
		notify.tickerText = "智讯进销存";// 标题栏文字
		notify.defaults = Notification.DEFAULT_SOUND;
		// Alternating off/on durations in ms: wait 0, vibrate 100, pause 200, vibrate 300, pause
		// 400.
		long[] vibrate = { 0, 100, 200, 300, 400 };// 震动参数
		notify.vibrate = vibrate;
		notify.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动取消
		notify.setLatestEventInfo(getApplicationContext(), "智讯进销存",
				"您有" + Count + "张预约订单，请查看！", pi);
		mgr.notify("notifyFenPeiDriver", id, notify);
	}

	// 取消Notification
	private void cancelNotice() {
		NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mgr.cancel("notifyFenPeiDriver", id);
	}

	private void showNotification1() {
		System.out.println("showNotification111111()");
		second = 0;
	}

	private void showNotification2() {
		second = 0;
		// alertReach is static, so the count is shared across service instances. It resets to 0
		// once it reaches 6.
		alertReach++;
		System.out.println("提醒" + alertReach + "次");
		if (alertReach < 6) {
			Message msg = new Message();
			msg.obj = socketData;
			mHandler.sendMessage(msg);
		} else {
			System.out.println("停止提醒");
			alertReach = 0;
		}
	}

	private void showNotification3() {
		second = 0;
		System.out.println("showNotification333333()");
	}

	// 内部类
	class NotifyThread implements Runnable {
		@Override
		public void run() {
			// Ticks once per second for as long as isRequesting stays true, counting elapsed
			// seconds in the shared field second.
			second = 0;
			while (isRequesting) {
				try {
					Thread.sleep(1000);
					second++;
					if (second == 30) {
						showNotification2();
					} else if (second == 60) {
						showNotification2();
					} else if (second == 90) {
						showNotification3();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
