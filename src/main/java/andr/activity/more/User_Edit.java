/*
 * Edits an existing user passed in as the AccountBean extra, together with an isStop flag that
 * defaults to false. The user code is only shown, while the name, admin flag and stopped flag can
 * be changed. Saving requires a non-empty name and sends the three values with the account's
 * USERID and the session's company ID. Success closes with RESULT_OK; failure shows a toast and
 * keeps the form.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.AccountBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class User_Edit extends BaseActivity implements View.OnClickListener {
	AccountBean account;
	CheckBox cb_IsAdmin,cb_IsStop;
	boolean isStop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_user_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		account = (AccountBean) getIntent().getSerializableExtra("AccountBean");
		// Stopped state comes from its own extra, not from the AccountBean; a missing extra reads
		// as not stopped.
		isStop = getIntent().getBooleanExtra("isStop", false);
		initView();
	}

	/**
	 * The AccountBean extra must be present, since its fields are read here without a check.
	 */
	public void initView() {
		((TextView) findViewById(R.id.tv_UserCode)).setText(account.USERCODE);
		((EditText) findViewById(R.id.edt_UserName)).setText(account.USERNAME);
		cb_IsAdmin = (CheckBox) findViewById(R.id.cb_IsAdmin);
		cb_IsAdmin.setChecked(account.ISADMIN);
		cb_IsStop = (CheckBox) findViewById(R.id.cb_IsStop);
		cb_IsStop.setChecked(isStop);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_0, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_0) {
			requestUpdateUser();
		} else if (id == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	void requestUpdateUser() {
		String UserName = getTextFromEditText(R.id.edt_UserName);
		// Only the name is validated; both check boxes are sent as they stand.
		if (UserName.equals("")) {
			showToast("用户姓名不能空！");
			return;
		}
		boolean IsAdmin = cb_IsAdmin.isChecked();
		boolean IsStop = cb_IsStop.isChecked();

		showProgress();
		app.mAsyncHttpServer.updateUser(app.loginBean.CompanyID, account.USERID, UserName, IsAdmin, IsStop,
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						// When isSuccess is false the server answered but refused; its message is
						// shown and the screen stays open.
						if (isSuccess) {
							showToast("修改成功！");
							setResult(RESULT_OK);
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
