/*
 * Settings screen. The auto-login checkbox is stored in ACache under "isAutoLogin", and the other
 * buttons open sub-screens, check for updates or log out. An update check shows progress, calls
 * VersionManager.autoChecked, and receives the result in checkfinish, which maps it to a message
 * on mHanlder for the toast. Logging out blanks the cached account fields and returns to
 * LoginActivity.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.activity.LoginActivity;
import andr.data.MData;
import andr.utils.ACache;
import andr.utils.VersionManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

//系统设置。。。
public class SystemSettings extends BaseActivity implements VersionManager.CallBack {
	VersionManager mVersionMgr;
	CheckBox cb_AutoLogin;
	ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCache = ACache.get(getApplicationContext());
		setContentView(R.layout.activity_m_system_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 启用ICON导航

		mVersionMgr = new VersionManager(this, this, MData.HttpUpdate);
		cb_AutoLogin = (CheckBox) findViewById(R.id.cb_AutoLogin);
		// Null means the value was never stored, and the box then starts unchecked.
		Boolean bl = (Boolean) mCache.getAsObject("isAutoLogin");
		cb_AutoLogin.setChecked(bl == null ? false : bl.booleanValue());
		// The listener is attached only after the restore above, so restoring the saved state does
		// not write back to the cache.
		cb_AutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCache.put("isAutoLogin", isChecked);
			}
		});
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home: {
			finish(); // 关闭当前窗口
		}
			break;

		}// end switch
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_UserMgr: { // 用户管理
			gotoActivity(UsersManage.class);
		}
			break;

		case R.id.btn_Printer: { // 打印机设置
			gotoActivity(PrinterActivity.class);
		}
			break;

		case R.id.btn_Share: { // 分享好友
			gotoActivity(ShareActivity.class);
		}
			break;
		case R.id.btn_CheckRefresh: { // 检测更新
			// The indicator is hidden both in checkfinish and in the handler.
			showProgress("正在检测...");
			mVersionMgr.autoChecked();
		}
			break;
		case R.id.btn_About: { // 关于我们
			gotoActivity(AboutActivity.class);
		}
			break;
		case R.id.btn_ReleaseLogin: { // 注销帐号
			releaseLogin();
		}
			break;
		}// end switch
	}

	private void releaseLogin() {
		// 注销后将清空账号信息，是否确定
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("注销后将清空账号信息,是否确定?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Unchecking fires the listener above, which also stores isAutoLogin as false.
				cb_AutoLogin.setChecked(false);
				// Account fields are overwritten with empty strings, not removed from the cache.
				mCache.put("UserCode", "");
				mCache.put("Password", "");
				mCache.put("UserName", "");
				mCache.put("ClientCode", "");
				mCache.put("ClientName", "");

				// 回到登录页面并关闭当前页面
				Intent intent = new Intent();
				intent.setClass(SystemSettings.this, LoginActivity.class);
				// If LoginActivity is already in the task, the activities above it are cleared and
				// that instance receives the intent instead of a new one being started.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}).setNegativeButton("取消", null);
		builder.create().show();
	}

	@SuppressLint("HandlerLeak")
	Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 1:
				showToast("检测更新失败!");
				break;
			case 2:
				showToast("已经是最新版本!");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * flag 0 sends message 1 (check failed) and flag 1 sends message 2 (already up to date); any
	 * other flag only hides the progress indicator. Posting through the handler runs the toast on
	 * the handler's thread, whichever thread calls this method.
	 */
	@Override
	public void checkfinish(int flag) {
		hideProgress();
		if (flag == 0) // 检测失败
			mHanlder.sendEmptyMessage(1);
		else if (flag == 1)
			mHanlder.sendEmptyMessage(2); // 已经是最新版本
	}
}
