/*
 * One product line of the order check reply, filled from one element of the list array.
 * SureOrderListAdapter shows its name, price and num.
 */
package pts.lianshangpintai.data;

/*
 * 确认订单中的商品
 */
public class SureOrderItemBean {
	private String pro_id;
	private String name;
	private String price;
	private String num;

	public String getPro_id() { return pro_id; }
	public void setPro_id(String pro_id) { this.pro_id = pro_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getNum() { return num; }
	public void setNum(String num) { this.num = num; }
}
