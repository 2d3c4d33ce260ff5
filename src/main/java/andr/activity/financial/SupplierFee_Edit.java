/*
 * Edits an existing supplier payment fee bill or creates a new one, then saves or deletes it on
 * the server. The bean comes from the SupplierPayFeeBean extra; when it is absent, setViewInfo
 * creates an empty one and hides delete. Supplier, account, pay mode and handler are chosen in
 * other list screens via startActivityForResult, and onActivityResult stores IDs in spfBean and
 * names in the labels. Saving validates the form and sends the bean through updateSupplierFee.
 * Both save and delete finish with RESULT_OK so the caller can reload.
 */
package andr.activity.financial;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.baseinfo.Supplier_List;
import andr.bean.B_StaffBean;
import andr.bean.B_SupplierBean;
import andr.bean.F_CapitalBean;
import andr.bean.F_SupplierPayFeeBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.ToolUtil;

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

public class SupplierFee_Edit extends BaseActivity {

	TextView tv_Supplierid;
	TextView tv_Acid;
	TextView tv_Paymode;
	TextView tv_Empid;
	
	TextView tv_Billdate;
	CheckBox cb_Notcheckac;

	F_SupplierPayFeeBean spfBean;
	
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * onActivityResult matches these two codes, and the literals 124 and 128 used for the staff
	 * and supplier pickers, against the values passed to startActivityForResult.
	 */
	final int FLAG_CHOSE_PAYMODE =1221;
	final int FLAG_CHOSE_CAPITAL =1222;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_supply_fee_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		spfBean=(F_SupplierPayFeeBean)getSerializable("SupplierPayFeeBean");
		
