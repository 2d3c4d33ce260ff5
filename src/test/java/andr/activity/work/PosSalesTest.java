/*
 * Exercises the POS sale screen and the screens around it against the in-process server. @Before
 * seeds, for the signed-in company: a stocked goods item (10 on hand, price 10); an unstocked one
 * with price 8 and member price 6; a card type with discount 0.8; and a member card in status 0
 * holding 100. Helpers build PosSales, feed it a member or staff through callOnActivityResult,
 * scan barcodes through the scan result and its quantity dialog, and fill the pay fields. Tests
 * then wait for the screen to finish and check the sale row, stock, card balance and points, with
 * stock() reading the seeded goods' STOCKQTY and sale() the first stored sale.
 */
package andr.activity.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.activity.MyApplication;
import andr.activity.more.PrinterActivity;
import andr.activity.vip.CountActivity;
import andr.activity.vip.YuyueOrderList1;
import andr.bean.B_StaffBean;
import andr.bean.V_HYInfoBean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.example.bluetoothprinter.BlueToothService;
import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** POS sales: walk-in and member sales, count cards, appointments, history/edit/delete, printing. */
@RunWith(RobolectricTestRunner.class)
public class PosSalesTest extends ServerTest {

	/**
	 * The signed-in application; the printer tests replace its mBTService.
	 */
	MyApplication app;
	Object company;
	String shopId, goodsId;
	Map<String, Object> card, type;

	@Before
	public void data() {
		app = signIn();
		company = server.store.table("companies").get(0).get("ID");
		// The first shop, which owns the seeded stock row.
		shopId = (String) server.store.table("shops").get(0).get("ID");
		goodsId = (String) server.store.insert("goods", "COMPANYID", company, "CODE", "G01", "NAME", "洗发水",
				"BARCODE", "690001", "PRICE", 10.0, "PURPRICE", 6.0, "STATUS", 1).get("ID");
		server.store.insert("stock", "SHOPID", shopId, "GOODSID", goodsId, "STOCKQTY", 10.0);
		server.store.insert("goods", "COMPANYID", company, "CODE", "G02", "NAME", "护发素", "BARCODE", "690002",
				"PRICE", 8.0, "VIPPRICE", 6.0, "PRICETYPE", 1, "STATUS", 1);
		type = server.store.insert("cardtypes", "COMPANYID", company, "NAME", "金卡", "TYPEID", "0", "DISCOUNT", 0.8, "INTEGRAL", 1.0);
		card = server.store.insert("cards", "COMPANYID", company, "CODE", "V001", "NAME", "张三", "LEVELID", type.get("ID"),
				"LEVELNAME", "金卡", "TYPEID", "0", "STATUS", 0, "DISCOUNT", 0.8, "MONEY", 100.0, "INTEGRAL", 0.0,
				"ISPAYPASSWORD", false);
	}

	double stock() {
		// Only G01 has a stock row, so stock changes are tracked on that goods alone.
		return ((Number) server.store.first("stock", r -> r.get("GOODSID").equals(goodsId)).get("STOCKQTY")).doubleValue();
	}

	PosSales open() {
		return Robolectric.buildActivity(PosSales.class).setup().get();
	}

	void member(PosSales a) {
		V_HYInfoBean hy = new V_HYInfoBean();
		// The card row becomes the bean through its JSON text, so any field put on card before
		// this call, such as STATUS or COUNTS, reaches the screen.
		hy.init(new JSONObject(card).toString());
		// Delivers the member as the result for request 12349 with the HYInfoBean extra, the way a
		// member pick returns to PosSales.
		shadowOf(a).callOnActivityResult(12349, Activity.RESULT_OK, new Intent().putExtra("HYInfoBean", hy));
	}

	void scan(PosSales a, String qty) {
		scan(a, "690001", qty);
	}

