/*
 * Changes the logged-in user's password. Pressing the confirm menu item reads the old password and
 * the new one typed twice, checks the new entries, and sends MD5 hashes of the old and new
 * passwords with the company and user IDs. The screen closes only when the server reports success.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.MD5;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

/** 修改密码 */
public class AlterPwd extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_alterpwd);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_0, 0, "确定").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_0) {
			requestAlterPwd();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		v.getId();

	}
	
	void requestAlterPwd(){
		
		String oldpassword = getTextFromEditText(R.id.edt_oldpassword);
		String newpassword1 = getTextFromEditText(R.id.edt_newpassword1);
		String newpassword2 = getTextFromEditText(R.id.edt_newpassword2);
		
		// Only the new password fields must be non-empty; an empty old password is still hashed
		// and sent.
		if(newpassword1.equals("") || newpassword2.equals("")){
			showToast("密码不能为空!");
			return;
		}
		
		// The two new entries must be equal as returned by getTextFromEditText, or nothing is
		// sent.
		if(!newpassword1.equals(newpassword2)){
			showToast("密码不一致!");
			return;
		}
		
		showProgress();
		// The request carries only the MD5 hashes of the passwords, never the typed text; on
		// failure the screen stays open for another attempt.
		app.mAsyncHttpServer.alterPwd(app.loginBean.CompanyID, app.loginBean.UserID, MD5.getMD5(oldpassword), MD5.getMD5(newpassword1), 1, new AsyncHandler(this) {
			
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					showToast("修改成功！");
					finish();
				}else{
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
