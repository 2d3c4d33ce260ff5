// Stand-in for the Bluetooth ticket-printer library (com.example.bluetoothprinter), which is a device driver that is not rebuilt here; it never connects.
package com.example.bluetoothprinter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.util.Collections;
import java.util.Set;

/**
 * Printer service with no printer: Bluetooth starts closed and OpenDevice/CloseDevice switch it,
 * nothing is bonded, a scan finds nothing and a connect attempt fails at once. Handler messages
 * use what 1 (state change) with arg1 5 (connect failed). A test may set state to 3 (connected)
 * to stand for a paired printer; what is printed while connected is kept in printed.
 */
public class BlueToothService {

	public interface OnReceiveDataHandleEvent {
		void OnReceive(BluetoothDevice device);
	}

	private final Handler handler;
	private OnReceiveDataHandleEvent onReceive;
	private boolean open;
	/** 0 not connected, 2 connecting, 3 connected. */
	public int state = 0;
	/** Everything PrintCharacters sent while connected. */
	public final StringBuilder printed = new StringBuilder();

	public BlueToothService(Context context, Handler handler) {
		this.handler = handler;
	}

	public void setOnReceive(OnReceiveDataHandleEvent event) {
		onReceive = event;
	}

	public boolean IsOpen() {
		return open;
	}

	public void OpenDevice() {
		open = true;
	}

	public void CloseDevice() {
		open = false;
	}

	public Set<BluetoothDevice> GetBondedDevice() {
		return Collections.emptySet();
	}

	/** Not 0: no scan is running, so a new one may start. */
	public int GetScanState() {
		return 1;
	}

	/** Finds nothing and reports the end of the scan with a null device. */
	public void ScanDevice() {
		if (onReceive != null)
			onReceive.OnReceive(null);
	}

	public void StopScan() {
	}

	public int getState() {
		return state;
	}

	public void DisConnected() {
		state = 0;
	}

	public void ConnectToDevice(String mac) {
		if (handler != null)
			handler.obtainMessage(1, 5, -1).sendToTarget();
	}

	/** Nothing is connected, so nothing is sent. */
	public void write(byte[] data) {
	}

	public void PrintCharacters(String text) {
		if (state == 3)
			printed.append(text);
	}
}
