/*
 * Shows a saved purchase bill for editing or deleting, starting from the DataArr row that the
 * history screen passes under "DataArr". The header fields come from that row at once, then the
 * bill's master and detail are fetched and the detail rows are loaded into ModeGoodsEdit. An
 * update posts the edited rows through the same purchaseStock call used for new bills, keyed by
 * the fetched BILLID, and delete removes the bill after confirmation. Both return RESULT_OK on
 * success.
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

/**
 * 采购进货 -- 编辑
 */
public class PurchaseStock_Edit extends BaseReportActivity {

	/**
	 * Field names match the keys of the "master" JSON, so Gson can fill them directly in
	 * responseList.
	 */
	public class BillDetail implements Serializable{
		public static final long serialVersionUID = 1L;
		public String BILLID;
		public String BILLNO;
		public String SHOPID;
		public String SUPPLIERID;
		public long BILLDATE;
		public String REMARK;
		public String WRITEUSER;
		public long WRITETIME;
		public String WRITER;
		public String COMPANYID;
	}
	
	ModeGoodsEdit mge;						// 显示
	/**
	 * Set only when the detail response is parsed; requestUpDatas and requestDelete read
	 * Master.BILLID and so depend on that response having arrived first.
	 */
	BillDetail Master;
	PurchaseStock_History.DataArr dataArr;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_purchase_edit);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		dataArr = (PurchaseStock_History.DataArr) getSerializable("DataArr");
		
		mge = new ModeGoodsEdit(this, true);
		
		initView();
		// Runs after initView so that the fetched remark replaces the one copied from DataArr.
		requestPurchaseStockDetail();
	}
	
	// 界面
	private void initView(){
		((TextView) findViewById(R.id.tv_BILLNO)).setText(dataArr.BILLNO);
		((TextView) findViewById(R.id.tv_BILLDATE)).setText(dataArr.BILLDATE);
		((TextView) findViewById(R.id.tv_SHOPNAME)).setText(dataArr.SHOPNAME);
		((TextView) findViewById(R.id.tv_SUPPERNAME)).setText(dataArr.SUPPLIERNAME);
		((EditText) findViewById(R.id.edt_Remark)).setText(dataArr.REMARK);
	}
	
	// 采购进货 明细
	void requestPurchaseStockDetail(){
		showProgress();
		app.mAsyncHttpServer.getPurchaseStockList(app.loginBean.CompanyID, dataArr.BILLID, 
				new AsyncHandler(this){
					public void onSuccess(String message,String content,boolean isSuccess) {
						hideProgress();
						if(isSuccess){
							responseList(content);
						} else {
							showToast(message);
						}
					}

					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}
	
	// 采购数据
	void responseList(String content){
		try {
			Gson gson = new Gson();
			JSONObject data = new JSONObject(content);
			
			// Only the first element of "master" is read, as a JSON string handed to Gson.
			String master = data.getJSONArray("master").getString(0);
			Master = gson.fromJson(master, BillDetail.class);
			((EditText) findViewById(R.id.edt_Remark)).setText(Master.REMARK);
			
			// Each "detail" element is passed as a string to W_WorkModeBean.init to build one row.
			JSONArray _Detail = data.getJSONArray("detail");
			List<W_WorkModeBean> list = new ArrayList<W_WorkModeBean>();
			for(int i = 0; i < _Detail.length(); i++){
				W_WorkModeBean wmBean = new W_WorkModeBean();
				wmBean.init(_Detail.getString(i));
				list.add(wmBean);
			}
			
			// A bill with no detail rows is treated as unusable and the screen closes; any parsing
			// exception does the same after showing a data-error toast.
			if(list.size() == 0){
				showToast("没有数据！");
				finish();
			} else {
				mge.addItems(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("数据出错！");
			finish();
		}
	}
	
	// 更新
	void requestUpDatas(){
		if (Master == null) {
			showToast("数据出错！");
			return;
		}
		// Shop and supplier come from the fetched master and cannot be changed here; only the
		// remark and goods rows are taken from the screen.
		String BillId = Master.BILLID;
		String ShopId = Master.SHOPID;
		String SupplierId = Master.SUPPLIERID;
		String Remark = getTextFromEditText(R.id.edt_Remark);
		String _Detail = mge.getJsonList();
		showProgress();
		app.mAsyncHttpServer.purchaseStock(app.loginBean.CompanyID, BillId, ShopId, SupplierId, 
				Remark, _Detail, app.loginBean.UserID, 
				new AsyncHandler(this){
					public void onSuccess(String message,String content,boolean isSuccess) {
						hideProgress();
						if(isSuccess){
							showToast("更新成功！");
							setResult(RESULT_OK);
							finish();
						} else {
							showToast(message);
						}
					}
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}
	
	// 删除
	void requestDelete(){
		if (Master == null) {
			showToast("数据出错！");
			return;
		}
		showProgress();
		app.mAsyncHttpServer.deletePurchaseStock(app.loginBean.CompanyID, Master.BILLID, 
				new AsyncHandler(this){
					public void onSuccess(String message,String content,boolean isSuccess) {
						hideProgress();
						if(isSuccess){
							showToast("删除成功！");
							setResult(RESULT_OK);
							finish();
						} else {
							showToast(message);
						}
					}
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}
	
	// 返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int type = mge.checkBackType();
			// The screen closes for any nonzero result from checkBackType; on 0 it stays open, and
			// the back key is consumed.
			if(type != 0){
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_0, 0, "更新").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_0) {
			requestUpDatas();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:			// 更新
			requestUpDatas();
			break;
		case R.id.btn_del:			// 删除
			// Deletion needs a confirmation in the dialog before requestDelete sends the request.
			showSureDialog(new BaseInterface.DialogCallBack() {
				public void callBack() {
					requestDelete();
				}
			}, "", "是否删除该采购进货单？");
			break;
		default:
			break;
		}
	}
}