	/** Scans the barcode through the scanner stand-in and keeps qty in the scan dialog. */
	void scan(PosSales a, String barcode, String qty) {
		a.findViewById(R.id.iv_scanqcodes1).performClick();
		// The scanner screen is not run; its started Intent is answered at once with the barcode
		// in the result extra.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", barcode));
		// The goods lookup is asynchronous, so the test waits for the quantity dialog by its edt2
		// field rather than for any dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edt2) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edt2)).setText(qty);
		// btn2 confirms the dialog and adds the line with that quantity.
		d.findViewById(R.id.btn2).performClick();
	}

	Map<String, Object> sale() {
		return server.store.table("sales").get(0);
	}

	/** Walk-in sale of 2 plus one member-priced goods with the money given (cash, bank) and three salespeople, submitted. */
	PosSales walkIn(String cash, String bank) {
		PosSales a = open();
		// Line one is 2 of G01 at 10 and line two is 1 of G02, for a total of 28.
		scan(a, "2");
		scan(a, "690002", "1");
		ArrayList<B_StaffBean> staff = new ArrayList<>();
		for (String n : new String[] { "李四", "王五", "赵六" }) {
			B_StaffBean s = new B_StaffBean();
			s.ID = (String) server.store.insert("staff", "COMPANYID", company, "NAME", n).get("ID");
			s.NAME = n;
			staff.add(s);
		}
		// Request 11 returns a List of staff that fills the salesperson slots; the third one is
		// checked as SALEEMPID3.
		shadowOf(a).callOnActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("List", staff));
		// btn_1 is clicked before the pay fields are filled, and btn_sure submits the payment.
		a.findViewById(R.id.btn_1).performClick();
		type(a, R.id.edt_PayMoney, cash);
		type(a, R.id.edt_BankPayMoney, bank);
		a.findViewById(R.id.btn_sure).performClick();
		return a;
	}

	@Test
	public void walkInSaleWithSplitPaymentAndSalespeople() {
		// 23 in cash plus 5 by bank covers the 28 exactly. Stock drops from 10 to 8, and with no
		// member the sale's VIPID is empty.
		PosSales a = walkIn("23", "5");
		waitFor(a::isFinishing);
		assertEquals("付款成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(8, stock(), 0.001);
		assertEquals(28.0, sale().get("MONEY")); // 10 × 2, plus the list price 8: no member, no member price
		assertEquals(23.0, sale().get("PAYMONEY"));
		assertEquals(5.0, sale().get("BANKPAYMONEY"));
		assertEquals("", sale().get("VIPID"));
		assertEquals(server.store.table("staff").get(2).get("ID"), sale().get("SALEEMPID3"));
	}

	@Test
	public void salespersonFromTheSecondPickerIsSaved() {
		PosSales a = open();
		scan(a, "1");
		B_StaffBean s = new B_StaffBean();
		s.ID = (String) server.store.insert("staff", "COMPANYID", company, "NAME", "李四").get("ID");
		s.NAME = "李四";
		// Request 22 returns a single StaffBean, which is saved as SALEEMPID2.
		shadowOf(a).callOnActivityResult(22, Activity.RESULT_OK, new Intent().putExtra("StaffBean", s));
		a.findViewById(R.id.btn_1).performClick();
		type(a, R.id.edt_PayMoney, "10");
		a.findViewById(R.id.btn_sure).performClick();
		waitFor(a::isFinishing);
		assertEquals(s.ID, sale().get("SALEEMPID2"));
	}

	@Test
	public void underpaidIsRefused() {
		// 15 against a 28 total is refused before anything is sent: the screen stays open and no
		// sale is stored.
		PosSales a = walkIn("15", "");
		assertEquals("付款金额不足!", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(server.store.table("sales").isEmpty());
	}

	@Test
	public void memberSaleTakesCardShareAndAddsPoints() {
		PosSales a = open();
		member(a);
		scan(a, "1");
		scan(a, "690002", "1");
		a.findViewById(R.id.btn_1).performClick();
		// The total is 10 × 0.8 = 8 plus member price 6, making 14. Taking 1 off leaves 13, paid
		// as 5 from the card and 8 in cash.
		type(a, R.id.edt_FavorMoney, "1");
		type(a, R.id.edt_VipPayMoney, "5");
		type(a, R.id.edt_PayMoney, "8");
		a.findViewById(R.id.btn_sure).performClick();
		waitFor(a::isFinishing);
		// The balance falls from 100 by the 5 taken from the card, and 13 points are added, equal
		// to the 13 paid.
		assertEquals(95.0, card.get("MONEY"));
		assertEquals(13.0, card.get("INTEGRAL"));
		assertEquals(card.get("ID"), sale().get("VIPID"));
		assertEquals(14.0, sale().get("MONEY")); // 10 × 0.8 discounted, plus the member price 6
	}

	@Test
	public void memberWhoseCardIsNotNormalIsRefused() {
		// With status 2, the member pick is refused with a toast and mHYInfo stays null, so the
		// sale remains walk-in.
		card.put("STATUS", 2);
		PosSales a = open();
		member(a);
		assertEquals("改会员卡号已挂失", ShadowToast.getTextOfLatestToast());
		assertNull(a.mHYInfo);
	}

	@Test
	public void countCardIsSettledFromItsCounts() {
		// TYPEID 1 makes this a count card. Its COUNTS list holds 3 uses of G01 at 10 in a mutable
		// map, so the server's deduction shows up in count.
		card.put("TYPEID", "1");
		Map<String, Object> count = new LinkedHashMap<>(Map.of("GOODSID", goodsId, "NAME", "洗发水", "PRICE", 10.0, "QTY", 3.0));
		card.put("COUNTS", new ArrayList<>(List.of(count)));
		PosSales a = open();
		member(a);
		// tv_add opens CountActivity to choose the counted goods; checking row 0 and confirming
		// sends it back to the sale.
		a.findViewById(R.id.tv_add).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		CountActivity c = Robolectric.buildActivity(CountActivity.class, pick).setup().get();
		// CountActivity's ListView is the first child of the content view, so it is found by
		// position.
		ListView lv = (ListView) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> lv.getAdapter() != null);
		lv.setItemChecked(0, true);
		c.onOptionsItemSelected(new ActionMenuItem(c, 0, R.id.menu_0, 0, 0, "确定"));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		a.findViewById(R.id.btn_1).performClick();
		// No pay money is filled. The count line is settled from the card's counts, taking QTY
		// from 3 to 2 and stock from 10 to 9.
		a.findViewById(R.id.btn_sure).performClick();
		waitFor(a::isFinishing);
		assertEquals(2.0, count.get("QTY"));
		assertEquals(9, stock(), 0.001);
	}

	@Test
	public void bookedAppointmentIsSettled() {
		// The appointment line has Qty 2 at 10, so the settled sale shows a total quantity of 2.0
		// and needs 20.
		Map<String, Object> line = Map.of("GOODSID", goodsId, "NAME", "洗发水", "CODE", "G01", "PRICE", 10.0, "PayPrice", 10.0, "Qty", 2.0);
		Map<String, Object> appt = server.store.insert("appointments", "COMPANYID", company, "SHOPID", shopId, "BILLNO", "YY001",
				"VIPID", card.get("ID"), "SERVICETIME", System.currentTimeMillis(), "STATUS", 0, "lines", List.of(line));
		PosSales a = open();
		a.findViewById(R.id.tv_yyxf).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		YuyueOrderList1 y = Robolectric.buildActivity(YuyueOrderList1.class, pick).setup().get();
		ListView lv = (ListView) y.findViewById(R.id.orders_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// A null view is enough here, because the order list picks by position.
		lv.performItemClick(null, 0, 0);
		y.findViewById(R.id.so_right_btn).performClick();
		waitFor(y::isFinishing);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(y).getResultIntent());
		assertEquals("2.0", ((TextView) a.findViewById(R.id.tv_TotalQty)).getText().toString());
		a.findViewById(R.id.btn_1).performClick();
		type(a, R.id.edt_PayMoney, "20");
		a.findViewById(R.id.btn_sure).performClick();
		waitFor(a::isFinishing);
		// The sale and the appointment point at each other: SERVEBILLID on the sale and SALEBILLID
		// on the appointment.
		assertEquals(appt.get("ID"), sale().get("SERVEBILLID"));
		assertEquals(sale().get("ID"), appt.get("SALEBILLID"));
	}

	/** Rings up a walk-in sale and opens its ticket from the history. */
	PosSales_Edit openTicket() {
		// The ticket is paid 28 in cash, the full walk-in total.
		waitFor(walkIn("28", "")::isFinishing);
		PosSales_History h = Robolectric.buildActivity(PosSales_History.class).setup().get();
		ListView lv = (ListView) h.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter() != null);
		// The history's first item is the sale just made, matched by BILLNO.
		assertEquals(sale().get("BILLNO"), ((PosSales_History.DataArr) lv.getAdapter().getItem(0)).BILLNO);
		shadowOf(lv).performItemClick(0);
		PosSales_Edit e = Robolectric.buildActivity(PosSales_Edit.class, shadowOf(h).getNextStartedActivity()).setup().get();
		// Master is filled once the ticket's reply arrives, and the edit screen is used only after
		// that.
		waitFor(() -> e.Master != null);
		return e;
	}

	@Test
	public void ticketFromHistoryIsEditedAndSaved() {
		PosSales_Edit e = openTicket();
		e.findViewById(R.id.btn_1).performClick();
		// 26 in cash and 2 by bank again make 28. Stock stays at 8, so the edit does not take the
		// goods a second time.
		type(e, R.id.edt_PayMoney, "26");
		type(e, R.id.edt_BankPayMoney, "2");
		e.findViewById(R.id.btn_sure).performClick();
		waitFor(e::isFinishing);
		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(26.0, sale().get("PAYMONEY"));
		assertEquals(2.0, sale().get("BANKPAYMONEY"));
		assertEquals(8, stock(), 0.001);
	}

	@Test
	public void ticketFromHistoryIsDeleted() {
		PosSales_Edit e = openTicket();
		// btn_2 asks for confirmation. Deleting returns the 2 sold, bringing stock back to 10.
		e.findViewById(R.id.btn_2).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(e::isFinishing);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.table("sales").isEmpty());
		assertEquals(10, stock(), 0.001);
	}

	@Test
	public void printWithoutPrinterOpensPrinterSetup() {
		PosSales a = open();
		CheckBox print = (CheckBox) a.findViewById(R.id.cb_isPrint);
		// With no connected printer, ticking print opens PrinterActivity and leaves the box
		// unticked.
		print.performClick();
		assertEquals(PrinterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(print.isChecked());
	}

	@Test
	public void printerSetupTurnsBluetoothOnAndScans() {
		PrinterActivity p = Robolectric.buildActivity(PrinterActivity.class).setup().get();
		// btn1 turns Bluetooth on, which is checked through IsOpen. btn3 starts a scan, and its
		// end is awaited by its toast.
		p.findViewById(R.id.btn1).performClick();
		assertTrue(app.mBTService.IsOpen());
		p.findViewById(R.id.btn3).performClick();
		waitFor(() -> "扫描完毕!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ticketIsPrintedWhenPrinterIsConnected() {
		// A fresh service set to state 3 counts as connected here, and what it prints is gathered
		// in printed for the asserts.
		app.mBTService = new BlueToothService(app, null);
		app.mBTService.state = 3;
		PosSales a = open();
		scan(a, "1");
		a.findViewById(R.id.btn_1).performClick();
		((CheckBox) a.findViewById(R.id.cb_isPrint)).setChecked(true);
		type(a, R.id.edt_PayMoney, "10");
		a.findViewById(R.id.btn_sure).performClick();
		waitFor(a::isFinishing);
		String printed = app.mBTService.printed.toString();
		assertTrue(printed.contains("消费小票"));
		// The printout carries the ticket heading and the stored BILLNO of the sale.
		assertTrue(printed.contains("单号：" + sale().get("BILLNO")));
	}
}
