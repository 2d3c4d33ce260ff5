/*
 * Checks the member report screens against card, card operation, sale and appointment rows staged
 * in server.store. Two cards opened today are created before each test, and op() adds card
 * operations in the shape the card screens store them, moving the card balance for top-ups and
 * adjustments so later balance queries agree. Each test opens a report, reads its summary rows and
 * header totals, then often opens a detail screen from the intent drill() returns for a row, or
 * narrows the query through the filter menu with pickMember() or a shop result.
 */
package andr.activity.report;

import static andr.activity.report.SalesReportTest.drill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.activity.MyApplication;
import andr.activity.more.PrinterActivity;
import andr.bean.B_ShopBean;
import andr.bean.V_HYInfoBean;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bluetoothprinter.BlueToothService;
import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Member reports over two stored-value cards opened today: V001 张三 (100 cash) and V002 李四 (50 bank card). */
@RunWith(RobolectricTestRunner.class)
public class MemberReportTest extends ReportTest {

	/**
	 * IDs of the two cards, V001 and V002.
	 */
	String a, b;

	@Before
	public void cards() {
		a = card("V001", "张三", 100, 1);
		b = card("V002", "李四", 50, 2);
	}

	/**
	 * Returns the generated ID; the card starts with MONEY 0 and records the opening payment as
	 * SALEMONEY with its PAYTYPE, so the opening report totals 100 + 50 = 150.
	 */
	String card(String code, String name, double paid, int payType) {
		return (String) server.store.insert("cards", "COMPANYID", company, "SHOPID", shopId, "CODE", code, "NAME", name, "LEVELID", "L1",
				"LEVELNAME", "金卡", "TYPEID", "0", "MONEY", 0.0, "SALEMONEY", paid, "PAYTYPE", payType, "INTEGRAL", 0.0, "STATUS", 0,
				"SEX", 0, "MOBILENO", "138" + code, "CREATEDATE", today()).get("ID");
	}

	/** A card operation as the card screens store it (header of the stand-in's CardOpHandlers); money ops move the balance. */
	void op(String type, String card, Object... kv) {
		// The card is read first so the op can copy its CODE and have its balance moved.
		Map<String, Object> c = server.store.byId("cards", card);
		Map<String, Object> o = server.store.insert("cardops", "TYPE", type, "COMPANYID", company, "CARDID", card, "CARDCODE", c.get("CODE"),
				"SHOPID", shopId, "WRITER", "", "BILLDATE", today(), "REMARK", "");
		// Pairs are applied after the header, so a key given in kv replaces the header value; kv
		// must have an even length.
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		// addmoney credits top-up plus gift (100 + 10 = 110), adjust credits MONEY, and any other
		// type leaves the balance; the casts need those keys present as doubles or unboxing fails.
		double in = type.equals("addmoney") ? (double) o.get("ADDMONEY") + (double) o.get("GIFTMONEY") : type.equals("adjust") ? (double) o.get("MONEY") : 0;
		c.put("MONEY", (double) c.get("MONEY") + in);
	}

	/**
	 * A minimal picker result: ID and CODE select the member, while NAME is 张三 whatever card is
	 * given.
	 */
	static V_HYInfoBean member(String id, String code) {
		V_HYInfoBean m = new V_HYInfoBean();
		m.ID = id;
		m.CODE = code;
		m.NAME = "张三";
		return m;
	}

