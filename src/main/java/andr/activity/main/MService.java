/*
 * Background service that periodically asks the server how many reservation orders exist and posts
 * a notification when there are any. onCreate holds a partial wake lock and sets a repeating
 * wake-up alarm that restarts this same service every timeSpan, so each alarm lands in onStart.
 * onStart calls requestBillCount, which does the HTTP post on a worker thread and hands the result
 * to mHandler on the main thread. There handleInfoFromNet reads the count and notifyOrderList
 * shows it. onDestroy cancels the alarm, releases the lock and removes the notification.
 */
package andr.activity.main;

import andr.activity.MyApplication;
import andr.activity.vip.YuyueOrderList;
import andr.bean.HttpBean;
import andr.data.AsyncHttpServer;
import andr.data.MData;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.HashMap;

import org.json.JSONObject;

import qr.codescan.R;

@SuppressLint({ "HandlerLeak", "Wakelock" })
public class MService extends Service
{
	private final String TAG = "MService";
	// Interval in milliseconds, 5*60*1000 = 300000; it is read only in onCreate, so changing it
	// later does not reschedule a running alarm.
	public static  int timeSpan = 5*60*1000;//默认5分钟
	// Together with the tag "notifyFenPeiDriver", this id identifies the single notification that
	// notifyOrderList replaces and cancelNotice removes.
	private int id = 1234234;
	
	public static final int flag_billcount = 4;
	// Counts repeat alerts in showNotification2 and goes back to 0 after the sixth.
	public static int alertReach = 0;	
	PowerManager.WakeLock wakeLock = null;//在onCreate中初始化
	AlarmManager mAlarm;
    PendingIntent pi = null;
    
    public MyApplication app;
    public  AsyncHttpServer mHttpServer;
    
    @Override
	public IBinder onBind(Intent intent){return null;}
    
    @Override
	public void onCreate(){
		Log.v(TAG,TAG+"——onCreate()");
		
		super.onCreate();
			
		app = (MyApplication)getApplication();
		mHttpServer = app.mAsyncHttpServer;
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "andr.daijiaclient.MService");
			
		wakeLock.acquire();//保持CPU运行
	
		mAlarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			
		Intent intent = new Intent(getApplicationContext(), MService.class);
		
		pi =PendingIntent.getService(getApplicationContext(), 0, intent, 0);
		
