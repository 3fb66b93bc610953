/*
 * Shows a short toast with the given text.
 */
package pts.lianshangpintai.control;

import android.content.Context;
import android.widget.Toast;

/*
 * 显示提示信息
 */
public class ToastUtil {
	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
