/*
 * Loads the user's saved addresses from the address-list endpoint on a background thread and shows
 * each one as a two-line row. When a row is tapped, it returns that address's fields as result
 * extras. The raw array is kept so that the click handler can read the full record for the tapped
 * row.
 */
package pts.lianshangpintai.namespace;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;

/*
 * 选择收货地址，点击后把所选地址返回
 */
public class MemberSureOrderAddressSelectActivity extends ListActivity {
	/**
	 * Row positions match indexes in this array, because the row strings are built from it in the
	 * same order.
	 */
	private JSONArray list;	//用户的收货地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String postdata = "appkey=" + Interfaces.appKey + "&token=" + new SaveInfoService(this).getData("token");
		new Thread(() -> {
			String content = new GetDateFromHttp(this).obtainDataForPost(Interfaces.URL_ADDRESS_LIST, postdata);
			runOnUiThread(() -> {
				try {
					list = new JSONObject(content).getJSONArray("list");
					String[] values = new String[list.length()];
					for (int i = 0; i < values.length; i++) {
						JSONObject address = list.getJSONObject(i);
						// Each row reads name,tel with the address on a second line, for example
						// 李四,13800000002 and then 上海二号.
						values[i] = address.getString("address_name") + "," + address.getString("address_tel") + "\n" + address.getString("address_address");
					}
					setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, values));
				} catch (JSONException | NullPointerException e) {
					ToastUtil.showToast("连接远程服务器失败！", this);
				}
			});
		}).start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		for (String key : new String[] {"address_id", "address_name", "address_tel", "address_address"}) {
			// optString gives an empty string for a missing key, so all four extras are set even
			// for an incomplete record.
			data.putExtra(key, list.optJSONObject(position).optString(key));
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
