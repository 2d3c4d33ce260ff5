/*
 * Shows one existing transfer bill, received as a TransferOutGoods_History.DataArr extra, and
 * fills the header from it. It then loads the bill's master record and detail rows from the
 * server; the rows go into ModeGoodsEdit. Master, parsed from the first "master" entry, supplies
 * the bill, out-shop and in-shop ids. Update sends those ids back through the same
 * transferOutGoods call used for new bills, while delete sends only the bill id. Both close with
 * RESULT_OK on success.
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

//修改，查看调货单
public class TransferOutGoods_Edit extends BaseReportActivity {

	ModeGoodsEdit mge;
	TransferOutGoods_History.DataArr dataArr;
	/**
	 * Null until responseList parses the reply; requestUpDatas and requestDelete read its ids, so
	 * they depend on the detail having loaded.
	 */
	BillDetail Master;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_goods_transfer_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The header is filled from this extra first; the remark is later replaced by the server's
		// REMARK.
		dataArr = (TransferOutGoods_History.DataArr) getSerializable("DataArr");

		mge = new ModeGoodsEdit(this);
		initView();
		requestTransferOutGoodsDetail();
	}

	/** 初始化UI */
	private void initView() {
		((TextView) findViewById(R.id.tv_BILLNO)).setText(dataArr.BILLNO);
		((TextView) findViewById(R.id.tv_BILLDATE)).setText(dataArr.BILLDATE);
		((TextView) findViewById(R.id.tv_SHOPNAME1)).setText(dataArr.SHOPNAME);
		((TextView) findViewById(R.id.tv_SHOPNAME2)).setText(dataArr.INSHOPNAME);
		((EditText) findViewById(R.id.edt_Remark)).setText(dataArr.REMARK);
	}

	/** 获取调货单详情 */
	void requestTransferOutGoodsDetail() {
		showProgress();
		app.mAsyncHttpServer.getTransferOutGoodsList(app.loginBean.CompanyID, dataArr.BILLID,
				new AsyncHandler(TransferOutGoods_Edit.this) {
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							responseList(content);
						} else {
							showToast(message);
						}
					}

					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					};
				});
	}

	// 获取调货单详情回调
	void responseList(String content) {
		try {
			Gson gson = new Gson();
			JSONObject data = new JSONObject(content);
			// Only the first element of "master" is read, as a JSON string that Gson maps onto
			// BillDetail.
			Master=gson.fromJson(data.getJSONArray("master").getString(0), BillDetail.class);
			((EditText) findViewById(R.id.edt_Remark)).setText(Master.REMARK);
			JSONArray _Detail = data.getJSONArray("detail");
			List<W_WorkModeBean> list = new ArrayList<>();
			for (int i = 0; i < _Detail.length(); i++) {
				W_WorkModeBean wmBean = new W_WorkModeBean();
				// Each detail element is handed as a string to W_WorkModeBean.init.
				wmBean.init(_Detail.getString(i));
				list.add(wmBean);
			}
			// A bill with no detail rows closes the screen, and a parse error does the same after
			// a toast.
			if (list.size() == 0) {
				showToast("没有数据！");
				finish();
				return;
			}else
			{
				// 设置列表
				mge.addItems(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("数据出错！");
			finish();
		}
	}

	/** 更新 */
	void requestUpDatas() {
		// The ids come from the server's master record, not from dataArr; the remark comes from
		// the edit box.
		if (Master == null) {
			showToast("请求失败,请重试!");
			return;
		}
		String BillId = Master.BILLID;
		String ShopId = Master.SHOPID;
		String InShopId = Master.INSHOPID;
		String Remark = getTextFromEditText(R.id.edt_Remark);
		String _Detail = mge.getJsonList();

		showProgress();
		app.mAsyncHttpServer.transferOutGoods(app.loginBean.CompanyID, BillId, ShopId, InShopId, Remark, _Detail,
				app.loginBean.UserID, new AsyncHandler(TransferOutGoods_Edit.this) {
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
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
					};
				});
	}

	/** 删除 */
	void requestDelete() {
		if (Master == null) {
			showToast("请求失败,请重试!");
			return;
		}
		showProgress();
		app.mAsyncHttpServer.deleteTransferOutGoods(app.loginBean.CompanyID, Master.BILLID,
				new AsyncHandler(TransferOutGoods_Edit.this) {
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

					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					};
				});
	}

	/**
	 * Its fields match the keys Gson fills from the "master" reply; BILLDATE and WRITETIME are
	 * read as longs.
	 */
	public class BillDetail implements Serializable
	{
		public static final long serialVersionUID = 1L;

		public String COMPANYID = "";
		public String BILLID = "";// 调货单编号
		public String BILLNO = "";// 调货单号
		public long BILLDATE;// 调货时间

		public String SHOPID = "";// 所属店铺ID

		public String INSHOPID = "";// 调入店铺ID

		public String SUPPLIERID = "";// 供货商ID

		public String WRITER = "";// 操作人

		public String WRITEUSER = "";// 创建人

		public long WRITETIME;// 创建时间

		public String REMARK = "";// 备注
	}

	// 重写返回监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Any back type other than 0 closes the screen, while 0 keeps it open; true is
			// returned for back.
			int type = mge.checkBackType();
			if (type != 0) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 增加ActionBar右侧的更新按钮

	public boolean onCreateOptionsMenu(Menu menu) {

		// menu_0 triggers the same update as the confirm button.
		menu.add(0, R.id.menu_0, 0, "更新").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			requestUpDatas();
			break;

		case R.id.btn_del:
			// Delete asks for confirmation first; the request goes out only after the user
			// confirms.
			showSureDialog(new BaseInterface.DialogCallBack() {

				@Override
				public void callBack() {
					requestDelete();
				}
			}, "", "是否删除该商品调出单？");
			break;
		}
	}

}
