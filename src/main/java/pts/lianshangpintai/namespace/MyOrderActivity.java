package pts.lianshangpintai.namespace;

/*
 * 我的订单，此处只打开页面
 */
public class MyOrderActivity extends BaseActivity {
}
