/*
 * Password-reset screen. It requests an SMS verification code for an 11-character mobile number,
 * then counts down once a second on the button until another request is allowed. The menu action
 * checks the number, code and repeated password, sends the MD5 of the new password with the code,
 * and closes the screen on success. The countdown is driven by timeSpan and FLAG_TIMECOUNT
 * messages posted to mHandler.
 */
package andr.activity;

import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.ACache;
import andr.utils.MD5;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class ForgetPassword extends BaseActivity {
	Button btn_VerifyCode;
	ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mCache = ACache.get(getApplicationContext());
		initView();
	}

	private void initView() {
		btn_VerifyCode = (Button) findViewById(R.id.btn_VerifyCode);
	}

	void requestVerifyCode() {
		String MobileNo = getTextFromEditText(R.id.edt_MobileNo);
		// Only the length is checked, so any 11 characters pass.
		if (MobileNo.length() != 11) {
			showToast("请填写正确手机号码！");
			return;
		}
		showProgress();
		app.mAsyncHttpServer.getVerifyCode(MobileNo, true,
				new AsyncHandler(this) {

					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							showToast("短信已经发送,敬请留意!");
							// Setting 60 before sending the message makes timeSpan() take its
							// first branch, which disables the button.
							timeSpan = 60;
							mHandler.sendEmptyMessage(FLAG_TIMECOUNT);
						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	void requestUpLoginPassWord() {
		String MobileNo = getTextFromEditText(R.id.edt_MobileNo);
		final String VerifyCode = getTextFromEditText(R.id.edt_VerifyCode);
		final String NewPassword = getTextFromEditText(R.id.edt1);
		String pwd2 = getTextFromEditText(R.id.edt2);
		// The checks run in order and only the first failure is shown; an empty new password
		// passes if the confirmation is empty too.
		if (MobileNo.length() != 11) {
			showToast("请填写正确的手机号码！");
		} else if (VerifyCode.equals("")) {
			showToast("请填写短信验证码！");
		} else if (!pwd2.equals(NewPassword)) {
			showToast("输入密码不一致!");
		} else {
			showProgress();
			// Only the MD5 hash of the new password is sent to the server.
			app.mAsyncHttpServer.upLoginPassWord(MobileNo, VerifyCode, MD5
					.getMD5(NewPassword), new AsyncHandler(this) {

				@Override
				public void onSuccess(String message, String content,
						boolean isSuccess) {
					hideProgress();
					if (isSuccess) {
						showToast("修改密码成功！");
						// The cached value is the password as typed, not the hash that was sent.
						mCache.put("Password", NewPassword);
						finish();
					} else {
						showToast(message);
					}
				}

				@Override
				public void onFailure(HttpBean b) {
					hideProgress();
					showToast("请求失败,请重试!");
				}
			});
		}
	}

	/**
	 * Countdown state shared by the request callback, timeSpan() and mHandler; it counts down to
	 * -1 and then stops.
	 */
	int timeSpan = 0;
	final int FLAG_TIMECOUNT = 7;

	/**
	 * Trace: at 60 the button is disabled and shows 60, then 59 down to 0 are shown one second
	 * apart; after 0 the value becomes -1 and the next tick re-enables the button with its
	 * original label. That is about 61 seconds in all.
	 */
	void timeSpan() {
		if (timeSpan == 60) {
			btn_VerifyCode.setEnabled(false);
			btn_VerifyCode.setText("(" + timeSpan + ")" + "重新获取");
			timeSpan--;
			mHandler.sendEmptyMessageDelayed(FLAG_TIMECOUNT, 1000);
		} else if (timeSpan < 0) {
			btn_VerifyCode.setEnabled(true);
			btn_VerifyCode.setText("获取验证码");
		} else {
			btn_VerifyCode.setText("(" + timeSpan + ")" + "重新获取");
			timeSpan--;
			mHandler.sendEmptyMessageDelayed(FLAG_TIMECOUNT, 1000);
		}
	}

	/**
	 * Receives the delayed FLAG_TIMECOUNT messages on the main thread, so timeSpan() can change
	 * the button safely.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_TIMECOUNT:
				timeSpan();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending tick, so the countdown cannot touch the button after the screen is
		// destroyed.
		mHandler.removeMessages(FLAG_TIMECOUNT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.menu_1, Menu.NONE, "确定").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The confirm item only starts validation; the screen closes from the success callback.
		if (id == R.id.menu_1) {
			requestUpLoginPassWord();
		}
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Only the verify-code button has an action here; other ids are ignored.
		switch (v.getId()) {
		case R.id.btn_VerifyCode:
			requestVerifyCode();
			break;
		default:
			break;
		}
	}
}
