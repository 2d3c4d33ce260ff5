/*
 * Runs the screen that adds uses to a count-type member card. A member arrives from an NFC tap
 * (requestHYInfo) or from the search list (onActivityResult). Either way the member is accepted
 * only if TYPEID is "1" and STATUS is 0, and accepting one clears the item list held by mfc. The
 * pay-amount field keeps the change label up to date. The "确定" menu item calls
 * requestCardAddCount, which checks the input, fills the per-method pay arrays and calls
 * getItemsJsonStr. That method builds both the item JSON to send and the receipt text kept in
 * printTicket.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.more.PrinterActivity;
import andr.bean.B_GoodDocumentBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.mode.ModeVIPInfo;
import andr.utils.CharUtil;
import andr.utils.ToolUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class HYCard_AddCount extends BaseActivity 
{
	String ShopID;
	MenuItem mItem;
	LinearLayout ll_Count;
	/**
	 * Selected member; stays null until one passes the card-type and status checks, and submitting
	 * is refused while it is null.
	 */
	V_HYInfoBean mHYInfo;
	/**
	 * Holds the chosen items, their total ItemsTotalMoney and the child views that getItemsJsonStr
	 * walks.
	 */
	ModeForCount mfc;
	ModeVIPInfo modeVIPInfo;

	TextView tv0, tv1,tv2, tv_ZhaoLing;
	EditText edt_PayMoney;
	CheckBox cb_isSms,cb_isPrint;
	
	double payMoney = 0;
	private float AddMoney;
	/**
	 * Indexed by payType: 0 cash, 1 savings card, 2 credit card, matching the receipt labels.
	 * realPays holds the amount charged and inputPays the amount handed over.
	 */
	double[] realPays = { 0f, 0f, 0f };
	double[] inputPays = { 0f, 0f, 0f };

	/**
	 * Index into realPays and inputPays, set by the pay-type radio group; it starts at cash.
	 */
	int payType = 0;
	
	/**
	 * Formats the current time for the receipt's date line.
	 */
	@SuppressLint("SimpleDateFormat")
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v_hycard_addcount);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mfc = new ModeForCount(this);
		modeVIPInfo = new ModeVIPInfo(this, 5);
		findViewById(R.id.btn_nfc).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_nfc).setOnClickListener(this);
		// A tag read by NFC gives a UID, which is looked up as a member the same way as a search
		// pick.
		openNFC(new BaseInterface.NfcCallBack() {
			@Override
			public void callBack(String UID) {
				requestHYInfo(UID);
			}
		});
		initView();

	}

	void requestHYInfo(String Uid) {
		showProgress();
		app.mAsyncHttpServer.getHYInfo(app.loginBean.CompanyID,
				app.loginBean.UserID, Uid, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							try {
								JSONArray ja = new JSONObject(content)
										.getJSONArray("list");
								// The loop runs over every returned member. The first one that
								// fails the type or status check ends the whole handler. Otherwise
								// the last one in the list becomes the selection, and the search
								// box shows its CODE.
								if (ja.length() > 0) {
									for (int i = 0; i < ja.length(); i++) {		
										String vipcode=ja.getJSONObject(i).getString("CODE"); 						
										((EditText) findViewById(R.id.edt_Search)).setText(vipcode);
										V_HYInfoBean mHY = new V_HYInfoBean();
										mHY.init(ja.optString(i));
										// TYPEID "1" marks a count card here; anything else is
										// rejected before mfc is touched, so the current selection
										// stays.
										if (!mHY.TYPEID.equals("1")) {
											showToast("不是计次卡！");
											return;
										}
										if (mHY.STATUS != 0) {
											showToast("该会员已"
													+ mHY.getStatusStr());
											return;
										}
										mHYInfo = mHY;
										modeVIPInfo.setViewInfo5(mHYInfo);
										// Clearing before setting the member drops items chosen
										// for a previous member.
										mfc.deleteAllItem();
										mfc.setmHYInfo(mHYInfo);
									}
								}
							} catch (Exception e) {
								// A malformed response is only logged, so the screen keeps
								// whatever member was selected before.
								e.printStackTrace();
							}
						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	public void initView() {
		tv0 = (TextView) findViewById(R.id.tv0);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv_ZhaoLing = (TextView) findViewById(R.id.tv_ZhaoLing);
		edt_PayMoney = (EditText) findViewById(R.id.edt_PayMoney);
		cb_isSms = (CheckBox) findViewById(R.id.cb_isSms);
		cb_isPrint = (CheckBox) findViewById(R.id.cb_isPrint);
        cb_isPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            	if(isChecked){
            		// 3: printer connected
            		if(app.mBTService==null||app.mBTService.getState() != 3){
            			Intent intent=new Intent(getApplicationContext(), PrinterActivity.class);
    					startActivityForResult(intent, 147);
    					// The toggle fires this listener again with isChecked false, which does
    					// nothing, so there is no loop.
    					cb_isPrint.toggle();
            		}
            	}
            }});  

		edt_PayMoney.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				upPayMoney();
			}
		});

		((RadioGroup) findViewById(R.id.rgp_PayType))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rbp0) {
							payType = 0;
							// The change line is shown only for cash; card payments hide it.
							findViewById(R.id.tv_ZhaoLing).setVisibility(View.VISIBLE);
						} else if (checkedId == R.id.rbp1) {
							payType = 1;
							findViewById(R.id.tv_ZhaoLing).setVisibility(View.GONE);
						} else if (checkedId == R.id.rbp2) {
							payType = 2;
							findViewById(R.id.tv_ZhaoLing).setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Runs on every edit of the pay field, so payMoney follows the text. The change label gets
	 * ToolUtil.twoDoubleJiaFa of payMoney and the negated item total, for example 100 and -85.
	 */
	public void upPayMoney() {
		payMoney = getDoubleFromView(edt_PayMoney);
		double sumMoney = mfc.ItemsTotalMoney;
		tv_ZhaoLing.setText(ToolUtil.twoDoubleJiaFa(payMoney,
				-sumMoney) + "");
	}

	void requestCardAddCount() 
	{
		if (mHYInfo == null) {
			showToast("请先选择会员！");
			return;
		}
		// Checks run in order: member, non-empty amount, then amount not below the item total. The
		// last check uses payMoney as set by upPayMoney.
		if (edt_PayMoney.getText().toString().equals("")) {
			showToast("请输入付款金额！");
			return;
		}
		if (payMoney < mfc.ItemsTotalMoney) {
			showToast("付款金额不足！");
			return;
		}
		// Fresh arrays leave only the chosen method non-zero. For example, cash 100 against a
		// total of 85 gives realPays {85,0,0} and inputPays {100,0,0}.
		realPays = new double[] { 0, 0, 0 };
		inputPays = new double[] { 0, 0, 0 };
		realPays[payType] = mfc.ItemsTotalMoney;
		inputPays[payType] = payMoney;
		// This must come after the arrays are filled, because the receipt text it builds prints
		// inputPays.
		String List = getItemsJsonStr();
		
		boolean IsSms=cb_isSms.isChecked();
		String Remark = getTextFromEditText(R.id.edt_Remark);

		showProgress();
		// The three real amounts and the total go as floats, and the SMS flag goes as 1 or 0.
		app.mAsyncHttpServer.cardAddCount(app.loginBean.CompanyID, mHYInfo.ID,
				app.shopBean.ID, (float) realPays[0], (float) realPays[1],
				(float) realPays[2], Remark, List, app.loginBean.UserID,	IsSms?1:0,
				(float) mfc.ItemsTotalMoney, new AsyncHandler(this) {

					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (!isSuccess) {
							showToast(message);
							return;
						} else {
							if (cb_isPrint.isChecked()) {
								app.mBTService.PrintCharacters(printTicket);
							}
							showToast("充次成功!");
							// On success a new instance starts and this one finishes, which resets
							// the member, items and payment inputs.
							startActivity(new Intent(HYCard_AddCount.this,
									HYCard_AddCount.class));
							finish();
						}
					}

					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so it is never passed on. Only checkBackType results
		// -1 (leave at once) and 1 (ask first) close the screen; any other value keeps it open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int type = mfc.checkBackType();
			if (type == -1) {
				finish();
			} else if (type == 1) {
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
		mItem = menu.add(0, R.id.menu_1, 0, "确定");
		mItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestCardAddCount();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) 
	{

		switch (v.getId()) {
		case R.id.btn_del://清空
			// The confirmation appears only when mfc has items; with an empty list the tap does
			// nothing.
			if (mfc.isHasItem()) {
				showSureDialog(new BaseInterface.DialogCallBack() {
					@Override
					public void callBack() {
						mfc.deleteAllItem();
					}
				}, "", "是否删除该兑换清单？");
			}
			break;

		case R.id.ll_SaleEmpID:// 业务员
			Intent intent = new Intent(this, StaffFile_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, 124);
			break;
		case R.id.btn_nfc:
			checkNFC();
			break;

		case R.id.btn_Search:// 会员查询
			String filter = getTextFromEditText(R.id.edt_Search);
			Intent intent1 = new Intent(this, HYCard_List.class);
			// The extras configure HYCard_List, with the search box text as its filter. Its
			// result comes back under request 12349.
			intent1.putExtra("choseType", 1);
			intent1.putExtra("VipLevelID", 1);
			intent1.putExtra("FilterType", -1);
			intent1.putExtra("IsStop", 0);
			intent1.putExtra("IsHaveDate", 0);
			intent1.putExtra("selecttype", 0);
			intent1.putExtra("filter", filter);
			startActivityForResult(intent1, 12349);
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

		if (requestCode == 129 && resultCode == RESULT_OK) {
			// Request 129 returns the chosen goods as a serializable list, appended to mfc.
			ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data
					.getSerializableExtra("List");
			mfc.addItems(list);
		} 
		else if (requestCode == 12349 && resultCode == RESULT_OK) {
			V_HYInfoBean mHY = (V_HYInfoBean) data
					.getSerializableExtra("HYInfoBean");

			// Same acceptance rules as the NFC path; a rejected pick leaves the previous member
			// and items in place.
			if (!mHY.TYPEID.equals("1")) {
				showToast("不是计次卡！");
				return;
			}
			if (mHY.STATUS != 0) {
				showToast("该会员已" + mHY.getStatusStr());
				return;
			}
			mHYInfo = mHY;
			modeVIPInfo.setViewInfo5(mHYInfo);
			mfc.deleteAllItem();
			mfc.setmHYInfo(mHYInfo);
		}else if(requestCode == 147  && resultCode == RESULT_OK){
			cb_isPrint.setChecked(true);
		}
	}

	/**
	 * Walks mfc.layoutItems, treating every child as a ModeForCount.LinearItem. Each item becomes
	 * a JSON object with GoodsID, Price (rounded to 2 decimals, as a string) and Qty. The same
	 * loop adds a receipt row for that item. The return value is the JSON array text.
	 */
	String getItemsJsonStr() {
		try {
			StringBuffer buffer = new StringBuffer();
			JSONArray ja = new JSONArray();
			if (app.shopBean != null) {
				buffer.append("\n          "+ app.shopBean.SHOPNAME);
			}
			buffer.append("\n           充次小票");
			if (app.shopBean != null) {
				buffer.append("\n电话："	+app.shopBean.PHONENO);	
				buffer.append("\n地址："+ app.shopBean.ADDRESS);
			}
			// Each divider is 32 characters wide. The header and item columns use
			// CharUtil.getFixedString widths of 16 and 6.
			buffer.append("\n--------------------------------");//32个
			buffer.append("\n日期："+df.format(new Date()));
			// mHYInfo is read without a null check, so this relies on requestCardAddCount having
			// checked it first.
			buffer.append("\n会员："+ mHYInfo.CODE+ "  "+ mHYInfo.NAME);
			buffer.append("\n--------------------------------");
			buffer.append("\n"+ CharUtil.getFixedString("项目名称", 16)+ " " 
					+ CharUtil.getFixedString("次数", 6) + "  单价");
			buffer.append("\n--------------------------------");
	 
			for (int i = 0; i < mfc.layoutItems.getChildCount(); i++) {
				ModeForCount.LinearItem llItem = (ModeForCount.LinearItem) mfc.layoutItems.getChildAt(i);

				String price = ToolUtil.getDecimalValue(llItem.bean.PRICE, 2)
						+ "";
				JSONObject jo = new JSONObject();
				jo.put("GoodsID", llItem.bean.ID);
				jo.put("Price", price);
				jo.put("Qty", llItem.bean.Qty);
				ja.put(jo);

				buffer.append("\n"+CharUtil.getFixedString(llItem.bean.NAME, 16)+ "  "
						+ CharUtil.getFixedString(llItem.bean.Qty + "", 6)+ " "+ price);				
			}
			buffer.append("\n合计金额："+ mfc.ItemsTotalMoney);
			buffer.append("\n--------------------------------");
			buffer.append("\n"+CharUtil.getFixedString("现  金："+inputPays[0], 16)
					+ " 储蓄卡："+inputPays[1]);
			buffer.append("\n"+CharUtil.getFixedString("信用卡："+inputPays[2], 16)
					+ " 找零："+tv_ZhaoLing.getText().toString());
			buffer.append("\n--------------------------------");
			buffer.append("\n备注："+ getTextFromEditText(R.id.edt_Remark));
			buffer.append("\n");
			buffer.append("\n");
			buffer.append("\n");
			buffer.append("\n");
			printTicket = buffer.toString();
			
			System.out.println(printTicket);
			return ja.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the receipt is blanked and an empty string is returned, and that
			// string is what gets sent as the item list.
			printTicket = "";
		}
		return "";
	}

}
