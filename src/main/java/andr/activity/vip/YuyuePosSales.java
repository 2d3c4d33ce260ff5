/*
 * Builds and submits a member appointment sale. A member is picked by an NFC card read or from a
 * member list, goods are added from a returned list or from barcode scans, a staff member is
 * chosen, and the appointment instant is kept in mCalendar. requestPosSales checks the member, the
 * items and the staff, fills posBean and sends it. mHYInfo, posBean, mCalendar and item1 are
 * shared across the callbacks. Choosing a member empties the item list, so the member must be
 * chosen before goods are added.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.work.ModeForPosYuYue;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_StaffBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.bean.W_PosBean;
import andr.data.AsyncHandler;
import andr.mode.ModeVIPInfo;
import andr.mode.MyDialog;
import andr.utils.ToolUtil;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.example.qr_codescan.MipcaActivityCapture;
import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员预约销售
 */
public class YuyuePosSales extends BaseActivity
{
	/**
	 * Holds the item list. getItemsJsonStr reads the children of its layoutItems, and member
	 * changes are passed to it through setmHYInfo.
	 */
	ModeForPosYuYue mfps;
	/**
	 * Collects order fields over time: saleempid comes from the staff pick, btn_sure clears
	 * password, and everything else is filled just before submit.
	 */
	W_PosBean posBean;

	ModeVIPInfo modeVIPInfo;

	/**
	 * Null means no member is chosen, and requestPosSales then refuses to submit. It is set by the
	 * NFC lookup or the list pick, and reset to null whenever the card's STATUS is non-zero.
	 */
	V_HYInfoBean mHYInfo;// 会员信息

	public double itemMoney;

	/**
	 * The chosen appointment instant. Its milliseconds become posBean.billdate. The pickers only
	 * change it when the new value lies after the current time.
	 */
	Calendar mCalendar = null;
	/**
	 * The listeners parse tvTime and tvDate back with these two formats, so the text shown must
	 * always be written with them.
	 */
	SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm");
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
	TextView tvDate, tvTime;
	String ShopID;
	StringBuffer buffer;
	double shouldMoney, Pay_Sum;

