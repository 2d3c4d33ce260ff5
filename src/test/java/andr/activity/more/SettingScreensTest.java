/*
 * Exercises the settings screens one at a time against the test server: changing one's own
 * password, merchant and account info, feedback, sharing, the about screen and online payment
 * reached from an expired login. Tests build each activity directly, fill fields with type(),
 * press the confirm menu item with menu(), wait for the reply toast with toast(), and then read
 * the effect back from server.store. dialog() and ok() serve screens that ask through an
 * AlertDialog: the first waits for a dialog with a given title and returns it, the second presses
 * its positive button.
 */
package andr.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.activity.LoginActivity;
import andr.activity.MyApplication;
import andr.bean.B_ShopBean;
import andr.utils.MD5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.selmero.invoicing.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings tab: own password, merchant info, feedback, share, about and online payment. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest extends ServerTest {

	/**
	 * Polls until the latest dialog carries this exact title, since an earlier dialog may still be
	 * the latest one when the call starts.
	 */
	static AlertDialog dialog(String title) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	@Test
	public void changesOwnPasswordAndRefusesWrongOnes() {
		signIn();
		AlterPwd a = Robolectric.buildActivity(AlterPwd.class).setup().get();
		// Mismatched new passwords are refused first, before the old password is looked at.
		type(a, R.id.edt_newpassword1, "abc");
		type(a, R.id.edt_newpassword2, "abd");
		menu(a, R.id.menu_0);
		toast("密码不一致!");
		type(a, R.id.edt_oldpassword, "wrong");
		type(a, R.id.edt_newpassword2, "abc");
		menu(a, R.id.menu_0);
		toast("原密码错误!");
		// An empty old password is accepted, so the signed-in user starts with an empty password;
		// the row then holds the MD5 of the new one.
		type(a, R.id.edt_oldpassword, "");
		menu(a, R.id.menu_0);
		toast("修改成功！");
		assertEquals(MD5.getMD5("abc"), server.store.table("users").get(0).get("PASSWORD"));
	}

	@Test
	public void merchantInfoShowsEditsAndSaves() {
		signIn();
		Map<String, Object> company = server.store.table("companies").get(0);
		// Points the company at the first trade so the screen shows its name; the second trade,
		// kept as food, is the one the dialog will pick.
		company.put("TRADEID", server.store.table("trades").get(0).get("ID"));
		Object food = server.store.table("trades").get(1).get("ID");
		SJInfoActivity s = Robolectric.buildActivity(SJInfoActivity.class).setup().get();
		waitFor(() -> "服装鞋帽".equals(text(s, R.id.tv_Trade)));
		assertEquals("体验商户", text(s, R.id.edt_ComName));
		type(s, R.id.edt_ComName, "新商户");
		type(s, R.id.edt_Linker, "张三");
		s.findViewById(R.id.btn_Trade).performClick();
		AlertDialog d = dialog("选择行业");
		// Item 1 of the trade list is the second trade, matching food.
		shadowOf(d).clickOnItem(1);
		ok(d);
		menu(s, R.id.menu_0);
		toast("操作成功!");
		// Saving writes name, linker and trade straight into the stored company row.
		assertEquals("新商户", company.get("NAME"));
		assertEquals(food, company.get("TRADEID"));
		assertEquals("张三", company.get("LINKER"));
	}

	@Test
	public void accountInfoEdits() {
		signIn();
		SJInfoActivity s = Robolectric.buildActivity(SJInfoActivity.class).setup().get();
		waitFor(() -> "体验商户".equals(text(s, R.id.edt_ComName)));
		// The SMS edit row opens the account screen; its intent is kept as the request so the
		// result can be fed back to the merchant screen.
		s.findViewById(R.id.smsEdit).performClick();
		Intent req = shadowOf(s).getNextStartedActivity();
		UpdateZhanghuInfoActivity u = Robolectric.buildActivity(UpdateZhanghuInfoActivity.class, req).setup().get();
		type(u, R.id.edt1, "【体验】");
		((CheckBox) u.findViewById(R.id.check1)).setChecked(true);
		// rbtn2 picks the ID card mode, stored as CARDMODE 1 and shown back as 实体卡类型：ID once the
		// result arrives.
		u.findViewById(R.id.rbtn2).performClick();
		menu(u, R.id.menu_0);
		waitFor(() -> u.isFinishing());
		Map<String, Object> company = server.store.table("companies").get(0);
		assertEquals("【体验】", company.get("SMSSIGN"));
		assertEquals(1, company.get("CARDMODE"));
		shadowOf(s).receiveResult(req, Activity.RESULT_OK, shadowOf(u).getResultIntent());
		assertEquals("实体卡类型：ID", text(s, R.id.cardType));
		assertEquals("所属行业：美容美发", text(s, R.id.trade));
	}

	@Test
	public void feedbackListsOpensAndSends() {
		signIn();
		MySuggestions m = Robolectric.buildActivity(MySuggestions.class).setup().get();
		// With no feedback stored, the list reports no data.
		toast("没有数据！");
		menu(m, R.id.menu_0);
		Intent req = shadowOf(m).getNextStartedActivity();
		AdviceFeedbackActivity a = Robolectric.buildActivity(AdviceFeedbackActivity.class, req).setup().get();
		type(a, R.id.edt0, "打印慢");
		type(a, R.id.edt1, "小票打印要等很久");
		menu(a, R.id.menu_0);
		toast("反馈成功,感谢您的留言!");
		// Returning RESULT_OK makes the list reload, now holding the one message sent, whose
		// detail shows its title and its text as the single line.
		shadowOf(m).receiveResult(req, Activity.RESULT_OK, null);
		waitFor(() -> m.ada.getCount() == 1);
		// populateItems lays the rows out so the shadow can click the first one.
		shadowOf(m.listView).populateItems();
		shadowOf(m.listView).performItemClick(0);
		MySuggestionsDetail d = Robolectric.buildActivity(MySuggestionsDetail.class,
				shadowOf(m).getNextStartedActivity()).setup().get();
		assertEquals("打印慢", text(d, R.id.tv_Title));
		waitFor(() -> d.ada != null && d.ada.getCount() == 1);
		assertEquals("小票打印要等很久", d.ada.list.get(0).REMARK);
	}

	@Test
	public void shareLoadsContentAndOffersThePlatforms() {
		signIn();
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class).setup().get();
		s.findViewById(R.id.btn_Sms).performClick();
		// Confirming the SMS dialog starts a view intent whose body carries the server url.
		ok(dialog("短信分享"));
		Intent sms = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(server.url));
		s.findViewById(R.id.btn_WeiXin).performClick();
		ok(dialog("微信分享到好友"));
		// The 微信 path must end in the failure toast here.
		toast("分享失败");
	}

	@Test
	public void aboutShowsNameAndVersion() {
		// Runs without signIn().
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("进销存", text(a, R.id.tv_Name));
		assertEquals("版本号：1.0", text(a, R.id.tv_Version));
	}

	@Test
	public void onlinePaymentOrdersButThePaymentIsRefused() {
		// Only the one product remains, so the pay list shows a single row.
		server.store.table("products").clear();
		Map<String, Object> product = server.store.insert("products", "CODE", "P01", "NAME", "续费一年", "PRICE", 980.0,
				"TYPE", 0, "REMARK", "门店续费", "STATUS", true);
		// A second shop of the same company, with an INVALIDDATE of 0 that lies in the past.
		Map<String, Object> branch = server.store.insert("shops", "COMPANYID", server.store.table("companies").get(0).get("ID"), "CODE", "002", "NAME", "分店",
				"INVALIDDATE", 0L);
		// the login of an expired shop lands on the pay screen
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Company code 000 and user admin, with no password typed; confirming the shop chooser
		// leads to the pay screen, whose intent builds OnlinePayActivity.
		type(login, R.id.edt0, "000");
		type(login, R.id.edt1, "admin");
		login.findViewById(R.id.btn1).performClick();
		ok(dialog("选择门店"));
		OnlinePayActivity o = Robolectric.buildActivity(OnlinePayActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		waitFor(() -> o.ada != null && o.ada.getCount() == 1);
		shadowOf(o.listView).populateItems();
		// The row's buy button opens the confirm screen for the signed-in shop, 总店.
		o.listView.getChildAt(0).findViewById(R.id.btn1).performClick();
		OnlinePaySure s = Robolectric.buildActivity(OnlinePaySure.class, shadowOf(o).getNextStartedActivity()).setup().get();
		assertEquals("总店", text(s, R.id.tv_Shop));
		B_ShopBean picked = new B_ShopBean();
		picked.init(new org.json.JSONObject(branch).toString());
		// Hands the branch to the screen the way a shop picker's result would, moving the order to
		// it.
		s.onActivityResult(12348, Activity.RESULT_OK, new Intent().putExtra("ShopBean", picked));
		s.findViewById(R.id.btn_jia).performClick();
		// One press of the plus button raises the count from one to two: 2 × 980.0 = 1960.0.
		assertEquals("1960.0", text(s, R.id.tv_Money));
		s.findViewById(R.id.btn_sure).performClick();
		// The payment does not complete, yet an order row exists for the branch and the product.
		toast("支付未完成，订单未付款");
		Map<String, Object> order = server.store.table("orders").get(0);
		assertEquals(branch.get("ID"), order.get("SHOPID"));
		assertEquals(product.get("ID"), order.get("PRODUCTID"));
		// With no payment made, no shop's expiry has moved past now.
		for (Map<String, Object> shop : server.store.table("shops"))
			assertTrue((Long) shop.get("INVALIDDATE") <= System.currentTimeMillis());
		assertTrue(!((MyApplication) s.getApplication()).shopBean.isInvalid());
	}
}
