/*
 * Confirms an online product purchase and hands payment to Alipay. The ProBuyBean from the
 * starting intent is the shared state: initView shows it, the quantity buttons and shop picker
 * change it, and requestPayUrl checks it, completes it and sends it to the server. The server's
 * reply holds a pay URL. aliPay passes that URL to AliPayHelper, and its callback result goes
 * through mHandler to aliPayResponse. A successful payment closes the screen with RESULT_OK.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.activity.baseinfo.Shop_List2;
import andr.alipay.pay.AliPayHelper;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.bean.ProBuyBean;
import andr.data.AsyncHandler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.net.URLDecoder;

import org.json.JSONObject;

public class OnlinePaySure extends BaseActivity implements View.OnClickListener {

	/**
	 * Every method reads or changes this bean, and requestPayUrl sends all of it to the server.
	 */
	ProBuyBean proBuyBean;
	
	/**
	 * Message what-code that links the Alipay callback in aliPay to the matching case in mHandler.
	 */
	private final int flag_pay = 34;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_paysure);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		proBuyBean = (ProBuyBean) getIntent().getSerializableExtra("ProBuyBean");
		// With no bean there is nothing to show, so the screen closes before initView would
		// dereference it.
		if(proBuyBean == null){
			finish();
		}else {
			initView();
		}
	}
	
	private void initView() {
		// The delivery type decides which optional sections are visible: 0 shows the shop picker,
		// 2 shows the contact fields, 1 hides both, and any other value leaves the layout
		// defaults.
		if (proBuyBean.type == 0) {//配送
			findViewById(R.id.Linear_Shop).setVisibility(View.VISIBLE);
			findViewById(R.id.Linear_Link).setVisibility(View.GONE);
			setTextView(R.id.tv_Shop, proBuyBean.shopName);
		} else if (proBuyBean.type == 1) {//自提
			findViewById(R.id.Linear_Shop).setVisibility(View.GONE);
			findViewById(R.id.Linear_Link).setVisibility(View.GONE);
		} else if (proBuyBean.type == 2) {//邮寄
			findViewById(R.id.Linear_Shop).setVisibility(View.GONE);
			findViewById(R.id.Linear_Link).setVisibility(View.VISIBLE);
		}
        
		setTextView(R.id.tv_Name, proBuyBean.productName);
		setTextView(R.id.tv_Price, "" + proBuyBean.Price);
		setTextView(R.id.tv_Qty, "" + proBuyBean.qty);
		setTextView(R.id.tv_Money, "" + proBuyBean.money);
		setTextView(R.id.tv_Remark, proBuyBean.productRemark);
	}

	/**
	 * Quantity never drops below 1: a decrement applies only when qty is above 1, and increments
	 * always apply. Money is recomputed from Price, not adjusted. Example: qty 3 with +1 gives qty
	 * 4 and money Price*4; qty 1 with -1 changes nothing.
	 */
	private void changeParams(int Increment) {
		if (proBuyBean.qty > 1 || Increment != -1) {
			proBuyBean.qty += Increment;
			proBuyBean.money = proBuyBean.Price * proBuyBean.qty;
			setTextView(R.id.tv_Qty, "" + proBuyBean.qty);
			setTextView(R.id.tv_Money, "" + proBuyBean.money);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_Shop://店铺选择
			Intent intent = new Intent(getApplicationContext(), Shop_List2.class);
			intent.putExtra("choseType", 1);
			// Request code 12348 must match the check in onActivityResult, or the chosen shop is
			// ignored.
			startActivityForResult(intent, 12348);
			break;
		case R.id.btn_jian:
			changeParams(-1);
			break;
		case R.id.btn_jia:
			changeParams(1);
			break;

		case R.id.btn_sure:
			requestPayUrl();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			// The home case finishes the screen and still falls through to the superclass call.
			finish();
		}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 12348 && resultCode == RESULT_OK) {
			B_ShopBean shopBean = (B_ShopBean) data.getSerializableExtra("ShopBean");
			// Storing the shop id lets the type-0 shop check in requestPayUrl pass.
			proBuyBean.setShop(shopBean.ID, shopBean.NAME);
			setTextView(R.id.tv_Shop, shopBean.NAME);
		}
	}
	
	void requestPayUrl() {
		// Validation stops at the first missing value with a toast. The remark and the user and
		// company ids are filled in only after every check has passed.
		if (proBuyBean.type == 0 && proBuyBean.shopid.equals("")) {
			showToast("请选择店铺！");
			return;
		} else if (proBuyBean.type == 2) {//邮寄
			proBuyBean.linker = ((EditText) findViewById(R.id.edt_Linker)).getText().toString();
			if (proBuyBean.linker.equals("")) {
				showToast("请填写联系人！");
				return;
			}
			
			proBuyBean.linkphone = ((EditText) findViewById(R.id.edt_LinkPhone)).getText().toString();
			if (proBuyBean.linkphone.equals("")) {
				showToast("请填写联系电话！");
				return;
			}
			
			proBuyBean.address = ((EditText) findViewById(R.id.edt_Address)).getText().toString();
			if (proBuyBean.address.equals("")) {
				showToast("请填写收货地址！");
				return;
			}
		}
		
		proBuyBean.remark = ((EditText) findViewById(R.id.edt_Remark)).getText().toString();
		proBuyBean.userid = app.loginBean.UserID;
		proBuyBean.Companyid = app.loginBean.CompanyID;
		
		// The progress shown here is hidden in both the success and the failure callback.
		showProgress();
		app.mAsyncHttpServer.requestPayUrl(proBuyBean, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				OnlinePaySure.this.hideProgress();
				if (isSuccess) {
					JSONObject obj;
					try {
						obj = new JSONObject(content);
						// The pay URL arrives URL-encoded inside the JSON and is decoded as UTF-8
						// before it reaches Alipay. A parse error is only printed, so the screen
						// stays open with no message.
						String payUrl = obj.optString("payUrl");
						payUrl = URLDecoder.decode(payUrl, "utf-8");
						aliPay(payUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					OnlinePaySure.this.showToast(message);
				}
			}
			@Override
			public void onFailure(HttpBean b) {
				OnlinePaySure.this.hideProgress();
				OnlinePaySure.this.showToast(b.getMessage());
			}
		});
	}

	private void aliPay(String payUrl) {
		AliPayHelper alipay = new AliPayHelper(this, new AliPayHelper.AliPayCallBack() {
			@Override
			public void payBack(boolean isSuccess, String resultStatus) {
				System.out.println(resultStatus + "##" + isSuccess);
				// The result is packed as "isSuccess;resultStatus" and posted to mHandler.
				// aliPayResponse then runs on the handler's thread, whatever thread calls payBack.
				String str = isSuccess + ";" + resultStatus;
				Message msg = mHandler.obtainMessage(flag_pay, str);
				mHandler.sendMessage(msg);
			}
		});
		alipay.gotoAliPay(payUrl);
	}
	
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case flag_pay:
				String result = (String) msg.obj;
				aliPayResponse(result);
				break;

			default:
				break;
			}
		}
	};
	
	private void aliPayResponse(String result) {
		// Index 0 is "true" or "false" and index 1 is the status text shown in the toast. Only
		// "true" sets RESULT_OK and closes the screen.
		String[] status = result.split(";");
		System.err.println("是否付款成功：" + status[0]);
		showToast(status[1]);
		if (status[0].equals("true")) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
