/*
 * Form for adding a user to the logged-in company. The save menu item reads code, name and
 * password, stops at the first empty one with a toast, and otherwise sends them with the admin
 * flag, the company ID and the current user's ID to the server. A successful reply closes the
 * screen with RESULT_OK and no data, while a failed one leaves the form open.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.MD5;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class User_Add extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_user_add);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
	}

	public void initView() {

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
			requestAddNewUser();
		} else if (id == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	void requestAddNewUser() {
		String UserCode = getTextFromEditText(R.id.edt_UserCode);
		// Fields are checked in the order code, name, password, so only the first empty one is
		// reported.
		if (UserCode.equals("")) {
			showToast("用户编号不能空！");
			return;
		}
		String UserName = getTextFromEditText(R.id.edt_UserName);
		if (UserName.equals("")) {
			showToast("用户姓名不能空！");
			return;
		}
		String Password = getTextFromEditText(R.id.edt_Password);
		if (Password.equals("")) {
			showToast("用户密码不能空！");
			return;
		}
		boolean IsAdmin = ((CheckBox) findViewById(R.id.cb_IsAdmin)).isChecked();

		showProgress();
		// Both IDs come from the logged-in session in app.loginBean, and the password is sent
		// through MD5.getMD5 rather than as typed.
		app.mAsyncHttpServer.addNewUser(app.loginBean.CompanyID, app.loginBean.UserID, UserCode,
				UserName, MD5.getMD5(Password), IsAdmin, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						// When isSuccess is false the server answered but refused; its own message
						// is shown and the form stays open for another try.
						if (isSuccess) {
							showToast("新增成功！");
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
