/*
 * Covers user administration in the settings tab: listing active and stopped users, editing and
 * adding users, resetting a password, and granting module and shop rights whose effect is then
 * seen by a rights check and by a login. Every test starts signed in as the admin with one extra
 * clerk, c01 with password 1, created by the @Before method. Tests change the clerk's stored map
 * directly before opening a screen and read their results back from that same map or from
 * server.store, while withClerk() builds the intent the per-user screens need.
 */
package andr.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.activity.LoginActivity;
import andr.activity.MyApplication;
import andr.activity.work.PurchaseStock;
import andr.bean.AccountBean;
import andr.utils.MD5;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings tab: users, their passwords, module rights and shop rights. */
@RunWith(RobolectricTestRunner.class)
public class SettingUsersTest extends ServerTest {

	/**
	 * The clerk's stored row; its ID is what the userlimits and usershops rows point at.
	 */
	Map<String, Object> clerk;

	@Before
	public void clerk() {
		signIn();
		// Not an admin and not stopped; the password is stored as the MD5 of 1, which the
		// shop-rights login types.
		clerk = server.store.insert("users", "COMPANYID", server.store.table("companies").get(0).get("ID"), "USERCODE", "c01", "USERNAME", "店员", "PASSWORD",
				MD5.getMD5("1"), "ISADMIN", false, "ISSTOP", false);
	}

	/**
	 * Builds the extra the per-user screens read under AccountBean, carrying the clerk's ID, code
	 * and name.
	 */
	Intent withClerk() {
		AccountBean a = new AccountBean();
		a.USERID = (String) clerk.get("ID");
		a.USERCODE = "c01";
		a.USERNAME = "店员";
		return new Intent().putExtra("AccountBean", a);
	}

	@Test
	public void listsActiveAndStoppedUsersAndEditsOne() {
		// Stopped, so the default list holds only admin and the stopped filter only c01.
		clerk.put("ISSTOP", true);
		UsersManage m = Robolectric.buildActivity(UsersManage.class).setup().get();
		waitFor(() -> m.ada != null && m.ada.getCount() == 1);
		assertEquals("admin", m.ada.getItem(0).USERCODE);
		((CheckBox) m.findViewById(R.id.cb_IsStop)).setChecked(true);
		waitFor(() -> m.ada.getCount() == 1 && "c01".equals(m.ada.getItem(0).USERCODE));
		shadowOf(m.listView).populateItems();
		shadowOf(m.listView).performItemClick(0);
		// With the stopped user selected btn2 is disabled, while btn1 opens the edit screen.
		assertFalse(m.findViewById(R.id.btn2).isEnabled());
		m.findViewById(R.id.btn1).performClick();
		Intent next = shadowOf(m).getNextStartedActivity();
		User_Edit e = Robolectric.buildActivity(User_Edit.class, next).setup().get();
		// The edit screen starts in the stopped state; unticking it and renaming must both reach
		// the stored row.
		assertTrue(((CheckBox) e.findViewById(R.id.cb_IsStop)).isChecked());
		((TextView) e.findViewById(R.id.edt_UserName)).setText("老店员");
		((CheckBox) e.findViewById(R.id.cb_IsStop)).setChecked(false);
		menu(e, R.id.menu_0);
		toast("修改成功！");
		assertEquals("老店员", clerk.get("USERNAME"));
		assertEquals(false, clerk.get("ISSTOP"));
	}

	@Test
	public void addsAUserAndRefusesATakenCode() {
		User_Add a = Robolectric.buildActivity(User_Add.class).setup().get();
		((TextView) a.findViewById(R.id.edt_UserCode)).setText("c02");
		((TextView) a.findViewById(R.id.edt_UserName)).setText("收银");
		((TextView) a.findViewById(R.id.edt_Password)).setText("pw");
		menu(a, R.id.menu_0);
		toast("新增成功！");
		// A new user returns RESULT_OK and is stored with its password hashed.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Map<String, Object> u = server.store.first("users", r -> "c02".equals(r.get("USERCODE")));
		assertEquals(MD5.getMD5("pw"), u.get("PASSWORD"));
		// A fresh screen reusing the clerk's code c01 must be refused.
		a = Robolectric.buildActivity(User_Add.class).setup().get();
		((TextView) a.findViewById(R.id.edt_UserCode)).setText("c01");
		((TextView) a.findViewById(R.id.edt_UserName)).setText("重复");
		((TextView) a.findViewById(R.id.edt_Password)).setText("pw");
		menu(a, R.id.menu_0);
		toast("用户编号已存在!");
	}

