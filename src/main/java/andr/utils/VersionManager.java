/*
 * Checks a server for a newer version of the installed app and offers it to the user.
 * getServerVerCode fetches update.xml from urlStr on a worker thread, parses it into a VersionBean
 * and posts it to mHandler, which stores it in versionBean and runs check() to compare it with the
 * installed versionCode. A newer code opens a dialog whose confirm button sends the browser to the
 * package URL; every outcome is reported through CallBack.checkfinish. loadFile is a separate path
 * that streams a package to external storage with progress messages, then update() opens it with
 * the installer; it reads versionBean.apk_name, so a check must have stored versionBean first.
 */
package andr.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/***
 * 检查更新
 * 本程序比对版本号与服务器保存版本号，如果服务器版本较新就调用系统浏览器从服务器上下载新的安装包
 * 服务器保存最新的版本号和应用地址的文件，本地程序把他们读取后比较
 */
public class VersionManager {

	/**
	 * Outcome codes passed to checkfinish; FLAG_NETFAIL is sent from both the worker threads and
	 * the handler, so implementations may be called off the main thread.
	 */
	public static interface CallBack{
		int FLAG_NETFAIL=0;
		int FLAG_NEW=1;
		int FLAG_SDFAIL=2;
		int FLAG_CANCELUPDATE=3;
		int FLAG_NEEDNT=4;
		int FLAG_MEMORY_FULL=5;
		int FLAG_GETVERSIONFINISH=6;
		public void checkfinish(int flag);
	}
	
