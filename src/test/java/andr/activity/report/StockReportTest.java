/*
 * Covers the stock reports, with bills written through ReportTest.bill. It tests per-type
 * statistics and their line pages, the detail screens, the date check, and paging by 20 with load
 * more. It also covers retries after a failed request, the stock query and its ledger, shop stock,
 * stock warning, unsold goods and the report menu. A failure is made by pointing MData.HttpIP at a
 * path under the server where requests fail. The old value is put back in a finally block, so the
 * retry and later tests reach the server again.
 */
package andr.activity.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import andr.bean.B_ShopBean;
import andr.data.MData;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Stock reports: bill statistics, shop stock and its ledger, stock warning, unsold goods. */
@RunWith(RobolectricTestRunner.class)
public class StockReportTest extends ReportTest {

	@Test
	public void purchaseStatsSumPerDayAndListLinesFilteredByShop() {
		// Shop one gets 5 可乐 at 2.0 and 3 雪碧 at 2.5, and the second shop gets 7 可乐 at 2.0.
		bill("purchase", shopId, goodsId, 5, 2, today());
		bill("purchase", shopId, goods2Id, 3, 2.5, today());
		bill("purchase", shop2Id, goodsId, 7, 2, today());
		WR_PurchaseStock a = open(WR_PurchaseStock.class);
		ListView sum = rows(dv(a), R.id.listView0, 2);
		// The summary has a row per shop. The signed-in shop's row has qty 5 + 3 = 8.0 and money
		// 10.0 + 7.5 = 17.5.
		assertEquals("总店", text(sum, 0, R.id.tv1));
		assertEquals("8.0", text(sum, 0, R.id.tv3));
		assertEquals("17.5", text(sum, 0, R.id.tv4));
		// rd1 switches to the lines page, with one row per bill line, three in all.
		a.findViewById(R.id.rd1).performClick();
		ListView lines = rows(dv(a), R.id.listView1, 3);
		assertEquals("雪碧", text(lines, 1, R.id.tv2));
		// menu opens the filter, and the shop pick is answered through onActivityResult with
		// request code 123 and one shop bean for shop2Id. The second menu call runs the query,
		// which turns back to page 0 and leaves only the second shop's line.
		menu(a);
		B_ShopBean shop = new B_ShopBean();
		shop.SHOPID = shop2Id;
		// the shop picker (Shop_List) is another issue's screen: answer it as it would
		a.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("List", new ArrayList<>(List.of(shop))));
		menu(a);
		assertEquals(0, a.mViewPager.getCurrentItem());
		rows(dv(a), R.id.listView1, 1);
	}

	@Test
	public void returnTransferAndStockTakeStats() {
		// 可乐 gets a return of 2 and a transfer out of 4. 雪碧 gets a transfer in of 6, then a count
		// of 5, which bill() books as −1.
		bill("return", shopId, goodsId, 2, 2, today());
		bill("transferout", shopId, goodsId, 4, 2, today());
		bill("transferin", shopId, goods2Id, 6, 2.5, today());
		bill("stocktake", shopId, goods2Id, 5, 2.5, today());
		assertEquals("2.0", text(rows(dv(open(WR_PurchaseReturn.class)), R.id.listView0, 1), 0, R.id.tv3));
		WR_TransferOutGoods out = open(WR_TransferOutGoods.class);
		rows(dv(out), R.id.listView0, 1);
		out.findViewById(R.id.rd1).performClick();
		assertEquals("可乐", text(rows(dv(out), R.id.listView1, 1), 0, R.id.tv3));
		assertEquals("6.0", text(rows(dv(open(WR_TransferInGoods.class)), R.id.listView0, 1), 0, R.id.tv3));
		WR_PhysicalStock take = open(WR_PhysicalStock.class);
		ListView lv = rows(dv(take), R.id.listView0, 1);
		// The stocktake row shows that difference, 5 − 6 = −1.0.
		assertEquals("-1.0", text(lv, 0, R.id.tv4));
	}

	@Test
	public void detailScreensListTheLinesOfTheirFilter() {
		bill("purchase", shopId, goodsId, 5, 2, today());
		bill("return", shopId, goodsId, 1, 2, today());
		bill("transferout", shopId, goodsId, 2, 2, today());
		bill("transferin", shopId, goodsId, 3, 2, today());
		bill("stocktake", shopId, goodsId, 4, 2, today());
		// One bill of each of these types was added above, so each detail screen lists one line.
		Class<?>[] screens = { WR_PurchaseStock_Detail.class, WR_PurchaseReturn_Detail.class, WR_TransferOutGoods_Detail.class,
				WR_TransferInGoods_Detail.class, WR_PhysicalStock_Detail.class };
		for (Class<?> c : screens) {
			// The extras give the shop id in single quotes, no goods filter, and a window of one
			// hour either side of now.
			Intent i = new Intent().putExtra("Shops", "'" + shopId + "'").putExtra("Goods", "")
					.putExtra("BeginDate", today() - 3600000).putExtra("EndDate", today() + 3600000);
			Activity a = (Activity) Robolectric.buildActivity(c.asSubclass(Activity.class), i).setup().get();
			rows(dv(a), R.id.listView, 1);
		}
	}

	@Test
	public void beginDateAfterEndDateIsRefused() {
		WR_PurchaseStock a = open(WR_PurchaseStock.class);
		rows(dv(a), R.id.listView0, 0);
		menu(a);
		// menu opens the filter, and after the 2099 begin date the second menu call is refused
		// with the toast.
		a.screening.BeginDate_tv.setText("2099-01-01");
		menu(a);
		assertEquals("起始日期不能超过截至日期！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statsPage() {
		for (int i = 0; i < 25; i++) {
			// One bill per day going back 24 days, alternating shops, so no two bills share a day
			// and shop.
			bill("purchase", i % 2 == 0 ? shopId : shop2Id, goodsId, 1, 2, today() - i * 86400000L);
		}
		WR_PurchaseStock a = open(WR_PurchaseStock.class);
		// The begin date reaches back far enough for all 25 days. The two menu calls open the
		// filter and run it.
		a.screening.BeginDate_tv.setText("2000-01-01");
		menu(a);
		menu(a);
		// The first page holds 20 rows, and more fetches the last 5.
		ListView lv = rows(dv(a), R.id.listView0, 20);
		more(lv);
		rows(dv(a), R.id.listView0, 25);
	}

	@Test
	public void detailFirstPageFailedOnTheNetworkIsRetriedByTheFooter() {
		bill("transferout", shopId, goodsId, 2, 2, today());
		Intent i = new Intent().putExtra("Shops", "'" + shopId + "'").putExtra("Goods", "")
				.putExtra("BeginDate", today() - 3600000).putExtra("EndDate", today() + 3600000);
		String ip = MData.HttpIP;
		// Requests to this path fail, so the first page load ends with the failure toast.
		MData.HttpIP = server.url + "/none";
		WR_TransferOutGoods_Detail d;
		try {
			d = Robolectric.buildActivity(WR_TransferOutGoods_Detail.class, i).setup().get();
			toast("请求失败,请重试!");
		} finally {
			MData.HttpIP = ip;
		}
		// The footer stays after the failure, so more_tv can retry the first page once the address
		// is back.
		assertEquals(1, d.listView.getFooterViewsCount());
		d.lflm.more_tv.performClick();
		rows(dv(d), R.id.listView, 1);
	}

	@Test
	public void loadMoreFailedOnTheNetworkCanBeTriedAgain() {
		for (int i = 0; i < 25; i++) {
			bill("purchase", shopId, goodsId, 1, 2, today() - i * 86400000L);
		}
		WR_PurchaseStock a = open(WR_PurchaseStock.class);
		a.screening.BeginDate_tv.setText("2000-01-01");
		menu(a);
		menu(a);
		// The full first page of 20 is loaded before the address is broken.
		ListView lv = rows(dv(a), R.id.listView0, 20);
		String ip = MData.HttpIP;
		MData.HttpIP = server.url + "/none";
		try {
			more(lv);
			toast("请求失败,请重试!");
		} finally {
			MData.HttpIP = ip;
		}
		// After the failed load more, more_tv must still be visible, and the next click fetches
		// the last 5.
		assertEquals(View.VISIBLE, lv.findViewById(R.id.more_tv).getVisibility());
		more(lv);
		rows(dv(a), R.id.listView0, 25);
	}

	@Test
	public void stockQueryOpensTheLedgerOfOneGoods() {
		// 5 are bought yesterday and 2 returned today, leaving a stock of 3.0.
		bill("purchase", shopId, goodsId, 5, 2, today() - 86400000L);
		bill("return", shopId, goodsId, 2, 2, today());
		WR_StockFlowSearch a = open(WR_StockFlowSearch.class);
		ListView lv = rows(dv(a), R.id.listView, 1);
		assertEquals("3.0", text(lv, 0, R.id.tv4));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WR_StockFlow.class.getName(), next.getComponent().getClassName());
		WR_StockFlow flow = Robolectric.buildActivity(WR_StockFlow.class, next).setup().get();
		// The ledger holds both moves, with the return second and stock 5 − 2 = 3.0 after it.
		ListView moves = rows(dv(flow), R.id.listView, 2);
		assertEquals("采购退货", text(moves, 1, R.id.tv_billtype));
		assertEquals("3.0", text(moves, 1, R.id.tv_stockqty));
	}

	@Test
	public void legacyShopStockListsStock() {
		// Only one stock row exists: 9 雪碧 in the second shop.
		bill("purchase", shop2Id, goods2Id, 9, 2, today());
		WR_ShopStock a = open(WR_ShopStock.class);
		assertEquals("雪碧", text(rows(dv(a), R.id.listView, 1), 0, R.id.tv3));
	}

	@Test
	public void stockWarningShowsGoodsBelowMinimum() {
		// Minimum stock is 20 for both goods. 可乐 at 25 is above it, and 雪碧 at 5 is listed.
		bill("purchase", shopId, goodsId, 25, 2, today());
		bill("purchase", shopId, goods2Id, 5, 2, today());
		WR_StockWarning a = open(WR_StockWarning.class);
		ListView lv = rows(dv(a), R.id.listView, 1);
		assertEquals("5.0", text(lv, 0, R.id.tv_stockqty));
	}

	@Test
	public void unsoldGoodsInStock() {
		bill("purchase", shopId, goodsId, 5, 2, today());
		// This class seeds no tickets, so the purchased 可乐 shows zero sold.
		WR_NotSaleGoods a = open(WR_NotSaleGoods.class);
		ListView lv = rows(dv(a), R.id.listView, 1);
		assertEquals("可乐", text(lv, 0, R.id.tv_GoodsName));
		assertEquals("0.0", text(lv, 0, R.id.tv_saleqty3));
	}

	@Test
	public void legacyReportMenuOpensReports() {
		Statistics_Report_List a = open(Statistics_Report_List.class);
		// tv1 opens the purchase statistics and tv10 the per-day POS sales.
		a.findViewById(R.id.tv1).performClick();
		assertEquals(WR_PurchaseStock.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.tv10).performClick();
		assertEquals(WR_PosSales.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
