/*
 * Holds process-wide state shared by the activities: the login and shop chosen at sign-in, a
 * Bluetooth print service, and the HTTP client taken from AsyncHttpServer.getInstance() at
 * startup.
 */
package andr.activity;

import andr.bean.B_ShopBean;
import andr.bean.M_LoginInfoBean;
import andr.data.AsyncHttpServer;

import android.app.Application;

import com.example.bluetoothprinter.BlueToothService;

public class MyApplication extends Application{
	public M_LoginInfoBean loginBean;
	public B_ShopBean shopBean;
	public BlueToothService mBTService;// 蓝牙打印服务类

	public AsyncHttpServer mAsyncHttpServer;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mAsyncHttpServer=AsyncHttpServer.getInstance();
	}
}
