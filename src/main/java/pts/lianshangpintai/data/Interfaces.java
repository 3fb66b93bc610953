/*
 * Collects the app key sent with requests and the endpoint URLs, each built from one shared base
 * address.
 */
package pts.lianshangpintai.data;

/*
 * 后台接口地址
 */
public class Interfaces {
	public static final String appKey = "dlm983";
	/**
	 * Changing this base changes all four endpoints at once.
	 */
	private static final String URL_HEAD = "http://shop.example/api/983/";
	public static final String URL_ORDER_CHECK = URL_HEAD + "order_check.php",	//确认订单
							   URL_ORDER_ADD = URL_HEAD + "order_add.php",		//下单
							   URL_ADDRESS_LIST = URL_HEAD + "address_list.php",	//收货地址列表
							   URL_ADDRESS_ADD = URL_HEAD + "address_add.php";	//添加收货地址
}
