/*
 * Builds a goods transfer-out bill on one screen. The out shop defaults to the app's current shop,
 * and the in shop and the goods come back from picker screens through onActivityResult.
 * ModeForGoods (mfg) holds the goods list. A scanned barcode is looked up on the server, and the
 * last parsed row lands in item1. A dialog then lets the user set its price and quantity before
 * handing it to mfg.editItem. Submitting checks both shops and a non-empty detail JSON, sends the
 * bill, and closes with RESULT_OK on success.
 */
package andr.activity.work;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.GoodStock_List;
import andr.activity.baseinfo.Shop_List;
import andr.activity.report.WR_TransferOutGoods;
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
 * 调货
 */
public class TransferOutGoods extends BaseActivity {

	/**
	 * Holds the goods list; its JSON becomes the bill detail, and its back type decides how the
	 * back key is handled.
	 */
	ModeForGoods mfg;

	/**
	 * FLAG_MOD also serves as a request code checked in onActivityResult, where ActionType picks
	 * modify (2) or delete (3).
	 */
	int FLAG_ADD = 1;
	int FLAG_MOD = 2;
	int FLAG_DEL = 3;

	TextView tv_OutShopID, tv_InShopID;
	/**
	 * Both start null; the out shop is filled in initView only when app.shopBean exists, and
	 * requestTransferOut sends nothing until both are set.
	 */
	B_ShopBean shopBean_In, shopBean_Out;
	/**
	 * The item shown in the scan dialog; responseGoodDocument overwrites it for every parsed row,
	 * so with several rows the last one is edited.
	 */
	B_GoodDocumentBean item1 = new B_GoodDocumentBean();
	/**
	 * Holds the last value computed by getItemSumMoney.
	 */
	public double itemMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_goods_transfer_out);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mfg = new ModeForGoods(this);
		initView();
	}

	/** 初始化UI */
	void initView() {
		tv_OutShopID = (TextView) findViewById(R.id.tv_OutShopID);
		tv_InShopID = (TextView) findViewById(R.id.tv_InShopID);

		// Copies the current shop into a new B_ShopBean, with SHOPNAME set equal to NAME, so the
		// out shop carries the same fields that beans from Shop_List carry.
		if (app.shopBean != null) {
			try
			{
				B_ShopBean b=new B_ShopBean();
				b.SHOPID = app.shopBean.ID;
				b.NAME = app.shopBean.NAME;
				b.SHOPNAME = b.NAME;
				shopBean_Out=b;
				tv_OutShopID.setText(b.SHOPNAME);// 用户所选门店
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/** 创建商品调货单 */
	void requestTransferOut() {
		// Checks the out shop, then the in shop, then the goods; the first missing one is reported
		// and nothing is sent.
		if (shopBean_Out == null) {
			showToast("请选择调出店铺！");
			return;
		}

		if (shopBean_In == null) {
			showToast("请选择调入店铺！");
			return;
		}

		String _Detail = mfg.getJsonList();
		// An empty string from getJsonList is taken to mean no goods were added.
		if (_Detail.equals("")) {
			showToast("请添加调出商品！");
			return;
		}

		// Left empty here; the edit screen sends an existing BILLID through the same
		// transferOutGoods call.
		String BillId = "";
		String Remark = ((EditText) findViewById(R.id.edt_Remark)).getText()
				.toString();
		showProgress();
		app.mAsyncHttpServer.transferOutGoods(app.loginBean.CompanyID, BillId,
				shopBean_Out.SHOPID, shopBean_In.SHOPID, Remark, _Detail,
				app.loginBean.UserID, new AsyncHandler(TransferOutGoods.this) {
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							showToast("调出成功!");
							// RESULT_OK tells the launching screen that the bill was accepted.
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

	// 重写返回监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A value of -1 closes at once, 1 asks for confirmation first, and any other value
			// keeps the screen open.
			int type = mfg.checkBackType();
			if (type == -1) {
				finish();
			} else if (type == 1) {
				showSureDialog(new BaseInterface.DialogCallBack() {

					@Override
					public void callBack() {
						finish();
					}
				}, "", "是否终止该次调出？");
			}
			// The back key never reaches the default handling; the screen closes only through
			// the finish calls above.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 增加ActionBar右侧的历史、统计按钮

	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items use order 1 and always show in the action bar.
		menu.add(0, R.id.menu_2, 1, "历史").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.menu_3, 1, "统计").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// menu_1 submits the bill like the confirm button, menu_2 opens the history list, and
		// menu_3 opens the WR_TransferOutGoods report.
		if (id == R.id.menu_1) {
			requestTransferOut();
		} else if (id == android.R.id.home) {
			onKeyDown(KeyEvent.KEYCODE_BACK, null);

		} else if (id == R.id.menu_2) {
			gotoActivity(TransferOutGoods_History.class);
		} else if (id == R.id.menu_3) {
			Intent intent = new Intent(this, WR_TransferOutGoods.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			// The confirmation appears only when the list already has items.
			if (mfg.isHasItem())
				showSureDialog(new BaseInterface.DialogCallBack() {
					@Override
					public void callBack() {
						mfg.deleteAllItem();
					}
				}, "", "是否删除该清单？");
			break;
		case R.id.tv_add:
			Intent intent = new Intent(this, GoodStock_List.class);
			// The goods picker receives the current out shop, which may still be null; its list
			// comes back under request code 12348.
			intent.putExtra("ShopBean", shopBean_Out);
			intent.putExtra("choseType", 2);
			startActivityForResult(intent, 12348);
			break;
		case R.id.btn_sure:
			requestTransferOut();
			break;
		case R.id.ll_OutShopID:
			// Request code 13 selects the out shop and 12 the in shop; both results return a
			// B_ShopBean under "ShopBean".
			intent = new Intent(this, Shop_List.class);
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 13);
			break;
		case R.id.ll_InShopID:
			intent = new Intent(this, Shop_List.class);
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 12);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request codes are 12348 for the goods list, FLAG_MOD (2) for editing or deleting one
		// row, 13 for the out shop, 12 for the in shop, and 12360 for the scanner text. Results
		// other than RESULT_OK are ignored.
		if (requestCode == 12348 && resultCode == RESULT_OK) {
			ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data
					.getSerializableExtra("List");
			mfg.addItems(list);
		} else if (requestCode == FLAG_MOD && resultCode == RESULT_OK) {
			// The action defaults to modify when the result carries no ActionType.
			int ActionType = data.getIntExtra("ActionType", FLAG_MOD);
			B_GoodDocumentBean bean = (B_GoodDocumentBean) data
					.getSerializableExtra("GoodDocumentBean");
			if (ActionType == FLAG_MOD)
				mfg.modItem(bean);
			else if (ActionType == FLAG_DEL)
				mfg.deleteItem(bean);
		} else if (requestCode == 13 && resultCode == RESULT_OK) {
			B_ShopBean shopBean = (B_ShopBean) data
					.getSerializableExtra("ShopBean");
			// A shop with the same SHOPID as the other side is refused and the previous choice
			// stays; while the other side is unset, any shop is accepted.
			if (shopBean_In != null && shopBean.SHOPID.equals(shopBean_In.SHOPID)) {
				showToast("调出店铺不能与调入店铺相同！");
			} else {
				shopBean_Out = shopBean;
				tv_OutShopID.setText(shopBean_Out.SHOPNAME);
			}
		} else if (requestCode == 12 && resultCode == RESULT_OK) {
			B_ShopBean shopBean = (B_ShopBean) data
					.getSerializableExtra("ShopBean");
			if (shopBean_Out != null && shopBean.SHOPID.equals(shopBean_Out.SHOPID)) {
				showToast("调入店铺不能与调出店铺相同！");
			} else {
				shopBean_In = shopBean;
				tv_InShopID.setText(shopBean_In.SHOPNAME);
			}
		} else if (requestCode == 12360 && resultCode == RESULT_OK) {
			// The scanner returns the barcode text under "result", and it is looked up right away.
			String scanResult = data.getExtras().getString("result");
			requestGoodDocument(scanResult);
		}
	}

	/** 扫描商品 */
	void requestGoodDocument(final String scanResult) {
		if (shopBean_Out == null) {
			showToast("请选择调出店铺！");
			return;
		}
		showProgress();
		// The lookup uses the selected out shop, shopBean_Out.
		app.mAsyncHttpServer.getGoodDocument(app.loginBean.CompanyID,
				shopBean_Out.SHOPID, scanResult, new AsyncHandler(
						TransferOutGoods.this) {
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							responseGoodDocument(content);
						} else {
							showToast("未找到条码为" + scanResult + "的商品！");
						}
					}

					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					};

				});
	}

	/** 扫描商品回调 */
	void responseGoodDocument(String content) {
		hideProgress();
		try {

			// Each row of "list" becomes a bean with Qty 1; keys missing from the row keep the
			// bean's defaults.
			JSONArray ja = new JSONObject(content).getJSONArray("list");
			if (ja.length() == 0) {
				showToast("未找到该商品！");
				return;
			}
			B_GoodDocumentBean item;
			for (int i = 0; i < ja.length(); i++) {
				item = new B_GoodDocumentBean();
				item1 = item;
				item.Qty = 1.0;
				JSONObject jo = ja.getJSONObject(i);
				if (jo.has("ID"))
					item.ID = jo.getString("ID");
				if (jo.has("NAME"))
					item.NAME = jo.getString("NAME");
				if (jo.has("BARCODE"))
					item.BARCODE = jo.getString("BARCODE");
				if (jo.has("PURPRICE"))
					item.PURPRICE = (float) jo.getDouble("PURPRICE");
				if (jo.has("STOCKQTY"))
					item.STOCKQTY = (float) jo.getDouble("STOCKQTY");
				if (jo.has("STATUS"))
				{
					item.STATUS=jo.getInt("STATUS");
					// STATUS 0 stops at that row with a toast and no dialog, so later rows are not
					// read.
					if(item.STATUS==0)
					{
						showToast("该商品已下架！");
						return;
					}
				}
				if (item1 == null) {
					item1 = item;
				} else {
					if (item1.ID.equals(item.ID)) {
					}
				}
			}
			// The dialog opens once, after the loop, and shows item1, the last row read.
			showScanqcodesDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取当前商品金额 */
	public double getItemSumMoney() {
		// Returns 0 when item1 is null; otherwise PURPRICE and Qty are combined through ToolUtil
		// and the result is kept to 2 decimals.
		itemMoney = 0.0;
		if (item1 != null) {
			itemMoney = ToolUtil.twoDoubleChengFa(item1.PURPRICE, item1.Qty);
			itemMoney = ToolUtil.getDecimalValue(itemMoney, 2);

		}
		return itemMoney;
	}

	/** 扫描单个商品的Dialog */
	Dialog scanqcodesDialog = null;

	/**
	 * Fills the dialog from item1; the amount shown is computed once when the dialog opens and
	 * does not follow later edits.
	 */
	void showScanqcodesDialog() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_scanqcodesitems, null);
		((TextView) layout.findViewById(R.id.tv_title)).setText(item1.NAME);
		((TextView) layout.findViewById(R.id.tv_barcode)).setText("条码：" + item1.BARCODE);
		((TextView) layout.findViewById(R.id.tv_stockqty)).setText("库存：" + item1.STOCKQTY);
		((TextView) layout.findViewById(R.id.tv_price)).setText("进价：");
		final EditText edt1 = (EditText) layout.findViewById(R.id.edt1);
		final EditText edt2 = (EditText) layout.findViewById(R.id.edt2);
		edt1.setText(item1.PURPRICE + "");
		edt1.setHint("进价");
		edt2.setText(item1.Qty + "");
		// The price input is limited to 8 characters; the quantity input has no such filter.
		edt1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		((TextView) layout.findViewById(R.id.tv_summoney)).setText("金额：" + getItemSumMoney());

		// Saves the edited price and quantity into item1 and passes it to mfg.editItem. It then
		// reopens the scanner with request code 12360, so scanning continues; btn2 below saves the
		// same way but stops scanning.
		layout.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(edt1);
				double modPurprice = getDoubleFromView(edt1);
				double modCount = getDoubleFromView(edt2);
				// Values of zero or below are rejected, the dialog stays open, and item1 is left
				// unchanged.
				if (modPurprice <= 0) {
					showToast("价格不能小于等于0！");
					return;
				}
				if (modCount <= 0) {
					showToast("数量不能小于等于0！");
					return;
				}
				// PURPRICE is a float, so the double read from the field is narrowed.
				item1.PURPRICE = (float) modPurprice;
				item1.Qty = modCount;
				mfg.editItem(item1);
				Intent intent = new Intent(getApplicationContext(), MipcaActivityCapture.class);
				startActivityForResult(intent, 12360);
				scanqcodesDialog.dismiss();
			}
		});
		layout.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(edt1);
				double modPurprice = getDoubleFromView(edt1);
				double modCount = getDoubleFromView(edt2);
				if (modPurprice <= 0) {
					showToast("价格不能为0!");
					return;
				}
				if (modCount <= 0) {
					showToast("数量不能为0!");
					return;
				}
				item1.PURPRICE = (float) modPurprice;
				item1.Qty = modCount;
				mfg.editItem(item1);
				scanqcodesDialog.dismiss();
			}
		});
		// Cancel closes the dialog without passing item1 to mfg.
		layout.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanqcodesDialog.dismiss();
			}
		});

		scanqcodesDialog = new MyDialog(this, layout);
		// The dialog is not cancelable, so only its three buttons close it.
		scanqcodesDialog.setCancelable(false);
		scanqcodesDialog.show();
	}

}
