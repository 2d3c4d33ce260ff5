/*
 * Loads one purchase return bill for editing and lets the user save or delete it. onCreate takes
 * the list row passed in the intent under "DataArr" and shows its header fields.
 * requestPurchaseReturnDetail then fetches the full bill, and responseList stores its master
 * record in Master and hands the detail rows to mge. Saving and deleting both read Master, so they
 * depend on that response having been parsed first. A successful save or delete sets result -1,
 * which the history screen uses to reload its list from page 1.
 */
package andr.activity.work;

import andr.activity.BaseInterface;
import andr.activity.report.BaseReportActivity;
import andr.bean.HttpBean;
import andr.bean.W_WorkModeBean;
import andr.data.AsyncHandler;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseReturn_Edit extends BaseReportActivity{
	
	PurchaseReturn_History.DataArr dataArr;
	ModeGoodsEdit mge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_purchase_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		dataArr = (PurchaseReturn_History.DataArr)getSerializable("DataArr");
		mge = new ModeGoodsEdit(this);
		// The header is filled from the passed row before the network reply arrives, so the screen
		// shows the bill while the details load.
		initView();
		requestPurchaseReturnDetail();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.tv_BILLNO)).setText(dataArr.BILLNO);
		((TextView)findViewById(R.id.tv_BILLDATE)).setText(dataArr.BILLDATE);
		((TextView)findViewById(R.id.tv_SHOPNAME)).setText(dataArr.SHOPNAME);
		((TextView)findViewById(R.id.tv_SUPPERNAME)).setText(dataArr.SUPPLIERNAME);
		((EditText)findViewById(R.id.edt_Remark)).setText(dataArr.REMARK);
	}
	
	/**
	 * 查询商品明细
	 */
	void requestPurchaseReturnDetail(){
		showProgress();
		app.mAsyncHttpServer.getPurchaseReturnList(app.loginBean.CompanyID, dataArr.BILLID, new AsyncHandler(PurchaseReturn_Edit.this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					responseList(content);
				}else{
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
	
	void responseList(String content){
		try{
			Gson gson = new Gson();
			JSONObject data = new JSONObject(content);
			// Only the first element of the master array is used, and Gson maps its JSON text onto
			// BillDetail by field name.
			String _Master = data.getJSONArray("master").getString(0);
			Master = gson.fromJson(_Master, BillDetail.class);
			
			((EditText)findViewById(R.id.edt_Remark)).setText(Master.REMARK);
			
			JSONArray _Detail = data.getJSONArray("detail");
			List<W_WorkModeBean> list = new ArrayList<W_WorkModeBean>();
			for(int i=0;i<_Detail.length();i++){
				W_WorkModeBean wmBean = new W_WorkModeBean();
				wmBean.init(_Detail.getString(i));
				list.add(wmBean);
			}
			// An empty detail array closes the screen because there is nothing to edit, and any
			// parsing error does the same through the catch below.
			if(list.size() == 0){
				showToast("没有数据！");
				finish();
				return;
			}
			mge.addItems(list);
		}catch(Exception e){
			e.printStackTrace();
			showToast("数据出错！");
			finish();
		}
	}
	
	/**
	 * 提交修改
	 */
	void requestUpDatas(){
		if (Master == null) {
			showToast("数据出错！");
			return;
		}
		String BillId = Master.BILLID;
		String ShopId = Master.SHOPID;
		String SupplierId = Master.SUPPLIERID;
		String Remark = getTextFromEditText(R.id.edt_Remark);
		// The detail rows are taken from mge as one JSON string at the moment of the call.
		String _Detail = mge.getJsonList();
		showProgress();
		app.mAsyncHttpServer.purchaseReturn(app.loginBean.CompanyID, BillId, ShopId, SupplierId, Remark, _Detail, app.loginBean.UserID, new AsyncHandler(PurchaseReturn_Edit.this) {
			@Override
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					showToast("更新成功！");
					// -1 is Activity.RESULT_OK, and PurchaseReturn_History checks for it under
					// request code 12346 to reload page 1.
					setResult(RESULT_OK);
					finish();
				}else{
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
	 * 删除采购退货单
	 */
	void requestDelete(){
		if (Master == null) {
			showToast("数据出错！");
			return;
		}
		showProgress();
		app.mAsyncHttpServer.deletePurchaseReturn(app.loginBean.CompanyID,Master.BILLID, new AsyncHandler(PurchaseReturn_Edit.this) {
			@Override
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
			@Override
			public void onFailure(HttpBean httpBean) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back leaves the screen only when mge.checkBackType() returns nonzero, and returning
			// true stops the default back handling either way.
			if(mge.checkBackType()!=0){
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mItem0 = menu.add(0, R.id.menu_0, 0, "更新");
		mItem0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_0) {
			requestUpDatas();
		}else if(id == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			// Deletion waits for the user to confirm in the dialog, while the update button sends
			// at once.
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDelete();
				}
			}, "", "是否删除该采购退货单？");
			break;
		case R.id.btn_sure:
			requestUpDatas();
			break;
		default:
			break;
		}
	}
	
	
	BillDetail Master;
	/**
	 * Holds the master record parsed in responseList, and unlike DataArr its BILLDATE is a long
	 * rather than display text.
	 */
	public class BillDetail implements Serializable{
		public static final long serialVersionUID = 1L;
		public String COMPANYID="",BILLID="",BILLNO="";
		public String SHOPID="",SUPPLIERID="",WRITER="",WRITEUSER="",REMARK="";
		public long BILLDATE;
		public long WRITETIME;
	}
}
