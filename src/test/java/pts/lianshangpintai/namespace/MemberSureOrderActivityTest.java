/*
 * Checks each feature of the order confirmation screen through Host against the fake shop server,
 * reading screen text, toasts and the server's stored data.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.*;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;

import java.security.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import pts.lianshangpintai.alipay.Rsa;

/*
 * 确认订单页面的每个功能，以及它们依靠的规则
 */
@RunWith(RobolectricTestRunner.class)
public class MemberSureOrderActivityTest {

	private Host open(String token, String id) throws Exception {
		// Screens made here carry jid 5. paysWithAlipay builds its first Host directly, with
		// hprice and no jid.
		return new Host(token, new Intent().putExtra("id", id).putExtra("jid", "5"));
	}

	private String toastAfter(Host host, String name) throws Exception {
		// The toast count is read before the click, so an older toast is not taken as the answer.
		int shown = shownToastCount();
		host.click(name);
		host.until(() -> shownToastCount() > shown);
		return getTextOfLatestToast();
	}

	private void pick(Host host, int which) throws Exception {
		host.click("btn_post_list");
		// Opens the shipping dialog and clicks the option at index which.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private String coins(Host host, String token) {
		// Reads coins straight from the fake server's state, which changes only when the app's
		// coin-payment request arrives.
		return host.server.data.optJSONObject("users").optJSONObject(token).optString("jinbi");
	}

	@Test
	public void showsOrderCheck() throws Exception {
		Host host = open("u1", "101");
		ListView list = (ListView) host.view("listview_member_sureorder");
		// Builds row 0 straight from the adapter: product 手工皂, price 30, quantity 1.
		assertEquals("手工皂  ￥30  x1", ((TextView) list.getAdapter().getView(0, null, list)).getText());
		// The total 40.0 is the product's 30.0 plus the first shipping option's freight of 10.
		assertEquals("商品总额:￥30.0|运费:￥10|￥40.0|张三,13800000001\n北京一号|圆通 10元|金币:12",
				host.text("tv_sureorder_proprice", "tv_sureorder_freight", "tv_sureorder_total", "tv_sureorder_nametel", "btn_post_list", "tv_sureorder_gold"));
		// Lets the first screen's background threads end before a second screen starts.
		host.settle();
		// The server does not know product 999, so startup ends with its error toast instead of
		// loaded coins.
		open("u1", "999");
		assertEquals("商品不存在", getTextOfLatestToast());
	}

	@Test
	public void choosesShipping() throws Exception {
		Host host = open("u1", "101");
		pick(host, 1);
		assertEquals("顺丰 20元|到付快递费全国统一价23元", host.text("btn_post_list", "tv_sureorder_freight"));
		host.click("cb_sureorder_gold");
		// 18.0 is the product's 30 minus the user's 12 coins, so option 1's 20 is not added to the
		// total.
		assertEquals("￥18.0", host.text("tv_sureorder_total"));
		pick(host, 2);
		// Option 2 has freight 0, so the total stays at 30 minus 12.
		assertEquals("到付|运费:￥0|￥18.0", host.text("btn_post_list", "tv_sureorder_freight", "tv_sureorder_total"));
	}

	@Test
	public void paysWithCoins() throws Exception {
		Host host = open("u2", "101");
		host.click("cb_sureorder_gold");
		// u2's coins cover the whole order, so the total shows this text instead of an amount.
		assertEquals("不要钱偶", host.text("tv_sureorder_total"));
	}

	@Test
	public void addsAddress() throws Exception {
		Host host = open("u3", "101");
		// For u3 this row opens the add-address screen, as the edit fields used below show. Saving
		// with empty fields gets the server's refusal.
		host.click("relative_sureorder_3");
		assertEquals("请填写完整的收货信息", toastAfter(host, "btn_address_save"));
		for (String name : new String[] {"name", "tel", "address"}) {
			((TextView) host.view("edit_address_" + name)).setText(name);
		}
		host.click("btn_address_save");
		// Success needs the add screen to close and pop, and the order screen to show the new
		// address as name,tel and then the address.
		host.until(() -> host.screens.size() == 1 && host.text("tv_sureorder_nametel").equals("name,tel\naddress"));
	}

