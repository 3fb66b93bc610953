/*
 * Drives the order confirmation screen under Robolectric's paused main looper. It saves the token,
 * starts a ShopServer for the app's requests, launches MemberSureOrderActivity and keeps a stack
 * of open screens. follow runs pending main-thread messages, pushes any activity the top screen
 * started and pops a finishing screen, passing its result back. until repeats this while polling
 * the looper, so replies posted by request threads get handled.
 */
package pts.lianshangpintai.namespace;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.shownToastCount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedLooper;

import shop.ShopServer;

/*
 * 测试和Start用的宿主：启动服务器替身和确认订单页面，打开它启动的页面，交回结果，等后台线程
 */
public class Host {
	/**
	 * A field initializer, so it runs before the constructor body and the proxy properties are set
	 * before the activity sends any request.
	 */
	public final ShopServer server = new ShopServer();
	public final List<Activity> screens = new ArrayList<Activity>();
	/**
	 * In paused mode, main-thread messages run only when idle or poll is called here.
	 */
	public final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());

	//存token（null为未登录），打开页面，等到订单确认的结果
	public Host(String token, Intent intent) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes at once, so the activity sees the token. Putting null removes the key,
		// which gives the logged-out case.
		context.getSharedPreferences("userinfo", 0).edit().putString("token", token).commit();
		int shown = shownToastCount();
		screens.add(Robolectric.buildActivity(MemberSureOrderActivity.class, intent.setClass(context, MemberSureOrderActivity.class)).setup().get());
		// Startup counts as done once a new toast appears, as with an unknown product, or the coin
		// text is filled in by a loaded order check.
		until(() -> shownToastCount() > shown || text("tv_sureorder_gold").length() > 0);
	}

	public Activity top() {
		return screens.get(screens.size() - 1);
	}

	public View view(String name) {
		return top().findViewById(top().getResources().getIdentifier(name, "id", top().getPackageName()));
	}

	//这些控件的文字，用|隔开
	public String text(String... names) {
		String text = "";
		for (String name : names) {
			text += "|" + ((TextView) view(name)).getText();
		}
		// Drops the leading |. At least one name is needed, since none leaves an empty string and
		// substring(1) throws.
		return text.substring(1);
	}

	public void click(String name) throws Exception {
		view(name).performClick();
		follow();
	}

	//等到done成立，最多5秒
	public void until(BooleanSupplier done) throws Exception {
		// The 5-second deadline covers the whole wait, and each poll is limited to the time left.
		long end = System.currentTimeMillis() + 5000;
		follow();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			main.poll(end - System.currentTimeMillis());
			follow();
		}
	}

	//等到页面开的线程都结束
	public void settle() throws Exception {
		// Waits until no thread's name starts with Thread-, the default name for new Thread(), and
		// no thread's stack shows Looper.loop.
		until(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getName().startsWith("Thread-") || Arrays.toString(t.getValue()).contains("Looper.loop")));
	}

	/*
	 * 执行主线程的消息，打开被启动的页面，页面结束时把结果交给前一个页面
	 */
	public void follow() throws Exception {
		main.idle();
		ShadowActivity top = shadowOf(top());
		// getNextStartedActivity takes the intent off the queue, so each started screen is pushed
		// only once.
		Intent next = top.getNextStartedActivity();
		if (next != null) {
			screens.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
			// Recursing handles a new screen that itself starts another screen or finishes at
			// once.
			follow();
		} else if (top().isFinishing() && screens.size() > 1) {
			Activity done = screens.remove(screens.size() - 1);
			// top still refers to the shadow of the finishing screen, so the result code and data
			// come from it and go to the screen now on top.
			shadowOf(top()).receiveResult(done.getIntent(), top.getResultCode(), top.getResultIntent());
			follow();
		}
	}
}
