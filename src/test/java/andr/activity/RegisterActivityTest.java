/*
 * Drives the registration screen. verifyCode asks the screen to send an SMS code and reads it back
 * from the backend's verifycodes table, and pick opens a titled chooser and takes its first item.
 * The first test fills every field, checks the stored company row, then expects a login screen
 * already showing "boss" to reach the shop chooser. The second presses register after each missing
 * field and checks the toast naming it, ending with a wrong code refused and no company stored.
 */
package andr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTest {
	static final String MOBILE = "13800138000";

	/** Asks for a verify code and reads it where the stand-in keeps it. */
	static String verifyCode(Activity a, String mobile) {
		type(a, R.id.edt_MobileNo, mobile);
		a.findViewById(R.id.btn_VerifyCode).performClick();
		toast("短信已经发送,敬请留意!");
		// Returns the first stored code for that mobile; ForgetPasswordTest reuses this helper.
		return (String) server.store.first("verifycodes", r -> mobile.equals(r.get("MOBILENO"))).get("CODE");
	}

	private void pick(Activity a, int id, String title) {
		a.findViewById(id).performClick();
		// Waits for the exact title, since a dialog from an earlier pick may still be the latest
		// one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Always item 0, so the province, city and district chain lands on first entries, which
		// the asserts below expect.
		shadowOf(dialog).clickOnItem(0);
		dialog.dismiss();
	}

	private static Object id(String table, String name) {
		return server.store.first(table, r -> name.equals(r.get("NAME"))).get("ID");
	}

	@Test
	public void registerThenLogInWithTheCachedCompanyAndBoss() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edt_VerifyCode, verifyCode(reg, MOBILE));
		type(reg, R.id.edt_CompanyName, "小王服装");
		pick(reg, R.id.ll_Trade, "选择行业");
		pick(reg, R.id.tv_ProvinceID, "选择省份");
		pick(reg, R.id.tv_CityID, "选择城市");
		pick(reg, R.id.tv_DistrictID, "选择区县");
		assertEquals("天河区", ((TextView) reg.findViewById(R.id.tv_DistrictID)).getText().toString());
		type(reg, R.id.edt_Address, "天河路1号");
		type(reg, R.id.edt_Linker, "王五");
		type(reg, R.id.edt_PhoneNo, "020-12345678");
		type(reg, R.id.edt_QQ, "10001");
		reg.findViewById(R.id.btn_register).performClick();
		toast("注册成功！");
		Map<String, Object> c = server.store.first("companies", r -> MOBILE.equals(r.get("CODE")));
		assertEquals("小王服装", c.get("NAME"));
		assertEquals(id("trades", "服装鞋帽"), c.get("TRADEID"));
		// All seven fields are compared as one joined string, so one failure shows every value at
		// once.
		assertEquals("天河路1号 王五 020-12345678 10001 " + id("regions", "广东省") + " " + id("regions", "广州市") + " "
				+ id("regions", "天河区"), c.get("ADDRESS") + " " + c.get("LINKER")
				+ " " + c.get("PHONENO") + " " + c.get("QQ") + " " + c.get("PROVINCEID") + " " + c.get("CITYID")
				+ " " + c.get("DISTRICTID"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The user field is already filled with "boss" without any typing, and the company field
		// is not typed either.
		assertEquals("boss", ((TextView) login.findViewById(R.id.edt1)).getText().toString());
		login.findViewById(R.id.btn1).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "选择门店".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// The signed-in company code equals the registered mobile number.
		assertEquals(MOBILE, ((MyApplication) login.getApplication()).loginBean.CompanyCode);
	}

	@Test
	public void emptyFieldsAndAWrongCodeAreRefused() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("请填写正确的手机号码！", ShadowToast.getTextOfLatestToast());
		String code = verifyCode(reg, MOBILE);
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("请填写短信验证码！", ShadowToast.getTextOfLatestToast());
		// Picks a code certain to differ from the one sent.
		type(reg, R.id.edt_VerifyCode, code.equals("111111") ? "222222" : "111111");
		reg.findViewById(R.id.btn_register).performClick();
		// The wrong code is not caught at this point; the local field checks come first, and only
		// the server refuses the code at the end.
		assertEquals("公司名称不能空！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edt_CompanyName, "小王服装");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("请选择所属行业！", ShadowToast.getTextOfLatestToast());
		pick(reg, R.id.ll_Trade, "选择行业");
		reg.findViewById(R.id.btn_register).performClick();
		toast("验证码错误!");
		// A refused code must not create a company row.
		assertNull(server.store.first("companies", r -> MOBILE.equals(r.get("CODE"))));
	}
}
