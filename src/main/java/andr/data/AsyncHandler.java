/*
 * Carries HTTP results from any thread to the thread whose looper the handler was built on, using
 * sendSuccess (what 1) and sendFailure (what 0). handleMessage then calls the subclass's onSuccess
 * or onFailure.
 */
package andr.data;

import andr.activity.LoginActivity;
import andr.bean.HttpBean;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public abstract class AsyncHandler extends Handler {

	Activity mActivity;

	public AsyncHandler(Activity a) {
		mActivity = a;
	}

	public abstract void onSuccess(String msg, String content, boolean success);

	public abstract void onFailure(HttpBean bean);

	public void sendSuccess(HttpBean bean) {
		Message m = this.obtainMessage();
		m.what = 1;
		m.obj = bean;
		this.sendMessage(m);
	}

	public void sendFailure(HttpBean bean) {
		Message m = this.obtainMessage();
		m.what = 0;
		m.obj = bean;
		this.sendMessage(m);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			HttpBean HB = (HttpBean) msg.obj;
			// A failed reply whose message contains the login prompt text shows a toast, opens
			// LoginActivity with the activities above it cleared, and finishes this activity;
			// onSuccess is not called then. Any other reply goes to onSuccess, even when success
			// is false.
			if (!HB.success&&HB.getMessage().contains("请先登录")) {
				Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.setClass(mActivity,LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intent); 
				mActivity.finish();
			}else{
				onSuccess(HB.getMessage(), HB.content, HB.success);
			}
			break;
		case 0:
			onFailure((HttpBean) msg.obj);
			break;
		}
	}
}
