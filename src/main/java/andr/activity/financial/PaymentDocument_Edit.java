/*
 * Loads an existing payment document by BILLID and shows it; the user can then edit and resubmit
 * it, or delete it. onCreate takes pdBean from the extras and requests the detail. responseList
 * parses the _Master header into Master for the views, and turns the _Detail rows into F_PRDocItem
 * rows in mprde. Picker results and the date dialog then write into pdBean. requestUpdate checks
 * pdBean and serializes mprde's rows before the update call. Any failure while loading closes the
 * screen.
 */
package andr.activity.financial;

import andr.activity.BaseInterface;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.report.BaseReportActivity;
import andr.bean.B_StaffBean;
import andr.bean.F_BalancePayBean;
import andr.bean.F_CapitalBean;
import andr.bean.F_PRDocItem;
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
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**支出单查看 编辑 删除界面
 *
 */
public class PaymentDocument_Edit extends BaseReportActivity{

	/**
	 * These views display names only. Submitted ids live in pdBean, apart from the pay mode, which
	 * is read from tv_Paymode.
	 */
	TextView tv_Acid,tv_Paymode,tv_Billdate,tv_Empid;
	F_PRDocumentBean pdBean;
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd"); 
	
	/**
	 * Picker request codes. 124 and 12348 are also in use here, so new codes must differ from all
	 * four.
	 */
	final int FLAG_CHOSE_ACID=1;
	final int FLAG_CHOSE_PAYMODE=2;
	
	ModePayRevDoc_Edit mprde;
	/**
	 * Filled by responseList and used only to fill the views. Edits go to pdBean, never to master.
	 */
	Master master;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_pay_rev_doc_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// pdBean must carry BILLID, because the detail, update and delete requests all key on it.
		pdBean = (F_PRDocumentBean) getSerializable("PRDocumentBean");
		mprde = new ModePayRevDoc_Edit(this, 1);
		initView();
		
