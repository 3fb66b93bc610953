/*
 * Turns the JSON replies of the order check and order add calls into beans by reflection. Every
 * public setter that takes a String gets the JSON value whose key matches the setter name, and the
 * two item lists are built one element at a time. Any JSON or reflection error makes the public
 * methods return null.
 */
package pts.lianshangpintai.control;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pts.lianshangpintai.data.AddOrderBean;
import pts.lianshangpintai.data.PostListItemBean;
import pts.lianshangpintai.data.SureOrderBean;
import pts.lianshangpintai.data.SureOrderItemBean;

/*
 * 解析接口返回的JSON数据，格式不对时返回null
 */
public class ParseData {

	public static SureOrderBean parseSureOrderList(String content) {
		try {
			JSONObject json = new JSONObject(content);
			SureOrderBean bean = fill(json, new SureOrderBean());
			// fill skips setList and setList_post because their parameter is a List, not a String,
			// so both lists are set here from the keys list and post_list.
			bean.setList(fillList(json.optJSONArray("list"), SureOrderItemBean.class));
			bean.setList_post(fillList(json.optJSONArray("post_list"), PostListItemBean.class));
			return bean;
		} catch (Exception e) {
			return null;
		}
	}

	public static AddOrderBean parseAddOrder(String content) {
		try {
			return fill(new JSONObject(content), new AddOrderBean());
		} catch (Exception e) {
			return null;
		}
	}

	private static <T> List<T> fillList(JSONArray array, Class<T> type) throws Exception {
		List<T> list = new ArrayList<T>();
		// A missing array gives an empty list, not null.
		for (int i = 0; array != null && i < array.length(); i++) {
			// newInstance needs a public no-argument constructor on the item class.
			list.add(fill(array.getJSONObject(i), type.newInstance()));
		}
		return list;
	}

	/*
	 * 按字段名调用bean的setX(String)，如 order_id 对应 setOrder_id
	 */
	private static <T> T fill(JSONObject json, T bean) throws Exception {
		for (Method method : bean.getClass().getMethods()) {
			String name = method.getName();
			if (name.startsWith("set") && method.getParameterTypes()[0] == String.class) {
				// The key is the setter name without set and with its first letter lowered, so
				// setPrice_max reads price_max. optString gives an empty string for a missing key,
				// so absent fields end up empty, never null.
				method.invoke(bean, json.optString(name.substring(3, 4).toLowerCase() + name.substring(4)));
			}
		}
		return bean;
	}
}
