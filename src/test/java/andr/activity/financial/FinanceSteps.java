package andr.activity.financial;

import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.bean.B_StaffBean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.io.Serializable;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the finance hub tests: a signed-in company with staff, two accounts and a pay mode. */
abstract class FinanceSteps extends ServerTest {
	Object company;
	Map<String, Object> staff, shop;

	@Before
	public void records() {
		signIn();
		company = server.store.table("companies").get(0).get("ID");
		shop = server.store.table("shops").get(0);
		staff = server.store.insert("staff", "COMPANYID", company, "CODE", "E01", "NAME", "张三");
		server.store.table("accounts").clear();
		server.store.table("paymodes").clear();
		server.store.insert("accounts", "COMPANYID", company, "CODE", "A01", "NAME", "现金", "FIRSTMONEY", 1000.0, "FIRSTDATE", 0L);
		server.store.insert("accounts", "COMPANYID", company, "CODE", "A02", "NAME", "银行", "FIRSTMONEY", 0.0, "FIRSTDATE", 0L);
		server.store.insert("paymodes", "COMPANYID", company, "PAYMODE", "现金支付");
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent());
	}

	/** Presses the positive button of the dialog on screen (confirmations, date pickers). */
	static void confirm() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		if (d instanceof DatePickerDialog) {
			((DatePickerDialog) d).onClick(d, DialogInterface.BUTTON_POSITIVE);
		} else {
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Waits for row i of the list and returns its view. */
	static View row(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> rows(lv) != null && rows(lv).getCount() > i);
		return rows(lv).getView(i, null, lv);
	}

	static String cells(View row, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			b.append(b.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
		}
		return b.toString();
	}

	static void tap(Activity a, int i) {
		View v = row(a, i);
		((ListView) a.findViewById(R.id.listView)).performItemClick(v, i, i);
	}

	/** Clicks the row that opens a built picker, taps its row i and hands the result back. */
	static void pick(Activity edit, int rowId, Class<? extends Activity> picker, int i) {
		edit.findViewById(rowId).performClick();
		Intent started = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity list = start(picker, started);
		tap(list, i);
		shadowOf(edit).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Hands a picker's answer over directly (the staff, shop and supplier pickers are other screens). */
	static void answer(Activity edit, int requestCode, String key, Serializable bean) throws Exception {
		java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(edit, requestCode, Activity.RESULT_OK, new Intent().putExtra(key, bean));
	}

	B_StaffBean staffBean() {
		B_StaffBean b = new B_StaffBean();
		b.ID = (String) staff.get("ID");
		b.NAME = "张三";
		return b;
	}

	/** Today's date picked, the handler answered and the screen saved through its menu item. */
	void dateStaffAndSave(Activity edit) throws Exception {
		edit.findViewById(R.id.ll_Billdate).performClick();
		confirm();
		answer(edit, 124, "StaffBean", staffBean());
		menu(edit, R.id.menu_1);
	}
}
