/*
 * Tests the password-reset screen against the test backend. Each test seeds a company whose code
 * is the mobile number, with an admin user whose stored password is the MD5 of the empty string.
 * Each test then drives the screen through a verify code, the new password typed twice and the
 * confirm menu item. A correct code must let the new password sign in, and a wrong one must leave
 * the stored hash as seeded.
 */
package andr.activity;

import static andr.activity.RegisterActivityTest.verifyCode;
import static org.junit.Assert.assertEquals;

import andr.ServerTest;
import andr.utils.ACache;
import andr.utils.MD5;

import android.app.Activity;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.selmero.invoicing.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest extends ServerTest {
	static final String MOBILE = "13900139000";
	Map<String, Object> boss;

	@Before
	public void registeredCompany() {
		Map<String, Object> c = server.store.insert("companies", "CODE", MOBILE, "NAME", "小李美发");
		boss = server.store.insert("users", "COMPANYID", c.get("ID"), "USERCODE", "boss", "USERNAME", "boss",
				"PASSWORD", MD5.getMD5(""), "ISADMIN", true, "ISSTOP", false);
	}

	private ForgetPassword reset(String code, String password) {
		ForgetPassword fp = Robolectric.buildActivity(ForgetPassword.class).setup().get();
		String sent = verifyCode(fp, MOBILE);
		// A null code means typing the code the server actually sent.
		type(fp, R.id.edt_VerifyCode, code == null ? sent : code);
		type(fp, R.id.edt1, password);
		type(fp, R.id.edt2, password);
		fp.onOptionsItemSelected(new ActionMenuItem(fp, 0, R.id.menu_1, 0, 0, "确定"));
		return fp;
	}

	@Test
	public void resetThenLogInWithTheNewPassword() {
		ForgetPassword fp = reset(null, "654321");
		toast("修改密码成功！");
		// The new password is also kept in the local cache under the key "Password".
		assertEquals("654321", ACache.get(fp).getAsString("Password"));
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt0, MOBILE);
		type(login, R.id.edt1, "boss");
		type(login, R.id.edt2, "654321");
		login.findViewById(R.id.btn1).performClick();
		MyApplication app = (MyApplication) login.getApplication();
		// Sign-in succeeds only if the server accepted the new password for that company.
		waitFor(() -> app.loginBean != null && MOBILE.equals(app.loginBean.CompanyCode));
	}

	@Test
	public void aWrongCodeIsRefused() {
		reset("x", "654321");
		toast("验证码错误!");
		assertEquals(MD5.getMD5(""), boss.get("PASSWORD"));
	}
}
