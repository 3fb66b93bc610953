package pts.lianshangpintai.namespace;

/*
 * 首页，此处只打开页面
 */
public class MainActivity extends BaseActivity {
}
