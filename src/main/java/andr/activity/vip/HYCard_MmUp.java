/*
 * 修改密码: sets a member's consumption password, typed twice (as HYCard_Open.ShowEnterPassWordDialog)
 * and sent as MD5. The member comes from the card picker (result 12349); the "确定" menu posts
 * HyChangePassWord.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.mode.ModeVIPInfo;
import andr.utils.MD5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class HYCard_MmUp extends BaseActivity {

	ModeVIPInfo modeVIPInfo;
	V_HYInfoBean mHYInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v_hycard_mmup);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		modeVIPInfo = new ModeVIPInfo(this);
		modeVIPInfo.setViewInfo1(null);
	}

	void setHYInfo(V_HYInfoBean b) {
		if (b.STATUS != 0) {
			showToast("该会员已" + b.getStatusStr());
			return;
		}
		mHYInfo = b;
		modeVIPInfo.setViewInfo1(mHYInfo);
	}

	void requestChangePassWord() {
		if (mHYInfo == null) {
			showToast("请先选择会员！");
			return;
		}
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_1, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestChangePassWord();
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
