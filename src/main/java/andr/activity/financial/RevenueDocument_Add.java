/*
 * Collects a new receipt document into one F_PRDocumentBean and submits it through
 * updateRevenueDocument. Account, handler and payment mode are picked in other screens and come
 * back in onActivityResult. Account and handler ids go straight into the bean, while the payment
 * mode, manual number and remark are read from the views only at submit. Receipt items live in
 * mprda, whose child rows getItemsJsonStr turns into the JSON detail. On success the screen
 * returns RESULT_OK so that the list screen can reload.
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
 * 收款单 新增
 */
public class RevenueDocument_Add extends BaseActivity {
	
	/**
	 * Holds the item rows; at submit, its layoutItems children are read as LinearItem.
	 */
	ModePayRevDoc_Add mprda;
	F_PRDocumentBean pdBean;
	TextView tv_Acid;//收款账户
	TextView tv_Paymode;//结算方式
	TextView tv_Billdate;//日期
	TextView tv_Empid;//经手人
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_pay_rev_doc_add);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// A new bean, so BILLDATE starts at 0, which the submit check treats as no date chosen
		// yet.
		pdBean=new F_PRDocumentBean();
		mprda=new ModePayRevDoc_Add(this, 2);
		initView();
	}
	public void initView() {
		((TextView)findViewById(R.id.tv_Acid0)).setText("收款账户：");
		tv_Acid=(TextView)findViewById(R.id.tv_Acid);
		((TextView)findViewById(R.id.tv_Paymode0)).setText("收款方式：");
		tv_Paymode=(TextView)findViewById(R.id.tv_Paymode);
		tv_Billdate=(TextView)findViewById(R.id.tv_Billdate);
		tv_Empid=(TextView)findViewById(R.id.tv_Empid);
		((TextView)findViewById(R.id.tv_items)).setText("收入项目");
		
	}
	
	
	final int FLAG_CHOSE_ACID=1;//选择收款账户
	final int FLAG_CHOSE_PAYMODE=2;//结算方式
	SimpleDateFormat dateFmt=new SimpleDateFormat("yyyy-MM-dd");//日期格式
	 
	
	/**
	 * 新增收款单
	 */
	void requestPaymentDocument()
	{
		// The checks run in a fixed order and stop at the first failure, so only one message is
		// shown at a time.
		if(!mprda.isHasItem()){showToast("请添加收入项目！");return;}
		pdBean.MANUALID=getTextFromEditText(R.id.edt_Manualid);
		if (pdBean.MANUALID.equals("")) { showToast("手工单号不能空！");return; }
		// ACID and EMPID are set only from picker results, so these checks pass only after those
		// screens return a choice.
		if (pdBean.ACID.equals("")) { showToast("请设置收款账户！");return; }
		pdBean.PAYMODE=getTextFromView(tv_Paymode);
		if (pdBean.PAYMODE.equals(""))  {showToast("请设置付款类型！");return;}
		if (pdBean.BILLDATE==0) { showToast("请设置日期！");return; }
		if (pdBean.EMPID.equals("")) { showToast("请确认经手人！");return; }
		pdBean.REMARK=getTextFromEditText(R.id.edt_Remark);
		pdBean._DETAIL=getItemsJsonStr();
		System.out.println(pdBean._DETAIL);
		// A null result means some item had no positive amount and its message was already shown,
		// so submission stops here.
		if (pdBean._DETAIL==null) { return;}
		showProgress();
		app.mAsyncHttpServer.updateRevenueDocument(pdBean, new AsyncHandler(RevenueDocument_Add.this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (!isSuccess) showToast(message); else {
					showToast("新增成功！");
					// The caller sees RESULT_OK only after the server reports success.
					setResult(RESULT_OK);
					finish();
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
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// The prompt appears only once items have been added; other filled-in fields alone do
			// not trigger it.
			if (mprda.isHasItem()) {
				showSureDialog(new BaseInterface.DialogCallBack() {
					@Override
					public void callBack() {
						finish();
					}
				}, "", "是否放弃该次操作？");
			}else {
				finish();
			}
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
		int id = item.getItemId();
		if (id==android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Billdate://日期
			showDateDialog();
			break;
		case R.id.ll_Empid://经办人
			Intent intent1=new Intent(RevenueDocument_Add.this, StaffFile_List.class);
			intent1.putExtra("isChose", true);
			startActivityForResult(intent1, 124);
			break;	
		case R.id.ll_Acid://收款帐户
			Intent intent2=new Intent(RevenueDocument_Add.this, CapitalAccount_List.class);
			intent2.putExtra("isChose", true);
			startActivityForResult(intent2, FLAG_CHOSE_ACID);
			break;
		case R.id.ll_Paymode://付款类型
			Intent intent3=new Intent(RevenueDocument_Add.this, PayMode_List.class);
			intent3.putExtra("InterfaceCode", "2050504");
			startActivityForResult(intent3, FLAG_CHOSE_PAYMODE);
			break;	
		case R.id.btn_1:
			requestPaymentDocument();
			break;	
		default:
			break;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 12348 is not started from this class's onClick; the returned list is
		// appended to the item rows.
		if (requestCode==12348&&resultCode==RESULT_OK) {
			ArrayList<F_BalancePayBean> list=(ArrayList<F_BalancePayBean>)data.getSerializableExtra("List");
			mprda.addItems(list);
		}
		else if (requestCode==FLAG_CHOSE_ACID&&resultCode==RESULT_OK) {
			F_CapitalBean bean=(F_CapitalBean)data.getSerializableExtra("CapitalBean");
			// Shows the name with a shortened code, while the bean keeps only the account id.
			tv_Acid.setText(bean.NAME+"("+ToolUtil.getShortNO(bean.CODE)+")");
			pdBean.ACID=bean.ID;
		}
		else if (requestCode==FLAG_CHOSE_PAYMODE&&resultCode==RESULT_OK) {
			String paymode=data.getStringExtra("paymode");
			tv_Paymode.setText(paymode);
		}
		else if (requestCode==124&&resultCode==RESULT_OK) {
			B_StaffBean staffBean=(B_StaffBean)data.getSerializableExtra("StaffBean");
			tv_Empid.setText(staffBean.NAME);
			pdBean.EMPID=staffBean.ID;
		}
	}
	
	void showDateDialog()
	{
		if (pdBean!=null) {
			Calendar c=Calendar.getInstance();
			// Opens on the saved bill date, or on today when no date has been picked yet.
			if (pdBean.BILLDATE!=0) {
				c.setTimeInMillis(pdBean.BILLDATE);
			}
			DatePickerDialog d=new DatePickerDialog(this, new DateSetListener(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			d.show();
		}
	}
	class DateSetListener implements DatePickerDialog.OnDateSetListener{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Starts from the current time, so BILLDATE keeps the present time of day on the
			// chosen date.
			Calendar c=Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			pdBean.BILLDATE=c.getTimeInMillis();
			tv_Billdate.setText(dateFmt.format(new Date(pdBean.BILLDATE)));
		}
	}
	
	

	/**
	 * Returns "" when there are no items, or null when an amount is not positive. Otherwise it
	 * returns a JSON array such as [{"itemid":...,"money":50.0,"remark":...}], with one object per
	 * row in screen order.
	 */
	public String getItemsJsonStr(){
		if(!mprda.isHasItem()){return "";}
		try {
			JSONArray ja=new JSONArray();
			// Each child is cast to LinearItem, so layoutItems must hold only such rows.
			for (int i = 0; i < mprda.layoutItems.getChildCount(); i++) {
				ModePayRevDoc_Add.LinearItem llItem=(ModePayRevDoc_Add.LinearItem)mprda.layoutItems.getChildAt(i);
				double money = llItem.bean.money;
				if (money<=0){ showToast("请输入“"+llItem.bean.NAME+"”收入金额！");return null; }
				JSONObject jo = new JSONObject();
				jo.put("itemid", llItem.bean.ID);//收入项目ID
				jo.put("money", money);//收款金额
				jo.put("remark", llItem.bean.remark);//备注
				ja.put(jo);
			}
			return ja.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when building the JSON throws; the caller treats this like any non-null
		// result.
		return "";
	}

}
