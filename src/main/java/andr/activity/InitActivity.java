/*
 * Splash screen that runs a version check, then either waits out a minimum display time or logs in
 * with cached credentials, and finally opens LoginActivity. start() runs twice: first it begins
 * the VersionManager check, then, once the callback sets isCheckUpdate and posts
 * FLAG_CHECKUPDATEFINISH, it reads the ACache and picks the login path.
 */
package andr.activity;

import andr.bean.HttpBean;
import andr.bean.M_LoginInfoBean;
import andr.data.AsyncHandler;
import andr.data.MData;
import andr.utils.ACache;
import andr.utils.MD5;
import andr.utils.ToolUtil;
import andr.utils.VersionManager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selmero.invoicing.R;

public class InitActivity extends BaseActivity {

	ACache mCache;
	private final int FLAG_CHECKUPDATEFINISH = 2;
	private final int FLAG_TOLOGIN = 3;

	/**
	 * Minimum time in ms from onCreate before a path without a successful auto-login leaves this
	 * screen.
	 */
	private final int TIMEDELAY = 3000;// 延时3S

	private long startTime = 0;

	TextView tvNotice;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_CHECKUPDATEFINISH:
				start();
				break;
			case FLAG_TOLOGIN:
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				// obj is set to true only after a successful auto-login; empty messages carry null
				// and pass false.
				intent.putExtra("isAutoLogin", msg.obj == null ? false
						: (boolean) msg.obj);
				startActivity(intent);
				finish(); // 结束当前activity
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 是否检测更新
	 */
	private boolean isCheckUpdate = false;

	/**
	 * 登录账户
	 */
	private boolean checkLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCache = ACache.get(getApplicationContext());
		getSupportActionBar().hide();
		setContentView(R.layout.activity_init);

		// Recorded before start(), so the update check's duration counts toward TIMEDELAY.
		startTime = System.currentTimeMillis();

		tvNotice = (TextView) findViewById(R.id.tv_Notice);

		start();
	}

	private void start() {

		if (!isCheckUpdate) { // 检测更新

			tvNotice.setText("检测更新中...");

			VersionManager vm = new VersionManager(this,
					new VersionManager.CallBack() {

						@Override
						public void checkfinish(int flag) {
							// Any flag other than 6 completes the check and re-enters start();
							// with 6 nothing is posted here.
							if (flag != 6) {
								isCheckUpdate = true;
								mHandler.sendEmptyMessage(FLAG_CHECKUPDATEFINISH);
							}
						}
					}, MData.HttpUpdate);

			vm.autoChecked(); // 自动检测是否需要更新版本

		} else {
			Boolean isAutoLogin = (Boolean) mCache
					.getAsObject("isAutoLogin");

			if (isAutoLogin == null) { // 为false或者为null不执行自动登录都进入登录页面
				isAutoLogin = false;
			}

			if (!isAutoLogin) {
				// Example: if 1200 ms passed since onCreate, the wait is 3000 - 1200 = 1800 ms;
				// after 3500 ms it would be -500, clamped to 0 so the message goes at once.
				long time = TIMEDELAY - (System.currentTimeMillis() - startTime);
				if (time <= 0) {
					time = 0;
				}
				mHandler.sendEmptyMessageDelayed(FLAG_TOLOGIN, time); // 延时进入登录界面
			} else { // 自动登录

				String AuthCode = mCache.getAsString("AuthCode"),
				UserCode = mCache.getAsString("UserCode"), // 登录名
				Password = mCache.getAsString("Password"); // 密码

				// Missing cache entries become empty strings, so neither the login call nor
				// MD5.getMD5 receives null.
				if (AuthCode == null) {
					AuthCode = "";
				}
				if (UserCode == null) {
					UserCode = "";
				}
				if (Password == null) {
					Password = "";
				}

				String VersionText = ToolUtil.getVersionText(getApplicationContext()),
						IMEI = ToolUtil.getIMEI(getApplicationContext());

				tvNotice.setText("登陆账户...");

				app.mAsyncHttpServer.login(AuthCode, UserCode,
						MD5.getMD5(Password), VersionText, IMEI,
						new AsyncHandler(this) {

							@Override
							public void onSuccess(String message,
									String content, boolean isSuccess) {

								if (!isSuccess) {// 登陆失败 跳转进入登陆界面
									long time = TIMEDELAY
											- (System.currentTimeMillis() - startTime);
									if (time <= 0) {
										time = 0;
									}
									mHandler.sendEmptyMessageDelayed(FLAG_TOLOGIN,
											time); // 延时进入登录界面
								} else {
									tvNotice.setText("登陆店铺...");
									
									// The parsed bean is stored on app before FLAG_TOLOGIN is
									// posted.
									M_LoginInfoBean loginBean = new M_LoginInfoBean();
									loginBean.init(content);
									app.loginBean = loginBean;
									
									// A successful login skips the minimum delay and passes true
									// as obj.
									Message msg= mHandler.obtainMessage(FLAG_TOLOGIN, true);
									mHandler.sendMessage(msg);
								}
							}

							@Override
							public void onFailure(HttpBean bean) {
								// A failed request takes the same delayed path as a rejected
								// login.
								long time = TIMEDELAY
										- (System.currentTimeMillis() - startTime);
								if (time <= 0) {
									time = 0;
								}
								mHandler.sendEmptyMessageDelayed(FLAG_TOLOGIN, time); // 延时进入登录界面
							}
						});
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
}
