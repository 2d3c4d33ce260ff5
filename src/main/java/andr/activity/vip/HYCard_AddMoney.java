/*
 * 会员充值: tops up a stored-value card (TYPEID "0"). The member comes from the card picker (btn_Search
 * with the typed text as filter, or a tap on the empty member block; result 12349). Each change of the
 * amount asks getPromotionMoney for the gift that the top-up promotions of this shop and member level
 * give; the "确定" menu posts cardAddMoney and shows the balance read back from the reply.
 */
package andr.activity.vip;

import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmero.invoicing.R;

import org.json.JSONObject;

public class HYCard_AddMoney extends CardOpActivity {

	EditText edt_AddMoney;
	TextView tv_GiftMoney;
	/**
	 * Gift of the promotion for the amount now typed; 0 until getPromotionMoney answers for it.
	 */
	double GiftMoney = 0;
	/**
	 * 0 cash, 1 savings card, 2 credit card: which of the three pay amounts carries the top-up.
	 */
	int payType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCardOpView(R.layout.activity_v_hycard_addmoney);
		pickVipLevelID = 0;
		tv_GiftMoney = (TextView) findViewById(R.id.tv_GiftMoney);
		edt_AddMoney = (EditText) findViewById(R.id.edt_AddMoney);
		edt_AddMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				requestPromotionMoney();
			}
		});
		((RadioGroup) findViewById(R.id.rgp_PayType))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						payType = checkedId == R.id.rbp1 ? 1 : checkedId == R.id.rbp2 ? 2 : 0;
					}
				});
	}

	@Override
	boolean setHYInfo(V_HYInfoBean b) {
		if (!b.TYPEID.equals("0")) {
			showToast("不是储值卡！");
			return false;
		}
		if (!super.setHYInfo(b)) {
			return false;
		}
		requestPromotionMoney();
		return true;
	}

	/**
	 * 充值优惠: a reply for an amount that is no longer in the field is dropped.
	 */
	void requestPromotionMoney() {
		final double addMoney = getDoubleFromView(edt_AddMoney);
		GiftMoney = 0;
		tv_GiftMoney.setText(GiftMoney + "");
		if (mHYInfo == null || addMoney <= 0) {
			return;
		}
		app.mAsyncHttpServer.getPromotionMoney(app.loginBean.CompanyID, app.shopBean.ID, mHYInfo.LEVELID,
				(float) addMoney, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						if (isSuccess && addMoney == getDoubleFromView(edt_AddMoney)) {
							try {
								GiftMoney = new JSONObject(content).getDouble("GIFTMONEY");
								tv_GiftMoney.setText(GiftMoney + "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpBean bean) {
					}
				});
	}

	@Override
	void submit() {
		double addMoney = getDoubleFromView(edt_AddMoney);
		if (addMoney <= 0) {
			showToast("请输入充值金额！");
			return;
		}
		float[] pays = { 0f, 0f, 0f };
		pays[payType] = (float) addMoney;
		boolean IsSms = ((CheckBox) findViewById(R.id.cb_isSms)).isChecked();
		showProgress();
		app.mAsyncHttpServer.cardAddMoney(app.loginBean.CompanyID, mHYInfo.CODE, (float) addMoney,
				(float) GiftMoney, pays[0], pays[1], pays[2], app.shopBean.ID, IsSms ? 1 : 0,
				getTextFromEditText(R.id.edt_Remark), app.loginBean.UserID, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						if (!isSuccess) {
							showToast(message);
							return;
						}
						// The reply is the card as stored now, so the block shows the new balance.
						mHYInfo.init(content);
						modeVIPInfo.setViewInfo1(mHYInfo);
						edt_AddMoney.setText("");
						showToast("充值成功!");
					}

					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}
}
