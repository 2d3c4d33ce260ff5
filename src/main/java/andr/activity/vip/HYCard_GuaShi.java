/*
 * 会员挂失: reports a member card lost (type 0, STATUS 0 becomes 2) or undoes that (type 1, STATUS 2
 * becomes 0). The member comes from the card picker (result 12349) or from the card itself read by NFC
 * (getHYInfo), which also finds a card already reported lost; the "确定" menu posts HYGuaShi and shows
 * the status read back from the reply.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.mode.ModeVIPInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HYCard_GuaShi extends BaseActivity {

	ModeVIPInfo modeVIPInfo;
	V_HYInfoBean mHYInfo;
	TextView tv_Status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v_hycard_guashi);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		modeVIPInfo = new ModeVIPInfo(this);
		modeVIPInfo.setViewInfo1(null);
		tv_Status = (TextView) findViewById(R.id.tv_Status);
		findViewById(R.id.btn_nfc).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_nfc).setOnClickListener(this);
		openNFC(new BaseInterface.NfcCallBack() {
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
	void setHYInfo(V_HYInfoBean b) {
		if (b.STATUS != 0 && b.STATUS != 2) {
			showToast("该会员已" + b.getStatusStr());
			return;
		}
		mHYInfo = b;
		modeVIPInfo.setViewInfo1(mHYInfo);
		tv_Status.setText("状态：" + mHYInfo.getStatusStr() + (mHYInfo.STATUS == 0 ? "（确定后挂失）" : "（确定后解除挂失）"));
	}

	void requestGuaShi() {
		if (mHYInfo == null) {
			showToast("请先选择会员！");
			return;
		}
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_1, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestGuaShi();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_nfc) {
			checkNFC();
		} else if (v.getId() == R.id.btn_Search) {// 会员查询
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
