/*
 * Runs the screen for entering a new purchase bill: the user picks a shop, a supplier and goods,
 * and the list is held and shown by ModeForGoods. Goods come either as a batch from the stock list
 * or one at a time by barcode scan. A scan result is looked up on the server, shown in a
 * price/quantity dialog, and written into the list through mfg.editItem. Submitting checks shop,
 * then supplier, then a non-empty goods list before posting, and a successful post returns
 * RESULT_OK and closes the screen.
 */
package andr.activity.work;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.GoodStock_List;
import andr.activity.baseinfo.Shop_List;
import andr.activity.baseinfo.Supplier_List;
import andr.activity.report.WR_PurchaseStock;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_ShopBean;
import andr.bean.B_SupplierBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.MyDialog;
import andr.utils.ToolUtil;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.example.qr_codescan.MipcaActivityCapture;
import com.selmero.invoicing.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购进货
 */
public class PurchaseStock extends BaseActivity {

	ModeForGoods mfg;					// 显示
	
	/**
	 * Compared with the ActionType extra in onActivityResult to choose between modifying and
	 * deleting one list row.
	 */
	int FLAG_ADD = 1, FLAG_MOD = 2, FLAG_DEL = 3;
	
	/**
	 * Starts from the app-wide default shop in initView and is replaced when a shop is picked; it
	 * stays null if neither happens, and submitting then stops with a toast.
	 */
	B_ShopBean	shopBean;				// 店铺
	B_SupplierBean supplierBean; 		// 供应商
	
	TextView tv_ShopID, tv_supplierID;

	/**
	 * Holds the goods item that the scan dialog edits; responseGoodDocument replaces it on each
	 * lookup, and the dialog buttons write the entered price and quantity back into it.
	 */
	B_GoodDocumentBean item1 = new B_GoodDocumentBean();		// 扫码
	
