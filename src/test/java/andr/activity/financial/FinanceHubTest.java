/*
 * Robolectric tests of the finance hub's buttons and of its master-data and transfer screens.
 * Every test starts from the `FinanceSteps` seed: account 现金 (A01, opening 1000), account 银行 (A02,
 * opening 0), one pay mode and handler 张三. Screens are built from the intents that earlier screens
 * start. Picker and edit results are handed back by hand, and outcomes are checked on list rows,
 * report rows, toasts and the tables of `server.store`.
 */
package andr.activity.financial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.activity.report.FR_BlankAccess;
import andr.activity.report.FR_CapitalAccount;
import andr.activity.report.FR_CapitalAccount_Detail;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.selmero.invoicing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinanceHubTest extends FinanceSteps {

	@Test
	public void theHubOpensItsListsAndItsReportPane() {
		FinanceManage hub = start(FinanceManage.class);
		hub.findViewById(R.id.btn_f5).performClick();
		// `btn_f5` starts the shop refund list.
		assertEquals(ShopBack_List.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.img_slide).performClick();
		// The slide image opens the sliding menu, whose report buttons only start screens.
		assertTrue(hub.slidingMenu.isShowMenu());
		hub.findViewById(R.id.btn_report1).performClick();
		assertEquals(FR_CapitalAccount.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void capitalAccountsAreAddedEditedAndDeleted() {
		CapitalAccount_List list = start(CapitalAccount_List.class);
		// Row 0 is the seeded 现金 account.
		assertEquals("现金", cells(row(list, 0), R.id.tv1));
		menu(list, R.id.menu_1);
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		CapitalAccount_Edit edit = start(CapitalAccount_Edit.class, add);
		type(edit, R.id.edt_Name, "工行");
		type(edit, R.id.edt_Code, "A03");
		type(edit, R.id.edt_FirstMoney, "500");
		edit.findViewById(R.id.ll_FirstDate).performClick();
		confirm();
		type(edit, R.id.edt_BlankNo, "6222");
		type(edit, R.id.edt_BlankUser, "张三");
		type(edit, R.id.edt_BlankName, "工商银行");
		menu(edit, R.id.menu_1);
		toast("新增成功！");
		// The edit screen's result code is handed back with no intent. The list then reloads, and
		// the new account appears at row 2, after the two seeded ones.
		shadowOf(list).receiveResult(add, shadowOf(edit).getResultCode(), null);
		assertEquals("工行", cells(row(list, 2), R.id.tv1));

		tap(list, 2);
		CapitalAccount_Edit again = start(CapitalAccount_Edit.class, shadowOf(list).getNextStartedActivityForResult().intent);
		// The opening money typed as "500" reads back as "500.0".
		assertEquals("500.0", text(again, R.id.edt_FirstMoney));
		again.findViewById(R.id.btn_del).performClick();
		confirm();
		toast("删除成功！");
		// After the delete, only the two seeded accounts remain.
		assertEquals(2, server.store.table("accounts").size());
	}

	@Test
	public void incomeAndExpenseItemsTakeACategory() {
		// The seeded item gives the list a row 0, so the item saved below is expected at row 1.
		server.store.insert("bpitems", "COMPANYID", company, "CODE", "X01", "NAME", "房租", "CATEGORY", "固定支出", "TYPE", 1, "ISSTOP", false);
		BalancePayment_Edit edit = start(BalancePayment_Edit.class);
		type(edit, R.id.edt_Code, "X02");
		type(edit, R.id.edt_Name, "水电");
		pick(edit, R.id.ll_Category, Category_List.class, 0);
		// Radio button `rd1` is the choice that the list later shows as 支出.
		edit.findViewById(R.id.rd1).performClick();
		menu(edit, R.id.menu_1);
		toast("新增成功！");

		BalancePayment_List list = start(BalancePayment_List.class);
		// The first row of the category picker is expected to give 固定支出.
		assertEquals("水电 固定支出 支出", cells(row(list, 1), R.id.tv1, R.id.tv3, R.id.tv4));
		tap(list, 1);
		BalancePayment_Edit again = start(BalancePayment_Edit.class, shadowOf(list).getNextStartedActivityForResult().intent);
		again.findViewById(R.id.btn_del).performClick();
		confirm();
		toast("删除成功！");
		assertEquals(1, server.store.table("bpitems").size());
	}

	@Test
	public void aReloadForgetsTheChecksOfTheOldRows() {
		server.store.insert("bpitems", "COMPANYID", company, "CODE", "X01", "NAME", "房租", "CATEGORY", "固定支出", "TYPE", 1, "ISSTOP", false);
		// With these extras, a tap opens a choice dialog and the add button counts the chosen
		// rows, as the next assertion shows.
		BalancePayment_List list = start(BalancePayment_List.class, new Intent().putExtra("choseType", 2).putExtra("type", 1));
		tap(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("选择(1)", list.btn_add.getText().toString());
		// The adapter in use is kept so the wait below can tell when the `menu_1` reload has put a
		// new one in place.
		Object before = list.ada;
		menu(list, R.id.menu_1);
		waitFor(() -> list.ada != before);
		// After the reload the button is hidden and the earlier choice is gone. Clicking it only
		// shows the no-selection toast, and the screen stays open.
		assertEquals(View.GONE, list.btn_add.getVisibility());
		list.btn_add.performClick();
		assertEquals("还没选中选项！", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
	}

	@Test
	public void onlyBackIsKeptFromTheSystem() {
		ShopBack_List list = start(ShopBack_List.class);
		// A volume key is not handled (false) and the list stays open; back is handled (true) and
		// finishes the list.
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(list.isFinishing());
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(list.isFinishing());
	}

	@Test
	public void aTransferMovesMoneyBetweenAccountsButNotToItself() throws Exception {
		BlankAccess_Edit edit = start(BlankAccess_Edit.class);
		type(edit, R.id.edt_Manualid, "T1");
		// The same account row is picked for both sides, which the screen refuses with a toast.
		pick(edit, R.id.ll_Acoutid, CapitalAccount_List.class, 0);
		pick(edit, R.id.ll_Acinid, CapitalAccount_List.class, 0);
		toast("转入账户不能与转出账户相同！");
		// Row 1 (银行) becomes the receiving account, while 现金 remains the paying one.
		pick(edit, R.id.ll_Acinid, CapitalAccount_List.class, 1);
		type(edit, R.id.edt_Money, "200");
		dateStaffAndSave(edit);
		toast("新增成功！");

		BlankAccess_List list = start(BlankAccess_List.class);
		assertEquals("200.0 张三", cells(row(list, 0), R.id.tv3, R.id.tv4));
		// The transfer report prints the amount as "200", without the ".0" that the list shows.
		assertEquals("T1 银行 现金 200", cells(row(start(FR_BlankAccess.class), 0), R.id.tv3, R.id.tv5, R.id.tv6, R.id.tv7));
		FR_CapitalAccount report = start(FR_CapitalAccount.class);
		// The columns are opening, in, out and balance: 现金 1000 + 0 - 200 = 800, and 银行 0 + 200 -
		// 0 = 200.
		assertEquals("现金(A01) 1000.0 0.0 200.0 800.0", cells(row(report, 0), R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5));
		assertEquals("银行(A02) 0.0 200.0 0.0 200.0", cells(row(report, 1), R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5));
		tap(report, 0);
		// The report opens its detail with a plain start, not one for a result, after the dialog
		// is confirmed.
		confirm();
		FR_CapitalAccount_Detail detail = start(FR_CapitalAccount_Detail.class, shadowOf(report).getNextStartedActivity());
		// The 取出 row for T1 leaves 现金 at 1000 - 200 = 800.
		assertEquals("T1 取出 200.0 800.0", cells(row(detail, 0), R.id.tv3, R.id.tv4, R.id.tv6, R.id.tv7));

		tap(list, 0);
		BlankAccess_Edit again = start(BlankAccess_Edit.class, shadowOf(list).getNextStartedActivityForResult().intent);
		type(again, R.id.edt_Money, "150");
		menu(again, R.id.menu_1);
		toast("修改成功！");
		// Editing the amount to 150 gives 1000 - 150 = 850.
		assertEquals("现金(A01) 1000.0 0.0 150.0 850.0", cells(row(start(FR_CapitalAccount.class), 0), R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5));
		tap(list, 0);
		start(BlankAccess_Edit.class, shadowOf(list).getNextStartedActivityForResult().intent).findViewById(R.id.btn_del).performClick();
		confirm();
		toast("删除成功！");
		assertTrue(server.store.table("transfers").isEmpty());
	}
}
