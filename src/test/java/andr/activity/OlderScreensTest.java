/*
 * Signs in before each test, then opens older menu screens, taps the header that unfolds a section
 * and then an entry inside it. Each test checks the class named by the intent that starts. Two
 * tests go further: they seed a stock row or a member card, open the report from that intent and
 * read a text of its first list row.
 */
package andr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.activity.baseinfo.LpFile_List;
import andr.activity.baseinfo.SPUnit_List;
import andr.activity.more.SystemSettings;
import andr.activity.more.UsersManage;
import andr.activity.report.VR_QueryBalance;
import andr.activity.report.VR_QueryIntegralBalance;
import andr.activity.report.WR_ShopStock;
import andr.activity.vip.HYCard_GuaShi;
import andr.activity.vip.HYCard_List;
import andr.activity.vip.VipManage;
import andr.activity.work.TransferInGoods;
import andr.activity.work.WorkManage;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selmero.invoicing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older menu screens, each opened by an explicit intent: a tap on an entry starts the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest extends ServerTest {

	Object company, shop;

	@Before
	public void data() {
		// Leaves the app as a signed-in admin of a paid shop, so the screens behind the expiry
		// check can open.
		signIn();
		company = server.store.table("companies").get(0).get("ID");
		shop = server.store.table("shops").get(0).get("ID");
	}

	/** Opens the screen, taps the views in turn and returns the intent the last tap starts. */
	static Intent tap(Class<? extends Activity> c, int... ids) {
		// Every call builds a fresh activity, so taps from an earlier call do not carry over.
		Activity a = Robolectric.buildActivity(c).setup().get();
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
		// Null when no tap started an activity, in which case go fails on getComponent.
		return shadowOf(a).getNextStartedActivity();
	}

	static void go(Class<?> to, Intent i) {
		// Compares class names because the intent carries only the component name.
		assertEquals(to.getName(), i.getComponent().getClassName());
	}

	/** Checks that the intent starts report c, opens it and returns view id of its first row once rows arrive. */
	static String firstRow(Class<? extends Activity> c, Intent i, int id) {
		go(c, i);
		// Built with the menu's intent so the report receives the extras the menu set.
		ListView lv = (ListView) Robolectric.buildActivity(c, i).setup().get().getWindow().getDecorView().findViewById(R.id.listView);
		// Rows arrive from a worker thread; the count must exceed the footer count because footers
		// are included in a wrapped adapter's getCount.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getFooterViewsCount());
		// Row 0 is built straight from the adapter with no convert view, so no layout pass is
		// needed.
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void baseDataUnfoldsGoodsAndOpensUnits() {
		go(SPUnit_List.class, tap(BaseDataActivity.class, R.id.rl_spdata, R.id.tv_spunit));
	}

	@Test
	public void baseDataOpensMemberAndGiftFiles() {
		go(HYCard_List.class, tap(BaseDataActivity.class, R.id.rl_hydata, R.id.tv_hyfile));
		go(LpFile_List.class, tap(BaseDataActivity.class, R.id.rl_hydata, R.id.tv_lpfile));
	}

	@Test
	public void memberMenuOpensReportLoss() {
		go(HYCard_GuaShi.class, tap(HYManagerActivity.class, R.id.rl_hycardmanage, R.id.tv_hyguashi));
	}

	@Test
	public void stockMenuOpensTransferIn() {
		go(TransferInGoods.class, tap(KCManagerActivity.class, R.id.rl_sptransfer, R.id.tv_sptransfein));
	}

	@Test
	public void settingsMenuOpensPointsAndBalance() {
		go(VR_QueryIntegralBalance.class, tap(XTSettingActivity.class, R.id.rl_accountinfo, R.id.tv_userinfo));
	}

	@Test
	public void systemSettingsOpensUsers() {
		go(UsersManage.class, tap(SystemSettings.class, R.id.btn_UserMgr));
	}

	@Test
	public void workManageStockQueryShowsStock() {
		Object goods = server.store.insert("goods", "COMPANYID", company, "CODE", "G01", "NAME", "可乐", "TYPENAME", "饮料",
				"TYPEID", "T1", "UNITNAME", "瓶", "PRICE", 3.0, "PURPRICE", 2.0).get("ID");
		// The stock row ties the new goods to the signed-in shop with a quantity of 5.
		server.store.insert("stock", "SHOPID", shop, "GOODSID", goods, "STOCKQTY", 5.0);
		assertEquals("可乐", firstRow(WR_ShopStock.class, tap(WorkManage.class, R.id.btn_w4), R.id.tv3));
	}

	@Test
	public void vipManageReportPaneOpensBalanceQuery() {
		server.store.insert("cards", "COMPANYID", company, "SHOPID", shop, "CODE", "V001", "NAME", "张三", "LEVELID", "L1",
				"LEVELNAME", "金卡", "TYPEID", "0", "MONEY", 0.0, "SALEMONEY", 0.0, "PAYTYPE", 1, "INTEGRAL", 0.0, "STATUS", 0,
				"SEX", 0, "MOBILENO", "138", "CREATEDATE", System.currentTimeMillis());
		// The balance report shows a card as name followed by its code in parentheses.
		assertEquals("张三(V001)", firstRow(VR_QueryBalance.class, tap(VipManage.class, R.id.img_slide, R.id.btn_report7), R.id.tv1));
	}
}
