/*
 * Unlike the shop's real remote server, this one runs inside the test JVM on a free local port and
 * reaches the app by setting the JVM-wide HTTP proxy properties, so the app's plain HTTP requests
 * are answered here whatever their host. Changes to data stay in memory and are never written back
 * to the file.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/*
 * 替身：商城服务器，在本JVM的127.0.0.1上，设 http.proxyHost/Port 让应用的请求都到这里。
 * 状态 data 读自 stubs/shop.json 或属性 shop.data 给的文件。
 */
public class ShopServer {
	public JSONObject data;
	private String privateKey;	//启动时生成，Base64的PKCS#8

	public ShopServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("shop.data", "stubs/shop.json"))), "UTF-8"));
		privateKey = base64(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : (exchange.getRequestURI().getRawQuery() + "&" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length > 1) {
				p.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		JSONObject answer;
		try {
			answer = answer(exchange.getRequestURI().getPath(), p);
		} catch (Exception e) {
			answer = fail(e.toString());
		}
		byte[] bytes = answer.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String base64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static JSONObject fail(String message) {
		return new JSONObject(Map.of("returns", "0", "message", message));
	}

	private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject answer(String path, Map<String, String> p) throws Exception {
		JSONObject user = data.getJSONObject("users").optJSONObject(p.get("token"));
		JSONObject item = data.getJSONObject("stock").optJSONObject(p.get("inventory"));
		JSONArray post = data.getJSONArray("post"), orders = data.getJSONArray("orders");
		JSONArray address = user == null ? new JSONArray() : user.getJSONArray("address");
		JSONObject answer = new JSONObject(Map.of("returns", "1"));
		switch (path.substring(path.lastIndexOf('/') + 1)) {
		case "order_check.php":
			if (!data.getString("appkey").equals(p.get("appkey")) || item == null) {
				return fail(item == null ? "商品不存在" : "appkey错误");
			}
			if (address.length() > 0) {
				answer = new JSONObject(address.getString(0)).put("returns", "1");
			}
			return answer.put("price", item.getString("price")).put("post", post.getJSONObject(0).getString("price"))
					.put("jinbi", user == null ? "0" : user.getString("jinbi")).put("post_list", post)
					.put("list", new JSONArray().put(new JSONObject(item, new String[] {"pro_id", "name", "price"}).put("num", "1")));
		case "order_add.php":
			if (item.getInt("left") < 1 || find(address, "address_id", p.get("address")) == null) {
				return fail(item.getInt("left") < 1 ? "库存不足" : "请选择您的收货地址");
			}
			item.put("left", "" + (item.getInt("left") - 1));
			JSONObject way = find(post, "id", p.get("post_id"));
			double max = way.getDouble("price_max"), price = item.getDouble("price");
			price += max > 1 && price > max ? 0 : way.getDouble("price");
			String id = "" + (1001 + orders.length());
			orders.put(new JSONObject(p).put("order_id", id).put("jid", item.getString("jid")).put("price", "" + price).put("jinbi", "0"));
			//私钥的Base64再Base64，中间插入 md5(order_id+price)+"partner_rsa" 的Base64
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest((id + price).getBytes())));
			String key = base64(privateKey.getBytes());
			int half = key.length() / 2;
			return new JSONObject(data, new String[] {"type", "alipay_pid", "partner", "http_return"}).put("returns", "1")
					.put("order_id", id).put("price", "" + price).put("body", item.getString("name"))
					.put("partner_rsa", key.substring(0, half) + base64((md5 + "partner_rsa").getBytes()) + key.substring(half));
		case "group_status.php":	//该团购的订单数
			int count = 0;
			for (int i = 0; i < orders.length(); i++) {
				count += orders.getJSONObject(i).getString("jid").equals(p.get("jid")) ? 1 : 0;
			}
			return answer.put("count", "" + count);
		case "jb_add.php":	//用金币付款
			user.put("jinbi", "" + (user.getDouble("jinbi") - Double.parseDouble(p.get("jinbi"))));
			find(orders, "order_id", p.get("orderid")).put("jinbi", p.get("jinbi"));
			return answer.put("jinbi", user.getString("jinbi"));
		case "address_list.php":
			return answer.put("list", address);
		case "address_add.php":
			if (p.containsValue("")) {
				return fail("请填写完整的收货信息");
			}
			address.put(new JSONObject().put("address_id", "" + (address.length() + 1)).put("address_name", p.get("name"))
					.put("address_tel", p.get("tel")).put("address_address", p.get("address")));
			return answer;
		default:
			return fail("没有这个接口");
		}
	}
}
