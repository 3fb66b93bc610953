/*
 * Reads string values kept in the private userinfo preferences, such as the login token and the
 * theme colour.
 */
package pts.lianshangpintai.control;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 本地保存的用户信息
 */
public class SaveInfoService {
	private SharedPreferences preferences;

	public SaveInfoService(Context context) {
		preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	public String getData(String key) {
		// A key that was never saved gives null.
		return preferences.getString(key, null);
	}
}
