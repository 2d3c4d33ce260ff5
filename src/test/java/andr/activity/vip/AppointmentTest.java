/*
 * Drives the appointment screens through Robolectric against the in-process server, seeding and
 * reading its store tables directly. book() seeds a card, a goods row and a staff row, hands them
 * to YuyuePosSales as picker results and presses confirm. The tests then check the stored
 * appointment, the refusal without a member, the order list with its detail and cancel actions,
 * and the notice service's notification. Every test calls signIn() before it builds any screen.
 */
package andr.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andr.ServerTest;
import andr.activity.MyService;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_StaffBean;
import andr.bean.V_HYInfoBean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppointmentTest extends ServerTest {

	/** Books 2 x 洗头 for member 张三 with staff 李四 on the screen, answering its pickers. */
	private YuyuePosSales book() {
		// All seeded rows take the first company's ID, so they belong to one company.
		Object company = server.store.table("companies").get(0).get("ID");
		// The stored row is turned into JSON below to build the bean that the member picker would
		// return.
		Map<String, Object> card = server.store.insert("cards", "COMPANYID", company, "CODE", "V001", "NAME", "张三",
				"LEVELID", "1", "LEVELNAME", "金卡", "TYPEID", "0", "STATUS", 0, "DISCOUNT", 1.0, "MONEY", 0.0);
		Map<String, Object> goods = server.store.insert("goods", "COMPANYID", company, "CODE", "G01", "NAME", "洗头",
				"TYPENAME", "服务", "PRICE", 30.0, "STATUS", 1);
		Map<String, Object> staff = server.store.insert("staff", "COMPANYID", company, "CODE", "E01", "NAME", "李四");
		// setup() brings the screen to resumed before any picker result is delivered.
		YuyuePosSales a = Robolectric.buildActivity(YuyuePosSales.class).setup().get();
		V_HYInfoBean hy = new V_HYInfoBean();
		hy.init(new JSONObject(card).toString());
		// Results go in under the request codes the screen reads: 12349 for the member, 129 for
		// the goods list, 11 for the staff.
		shadowOf(a).callOnActivityResult(12349, Activity.RESULT_OK, new Intent().putExtra("HYInfoBean", hy));
		B_GoodDocumentBean g = new B_GoodDocumentBean();
		g.init(new JSONObject(goods).toString());
		// Qty 2 is what bookAnAppointmentForAMember later finds as 2.0 on the stored line.
		g.Qty = 2;
		ArrayList<B_GoodDocumentBean> list = new ArrayList<>(List.of(g));
		shadowOf(a).callOnActivityResult(129, Activity.RESULT_OK, new Intent().putExtra("List", list));
		B_StaffBean emp = new B_StaffBean();
		emp.ID = (String) staff.get("ID");
		emp.NAME = "李四";
		shadowOf(a).callOnActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("StaffBean", emp));
		// The booking is answered asynchronously, so waitFor polls until the success toast shows.
		a.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> "预约成功!".equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	@Test
	public void bookAnAppointmentForAMember() {
		signIn();
		YuyuePosSales a = book();
		// A successful booking starts a fresh YuyuePosSales.
		assertEquals(YuyuePosSales.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Map<String, Object> bill = server.store.table("appointments").get(0);
		assertEquals(server.store.table("cards").get(0).get("ID"), bill.get("VIPID"));
		assertEquals(server.store.table("staff").get(0).get("ID"), bill.get("SERVICEEMPID"));
		// The test supplies no service time, so this checks that the time the screen sent lies
		// after now.
		assertTrue((long) bill.get("SERVICETIME") > System.currentTimeMillis());
		Map<?, ?> line = (Map<?, ?>) ((List<?>) bill.get("lines")).get(0);
		assertEquals("洗头", line.get("NAME"));
		// The stored Qty is a Double, so assertEquals(Object, Object) needs 2.0; the int 2 would
		// box to Integer and fail.
		assertEquals(2.0, line.get("Qty"));
	}

	@Test
	public void bookingWithoutAMemberIsRefused() {
		signIn();
		YuyuePosSales a = Robolectric.buildActivity(YuyuePosSales.class).setup().get();
		// No waitFor here: the refusal toast is already shown when the click returns, and no
		// appointment row exists.
		a.findViewById(R.id.btn_sure).performClick();
		assertEquals("请选择会员!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.table("appointments").isEmpty());
	}

	/**
	 * Kept so a test can read the intents the list screen starts, such as the detail screen opened
	 * by act(lv, 0).
	 */
	private YuyueOrderList list;

	private ListView orderList(Intent intent) {
		list = Robolectric.buildActivity(YuyueOrderList.class, intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.orders_lv);
		// The list fills its adapter only after its request returns, so the ListView is returned
		// only once an adapter is set.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/** Taps the row and picks an action from its dialog. */
	private void act(ListView lv, int action) {
		// Always taps row 0. The action index picks the dialog item: 0 opens the detail, 1
		// cancels, 2 stops reminders, as the tests use them.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	@Test
	public void manageBookingsListDetailAndCancel() {
		signIn();
		YuyuePosSales a = book();
		// Started intents are read in order, so the restart intent must be taken off first;
		// otherwise the next call below would return it instead of the order list.
		shadowOf(a).getNextStartedActivity(); // the screen restarts itself after booking
		a.onOptionsItemSelected(new ActionMenuItem(a, 0, R.id.menu_1, 0, 0, "订单"));
		ListView lv = orderList(shadowOf(a).getNextStartedActivity());
		assertEquals(2, lv.getAdapter().getCount()); // the booking and the load-more footer
		TextView vip = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.VIPNAME_tv);
		assertEquals("张三(V001)", vip.getText().toString());
		TextView time = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.SERVICETIME_tv);
		// SimpleDateFormat.format(Object) takes the stored Long as milliseconds, giving the same
		// minute-precision text the row shows.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(server.store.table("appointments").get(0).get("SERVICETIME")),
				time.getText().toString());

		act(lv, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		YuyueOrderDetail d = Robolectric.buildActivity(YuyueOrderDetail.class, detail).setup().get();
		ListView goods = (ListView) d.findViewById(R.id.tjd_content_lv);
		waitFor(() -> goods.getAdapter() != null);
		TextView name = (TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.GOODSNAME_tv);
		// The detail row shows the goods as NAME(CODE).
		assertEquals("洗头(G01)", name.getText().toString());

		act(lv, 1);
		// Cancel asks for confirmation; the positive button sends it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "暂无报表！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-1, server.store.table("appointments").get(0).get("STATUS"));
		// The count drops from 2 to 1: the cancelled booking leaves the list and only the
		// load-more footer stays.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void noticeServiceReportsNewBookingsAndOpensTheList() {
		signIn();
		book();
		// Runs onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted after the service's request returns.
		waitFor(() -> shadowOf(nm).size() > 0);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您有1张预约订单，请查看！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent is used as it stands to open the list, so this also checks where
		// tapping the notification leads.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(YuyueOrderList.class.getName(), open.getComponent().getClassName());

		ListView lv = orderList(open);
		act(lv, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Action 2 with confirmation turns the reminder off without cancelling the booking.
		assertEquals(false, server.store.table("appointments").get(0).get("NOTICE"));
	}
}
