/*
 * Resets the password of a chosen account. It shows the account's code, name and admin flag along
 * with a stop flag passed by the caller. On the confirm menu item it validates the two typed
 * passwords and sends the result of MD5.getMD5 on them to the server. Success closes the screen,
 * and any failure leaves it open with a toast.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.AccountBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.MD5;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class User_UpPwd extends BaseActivity implements View.OnClickListener {
	
	AccountBean account;
	boolean isStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_user_uppwd);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示左上角返回键
		// Both values come from the starting intent, and isStop is false when the extra is absent.
		account = (AccountBean)getIntent().getSerializableExtra("AccountBean");
		isStop = getIntent().getBooleanExtra("isStop", false);
		
		initView();
	}

	public void initView(){
		((TextView) findViewById(R.id.tv_UserCode)).setText(account.USERCODE);
		((TextView) findViewById(R.id.tv_UserName)).setText(account.USERNAME);
		((CheckBox) findViewById(R.id.cb_IsAdmin)).setChecked(account.ISADMIN);
		((CheckBox) findViewById(R.id.cb_IsStop)).setChecked(isStop);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.menu_0, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_0:
			requestUpdateUserPassWord();
			break;
		case android.R.id.home://点击左上角，相当于返回键
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * 重置用户密码
	 */
	void requestUpdateUserPassWord(){
		String p1 = getTextFromEditText(R.id.edt_Password1);
		String p2 = getTextFromEditText(R.id.edt_Password2);
		// Both fields must be non-empty and equal before any request is made; "abc" and "abd", for
		// example, stop with the mismatch toast.
		if("".equals(p1) || "".equals(p2)){
			showToast("密码不能为空!");
			return;
		} else if(!p1.equals(p2)){
			showToast("密码不一致!");
			return;
		}
		
		showProgress();
		// MD5.getMD5(p1) is passed instead of the typed text; p1 and p2 are equal at this point.
		app.mAsyncHttpServer.updateUserPassWord(app.loginBean.CompanyID, account.USERID, MD5.getMD5(p1), new AsyncHandler(User_UpPwd.this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					showToast("修改成功！");
					finish();
				}else{
					// A server-side rejection shows its message and leaves the screen open with
					// the entered values for another try.
					showToast(message);
				}
			}
			
			@Override
			public void onFailure(HttpBean httpBean) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
}