		// A trigger time of 0 is already past, so the first alarm fires right away and then every
		// timeSpan, each one starting the service through pi.
		mAlarm.setRepeating(AlarmManager.RTC_WAKEUP, 0, timeSpan, pi); 
	}
     
	private int second = 0;//线程运行秒数，每运行30秒进行一次提示
		
	// Set while a request is in flight; requestBillCount returns early while it is true, so polls
	// do not overlap.
	public boolean isRequesting = false;
	
	@Override
	public void onStart(Intent intent,int startId){
		Log.e(TAG,TAG+"——onStart()");
		wakeLock.acquire();
		
		/*1、请求服务：检查订单数量*/
	    requestBillCount();
		
		wakeLock.release();				
	}
	
	/**
	 * 请求服务：检查订单数量
	 */
	public void requestBillCount(){
		
		System.out.println("requestBillCount");
		
		if(isRequesting) return;
		isRequesting = true;
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Without a logged-in shop there is nothing to ask for, and the flag is cleared so
				// a later alarm can try again.
				if(app.shopBean.ID==null || app.loginBean==null) {
					isRequesting = false;
					return;
				}
				
				HashMap<String, String> params = AsyncHttpServer.getDefaultMap("20660624");
				params.put("Companyid", app.loginBean.CompanyID);
				
				HttpBean bean = AsyncHttpServer.postDt(MData.HttpIP, params);
				
				// The result goes through mHandler so parsing and the notification run on the main
				// thread rather than on this worker.
				Message msg = mHandler.obtainMessage();
				msg.what = flag_billcount;
				msg.obj = bean;
				mHandler.sendMessage(msg);
				
				// Cleared only after the message is queued, so a new request can start once this
				// one has finished.
				isRequesting = false;
			}
		}).start();
	}
	
	public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case flag_billcount:{
				HttpBean mHttpBean = (HttpBean)msg.obj;
				handleInfoFromNet(mHttpBean);
			}
			break;
			}
		}
	};
	
	@Override
    public void onDestroy() {
		System.out.println("ServerStop............");
		mAlarm.cancel(pi);
		if(wakeLock!=null){
			wakeLock.release();
			wakeLock = null;
		}
		cancelNotice();
	    super.onDestroy();
	}
	

    /**
     * 处理网络请求返回的数据
     * @param bean
     */
	private void handleInfoFromNet(HttpBean bean){
		
		// Failed requests are ignored and parse errors are swallowed, so the next alarm simply
		// tries again.
		if(bean.success){
			
		    try
		    {
			    JSONObject json = new JSONObject(bean.content);
				// optInt yields 0 when "count" is absent, which is treated the same as having no
				// orders.
				int Count = json.optInt("count");
				if(Count>0){
					notifyOrderList(Count);
				}else{
					System.out.println("没有预约消费!");
				}
				
		    }catch (Exception e)
		    {
		     
		    }
		}
	}
    
    /**
	 * 提示预约订单数量
	 * @param Count
	 */
	private void notifyOrderList(int Count){
		Notification notify=new Notification();		
		RemoteViews contentView=notify.contentView;
		NotificationManager mgr=(NotificationManager)getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Cancelling first means only the latest count is shown.
		mgr.cancel("notifyFenPeiDriver", id);
		
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), YuyueOrderList.class);
		intent.putExtra("Count",Count);
		
		PendingIntent pi=PendingIntent.getActivity(getApplicationContext(),
				0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notify.icon=R.drawable.ic_launcher;
		notify.tickerText="智讯进销存";
		notify.defaults=Notification.DEFAULT_SOUND;
		notify.vibrate = new long[]{0, 100,200,300,400};
		// Auto-cancel removes the notification once the user taps it.
		notify.flags|= Notification.FLAG_AUTO_CANCEL;
		notify.setLatestEventInfo(
				getApplicationContext(),"智讯进销存","您有"+Count+"张预约订单，请查看！",pi);   
		mgr.notify("notifyFenPeiDriver", id, notify);
	}
	
	/**
	 * 取消通知图标
	 */
	private void cancelNotice(){		
		NotificationManager mgr=(NotificationManager)getSystemService(
				Context.NOTIFICATION_SERVICE);
		mgr.cancel("notifyFenPeiDriver", id);
	}

	
	private String socketData;
	
	private void showNotification1(){
		System.out.println("showNotification111111()");
        second=0;
	}
 
	private void showNotification2(){
		
		this.second = 0;
		// alertReach rises on each call; below 6 it posts socketData to mHandler, otherwise it
		// resets to 0.
		alertReach++;
		System.out.println("提醒"+alertReach+"次");

		if(alertReach<6){
		   Message msg = new Message();
		   msg.obj = socketData;
		   mHandler.sendMessage(msg);
		}else{
		   System.out.println("停止提醒");
		   alertReach=0;
		}
		
	}
	
	private void showNotification3(){
		
		second=0;
		System.out.println("showNotification333333()");
	}
	
	// Counts seconds while a request is in flight, calling showNotification2 at 30 and 60 seconds
	// and showNotification3 at 90; continue skips the later checks in the same second.
	class NotifyThread implements Runnable
	{
		@Override
		public void run() {
			
			MService.this.second=0;
			while (MService.this.isRequesting)
			{				
				try {
					Thread.sleep(1000);
					second++;
					if (second == 30)
					{
						showNotification2();
						continue;
					}
					if (second == 60)
					{
						showNotification2();
						continue;
					}
					if (second == 90)
					{
						showNotification3();
					}
				} 
				catch (Exception e)
				{ e.printStackTrace();}
			
			}			
		}
	}
	
}
