/*
 * 会员挂失: reports a member card lost (type 0, STATUS 0 becomes 2) or undoes that (type 1, STATUS 2
 * becomes 0). The member comes from the card picker (result 12349) or from the card itself read by NFC
 * (getHYInfo), which also finds a card already reported lost; the "确定" menu posts HYGuaShi and shows
 * the status read back from the reply.
 */
package andr.activity.vip;

import andr.activity.BaseInterface;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selmero.invoicing.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HYCard_GuaShi extends CardOpActivity {

	TextView tv_Status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCardOpView(R.layout.activity_v_hycard_guashi);
		tv_Status = (TextView) findViewById(R.id.tv_Status);
		useNfc(new BaseInterface.NfcCallBack() {
			@Override
			public void callBack(String UID) {
				requestHYInfo(UID);
			}
		});
	}

	void requestHYInfo(String Uid) {
		showProgress();
		app.mAsyncHttpServer.getHYInfo(app.loginBean.CompanyID, app.loginBean.UserID, Uid, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (!isSuccess) {
					showToast(message);
					return;
				}
				try {
					JSONArray ja = new JSONObject(content).getJSONArray("list");
					if (ja.length() > 0) {
						V_HYInfoBean b = new V_HYInfoBean();
						b.init(ja.optString(0));
						((EditText) findViewById(R.id.edt_Search)).setText(b.CODE);
						setHYInfo(b);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}

	/**
	 * Only a normal card can be reported lost and only a lost one restored.
	 */
	@Override
	boolean acceptsStatus(V_HYInfoBean b) {
		return b.STATUS == 0 || b.STATUS == 2;
	}

	@Override
	boolean setHYInfo(V_HYInfoBean b) {
		if (!super.setHYInfo(b)) {
			return false;
		}
		tv_Status.setText("状态：" + mHYInfo.getStatusStr() + (mHYInfo.STATUS == 0 ? "（确定后挂失）" : "（确定后解除挂失）"));
		return true;
	}

	@Override
	void submit() {
		boolean IsSms = ((CheckBox) findViewById(R.id.cb_isSms)).isChecked();
		showProgress();
		app.mAsyncHttpServer.HYGuaShi(app.loginBean.CompanyID, mHYInfo.ID, app.shopBean.ID, app.loginBean.UserID,
				getTextFromEditText(R.id.edt_Remark), mHYInfo.STATUS == 0 ? 0 : 1, IsSms ? "1" : "0",
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						if (!isSuccess) {
							showToast(message);
							return;
						}
						mHYInfo.init(content);
						setHYInfo(mHYInfo);
						showToast(mHYInfo.STATUS == 2 ? "挂失成功!" : "解除挂失成功!");
					}

					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}
}
