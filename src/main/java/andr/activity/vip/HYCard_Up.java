/*
 * 会员补卡: gives a member (normal or reported lost) a new card number and, read by NFC as in
 * HYCard_Open, the new card's chip id. The member comes from the card picker (result 12349); the "确定"
 * menu posts HYChangeCard and shows the number read back from the reply.
 */
package andr.activity.vip;

import andr.activity.BaseInterface;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmero.invoicing.R;

public class HYCard_Up extends CardOpActivity {

	/**
	 * Chip id of the new card; empty keeps the old one.
	 */
	String CardID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCardOpView(R.layout.activity_v_hycard_up);
		useNfc(new BaseInterface.NfcCallBack() {
			@Override
			public void callBack(String UID) {
				CardID = UID;
				((TextView) findViewById(R.id.tv_CardID)).setText(UID);
			}
		});
	}

	/**
	 * A card reported lost can be replaced as well as a normal one.
	 */
	@Override
	boolean acceptsStatus(V_HYInfoBean b) {
		return b.STATUS == 0 || b.STATUS == 2;
	}

	@Override
	void submit() {
		String newCode = getTextFromEditText(R.id.edt_NewCode).trim();
		if (newCode.equals("")) {
			showToast("请输入新卡号！");
			return;
		}
		boolean IsSms = ((CheckBox) findViewById(R.id.cb_isSms)).isChecked();
		showProgress();
		app.mAsyncHttpServer.HYChangeCard(app.loginBean.CompanyID, app.shopBean.ID, newCode,
				getTextFromEditText(R.id.edt_Remark), mHYInfo.ID, app.loginBean.UserID, CardID, IsSms ? "1" : "0",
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
						showToast("补卡成功!");
					}

					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}
}
