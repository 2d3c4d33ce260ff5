/*
 * Groups single-method callback interfaces for fling direction, dialog, alert and NFC-data events.
 */
package andr.activity;

public class BaseInterface {

	public interface SlidingCallBack {
		void FlingLeft();

		void FlingRight();
	}

	public interface DialogCallBack {
		void callBack();
	}

	public interface AlertDialogCallBack {
		void gotoDetailActivity();
	}

	public interface NfcCallBack {
		void callBack(String data);
	}
}
