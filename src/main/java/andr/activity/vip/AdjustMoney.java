/*
 * 余额积分调整: raises or lowers a member's balance (billtype 0) or points (billtype 1) by the number
 * typed, a negative number lowering it. The member comes from the card picker (result 12349); the
 * "确定" menu posts IntegralMoneyAdjust and shows the balance and points read back from the reply.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.mode.ModeVIPInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class AdjustMoney extends BaseActivity {

	ModeVIPInfo modeVIPInfo;
	V_HYInfoBean mHYInfo;
	EditText edt_Value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v_adjust_money);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		modeVIPInfo = new ModeVIPInfo(this);
		modeVIPInfo.setViewInfo1(null);
		edt_Value = (EditText) findViewById(R.id.edt_Value);
	}

	void setHYInfo(V_HYInfoBean b) {
		if (b.STATUS != 0) {
			showToast("该会员已" + b.getStatusStr());
			return;
		}
		mHYInfo = b;
		modeVIPInfo.setViewInfo1(mHYInfo);
	}

	void requestAdjust() {
		if (mHYInfo == null) {
			showToast("请先选择会员！");
			return;
		}
		double value = getDoubleFromView(edt_Value);
		if (value == 0) {
			showToast("请输入调整数！");
			return;
		}
		// 0 余额, 1 积分: only the chosen figure carries the number.
		int billtype = ((RadioGroup) findViewById(R.id.rgp_Type)).getCheckedRadioButtonId() == R.id.rb1 ? 1 : 0;
		boolean IsSms = ((CheckBox) findViewById(R.id.cb_isSms)).isChecked();
		showProgress();
		app.mAsyncHttpServer.IntegralMoneyAdjust(app.loginBean.CompanyID, mHYInfo.ID, app.shopBean.ID,
				billtype == 0 ? (float) value : 0f, billtype == 1 ? (float) value : 0f, billtype,
				getTextFromEditText(R.id.edt_Remark), app.loginBean.UserID, IsSms ? "1" : "0",
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						if (!isSuccess) {
							showToast(message);
							return;
						}
						mHYInfo.init(content);
						modeVIPInfo.setViewInfo1(mHYInfo);
						edt_Value.setText("");
						showToast("调整成功!");
					}

					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_1, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestAdjust();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_Search) {// 会员查询
			Intent intent = new Intent(this, HYCard_List.class);
			intent.putExtra("choseType", 1);
			intent.putExtra("VipLevelID", -1);
			intent.putExtra("FilterType", -1);
			intent.putExtra("IsStop", 0);
			intent.putExtra("IsHaveDate", 0);
			intent.putExtra("selecttype", 0);
			intent.putExtra("filter", getTextFromEditText(R.id.edt_Search));
			startActivityForResult(intent, 12349);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12349 && resultCode == RESULT_OK) {
			setHYInfo((V_HYInfoBean) data.getSerializableExtra("HYInfoBean"));
		}
	}
}
