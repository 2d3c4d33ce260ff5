package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.StaffFile_List;
import andr.bean.B_StaffBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 修改会员卡资料：由会员档案列表带 "HYInfoBean" 打开（请求 12346），用 updateHYCard 保存，成功后返回 RESULT_OK。
 * 界面沿用开卡的布局，开卡才有的类型、金额、支付方式部分隐藏。
 */
public class HYCard_Edit extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{

	V_HYInfoBean mHYInfo;
	Calendar cValid, cBirthDay;
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v_hycard_open);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("修改会员卡");
		mHYInfo = (V_HYInfoBean) getIntent().getSerializableExtra("HYInfoBean");
		findViewById(R.id.btn_nfc).setOnClickListener(this);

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

		cValid = Calendar.getInstance();
		cBirthDay = Calendar.getInstance();
		findViewById(R.id.btn_InvalidDate).setOnClickListener(this);
		initView();
	}

	private void initView()
	{
		findViewById(R.id.ll_OpenOnly).setVisibility(View.GONE);
		findViewById(R.id.ll_PayType).setVisibility(View.GONE);
		findViewById(R.id.ll_time2).setVisibility(View.GONE);
		findViewById(R.id.tv_Salemoney).setVisibility(View.GONE);

		((TextView) findViewById(R.id.tv_LevelID)).setText(mHYInfo.LEVELNAME);
		((EditText) findViewById(R.id.edt_VipCode)).setText(mHYInfo.CODE);
		((EditText) findViewById(R.id.edt_VipName)).setText(mHYInfo.NAME);
		((EditText) findViewById(R.id.edt_MobileNo)).setText(mHYInfo.MOBILENO);
		((EditText) findViewById(R.id.edt_qq)).setText(mHYInfo.QQ);
		((EditText) findViewById(R.id.edt_wechat)).setText(mHYInfo.WECHAT);
		((EditText) findViewById(R.id.edt_Email)).setText(mHYInfo.EMAIL);
		((EditText) findViewById(R.id.edt_IDCardNo)).setText(mHYInfo.IDCARDNO);
		((EditText) findViewById(R.id.edt_Address)).setText(mHYInfo.ADDRESS);
		((EditText) findViewById(R.id.edt_Remark)).setText(mHYInfo.REMARK);

		RadioGroup rgpSex = (RadioGroup) findViewById(R.id.rgp_Sex);
		rgpSex.check(mHYInfo.SEX == 0 ? R.id.rbs1 : R.id.rbs2);
		rgpSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				mHYInfo.SEX = checkedId == R.id.rbs1 ? 0 : 1;
			}
		});

		if (mHYInfo.BIRTHDATE != 0)
		{
			cBirthDay.setTimeInMillis(mHYInfo.BIRTHDATE);
			((TextView) findViewById(R.id.tv_BirthDate)).setText(fmt.format(new Date(mHYInfo.BIRTHDATE)));
		}
		cValid.setTimeInMillis(mHYInfo.INVALIDDATE);
		((Button) findViewById(R.id.btn_InvalidDate)).setText(fmt.format(new Date(cValid.getTimeInMillis())));
		((CheckBox) findViewById(R.id.cb_IsForever)).setChecked(mHYInfo.ISFOREVER);
		findViewById(R.id.btn_InvalidDate).setClickable(!mHYInfo.ISFOREVER);
		((CheckBox) findViewById(R.id.cb_IsForever)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		mHYInfo.ISFOREVER = isChecked;
		findViewById(R.id.btn_InvalidDate).setClickable(!isChecked);
		if (isChecked)
		{
			Calendar temp = Calendar.getInstance();
			temp.add(Calendar.DAY_OF_MONTH, 31025);
			cValid.setTimeInMillis(temp.getTimeInMillis());
			((Button) findViewById(R.id.btn_InvalidDate)).setText(fmt.format(new Date(cValid.getTimeInMillis())));
		}
	}

	void requestUpdateHYCard()
	{
		mHYInfo.NAME = getTextFromEditText(R.id.edt_VipName);
		mHYInfo.CODE = getTextFromEditText(R.id.edt_VipCode);
		mHYInfo.MOBILENO = getTextFromEditText(R.id.edt_MobileNo);
		if (mHYInfo.NAME.equals(""))
		{
			showToast("会员姓名不能空！");
		} else if (mHYInfo.CODE.equals(""))
		{
			showToast("会员卡号不能空！");
		} else if (mHYInfo.MOBILENO.equals(""))
		{
			showToast("请填写手机号码！");
		} else
		{
			mHYInfo.INVALIDDATE = cValid.getTimeInMillis();
			mHYInfo.QQ = getTextFromEditText(R.id.edt_qq);
			mHYInfo.WECHAT = getTextFromEditText(R.id.edt_wechat);
			mHYInfo.EMAIL = getTextFromEditText(R.id.edt_Email);
			mHYInfo.IDCARDNO = getTextFromEditText(R.id.edt_IDCardNo);
			mHYInfo.ADDRESS = getTextFromEditText(R.id.edt_Address);
			mHYInfo.REMARK = getTextFromEditText(R.id.edt_Remark);
			showProgress();
			app.mAsyncHttpServer.updateHYCard(app.loginBean.CompanyID, mHYInfo.ID, mHYInfo.CODE, mHYInfo.NAME,
					mHYInfo.SEX, mHYInfo.MOBILENO, mHYInfo.CREATEDATE, mHYInfo.INVALIDDATE, (mHYInfo.ISFOREVER ? 1 : 0),
					mHYInfo.BIRTHDATE, mHYInfo.EMAIL, mHYInfo.IDCARDNO, mHYInfo.CARDPASSWORD, mHYInfo.SHAREVIPID,
					mHYInfo.SALEEMPID, mHYInfo.ADDRESS, mHYInfo.REMARK, app.loginBean.UserID, mHYInfo.QQ,
					mHYInfo.WECHAT, new AsyncHandler(this)
					{

						@Override
						public void onSuccess(String message, String content, boolean isSuccess)
						{
							hideProgress();
							if (isSuccess)
							{
								showToast("修改成功！");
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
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
		if (requestCode == 124 && Activity.RESULT_OK == resultCode)
		{// 业务员
			B_StaffBean staffBean = (B_StaffBean) data.getSerializableExtra("StaffBean");
			mHYInfo.SALEEMPID = staffBean.ID;
			((TextView) findViewById(R.id.tv_SaleEmpID)).setText(staffBean.NAME);
		}
	}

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
			showDateDialog(cBirthDay, R.id.tv_BirthDate);
			break;

		case R.id.btn_InvalidDate:// 有效期
			showDateDialog(cValid, R.id.btn_InvalidDate);
			break;

		case R.id.btn_nfc:
			checkNFC();
			break;

		case R.id.btn_bottom:
			requestUpdateHYCard();
			break;

		default:// 会员类型在此不可修改
			break;
		}
	}

	public void showDateDialog(final Calendar c, final int tvId)
	{
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				c.set(year, monthOfYear, dayOfMonth);
				if (c == cBirthDay)
					mHYInfo.BIRTHDATE = c.getTimeInMillis();
				((TextView) findViewById(tvId)).setText(fmt.format(new Date(c.getTimeInMillis())));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
	}

}
