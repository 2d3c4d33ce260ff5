/*
 * Robolectric tests that record expense, revenue, shop and supplier documents through their
 * screens, then check what their lists and reports show. They read and write the tables of
 * `server.store` and build on the records `FinanceSteps` seeds before each test. `document` and
 * `shopBill` fill and save one document, much as a user would. Each test then reads the saved rows
 * back from list and report screens and re-opens one row to edit or delete it. It finishes by
 * asserting on the stored table.
 */
package andr.activity.financial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.activity.report.FR_PaymentDocument;
import andr.activity.report.FR_RevenueDocument;
import andr.activity.report.FR_ShopBack;
import andr.activity.report.FR_ShopFee;
import andr.activity.report.FR_SupplierFee;
import andr.activity.report.FR_SupplierPay;
import andr.bean.B_ShopBean;
import andr.bean.B_SupplierBean;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FinanceDocumentsTest extends FinanceSteps {

	/** An item row picked from the income/expense items, its amount typed, the rest filled and saved. */
	void document(Class<? extends Activity> addClass, int type, String item, String money) throws Exception {
		// One item of the given type is seeded, so the item picker has a row 0 to tap; the loop
		// below passes type 1 for the expense screens and 2 for the revenue ones.
		server.store.insert("bpitems", "COMPANYID", company, "CODE", "X01", "NAME", item, "CATEGORY", "日常", "TYPE", type, "ISSTOP", false);
		Activity add = start(addClass);
		// The add button starts the item list for a result; the captured intent is used to build
		// that list here, since Robolectric does not start it.
		add.findViewById(R.id.tv_add).performClick();
		Intent started = shadowOf(add).getNextStartedActivityForResult().intent;
		BalancePayment_List items = start(BalancePayment_List.class, started);
		tap(items, 0);
		// Tapping a row opens a dialog, and clicking its first entry is what marks the item
		// chosen, as in the reload test of the hub tests.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The picker's result goes back to the add screen, which turns the chosen item into a row
		// under `layoutItems`; that row is child 0 read next.
		shadowOf(add).receiveResult(started, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
		ViewGroup rows = (ViewGroup) add.findViewById(R.id.layoutItems);
		((TextView) rows.getChildAt(0).findViewById(R.id.et0)).setText(money);
		type(add, R.id.edt_Manualid, "D1");
		pick(add, R.id.ll_Acid, CapitalAccount_List.class, 0);
		pick(add, R.id.ll_Paymode, PayMode_List.class, 0);
		// The bill date picker is confirmed with the date it opens on.
		add.findViewById(R.id.ll_Billdate).performClick();
		confirm();
		// Request code 124 with a `StaffBean` extra fills in the handler, as `dateStaffAndSave`
		// does.
		answer(add, 124, "StaffBean", staffBean());
		// Saving here goes through `btn_1`, not the `menu_1` item that the other edit screens use.
		add.findViewById(R.id.btn_1).performClick();
		toast("新增成功！");
	}

	@Test
	public void expenseAndRevenueDocumentsKeepTheirItemRows() throws Exception {
		// Each row holds the add, list, edit and report screens, the item type and the item name.
		// The expense and revenue twins run the same steps.
		Object[][] twins = { { PaymentDocument_Add.class, PaymentDocument_List.class, PaymentDocument_Edit.class, FR_PaymentDocument.class, 1, "房租" },
				{ RevenueDocument_Add.class, RevenueDocument_List.class, RevenueDocument_Edit.class, FR_RevenueDocument.class, 2, "利息" } };
		for (Object[] t : twins) {
			document((Class<Activity>) t[0], (Integer) t[4], (String) t[5], "80");
			Activity list = start((Class<Activity>) t[1]);
			// The amount typed as "80" is listed as "80.0", next to the handler.
			assertEquals("80.0 张三", cells(row(list, 0), R.id.tv3, R.id.tv4));
			// The report row joins the item name, the manual id, the handler, account row 0 (现金),
			// the pay mode and the amount.
			assertEquals(t[5] + " D1 张三 现金 现金支付 80.0", cells(row(start((Class<Activity>) t[3]), 0), R.id.tv1, R.id.tv4,
					R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8));
			tap(list, 0);
			Activity edit = start((Class<Activity>) t[2], shadowOf(list).getNextStartedActivityForResult().intent);
			// The pay mode text appears only once the edit screen has loaded the document, so the
			// delete waits for the data.
			waitFor(() -> text(edit, R.id.tv_Paymode).equals("现金支付"));
			edit.findViewById(R.id.btn_2).performClick();
			confirm();
			toast("删除成功！");
			// Both twins store into `prdocs`, so the table must be empty again after each delete
			// for the second pass to start alike.
			assertTrue(server.store.table("prdocs").isEmpty());
		}
	}

	/** Shop, account, pay mode and amount filled; ShopFee also names its item. */
	void shopBill(Class<? extends Activity> c, String money) throws Exception {
		Activity edit = start(c);
		type(edit, R.id.edt_Manualid, "M1");
		B_ShopBean sb = new B_ShopBean();
		sb.SHOPID = (String) shop.get("ID");
		sb.SHOPNAME = "总店";
		// Request code 123 with a `ShopBean` extra sets the shop to the first shop row seeded by
		// `FinanceSteps`.
		answer(edit, 123, "ShopBean", sb);
		// Only the fee screen has an item name field to fill.
		if (c == ShopFee_Edit.class) {
			type(edit, R.id.edt_Itemname, "物流费");
		}
		pick(edit, R.id.ll_Acid, CapitalAccount_List.class, 0);
		pick(edit, R.id.ll_Paymode, PayMode_List.class, 0);
		type(edit, R.id.edt_Money, money);
		dateStaffAndSave(edit);
		toast("新增成功！");
	}

	@Test
	public void shopRefundsAndFeesMakeUpTheReceivables() throws Exception {
		shopBill(ShopBack_Edit.class, "300");
		shopBill(ShopFee_Edit.class, "20");
		assertEquals("总店 300.0 张三", cells(row(start(ShopBack_List.class), 0), R.id.tv2, R.id.tv3, R.id.tv4));
		assertEquals("物流费 总店 现金支付", cells(row(start(ShopFee_List.class), 0), R.id.tv1, R.id.tv3, R.id.tv5));
		assertEquals("总店 M1 现金 300.0", cells(row(start(FR_ShopBack.class), 0), R.id.tv1, R.id.tv4, R.id.tv6, R.id.tv8));
		assertEquals("总店 物流费 (计入账户) 20.0", cells(row(start(FR_ShopFee.class), 0), R.id.tv1, R.id.tv6, R.id.tv7, R.id.tv10));

		AccountsReceivable_List list = start(AccountsReceivable_List.class);
		// Both the refund (300) and the fee (20) lower the shop's balance: -300 - 20 = -320.
		assertEquals("总店 300.0 20.0 -320.0", cells(row(list, 0), R.id.tv1, R.id.tv6, R.id.tv7, R.id.tv8));
		tap(list, 0);
		// Tapping a receivable row opens a dialog that must be confirmed before the detail screen
		// is started.
		confirm();
		AccountsReceivable_Detail detail = start(AccountsReceivable_Detail.class, shadowOf(list).getNextStartedActivityForResult().intent);
		// The detail keeps a running balance: after the refund of 300 it is -300, and the fee row
		// takes it to -320.
		assertEquals("回款 300.0 -300.0", cells(row(detail, 0), R.id.tv2, R.id.tv8, R.id.tv10));
		assertEquals("费用 20.0 -320.0", cells(row(detail, 1), R.id.tv2, R.id.tv9, R.id.tv10));

		ShopBack_List backs = start(ShopBack_List.class);
		tap(backs, 0);
		ShopBack_Edit back = start(ShopBack_Edit.class, shadowOf(backs).getNextStartedActivityForResult().intent);
		type(back, R.id.edt_Money, "250");
		menu(back, R.id.menu_1);
		toast("修改成功！");
		// The edited amount is stored as the double 250.0.
		assertEquals(250.0, server.store.table("shopbacks").get(0).get("MONEY"));
		ShopFee_List fees = start(ShopFee_List.class);
		tap(fees, 0);
		ShopFee_Edit fee = start(ShopFee_Edit.class, shadowOf(fees).getNextStartedActivityForResult().intent);
		fee.findViewById(R.id.btn_del).performClick();
		confirm();
		toast("删除成功！");
		assertTrue(server.store.table("shopfees").isEmpty());
	}

	@Test
	public void supplierFeesAndPaymentsShowInTheirReports() throws Exception {
		// The payment is inserted straight into the store, so the supplier payment report has a
		// row without going through the payment screen.
		Map<String, Object> sup = server.store.insert("suppliers", "COMPANYID", company, "CODE", "S01", "NAME", "华强纺织");
		server.store.insert("payments", "COMPANYID", company, "SUPPLIERID", sup.get("ID"), "SUPPLIERNAME", "华强纺织",
				"BILLDATE", System.currentTimeMillis(), "ACNAME", "现金", "PAYMODE", "现金支付", "MONEY", 500.0, "MANUALID", "P1");
		SupplierFee_Edit edit = start(SupplierFee_Edit.class);
		type(edit, R.id.edt_Manualid, "F1");
		type(edit, R.id.edt_Itemname, "运费");
		B_SupplierBean sb = new B_SupplierBean();
		sb.ID = (String) sup.get("ID");
		sb.NAME = "华强纺织";
		// Request code 128 with a `SupplierBean` extra names the supplier.
		answer(edit, 128, "SupplierBean", sb);
		pick(edit, R.id.ll_Acid, CapitalAccount_List.class, 0);
		pick(edit, R.id.ll_Paymode, PayMode_List.class, 0);
		type(edit, R.id.edt_Money, "60");
		dateStaffAndSave(edit);
		toast("新增成功！");

		SupplierFee_List list = start(SupplierFee_List.class);
		assertEquals("运费 华强纺织 张三 60.0", cells(row(list, 0), R.id.tv1, R.id.tv3, R.id.tv4, R.id.tv6));
		assertEquals("华强纺织 F1 运费 60.0", cells(row(start(FR_SupplierFee.class), 0), R.id.tv1, R.id.tv4, R.id.tv6, R.id.tv10));
		assertEquals("华强纺织 P1 现金 500.0", cells(row(start(FR_SupplierPay.class), 0), R.id.tv1, R.id.tv4, R.id.tv6, R.id.tv8));
		tap(list, 0);
		SupplierFee_Edit again = start(SupplierFee_Edit.class, shadowOf(list).getNextStartedActivityForResult().intent);
		type(again, R.id.edt_Money, "70");
		menu(again, R.id.menu_1);
		toast("修改成功！");
		// Re-saving through `menu_1` updates the single stored fee rather than adding another one.
		assertEquals(70.0, server.store.table("supplierfees").get(0).get("MONEY"));
	}
}
