/*
 * 修改密码: sets a member's consumption password, typed twice (as HYCard_Open.ShowEnterPassWordDialog)
 * and sent as MD5. The member comes from the card picker (result 12349); the "确定" menu posts
 * HyChangePassWord.
 */
package andr.activity.vip;

import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.MD5;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selmero.invoicing.R;

public class HYCard_MmUp extends CardOpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCardOpView(R.layout.activity_v_hycard_mmup);
	}

	@Override
	void submit() {
		String text1 = getTextFromEditText(R.id.edt_Password1).trim();
		String text2 = getTextFromEditText(R.id.edt_Password2).trim();
		if (text1.equals("")) {
			showToast("密码不能为空！");
			return;
		} else if (!text1.equals(text2)) {
			showToast("两次输入密码不同！");
			return;
		}
		boolean IsSms = ((CheckBox) findViewById(R.id.cb_isSms)).isChecked();
		showProgress();
		app.mAsyncHttpServer.HyChangePassWord(app.loginBean.CompanyID, mHYInfo.ID, MD5.getMD5(text1),
				IsSms ? "1" : "0", new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						if (!isSuccess) {
							showToast(message);
							return;
						}
						((EditText) findViewById(R.id.edt_Password1)).setText("");
						((EditText) findViewById(R.id.edt_Password2)).setText("");
						showToast("修改成功!");
					}

					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}
}
