/*
 * Drives the sales reports over the two tickets seeded by tickets(). It covers sales by day with
 * drill-down to the tickets and to one ticket, the goods ranking, sales and profit analysis, staff
 * performance, and the daily, comparison and turnover charts. Expected cells are worked out from
 * those two tickets. Several tests switch a report's grouping with rd3 or refilter it through the
 * menu.
 */
package andr.activity.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import andr.activity.financial.ContrastChart;
import andr.activity.financial.DailyChart;
import andr.bean.V_HYInfoBean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmero.invoicing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sales reports over two tickets of today: 可乐 2x3 (1 off, cash) walk-in; 雪碧 1x4 + 可乐 1x3 by card, bank. */
@RunWith(RobolectricTestRunner.class)
public class SalesReportTest extends ReportTest {

	String empId, card;

	/**
	 * Runs after ReportTest.data(), so company and goods ids exist. Ticket one is a walk-in: 2 可乐
	 * at 3.0, 1 off, 5 in cash. Ticket two is on card V001: 1 雪碧 at 4.0 and 1 可乐 at 3.0, 7 by
	 * bank.
	 */
	@Before
	public void tickets() {
		empId = (String) server.store.insert("staff", "COMPANYID", company, "CODE", "E01", "NAME", "小王").get("ID");
		card = (String) server.store.insert("cards", "COMPANYID", company, "CODE", "V001", "NAME", "张三").get("ID");
		ticket("", empId, 1, 5, 0, goodsId, 2, 3.0);
		ticket(card, empId, 0, 0, 7, goods2Id, 1, 4.0, goodsId, 1, 3.0);
	}

