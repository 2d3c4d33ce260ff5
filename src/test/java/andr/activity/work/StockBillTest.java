/*
 * Covers the five stock bills (purchase, purchase return, transfer out, transfer in and stock
 * take) against the in-process server. @Before seeds a second shop, a goods item with purchase
 * price 2.5, a supplier, and 10 units of stock in the first shop. Each test sets the supplier or
 * partner shop by calling onActivityResult with that screen's request code, scans the goods with a
 * quantity, saves with btn_sure and waits for the screen to finish. It then checks the stock
 * change and the bill as the history screen lists it. Edit tests reach the edit screen through the
 * Intent that a history list tap started.
 */
package andr.activity.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.bean.B_ShopBean;
import andr.bean.B_SupplierBean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.selmero.invoicing.R;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The five stock bills: save from the entry screen, list in the history, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class StockBillTest extends ServerTest {

	String shopId, shop2Id, goodsId, supplierId;

	@Before
	public void data() {
		signIn();
		Object company = server.store.table("companies").get(0).get("ID");
		shopId = (String) server.store.table("shops").get(0).get("ID");
		// The second shop stays valid for one more day (86400000 ms). It has no stock row, so its
		// stock starts at 0.
		Map<String, Object> shop2 = server.store.insert("shops", "COMPANYID", company, "CODE", "002", "NAME", "分店",
				"SHOPCODE", "002", "SHOPNAME", "分店", "INVALIDDATE", System.currentTimeMillis() + 86400000L);
		// SHOPID is copied from ID so the row can be found by either key.
		shop2.put("SHOPID", shop2.get("ID"));
		shop2Id = (String) shop2.get("ID");
		goodsId = (String) server.store.insert("goods", "COMPANYID", company, "CODE", "G01", "NAME", "可乐",
				"BARCODE", "690001", "PRICE", 3.0, "PURPRICE", 2.5, "STATUS", 1).get("ID");
		supplierId = (String) server.store.insert("suppliers", "COMPANYID", company, "CODE", "S01", "NAME", "甲供应商").get("ID");
		server.store.insert("stock", "SHOPID", shopId, "GOODSID", goodsId, "STOCKQTY", 10.0);
	}

	double stock() {
		// Matches on both shop and goods, because the stock take also writes a row for the second
		// shop.
		return ((Number) server.store.first("stock", r -> r.get("SHOPID").equals(shopId) && r.get("GOODSID").equals(goodsId))
				.get("STOCKQTY")).doubleValue();
	}

	/** Scans the goods through the scanner stand-in and sets the quantity in the scan dialog. */
	void scan(Activity a, String qty) {
		a.findViewById(R.id.iv_scanqcodes1).performClick();
		// The scanner Intent is answered at once with the goods barcode.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", "690001"));
		// A null qty skips the quantity dialog and leaves whatever the scan opened for the caller
		// to inspect.
		if (qty != null) {
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edt2) != null);
			Dialog d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.edt2)).setText(qty);
			d.findViewById(R.id.btn2).performClick();
		}
	}

	B_ShopBean shop2() {
		B_ShopBean b = new B_ShopBean();
		// Builds the second shop as a picker result, carrying just its id and name.
		b.SHOPID = shop2Id;
		b.SHOPNAME = "分店";
		return b;
	}

	void save(Activity a) {
		a.findViewById(R.id.btn_sure).performClick();
		// Saving is asynchronous, so the screen finishing marks the reply.
		waitFor(a::isFinishing);
	}

	/** Opens a history screen and returns its list once the reply is shown. */
	ListView history(Class<? extends Activity> c) {
		Activity h = Robolectric.buildActivity(c).setup().get();
		ListView lv = (ListView) h.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	static int rows(ListView lv) {
		// The adapter also counts footer views such as a load-more row, so they are subtracted to
		// count bills.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	PurchaseStock purchase(String qty) {
		PurchaseStock a = Robolectric.buildActivity(PurchaseStock.class).setup().get();
		B_SupplierBean s = new B_SupplierBean();
		s.ID = supplierId;
		s.NAME = "甲供应商";
		// Request 128 delivers the supplier the purchase comes from.
		a.onActivityResult(128, Activity.RESULT_OK, new Intent().putExtra("SupplierBean", s));
		if (qty != null) {
			scan(a, qty);
		}
		return a;
	}

	@Test
	public void purchaseAddsStockAndIsListed() {
		// The goods' purchase price is set to 2.2 before the scan, and the stored line price is
		// checked against it.
		server.store.byId("goods", goodsId).put("PURPRICE", 2.2);
		save(purchase("5"));
		// 5 bought on top of 10 gives 15.
		assertEquals(15, stock(), 0.001);
		// the float price, sent widened, is kept to cents as the reports show it
		assertEquals(2.2, ((Map<?, ?>) ((List<?>) server.store.table("stockbills").get(0).get("lines")).get(0)).get("PRICE"));
		ListView lv = history(PurchaseStock_History.class);
		assertEquals(1, rows(lv));
		assertEquals("甲供应商", ((PurchaseStock_History.DataArr) lv.getAdapter().getItem(0)).SUPPLIERNAME);
	}

	@Test
	public void purchaseReturnTakesStockAway() {
		PurchaseReturn a = Robolectric.buildActivity(PurchaseReturn.class).setup().get();
		B_SupplierBean s = new B_SupplierBean();
		s.ID = supplierId;
		a.onActivityResult(128, Activity.RESULT_OK, new Intent().putExtra("SupplierBean", s));
		scan(a, "3");
		save(a);
		// Returning 3 from 10 leaves 7.
		assertEquals(7, stock(), 0.001);
		assertEquals(1, rows(history(PurchaseReturn_History.class)));
	}

	@Test
	public void transferOutTakesStockFromItsShop() {
		TransferOutGoods a = Robolectric.buildActivity(TransferOutGoods.class).setup().get();
		// Request 12 sets the second shop as receiver, listed as INSHOPNAME, while the 4 units
		// leave the first shop: 10 − 4 = 6.
		a.onActivityResult(12, Activity.RESULT_OK, new Intent().putExtra("ShopBean", shop2()));
		scan(a, "4");
		save(a);
		assertEquals(6, stock(), 0.001);
		ListView lv = history(TransferOutGoods_History.class);
		assertEquals("分店", ((TransferOutGoods_History.DataArr) lv.getAdapter().getItem(0)).INSHOPNAME);
	}

	@Test
	public void transferOutScanShowsTheOutShopsStock() {
		TransferOutGoods a = Robolectric.buildActivity(TransferOutGoods.class).setup().get();
		// Request 13 sets the second shop as source, so the scan dialog shows its stock of 0.0,
		// since it has no stock row.
		a.onActivityResult(13, Activity.RESULT_OK, new Intent().putExtra("ShopBean", shop2()));
		scan(a, null);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_stockqty) != null);
		assertEquals("库存：0.0", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.tv_stockqty));
	}

	@Test
	public void transferInAddsStockToItsShop() {
		TransferInGoods a = Robolectric.buildActivity(TransferInGoods.class).setup().get();
		// Here request 13 sets the second shop as sender, and the 4 units arrive in the first
		// shop: 10 + 4 = 14.
		a.onActivityResult(13, Activity.RESULT_OK, new Intent().putExtra("ShopBean", shop2()));
		scan(a, "4");
		save(a);
		assertEquals(14, stock(), 0.001);
		ListView lv = history(TransferInGoods_History.class);
		assertEquals(1, rows(lv));
		// the filter screen: only the other shop's bills
		TransferInGoods_History h = (TransferInGoods_History) lv.getContext();
		h.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("ShopBean", shop2()));
		// Page 1 of the pager is the filter page and menu_1 applies it. The one bill doesn't
		// match, so the list empties.
		h.mViewPager.setCurrentItem(1);
		h.onOptionsItemSelected(new ActionMenuItem(h, 0, R.id.menu_1, 0, 0, "确定"));
		waitFor(() -> rows(lv) == 0);
	}

	@Test
	public void transferInBillDeletedMeanwhileCannotBeUpdated() {
		TransferInGoods a = Robolectric.buildActivity(TransferInGoods.class).setup().get();
		a.onActivityResult(13, Activity.RESULT_OK, new Intent().putExtra("ShopBean", shop2()));
		scan(a, "4");
		save(a);
		ListView lv = history(TransferInGoods_History.class);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent edit = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		// The bills are cleared after the Intent is taken but before the edit screen loads, so the
		// screen points at a bill the server no longer has.
		server.store.table("stockbills").clear();
		TransferInGoods_Edit e = Robolectric.buildActivity(TransferInGoods_Edit.class, edit).setup().get();
		// Loading fails with the not-found toast, and saving through menu_0 is then refused with
		// an error toast.
		toast("单据不存在!");
		menu(e, R.id.menu_0);
		assertEquals("数据出错！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stockTakeSetsTheCountedQuantity() {
		PhysicalStock a = Robolectric.buildActivity(PhysicalStock.class).setup().get();
		// Request 123 makes the second shop the counted shop, and scanning without a qty adds a
		// row to count.
		a.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("ShopBean", shop2()));
		scan(a, null);
		View row = openFirstRow(a);
		// Two taps on btn_add count 2. The second shop's stock becomes 2.0 with a difference of 2
		// against 0, and the first shop keeps 10.
		row.findViewById(R.id.btn_add).performClick();
		row.findViewById(R.id.btn_add).performClick();
		save(a);
		assertEquals(2.0, server.store.first("stock", r -> r.get("SHOPID").equals(shop2Id)).get("STOCKQTY"));
		assertEquals(10, stock(), 0.001);
		ListView lv = history(PhysicalStock_History.class);
		assertEquals(2, ((PhysicalStock_History.DataArr) lv.getAdapter().getItem(0)).DIFFQTY, 0.001);
	}

	@Test
	public void stockTakeEditStopsMinusAtZero() {
		PhysicalStock a = Robolectric.buildActivity(PhysicalStock.class).setup().get();
		a.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("ShopBean", shop2()));
		scan(a, null);
		View row = openFirstRow(a);
		row.findViewById(R.id.btn_add).performClick();
		// One unit is counted and saved. In the edit screen, minus is then tapped three times, and
		// the total goes from 1 to 0 and stays there.
		save(a);
		ListView lv = history(PhysicalStock_History.class);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent edit = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		PhysicalStock_Edit e = Robolectric.buildActivity(PhysicalStock_Edit.class, edit).setup().get();
		View taken = openFirstRow(e);
		for (int i = 0; i < 3; i++) {
			taken.findViewById(R.id.btn_jian).performClick();
		}
		assertEquals(0, e.mpe.ItemsTotalNewQty, 0.001);
	}

	/** Waits for the screen's first goods row and opens its toolbar. */
	static View openFirstRow(Activity a) {
		// Until the goods arrive, the layout's first child is the tv_NullItem placeholder, so the
		// wait ends when a real row replaces it.
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.layoutItems)).getChildAt(0).getId() != R.id.tv_NullItem);
		View row = ((LinearLayout) a.findViewById(R.id.layoutItems)).getChildAt(0);
		// Clicking the item shows the row's toolbar with btn_add and btn_jian.
		row.findViewById(R.id.item).performClick();
		return row;
	}

	/** Opens the first bill of the purchase history in its edit screen, with its lines loaded. */
	PurchaseStock_Edit openFirstPurchase() {
		ListView lv = history(PurchaseStock_History.class);
		// The row view is built from the adapter so the click carries a real view.
		View first = lv.getAdapter().getView(0, null, lv);
		lv.performItemClick(first, 0, 0);
		Intent edit = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		PurchaseStock_Edit e = Robolectric.buildActivity(PurchaseStock_Edit.class, edit).setup().get();
		waitFor(() -> ((LinearLayout) e.findViewById(R.id.layoutItems)).getChildAt(0).getId() != R.id.tv_NullItem);
		return e;
	}

	@Test
	public void editedPurchaseReplacesTheBill() {
		save(purchase("5"));
		PurchaseStock_Edit e = openFirstPurchase();
		View row = ((LinearLayout) e.findViewById(R.id.layoutItems)).getChildAt(0);
		row.findViewById(R.id.item).performClick();
		// One more unit on the 5-unit line makes 6. Stock of 16 = 10 + 6 shows the old bill's 5
		// was undone rather than added twice, and only one bill remains.
		row.findViewById(R.id.btn_add).performClick();
		save(e);
		assertEquals(16, stock(), 0.001);
		assertEquals(1, server.store.table("stockbills").size());
	}

	@Test
	public void deletedPurchaseGivesTheStockBack() {
		save(purchase("5"));
		PurchaseStock_Edit e = openFirstPurchase();
		// btn_del asks for confirmation. Confirming removes the bill and takes the 5 units back
		// off, leaving 10.
		e.findViewById(R.id.btn_del).performClick();
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(e::isFinishing);
		assertEquals(10, stock(), 0.001);
		assertTrue(server.store.table("stockbills").isEmpty());
	}

	@Test
	public void emptyBillIsRefused() {
		// No goods are scanned, so saving is refused with a toast and no bill is stored.
		PurchaseStock a = purchase(null);
		a.findViewById(R.id.btn_sure).performClick();
		assertEquals("请添加采购商品！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.table("stockbills").isEmpty());
	}
}