	/**
	 * Caches the amount last computed by getItemSumMoney.
	 */
	public double itemMoney;
	/**
	 * Assigned only at the end of showScanqcodesDialog; the button listeners dismiss it through
	 * this field, which works because clicks can only come after show().
	 */
	Dialog scanqcodesDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_purchase_stock);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mfg = new ModeForGoods(this);
		
		initView();
	}

	// 界面
	void initView(){
		tv_ShopID = (TextView) findViewById(R.id.tv_ShopID);
		tv_supplierID = (TextView) findViewById(R.id.tv_supplierID);
		
		// Copies the default shop's ID into SHOPID and its NAME into both NAME and SHOPNAME,
		// because the submit call reads SHOPID and the label and picker results use SHOPNAME.
		if(app.shopBean != null){ // 默认店铺
			try {
				B_ShopBean b = new B_ShopBean();
				b.SHOPID = app.shopBean.ID;
				b.NAME = app.shopBean.NAME;
				b.SHOPNAME = b.NAME;
				shopBean = b;
				tv_ShopID.setText(shopBean.SHOPNAME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	// 请求采购进货
	void requestPurchaseStock(){
		if(shopBean == null){
			showToast("请选择店铺！");
		} else if(supplierBean == null){
			showToast("请选择供应商！");
		} else {
			// An empty string from getJsonList means the goods list has no rows.
			String _Detail = mfg.getJsonList();
			if(_Detail.equals("")){
				showToast("请添加采购商品！");
			} else {
				// Left empty here, while the edit screen passes an existing bill's BILLID to the
				// same purchaseStock call.
				String BillId = "";
				String Remark = getTextFromEditText(R.id.edt_Remark);
				showProgress();
				app.mAsyncHttpServer.purchaseStock(app.loginBean.CompanyID, BillId, shopBean.SHOPID, supplierBean.ID, 
						Remark, _Detail, app.loginBean.UserID, 
						new AsyncHandler(this){
							public void onSuccess(String message,String content,boolean isSuccess) {
								hideProgress();
								if(isSuccess){
									showToast("采购成功!");
									// RESULT_OK lets the screen that opened this one know a bill
									// was saved.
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
		}
	}
	
	// 返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// -1 closes at once and 1 asks for confirmation first; any other value leaves the
			// screen open. Returning true consumes the back key either way.
			int type = mfg.checkBackType();
			if(type == -1){
				finish();
			} else if(type == 1){
				showSureDialog(new BaseInterface.DialogCallBack() {
					public void callBack() {
						finish();
					}
				}, "", "是否退出该次采购？");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_2, 1, "历史").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.menu_3, 1, "统计").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestPurchaseStock();
		} else if (id == android.R.id.home) {
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} else if (id == R.id.menu_2) {
			gotoActivity(PurchaseStock_History.class);
		} else if (id == R.id.menu_3) {
			gotoActivity(WR_PurchaseStock.class); // 统计
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:			// 确定
			requestPurchaseStock();
			break;
		case R.id.btn_del:			// 删除
			if(mfg.isHasItem()){
				showSureDialog(new BaseInterface.DialogCallBack() {
					public void callBack() {
						mfg.deleteAllItem();
					}
				}, "", "是否删除该清单？");
			}
			break;
		// Opens the stock list in multi-select mode with the currently chosen shop, which may
		// still be null; the picked goods come back under request code 12348.
		case R.id.tv_add:			// 添加
			Intent intent = new Intent(this, GoodStock_List.class);
			intent.putExtra("ShopBean", shopBean);
			intent.putExtra("choseType", 2);	// 多选
			startActivityForResult(intent, 12348);
			break;
		case R.id.ll_ShopID:		// 选择店铺
			Intent intent1 = new Intent(this, Shop_List.class);
			intent1.putExtra("choseType", 1);	// 单选
			startActivityForResult(intent1, 123);
			break;
		case R.id.ll_supplierID:	// 选择供应商
			Intent intent2 = new Intent(this, Supplier_List.class);
			intent2.putExtra("choseType", 1);	// 单选
			startActivityForResult(intent2, 128);
			break;
		default:
			break;
		}
	}

	// 返回数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match the pickers started in onClick: 12348 goods, 123 shop, 128 supplier;
		// 12360 is the scanner started from the scan dialog's accumulate button.
		if (requestCode == 12348 && resultCode == RESULT_OK) { 	// 添加采购商品
			ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");
			mfg.addItems(list);
		} else if (requestCode == FLAG_MOD && resultCode == RESULT_OK) { 	// 修改
			int ActionType = data.getIntExtra("ActionType", FLAG_MOD);
			B_GoodDocumentBean bean = (B_GoodDocumentBean) data.getSerializableExtra("GoodDocumentBean");
			if (ActionType == FLAG_MOD) {
				mfg.modItem(bean);
			} else if (ActionType == FLAG_DEL) {
				mfg.deleteItem(bean);
			}
		} else if (requestCode == 123 && resultCode == RESULT_OK) { // 店铺
			shopBean = (B_ShopBean) data.getSerializableExtra("ShopBean");
			tv_ShopID.setText(shopBean.SHOPNAME);
		} else if (requestCode == 128 && resultCode == RESULT_OK) { // 供应商
			supplierBean = (B_SupplierBean) data.getSerializableExtra("SupplierBean");
			tv_supplierID.setText(supplierBean.NAME);
			
		} else if(requestCode==12360 && resultCode==RESULT_OK){//扫码添加进货商品
			// The scanner returns the decoded barcode text under the "result" extra.
			String scanResult=data.getExtras().getString("result");
			requestGoodDocument(scanResult);
		}
	}

	void requestGoodDocument(final String scanResult){
			
		if(shopBean == null){
			showToast("请选择店铺！");
			return;
		}
		showProgress();
		// Looks the barcode up with the shop chosen on this screen.
		app.mAsyncHttpServer.getGoodDocument(app.loginBean.CompanyID, shopBean.SHOPID, scanResult, new AsyncHandler(this){
				public void onSuccess(String message,String content,boolean isSuccess) {
					hideProgress();
					if(isSuccess){
						responseGoodDocument(content);
					} else {
						showToast("未找到条码为" + scanResult + "的商品！");
					}
				}
				public void onFailure(HttpBean b) {
					hideProgress();
					showToast("请求失败,请重试!");
				}
			});
	}
	
	/**
	 * Expects a JSON object with a "list" array. Each entry becomes a new item with quantity 1 and
	 * is made the current item1, so after the loop the dialog shows the last entry. An entry whose
	 * STATUS is 0 shows a toast and returns without opening the dialog. Malformed JSON is only
	 * logged.
	 */
	void responseGoodDocument(String content){

		hideProgress();
		try {
			JSONArray ja=new JSONObject(content).getJSONArray("list");
			if(ja.length() == 0){
				showToast("未找到该商品！");
				return;
			}
			for(int i=0;i<ja.length();i++){
				B_GoodDocumentBean item=new B_GoodDocumentBean();
				item1=item;
				item.Qty=1;
				JSONObject jo = ja.getJSONObject(i);
				if(jo.has("ID"))		item.ID=jo.getString("ID");
				if(jo.has("NAME"))		item.NAME=jo.getString("NAME");
				if(jo.has("BARCODE"))	item.BARCODE=jo.getString("BARCODE");
				if(jo.has("PURPRICE"))	item.PURPRICE = (float) jo.getDouble("PURPRICE");
				if(jo.has("STOCKQTY"))	item.STOCKQTY = (float) jo.getDouble("STOCKQTY");

				if(jo.has("STATUS")){
					item.STATUS = jo.getInt("STATUS");
					if(item.STATUS == 0){
						showToast("该商品已下架！");
						return;
					}
				}
				
					if(item1==null){
						item1=item;
					}
					else {
						item1.ID.equals(item.ID);
					}
			}
			showScanqcodesDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Multiplies item1's purchase price by its quantity through ToolUtil.twoDoubleChengFa, then
	 * passes the product to getDecimalValue with 2 places; the result is kept in itemMoney as well
	 * as returned.
	 */
	public double getItemSumMoney( ) {
		itemMoney = 0;
		if (item1 != null) {
			itemMoney = ToolUtil.twoDoubleChengFa(item1.PURPRICE, item1.Qty);
			itemMoney = ToolUtil.getDecimalValue(itemMoney, 2);
		} 
		return itemMoney;
	}
	
	/**
	 * 扫码修改
	 */
	@SuppressLint("InflateParams")
	void showScanqcodesDialog() {
		// Fills the dialog from item1. The amount label is computed once when the dialog opens and
		// does not follow later edits to the fields.
		View layout = getLayoutInflater().inflate(R.layout.dialog_scanqcodesitems, null);

		// 标题 ...
		((TextView) layout.findViewById(R.id.tv_title)).setText(this.item1.NAME);
		// 条码：
		((TextView) layout.findViewById(R.id.tv_barcode)).setText("条码：" + this.item1.BARCODE);
		// 库存：
		((TextView) layout.findViewById(R.id.tv_stockqty)).setText("库存：" + this.item1.STOCKQTY);
		// 进价：
		((TextView) layout.findViewById(R.id.tv_price)).setText("进价：");
		
		// 编辑框
		final EditText edt1 = (EditText) layout.findViewById(R.id.edt1);
		final EditText edt2 = (EditText) layout.findViewById(R.id.edt2);
		edt1.setText(item1.PURPRICE + "");
		// 进价
		edt1.setHint("进价");
		
		// 数量
		edt2.setText(this.item1.Qty + "");
		// Limits the price field to 8 characters; the quantity field has no filter.
		edt1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		
		((TextView) layout.findViewById(R.id.tv_summoney)).setText("金额：" + getItemSumMoney());
		
		// 点击累计
		layout.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(edt1);
				double modPurprice = getDoubleFromView(edt1);
				double modCount = getDoubleFromView(edt2);
				if(modPurprice<=0){
					showToast("价格不能小于等于0！");
				} else if(modCount<=0){
					showToast("数量不能小于等于0！");
				} else {
					item1.PURPRICE = (float) modPurprice;
					item1.Qty = modCount;
					mfg.editItem(item1);
					
					Intent intent=new Intent(getApplicationContext(), MipcaActivityCapture.class);
					startActivityForResult(intent, 12360);
					scanqcodesDialog.dismiss();
				}
			}
		});
		
		// 点击覆盖
		layout.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput(edt1);
				double modPurprice = getDoubleFromView(edt1);
				double modCount = getDoubleFromView(edt2);
				if(modPurprice<=0){
					showToast("价格不能为0!");
				}else if(modCount<=0){
					showToast("数量不能为0!");
				}else{
					item1.PURPRICE = (float) modPurprice;
					item1.Qty = modCount;
					mfg.editItem(item1);
					scanqcodesDialog.dismiss();
				}
			}
		});
		
		// 点击退出
		layout.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanqcodesDialog.dismiss();
			}
		});
		
		scanqcodesDialog = new MyDialog(PurchaseStock.this, layout);
		// Because the dialog cannot be cancelled, it closes only through the accumulate, overwrite
		// or cancel controls.
		scanqcodesDialog.setCancelable(false);
		scanqcodesDialog.show();
		
	}
}
