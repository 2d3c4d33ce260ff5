/*
 * Work screen built on a sliding drawer: the content layout and a drawer layout of report buttons
 * are both placed in an R_SlidingMenu, which becomes the activity's content view. The action-bar
 * "报表" item, btn_w8 and img_slide all call showMenu. onClick dispatches both the shortcut ids and
 * the drawer's report ids. onKeyDown sends back presses to the drawer while it is showing.
 */
package andr.activity.work;

import andr.activity.BaseActivity;
import andr.activity.report.WR_GoodSale_Ranking;
import andr.activity.report.WR_PhysicalStock;
import andr.activity.report.WR_PosSales;
import andr.activity.report.WR_PurchaseReturn;
import andr.activity.report.WR_PurchaseStock;
import andr.activity.report.WR_ShopStock;
import andr.activity.report.WR_TransferInGoods;
import andr.activity.report.WR_TransferOutGoods;
import andr.widgets.R_SlidingMenu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class WorkManage extends BaseActivity implements View.OnClickListener {
	R_SlidingMenu slidingMenu;
	View contentView,menuView;					//自定义 -- 分屏(抽屉)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// slidingMenu wraps both inflated layouts, so setContentView receives the drawer view
		// rather than a layout id.
		slidingMenu=new R_SlidingMenu(this);
		menuView=getLayoutInflater().inflate(R.layout.layout_w_report, null);
		contentView=getLayoutInflater().inflate(R.layout.activity_work_manage, null);
		slidingMenu.setMenu(menuView);
		slidingMenu.setContent(contentView);
		setContentView(slidingMenu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置是否显示返回上级箭头
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mItem1 = menu.add(0, R.id.menu_1, 0, "报表");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem1.setIcon(R.drawable.icon_form);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_0) {
			
		}else if (itemId == R.id.menu_1) {
			slidingMenu.showMenu();
		}else if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_w1:
			gotoActivity(PosSales.class);
			break;
		case R.id.btn_w2:
			// Purchase stock goes through checkLimit instead of gotoActivity, unlike the other
			// shortcuts.
			checkLimit(PurchaseStock.class);
			break;
		case R.id.btn_w3:
			gotoActivity(PhysicalStock.class);
			break;
		case R.id.btn_w4:
			gotoActivity(WR_ShopStock.class);
			break;
		case R.id.btn_w5:
			gotoActivity(PurchaseReturn.class);
			break;
		case R.id.btn_w6:
			gotoActivity(TransferOutGoods.class);
			break;
		case R.id.btn_w7:
			gotoActivity(TransferInGoods.class);
			break;
		case R.id.btn_w8:
			//其它
			slidingMenu.showMenu();
			break;
			
			
		case R.id.img_slide:
			slidingMenu.showMenu();
			break;
		// The btn_report ids belong to the drawer layout; each one opens the matching report
		// activity.
		case R.id.btn_report1:
			gotoActivity(WR_PosSales.class);
			break;
		case R.id.btn_report2:
			gotoActivity(WR_PurchaseStock.class);
			break;
		case R.id.btn_report3:
			gotoActivity(WR_PhysicalStock.class);
			break;
		case R.id.btn_report4:
			gotoActivity(WR_ShopStock.class);
			break;
		case R.id.btn_report5:
			gotoActivity(WR_PurchaseReturn.class);
			break;
		case R.id.btn_report6:
			gotoActivity(WR_TransferOutGoods.class);
			break;
		case R.id.btn_report7:
			gotoActivity(WR_TransferInGoods.class);
			break;
		case R.id.btn_report8:
			gotoActivity(WR_GoodSale_Ranking.class);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// While the drawer is showing, back is consumed and sent to showMenu instead of super. Any
		// other key, or back with the drawer hidden, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isShowMenu()) {
			slidingMenu.showMenu();
			flag=true;
		} else {
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
