/*
 * Settings tab. It stores the auto-login choice in mCache and routes its buttons to the printer,
 * user, share and about screens. It also runs an update check through VersionManager and handles
 * logout. The update check shows a progress dialog that checkfinish, called back by
 * VersionManager, hides. Logout blanks the cached account fields and returns to LoginActivity.
 */
package andr.activity.more;

import andr.activity.BaseFragment;
import andr.activity.LoginActivity;
import andr.data.MData;
import andr.utils.VersionManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selmero.invoicing.R;

/**
 * 更多
 * */
public class MoreFragment extends BaseFragment implements View.OnClickListener,
		VersionManager.CallBack {
	private VersionManager mVersionMgr;
	CheckBox cb_AutoLogin;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once in onCreate with this fragment as the callback, so every update check
		// reports back to checkfinish.
		mVersionMgr = new VersionManager(this.mActivity, this,
				MData.HttpUpdate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		cb_AutoLogin = (CheckBox) view.findViewById(R.id.cb_AutoLogin);
		// A missing isAutoLogin entry counts as off; every later toggle is written straight back
		// to the cache.
		Boolean bl = (Boolean) mCache.getAsObject("isAutoLogin");
		cb_AutoLogin.setChecked(bl == null ? false : bl);
		cb_AutoLogin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mCache.put("isAutoLogin", isChecked);
					}
				});
		view.findViewById(R.id.btn_Printer).setOnClickListener(this);
		view.findViewById(R.id.btn_UserMgr).setOnClickListener(this);
		view.findViewById(R.id.btn_Share).setOnClickListener(this);
		view.findViewById(R.id.btn_CheckRefresh).setOnClickListener(this);
		view.findViewById(R.id.btn_About).setOnClickListener(this);
		view.findViewById(R.id.btn_ReleaseLogin).setOnClickListener(this);
		// The root view also gets this listener; its id matches no case, so taps there fall into
		// default and do nothing.
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_UserMgr:
			gotoActivity(UsersManage.class);
			break;
		case R.id.btn_Printer:
			gotoActivity(PrinterActivity.class);
			break;
		case R.id.btn_Share:
			gotoActivity(ShareActivity.class);
			break;
		case R.id.btn_CheckRefresh:
			showProgress("正在检测...");
			mVersionMgr.autoChecked();
			break;
		case R.id.btn_About:
			gotoActivity(AboutActivity.class);
			break;
		case R.id.btn_ReleaseLogin:
			releaseLogin();
			break;
		default:
			break;
		}
	}


	/**
	 * 释放登录
	 * */
	private void releaseLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("提示").setMessage("注销后将清空账号信息,是否确定?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 清空账号信息
				cb_AutoLogin.setChecked(false);
				// setChecked(false) fires the checkbox listener, storing isAutoLogin as false,
				// only if the box was checked. The account fields are overwritten with empty
				// strings rather than removed.
				mCache.put("UserCode", "");
				mCache.put("Password", "");
				mCache.put("UserName", "");
				mCache.put("ClientCode", "");
				mCache.put("ClientName", "");
				// 返回登录界面
				Intent intent = new Intent();
				// CLEAR_TOP together with SINGLE_TOP reuses a LoginActivity already in the task
				// and clears the screens above it; finishing mActivity then ends the host screen
				// as well.
				intent.setClass(mActivity, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				mActivity.finish(); // 销毁当前Activity
			}
		}).setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	public void checkfinish(int flag) { // 版本更新
		
		hideProgress();
		// Only flags 0 and 1 show a toast; any other value just hides the progress dialog.
		if(flag == 0){
			showToast("检测更新失败!");
		}else if(flag == 1){
			showToast("已经是最新版本!");
		}
	}
}
