/*
 * 会员续期: extends a time card (TYPEID "2") by a number of days for a price paid in cash, by savings
 * card or by credit card. The member comes from the card picker (result 12349); the "确定" menu posts
 * cardAddTime and shows the expiry date read back from the reply.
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

public class HYCard_AddTime extends BaseActivity {

	ModeVIPInfo modeVIPInfo;
	V_HYInfoBean mHYInfo;
	/**
	 * 0 cash, 1 savings card, 2 credit card.
	 */
	int payType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v_hycard_addtime);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		modeVIPInfo = new ModeVIPInfo(this);
		modeVIPInfo.setViewInfo2(null);
		((RadioGroup) findViewById(R.id.rgp_PayType))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						payType = checkedId == R.id.rbp1 ? 1 : checkedId == R.id.rbp2 ? 2 : 0;
					}
				});
	}

	void setHYInfo(V_HYInfoBean b) {
		if (!b.TYPEID.equals("2")) {
			showToast("不是包时段卡！");
			return;
		}
		if (b.STATUS != 0) {
			showToast("该会员已" + b.getStatusStr());
			return;
		}
		mHYInfo = b;
		modeVIPInfo.setViewInfo2(mHYInfo);
	}

	void requestCardAddTime() {
		if (mHYInfo == null) {
			showToast("请先选择会员！");
			return;
		}
		int addDay = (int) getDoubleFromView((EditText) findViewById(R.id.edt_AddDay));
		if (addDay <= 0) {
			showToast("请输入续期天数！");
			return;
		}
		float addMoney = (float) getDoubleFromView((EditText) findViewById(R.id.edt_AddMoney));
		float[] pays = { 0f, 0f, 0f };
		pays[payType] = addMoney;
		boolean IsSms = ((CheckBox) findViewById(R.id.cb_isSms)).isChecked();
		showProgress();
		app.mAsyncHttpServer.cardAddTime(app.loginBean.CompanyID, mHYInfo.CODE, addMoney, pays[0], pays[1],
				pays[2], app.shopBean.ID, addDay, app.loginBean.UserID, IsSms ? 1 : 0, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						if (!isSuccess) {
							showToast(message);
							return;
						}
						mHYInfo.init(content);
						modeVIPInfo.setViewInfo2(mHYInfo);
						showToast("续期成功!");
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
			requestCardAddTime();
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
			intent.putExtra("VipLevelID", 2);
			intent.putExtra("FilterType", -1);
			intent.putExtra("IsStop", 0);
			intent.putExtra("IsHaveDate", -1);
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
