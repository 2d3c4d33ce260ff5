/*
 * Drives the main screen under Robolectric against the test server: tab paging and titles, the ad
 * flipper, module opening under user rights, the editable home grid, help links, the update check
 * and logout. Each test signs in through open(), which builds a fully set-up MainActivity, and
 * row() reaches a view inside a tab's fragment by clicking that tab and waiting until the fragment
 * has a view. Tests stage data in server.store before opening the screen, then assert on the
 * started intents, toasts and store rows once waitFor lets the asynchronous replies arrive.
 */
package andr.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.activity.LoginActivity;
import andr.activity.MyApplication;
import andr.utils.ACache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.selmero.invoicing.R;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTest {

	/**
	 * Signs in before building, so the activity starts with a login in place; each call builds a
	 * new MainActivity.
	 */
	private MainActivity open() {
		signIn();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Clicks the tab header so its fragment gets a view, waits for that view, then looks up the
	 * child whose id is index; the row numbers the tests pass are view ids inside the fragment,
	 * not list positions.
	 */
	private View row(MainActivity main, int tab, int index) {
		main.findViewById(main.tvTabID[tab]).performClick();
		waitFor(() -> main.fragmentList.get(tab).getView() != null);
		return main.fragmentList.get(tab).getView().findViewById(index);
	}

	@Test
	public void tabsPageAndTheFlipperShowsTheListedAds() {
		// Stored before open() so the ad list the screen fetches already holds exactly one ad.
		server.store.insert("ads", "img", "ad1.png", "url", "http://shop.example/ad1", "code", 1);
		MainActivity main = open();
		TextView title = (TextView) main.findViewById(R.id.tv_mainTitle);
		main.findViewById(R.id.tv_tab3).performClick();
		// Pages are zero-based: the third header selects page 2, and paging to 4 must retitle the
		// screen and mark the fifth header selected.
		assertEquals(2, main.viewPager.getCurrentItem());
		assertEquals("库存管理", title.getText().toString());
		main.viewPager.setCurrentItem(4);
		assertEquals("系统设置", title.getText().toString());
		assertTrue(main.findViewById(R.id.tv_tab5).isSelected());

		// The ads arrive asynchronously; clicking the single flipper child must start a viewer on
		// the ad's stored url.
		waitFor(() -> main.adFlipper.getChildCount() == 1);
		main.adFlipper.getChildAt(0).performClick();
		assertEquals("http://shop.example/ad1", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void aModuleOpensAfterTheRightsCheck() {
		MainActivity main = open();
		// With a module code as fifth argument the start waits on a rights check, so the test
		// waits too; the admin signed in by open() passes it, while the four-argument ListItem on
		// the second call carries no code and starts at once.
		main.gotoActivity(new ListItem("编辑", 0, 1, HomePageEdit.class.getName(), 70105));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(HomePageEdit.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.gotoActivity(new ListItem("编辑", 0, 1, HomePageEdit.class.getName()));
		assertEquals(HomePageEdit.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aUserWithoutTheRightIsRefused() {
		MainActivity main = open();
		// A non-admin user with no userlimits rows; making it the current login makes the rights
		// check answer for this user.
		String clerk = (String) server.store.insert("users", "USERCODE", "clerk", "ISADMIN", false).get("ID");
		((MyApplication) main.getApplication()).loginBean.UserID = clerk;
		row(main, 1, 1).performClick(); // 会员开卡 70201
		waitFor(() -> "您没有权限访问该内容!".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal must start no activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// Granting module 70105 in userlimits lets the same request through, so the check reads
		// that table.
		server.store.insert("userlimits", "USERID", clerk, "MODULECODE", "70105");
		main.gotoActivity(new ListItem("编辑", 0, 1, HomePageEdit.class.getName(), 70105));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
	}

	@Test
	public void theHomeGridShowsWhatHomePageEditSaves() {
		MainActivity main = open();
		HomeFragment home = (HomeFragment) main.fragmentList.get(0);
		// A fresh home grid has six cells, the last, at position 5, being the add cell.
		assertEquals(6, home.gridView.getAdapter().getCount());
		home.gridView.performItemClick(null, 5, 0); // the add cell
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(HomePageEdit.class.getName(), request.getComponent().getClassName());

		HomePageEdit edit = Robolectric.buildActivity(HomePageEdit.class, request).setup().get();
		ListView list = edit.listView;
		// Ticks the second row, 商品单位, then confirms through the menu item the screen handles.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0); // 商品单位
		edit.onOptionsItemSelected(new ActionMenuItem(edit, 0, R.id.menu_0, 0, 0, "确定"));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Feeding RESULT_OK back reloads the grid: one cell more (6 to 7), with the new module at
		// index 1.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(7, home.gridView.getAdapter().getCount());
		assertEquals("商品单位", home.arr.get(1).title);

		// A second MainActivity shows the same order, so the choice was stored and not only kept
		// in the first fragment.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("商品单位", ((HomeFragment) again.fragmentList.get(0)).arr.get(1).title);
	}

	@Test
	public void helpLinksOpenTheUrlTheServerGives() {
		MainActivity main = open();
		row(main, 4, 7).performClick(); // 常见问题
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The link is the server's base url followed by the fixed help path.
		assertEquals(server.url + "/update/jxc/help/QuestionURL.html", view.getDataString());
	}

	@Test
	public void checkForUpdateAsksTheServer() {
		MainActivity main = open();
		row(main, 4, 20).performClick(); // 检测更新
		// Passes only once the server's reply has produced the up-to-date toast.
		waitFor(() -> "已经是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logoutClearsTheCachedLoginAndReturnsToLogin() {
		MainActivity main = open();
		// Fills the cache with a login so the test can see logout blank it.
		ACache cache = ACache.get(main);
		cache.put("UserCode", "admin");
		cache.put("Password", "secret");
		row(main, 4, 15).performClick(); // 注销登陆
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		SecurityManager old = System.getSecurityManager();
		// Confirming logout ends in System.exit(0); this manager turns that exit into a
		// SecurityException so the test JVM keeps running, and its empty checkPermission keeps
		// every other permission check from failing while it is installed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The condition never holds, so the block can only be left by an exception, and the
			// catch demands the one that carries exit 0.
			waitFor(() -> false);
		} catch (RuntimeException expected) { // the exit
			assertTrue(String.valueOf(expected), String.valueOf(expected).contains("exit 0"));
		} finally {
			// Restored in finally so later tests run without the trapping manager.
			System.setSecurityManager(old);
		}
		// Both cached fields read back as empty strings, and LoginActivity was started before the
		// exit.
		assertEquals("", cache.getAsString("UserCode"));
		assertEquals("", cache.getAsString("Password"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
