/*
 * Runs the main screen: five tab fragments in a ViewPager, an advertisement carousel in a
 * ViewFlipper, a two-press back exit, and navigation guarded by a server permission check. In
 * onCreate, initADImages first shows images listed in the cached updateAd.json. A background
 * thread then downloads a fresh config, saves images that are new or have a higher code into the
 * cache folder, and rebuilds the carousel on the UI thread. Tab clicks and page swipes both go
 * through updateTab, which keeps the selected tab view, the pager page and the title in step.
 * MyService is started in onCreate and stopped in onDestroy.
 */
package andr.activity.main;

import andr.activity.MyApplication;
import andr.activity.MyService;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.data.MData;
import andr.utils.ToolUtil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selmero.invoicing.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	ProgressDialog mPb = null;
	private boolean mIsBusy = false;
	ViewFlipper adFlipper;
	RadioGroup guiderGroup; // 引用广告的标示动画
	ArrayList<Fragment> fragmentList;
	ViewPager viewPager;
	TextView tvTitle;
	int[] tvTabID = { R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4,
			R.id.tv_tab5 };
	String[] titles = { "首页", "会员管理", "库存管理", "基础资料", "系统设置" };
	/**
	 * Holds a tab view ID, not an index. onCreate sets it to R.id.tv_tab1; the initial 0 only
	 * matters before that.
	 */
	int currentTab = 0;
	/**
	 * Armed by the first back press and cleared by message 1 two seconds later, so a second press
	 * only exits inside that window.
	 */
	boolean isCloseApp = false;
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				isCloseApp = false;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		tvTitle = (TextView) findViewById(R.id.tv_mainTitle);
		getActionBar().hide();
		adFlipper = (ViewFlipper) findViewById(R.id.adList);
		adFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
		adFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
		adFlipper.setFlipInterval(5000);
		initADImages();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		initFragment();
		findViewById(R.id.tv_tab1).setSelected(true);
		currentTab = R.id.tv_tab1;
		Intent intentService = new Intent(this, MyService.class);
		startService(intentService);
	}

	@Override
	protected void onDestroy() {
		System.out.println("Main_onDestroy");
		stopService(new Intent(this, MyService.class));
		super.onDestroy();
	}

	/**
	 * Both the tab view and the pager page are found by view ID through tvTabID. currentTab is
	 * updated before setCurrentItem, so the onPageSelected callback that follows sees an unchanged
	 * tab and does not loop back in.
	 */
	void updateTab(int tab) {
		if (tab != currentTab) {
			findViewById(tab).setSelected(true);
			findViewById(currentTab).setSelected(false);
			currentTab = tab;
			for (int i = 0; i < 5; i++) {
				if (tab == tvTabID[i]) {
					viewPager.setCurrentItem(i, false);
					TextView tv = (TextView) findViewById(R.id.tv_mainTitle);
					tv.setText(titles[i]);
				}
			}
		}
	}

	/**
	 * The order of fragments must match the order of tvTabID and titles, because page indexes and
	 * tab indexes are used interchangeably.
	 */
	void initFragment() {
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new HomeFragment());
		fragmentList.add(new VipFragment());
		fragmentList.add(new KCFragment());
		fragmentList.add(new BaseInfoFragment());
		fragmentList.add(new SettingFragment());
		MyFragmentAdapter adapter = new MyFragmentAdapter(
				getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// A swipe to page arg0 is mapped to that tab's view ID, so a swipe updates the
				// same state as a click.
				updateTab(tvTabID[arg0]);
			}
		});

	}

	/**************************** 引用图片的逻辑处理 *****************************/
	private JSONArray oldConfig = null;
	/**
	 * Set on the background thread and read in updateADImages on the UI thread; once set, it takes
	 * priority over oldConfig.
	 */
	private JSONArray newConfig = null;
	private File ImgCache = null;

	/**
	 * The cached config is shown at once so the carousel is not empty while the network fetch
	 * runs.
	 */
	private void initADImages() {
		getFilesDir().getPath();
		ImgCache = new File(getFilesDir(), "cache");
		if (!ImgCache.exists()) {
			ImgCache.mkdir();

		}
		try {
			oldConfig = null;
			final String oPath = ImgCache.getPath() + "/updateAd.json";
			String content = ToolUtil.readStringFromFile(oPath);
			if (content.equals("")) {
				content = null;
			}
			if (content != null) {
				oldConfig = new JSONArray(content);
			}

			if (oldConfig != null) {
				updateADImages();
			}
			// The downloaded config overwrites the cached file before images are compared, so on
			// the next launch it becomes oldConfig. Any exception in this thread ends the update
			// and leaves the carousel as it was.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String configUrl = MData.HttpAdImg + "updateAd.json";
						String data = ToolUtil.getDateFromNet(configUrl);
						if (data != null) {
							File file = new File(oPath);
							if (file.exists()) {
								file.delete();
							}
							FileOutputStream out = new FileOutputStream(file);
							try {
								out.write(data.getBytes());
								out.flush();
							} finally {
								out.close();
							}
							newConfig = new JSONArray(data);
							boolean isRefreshADImages = false;
							int count = newConfig.length();
							// An image is downloaded when there is no old config, when no old
							// entry has the same img name, or when its code is higher. Example:
							// old {img a.png, code 2} with new code 3 downloads, while new code 2
							// or lower skips it.
							for (int i = 0; i < count; i++) {
								JSONObject jo = newConfig.getJSONObject(i);
								String img = jo.optString("img");
								int code = jo.optInt("code", -1);
								if (oldConfig != null) {
									boolean isLoad = true;
									int oldCount = oldConfig.length();
									for (int j = 0; j < oldCount; j++) {
										JSONObject joOld = oldConfig
												.optJSONObject(j);
										if (joOld != null) {
											String imgOld = joOld
													.optString("img");
											int codeOld = joOld.optInt("code",
													-1);
											if (img.equals(imgOld)) {
												if (code <= codeOld) {
													isLoad = false;
												}
												// The first old entry with a matching name decides
												// the outcome; later duplicates are not examined.
												break;
											}
										}
									}
									// Names that resolve outside the cache folder give null, and
									// those entries are never written.
									File imgFile = resolveCacheFile(img);
									if (isLoad && imgFile != null) {
										byte[] bytes = getImageBytes(MData.HttpAdImg + img);
										if (bytes != null) {
											FileOutputStream imgOut = new FileOutputStream(
													imgFile);
											try {
												imgOut.write(bytes);
											} finally {
												imgOut.close();
											}
											isRefreshADImages = true;
										}
									}
								} else {
									File imgFile = resolveCacheFile(img);
									byte[] bytes = imgFile == null ? null
											: getImageBytes(MData.HttpAdImg + img);
									if(bytes != null){
										FileOutputStream imgOut = new FileOutputStream(
												imgFile);
										try {
											imgOut.write(bytes);
										} finally {
											imgOut.close();
										}
										isRefreshADImages = true;	
									}
								}
							}
							// The carousel is rebuilt only if at least one image was written. It
							// runs through runOnUiThread because views may only be changed on the
							// UI thread.
							if (isRefreshADImages) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										updateADImages();
									}
								});
							}
						}
					} catch (Exception e) {

					}
				}
			});
			t.start();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * All flipper children are removed and rebuilt from the config. Entries whose file is missing
	 * or resolves outside the cache are skipped, so the carousel shows only images already on
	 * disk.
	 */
	private void updateADImages() {
		JSONArray config = oldConfig;
		if (newConfig != null) {
			config = newConfig;
		}
		if (config != null) {
			adFlipper.removeAllViews();
			for (int i = 0; i < config.length(); i++) {
				JSONObject jo = config.optJSONObject(i);
				if (jo != null) {
					String img = jo.optString("img");
					// A missing url becomes the string "null", which the click handler treats as
					// "do nothing".
					String url = jo.optString("url", "null");
					if (img != null) {
						File file = resolveCacheFile(img);
						if (file != null && file.exists()) {
							Drawable drawable = Drawable.createFromPath(file
									.getPath());
							drawable.getBounds().width();
							drawable.getBounds().height();
							ImageView imgView = new ImageView(
									getApplicationContext());
							imgView.setImageDrawable(drawable);
							imgView.setScaleType(ImageView.ScaleType.FIT_XY);
							// The tag carries the link to the click handler, so one anonymous
							// listener works for every image.
							imgView.setTag(url);
							imgView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String url = (String) v.getTag();
									if (url != null && !url.equals("null")) {
										Uri uri = Uri.parse(url);
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(intent);
									}
								}
							});
							adFlipper.addView(imgView);
						}
					}
				}
			}
		}
	}

	/**
	 * Both paths are made canonical so that segments like ".." are resolved first. The trailing
	 * separator stops a sibling such as "cache2" from passing the prefix test. Example: "../x.png"
	 * resolves outside the cache folder and returns null.
	 */
	private File resolveCacheFile(String name) {
		try {
			File file = new File(ImgCache, name);
			String base = ImgCache.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得指定URL的byte数组
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public static byte[] getImageBytes(String path) throws Exception {
		// Connect timeout is 5000 ms. Bytes are returned only for HTTP 200, and other non-error
		// statuses give null.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 设置超时时间
		conn.setConnectTimeout(5 * 1000);
		// 设置请求方式
		conn.setRequestMethod("GET");
		// For error statuses, HttpURLConnection throws here, before the response code is checked,
		// so the caller sees an exception rather than null.
		InputStream inStream = conn.getInputStream();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return readStream(inStream);
		}
		return null;
	}

	/**
	 * 将一个InputStream里面的数据写入到byte数组中
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Reads in 1024-byte chunks until read returns -1, then closes both streams; the caller
		// does not need to close inStream.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/*************************************************************************************/
	/**
	 * 注册的按钮点击响应方法
	 * 
	 * @param v
	 *            按钮View
	 */
	@Override
	public void onClick(View v) {
		// The clicked view's ID is used directly as the tab ID, so this only works for views whose
		// IDs are in tvTabID.
		updateTab(v.getId());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the activity is not closed on the first press.
		// The second press finishes the activity and ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isCloseApp) {
				finish();
				System.exit(0);
			} else {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				isCloseApp = true;
				mHandler.sendEmptyMessageDelayed(1, 2 * 1000);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * item.target must be a fully qualified class name. Code 0 opens the target directly; any
	 * other code first asks the server for permission. mIsBusy ignores repeat taps while a check
	 * is running.
	 */
	void gotoActivity(final ListItem item) {
		if (mIsBusy) {
			return;
		}
		if (item.code == 0) {
			try {
				Intent intent = new Intent(getApplicationContext(),
						Class.forName(item.target));
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "初始化类异常!",
						Toast.LENGTH_LONG).show();
			}
		} else {
			// The dialog is created once and reused with hide and show on later checks.
			if (mPb == null) {
				mPb = new ProgressDialog(this);
				mPb.setMessage("请稍等...");
				mPb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mPb.setCanceledOnTouchOutside(false);
			}
			mIsBusy = true;
			mPb.show();
			MyApplication app = (MyApplication) getApplication();
			app.mAsyncHttpServer.checkLimit(item.code + "", app.loginBean.UserID,
					new AsyncHandler(this) {
						@Override
						public void onSuccess(String message, String content,
								boolean isSuccess) {
							// Both callbacks must hide the dialog and clear mIsBusy; if either did
							// not, every later tap would be ignored.
							mPb.hide();
							mIsBusy = false;
							if (isSuccess) {
								try {
									Intent intent = new Intent(
											MainActivity.this.getApplicationContext(),
											Class.forName(item.target));
									MainActivity.this.startActivity(intent);
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
									Toast.makeText(MainActivity.this.getApplicationContext(),
											"初始化类异常!", Toast.LENGTH_LONG).show();
								}
							} else {
								// When the server refuses, its message is shown to the user as it
								// is.
								Toast.makeText(MainActivity.this.getApplicationContext(),
										message, Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(HttpBean bean) {
							Toast.makeText(MainActivity.this.getApplicationContext(),
									"检测权限失败", Toast.LENGTH_SHORT).show();
							mPb.hide();
							mIsBusy = false;
						}
					});
		}
	}
}
