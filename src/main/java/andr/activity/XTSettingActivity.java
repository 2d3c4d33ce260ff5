/*
 * Runs the settings screen. Each header row folds or unfolds its own panel and swaps that panel's
 * arrow icon. Item rows open other screens. The auto-login checkbox is saved to ACache under
 * "isAutoLogin" on every change. An update check goes through VersionManager, which reports to
 * checkfinish, which forwards a code to mHanlder for the toast. Logout asks for confirmation,
 * blanks the stored account fields and goes back to LoginActivity.
 */
package andr.activity;

import andr.activity.more.AboutActivity;
import andr.activity.more.AdviceFeedbackActivity;
import andr.activity.more.PrinterActivity;
import andr.activity.more.ShareActivity;
import andr.activity.more.User_Add;
import andr.activity.more.UsersManage;
import andr.activity.report.VR_QueryIntegralBalance;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.invoicing.R;

public class XTSettingActivity extends BaseActivity implements View.OnClickListener, VersionManager.CallBack
{

	/**
	 * Header rows. Clicking one toggles the ll_ panel with the same suffix.
	 */
	private RelativeLayout rl_accountkey, rl_onlinepay, rl_help, rl_other, rl_accountinfo;

	/**
	 * Collapsible panels toggled by the header rows. ll_isautologin is the whole auto-login row,
	 * so a tap anywhere on it flips the checkbox.
	 */
	private LinearLayout ll_accountkey, ll_onlinepay, ll_help, ll_other, ll_accountinfo,ll_isautologin;

	private TextView tv_addaccount, tv_accountmanage, tv_alteraccountpwd, tv_onlinepay, tv_huikuan, tv_problem, tv_videostudy, tv_dpmanage,
			tv_story, tv_yxmanage, tv_printsetting, tv_share, tv_agreement, tv_checkupdate, tv_aboutzhixun,
			tv_userinfo, tv_cancellogin;

	/**
	 * Arrow icons that track their panel: ic_fold_n while the panel is GONE, ic_fold_s otherwise.
	 */
	private ImageView iv_accountkey, iv_onlinepay, iv_help, iv_other, iv_accountinfo;

	/**
	 * Built with this activity as the CallBack, so check results come back through checkfinish.
	 */
	VersionManager mVersionMgr;
	
	CheckBox cb_AutoLogin;
	/**
	 * Cache taken from the application context. It holds isAutoLogin and the account fields that
	 * logout overwrites.
	 */
	ACache mCache;

