/*
 * Collects a new payment document, checks it and sends it to the server. The account, staff and
 * pay-mode pickers return through onActivityResult, which puts ids into pdBean and names into the
 * text views. The date comes from a DatePickerDialog, and the expense rows live in mprda's
 * layoutItems. On submit, requestPaymentDocument checks the fields in screen order and stops at
 * the first gap, then calls getItemsJsonStr to turn the rows into the detail JSON.
 */
package andr.activity.financial;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.StaffFile_List;
import andr.bean.B_StaffBean;
import andr.bean.F_BalancePayBean;
import andr.bean.F_CapitalBean;
import andr.bean.F_PRDocumentBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.ToolUtil;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增付款单界面
 */
public class PaymentDocument_Add extends BaseActivity{
	
	/**
	 * These views only show names. The ids that are sent are held in pdBean, apart from the pay
	 * mode, which is read back from its view.
	 */
	TextView tv_Acid,tv_Paymode,tv_Billdate,tv_Empid;
	F_PRDocumentBean pdBean;
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd"); 
	
	/**
	 * Request codes for the pickers. The staff picker uses the literal 124 and added items come
	 * back under 12348, so any new code must avoid all four values.
	 */
	final int FLAG_CHOSE_ACID=1;
	final int FLAG_CHOSE_PAYMODE=2;
	
