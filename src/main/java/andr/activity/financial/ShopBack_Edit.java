/*
 * Creates or edits a shop repayment document held in the bean passed as "ShopBackFeeBean"; with no
 * bean a new one is used and delete is hidden. Shop, receiving account and handler are picked in
 * other screens, and onActivityResult copies each choice's id into the bean and its name into a
 * text view. Pay mode is kept only in its text view and read at save time. Saving checks the
 * fields in order, stopping at the first missing one with a toast, then sends the bean; a
 * successful save or delete sets RESULT_OK and finishes.
 */
package andr.activity.financial;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.Shop_List;
import andr.activity.baseinfo.StaffFile_List;
import andr.bean.B_ShopBean;
import andr.bean.B_StaffBean;
import andr.bean.F_CapitalBean;
import andr.bean.F_ShopBackFeeBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.ToolUtil;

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

/**
 * 回款单新增与修改
 */
public class ShopBack_Edit extends BaseActivity {
	/**
	 * The document being edited; pickers and the date listener write straight into it, and save
	 * sends it as a whole.
	 */
	F_ShopBackFeeBean sbfBean;
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
	TextView tv_Shopid, tv_Acid, tv_Paymode, tv_Billdate, tv_Empid;
	/**
	 * Request codes for the pay mode and account pickers; shop and handler use the literals 123
	 * and 124.
	 */
	final int FLAG_CHOSE_PAYMODE = 1221;
	final int FLAG_CHOSE_CAPITAL = 1222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_shop_back_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		sbfBean = (F_ShopBackFeeBean) getSerializable("ShopBackFeeBean");

