/*
 * Edits one capital account, or creates one when no bean was passed. onCreate reads the optional
 * "CapitalBean" extra, initView binds the date label and the stop checkbox, and setViewInfo either
 * fills the form or makes a blank bean. After that the bean is never null, and the checkbox
 * listener, the date picker and the save request all write into that same object. Saving reads the
 * form fields in order, checks each one, and sends the bean to the server. Delete is offered only
 * for an existing account and asks for confirmation first.
 */
package andr.activity.financial;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.bean.F_CapitalBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 新增资金账户，编辑资金账户
 * */
public class CapitalAccount_Edit extends BaseActivity {

	/**
	 * Shared by the form, the date picker and both requests; after setViewInfo it is a passed-in
	 * account or a blank one.
	 */
	F_CapitalBean capitalBean;

	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
	TextView tv_FirstDate;
	CheckBox cb_Isstop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_capital_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Null when the screen is opened to add an account; setViewInfo uses that to choose
		// between add and edit.
		capitalBean = (F_CapitalBean) getSerializable("CapitalBean");

		// initView must run first: setViewInfo writes into tv_FirstDate and cb_Isstop, which
		// initView looks up.
		initView();
		setViewInfo();
	}

	void initView() {
		tv_FirstDate = (TextView) findViewById(R.id.tv_FirstDate);
		cb_Isstop = (CheckBox) findViewById(R.id.cb_Isstop);
		cb_Isstop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes straight into the bean, so a toggle counts even if the user leaves
				// without saving; it only fires after setViewInfo has made the bean non-null.
				capitalBean.ISSTOP = isChecked;
			}
		});
	}

	void setViewInfo() {
		if (capitalBean == null) {
			capitalBean = new F_CapitalBean();
			// A new account has nothing to delete, so the delete button is hidden and
			// requestDelete cannot be reached.
			findViewById(R.id.btn_del).setVisibility(View.GONE);
		} else {
			((EditText) findViewById(R.id.edt_Code)).setText(capitalBean.CODE);
			((EditText) findViewById(R.id.edt_Name)).setText(capitalBean.NAME);
			((EditText) findViewById(R.id.edt_FirstMoney)).setText(capitalBean.FIRSTMONEY + "");
			// Zero means no start date yet, so the label keeps its layout text rather than showing
			// the 1970 epoch day.
			if (capitalBean.FIRSTDATE != 0) {
				tv_FirstDate.setText(fmt.format(new Date(capitalBean.FIRSTDATE)));
			}
			((EditText) findViewById(R.id.edt_BlankNo)).setText(capitalBean.BLANKNO);
			((EditText) findViewById(R.id.edt_BlankUser)).setText(capitalBean.BLANKUSER);
			((EditText) findViewById(R.id.edt_BlankName)).setText(capitalBean.BLANKNAME);
			((EditText) findViewById(R.id.edt_Remark)).setText(capitalBean.REMARK);

			// Setting the box here fires the listener, which writes the same value back into the
			// bean.
			cb_Isstop.setChecked(capitalBean.ISSTOP);
		}
	}

	/**
	 * Checks the fields one by one and stops at the first empty one with a toast, so fields
	 * checked earlier are already copied into the bean. The remark is optional. The start money is
	 * never checked, and the start date is only checked, because the date picker is the only place
	 * that sets it.
	 */
	void requestUpdateCapital() {
		capitalBean.NAME = getTextFromEditText(R.id.edt_Name);
		if (capitalBean.NAME.equals("")) {
			showToast("姓名不能空！");
			return;
		}
		capitalBean.CODE = getTextFromEditText(R.id.edt_Code);
		if (capitalBean.CODE.equals("")) {
			showToast("卡号不能空！");
			return;
		}
		capitalBean.FIRSTMONEY = getDoubleFromView((EditText) findViewById(R.id.edt_FirstMoney));
		if (capitalBean.FIRSTDATE == 0) {
			showToast("请设置启用日期！");
			return;
		}
		capitalBean.BLANKNO = getTextFromEditText(R.id.edt_BlankNo);
		if (capitalBean.BLANKNO.equals("")) {
			showToast("请填写银行卡号！");
			return;
		}
		capitalBean.BLANKUSER = getTextFromEditText(R.id.edt_BlankUser);
		if (capitalBean.BLANKUSER.equals("")) {
			showToast("请填写开卡人！");
			return;
		}
		capitalBean.BLANKNAME = getTextFromEditText(R.id.edt_BlankName);
		if (capitalBean.BLANKNAME.equals("")) {
			showToast("请填写银行名称！");
			return;
		}
		capitalBean.REMARK = ((EditText) findViewById(R.id.edt_Remark)).getText().toString();

		showProgress();
		app.mAsyncHttpServer.updateCapitalAccount(capitalBean, new AsyncHandler(this) {

			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					// An empty ID is taken to mean the account was new, so the toast says it was
					// added; any other ID means an edit.
					if (capitalBean.ID.equals("")) {
						showToast("新增成功！");
					} else {
						showToast("修改成功！");
					}
					// RESULT_OK lets the calling screen know the account changed.
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(message);
				}
			}

			@Override
			public void onFailure(HttpBean bean) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}

	void requestDelete() {
		showProgress();
		// Only reachable for an existing account, so capitalBean.ID comes from the server data.
		app.mAsyncHttpServer.deleteCapitalAccount(capitalBean.ID, new AsyncHandler(this) {

			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					showToast("删除成功！");
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(message);
				}
			}

			@Override
			public void onFailure(HttpBean bean) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item1 = menu.add(0, R.id.menu_1, 0, "保存");
		item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_1:
				requestUpdateCapital();
				break;
			case android.R.id.home:
				finish();
				break;

			default:
				break;
		}
		// Always passes on to the base class, even after handling the item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_FirstDate:
				showDateDialog();
				break;
			case R.id.btn_del:
				// Deletion runs only after the user confirms in the dialog.
				showSureDialog(new BaseInterface.DialogCallBack() {

					@Override
					public void callBack() {
						requestDelete();
					}
				}, "", "是否删除该资金账户？");
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	void showDateDialog() {
		if (capitalBean == null) {
			return;
		}
		Calendar c = Calendar.getInstance();
		// With no start date saved, the picker opens on today.
		if (capitalBean.FIRSTDATE != 0) {
			c.setTimeInMillis(capitalBean.FIRSTDATE);
		}
		DatePickerDialog d = new DatePickerDialog(CapitalAccount_Edit.this, new DateSetListener(),
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.show();
	}

	/**
	 * The picker's monthOfYear is zero-based like Calendar.MONTH, so it is stored as given (March
	 * arrives as 2). The Calendar starts from now, so the saved millis carry the current time of
	 * day along with the picked date.
	 */
	class DateSetListener implements DatePickerDialog.OnDateSetListener {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			capitalBean.FIRSTDATE = c.getTimeInMillis();
			tv_FirstDate.setText(fmt.format(new Date(capitalBean.FIRSTDATE)));
		}
	}
}
