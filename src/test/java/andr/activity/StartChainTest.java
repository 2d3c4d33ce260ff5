/*
 * Drives the app's start-up chain under Robolectric, using the server fixture inherited from
 * ServerTest: the splash activity, the login form, and the shop-choice dialog that follows a
 * sign-in. Each test builds the activities itself and reads the intent an activity would start
 * next, without following it, so each hop is checked on its own. splashUntilLogin advances the
 * main looper until the splash starts its successor, and chooseFirstShop waits for the shop dialog
 * and confirms it. Outcomes are asserted through the latest toast, the application's login and
 * shop beans, and the ACache store.
 */
package andr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.utils.ACache;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest extends ServerTest {

	/**
	 * Recognises the shop dialog by the title of the most recent AlertDialog; it is false while no
	 * dialog has been shown or while another dialog is newest.
	 */
	private static boolean shopDialogShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && "选择门店".equals(String.valueOf(shadowOf(d).getTitle()));
	}

	/**
	 * Idles the main looper 100 ms per round so that the splash's delayed work can run, and stops
	 * once the splash has started another activity. getNextStartedActivity consumes the intent, so
	 * the first non-null one is kept in the one-slot array rather than fetched again.
	 */
	private Intent splashUntilLogin(InitActivity init) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return (next[0] = shadowOf(init).getNextStartedActivity()) != null;
		});
		return next[0];
	}

	@Test
	public void splashChecksForUpdateThenOpensLogin() {
		// setup() runs create, start and resume, so the notice checked next is the text shown
		// while the update check is still running.
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		assertEquals("检测更新中...", ((TextView) init.findViewById(R.id.tv_Notice)).getText().toString());
		Intent next = splashUntilLogin(init);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The default of true makes a missing extra fail, so the check proves that the splash
		// explicitly asked for a manual login.
		assertFalse(next.getBooleanExtra("isAutoLogin", true));
	}

	@Test
	public void autoLoginSignsInFromTheCacheAndOffersTheShops() {
		// Seeds the cache with the credentials a remembered login leaves behind, so the splash can
		// sign in without the form.
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		cache.put("AuthCode", "000");
		cache.put("UserCode", "admin");
		cache.put("Password", "");
		((CheckBox) Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.cb_AutoLogin))
				.setChecked(true); // tick "auto login"
		// The auto-login box is ticked on a separate login form before this splash is built, which
		// is what sends this run down the auto-login path.
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		Intent next = splashUntilLogin(init);
		// Here the default is false, the reverse of the previous test, so only an explicit true
		// passes.
		assertTrue(next.getBooleanExtra("isAutoLogin", false));
		// The company code from the cache reaches the application's loginBean before LoginActivity
		// is even opened.
		assertEquals("000", ((MyApplication) init.getApplication()).loginBean.CompanyCode);

		// Building LoginActivity with the splash's intent continues the automatic sign-in up to
		// the shop dialog.
		Robolectric.buildActivity(LoginActivity.class, next).setup();
		waitFor(StartChainTest::shopDialogShown);
	}

	/**
	 * Fills the company, user and password fields of a fresh form and presses the given button:
	 * btn1 for a normal login, btn_Enjoy for the demo one. The form is returned so that its next
	 * started intent can be read.
	 */
	private LoginActivity login(String company, String user, String password, int button) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.edt0)).setText(company);
		((TextView) login.findViewById(R.id.edt1)).setText(user);
		((TextView) login.findViewById(R.id.edt2)).setText(password);
		login.findViewById(button).performClick();
		return login;
	}

	/**
	 * Presses OK on the shop dialog, lets waitFor run once with a condition that already holds,
	 * and returns whatever activity the login form started, which may be null.
	 */
	private Intent chooseFirstShop(LoginActivity login) {
		waitFor(StartChainTest::shopDialogShown);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void loginWithAnExpiredShopGoesToPayment() {
		// Without payShops() the chosen shop counts as expired, so the app shows a renewal toast
		// and opens OnlinePayActivity instead of the main screen. The AuthCode is cached even on
		// this path.
		LoginActivity login = login("000", "admin", "", R.id.btn1);
		Intent next = chooseFirstShop(login);
		assertEquals("总店已过期，请及时续费！", ShadowToast.getTextOfLatestToast());
		assertEquals("andr.activity.more.OnlinePayActivity", next.getComponent().getClassName());
		assertEquals("总店", ((MyApplication) login.getApplication()).shopBean.NAME);
		assertEquals("000", ACache.get(login).getAsString("AuthCode"));
	}

	@Test
	public void loginWithAPaidShopOpensTheMainScreen() {
		// payShops() from ServerTest marks the shops as paid, which turns the target into
		// MainActivity.
		payShops();
		Intent next = chooseFirstShop(login("000", "admin", "", R.id.btn1));
		assertEquals("andr.activity.main.MainActivity", next.getComponent().getClassName());
	}

	@Test
	public void demoLoginUsesTheDemoCompany() {
		// The demo button ignores the empty fields and signs into company 000.
		LoginActivity login = login("", "", "", R.id.btn_Enjoy);
		Intent next = chooseFirstShop(login);
		assertEquals("andr.activity.more.OnlinePayActivity", next.getComponent().getClassName());
		assertEquals("000", ((MyApplication) login.getApplication()).loginBean.CompanyCode);
	}

	@Test
	public void loginRefusals() {
		// An empty company code and an empty user name are refused before any request, so their
		// toasts are there right after the click. A wrong password and an unknown company need the
		// server's answer, hence waitFor.
		login("", "admin", "", R.id.btn1);
		assertEquals("商家代码不能为空!", ShadowToast.getTextOfLatestToast());
		login("000", "", "", R.id.btn1);
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		login("000", "admin", "wrong", R.id.btn1);
		waitFor(() -> "用户名或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		login("999", "admin", "", R.id.btn1);
		waitFor(() -> "商家代码不存在!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
