/*
 * Lets the logged-in user send a titled feedback message. The title is copied into a field on
 * every edit, and the content is read from its box when the submit menu item is pressed.
 * requestAdvice then sends both along with the company ID, user ID and app version name. A
 * successful reply sets RESULT_OK and closes the screen; any other outcome keeps the screen open
 * and shows a toast.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

/**
 * 反馈建议
 * */
public class AdviceFeedbackActivity extends BaseActivity implements
	View.OnClickListener {
	
	EditText edt0,edt1;		// 标题Edt;内容Edt
	TextView tv1;			//内容字数TV
	/**
	 * title is kept current by the edt0 watcher, so it stays null until the title box is first
	 * edited; remark is filled only at submit time.
	 */
	String title,remark,VarsionText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_advicefeeback);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		tv1=(TextView) findViewById(R.id.tv1);
		
		edt0=(EditText) findViewById(R.id.edt0);
		edt0.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				title=s.toString();
			}
		});
		
		edt1=(EditText) findViewById(R.id.edt1);
		edt1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100) });//限制100字
		edt1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the current length against the 100-character cap; for example,
				// 37 characters gives "37/100字".
				tv1.setText(String.format("%d/100字", s.length()));
			}
		});
		
		VarsionText=getVersionName();	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_0, 0, "提交").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// menu_0 is the submit item added in onCreateOptionsMenu; the home arrow simply closes the
		// screen.
		if (id == R.id.menu_0) {
			requestAdvice();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	void requestAdvice() {
		
		// A title made only of spaces is rejected because it is trimmed. The content check below
		// compares untrimmed text, so content made only of whitespace is sent.
		if(title == null || title.trim().equals("")){
			showToast("标题不能为空!");
			return ;
		}
		remark=edt1.getText().toString();
		
		if(remark.equals("")){
			showToast("内容不能为空!");
			return ;
		}

		String Companyid = app.loginBean.CompanyID;
		String writer=app.loginBean.UserID;
		String versiontext=getVersionName();

		showProgress();
		app.mAsyncHttpServer.adviceFeedback(Companyid, title, remark, writer,versiontext,
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						
						hideProgress();
						// isSuccess comes from the server reply. A false flag shows the server's
						// message and leaves the typed text in place for another try.
						if (isSuccess) {
							showToast("反馈成功,感谢您的留言!");
							setResult(RESULT_OK);
							finish();
						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean b) {
						// Request failures get a generic retry message; both callbacks hide the
						// progress shown before the request.
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}
	/**
	 * 得到版本号
	 */
	String getVersionName()
	{
		// Stays the empty string when the package lookup throws, and the exception is only
		// printed.
		String versionName="";
		try {
			PackageManager mgr=this.getPackageManager();
			PackageInfo info=mgr.getPackageInfo(getPackageName(), 0);
			versionName=info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
