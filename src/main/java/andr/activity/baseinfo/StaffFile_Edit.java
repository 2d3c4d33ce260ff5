/*
 * Edits one staff record, or creates one when no "StaffBean" extra is given, in which case the
 * delete button is hidden. On opening, setViewInfo copies the bean into the form. Radio, status,
 * date and shop pickers write straight into staffBean as the user chooses. The save menu item
 * checks that name and code are filled, reads the text fields back into the bean, and then calls
 * addStaff or alterStaff depending on whether ID is empty. Save or delete returns RESULT_OK and
 * closes only when the server reports success.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.bean.B_ShopBean;
import andr.bean.B_StaffBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class StaffFile_Edit extends BaseActivity {

	TextView tv_Status;
	TextView tv_Shopid;
	TextView tv_Birthdate;
	TextView tv_Outworkdate;
	TextView tv_Inworkdate;
	RadioGroup rgp_Sex;

	B_StaffBean staffBean;
	/**
	 * Shared by the initial fill and the date listener, so every date shows as year-month-day and
	 * the time of day is hidden.
	 */
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_staff_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Null here means create mode; setViewInfo then replaces it with an empty bean so the
		// listeners below always have a bean to write into.
		staffBean = (B_StaffBean) getSerializable("StaffBean");
		initView();
		setViewInfo();
	}

	void initView() {
		tv_Status = (TextView) findViewById(R.id.tv_Status);
		tv_Shopid = (TextView) findViewById(R.id.tv_Shopid);
		tv_Birthdate = (TextView) findViewById(R.id.tv_Birthdate);
		tv_Inworkdate = (TextView) findViewById(R.id.tv_Inworkdate);
		tv_Outworkdate = (TextView) findViewById(R.id.tv_Outworkdate);
		rgp_Sex = (RadioGroup) findViewById(R.id.rgp_Sex);

		rgp_Sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rbs1 maps to "0" and any other id to "1"; this string is later passed through
				// Integer.parseInt when saving.
				if (checkedId == R.id.rbs1)
					staffBean.SEX = "0";
				else
					staffBean.SEX = "1";
			}
		});
	}

	void setViewInfo() {
		if (staffBean == null){
			staffBean = new B_StaffBean();
			findViewById(R.id.btn_del).setVisibility(View.GONE);
		}else {
			((EditText) findViewById(R.id.edt_Code)).setText(staffBean.CODE);
			((EditText) findViewById(R.id.edt_Name)).setText(staffBean.NAME);
			((EditText) findViewById(R.id.edt_Mobileno))
					.setText(staffBean.MOBILENO);
			((EditText) findViewById(R.id.edt_Position))
					.setText(staffBean.POSITION);
			// The reverse of the radio listener: "0" selects rbs1, and any other value selects
			// rbs2.
			rgp_Sex.check(staffBean.SEX.equals("0") ? R.id.rbs1 : R.id.rbs2);
			// STATUS false means the first status label and true the second, matching the order of
			// the picker in showStatueDialog.
			tv_Status.setText(staffBean.STATUS == false ? "在职" : "离职");
			tv_Shopid.setText(staffBean.SHOPNAME);
			((EditText) findViewById(R.id.edt_Qq)).setText(staffBean.QQ);
			((EditText) findViewById(R.id.edt_Weixin))
					.setText(staffBean.WEIXIN);
			((EditText) findViewById(R.id.edt_Idcardno))
					.setText(staffBean.IDCARDNO);
			((EditText) findViewById(R.id.edt_Address))
					.setText(staffBean.ADDRESS);
			// A value of 0 means no date is set, so the field keeps its layout default instead of
			// showing the 1970 epoch.
			if (staffBean.BIRTHDATE != 0)
				tv_Birthdate.setText(fmt
						.format(new Date(staffBean.BIRTHDATE)));
			if (staffBean.INWORKDATE != 0)
				tv_Inworkdate.setText(fmt.format(new Date(staffBean.INWORKDATE)));
			if (staffBean.OUTWORKDATE != 0)
				tv_Outworkdate.setText(fmt.format(new Date(staffBean.OUTWORKDATE)));
			((EditText) findViewById(R.id.edt_Remark)).setText(staffBean.REMARK);
		}
	}

	void requestUpdateStaff() {
		staffBean.NAME = getTextFromEditText(R.id.edt_Name);
		// Name is checked before code, so when both are empty only the name message is shown and
		// nothing is sent.
		if(staffBean.NAME.equals("")){
			showToast("员工姓名不能空！");
		}else{
			staffBean.CODE = getTextFromEditText(R.id.edt_Code);
			if(staffBean.CODE.equals("")){
				showToast("员工工号不能空！");
			}else{
				staffBean.MOBILENO = ((EditText) findViewById(R.id.edt_Mobileno)).getText().toString();
				staffBean.POSITION = ((EditText) findViewById(R.id.edt_Position)).getText().toString();
				staffBean.QQ = ((EditText) findViewById(R.id.edt_Qq)).getText().toString();
				staffBean.WEIXIN = ((EditText) findViewById(R.id.edt_Weixin)).getText().toString();
				staffBean.IDCARDNO = ((EditText) findViewById(R.id.edt_Idcardno)).getText().toString();
				staffBean.ADDRESS= ((EditText) findViewById(R.id.edt_Address)).getText().toString();
				staffBean.REMARK= ((EditText) findViewById(R.id.edt_Remark)).getText().toString();
				
				showProgress();
				// An empty ID sends an add request; any other ID sends an alter request for that
				// record.
				if (staffBean.ID.equals("")) {
					app.mAsyncHttpServer.addStaff(app.loginBean.CompanyID, staffBean.CODE, staffBean.NAME, Integer.parseInt(staffBean.SEX), staffBean.MOBILENO, staffBean.POSITION, staffBean.IDCARDNO,  staffBean.REMARK, staffBean.BIRTHDATE,
							staffBean.STATUS, staffBean.SHOPID, staffBean.QQ, staffBean.WEIXIN, staffBean.ADDRESS, staffBean.INWORKDATE, staffBean.OUTWORKDATE,
							app.loginBean.UserID, new AsyncHandler(this) {
						@Override
						public void onSuccess(String message,String content,boolean isSuccess) {
							hideProgress();
							if (isSuccess) {
								showToast("新增成功！");
								setResult(Activity.RESULT_OK);
								finish();
							} else
								showToast(message);
						}
						@Override
						public void onFailure(HttpBean httpBean) {
							hideProgress();
							showToast("请求失败,请重试!");
						}
					});
				} else {
					app.mAsyncHttpServer.alterStaff(app.loginBean.CompanyID,
							staffBean.ID, staffBean.CODE, staffBean.NAME, Integer.parseInt(staffBean.SEX), staffBean.MOBILENO, staffBean.POSITION, staffBean.IDCARDNO, staffBean.REMARK, staffBean.BIRTHDATE, 
							staffBean.STATUS, staffBean.SHOPID, staffBean.QQ, staffBean.WEIXIN, staffBean.ADDRESS, staffBean.INWORKDATE, staffBean.OUTWORKDATE,
							app.loginBean.UserID, new AsyncHandler(this) {
						@Override
						public void onSuccess(String message,String content,boolean isSuccess) {
							hideProgress();
							if (isSuccess) {
								showToast("修改成功！");
								setResult(Activity.RESULT_OK);
								finish();
							} else
								showToast(message);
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

	
	/**
	 * Uses staffBean.ID as it is and is reached only after the user confirms the dialog in
	 * onClick.
	 */
	void requestDeleteStaff() {
		
		showProgress();
		app.mAsyncHttpServer.deleteStaff(app.loginBean.CompanyID,
				staffBean.ID, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message,String content,boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							showToast("删除成功！");
							setResult(Activity.RESULT_OK);
							finish();
						} else
							showToast(message);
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
		menu.add(0, R.id.menu_1,0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestUpdateStaff();
		}else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDeleteStaff();
				}
			}, "", "是否删除该员工档案？");
			break;
		case R.id.ll_Status:
			showStatueDialog();
			break;
		case R.id.ll_Shopid:
			// Opens the shop list in single-select mode (choseType 1), which returns the picked
			// B_ShopBean under "ShopBean".
			Intent intent = new Intent(this, Shop_List.class);
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 12348);
			break;
		case R.id.ll_Birthdate:
			// The numbers select which date field is edited: 0 is birth date, 1 is start date and
			// 2 is leave date. The same codes are used by showDateDialog and DateSetListener.
			showDateDialog(0);
			break;
		case R.id.ll_Outworkdate:
			showDateDialog(2);
			break;
		case R.id.ll_Inworkdate:
			showDateDialog(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (requestCode == 12348 && resultCode == Activity.RESULT_OK) {
			// Only SHOPID and the displayed name are taken from the picked shop.
			B_ShopBean bean = (B_ShopBean) data.getSerializableExtra("ShopBean");
			staffBean.SHOPID = bean.SHOPID;
			tv_Shopid.setText(bean.SHOPNAME);
		}
	}
	
	public void showStatueDialog() {

		final String[] status = { "在职", "离职" };

		new AlertDialog.Builder(this).setIcon(R.drawable.icon_tishi)
				.setTitle("选择状态")
				.setItems(status, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tv_Status.setText(status[which]);
						// Index 0 of the status array maps to false and index 1 to true.
						staffBean.STATUS = which==0?false:true;
					}
				}).show();
	}

	/**
	 * The picker opens on the stored date when it is non-zero, and on today otherwise.
	 */
	void showDateDialog(int calendayType){
		if (staffBean != null) {
			Calendar c = Calendar.getInstance();
			if (calendayType == 0) {
				if (staffBean.BIRTHDATE != 0)
					c.setTimeInMillis(staffBean.BIRTHDATE);
			}else if (calendayType == 1) {
				if (staffBean.INWORKDATE != 0)
					c.setTimeInMillis(staffBean.INWORKDATE);
			}else if (calendayType == 2) {
				if (staffBean.OUTWORKDATE != 0)
					c.setTimeInMillis(staffBean.OUTWORKDATE);
			}
			DatePickerDialog d = new DatePickerDialog(this, new DateSetListener(calendayType), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			d.show();
		}
	}
	
	/**
	 * Remembers which date field opened the picker, so that one listener class can serve all three
	 * fields.
	 */
	class DateSetListener implements DatePickerDialog.OnDateSetListener {
		
		int calendayType;
		public DateSetListener(int calendayType){
			this.calendayType = calendayType;
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Starts from the current time and replaces only year, month and day, so the stored
			// millis keep the current time of day. monthOfYear is zero-based, like Calendar.MONTH,
			// so it is passed straight through.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			if (calendayType == 0) {
				staffBean.BIRTHDATE = c.getTimeInMillis();
				tv_Birthdate.setText(fmt.format(new Date(staffBean.BIRTHDATE)));
			}else if (calendayType == 1) {
				staffBean.INWORKDATE = c.getTimeInMillis();
				tv_Inworkdate.setText(fmt.format(new Date(staffBean.INWORKDATE)));
			}else if (calendayType == 2) {
				staffBean.OUTWORKDATE = c.getTimeInMillis();
				tv_Outworkdate.setText(fmt.format(new Date(staffBean.OUTWORKDATE)));
			}

		}
	}

}
