/*
 * Edits an existing supplier passed in the "SupplierBean" extra, or creates one when the extra is
 * absent, in which case the delete button is hidden. The stop checkbox writes straight into the
 * bean. The other fields are copied from the form only when saving. Saving checks the required
 * fields in a fixed order, then calls addSupply if the ID is empty and alterSupply otherwise. A
 * successful save or delete sets RESULT_OK and closes, which lets the list screen reload.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.bean.B_SupplierBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class Supplier_Edit extends BaseActivity {
	CheckBox cb_Isstop;
	B_SupplierBean spBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_supply_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 显示返回键

		// This may be null, which setViewInfo treats as creating a new supplier.
		spBean = (B_SupplierBean) getSerializable("SupplierBean");

		// initView must run first, because setViewInfo calls setChecked on cb_Isstop.
		initView();
		setViewInfo();
	}

	void initView() {
		cb_Isstop = (CheckBox) findViewById(R.id.cb_Isstop);
		cb_Isstop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This writes straight into spBean. setViewInfo has already replaced a null bean,
				// so spBean exists by the time the user can tap.
				spBean.ISSTOP = isChecked;
			}
		});
	}

	void setViewInfo() {
		if (spBean == null) {
			spBean = new B_SupplierBean();
			// A new bean has no server record to delete, so the delete button is hidden.
			findViewById(R.id.btn_del).setVisibility(View.GONE);
		} else {
			((EditText) findViewById(R.id.edt_Name)).setText(spBean.NAME);
			((EditText) findViewById(R.id.edt_Code)).setText(spBean.CODE);
			((EditText) findViewById(R.id.edt_Linkerphoneno)).setText(spBean.LINKERPHONENO);
			((EditText) findViewById(R.id.edt_Linker)).setText(spBean.LINKER);
			((EditText) findViewById(R.id.edt_Address)).setText(spBean.ADDRESS);
			((EditText) findViewById(R.id.edt_Fax)).setText(spBean.FAX);
			((EditText) findViewById(R.id.edt_Email)).setText(spBean.EMAIL);
			((EditText) findViewById(R.id.edt_Tel)).setText(spBean.TEL);
			((EditText) findViewById(R.id.edt_Phoneno)).setText(spBean.PHONENO);
			((EditText) findViewById(R.id.edt_Qq)).setText(spBean.QQ);
			((EditText) findViewById(R.id.edt_Weixin)).setText(spBean.WEIXIN);
			((EditText) findViewById(R.id.edt_Remark)).setText(spBean.REMARK);

			// Setting this fires the listener above, which writes the same value back into spBean.
			cb_Isstop.setChecked(spBean.ISSTOP);
		}
	}

	void requestUpdateSupply() {
		// Checks run in a fixed order: name, code, contact phone, contact, address. The first
		// empty field shows its toast and returns before any request. Fields checked before it
		// have already been copied into spBean.
		spBean.NAME = getTextFromEditText(R.id.edt_Name);
		if (spBean.NAME.equals("")) {
			showToast("厂商名称不能空！");
			return;
		}
		spBean.CODE = getTextFromEditText(R.id.edt_Code);
		if (spBean.CODE.equals("")) {
			showToast("厂商编号不能空！");
			return;
		}

		spBean.LINKERPHONENO = getTextFromEditText(R.id.edt_Linkerphoneno);
		if (spBean.LINKERPHONENO.equals("")) {
			showToast("联系电话不能空！");
			return;
		}
		spBean.LINKER = getTextFromEditText(R.id.edt_Linker);
		if (spBean.LINKER.equals("")) {
			showToast("联系人不能空！");
			return;
		}
		spBean.ADDRESS = getTextFromEditText(R.id.edt_Address);
		if (spBean.ADDRESS.equals("")) {
			showToast("请填写地址！");
			return;
		}
		// Fax, email, phones, QQ, WeChat and remark are optional and are copied without checks.
		spBean.FAX = ((EditText) findViewById(R.id.edt_Fax)).getText().toString();
		spBean.EMAIL = ((EditText) findViewById(R.id.edt_Email)).getText().toString();
		spBean.TEL = ((EditText) findViewById(R.id.edt_Tel)).getText().toString();
		spBean.PHONENO = ((EditText) findViewById(R.id.edt_Phoneno)).getText().toString();
		spBean.QQ = ((EditText) findViewById(R.id.edt_Qq)).getText().toString();
		spBean.WEIXIN = ((EditText) findViewById(R.id.edt_Weixin)).getText().toString();
		spBean.REMARK = ((EditText) findViewById(R.id.edt_Remark)).getText().toString();

		showProgress();
		// An empty ID means the bean was never saved, so it goes to addSupply. Otherwise
		// alterSupply sends the ID to update that record.
		if (spBean.ID.equals("")) {
			app.mAsyncHttpServer.addSupply(app.loginBean.CompanyID, spBean.CODE, spBean.NAME, spBean.LINKER, spBean.LINKERPHONENO,
					spBean.REMARK, spBean.WRITER, spBean.TEL, spBean.ADDRESS, spBean.FAX, spBean.PHONENO, spBean.EMAIL,
					spBean.QQ, spBean.WEIXIN, spBean.ISSTOP, new AsyncHandler(this) {
						@Override
						public void onSuccess(String message, String content, boolean isSuccess) {
							hideProgress();
							if (isSuccess) {
								showToast("新增成功！");
								// RESULT_OK lets the calling screen know a save happened, so it
								// can refresh.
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
		} else {
			app.mAsyncHttpServer.alterSupply(app.loginBean.CompanyID, spBean.ID, spBean.CODE, spBean.NAME, spBean.LINKER,
					spBean.LINKERPHONENO, spBean.REMARK, spBean.WRITER, spBean.ADDRESS, spBean.TEL, spBean.FAX, spBean.PHONENO,
					spBean.EMAIL, spBean.QQ, spBean.WEIXIN, spBean.ISSTOP, new AsyncHandler(this) {
						@Override
						public void onSuccess(String message, String content, boolean isSuccess) {
							hideProgress();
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

	void requestDeleteSupply() {
		showProgress();
		// This is only reached through the confirm dialog in onClick. It uses the ID of the bean
		// that was passed in.
		app.mAsyncHttpServer.deleteSupply(app.loginBean.CompanyID, spBean.ID, new AsyncHandler(this) {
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
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.menu_1, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestUpdateSupply();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			// Deletion waits for the user to confirm in the dialog.
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDeleteSupply();
				}
			}, "", "是否删除该供应商？");
			break;
		}
	}
}
