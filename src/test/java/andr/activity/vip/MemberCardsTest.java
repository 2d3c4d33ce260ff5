/*
 * Drives the member-card screens end to end against the in-process server that ServerTest
 * provides. Each test signs in, seeds card types and cards straight into server.store, builds
 * activities with Robolectric, and passes results between them: it takes the Intent one screen
 * started from its shadow, builds the next screen from it, and feeds that screen's result Intent
 * back with receiveResult. Replies arrive asynchronously, so waitFor polls list sizes, adapter
 * counts or isFinishing. Outcomes are checked both on screen and in the stored rows.
 */
package andr.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.bean.V_HYInfoBean;
import andr.bean.V_HYTypeBean;
import andr.utils.MD5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.selmero.invoicing.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberCardsTest extends ServerTest {

	/**
	 * Inserts a card type for the first company with fixed discount, day count and sale money;
	 * typeId also forms the code, so type("1", ...) gets code T1.
	 */
	private static Map<String, Object> type(String typeId, String name, boolean payPassword) {
		return server.store.insert("cardtypes", "COMPANYID", server.store.table("companies").get(0).get("ID"),
				"CODE", "T" + typeId, "NAME", name, "TYPEID", typeId, "DISCOUNT", 0.9, "ISFOREVER", true,
				"DAYCOUNT", 30, "ISPAYPASSWORD", payPassword, "SALEMONEY", 100.0);
	}

	/**
	 * Copies COMPANYID and TYPEID from the type row, and stores its ID as LEVELID and its NAME as
	 * LEVELNAME, so the type must be a row with those keys. The mobile number is 139 followed by
	 * the code, e.g. 1391001 for card 1001, and the balance starts at 0.
	 */
	private static Map<String, Object> card(String code, String name, Map<String, Object> type, int status) {
		return server.store.insert("cards", "COMPANYID", type.get("COMPANYID"), "CODE", code, "NAME", name,
				"MOBILENO", "139" + code, "TYPEID", type.get("TYPEID"), "LEVELID", type.get("ID"),
				"LEVELNAME", type.get("NAME"), "STATUS", status, "ISFOREVER", true, "MONEY", 0.0);
	}

	/** Taps row i of a list whose rows carry their bean as tag. */
	private static void tapRow(ListView lv, int i) {
		// Builds row i fresh from the adapter so the click hands the screen a real row view rather
		// than null; position and id are both passed as i.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	@Test
	public void openCardWithATypePickedFromTheTypes() {
		signIn();
		Map<String, Object> gold = type("0", "金卡", true);
		HYCard_Open open = Robolectric.buildActivity(HYCard_Open.class).setup().get();
		// Tapping the level row starts the type picker, and its Intent is replayed into a real
		// HYType_List1, so the chosen type comes back through the picker's own result.
		open.findViewById(R.id.ll_LevelID).performClick();
		Intent pick = shadowOf(open).getNextStartedActivity();
		HYType_List1 types = Robolectric.buildActivity(HYType_List1.class, pick).setup().get();
		// The picker loads its types asynchronously; only the one seeded type is expected in
		// list1.
		waitFor(() -> types.list1.size() == 1);
		tapRow(types.listView1, 0);
		assertTrue(types.isFinishing());
		// receiveResult delivers the picker's result Intent to the opener under the request that
		// started the picker.
		shadowOf(open).receiveResult(pick, Activity.RESULT_OK, shadowOf(types).getResultIntent());
		assertEquals("金卡", ((TextView) open.findViewById(R.id.tv_LevelID)).getText().toString());

		type(open, R.id.edt_VipName, "张三");
		// With a name but no card code, the save is refused by a toast before any password dialog
		// appears.
		open.findViewById(R.id.btn_bottom).performClick();
		assertEquals("会员卡号不能空！", ShadowToast.getTextOfLatestToast());
		type(open, R.id.edt_VipCode, "8001");
		type(open, R.id.edt_MobileNo, "13900000000");
		// The mismatched confirmation 124 runs first so the refusal can be checked while no card
		// exists; the matching 123 then goes through and leaves the save in flight.
		for (String confirm : new String[] { "124", "123" }) {
			open.findViewById(R.id.btn_bottom).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The password dialog's view is a LinearLayout whose first two children are the
			// password and its confirmation.
			LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
			((EditText) fields.getChildAt(0)).setText("123");
			((EditText) fields.getChildAt(1)).setText(confirm);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			if (confirm.equals("124")) {
				waitFor(() -> "两次输入密码不同！".equals(ShadowToast.getTextOfLatestToast()));
				assertTrue(server.store.table("cards").isEmpty());
			}
		}
		waitFor(open::isFinishing);
		assertEquals("开卡成功！", ShadowToast.getTextOfLatestToast());
		// Success closes the screen. The stored card holds the MD5 of 123 as its password, and its
		// LEVELID points at the picked type.
		Map<String, Object> card = server.store.table("cards").get(0);
		assertEquals("8001", card.get("CODE"));
		assertEquals(MD5.getMD5("123"), card.get("PASSWORD"));
		assertEquals(gold.get("ID"), card.get("LEVELID"));
		// Exactly one card exists, so the refused attempt stored nothing.
		assertEquals(1, server.store.table("cards").size());
	}

	@Test
	public void cardListFiltersPagesAndEditsACard() {
		signIn();
		Map<String, Object> gold = type("0", "金卡", false);
		// Cards 9000 to 9020 plus 7777 make 22. The first page shows 20, and the load-more footer
		// fetches the other 2.
		for (int i = 0; i < 21; i++) {
			card(String.format("9%03d", i), "会员" + i, gold, 0);
		}
		card("7777", "李四", gold, 0);
		HYCard_List list = Robolectric.buildActivity(HYCard_List.class).setup().get();
		// The adapter is set only once the first page arrives, so waiting for it to be non-null
		// marks the load.
		waitFor(() -> list.adapter != null);
		assertEquals(20, list.adapter.getCount());
		list.loadMoreHelper.more_tv.performClick();
		waitFor(() -> list.adapter.getCount() == 22);

		((EditText) list.listPageView.findViewById(R.id.edt_Search)).setText("李四");
		// Searching for the one named card narrows the list to a single row, and tapping that row
		// opens the edit screen.
		list.listPageView.findViewById(R.id.btn_Search).performClick();
		waitFor(() -> list.adapter.getCount() == 1);
		tapRow(list.listView, 0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		HYCard_Edit e = Robolectric.buildActivity(HYCard_Edit.class, edit).setup().get();
		assertEquals("李四", ((EditText) e.findViewById(R.id.edt_VipName)).getText().toString());
		type(e, R.id.edt_VipName, "李四四");
		e.findViewById(R.id.btn_bottom).performClick();
		waitFor(e::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("李四四", server.store.first("cards", r -> "7777".equals(r.get("CODE"))).get("NAME"));
		// Handing RESULT_OK back to the list makes it reload, and the first row's bean then
		// carries the new name.
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
		waitFor(() -> "李四四".equals(((V_HYInfoBean) list.adapter.getView(0, null, list.listView).getTag()).NAME));
	}

	@Test
	public void cardListPicksAMemberForAnotherScreen() {
		signIn();
		// Of the three cards, only 1002 is both of the count type and in status 0, so the pick
		// filters in the Intent leave one row.
		Map<String, Object> count = type("1", "次卡", false);
		card("1001", "甲", type("0", "金卡", false), 0);
		card("1002", "乙", count, 0);
		card("1003", "丙", count, 1);
		// With choseType 1, a tap returns the member at once as HYInfoBean. With choseType 2
		// below, rows are ticked and returned as a List through btn_add.
		Intent in = new Intent().putExtra("choseType", 1).putExtra("VipLevelID", 1).putExtra("FilterType", -1)
				.putExtra("IsStop", 0).putExtra("IsHaveDate", 0).putExtra("selecttype", 0).putExtra("filter", "");
		HYCard_List list = Robolectric.buildActivity(HYCard_List.class, in).setup().get();
		waitFor(() -> list.adapter != null);
		assertEquals(1, list.adapter.getCount());
		tapRow(list.listView, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("1002", ((V_HYInfoBean) shadowOf(list).getResultIntent().getSerializableExtra("HYInfoBean")).CODE);
		HYCard_List many = Robolectric.buildActivity(HYCard_List.class, in.putExtra("choseType", 2)).setup().get();
		waitFor(() -> many.adapter != null);
		tapRow(many.listView, 0);
		many.btn_add.performClick();
		assertEquals("1002", ((V_HYInfoBean) ((List<?>) shadowOf(many).getResultIntent().getSerializableExtra("List")).get(0)).CODE);
	}

	@Test
	public void memberTypesAddEachKindAndEditWithItsGoods() {
		signIn();
		HYType_List1 list = Robolectric.buildActivity(HYType_List1.class).setup().get();
		// The three tabs fill list1 to list3 in the order of rgpIds, so tab i is checked against
		// lists.get(i).
		List<List<V_HYTypeBean>> lists = List.of(list.list1, list.list2, list.list3);
		for (int i = 0; i < 3; i++) {
			list.findViewById(list.rgpIds[i]).performClick();
			// Selecting menu_0 directly opens the add screen for the tab in view, without a real
			// action bar.
			list.onOptionsItemSelected(new ActionMenuItem(list, 0, R.id.menu_0, 0, 0, "新增"));
			Intent add = shadowOf(list).getNextStartedActivity();
			HYType_Edit e = Robolectric.buildActivity(HYType_Edit.class, add).setup().get();
			type(e, R.id.edt_Name, "类型" + i);
			e.findViewById(R.id.btn_bottom).performClick();
			waitFor(e::isFinishing);
			shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
			List<V_HYTypeBean> shown = lists.get(i);
			waitFor(() -> shown.size() == 1);
			// Each new type takes its tab index as TYPEID, 0 to 2.
			assertEquals("" + i, shown.get(0).TYPEID);
		}

		// The count-card type is the one with TYPEID 1. Giving it one goods id makes its edit
		// screen show one goods row.
		Map<String, Object> countType = server.store.first("cardtypes", r -> "1".equals(r.get("TYPEID")));
		Map<String, Object> goods = server.store.insert("goods", "CODE", "G1", "NAME", "洗发", "PRICE", 30.0);
		countType.put("GOODSIDS", List.of(goods.get("ID")));
		list.findViewById(R.id.rbtn_2).performClick();
		tapRow(list.listView2, 0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		HYType_Edit e = Robolectric.buildActivity(HYType_Edit.class, edit).setup().get();
		// The goods rows load after the screen opens, so the wait for one child comes before the
		// edit.
		LinearLayout goodsRows = (LinearLayout) e.findViewById(R.id.ll_Goods);
		waitFor(() -> goodsRows.getChildCount() == 1);
		type(e, R.id.edt_Name, "十次卡");
		e.findViewById(R.id.btn_bottom).performClick();
		waitFor(e::isFinishing);
		// The asserts read the countType map itself and see what the server wrote into that row.
		// GOODSIDS survives the rename, and the type count stays 3, so this was an update, not a
		// new row.
		assertEquals("十次卡", countType.get("NAME"));
		assertEquals(List.of(goods.get("ID")), countType.get("GOODSIDS"));
		assertEquals(3, server.store.table("cardtypes").size());
	}

	@Test
	public void selectVipCodeReturnsThePickedMember() {
		SelectVipCode s = vipPickerOfTwoCards();
		ListView lv = (ListView) s.findViewById(R.id.sv_vip_lv);
		type(s, R.id.edt_Search, "5002");
		s.findViewById(R.id.btn_Search).performClick();
		// The list count has one row beyond the cards: 3 for two cards, and 2 once the search
		// leaves card 5002.
		waitFor(() -> lv.getCount() == 2);
		tapRow(lv, 0);
		// sv_right_btn confirms the ticked row and returns it as hyiBean.
		s.findViewById(R.id.sv_right_btn).performClick();
		assertEquals("赵六", ((V_HYInfoBean) shadowOf(s).getResultIntent().getSerializableExtra("hyiBean")).NAME);
	}

	@Test
	public void selectVipCodeForgetsThePickAfterANewSearch() {
		SelectVipCode s = vipPickerOfTwoCards();
		ListView lv = (ListView) s.findViewById(R.id.sv_vip_lv);
		tapRow(lv, 1);
		type(s, R.id.edt_Search, "5001");
		s.findViewById(R.id.btn_Search).performClick();
		waitFor(() -> lv.getCount() == 2);
		// Row 1 was ticked before the search. The new search clears that pick, so confirming only
		// finishes the screen, with no result Intent.
		s.findViewById(R.id.sv_right_btn).performClick();
		assertTrue(s.isFinishing());
		assertEquals(null, shadowOf(s).getResultIntent());
	}

	/** SelectVipCode over two gold cards, 5001 and 5002, with its first page loaded. */
	private SelectVipCode vipPickerOfTwoCards() {
		signIn();
		Map<String, Object> gold = type("0", "金卡", false);
		card("5001", "王五", gold, 0);
		card("5002", "赵六", gold, 0);
		SelectVipCode s = Robolectric.buildActivity(SelectVipCode.class).setup().get();
		ListView lv = (ListView) s.findViewById(R.id.sv_vip_lv);
		// Waiting for both the adapter and the count avoids reading getCount before the first page
		// is set.
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == 3);
		return s;
	}
}
