/*
 * Edits one supplier payment bill, or creates one when no bean arrives in the "SupplierPayFeeBean"
 * extra. setViewInfo shows the bean's fields. Supplier, account, payment mode and handler are
 * chosen in other activities, and onActivityResult stores their results. requestUpdateSupplierPay
 * validates the fields in a fixed order before sending the bean. A successful save or delete
 * returns RESULT_OK so the caller can reload.
 */
package andr.activity.financial;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.baseinfo.Supplier_List;
import andr.bean.B_StaffBean;
import andr.bean.B_SupplierBean;
import andr.bean.F_SupplierPayFeeBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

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

public class SupplierPay_Edit extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_supply_pay_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The value is null when the screen is opened without a bean, for example from a list's
		// add button.
		spfBean = (F_SupplierPayFeeBean)getSerializable("SupplierPayFeeBean");
		initView();
		setViewInfo();
		
	}

	F_SupplierPayFeeBean spfBean;
	TextView tv_Supplierid,tv_Acid,tv_Paymode,tv_Billdate;
	TextView tv_Empid;
	void initView(){
		tv_Supplierid = (TextView) findViewById(R.id.tv_Supplierid);
		tv_Acid = (TextView) findViewById(R.id.tv_Acid);
		tv_Paymode = (TextView) findViewById(R.id.tv_Paymode);
		tv_Billdate = (TextView) findViewById(R.id.tv_Billdate);
		tv_Empid = (TextView) findViewById(R.id.tv_Empid);
	}
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
	void setViewInfo(){
		// A new bill has nothing to delete, so the delete button is hidden.
		if(spfBean == null){
			spfBean = new F_SupplierPayFeeBean();
			findViewById(R.id.btn_del).setVisibility(View.GONE);
			
		}else{
			((EditText) findViewById(R.id.edt_Manualid)).setText(spfBean.MANUALID);
			tv_Supplierid.setText(spfBean.SUPPLIERNAME);
			// Only the account name: the save sends this text back as acname.
			tv_Acid.setText(spfBean.ACNAME);
			tv_Paymode.setText(spfBean.PAYMODE);
			((EditText) findViewById(R.id.edt_Money)).setText(spfBean.MONEY+"");
			// A BILLDATE of 0 means no date has been set. The save check treats it the same way.
			if(spfBean.BILLDATE!=0)
				tv_Billdate.setText(dateFmt.format(new Date(spfBean.BILLDATE)));
			tv_Empid.setText(spfBean.EMPNAME);
			((EditText) findViewById(R.id.edt_Remark)).setText(spfBean.REMARK);
		}
	}
	
	/**
	 * Checks run in order, and the first one that fails shows a toast and returns without sending.
	 * SUPPLIERID and EMPID come from the bean or from onActivityResult. ACNAME and PAYMODE are
	 * read back from their text views.
	 */
	void requestUpdateSupplierPay(){
		spfBean.MANUALID = getTextFromEditText(R.id.edt_Manualid);
		if(spfBean.SUPPLIERID.equals("")){
			showToast("请选择供应厂商！");
			return;
		}
		spfBean.ACNAME = getTextFromView(tv_Acid);
		if(spfBean.ACNAME.equals("")){
			showToast("请选择付款账户！");
			return;
		}
		spfBean.PAYMODE = getTextFromView(tv_Paymode);
		if(spfBean.PAYMODE.equals("")){
			showToast("请设置付款方式！");
			return;
		}
		spfBean.MONEY = getDoubleFromView((EditText) findViewById(R.id.edt_Money));
		// Both zero and negative amounts are rejected.
		if(spfBean.MONEY<=0){
			showToast("请输入付款金额！");
			return;
		}
		// BILLDATE is set only by the incoming bean or by DateSetListener.
		if(spfBean.BILLDATE==0){
			showToast("请设置日期！");
			return;
		}
		if(spfBean.EMPID.equals("")){
			showToast("请选择经手人！");
			return;
		}
		spfBean.REMARK = getTextFromEditText(R.id.edt_Remark);
		
		String companyid = app.loginBean.CompanyID;
		String userid = app.loginBean.UserID;
		showProgress();
		app.mAsyncHttpServer.updateSupplierPay(companyid, userid, spfBean, new AsyncHandler(this){
			public void onSuccess(String message, String content, boolean isSuccess) {
                hideProgress();
                if (isSuccess) {
                	// An empty BILLID marks a new bill, which picks the toast for a new payment
                	// instead of the one for an edit.
                	if(spfBean.BILLID.equals(""))
            			showToast("采购付款成功！");
            		else
            			showToast("修改成功！");
            		// RESULT_OK lets the caller reload its list.
            		setResult(RESULT_OK);
            		finish();
                } else {
                	showToast(message);
                }
            };

            @Override
            public void onFailure(HttpBean b) {
                hideProgress();
                showToast("请求失败,请重试!");
            }
		});
	}
	
	/**
	 * Deletes by BILLID. It is reached only through btn_del, which is hidden for new bills.
	 */
	void requestDelete(){
		showProgress();
		app.mAsyncHttpServer.deleteSupplierPay(app.loginBean.CompanyID, spfBean.BILLID, new AsyncHandler(this){
			public void onSuccess(String message, String content, boolean isSuccess) {
                hideProgress();
                if (isSuccess) {
                	showToast("删除成功！");
                	setResult(RESULT_OK);
            		finish();
                } else
                	showToast(message);
            };

            @Override
            public void onFailure(HttpBean b) {
                hideProgress();
                showToast("请求失败,请重试!");
            }
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_1, 0, "历史").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.menu_2, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			// Opens the list without expecting a result, so nothing on this form changes.
			Intent intent = new Intent(this , SupplierPay_List.class);
			startActivity(intent);
		} else if (id == R.id.menu_2) {
			requestUpdateSupplierPay();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Supplierid:
			Intent intent = new Intent(SupplierPay_Edit.this , Supplier_List.class);
			intent.putExtra("choseType" , 1);
			// The chosen supplier comes back to onActivityResult under CHOSE_SUPPLIER_CODE.
			startActivityForResult(intent, CHOSE_SUPPLIER_CODE);
			break;
			
		case R.id.ll_Paymode:
			intent = new Intent(this,PayMode_List.class);
			intent.putExtra("InterfaceCode", "20820205");
			startActivityForResult(intent, FLAG_CHOSE_PAYMODE);
			break;
			
		case R.id.ll_Acid:
			intent = new Intent(this,CapitalAccount_List.class);
			intent.putExtra("InterfaceCode", "20810104");
			startActivityForResult(intent, FLAG_CHOSE_CAPITAL1);
			break;
			
		case R.id.ll_Billdate:
			showDateDialog();
			break;
			
		case R.id.ll_Empid:
			intent = new Intent(this,StaffFile_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, CHOSE_STAFF_CODE);
			break;
			
		case R.id.btn_del:
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDelete();
				}
			}, "", "是否删除该厂商付款单？");
			
			break;
		}
	}
	
	/**
	 * The request codes must differ from one another so that onActivityResult can tell which
	 * picker returned.
	 */
	final int CHOSE_SUPPLIER_CODE = 0x0080;
	final int CHOSE_STAFF_CODE = 124;
	final int FLAG_CHOSE_PAYMODE = 0x04c5;
	final int FLAG_CHOSE_CAPITAL1 = 0x04c6;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs RESULT_OK. Supplier and staff store an ID in the bean and a name in
		// the view. Account and payment mode only set the text, which is read back at save time.
		if(requestCode == CHOSE_SUPPLIER_CODE && resultCode == RESULT_OK){
			B_SupplierBean bean = (B_SupplierBean)data.getSerializableExtra("SupplierBean");
			spfBean.SUPPLIERID = bean.ID;
			tv_Supplierid.setText(bean.NAME);
		}else if(requestCode == FLAG_CHOSE_CAPITAL1 && resultCode == RESULT_OK) {
			String acname = data.getStringExtra("acname");
			tv_Acid.setText(acname);
		}else if(requestCode == FLAG_CHOSE_PAYMODE && resultCode == RESULT_OK) {
			String paymode = data.getStringExtra("paymode");
			tv_Paymode.setText(paymode);
		}else if(requestCode == CHOSE_STAFF_CODE && resultCode == RESULT_OK){
			B_StaffBean bean = (B_StaffBean)data.getSerializableExtra("StaffBean");
			spfBean.EMPID = bean.ID;
			tv_Empid.setText(bean.NAME);
		}
	}
	
	void showDateDialog(){
		// The dialog starts on the bill's date, or on today when BILLDATE is 0.
		if(spfBean!=null){
			Calendar c = Calendar.getInstance();
			if(spfBean.BILLDATE!=0)
				c.setTimeInMillis(spfBean.BILLDATE);
			DatePickerDialog d = new DatePickerDialog(this,new DateSetListener(),c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DATE));
			d.show();
		}
	}
	
	class DateSetListener implements DatePickerDialog.OnDateSetListener{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// getInstance keeps the current time of day, so BILLDATE becomes the picked date at
			// the current clock time. Only the date part is shown.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DATE, dayOfMonth);
			spfBean.BILLDATE = c.getTimeInMillis();
			tv_Billdate.setText(dateFmt.format(new Date(spfBean.BILLDATE)));
		}
	}
}