	/** Taps a row, answers the dialog with 确定 and returns what it started. */
	static Intent drill(Activity a, ListView lv, int row) {
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		// The row click raises a dialog, and the next screen starts from its positive button.
		// Idling the main looper runs what the click posted before the started intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void salesPerDayDrillDownToTicketsAndOneTicket() {
		WR_PosSales a = open(WR_PosSales.class);
		ListView lv = rows(dv(a), R.id.listView, 1);
		// There is one day row. 12.0 is the 5 cash plus 7 bank, which is also 13 of goods less the
		// 1 off. tv_topleft1 counts the two tickets.
		assertEquals("12.0", text(lv, 0, R.id.tv2));
		assertEquals("2", ((TextView) dv(a).findViewById(R.id.tv_topleft1)).getText().toString());
		WR_PosSales_Detail d = Robolectric.buildActivity(WR_PosSales_Detail.class, drill(a, lv, 0)).setup().get();
		ListView bills = rows(dv(d), R.id.listView, 2);
		// The walk-in ticket has an empty VIPID and shows 散客, while the card ticket shows the card
		// code.
		assertEquals("散客", text(bills, 0, R.id.tv2));
		assertEquals("V001", text(bills, 1, R.id.tv2));
		WR_PosSales_Bill_Detail b = Robolectric.buildActivity(WR_PosSales_Bill_Detail.class, drill(d, bills, 1)).setup().get();
		TextView total = (TextView) b.findViewById(R.id.tv_TOTALMONEY);
		waitFor(() -> total.getText().length() > 0);
		// Ticket two totals 4.0 + 3.0 = 7.0 over two goods lines.
		assertEquals("7.0", total.getText().toString());
		assertEquals(2, ((LinearLayout) b.findViewById(R.id.listLinear)).getChildCount());
		// The first menu call opens the filter. After the card is picked, the second call reruns
		// the query, which keeps only ticket two, so the day row drops to 7.0.
		menu(a);
		dv(a).findViewById(R.id.VipCode_ll).performClick();
		V_HYInfoBean member = new V_HYInfoBean();
		member.ID = card;
		member.CODE = "V001";
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("HYInfoBean", member));
		menu(a);
		waitFor(() -> "7.0".equals(text(lv, 0, R.id.tv2)));
	}

	@Test
	public void rankingByGoodsAndTypeWithDetail() {
		WR_GoodSale_Ranking a = open(WR_GoodSale_Ranking.class);
		ListView lv = rows(dv(a), R.id.listView, 2);
		assertEquals("可乐", text(lv, 0, R.id.tv1));
		// 可乐 sold 2 + 1 = 3 over both tickets, ahead of 雪碧's 1. Its detail lists those two
		// tickets.
		assertEquals("3.0", text(lv, 0, R.id.tv5));
		WR_GoodSale_Ranking_Detail d = Robolectric.buildActivity(WR_GoodSale_Ranking_Detail.class, drill(a, lv, 0)).setup().get();
		rows(dv(d), R.id.listView, 2);
		// rd3 groups by type, and both goods are 饮料, so there is one row.
		a.findViewById(R.id.rd3).performClick();
		assertEquals("饮料", text(rows(dv(a), R.id.listView, 1), 0, R.id.tv1));
	}

	@Test
	public void analyseByGoodsAndCategory() {
		WR_SaleAnalyse a = open(WR_SaleAnalyse.class);
		ListView lv = rows(dv(a), R.id.listView, 2);
		// For 可乐, 2 × 3.0 + 1 × 3.0 = 9.0. By category the quantity is 3 + 1 = 4.0.
		assertEquals("9.0", text(lv, 0, R.id.tv_MONEY));
		a.findViewById(R.id.rd3).performClick();
		assertEquals("4.0", text(rows(dv(a), R.id.listView, 1), 0, R.id.tv_QTY1));
	}

	@Test
	public void profitIsSaleLessCost() {
		WR_SaleProfitAnalyse a = open(WR_SaleProfitAnalyse.class);
		ListView lv = rows(dv(a), R.id.listView, 1);
		// Cost is 3 可乐 × 2.0 + 1 雪碧 × 2.5 = 8.5, and 12.0 − 8.5 = 3.5. Per goods, 可乐 earns 9.0 −
		// 6.0 = 3.0.
		assertEquals("12.0", text(lv, 0, R.id.tv_yskMoney));
		assertEquals("3.5", text(lv, 0, R.id.tv_GainMoney));
		a.findViewById(R.id.rd3).performClick();
		assertEquals("3.0", text(rows(dv(a), R.id.listView, 2), 0, R.id.tv_GainMoney2));
	}

	@Test
	public void switchingSummaryWithRefusedDatesKeepsNoRowsOfTheOtherSummary() {
		WR_SaleAnalyse a = open(WR_SaleAnalyse.class);
		rows(dv(a), R.id.listView, 2);
		// A begin date after the end date makes the rd3 switch refused with a toast. The list must
		// then show no rows rather than rows left from the previous summary.
		a.screening.BeginDate_tv.setText("2099-01-01");
		a.findViewById(R.id.rd3).performClick();
		toast("起始日期不能超过截至日期！");
		rows(dv(a), R.id.listView, 0);
		WR_SaleProfitAnalyse p = open(WR_SaleProfitAnalyse.class);
		rows(dv(p), R.id.listView, 1);
		p.screening.BeginDate_tv.setText("2099-01-01");
		p.findViewById(R.id.rd3).performClick();
		toast("起始日期不能超过截至日期！");
		rows(dv(p), R.id.listView, 0);
	}

	@Test
	public void staffPerformanceInTotalAndByGoods() {
		R_Staff_Perform a = open(R_Staff_Perform.class);
		ListView lv = rows(dv(a), R.id.listView, 1);
		// Both tickets name 小王 as first salesperson and leave the second empty, so there is one
		// row of 12.0.
		assertEquals("小王(E01)", text(lv, 0, R.id.EMPNAME_tv));
		assertEquals("()", text(lv, 0, R.id.EMPNAME_tv2)); // no second salesperson
		assertEquals("12.0", text(lv, 0, R.id.FMONEY_tv));
		// By goods, the same salesperson gives one row per goods, two in all.
		a.findViewById(R.id.rd3).performClick();
		rows(dv(a), R.id.listView, 2);
	}

	@Test
	public void switchingTheStaffReportTypeWithARefusedRangeDropsOldRows() {
		R_Staff_Perform a = open(R_Staff_Perform.class);
		ListView lv = rows(dv(a), R.id.listView, 1);
		a.screening.BeginDate_tv.setText("2099-01-01");
		a.findViewById(R.id.rd3).performClick();
		// These are checked without waiting, so the toast and the emptied list must already follow
		// from the click itself.
		assertEquals("起始日期不能超过截至日期！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getAdapter().getCount() - lv.getFooterViewsCount());
	}

	@Test
	public void dailyComparisonAndTurnoverCharts() {
		// A purchase of 10 可乐 at 2.0 today, alongside the two tickets.
		bill("purchase", shopId, goodsId, 10, 2, today());
		DailyChart d = open(DailyChart.class);
		ListView lv = rows(dv(d), R.id.listView, 1);
		// The daily chart shows 12.0 of sales and 2 tickets, and tv20 shows the 10 purchased.
		assertEquals("12.0", text(lv, 0, R.id.tv3));
		assertEquals("2", text(lv, 0, R.id.tv6));
		assertEquals("10", text(lv, 0, R.id.tv20));
		ContrastChart c = open(ContrastChart.class);
		lv = rows(dv(c), R.id.listView, 2);
		assertEquals("30.0", text(lv, 0, R.id.tv2));
		WR_TurnoverCheckChart t = open(WR_TurnoverCheckChart.class);
		lv = rows(dv(t), R.id.listView, 1);
		// Turnover splits the 12.0 into ticket one's 5.0 cash and ticket two's 7.0 bank.
		assertEquals("现金:5.0", text(lv, 0, R.id.tv4));
		assertEquals("银行卡:7.0", text(lv, 0, R.id.tv5));
		assertEquals("合计:12.0", text(lv, 0, R.id.tv9));
	}
}
