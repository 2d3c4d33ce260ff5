/*
 * Lets the user share a promotional text through one of five channels, one per button. The first
 * tap on any button fetches the text from the server, stores it in shareContent and replays the
 * same tap. Later taps go straight to the ShareFriends dialog for that channel. showToastAsyn
 * hands a message to mHandler so the toast is shown on the thread that created the handler.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import org.json.JSONException;
import org.json.JSONObject;

//分享好友
public class ShareActivity extends BaseActivity {

	ShareFriends shareFriends; //分享工具类
	String shareContent; //分享内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_share);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); //启用ICON导航
		
		findViewById(R.id.btn_Sms).setOnClickListener(this);
		findViewById(R.id.btn_Sina).setOnClickListener(this);
		findViewById(R.id.btn_Tenxun).setOnClickListener(this);
		findViewById(R.id.btn_WeiXin).setOnClickListener(this);
		findViewById(R.id.btn_WeiXinGroup).setOnClickListener(this);
		
		// The helper's constructor writes this launcher drawable to storage as a PNG, so that
		// image can be attached to posts.
		shareFriends=new ShareFriends(this, qr.codescan.R.drawable.ic_launcher){
			public void showShareResult(String result) {
				showToastAsyn(result);
			}
		};
	}

	/**
	 * Message code that showToastAsyn sets and mHandler's switch matches.
	 */
	public final int flag_showtoast=1;
	public void showToastAsyn(String m) {
		Message msg = mHandler.obtainMessage();
		msg.what = flag_showtoast;
		msg.obj = m;
		mHandler.sendMessage(msg);
	}

	/**
	 * Created during construction, so it is bound to the thread that builds the activity; messages
	 * from other threads run here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case flag_showtoast: {
				String m = (String) msg.obj;
				showToast(m);
			}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home: {
			finish(); //关闭当前窗口
		}
			break;

		}// end switch
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Fetches the share text; isShowPro only controls whether a progress indicator appears, and
	 * both callbacks hide it.
	 */
	void requestShareContent(boolean isShowPro, final View view) {

		if (isShowPro)
			showProgress();

		app.mAsyncHttpServer.getShareContent(new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content,
					boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					try {
						JSONObject jo = new JSONObject(content);
						// Caches the text for all later taps, whichever button they come from.
						shareContent = jo.optString("ShareMsg");
						// Replays the original tap with the same view, so the matching dialog
						// opens without a second tap.
						if (!shareContent.equals(""))
							onClick(view);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast(message);
				}
			}

			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast(b.getMessage());
			}

		});

	}
	
	@Override
	public void onClick(View v) {
		
		// Both null and the empty string count as not yet loaded, and either one triggers a fetch.
		if(shareContent!=null && !shareContent.equals("")){
			
			switch (v.getId()) {
			case R.id.btn_Sms:
				shareFriends.showShareDialog("短信分享", shareContent, ShareFriends.ShareType.SMS);
				break;
	
			case R.id.btn_Sina:
				shareFriends.showShareDialog("新浪微博分享", shareContent, ShareFriends.ShareType.XL_WeiBo);
				break;
	
			case R.id.btn_Tenxun:
				shareFriends.showShareDialog("腾讯微博分享", shareContent, ShareFriends.ShareType.TX_WeiBo);
				break;
	
			case R.id.btn_WeiXin:
				shareFriends.showShareDialog("微信分享到好友", shareContent, ShareFriends.ShareType.WX_HaoYou);
				break;
	
			case R.id.btn_WeiXinGroup:
				shareFriends.showShareDialog("微信朋友圈分享", shareContent, ShareFriends.ShareType.WX_Quan);
				break;
			}
		}else{
			// The clicked view is passed along so the response handler can replay this exact
			// click.
			requestShareContent(true, v);
		}
	}
}
