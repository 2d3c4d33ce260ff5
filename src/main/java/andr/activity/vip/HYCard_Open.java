/*
 * Builds and submits a new member-card record from a form. Typed fields, radio and checkbox
 * choices, picked dates, a member type and a staff member returned by list screens, and an
 * optional NFC tag UID are all gathered into the shared mHYInfo bean. Choosing a type in
 * onActivityResult drives setCardTypeView, which decides whether a single validity date (cValid)
 * or a start/end range (cStart/cEnd) is shown and later sent. requestUpdateHYCard validates the
 * form, may detour through a password dialog that calls it again, and then passes the bean to
 * HYOpenCard. On success the screen returns RESULT_OK and closes.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.StaffFile_List;
import andr.bean.B_StaffBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.bean.V_HYTypeBean;
import andr.data.AsyncHandler;
import andr.utils.MD5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HYCard_Open extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{

	/**
	 * Filled gradually by listeners and callbacks, so any field the user never touches is sent
	 * with whatever value V_HYInfoBean starts it with.
	 */
	V_HYInfoBean mHYInfo;
	String ShopID;
	/**
	 * cValid is sent as the expiry for type IDs "0" and "1", and cEnd for every other type; cStart
	 * becomes the creation date and cBirthDay the birth date.
	 */
	Calendar cValid, cStart, cEnd, cBirthDay;
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Null until a member type is picked. While it is null, requestUpdateHYCard refuses to submit
	 * and onCheckedChanged skips recomputing the expiry.
	 */
	V_HYTypeBean mHYType;
	boolean IsForever;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v_hycard_open);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.btn_nfc).setOnClickListener(this);

		// The callback writes the tag UID into CARDPASSWORD; a null UID leaves any earlier value
		// in place.
		openNFC(new BaseInterface.NfcCallBack()
		{
			@Override
			public void callBack(String UID)
			{
				if (UID != null)
				{
					mHYInfo.CARDPASSWORD = UID;
					showToast("IC卡已读取！");
				}
			}
		});

		// All four calendars start at the current time, so an untouched date button submits
		// today's date together with the time of day.
		cValid = Calendar.getInstance();
		cStart = Calendar.getInstance();
		cEnd = Calendar.getInstance();
		cBirthDay = Calendar.getInstance();
		mHYInfo = new V_HYInfoBean();
		findViewById(R.id.btn_InvalidDate).setOnClickListener(this);
		findViewById(R.id.btn_StartDate).setOnClickListener(this);
		findViewById(R.id.btn_EndDate).setOnClickListener(this);

		initView();
	}

	private void initView()
	{
		((CheckBox) findViewById(R.id.cb_IsForever)).setOnCheckedChangeListener(this);

		((RadioGroup) findViewById(R.id.rgp_Sex)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Only rbs1 maps to 0; any other checked id, including -1 when the group is
				// cleared, maps to 1.
				if (checkedId == R.id.rbs1)
				{
					mHYInfo.SEX = 0;
				} else
				{
					mHYInfo.SEX = 1;
				}
			}
		});

		((RadioGroup) findViewById(R.id.rgp_PayType)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// An id other than these three buttons leaves PAYTYPE unchanged.
				if (checkedId == R.id.rbp0)
				{
					mHYInfo.PAYTYPE = 1;
				} else if (checkedId == R.id.rbp1)
				{
					mHYInfo.PAYTYPE = 2;
				} else if (checkedId == R.id.rbp2)
				{
					mHYInfo.PAYTYPE = 3;
				}
			}
		});
	}

	/**
	 * initView gives this listener only to cb_IsForever, so the branch below always concerns the
	 * forever flag. It also fires when setCardTypeView calls setChecked and the state actually
	 * changes.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
		case R.id.cb_IsForever:
			mHYInfo.ISFOREVER = isChecked;
			break;

		default:
			break;
		}

		// Checked locks the expiry button and pushes cValid 31025 days past now. Unchecked unlocks
		// it and, if a type is known, resets cValid to now plus DAYCOUNT; for example, DAYCOUNT 30
		// gives today plus 30 days.
		if (isChecked)
		{
			findViewById(R.id.btn_InvalidDate).setClickable(false);
			Calendar temp = Calendar.getInstance();
			temp.add(Calendar.DAY_OF_MONTH, 31025);
			cValid.setTimeInMillis(temp.getTimeInMillis());
			((Button) findViewById(R.id.btn_InvalidDate)).setText(fmt.format(new Date(cValid.getTimeInMillis())));

		} else
		{
			findViewById(R.id.btn_InvalidDate).setClickable(true);
			if (mHYType != null)
			{
				Calendar tem = Calendar.getInstance();
				tem.add(Calendar.DAY_OF_MONTH, mHYType.DAYCOUNT);
				cValid.setTimeInMillis(tem.getTimeInMillis());
				((Button) findViewById(R.id.btn_InvalidDate)).setText(fmt.format(new Date(cValid.getTimeInMillis())));
			}
		}
	}

	/**
	 * Checks name, card number, type and mobile in that order and stops at the first empty one
	 * with a toast. Values are re-read from the views on every call, so a rerun from the password
	 * dialog picks up any edits.
	 */
	void requestUpdateHYCard()
	{
		mHYInfo.NAME = getTextFromEditText(R.id.edt_VipName);
		if (mHYInfo.NAME.equals(""))
		{
			showToast("会员姓名不能空！");

		} else
		{
			mHYInfo.CODE = getTextFromEditText(R.id.edt_VipCode);
			if (mHYInfo.CODE.equals(""))
			{
				showToast("会员卡号不能空！");
			} else if (mHYType == null)
			{
				showToast("请选择会员类型！");
			} else
			{
				mHYInfo.MOBILENO = getTextFromEditText(R.id.edt_MobileNo);
				if (mHYInfo.MOBILENO.equals(""))
				{
					showToast("请填写手机号码！");

				} else
				{
					mHYInfo.DEPOSITMONEY = (float) getDoubleFromView(findViewById(R.id.et_depositmoney));
					mHYInfo.INITINTEGRAL = (float) getDoubleFromView(findViewById(R.id.et_initintegral));
					// If the type needs a pay password and none is set yet, submission pauses for
					// the dialog. The dialog stores the MD5 hash and calls this method again, and
					// that second pass goes straight on.
					if (mHYType.ISPAYPASSWORD && mHYInfo.PASSWORD.equals(""))
					{
						ShowEnterPassWordDialog();

					} else
					{
						// Type IDs "0" and "1" use the single validity date. Every other type
						// sends the range end as its expiry and copies the type's SALEMONEY,
						// matching the date rows that setCardTypeView shows.
						if (mHYType.TYPEID.equals("0") || mHYType.TYPEID.equals("1"))
						{
							mHYInfo.INVALIDDATE = cValid.getTimeInMillis();
						} else
						{
							mHYInfo.INVALIDDATE = cEnd.getTimeInMillis();
							mHYInfo.SALEMONEY = (float) mHYType.SALEMONEY;
						}

						mHYInfo.BIRTHDATE = cBirthDay.getTimeInMillis();
						mHYInfo.CREATEDATE = cStart.getTimeInMillis(); // 开卡日期（包时卡为所选开始日期）
						mHYInfo.QQ = getTextFromEditText(R.id.edt_qq); // QQ
						mHYInfo.WECHAT = getTextFromEditText(R.id.edt_wechat); // 微信
						mHYInfo.EMAIL = getTextFromEditText(R.id.edt_Email); // 邮箱
						mHYInfo.IDCARDNO = getTextFromEditText(R.id.edt_IDCardNo); // 身份证号
						mHYInfo.ADDRESS = getTextFromEditText(R.id.edt_Address); // 会员地址
						mHYInfo.REMARK = getTextFromEditText(R.id.edt_Remark); // 备注

						// A type without a pay password still sends a password: the MD5 of an
						// empty string.
						if (!mHYType.ISPAYPASSWORD)
						{
							mHYInfo.PASSWORD = MD5.getMD5("");
						}
						// IsForever is recorded here, but the request sends mHYInfo.ISFOREVER,
						// which the checkbox listener keeps in step.
						IsForever = ((CheckBox) findViewById(R.id.cb_IsForever)).isChecked();
						boolean IsSms = ((CheckBox) findViewById(R.id.cb_IsSms)).isChecked();
						// Progress stays visible until one of the two handler callbacks hides it.
						showProgress();

						app.mAsyncHttpServer.HYOpenCard(app.loginBean.CompanyID, mHYInfo.CODE, mHYInfo.NAME,
								mHYInfo.SEX, mHYInfo.MOBILENO, mHYInfo.IDCARDNO, mHYInfo.BIRTHDATE,
								mHYInfo.INVALIDDATE,
								mHYInfo.LEVELID, mHYInfo.PASSWORD, mHYInfo.SHAREVIPID, mHYInfo.SALEEMPID,
								mHYInfo.ADDRESS, mHYInfo.EMAIL, app.loginBean.UserID, app.shopBean.ID, mHYInfo.SALEMONEY,
								mHYInfo.INITINTEGRAL, mHYInfo.DEPOSITMONEY, mHYInfo.REMARK, mHYInfo.CREATEDATE,
								mHYInfo.CARDPASSWORD,
								mHYInfo.PAYTYPE, (mHYInfo.ISFOREVER ? 1 : 0), (IsSms ? "1" : "0"), mHYInfo.QQ,
								mHYInfo.WECHAT, new AsyncHandler(this)
								{

									@Override
									public void onSuccess(String message, String content, boolean isSuccess)
									{
										hideProgress();
										// false means the server answered but refused; its message
										// is shown and the form stays open for another try.
										if (isSuccess)
										{
											showToast("开卡成功！");
											setResult(RESULT_OK);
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
			}
		}
	}

	/**
	 * Shows two masked fields in a dialog that back and outside touches cannot cancel. A blank
	 * first entry or a mismatch only shows a toast while the dialog closes, so the user must
	 * submit again.
	 */
	public void ShowEnterPassWordDialog()
	{
		final EditText edit1 = new EditText(this);
		final EditText edit2 = new EditText(this);

		edit1.setHint("请输入密码");
		edit2.setHint("确认密码");
		edit1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edit2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		edit1.setLayoutParams(itemParam);
		edit2.setLayoutParams(itemParam);
		linearLayout.addView(edit1);
		linearLayout.addView(edit2);

		new AlertDialog.Builder(this).setTitle("请输入会员消费密码！").setView(linearLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Both entries are trimmed, so leading and trailing spaces are not part of
						// the password.
						String text1 = edit1.getText().toString().trim();
						String text2 = edit2.getText().toString().trim();

						if (text1.equals(""))
						{
							showToast("密码不能为空！");
						} else if (!text1.equals(text2))
						{
							showToast("两次输入密码不同！");
						} else
						{
							// Only the hash is kept. The rerun skips this dialog because PASSWORD
							// is no longer empty.
							mHYInfo.PASSWORD = MD5.getMD5(text1);
							requestUpdateHYCard();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				}).setCancelable(false).show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Uses the same R.id.menu_1 that onOptionsItemSelected checks to start submission.
		menu.add(0, R.id.menu_1, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.menu_1)
		{
			requestUpdateHYCard();
		} else if (id == android.R.id.home)
		{
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Code 127 returns the chosen type from HYType_List1, and 124 returns the chosen staff
		// member from StaffFile_List. A canceled result leaves earlier choices unchanged.
		if (requestCode == 127 && Activity.RESULT_OK == resultCode)
		{// 会员类型
			mHYType = (V_HYTypeBean) data.getSerializableExtra("HYTypeBean");
			// mHYType must be assigned before setCardTypeView runs, because the checkbox listener
			// that setChecked may trigger reads the field, not the parameter.
			mHYInfo.LEVELID = mHYType.ID;
			setCardTypeView(mHYType);

		} else if (requestCode == 124 && Activity.RESULT_OK == resultCode)
		{// 业务员
			B_StaffBean staffBean = (B_StaffBean) data.getSerializableExtra("StaffBean");
			mHYInfo.SALEEMPID = staffBean.ID;
			((TextView) findViewById(R.id.tv_SaleEmpID)).setText(staffBean.NAME);

		}
	}

	/**
	 * Type IDs "0" and "1" show the validity row with the forever checkbox and hide pay type. All
	 * other types show pay type, the price and a start/end range.
	 */
	private void setCardTypeView(V_HYTypeBean mHYType)
	{
		((TextView) findViewById(R.id.tv_LevelID)).setText(mHYType.NAME);

		if (mHYType.TYPEID.equals("0") || mHYType.TYPEID.equals("1"))
		{

			findViewById(R.id.ll_time1).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_time2).setVisibility(View.GONE);
			findViewById(R.id.ll_PayType).setVisibility(View.GONE);
			findViewById(R.id.tv_Salemoney).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_Salemoney)).setText("");

			// setChecked runs onCheckedChanged when the state flips, which already sets cValid and
			// its label. The lines below recompute the same date, so the label is right even when
			// the state did not change.
			if (mHYType.ISFOREVER)
			{

				((CheckBox) findViewById(R.id.cb_IsForever)).setChecked(true);

				Calendar temp = Calendar.getInstance();
				temp.add(Calendar.DAY_OF_MONTH, 31025);
				cValid.setTimeInMillis(temp.getTimeInMillis());
				((Button) findViewById(R.id.btn_InvalidDate)).setText(fmt.format(new Date(cValid.getTimeInMillis())));

			} else
			{
				((CheckBox) findViewById(R.id.cb_IsForever)).setChecked(false);

				Calendar temp = Calendar.getInstance();
				temp.add(Calendar.DAY_OF_MONTH, mHYType.DAYCOUNT);
				cValid.setTimeInMillis(temp.getTimeInMillis());
				((Button) findViewById(R.id.btn_InvalidDate)).setText(fmt.format(new Date(cValid.getTimeInMillis())));
			}

		} else
		{

			findViewById(R.id.ll_PayType).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_Salemoney).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_Salemoney)).setText("开卡金额：" + mHYType.SALEMONEY);
			findViewById(R.id.ll_time1).setVisibility(View.GONE);
			findViewById(R.id.ll_time2).setVisibility(View.VISIBLE);

			// cEnd is recomputed from now, replacing any end date picked for a previous type. Only
			// the start label is reset to today; cStart keeps the value it already holds.
			Calendar temp = Calendar.getInstance();
			temp.add(Calendar.DAY_OF_MONTH, mHYType.DAYCOUNT);
			cEnd.setTimeInMillis(temp.getTimeInMillis());

			((TextView) findViewById(R.id.btn_StartDate)).setText(fmt.format(new Date()));
			((TextView) findViewById(R.id.btn_EndDate)).setText(fmt.format(new Date(cEnd.getTimeInMillis())));

		}
	}

	/**
	 * Each row either opens a list for a result or opens a date dialog. The request codes here
	 * must match those checked in onActivityResult.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_SaleEmpID:
		{// 选择业务员
			Intent intent = new Intent(this, StaffFile_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, 124);
		}
			break;

		case R.id.ll_BirthDate:// 选择生日
			showDateDialog(R.id.ll_BirthDate);
			break;

		case R.id.btn_nfc:
			checkNFC();
			break;

		case R.id.ll_LevelID:
		{// 跳转到选择会员类型
			Intent intent = new Intent(this, HYType_List1.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, 127);
		}
			break;

		case R.id.btn_InvalidDate:// 有效期
			showDateDialog(R.id.btn_InvalidDate);
			break;

		case R.id.btn_StartDate:// 开始日期
			showDateDialog(R.id.btn_StartDate);
			break;

		case R.id.btn_EndDate:// 结束日期
			showDateDialog(R.id.btn_EndDate);
			break;

		case R.id.btn_bottom:
			requestUpdateHYCard();
			break;

		default:
			break;
		}
	}

	/**
	 * c only seeds the dialog's initial date: the matching field calendar, or now for an unknown
	 * id. The listener writes straight into the field, so the chosen date persists across later
	 * dialogs.
	 */
	public void showDateDialog(final int id)
	{
		Calendar c = Calendar.getInstance();
		switch (id)
		{
		case R.id.ll_BirthDate:
			c = cBirthDay;
			break;

		case R.id.btn_InvalidDate:
			c = cValid;
			break;

		case R.id.btn_StartDate:
			c = cStart;
			break;

		case R.id.btn_EndDate:
			c = cEnd;
			break;
		default:
			break;
		}

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// Only year, month and day change, so the time of day each calendar already held
				// is carried into the millis that are sent. The month is zero-based in both
				// DatePicker and Calendar, so it passes through unchanged.
				switch (id)
				{
				case R.id.ll_BirthDate:
					cBirthDay.set(Calendar.YEAR, year);
					cBirthDay.set(Calendar.MONTH, monthOfYear);
					cBirthDay.set(Calendar.DATE, dayOfMonth);
					((TextView) findViewById(R.id.tv_BirthDate)).setText(fmt.format(new Date(cBirthDay
							.getTimeInMillis())));
					break;

				case R.id.btn_InvalidDate:
					cValid.set(Calendar.YEAR, year);
					cValid.set(Calendar.MONTH, monthOfYear);
					cValid.set(Calendar.DATE, dayOfMonth);
					((Button) findViewById(R.id.btn_InvalidDate)).setText(fmt.format(new Date(cValid.getTimeInMillis())));
					break;

				case R.id.btn_StartDate:
					cStart.set(Calendar.YEAR, year);
					cStart.set(Calendar.MONTH, monthOfYear);
					cStart.set(Calendar.DATE, dayOfMonth);
					((Button) findViewById(R.id.btn_StartDate)).setText(fmt.format(new Date(cStart.getTimeInMillis())));
					break;

				case R.id.btn_EndDate:
					cEnd.set(Calendar.YEAR, year);
					cEnd.set(Calendar.MONTH, monthOfYear);
					cEnd.set(Calendar.DATE, dayOfMonth);
					((Button) findViewById(R.id.btn_EndDate)).setText(fmt.format(new Date(cEnd.getTimeInMillis())));
					break;

				default:
					break;
				}
			}
		};

		DatePickerDialog dialog = new DatePickerDialog(this, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
		dialog.show();
	}

}
