/*
 * Robolectric tests of saving a supplier payment: an empty amount is refused, while a full payment
 * is stored and then re-saved from the history list. The test seeds its own records, with exactly
 * one account (现金账户) and one pay mode (银行转账), so each picker lists one row. `upToTheAmount` sets
 * the supplier, account and pay mode and returns the screen before the amount is typed. Each test
 * then calls `save` and checks the toast and the `payments` table.
 */
package andr.activity.financial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.bean.B_StaffBean;
import andr.bean.B_SupplierBean;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.selmero.invoicing.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupplierPayTest extends ServerTest {
	/**
	 * The supplier and staff rows are kept so their ids can go into the beans handed to the edit
	 * screen.
	 */
	Map<String, Object> supplier, staff;

	@Before
	public void records() {
		signIn();
		Object c = server.store.table("companies").get(0).get("ID");
		supplier = server.store.insert("suppliers", "COMPANYID", c, "CODE", "S01", "NAME", "华强纺织");
		staff = server.store.insert("staff", "COMPANYID", c, "CODE", "E01", "NAME", "张三");
		server.store.table("accounts").clear();
		server.store.table("paymodes").clear();
		server.store.insert("accounts", "COMPANYID", c, "CODE", "A01", "NAME", "现金账户");
		server.store.insert("paymodes", "COMPANYID", c, "PAYMODE", "银行转账");
	}

	static void save(SupplierPay_Edit a) {
		// Saving is done by passing the screen a menu item built with the `menu_2` id straight to
		// `onOptionsItemSelected`.
		a.onOptionsItemSelected(new ActionMenuItem(a, 0, R.id.menu_2, 0, 0, "确定"));
	}

	/** Opens the picker the row starts, taps its first name and hands the result back. */
	static void pickFirst(SupplierPay_Edit edit, int row, Class<? extends Activity> picker) {
		edit.findViewById(row).performClick();
		Intent started = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity list = Robolectric.buildActivity(picker, started).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listView);
		// The wait relies on the seed leaving exactly one row, so it would time out if more rows
		// were listed.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		shadowOf(edit).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Supplier, account and pay mode picked: the amount is the next thing the save checks. */
	SupplierPay_Edit upToTheAmount() {
		SupplierPay_Edit edit = Robolectric.buildActivity(SupplierPay_Edit.class).setup().get();
		// The supplier and staff pickers are other screens: their answers are handed over directly.
		B_SupplierBean sup = new B_SupplierBean();
		sup.ID = (String) supplier.get("ID");
		sup.NAME = "华强纺织";
		// The supplier bean is handed over under the screen's own `CHOSE_SUPPLIER_CODE` request
		// code.
		edit.onActivityResult(edit.CHOSE_SUPPLIER_CODE, Activity.RESULT_OK, new Intent().putExtra("SupplierBean", sup));
		pickFirst(edit, R.id.ll_Acid, CapitalAccount_List.class);
		pickFirst(edit, R.id.ll_Paymode, PayMode_List.class);
		// Both picked names are shown before any save is attempted.
		assertEquals("现金账户 银行转账", text(edit, R.id.tv_Acid) + " " + text(edit, R.id.tv_Paymode));
		return edit;
	}

	@Test
	public void anEmptyAmountIsRefused() {
		SupplierPay_Edit edit = upToTheAmount();
		save(edit);
		assertEquals("请输入付款金额！", ShadowToast.getTextOfLatestToast());
		// A refused save stores nothing.
		assertTrue(server.store.table("payments").isEmpty());
	}

	@Test
	public void payASupplierThenTheHistoryListsIt() {
		SupplierPay_Edit edit = upToTheAmount();
		((TextView) edit.findViewById(R.id.edt_Money)).setText("300");
		edit.findViewById(R.id.ll_Billdate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date dialog is confirmed with the date it opened on.
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		B_StaffBean emp = new B_StaffBean();
		emp.ID = (String) staff.get("ID");
		emp.NAME = "张三";
		edit.onActivityResult(edit.CHOSE_STAFF_CODE, Activity.RESULT_OK, new Intent().putExtra("StaffBean", emp));
		save(edit);
		toast("采购付款成功！");
		// A successful new payment closes the edit screen.
		assertTrue(edit.isFinishing());
		Map<String, Object> pay = server.store.table("payments").get(0);
		// The stored row carries the names shown on the screen and the amount as the double 300.0.
		assertEquals("华强纺织 现金账户 银行转账 300.0 张三", pay.get("SUPPLIERNAME") + " " + pay.get("ACNAME") + " "
				+ pay.get("PAYMODE") + " " + pay.get("MONEY") + " " + pay.get("EMPNAME"));

		SupplierPay_List history = Robolectric.buildActivity(SupplierPay_List.class).setup().get();
		waitFor(() -> history.listView.getAdapter() != null && history.listView.getAdapter().getCount() > 0);
		TextView row = (TextView) history.listView.getAdapter().getView(0, null, history.listView).findViewById(R.id.tv2);
		assertEquals("华强纺织", row.getText().toString());
		history.listView.performItemClick(history.listView.getAdapter().getView(0, null, history.listView), 0, 0);
		// The edit screen is built from the intent that the history row's tap started for a
		// result.
		SupplierPay_Edit again = Robolectric.buildActivity(SupplierPay_Edit.class,
				shadowOf(history).getNextStartedActivityForResult().intent).setup().get();
		// Saving unchanged fields reports an update and keeps the account name.
		save(again);
		toast("修改成功！");
		assertEquals("现金账户", server.store.table("payments").get(0).get("ACNAME"));
	}
}