	/**
	 * Turns update-check results into toasts: what 1 means the check failed and what 2 means
	 * already up to date. Any other code only hides the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHanlder = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			hideProgress();
			switch (msg.what)
			{
			case 1:
				showToast("检测更新失败!");
				break;
			case 2:
				showToast("已经是最新版本!");
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xtsetting);
		initView();

		// The second argument registers this activity as the receiver of checkfinish.
		mVersionMgr = new VersionManager(this, this, MData.HttpUpdate);
		mCache = ACache.get(this.getApplicationContext());
		
		cb_AutoLogin = (CheckBox) findViewById(R.id.cb_AutoLogin);
		// The value is null when nothing has been saved yet, and null is shown as unchecked. The
		// cast expects a Boolean, which is what the listener below stores.
		Boolean isAutoLogin = (Boolean) mCache.getAsObject("isAutoLogin");
		cb_AutoLogin.setChecked(isAutoLogin == null ? false : isAutoLogin);
    	// Attached after the initial setChecked, so restoring the saved state does not write it
    	// back. Every later change is saved at once, whether it comes from a tap, the row click or
    	// logout.
    	cb_AutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCache.put("isAutoLogin", isChecked);
			}
		});

	}

	/**
	 * 初始控件
	 */
	public void initView()
	{
		// Must run after setContentView, since findViewById only finds views in the inflated
		// layout.
		rl_accountkey = (RelativeLayout) findViewById(R.id.rl_accountkey);
		rl_onlinepay = (RelativeLayout) findViewById(R.id.rl_onlinepay);
		rl_help = (RelativeLayout) findViewById(R.id.rl_help);
		rl_other = (RelativeLayout) findViewById(R.id.rl_other);
		rl_accountinfo = (RelativeLayout) findViewById(R.id.rl_accountinfo);

		ll_accountkey = (LinearLayout) findViewById(R.id.ll_accountkey);
		ll_onlinepay = (LinearLayout) findViewById(R.id.ll_onlinepay);
		ll_help = (LinearLayout) findViewById(R.id.ll_help);
		ll_other = (LinearLayout) findViewById(R.id.ll_other);
		ll_accountinfo = (LinearLayout) findViewById(R.id.ll_accountinfo);

		iv_accountkey = (ImageView) findViewById(R.id.iv_accountkey);
		iv_onlinepay = (ImageView) findViewById(R.id.iv_onlinepay);
		iv_help = (ImageView) findViewById(R.id.iv_help);
		iv_other = (ImageView) findViewById(R.id.iv_other);
		iv_accountinfo = (ImageView) findViewById(R.id.iv_accountinfo);

		tv_addaccount = (TextView) findViewById(R.id.tv_addaccount);
		tv_accountmanage = (TextView) findViewById(R.id.tv_accountmanage);
		tv_alteraccountpwd = (TextView) findViewById(R.id.tv_alteraccountpwd);
		tv_onlinepay = (TextView) findViewById(R.id.tv_onlinepay);
		tv_huikuan = (TextView) findViewById(R.id.tv_huikuan);
		tv_problem = (TextView) findViewById(R.id.tv_problem);
		tv_videostudy = (TextView) findViewById(R.id.tv_videostudy);
		tv_dpmanage = (TextView) findViewById(R.id.tv_dpmanage);
		tv_story = (TextView) findViewById(R.id.tv_story);
		tv_yxmanage = (TextView) findViewById(R.id.tv_yxmanage);
		tv_printsetting = (TextView) findViewById(R.id.tv_printsetting);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_checkupdate = (TextView) findViewById(R.id.tv_checkupdate);
		tv_aboutzhixun = (TextView) findViewById(R.id.tv_aboutzhixun);
		tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
		tv_cancellogin = (TextView) findViewById(R.id.tv_cancellogin);

		rl_accountkey.setOnClickListener(this);
		rl_onlinepay.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_other.setOnClickListener(this);
		rl_accountinfo.setOnClickListener(this);

		tv_addaccount.setOnClickListener(this);
		tv_accountmanage.setOnClickListener(this);
		tv_alteraccountpwd.setOnClickListener(this);
		tv_onlinepay.setOnClickListener(this);
		tv_huikuan.setOnClickListener(this);
		tv_problem.setOnClickListener(this);
		tv_videostudy.setOnClickListener(this);
		tv_dpmanage.setOnClickListener(this);
		tv_story.setOnClickListener(this);
		tv_yxmanage.setOnClickListener(this);
		tv_printsetting.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		tv_checkupdate.setOnClickListener(this);
		tv_aboutzhixun.setOnClickListener(this);
		tv_userinfo.setOnClickListener(this);
		tv_cancellogin.setOnClickListener(this);
		
		ll_isautologin = (LinearLayout) findViewById(R.id.ll_isautologin);
		ll_isautologin.setOnClickListener(this);

	}

