/*
 * Hosts a finance hub screen inside an R_SlidingMenu, with the activity_finance_manage layout as
 * the content pane and layout_f_report as the menu pane. A single onClick routes taps from both
 * panes through gotoActivity, opening the *_List screens or the FR_ report screens. The action bar
 * offers an up arrow that closes the screen and a report item that reveals the menu pane. The back
 * key is intercepted while that pane is open.
 */
package andr.activity.financial;

import andr.activity.BaseActivity;
import andr.activity.report.FR_BlankAccess;
import andr.activity.report.FR_CapitalAccount;
import andr.activity.report.FR_PaymentDocument;
import andr.activity.report.FR_RevenueDocument;
import andr.activity.report.FR_ShopBack;
import andr.activity.report.FR_ShopFee;
import andr.activity.report.FR_SupplierFee;
import andr.activity.report.FR_SupplierPay;
import andr.widgets.R_SlidingMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class FinanceManage extends BaseActivity implements View.OnClickListener
{
	View menuView;
	View contentView;
	R_SlidingMenu slidingMenu;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		slidingMenu = new R_SlidingMenu(this);
		// Both panes are inflated without a parent because R_SlidingMenu, not this activity,
		// becomes their container through setMenu and setContent.
		menuView = getLayoutInflater().inflate(R.layout.layout_f_report, null);
		contentView = getLayoutInflater().inflate(R.layout.activity_finance_manage, null);
		slidingMenu.setMenu(menuView);
		slidingMenu.setContent(contentView);
		setContentView(slidingMenu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Adds the report item to the action bar permanently; selecting it (menu_1) opens the
		// sliding menu pane, the same as btn_f12 and img_slide do in onClick.
		MenuItem mItem1 = menu.add(0, R.id.menu_1, 0, "报表");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem1.setIcon(R.drawable.icon_form);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_0:
			break;
		case R.id.menu_1:
			slidingMenu.showMenu();
			break;
		case android.R.id.home:
			finish();
			break;
		}
		// Every case falls through to the superclass, so BaseActivity still sees the selection,
		// including home after finish().
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onClick(View v)
	{
		// Each case opens one screen through gotoActivity from BaseActivity, except btn_f12 and
		// img_slide, which reveal the menu pane; unknown ids do nothing.
		switch (v.getId())
		{
		case R.id.btn_f2:
			gotoActivity(SupplierPay_List.class);
			break;
		case R.id.btn_f3:
			gotoActivity(SupplierFee_List.class);
			break;
		case R.id.btn_f4:
			gotoActivity(AccountsReceivable_List.class);
			break;
		case R.id.btn_f5:
			gotoActivity(ShopBack_List.class);
			break;
		case R.id.btn_f6:
			gotoActivity(ShopFee_List.class);
			break;
		case R.id.btn_f7:
			gotoActivity(BlankAccess_List.class);
			break;
		case R.id.btn_f8:
			gotoActivity(PaymentDocument_List.class);
			break;
		case R.id.btn_f9:
			gotoActivity(RevenueDocument_List.class);
			break;
		case R.id.btn_f10:
			gotoActivity(CapitalAccount_List.class);
			break;
		case R.id.btn_f11:
			gotoActivity(BalancePayment_List.class);
			break;
		case R.id.btn_f12:
			slidingMenu.showMenu();
			break;
		case R.id.img_slide:
			slidingMenu.showMenu();
			break;
		case R.id.btn_report1:
			gotoActivity(FR_CapitalAccount.class);
			break;
		case R.id.btn_report2:
			gotoActivity(FR_BlankAccess.class);
			break;
		case R.id.btn_report3:
			gotoActivity(FR_PaymentDocument.class);
			break;
		case R.id.btn_report4:
			gotoActivity(FR_RevenueDocument.class);
			break;
		case R.id.btn_report5:
			gotoActivity(FR_SupplierPay.class);
			break;
		case R.id.btn_report6:
			gotoActivity(FR_SupplierFee.class);
			break;
		case R.id.btn_report7:
			gotoActivity(FR_ShopBack.class);
			break;
		case R.id.btn_report8:
			gotoActivity(FR_ShopFee.class);
			break;
		default:
			break;
		}
	}
	/**
	 * Back while isShowMenu() reports the menu open is consumed: showMenu() is called and true is
	 * returned, so the activity stays. Any other key, or back with the menu closed, goes to
	 * BaseActivity's handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isShowMenu())
		{
			slidingMenu.showMenu();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
