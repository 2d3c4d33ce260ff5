/*
 * Home screen shown after a shop is chosen. A sliding menu wraps the user-center panel as its menu
 * and the main layout as its content. The panel is filled from the login and shop held in the
 * application object, and the banner is started. Grid buttons and menu entries open the feature
 * screens through gotoActivity, and Back opens the menu instead of leaving.
 */
package andr.activity;

import andr.activity.baseinfo.BaseInfo;
import andr.activity.financial.FinanceManage;
import andr.activity.more.SystemSettings;
import andr.activity.more.User_Add;
import andr.activity.more.UsersManage;
import andr.activity.vip.VipManage;
import andr.activity.work.WorkManage;
import andr.mode.BannerLayout;
import andr.utils.ACache;
import andr.widgets.L_SlidingMenu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selmero.invoicing.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends BaseActivity{
	BannerLayout bannerLayout;
	public static boolean isBanner=false;
	L_SlidingMenu mSlidingMenu;
	View userCenterView;
	View contentView;
	int width;
	int height;
	ACache mCache;
	/**消息处理*/
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Clears isKeyBack whenever a FLAG_EXITSYSTEM message is delivered; other message
			// codes are ignored.
			switch(msg.what){
			case FLAG_EXITSYSTEM:
				isKeyBack=false;
				break;
			}
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("MainActivity", "onCreate");
		getActionBar().hide();
		mCache=ACache.get(this.getApplicationContext());
		
		// Menu and content views are inflated and attached before setContentView, and
		// initContentView and initUserCenter look up children inside them, so those two run
		// afterwards.
		mSlidingMenu=new L_SlidingMenu(this);
		userCenterView=getLayoutInflater().inflate(R.layout.activity_main_usercenter,null);
		contentView=getLayoutInflater().inflate(R.layout.activity_main,null);
		
		
		mSlidingMenu.setMenu(userCenterView);
		mSlidingMenu.setContent(contentView);
		setContentView(mSlidingMenu);
		
		// Screen size in pixels, kept in width and height.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		System.out.println("width:"+width+";height:"+height);
		initContentView();
		initUserCenter();
	}
	
	void initContentView(){
		bannerLayout=(BannerLayout)contentView.findViewById(R.id.banner);
		bannerLayout.initDates();
	}
	
	/**
	 * Skipped entirely when no login is held. With a login it also reads app.shopBean.SHOPNAME, so
	 * the shop must already be set, as LoginActivity does before opening this screen.
	 */
	void initUserCenter(){
		if(app.loginBean!=null){
			// Each menu entry calls showMenu before opening its screen; Exit instead sets
			// RESULT_OK and finishes.
			View.OnClickListener mClickListener=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.finance:
						mSlidingMenu.showMenu();
						gotoActivity(FinanceManage.class);
						break;
		
					case R.id.btn_SetShop:
						requestShopList();
						break;
					case R.id.btn_AddNewZhangHu:
						mSlidingMenu.showMenu();
						gotoActivity(User_Add.class);
						break;
					case R.id.btn_ZhangHuMgr:
						mSlidingMenu.showMenu();
						gotoActivity(UsersManage.class);
						break;
					case R.id.btn_Exit:
						setResult(RESULT_OK);
						finish();
						break;
					}
				}
				
			};
			((TextView)userCenterView.findViewById(R.id.UserName)).setText(app.loginBean.UserName);
			
			((TextView)userCenterView.findViewById(R.id.CompanyName0)).setText(app.loginBean.CompanyName);
			((TextView)userCenterView.findViewById(R.id.CompanyName1)).setText("商家名称:"+app.loginBean.CompanyName);
			((TextView)userCenterView.findViewById(R.id.ShopCount)).setText("管理店铺数:"+app.loginBean.ShopCount);
			
			((TextView)userCenterView.findViewById(R.id.CurrentShop0)).setText("当前店铺:"+app.shopBean.SHOPNAME);
			((TextView)userCenterView.findViewById(R.id.CurrentShop1)).setText(app.shopBean.SHOPNAME);

			userCenterView.findViewById(R.id.finance).setOnClickListener(mClickListener);
			
			userCenterView.findViewById(R.id.btn_SetShop).setOnClickListener(mClickListener);
			userCenterView.findViewById(R.id.btn_AddNewZhangHu).setOnClickListener(mClickListener);
			userCenterView.findViewById(R.id.btn_ZhangHuMgr).setOnClickListener(mClickListener);
			userCenterView.findViewById(R.id.btn_Exit).setOnClickListener(mClickListener);
		}
	}
	
	boolean isKeyBack=false;
	/**
	 * Message code that mHandler checks for.
	 */
	final int FLAG_EXITSYSTEM=177;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_m1:
			gotoActivity(WorkManage.class);
			break;
			
		case R.id.btn_m2:
			gotoActivity(VipManage.class);
			break;
			
		case R.id.btn_m3:
			gotoActivity(FinanceManage.class);
			break;
			
		case R.id.btn_m4:
			gotoActivity(BaseInfo.class);
			break;
		case R.id.btn_m5:
			gotoActivity(SystemSettings.class);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack=true;//设置是否再看系统处理,true:不再往下处理
		// Back never leaves this screen: it opens the menu and the event is consumed, while other
		// keys go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			isBack=true;
			mSlidingMenu.showMenu();
			return isBack;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	String wherestr="";
	
	void requestShopList(){
		showProgress();
	}
}
