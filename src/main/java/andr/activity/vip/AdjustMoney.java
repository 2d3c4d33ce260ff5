/*
 * 余额积分调整: raises or lowers a member's balance (billtype 0) or points (billtype 1) by the number
 * typed, a negative number lowering it. The member comes from the card picker (result 12349); the
 * "确定" menu posts IntegralMoneyAdjust and shows the balance and points read back from the reply.
 */
package andr.activity.vip;

import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.selmero.invoicing.R;

public class AdjustMoney extends CardOpActivity {

	EditText edt_Value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCardOpView(R.layout.activity_v_adjust_money);
		edt_Value = (EditText) findViewById(R.id.edt_Value);
	}

	@Override
	void submit() {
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
}
