/*
 * Robolectric test of the payable statement per supplier and of its detail, built from stock
 * bills, a payment and a supplier fee. It inserts records straight into `server.store` and then
 * reads the summary row. It taps that row and checks the detail's running balance.
 */
package andr.activity.financial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupplierStatementTest extends ServerTest {
	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	/** A stock bill as the stock-bill screens store it: one line of qty at price. */
	static void bill(Object company, Object supplier, String type, long date, double qty, double price) {
		// The expected figures take each bill's value as quantity × price, so a purchase of 10 at
		// 5 counts as 50.
		server.store.insert("stockbills", "BILLTYPE", type, "COMPANYID", company, "SUPPLIERID", supplier,
				"BILLDATE", date, "lines", List.of(Map.of("QTY", qty, "PRICE", price)));
	}

	static String row(ListView lv, int position, int... ids) {
		View v = lv.getAdapter().getView(position, null, lv);
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(((TextView) v.findViewById(id)).getText()).append(' ');
		}
		// Each cell is followed by a space, and the trailing one is trimmed away.
		return s.toString().trim();
	}

	@Test
	public void statementPerSupplierThenItsDetail() {
		signIn();
		Object c = server.store.table("companies").get(0).get("ID");
		Object s = server.store.insert("suppliers", "COMPANYID", c, "CODE", "S01", "NAME", "华强纺织").get("ID");
		long now = System.currentTimeMillis();
		// The 40-day-old purchase (4 × 5 = 20) does not appear among the detail rows; it shows
		// only as the opening balance of 20.0.
		bill(c, s, "purchase", now - 40 * DAY, 4, 5);
		bill(c, s, "purchase", now - 3000, 10, 5);
		bill(c, s, "return", now - 2000, 2, 5);
		server.store.insert("payments", "COMPANYID", c, "SUPPLIERID", s, "BILLDATE", now - 1000, "MONEY", 15.0);
		server.store.insert("supplierfees", "COMPANYID", c, "SUPPLIERID", s, "BILLDATE", now - 500, "MONEY", 5.0); // a 折让

		AccountsPayable_List2 list = Robolectric.buildActivity(AccountsPayable_List2.class).setup().get();
		waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() > 0);
		// Opening 20, purchases 50, returns 10, payments 15, closing 40. The closing balance also
		// takes off the fee: 20 + 50 - 10 - 15 - 5 = 40.
		assertEquals("华强纺织 20.0 50.0 10.0 15.0 40.0",
				row(list.listView, 0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6));

		list.listView.performItemClick(list.listView.getAdapter().getView(0, null, list.listView), 0, 0);
		AccountsPayable_Detail detail = Robolectric.buildActivity(AccountsPayable_Detail.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("20.0", ((TextView) detail.findViewById(R.id.tv_firstmoney)).getText().toString());
		waitFor(() -> detail.listView.getAdapter() != null);
		// Only the four recent records are listed, and the old purchase is left out.
		assertEquals(4, detail.listView.getAdapter().getCount());
		// The running balance goes 20 + 50 = 70, then 60 after the return, 45 after the payment
		// and 40 after the fee; the payment and fee rows show quantity 0.
		assertEquals("采购入库 10 50.0 70.0", row(detail.listView, 0, R.id.tv2, R.id.tv5, R.id.tv6, R.id.tv10));
		assertEquals("采购退货 2 10.0 60.0", row(detail.listView, 1, R.id.tv2, R.id.tv5, R.id.tv7, R.id.tv10));
		assertEquals("付款 0 15.0 45.0", row(detail.listView, 2, R.id.tv2, R.id.tv5, R.id.tv8, R.id.tv10));
		assertEquals("费用 0 5.0 40.0", row(detail.listView, 3, R.id.tv2, R.id.tv5, R.id.tv9, R.id.tv10));
	}
}
