/*
 * Shows one stock-count bill, loads its header and detail rows from the server, lets the rows be
 * edited through mpe, and then posts an update or a delete. The summary row arrives as a
 * serialized DataArr extra and fills the header in initView. requestPurchaseReturnDetail then
 * fetches the bill, and responseList stores the first master record in Master and hands the detail
 * rows to mpe. Update and delete both read Master, so they depend on that fetch having succeeded.
 * On success they set RESULT_OK, which makes PhysicalStock_History reload its list.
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

public class PhysicalStock_Edit extends BaseReportActivity {
	/**
	 * Summary row chosen in the history list; its BILLID keys the detail request and its texts
	 * fill the header before the server answers.
	 */
	PhysicalStock_History.DataArr dataArr;
	ModePhysicalEdit mpe;
	/**
	 * Null until responseList parses the first "master" element; requestUpDatas and requestDelete
	 * read BILLID and SHOPID from it.
	 */
	BillDetail Master;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_w_physical_stock_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The key must match the extra name PhysicalStock_History puts on the Intent.
		dataArr = (PhysicalStock_History.DataArr) getSerializable("DataArr");
		// Built before the request because responseList calls mpe.addItems when the reply arrives.
		mpe = new ModePhysicalEdit(this);

		initView();
		requestPurchaseReturnDetail();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_BILLNO)).setText(dataArr.BILLNO);
		((TextView) findViewById(R.id.tv_BILLDATE)).setText(dataArr.BILLDATE);
		((TextView) findViewById(R.id.tv_SHOPNAME)).setText(dataArr.SHOPNAME);
		((EditText) findViewById(R.id.edt_Remark)).setText(dataArr.REMARK);
	}

	void requestPurchaseReturnDetail() {
		showProgress();
		app.mAsyncHttpServer.getPhysicalStockList(app.loginBean.CompanyID,
				dataArr.BILLID, new AsyncHandler(PhysicalStock_Edit.this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							responseList(content);
						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean error) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	void responseList(String content) {
		try {
			Gson gson = new Gson();
			JSONObject data = new JSONObject(content);
			
			JSONArray _Master = data.getJSONArray("master");
			// Only element 0 of "master" is used; an empty array throws and lands in the catch,
			// which closes the screen. The remark set next replaces the summary remark shown by
			// initView.
			Master = gson.fromJson(_Master.getString(0), BillDetail.class);
			((EditText) findViewById(R.id.edt_Remark)).setText(Master.REMARK);
			
			JSONArray _Detail = data.getJSONArray("detail");
			List<W_WorkModeBean> list = new ArrayList<W_WorkModeBean>();
			for (int i = 0; i < _Detail.length(); i++) {
				W_WorkModeBean wmBean = new W_WorkModeBean();
				// Each detail element is handed to W_WorkModeBean.init as its JSON string.
				wmBean.init(_Detail.getString(i));
				list.add(wmBean);
			}
			// A bill with no detail rows has nothing to edit, so the screen closes instead of
			// showing an empty list.
			if (list.size() == 0) {
				showToast("没有数据！");
				finish();
				return;
			}
			mpe.addItems(list);
		} catch (Exception e) {
			// Any missing key or bad JSON shows an error toast and closes the screen.
			e.printStackTrace();
			showToast("数据出错！");
			finish();
		}
	}

	void requestUpDatas() {
		// Bill and shop ids come from the server copy in Master, the remark from the edit box, and
		// the rows as JSON from mpe.getJsonList.
		if (Master == null) {
			showToast("数据出错！");
			return;
		}
		String BillId = Master.BILLID;
		String ShopId = Master.SHOPID;
		String Remark = getTextFromEditText(R.id.edt_Remark);
		String _Detail = mpe.getJsonList();
		showProgress();
		app.mAsyncHttpServer.physicalStock(app.loginBean.CompanyID, BillId,
				ShopId, Remark, _Detail, app.loginBean.UserID,
				new AsyncHandler(PhysicalStock_Edit.this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							showToast("更新成功！");
							// RESULT_OK makes the history screen, which opened this one with
							// request code 12346, reload from page 1.
							setResult(RESULT_OK);
							finish();
						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean error) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	// 删除网络数据
	void requestDelete() {
		if (Master == null) {
			showToast("数据出错！");
			return;
		}
		showProgress();
		// Sends only the company id and Master.BILLID; the server reply decides success.
		app.mAsyncHttpServer.deletePhysicalStock(app.loginBean.CompanyID,
				Master.BILLID, new AsyncHandler(PhysicalStock_Edit.this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							showToast("删除成功！");
							// Same result contract as an update, so the history list refreshes
							// after a delete too.
							setResult(RESULT_OK);
							finish();
						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean error) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When checkBackType returns 0 the back key is consumed and the screen stays open; any
			// other value closes it.
			if (mpe.checkBackType() == 0) {

			} else {
				finish();
			}
			// Returns true for the back key, so the default back handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Single always-visible action that sends the same update as btn_sure.
		MenuItem item = menu.add(0, R.id.menu_0, 0, "更新");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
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
		case R.id.btn_del:
			// Delete runs only after the user confirms in the dialog; cancelling sends nothing.
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDelete();
				}
			}, "", "是否删除该盘点单？");
			break;
		case R.id.btn_sure:
			requestUpDatas();
			break;
		}
	}

	/**
	 * Gson target for the master record, filled by field name; dates arrive here as long values,
	 * unlike the string BILLDATE in the history row.
	 */
	public class BillDetail implements Serializable {
		public static final long serialVersionUID = 1L;
		// 数据字段
		public String COMPANYID = "";
		public String BILLID = "";
		public String BILLNO = "";
		public long BILLDATE;
		public String SHOPID = "";
		public String WRITER = "";
		public long WRITETIME;
		public String WRITEUSER = "";
		public String REMARK = "";
	}
}
