/*
 * Manages the Bluetooth printer connection. It turns Bluetooth on or off, lists bonded devices,
 * scans for devices and connects to the one the user taps. All of this goes through a
 * BlueToothService kept on app and shared across screens. Two lists back one adapter: datas1 holds
 * scan results and datas2 holds bonded devices. The index field picks which list the adapter shows
 * and which list connBlueToothDevice reads positions from. Connection state messages from the
 * service go to mHandler, which updates the status footer. The end of a scan arrives as a null
 * device in OnReceive and is routed to handler.
 */
package andr.activity.more;

import andr.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.example.bluetoothprinter.BlueToothService;
import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class PrinterActivity extends BaseActivity {
	/**
	 * Of these what-codes, only STATE_CHANGE, READ and DEVICE_NAME are matched in mHandler.
	 */
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_WRITE = 3;

	BlueToothService mBTService;

	MyAdapter ada;
	private ListView deviceList;
	
	/**
	 * When index is 0 the adapter shows datas1; any other value shows datas2. It starts at 1, so
	 * the bonded list appears first.
	 */
	private int index = 1;
	/**
	 * what 1 is sent when a scan ends and stops the scan. The what 2 sent from connBlueToothDevice
	 * falls to default and does nothing.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mBTService.StopScan();
				hideProgress();
				showToast("扫描完毕!");
				break;

			default:
				break;
			}
		}
	};
	TextView tvFoot1,tvFoot2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printer);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		tvFoot1 = (TextView) findViewById(R.id.tv_Foot1);
		tvFoot2 = (TextView) findViewById(R.id.tv_Foot2);
		deviceList = (ListView) findViewById(R.id.listView1);
		ada = new MyAdapter();
		deviceList.setAdapter(ada);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				connBlueToothDevice(position);
			}
		});
		
		// Every message hides the progress dialog before anything else. For state changes, arg1
		// picks the footer text, and case 6 also sets RESULT_OK so the caller learns a connection
		// was made, handing back the caller's "print" request.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
                super.handleMessage(msg);
                hideProgress();
                switch (msg.what) {
	                case MESSAGE_STATE_CHANGE://状态改变
	                    switch (msg.arg1) {
                             case 2:
                                 setFootData2("连接中...");
                                 break;
                             case 3: {
	                            	 setFootData2("已连接");
	                             }
                                 break;
	                         case 4:
                             	System.out.println("丢失连接!");
                             	showToast("丢失连接!");
                             	setFootData2("丢失连接");
                                 break;
	                         case 5:
                             	System.out.println("连接失败!");
                              	showToast("连接失败!");
                              	setFootData2("连接失败");
                                 break;
	                         case 6:
	                             hideProgress();
	                             System.out.println("连接成功!");
	                        	 showToast("连接成功!");
	                        	 setFootData2("已连接");
	                        	 setResult(RESULT_OK, new Intent().putExtra("print", getIntent().getBooleanExtra("print", false)));
	                        	 break;
	                         case 1:
	                         case 0:
	                        	 setFootData2("--");
	                             break;
	                    }
	                    break;
	                case MESSAGE_READ://收到蓝牙传过来的数据
	                	break;
	                case MESSAGE_DEVICE_NAME:
	                 	break;
                }
			}
		};
		
		// The service is kept on app; while no printer is connected it is made anew, so its state
		// messages reach this screen's mHandler.
		if (app.mBTService == null || app.mBTService.getState() != 3) {
			app.mBTService = new BlueToothService(this, mHandler);
		}
		mBTService = app.mBTService;
		
		if (mBTService.IsOpen()) {
			Log.d("BT", "蓝牙开");
			((Button)findViewById(R.id.btn1)).setText("关闭蓝牙");
		} else {
			Log.d("BT", "蓝牙关");
			((Button)findViewById(R.id.btn1)).setText("打开蓝牙");
		}

		//搜索蓝牙返回的数据
		mBTService.setOnReceive(new BlueToothService.OnReceiveDataHandleEvent() {
			@Override
			public void OnReceive(BluetoothDevice device) {
				// A non-null device is a scan result appended to datas1. A null device marks the
				// end of the scan.
				if (device != null) {
					datas1.add(device);
					ada.notifyDataSetChanged();
				} else {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		});
		// Shows the bonded devices as soon as the screen opens.
		getCheckDevice();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
		}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1://打开/关闭蓝牙
			UpdateBlueToothStatue();
			break;
		case R.id.btn2://断开
			updateConnStatue();
			break;
		case R.id.btn3://搜索
			scanDevice();
			break;
		case R.id.btn4://查看已绑定
			getCheckDevice();
			break;
		}
	}
	
	private void UpdateBlueToothStatue() {
		if (mBTService.IsOpen()) {
			// If the service reports state 3 it is disconnected first, then after a 200 ms pause
			// the adapter is closed.
			if (mBTService.getState() == 3) {
				mBTService.DisConnected();
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mBTService.CloseDevice();
		} else {
			mBTService.OpenDevice();
		}
	}
	
	private void updateConnStatue() {
		if (mBTService.getState() == 3) {
			mBTService.DisConnected();
		} 
	}
	
	private void getCheckDevice() {
		// Switches the view to the bonded list. Rebuilding datas2 from scratch keeps repeated taps
		// from adding duplicates.
		index = 1;
		if (datas2 == null) {
			datas2 = new ArrayList<BluetoothDevice>();
		}
		
        datas2.clear();
		Set<BluetoothDevice> set = mBTService.GetBondedDevice();
		for (BluetoothDevice device : set) {
			datas2.add(device);
		}
		ada.notifyDataSetChanged();
	}
	
	private void scanDevice() {
		if (!mBTService.IsOpen()) {
			mBTService.OpenDevice();
		} else {
			// A scan starts only when GetScanState is not 0. datas1 is seeded with bonded devices
			// so they stay listed, and ScanDevice runs on a new thread. Devices it finds arrive
			// through OnReceive.
			if (mBTService.GetScanState() != 0) {
				if (datas1 == null) {
					datas1 = new ArrayList<BluetoothDevice>();
				}
                datas1.clear();
                
				showProgress("扫描设备中...");
				index = 0;
				Set<BluetoothDevice> set = mBTService.GetBondedDevice();//只返回已配对的列表
				if(set.size()>0){
					for (BluetoothDevice device : set) {
						datas1.add(device);
					}
				}
				ada.notifyDataSetChanged();
				
				new Thread(){
					@Override
					public void run() {
						mBTService.ScanDevice();
					}
				}.start();
			} 
		}
	}
	
	private ArrayList<BluetoothDevice> datas1;
	private ArrayList<BluetoothDevice> datas2;

	private void connBlueToothDevice(int position) {
		// If Bluetooth is off, this only turns it on and the user must tap again. No connect is
		// tried while the service reports state 2.
		if(!mBTService.IsOpen()){
			mBTService.OpenDevice();
		}else{
			if(mBTService.GetScanState() == 0){
				Message msg = new Message();
		          msg.what = 2;
		          handler.sendMessage(msg);
			}
			if(mBTService.getState() != 2){
				BluetoothDevice de;
				// The position is resolved against the same list the adapter shows, so it matches
				// the tapped row.
				if (index == 0) {
					de = datas1.get(position);
				} else {
					de = datas2.get(position);
				}
				setFootData(de.getName());
				showProgress("连接设备中...");
				// Any existing connection is dropped before connecting to the tapped device's MAC
				// address.
				mBTService.DisConnected(); //连接蓝牙前 请先断开已连接才设备 连接新设备时先执行此操作 断开设备
				mBTService.ConnectToDevice(de.getAddress());	//根据传来的mac地址 链接指定设备
			}
		}
	}
	//Handler
	Handler mHandler;
	
	private void setFootData(String deviceName) {
		StringBuffer buf = new StringBuffer("连接：");
		buf.append("<font color='#00b9b9'>").append(deviceName).append("</font>");
		// The device name is wrapped in a font tag and rendered through Html.fromHtml to colour
		// it.
		tvFoot1.setText(Html.fromHtml(buf.toString()));
	}
	
	private void setFootData2(String str) {
		StringBuffer buf = new StringBuffer("状态：");
		buf.append("<font color='#00b9b9'>").append(str).append("</font>");
		tvFoot2.setText(Html.fromHtml(buf.toString()));
	}
	
	/**
	 * The count comes from the list chosen by index, and a list that is null counts as 0. Clicks
	 * use the position directly, so getItem and getItemId are not relied on.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (index == 0) {
				return datas1 == null ? 0 : datas1.size();
			} else {
				return datas2 == null ? 0 : datas2.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, so only its two texts are reset.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_printer, null);
			}
			TextView tv1 = (TextView)convertView.findViewById(R.id.tv1);
			TextView tv2 = (TextView)convertView.findViewById(R.id.tv2);
			
			BluetoothDevice device = null; 
			if (index == 0) {
                device = datas1.get(position);
			} else {
				device = datas2.get(position);
			}
			tv1.setText(device.getName());
			tv2.setText(device.getAddress());
			return convertView;
		}
	}
}
