/*
 * Shows each order item as one line of text in a list built on the platform's one-TextView row
 * layout; updata swaps in new rows and release empties them.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pts.lianshangpintai.data.SureOrderItemBean;

/*
 * 确认订单中的商品列表，一行显示商品名、价格和数量
 */
public class SureOrderListAdapter extends ArrayAdapter<SureOrderItemBean> {

	public SureOrderListAdapter(Context context, List<SureOrderItemBean> list) {
		// The list is copied, so clear and addAll in updata and release change only the adapter's
		// own copy and never the caller's list.
		super(context, android.R.layout.simple_list_item_1, new ArrayList<SureOrderItemBean>(list));
	}

	//更新数据
	public void updata(List<SureOrderItemBean> list) {
		clear();
		addAll(list);
	}

	public void release() {
		clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the simple_list_item_1 row, whose root is a TextView,
		// so the cast holds. For example, name 手工皂, price 30 and num 1 read 手工皂  ￥30  x1.
		TextView view = (TextView) super.getView(position, convertView, parent);
		SureOrderItemBean bean = getItem(position);
		view.setText(bean.getName() + "  ￥" + bean.getPrice() + "  x" + bean.getNum());
		return view;
	}
}
