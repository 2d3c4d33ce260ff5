/*
 * Drives the app as a console run. The splash's next intent is caught and replayed to build the
 * login screen, and each screen's visible text is dumped by show and print. When sign-in details
 * are given, it polls until a real dialog or a toast appears. For a dialog, it prints the title
 * and items, confirms the dialog and replays the resulting intent into the next screen.
 */
package andr;

import static org.robolectric.Shadows.shadowOf;

import andr.activity.InitActivity;
import andr.activity.LoginActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start under its host, Robolectric: starts the stand-in backend, launches the
 * splash, lets it pass into the login screen and prints what each screen shows. Given
 * -Dcompany, -Duser and -Dpassword it also signs in and prints where that leads.
 * Run alone: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends ServerTest {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in backend at " + server.url);
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		show(init);
		Intent[] next = new Intent[1];
		waitFor(() -> {
			// idleFor moves the paused clock ahead 100 ms on each pass, so delayed posts on the
			// splash come due.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The intent is kept in a one-slot array because the lambda cannot assign a local
			// variable.
			return (next[0] = shadowOf(init).getNextStartedActivity()) != null;
		});
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
		show(login);
		String company = System.getProperty("company");
		// Without -Dcompany the run ends after printing the login screen.
		if (company == null) {
			return;
		}
		((TextView) login.findViewById(R.id.edt0)).setText(company);
		((TextView) login.findViewById(R.id.edt1)).setText(System.getProperty("user", ""));
		((TextView) login.findViewById(R.id.edt2)).setText(System.getProperty("password", ""));
		login.findViewById(R.id.btn1).performClick();
		// Polls up to 250 rounds. A ProgressDialog is itself an AlertDialog, so it is excluded
		// here, and the loop waits for a real dialog or any toast.
		for (int i = 0; i < 250 && !(ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog))
				&& ShadowToast.getTextOfLatestToast() == null; i++) {
			// A condition that is already true makes waitFor idle the main looper once and return.
			waitFor(() -> true);
			Thread.sleep(20);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || dialog instanceof ProgressDialog) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		System.out.println("dialog: " + shadowOf(dialog).getTitle());
		for (CharSequence item : shadowOf(dialog).getItems()) {
			System.out.println("  " + item);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		Intent after = shadowOf(login).getNextStartedActivity();
		System.out.println("next screen: " + (after == null ? "none" : after.getComponent().getClassName()));
		if (after != null) {
			// Built from the intent itself so the next screen receives its extras.
			show(Robolectric.buildActivity(Class.forName(after.getComponent().getClassName())
					.asSubclass(Activity.class), after).setup().get());
		}
	}

	static void show(Activity a) {
		System.out.println("== " + a.getClass().getName());
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		// An invisible view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			CharSequence hint = ((TextView) v).getHint();
			// Text views that are empty and have no hint are skipped; a hint is printed in
			// parentheses only when the text is empty.
			if (text.length() > 0 || hint != null) {
				System.out.println("  [" + v.getClass().getSimpleName() + "] " + text
						+ (hint != null && text.length() == 0 ? "(" + hint + ")" : ""));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