	private final String FILE="mUpdate";
	private final long TIMESPAN=259200;
	SharedPreferences mPreferences = null;
	SharedPreferences.Editor mEditor = null;
	File dir = null;
	final int KEY_GETVERSION = 0;
	final int KEY_UPDATE = 1;
	final int KEY_UPDATE_PRO = 2;
	final int KEY_INIT_PRO = 3;
	/**
	 * Created without a Looper argument, so it runs on the thread that built this VersionManager;
	 * the worker threads post here so that dialogs and check() run on that thread.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == KEY_GETVERSION) {
				// A null obj means update.xml was read but parseXml failed, which is reported the
				// same way as a network failure.
				if (msg.obj != null) {
					versionBean=(VersionBean) msg.obj;

					check();
				}else{
					mCallBack.checkfinish(CallBack.FLAG_NETFAIL);
				}
			} else if (msg.what == KEY_UPDATE) {
				prodialog.dismiss();
				update();	
			}else if(msg.what==KEY_UPDATE_PRO){
				//更新下载进度
				prodialog.setProgress(msg.arg1);
			}else if(msg.what==KEY_INIT_PRO){
				prodialog.setProgress(0);
				// obj carries the boxed entity length, which is negative when the server gives no
				// length and is truncated to int for setMax.
				long length=(Long)msg.obj;
				prodialog.setMax((int)length);
				prodialog.show();
			}
		}
	};
	
	Activity activity;
	ProgressDialog prodialog;
	private String urlStr;
	CallBack mCallBack;
	
	/**
	 * The dialog's max of 100 is only a placeholder; KEY_INIT_PRO replaces it with the real
	 * download size.
	 */
	public VersionManager(Activity activity,CallBack callback,String urlStr){
		this.activity=activity;
		mCallBack=callback;
		prodialog=new ProgressDialog(activity);
		prodialog.setTitle("应用下载");
		prodialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		prodialog.setIndeterminate(false);
		prodialog.setMessage("下载中。。。");
		prodialog.setMax(100);
		prodialog.setCanceledOnTouchOutside(false);
		mPreferences = activity.getSharedPreferences(FILE, activity.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		this.urlStr=urlStr;
	}
	
	public void start(){
		getServerVerCode();
	}
	
	public void autoChecked(){
		getServerVerCode();
	}
	
	VersionBean versionBean;
	/**
	 * Runs from the handler once versionBean is set; FLAG_GETVERSIONFINISH is always sent before
	 * the result. Example: server version_code 12 and installed 11 shows the dialog, while 11
	 * against 11 reports FLAG_NEW.
	 */
	public void check(){
		int currentVersionCode=getVersionCode();
		
		mCallBack.checkfinish(CallBack.FLAG_GETVERSIONFINISH);
		if(versionBean.version_code>currentVersionCode){
			StringBuffer msg=new StringBuffer();
			msg.append("当前版本:");
			msg.append(getVersionName());
			msg.append("<br>");
			msg.append("最新版本:");
			msg.append(versionBean.version_name);
			msg.append("<br>");
			msg.append(versionBean.description);
			// The text is built as HTML with br breaks and the server description appended
			// unescaped; setCancelable(false) means the dialog closes only through one of its two
			// buttons.
			AlertDialog dialog=new AlertDialog.Builder(activity).setTitle("软件升级").setMessage(Html.fromHtml(msg.toString())).setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									//open browser to  download from the url;
									StringBuffer sbf=new StringBuffer();
									sbf.append(urlStr);
									sbf.append("/"+versionBean.apk_name);
									// For apk_name "app.apk" the browser opens urlStr followed by
									// "/app.apk".
									String url=sbf.toString();
									Uri uri=Uri.parse(url);
									Intent intent=new Intent(Intent.ACTION_VIEW,uri);
									activity.startActivity(intent);
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mCallBack.checkfinish(CallBack.FLAG_CANCELUPDATE);
								}
							}).setCancelable(false).create();
			dialog.show();
		}else{
			mCallBack.checkfinish(CallBack.FLAG_NEW);
		}
	}
	
	/**
	 * Downloads URL to external storage under versionBean.apk_name, so versionBean must already be
	 * set.
	 */
	public void loadFile(final String URL){
		if(!isSdCardOK()){
			mCallBack.checkfinish(CallBack.FLAG_SDFAIL);
		}else{
			
			prodialog.show();
			Thread thread = new Thread() {
				public void run() {

					HttpParams httpParams = new BasicHttpParams();
					// The connect timeout is 5 s and the read timeout 10 s.
					HttpConnectionParams.setConnectionTimeout(
							httpParams, 5 * 1000);
					HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
					HttpClient httpclient = new DefaultHttpClient(httpParams);
					HttpGet httpget = new HttpGet(URL);

					try {
						HttpResponse response = httpclient.execute(httpget);

						if (response.getStatusLine().getStatusCode() != 200) {
							httpget.abort();
							mCallBack.checkfinish(CallBack.FLAG_NETFAIL);
						} else {
							HttpEntity entity = response.getEntity();
							// 下载进度条
							
							long transSize = entity.getContentLength();
							// The size message is queued before any progress message, so the
							// handler sets the dialog's max before the first progress value.
							Message msg = mHandler.obtainMessage();
							msg.what = KEY_INIT_PRO ;
							msg.obj = transSize;
							mHandler.sendMessage(msg);

							
							InputStream is = entity.getContent();
							FileOutputStream fos = null;
							try {
							if (is != null) {

								dir = Environment.getExternalStorageDirectory();
								// The name from the server is resolved through resolveInDir, which
								// throws an IOException caught below as FLAG_NETFAIL if it would
								// land outside the storage directory.
								File file = resolveInDir(dir, versionBean.apk_name);

								if (file.exists()) {
									// An older file of the same name is removed so the download
									// fully replaces it.
									file.delete();
								}
								file.createNewFile();
								fos = new FileOutputStream(file);
								byte[] b = new byte[1024];
								int ch = 0;
								long count = 0;
								// 写入文件
								while ((ch = is.read(b)) != -1) {
									fos.write(b, 0, ch);

									// Progress is the running byte total, not a percentage; a
									// 3000-byte body posts 1024, 2048, then 3000.
									count += ch;
									Message msgPro = mHandler.obtainMessage();
									msgPro.what = KEY_UPDATE_PRO ;
									msgPro.arg1 = (int) count;
									mHandler.sendMessage(msgPro);
								}
							}
							fos.flush();
							if (fos != null) {
								fos.close();
								fos = null;
							}
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (is != null) {
									try {
										is.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							// Sent only after the streams are closed, so the installer opened by
							// update() sees the finished file.
							mHandler.sendEmptyMessage(KEY_UPDATE);
						}
					} catch (ClientProtocolException e) {
						mCallBack.checkfinish(CallBack.FLAG_NETFAIL);
						e.printStackTrace();
					} catch (IOException e) {
						mCallBack.checkfinish(CallBack.FLAG_NETFAIL);
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}


	
 	/**
 	 * Returns -1 when the package lookup fails, so any server version_code of 0 or more then
 	 * counts as newer.
 	 */
 	private int getVersionCode(){
		 int verCode=-1;
		 try{
			 verCode=activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		 }catch(PackageManager.NameNotFoundException e){
			 e.printStackTrace();
		 }
		 return verCode;
	 }
	
 	private String  getVersionName(){
		 // Fallback shown in the dialog when the version name cannot be read.
		 String verName="v1.0";
		 try{
			 verName=activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		 }catch(PackageManager.NameNotFoundException e){
			 e.printStackTrace();
		 }
		 return verName;
	 }
	
	/**
	 * Any storage state other than MEDIA_MOUNTED, including read-only, counts as unusable.
	 */
	private boolean isSdCardOK(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Resolves name under base and throws if the canonical result leaves base, e.g. "../x.apk". A
	 * separator is appended to the base path so a sibling directory whose name merely starts with
	 * the same text does not pass the prefix test.
	 */
	private static File resolveInDir(File base, String name) throws IOException {
		if (name == null) {
			throw new IOException("invalid file name: " + name);
		}
		File file = new File(base, name);
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("invalid file name: " + name);
		}
		return file;
	}
	
	/**
	 * Reads dir, which loadFile sets, and uses the package-archive MIME type so the system
	 * installer handles the file.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(dir, versionBean.apk_name)),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
	
	private void getServerVerCode(){
		Runnable GVersion=new Runnable(){
			@Override
			public void run(){
				StringBuffer stb=new StringBuffer();
				stb.append(urlStr);
				stb.append("/update.xml");
				String content = getDt(stb.toString());
				System.out.println("checkupdate:" + content);
				// A failed fetch is reported straight from this worker thread instead of through
				// the handler.
				if (content == null) {
					mCallBack.checkfinish(CallBack.FLAG_NETFAIL);
				}else{
					VersionBean  bean=new VersionBean();
					boolean b=bean.parseXml(content);
					Message  msg=new Message();
					msg.what=KEY_GETVERSION;
					if(b){
						msg.obj=bean;
					}
					mHandler.sendMessage(msg);
				}
			}
		};
		Thread t1=new Thread(GVersion);
		t1.start();
	}
	
	/**
	 * Returns the response body joined without line breaks, whatever the status code, or null on
	 * any I/O or protocol error.
	 */
	public static String getDt(String urlstr) {
		System.out.println("VersionManager##urlstr:"+urlstr);
		HttpGet httpget = new HttpGet(urlstr);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {
			BufferedReader br;
			HttpResponse response = httpclient.execute(httpget);

			StringBuilder strb = new StringBuilder();
			br = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));

			for (String s = br.readLine(); s != null; s = br.readLine()) {
				strb.append(s);
			}
			br.close();
			return strb.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting the connection manager down in finally releases it on both the success and
			// the failure path.
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

}
