/*
 * Shows a share dialog holding a logo and an editable copy of the text, then sends the final text
 * to the chosen channel. showShareDialog stores the text in shareContent, a TextWatcher keeps it
 * in step with the user's edits, and the positive button passes it to gotoShare. gotoShare sends
 * SMS through an Intent. Every other type goes through ShareSDK, with a listener that toasts the
 * outcome. The constructor first copies the logo to a PNG file, whose path becomes the image for
 * both Weibo channels and for Moments, or null if copying failed.
 */
package andr.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public abstract class ShareFriends {

	public enum ShareType{SMS,XL_WeiBo,TX_WeiBo,WX_HaoYou,WX_Quan}

	/**
	 * The drawable shown in the dialog and written to the share image file.
	 */
	public int logoResId;  //Logo图标Resid
	
	/**
	 * Absolute path of the logo PNG, or null when initShareImagePath threw.
	 */
	private String shareImgPath; 
	private  String SHARE_IMG_Directory=""; //分享LOGO图片目录
	private  String SHARE_IMG_NAME="icon_share.png"; //LOGO图片文件名
	Context mContext;
	/**
	 * Shared by the TextWatcher and the positive-button handler, and overwritten on every
	 * showShareDialog call.
	 */
	public String shareContent;
	
	public ShareFriends(Context context,int imgResid){
		mContext=context;
		logoResId=imgResid;
		initShareImagePath();
	}
	
	
	public void showShareDialog(String title,String content,final ShareType sType){
		System.out.println("showShareDialog()");
		//声明对话框
		shareContent=content;
		
		LinearLayout layout=new LinearLayout(mContext);
		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values: full width, content height.
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(-1,-2);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		ImageView img=new ImageView(mContext);
		img.setLayoutParams(new ViewGroup.LayoutParams(-2,-2));
		img.setPadding(0, 10, 0, 5);
		img.setImageResource(logoResId);
		
		EditText edt=new EditText(mContext);
		edt.setMinLines(3);
		edt.setGravity(Gravity.TOP | Gravity.LEFT);
		edt.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		edt.setText(shareContent);
		// Without this watcher, the text as first shown, not the user's edited text, would be
		// shared.
		edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {		
			}
			@Override
			public void afterTextChanged(Editable s) {
				shareContent=s.toString();
			}
		});
		layout.addView(img);
		layout.addView(edt);
		
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		
		builder.setTitle(title);
		builder.setView(layout);
		builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the field when the button is pressed, so the latest edits are what gets
				// sent.
				gotoShare(shareContent, sType);
			}
		});
		builder.setNegativeButton("取消", null);
		
		builder.create().show();
	}
	private void showToast(String text){
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}
	/**
	 * Text that is blank after trimming, for example "   ", is refused with a toast, and nothing
	 * is initialised or sent.
	 */
	void gotoShare(String message,ShareType sType){
		if (message != null && !message.trim().equals("")){
			ShareSDK.initSDK(mContext); //初始化分享SDK
			
			// Only the ShareSDK branches register this listener; the SMS path reports nothing
			// back.
			PlatformActionListener lis=new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					arg2.printStackTrace();
					showToast("分享失败");
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					System.out.println(arg2.toString());
					showToast("分享成功");
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					showToast("取消分享");
				}
			};
			// This branch reads the shareContent field instead of message; the two are equal when
			// the call comes from the dialog.
			if (sType == ShareType.SMS) {  //短信分享
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.putExtra("sms_body", shareContent);
				it.setType("vnd.android-dir/mms-sms");
				mContext.startActivity(it);
			}
			else{
				Platform mPlatform;
				
				if(sType==ShareType.XL_WeiBo){ //新浪微博
					mPlatform=ShareSDK.getPlatform(mContext, SinaWeibo.NAME);	
					mPlatform.setPlatformActionListener(lis);
					SinaWeibo.ShareParams pa=new SinaWeibo.ShareParams();
					// May be null when the image could not be prepared.
					pa.imagePath=shareImgPath;
					pa.text=shareContent;
					mPlatform.share(pa);
				}
				else if(sType==ShareType.TX_WeiBo){ //腾讯微博
					mPlatform=ShareSDK.getPlatform(mContext, TencentWeibo.NAME);		
					mPlatform.setPlatformActionListener(lis);
					TencentWeibo.ShareParams pa=new TencentWeibo.ShareParams();
					pa.imagePath=shareImgPath;
					pa.text=shareContent;
					mPlatform.share(pa);
				}
				else if(sType==ShareType.WX_HaoYou){ //微信好友
					mPlatform=ShareSDK.getPlatform(mContext, Wechat.NAME);
					mPlatform.setPlatformActionListener(lis);
					Wechat.ShareParams pa=new Wechat.ShareParams();
					pa.title="示例应用";
					pa.text=shareContent;
					// Friend shares are text only; no imagePath is set.
					pa.shareType=Platform.SHARE_TEXT;
					mPlatform.share(pa);
				}
				else if (sType==ShareType.WX_Quan){ //微信朋友圈
					mPlatform=ShareSDK.getPlatform(mContext, WechatMoments.NAME);
					mPlatform.setPlatformActionListener(lis);
					WechatMoments.ShareParams pa=new WechatMoments.ShareParams();
					pa.title="示例应用";
					pa.text=shareContent;					
					pa.imagePath=shareImgPath;
					// 分享类型     
//					SHARE_TEXT：分享文本     
//					SHARE_IMAGE：分享图片（包括本地图片和网络图片）     
//					SHARE_WEBPAGE：分享网页     
//					SHARE_MUSIC：分享音乐
					pa.shareType=Platform.SHARE_TEXT;
					mPlatform.share(pa);
				}				
			}
				

		} else {
			showToast("分享内容不能为空!");
		}		
	}
	
	 //初始化分享图片
	private void initShareImagePath() {
		
		// Picks <external storage>/<package>/ when external storage is mounted and present, and
		// otherwise <app files dir>/<package>/. The cast to Activity means mContext must be an
		// Activity; any other Context throws, the catch below handles it, and shareImgPath ends up
		// null.
		try {
			String pkName = mContext.getPackageName();
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				SHARE_IMG_Directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + pkName + "/";
			} else {
				SHARE_IMG_Directory = ((Activity) mContext).getApplication().getFilesDir().getAbsolutePath() + "/" + pkName + "/";
			}
			File dir = new File(SHARE_IMG_Directory);
			
			
			System.out.println(dir.toString());
			if (!dir.exists()) {
				dir.mkdirs();
			}

			shareImgPath = SHARE_IMG_Directory + SHARE_IMG_NAME;
			File file = new File(shareImgPath);
			// The PNG is written only when the file is missing, so an existing file is reused even
			// if logoResId has changed.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(), logoResId);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			if (shareImgPath != null) {
				new File(shareImgPath).delete();
			}
			// Clearing the path means platforms receive no image, rather than a path to a missing
			// or partial file.
			shareImgPath = null;
		}
	}

}