		// Runs after initView, because the response writes into the bound views.
		requestPaymentDocumentDetail();
	}

	public void initView() {
		tv_Acid = (TextView) findViewById(R.id.tv_Acid);
		tv_Paymode = (TextView) findViewById(R.id.tv_Paymode);
		tv_Billdate = (TextView) findViewById(R.id.tv_Billdate);
		tv_Empid = (TextView) findViewById(R.id.tv_Empid);
	}
	/**
	 * Fills views only. pdBean's ACID, EMPID and BILLDATE are not copied from master, so
	 * requestUpdate checks whatever pdBean carried in or got from later picks. The date label is
	 * left blank when BILLDATE is 0.
	 */
	private void setView(Master master) {
		((TextView)findViewById(R.id.edt_Manualid)).setText(master.MANUALID);
		tv_Acid.setText(master.ACNAME+ "("+ToolUtil.getShortNO(master.ACCODE) +")");
		tv_Paymode.setText(master.PAYMODE);
		if(master.BILLDATE!=0)
			tv_Billdate.setText(dateFmt.format(new Date(master.BILLDATE)));
		tv_Empid.setText(master.EMPNAME);
		((EditText)findViewById(R.id.edt_Remark)).setText(master.REMARK);
	}
	
	/**
	 * 请求支出单详情
	 */
	void requestPaymentDocumentDetail() {
		showProgress();
		// A server refusal and a network failure both finish the activity, since there is nothing
		// to show.
		app.mAsyncHttpServer.getPaymentDocumentDetail(pdBean.BILLID,new AsyncHandler(this) {
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if(isSuccess)
					responseList(content);
				else{
					showToast(message);
					finish();
				}
			}
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
				finish();
			}
		});
	}
		
	void responseList(String content) {
		try {
			Gson gson = new Gson();
			JSONObject data = new JSONObject(content);
			// _Master is an array whose first element is the header JSON string, which Gson maps
			// onto Master. A missing key or an empty array throws and falls into the catch below.
			master = gson.fromJson( data.getJSONArray("_Master").getString(0) ,Master.class);
			setView(master);
			JSONArray _Detail= data.getJSONArray("_Detail");
			List<F_PRDocItem > list = new ArrayList<F_PRDocItem>();
			for(int i=0;i<_Detail.length();i++){
				F_PRDocItem item = new F_PRDocItem();
				// Each detail row is passed to F_PRDocItem.init as its raw JSON string.
				item.init(_Detail.getString(i));
				System.out.println(item.ITEMID);
				list.add(item);
			}
			// A document with zero detail rows is treated as unusable and closed before mprde is
			// filled.
			if(list.size()==0){
				showToast("没有数据！");
				finish();
				return;
			}
			mprde.addItems(list);
		} catch (Exception e) {
			// Any parse error shows a toast and closes the screen, so a half-filled view is never
			// left open.
			e.printStackTrace();
			showToast("数据出错！");
			finish();
		}
		
	}
	
	/**
	 * 修改请求
	 */
	void requestUpdate(){
		// Same checks in the same order as for a new document. Each failure shows a toast and
		// returns without a request.
		if(!mprde.isHasItem()){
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
		// The pay mode lives only in the view text, so it is copied into pdBean here.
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
		// Null means a row amount was zero or less, and the toast was already shown.
		if(pdBean._DETAIL==null)
			return;
		showProgress();
		// Sends pdBean with its original BILLID. On failure the screen stays open for another try,
		// unlike a failed load.
		app.mAsyncHttpServer.updatePaymentDocument(pdBean,new AsyncHandler(this) {
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					showToast("更新成功！");
					setResult(RESULT_OK);
					finish();
				}else{
					showToast(message);
				}
			}
		
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	
	/**
	 * 删除支出单
	 */
	void requestDelete(){
		// Reached only through the confirmation dialog in onClick.
		showProgress();
		app.mAsyncHttpServer.deletePaymentDocument(pdBean.BILLID,new AsyncHandler(this) {
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					showToast("删除成功！");
					setResult(RESULT_OK);
					finish();
				}else{
					showToast(message);
				}
			}
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	
	/**
	 * Back finishes without asking, even when rows were edited. Other keys go to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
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
			requestUpdate();
			break;
		// Deletion needs confirmation; the callback runs requestDelete only if the user accepts.
		case R.id.btn_2:
			showSureDialog(new BaseInterface.DialogCallBack() {
				public void callBack() {
					requestDelete();
				}
			}, "", "是否删除该支出单？");
			break;
		default:
			break;
		}
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode , Intent data) {
		if(requestCode==12348 && resultCode==RESULT_OK){
			ArrayList<F_BalancePayBean > list= (ArrayList<F_BalancePayBean>) data.getSerializableExtra("List");
			// Each picked F_BalancePayBean becomes an F_PRDocItem holding its ID, CODE and NAME.
			// MONEY and REMARK are not set here, so the amount has to come from the row before
			// getItemsJsonStr will accept it.
			for( F_BalancePayBean bpBean: list ){
				F_PRDocItem item = new F_PRDocItem();
				item.ITEMID = bpBean.ID;
				item.ITEMCODE = bpBean.CODE;
				item.ITEMNAME = bpBean.NAME;
				mprde.addItem(item);
			}
		}else if(requestCode==FLAG_CHOSE_ACID && resultCode==RESULT_OK){
			F_CapitalBean bean = (F_CapitalBean) data.getSerializableExtra("CapitalBean");
			// Shows the name with its shortened code, and stores the id for submission.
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
	 * Has no empty check of its own, so an empty layout gives "[]"; requestUpdate guards against
	 * that case first. A row with MONEY 0 yields null, while rows with amounts 20 and 5.5 give two
	 * objects in order.
	 */
	public String getItemsJsonStr(){
		try{
			JSONArray ja = new JSONArray();
			for(int i=0;i< mprde.layoutItems.getChildCount();i++){
				// The cast assumes every child of layoutItems is a LinearItem.
				ModePayRevDoc_Edit.LinearItem llItem = (ModePayRevDoc_Edit.LinearItem) mprde.layoutItems.getChildAt(i);
				double money = llItem.bean.MONEY;
				if(money<=0){
					showToast("请输入“" +llItem.bean.ITEMNAME+"”支出金额！");
					return null;
				}
				JSONObject jo = new JSONObject();
				jo.put("itemid", llItem.bean.ITEMID);
				jo.put("money", money);
				jo.put("remark", llItem.bean.REMARK);
				ja.put(jo);
			}
			return ja.toString();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 显示日期选择对话框
	 */
	void showDateDialog() {
		if(pdBean==null)	return;
		Calendar c = Calendar.getInstance();
		// Starts from pdBean.BILLDATE, not master.BILLDATE. While pdBean holds 0 it opens on
		// today, even if the label shows the loaded date.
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
			// getInstance keeps today's time of day, so only the year, month and day come from the
			// picker. The month is zero-based, as Calendar expects.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			pdBean.BILLDATE = c.getTimeInMillis();
			tv_Billdate.setText(dateFmt.format(new Date(pdBean.BILLDATE)));
		}
	}
	//表头实体
	public class Master implements Serializable{

		public static final long serialVersionUID = 1L;
		public String COMPANYID="";
		public String BILLID="";
		public String BILLNO="";
		public String MANUALID="";
		public String ACID="";
		public String ACCODE="";
		public String ACNAME="";
		public String PAYMODE="";
		/**
		 * Epoch milliseconds, since setView formats it with new Date(long); 0 is treated as unset.
		 */
		public long BILLDATE;
		public String EMPID="";
		public String EMPCODE="";
		public String EMPNAME="";
		public String REMARK="";
		public String WRITER="";
		public String WRITEUSER="";
		public long WRITETIME;
		public boolean ISCHECK;
	}
	
}