	@Override
	public void onClick(View view)
	{
		// Header ids toggle panels, item ids open screens, and the remaining ids handle update
		// check, auto-login and logout. Ids not listed do nothing.
		switch (view.getId())
		{
		case R.id.rl_accountkey:
			// Only GONE becomes VISIBLE; VISIBLE or INVISIBLE becomes GONE. The icon is then
			// chosen from the new state, so a header starting GONE ends up VISIBLE with ic_fold_s.
			ll_accountkey.setVisibility(ll_accountkey.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			if (ll_accountkey.getVisibility() == View.GONE)
			{
				iv_accountkey.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_n));
			}
			else
			{
				iv_accountkey.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_s));
			}
			break;
		case R.id.tv_addaccount:
			gotoActivity(User_Add.class);
			break;
		case R.id.tv_accountmanage:
			gotoActivity(UsersManage.class);
			break;
		case R.id.rl_onlinepay:
			ll_onlinepay.setVisibility(ll_onlinepay.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			if (ll_onlinepay.getVisibility() == View.GONE)
			{
				iv_onlinepay.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_n));
			}
			else
			{
				iv_onlinepay.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_s));
			}
			break;
		case R.id.rl_help:
			ll_help.setVisibility(ll_help.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			if (ll_help.getVisibility() == View.GONE)
			{
				iv_help.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_n));
			}
			else
			{
				iv_help.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_s));
			}
			break;
		case R.id.rl_other:
			ll_other.setVisibility(ll_other.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			if (ll_other.getVisibility() == View.GONE)
			{
				iv_other.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_n));
			}
			else
			{
				iv_other.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_s));
			}
			break;
		case R.id.tv_printsetting:
			gotoActivity(PrinterActivity.class);
			break;
		case R.id.tv_share:
			gotoActivity(ShareActivity.class);
			break;
		case R.id.tv_agreement:
			gotoActivity(AdviceFeedbackActivity.class);
			break;
		case R.id.tv_checkupdate:// 检测更新
			// The progress dialog shown here is hidden again in checkfinish and in mHanlder.
			showProgress("正在检测...");
			mVersionMgr.autoChecked();
			break;

		case R.id.tv_aboutzhixun:
			gotoActivity(AboutActivity.class);
			break;

		case R.id.rl_accountinfo:

			ll_accountinfo.setVisibility(ll_accountinfo.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			if (ll_accountinfo.getVisibility() == View.GONE)
			{
				iv_accountinfo.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_n));
			}
			else
			{
				iv_accountinfo.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_s));
			}
			break;

		case R.id.tv_userinfo:
			gotoActivity(VR_QueryIntegralBalance.class);
			break;
		case R.id.ll_isautologin:
			// Flipping the checkbox fires its change listener, so the row tap is saved just like a
			// direct tap on the box.
			cb_AutoLogin.setChecked(!cb_AutoLogin.isChecked());
			break;
		case R.id.tv_cancellogin:
			// Nothing is cleared until the user confirms in the dialog.
			releaseLogin();
			break;
		}
	}

	/**
	 * Maps the VersionManager flag to a handler code. Flag 0 sends 1 ("check failed" toast) and
	 * flag 1 sends 2 ("already latest" toast). Any other flag only hides the progress dialog and
	 * shows no toast.
	 */
	@Override
	public void checkfinish(int flag)
	{
		hideProgress();
		if (flag == 0)
		{
			mHanlder.sendEmptyMessage(1);
		}
		else if (flag == 1)
		{
			mHanlder.sendEmptyMessage(2);
		}
	}

	private void releaseLogin()
	{
		// Builds a confirm dialog. Only the positive button clears the account.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("注销后将清空账号信息,是否确定?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Unchecking fires the checkbox listener, which stores false under isAutoLogin
				// before the account fields are blanked.
				cb_AutoLogin.setChecked(false);
				// Each field is overwritten with an empty string rather than removed, so later
				// reads of these keys return "" instead of null.
				mCache.put("UserCode", "");
				mCache.put("Password", "");
				mCache.put("UserName", "");
				mCache.put("ClientCode", "");
				mCache.put("ClientName", "");
				Intent intent = new Intent();
				intent.setClass(XTSettingActivity.this, LoginActivity.class);
				// If LoginActivity is already in the task, CLEAR_TOP closes the screens above it
				// and SINGLE_TOP hands this intent to that instance instead of creating a new one.
				// finish then closes this settings screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}).setNegativeButton("取消", null);
		builder.create().show();
	}

}
