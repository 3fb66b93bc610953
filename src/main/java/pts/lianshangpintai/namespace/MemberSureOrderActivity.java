/*
 * Shows an order confirmation screen for the item passed as the intent extra "id", lets the user
 * pick an address and a courier and optionally spend gold coins, then submits the order and starts
 * payment. Network work runs on Timer threads in SureOrderTask, which report to sureOrderHandler
 * through sendHandlerMessage; that handler fills the views via addDataSureOrder or, after
 * submission, either settles a full coin payment or calls pay(). sureOrderBean, addOrderBean,
 * postprice, nowPrice and nowJinbi are shared between the worker threads, the check-box listener
 * and the payment code. The preview (task 1) must load before the submit button does anything,
 * because the submit post data needs its address id. Alipay payment signs an order string with a
 * key unpacked from the server response and hands the SDK result to mHandler, which then navigates
 * away.
 */
package pts.lianshangpintai.namespace;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.dlm983.R;
import pts.lianshangpintai.adapter.SureOrderListAdapter;
import pts.lianshangpintai.alipay.Result;
import pts.lianshangpintai.alipay.Rsa;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.MDCode;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.AddOrderBean;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PostListItemBean;
import pts.lianshangpintai.data.SureOrderBean;

/*
 * 确认订单Activity
 */
