/*
 * Drives sign-in. The fields are checked, and the merchant code goes to checkIP to learn which
 * server address to use. The login call then sends the MD5 of the password with the app version
 * and IMEI. A successful login stores an M_LoginInfoBean in the shared application object, caches
 * the credentials in ACache and fetches a page of shops. The user picks a shop in a dialog, which
 * opens either the main screen or the online payment screen. The demo button follows the same shop
 * path with built-in credentials, and every server reply arrives through AsyncHandler subclasses
 * bound to this activity.
 */
package andr.activity;

import andr.activity.more.OnlinePayActivity;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.bean.M_LoginInfoBean;
import andr.data.AsyncHandler;
import andr.data.MData;
import andr.utils.ACache;
import andr.utils.MD5;
import andr.utils.ToolUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
	/**
	 * Last typed or cached merchant code, user and plain-text password; requestInitIP and
	 * requestData1 refill them from the fields before each use.
	 */
	String AuthCode;
	String UserCode;
	String Password;
	ACache mCache;
	EditText edt0;
	EditText edt1;
	EditText edt2;
	CheckBox cb_AutoLogin;
	/**
	 * Shop-list query filter, always sent empty, and page number: PN starts at 1 and is
	 * overwritten by the PN the server returns, defaulting to 1.
	 */
	String FilterStr="";
	int PN=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_login);
	    getActionBar().hide();
	    ((TextView)findViewById(R.id.tv_version)).setText(getVersionStr());
	    boolean isAutoLogin=getIntent().getBooleanExtra("isAutoLogin", false);
	    TextView tv=(TextView)this.findViewById(R.id.btn_Enjoy);
	    tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	    // Remembers the server address as it was before any login, so requestEnjoy and a blank
	    // OutIP answer can put MData.HttpIP back after an earlier redirect.
	    checkIP=MData.HttpIP;
	    if(isAutoLogin){ // InitActivity has already logged in: go on to the shop list
	    	requestShopList();
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Login", "onResume()");
		// Fields and cache are reloaded on every resume, so values saved by a login before leaving
		// this screen show up on return.
		mCache=ACache.get(getApplicationContext());
		edt0=(EditText)this.findViewById(R.id.edt0);
		edt1=(EditText)this.findViewById(R.id.edt1);
		edt2=(EditText)this.findViewById(R.id.edt2);
		AuthCode=mCache.getAsString("AuthCode");
		UserCode=mCache.getAsString("UserCode");
		Password=mCache.getAsString("Password");
		edt0.setText(AuthCode==null?"":AuthCode);
		edt1.setText(UserCode==null?"":UserCode);
		// isAutoLogin may be absent from the cache; null counts as false, and only when it is true
		// is the cached password put back into the password field.
		Boolean bl=(Boolean)mCache.getAsObject("isAutoLogin");
		bl=bl==null?false:bl;
		if(bl){
			edt2.setText(Password==null?"":Password);
		}else{
			edt2.setText("");
		}
		// The box is checked before the listener is attached, so restoring the saved state does
		// not write it back; after that each toggle is saved at once, whether or not a login
		// follows.
		cb_AutoLogin=(CheckBox) findViewById(R.id.cb_AutoLogin);
		cb_AutoLogin.setChecked(bl);
		cb_AutoLogin.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						mCache.put("isAutoLogin",isChecked);
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Login goes through requestInitIP first, which resolves the server address and only then
		// calls requestData1.
		case R.id.btn1:
			hideSoftInput(edt0);
			requestInitIP();
			break;
			
		case R.id.btn2:
			gotoActivity(RegisterActivity.class);
			break;
			
		case R.id.tv_ForgetPassWord:
			gotoActivity(ForgetPassword.class);
			break;
			
		case R.id.btn_Enjoy:
			requestEnjoy();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Performs the actual login against the address chosen by requestInitIP. An empty merchant
	 * code or user name stops here with a toast, while an empty password is allowed and hashed.
	 * Only after the server reports success are the three values cached, the plain password
	 * included.
	 */
	void requestData1(){
		AuthCode=edt0.getText().toString();
		UserCode=edt1.getText().toString();
		Password=edt2.getText().toString();
		
		if(AuthCode.equals("")){
			showToast("商家代码不能为空!");
		}else if(UserCode.equals("")){
			showToast("用户名不能为空!");
		}else{
			showProgress();
			String VersionText=ToolUtil.getVersionText(getApplicationContext());
			String imei=ToolUtil.getIMEI(getApplicationContext());
			app.mAsyncHttpServer.login(
					AuthCode, UserCode, MD5.getMD5(Password),
					VersionText,imei, new AsyncHandler(this) {
						
						@Override
						public void onSuccess(String message,String content,
								boolean isSuccess) {
							hideProgress();
							if(!isSuccess){
								showToast(message);
							}else{
								M_LoginInfoBean loginBean=new M_LoginInfoBean();
								loginBean.init(content);
								app.loginBean=loginBean;
								mCache.put("AuthCode", AuthCode);
								mCache.put("UserCode", UserCode);
								mCache.put("Password", Password);
								
								requestShopList();
							}
						}
						
						@Override
						public void onFailure(HttpBean b) {
							hideProgress();
							showToast("登陆失败");
						}
					});
		}
	}
	
	/**
	 * OutIsRefresh keeps the server's refresh flag, 0 when the field is missing; checkIP holds the
	 * pre-login address captured in onCreate.
	 */
	int OutIsRefresh=0;
	public String checkIP=null;
	/**
	 * Asks the server at checkIP which address serves this merchant code. A non-blank OutIP goes
	 * to MData.InitIP, and a blank or missing one resets MData.HttpIP to checkIP, undoing a
	 * redirect from an earlier attempt. The login step is posted with runOnUiThread because it
	 * reads and updates views.
	 */
	void requestInitIP(){
		AuthCode=edt0.getText().toString();
		UserCode=edt1.getText().toString();
		Password=edt2.getText().toString();
		
		if(AuthCode.equals("")){
			showToast("商家代码不能为空!");
		}else if(UserCode.equals("")){
			showToast("用户名不能为空!");
		}else{
			app.mAsyncHttpServer .checkIP(checkIP, AuthCode, new AsyncHandler(this) {
				
				@Override
				public void onSuccess(String message,String content,boolean isSuccess) {
					hideProgress();
					if(!isSuccess){
						showToast(message);
					}else{
						try {
							JSONObject jo=new JSONObject(content);
							String ip=jo.optString("OutIP");
							OutIsRefresh=jo.optInt("OutIsRefresh", 0);
							if(ip==null || ip.trim().equals("")){
								MData.HttpIP=checkIP;
							}else{
								MData.InitIP(ip);
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									requestData1();
								}
							});
							
						} catch (Exception e) {
							// A malformed JSON reply ends up here and is reported as a failed
							// login.
							e.printStackTrace();
							showToast("登陆失败");
						}
					}
				}
				
				@Override
				public void onFailure(HttpBean b) {
					hideProgress();
					showToast("登陆失败");
				}
			});
		}
	}
	
	/**
	 * Demo login: it restores the original server address and signs in with fixed built-in
	 * credentials rather than the typed ones. It stores the login info but caches nothing, then
	 * continues to the shop list like a normal login.
	 */
	void requestEnjoy(){
		MData.HttpIP=checkIP;
		
		String VersionText=ToolUtil.getVersionText(getApplicationContext());
		String imei=ToolUtil.getIMEI(getApplicationContext());
		showProgress();
		app.mAsyncHttpServer.login(
				"000", "admin", MD5.getMD5(""),
				VersionText,imei, new AsyncHandler(this) {
					
					@Override
					public void onSuccess(String message,String content,
							boolean isSuccess) {
						hideProgress();
						if(!isSuccess){
							showToast(message);
						}else{
							M_LoginInfoBean loginBean=new M_LoginInfoBean();
							loginBean.init(content);
							app.loginBean=loginBean;
							requestShopList();
						}
					}
					
					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("体验登陆失败");
					}
				});
	}
	
	List<B_ShopBean> shopList=null;
	/**
	 * Fetches one page of shops for the logged-in user and company, so app.loginBean must already
	 * be set; both login paths set it before calling. Unlike the login calls, this request shows
	 * no progress indicator.
	 */
	void requestShopList(){
		app.mAsyncHttpServer.getShopList(
				app.loginBean.UserID, app.loginBean.CompanyID, FilterStr, PN, new AsyncHandler(this) {
					
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						if(isSuccess){
							responseShop(content);
						}else{
							showToast(message);
						}
					}
					
					@Override
					public void onFailure(HttpBean b) {
						showToast("请求失败,请重试!");
					}
				});
	}
	
	/**
	 * Expects the reply shape {PageData:{PN, DataArr:[...]}}, and each DataArr entry is read with
	 * getString and passed to B_ShopBean.init. A missing PageData or DataArr throws and is
	 * reported as a failed request. A fresh list replaces any earlier one before the dialog opens.
	 */
	void responseShop(String content){
		try {
			JSONObject jo=new JSONObject(content).optJSONObject("PageData");
			PN=jo.optInt("PN",1);
	   		JSONArray ja=jo.getJSONArray("DataArr");
	   		shopList=new ArrayList<>();
	   		for(int i=0;i<ja.length();i++){
	   			B_ShopBean item=new B_ShopBean();
	   			item.init(ja.getString(i));
	   			shopList.add(item);
	   		}
	   		
	   		showDialogChoseShop();
	   		
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
		}
	}
	
	/**
	 * Opens the main screen and finishes this one, removing login from the back stack.
	 */
	public void gotoMainActivity(){
		Intent intent=new Intent(getApplicationContext(),andr.activity.main.MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes only when the screen started with request code 1 returns RESULT_OK; any other
		// result leaves login open.
		if(requestCode==1 && resultCode==RESULT_OK){
			System.out.println("退出！");
			finish();
		}
	}
	
	/**
	 * Returns the installed versionName, or an empty string if the package lookup fails.
	 */
	public String getVersionStr(){
		PackageManager packageManager=getPackageManager();  
		String versionName="";
        try {  
            PackageInfo packInfo=packageManager.getPackageInfo(getPackageName(),0); 
            versionName=packInfo.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }
        return versionName;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity and ends the process. Every key, Back or not, is reported as
		// handled, so no key reaches default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.exit(0);
		}
		return true;
	}
	
	/**
	 * Index of the shop picked in the dialog; -1 marks that the confirm button has already used
	 * the selection.
	 */
	int whichShop=0;
	/**
	 * Lists shops by their spanned names with the first one preselected, which is why whichShop
	 * resets to 0. Tapping an item whose isInvalid() returns false only shows an expiry toast, and
	 * the choice still stands.
	 */
	void showDialogChoseShop(){
		if(shopList==null || shopList.size()==0){
			showToast("没有门店可选择");
			return;
		}
		final Spanned shopStrs[]=new Spanned[shopList.size()];
		for(int i=0;i<shopList.size();i++){
			B_ShopBean bean=shopList.get(i);
			shopStrs[i]=bean.getSpannedName();
		}
		
		whichShop=0;
		AlertDialog.Builder builder=new AlertDialog.Builder(LoginActivity.this);
		builder.setTitle("选择门店");
		builder.setSingleChoiceItems(shopStrs, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
 						whichShop=which;
 						B_ShopBean md=shopList.get(whichShop);
						if(md.isInvalid()){
						}else{
							showToast(md.NAME+"已过期，请及时续费！");
						}
					}

				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, the chosen shop becomes app.shopBean and the list is
						// dropped; md is taken first because clearing empties the list. When
						// isInvalid() returns false, OnlinePayActivity opens and login stays open;
						// otherwise the main screen opens.
						if(whichShop!=-1){
							B_ShopBean md=shopList.get(whichShop);
 							app.shopBean=md;
							whichShop=-1;
 							shopList.clear();
 							shopList=null;
							if(!md.isInvalid()){
								showToast(md.NAME+"已过期，请及时续费！");
								gotoActivity(OnlinePayActivity.class);
							}else{
								gotoMainActivity();
								finish();
							}
 						}
					}
				});
		builder.create().show();
	}
}
