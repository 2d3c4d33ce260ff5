/*
 * An Android screen for creating or editing one goods record. A `B_GoodDocumentBean` passed in
 * extras (or a fresh one when absent) is shown in the form, and checkbox, radio and picker results
 * are written straight back into it. On start, a chain of three `cLimit` permission requests runs
 * in a fixed order. The first can lock the whole form (`initView2`); the second and third fill the
 * sale, VIP and purchase prices and may mask them with asterisks. Save and delete each ask
 * `cLimit` again before calling the add, alter or delete service, and on success they return
 * `RESULT_OK` and close.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_SPTypeBean;
import andr.bean.B_SPUnitBean;
import andr.bean.B_SupplierBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.AsteriskPasswordTransformationMethod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.example.qr_codescan.MipcaActivityCapture;
import com.selmero.invoicing.R;

import org.json.JSONObject;

public class GoodDocument_Edit extends BaseActivity
{
	/**
	 * The one record edited by this screen; listeners, pickers and `requestUpdateGoodDocument` all
	 * read and write this same object, and a null here means new-goods mode until `setViewInfo`
	 * replaces it.
	 */
	B_GoodDocumentBean	gdBean;
	EditText			edt_Name, edt_Code, edt_BarCode, edt_InvalidDay, edt_Integral, edt_GiftIntegral, edt_MaxStockNumber, edt_MinStockNumber, edt_Remark, edt_Price, edt_VipPrice, edt_PurPrice;
	LinearLayout		ll_TypeID, ll_UnitID, ll_supplierid;
	TextView			tv_TypeID, tv_UnitID, tv_supplierid, tv_detail;
	CheckBox			cb_InvalidDay, cb_IsGift, cb_IsStockTips, cb_iscalcortime;
	RadioGroup			rgp_Status, rgp_PriceType;
	RadioButton			rbs1, rbs2, rbp0, rbp1, rbp2;
	Button				btn_del;
	/**
	 * Taken from the intent and used only to preset the gift checkbox when a new record is
	 * created.
	 */
	boolean				isGift;
	ImageView			iv_scanqcodes;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_gooddocument_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Null when the caller passes no bean; `setViewInfo` then creates one and hides the delete
		// button.
		gdBean = (B_GoodDocumentBean) getSerializable("GoodDocumentBean");
		isGift = getIntent().getBooleanExtra("isGift", false);
		edt_Name = (EditText) findViewById(R.id.edt_Name);
		edt_Code = (EditText) findViewById(R.id.edt_Code);
		edt_BarCode = (EditText) findViewById(R.id.edt_BarCode);
		edt_InvalidDay = (EditText) findViewById(R.id.edt_InvalidDay);
		edt_GiftIntegral = (EditText) findViewById(R.id.edt_GiftIntegral);
		edt_MaxStockNumber = (EditText) findViewById(R.id.edt_MaxStockNumber);
		edt_MinStockNumber = (EditText) findViewById(R.id.edt_MinStockNumber);
		edt_Remark = (EditText) findViewById(R.id.edt_Remark);
		edt_Price = (EditText) findViewById(R.id.edt_Price);
		edt_VipPrice = (EditText) findViewById(R.id.edt_VipPrice);
		edt_PurPrice = (EditText) findViewById(R.id.edt_PurPrice);
		edt_Integral = (EditText) findViewById(R.id.edt_Integral);
		ll_TypeID = (LinearLayout) findViewById(R.id.ll_TypeID);
		ll_UnitID = (LinearLayout) findViewById(R.id.ll_UnitID);
		ll_supplierid = (LinearLayout) findViewById(R.id.ll_supplierid);
		tv_TypeID = (TextView) findViewById(R.id.tv_TypeID);
		tv_UnitID = (TextView) findViewById(R.id.tv_UnitID);
		tv_supplierid = (TextView) findViewById(R.id.tv_supplierid);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		cb_InvalidDay = (CheckBox) findViewById(R.id.cb_InvalidDay);
		cb_IsGift = (CheckBox) findViewById(R.id.cb_IsGift);
		cb_IsStockTips = (CheckBox) findViewById(R.id.cb_IsStockTips);
		cb_iscalcortime = (CheckBox) findViewById(R.id.cb_iscalcortime);
		rgp_Status = (RadioGroup) findViewById(R.id.rgp_Status);
		rgp_PriceType = (RadioGroup) findViewById(R.id.rgp_PriceType);
		rbs1 = (RadioButton) findViewById(R.id.rbs1);
		rbs2 = (RadioButton) findViewById(R.id.rbs2);
		rbp0 = (RadioButton) findViewById(R.id.rbp0);
		rbp1 = (RadioButton) findViewById(R.id.rbp1);
		rbp2 = (RadioButton) findViewById(R.id.rbp2);
		btn_del = (Button) findViewById(R.id.btn_del);
		iv_scanqcodes = (ImageView) findViewById(R.id.iv_scanqcodes);
		// Listeners are attached before `setViewInfo` fills the form, so its `setChecked` and
		// `check` calls also run the listeners and write the same values back into `gdBean`.
		initView();
		setViewInfo();
		// Runs last so that every permission callback sees a non-null `gdBean`.
		requestCLimit();
	}

	/**
	 * Starts the permission chain: this request, then `requestCLimit2`, then `requestCLimit3`,
	 * each started only from the previous one's successful callback. A failure or an unsuccessful
	 * reply stops the chain and shows a toast.
	 */
	void requestCLimit()
	{

		// Progress is shown once here, but each callback in the chain calls `hideProgress`.
		showProgress();
		mAsyncHttpServer.cLimit(app.loginBean.CompanyID, app.loginBean.UserID, "70112", "1", new AsyncHandler(this)
		{
			public void onSuccess(String message, String content, boolean isSuccess)
			{
				hideProgress();
				if (isSuccess)
				{
					// Started before the reply is parsed, so the chain continues even if the JSON
					// below fails to parse.
					requestCLimit2();

					try
					{
						JSONObject json = new JSONObject(content);

						// An `OutPur` of "0" makes the whole form read-only; any other value, or a
						// missing key (`optString` gives ""), leaves it editable.
						if (json.optString("OutPur").equals("0"))
							initView2();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
				else
					showToast(message);
			}

			public void onFailure(HttpBean httpBean)
			{
				hideProgress();
				showToast("请求失败,请重试！");
			}

		});

	}

	/**
	 * Last link of the chain; it fills the purchase price of an existing record and masks it when
	 * `OutPur` is "0".
	 */
	void requestCLimit3()
	{

		mAsyncHttpServer.cLimit(app.loginBean.CompanyID, app.loginBean.UserID, "70406", "2", new AsyncHandler(this)
		{
			public void onSuccess(String message, String content, boolean isSuccess)
			{
				hideProgress();
				if (isSuccess)
				{

					try
					{
						JSONObject json = new JSONObject(content);
						String outPur = json.optString("OutPur");
						// Only an existing record (non-empty ID) gets its price filled, so a new
						// record's field stays blank.
						if (!gdBean.ID.equals(""))
						{
							if (outPur.equals("0"))
							{
								// A zero price shows as an empty field; 12.5 shows as "12.5", and
								// 10 as "10.0" because of string concatenation.
								if (gdBean.PURPRICE == 0)
								{
									edt_PurPrice.setText("");
								}
								else
								{
									edt_PurPrice.setText(gdBean.PURPRICE + "");
								}
								// The value is still set and still saved from this field; only its
								// on-screen display is replaced by asterisks.
								edt_PurPrice.setTransformationMethod(new AsteriskPasswordTransformationMethod());
							}
							else
							{
								if (gdBean.PURPRICE == 0)
								{
									edt_PurPrice.setText("");
								}
								else
								{
									edt_PurPrice.setText(gdBean.PURPRICE + "");
								}
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
				else
					showToast(message);
			}

			public void onFailure(HttpBean httpBean)
			{
				hideProgress();
				showToast("请求失败,请重试！");
			}

		});

	}

	/**
	 * Second link: it starts `requestCLimit3` on success, then fills the sale and VIP prices of an
	 * existing record, masking both when `OutPur` is "0".
	 */
	void requestCLimit2()
	{

		mAsyncHttpServer.cLimit(app.loginBean.CompanyID, app.loginBean.UserID, "70407", "2", new AsyncHandler(this)
		{
			public void onSuccess(String message, String content, boolean isSuccess)
			{
				hideProgress();
				if (isSuccess)
				{
					requestCLimit3();
					try
					{
						JSONObject json = new JSONObject(content);
						String outPur = json.optString("OutPur");
						if (!gdBean.ID.equals(""))
						{
							if (outPur.equals("0"))
							{
								if (gdBean.VIPPRICE == 0)
								{
									edt_VipPrice.setText("");
								}
								else
								{
									edt_VipPrice.setText(gdBean.VIPPRICE + "");
								}
								if (gdBean.PRICE == 0)
								{
									edt_Price.setText("");
								}
								else
								{
									edt_Price.setText(gdBean.PRICE + "");
								}

								// Both price fields are masked together; the purchase price is
								// decided separately in `requestCLimit3`.
								edt_Price.setTransformationMethod(new AsteriskPasswordTransformationMethod());
								edt_VipPrice.setTransformationMethod(new AsteriskPasswordTransformationMethod());
							}
							else
							{
								if (gdBean.VIPPRICE == 0)
								{
									edt_VipPrice.setText("");
								}
								else
								{
									edt_VipPrice.setText(gdBean.VIPPRICE + "");
								}
								if (gdBean.PRICE == 0)
								{
									edt_Price.setText("");
								}
								else
								{
									edt_Price.setText(gdBean.PRICE + "");
								}
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
				else
					showToast(message);
			}

			public void onFailure(HttpBean httpBean)
			{
				hideProgress();
				showToast("请求失败,请重试！");
			}

		});

	}

	/**
	 * Links checkboxes and radio groups to `gdBean` fields, so the bean always holds the current
	 * choice and save reads these flags from the bean, not from the views.
	 */
	public void initView()
	{
		cb_IsGift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The listener reads the field `gdBean` at event time, so it writes into the bean
				// that `setViewInfo` may create after this listener is attached.
				gdBean.ISGIFT = isChecked;
			}
		});
		cb_IsStockTips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				gdBean.ISSTOCKTIPS = isChecked;
			}
		});
		cb_iscalcortime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				gdBean.ISCALCORTIME = isChecked;
			}
		});

		rgp_Status.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Any button other than `rbs1` gives `STATUS` 0.
				if (checkedId == R.id.rbs1)
					gdBean.STATUS = 1;
				else
					gdBean.STATUS = 0;
			}
		});

		rgp_PriceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// An id outside the three buttons leaves `PRICETYPE` unchanged.
				if (checkedId == R.id.rbp0)
					gdBean.PRICETYPE = 0;
				else if (checkedId == R.id.rbp1)
					gdBean.PRICETYPE = 1;
				else if (checkedId == R.id.rbp2)
					gdBean.PRICETYPE = 2;
			}
		});
		tv_detail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Toggles only between `GONE` and `VISIBLE`; an `INVISIBLE` section becomes `GONE`
				// on the first tap.
				findViewById(R.id.ll_detail).setVisibility(findViewById(R.id.ll_detail).getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		// Only the scan icon is registered here; `onClick` also handles the picker rows and the
		// delete button by view id.
		iv_scanqcodes.setOnClickListener(this);
	}

	/**
	 * Fills the form from `gdBean`, or creates a new bean with defaults when none was passed.
	 */
	public void setViewInfo()
	{
		if (gdBean == null)
		{
			gdBean = new B_GoodDocumentBean();
			gdBean.STATUS = 1;// 默认为启用
			gdBean.PRICETYPE = 0;// 默认为零售价
			// This fires the gift listener only if the state actually changes, so with `isGift`
			// false the bean's `ISGIFT` keeps its own default.
			cb_IsGift.setChecked(isGift);
			btn_del.setVisibility(View.GONE);
		}
		else
		{
			edt_Name.setText(gdBean.NAME);
			edt_Code.setText(gdBean.CODE);
			edt_BarCode.setText(gdBean.BARCODE);
			tv_TypeID.setText(gdBean.TYPENAME);
			tv_UnitID.setText(gdBean.UNITNAME);
			tv_supplierid.setText(gdBean.SUPPLIERNAME);
			// Zero is shown as an empty field for each numeric value below, so the user sees a
			// blank field rather than "0".
			if (gdBean.INVALIDDAY == 0)
			{
				edt_InvalidDay.setText("");
			}
			else
			{
				edt_InvalidDay.setText(gdBean.INVALIDDAY + "");
			}
			if (gdBean.GIFTINTEGRAL == 0)
			{
				edt_GiftIntegral.setText("");
			}
			else
			{
				edt_GiftIntegral.setText(gdBean.GIFTINTEGRAL + "");
			}
			if (gdBean.MAXSTOCKNUMBER == 0)
			{
				edt_MaxStockNumber.setText("");
			}
			else
			{
				edt_MaxStockNumber.setText(gdBean.MAXSTOCKNUMBER + "");
			}
			if (gdBean.MINSTOCKNUMBER == 0)
			{
				edt_MinStockNumber.setText("");
			}
			else
			{
				edt_MinStockNumber.setText(gdBean.MINSTOCKNUMBER + "");
			}
			edt_Remark.setText(gdBean.REMARK);
			if (gdBean.INTEGRAL == 0)
			{
				edt_Integral.setText("");
			}
			else
			{
				edt_Integral.setText(gdBean.INTEGRAL + "");
			}

			// The checkbox is derived from the day count, e.g. 30 checks it and 0 clears it; save
			// reads only the text field.
			cb_InvalidDay.setChecked(gdBean.INVALIDDAY != 0);
			cb_IsGift.setChecked(gdBean.ISGIFT);
			cb_IsStockTips.setChecked(gdBean.ISSTOCKTIPS);
			cb_iscalcortime.setChecked(gdBean.ISCALCORTIME);
			// Any `STATUS` other than 1 selects `rbs2`, e.g. 3 shows as `rbs2` and, through the
			// listener, becomes 0 in the bean.
			rgp_Status.check(gdBean.STATUS == 1 ? R.id.rbs1 : R.id.rbs2);
			// A `PRICETYPE` outside 0 to 2 checks no button, and the bean keeps that value.
			if (gdBean.PRICETYPE == 0)
				rgp_PriceType.check(R.id.rbp0);
			else if (gdBean.PRICETYPE == 1)
				rgp_PriceType.check(R.id.rbp1);
			else if (gdBean.PRICETYPE == 2)
				rgp_PriceType.check(R.id.rbp2);
		}
	}

	// 编辑权限
	void initView2()
	{
		// 基本
		edt_Name.setFocusable(false);
		// Fields lose focus so they cannot be typed into, while their text stays readable.
		edt_Code.setFocusable(false);
		edt_BarCode.setFocusable(false);
		edt_InvalidDay.setFocusable(false);
		edt_GiftIntegral.setFocusable(false);
		edt_MaxStockNumber.setFocusable(false);
		edt_MinStockNumber.setFocusable(false);
		edt_Remark.setFocusable(false);
		edt_Price.setFocusable(false);
		edt_VipPrice.setFocusable(false);
		edt_PurPrice.setFocusable(false);
		edt_Integral.setFocusable(false);
		// 点击
		ll_TypeID.setClickable(false);
		// The picker rows stop reacting to taps, so `onClick` never opens the selectors.
		ll_UnitID.setClickable(false);
		ll_supplierid.setClickable(false);
		// 展开
		tv_detail.setEnabled(false);
		// 按钮
		rbs1.setEnabled(false);
		// Status, price type and option toggles are disabled, so their listeners cannot change the
		// bean.
		rbs2.setEnabled(false);
		rbp0.setEnabled(false);
		rbp1.setEnabled(false);
		rbp2.setEnabled(false);
		cb_InvalidDay.setEnabled(false);
		cb_IsGift.setEnabled(false);
		cb_IsStockTips.setEnabled(false);
		cb_iscalcortime.setEnabled(false);

		// Disables the barcode scan entry point as well.
		iv_scanqcodes.setEnabled(false);

	}

	/**
	 * Copies the form into `gdBean`, validates it, then calls add for an empty ID or alter
	 * otherwise. Checks run in order and stop at the first failure with a toast: name, code, type,
	 * unit.
	 */
	void requestUpdateGoodDocument()
	{
		gdBean.NAME = getTextFromEditText(R.id.edt_Name);
		if (gdBean.NAME.equals(""))
		{
			showToast("商品名不能空！");
			return;
		}
		gdBean.CODE = getTextFromEditText(R.id.edt_Code);
		if (gdBean.CODE.equals(""))
		{
			showToast("商品编号不能空！");
			return;
		}
		gdBean.BARCODE = getTextFromEditText(R.id.edt_BarCode);

		// Type and unit come only from the pickers in `onActivityResult`, not from text fields.
		if (gdBean.TYPEID.equals(""))
		{
			showToast("请选择商品类型！");
			return;
		}
		else if (gdBean.UNITID.equals(""))
		{
			showToast("请选择商品单位！");
			return;
		}
		gdBean.REMARK = getTextFromEditText(R.id.edt_Remark);
		// Numeric fields are read as doubles and narrowed, e.g. "12.7" days becomes 12 and a stock
		// number of "5.9" becomes 5.
		gdBean.INVALIDDAY = (int) getDoubleFromView(edt_InvalidDay);
		gdBean.GIFTINTEGRAL = (float) getDoubleFromView(edt_GiftIntegral);
		gdBean.MAXSTOCKNUMBER = (int) getDoubleFromView((EditText) findViewById(R.id.edt_MaxStockNumber));
		gdBean.MINSTOCKNUMBER = (int) getDoubleFromView((EditText) findViewById(R.id.edt_MinStockNumber));
		gdBean.PRICE = (float) getDoubleFromView((EditText) findViewById(R.id.edt_Price));
		gdBean.VIPPRICE = (float) getDoubleFromView((EditText) findViewById(R.id.edt_VipPrice));
		gdBean.PURPRICE = (float) getDoubleFromView((EditText) findViewById(R.id.edt_PurPrice));
		gdBean.INTEGRAL = (float) getDoubleFromView((EditText) findViewById(R.id.edt_Integral));
		showProgress();

		// The ID decides the request type: empty adds a new record, anything else alters the
		// record with that ID.
		if (gdBean.ID.equals(""))
		{
			// Argument order here differs from the alter call below (`CODE` and `PRICETYPE` sit in
			// different positions), so keep each call matched to its own service method when
			// editing.
			app.mAsyncHttpServer.addGoodDocument(app.loginBean.CompanyID, gdBean.NAME, gdBean.REMARK, app.loginBean.UserID, gdBean.CODE, gdBean.UNITID, gdBean.TYPEID, gdBean.PRICE, gdBean.VIPPRICE, gdBean.PURPRICE,
					gdBean.STATUS, gdBean.POSNUMBER, gdBean.ISGIFT ? 1 : 0, gdBean.ISCALCORTIME ? 1 : 0, gdBean.BARCODE, gdBean.PRICETYPE, gdBean.INTEGRAL, gdBean.GIFTINTEGRAL, gdBean.MINSTOCKNUMBER,
					gdBean.MAXSTOCKNUMBER, gdBean.ISSTOCKTIPS ? 1 : 0, gdBean.INVALIDDAY, gdBean.FIELD1, gdBean.FIELD2, gdBean.FIELD3, gdBean.FIELD4, gdBean.FIELD5, gdBean.SUPPLIERID, new AsyncHandler(this)
					{
						public void onSuccess(String message, String content, boolean isSuccess)
						{
							hideProgress();
							if (isSuccess)
							{
								showToast("新增成功！");
								// `RESULT_OK` tells the launching screen that a change was saved.
								setResult(RESULT_OK);
								finish();
							}
							else
								showToast(message);
						}

						public void onFailure(HttpBean httpBean)
						{
							hideProgress();
							showToast("请求失败,请重试!");
						}
					});
		}
		else
		{
			// The alter call passes `gdBean.ID` plus the same fields, but with `CODE` after
			// `BARCODE` and `PRICETYPE` near the end.
			app.mAsyncHttpServer.alterGoodDocument(app.loginBean.CompanyID, gdBean.ID, gdBean.NAME, gdBean.REMARK, app.loginBean.UserID, gdBean.UNITID, gdBean.TYPEID, gdBean.PRICE, gdBean.VIPPRICE, gdBean.PURPRICE,
					gdBean.STATUS, gdBean.POSNUMBER, gdBean.ISGIFT ? 1 : 0, gdBean.ISCALCORTIME ? 1 : 0, gdBean.BARCODE, gdBean.CODE, gdBean.INTEGRAL, gdBean.GIFTINTEGRAL, gdBean.MINSTOCKNUMBER,
					gdBean.MAXSTOCKNUMBER, gdBean.ISSTOCKTIPS ? 1 : 0, gdBean.INVALIDDAY, gdBean.FIELD1, gdBean.FIELD2, gdBean.FIELD3, gdBean.FIELD4, gdBean.FIELD5, gdBean.PRICETYPE, gdBean.SUPPLIERID,
					new AsyncHandler(this)
					{
						public void onSuccess(String message, String content, boolean isSuccess)
						{
							hideProgress();
							if (isSuccess)
							{
								showToast("修改成功！");
								setResult(RESULT_OK);
								finish();
							}
							else
								showToast(message);
						}

						public void onFailure(HttpBean httpBean)
						{
							hideProgress();
							showToast("请求失败,请重试!");
						}
					});
		}
	}
	/**
	 * Deletes using the bean's own `COMPANYID`, not the logged-in company used by the other
	 * requests.
	 */
	void requestDeleteGoodDocument()
	{
		showProgress();
		app.mAsyncHttpServer.deleteGoodDocument(gdBean.COMPANYID, gdBean.ID, new AsyncHandler(this)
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
				else
					showToast(message);
			}

			public void onFailure(HttpBean httpBean)
			{
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The single always-visible action that starts the save flow.
		menu.add(Menu.NONE, R.id.menu_1, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.menu_1)
		{
			showProgress();
			// Save first passes a `cLimit` check with "0"; only a successful reply runs
			// `requestUpdateGoodDocument`.
			mAsyncHttpServer.cLimit(app.loginBean.CompanyID, app.loginBean.UserID, "70112", "0", new AsyncHandler(this)
			{
				public void onSuccess(String message, String content, boolean isSuccess)
				{
					hideProgress();
					if (isSuccess)
					{
						requestUpdateGoodDocument();
					}
					else
						showToast(message);
				}

				public void onFailure(HttpBean httpBean)
				{
					hideProgress();
					showToast("请求失败,请重试！");
				}

			});

		}
		else if (id == android.R.id.home)
		{
			finish();
		}
		// The superclass call runs for every item, including after `finish`.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Each request code matches the one used in `onClick`, and a result is applied only on
		// `RESULT_OK`, so a cancelled picker changes nothing.
		if (requestCode == 126 && resultCode == RESULT_OK)// 类型选择
		{
			B_SPTypeBean type = (B_SPTypeBean) data.getSerializableExtra("SPTypeBean");
			gdBean.TYPEID = type.ID;
			gdBean.TYPENAME = type.NAME;
			((TextView) findViewById(R.id.tv_TypeID)).setText(gdBean.TYPENAME);
		}
		else if (requestCode == 125 && resultCode == RESULT_OK)// 单位选择
		{
			B_SPUnitBean unit = (B_SPUnitBean) data.getSerializableExtra("SPUnitBean");
			gdBean.UNITID = unit.ID;
			gdBean.UNITNAME = unit.NAME;
			((TextView) findViewById(R.id.tv_UnitID)).setText(gdBean.UNITNAME);
		}
		else if (requestCode == 128 && resultCode == RESULT_OK)// 供应商选择
		{
			B_SupplierBean bean = (B_SupplierBean) data.getSerializableExtra("SupplierBean");
			// Only the supplier ID goes into the bean; the name is shown on screen but not stored.
			gdBean.SUPPLIERID = bean.ID;
			tv_supplierid.setText(bean.NAME);
		}
		else if (requestCode == 12360 && resultCode == RESULT_OK)// 二维码扫描
		{
			Bundle bundle = data.getExtras();
			// The scan result is written only to the barcode field; `requestUpdateGoodDocument`
			// copies it into the bean at save time.
			String scanResult = bundle.getString("result");
			((EditText) findViewById(R.id.edt_BarCode)).setText(scanResult);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Dispatches by view id to the scanner, the type, unit and supplier pickers (each with its
		// own request code), or to delete.
		Intent intent = null;
		switch (v.getId())
		{
			case R.id.iv_scanqcodes:
				intent = new Intent(this, MipcaActivityCapture.class);
				startActivityForResult(intent, 12360);
				break;
			case R.id.ll_TypeID:
				intent = new Intent(this, SPTypeLevel1_List.class);
				intent.putExtra("isChose", true);
				startActivityForResult(intent, 126);
				break;
			case R.id.ll_UnitID:
				intent = new Intent(this, SPUnit_List.class);
				intent.putExtra("isChose", true);
				startActivityForResult(intent, 125);
				break;
			case R.id.ll_supplierid:
				intent = new Intent(this, Supplier_List.class);
				intent.putExtra("choseType", 1);
				startActivityForResult(intent, 128);
				break;
			case R.id.btn_del:// 删除商品信息
				showProgress();
				// Delete needs a successful permission reply and then confirmation in a dialog
				// before `requestDeleteGoodDocument` runs.
				mAsyncHttpServer.cLimit(app.loginBean.CompanyID, app.loginBean.UserID, "70112", "0", new AsyncHandler(this)
				{
					public void onSuccess(String message, String content, boolean isSuccess)
					{
						hideProgress();
						if (isSuccess)
						{
							showSureDialog(new BaseInterface.DialogCallBack()
							{
								@Override
								public void callBack()
								{
									requestDeleteGoodDocument();
								}
							}, "", "是否删除该商品？");

						}
						else
							showToast(message);
					}

					public void onFailure(HttpBean httpBean)
					{
						hideProgress();
						showToast("请求失败,请重试！");
					}

				});

				break;
		}
	}
}
