/*
 * Covers the goods list and edit screens. The list is filtered by category, search text, scanned
 * barcode and the gift switch; goods are added, edited and deleted; and a clerk's module rights
 * either mask prices or make the form read-only. Helpers shared with GoodsPickersTest live here:
 * goods seeds a row with defaults, row and tap draw and click adapter rows directly, and settle
 * idles until no app request is running. Intents the screens start are read back and opened by
 * hand. Picker answers are fed in with callOnActivityResult or receiveResult, using request codes
 * 125 for a unit, 126 for a category and 12360 for a scan.
 */
package andr.activity.baseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.activity.MyApplication;
import andr.activity.vip.YuyuePosSales;
import andr.mode.MyDialog;
import andr.bean.B_SPTypeBean;
import andr.bean.B_SPUnitBean;
import andr.utils.AsteriskPasswordTransformationMethod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.example.qr_codescan.MipcaActivityCapture;
import com.selmero.invoicing.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsRecordsTest extends ServerTest {

	/**
	 * ID of the first seeded company, stored as COMPANYID on the rows inserted here.
	 */
	static Object company() {
		return server.store.table("companies").get(0).get("ID");
	}

	/** A stored goods row, on shelf; extra key/value pairs override the defaults. */
	static Map<String, Object> goods(String code, String name, Object... extra) {
		// The defaults are price 10.0, member price 8.0, purchase price 6.0 and barcode "69" plus
		// the code, so code 005 gets 69005. Extras are put into the returned map in pairs: an odd
		// count throws, and a key given twice keeps its later value.
		Map<String, Object> r = server.store.insert("goods", "COMPANYID", company(), "CODE", code, "NAME", name,
				"BARCODE", "69" + code, "PRICE", 10.0, "VIPPRICE", 8.0, "PURPRICE", 6.0, "STATUS", 1, "PRICETYPE", 0,
				"ISGIFT", false, "GIFTINTEGRAL", 0.0);
		for (int i = 0; i < extra.length; i += 2) {
			r.put((String) extra[i], extra[i + 1]);
		}
		return r;
	}

	/** Row i of the list as the adapter draws it. */
	static View row(ListView lv, BaseAdapter a, int i) {
		// A null convertView makes the adapter inflate a fresh view, so this works before the
		// ListView has laid out any child.
		return a.getView(i, null, lv);
	}

	static void tap(ListView lv, BaseAdapter a, int i) {
		// Passes a freshly drawn row and uses the index as both position and id, reaching the
		// item-click listener without a layout pass.
		lv.performItemClick(row(lv, a, i), i, i);
	}

	/** Idles until no request of the app is on its way (the shared HTTP client takes one at a time). */
	static void settle() {
		// Counts consecutive checks that find no thread with an andr.data.AsyncHttpServer frame.
		// The count resets to 0 whenever one is seen and the wait ends at three quiet checks in a
		// row, so a short gap between two chained requests is not taken as the end.
		int[] quiet = { 0 };
		waitFor(() -> (quiet[0] = Thread.getAllStackTraces().values().stream().anyMatch(st -> Arrays.stream(st)
				.anyMatch(f -> f.getClassName().startsWith("andr.data.AsyncHttpServer"))) ? 0 : quiet[0] + 1) >= 3);
	}

	/** The edit form for the intent, once its chain of right checks has answered. */
	static GoodDocument_Edit edit(Intent intent) {
		GoodDocument_Edit e = Robolectric.buildActivity(GoodDocument_Edit.class, intent).setup().get();
		settle();
		return e;
	}

	/**
	 * A bare menu item that carries only the id, so onOptionsItemSelected can be called without
	 * inflating the action bar.
	 */
	static ActionMenuItem item(Activity a, int id) {
		return new ActionMenuItem(a, 0, id, 0, 0, "");
	}

	/**
	 * Returns the list only once its adapter field is set, so that await can read getCount.
	 */
	private GoodDocument_List list() {
		GoodDocument_List a = Robolectric.buildActivity(GoodDocument_List.class).setup().get();
		waitFor(() -> a.adapter != null);
		return a;
	}

	/**
	 * Waits until the adapter holds exactly the given number of entries.
	 */
	private void await(GoodDocument_List a, int rows) {
		waitFor(() -> a.adapter.getCount() == rows);
	}

	@Test
	public void listFiltersByTypeSearchAndTheGiftSwitch() {
		signIn();
		// 饮料 is a root category with an empty PID, and 汽水 is its child. The gift goods is not
		// among the two rows listed by default.
		Map<String, Object> drinks = server.store.insert("categories", "COMPANYID", company(), "PID", "", "NAME", "饮料");
		Map<String, Object> soda = server.store.insert("categories", "COMPANYID", company(), "PID", drinks.get("ID"), "NAME", "汽水");
		goods("001", "可乐", "TYPEID", soda.get("ID"));
		goods("002", "面包");
		goods("003", "水杯", "ISGIFT", true, "GIFTINTEGRAL", 50.0, "TYPEID", soda.get("ID"));
		GoodDocument_List a = list();
		await(a, 2);
		View r = row(a.listView, a.adapter, 0);
		assertEquals("可乐", text(r, R.id.tv1));
		assertEquals("销售价:10.0", text(r, R.id.tv2));
		assertEquals("成本价:6.0", text(r, R.id.tv3));

		EditText search = (EditText) a.findViewById(R.id.edt_Search);
		search.setText("面");
		a.findViewById(R.id.btn_Search).performClick();
		waitFor(() -> a.adapter.getCount() == 1 && a.adapter.list.get(0).NAME.equals("面包"));

		search.setText("");
		B_SPTypeBean type = new B_SPTypeBean();
		type.ID = (String) drinks.get("ID");
		// Choosing the parent category still lists 可乐, which is filed under the child, so the
		// filter takes in subcategories.
		shadowOf(a).callOnActivityResult(126, Activity.RESULT_OK, new Intent().putExtra("SPTypeBean", type));
		waitFor(() -> a.adapter.getCount() == 1 && a.adapter.list.get(0).NAME.equals("可乐"));

		// menu_2 opens a menu view whose menu_rd1 switches the list to gifts, which show their
		// point cost instead of the cost price.
		a.onOptionsItemSelected(item(a, R.id.menu_2));
		a.menuView.findViewById(R.id.menu_rd1).performClick();
		waitFor(() -> a.adapter.getCount() == 1 && a.adapter.list.get(0).NAME.equals("水杯"));
		assertEquals("需积分:50.0", text(row(a.listView, a.adapter, 0), R.id.tv3));
	}

	@Test
	public void scanOpensTheScannerAndTheTypedBarcodeFindsTheGoods() {
		signIn();
		goods("001", "可乐");
		goods("002", "面包");
		GoodDocument_List a = list();
		await(a, 2);
		// The scan icon starts MipcaActivityCapture, whose content holds a text field and a button
		// as its first two children, so a barcode is typed and submitted instead of being scanned.
		a.findViewById(R.id.iv_scanqcodes).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		MipcaActivityCapture cap = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) cap.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("69002");
		form.getChildAt(1).performClick();
		// The capture result is handed back to the list, which searches by the barcode and puts it
		// in the search field.
		shadowOf(a).receiveResult(scan, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		waitFor(() -> a.adapter.getCount() == 1 && a.adapter.list.get(0).NAME.equals("面包"));
		assertEquals("69002", ((EditText) a.findViewById(R.id.edt_Search)).getText().toString());
	}

	@Test
	public void aScanAfterLoadMoreShowsOnlyTheScannedGoods() {
		signIn();
		// 25 goods: the first page shows 20, and load-more brings the total to 25.
		for (int i = 1; i <= 25; i++) {
			goods(String.format("%03d", i), "商品" + i);
		}
		GoodDocument_List a = list();
		await(a, 20);
		a.findViewById(R.id.more_tv).performClick();
		await(a, 25);
		// Code 005 has barcode 69005. The list must then be replaced by the one match, not
		// appended to the 25 already loaded.
		shadowOf(a).callOnActivityResult(12360, Activity.RESULT_OK, new Intent().putExtra("result", "69005"));
		waitFor(() -> a.adapter.getCount() == 1 && a.adapter.list.get(0).NAME.equals("商品5"));
	}

	@Test
	public void aBarcodeScannedAtTheCounterFindsTheGoodsWithTheShopsStock() {
		signIn();
		Map<String, Object> cola = goods("001", "可乐");
		// Stock of 5.0 in the first shop, which the counter dialog is expected to show.
		server.store.insert("stock", "SHOPID", server.store.table("shops").get(0).get("ID"), "GOODSID", cola.get("ID"),
				"STOCKQTY", 5.0);
		YuyuePosSales pos = Robolectric.buildActivity(YuyuePosSales.class).setup().get();
		// An unknown barcode gives a not-found toast; a known one opens a MyDialog with the goods
		// name and this shop's stock.
		shadowOf(pos).callOnActivityResult(12360, Activity.RESULT_OK, new Intent().putExtra("result", "69999"));
		waitFor(() -> "未找到条码为69999的商品！".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(pos).callOnActivityResult(12360, Activity.RESULT_OK, new Intent().putExtra("result", "69001"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("可乐", text(d, R.id.tv_title));
		assertEquals("库存：5.0", text(d, R.id.tv_stockqty));
	}

	/** Opens the add form from the list's "新增", as the list does after the right check. */
	private GoodDocument_Edit addForm(Activity list, Intent[] sent) {
		// The list starts the form only after its right check answers, so the test waits for the
		// intent; sent hands it to the caller for a later receiveResult.
		waitFor(() -> (sent[0] = shadowOf(list).getNextStartedActivity()) != null);
		return edit(sent[0]);
	}

	/**
	 * Fills the fields, picks a unit and a category through request codes 125 and 126, then
	 * presses save. Each call inserts a new unit row and a new category row, including when it is
	 * called again on the same form.
	 */
	private void fill(GoodDocument_Edit e, String code) {
		((EditText) e.findViewById(R.id.edt_Name)).setText("可乐");
		((EditText) e.findViewById(R.id.edt_Code)).setText(code);
		((EditText) e.findViewById(R.id.edt_BarCode)).setText("690001");
		((EditText) e.findViewById(R.id.edt_Price)).setText("3.5");
		((EditText) e.findViewById(R.id.edt_VipPrice)).setText("3");
		((EditText) e.findViewById(R.id.edt_PurPrice)).setText("2");
		Map<String, Object> unit = server.store.insert("units", "COMPANYID", company(), "NAME", "瓶");
		Map<String, Object> cat = server.store.insert("categories", "COMPANYID", company(), "PID", "", "NAME", "饮料");
		B_SPUnitBean u = new B_SPUnitBean();
		u.ID = (String) unit.get("ID");
		u.NAME = "瓶";
		B_SPTypeBean t = new B_SPTypeBean();
		t.ID = (String) cat.get("ID");
		t.NAME = "饮料";
		shadowOf(e).callOnActivityResult(125, Activity.RESULT_OK, new Intent().putExtra("SPUnitBean", u));
		shadowOf(e).callOnActivityResult(126, Activity.RESULT_OK, new Intent().putExtra("SPTypeBean", t));
		e.onOptionsItemSelected(item(e, R.id.menu_1));
	}

	@Test
	public void addGoodsFromTheList() {
		signIn();
		GoodDocument_List a = list();
		a.onOptionsItemSelected(item(a, R.id.menu_1));
		Intent[] sent = new Intent[1];
		GoodDocument_Edit e = addForm(a, sent);
		// isGift is false when the form is opened from the goods list; from the gift list below it
		// is true.
		assertFalse(sent[0].getBooleanExtra("isGift", true));
		fill(e, "G01");
		waitFor(() -> "新增成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(e.isFinishing());
		Map<String, Object> g = server.store.table("goods").get(0);
		assertEquals("G01", g.get("CODE"));
		assertEquals("690001", g.get("BARCODE"));
		assertEquals("瓶", g.get("UNITNAME"));
		assertEquals("饮料", g.get("TYPENAME"));
		assertEquals(3.5, g.get("PRICE"));
		assertEquals(1, g.get("STATUS"));
		// Returning RESULT_OK to the list makes it reload and show the new goods.
		shadowOf(a).receiveResult(sent[0], Activity.RESULT_OK, null);
		await(a, 1);
	}

	@Test
	public void emptyOrDuplicateCodeIsRefused() {
		signIn();
		goods("G01", "雪碧");
		GoodDocument_Edit e = edit(new Intent());
		// An empty code is refused, then G01, already in use, is refused as a duplicate. Nothing
		// is stored and the form stays open.
		fill(e, "");
		waitFor(() -> "商品编号不能空！".equals(ShadowToast.getTextOfLatestToast()));
		fill(e, "G01");
		waitFor(() -> "商品编号G01已存在！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.table("goods").size());
		assertFalse(e.isFinishing());
	}

	@Test
	public void editThenDeleteGoods() {
		signIn();
		// The category and unit rows exist only so that TYPEID and UNITID point at stored rows.
		goods("001", "可乐", "TYPEID", server.store.insert("categories", "NAME", "饮料").get("ID"),
				"UNITID", server.store.insert("units", "NAME", "瓶").get("ID"));
		GoodDocument_List a = list();
		await(a, 1);
		tap(a.listView, a.adapter, 0);
		Intent edit = shadowOf(a).getNextStartedActivity();
		GoodDocument_Edit e = edit(edit);
		EditText price = (EditText) e.findViewById(R.id.edt_Price);
		assertEquals("10.0", price.getText().toString());
		price.setText("12");
		((EditText) e.findViewById(R.id.edt_Name)).setText("可口可乐");
		e.onOptionsItemSelected(item(e, R.id.menu_1));
		waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> g = server.store.table("goods").get(0);
		assertEquals("可口可乐", g.get("NAME"));
		assertEquals(12.0, g.get("PRICE"));
		// The purchase price was not touched, so it keeps the seeded 6.0.
		assertEquals(6.0, g.get("PURPRICE"));

		GoodDocument_Edit d = edit(edit);
		// The newest dialog is remembered so that the wait below accepts only a later dialog that
		// is not the ProgressDialog shown while the request runs.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(R.id.btn_del).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store.table("goods").isEmpty());
	}

	/** Signs in as a clerk who holds only the given module rights. */
	private void clerk(String... modules) {
		MyApplication app = signIn();
		Map<String, Object> u = server.store.insert("users", "COMPANYID", company(), "USERCODE", "clerk",
				"USERNAME", "店员", "ISADMIN", false, "ISSTOP", false);
		// The clerk replaces the signed-in admin on the application's loginBean, and each module
		// code becomes a userlimits row for this user's ID.
		app.loginBean.UserID = (String) u.get("ID");
		app.loginBean.IsAdmin = false;
		for (String m : modules) {
			server.store.insert("userlimits", "USERID", u.get("ID"), "MODULECODE", m);
		}
	}

	@Test
	public void pricesAreMaskedWithoutTheRight() {
		// With these two module codes the list is shown, but isPriv ends up false, which masks the
		// sale price while the cost price stays visible.
		clerk("70112", "70406");
		goods("001", "可乐");
		GoodDocument_List a = list();
		await(a, 1);
		// isPriv changes only after the right check answers, so the row is drawn after this wait.
		waitFor(() -> !a.isPriv);
		View r = row(a.listView, a.adapter, 0);
		assertEquals("销售价:*****", text(r, R.id.tv2));
		assertEquals("成本价:6.0", text(r, R.id.tv3));

		tap(a.listView, a.adapter, 0);
		GoodDocument_Edit e = edit(shadowOf(a).getNextStartedActivity());
		// In the form, the sale price keeps its real text but is drawn as asterisks; the purchase
		// price is shown plainly, and the fields stay editable.
		assertTrue(e.edt_Price.getTransformationMethod() instanceof AsteriskPasswordTransformationMethod);
		assertEquals("10.0", e.edt_Price.getText().toString());
		assertEquals("6.0", e.edt_PurPrice.getText().toString());
		assertFalse(e.edt_PurPrice.getTransformationMethod() instanceof AsteriskPasswordTransformationMethod);
		assertTrue(e.edt_Name.isFocusable());
	}

	@Test
	public void withoutTheGoodsRightTheFormIsReadOnlyAndAddIsRefused() {
		// With no module rights at all, adding is refused with a toast and nothing is started, and
		// the opened form cannot be focused or changed.
		clerk();
		goods("001", "可乐");
		GoodDocument_List a = list();
		a.onOptionsItemSelected(item(a, R.id.menu_1));
		waitFor(() -> "您没有该操作的权限！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		await(a, 1);
		tap(a.listView, a.adapter, 0);
		GoodDocument_Edit e = edit(shadowOf(a).getNextStartedActivity());
		assertFalse(e.edt_Name.isFocusable());
		assertFalse(e.rbs1.isEnabled());
	}

	@Test
	public void giftRecordsListGiftsAndAddGifts() {
		signIn();
		goods("001", "可乐");
		goods("101", "水杯", "ISGIFT", true, "GIFTINTEGRAL", 50.0);
		// The gift list shows only ISGIFT goods, with their point cost in tv3.
		LpFile_List a = Robolectric.buildActivity(LpFile_List.class).setup().get();
		waitFor(() -> a.ada != null && a.ada.getCount() == 1);
		View r = row(a.listView, a.ada, 0);
		assertEquals("水杯", text(r, R.id.tv1));
		assertEquals("需积分:50.0", text(r, R.id.tv3));

		a.onOptionsItemSelected(item(a, R.id.menu_1));
		Intent[] sent = new Intent[1];
		// From the gift list the form opens with the gift box ticked. The 80 points are stored
		// with the new goods, which is row 2 after the two seeded rows.
		GoodDocument_Edit e = addForm(a, sent);
		assertTrue(e.cb_IsGift.isChecked());
		((EditText) e.findViewById(R.id.edt_GiftIntegral)).setText("80");
		fill(e, "102");
		waitFor(() -> "新增成功！".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> g = server.store.table("goods").get(2);
		assertEquals(true, g.get("ISGIFT"));
		assertEquals(80.0, g.get("GIFTINTEGRAL"));
		shadowOf(a).receiveResult(sent[0], Activity.RESULT_OK, null);
		waitFor(() -> a.ada.getCount() == 2);
	}
}