	@Test
	public void resetsAUsersPassword() {
		// Works on the clerk passed in through the intent, not on the signed-in admin.
		User_UpPwd u = Robolectric.buildActivity(User_UpPwd.class, withClerk()).setup().get();
		((TextView) u.findViewById(R.id.edt_Password1)).setText("new");
		((TextView) u.findViewById(R.id.edt_Password2)).setText("new");
		menu(u, R.id.menu_0);
		toast("修改成功！");
		assertEquals(MD5.getMD5("new"), clerk.get("PASSWORD"));
	}

	@Test
	public void setsModuleRightsThatCheckLimitReads() {
		// Leaves two modules, of which the clerk holds only 80101.
		server.store.table("modules").clear();
		server.store.insert("modules", "FUNID", "70105", "MODULENAME", "商品档案");
		server.store.insert("modules", "FUNID", "80101", "MODULENAME", "采购进货");
		server.store.insert("userlimits", "USERID", clerk.get("ID"), "MODULECODE", "80101");
		User_Limit l = Robolectric.buildActivity(User_Limit.class, withClerk()).setup().get();
		waitFor(() -> l.ada.getCount() == 2);
		// Row 0, 70105, starts unticked and row 1, 80101, ticked.
		assertFalse(l.list.get(0).ISPURVIEW);
		assertTrue(l.list.get(1).ISPURVIEW);
		shadowOf(l.listView).populateItems();
		// Toggling both swaps them, so saving leaves a single userlimits row for 70105.
		l.listView.getChildAt(0).findViewById(R.id.check).performClick();
		l.listView.getChildAt(1).findViewById(R.id.check).performClick();
		menu(l, R.id.menu_2);
		toast("设置成功！");
		assertEquals(1, server.store.table("userlimits").size());
		assertEquals("70105", server.store.table("userlimits").get(0).get("MODULECODE"));
		// signed in as the clerk, checkLimit now refuses 采购进货 (80101)
		((MyApplication) l.getApplication()).loginBean.UserID = (String) clerk.get("ID");
		l.checkLimit(PurchaseStock.class);
		toast("您没有权限访问该内容!");
	}

	@Test
	public void setsShopRights() {
		// SHOPCODE, SHOPNAME and SHOPID are set next to CODE, NAME and ID, so the row carries both
		// sets of field names.
		Map<String, Object> shop = server.store.insert("shops", "COMPANYID", clerk.get("COMPANYID"), "CODE", "002", "NAME", "分店",
				"SHOPCODE", "002", "SHOPNAME", "分店", "INVALIDDATE", 0L);
		shop.put("SHOPID", shop.get("ID"));
		// The clerk starts with rights on the first shop only.
		server.store.insert("usershops", "USERID", clerk.get("ID"), "SHOPID", server.store.table("shops").get(0).get("ID"));
		User_ShopLimit s = Robolectric.buildActivity(User_ShopLimit.class, withClerk()).setup().get();
		// Waits until both shops are listed and the first is ticked from the clerk's rights.
		waitFor(() -> s.ada.getCount() == 2 && s.list.get(0).check);
		shadowOf(s.listView).populateItems();
		// Toggling both leaves only 分店 granted.
		s.listView.getChildAt(0).findViewById(R.id.check).performClick();
		s.listView.getChildAt(1).findViewById(R.id.check).performClick();
		menu(s, R.id.menu_2);
		toast("设置成功！");
		assertEquals(1, server.store.table("usershops").size());
		assertEquals(shop.get("ID"), server.store.table("usershops").get(0).get("SHOPID"));
		// the clerk, signing in, is offered 分店 alone
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.edt0)).setText("000");
		((TextView) login.findViewById(R.id.edt1)).setText("c01");
		((TextView) login.findViewById(R.id.edt2)).setText("1");
		login.findViewById(R.id.btn1).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "选择门店".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The chooser offers just the one shop the clerk now holds.
		ListAdapter shops = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		assertEquals(1, shops.getCount());
		assertTrue(shops.getItem(0).toString().startsWith("分店"));
	}
}
