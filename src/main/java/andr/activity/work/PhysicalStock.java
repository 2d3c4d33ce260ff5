/*
 * Builds a stock-count list for one shop and submits it to the server in a single request. Items
 * come from the multi-select picker or from a barcode scan and are handed to a ModeForPhysical
 * instance. That instance also supplies the JSON payload and decides whether leaving needs
 * confirmation. The shop defaults to the application's current shop and can be changed through
 * Shop_List, which clears the items when the shop differs. Item edits come back under request code
 * FLAG_MOD, where the returned ActionType chooses between updating and deleting that item.
 */
package andr.activity.work;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.GoodStock_List;
import andr.activity.baseinfo.Shop_List;
import andr.activity.report.WR_PhysicalStock;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.MyDialog;
import andr.utils.ToolUtil;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.example.qr_codescan.MipcaActivityCapture;
import com.selmero.invoicing.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalStock extends BaseActivity{
	
	B_ShopBean shopBean;
	TextView tv_ShopID;
	ModeForPhysical mfp;

	/**
	 * FLAG_MOD doubles as the request code for item edits. FLAG_MOD and FLAG_DEL match the
	 * ActionType values an edit screen returns: 2 for an update (also the default) and 3 for
	 * deletion.
	 */
	int FLAG_ADD = 1;
	int FLAG_MOD = 2;
	int FLAG_DEL = 3;
	
	/**
	 * The last scanned item. It starts as an empty bean so the dialog and money helper have an
	 * object before any scan, and every parsed response replaces it.
	 */
	B_GoodDocumentBean item1= new B_GoodDocumentBean();
	/**
	 * Holds the value last computed by getItemSumMoney.
	 */
	public double itemMoney;
	Dialog scanqcodesDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_physical_stock);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mfp = new ModeForPhysical(this);
		initView();
	}

	public void initView() {
		tv_ShopID = (TextView) findViewById(R.id.tv_ShopID);
		// Without a current shop, shopBean stays null, and both submitting and adding items ask
		// for a shop first.
		if (app.shopBean != null) {
			try {
				B_ShopBean b = new B_ShopBean();
				b.SHOPID = app.shopBean.ID;
				b.NAME = app.shopBean.NAME;
				b.SHOPNAME = b.NAME;
				shopBean = b;
				tv_ShopID.setText(b.SHOPNAME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void requestPhysicalStock(){

		if(shopBean == null){
			showToast("请选择店铺！");return;
		}
		// Always sent empty from this screen.
		String BillId="";
		String List = mfp.getJsonList();
		// An empty string from getJsonList is taken to mean nothing has been counted.
		if(List.equals("")){
			showToast("没有盘点数据！");return;
		}
		String Remark = ((EditText)findViewById(R.id.edt_Remark)).getText().toString();
		showProgress();
		app.mAsyncHttpServer.physicalStock(app.loginBean.CompanyID,BillId,shopBean.SHOPID,Remark,List,app.loginBean.UserID, new AsyncHandler(this){
			@Override
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					showToast("盘点成功!");
					// RESULT_OK tells the caller that a count was saved.
					setResult(RESULT_OK);
					finish();
				}else{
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
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// -1 leaves at once and 1 asks for confirmation first; any other value keeps the
			// screen open. The back key is consumed either way.
			int type = mfp.checkBackType();
			if(type == -1)finish();
			if(type == 1){
				showSureDialog(new BaseInterface.DialogCallBack() {
					@Override
					public void callBack() {
						finish();
					}
				},"","是否退出该次盘点？");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both entries share order 1 and always appear in the action bar.
		menu.add(0, R.id.menu_2, 1, "历史").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.menu_3, 1, "统计").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id= item.getItemId();
		if(id == R.id.menu_1){
			requestPhysicalStock();
		}else if(id == android.R.id.home){
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}else if(id == R.id.menu_2){
			gotoActivity(PhysicalStock_History.class);
		}else if(id == R.id.menu_3){
			gotoActivity(WR_PhysicalStock.class);
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.btn_del:
			if (mfp.isHasItem()) {
				showSureDialog(new BaseInterface.DialogCallBack() {
					@Override
					public void callBack() {
						// Runs only after confirmation, and the dialog is offered only when there
						// is something to delete.
						mfp.deleteAllItem();
					}
				}, "", "是否删除该清单？");
			}
			break;
		case R.id.btn_sure:
			requestPhysicalStock();
			break;
		case R.id.tv_add:
			if(shopBean == null){
				showToast("请先选择店铺！");return;
			}
			Intent i =new Intent(this,GoodStock_List.class);
			i.putExtra("ShopBean", shopBean);
			i.putExtra("choseType", 2);
			// Multi-select picker (choseType 2); it returns a List extra handled in
			// onActivityResult.
			startActivityForResult(i,12348);
			break;
		case R.id.ll_ShopID:
			Intent ii = new Intent(this, Shop_List.class);
			ii.putExtra("choseType", 1);
			startActivityForResult(ii, 123);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 12348 && resultCode == RESULT_OK){
			ArrayList<B_GoodDocumentBean>list= (ArrayList<B_GoodDocumentBean>) data
					.getSerializableExtra("List");
			// The whole selection is passed on in one call.
			mfp.addItems(list);
		}else if(requestCode == FLAG_MOD && resultCode == RESULT_OK){
			// A missing ActionType is read as an update; 3 deletes the returned bean.
			int ActionType = data.getIntExtra("ActionType", FLAG_MOD);
			B_GoodDocumentBean bean= (B_GoodDocumentBean) data.getSerializableExtra("GoodDocumentBean");
			if(ActionType == FLAG_MOD){
				mfp.modItem(bean);
			}else if(ActionType == FLAG_DEL){
				mfp.deleteItem(bean);
			}
		}else if(requestCode == 123 && resultCode == RESULT_OK){
			B_ShopBean sBean = (B_ShopBean) data
					.getSerializableExtra("ShopBean");
			mfp.setShopBean(sBean);
			tv_ShopID.setText(sBean.SHOPNAME);
			//shopID change deleteAllItem
			if(shopBean == null || !shopBean.SHOPID.equals(sBean.SHOPID)){
				mfp.deleteAllItem();
			}
			// Assigned only after the comparison above, which needs the previous shop.
			shopBean = sBean;
		}else if(requestCode == 12360 && resultCode == RESULT_OK){
			// The scanner returns the decoded text under "result", which is then looked up as a
			// barcode.
			String scanResult = data.getExtras().getString("result");
			requestGoodDocument(scanResult);
		}
	}
	void requestGoodDocument(final String scanResult){
		if(shopBean == null){
			showToast("请先选择店铺！");return;
		}
		showProgress();
		// Looks the code up in the shop being counted, whose stock the count starts from, and
		// reports any unsuccessful reply as a barcode that was not found.
		app.mAsyncHttpServer.getGoodDocument(app.loginBean.CompanyID,shopBean.SHOPID, scanResult, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					responseGoodDocument(content);
				}else{
					showToast("未找到条码为" + scanResult + "的商品！");
				}
			}
			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	void responseGoodDocument(String content) {
		hideProgress();
		try {
			JSONObject jsonObject = new JSONObject(content);
			JSONArray ja = jsonObject.getJSONArray("list");
			if (ja.length() == 0) {
				showToast("未找到该商品！");
				return;
			}
			// Each entry replaces item1, so only the last entry in the array is added after the
			// loop.
			for (int j = 0; j < ja.length(); j++) {
				B_GoodDocumentBean item = new B_GoodDocumentBean();
				item1 = item;
				JSONObject jo = ja.getJSONObject(j);
				if (jo.has("ID"))
					item.ID = jo.getString("ID");
				if (jo.has("NAME"))
					item.NAME = jo.getString("NAME");
				if (jo.has("BARCODE"))
					item.BARCODE = jo.getString("BARCODE");
				if (jo.has("STOCKQTY")) {
					// Stock is narrowed through float, and the count starts equal to stock so the
					// item's difference begins at zero.
					item.STOCKQTY = (float) jo.getDouble("STOCKQTY");
					item.NewQty = item.STOCKQTY;
				}
				if (jo.has("STATUS")){
					item.STATUS = jo.getInt("STATUS");
					// A status of 0 stops the whole response with a toast and adds nothing, even
					// if other entries were fine.
					if(item.STATUS == 0){
						showToast("该商品已下架！");
						return;
					}
				}
				if (item1 == null){
					item1 = item;
				}else{
					if(item1.ID.equals(item.ID)){
						
					}
				}
			}
			mfp.addItem(item1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public double getItemSumMoney() {
		itemMoney = 0;
		if (item1 != null) {
			// Multiplies PURPRICE by Qty and keeps 2 decimal places, so a price of 3.5 and a
			// quantity of 4 give 14.0.
			itemMoney = ToolUtil.twoDoubleChengFa(item1.PURPRICE, item1.Qty);
			itemMoney = ToolUtil.getDecimalValue(itemMoney, 2);
		}
		return itemMoney;
	}
	void showScanqcodesDialog() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_scanqcodesitems,null);
		((TextView) layout.findViewById(R.id.tv_title)).setText(item1.NAME);
		((TextView) layout.findViewById(R.id.tv_barcode)).setText("条码："+ item1.BARCODE);
		((TextView) layout.findViewById(R.id.tv_stockqty)).setText("库存："+ item1.STOCKQTY);
		((TextView) layout.findViewById(R.id.tv_price)).setText("盘点数量：");
		((LinearLayout) layout.findViewById(R.id.ll_qty)).setVisibility(View.GONE);
		final EditText edt1 = (EditText) layout.findViewById(R.id.edt1);
		edt1.setText(item1.NewQty+"");
		edt1.setHint("盘点数量");
		// Limits the typed count to 8 characters.
		edt1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		((TextView) layout.findViewById(R.id.tv_summoney)).setText("金额：" + getItemSumMoney());
		layout.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideSoftInput(edt1);
				// btn1 saves the typed count and reopens the scanner. Its result comes back
				// through request code 12360 and starts the next lookup, while btn2 saves without
				// scanning.
				double modQty= getDoubleFromView(edt1);
				item1.NewQty = modQty;
				mfp.editItem(item1);
				Intent intent = new Intent(getApplicationContext(),MipcaActivityCapture.class);
				startActivityForResult(intent, 12360);
				scanqcodesDialog.dismiss();
			}
		});
		layout.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideSoftInput(edt1);
				double modQty= getDoubleFromView(edt1);
				item1.NewQty = modQty;
				mfp.editItem(item1);
				scanqcodesDialog.dismiss();
			}
		});
		layout.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes without saving the typed count.
				scanqcodesDialog.dismiss();
			}
		});
		scanqcodesDialog = new MyDialog(this, layout);
		// Not cancelable, so only the three buttons can close the dialog.
		scanqcodesDialog.setCancelable(false);
		scanqcodesDialog.show();
	}
}
