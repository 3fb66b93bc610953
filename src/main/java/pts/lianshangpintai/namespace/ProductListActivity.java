package pts.lianshangpintai.namespace;

/*
 * 商品列表，此处只打开页面
 */
public class ProductListActivity extends BaseActivity {
}