	/** Opens the filter, answers the member picker the VipCode row starts, and runs the query. */
	static void pickMember(Activity r, String id, String code) {
		menu((com.actionbarsherlock.app.SherlockActivity) r);
		dv(r).findViewById(R.id.VipCode_ll).performClick();
		// Answers the intent the VipCode row started, with the bean under HYInfoBean.
		shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("HYInfoBean", member(id, code)));
		menu((com.actionbarsherlock.app.SherlockActivity) r);
	}

	@Test
	public void openingPerDayDrillsDownToTheCards() {
		VR_HYCard_Open r = open(VR_HYCard_Open.class);
		ListView lv = rows(dv(r), R.id.listView, 1);
		// One day row: two cards opened for 150.0 in all, matching the header total.
		assertEquals("2", text(lv, 0, R.id.tv2));
		assertEquals("150.0", text(lv, 0, R.id.tv3));
		assertEquals("150.0", text(r, R.id.tv_topright1));
		VR_HYCard_Open_Detail d = Robolectric.buildActivity(VR_HYCard_Open_Detail.class, drill(r, lv, 0)).setup().get();
		// The detail lists both cards, 李四 second.
		assertEquals("李四", text(rows(dv(d), R.id.listView, 2), 1, R.id.tv2));
	}

	@Test
	public void aFilterEndingBeforeItBeginsIsRefused() {
		VR_HYCard_Open r = open(VR_HYCard_Open.class);
		rows(dv(r), R.id.listView, 1);
		menu(r);
		// A start date later than the end date triggers the refusal on the second menu press.
		r.screening.BeginDate_tv.setText("2099-01-01");
		menu(r);
		assertEquals("起始日期不能超过截至日期！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void topUpsPerDayDetailRankingAndDaily() {
		// V001 pays 100 in cash with a 10 gift; V002 pays 50 by bank card.
		op("addmoney", a, "ADDMONEY", 100.0, "GIFTMONEY", 10.0, "PAYMONEY", 100.0, "BANKPAYMONEY", 0.0, "CREDITPAYMONEY", 0.0);
		op("addmoney", b, "ADDMONEY", 50.0, "GIFTMONEY", 0.0, "PAYMONEY", 0.0, "BANKPAYMONEY", 50.0, "CREDITPAYMONEY", 0.0);
		VR_HYCard_AddMoney r = open(VR_HYCard_AddMoney.class);
		ListView lv = rows(dv(r), R.id.listView, 1);
		assertEquals("2", text(lv, 0, R.id.tv2));
		// The bank column shows 50.0 and the column with gift 160.0 (100 + 10 + 50), while the
		// header's 150.0 counts only the money paid in.
		assertEquals("50.0", text(lv, 0, R.id.tv4));
		assertEquals("160.0", text(lv, 0, R.id.tv6));
		assertEquals("150.0", text(r, R.id.tv_topright1));
		VR_HYCard_AddMoney_Detail d = Robolectric.buildActivity(VR_HYCard_AddMoney_Detail.class, drill(r, lv, 0)).setup().get();
		// The detail's gift column shows 10.0 on the first card row.
		assertEquals("10.0", text(rows(dv(d), R.id.listView, 2), 0, R.id.tv8));
		r.findViewById(R.id.rd3).performClick();
		// rd3 regroups the rows; the wait is for the first label to change to seven characters,
		// after which the detail is opened again from the regrouped row.
		waitFor(() -> text(lv, 0, R.id.tv1).length() == 7);
		rows(dv(Robolectric.buildActivity(VR_HYCard_AddMoney_Detail.class, drill(r, lv, 0)).setup().get()), R.id.listView, 2);
		// Filtering by V002 leaves only its 50.0.
		pickMember(r, b, "V002");
		waitFor(() -> "50.0".equals(text(lv, 0, R.id.tv6)));
		VR_HYCard_AddMoney_Ranking k = open(VR_HYCard_AddMoney_Ranking.class);
		ListView ranks = rows(dv(k), R.id.listView, 2);
		// The ranking puts V001 first on its 100.0.
		assertEquals("V001", text(ranks, 0, R.id.tv1));
		assertEquals("100.0", text(ranks, 0, R.id.tv6));
		VR_HYRecharge_Daily y = open(VR_HYRecharge_Daily.class);
		ListView days = rows(dv(y), R.id.listView, 1);
		// The daily recharge row counts both top-ups and shows 160 with no decimals.
		assertEquals("2", text(days, 0, R.id.tv6));
		assertEquals("160", text(days, 0, R.id.tv7));
	}

	@Test
	public void balanceAndPointAdjustments() {
		// BILLTYPE 0 raises V001's balance by 20.0; BILLTYPE 1 changes V002's points by 5.0, and
		// with MONEY 0.0 op leaves its balance as it was.
		op("adjust", a, "BILLTYPE", 0, "MONEY", 20.0, "INTEGRAL", 0.0, "OLDMONEY", 0.0);
		op("adjust", b, "BILLTYPE", 1, "MONEY", 0.0, "INTEGRAL", 5.0, "OLDINTEGRAL", 0.0);
		VR_HYCard_Adjust r = open(VR_HYCard_Adjust.class);
		ListView lv = rows(dv(r), R.id.listView, 1);
		assertEquals("20.0", text(lv, 0, R.id.tv6));
		// rd3 lists each adjustment; the wait is for the points row of 李四.
		r.findViewById(R.id.rd3).performClick();
		rows(dv(r), R.id.listView, 1);
		waitFor(() -> "5.0".equals(text(lv, 0, R.id.tv8)));
		assertEquals("李四(V002)", text(lv, 0, R.id.tv3));
	}

	@Test
	public void lossesAndReplacementsPerDayWithDetail() {
		// One loss report on V001 and one card change from V002 to V009; neither moves a balance.
		op("guashi", a, "GUASHITYPE", 0);
		op("changecard", b, "OLDCODE", "V002", "NEWCODE", "V009");
		VR_HYCard_GuaShi g = open(VR_HYCard_GuaShi.class);
		ListView lv = rows(dv(g), R.id.listView, 1);
		assertEquals("1", text(lv, 0, R.id.tv3));
		VR_HYCard_GuaShi_Detail gd = Robolectric.buildActivity(VR_HYCard_GuaShi_Detail.class, drill(g, lv, 0)).setup().get();
		assertEquals("V001", text(rows(dv(gd), R.id.listView, 1), 0, R.id.tv5));
		VR_HYCard_Up u = open(VR_HYCard_Up.class);
		lv = rows(dv(u), R.id.listView, 1);
		assertEquals("1", text(lv, 0, R.id.tv3));
		VR_HYCard_Up_Detail ud = Robolectric.buildActivity(VR_HYCard_Up_Detail.class, drill(u, lv, 0)).setup().get();
		assertEquals("V009", text(rows(dv(ud), R.id.listView, 1), 0, R.id.tv8));
	}

	@Test
	public void consumptionRankingLoyaltyAndMembersShare() {
		// A member ticket of 1 × 3.0 + 2 × 3.0 = 9 and an anonymous one of 3, so members hold 9 of
		// the 12 sold, shown as 75.0%.
		ticket(a, "", 0, 9, 0, goodsId, 1, 3.0, goods2Id, 2, 3.0);
		ticket("", "", 0, 3, 0, goodsId, 1, 3.0);
		VR_HYConsume_Ranking r = open(VR_HYConsume_Ranking.class);
		ListView lv = rows(dv(r), R.id.listView, 1);
		assertEquals("张三(V001)", text(lv, 0, R.id.tv1));
		assertEquals("9.0", text(lv, 0, R.id.tv6));
		assertEquals("1.0", text(r, R.id.tv_left));
		VR_HYConsume_Ranking_Detail d = Robolectric.buildActivity(VR_HYConsume_Ranking_Detail.class, drill(r, lv, 0)).setup().get();
		// The detail's second line is the second goods, 雪碧.
		assertEquals("雪碧", text(rows(dv(d), R.id.listView, 2), 1, R.id.tv2));
		ListView loyal = rows(dv(open(VR_HYCard_HyLoyalty.class)), R.id.listView, 2);
		assertEquals("1", text(loyal, 0, R.id.CurrPayCount));
		assertEquals("9.0", text(loyal, 0, R.id.TOTALPAYMONEY));
		ListView share = rows(dv(open(VR_HYCard_HyAffect.class)), R.id.listView, 1);
		assertEquals("12.0", text(share, 0, R.id.SALEMONEY));
		assertEquals("75.0%", text(share, 0, R.id.VIPSALERATE));
	}

	@Test
	public void giftExchangesFilteredByMember() {
		// V001 exchanges 2 × 10 = 20 points for 可乐, V002 10 points for one 雪碧.
		op("exchange", a, "INTEGRAL", 20.0, "lines", List.of(Map.of("GOODSID", goodsId, "NAME", "可乐", "GIFTINTEGRAL", 10.0, "QTY", 2.0)));
		op("exchange", b, "INTEGRAL", 10.0, "lines", List.of(Map.of("GOODSID", goods2Id, "NAME", "雪碧", "GIFTINTEGRAL", 10.0, "QTY", 1.0)));
		VR_ExchangeGifts r = open(VR_ExchangeGifts.class);
		ListView lv = rows(dv(r), R.id.listView, 2);
		assertEquals("20.0", text(lv, 0, R.id.tv8));
		pickMember(r, b, "V002");
		// After filtering to V002 only its 雪碧 line remains; the footers are subtracted because the
		// adapter count includes them.
		waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 1 && "雪碧".equals(text(lv, 0, R.id.tv5)));
	}

	@Test
	public void balanceAndPointQueriesPageSearchAndShowAMember() {
		op("addmoney", a, "ADDMONEY", 100.0, "GIFTMONEY", 10.0, "PAYMONEY", 100.0, "BANKPAYMONEY", 0.0, "CREDITPAYMONEY", 0.0);
		// Nineteen more cards, V010 to V028, make 21 in all, one more than the first page of 20;
		// more() brings in the last.
		for (int i = 10; i < 29; i++) {
			card("V0" + i, "会员" + i, 0, 1);
		}
		VR_QueryBalance q = open(VR_QueryBalance.class);
		ListView lv = rows(dv(q), R.id.listView, 20);
		more(lv);
		rows(dv(q), R.id.listView, 21);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Clicking the first row fills the menu view with that card's balance, 110.0 after the
		// top-up with gift.
		assertEquals("110.0", ((TextView) q.menuView.findViewById(R.id.MONEY_tv)).getText().toString());
		assertEquals("正常", text(rows(dv(open(VR_QueryIntegral.class)), R.id.listView, 20), 0, R.id.tv3));
		VR_QueryIntegralBalance ib = open(VR_QueryIntegralBalance.class);
		ListView found = rows(dv(ib), R.id.listView, 20);
		((EditText) dv(ib).findViewById(R.id.edt_Search)).setText("李四");
		dv(ib).findViewById(R.id.btn_Search).performClick();
		waitFor(() -> found.getAdapter().getCount() - found.getFooterViewsCount() == 1);
		assertEquals("李四(V002)", text(found, 0, R.id.ckjf_VIPNAME_tv));
	}

	@Test
	public void memberStatementListsMovementsAndPrints() throws Exception {
		op("addmoney", a, "ADDMONEY", 100.0, "GIFTMONEY", 0.0, "PAYMONEY", 100.0, "BANKPAYMONEY", 0.0, "CREDITPAYMONEY", 0.0);
		String t = ticket(a, "", 0, 0, 0, goodsId, 2, 3.0);
		// The sale's card payment and the card balance are set by hand: 6.0 paid by card leaves
		// 100 − 6 = 94.
		server.store.byId("sales", t).put("VIPPAYMONEY", 6.0);
		server.store.byId("cards", a).put("MONEY", 94.0);
		VR_VIPDuiZhang r = Robolectric.buildActivity(VR_VIPDuiZhang.class).setup().get();
		r.findViewById(R.id.vdz_VIPCODE_tv).performClick();
		shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("hyiBean", member(a, "V001")));
		ListView lv = rows(dv(r), R.id.tj_content_lv, 2);
		// The second statement line is the sale, −6.0, with a running balance of 94.00, and the
		// header shows the same figure.
		assertEquals("-6.0", text(lv, 1, R.id.hydz_MONEY_tv));
		assertEquals("94.00", text(lv, 1, R.id.hydz_TotalMoney_tv));
		assertEquals("94.00", text(r, R.id.vdz_CurrMoney_tv));
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The application's printer service is replaced so the test can read what gets printed.
		app.mBTService = new BlueToothService(app, null);
		app.mBTService.state = 3;
		r.findViewById(R.id.vdz_print_tv).performClick();
		Intent toPrinter = shadowOf(r).getNextStartedActivity();
		PrinterActivity p = Robolectric.buildActivity(PrinterActivity.class, toPrinter).setup().get();
		// mHandler is private, so reflection reaches it to post a state-change message that makes
		// the printer screen finish with RESULT_OK.
		java.lang.reflect.Field h = PrinterActivity.class.getDeclaredField("mHandler");
		h.setAccessible(true);
		((Handler) h.get(p)).obtainMessage(PrinterActivity.MESSAGE_STATE_CHANGE, 6, -1).sendToTarget();
		waitFor(() -> shadowOf(p).getResultCode() == Activity.RESULT_OK);
		// That result, handed back to the report, triggers the print, whose text must name the
		// member.
		shadowOf(r).receiveResult(toPrinter, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		assertTrue(app.mBTService.printed.toString().contains("会员：张三(V001)"));
		assertEquals("小票已打印！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appointmentsInTotalAndEachWithTheirGoods() {
		for (int i = 0; i < 2; i++) {
			List<Object> lines = new ArrayList<>(List.of(Map.of("GOODSID", goodsId, "NAME", "可乐", "CODE", "G01", "TYPENAME", "饮料",
					"PRICE", 3.0, "PayPrice", 3.0, "Qty", 2.0)));
			// Two appointments in the signed-in shop: YY0 for V001 with status 0 and YY1 for V002
			// with status -1; a third, YY2, sits in shop2 with no lines.
			server.store.insert("appointments", "COMPANYID", company, "SHOPID", shopId, "BILLNO", "YY" + i, "VIPID", i == 0 ? a : b,
					"SERVICEEMPID", "", "SERVICETIME", today(), "REMARK", "", "WRITER", "", "STATUS", i == 0 ? 0 : -1, "NOTICE", true, "lines", lines);
		}
		server.store.insert("appointments", "COMPANYID", company, "SHOPID", shop2Id, "BILLNO", "YY2", "VIPID", a, "SERVICEEMPID", "",
				"SERVICETIME", today(), "REMARK", "", "WRITER", "", "STATUS", 0, "NOTICE", true, "lines", List.of());
		VR_HyOrders r = open(VR_HyOrders.class);
		ListView lv = rows(dv(r), R.id.listView, 1);
		// The summary row counts two members.
		assertEquals("2", text(lv, 0, R.id.VIPCOUNT_tv));
		assertEquals("1", text(lv, 0, R.id.STATUS_1_tv));
		r.findViewById(R.id.rd3).performClick();
		waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 2);
		// The status -1 appointment shows as 已取消.
		assertEquals("已取消", text(lv, 1, R.id.STATUSTEXT_tv));
		VR_HyOrdersDetail d = Robolectric.buildActivity(VR_HyOrdersDetail.class, drill(r, lv, 0)).setup().get();
		assertEquals("2.0", text(rows(dv(d), R.id.listView, 1), 0, R.id.QTY_tv));
		// The first row's Type1 block is visible in the per-appointment view.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.Type1_ll).getVisibility());
		menu(r);
		B_ShopBean other = new B_ShopBean();
		other.SHOPID = shop2Id;
		// Choosing shop2 through a shop picker result and rerunning the query leaves only YY2.
		r.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("ShopBean", other));
		menu(r);
		waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 1);
		assertEquals("YY2", text(lv, 0, R.id.BILLNO_tv));
	}
}
