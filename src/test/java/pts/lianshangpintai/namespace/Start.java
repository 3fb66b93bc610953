/*
 * Runs the order screen as a user would and prints the screen after each step. The token, intent
 * extras and a semicolon-separated list of steps come from system properties. A step is click,
 * type, back or pick followed by its arguments, and any other word is skipped. Before printing it
 * waits for the main thread to go quiet, then walks the view tree and lists the open dialog's
 * items and any new toast.
 */
package pts.lianshangpintai.namespace;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/*
 * 启动：在Robolectric里像用户一样使用确认订单页面（见README），每一步后打印页面
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private Host host;
	private int toasts;

	@Test
	public void start() throws Exception {
		Intent intent = new Intent();
		// Only extras given as properties are put, so a missing one is absent rather than empty.
		for (String extra : new String[] {"id", "jid", "hprice", "from"}) {
			if (System.getProperty(extra) != null) {
				intent.putExtra(extra, System.getProperty(extra));
			}
		}
		// A missing token property gives null, so the screen starts logged out.
		host = new Host(System.getProperty("token"), intent);
		print("start");
		// With no steps property, the split gives one empty step, which matches no command and is
		// skipped.
		for (String step : System.getProperty("steps", "").split(";")) {
			// Splitting into at most three parts lets type keep spaces, so type
			// edit_address_address Room 1 sets Room 1.
			String[] words = step.trim().split(" ", 3);
			// The dialog is read before the step acts, so pick uses a dialog that is already open.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (words[0].equals("click")) {
				host.view(words[1]).performClick();
			} else if (words[0].equals("type")) {
				((TextView) host.view(words[1])).setText(words[2]);
			} else if (words[0].equals("back")) {
				host.top().onBackPressed();
			} else if (!words[0].equals("pick")) {
				// Skips printing for a word that is not a command.
				continue;
			} else if (dialog != null && dialog.isShowing()) {
				// pick clicks an item of an open dialog, and otherwise a row of the top screen's
				// list.
				shadowOf(dialog).clickOnItem(Integer.parseInt(words[1]));
			} else {
				((ListView) host.top().findViewById(android.R.id.list)).performItemClick(null, Integer.parseInt(words[1]), 0);
			}
			print(step);
		}
	}

	/*
	 * 等到主线程1秒没有新消息，再打印
	 */
	private void print(String step) throws Exception {
		// Repeats until a one-second poll leaves the looper idle, so replies posted by request
		// threads are handled before printing.
		do {
			host.follow();
			host.main.poll(1000);
		} while (!host.main.isIdle());
		// A last follow pushes or pops screens started by the final messages.
		host.follow();
		System.out.println("== " + step + " -> " + host.top().getClass().getSimpleName() + (host.top().isFinishing() ? " (finished)" : ""));
		print(host.top().getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only dialogs with items are listed.
		if (dialog != null && dialog.isShowing() && shadowOf(dialog).getItems() != null) {
			System.out.println("dialog " + shadowOf(dialog).getTitle() + ": " + String.join(" | ", shadowOf(dialog).getItems()));
		}
		// Prints only a toast newer than the last one printed. toasts starts at 0, so a startup
		// toast appears in the first output.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void print(View view) {
		// Views without an id print with an empty name.
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		if (view.getBackground() instanceof ColorDrawable) {
			// The mask drops the alpha byte, so 0xFFE4393C prints as #E4393C.
			System.out.printf("%s background #%06X%n", id, ((ColorDrawable) view.getBackground()).getColor() & 0xFFFFFF);
		}
		if (view instanceof TextView) {
			System.out.println(id + ": " + (view instanceof CheckBox ? ((CheckBox) view).isChecked() + " " : "") + ((TextView) view).getText());
		}
		AdapterView<?> list = view instanceof AdapterView ? (AdapterView<?>) view : null;
		// An adapter view prints the rows its adapter builds instead of its child views.
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			print(list.getAdapter().getView(i, null, list));
		}
		// Runs only when the view is not an adapter view.
		for (int i = 0; list == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
