/*
 * Posts the name, phone and address the user typed to the address-add endpoint on a background
 * thread. Back on the main thread it either shows the server's message or closes with RESULT_OK. A
 * failed request and a malformed reply both end in the same connection-error toast.
 */
package pts.lianshangpintai.namespace;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

import pts.LianShang.dlm983.R;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;

/*
 * 添加收货地址，成功后返回RESULT_OK
 */
public class MemberSureOrderAddressAddActivity extends BaseActivity implements View.OnClickListener {
	private EditText edit_name, edit_tel, edit_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);
		edit_name = (EditText) findViewById(R.id.edit_address_name);
		edit_tel = (EditText) findViewById(R.id.edit_address_tel);
		edit_address = (EditText) findViewById(R.id.edit_address_address);
		findViewById(R.id.btn_address_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each field is URL-encoded, so an & or = typed in the text cannot split the form into
		// extra fields.
		String postdata = "appkey=" + Interfaces.appKey + "&token=" + new SaveInfoService(this).getData("token")
				+ "&name=" + URLEncoder.encode(edit_name.getText().toString())
				+ "&tel=" + URLEncoder.encode(edit_tel.getText().toString())
				+ "&address=" + URLEncoder.encode(edit_address.getText().toString());
		showProgress();
		// The request runs off the main thread, where Android forbids network calls, and the
		// result comes back through runOnUiThread.
		new Thread(() -> {
			String content = new GetDateFromHttp(this).obtainDataForPost(Interfaces.URL_ADDRESS_ADD, postdata);
			runOnUiThread(() -> {
				dismissProgress();
				try {
					// A null reply from GetDateFromHttp fails here as a NullPointerException or a
					// JSON error, and both are caught below.
					JSONObject json = new JSONObject(content);
					// Only a returns value of exactly 0 counts as a refusal. Any other value
					// closes the screen with RESULT_OK, and a missing key throws and shows the
					// error toast.
					if (json.getString("returns").equals("0")) {
						ToastUtil.showToast(json.getString("message"), this);
					} else {
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException | NullPointerException e) {
					ToastUtil.showToast("连接远程服务器失败！", this);
				}
			});
		}).start();
	}
}
