/*
 * 会员续期: extends a time card (TYPEID "2") by a number of days for a price paid in cash, by savings
 * card or by credit card. The member comes from the card picker (result 12349); the "确定" menu posts
 * cardAddTime and shows the expiry date read back from the reply.
 */
package andr.activity.vip;

import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.selmero.invoicing.R;

public class HYCard_AddTime extends CardOpActivity {

	/**
	 * 0 cash, 1 savings card, 2 credit card.
	 */
	int payType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCardOpView(R.layout.activity_v_hycard_addtime);
		pickVipLevelID = 2;
		pickIsHaveDate = -1;
		((RadioGroup) findViewById(R.id.rgp_PayType))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						payType = checkedId == R.id.rbp1 ? 1 : checkedId == R.id.rbp2 ? 2 : 0;
					}
				});
	}

	@Override
	void showHYInfo(V_HYInfoBean b) {
		modeVIPInfo.setViewInfo2(b);
	}

	@Override
	boolean setHYInfo(V_HYInfoBean b) {
		if (!b.TYPEID.equals("2")) {
			showToast("不是包时段卡！");
			return false;
		}
		return super.setHYInfo(b);
	}

	@Override
	void submit() {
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
}
