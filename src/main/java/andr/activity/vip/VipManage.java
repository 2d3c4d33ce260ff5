/*
 * Hosts VIP management in an R_SlidingMenu: the content is the feature grid and the menu is the
 * report list. onClick launches one screen per button id. The "报表" action item, img_slide and
 * btn_v12 all call showMenu, and the back key is routed to showMenu while isShowMenu reports the
 * menu open. The home button finishes the activity.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.activity.report.R_Staff_Perform;
import andr.activity.report.VR_ExchangeGifts;
import andr.activity.report.VR_HYCard_AddMoney;
import andr.activity.report.VR_HYCard_AddMoney_Ranking;
import andr.activity.report.VR_HYCard_Adjust;
import andr.activity.report.VR_HYCard_GuaShi;
import andr.activity.report.VR_HYCard_Open;
import andr.activity.report.VR_HYCard_Up;
import andr.activity.report.VR_HYConsume_Ranking;
import andr.activity.report.VR_QueryBalance;
import andr.activity.report.VR_QueryIntegral;
import andr.widgets.R_SlidingMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class VipManage extends BaseActivity implements View.OnClickListener {
	R_SlidingMenu slidingMenu;
	View menuView, contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both layouts are inflated without a parent and handed to the sliding menu, which then
		// becomes the whole content view.
		slidingMenu = new R_SlidingMenu(this);
		menuView = getLayoutInflater().inflate(R.layout.layout_v_report, null);
		contentView = getLayoutInflater().inflate(
				R.layout.activity_vip_manage, null);

		slidingMenu.setMenu(menuView);
		slidingMenu.setContent(contentView);
		setContentView(slidingMenu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds an always-visible action item with id R.id.menu_1; onOptionsItemSelected uses that
		// id to open the report menu.
		MenuItem mItem1 = menu.add(0, R.id.menu_1, 0, "报表");

		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem1.setIcon(R.drawable.icon_form);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_0:
			break;
		case R.id.menu_1:
			slidingMenu.showMenu();

			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Every case still passes the item on to the superclass, including home after finish.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClick(View v) {
		// btn_v1 to btn_v11 open operation screens and btn_report1 to btn_report11 open report
		// screens; ids not listed, such as btn_v4, are ignored.
		switch (v.getId()) {
		case R.id.img_slide:
			slidingMenu.showMenu();
			break;
		case R.id.btn_v1:
			gotoActivity(HYCard_Open.class);
			break;
		case R.id.btn_v2:
			gotoActivity(HYCard_AddMoney.class);
			break;
		case R.id.btn_v3:
			gotoActivity(HYType_List1.class);
			break;
		case R.id.btn_v5:
			gotoActivity(AdjustMoney.class);
			break;
		case R.id.btn_v6:
			gotoActivity(AdjustMoney.class);
			break;
		case R.id.btn_v7:
			gotoActivity(ExchangeGifts.class);
			break;
		case R.id.btn_v8:
			gotoActivity(HYCard_GuaShi.class);
			break;
		case R.id.btn_v9:
			gotoActivity(HYCard_Up.class);
			break;
		case R.id.btn_v10:
			gotoActivity(AdjustInvalidDate.class);
			break;
		case R.id.btn_v11:
			gotoActivity(HYCard_MmUp.class);
			break;
		case R.id.btn_v12:
			slidingMenu.showMenu();
			break;
		case R.id.btn_report1:
			gotoActivity(VR_HYCard_Open.class);
			break;
		case R.id.btn_report2:
			gotoActivity(VR_HYCard_AddMoney.class);
			break;
		case R.id.btn_report3:
			gotoActivity(VR_ExchangeGifts.class);
			break;
		case R.id.btn_report4:
			gotoActivity(VR_HYCard_Adjust.class);
			break;
		case R.id.btn_report5:
			gotoActivity(VR_HYCard_GuaShi.class);
			break;
		case R.id.btn_report6:
			gotoActivity(VR_HYCard_Up.class);
			break;
		case R.id.btn_report7:
			gotoActivity(VR_QueryBalance.class);
			break;
		case R.id.btn_report8:
			gotoActivity(VR_QueryIntegral.class);
			break;
		case R.id.btn_report9:
			gotoActivity(VR_HYCard_AddMoney_Ranking.class);
			break;
		case R.id.btn_report10:
			gotoActivity(VR_HYConsume_Ranking.class);
			break;
		case R.id.btn_report11:
			gotoActivity(R_Staff_Perform.class);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the menu is open, back goes to showMenu and is consumed, so the activity is not
		// left; otherwise the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isShowMenu()) {
			slidingMenu.showMenu();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
