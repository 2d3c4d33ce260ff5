/*
 * Base class for the app's screens that gathers shared helpers: toasts, progress dialogs that can
 * also be requested from other threads through a main-thread Handler, navigation with an optional
 * server permission check, NFC tag reading, Bluetooth ticket printing and horizontal fling
 * detection. onCreate takes the AsyncHttpServer held by MyApplication, and checkLimit and print
 * send their requests through it, closing the progress dialog in both callbacks. NFC works only
 * after openNFC: onResume and onPause then switch foreground dispatch on and off, and onNewIntent
 * passes each tag intent to resolveIntent, which hands the tag UID to the registered callback.
 * Every touch also goes to a GestureDetector whose onFling calls the sliding callback or finishes
 * the screen.
 */
package andr.activity;

import andr.activity.more.PrinterActivity;
import andr.bean.AccountBean;
import andr.bean.BillBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.data.AsyncHttpServer;
import andr.utils.Codeutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.example.bluetoothprinter.BlueToothService;
import com.selmero.invoicing.R;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseActivity extends SherlockActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {
	/**
	 * Shared integer codes for subclasses; FLAG_SHOWTOAST, FLAG_SHOWPROGRESS and FLAG_HIDEPROGRESS
	 * are the message types that mHandler handles.
	 */
	public static final int FLAG_REQUEST = 12344;
	
	public static final int FLAG_CHOSE_SHOP_IN = 12;
	public static final int FLAG_CHOSE_SHOP_OUT = 13;

	public static final int FLAG_REQUESTCODE = 1;

	public static final int FLAG_CHOSE_GOODS = 129;

	public static final int FLAG_GOTOACTIVITY = 90;
	public static final int FLAG_CHOSE_TYPE = 126;
	public static final int FLAG_CHOSE_UNIT = 125;
	public static final int FLAG_CHOSE_SUPPLIER = 128;
	public static final int FLAG_CHOSE_SHOP = 123;
	public static final int FLAG_CHOSE_STAFF = 124;
	public static final int FLAG_CHOSE_GOODSCOUNT = 130;
	public static final int FLAG_PRINT = 147;
	public static final int FLAG_CHOSEORDERS = 131;
	public static final int FLAG_CHOSE_HYTYPE = 127;

	public static final int FLAG_SCANNIN_QCODE = 12360;
	public static final int FLAG_ADD = 12345;
	public static final int FLAG_DELETE = 12347;
	public static final int FLAG_UPDATE = 12346;
	public static final int FLAG_SEARCH = 12349;
	public static final int FLAG_CHOSE = 12348;
	public static final int FLAG_CHOSE_MUTILE = 12350;
	public static final int FLAG_SHOWTOAST = 12350;
	public static final int FLAG_SHOWPROGRESS = 12351;
	public static final int FLAG_HIDEPROGRESS = 12352;
	public static final int FLAG_CHOSE_SIMPLE = 12349;
	AccountBean account;
	/** Nfc 卡信息 **/
	public NfcAdapter nfcAdapter;
	/**
	 * Built by openNFC and handed to enableForegroundDispatch in onResume, so tag intents come
	 * back to this same activity.
	 */
	private PendingIntent mPendingIntent;
	public BaseInterface.NfcCallBack nfcCallBack;
	public void setNfcCallBack(BaseInterface.NfcCallBack nfcCallBack) {
		this.nfcCallBack = nfcCallBack;
	}

	// 数据连接
	public MyApplication app;
	public AsyncHttpServer mAsyncHttpServer;
	// 布局
	private ProgressDialog mPb;
	public static final int FLING_MIN_DISTANCE = 150;
	public GestureDetector detector;
	public String printTicket = "";// 需要打印的字符串
	/**
	 * Created by the no-argument Handler constructor on the thread that builds the activity, so
	 * showProgressAsyn can be called from background threads and the dialog is still shown on the
	 * UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FLAG_SHOWTOAST:
				String message = (String) msg.obj;
				showToast(message);
				break;
			case FLAG_SHOWPROGRESS:
				String m = (String) msg.obj;
				if (m == null) {
					showProgress();
				} else {
					showProgress(m);
				}
				break;
			case FLAG_HIDEPROGRESS:
				hideProgress();
				break;

			}
		};
	};
	/**
	 * Gates every NFC step; only openNFC sets it, and only when the device has an NFC adapter.
	 */
	public boolean isOpenNFC = false;

	/**
	 * The theme is set before super.onCreate so it is in place before the window and any subclass
	 * views exist; subclasses must call super.onCreate before setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.MyAnimationTheme);
		detector = new GestureDetector(this, this);
		app = (MyApplication) getApplication();
		mAsyncHttpServer = getHttpServer();

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayOptions(
					ActionBar.DISPLAY_SHOW_TITLE);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * If the device has no adapter nothing changes and NFC stays off; called after onResume,
	 * dispatch starts only at the next onResume.
	 */
	public void openNFC(BaseInterface.NfcCallBack nfcCallBack) {
		System.out.println("openNFC");
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		if (nfcAdapter != null) {
			isOpenNFC = true;
			setNfcCallBack(nfcCallBack);
			nfcAdapter.isEnabled();
			// SINGLE_TOP makes a discovered tag reach the running instance through onNewIntent
			// rather than opening a new copy of the screen.
			mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
					this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
					0);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (isOpenNFC) {
			setIntent(intent); // 此时的intent就是最新的tag碰撞消息要包含的意图。
			resolveIntent(intent);
		}
	}

	protected void resolveIntent(Intent intent) {
		// Only the three NFC discovery actions are handled; the raw tag ID bytes are turned into a
		// string by Codeutil.bytesToHexString before reaching the callback.
		if ("android.nfc.action.TECH_DISCOVERED".equals(intent.getAction())
				|| "android.nfc.action.TAG_DISCOVERED".equals(intent
						.getAction())
				|| "android.nfc.action.NDEF_DISCOVERED".equals(intent
						.getAction())) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			byte[] bytesId = tag.getId();
			String Uid = Codeutil.bytesToHexString(bytesId);
			if (isOpenNFC && nfcCallBack != null) {
				nfcCallBack.callBack(Uid);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
		if (isOpenNFC)
			if (nfcAdapter != null) {
				nfcAdapter.isEnabled();

				// Null filters and tech lists send every discovered tag to this activity while it
				// is in the foreground.
				nfcAdapter.enableForegroundDispatch(this, mPendingIntent, null,
						null);
			}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Foreground dispatch must be released when the activity leaves the foreground, matching
		// the enable in onResume.
		if (isOpenNFC)
			if (nfcAdapter != null)
				nfcAdapter.disableForegroundDispatch(this);
	}

	/**
	 * Gives one of three results: a toast when there is no adapter, a dialog when NFC is off, and
	 * a tap-card hint when it is on.
	 */
	public void checkNFC() {
		NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
		if (mAdapter == null) {
			Toast.makeText(this, "设备不支持NFC功能！", Toast.LENGTH_SHORT).show();
		} else if (!mAdapter.isEnabled()) {
			// The button labelled "是" opens the system settings screen; the one labelled "否" only
			// closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("设备支持NFC功能，是否开启?")
					.setNegativeButton("是",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent callSettingIntent = new Intent(
											"android.settings.SETTINGS");
									startActivity(callSettingIntent);
								}

							})
					.setPositiveButton("否",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface arg0,
										int arg1) {

								}

							}).create().show();
		} else {
			Toast.makeText(this, "已启用NFC功能,请将卡片靠近手机背面的NFC感应区！",
					Toast.LENGTH_SHORT).show();
		}

	}

	public void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int sourceId) {
		Toast.makeText(getApplicationContext(), sourceId, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Each call builds a new dialog and overwrites mPb, so hideProgress closes only the most
	 * recent one; show and hide calls should be paired one to one.
	 */
	public void showProgress() {
		mPb = new ProgressDialog(this);
		mPb.setMessage("请稍等...");
		mPb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPb.setCanceledOnTouchOutside(false);
		mPb.show();
	}

	public void showProgress(String msg) {
		mPb = new ProgressDialog(this);
		mPb.setMessage(msg);
		mPb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPb.setCanceledOnTouchOutside(false);
		mPb.show();
	}

	/**
	 * Does nothing if no dialog has been shown yet.
	 */
	public void hideProgress() {
		if (mPb != null) {
			mPb.hide();
			mPb.dismiss();
		}
	}

	/**
	 * 异步显示进度条
	 */
	public void showProgressAsyn() {
		// The message carries no obj, so the handler falls back to the default "请稍等..." text.
		mHandler.sendEmptyMessage(FLAG_SHOWPROGRESS);
	}

	public void showProgressAsyn(String m) {
		Message msg = mHandler.obtainMessage();
		msg.what = FLAG_SHOWPROGRESS;
		msg.obj = m;
		mHandler.sendMessage(msg);
	}

	public AsyncHttpServer getHttpServer() {
		return ((MyApplication) getApplication()).mAsyncHttpServer;
	}

	public void toLogin() {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
	}

	public Serializable getSerializable(String name) {
		return (Serializable) getIntent().getSerializableExtra(name);
	}

	/**
	 * 跳转页面
	 * 
	 * @param c
	 */
	public void gotoActivity(Class<? extends Activity> c) {
		// Starts the screen with the application context rather than this activity.
		Intent intent = new Intent(getApplicationContext(), c);
		startActivity(intent);
	}

	/**
	 * 跳转页面
	 * 
	 * @param c
	 * @param requestCode
	 */
	public void gotoActivityForResult(Class<? extends Activity> c,
			int requestCode) {
		// The result returns to this activity's onActivityResult with the same requestCode.
		Intent intent = new Intent(getApplicationContext(), c);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 访问权限验证
	 * 
	 * @param mclass
	 */
	public void checkLimit(final Class<? extends Activity> mclass) {
		// A screen with no module code in the XML opens at once; otherwise the server decides,
		// using the logged-in UserID, and the screen opens only when isSuccess is true.
		String modelucode = getModeluCode(mclass);
		System.out.println(modelucode + "");
		if (modelucode == null) {
			gotoActivity(mclass);
		} else {
			showProgress();
			mAsyncHttpServer.checkLimit(modelucode, app.loginBean.UserID,
					new AsyncHandler(BaseActivity.this) {
						@Override
						public void onSuccess(String message, String content,
								boolean isSuccess) {
							hideProgress();
							if (isSuccess)
								gotoActivity(mclass);
							else
								showToast("您没有权限访问该内容!");
						}

						@Override
						public void onFailure(HttpBean b) {
							hideProgress();
							showToast("请求失败,请重试!");
						}
					});

		}
	}

	/**
	 * 获取功能模块uCode
	 * 
	 * @param mclass
	 * @return
	 */
	private String getModeluCode(Class<? extends Activity> mclass) {
		// Walks R.xml.activitys and, for each "class" tag (any case), compares attribute 0 with
		// the simple class name and returns attribute 1, so the attribute order in that resource
		// matters; parse errors and no match both give null, and finally closes the parser even on
		// the early return.
		XmlResourceParser parser = getResources().getXml(R.xml.activitys);
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase("class")) {
						String className = parser.getAttributeValue(0);
						String attributeValue = parser.getAttributeValue(1);
						if (mclass.getSimpleName().equals(className)) {
							return attributeValue;
						}
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return null;
	}

	/**
	 * Blank or "." gives 0, and any parse error is swallowed and also gives 0: "12.5" gives 12.5,
	 * "abc" gives 0.
	 */
	public double getDoubleFromView(View view) {
		double result = 0;
		try {
			String value = "";
			if (view instanceof TextView) {
				value = ((TextView) view).getText().toString().trim();
			} else if (view instanceof EditText) {
				value = ((EditText) view).getText().toString().trim();
			}
			if (value.equals("") || value.equals(".")) {
				result = 0;
			} else {
				result = Double.parseDouble(value);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The id must name an EditText in the current layout, or the cast or getText call throws.
	 */
	public String getTextFromEditText(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	/**
	 * Views that are not TextViews give an empty string.
	 */
	public String getTextFromView(View view) {
		String text = "";
		if (view instanceof TextView) {
			text = ((TextView) view).getText().toString();
		} else if (view instanceof EditText) {
			text = ((EditText) view).getText().toString();
		}
		return text;
	}

	public void setTextView(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * When the service is missing or not connected the user is sent to PrinterActivity instead;
	 * otherwise bean must be non-null, since its BillID is read for the request.
	 */
	public void print(final int ReportCode, final String Title,
			final BillBean bean) {
		final BlueToothService mBTService = app.mBTService;
		// 状态3为已连接
		if (mBTService == null
				|| mBTService.getState() != 3) {
			gotoActivity(PrinterActivity.class);
		} else {
			showProgress();
			app.mAsyncHttpServer.printCommonForm(ReportCode, bean.BillID,
					new AsyncHandler(BaseActivity.this) {
						@Override
						public void onSuccess(String message, String content,
								boolean isSuccess) {
							hideProgress();
							if (isSuccess) {
								String msg = getCommonPrintStr(Title, content,
										bean);
								// A fixed three-byte control sequence is written before the ticket
								// text.
								byte[] bt = { 0x1b, 0x38, 0x02 };
								mBTService.write(bt);
								mBTService.PrintCharacters(msg);
								System.out.println("Print###" + msg);
							} else {
								showToast(message);
							}
						}

						@Override
						public void onFailure(HttpBean b) {
							hideProgress();
							showToast("操作失败!");
						}
					});
		}
	}

	@SuppressWarnings("unused")
	private String getCommonPrintStr(String Title, String content,
			BillBean bill) {
		// Lines end with "\r"; the header holds the title, bill ID, quantity and date, then a rule
		// and column headings padded by fmtStr.
		StringBuffer buf = new StringBuffer("           " + Title + "\r");
		buf.append(bill.BillID == null ? "          " : bill.BillID).append(
				"   ");
		buf.append(bill.Qty).append("      ");
		buf.append(bill.BillDate == null ? "         " : bill.BillDate).append(
				"\r");
		buf.append("--------------------------------\r");
		buf.append(fmtStr("货号", 7)).append(fmtStr("数量", 6))
				.append(fmtStr("颜色", 7)).append(fmtStr("寸码", 6))
				.append(fmtStr("吊牌价", 7)).append("\r");
		try {
			// One row per element of the "List" array; if content cannot be parsed, the stack
			// trace is printed and the header alone is returned, without the END line.
			JSONArray ja = new JSONObject(content).getJSONArray("List");
			int size = ja.length();
			for (int i = 0; i < size; i++) {
				// Missing keys keep these defaults, "--" for text and 0 for numbers.
				String 颜色说明 = "--";
				int 数量 = 0;
				String 货号 = "--";
				String 尺码 = "--";
				float 吊牌价 = 0;
				JSONObject j = ja.getJSONObject(i);
				if (j.has("颜色说明")) {
					颜色说明 = j.getString("颜色说明");
				}
				if (j.has("数量")) {
					数量 = j.getInt("数量");
				}
				if (j.has("货号")) {
					货号 = j.getString("货号");
				}
				if (j.has("吊牌价")) {
					吊牌价 = (float) j.getDouble("吊牌价");
				}
				if (j.has("尺码")) {
					尺码 = j.getString("尺码");
				}
				buf.append(fmtStr(货号, 7)).append(fmtStr(数量 + "", 6))
						.append(fmtStr(颜色说明, 7)).append(fmtStr(尺码, 6))
						.append(fmtStr(吊牌价 + "", 7)).append("\r");
			}
			buf.append("----------------END------------\r\r\r\r");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf.toString();
	}

	/**
	 * 格式化串,长度为length
	 * 
	 * @param str
	 * @param length
	 * @return
	 */
	public String fmtStr(String str, int length) {
		// Pads on the right and never truncates; a null string becomes an empty, fully padded
		// field.
		str = str == null ? "" : str;
		StringBuffer buf = new StringBuffer(str);
		int size = length - str.length();
		// If any character takes more than one byte, every character is counted twice as wide:
		// "货号" at length 7 gives 7-2-2 = 3 spaces, while "12" at length 6 gives 4.
		if (str.getBytes().length != str.length()) {
			size -= str.length();
		}
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				buf.append(" ");
			}
		}
		return buf.toString();
	}

	public void hideSoftInput(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	public void hideSoftInputFromWindow(Activity activity) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() can be null when nothing has focus, and then there is nothing to hide.
		View focus = activity.getCurrentFocus();
		if (focus != null)
			imm.hideSoftInputFromWindow(focus
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS
				|InputMethodManager.SHOW_FORCED  );
	}

	public void showSureDialog(final BaseInterface.DialogCallBack dialogCallBack,
			String titile, String msg) {

		// An empty title becomes "提示"; a null title throws. Only "确定" runs the callback, and "返回"
		// just closes the dialog.
		new AlertDialog.Builder(this).setTitle(titile.equals("") ? "提示" : titile)
				.setIcon(R.drawable.icon_tishi) .setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialogCallBack.callBack();
							}
						})
				.setNegativeButton("返回", null)
				.create().show();

	}
	
	
	/**
	 * 手势滑动回调
	 */
	private BaseInterface.SlidingCallBack slidingCallBack;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { // 手势事件接收，首先被执行，不管是否消费
		// Every event reaches the detector before normal dispatch, so flings are seen even when
		// child views consume the touch; the detector's return value is ignored.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {//滑动事件出发点

		// Only horizontal distance counts: a move from x=400 to x=200 (200 > 150) is a left fling,
		// 100 to 300 is a right fling, and a 100-pixel move returns false.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			// Fling left
			if(slidingCallBack != null)
				slidingCallBack.FlingLeft();				
			// On a right fling the callback takes priority; isSlideRightFinish is checked only
			// when no callback is set.
			return true;
		} else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {
			// Fling right
			if(slidingCallBack!=null)
				slidingCallBack.FlingRight();
			else 
				if (isSlideRightFinish) finish();
			return true;
		}
		return false;

	}
	

	/**
	 * Left empty so subclasses that register themselves as click listeners can override it.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	public void setSlidingCallBack(BaseInterface.SlidingCallBack sliding){
		this.slidingCallBack = sliding;
		
	}
	
	
	/**
	 * Used only by onFling when no sliding callback is set.
	 */
	private boolean isSlideRightFinish = false; // 右滑时是否finish
	
	public void setSlideRightFinish(boolean isSlideRightFinish){
		this.isSlideRightFinish = isSlideRightFinish;
	}
	

}
