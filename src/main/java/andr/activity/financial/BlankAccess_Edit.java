/*
 * Edits one record with a transfer-out account, a transfer-in account, an amount, a date, a
 * handler and a remark, all held in BABean. BABean is either the bean passed in under the
 * "BlankAccessBean" extra or a fresh bean when the screen is opened for adding. Accounts and the
 * handler are chosen in separate list screens and come back through onActivityResult, and the date
 * comes from a date picker. Text fields are read only when saving. Saving validates the bean and
 * calls updateBlankAccess, and deleting calls deleteBlankAccess; both finish with result -1 so the
 * caller can reload.
 */
package andr.activity.financial;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.StaffFile_List;
import andr.bean.B_StaffBean;
import andr.bean.F_BlankAccessBean;
import andr.bean.F_CapitalBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.ToolUtil;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
 * @ClassName: BlankAccess_Edit
 * @Description: 存取账维护
 */
public class BlankAccess_Edit extends BaseActivity {
	/**
	 * Shared state for the whole screen: every chooser result and the date listener write into it,
	 * and save and delete read from it. After setViewInfo it is never null.
	 */
	F_BlankAccessBean BABean;
	TextView tv_Acoutid, tv_Acinid, tv_Billdate, tv_Empid;
	/**
	 * Used only to show BILLDATE; the bean itself keeps the date as epoch milliseconds.
	 */
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_blank_access_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Read before the views are set up; it is null when the screen is opened for adding.
		BABean = (F_BlankAccessBean) getSerializable("BlankAccessBean");
		initView();
		// Must run after initView, because it writes into the TextViews that initView looks up.
		setViewInfo();
	}

	void initView() {
		tv_Acoutid = (TextView) findViewById(R.id.tv_Acoutid);
		tv_Acinid = (TextView) findViewById(R.id.tv_Acinid);
		tv_Billdate = (TextView) findViewById(R.id.tv_Billdate);
		tv_Empid = (TextView) findViewById(R.id.tv_Empid);
	}

	void setViewInfo() {
		// A new bean has no BILLID to delete, so the delete button is hidden.
		if (BABean == null) {
			BABean = new F_BlankAccessBean();
			findViewById(R.id.btn_del).setVisibility(View.GONE);
		} else {
			((EditText) findViewById(R.id.edt_Manualid))
					.setText(BABean.MANUALID);
			// The label shows the account name with ToolUtil.getShortNO of its code in
			// parentheses; the ACOUTID that is sent on save is not shown.
			tv_Acoutid.setText(BABean.ACOUTNAME + "("
					+ ToolUtil.getShortNO(BABean.ACOUTCODE) + ")");
			tv_Acinid.setText(BABean.ACINNAME + "("
					+ ToolUtil.getShortNO(BABean.ANINCODE) + ")");
			((EditText) findViewById(R.id.edt_Money)).setText(BABean.MONEY
					+ "");
			// Zero marks "no date yet", so the field is left blank and the save check will ask for
			// a date.
			if (BABean.BILLDATE != 0) {
				tv_Billdate.setText(dateFmt
						.format(new Date(BABean.BILLDATE)));
			}
			tv_Empid.setText(BABean.EMPNAME);
			((EditText) findViewById(R.id.edt_Remark))
					.setText(BABean.REMARK);
		}
	}

	/**
	 * @Title: requestUpdateCapital
	 * @Description: 校验并提交
	 * @return void 返回类型
	 */
	void requestUpdateCapital() {
		// 手工单号：非空
		BABean.MANUALID = getTextFromEditText(R.id.edt_Manualid);
		// Checks run in field order, and the first failing check shows a toast and returns, so no
		// request is sent until every check passes.
		if (BABean.MANUALID.equals("")) {
			showToast("手工单号不能空！");
			return;
		}
		if (BABean.ACOUTID.equals("")) {
			showToast("请选择转出账户！");
			return;
		}
		if (BABean.ACINID.equals("")) {
			showToast("请选择转入账户！");
			return;
		}
		BABean.MONEY = this
				.getDoubleFromView((EditText) findViewById(R.id.edt_Money));
		// Rejects zero as well as negative amounts.
		if (BABean.MONEY <= 0) {
			showToast("请输入存取金额！");
			return;
		}
		if (BABean.BILLDATE == 0) {
			showToast("请设置日期！");
			return;
		}
		if (BABean.EMPID.equals("")) {
			showToast("请选择经手人！");
			return;
		}
		// The remark is optional, so it is stored without any check.
		BABean.REMARK = getTextFromEditText(R.id.edt_Remark);
		showProgress();
		app.mAsyncHttpServer.updateBlankAccess(BABean, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content,
					boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					// An empty BILLID marks a record opened for adding, so the toast reports an
					// add rather than an edit.
					if (BABean.BILLID.equals("")) {
						showToast("新增成功！");
					} else {
						showToast("修改成功！");
					}
					// -1 equals RESULT_OK, which the list screen checks before it refreshes.
					setResult(RESULT_OK);
					finish();
				} else {
					// On a reported failure the screen stays open and keeps the entered values.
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

	/**
	 * @Title: requestDelete
	 * @Description: 删除
	 * @return void 返回类型
	 */
	void requestDelete() {
		showProgress();
		// Sends only BILLID; the delete button is visible only for records that were passed in.
		app.mAsyncHttpServer.deleteBlankAccess(BABean.BILLID,
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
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
					public void onFailure(HttpBean httpBean) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	// 初始化 actionbar 菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_1, 0, "保存").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // actionbar保存及返回事件判断
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestUpdateCapital();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			// Deletion runs only after the user confirms in the dialog.
			showSureDialog(new BaseInterface.DialogCallBack() {

				@Override
				public void callBack() {
					requestDelete();
				}
			}, "", "是否删除该笔存取账？");
			break;
		case R.id.ll_Acoutid:// 转出账户ID
			// Opens the account list in choose mode; the picked account comes back to
			// onActivityResult under FLAG_CHOSE_OUT.
			Intent intent = new Intent(BlankAccess_Edit.this,
					CapitalAccount_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, FLAG_CHOSE_OUT);
			break;
		case R.id.ll_Acinid:// 转入账户ID
			Intent intent1 = new Intent(BlankAccess_Edit.this,
					CapitalAccount_List.class);
			intent1.putExtra("isChose", true);
			startActivityForResult(intent1, FLAG_CHOSE_IN);
			break;
		case R.id.ll_Billdate:// 设置日期
			showDateDialog();
			break;
		case R.id.ll_Empid:// 经手人
			Intent intent3 = new Intent(BlankAccess_Edit.this,
					StaffFile_List.class);
			intent3.putExtra("isChose", true);
			// 124 is the request code that onActivityResult matches for the handler chooser.
			startActivityForResult(intent3, 124);
			break;
		default:
			break;
		}
	}

	/**
	 * Request codes that tell onActivityResult which account slot the picked account fills.
	 */
	final int FLAG_CHOSE_OUT = 1221, FLAG_CHOSE_IN = 1222;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FLAG_CHOSE_OUT && resultCode == RESULT_OK) {
			F_CapitalBean bean = (F_CapitalBean) data
					.getSerializableExtra("CapitalBean");
			// The same account cannot be on both sides. If ACINID is "A1" and "A1" is picked as
			// the out account, a toast is shown and the previous ACOUTID stays.
			if (bean.ID.equals(BABean.ACINID)) {
				showToast("转出账户不能与转入账户相同！");
				return;
			}
			BABean.ACOUTID = bean.ID;
			tv_Acoutid.setText(bean.NAME + "(" + ToolUtil.getShortNO(bean.CODE) + ")");
		} else if (requestCode == FLAG_CHOSE_IN && resultCode == RESULT_OK) {
			F_CapitalBean bean = (F_CapitalBean) data
					.getSerializableExtra("CapitalBean");
			if (bean.ID.equals(BABean.ACOUTID)) {
				showToast("转入账户不能与转出账户相同！");
				return;
			}
			BABean.ACINID = bean.ID;
			tv_Acinid.setText(bean.NAME + "(" + ToolUtil.getShortNO(bean.CODE) + ")");
		} else if (requestCode == 124 && resultCode == RESULT_OK) {
			B_StaffBean b = (B_StaffBean) data
					.getSerializableExtra("StaffBean");
			BABean.EMPID = b.ID;
			tv_Empid.setText(b.NAME);
		}
	}

	/**
	 * @Title: showDateDialog
	 * @Description: 日期选择
	 * @return void 返回类型
	 */
	void showDateDialog() {
		if (BABean != null) {
			Calendar c = Calendar.getInstance();
			// With no date set yet, the picker opens on today.
			if (BABean.BILLDATE != 0)
				c.setTimeInMillis(BABean.BILLDATE);
			DatePickerDialog d = new DatePickerDialog(
					BlankAccess_Edit.this,
					new DateSetListener(), c.get(Calendar.YEAR), c
							.get(Calendar.MONTH), c.get(Calendar.DATE));
			d.show();
		}
	}

	/**
	 * Starts from the current moment, so BILLDATE keeps the time of day at which the date was
	 * picked. monthOfYear is zero-based, the same as Calendar.MONTH.
	 */
	class DateSetListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			BABean.BILLDATE = c.getTimeInMillis();
			tv_Billdate.setText(dateFmt.format(new Date(BABean.BILLDATE)));
		}
	}
}
