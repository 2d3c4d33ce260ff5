/*
 * Lets a member spend points on gifts. A member is picked either by reading an NFC card
 * (requestHYInfo) or from the search list (result 12349). Both paths reject a card whose STATUS is
 * not 0, show the member through modeVIPInfo, hand the member to mfg and clear its gift rows. Gift
 * rows arrive as result 129 and are kept by mfg. The confirm menu clears Password and calls
 * requestExchangeGift, which may open the password dialog and then re-enter itself. A successful
 * exchange replaces this screen with a fresh instance.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.StaffFile_List;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_StaffBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.mode.ModeVIPInfo;
import andr.utils.MD5;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeGifts extends BaseActivity {

	ModeVIPInfo modeVIPInfo;
	ModeForGift mfg;
	
	MenuItem mItem;
	/**
	 * Member currently chosen; null means no member, and requestExchangeGift then refuses to run.
	 */
	V_HYInfoBean mHYInfo;
	B_StaffBean staffBean;
	/**
	 * MD5 hash of the entered consumption password; empty means none has been entered for the
	 * current attempt.
	 */
	String Password = "";
	String ShopID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_v_gift_exchange);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mfg = new ModeForGift(this);
		modeVIPInfo = new ModeVIPInfo(this);
		findViewById(R.id.btn_nfc).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_nfc).setOnClickListener(this);
		// The card UID read by NFC goes straight into the member lookup.
		openNFC(new BaseInterface.NfcCallBack() {
			@Override
			public void callBack(String UID) {
				requestHYInfo(UID);
			}
		});
		
		initView();
	}
	
	/**
	 * 通过NFC扫描，查询会员信息
	 * @param Uid
	 */
	void requestHYInfo(String Uid){
		showProgress();
		// The response content is JSON with a "list" array. Each entry's CODE is written into the
		// search box, and the entry is parsed into a new mHYInfo, so the last accepted entry wins.
		// An entry whose STATUS is not 0 clears mHYInfo and returns, which ends the loop. Parse
		// exceptions are only printed, so fields set by earlier iterations stay as they are.
		app.mAsyncHttpServer.getHYInfo(app.loginBean.CompanyID, app.loginBean.UserID, Uid, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					try {
						JSONObject jo = new JSONObject(content);
						JSONArray ja = jo.getJSONArray("list");
						for(int i=0;i<ja.length();i++){
							String vipcode = ja.getJSONObject(i).getString("CODE");
							((EditText)findViewById(R.id.edt_Search)).setText(vipcode);
							mHYInfo = new V_HYInfoBean();
							mHYInfo.init(ja.optString(i));
							if(mHYInfo.STATUS != 0){
								showToast("改会员卡号已"+mHYInfo.getStatusStr());
								mHYInfo = null;
								return;
							}
							modeVIPInfo.setViewInfo1(mHYInfo);
							mfg.setmHYInfo(mHYInfo);
							// Dropping the gift rows keeps the list tied to the member whose
							// points will be checked against it.
							mfg.deleteAllItem();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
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
	
	public void initView(){
	}
	
	
	/**
	 * 礼品兑换
	 */
	void requestExchangeGift(){
		if(mHYInfo == null){
			showToast("请选择会员！");
			return;
		}else if(!mfg.isHasItem()){
			showToast("请添加兑换礼品！");
			return;
		}else if(mHYInfo.INTEGRAL < mfg.ItemsSumGiftIntegral){
			showToast("该会员积分不够￣□￣｜｜");
		}else if(mHYInfo.ISPAYPASSWORD && Password.equals("")){
			showPwdDialog();
		}else{
			String saleEmpID ="";
			if(staffBean != null ){
				saleEmpID = staffBean.ID;
			}
			
			// JSON array of the gift rows built from mfg's views; see getItemsJsonStr.
			String List = getItemsJsonStr();
			
			showProgress();
			app.mAsyncHttpServer.exchangeGift(app.loginBean.CompanyID, app.loginBean.UserID, app.shopBean.ID, mHYInfo.ID, List, Password, new AsyncHandler(this) {
				@Override
				public void onSuccess(String message, String content,boolean isSuccess) {
					hideProgress();
					if(!isSuccess){
						showToast(message);
					}else{
						showToast("兑换成功!");
						// Starting a new instance and finishing this one resets member, staff and
						// gift rows for the next exchange.
						startActivity(new Intent(ExchangeGifts.this,ExchangeGifts.class));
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
	}
	
	/**
	 * 密码确认
	 */
	void showPwdDialog(){
		// Builds a dialog whose confirm button hashes the typed text with MD5.getMD5 into Password
		// and retries the exchange. Cancelling leaves Password empty, so nothing is sent.
		final EditText edt = new EditText(this);
		edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edt.setHint("输入消费密码");
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
		params.setMargins(8, 4, 8, 4);
		edt.setLayoutParams(params);
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("密码确认")
			.setView(edt)
			.setNegativeButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					Password = MD5.getMD5(edt.getText().toString());
					requestExchangeGift();
				}
			})
			.setPositiveButton("取消", null)
			.create();
		dialog.show();
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			int type = mfg.checkBackType();
			if(type == -1){
				finish();
			}else if(type == 0){
				
			}else if(type == 1){
				showSureDialog(new BaseInterface.DialogCallBack() {
					@Override
					public void callBack() {
						finish();
					}
				}, "", "是否退出该次礼品兑换？");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This item is the confirm action handled by R.id.menu_1 in onOptionsItemSelected.
		mItem = menu.add(0, R.id.menu_1, 0, "确定");
		mItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			// Clearing the hash first means each confirm press asks again for the password when
			// the member requires one.
			Password = "";
			requestExchangeGift();
		}else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		// ll_SaleEmpID opens the staff list in choose mode (result 124). btn_Search sends the
		// search-box text as "filter" to HYCard_List (result 12349).
		switch (v.getId()) {
		case R.id.ll_SaleEmpID:
			Intent intent1 = new Intent(this,StaffFile_List.class);
			intent1.putExtra("isChose", true);
			startActivityForResult(intent1, 124);
			break;
		case R.id.btn_nfc:
			this.checkNFC();
			break;
		case R.id.btn_Search:
			String filter = getTextFromEditText(R.id.edt_Search);
			Intent intent = new Intent(ExchangeGifts.this,HYCard_List.class);
			intent.putExtra("choseType", 1);
			intent.putExtra("VipLevelID", -1);
			intent.putExtra("FilterType", -1);
			intent.putExtra("IsStop", 0);
			intent.putExtra("IsHaveDate", 0);
			intent.putExtra("selecttype", 0);
			intent.putExtra("filter", filter);
			startActivityForResult(intent, 12349);
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes select the handling: 129 appends the returned goods to mfg, 124 stores the
		// chosen staff and shows its NAME, and 12349 applies the chosen member. Results other than
		// RESULT_OK are ignored.
		if(requestCode == 129 && resultCode == RESULT_OK){
			ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");
			mfg.addItems(list);
		}else if(requestCode == 124 && resultCode == RESULT_OK){
			staffBean = (B_StaffBean)data.getSerializableExtra("StaffBean");
			((TextView)findViewById(R.id.tv_SaleEmpID)).setText(staffBean.NAME);
		}else if(requestCode == 12349 && resultCode == RESULT_OK){
			mHYInfo = (V_HYInfoBean) data.getSerializableExtra("HYInfoBean");
			// This is the same STATUS gate and reset as the NFC path, so both ways of choosing a
			// member leave identical state.
			if(mHYInfo.STATUS != 0){
				showToast("改会员卡号已"+mHYInfo.getStatusStr());
				mHYInfo = null;
			}else{
				modeVIPInfo.setViewInfo1(mHYInfo);
				mfg.setmHYInfo(mHYInfo);
				mfg.deleteAllItem();
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getItemsJsonStr(){
		String Estr ="";
		if(!mfg.isHasItem()){
			Estr = "";
		}else{
			try {				
				JSONArray ja  = new JSONArray();
				ModeForGift.LinearItem llItem = null;
				for(int i=0;i<mfg.layoutItems.getChildCount();i++){				
					llItem = (ModeForGift.LinearItem) mfg.layoutItems.getChildAt(i);
					JSONObject jo = new JSONObject();
					jo.put("GoodsID", llItem.bean.ID);
					jo.put("PayIntegral", llItem.bean.GIFTINTEGRAL);
					jo.put("Qty", llItem.bean.Qty);
					ja.put(jo);
				}
				Estr = ja.toString();
			} catch (Exception e) {
				e.printStackTrace();
				Estr = "";
			}
		}
		return Estr;
	}
}
