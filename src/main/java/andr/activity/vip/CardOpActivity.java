/*
 * Base of the member card operation screens (top-up, renewal, balance/points and expiry adjustment,
 * loss, replacement, password). Each works on one member taken from the card picker: btn_Search opens
 * HYCard_List with the typed text as filter (result 12349), a card whose status the screen refuses is
 * turned away with a toast, and the "确定" menu calls the screen's submit once a member is picked.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.bean.V_HYInfoBean;
import andr.mode.ModeVIPInfo;

import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public abstract class CardOpActivity extends BaseActivity {

	ModeVIPInfo modeVIPInfo;
	V_HYInfoBean mHYInfo;
	/**
	 * Picker filters sent to HYCard_List (-1 = all): member level and IsHaveDate. A screen for one kind
	 * of card sets them in onCreate.
	 */
	int pickVipLevelID = -1, pickIsHaveDate = 0;

	/**
	 * Sets the screen's layout with the home arrow and an empty member block.
	 */
	void setCardOpView(int layoutResID) {
		setContentView(layoutResID);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		modeVIPInfo = new ModeVIPInfo(this);
		showHYInfo(null);
	}

	/**
	 * Fills the member block; a screen that shows the card's dates uses setViewInfo2 instead.
	 */
	void showHYInfo(V_HYInfoBean b) {
		modeVIPInfo.setViewInfo1(b);
	}

	/**
	 * Shows btn_nfc, which reads a card by NFC and hands its chip id to the callback.
	 */
	void useNfc(BaseInterface.NfcCallBack callBack) {
		findViewById(R.id.btn_nfc).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_nfc).setOnClickListener(this);
		openNFC(callBack);
	}

	/**
	 * Whether the screen works on a card of this status; only a normal one (0) unless overridden.
	 */
	boolean acceptsStatus(V_HYInfoBean b) {
		return b.STATUS == 0;
	}

	/**
	 * Takes the picked member, or refuses with a toast a card whose status the screen doesn't work on;
	 * returns whether the member was taken.
	 */
	boolean setHYInfo(V_HYInfoBean b) {
		if (!acceptsStatus(b)) {
			showToast("该会员已" + b.getStatusStr());
			return false;
		}
		mHYInfo = b;
		showHYInfo(mHYInfo);
		return true;
	}

	/**
	 * "确定" with a member picked: posts the screen's operation for mHYInfo.
	 */
	abstract void submit();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_1, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			if (mHYInfo == null)
				showToast("请先选择会员！");
			else
				submit();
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
			intent.putExtra("VipLevelID", pickVipLevelID);
			intent.putExtra("FilterType", -1);
			intent.putExtra("IsStop", 0);
			intent.putExtra("IsHaveDate", pickIsHaveDate);
			intent.putExtra("selecttype", 0);
			intent.putExtra("filter", getTextFromEditText(R.id.edt_Search));
			startActivityForResult(intent, 12349);
		} else if (v.getId() == R.id.btn_nfc) {
			checkNFC();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12349 && resultCode == RESULT_OK) {
			setHYInfo((V_HYInfoBean) data.getSerializableExtra("HYInfoBean"));
		}
	}
}
