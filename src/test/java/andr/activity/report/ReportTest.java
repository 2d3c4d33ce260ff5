/*
 * Base for the report tests. Before each test it signs in, adds a second shop and two drinks, and
 * gives helpers that do the following: write stock bills and POS tickets straight into the server
 * store, open a report screen, wait for its rows and read cells. Tests seed with bill and ticket
 * first and open the screen afterwards, then check the figures the screens show against the seeded
 * numbers.
 */
package andr.activity.report;

import andr.ServerTest;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Shared set-up of the report tests: a second shop, two goods, and helpers to drive a report. */
public abstract class ReportTest extends ServerTest {

	Object company;
	String shopId, shop2Id, goodsId, goods2Id;

	@Before
	public void data() {
		signIn();
		company = server.store.table("companies").get(0).get("ID");
		shopId = (String) server.store.table("shops").get(0).get("ID");
		Map<String, Object> shop2 = server.store.insert("shops", "COMPANYID", company, "CODE", "002", "NAME", "分店");
		// The new shop row carries SHOPID equal to its own ID, and bill() writes shop2Id as both
		// INSHOPID and OUTSHOPID.
		shop2.put("SHOPID", shop2.get("ID"));
		shop2Id = (String) shop2.get("ID");
		// Both goods sell at 3.0 and 4.0 and cost 2.0 and 2.5. Their minimum stock is 20, which
		// the stock warning test relies on.
		goodsId = goods("G01", "可乐", 3.0, 2.0);
		goods2Id = goods("G02", "雪碧", 4.0, 2.5);
	}

	String goods(String code, String name, double price, double purprice) {
		return (String) server.store.insert("goods", "COMPANYID", company, "CODE", code, "NAME", name, "TYPENAME", "饮料",
				"TYPEID", "T1", "UNITNAME", "瓶", "PRICE", price, "PURPRICE", purprice, "MINSTOCKNUMBER", 20, "MAXSTOCKNUMBER", 100).get("ID");
	}

	/** A stock bill as the bill screens store it (header of StockBillHandlers), moving the stock. */
	void bill(String type, String shop, String goods, double qty, double price, long date) {
		// g must exist, because its CODE and NAME are copied onto the line.
		Map<String, Object> g = server.store.byId("goods", goods);
		Map<String, Object> st = server.store.first("stock", r -> r.get("SHOPID").equals(shop) && r.get("GOODSID").equals(goods));
		// The first bill for this shop and goods starts the stock row at 0.
		if (st == null) st = server.store.insert("stock", "SHOPID", shop, "GOODSID", goods, "STOCKQTY", 0.0);
		double old = ((Number) st.get("STOCKQTY")).doubleValue();
		// This is the stock change by type. A stocktake sets stock to qty, so moved is qty - old:
		// 6 in stock and 5 counted gives -1. Return and transferout take qty away, and any other
		// type adds it.
		double moved = type.equals("stocktake") ? qty - old : type.equals("return") || type.equals("transferout") ? -qty : qty;
		st.put("STOCKQTY", old + moved);
		// Every bill names shop2Id as both its in and out shop, whatever its type or own shop.
		Map<String, Object> b = server.store.insert("stockbills", "BILLTYPE", type, "COMPANYID", company, "SHOPID", shop,
				"INSHOPID", shop2Id, "OUTSHOPID", shop2Id, "BILLDATE", date);
		b.put("BILLID", b.get("ID"));
		b.put("BILLNO", "NO" + b.get("ID"));
		List<Object> lines = new ArrayList<>();
		Map<String, Object> l = new HashMap<>(Map.of("GOODSID", goods, "GOODSCODE", g.get("CODE"), "GOODSNAME", g.get("NAME"),
				"GOODSTYPE", "饮料", "GOODSUNIT", "瓶", "QTY", qty, "PRICE", price, "OLDQTY", old, "NEWQTY", qty, "DIFFQTY", moved));
		// Map.of takes at most ten pairs, so MOVED is put afterwards. The HashMap copy is what
		// allows that put.
		l.put("MOVED", moved);
		lines.add(l);
		b.put("lines", lines);
	}

	/** A POS ticket as the till stores it (header of the stand-in's sales handlers): lines of goods id, qty, price charged. */
	String ticket(String vip, String emp, double favor, double cash, double bank, Object... lines) {
		List<Object> ls = new ArrayList<>();
		double money = 0, qty = 0;
		// lines is read in triples of goods id, qty and charged price, so its length must be a
		// multiple of three.
		for (int i = 0; i < lines.length; i += 3) {
			Map<String, Object> g = server.store.byId("goods", lines[i]);
			double q = ((Number) lines[i + 1]).doubleValue(), price = ((Number) lines[i + 2]).doubleValue();
			Map<String, Object> l = new HashMap<>(Map.of("GOODSID", g.get("ID"), "GOODSCODE", g.get("CODE"), "GOODSNAME", g.get("NAME"),
					"GOODSTYPE", "饮料", "GOODSUNIT", "瓶", "PRICE", g.get("PRICE"), "PAYPRICE", price, "COSTPRICE", g.get("PURPRICE"),
					"DISCOUNT", 1.0, "QTY", q));
			ls.add(l);
			// MONEY sums qty × charged price and is not reduced by favor. For 2 × 3.0 with favor 1
			// it stays 6.0 while cash is 5.
			money += q * price;
			qty += q;
		}
		// BILLDATE is now, so every ticket falls on the current day.
		Map<String, Object> t = server.store.insert("sales", "COMPANYID", company, "SHOPID", shopId, "BILLTYPE", "0",
				"BILLDATE", today(), "VIPID", vip, "SALEEMPID", emp, "SALEEMPID2", "", "SALEEMPID3", "", "PAYMONEY", cash,
				"BANKPAYMONEY", bank, "CREDITPAYMONEY", 0.0, "VIPPAYMONEY", 0.0, "BILLPAYMONEY", 0.0, "FAVORMONEY", favor,
				"MONEY", money, "QTY", qty, "REMARK", "");
		t.put("BILLNO", "XS" + t.get("ID"));
		t.put("lines", ls);
		return (String) t.get("ID");
	}

	static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Waits for the list to show n rows (footer left out) and returns it. */
	static ListView rows(View root, int id, int n) {
		ListView lv = (ListView) root.findViewById(id);
		// The count must equal n exactly. A list already longer than n never matches, and waitFor
		// then fails after its 500 tries.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == n);
		return lv;
	}

	static View dv(Activity a) {
		return a.getWindow().getDecorView();
	}

	static String text(ListView lv, int row, int id) {
		// Builds a fresh view for the row from the adapter instead of reading an on-screen child,
		// so any position can be read.
		View v = lv.getAdapter().getView(row, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The menu item: from the list it opens the filter page, from the filter it runs the query. */
	static void menu(SherlockActivity a) {
		a.onOptionsItemSelected(new ActionMenuItem(a, 0, R.id.menu_1, 0, 0, "筛选"));
	}

	static void more(ListView lv) {
		// more_tv is looked up inside the list, where it sits in a footer view.
		lv.findViewById(R.id.more_tv).performClick();
	}

	static long today() {
		return System.currentTimeMillis();
	}
}
