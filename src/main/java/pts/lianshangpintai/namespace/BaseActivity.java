/*
 * Base for the app's screens: it loads the saved theme colour and shows or hides a single progress
 * dialog that it keeps.
 */
package pts.lianshangpintai.namespace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import pts.lianshangpintai.control.SaveInfoService;

/*
 * 所有页面的基类：主题颜色和进度条
 */
public class BaseActivity extends Activity {
	protected String themeColor;	//主题颜色 #RRGGBB
	private ProgressDialog progressDialog;

	//主题颜色，未保存时用默认的红色
	public void themeChange() {
		themeColor = new SaveInfoService(this).getData("themeColor");
		// isEmpty covers both a missing value (null) and an empty saved string, so themeColor is
		// never null or empty after themeChange.
		if (TextUtils.isEmpty(themeColor)) {
			themeColor = "#E4393C";
		}
	}

	public void showProgress() {
		// The dialog is created once and reused, so repeated calls show the same dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中...");
		}
		progressDialog.show();
	}

	public void dismissProgress() {
		// Does nothing if showProgress was never called.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