		// initView runs first so the views exist. setViewInfo then makes spfBean non-null before
		// any click or checkbox change can reach it.
		initView();
		setViewInfo();
	}

	void initView() {
		tv_Supplierid=((TextView) findViewById(R.id.tv_Supplierid));
		tv_Acid=((TextView) findViewById(R.id.tv_Acid));
		tv_Paymode=((TextView) findViewById(R.id.tv_Paymode));
		tv_Billdate=((TextView) findViewById(R.id.tv_Billdate));
		tv_Empid=((TextView) findViewById(R.id.tv_Empid));
		cb_Notcheckac=((CheckBox) findViewById(R.id.cb_Notcheckac));
		
		cb_Notcheckac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setChecked in setViewInfo also fires this listener, which writes back the value
				// the bean already holds.
				spfBean.NOTCHECKAC=isChecked;
			}
		});
	}
	
	void setViewInfo() {
		if (spfBean == null) {
			spfBean=new F_SupplierPayFeeBean();
			findViewById(R.id.btn_del).setVisibility(View.GONE);
		} else {
			((EditText) findViewById(R.id.edt_Manualid)).setText(spfBean.MANUALID);
			((EditText) findViewById(R.id.edt_Itemname)).setText(spfBean.ITEMNAME);
			
			tv_Supplierid.setText(spfBean.SUPPLIERNAME);
			// Same name(short code) label format that onActivityResult uses for a newly picked
			// account.
			tv_Acid.setText(spfBean.ACNAME+"("+ToolUtil.getShortNO(spfBean.ACCODE)+")");
			tv_Paymode.setText(spfBean.PAYMODE);
			
			((EditText) findViewById(R.id.edt_Money)).setText(spfBean.MONEY+"");
			// A zero BILLDATE means no date yet; the label keeps its layout text and save refuses
			// until a date is picked.
			if (spfBean.BILLDATE!=0) {
				tv_Billdate.setText(dateFmt.format(new Date(spfBean.BILLDATE)));
			}
			tv_Empid.setText(spfBean.EMPNAME);
			
			((EditText) findViewById(R.id.edt_Remark)).setText(spfBean.REMARK);
			cb_Notcheckac.setChecked(spfBean.NOTCHECKAC);
		}
	}

	void requestUpdateSupplierFee() {
		// Checks follow form order and stop at the first failure. Edit-text values are copied into
		// spfBean as they pass, so a money of 0 stops the save after MANUALID, ITEMNAME and
		// PAYMODE were already written.
		spfBean.MANUALID=getTextFromEditText(R.id.edt_Manualid);
		if (spfBean.MANUALID.equals("")) {
			showToast("手工单号不能空！");
			return;
		}
		spfBean.ITEMNAME=getTextFromEditText(R.id.edt_Itemname);
		if (spfBean.ITEMNAME.equals("")) {
			showToast("费用名称不能空！");
			return;
		}
		if (spfBean.SUPPLIERID.equals("")) {
			showToast("请选择供应厂商！");
			return;
		}
		if (spfBean.ACID.equals("")) {
			showToast("请选择付款账户！");
			return;
		}
		// The picker result sets only the label, so pay mode enters the bean here.
		spfBean.PAYMODE=getTextFromView(tv_Paymode);
		if(spfBean.PAYMODE.equals("")){
			showToast("请设置付款类型！");
			return;
		}

		spfBean.MONEY=this.getDoubleFromView((EditText) findViewById(R.id.edt_Money));
		if (spfBean.MONEY<=0) {
			showToast("请输入付款金额！");
			return;
		}
		if (spfBean.BILLDATE==0) {
			showToast("请设置日期！");
			return;
		}
		if (spfBean.EMPID.equals("")) {
			showToast("请选择经手人！");
			return;
		}
		spfBean.REMARK=getTextFromEditText(R.id.edt_Remark);
		
		showProgress();
		app.mAsyncHttpServer.updateSupplierFee(spfBean, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content,
					boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					// An empty BILLID marks a bill never saved and selects the add message over
					// the update message.
					if (spfBean.BILLID.equals("")) {
						showToast("新增成功！");
					}else {
						showToast("修改成功！");
					}
					// On a rejected save the screen stays open and shows the server message.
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

	void requestDelete() {
		showProgress();
		// Sends only BILLID. btn_del is hidden for new bills, so this runs only for bills passed
		// in through the extra.
		app.mAsyncHttpServer.deleteSupplierFee(spfBean.BILLID,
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
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_1, 0, "保存").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestUpdateSupplierFee();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_del:
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDelete();
				}
			}, "", "是否删除该厂商费用单？");
			break;
		case R.id.ll_Billdate:
			showDateDialog();
			break;
		case R.id.ll_Empid:
			intent = new Intent(SupplierFee_Edit.this, StaffFile_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, 124);
			break;
		case R.id.ll_Acid:
			intent = new Intent(SupplierFee_Edit.this, CapitalAccount_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, FLAG_CHOSE_CAPITAL);
			break;
		case R.id.ll_Paymode:
			intent = new Intent(SupplierFee_Edit.this, PayMode_List.class);
			// The picker gets a fixed InterfaceCode extra and returns the chosen mode in the
			// paymode string extra.
			intent.putExtra("InterfaceCode", "2050804");
			startActivityForResult(intent, FLAG_CHOSE_PAYMODE);
			break;
		case R.id.ll_Supplierid:
			intent = new Intent(SupplierFee_Edit.this, Supplier_List.class);
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 128);
			break;

		default:
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		B_SupplierBean bean;
		F_CapitalBean cbean;
		// Each branch requires RESULT_OK, so backing out of a picker leaves the bean and labels
		// unchanged.
		if (requestCode == 128 && resultCode == RESULT_OK) {
			bean = (B_SupplierBean) data.getSerializableExtra("SupplierBean");
			spfBean.SUPPLIERID=bean.ID;
			tv_Supplierid.setText(bean.NAME);
		}else if (requestCode == FLAG_CHOSE_CAPITAL && resultCode == RESULT_OK) {
			cbean = (F_CapitalBean) data.getSerializableExtra("CapitalBean");
			spfBean.ACID=cbean.ID;
			tv_Acid.setText(cbean.NAME+"("+ToolUtil.getShortNO(cbean.CODE)+")");
		}else if (requestCode == FLAG_CHOSE_PAYMODE && resultCode == RESULT_OK) {
			String paymode = data.getStringExtra("paymode");
			tv_Paymode.setText(paymode);
		}  else if (requestCode == 124 && resultCode == RESULT_OK) {
			B_StaffBean sbean=(B_StaffBean) data.getSerializableExtra("StaffBean");
			spfBean.EMPID=sbean.ID;
			tv_Empid.setText(sbean.NAME);
		}

	}

	void showDateDialog() {
		if (spfBean!=null) {
			Calendar c=Calendar.getInstance();
			// Without a saved date the picker opens on today.
			if (spfBean.BILLDATE!=0) {
				c.setTimeInMillis(spfBean.BILLDATE);
			}
			DatePickerDialog d = new DatePickerDialog(this, new DateSetListener(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			d.show();
		}
	}

	class DateSetListener implements DatePickerDialog.OnDateSetListener{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			// Calendar.getInstance supplies the current time of day, so BILLDATE becomes the
			// picked day at the moment of picking, stored as epoch milliseconds.
			Calendar c=Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			spfBean.BILLDATE=c.getTimeInMillis();
			tv_Billdate.setText(dateFmt.format(new Date(spfBean.BILLDATE)));
		}
	}
	
}
