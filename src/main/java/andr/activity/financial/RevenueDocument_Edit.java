/*
 * Loads an existing revenue document from the server, shows it for editing, and then saves or
 * deletes it. onCreate reads the document bean passed in and requests its detail. responseList
 * fills the header views and the item rows from that detail. The pickers write their choices back
 * into pdBean or into the views through onActivityResult and DateSetListener. requestUpdate checks
 * the fields, turns the item rows into JSON and posts pdBean. requestDelete runs after a
 * confirmation. Both end with RESULT_OK on success so the caller can refresh.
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

public class RevenueDocument_Edit extends BaseReportActivity {
	
	/**
	 * Bean passed in by the caller. It is what requestUpdate checks and sends, so picker results
	 * must be written into it and not only into the views.
	 */
	F_PRDocumentBean pdBean;
	ModePayRevDoc_Edit mprde;

	TextView tv_Acid, tv_Paymode, tv_Billdate, tv_Empid;

	/** 日期格式化对象 */
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Request codes for the account and pay-mode pickers. The staff picker uses the literal 124
	 * instead.
	 */
	final int FLAG_CHOSE_ACID = 1 , FLAG_CHOSE_PAYMODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_pay_rev_doc_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must be non-null, because requestRevenueDocumentDetail reads its BILLID straight away.
		pdBean = (F_PRDocumentBean) getSerializable("PRDocumentBean");
		// Created before the detail request so that responseList has somewhere to add the rows.
		mprde = new ModePayRevDoc_Edit(this, 2);

		initView();
		// Runs after initView, so setView finds the TextView fields already bound.
		requestRevenueDocumentDetail();
	}

	public void initView() {
		((TextView)findViewById(R.id.tv_Acid0)).setText("收款账户：");
		tv_Acid = (TextView) findViewById(R.id.tv_Acid);
		((TextView)findViewById(R.id.tv_Paymode0)).setText("收款方式：");
		tv_Paymode = (TextView) findViewById(R.id.tv_Paymode);
		tv_Billdate = (TextView) findViewById(R.id.tv_Billdate);
		tv_Empid = (TextView) findViewById(R.id.tv_Empid);
		((TextView) findViewById(R.id.tv_items)).setText("收入项目");
	}
	
	private void setView(Master master) {
		((TextView)findViewById(R.id.edt_Manualid)).setText(master.MANUALID);
		tv_Acid.setText(master.ACNAME + "(" + ToolUtil.getShortNO(master.ACCODE)
				+ ")");
		tv_Paymode.setText(master.PAYMODE);
		// A BILLDATE of 0 means no date, and the date view keeps its layout text.
		if (master.BILLDATE != 0) {
			tv_Billdate.setText(dateFmt.format(new Date(master.BILLDATE)));
		}
		tv_Empid.setText(master.EMPNAME);
		((EditText)findViewById(R.id.edt_Remark)).setText(master.REMARK);
	}

	void requestRevenueDocumentDetail() {
		showProgress();
		app.mAsyncHttpServer.getRevenueDocumentDetail(pdBean.BILLID,
				new AsyncHandler(this) {

					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						// A server-side refusal closes the screen, since there is nothing to edit.
						if (isSuccess) {
							responseList(content);
						} else {
							showToast(message);
							finish();
						}
					}

					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
						finish();
					}
				});
	}
	
	Master master;
	
	void responseList(String content){
		try {
			Gson gson = new Gson();
			JSONObject data = new JSONObject(content);
			
			// Only the first element of _Master is read. If the array is empty or missing, an
			// exception is thrown and the catch closes the screen.
			master = gson.fromJson(data.getJSONArray("_Master").getString(0), Master.class);
			setView(master);
			
			JSONArray _Detail = data.getJSONArray("_Detail");
			List<F_PRDocItem> list = new ArrayList<F_PRDocItem>();
			
			for(int i = 0; i < _Detail.length(); i++){
				F_PRDocItem item = new F_PRDocItem();
				item.init(_Detail.getString(i));
				System.out.println(item.ITEMID);
				list.add(item);
			}
			
			// With no detail rows the screen closes, even though the header has already been
			// shown.
			if(list.size() == 0){
				showToast("没有数据！");
				finish();
				return;
			}
			mprde.addItems(list);
		
		} catch (Exception e) {
			e.printStackTrace();
			showToast("数据出错！");
			finish();
			return;
		}
	}

	void requestUpdate() {
		// The checks run in a fixed order. The first one that fails shows a toast and returns
		// before any request is sent.
		if (!mprde.isHasItem()) {
			showToast("请添加收入项目！");
			return;
		}

		// MANUALID, PAYMODE and REMARK are read from the views at submit time. ACID, BILLDATE and
		// EMPID are only changed by the pickers, so they keep the caller's values unless the user
		// picks new ones.
		pdBean.MANUALID = getTextFromEditText(R.id.edt_Manualid);
		if (pdBean.MANUALID.equals("")) {
			showToast("手工单号不能空！");
			return;
		}

		if (pdBean.ACID.equals("")) {
			showToast("请设置收款账户！");
			return;
		}

		pdBean.PAYMODE = getTextFromView(tv_Paymode);
		if (pdBean.PAYMODE.equals("")) {
			showToast("请设置付款类型！");
			return;
		}

		if (pdBean.BILLDATE == 0) {
			showToast("请设置日期！");
			return;
		}

		if (pdBean.EMPID.equals("")) {
			showToast("请确认经手人！");
			return;
		}

		pdBean.REMARK = getTextFromEditText(R.id.edt_Remark);
		pdBean._DETAIL = getItemsJsonStr();
		System.out.println(pdBean._DETAIL + "");
		// null means getItemsJsonStr found a row with no positive amount and has already shown the
		// message.
		if (pdBean._DETAIL == null) {
			return;
		}

		showProgress();
		app.mAsyncHttpServer.updateRevenueDocument(pdBean , new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							showToast("更新成功！");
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
	
	void requestDelete(){
		showProgress();
		app.mAsyncHttpServer.deleteRevenueDocument(pdBean.BILLID, new AsyncHandler(this){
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Billdate:
			showDateDialog();
			break;
		case R.id.ll_Empid: {
			Intent intent = new Intent(this, StaffFile_List.class);
			intent.putExtra("isChose", true);
			// 124 is matched in onActivityResult to take the chosen staff member.
			startActivityForResult(intent, 124);
			break;
		}
		case R.id.ll_Acid: {
			Intent intent = new Intent(this, CapitalAccount_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, FLAG_CHOSE_ACID);
			break;
		}
		case R.id.ll_Paymode: {
			Intent intent = new Intent(this, PayMode_List.class);
			intent.putExtra("InterfaceCode", "2050504");
			startActivityForResult(intent, FLAG_CHOSE_PAYMODE);
			break;
		}
			
		case R.id.btn_1:
			requestUpdate();
			break;
		case R.id.btn_2:
			// The delete request is sent only from the confirmation callback.
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDelete();
				}}, "", "是否删除该收入单？");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Adds one item for each returned F_BalancePayBean, copying only ID, CODE and NAME. The
		// amount is not set here, so getItemsJsonStr checks it before saving.
		if (requestCode == 12348 && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<F_BalancePayBean> list = (ArrayList<F_BalancePayBean>) data.getSerializableExtra("List");
			for (F_BalancePayBean bpBean : list) {
				F_PRDocItem item = new F_PRDocItem();
				item.ITEMID = (bpBean.ID);
				item.ITEMCODE = (bpBean.CODE);
				item.ITEMNAME = (bpBean.NAME);
				mprde.addItem(item);
			}
		} else if (requestCode == FLAG_CHOSE_ACID && resultCode == RESULT_OK) {
			F_CapitalBean bean = (F_CapitalBean) data.getSerializableExtra("CapitalBean");
			// Uses the same "name(short code)" format as setView, and stores the account id that
			// requestUpdate checks.
			tv_Acid.setText(bean.NAME + "(" + ToolUtil.getShortNO(bean.CODE) + ")");
			pdBean.ACID = bean.ID;
		} else if (requestCode == FLAG_CHOSE_PAYMODE
				&& resultCode == RESULT_OK) {
			String paymode = data.getStringExtra("paymode");
			// Only the view is updated here. requestUpdate copies this text into pdBean.PAYMODE
			// when saving.
			tv_Paymode.setText(paymode);
		} else if (requestCode == 124 && resultCode == RESULT_OK) {
			B_StaffBean staffBean = (B_StaffBean) data
					.getSerializableExtra("StaffBean");
			tv_Empid.setText(staffBean.NAME);
			pdBean.EMPID = staffBean.ID;
		}
	}

	/**
	 * Walks the child views of mprde.layoutItems and casts each one to LinearItem, so every child
	 * must be one. For example, rows with amounts 50.0 and 0 show a toast naming the second row
	 * and return null. A single row of 50.0 gives [{"itemid":…,"money":50.0,"remark":…}]. If an
	 * exception is thrown, it returns "".
	 */
	public String getItemsJsonStr() {
		try {
			JSONArray ja = new JSONArray();
			for (int i = 0; i < mprde.layoutItems.getChildCount(); i++) {
				ModePayRevDoc_Edit.LinearItem llItem = (ModePayRevDoc_Edit.LinearItem) mprde.layoutItems
						.getChildAt(i);
				double money = llItem.bean.MONEY;
				if (money <= 0) {
					showToast("请输入“" + llItem.bean.ITEMNAME + "”收入金额！");
					return null;
				}
				JSONObject jo = new JSONObject();
				jo.put("itemid", llItem.bean.ITEMID);
				jo.put("money", money);
				jo.put("remark", llItem.bean.REMARK);
				ja.put(jo);
			}
			return ja.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	void showDateDialog() {
		if (pdBean != null) {
			Calendar c = Calendar.getInstance();
			// With no stored date the dialog opens on today's date.
			if (pdBean.BILLDATE != 0) {
				c.setTimeInMillis(pdBean.BILLDATE);
			}
			DatePickerDialog d = new DatePickerDialog(this,
					new DateSetListener(), c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			d.show();
		}
	}

	class DateSetListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// getInstance starts from the current moment and only year, month and day are
			// replaced. The stored BILLDATE therefore keeps the current time of day. monthOfYear
			// is zero-based, as Calendar.MONTH expects.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			pdBean.BILLDATE = c.getTimeInMillis();

			tv_Billdate.setText(dateFmt.format(new Date(pdBean.BILLDATE)));
		}
	}
	
	/**
	 * Gson target for the _Master header row. setView displays MANUALID, ACNAME, ACCODE, PAYMODE,
	 * BILLDATE, EMPNAME and REMARK.
	 */
	public class Master implements Serializable{
		public static final long serialVersionUID = 1L;
		public Master(){}
		
		public String COMPANYID = "", BILLID = "", BILLNO = "", MANUALID = "",
				ACID = "", ACCODE = "", ACNAME = "", PAYMODE = "", EMPID = "",
				EMPCODE = "", EMPNAME = "", REMARK = "", WRITER = "", WRITEUSER = "";
		public long BILLDATE = 0, WRITETIME = 0;
		public boolean ISCHECK = false;
	}
}
