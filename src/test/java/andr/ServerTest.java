package andr;

import static org.robolectric.Shadows.shadowOf;

import andr.activity.MyApplication;
import andr.bean.B_ShopBean;
import andr.bean.M_LoginInfoBean;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import backend.ShopServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in backend, points the app at it and gives each test a freshly seeded store. */
public abstract class ServerTest {

	protected static ShopServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ShopServer.start();
	}

	@Before
	public void resetStore() {
		server.store.reset();
	}

	/** Marks every stored shop paid for a year; only tests may do this. */
	protected static void payShops() {
		for (Map<String, Object> shop : server.store.table("shops")) {
			shop.put("INVALIDDATE", System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
		}
	}

	/**
	 * Leaves the app as a sign-in of admin at company 000 into its first shop would, with that shop
	 * paid: tests of the screens behind the expiry check begin here.
	 */
	protected static MyApplication signIn() {
		payShops();
		Map<String, Object> shop = server.store.table("shops").get(0);
		Map<String, Object> user = server.store.table("users").get(0);
		Map<String, Object> company = server.store.table("companies").get(0);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.loginBean = new M_LoginInfoBean();
		app.loginBean.init(new JSONObject(Map.of("CompanyID", company.get("ID"), "CompanyCode", company.get("CODE"),
				"UserID", user.get("ID"), "UserName", user.get("USERNAME"), "IsAdmin", true,
				"ShopID", shop.get("ID"), "ShopName", shop.get("NAME"))).toString());
		app.shopBean = new B_ShopBean();
		app.shopBean.init(new JSONObject(shop).toString());
		return app;
	}

	/** Waits until the latest toast says the text. */
	protected static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks the action-bar item with this id. */
	protected static void menu(Activity a, int id) {
		((SherlockActivity) a).onOptionsItemSelected(new ActionMenuItem(a, 0, id, 0, 0, ""));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds (replies arrive on worker threads). */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out waiting for the screen");
	}
}
