/*
 * Pulls the resultStatus value out of an Alipay result string and turns it into the message shown
 * to the user.
 */
package pts.lianshangpintai.alipay;

/*
 * 支付宝返回结果，如 resultStatus={9000};memo={};result={...}
 */
public class Result {
	private String resultStatus = "";

	public Result(String result) {
		int start = result.indexOf("resultStatus={");
		if (start >= 0) {
			start += "resultStatus={".length();
			// Takes the text up to the next closing brace, so resultStatus={9000};memo={} gives
			// 9000. With no such key the status stays empty and reads as a failure.
			resultStatus = result.substring(start, result.indexOf("}", start));
		}
	}

	//结果状态的说明
	public String getResultState() {
		switch (resultStatus) {
		case "9000":
			return "操作成功";
		case "6001":
			return "用户中途取消支付";
		default:
			return "支付失败";
		}
	}
}
