/*
 * Builds a purchase-return bill. The user picks a shop, prefilled from app.shopBean, and a
 * supplier, then adds goods from GoodStock_List or by scanning barcodes and submits the bill.
 * Goods lines are held by ModeForGoods (mfg), which supplies the JSON detail for purchaseReturn
 * and decides what the back key does. Child screens report back through onActivityResult, keyed by
 * request code. A scan result triggers getGoodDocument; its response fills item1 and opens a
 * dialog for editing price and quantity before the line is handed to mfg. One dialog button
 * reopens the scanner, so scanning can run in a loop.
 */
package andr.activity.work;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.GoodStock_List;
import andr.activity.baseinfo.Shop_List;
import andr.activity.baseinfo.Supplier_List;
import andr.activity.report.WR_PurchaseReturn;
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
import android.view.LayoutInflater;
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
 * 进货退货单
 **/
@SuppressLint({ "SdCardPath", "InflateParams" })
public class PurchaseReturn extends BaseActivity {

	// Created in onCreate before initView, and used by submit, the back key, the result handling
	// and the dialog.
	ModeForGoods mfg;
	
	
	/** ActionType 增、改、删 **/
	int FLAG_ADD = 1;
	int FLAG_MOD = 2;
	int FLAG_DEL = 3;

	
	/** View **/
	TextView tv_ShopID;
	TextView tv_supplierID;
	// Overwritten on each getItemSumMoney call.
	public double itemMoney;//总金额


