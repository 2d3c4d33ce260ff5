/*
 * 会员补卡: gives a member (normal or reported lost) a new card number and, read by NFC as in
 * HYCard_Open, the new card's chip id. The member comes from the card picker (result 12349); the "确定"
 * menu posts HYChangeCard and shows the number read back from the reply.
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
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class HYCard_Up extends BaseActivity {

	ModeVIPInfo modeVIPInfo;
	V_HYInfoBean mHYInfo;
	/**
	 * Chip id of the new card; empty keeps the old one.
	 */
	String CardID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v_hycard_up);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		modeVIPInfo = new ModeVIPInfo(this);
		modeVIPInfo.setViewInfo1(null);
		findViewById(R.id.btn_nfc).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_nfc).setOnClickListener(this);
		openNFC(new BaseInterface.NfcCallBack() {
			@Override
			public void callBack(String UID) {
				CardID = UID;
				((TextView) findViewById(R.id.tv_CardID)).setText(UID);
			}
		});
	}

	void setHYInfo(V_HYInfoBean b) {
		if (b.STATUS != 0 && b.STATUS != 2) {
			showToast("该会员已" + b.getStatusStr());
			return;
		}
		mHYInfo = b;
		modeVIPInfo.setViewInfo1(mHYInfo);
	}

	void requestChangeCard() {
		if (mHYInfo == null) {
			showToast("请先选择会员！");
			return;
		}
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_1, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestChangeCard();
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
