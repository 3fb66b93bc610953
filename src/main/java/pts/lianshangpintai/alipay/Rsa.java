/*
 * Produces a signature of the UTF-8 bytes of order text, using an RSA private key given as Base64
 * PKCS#8.
 */
package pts.lianshangpintai.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/*
 * 支付宝订单签名：SHA1withRSA，私钥和签名都是Base64
 */
public class Rsa {
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(keySpec));
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the whole signature on one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Any key or algorithm error the security classes raise gives null instead of an
			// exception, so the result must be checked.
			return null;
		}
	}
}