	@Test
	public void selectsAddress() throws Exception {
		Host host = open("u1", "101");
		host.click("relative_sureorder_3");
		ListView list = ((ListActivity) host.top()).getListView();
		// The addresses load on a background thread, so the test waits for the adapter before
		// clicking.
		host.until(() -> list.getAdapter() != null);
		// Picks u1's second saved address, and follow then hands the result to the order screen.
		list.performItemClick(null, 1, 1);
		host.follow();
		assertEquals("李四,13800000002\n上海二号", host.text("tv_sureorder_nametel"));
	}

	@Test
	public void submitsOrder() throws Exception {
		// Without a token, submitting is refused. Product 102 gets the server's out-of-stock
		// answer.
		assertEquals("请用户先登录！", toastAfter(open(null, "101"), "btn_sureorder_submit"));
		assertEquals("库存不足", toastAfter(open("u1", "102"), "btn_sureorder_submit"));
		Host host = open("u1", "101");
		// Setting the server's type to cod makes the order end with a notice and a move to
		// MainActivity instead of Alipay.
		host.server.data.put("type", "cod");
		assertEquals("订单已提交，请等待商家与您联系！", toastAfter(host, "btn_sureorder_submit"));
		assertEquals(MainActivity.class, host.top().getClass());
		Host all = open("u2", "101");
		all.click("cb_sureorder_gold");
		// u2 pays entirely with coins, so Alipay is not used: the screen reports success, moves to
		// MyOrderActivity, and the coin payment later leaves u2 with 60.0.
		assertEquals("操作成功", toastAfter(all, "btn_sureorder_submit"));
		assertEquals(MyOrderActivity.class, all.top().getClass());
		all.until(() -> coins(all, "u2").equals("60.0"));
	}

	@Test
	public void paysWithAlipay() throws Exception {
		// With the stub set to unpaid, pay answers 6001.
		AliPay.setPaid(false);
		Host host = new Host("u1", new Intent().putExtra("id", "101").putExtra("hprice", "5"));
		pick(host, 2);
		host.click("cb_sureorder_gold");
		host.click("cb_sureorder_gold");
		pick(host, 0);
		host.click("cb_sureorder_gold");
		// The shipping changes and coin toggles before submitting lead to a logged order string
		// whose total_fee is 3.0.
		assertEquals("用户中途取消支付", toastAfter(host, "btn_sureorder_submit"));
		assertTrue(ShadowLog.getLogsForTag("MemberSureOrderActivity").stream().anyMatch(log -> log.msg.contains("total_fee=\"3.0\"")));
		AliPay.setPaid(true);
		host = open("u1", "101");
		host.click("cb_sureorder_gold");
		// Coins ticked and then unticked leave the whole amount to Alipay, so after settle u1
		// still has 12 coins.
		host.click("cb_sureorder_gold");
		assertEquals("操作成功", toastAfter(host, "btn_sureorder_submit"));
		host.settle();
		assertEquals("12", coins(host, "u1"));
		Host paid = open("u1", "101");
		paid.click("cb_sureorder_gold");
		assertEquals("操作成功", toastAfter(paid, "btn_sureorder_submit"));
		// With coins ticked, the server subtracts u1's 12 coins from 12 and stores 0.0 as a
		// double.
		paid.until(() -> coins(paid, "u1").equals("0.0"));
		// Resets the static flag so that later tests get the unpaid answer.
		AliPay.setPaid(false);
	}

	@Test
	public void goesBack() throws Exception {
		Host host = open("u1", "101");
		host.click("image_back");
		assertTrue(host.top().isFinishing());
	}

	@Test
	public void takesThemeColour() throws Exception {
		Host host = open("u1", "101");
		// 0xFFE4393C is the default theme colour #E4393C at full alpha, used because no colour was
		// saved.
		assertEquals(0xFFE4393C, ((ColorDrawable) host.view("relative_sureorder_1").getBackground()).getColor());
		assertEquals(0xFFE4393C, ((ColorDrawable) host.view("btn_sureorder_submit").getBackground()).getColor());
	}

	@Test
	public void signsOrderInfo() throws Exception {
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(pair.getPublic());
		signature.update("a=\"1\"".getBytes());
		// A new key pair checks that the public key verifies Rsa.sign's output over the same
		// bytes.
		assertTrue(signature.verify(Base64.decode(Rsa.sign("a=\"1\"", Base64.encodeToString(pair.getPrivate().getEncoded(), 0)), 0)));
	}
}
