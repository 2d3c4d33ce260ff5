/*
 * Exercises the member-card screens (top-up, count top-up, time extension, balance and point
 * adjustment, expiry, loss report, card replacement, password change and gift exchange) through
 * Robolectric against the in-process server store. Each test seeds a card with card(), opens its
 * screen through open(), which signs in and hands the member over as the card picker would, and
 * presses the menu confirm item through confirm(), which waits for a named toast. The insert
 * result is the stored row itself, as reportACardLostAndUndoIt shows, so tests read outcomes from
 * their own card map and from lastOp().
 */
package andr.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.activity.BaseActivity;
import andr.bean.B_GoodDocumentBean;
import andr.bean.V_HYInfoBean;
import andr.utils.MD5;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardOpsTest extends ServerTest {

	private static Object company() {
		// Every seeded row takes the first company's ID.
		return server.store.table("companies").get(0).get("ID");
	}

	/** Card V001 of 张三: stored-value type "0", balance 100, 50 points, unless the pairs say otherwise. */
	private static Map<String, Object> card(Object... kv) {
		// INVALIDDATE is one day ahead: 86400000 ms is 24 × 60 × 60 × 1000.
		Map<String, Object> c = server.store.insert("cards", "COMPANYID", company(), "CODE", "V001", "NAME", "张三",
				"LEVELID", "L1", "LEVELNAME", "金卡", "TYPEID", "0", "STATUS", 0, "DISCOUNT", 1.0, "MONEY", 100.0,
				"INTEGRAL", 50.0, "ISPAYPASSWORD", false, "CREATEDATE", System.currentTimeMillis(),
				"INVALIDDATE", System.currentTimeMillis() + 86400000L);
		// The pairs overwrite the defaults on the stored row after insert, so card("TYPEID", "1")
		// changes the store too. An odd number of arguments throws ArrayIndexOutOfBoundsException
		// at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			c.put((String) kv[i], kv[i + 1]);
		}
		return c;
	}

	/** Starts a screen signed in and hands it the member as the card picker would. */
	private static <T extends BaseActivity> T open(Class<T> cls, Map<String, Object> card) {
		// open signs in itself, so tests that use it never call signIn; rows seeded before open
		// are already in place when the screen loads.
		signIn();
		T a = Robolectric.buildActivity(cls).setup().get();
		V_HYInfoBean hy = new V_HYInfoBean();
		hy.init(new JSONObject(card).toString());
		shadowOf(a).callOnActivityResult(12349, Activity.RESULT_OK, new Intent().putExtra("HYInfoBean", hy));
		return a;
	}

	private static void confirm(BaseActivity a, String toast) {
		// The confirm action is the menu_1 options item, not a button on the screen.
		a.onOptionsItemSelected(new ActionMenuItem(a, 0, R.id.menu_1, 0, 0, "确定"));
		try {
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// Rethrows with the toast that did show, since a bare timeout would not tell which
			// refusal the screen gave.
			throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast(), e);
		}
	}

	private static Map<String, Object> lastOp() {
		List<Map<String, Object>> ops = server.store.table("cardops");
		// The newest operation is the last row; with no operations this throws
		// IndexOutOfBoundsException.
		return ops.get(ops.size() - 1);
	}

	@Test
	public void topUpWithPromotion() {
		// Rule for level L1: a top-up of 100 gives 20. BEGINDATE and ENDDATE are 0 here.
		server.store.insert("discounts", "COMPANYID", company(), "NAME", "充100送20", "SHOPID", "", "LEVELID", "L1",
				"ADDMONEY", 100.0, "GIFTMONEY", 20.0, "BEGINDATE", 0L, "ENDDATE", 0L);
		HYCard_AddMoney a = open(HYCard_AddMoney.class, card());
		type(a, R.id.edt_AddMoney, "150");
		// The gift is worked out as the amount is typed, and is shown asynchronously.
		waitFor(() -> "20.0".equals(text(a, R.id.tv_GiftMoney)));
		confirm(a, "充值成功!");
		// Worked: balance 100 + top-up 150 + gift 20 = 270.0. A top-up of 150 still earns only 20,
		// not 30.
		assertEquals("270.0", text(a, R.id.tv5));
		assertEquals(20.0, lastOp().get("GIFTMONEY"));
		assertEquals("addmoney", lastOp().get("TYPE"));
	}

	@Test
	public void addCountsOfGoods() {
		Map<String, Object> c = card("TYPEID", "1");
		HYCard_AddCount a = countScreenWithOneGoods(c);
		Map<String, Object> g = server.store.first("goods", r -> "G01".equals(r.get("CODE")));
		((ModeForCount.LinearItem) a.mfc.layoutItems.getChildAt(0)).itemView.performClick();
		a.mfc.ToolBar.findViewById(R.id.btn_add).performClick();
		a.mfc.ToolBar.findViewById(R.id.btn_add).performClick();
		type(a, R.id.edt_PayMoney, "100");
		// Worked: two add presses make quantity 2.0, and ADDMONEY is 2 × price 30 = 60.0, whatever
		// the 100 typed as payment.
		confirm(a, "充次成功!");
		Map<?, ?> count = (Map<?, ?>) ((List<?>) c.get("COUNTS")).get(0);
		assertEquals(g.get("ID"), count.get("GOODSID"));
		assertEquals(2.0, count.get("QTY"));
		assertEquals(60.0, lastOp().get("ADDMONEY"));
	}

	/** HYCard_AddCount for the count card c, with the one goods of c's level picked as a row. */
	private static HYCard_AddCount countScreenWithOneGoods(Map<String, Object> c) {
		Map<String, Object> g = server.store.insert("goods", "COMPANYID", company(), "CODE", "G01", "NAME", "洗头",
				"PRICE", 30.0, "STATUS", 1, "PRICETYPE", 0);
		// The card-type row lists the goods, and its ID becomes the card's LEVELID. This must
		// happen before open so the member bean carries that level.
		c.put("LEVELID", server.store.insert("cardtypes", "COMPANYID", company(), "NAME", "次卡", "TYPEID", "1",
				"GOODSIDS", List.of(g.get("ID"))).get("ID"));
		HYCard_AddCount a = open(HYCard_AddCount.class, c);
		// the level's goods, as the screen's tv_add opens them
		a.findViewById(R.id.tv_add).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		GoodsForAddCountActivity p = Robolectric.buildActivity(GoodsForAddCountActivity.class, pick).setup().get();
		// The picker loads its goods asynchronously; waiting for exactly one row confirms the
		// level's goods list reached it.
		waitFor(() -> p.ada != null && p.ada.getCount() == 1);
		((CheckBox) p.ada.getView(0, null, p.listView).findViewById(R.id.check)).setChecked(true);
		p.findViewById(R.id.btn_add).performClick();
		// The picker's result intent is fed back under request code 129, as the goods picker would
		// return it.
		shadowOf(a).callOnActivityResult(129, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		return a;
	}

	@Test
	public void aRejectedScanKeepsTheChosenCountCard() {
		Map<String, Object> c = card("TYPEID", "1");
		HYCard_AddCount a = countScreenWithOneGoods(c);
		// The second card keeps the default TYPEID "0", so scanning its CARDPASSWORD is refused.
		Map<String, Object> other = card("CODE", "V002", "NAME", "李四", "CARDPASSWORD", "04A1B2");
		a.requestHYInfo("04A1B2");
		toast("不是计次卡！");
		type(a, R.id.edt_PayMoney, "100");
		confirm(a, "充次成功!");
		// The refused scan leaves the first card chosen, so the top-up lands on c and not on
		// other.
		assertTrue(c.containsKey("COUNTS"));
		assertEquals(null, other.get("COUNTS"));
	}

	@Test
	public void backLeavesAfterTheOpenRowIsDeleted() {
		HYCard_AddCount a = countScreenWithOneGoods(card("TYPEID", "1"));
		((ModeForCount.LinearItem) a.mfc.layoutItems.getChildAt(0)).itemView.performClick();
		a.mfc.ToolBar.findViewById(R.id.btn_delete).performClick();
		// With its only row deleted, back finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void extendATimeCard() {
		long until = System.currentTimeMillis() + 86400000L;
		HYCard_AddTime a = open(HYCard_AddTime.class, card("TYPEID", "2", "INVALIDDATE", until));
		type(a, R.id.edt_AddDay, "30");
		type(a, R.id.edt_AddMoney, "300");
		confirm(a, "续期成功!");
		// 30 * 86400000L is done in long arithmetic; in int it would overflow, since 2592000000
		// exceeds Integer.MAX_VALUE. The date is formatted in the default time zone.
		String expect = new SimpleDateFormat("yyyy-MM-dd").format(new Date(until + 30 * 86400000L));
		assertEquals(expect, text(a, R.id.tv11));
		assertEquals(300.0, lastOp().get("PAYMONEY"));
	}

	@Test
	public void adjustBalanceAndPoints() {
		AdjustMoney a = open(AdjustMoney.class, card());
		type(a, R.id.edt_Value, "-300");
		// Worked: 100 − 300 = −200 is below zero, so the change is refused and nothing is stored.
		confirm(a, "调整后余额不能小于0！");
		type(a, R.id.edt_Value, "25");
		confirm(a, "调整成功!");
		// Worked: 100 + 25 = 125.0.
		assertEquals("125.0", text(a, R.id.tv5));
		((RadioButton) a.findViewById(R.id.rb1)).setChecked(true);
		type(a, R.id.edt_Value, "-20");
		// The next success toast has the same text as the last one, so without this reset waitFor
		// would pass before the request returns.
		ShadowToast.reset();
		confirm(a, "调整成功!");
		// Worked: points 50 − 20 = 30.0, recorded with BILLTYPE 1.
		assertEquals("30.0", text(a, R.id.tv6));
		assertEquals(1, lastOp().get("BILLTYPE"));
	}

	@Test
	public void adjustTheExpiryDate() {
		AdjustInvalidDate a = open(AdjustInvalidDate.class, card());
		a.findViewById(R.id.btn_InvalidDate).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 0 is January: 2030-01-15.
		d.updateDate(2030, 0, 15);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2030-01-15".equals(text(a, R.id.btn_InvalidDate)));
		confirm(a, "调整成功!");
		assertEquals("2030-01-15", text(a, R.id.tv11));
	}

	@Test
	public void reportACardLostAndUndoIt() {
		Map<String, Object> c = card();
		HYCard_GuaShi a = open(HYCard_GuaShi.class, c);
		confirm(a, "挂失成功!");
		// The same confirm toggles the card: STATUS 2 after the loss report, back to 0 after
		// undoing it, and each step adds one operation row.
		assertEquals(2, c.get("STATUS"));
		confirm(a, "解除挂失成功!");
		assertEquals(0, c.get("STATUS"));
		assertEquals(2, server.store.table("cardops").size());
	}

	@Test
	public void replaceACardWithANewNumber() {
		Map<String, Object> c = card();
		// A second card already holds V002, so the first new code is refused as a duplicate.
		card("CODE", "V002");
		HYCard_Up a = open(HYCard_Up.class, c);
		type(a, R.id.edt_NewCode, "V002");
		confirm(a, "该会员卡号已存在！");
		type(a, R.id.edt_NewCode, "V999");
		confirm(a, "补卡成功!");
		assertEquals("V999", text(a, R.id.tv2));
		assertEquals("V999", c.get("CODE"));
		// The operation keeps the card's previous code.
		assertEquals("V001", lastOp().get("OLDCODE"));
	}

	@Test
	public void changeTheCardPassword() {
		Map<String, Object> c = card();
		HYCard_MmUp a = open(HYCard_MmUp.class, c);
		type(a, R.id.edt_Password1, "1234");
		type(a, R.id.edt_Password2, "1235");
		confirm(a, "两次输入密码不同！");
		type(a, R.id.edt_Password2, "1234");
		confirm(a, "修改成功!");
		// The new password is stored as the MD5 of the typed text, not as plain text.
		assertEquals(MD5.getMD5("1234"), c.get("PASSWORD"));
	}

	@Test
	public void exchangePointsForGiftsButNotBeyondThem() {
		Map<String, Object> c = card();
		Map<String, Object> gift = server.store.insert("goods", "COMPANYID", company(), "CODE", "L01", "NAME", "雨伞",
				"ISGIFT", true, "GIFTINTEGRAL", 20.0, "STATUS", 1);
		ExchangeGifts a = open(ExchangeGifts.class, c);
		B_GoodDocumentBean g = new B_GoodDocumentBean();
		g.init(new JSONObject(gift).toString());
		g.Qty = 3;
		shadowOf(a).callOnActivityResult(129, Activity.RESULT_OK,
				new Intent().putExtra("List", new ArrayList<>(List.of(g))));
		// Worked: 3 gifts × 20 points = 60 > 50 points, so the exchange is refused.
		confirm(a, "该会员积分不够￣□￣｜｜");
		((ModeForGift.LinearItem) a.mfg.layoutItems.getChildAt(0)).addCount(-1);
		confirm(a, "兑换成功!");
		// After one is removed, 2 × 20 = 40 points are spent: 50 − 40 = 10.0, and the screen then
		// finishes.
		assertEquals(10.0, c.get("INTEGRAL"));
		assertEquals("exchange", lastOp().get("TYPE"));
		assertTrue(a.isFinishing());
	}
}
