/*
 * Fetches a URL and returns the whole response body as a UTF-8 string. When params is given it is
 * sent as the request body.
 */
package pts.lianshangpintai.control;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/*
 * 跟网络连接获取数据，失败时返回null
 */
public class GetDateFromHttp {

	public GetDateFromHttp(Context context) {
	}

	public String obtainData(String url) {
		return obtainDataForPost(url, null);
	}

	//params为表单参数，为null时用GET
	public String obtainDataForPost(String url, String params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (params != null) {
				// Enabling output makes HttpURLConnection send a POST, with params as its body.
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token. An empty body has no token and gives an empty string.
			Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} catch (IOException e) {
			// Network and HTTP errors give null, which the address screens report as a server
			// failure.
			return null;
		}
	}
}