	/**
	 * Joins the picked day with the time currently shown in tvTime and compares the result with
	 * now. For example, at 14:00, picking today while 09:30 is shown is rejected with a toast and
	 * mCalendar keeps its old date. A parse failure is swallowed, and the date stays unchanged.
	 */
	DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			Calendar tmp = Calendar.getInstance();
			tmp.setTimeInMillis(0);
			tmp.set(Calendar.YEAR, year);
			tmp.set(Calendar.MONTH, monthOfYear);
			tmp.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			try
			{
				Date dt = new Date();
				long t1 = tmp.getTimeInMillis();
				long t2 = timeFmt.parse(tvTime.getText().toString()).getTime();

				if (dt.getTime() >= t1 + t2)
				{
					showToast("预约时间不得小于当前时间");
				} else
				{
					mCalendar.set(Calendar.YEAR, year);
					mCalendar.set(Calendar.MONTH, monthOfYear);
					mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					tvDate.setText(dateFmt.format(mCalendar.getTime()));
				}

			} catch (Exception e)
			{

			}
		}
	};

	/**
	 * Parses tvDate to midnight of that day, then adds the picked hours and minutes. For example,
	 * choosing 13:05 on today's date at 13:10 gives a time before now, so it is rejected and
	 * mCalendar keeps its old time.
	 */
	TimePickerDialog.OnTimeSetListener mTimeListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			try
			{
				long now = new Date().getTime();
				long t1 = dateFmt.parse(tvDate.getText().toString())
						.getTime();
				Calendar tmp = Calendar.getInstance();
				tmp.setTimeInMillis(t1);
				tmp.add(Calendar.HOUR_OF_DAY, hourOfDay);
				tmp.add(Calendar.MINUTE, minute);

				if (now >= tmp.getTimeInMillis())
				{
					showToast("预约时间不得小于当前时间");
				} else
				{
					mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					mCalendar.set(Calendar.MINUTE, minute);
					tvTime.setText(timeFmt.format(mCalendar.getTime()));
				}
			} catch (Exception e)
			{

			}
		}
	};

	/**
	 * Request codes used by onActivityResult: this one for the staff list, 12349 for the member
	 * list, 12360 for the scanner, and 129 for a returned goods list.
	 */
	int FLAG_CHOSE_STAFF1 = 11;
	/**
	 * The most recently parsed scanned good. The scan dialog shows and edits it, then hands it to
	 * mfps.editItem.
	 */
	B_GoodDocumentBean item1 = new B_GoodDocumentBean();
	/**
	 * Recreated on every showScanqcodesDialog call. The button handlers dismiss whichever instance
	 * is current.
	 */
	Dialog scanqcodesDialog = null;

	/**
	 * Wires an NFC card read to a member lookup by its UID. It also sets the default appointment
	 * to ten minutes from now, so the first value already passes the pickers' future-time check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v_yuyue_pos_sales);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		posBean = new W_PosBean();
		mfps = new ModeForPosYuYue(YuyuePosSales.this);
		modeVIPInfo = new ModeVIPInfo(this, 3);

		findViewById(R.id.btn_nfc).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_nfc).setOnClickListener(this);

		openNFC(new BaseInterface.NfcCallBack()
		{
			@Override
			public void callBack(String UID)
			{
				requestHYInfo(UID);
			}
		});

		tvDate = (TextView) findViewById(R.id.tv_date);
		tvTime = (TextView) findViewById(R.id.tv_time);
		mCalendar = Calendar.getInstance();
		mCalendar.add(Calendar.MINUTE, 10);

		tvDate.setText(dateFmt.format(mCalendar.getTime()));
		tvTime.setText(timeFmt.format(mCalendar.getTime()));
	}

	/**
	 * Looks up members by card UID. For each entry of "list" it copies CODE into the search box
	 * and rejects a non-zero STATUS by clearing mHYInfo and stopping. Otherwise it picks the info
	 * view by TYPEID ("1", "2" or any other value), binds the member to mfps and empties the item
	 * list. If several entries arrive, the last one processed wins.
	 */
	void requestHYInfo(String Uid)
	{
		showProgress();
		app.mAsyncHttpServer.getHYInfo(app.loginBean.CompanyID,
				app.loginBean.UserID, Uid, new AsyncHandler(this)
				{

					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess)
					{
						hideProgress();
						if (isSuccess)
						{
							try
							{
								JSONArray ja = new JSONObject(content)
										.getJSONArray("list");
								String vipcode;
								for (int i = 0; i < ja.length(); i++)
								{
									vipcode = ja.getJSONObject(i).getString(
											"CODE");
									((EditText) findViewById(R.id.edt_Search))
											.setText(vipcode);

									mHYInfo = new V_HYInfoBean();
									mHYInfo.init(ja.optString(i));

									if (mHYInfo.STATUS != 0)
									{
										showToast("改会员卡号已"
												+ mHYInfo.getStatusStr());
										mHYInfo = null;
										return;
									}

									if (mHYInfo.TYPEID.equals("1"))
									{
										modeVIPInfo
												.setViewInfo5(mHYInfo);

									} else
									{
										if (mHYInfo.TYPEID.equals("2"))
										{
											modeVIPInfo.setViewInfo4(mHYInfo);
										} else
										{
											modeVIPInfo.setViewInfo1(mHYInfo);
										}
									}
									mfps.setmHYInfo(mHYInfo);
									mfps.deleteAllItem();
								}

							} catch (Exception e)
							{
								e.printStackTrace();
							}

						} else
						{
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean b)
					{
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});

	}

	/**
	 * Checks the member, then the items, then the staff, in that order, showing the first message
	 * that applies. Only when all three are present does it fill posBean and send it. On success
	 * it starts a fresh instance of this screen and finishes the current one, which resets all the
	 * state held here.
	 */
	void requestPosSales()
	{
		if (mHYInfo == null)
		{
			showToast("请选择会员!");
		} else if (!mfps.isHasItem())
		{
			showToast("请添加采购商品！");
		} else if (posBean.saleempid == null || posBean.saleempid.equals(""))
		{
			showToast("请选择预约员工！");
		} else
		{
			posBean.shopid = app.shopBean.ID;
			// The guard above means mHYInfo is non-null on this path.
			posBean.vipid = mHYInfo == null ? "" : mHYInfo.ID;
			posBean.remark = getTextFromEditText(R.id.edt_remark);

			posBean.detail = getItemsJsonStr();
			System.out.println("*******" + getItemsJsonStr());
			posBean.billlist = "";
			// Sends the appointment instant as epoch milliseconds taken from mCalendar, not the
			// submit time.
			posBean.billdate = mCalendar.getTimeInMillis();

			showProgress();
			app.mAsyncHttpServer.yuyuePosSales(app.loginBean.CompanyID,
					app.loginBean.UserID, app.shopBean.ID, posBean,
					new AsyncHandler(this)
					{
						@Override
						public void onSuccess(String message, String content,
								boolean isSuccess)
						{
							hideProgress();

							if (isSuccess)
							{
								try
								{
									new JSONObject(content)
											.optString("BillNo");

								} catch (Exception e)
								{
								}
								showToast("预约成功!");
								startActivity(new Intent(YuyuePosSales.this,
										YuyuePosSales.class));
								finish();
							} else
							{
								showToast(message);
							}
						}

						@Override
						public void onFailure(HttpBean b)
						{
							hideProgress();
							showToast("请求失败,请重试!");
						}
					});
		}

	}

	/**
	 * Back closes the screen and is reported as handled; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * menu_1 opens the appointment order list. menu_0 submits the same way btn_sure does, but does
	 * not clear posBean.password.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, R.id.menu_1, 0, "订单").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.menu_0, 0, "确定").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.menu_0)
		{
			requestPosSales();
		} else if (id == R.id.menu_1)
		{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), YuyueOrderList.class);
			intent.putExtra("Count", 2);
			startActivity(intent);
		} else if (id == android.R.id.home)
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
		case R.id.btn_2:
			// The delete prompt appears only when the list has items.
			if (mfps.isHasItem())
			{
				showSureDialog(new BaseInterface.DialogCallBack()
				{
					@Override
					public void callBack()
					{
						mfps.deleteAllItem();
					}
				}, "", "是否删除该收银清单？");
			}
			break;
		case R.id.btn_sure:
			posBean.password = "";
			requestPosSales();
			break;

		case R.id.btn_nfc:
			checkNFC();
			break;

		case R.id.ll_SaleEmpID1:
			Intent intent = new Intent(this, StaffFile_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, FLAG_CHOSE_STAFF1);
			break;

		// Both pickers open preset to mCalendar's current value.
		case R.id.tv_date:
			new DatePickerDialog(YuyuePosSales.this, mDateListener,
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DATE)).show();
			break;
		case R.id.tv_time:
			new TimePickerDialog(YuyuePosSales.this, mTimeListener,
					mCalendar.get(Calendar.HOUR_OF_DAY),
					mCalendar.get(Calendar.MINUTE), true).show();
			break;
		// Opens the member list, filtered by the search box text. The result comes back under
		// 12349.
		case R.id.btn_Search:
			String filter = getTextFromEditText(R.id.edt_Search);
			Intent intent1 = new Intent(YuyuePosSales.this,
					HYCard_List.class);
			intent1.putExtra("choseType", 1);
			intent1.putExtra("VipLevelID", -1);
			intent1.putExtra("FilterType", -1);
			intent1.putExtra("IsStop", 0);
			intent1.putExtra("IsHaveDate", 0);
			intent1.putExtra("selecttype", 0);
			intent1.putExtra("filter", filter);
			startActivityForResult(intent1, 12349);
			break;

		}
	}

	/**
	 * Dispatches on the request code and only acts on RESULT_OK. Goods lists are appended, a staff
	 * pick sets the shown name and saleempid, a member pick repeats the checks done in
	 * requestHYInfo, and a scan result triggers a barcode lookup.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 129
				&& resultCode == RESULT_OK)
		{
			ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data
					.getSerializableExtra("List");
			mfps.addItems(list);

		} else if (requestCode == FLAG_CHOSE_STAFF1 && resultCode == RESULT_OK)
		{
			B_StaffBean staffBean = (B_StaffBean) data
					.getSerializableExtra("StaffBean");
			((TextView) findViewById(R.id.tv_SaleEmpID1)).setText(staffBean.NAME);
			posBean.saleempid = staffBean.ID;

		} else if (requestCode == 12349 && resultCode == RESULT_OK)
		{
			// Same STATUS and TYPEID handling as the NFC path, including emptying the item list
			// once a member is accepted.
			mHYInfo = (V_HYInfoBean) data.getSerializableExtra("HYInfoBean");

			if (mHYInfo.STATUS != 0)
			{
				showToast("改会员卡号已" + mHYInfo.getStatusStr());
				mHYInfo = null;
			} else
			{

				if (mHYInfo.TYPEID.equals("1"))
				{
					modeVIPInfo.setViewInfo5(mHYInfo);

				} else
				{
					if (mHYInfo.TYPEID.equals("2"))
					{
						modeVIPInfo.setViewInfo4(mHYInfo);
					} else
					{
						modeVIPInfo.setViewInfo1(mHYInfo);
					}
				}
				mfps.setmHYInfo(mHYInfo);
				mfps.deleteAllItem();
			}

		} else if (requestCode == 12360 && resultCode == RESULT_OK)
		{

			String scanResult = data.getExtras().getString("result");
			requestGoodDocument(scanResult);
		}

	}

	/**
	 * Looks up a good by the scanned code in the current shop. A failed result names the scanned
	 * code in the message.
	 */
	void requestGoodDocument(final String scanResult)
	{
		showProgress();
		app.mAsyncHttpServer.getGoodDocument(app.loginBean.CompanyID,
				app.shopBean.ID, scanResult, new AsyncHandler(this)
				{
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess)
					{
						hideProgress();
						if (isSuccess)
						{
							responseGoodDocument(content);
						} else
						{
							showToast("未找到条码为" + scanResult + "的商品！");
						}
					}

					@Override
					public void onFailure(HttpBean b)
					{
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	/**
	 * Turns each entry of "list" into a new bean with Qty 1 and leaves item1 pointing at the last
	 * one. It then opens the edit dialog for that item. A disabled good (STATUS 0) stops the loop
	 * with a toast, and no dialog opens.
	 */
	void responseGoodDocument(String content)
	{
		hideProgress();
		try
		{
			JSONArray ja = new JSONObject(content).getJSONArray("list");
			B_GoodDocumentBean item;
			for (int i = 0; i < ja.length(); i++)
			{
				item = new B_GoodDocumentBean();
				item1 = item;
				item.Qty = 1;// 采购数量默认1件

				JSONObject jo = ja.getJSONObject(i);
				if (jo.has("ID"))
				{
					item.ID = jo.getString("ID");
				}
				if (jo.has("NAME"))
				{
					item.NAME = jo.getString("NAME");
				}
				if (jo.has("BARCODE"))
				{
					item.BARCODE = jo.getString("BARCODE");
				}
				// PRICETYPE is not read from this JSON, so the branch follows the value a new bean
				// starts with. Type 0 uses the member DISCOUNT only when it lies in (0, 1] and
				// falls back to PRICE otherwise. Type 1 takes VIPPRICE and type 2 takes PRICE.
				if (jo.has("PRICE"))
				{
					item.PRICE = (float) jo.getDouble("PRICE");

					// 如果存在会员 , 则按照会员的折扣来算
					switch (item.PRICETYPE)
					{
					case 0:
						// 零售价 , 参考会员的折扣
						if (mHYInfo != null && 0 < mHYInfo.DISCOUNT
								&& mHYInfo.DISCOUNT <= 1)
						{
							item.PayPrice = ToolUtil.twoDoubleChengFa(
									item.PRICE, mHYInfo.DISCOUNT);
						} else
						{
							item.PayPrice = item.PRICE;
						}

						break;
					case 1:
						// 会员价
						item.PayPrice = item.VIPPRICE;
						break;
					case 2:
						// 售价
						item.PayPrice = item.PRICE;
						break;
					default:
						break;
					}
				}
				if (jo.has("STOCKQTY"))
				{
					item.STOCKQTY = (float) jo.getDouble("STOCKQTY");
				}
				if (jo.has("STATUS"))
				{
					item.STATUS = jo.getInt("STATUS");
					// 0禁用
					if (item.STATUS == 0)
					{
						showToast("该商品已下架！");
						return;
					}
				}

				if (item1 == null)
				{
					item1 = item;
				} else
				{
					if (item1.ID.equals(item.ID))
					{

					}
				}
			}
			showScanqcodesDialog();

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Computes from item1's PayPrice and Qty through ToolUtil, rounded to two decimals. It returns
	 * 0 when item1 is null.
	 */
	public double getItemSumMoney()
	{
		itemMoney = 0;
		if (item1 != null)
		{
			itemMoney = ToolUtil.twoDoubleChengFa(item1.PayPrice, item1.Qty);
			itemMoney = ToolUtil.getDecimalValue(itemMoney, 2);
		}
		return itemMoney;
	}

	/**
	 * Shows item1 for editing. The shown amount is computed once when the dialog opens and does
	 * not follow edits. The dialog is not cancelable, so only its three buttons close it.
	 */
	void showScanqcodesDialog()
	{

		View layout = getLayoutInflater().inflate(
				R.layout.dialog_scanqcodesitems, null);
		((TextView) layout.findViewById(R.id.tv_title)).setText(item1.NAME);
		((TextView) layout.findViewById(R.id.tv_barcode)).setText("条码："
				+ item1.BARCODE);
		((TextView) layout.findViewById(R.id.tv_stockqty)).setText("库存："
				+ item1.STOCKQTY);
		final EditText edt1 = (EditText) layout.findViewById(R.id.edt1);
		final EditText edt2 = (EditText) layout.findViewById(R.id.edt2);
		edt1.setText(item1.PayPrice + "");
		edt2.setText(item1.Qty + "");

		// Only the price field gets the 8-character limit; the quantity field has none.
		InputFilter[] filters =
		{ new InputFilter.LengthFilter(8) };
		edt1.setFilters(filters);

		((TextView) layout.findViewById(R.id.tv_summoney)).setText("金额："
				+ getItemSumMoney());
		layout.findViewById(R.id.btn1).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						hideSoftInput(edt1);
						double modPayprice = getDoubleFromView(edt1);
						double modCount = getDoubleFromView(edt2);

						// Price must be at least 0 and quantity above 0. Only after both pass is
						// item1 changed.
						if (modPayprice < 0)
						{
							showToast("价格不能小于0！");
						} else if (modCount <= 0)
						{
							showToast("数量不能小于等于0！");
						} else
						{

							item1.PayPrice = modPayprice;
							item1.Qty = modCount;

							mfps.editItem(item1);

							// 保存后继续扫码
							Intent intent = new Intent(getApplicationContext(),
									MipcaActivityCapture.class);
							startActivityForResult(intent, 12360);

							scanqcodesDialog.dismiss();
						}

					}
				});

		layout.findViewById(R.id.btn2).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						hideSoftInput(edt1);
						double modPayprice = getDoubleFromView(edt1);
						double modCount = getDoubleFromView(edt2);

						if (modPayprice < 0)
						{
							showToast("价格不能小于0！");
						} else if (modCount <= 0)
						{
							showToast("数量不能小于等于0！");
						} else
						{
							// Same checks and save as btn1, but the scan cycle ends here.
							item1.PayPrice = modPayprice;
							item1.Qty = modCount;

							mfps.editItem(item1);

							scanqcodesDialog.dismiss();
						}
					}
				});

		layout.findViewById(R.id.iv_cancel).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Closes without calling editItem, so the scanned good is not passed on.
						scanqcodesDialog.dismiss();
					}
				});

		scanqcodesDialog = new MyDialog(this, layout);
		scanqcodesDialog.setCancelable(false);
		scanqcodesDialog.show();
	}

	/** 获取采购清单项目json串 */
	String getItemsJsonStr()
	{
		// Builds the detail JSON from the items shown in mfps, returning an empty string when
		// there are no items or on any exception.
		if (!mfps.isHasItem())
		{
			return "";
		}
		try
		{
			// 如果存在会员 , 则按照会员的折扣来算
			double Discount = 1;
			if (mHYInfo != null)
			{
				Discount = mHYInfo.DISCOUNT;
			}

			JSONArray ja = new JSONArray();
			for (int i = 0; i < mfps.layoutItems.getChildCount(); i++)
			{
				ModeForPosYuYue.LinearItem llItem = (ModeForPosYuYue.LinearItem) mfps.layoutItems.getChildAt(i);
				B_GoodDocumentBean item = llItem.bean;
				// Qty is sent as a string, unlike the numeric price fields.
				String count = llItem.bean.Qty + "";

				JSONObject jo = new JSONObject();

				// When the TYPEID is anything other than "0", "1" or "2", an empty object is still
				// appended for that row.
				if (mHYInfo == null || mHYInfo.TYPEID.equals("0"))
				{
					jo.put("GoodsID", item.ID);
					jo.put("Qty", count);
					jo.put("Discount", Discount);
					jo.put("Price", item.PRICE);
					jo.put("PayPrice", item.PayPrice);
				} else
				{
					if (mHYInfo.TYPEID.equals("1"))
					{
						jo.put("GoodsID", item.ID);
						jo.put("Qty", count);
						jo.put("Discount", 1);
						jo.put("Price", item.PRICE);
						jo.put("PayPrice", item.PayPrice);
					} else
					{
						if (mHYInfo.TYPEID.equals("2"))
						{
							jo.put("GoodsID", item.ID);
							jo.put("Qty", count);
							jo.put("Discount", 1);
							jo.put("Price", item.PRICE);
							jo.put("PayPrice", item.PayPrice);
						}
					}
				}

				ja.put(jo);
			}
			return ja.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