	/** model **/
	B_ShopBean shopBean;
	B_SupplierBean supplierBean;
	// The good currently shown in the scan dialog. It starts as an empty bean and is replaced for
	// every entry in a lookup response.
	B_GoodDocumentBean item1 = new B_GoodDocumentBean();
	// Recreated on each showScanqcodesDialog call; the button handlers dismiss whichever dialog
	// was built last.
	Dialog scanqcodesDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_purchase_return);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mfg = new ModeForGoods(this);
		initView();
	}
	
	@SuppressLint("InflateParams") 
	void initView(){
		tv_ShopID = (TextView)findViewById(R.id.tv_ShopID);
		tv_supplierID = (TextView)findViewById(R.id.tv_supplierID);
		// Copies ID and NAME from app.shopBean into a B_ShopBean and mirrors NAME into SHOPNAME,
		// because the label shows SHOPNAME and submit sends SHOPID.
		if(app.shopBean!=null){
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
	
	/** 进货退货单 **/
	void requestPurchaseReturn(){
		// Checks shop, then supplier, then lines; an empty string from getJsonList means there are
		// no lines to return.
		if(shopBean==null){
			showToast("请选择店铺！");
		}else if(supplierBean==null){
			showToast("请选择供应商！");
		}else{
			String _Detail = mfg.getJsonList();
			if(_Detail.equals("")){
				showToast("请添加退货商品！");
			}else{
				String BillId = "";
				String Remark = ((EditText)findViewById(R.id.edt_Remark)).getText().toString();
				showProgress();
				app.mAsyncHttpServer.purchaseReturn(app.loginBean.CompanyID,
						BillId,shopBean.SHOPID,supplierBean.ID,Remark,
						_Detail,app.loginBean.UserID,new AsyncHandler(this){
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						if(isSuccess){
							showToast("退货成功!");
							// RESULT_OK tells the calling screen that a return was saved before
							// this one closes.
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
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// checkBackType decides: -1 closes at once, 0 does nothing, and 1 asks for
			// confirmation first. Back returns true; other keys go to the superclass.
			int type = mfg.checkBackType();
			if(type==-1){
				finish();
			}else if(type==0){
			}else if(type==1){
				showSureDialog(new BaseInterface.DialogCallBack() {
					@Override
					public void callBack() {
						PurchaseReturn.this.finish();
					}
				},"","是否终止该次退货？");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_2, 1, "历史")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.menu_3, 1, "统计")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
    	if (id == R.id.menu_1) {
    		requestPurchaseReturn();
    	}else if (id == android.R.id.home){
    		onKeyDown(KeyEvent.KEYCODE_BACK, null);
    	}else if (id == R.id.menu_2) {
    		gotoActivity(PurchaseReturn_History.class);
    	}else if (id == R.id.menu_3) {
    		Intent intent = new Intent(this,WR_PurchaseReturn.class);
    		startActivity(intent);
    	}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add:
			Intent intent2 = new Intent(PurchaseReturn.this,GoodStock_List.class);
			// The current shopBean is passed even if none has been chosen yet; the picked goods
			// come back under request code 12348 as an ArrayList in "List".
			intent2.putExtra("ShopBean", shopBean);
			intent2.putExtra("choseType",2);
			startActivityForResult(intent2,12348);
			break;
		case R.id.btn_sure:
			requestPurchaseReturn();
			break;
		case R.id.ll_ShopID:
			Intent intent = new Intent(this,Shop_List.class);
			intent.putExtra("choseType",1);
			startActivityForResult(intent,123);
			break;
		case R.id.ll_supplierID:
			Intent intent1 = new Intent(this,Supplier_List.class);
			intent1.putExtra("choseType",1);
			startActivityForResult(intent1,128);
			break;
		case R.id.btn_del:
			// The confirmation is shown only when mfg holds at least one line; otherwise the tap
			// does nothing.
			if(mfg.isHasItem()){
				showSureDialog(new BaseInterface.DialogCallBack() {
					@Override
					public void callBack() {
						mfg.deleteAllItem();
					}
				},"","是否删除该清单？");
			}
			break;
		}
	}

	
	/** 返回结果回调 **/
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12348 && resultCode == RESULT_OK) {
			ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");
			mfg.addItems(list);
		}else if (requestCode == FLAG_MOD && resultCode == RESULT_OK) {
			// When ActionType is absent it defaults to 2, which equals FLAG_MOD, so the bean is
			// treated as modified.
			int ActionType = data.getIntExtra("ActionType",2);
			B_GoodDocumentBean bean = (B_GoodDocumentBean) data.getSerializableExtra("GoodDocumentBean");
			if(ActionType==FLAG_MOD){
				mfg.modItem(bean);
			}else if(ActionType==FLAG_DEL){
				mfg.deleteItem(bean);
			}
		}else if (requestCode == 123 && resultCode == RESULT_OK) {
			shopBean =  (B_ShopBean) data.getSerializableExtra("ShopBean");
			tv_ShopID.setText(shopBean.SHOPNAME);
		}else if(requestCode==128 && resultCode==RESULT_OK){
			supplierBean = (B_SupplierBean)data.getSerializableExtra("SupplierBean");
			tv_supplierID.setText(supplierBean.NAME);
		}else if(requestCode==12360  && resultCode==RESULT_OK){
			// The scanner returns its text in the "result" extra, which is then looked up as a
			// barcode.
			String scanResult = data.getExtras().getString("result");
			requestGoodDocument(scanResult);
		}
	}
	
	

	
	/** 根据扫描枪信息 获取商品信息 **/
	void requestGoodDocument(final String scanResult){
		if(shopBean==null){
			showToast("请选择店铺！");
			return;
		}
		showProgress();
		// The lookup uses the shopBean chosen on this screen.
		app.mAsyncHttpServer.getGoodDocument(app.loginBean.CompanyID,
				shopBean.SHOPID,scanResult, new AsyncHandler(this){
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					responseGoodDocument(content);
				}else{
					showToast("未找到条码为"+scanResult+"的商品！");
				}
			}
			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	
	/** 根据扫描枪信息 获取商品信息 回调 **/
	void responseGoodDocument(String content){
		hideProgress();
		try {
			// Expects {"list":[...]}. Each entry builds a new item with Qty 1 and makes it item1,
			// and each field is set only when its key is present.
			JSONArray ja = new JSONObject(content).getJSONArray("list");
			if(ja.length()==0){
				showToast("未找到该商品！");
				return;
			}
			for (int i = 0; i < ja.length(); i++) {
				B_GoodDocumentBean item = new B_GoodDocumentBean();
				item1 = item;
				item1.Qty = 1;
				JSONObject jo = ja.getJSONObject(i);
				if (jo.has("ID"))item.ID = jo.getString("ID");
				if (jo.has("NAME"))item.NAME = jo.getString("NAME");
				if (jo.has("BARCODE"))item.BARCODE = jo.getString("BARCODE");
				if (jo.has("PURPRICE"))item.PURPRICE = (float)jo.getDouble("PURPRICE");
				if (jo.has("STOCKQTY"))item.STOCKQTY = (float)jo.getDouble("STOCKQTY");
				if (jo.has("STATUS")){
					item.STATUS = jo.getInt("STATUS");
					// A STATUS of 0 shows a toast and returns before the dialog, so no dialog
					// opens even if other entries were valid.
					if(item.STATUS==0){
						showToast("该商品已下架！");
						return;
					}
				}
				if(item1==null){
					item1 = item;
				}else{
					if(item1.ID.equals(item.ID)){
					}
				}
			}
			
			// Shows item1, which is the last entry parsed. An empty list returns earlier with a
			// toast.
			showScanqcodesDialog();
			
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("数据出错！");
		} 
	}
	
	/** 获取某项的总金额 **/
	public double getItemSumMoney(){
		// A null item1 gives 0. Otherwise PURPRICE and Qty go through ToolUtil.twoDoubleChengFa,
		// and the result is passed to getDecimalValue with 2.
		itemMoney = 0;
		if(item1==null){
			itemMoney = 0;
		}else{
			itemMoney = ToolUtil.twoDoubleChengFa(item1.PURPRICE , item1.Qty);
			itemMoney = ToolUtil.getDecimalValue(itemMoney, 2);
		}
		return itemMoney;
	}

	
	@SuppressLint("InflateParams") 
	/** 显示当前选中商品的信息 **/
	void showScanqcodesDialog(){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_scanqcodesitems, null);
		((TextView) layout.findViewById(R.id.tv_title)).setText(item1.NAME);
		((TextView) layout.findViewById(R.id.tv_barcode)).setText("条码："+item1.BARCODE);
		((TextView) layout.findViewById(R.id.tv_stockqty)).setText("库存："+item1.STOCKQTY);
		((TextView) layout.findViewById(R.id.tv_price)).setText("进价：");
		final EditText edt1 = (EditText) layout.findViewById(R.id.edt1);
		final EditText edt2 = (EditText) layout.findViewById(R.id.edt2);
		// Price and quantity are prefilled from item1, and the price field is limited to 8
		// characters.
		edt1.setText(item1.PURPRICE+"");
		edt1.setHint("进价");
		edt2.setText(item1.Qty+"");
		edt1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		((TextView) layout.findViewById(R.id.tv_summoney)).setText("金额："+ getItemSumMoney());
		layout.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(edt1);

				// Both buttons read the two fields the same way; values of zero or below are
				// refused and the dialog stays open.
				double modPurprice = getDoubleFromView(edt1);
				double modCount = getDoubleFromView(edt2);
				
				if(modPurprice<=0){
					showToast("价格不能小于等于0！");
				}else if(modCount<=0){
					showToast("数量不能小于等于0！");
				}else{
					// Edits are written into item1 before mfg.editItem, then the scanner is
					// started again under 12360, so the next scan repeats this cycle.
					item1.PURPRICE = (float) modPurprice;
					item1.Qty = modCount;
					mfg.editItem(item1);
					
					Intent intent = new Intent(getApplicationContext(), MipcaActivityCapture.class);
					startActivityForResult(intent, 12360);
					scanqcodesDialog.dismiss();
				}
			}
		});
		layout.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(edt1);

				double modPurprice = getDoubleFromView(edt1);
				double modCount = getDoubleFromView(edt2);
				
				if(modPurprice<=0){
					showToast("价格不能为0!");
				}else if(modCount<=0){
					showToast("数量不能为0!");
				}else{
					// Same checks and write as btn1, but it only closes the dialog without
					// reopening the scanner.
					item1.PURPRICE = (float) modPurprice;
					item1.Qty = modCount;
					mfg.editItem(item1);
					
					scanqcodesDialog.dismiss();
				}
			}
		});
		layout.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without calling mfg, so the scanned good is not added.
				scanqcodesDialog.dismiss();
			}
		});

		scanqcodesDialog = new MyDialog(this, layout);
		// Not cancelable, so the dialog closes only through btn1, btn2 or iv_cancel.
		scanqcodesDialog.setCancelable(false);
		scanqcodesDialog.show();
	}

}
