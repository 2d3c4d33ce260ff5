/*
 * Edits one customer fee bill, or creates one when no "ShopBackFeeBean" extra arrives, in which
 * case setViewInfo makes an empty bean and hides the delete button. The shop, staff, capital
 * account and pay mode rows each open a chooser with their own request code, and onActivityResult
 * copies the chosen id into the bean and the chosen name into the label. Save reads the edit
 * fields into the bean, checks them in a fixed order and sends the bean through updateShopFee.
 * Delete asks for confirmation, then calls deleteShopFee. Both finish with RESULT_OK, so the
 * caller can reload.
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

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShopFee_Edit extends BaseActivity
{
	/**
	 * Working copy that the listeners, the choosers and save all write into; it is only sent on
	 * save.
	 */
	F_ShopBackFeeBean sbfBean;

	TextView tv_Shopid;
	TextView tv_Acid;
	TextView tv_Paymode;
	TextView tv_Billdate;
	TextView tv_Empid;
	CheckBox cb_Notcheckac;
	
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Request codes for the pay mode and capital account choosers; the shop and staff choosers use
	 * the literals 123 and 124.
	 */
	final int FLAG_CHOSE_PAYMODE = 1221;
	final int FLAG_CHOSE_CAPITAL = 1222;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_shop_fee_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must run before setViewInfo, which relies on a null bean to mean a new bill.
		sbfBean = (F_ShopBackFeeBean) getSerializable("ShopBackFeeBean");
		initView();
		setViewInfo();
	}

	@SuppressWarnings("deprecation")
	void initView()
	{
		tv_Shopid = (TextView) findViewById(R.id.tv_Shopid);
		tv_Acid = (TextView) findViewById(R.id.tv_Acid);
		tv_Paymode = (TextView) findViewById(R.id.tv_Paymode);
		tv_Billdate = (TextView) findViewById(R.id.tv_Billdate);
		tv_Empid = (TextView) findViewById(R.id.tv_Empid);
		cb_Notcheckac = (CheckBox) findViewById(R.id.cb_Notcheckac);
		cb_Notcheckac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Written straight into the bean instead of being read at save time; the
				// setChecked in setViewInfo passes through here too, with the same value.
				sbfBean.NOTCHECKAC = isChecked;
			}
		});
	}

	void setViewInfo()
	{
		if (sbfBean == null)
		{
			sbfBean = new F_ShopBackFeeBean();
			findViewById(R.id.btn_del).setVisibility(View.GONE);
		}
		else
		{
			((EditText) findViewById(R.id.edt_Manualid)).setText(sbfBean.MANUALID);
			((EditText) findViewById(R.id.edt_Itemname)).setText(sbfBean.ITEMNAME);
			tv_Shopid.setText(sbfBean.SHOPNAME);
			tv_Acid.setText(sbfBean.ACNAME + "(" + ToolUtil.getShortNO(sbfBean.ACCODE) + ")");
			tv_Paymode.setText(sbfBean.PAYMODE);
			((EditText) findViewById(R.id.edt_Money)).setText(sbfBean.MONEY + "");
			// A BILLDATE of 0 means no date yet, so the label stays empty and save refuses the
			// bill.
			if (sbfBean.BILLDATE != 0L) tv_Billdate.setText(dateFmt.format(new Date(sbfBean.BILLDATE)));
			tv_Empid.setText(sbfBean.EMPNAME);
			((EditText) findViewById(R.id.edt_Remark)).setText(sbfBean.REMARK);
			cb_Notcheckac.setChecked(sbfBean.NOTCHECKAC);
		}
	}

	/**
	 * Checks stop at the first failure with a toast, but text fields already read stay in the
	 * bean, so a second save starts from those values. Shop, account and staff come only from the
	 * choosers, and pay mode only from its label.
	 */
	void requestUpdateSupplierFee()
	{
		sbfBean.MANUALID = getTextFromEditText(R.id.edt_Manualid);
		if (sbfBean.MANUALID.equals(""))
		{
			showToast("手工单号不能空！");
			return;
		}
		sbfBean.ITEMNAME = getTextFromEditText(R.id.edt_Itemname);
		if (sbfBean.ITEMNAME.equals(""))
		{
			showToast("费用名称不能空！");
			return;
		}
		if (sbfBean.SHOPID.equals(""))
		{
			showToast("请选择店铺！");
			return;
		}
		if (sbfBean.ACID.equals(""))
		{
			showToast("请选择扣款账户！");
			return;
		}
		sbfBean.PAYMODE = getTextFromView(tv_Paymode);
		if (sbfBean.PAYMODE.equals(""))
		{
			showToast("请设置扣款类型！");
			return;
		}
		sbfBean.MONEY = getDoubleFromView((EditText) findViewById(R.id.edt_Money));
		// Zero and negative amounts are both refused.
		if (sbfBean.MONEY <= 0)
		{
			showToast("请输入扣款金额！");
			return;
		}
		if (sbfBean.BILLDATE == 0L)
		{
			showToast("请设置日期！");
			return;
		}
		if (sbfBean.EMPID.equals(""))
		{
			showToast("请选择经手人！");
			return;
		}
		sbfBean.REMARK = getTextFromEditText(R.id.edt_Remark);
		showProgress();
		app.mAsyncHttpServer.updateShopFee(sbfBean, new AsyncHandler(this)
		{
			public void onSuccess(String message, String content, boolean isSuccess)
			{
				hideProgress();
				if (isSuccess)
				{
					// An empty BILLID marks a bill not yet stored, which only changes which
					// success toast is shown.
					if (sbfBean.BILLID.equals("")) showToast("新增成功！");
					else showToast("修改成功！");
					// Signals the list screen to reload before this screen closes.
					setResult(RESULT_OK);
					finish();
				}
				else showToast(message);
			}

			public void onFailure(HttpBean b)
			{
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});

	}

	void requestDelete()
	{
		showProgress();
		app.mAsyncHttpServer.deleteShopFee(sbfBean.BILLID, new AsyncHandler(this)
		{
			public void onSuccess(String message, String content, boolean isSuccess)
			{
				hideProgress();
				if (isSuccess)
				{
					showToast("删除成功！");
					setResult(RESULT_OK);
					finish();
				}
				else showToast(message);
			}

			public void onFailure(HttpBean b)
			{
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, R.id.menu_1, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.menu_1)
		{
			requestUpdateSupplierFee();
		}
		else if (id == android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_del:
			showSureDialog(new BaseInterface.DialogCallBack()
			{
				@Override
				public void callBack()
				{
					requestDelete();
				}
			}, "", "是否删除该客户费用单？");
			break;
		case R.id.ll_Shopid:
			Intent intent = new Intent(this, Shop_List.class);
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 123);
			break;
		case R.id.ll_Billdate:
			showDateDialog();
			break;
		case R.id.ll_Empid:
			Intent intent2 = new Intent(this, StaffFile_List.class);
			intent2.putExtra("isChose", true);
			startActivityForResult(intent2, 124);
			break;
		case R.id.ll_Acid:
			Intent intent21 = new Intent(this, CapitalAccount_List.class);
			intent21.putExtra("isChose", true);
			startActivityForResult(intent21, FLAG_CHOSE_CAPITAL);
			break;
		case R.id.ll_Paymode:
			Intent intent3 = new Intent(this, PayMode_List.class);
			// Passed to PayMode_List as given; only the returned "paymode" string is used here.
			intent3.putExtra("InterfaceCode", "2051104");
			startActivityForResult(intent3, FLAG_CHOSE_PAYMODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 123 && resultCode == RESULT_OK)
		{
			B_ShopBean bean = (B_ShopBean) data.getSerializableExtra("ShopBean");
			sbfBean.SHOPID = bean.SHOPID;
			tv_Shopid.setText(bean.SHOPNAME);
		}
		else if (requestCode == FLAG_CHOSE_CAPITAL && resultCode == RESULT_OK)
		{
			F_CapitalBean bean = (F_CapitalBean) data.getSerializableExtra("CapitalBean");
			sbfBean.ACID = bean.ID;
			tv_Acid.setText(bean.NAME + "(" + ToolUtil.getShortNO(bean.CODE) + ")");
		}
		else if (requestCode == FLAG_CHOSE_PAYMODE && resultCode == RESULT_OK)
		{
			// Only the label changes here; save copies the label text into PAYMODE.
			String paymode = data.getStringExtra("paymode");
			tv_Paymode.setText(paymode);
		}
		else if (requestCode == 124 && resultCode == RESULT_OK)
		{
			B_StaffBean bean = (B_StaffBean) data.getSerializableExtra("StaffBean");
			sbfBean.EMPID = bean.ID;
			tv_Empid.setText(bean.NAME);
		}
	}

	// ------------------Dialog------------------------------------------

	void showDateDialog()
	{
		if (sbfBean != null)
		{
			// Opens on today when the bill has no date yet, otherwise on the stored date.
			Calendar c = Calendar.getInstance();
			if (sbfBean.BILLDATE != 0L) c.setTimeInMillis(sbfBean.BILLDATE);
			DatePickerDialog d = new DatePickerDialog(this, new DateSetListener(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			d.show();
		}
	}

	class DateSetListener implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// Starts from the current time, so the stored BILLDATE holds the picked day with the
			// current time of day, not midnight.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			sbfBean.BILLDATE = c.getTimeInMillis();
			tv_Billdate.setText(dateFmt.format(new Date(sbfBean.BILLDATE)));
		}
	}

}
