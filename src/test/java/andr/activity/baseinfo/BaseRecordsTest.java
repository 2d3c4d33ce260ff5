/*
 * Exercises the base-record screens for shops, staff, suppliers, units, goods categories and
 * top-up promotions from end to end. Each test signs in, drives the edit and list activities
 * through their views and menus, and checks the rows held in server.store. Editors are saved
 * through the action bar and must finish with RESULT_OK. Lists are read once their adapter holds
 * the expected number of rows. Picker modes, selected by the choseType or isChose extras, are
 * checked through the serialized bean they return. Started activities are never followed
 * automatically: a test opens the next intent itself or feeds a result back with receiveResult.
 */
package andr.activity.baseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.bean.B_SPTypeBean;
import andr.bean.B_SPUnitBean;
import andr.bean.B_ShopBean;
import andr.bean.B_StaffBean;
import andr.bean.B_SupplierBean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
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

@RunWith(RobolectricTestRunner.class)
public class BaseRecordsTest extends ServerTest {

	/**
	 * Every test runs signed in, through signIn inherited from ServerTest.
	 */
	@Before
	public void login() {
		signIn();
	}

	/**
	 * Builds the activity with the given intent and brings it to resumed; the intent's extras
	 * select list modes such as choseType or isChose.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent());
	}

	/** Saves through the action bar and waits until the editor closes with RESULT_OK. */
	private static void save(SherlockActivity a, int id) {
		menu(a, id);
		// The save finishes only after the request is answered, so the result code is read after
		// isFinishing turns true.
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/**
	 * Waits until the adapter shows exactly the given number of data rows, with footer views
	 * excluded, then has Robolectric lay out the items so that getChildAt and performItemClick can
	 * find them. For example, an adapter reporting 21 with one footer passes for rows = 20.
	 */
	private static ListView listOf(Activity a, int id, int rows) {
		ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Clicks by position, which reaches the list's item-click listener: it opens the editor in
	 * managing mode and returns a result in picking mode.
	 */
	private static void tap(ListView list, int row) {
		shadowOf(list).performItemClick(row);
	}

	/**
	 * Presses OK on the newest AlertDialog, which is the confirmation shown after a delete request
	 * in these tests.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Waits for the picker to finish, checks RESULT_OK and returns the named Serializable extra,
	 * cast unchecked to whatever type the caller assigns. A wrong key yields null, and a wrong
	 * type throws ClassCastException at the caller.
	 */
	private static <T> T result(Activity a, String key) {
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		@SuppressWarnings("unchecked")
		T t = (T) shadowOf(a).getResultIntent().getSerializableExtra(key);
		return t;
	}

	/**
	 * Returns the sole row of a stored table and fails the test when the table has zero rows or
	 * several.
	 */
	private static Map<String, Object> only(String table) {
		List<Map<String, Object>> rows = server.store.table(table);
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	/** Picks one row of the latest list dialog (address pickers, status). */
	private static void pickInDialog(Activity a, int clickId, int row) {
		a.findViewById(clickId).performClick();
		// The dialog may appear only after a server reply, so the wait requires both the dialog
		// and its list view.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		// Forgets the answered dialog so the next pickInDialog cannot match it again.
		ShadowAlertDialog.reset();
	}

	/** Opens a row's swipe menu (a long press with the stand-in list) and taps its button. */
	private static void swipeMenu(ListView lv, int row, int button) {
		// The row index serves as both position and id. button selects a child of the dialog's
		// view by index: in these tests 0 opens the editor and 1 asks to delete.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(row), row, row);
		((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(button).performClick();
	}

	/**
	 * ID of the first seeded company, used as COMPANYID on rows inserted directly.
	 */
	private static Object companyId() {
		return server.store.table("companies").get(0).get("ID");
	}

	@Test
	public void shopsAddEditDeleteWithTheAddressTree() {
		Shop_Edit add = open(Shop_Edit.class);
		type(add, R.id.edt_ShopCode, "002");
		// Saving with only a code is refused for the missing shop name.
		menu(add, R.id.menu_1);
		assertEquals("门店名不能空！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edt_ShopName, "分店");
		type(add, R.id.edt_Manager, "张三");
		type(add, R.id.edt_PhoneNo, "13800000000");
		// Picks the second province, then that province's first city, whose label is checked next.
		pickInDialog(add, R.id.ll_ProvinceID, 1);
		pickInDialog(add, R.id.ll_CityID, 0);
		assertEquals("杭州市", ((TextView) add.findViewById(R.id.tv_CityID)).getText().toString());
		save(add, R.id.menu_1);

		Shop_List list = open(Shop_List.class);
		// Two rows: the seeded head shop, and the new shop at index 1.
		ListView lv = listOf(list, R.id.listView, 2);
		tap(lv, 1);
		// The intent is kept and reused below to open the same shop for deletion.
		Intent edit = shadowOf(list).getNextStartedActivity();
		Shop_Edit alter = open(Shop_Edit.class, edit);
		assertEquals("分店", ((TextView) alter.findViewById(R.id.edt_ShopName)).getText().toString());
		type(alter, R.id.edt_ShopName, "西湖店");
		save(alter, R.id.menu_1);
		Map<String, Object> shop = server.store.table("shops").get(1);
		assertEquals("西湖店", shop.get("SHOPNAME"));
		assertEquals("浙江省", shop.get("PROVINCENAME"));
		// INVALIDDATE is compared as epoch milliseconds; a value not later than now means the new
		// shop is unpaid.
		assertTrue("a new shop is unpaid", (Long) shop.get("INVALIDDATE") <= System.currentTimeMillis());

		Shop_Edit del = open(Shop_Edit.class, edit);
		del.findViewById(R.id.btn_del).performClick();
		confirm();
		waitFor(del::isFinishing);
		// Only the seeded shop remains after the delete.
		assertEquals(1, server.store.table("shops").size());
	}

	@Test
	public void shopPickersLeaveOutOrKeepExpiredShops() {
		// INVALIDDATE 0 makes the seeded shop expired. Shop_List in choice mode then lists
		// nothing, while Shop_List2 still lists it and returns it as ShopBean.
		server.store.table("shops").get(0).put("INVALIDDATE", 0L);
		Shop_List pick = open(Shop_List.class, new Intent().putExtra("choseType", 1));
		listOf(pick, R.id.listView, 0);
		Shop_List2 renew = open(Shop_List2.class, new Intent().putExtra("choseType", 1));
		tap(listOf(renew, R.id.listView, 1), 0);
		B_ShopBean shop = result(renew, "ShopBean");
		assertEquals("总店", shop.SHOPNAME);
	}

	@Test
	public void staffAddedThenPickedAtMostThree() {
		StaffFile_Edit edit = open(StaffFile_Edit.class);
		// An empty form is refused for the missing staff name.
		menu(edit, R.id.menu_1);
		assertEquals("员工姓名不能空！", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.edt_Name, "李四");
		type(edit, R.id.edt_Code, "S01");
		save(edit, R.id.menu_1);
		assertEquals("李四", only("staff").get("NAME"));
		// Three more staff are inserted directly so that four can be offered to the picker.
		for (int i = 2; i <= 4; i++) {
			server.store.insert("staff", "COMPANYID", companyId(), "CODE", "S0" + i, "NAME", "员工" + i, "SEX", "1", "STATUS", false);
		}

		StaffFile_List pick = open(StaffFile_List.class, new Intent().putExtra("choseType", 2));
		ListView lv = listOf(pick, R.id.listView, 4);
		// Tapping all four rows: the fourth is refused with a toast, the button count stays at 3,
		// and the first returned entry is the staff saved through the form.
		for (int i = 0; i < 4; i++) {
			tap(lv, i);
		}
		assertEquals("最多选择三个员工！", ShadowToast.getTextOfLatestToast());
		assertEquals("选择员工(3)", ((TextView) pick.findViewById(R.id.btn_add)).getText().toString());
		pick.findViewById(R.id.btn_add).performClick();
		List<B_StaffBean> chosen = result(pick, "List");
		assertEquals(3, chosen.size());
		assertEquals("李四", chosen.get(0).NAME);
	}

	@Test
	public void staffPickCountRestartsAfterASearch() {
		for (int i = 1; i <= 4; i++) {
			server.store.insert("staff", "COMPANYID", companyId(), "CODE", "S0" + i, "NAME", "员工" + i, "SEX", "1", "STATUS", false);
		}
		StaffFile_List pick = open(StaffFile_List.class, new Intent().putExtra("choseType", 2));
		ListView lv = listOf(pick, R.id.listView, 4);
		// Three staff are picked before a search narrows the list to one row. Picking that row
		// shows a count of 1, so earlier picks are not carried across the search.
		for (int i = 0; i < 3; i++) {
			tap(lv, i);
		}
		type(pick, R.id.edt_Search, "员工4");
		pick.findViewById(R.id.btn_Search).performClick();
		tap(listOf(pick, R.id.listView, 1), 0);
		assertEquals("选择员工(1)", ((TextView) pick.findViewById(R.id.btn_add)).getText().toString());
	}

	@Test
	public void staffEditedAndDeleted() {
		// Stored with SEX "0", so the rbs2 click below must turn it into "1".
		server.store.insert("staff", "COMPANYID", companyId(), "CODE", "S01", "NAME", "李四", "SEX", "0", "STATUS", false);
		StaffFile_List list = open(StaffFile_List.class);
		tap(listOf(list, R.id.listView, 1), 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		StaffFile_Edit edit = open(StaffFile_Edit.class, next);
		type(edit, R.id.edt_Position, "店长");
		// rbs2 changes SEX, item 1 of the status dialog sets the status, and the shop is set by
		// answering the picker that ll_Shopid started.
		edit.findViewById(R.id.rbs2).performClick();
		edit.findViewById(R.id.ll_Status).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		edit.findViewById(R.id.ll_Shopid).performClick();
		B_ShopBean shop = new B_ShopBean();
		shop.SHOPID = (String) server.store.table("shops").get(0).get("ID");
		// receiveResult matches the result to the request through the started intent, so the
		// intent from getNextStartedActivity is passed back.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("ShopBean", shop));
		save(edit, R.id.menu_1);
		assertEquals("店长", only("staff").get("POSITION"));
		assertEquals("1", only("staff").get("SEX"));
		StaffFile_List reopened = open(StaffFile_List.class);
		tap(listOf(reopened, R.id.listView, 1), 0);
		StaffFile_Edit del = open(StaffFile_Edit.class, shadowOf(reopened).getNextStartedActivity());
		// The reopened editor shows the status and shop names rebuilt from the saved row.
		assertEquals("离职", ((TextView) del.findViewById(R.id.tv_Status)).getText().toString());
		assertEquals("总店", ((TextView) del.findViewById(R.id.tv_Shopid)).getText().toString());
		// In isChose mode, a staff member with the status chosen above is refused with a toast
		// instead of being returned.
		tap(listOf(open(StaffFile_List.class, new Intent().putExtra("isChose", true)), R.id.listView, 1), 0);
		assertEquals("该员工已离职！", ShadowToast.getTextOfLatestToast());
		del.findViewById(R.id.btn_del).performClick();
		confirm();
		waitFor(del::isFinishing);
		assertTrue(server.store.table("staff").isEmpty());
	}

	@Test
	public void suppliersAddEditDelete() {
		Supplier_Edit add = open(Supplier_Edit.class);
		// Every other field is filled, so the save below is refused only for the missing address.
		type(add, R.id.edt_Name, "华南纺织");
		type(add, R.id.edt_Code, "G01");
		type(add, R.id.edt_Linkerphoneno, "020-1");
		type(add, R.id.edt_Linker, "王五");
		menu(add, R.id.menu_1);
		assertEquals("请填写地址！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edt_Address, "广州");
		save(add, R.id.menu_1);

		Supplier_List list = open(Supplier_List.class);
		tap(listOf(list, R.id.listView, 1), 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		Supplier_Edit alter = open(Supplier_Edit.class, next);
		type(alter, R.id.edt_Tel, "020-2");
		save(alter, R.id.menu_1);
		assertEquals("广州", only("suppliers").get("ADDRESS"));
		assertEquals("020-2", only("suppliers").get("TEL"));
		// choseType 1 returns a single supplier as SupplierBean on the first tap.
		Supplier_List pick = open(Supplier_List.class, new Intent().putExtra("choseType", 1));
		tap(listOf(pick, R.id.listView, 1), 0);
		B_SupplierBean picked = result(pick, "SupplierBean");
		assertEquals("华南纺织", picked.NAME);

		// Reuses the editing intent to open the same supplier for deletion.
		Supplier_Edit del = open(Supplier_Edit.class, next);
		del.findViewById(R.id.btn_del).performClick();
		confirm();
		waitFor(del::isFinishing);
		assertTrue(server.store.table("suppliers").isEmpty());
	}

	@Test
	public void unitsAddPageAndPick() {
		SPUnit_Edit edit = open(SPUnit_Edit.class);
		// In this editor menu_0 is the save item; with the name empty, the save is refused.
		menu(edit, R.id.menu_0);
		assertEquals("商品单位不能空！", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.edt_Name, "件");
		shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.edt_Name)); // the field typed in has the focus
		save(edit, R.id.menu_0);
		// The 24 inserted units plus the saved one make 25, more than one page of 20, so the
		// load-more row is exercised.
		for (int i = 1; i <= 24; i++) {
			server.store.insert("units", "COMPANYID", companyId(), "NAME", "单位" + i, "REMARK", "");
		}

		SPUnit_List pick = open(SPUnit_List.class, new Intent().putExtra("isChose", true));
		// Row 0 is the unit saved above and rows 1 to 24 follow in insert order, so after
		// load-more, row 22 holds the unit named 单位22.
		ListView lv = listOf(pick, R.id.listView, 20);
		pick.findViewById(R.id.more_tv).performClick();
		listOf(pick, R.id.listView, 25);
		tap(lv, 22);
		B_SPUnitBean unit = result(pick, "SPUnitBean");
		assertEquals("单位22", unit.NAME);

		// In managing mode, button 0 on row 0 opens the editor for renaming. Button 1 on row 1
		// deletes a unit after confirmation, leaving 24 stored rows and 19 on the page of 20
		// already loaded.
		SPUnit_List manage = open(SPUnit_List.class);
		lv = listOf(manage, R.id.listView, 20);
		swipeMenu(lv, 0, 0);
		SPUnit_Edit alter = open(SPUnit_Edit.class, shadowOf(manage).getNextStartedActivity());
		type(alter, R.id.edt_Name, "箱");
		shadowOf(alter).setCurrentFocus(alter.findViewById(R.id.edt_Name));
		save(alter, R.id.menu_0);
		assertEquals("箱", server.store.table("units").get(0).get("NAME"));
		swipeMenu(lv, 1, 1);
		confirm();
		waitFor(() -> server.store.table("units").size() == 24);
		listOf(manage, R.id.listView, 19);
	}

	@Test
	public void categoryTreeAddChildPickAndDelete() {
		SPTypeEdit root = open(SPTypeEdit.class);
		type(root, R.id.edt_name, "服装");
		shadowOf(root).setCurrentFocus(root.findViewById(R.id.edt_name));
		// save(root, 1) presses menu item id 1, the save item of SPTypeEdit.
		save(root, 1);
		String rootId = (String) only("categories").get("ID");

		SPTypeEdit child = open(SPTypeEdit.class);
		type(child, R.id.edt_name, "衬衫");
		// tv_pname starts SPTypeSelector, and row 1 of its two rows is the root saved above. The
		// selector's result is delivered to the child by hand, because activities built this way
		// do not pass results to one another.
		child.findViewById(R.id.tv_pname).performClick();
		SPTypeSelector selector = open(SPTypeSelector.class, shadowOf(child).getNextStartedActivity());
		tap(listOf(selector, R.id.listview, 2), 1);
		shadowOf(child).receiveResult(new Intent(child, SPTypeSelector.class), Activity.RESULT_OK,
				shadowOf(selector).getResultIntent());
		assertEquals("服装", ((TextView) child.findViewById(R.id.tv_pname)).getText().toString());
		shadowOf(child).setCurrentFocus(child.findViewById(R.id.edt_name));
		save(child, 1);

		SPTypeLevel1_List tree = open(SPTypeLevel1_List.class);
		// Two rows: the root and its child.
		ListView lv = listOf(tree, R.id.listView, 2);
		// Deleting the root with button 1 on row 0 is refused while it still has a child.
		swipeMenu(lv, 0, 1);
		confirm();
		waitFor(() -> "该类型下还有子类型，不能删除！".equals(ShadowToast.getTextOfLatestToast()));

		// Button 0 on the child starts the rename editor, with the parent's name in the pname
		// extra.
		swipeMenu(lv, 1, 0);
		Intent rename = shadowOf(tree).getNextStartedActivity();
		assertEquals("服装", rename.getStringExtra("pname"));
		SPTypeEdit edit = open(SPTypeEdit.class, rename);
		type(edit, R.id.edt_name, "T恤");
		shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.edt_name));
		save(edit, 1);
		// Feeding the editor's result back to the tree makes it redraw row 1 with the new name.
		shadowOf(tree).receiveResult(rename, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("T恤", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_title)).getText().toString());

		// In choice mode the child comes back with PID set to the root's ID.
		SPTypeLevel1_List pick = open(SPTypeLevel1_List.class, new Intent().putExtra("isChose", true));
		tap(listOf(pick, R.id.listView, 2), 1);
		B_SPTypeBean type = result(pick, "SPTypeBean");
		assertEquals("T恤", type.NAME);
		assertEquals(rootId, type.PID);
		// Deleting the child removes it from the store and from the adapter, leaving only the
		// root.
		swipeMenu(lv, 1, 1);
		confirm();
		waitFor(() -> server.store.table("categories").size() == 1 && lv.getAdapter().getCount() == 1);
	}

	@Test
	public void typeSavedWithNoFieldFocused() {
		// Unlike the tests above, no field is given focus here; the save must still work without
		// one.
		SPTypeEdit edit = open(SPTypeEdit.class);
		type(edit, R.id.edt_name, "服装");
		save(edit, 1);
		assertEquals("服装", only("categories").get("NAME"));
	}

	@Test
	public void topUpPromotionAddedForAShop() {
		PrepaidDiscount_Edit edit = open(PrepaidDiscount_Edit.class);
		type(edit, R.id.edt_Name, "充100送20");
		// A name alone is refused for the missing start date.
		menu(edit, R.id.menu_1);
		assertEquals("请设置生效日期！", ShadowToast.getTextOfLatestToast());
		// Each date row opens a DatePickerDialog. The month argument is zero-based, so 0 is
		// January and 11 is December, which the list later shows as month 12.
		for (int id : new int[] { R.id.ll_BeginDate, R.id.ll_EndDate }) {
			edit.findViewById(id).performClick();
			DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			d.updateDate(2027, id == R.id.ll_BeginDate ? 0 : 11, 1);
			d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> !d.isShowing());
		}
		type(edit, R.id.edt_AddMoney, "100");
		type(edit, R.id.edt_GiftMoney, "20");
		// ll_ShopId starts the shop picker with choseType 1, and its answer is a ShopBean built
		// from the stored shop row's JSON.
		edit.findViewById(R.id.ll_ShopId).performClick();
		Intent shops = shadowOf(edit).getNextStartedActivity();
		assertEquals(1, shops.getIntExtra("choseType", 0));
		B_ShopBean shop = new B_ShopBean();
		shop.init(new org.json.JSONObject(server.store.table("shops").get(0)).toString());
		shadowOf(edit).receiveResult(shops, Activity.RESULT_OK, new Intent().putExtra("ShopBean", shop));
		save(edit, R.id.menu_1);
		Map<String, Object> row = only("discounts");
		// GIFTMONEY is stored as a double, so the typed 20 reads back as 20.0.
		assertEquals(20.0, row.get("GIFTMONEY"));
		assertEquals("总店", row.get("SHOPNAME"));

		PrepaidDiscount_List list = open(PrepaidDiscount_List.class);
		ListView lv = listOf(list, R.id.listView, 1);
		// getChildAt finds the row because listOf has already populated the items.
		View first = lv.getChildAt(0);
		assertEquals("100.0", ((TextView) first.findViewById(R.id.tv2)).getText().toString());
		assertEquals("2027-12-01", ((TextView) first.findViewById(R.id.tv5)).getText().toString());
		tap(lv, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		PrepaidDiscount_Edit alter = open(PrepaidDiscount_Edit.class, next);
		type(alter, R.id.edt_GiftMoney, "30");
		save(alter, R.id.menu_1);
		assertEquals(30.0, only("discounts").get("GIFTMONEY"));
		// Reuses the editing intent to open the promotion for deletion.
		PrepaidDiscount_Edit del = open(PrepaidDiscount_Edit.class, next);
		del.findViewById(R.id.btn_del).performClick();
		confirm();
		waitFor(del::isFinishing);
		assertTrue(server.store.table("discounts").isEmpty());
	}
}
