/*
 * Creates, edits or deletes one prepaid top-up promotion held in discountBean. onCreate takes the
 * bean from the launch extras and fills the views. A missing bean starts a new record. The date
 * pickers and the shop and member-level picker screens write their choices straight into the bean
 * and update the labels. The save menu item validates the fields and then calls add or alter, and
 * the delete button calls delete after a confirmation. On server success each path sets RESULT_OK
 * and finishes, which is the list screen's signal to reload.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.vip.HYType_List1;
import andr.bean.B_DiscountBean;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.bean.V_HYTypeBean;
import andr.data.AsyncHandler;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PrepaidDiscount_Edit extends BaseActivity{
	/**
	 * Shared state for the whole screen: setViewInfo, the pickers, onActivityResult and
	 * requestUpdate all read and write this one instance.
	 */
	B_DiscountBean discountBean;
	TextView 
	tv_BeginDate,tv_EndDate,tv_ShopId,tv_LevelId;
	/**
	 * Used both for dates loaded from the bean and for dates just picked, so both show in the same
	 * zero-padded year-month-day form.
	 */
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_prepaid_discount_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Null when the caller passes no DiscountBean extra, as the list's add action does.
		discountBean = (B_DiscountBean) getSerializable("DiscountBean");
		// initView must run first, because setViewInfo writes into the TextView fields that it
		// assigns.
		initView();
		setViewInfo();
	}
	void initView(){
		tv_BeginDate = (TextView) findViewById(R.id.tv_BeginDate);
		tv_EndDate = (TextView) findViewById(R.id.tv_EndDate);
		tv_ShopId = (TextView) findViewById(R.id.tv_ShopId);
		tv_LevelId = (TextView) findViewById(R.id.tv_LevelId);
	}
	void setViewInfo(){
		// New record: an empty bean is created so later steps can write into it, and delete is
		// hidden because nothing exists on the server yet.
		if(discountBean == null){
			discountBean = new B_DiscountBean();
			findViewById(R.id.btn_del).setVisibility(View.GONE);
		}else{
			((EditText)findViewById(R.id.edt_Name)).setText(discountBean.NAME) ;
			// Zero means no date is set, so the label keeps its layout text instead of showing the
			// formatted epoch.
			if(discountBean.BEGINDATE != 0){
				tv_BeginDate.setText(fmt.format(new Date(discountBean.BEGINDATE)));
			}
			if(discountBean.ENDDATE != 0){
				tv_EndDate.setText(fmt.format(new Date(discountBean.ENDDATE)));
			}
			((EditText)findViewById(R.id.edt_AddMoney)).setText(discountBean.ADDMONEY+"") ;
			((EditText)findViewById(R.id.edt_GiftMoney)).setText(discountBean.GIFTMONEY+"") ;
			// Only the names are shown; SHOPID and LEVELID stay in the bean and are sent unchanged
			// unless a picker replaces them.
			tv_ShopId.setText(discountBean.SHOPNAME) ;
			tv_LevelId.setText(discountBean.LEVELNAME) ;
			((EditText)findViewById(R.id.edt_Remark)).setText(discountBean.REMARK) ;
		}
	}
	/**
	 * Checks run in a fixed order (name, begin date, end date, top-up amount); the first failure
	 * shows a toast and sends nothing. Gift money and remark are not checked, so a gift of 0 is
	 * accepted.
	 */
	void requestUpdate(){
		discountBean.NAME = getTextFromEditText(R.id.edt_Name);
		if(discountBean.NAME.equals("")){
			showToast("活动名称不能空！");
		}else{
			if(discountBean.BEGINDATE == 0){
				showToast("请设置生效日期！");
			}else{
				if(discountBean.ENDDATE == 0){
					showToast("请设置生效日期！");
				}else{
					discountBean.ADDMONEY = getDoubleFromView((EditText)findViewById(R.id.edt_AddMoney));
					if(discountBean.ADDMONEY == 0){
						showToast("充值金额不能为0！");
					}else{
						discountBean.GIFTMONEY = getDoubleFromView((EditText)findViewById(R.id.edt_GiftMoney));
						discountBean.REMARK = getTextFromEditText(R.id.edt_Remark);
						// The progress indicator is hidden in every callback branch below.
						showProgress();
						// An empty BILLID means the record was never saved, so the add call is
						// used; otherwise alter is called, which identifies the record by BILLID
						// and BILLNO.
						if(discountBean.BILLID.equals("")){
							// The amounts are narrowed from double to float for the server call.
							app.mAsyncHttpServer.addPrepaidDiscount(app.loginBean.CompanyID, discountBean.NAME, discountBean.BEGINDATE,
									discountBean.ENDDATE, discountBean.SHOPID, discountBean.LEVELID, app.loginBean.UserID, 
									discountBean.REMARK, (float)discountBean.ADDMONEY, (float)discountBean.GIFTMONEY,
									new AsyncHandler(this) {
								@Override
								public void onSuccess(String message, String content, boolean isSuccess) {
									hideProgress();
									if(isSuccess){
										showToast("新增成功！");
										setResult(RESULT_OK);
										finish();
									}else{
										// On a rejected save the server message is shown and the
										// screen stays open, so the user can correct and retry.
										showToast(message);
									}
								}
								@Override
								public void onFailure(HttpBean httpBean) {
									hideProgress();
									showToast("请求失败,请重试!");
								}
							});
						}else{
							// The arguments are ordered differently from the add call: ENDDATE
							// comes last here.
							app.mAsyncHttpServer.alterPrepaidDiscount(app.loginBean.CompanyID, discountBean.BILLID,discountBean.BILLNO,
									discountBean.NAME, discountBean.BEGINDATE, discountBean.SHOPID, discountBean.LEVELID, app.loginBean.UserID, 
									discountBean.REMARK, (float)discountBean.ADDMONEY, (float)discountBean.GIFTMONEY,
									discountBean.ENDDATE, new AsyncHandler(this) {
								@Override
								public void onSuccess(String message, String content, boolean isSuccess) {
									hideProgress();
									if(isSuccess){
										showToast("修改成功！");
										setResult(RESULT_OK);
										finish();
									}else{
										showToast(message);
									}
								}
								@Override
								public void onFailure(HttpBean httpBean) {
									hideProgress();
									showToast("请求失败,请重试!");
								}
							});
						}
					}
				}
			}
		}
	}
	/**
	 * Reached only through the confirmation dialog on btn_del, which is hidden for new records, so
	 * BILLID and BILLNO come from a loaded bean.
	 */
	void requestDelete(){
		showProgress();
		app.mAsyncHttpServer.deletePrepaidDiscount(app.loginBean.CompanyID, discountBean.BILLNO,discountBean.BILLID, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					showToast("删除成功！");
					// RESULT_OK tells the list (request 12346) to reload.
					setResult(RESULT_OK);
					finish();
				}else{
					showToast(message);
				}
			}
			@Override
			public void onFailure(HttpBean httpBean) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_1, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			// Saving is asynchronous; the activity finishes only later, in the success callback.
			requestUpdate();
		}else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_del:
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDelete();
				}
			}, "", "是否删除该促销活动？");
			break;
		case R.id.ll_BeginDate:
			// 0 selects the begin date and 1 the end date; the same codes drive DateSetListener.
			showDateDialog(0);
			break;
		case R.id.ll_EndDate:
			showDateDialog(1);
			break;
		case R.id.ll_ShopId:
			intent = new Intent(PrepaidDiscount_Edit.this,Shop_List.class);
			intent.putExtra("choseType", 1);
			// Request codes 123 and 127 are matched in onActivityResult to decide which bean field
			// receives the pick.
			startActivityForResult(intent,123);
			break;
		case R.id.ll_LevelId:
			intent = new Intent(PrepaidDiscount_Edit.this,HYType_List1.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent,127);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled picker leaves the previous shop or level in
		// place.
		if(requestCode == 123 && resultCode == RESULT_OK){
			B_ShopBean bean1 = (B_ShopBean) data.getSerializableExtra("ShopBean");
			discountBean.SHOPID = bean1.SHOPID;
			tv_ShopId.setText(bean1.SHOPNAME);
		}else if(requestCode == 127 && resultCode == RESULT_OK){
			V_HYTypeBean bean1 = (V_HYTypeBean) data.getSerializableExtra("HYTypeBean");
			discountBean.LEVELID= bean1.ID;
			tv_LevelId.setText(bean1.NAME);
		}
	}
	/**
	 * Opens the picker on the stored date, or on today when that date is still 0.
	 */
	void showDateDialog(int calendayType){
		Calendar c = Calendar.getInstance();
		if(calendayType == 0){
			if(discountBean.BEGINDATE != 0){
				c.setTimeInMillis(discountBean.BEGINDATE);
			}
		}else if(calendayType == 1){
			if(discountBean.ENDDATE != 0){
				c.setTimeInMillis(discountBean.ENDDATE);
			}
		}
		DatePickerDialog dialog =  new DatePickerDialog(PrepaidDiscount_Edit.this, 
				new DateSetListener(calendayType), 
				c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH), 
				c.get(Calendar.DATE));
		dialog.show();
	}
	/**
	 * Remembers which date (0 begin, 1 end) its dialog was opened for.
	 */
	class DateSetListener implements DatePickerDialog.OnDateSetListener{
		int calendayType;
		public DateSetListener(int calendayType){
			this.calendayType = calendayType;
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The Calendar starts at the current moment, so only year, month and day are replaced
			// and the stored millis keep today's time of day. For example, a date picked at 14:30
			// is stored at 14:30 local time. The month is zero-based in both DatePicker and
			// Calendar, so it is passed through unchanged.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DATE, dayOfMonth);
			if(calendayType == 0){
				discountBean.BEGINDATE = c.getTimeInMillis();
				tv_BeginDate.setText(fmt.format(new Date(discountBean.BEGINDATE)));
			}else if(calendayType == 1){
				discountBean.ENDDATE= c.getTimeInMillis();
				tv_EndDate.setText(fmt.format(new Date(discountBean.ENDDATE)));
			}
		}
	}
}