	ModePayRevDoc_Add mprda;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_pay_rev_doc_add);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mprda = new ModePayRevDoc_Add(this, 1);
		pdBean = new F_PRDocumentBean();
		initView();
	}

	public void initView() {
		tv_Acid = (TextView) findViewById(R.id.tv_Acid);
		tv_Paymode = (TextView) findViewById(R.id.tv_Paymode);
		tv_Billdate = (TextView) findViewById(R.id.tv_Billdate);
		tv_Empid = (TextView) findViewById(R.id.tv_Empid);
	}
	
	/**
	 * 新增请求
	 */
	void requestPaymentDocument(){
		// Each failed check shows a toast and returns before any request is sent.
		if(!mprda.isHasItem()){
			showToast("请添加支出项目！");
			return;
		}
		pdBean.MANUALID = getTextFromEditText(R.id.edt_Manualid);
		if(pdBean.MANUALID.equals("")){
			showToast("手工单号不能空！");
			return;
		}
		if(pdBean.ACID.equals("")){
			showToast("请设置付款账户！");
			return;
		}
		// The pay-mode picker only sets the text of tv_Paymode, so the value is copied from the
		// view at submit time.
		pdBean.PAYMODE = getTextFromView(tv_Paymode);
		if(pdBean.PAYMODE.equals("")){
			showToast("请设置付款类型！");
			return;
		}
		if(pdBean.BILLDATE==0){
			showToast("请设置日期！");
			return;
		}
		if(pdBean.EMPID.equals("")){
			showToast("请确认经手人！");
			return;
		}
		pdBean.REMARK = getTextFromEditText(R.id.edt_Remark);
		pdBean._DETAIL = getItemsJsonStr();
		System.out.println(pdBean._DETAIL+"");
		// Null means a row had no positive amount; getItemsJsonStr has already shown a toast
		// naming that item.
		if(pdBean._DETAIL==null)
			return;
		showProgress();
		app.mAsyncHttpServer.updatePaymentDocument(pdBean,new AsyncHandler(this) {
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if(!isSuccess){
					showToast(message);
					return;
				}
				// The same update call serves both cases, and an empty BILLID picks the "added"
				// message over the "modified" one.
				if(pdBean.BILLID.equals(""))
					showToast("新增成功！");
				else
					showToast("修改成功！");
				setResult(RESULT_OK);
				finish();
			}
		
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	/**
	 * Back asks for confirmation only when rows exist; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if(mprda.isHasItem()){
				showSureDialog(new BaseInterface.DialogCallBack() {
					public void callBack() {
						finish();
					}
				}, "", "是否放弃该次操作？");	
			}else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
	   return super.onCreateOptionsMenu(menu);
    }
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
	   		finish();
	   	}
	   	return super.onOptionsItemSelected(item);
    }
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Billdate:
			showDateDialog();
			break;
		case R.id.ll_Empid:
			{
				Intent intent = new Intent(this,StaffFile_List.class);
				intent.putExtra("isChose", true);
				startActivityForResult(intent, 124);
				break;
			}
		case R.id.ll_Acid:
			{
				Intent intent = new Intent(this,CapitalAccount_List.class);
				intent.putExtra("isChose", true);
				startActivityForResult(intent, FLAG_CHOSE_ACID);
				break;
			}
		case R.id.ll_Paymode:
			{
				Intent intent = new Intent(this,PayMode_List.class);
				intent.putExtra("InterfaceCode", "2050404");
				startActivityForResult(intent, FLAG_CHOSE_PAYMODE);
				break;
			}
		case R.id.btn_1:
			requestPaymentDocument();
			break;
		default:
			break;
		}
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode , Intent data) {
		if(requestCode==12348 && resultCode==RESULT_OK){
			ArrayList<F_BalancePayBean > list= (ArrayList<F_BalancePayBean>) data.getSerializableExtra("List");
			// The chosen F_BalancePayBean list is handed to mprda, which adds one row per entry.
			mprda.addItems(list);
		}else if(requestCode==FLAG_CHOSE_ACID && resultCode==RESULT_OK){
			F_CapitalBean bean = (F_CapitalBean) data.getSerializableExtra("CapitalBean");
			// Shows the account name with its shortened code, and stores the account id for
			// submission.
			tv_Acid.setText(bean.NAME+"("+ToolUtil.getShortNO(bean.CODE)+")");
			pdBean.ACID = bean.ID;
		}
		else if(requestCode==FLAG_CHOSE_PAYMODE && resultCode==RESULT_OK){
			String paymode = data.getStringExtra("paymode");
			tv_Paymode.setText(paymode);
		}else if(requestCode==124&&resultCode==RESULT_OK){
			B_StaffBean staffBean = (B_StaffBean) data.getSerializableExtra("StaffBean");
			tv_Empid.setText(staffBean.NAME);
			pdBean.EMPID = staffBean.ID;
		}
			
	}
	
	/**
	 * 显示日期选择对话框
	 */
	void showDateDialog() {
		if(pdBean==null)	return;
		Calendar c = Calendar.getInstance();
		// Reopens on the date chosen before, or on today while BILLDATE is still 0.
		if(pdBean.BILLDATE!=0)	c.setTimeInMillis(pdBean.BILLDATE);
		DatePickerDialog d= new DatePickerDialog(
                this,
                new DateSetListener(), 
                c.get(Calendar.YEAR), 
                c.get(Calendar.MONTH), 
                c.get(Calendar.DAY_OF_MONTH));
		d.show();
	}
	class DateSetListener implements DatePickerDialog.OnDateSetListener {
		public void onDateSet(DatePicker view, int year, int monthOfYear
				, int dayOfMonth) {
			// getInstance keeps the current time of day, so BILLDATE holds that time on the chosen
			// day, while the label shows only yyyy-MM-dd. The picker's month is zero-based, as
			// Calendar.MONTH expects.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			pdBean.BILLDATE = c.getTimeInMillis();
			tv_Billdate.setText(dateFmt.format(new Date(pdBean.BILLDATE)));
		}
	}
	
	/**
	 * Returns "" with no rows, null when any row's amount is zero or less, and otherwise an array
	 * such as [{"itemid":...,"money":50.0,"remark":...}]. Only null makes the caller stop.
	 */
	public String getItemsJsonStr(){
		if(!mprda.isHasItem()){
			return "";
		}
		try{
			JSONArray ja = new JSONArray();
			for(int i=0;i< mprda.layoutItems.getChildCount();i++){
				// The cast assumes that every child of layoutItems is a LinearItem.
				ModePayRevDoc_Add.LinearItem llItem = (ModePayRevDoc_Add.LinearItem) mprda.layoutItems.getChildAt(i);
				double money = llItem.bean.money;
				if(money<=0){
					showToast("请输入“" +llItem.bean.NAME+"”支出金额！");
					return null;
				}
				JSONObject jo = new JSONObject();
				jo.put("itemid", llItem.bean.ID);
				jo.put("money", money);
				jo.put("remark", llItem.bean.remark);
				ja.put(jo);
			}
			return ja.toString();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
}
