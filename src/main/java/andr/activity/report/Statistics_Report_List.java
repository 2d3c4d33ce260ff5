/*
 * Shows the report menu: onClick maps each tapped view id to the report activity that gotoActivity
 * opens, and the home button closes the screen. The switch has no case for tv5, so tapping a view
 * with that id does nothing. onCreateOptionsMenu adds no items of its own and only defers to the
 * base class.
 */
package andr.activity.report;

import andr.activity.BaseActivity;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class Statistics_Report_List extends BaseActivity
{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home button ends this screen, and the item is still passed to the base class
		// afterwards.
		if(item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onClick(View v)
	{
		// Any id without a case falls through to default and opens nothing; the tv17 to tv20 cases
		// open the ranking reports, including the staff performance ranking.
		switch (v.getId())
		{
		case R.id.tv1:
			gotoActivity(WR_PurchaseStock.class);
			break;
		case R.id.tv2:
			gotoActivity(WR_PurchaseReturn.class);
			break;
		case R.id.tv3:
			gotoActivity(WR_TransferOutGoods.class);
			break;
		case R.id.tv4:
			gotoActivity(WR_TransferInGoods.class);
			break;
			case R.id.tv6:
				gotoActivity(WR_PhysicalStock.class);
				break;
		case R.id.tv7:
			gotoActivity(WR_ShopStock.class);
			break;
		case R.id.tv8:
			gotoActivity(VR_HYCard_Open.class);
			break;
		case R.id.tv9:
			gotoActivity(VR_HYCard_AddMoney.class);
			break;
		case R.id.tv10:
			gotoActivity(WR_PosSales.class);
			break;
		case R.id.tv11:
			gotoActivity(VR_ExchangeGifts.class);
			break;
		case R.id.tv12:
			gotoActivity(VR_HYCard_Adjust.class);
			break;
		case R.id.tv13:
			gotoActivity(VR_HYCard_GuaShi.class);
			break;
		case R.id.tv14:
			gotoActivity(VR_HYCard_Up.class);
			break;
		case R.id.tv15:
			gotoActivity(VR_QueryBalance.class);
			break;
		case R.id.tv16:
			gotoActivity(VR_QueryIntegral.class);
			break;
		case R.id.tv17://加钱排名
			gotoActivity(VR_HYCard_AddMoney_Ranking.class);
			break;
		case R.id.tv18://消费排名
			gotoActivity(VR_HYConsume_Ranking.class);
			break;

		case R.id.tv19://商品销售
			gotoActivity(WR_GoodSale_Ranking.class);
			break;
		case R.id.tv20://业绩排名
			gotoActivity(R_Staff_Perform.class);
			break;
		default:
			break;
		}
	}
	
}
