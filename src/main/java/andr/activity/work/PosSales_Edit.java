/*
 * Loads one saved point-of-sale bill from the server, lets the user review its items and settle
 * payment again, then posts the update or deletes the bill. onCreate reads the history row,
 * creates the item helper mpse and the outgoing W_PosBean, and requests the bill; responseList
 * fills Master and hands the detail rows to mpse. A ViewSwitcher holds two pages, child 0 the item
 * list and child 1 the settlement page; gotoNext and isNeedGotoPrevious move between them and
 * retitle two submenu items. On the settlement page, edits to the discount and amount fields
 * recompute the payable, paid and change totals. requestUpDatas validates those totals, asks for a
 * password when required, and posts posBean.
 */
package andr.activity.work;

import andr.activity.BaseInterface;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.report.BaseReportActivity;
import andr.bean.B_StaffBean;
import andr.bean.HttpBean;
import andr.bean.W_PosBean;
import andr.bean.W_PosEditBean;
import andr.data.AsyncHandler;
import andr.utils.MD5;
import andr.utils.ToolUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PosSales_Edit extends BaseReportActivity {
	
	/**
	 * Recomputes the settlement totals on each text change. The stored view id is kept, but the
	 * refresh ignores it, so every watched field triggers the same full recalculation.
	 */
	class myTextWatcher implements TextWatcher {
		int editText_id = 0;
		public myTextWatcher(int editText_id) {
			this.editText_id = editText_id;
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every character typed, and also on each programmatic setText, so
			// gotoPayView's field resets all pass through here.
			UpPayView();
		}
	}

	/************成员变量************/
	MenuItem SubMenu1,SubMenu2;
	/**
	 * Owns the item list and supplies ItemsTotalQty, ItemsTotalMoney, getJsonList, isHasItem and
	 * checkBackType to this screen.
	 */
	ModePosSalesEdit mpse;
	
	/**
	 * Request codes for the staff picker; onActivityResult maps each code to one of the three
	 * salesperson slots.
	 */
	int FLAG_CHOSE_STAFF1 = 11;
	int FLAG_CHOSE_STAFF2 = 22;
	int FLAG_CHOSE_STAFF3 = 33;
	
	/**************传过来的数据*****************/
	PosSales_History.DataArr dataArr;
	
	/**************结算控件*****************/
	// 结算界面
	ViewSwitcher mViewSwitcher;
	/**
	 * The discount and amount inputs each get a myTextWatcher in initPayView; the voucher code
	 * field gets none, so editing it never changes totals.
	 */
	EditText edt_FavorMoney,edt_PayMoney,edt_BankPayMoney,
			edt_CreditPayMoney,edt_VipPayMoney,edt_BillPayMoney,edt_BillPayCode;
	TextView tv_ShouldPayMoney,tv_SumPayMoney,tv_BackPayMoney;
	/**
	 * Collects everything that is posted: amounts from UpPayView, salesperson ids from
	 * responseList or the picker, the password from showPwdDialog, and the bill fields set in
	 * requestUpDatas.
	 */
	W_PosBean posBean;
	CheckBox cb_BillPay;
	
	// 结算界面的上单数据
	BillDetail Master;
	// 零售单主表数据
	public class BillDetail implements Serializable{
		public static final long serialVersionUID = 1L;
		public String COMPANYID = ""; // 公司ID
		public String SHOPID = ""; // 门店ID
		public String BILLID = ""; // 单据ID
		public String BILLNO = ""; // 单据编号
		public long BILLDATE; // 单据日期
		public String VIPID = ""; // 会员ID
		public String VIPNAME = ""; // 会员名称
		public double VIPDISCOUNT; // 会员折扣
		public String VIPPASS = ""; // 会员卡密码
		public double FAVORMONEY = 0; // 优惠金额
		public double PAYMONEY; // 现金付
		public double BANKPAYMONEY; // 银行卡付
		public double CREDITPAYMONEY; // 信用卡付
		public double VIPPAYMONEY; // 卡金付
		public double BILLPAYMONEY; // 代金券付
		public double PAYINTEGRAL; // 积分付
		public double GETINTEGRAL; // 可得积分
		public double CURRINTEGRAL; // 帐面积分
		public String SALEEMPID = ""; // 营业员ID
		public String SALEEMPID2 = ""; // 营业员ID2
		public String SALEEMPID3 = ""; // 营业员ID3
		public String SALEEMPNAME1 = ""; // 营业员名称1
		public String SALEEMPNAME2 = ""; // 营业员名称2
		public String SALEEMPNAME3 = ""; // 营业员名称3
		public int BILLTYPE; // 单据类型
		public boolean ISCHECK; // 审核，默认false
		public String CHECKER = ""; // 审核人
		public long CHECKTIME; // 审核时间
		public String WRITER = ""; // 制单人
		public String WRITEUSER = ""; // 制单人程序用户
		public long WRITETIME; // 制单时间
		public String VERSION = ""; // 版本号
		public String REMARK = ""; // 备注
		public String TYPEID = ""; // 类别
		
		/**
		 * Uses the opt getters, so a missing key leaves "" for strings and 0 or false for the
		 * other fields, except VIPDISCOUNT, which defaults to 1.
		 */
		public void init(JSONObject jo){
			try {
				this.COMPANYID = jo.optString("COMPANYID");
				this.SHOPID = jo.optString("SHOPID");
				this.BILLID = jo.optString("BILLID");
				this.BILLNO = jo.optString("BILLNO");
				this.BILLDATE = jo.optLong("BILLDATE");
				this.VIPID = jo.optString("VIPID");
				this.VIPNAME = jo.optString("VIPNAME");
				this.VIPDISCOUNT = jo.optDouble("VIPDISCOUNT",1);
				this.VIPPASS = jo.optString("VIPPASS");
				this.FAVORMONEY = jo.optDouble("FAVORMONEY",0);
				this.PAYMONEY = jo.optDouble("PAYMONEY",0);
				this.BANKPAYMONEY = jo.optDouble("BANKPAYMONEY",0);
				this.CREDITPAYMONEY = jo.optDouble("CREDITPAYMONEY",0);
				this.VIPPAYMONEY = jo.optDouble("VIPPAYMONEY",0);
				this.BILLPAYMONEY = jo.optDouble("BILLPAYMONEY",0);
				this.PAYINTEGRAL = jo.optDouble("PAYINTEGRAL",0);
				this.GETINTEGRAL = jo.optDouble("GETINTEGRAL",0);
				this.CURRINTEGRAL = jo.optDouble("CURRINTEGRAL",0);
				this.SALEEMPID = jo.optString("SALEEMPID");
				this.SALEEMPID2 = jo.optString("SALEEMPID2");
				this.SALEEMPID3 = jo.optString("SALEEMPID3");
				this.SALEEMPNAME1 = jo.optString("SALEEMPNAME1");
				this.SALEEMPNAME2 = jo.optString("SALEEMPNAME2");
				this.SALEEMPNAME3 = jo.optString("SALEEMPNAME3");
				this.BILLTYPE = jo.optInt("BILLTYPE");
				this.ISCHECK = jo.optBoolean("ISCHECK");
				
				this.CHECKER = jo.optString("CHECKER");
				this.CHECKTIME = jo.optLong("CHECKTIME");
				this.WRITER = jo.optString("WRITER");
				this.WRITEUSER = jo.optString("WRITEUSER");
				this.WRITETIME = jo.optLong("WRITETIME");
				
				this.VERSION = jo.optString("VERSION");
				this.REMARK = jo.optString("REMARK");
				this.TYPEID = jo.optString("TYPEID");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/************前期准备--onCreate************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_possales_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The row passed in under "DataArr" supplies BILLID for the request and the header labels
		// shown before the reply arrives.
		dataArr = (PosSales_History.DataArr) getSerializable("DataArr");
		
		mpse = new ModePosSalesEdit(this);
		posBean = new W_PosBean();
		
		initView();
		// initView must run first, because responseList writes into the views it looks up.
		requestPosSalesDetail();
	}
	
	private void initView() {
		mViewSwitcher = (ViewSwitcher)findViewById(R.id.viewSwitcher);
		((TextView)findViewById(R.id.tv_BILLNO)).setText(dataArr.BILLNO);
		((TextView)findViewById(R.id.tv_BILLDATE)).setText(dataArr.BILLDATE);
		((TextView)findViewById(R.id.tv_SHOPNAME)).setText(dataArr.SHOPNAME);
		((EditText)findViewById(R.id.edt_Remark)).setText(dataArr.REMARK);
		
		initPayView();
	}
	
	public void initPayView(){
		
		edt_FavorMoney = (EditText)findViewById(R.id.edt_FavorMoney);
		// Each watcher calls UpPayView, so the watched fields must all be assigned before any text
		// is set; gotoPayView relies on this.
		edt_FavorMoney.addTextChangedListener(new myTextWatcher(R.id.edt_FavorMoney));
		edt_PayMoney = (EditText)findViewById(R.id.edt_PayMoney);
		edt_PayMoney.addTextChangedListener(new myTextWatcher(R.id.edt_PayMoney));
		edt_BankPayMoney = (EditText)findViewById(R.id.edt_BankPayMoney);
		edt_BankPayMoney.addTextChangedListener(new myTextWatcher(R.id.edt_BankPayMoney));
		edt_CreditPayMoney = (EditText)findViewById(R.id.edt_CreditPayMoney);
		edt_CreditPayMoney.addTextChangedListener(new myTextWatcher(R.id.edt_CreditPayMoney));
		edt_VipPayMoney = (EditText)findViewById(R.id.edt_VipPayMoney);
		edt_VipPayMoney.addTextChangedListener(new myTextWatcher(R.id.edt_VipPayMoney));
		edt_BillPayMoney = (EditText)findViewById(R.id.edt_BillPayMoney);
		edt_BillPayMoney.addTextChangedListener(new myTextWatcher(R.id.edt_BillPayMoney));
		edt_BillPayCode = (EditText)findViewById(R.id.edt_BillPayCode);
		
		tv_ShouldPayMoney = (TextView) findViewById(R.id.tv_ShouldPayMoney);
		tv_SumPayMoney = (TextView) findViewById(R.id.tv_SumPayMoney);
		tv_BackPayMoney = (TextView) findViewById(R.id.tv_BackPayMoney);
		
		cb_BillPay = (CheckBox) findViewById(R.id.cb_BillPay);
		// Unchecking hides the voucher row and clears both of its fields. UpPayView also reads the
		// checkbox, so a leftover voucher amount never counts while it is unchecked.
		cb_BillPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					findViewById(R.id.ll_BillPay).setVisibility(View.VISIBLE);
				} else {
					edt_BillPayMoney.setText("");
					edt_BillPayCode.setText("");
					findViewById(R.id.ll_BillPay).setVisibility(View.GONE);
				}
			}
		});
	}
	
	/***************结算界面***************/
	
	// 进入结算界面
	public void gotoPayView() {
		((TextView) findViewById(R.id.tv_TotalQty1)).setText(mpse.ItemsTotalQty+"");
		((TextView) findViewById(R.id.tv_TotalMoney1)).setText(mpse.ItemsTotalMoney+"");
		// The discount is preloaded from the bill, while every payment amount starts empty, so the
		// user re-enters the whole payment on each visit.
		edt_FavorMoney.setText(Master.FAVORMONEY+"");
		edt_PayMoney.setText("");
		edt_BankPayMoney.setText("");
		edt_CreditPayMoney.setText("");
		edt_VipPayMoney.setText("");
		edt_BillPayMoney.setText("");
		edt_BillPayCode.setText("");
		cb_BillPay.setChecked(false);
		((EditText)findViewById(R.id.edt_Remark)).setText(Master.REMARK);
		
		// 会员类别
		// #类别为0的时候 ，会员项才可用。
		if (Master != null && !Master.TYPEID.equals("0")) {
			((LinearLayout) findViewById(R.id.ll_VipPayMoney)).setVisibility(View.GONE);
			// For any TYPEID other than "0", the card-payment row is hidden and the discount is
			// locked at the bill's stored value.
			findViewById(R.id.edt_FavorMoney).setEnabled(false);
		} else {
			((LinearLayout) findViewById(R.id.ll_VipPayMoney)).setVisibility(View.VISIBLE);
			findViewById(R.id.edt_FavorMoney).setEnabled(true);
		}
		
		// Final refresh after all fields are set, so the totals match the loaded discount.
		UpPayView();
	}
	/**
	 * Payable is the items total minus the discount, and change is the paid sum minus payable. For
	 * example, items worth 100 with a discount of 10 give 90 payable, and a paid sum of 100 then
	 * shows 10 change. requestUpDatas later reads these displayed values back.
	 */
	public void UpPayView() { // 刷新结算界面的计算
		
		posBean.paymoney = getDoubleFromView(edt_PayMoney);
		posBean.bankpaymoney = getDoubleFromView(edt_BankPayMoney);
		posBean.creditpaymoney = getDoubleFromView(edt_CreditPayMoney);
		posBean.vippaymoney = getDoubleFromView(edt_VipPayMoney);
		
		// The voucher amount counts only while the checkbox is checked.
		if (cb_BillPay.isChecked())
			posBean.billpaymoney = getDoubleFromView(edt_BillPayMoney);
		else
			posBean.billpaymoney = 0;

		posBean.favormoney = getDoubleFromView(edt_FavorMoney);
		// 付款合计金额
		double Pay_Sum = posBean.getPaySum();
		// 应付款金额 = 明细合计 - 优惠
		double shouldMoney = ToolUtil.twoDoubleJiaFa(mpse.ItemsTotalMoney,-posBean.favormoney);
		
		tv_ShouldPayMoney.setText(shouldMoney+"");
		tv_SumPayMoney.setText(Pay_Sum+"");
		// 找零金额
		tv_BackPayMoney.setText(ToolUtil.twoDoubleJiaFa(Pay_Sum,-shouldMoney)+"");
	}
	
	void requestPosSalesDetail(){
		showProgress();
		// Without a usable reply there is nothing to edit, so both an unsuccessful reply and a
		// transport failure close the screen.
		app.mAsyncHttpServer.getPosSalesList(app.loginBean.CompanyID,dataArr.BILLID, new AsyncHandler(this){
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) 
					responseList(content);
				else{
					showToast(message);
					finish();
				}
			}
			@Override
			public void onFailure(HttpBean bean) {
				hideProgress();
				showToast("请求失败,请重试!");
				finish();
			}
		});
	}
	/**
	 * Expects a "master" array whose first element is the bill header and a "detail" array whose
	 * elements are each passed as a string to W_PosEditBean.init. An empty detail array or any
	 * parse error closes the screen.
	 */
	void responseList(String content){
		try {
			JSONObject data = new JSONObject(content);
			
			JSONArray _Master = data.getJSONArray("master");
			Master = new BillDetail();
			Master.init(_Master.getJSONObject(0));
			// An empty VIPID marks a sale without a member, so a fixed label is shown instead of a
			// name.
			if (Master.VIPID.equals("")) {
				((TextView)findViewById(R.id.tv_Vip)).setText("散客消费");
			} else {
				((TextView)findViewById(R.id.tv_Vip)).setText(Master.VIPNAME);
			}
			((TextView)findViewById(R.id.tv_FavorMoney)).setText(Master.FAVORMONEY + "");
			// Salesperson ids are copied only when present, so the posted ids match the bill
			// unless the picker changes them.
			if (!Master.SALEEMPID.equals("")) {
				((TextView)findViewById(R.id.tv_SaleEmpID1)).setText(Master.SALEEMPNAME1);
				posBean.saleempid = Master.SALEEMPID;
			}
			if (!Master.SALEEMPID2.equals("")) {
				((TextView)findViewById(R.id.tv_SaleEmpID2)).setText(Master.SALEEMPNAME2);
				posBean.saleempid2 = Master.SALEEMPID2;
			}
			if (!Master.SALEEMPID3.equals("")) {
				((TextView)findViewById(R.id.tv_SaleEmpID3)).setText(Master.SALEEMPNAME3);
				posBean.saleempid3 = Master.SALEEMPID3;
			}
			
			JSONArray _Detail = data.getJSONArray("detail");
			List<W_PosEditBean> list = new ArrayList<W_PosEditBean>();
			W_PosEditBean peBean = null;
			for (int i = 0; i < _Detail.length(); i++) {
				peBean = new W_PosEditBean();
				peBean.init(_Detail.getString(i));
				list.add(peBean);
			}
			if (list.size() == 0) {
				showToast("没有数据！");
				finish();
				return;
			}

			// The parsed rows go to mpse, which holds the items whose totals the settlement page
			// uses.
			mpse.addItems(list);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("数据出错！");
			finish();
		}
	}
	
	/**
	 * Entered from the submit menu, the sure button and again after the password dialog. It parses
	 * TYPEID into hyType, and only type 0 gets the amount checks, which compare the totals
	 * UpPayView last displayed. For example, paid 80 against 90 payable shows the "insufficient
	 * payment" toast and posts nothing.
	 */
	void requestUpDatas() {
		int hyType = 0;
		if (Master != null)
			hyType = Integer.parseInt(Master.TYPEID);
		
		// 付款金额不足
		if (getDoubleFromView(tv_SumPayMoney) < getDoubleFromView(tv_ShouldPayMoney) && hyType == 0) {
			showToast("付款金额不足!");
		} else if(posBean.vippaymoney > getDoubleFromView(tv_ShouldPayMoney) && hyType == 0) {
			showToast("会员卡付款金额不能大于应付款金额!");
		} else {
			// For type 0, a password is requested only when a card amount is entered and none has
			// been given yet.
			if (hyType == 0) {
				if(Master != null && posBean.password.equals("") && getDoubleFromView(edt_VipPayMoney) != 0 )
					showPwdDialog();
				else {
					// Fills the bill identity, remark and item JSON just before sending, so the
					// values reflect the latest edits.
					posBean.billid = Master.BILLID;
					posBean.shopid = Master.SHOPID;
					posBean.vipid = Master.VIPID;
					posBean.remark = getTextFromEditText(R.id.edt_Remark);
					posBean.detail = mpse.getJsonList();
					// The voucher list is sent only when the voucher option is checked; otherwise
					// an empty string goes.
					if(cb_BillPay.isChecked())
						posBean.billlist = getYHJuansJsonStr();
					else
						posBean.billlist = "";
					// If the user never entered a password, the bill's stored VIPPASS is sent
					// instead.
					if (posBean.password.equals(""))
						posBean.password = Master.VIPPASS;
					showProgress();
					app.mAsyncHttpServer.PosSales(app.loginBean.CompanyID, app.loginBean.UserID, 
							Master.SHOPID, posBean, new AsyncHandler(this){
						@Override
						public void onSuccess(String message, String content, boolean isSuccess) {
							hideProgress();
							// RESULT_OK lets the calling screen know the bill changed; on failure
							// the screen stays open for another try.
							if (isSuccess){
								showToast("更新成功！");
								setResult(RESULT_OK);
								finish();
							}else{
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
			} else {
				// For other types, the amount checks are skipped and the password dialog opens
				// whenever no password has been entered, whatever the amounts.
				if(Master != null && posBean.password.equals(""))
					showPwdDialog();
				else {
					posBean.billid = Master.BILLID;
					posBean.shopid = Master.SHOPID;
					posBean.vipid = Master.VIPID;
					posBean.remark = getTextFromEditText(R.id.edt_Remark);
					posBean.detail = mpse.getJsonList();
					if(cb_BillPay.isChecked())
						posBean.billlist = getYHJuansJsonStr();
					else
						posBean.billlist = "";
					if (posBean.password.equals(""))
						posBean.password = Master.VIPPASS;
					showProgress();
					app.mAsyncHttpServer.PosSales(app.loginBean.CompanyID, app.loginBean.UserID, 
							Master.SHOPID, posBean, new AsyncHandler(this){
						@Override
						public void onSuccess(String message, String content, boolean isSuccess) {
							hideProgress();
							if (isSuccess){
								showToast("更新成功！");
								setResult(RESULT_OK);
								finish();
							}else{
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
			}
		}
	}
	
	/**
	 * Deletes by Master.BILLID. Success returns RESULT_OK and closes; failure leaves the screen
	 * open.
	 */
	void requestDelete(){
		showProgress();
		app.mAsyncHttpServer.deletePosSales(app.loginBean.CompanyID, Master.BILLID, new AsyncHandler(this){
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess){
					showToast("删除成功！");
					setResult(RESULT_OK);
					finish();
				}else{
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
	
	/***************动作设置事件***************/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The first menu item holds a submenu whose first two entries are kept so gotoNext and
		// isNeedGotoPrevious can retitle them per page.
		getSupportMenuInflater().inflate(R.menu.menu_pos_edit, menu);
		
		MenuItem mItem = menu.getItem(0);
		SubMenu subMenu = mItem.getSubMenu();
		SubMenu1 = subMenu.getItem(0);
		SubMenu2 = subMenu.getItem(1);
		
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean back = true;
		int id = item.getItemId();
		// The same entry advances from the list page and submits from the settlement page; after a
		// submit the call still falls through to the superclass.
		if (id == R.id.s_menu_0) {
			if (mViewSwitcher.getDisplayedChild() == 0) {
				gotoNext();
				return back;
			} else {
				requestUpDatas();
			}
		} else if (id == R.id.s_menu_1) {
			// On the settlement page this entry acts as "back"; only on the list page does it
			// offer deletion.
			if(isNeedGotoPrevious())
				return back;
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDelete();
				}
			},"","是否删除该销售单？");
		}else if(id == android.R.id.home){
			// Home first steps back from the settlement page and closes only from the list page.
			if(isNeedGotoPrevious())
				return back;
			finish();
		}
		back = super.onOptionsItemSelected(item);
		return back;
	}
	
	/**
	 * Stores the MD5 of the typed text as the password and reruns requestUpDatas, whose password
	 * check then sees the stored value. Cancel simply closes the dialog.
	 */
	void showPwdDialog(){
		final EditText edt = new EditText(this);
		edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edt.setHint("输入消费密码");
		ViewGroup.MarginLayoutParams lp  = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(8, 4, 8, 4); 
        edt.setLayoutParams(lp);
        AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("密码确认")
			.setView(edt)
			.setNegativeButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					posBean.password = MD5.getMD5(edt.getText().toString());
					requestUpDatas();
				}
			}).setPositiveButton("取消", null).create();
		dialog.show();
	}
	
	/**
	 * With no items left, the only offer is to delete the bill. Otherwise it slides to the
	 * settlement page, retitles the submenu, and fills the page.
	 */
	public void gotoNext() {
		if(!mpse.isHasItem()){
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDelete();
				}
			},"","没有消费项目，是否删除该销售单？");
		} else {
			mViewSwitcher.setInAnimation(getApplicationContext(),R.anim.push_left_in);
			mViewSwitcher.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
			mViewSwitcher.showNext();
			
			SubMenu1.setTitle("更新此单");
			SubMenu2.setTitle("返回");
			
			gotoPayView();
		}
	}
	/**
	 * Returns true only when it actually moved back from the settlement page; callers then treat
	 * the event as handled.
	 */
	public boolean isNeedGotoPrevious(){
		boolean back = true;
		if (mViewSwitcher.getDisplayedChild() == 1) {
			mViewSwitcher.setInAnimation(getApplicationContext(),R.anim.push_right_in);
			mViewSwitcher.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
			mViewSwitcher.showPrevious();
			
			SubMenu1.setTitle("结账");
			SubMenu2.setTitle("删除此单");
		} else {
			back = false;
		}
		return back;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves the settlement page. On the list page, mpse.checkBackType decides: -1
		// or 1 closes the screen and 0 stays, and the key is consumed in every case.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isNeedGotoPrevious())
				return true;
			int type = mpse.checkBackType();
			if(type == -1)
				finish();
			else if(type == 0)
				;
			else if(type == 1)
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// The buttons mirror the menu actions; each salesperson row opens the staff list in choose
		// mode with its own request code.
		switch(v.getId()){
		case R.id.btn_1:
			// 结账
			gotoNext();
			break;
		case R.id.btn_2:
			// 删除
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDelete();
				}
			},"","是否删除该销售单？");
			break;
		case R.id.btn_sure:
			// 更新
			requestUpDatas();
			break;
		case R.id.ll_SaleEmpID1:
			Intent intent = new Intent(this,StaffFile_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, FLAG_CHOSE_STAFF1);
			break;
		case R.id.ll_SaleEmpID2:
			intent = new Intent(this,StaffFile_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, FLAG_CHOSE_STAFF2);
			break;
		case R.id.ll_SaleEmpID3:
			intent = new Intent(this,StaffFile_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, FLAG_CHOSE_STAFF3);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A chosen staff member's name goes to the matching label and their ID to posBean;
		// cancelled picks change nothing.
		if(requestCode == FLAG_CHOSE_STAFF1 && resultCode == RESULT_OK){
			B_StaffBean staffBean = (B_StaffBean)data.getSerializableExtra("StaffBean");
			((TextView)findViewById(R.id.tv_SaleEmpID1)).setText(staffBean.NAME);
			posBean.saleempid = staffBean.ID;
		} else if(requestCode == FLAG_CHOSE_STAFF2 && resultCode == RESULT_OK){
			B_StaffBean staffBean = (B_StaffBean)data.getSerializableExtra("StaffBean");
			((TextView)findViewById(R.id.tv_SaleEmpID2)).setText(staffBean.NAME);
			posBean.saleempid2 = staffBean.ID;
		} else if(requestCode == FLAG_CHOSE_STAFF3 && resultCode == RESULT_OK){
			B_StaffBean staffBean = (B_StaffBean)data.getSerializableExtra("StaffBean");
			((TextView)findViewById(R.id.tv_SaleEmpID3)).setText(staffBean.NAME);
			posBean.saleempid3 = staffBean.ID;
		}
	}
	
	/**
	 * Builds a one-element array of {"InBillID": code} from the voucher code field, and returns ""
	 * if building the JSON throws.
	 */
	public String getYHJuansJsonStr() {
		String back = "";
		try {
			JSONArray ja = new JSONArray();
			String YHJuanCode = getTextFromView(edt_BillPayCode);
			JSONObject jo = new JSONObject();
			jo.put("InBillID", YHJuanCode);
			ja.put(jo);
			back = ja.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return back;
	}
}