public class MemberSureOrderActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Message codes that SureOrderTask sends to sureOrderHandler.
	 */
	private static final int MSG_PROGRESS_SHOW = 1,	//显示进度条
						 MSG_PROGRESS_DISMISS = 2,	//隐藏进度条
						 MSG_ADDDATA_LIST = 3,		//装载数据
						 MSG_ADDORDER_SUCCESS = 4;	//添加数据成功
	/**
	 * What code posted to mHandler by the payment thread; RQF_LOGIN is handled in the same case.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private GetDateFromHttp getDateFromHttp; 		//跟网络连接获取数据的类
	private SaveInfoService saveInfoService;
	private SureOrderBean sureOrderBean;
	private PostListItemBean selected_PostBean;		//所选择的快递类型
	private AddOrderBean addOrderBean;				//封装了下单后接口返回的数据对象变量
	private ListView listView;
	private SureOrderListAdapter sureOrderListAdapter;
	private ImageView image_back;
	private Button btn_submit,	//提交订单按钮
				   btn_post_list;//快递列表（弹出对话框以供选择）
	private EditText edit_feedback;
	private TextView tv_nametel;	//所选择，订单关联用户的名字和电话号码
	private RelativeLayout relative_address;//用于监听是添加收货人信息还是选择
	private RelativeLayout relative_title;
	private TextView tv_total,	//总金额
					 tv_price_total,//商品费用
					 tv_post_total; //运费
	 private CheckBox cb_sureorder_gold;//使用金币
	 private String tuangouStateURL,	//团购状态的url
	 			    postdata_sureorder,	//确认订单访问后台时的参数
	 			    postdata_xiadan,	//下单访问后台时的参数
	 			    nowPrice, 			//当前付款价格
	 			    nowJinbi;			//当前金币数
	 private TextView tv_sureorder_gold;	//当前金币
	 /**
	  * Freight added to the goods price in every total; totalPriceChange sets it, and it is 0.0
	  * until a courier is applied or when the free-freight rule holds.
	  */
	 private Double postprice=0.0;	//当前运费
	 /**
	  * Replaced each time a task is scheduled, so onDestroy cancels only the most recent Timer.
	  */
	 private Timer timer;
	 /**
	  * Filled by parsePrivateRSA and used by Rsa.sign; it keeps its earlier value when the
	  * response carries no partner_rsa.
	  */
	 private String rsa_key="";
	 /**
	  * Read from the intent extra "hprice"; when present it overrides the prices the preview
	  * returns.
	  */
	 private String hprice = "";
	/*
	 * 主线程使用的Handler
	 */
	private Handler sureOrderHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:		//显示进度条ProgressDialog或ProgressBar
				showProgress();
				break;
			case MSG_ADDDATA_LIST:		//装载数据,隐藏进度条
				dismissProgress();
				addDataSureOrder();
				break;
			case MSG_PROGRESS_DISMISS:	//隐藏进度条ProgressDialog或ProgressBar
				dismissProgress();
				break;
			case MSG_ADDORDER_SUCCESS:	//添加数据成功
				dismissProgress();
				// Tag "-1" is set by the coin listener only when the coins cover the whole total;
				// then no payment is started.
				if(addOrderBean  != null){
					try {
						
						// If the tag is null, getTag().equals throws and the catch below routes to
						// pay(), the same as the else branch.
						if(cb_sureorder_gold.isChecked() && tv_total.getTag().equals("-1")){
							ToastUtil.showToast("操作成功", MemberSureOrderActivity.this);
							// The coin-usage report runs on its own thread so the main thread does
							// no network work; its response is ignored.
							new Thread(new Runnable() {
								@Override
								public void run(){
									Looper.prepare();
									//使用金币 (参数1:个人标识符 参数2:使用金币的数目 参数3:商品编号 参数4:订单id)
								 	getDateFromHttp.obtainData("http://shop.example/api/983/jb_add.php?token="+ saveInfoService.getData("token") +"&jinbi="+ nowJinbi +"&id="+ sureOrderBean.getList().get(0).getPro_id() +"&orderid="+ addOrderBean.getOrder_id());
									Looper.myLooper().quitSafely();
								 	Looper.loop();
								}
							}).start();
							
							Intent intent1 = new Intent(MemberSureOrderActivity.this,MyOrderActivity.class);
							MemberSureOrderActivity.this.startActivity(intent1);
						}else {
							pay();
						}
					} catch (NullPointerException e) {
						pay();
					}
					
				}
				break;
			default:
				break;
			}
		}

		// Alipay orders are signed and paid in-app; any other type only shows a notice and returns
		// to the product list or the main screen, depending on the "from" extra.
		private void pay() {
			if(addOrderBean.getType().equals("alipay") ){
				// parsePrivateRSA runs before setPrice so its mask is built from the server's
				// price; swapping the two calls would change the mask.
				parsePrivateRSA(addOrderBean);
				if(cb_sureorder_gold.isChecked()){
					addOrderBean.setPrice(nowPrice);
				}
				payFromAlipay(addOrderBean);
			}
			else
			{
				ToastUtil.showToast("订单已提交，请等待商家与您联系！", MemberSureOrderActivity.this);
				if(!TextUtils.isEmpty(getIntent().getStringExtra("from")) && getIntent().getStringExtra("from").equals("productdetail"))
				{
					Intent intent = new Intent(MemberSureOrderActivity.this,ProductListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(MemberSureOrderActivity.this,MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}
	};
	/**
	 * Receives the string returned by AliPay.pay; Result parses the state text shown in the toast.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY: // 支付宝
			case RQF_LOGIN:// 支付宝
				if (!TextUtils.isEmpty(result.getResultState())) {
					Toast.makeText(MemberSureOrderActivity.this,result.getResultState(), Toast.LENGTH_SHORT).show();
					// Coins are reported only when the state text equals the success text and the
					// box is still checked.
					if (result.getResultState().equals("操作成功") && cb_sureorder_gold.isChecked()) {
						new Thread(new Runnable() {
							@Override
							public void run(){
								Looper.prepare();
								//使用金币 (参数1:个人标识符 参数2:使用金币的数目 参数3:商品编号 参数4:订单id)
							 	getDateFromHttp.obtainData("http://shop.example/api/983/jb_add.php?token="+ saveInfoService.getData("token") +"&jinbi="+ nowJinbi +"&id="+ sureOrderBean.getList().get(0).getPro_id() +"&orderid="+ addOrderBean.getOrder_id());
								Looper.myLooper().quitSafely();
							 	Looper.loop();
							}
						}).start();
					}
					// Navigation happens for any non-empty state, whether the payment succeeded or
					// not.
					if(!TextUtils.isEmpty(getIntent().getStringExtra("from")) && getIntent().getStringExtra("from").equals("productdetail"))
					{
						Intent intent = new Intent(MemberSureOrderActivity.this,ProductListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(MemberSureOrderActivity.this,MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 线程操作的类 (non-Javadoc) Time task = 1 为订单确认时的 Time task = 2为订单添加时的
	 */
	private class SureOrderTask extends TimerTask {
		/**
		 * 1 loads the order preview, 2 submits the order.
		 */
		private int type;
		public SureOrderTask(int which) {
			type = which;
		}
		
		@SuppressLint("NewApi")
		@Override
		public void run() {
			// A Looper is prepared before calls here that may need one; quitSafely is requested
			// before loop(), so loop() returns at once and the thread ends.
			Looper.prepare();
			// Progress shows first; every branch then sends exactly one of dismiss, load list or
			// order success, so the dialog is always closed.
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1	: //订单确认
				
				String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_ORDER_CHECK, postdata_sureorder); //获得订单确认的数据
				if (!TextUtils.isEmpty(content)) {
					sureOrderBean = ParseData.parseSureOrderList(content);
					if(sureOrderBean!=null){
						//返回为0时提示信息并隐藏进度条
						if(sureOrderBean.getReturns().equals("0")) {
							ToastUtil.showToast(sureOrderBean.getMessage(), MemberSureOrderActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							break;
						}
						
						// The override sets both the order total and the first list item's price
						// to hprice, so the totals use it as well.
						if(hprice != null){		//若自拍价不为空时，替换获取后的价格
							sureOrderBean.setPrice(hprice);
							sureOrderBean.getList().get(0).setPrice(hprice);
						}
						sendHandlerMessage(MSG_ADDDATA_LIST);
					}
					else{
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} 
				else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2	:	//提交订单
				String content_2 = getDateFromHttp.obtainDataForPost(Interfaces.URL_ORDER_ADD, postdata_xiadan);
				// Only the length of the response is logged.
				Log.e("MemberSureOrderActivity", "xiadan---content----"+ (content_2 == null ? 0 : content_2.length()));
				if (!TextUtils.isEmpty(content_2)) {
					addOrderBean = ParseData.parseAddOrder(content_2);
					if(addOrderBean != null){
						if(addOrderBean.getReturns().equals("0")){
							ToastUtil.showToast(addOrderBean.getMessage(), MemberSureOrderActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}
						else{
							
							// The group status is fetched before the success message, and its
							// result is only logged.
							String stateResult = String.valueOf(getDateFromHttp.obtainData(tuangouStateURL));
							Log.e("URI", stateResult+"  团购状态      "+tuangouStateURL);
							sendHandlerMessage(MSG_ADDORDER_SUCCESS);
						}
					}
					else
					{
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} 
				else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			default:
				break;
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sureorder);
		initview();
	}
	
	/*
	 * 初始化布局
	 */
	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);	//获得网络连接操作的类对象
		saveInfoService = new SaveInfoService(this);
		relative_title = (RelativeLayout)findViewById(R.id.relative_sureorder_1);//用来设置标题背景颜色
		listView = (ListView)findViewById(R.id.listview_member_sureorder);	//ListView中包含了一个主商品构成的类动态添加至ListView中
		image_back = (ImageView)findViewById(R.id.image_back);		
		image_back.setOnClickListener(this);		//返回键监听
		btn_submit = (Button)findViewById(R.id.btn_sureorder_submit);
		btn_submit.setOnClickListener(this);		//提交按钮监听
		tv_nametel = (TextView)findViewById(R.id.tv_sureorder_nametel);	//电话和用户名
		relative_address = (RelativeLayout)findViewById(R.id.relative_sureorder_3);
		relative_address.setOnClickListener(this);
		btn_post_list = (Button)findViewById(R.id.btn_post_list);
		btn_post_list.setOnClickListener(this);		//快递的“按钮”
		edit_feedback = (EditText)findViewById(R.id.edit_sureorder_1);
		tv_total = (TextView)findViewById(R.id.tv_sureorder_total);
		tv_price_total = (TextView)findViewById(R.id.tv_sureorder_proprice);
		tv_post_total = (TextView)findViewById(R.id.tv_sureorder_freight);
		cb_sureorder_gold = (CheckBox)findViewById(R.id.cb_sureorder_gold);
		tv_sureorder_gold = (TextView)findViewById(R.id.tv_sureorder_gold);
		cb_sureorder_gold.setChecked(false);	//设置为false
		cb_sureorder_gold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tag is cleared on every change so "-1" reflects only the current state.
				tv_total.setTag(null);
				try {
					// Example: price 100, freight 10, coins 30 gives toPrice 110.0, a checked
					// total of 80.0, nowJinbi "30" and the text ¥80.0.
					Double toPrice = Double.valueOf(sureOrderBean.getPrice())+postprice;
					if(isChecked){
						Double nowPriceTemp = toPrice-Double.valueOf(sureOrderBean.getJinbi());
						// With 150 coins the difference is -40, so this branch is skipped:
						// nowPrice becomes "0" and nowJinbi becomes "110.0", only the amount
						// actually needed.
						if(nowPriceTemp>0){
							nowPrice = String.valueOf(nowPriceTemp);
							nowJinbi = sureOrderBean.getJinbi();
							tv_total.setText("￥"+nowPrice);
						}else {
							//金币足够支付全部金额
							tv_total.setTag("-1");
							nowPrice = String.valueOf(0);
							nowJinbi = String.valueOf(toPrice);
							tv_total.setText("不要钱偶");
						}
					}else{
						// Unchecking restores the full total; nowJinbi keeps its last value but is
						// read only while the box is checked.
						nowPrice = String.valueOf(toPrice);
						tv_total.setText("￥"+toPrice);
					}
				} catch (NullPointerException e) {
					// Before the preview loads, sureOrderBean is null and the box is forced off,
					// which re-enters this listener once with isChecked false.
					buttonView.setChecked(false);
				}
				
			}
		}); 
		//主题颜色改变
		themeChange();
		// The group-status URL depends on the "jid" extra and is requested only after a successful
		// submission.
		tuangouStateURL = "http://203.0.113.10/newmallapp/hotview/group_status.php?appkey="+Interfaces.appKey+"&jid="+ getIntent().getStringExtra("jid");
		postdata_sureorder = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token")+"&inventory="+getIntent().getStringExtra("id");	
		hprice = getIntent().getStringExtra("hprice"); 
		timer = new Timer();
		// Loads the preview 380 ms after layout on a Timer thread.
		timer.schedule(new SureOrderTask(1), 380);
	}

	/*
	 * 各种监听事件实现
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//图片back，结束当前的Activity
		case R.id.image_back:
			finish();
			break;
		//调用createPostListDialog方法，参数为存储快递所有方式或类型的集合
		case R.id.btn_post_list:			
			// The dialog opens only when the preview returned at least one courier.
			if(sureOrderBean != null && sureOrderBean.getList_post()!= null && sureOrderBean.getList_post().size() > 0){
				createPostListDialog(sureOrderBean.getList_post());
			}
			break;
		//提交按钮
		case R.id.btn_sureorder_submit:
			// A stored token is required; without a preview (sureOrderBean null) the tap does
			// nothing.
			if(!TextUtils.isEmpty(saveInfoService.getData("token")))
			{
				if(sureOrderBean != null){
					//当反馈信息为空时与地址、商品编号一起传给后台
					if(TextUtils.isEmpty(edit_feedback.getText().toString())){
						postdata_xiadan = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&address=" + sureOrderBean.getAddress_id()+"&inventory="+getIntent().getStringExtra("id");
					}
					//当反馈信息不为空时与反馈信息也一起传给后台
					else{
						// The remark is URL-encoded with the single-argument encode, which uses
						// the platform default charset.
						postdata_xiadan = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&address=" + sureOrderBean.getAddress_id()+"&inventory="+getIntent().getStringExtra("id")+"&remark="+URLEncoder.encode(edit_feedback.getText().toString());
					}
					//当所选择的快递不为空
					if(selected_PostBean != null){
						// selected_PostBean starts as the first courier from addDataSureOrder and
						// changes when the user picks another.
						postdata_xiadan += "&post_id=" + selected_PostBean.getId();
					}
					timer = new Timer();
					// Submission starts at once; the result comes back as MSG_ADDORDER_SUCCESS or
					// MSG_PROGRESS_DISMISS.
					timer.schedule(new SureOrderTask(2), 0);
				}
			}
			else ToastUtil.showToast("请用户先登录！", this);
			break;
		//收货人地址监听
		case R.id.relative_sureorder_3:
			// The label text that addDataSureOrder writes when no address exists decides whether
			// to add or to select an address.
			if(tv_nametel.getText().toString().trim().equals("请添加收货地址")){
				//跳至添加收货地址页面
				Intent intent = new Intent(this,MemberSureOrderAddressAddActivity.class);
				// Request codes 501 and 502 are matched in onActivityResult.
				startActivityForResult(intent, 501);
			}else{
				//跳至选择收货地址页面
				Intent intent = new Intent(this,MemberSureOrderAddressSelectActivity.class);
				startActivityForResult(intent, 502);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 点击快递会弹出AlertDialog，选择一种快递方式，动态地往里添加所有能使用的快递
	 */
	public void createPostListDialog(List<PostListItemBean> list) {
		String[] values = null;		//快递类型字符串数组
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择快递");
		if(list != null && list.size() > 0){
			values = new String[list.size()]; //快递类型动态添加：快递名+价格，价格为0时显示到付说明
			for(int i = 0 ; i < list.size() ; i++){
				PostListItemBean itemBean = list.get(i);
				// A zero-price courier is listed with the fixed cash-on-delivery text instead of
				// its name.
				if(TextUtils.equals(itemBean.getPrice(),"0"))
					values[i] = "到付快递费全国统一价23元";
				else
					values[i] = itemBean.getName()+"  "+itemBean.getPrice()+"元";
			}
		}
		builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
			//当所选择的快递不为空，设置所选的快递类型，按钮为所选按钮的快递方式
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(list != null ){
					// which indexes list in the same order values was built, so the chosen label
					// and the bean match.
					selected_PostBean = list.get(which);
					totalPriceChange(selected_PostBean);
				}
				dialog.cancel();				
			}
		});
		builder.create().show();		
	}
	
	private void totalPriceChange(PostListItemBean itemBean) {
		
		if(itemBean.getPrice().equals("0")){
			btn_post_list.setText(itemBean.getName());
		}else{
			btn_post_list.setText(itemBean.getName()+" "+itemBean.getPrice()+"元");
		}
		// Free-freight rule: price_max must be non-empty and above 1, and the goods price must
		// exceed it. Example: price_max 99 and price 120 give freight 0 and total ¥120.0; price 50
		// with a 10 courier gives ¥60.0.
		if(!TextUtils.isEmpty(itemBean.getPrice_max()) && Double.valueOf(itemBean.getPrice_max()) > 1
				 && Double.valueOf(sureOrderBean.getPrice())>Double.valueOf(itemBean.getPrice_max())){
			tv_post_total.setText("到付快递费全国统一价23元");
			tv_total.setText("￥"+Double.valueOf(sureOrderBean.getPrice()));
			postprice = 0.0;
		}else {
			tv_post_total.setText("运费:￥" + itemBean.getPrice());
			tv_total.setText("￥"+(Double.valueOf(sureOrderBean.getPrice())+Double.valueOf(itemBean.getPrice())));
			postprice = Double.valueOf(itemBean.getPrice());
		}
		//按新运费重算总价和金币
		cb_sureorder_gold.toggle();
		cb_sureorder_gold.toggle();
	}
	
	/*
	 * 主题颜色更换
	 */
	@Override
	public void themeChange() {
		// themeColor comes from BaseActivity.
		super.themeChange();
		//设置标题背景颜色
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		//设置提交按钮背景颜色
		btn_submit.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	/*
	 * 跳转至另一个Activity窗口中所调用的方法 (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 501:		//当输入地址时是跳转至501的Activity窗口
			if(resultCode == RESULT_OK){
				// After a new address is added the preview is fetched again, so sureOrderBean gets
				// the server's new address id.
				postdata_sureorder  = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token")+"&inventory="+getIntent().getStringExtra("id");
				timer = new Timer();
				timer.schedule(new SureOrderTask(1), 380);
			}
			break;
		case 502:		//选择地址跳转至502的Activity窗口
			// A selected address only updates the bean and the label; nothing is refetched and the
			// totals stay the same.
			if(resultCode == RESULT_OK && sureOrderBean != null){
				sureOrderBean.setAddress_address(data.getStringExtra("address_address"));
				sureOrderBean.setAddress_id(data.getStringExtra("address_id"));
				sureOrderBean.setAddress_name(data.getStringExtra("address_name"));
				sureOrderBean.setAddress_tel(data.getStringExtra("address_tel"));
				tv_nametel.setText(sureOrderBean.getAddress_name()+","+sureOrderBean.getAddress_tel()+"\n"+sureOrderBean.getAddress_address());
				}
			break;
		default:
			break;
		}
	}
	
	
	/*
	 * 从接口返回的partner_rsa中去掉混淆部分，解码出签名用的私钥
	 */
	private void parsePrivateRSA(AddOrderBean bean) {
		if(bean!= null){
			// The mask is the Base64 form of the MD5 of order id plus price followed by a fixed
			// suffix. It is cut out of partner_rsa, and the remainder is Base64-decoded into
			// rsa_key.
			String info =MDCode.getMd5Value((bean.getOrder_id()+bean.getPrice()))+"partner_rsa";
			if(!TextUtils.isEmpty(bean.getPartner_rsa()))
			{
				String key = bean.getPartner_rsa();
				String mask = Base64.encodeToString(info.getBytes(), Base64.DEFAULT);
				// trim drops the line break that Base64.DEFAULT appends, so the mask can match
				// inside the key string.
				String key_1 = key.replace(mask.trim(), "");
				rsa_key = new String(Base64.decode(key_1.trim(), Base64.DEFAULT));
			}
		}
	}

	/**
	 * 支付宝支付
	 * 
	 * @param bean
	 *            下单后接口返回的订单数据
	 */
	private void payFromAlipay(final AddOrderBean bean) {
		try {
			// start the pay.
			String info = getNewOrderInfo(bean);
			Log.e(MemberSureOrderActivity.class.getSimpleName(), "---payFromAlipay----info----"+ info);
			// The signature is URL-encoded as UTF-8 and appended quoted with sign_type; the UTF-8
			// encode is what can throw UnsupportedEncodingException.
			String sign = URLEncoder.encode(Rsa.sign(info, rsa_key),"utf-8");
			info += "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
			final String orderInfo = info;
			new Thread() {
				public void run() {
					// AliPay.pay blocks until the user finishes, so it runs off the main thread;
					// its result string reaches mHandler as RQF_PAY.
					AliPay alipay = new AliPay(MemberSureOrderActivity.this, mHandler);
					String result = alipay.pay(orderInfo);
					Log.i("membersureorderactivity", "result = " + result);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();
		}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ToastUtil.showToast("连接远程服务器失败！", this);
		}
	}
	
	
	/**
	 * create the order info. 创建订单信息
	 * @return
	 */
	private String getNewOrderInfo(final AddOrderBean bean) {
		// Builds quoted key="value" pairs joined by &. total_fee takes nowPrice, not the bean's
		// price, so a coin discount applies here; partner and seller_id both take the Alipay pid,
		// and it_b_pay sets the payment timeout.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=");
		sb.append("\"");
		sb.append(bean.getAlipay_pid());
		sb.append("\"");
		sb.append("&out_trade_no=");
		sb.append("\"");
		sb.append(bean.getOrder_id());
		sb.append("\"");
		sb.append("&subject=");
		sb.append("\"");
		sb.append(bean.getPartner());
		sb.append("\"");
		sb.append("&body=");
		sb.append("\"");
		sb.append(bean.getBody());
		sb.append("\"");
		sb.append("&total_fee=");
		sb.append("\"");
		sb.append(nowPrice);
		sb.append("\"");
		sb.append("&notify_url=");
		sb.append("\"");
		sb.append(URLEncoder.encode(bean.getHttp_return()));
		sb.append("\"");
		sb.append("&service=");
		sb.append("\"mobile.securitypay.pay");
		sb.append("\"");
		sb.append("&_input_charset=");
		sb.append("\"UTF-8");
		sb.append("\"");
		sb.append("&result_url=");
		sb.append("\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"");
		sb.append("&payment_type=");
		sb.append("\"1");
		sb.append("\"");
		sb.append("&seller_id=");
		sb.append("\"");
		sb.append(bean.getAlipay_pid());
		sb.append("\"");
		//支付超时时间
		sb.append("&it_b_pay=");
		sb.append("\"1m");
		sb.append("\"");
		return new String(sb);
	}
	
	/*
	 * 通过栏目数据中的bean对象添加信息至Adapter中
	 */
	public void addDataSureOrder(){
		if(sureOrderBean != null ){
			// The adapter is created on the first load; later preview reloads update it in place.
			if(sureOrderListAdapter == null){
				sureOrderListAdapter = new SureOrderListAdapter(MemberSureOrderActivity.this, sureOrderBean.getList());
				listView.setAdapter(sureOrderListAdapter);
			}
			else{
				sureOrderListAdapter.updata(sureOrderBean.getList());
			}
			// The first total uses the server's post field; totalPriceChange below replaces it
			// whenever couriers exist.
			tv_total.setText("￥"+(Double.valueOf(sureOrderBean.getPrice())+Double.valueOf(sureOrderBean.getPost())));
			tv_price_total.setText("商品总额:￥" + Double.valueOf(sureOrderBean.getPrice()));
			tv_post_total.setText("运费:￥" + Double.valueOf(sureOrderBean.getPost()));
			if(!TextUtils.isEmpty(sureOrderBean.getAddress_id())){
				tv_nametel.setText(sureOrderBean.getAddress_name()+","+sureOrderBean.getAddress_tel()+"\n"+sureOrderBean.getAddress_address());
			}
			else{
				tv_nametel.setText("请添加收货地址");
			}
			// postprice is 0.0 on the first load or holds the previous courier's freight on a
			// reload.
			nowPrice = String.valueOf(Double.valueOf(sureOrderBean.getPrice())+postprice);
			if(sureOrderBean.getList_post()!= null && sureOrderBean.getList_post().size() > 0 ){
				selected_PostBean = sureOrderBean.getList_post().get(0);					
				totalPriceChange(selected_PostBean);
				
			}
			else{
				// With no couriers, selected_PostBean is not set here and postprice keeps its
				// value.
				btn_post_list.setText("到付快递费全国统一价23元");
			}
			tv_sureorder_gold.setText("金币:"+sureOrderBean.getJinbi());

		}
	}
	
	/*
	 * 发送消息,该消息用于主线程中
	 */
	private void sendHandlerMessage(int what){
		// Safe to call from worker threads; obtainMessage takes a pooled Message bound to
		// sureOrderHandler.
		Message msg = sureOrderHandler.obtainMessage();
		msg.what = what;
		sureOrderHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is never null here because initview creates it; cancel stops tasks that have not
		// yet started.
		timer.cancel();
		if(null != sureOrderListAdapter){
			sureOrderListAdapter.release();
		}
	}
	
}
