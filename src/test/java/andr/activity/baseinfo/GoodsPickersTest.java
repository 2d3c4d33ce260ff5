/*
 * Checks the goods pickers that return their choices as B_GoodDocumentBean values: SelectGoods at
 * member prices or for a single item, GoodStock_List for a shop's stock, and SelectGifts for gifts
 * paid with member points. Each test seeds goods with GoodsRecordsTest.goods and opens the picker
 * with choseType and a member or shop bean as extras. It then waits for the adapter to reach the
 * expected row count, taps rows with GoodsRecordsTest.tap and reads the result intent.
 */
package andr.activity.baseinfo;

import static andr.activity.baseinfo.GoodsRecordsTest.goods;
import static andr.activity.baseinfo.GoodsRecordsTest.row;
import static andr.activity.baseinfo.GoodsRecordsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_ShopBean;
import andr.bean.V_HYInfoBean;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.selmero.invoicing.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsPickersTest extends ServerTest {

	@SuppressWarnings("unchecked")
	private static List<B_GoodDocumentBean> picked(Activity a) {
		// Reads the List extra of a finished multi-pick; RESULT_OK must already be set when this
		// is called.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return (List<B_GoodDocumentBean>) shadowOf(a).getResultIntent().getSerializableExtra("List");
	}

	@Test
	public void pickGoodsAtMemberPricesOrOneGoods() {
		signIn();
		// Of the five goods, only three are offered: the one with STATUS 0 and the gift are left
		// out.
		goods("001", "可乐", "PRICETYPE", 0);
		goods("002", "雪碧", "PRICETYPE", 1, "VIPPRICE", 7.0);
		goods("003", "面包", "PRICETYPE", 2);
		goods("004", "旧货", "STATUS", 0);
		goods("005", "水杯", "ISGIFT", true);
		V_HYInfoBean member = new V_HYInfoBean();
		member.DISCOUNT = 0.8;
		SelectGoods a = Robolectric.buildActivity(SelectGoods.class,
				new Intent().putExtra("choseType", 2).putExtra("HYInfoBean", member)).setup().get();
		waitFor(() -> a.ada != null && a.ada.getCount() == 3);
		for (int i = 0; i < 3; i++) {
			tap(a.listView, a.ada, i);
		}
		assertEquals("选择商品(3)", a.btn_add.getText().toString());
		a.btn_add.performClick();
		List<B_GoodDocumentBean> list = picked(a);
		assertEquals(3, list.size());
		// PayPrice follows PRICETYPE: type 0 gives the price 10.0 times the discount 0.8, which is
		// 8.0; type 1 gives the VIPPRICE 7.0; type 2 gives the full price 10.0.
		assertEquals(8.0, list.get(0).PayPrice, 0.001);
		assertEquals(7.0, list.get(1).PayPrice, 0.001);
		assertEquals(10.0, list.get(2).PayPrice, 0.001);

		// choseType 1 returns a single GoodDocumentBean on the first tap and finishes.
		SelectGoods one = Robolectric.buildActivity(SelectGoods.class, new Intent().putExtra("choseType", 1)).setup().get();
		waitFor(() -> one.ada != null && one.ada.getCount() == 3);
		tap(one.listView, one.ada, 2);
		B_GoodDocumentBean bean = (B_GoodDocumentBean) shadowOf(one).getResultIntent().getSerializableExtra("GoodDocumentBean");
		assertEquals("面包", bean.NAME);
		assertTrue(one.isFinishing());
	}

	@Test
	public void pickStockOfAShop() {
		signIn();
		Map<String, Object> shop = server.store.table("shops").get(0);
		Map<String, Object> cola = goods("001", "可乐");
		goods("002", "面包");
		goods("003", "旧货", "STATUS", 0);
		// Stock for this shop and for another shop; only this shop's 5.0 may appear.
		server.store.insert("stock", "SHOPID", shop.get("ID"), "GOODSID", cola.get("ID"), "STOCKQTY", 5.0);
		server.store.insert("stock", "SHOPID", "other", "GOODSID", cola.get("ID"), "STOCKQTY", 9.0);
		B_ShopBean sb = new B_ShopBean();
		sb.SHOPID = (String) shop.get("ID");
		GoodStock_List a = Robolectric.buildActivity(GoodStock_List.class,
				new Intent().putExtra("ShopBean", sb).putExtra("choseType", 2)).setup().get();
		// Two rows, because the goods with STATUS 0 is left out.
		waitFor(() -> a.ada != null && a.ada.getCount() == 2);
		View r = row(a.listView, a.ada, 0);
		assertEquals("可乐", text(r, R.id.tv1));
		assertEquals("5.0", text(r, R.id.tv3));
		tap(a.listView, a.ada, 0);
		tap(a.listView, a.ada, 1);
		a.findViewById(R.id.btn_add).performClick();
		List<B_GoodDocumentBean> list = picked(a);
		// Goods without a stock row come back with NewQty 0.
		assertEquals(5.0, list.get(0).NewQty, 0.001);
		assertEquals("面包", list.get(1).NAME);
		assertEquals(0.0, list.get(1).NewQty, 0.001);
	}

	@Test
	public void pickGiftsWithinTheMembersPoints() {
		signIn();
		// Two gifts costing 30 and 20 points, and a member holding 40; the ordinary goods is not
		// listed.
		goods("101", "水杯", "ISGIFT", true, "GIFTINTEGRAL", 30.0);
		goods("102", "雨伞", "ISGIFT", true, "GIFTINTEGRAL", 20.0);
		goods("001", "可乐");
		V_HYInfoBean member = new V_HYInfoBean();
		member.INTEGRAL = 40;
		SelectGifts a = Robolectric.buildActivity(SelectGifts.class,
				new Intent().putExtra("choseType", 2).putExtra("HYInfoBean", member)).setup().get();
		waitFor(() -> a.ada != null && a.ada.getCount() == 2);
		assertEquals("需积分:30.0", text(row(a.listView, a.ada, 0), R.id.tv2));
		// Picking both costs 50, more than 40. A toast warns, the add button is disabled,
		// tv_LpIntegral shows the total of 50, and pressing the button anyway gives a second
		// toast.
		tap(a.listView, a.ada, 0);
		tap(a.listView, a.ada, 1);
		assertEquals("您的积分不够！", ShadowToast.getTextOfLatestToast());
		Button add = a.btn_add;
		assertFalse(add.isEnabled());
		assertEquals("50.0", a.tv_LpIntegral.getText().toString());
		add.performClick();
		assertEquals("您的积分不够￣□￣｜｜", ShadowToast.getTextOfLatestToast());

		// Tapping row 0 again drops the 30-point gift, leaving 20 of 40, so the button is enabled
		// and only 雨伞 is returned.
		tap(a.listView, a.ada, 0);
		assertTrue(add.isEnabled());
		add.performClick();
		List<B_GoodDocumentBean> list = picked(a);
		assertEquals(1, list.size());
		assertEquals("雨伞", list.get(0).NAME);
	}
}