		initView();
		setViewInfo();
	}

	void initView() {
		tv_Shopid = (TextView) findViewById(R.id.tv_Shopid);
		tv_Acid = (TextView) findViewById(R.id.tv_Acid);
		tv_Paymode = (TextView) findViewById(R.id.tv_Paymode);
		tv_Billdate = (TextView) findViewById(R.id.tv_Billdate);
		tv_Empid = (TextView) findViewById(R.id.tv_Empid);
	}

	void setViewInfo() {
		// With no bean passed in there is nothing to delete, so the delete button is hidden.
		if (sbfBean == null) {
			sbfBean = new F_ShopBackFeeBean();
			findViewById(R.id.btn_del).setVisibility(View.GONE);
		} else {
			((EditText) findViewById(R.id.edt_Manualid))
					.setText(sbfBean.MANUALID);
			tv_Shopid.setText(sbfBean.SHOPNAME);
			// Same name-plus-short-code form that onActivityResult writes after an account is
			// picked.
			tv_Acid.setText(sbfBean.ACNAME + "("
					+ ToolUtil.getShortNO(sbfBean.ACCODE) + ")");
			tv_Paymode.setText(sbfBean.PAYMODE);
			((EditText) findViewById(R.id.edt_Money)).setText(sbfBean.MONEY
					+ "");
			// A BILLDATE of 0 means no date set; the field stays empty and save refuses it.
			if (sbfBean.BILLDATE != 0) {
				tv_Billdate.setText(dateFmt.format(new Date(sbfBean.BILLDATE)));
			}
			tv_Empid.setText(sbfBean.EMPNAME);
			((EditText) findViewById(R.id.edt_Remark)).setText(sbfBean.REMARK);
		}
	}

	/**
	 * Checks run in the order manual id, shop, account, pay mode, amount, date, handler; only the
	 * first failure is reported, and the remark is optional.
	 */
	void requestUpdateShopBack() {
		sbfBean.MANUALID = getTextFromEditText(R.id.edt_Manualid);
		if (sbfBean.MANUALID.equals("")) {
			showToast("手工单号不能空！");
			return;
		}
		if (sbfBean.SHOPID.equals("")) {
			showToast("请选择店铺！");
			return;
		}
		if (sbfBean.ACID.equals("")) {
			showToast("请选择收款账户！");
			return;
		}
		sbfBean.PAYMODE = getTextFromView(tv_Paymode);
		if (sbfBean.PAYMODE.equals("")) {
			showToast("请设置回款类型！");
			return;
		}
		sbfBean.MONEY = getDoubleFromView(((EditText) findViewById(R.id.edt_Money)));
		// Zero and negative amounts are both rejected.
		if (sbfBean.MONEY <= 0) {
			showToast("请输入回款金额！");
			return;
		}
		if (sbfBean.BILLDATE == 0) {
			showToast("请设置日期！");
			return;
		}
		if (sbfBean.EMPID.equals("")) {
			showToast("请选择经手人！");
			return;
		}
		sbfBean.REMARK = getTextFromEditText(R.id.edt_Remark);

		showProgress();
		app.mAsyncHttpServer.updateShopBack(sbfBean, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content,
					boolean isSuccess) {

				hideProgress();
				if (isSuccess) {

					// An empty BILLID marks a new document, which picks the success message.
					if (sbfBean.BILLID.equals(""))
						showToast("新增成功！");
					else
						showToast("修改成功！");
					// RESULT_OK lets the caller's onActivityResult reload its list.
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

	void requestDelete() {
		showProgress();
		app.mAsyncHttpServer.deleteShopBack(sbfBean.BILLID,
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {

						hideProgress();
						if (isSuccess) {
							showToast("删除成功！");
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

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_1, 0, "保存")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestUpdateShopBack();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_del:
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDelete();
				}
			}, "", "是否删除该客户回款单？");
			break;
		case R.id.ll_Shopid:// 店铺
			Intent Send = new Intent(this, Shop_List.class);
			Send.putExtra("choseType", 1);
			startActivityForResult(Send, 123);
			break;
		case R.id.ll_Billdate:
			showDateDialog();
			break;
		case R.id.ll_Empid:// 经手人选择
			Intent sfk = new Intent(ShopBack_Edit.this, StaffFile_List.class);
			sfk.putExtra("isChose", true);
			startActivityForResult(sfk, 124);
			break;
		case R.id.ll_Acid:// 选择收款账户
			Intent intent = new Intent(this, CapitalAccount_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, FLAG_CHOSE_CAPITAL);
			break;
		case R.id.ll_Paymode:// 选择支付方式
			Intent paymode = new Intent(this, PayMode_List.class);
			paymode.putExtra("InterfaceCode", "2051004");
			startActivityForResult(paymode, FLAG_CHOSE_PAYMODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch copies the picked bean's id into sbfBean and its name into the matching text
		// view.
		if (requestCode == 123 && resultCode == RESULT_OK) {// 店铺
			B_ShopBean bean = (B_ShopBean) data
					.getSerializableExtra("ShopBean");
			sbfBean.SHOPID = bean.SHOPID;
			tv_Shopid.setText(bean.SHOPNAME);
		} else if (requestCode == FLAG_CHOSE_CAPITAL && resultCode == RESULT_OK) {
			F_CapitalBean bean = (F_CapitalBean) data
					.getSerializableExtra("CapitalBean");
			sbfBean.ACID = bean.ID;
			tv_Acid.setText(bean.NAME + "("
					+ ToolUtil.getShortNO(bean.CODE) + ")");
		} else if (requestCode == FLAG_CHOSE_PAYMODE && resultCode == RESULT_OK) {
			// Pay mode goes only into the text view; requestUpdateShopBack reads it from there.
			String paymode = data.getStringExtra("paymode");
			tv_Paymode.setText(paymode);
		} else if (requestCode == 124 && resultCode == RESULT_OK) {
			B_StaffBean bean = (B_StaffBean) data
					.getSerializableExtra("StaffBean");
			sbfBean.EMPID = bean.ID;
			tv_Empid.setText(bean.NAME);
		}
	}

	void showDateDialog() {
		if (sbfBean != null) {
			Calendar c = Calendar.getInstance();
			// With no date set yet, the picker opens on today.
			if (sbfBean.BILLDATE != 0)
				c.setTimeInMillis(sbfBean.BILLDATE);
			DatePickerDialog d = new DatePickerDialog(this,
					new DateSetListener(), c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			d.show();
		}
	}

	class DateSetListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// A fresh Calendar keeps the current time of day, so BILLDATE holds the chosen date at
			// the moment it was picked.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			sbfBean.BILLDATE = c.getTimeInMillis();
			tv_Billdate.setText(dateFmt.format(new Date(sbfBean.BILLDATE)));
		}

	}
}
