/*
 * Builds a settings screen as a collapsible list. initData fills a flat list of ListItem entries
 * where level 0 entries are section headers and level 1 entries are rows, and initTableView turns
 * them into views whose ids are their indexes in that list, so onClick can map any tapped view
 * back to its item. A row's target is either an activity class name, passed to
 * MainActivity.gotoActivity, or a keyword for an update check, logout or a web page whose address
 * is fetched from the server and kept in fields. Only one section stays open at a time, and
 * update-check results come back through checkfinish and are shown via the handler.
 */
package andr.activity.main;

import andr.activity.LoginActivity;
import andr.activity.MyApplication;
import andr.activity.more.AboutActivity;
import andr.activity.more.AlterPwd;
import andr.activity.more.MySuggestions;
import andr.activity.more.OnlinePayActivity;
import andr.activity.more.PrinterActivity;
import andr.activity.more.SJInfoActivity;
import andr.activity.more.ShareActivity;
import andr.activity.more.UsersManage;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.data.MData;
import andr.utils.ACache;
import andr.utils.VersionManager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmero.invoicing.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener, VersionManager.CallBack {
	View rootView;
	ScrollView scrollView;
	/**
	 * The row container currently shown, or null; its tag is the index of the header that owns it.
	 */
	View currentExpandView;
	LinearLayout conTentView;
	/**
	 * An item's index in this list is also the id of its view, which onClick relies on.
	 */
	ArrayList<ListItem> arr;
	VersionManager mVersionMgr;
	ACache mCache;
	/**
	 * Spinner for the help-URL request, separate from pro, which belongs to the update check.
	 */
	private ProgressDialog mPb;
	ProgressDialog pro = null;
	/**
	 * These six address fields are null until requestAppHelpUrl fills them from the server reply.
	 */
	String QuestionURL;
	String BanktransURL;
	String MarketingmanageURL;
	String CareerstoryURL;
	String StoremanageURL;
	String UsagelabelsURL;

	/**
	 * what 1 scrolls by arg1 pixels, 2 reports a failed update check and 3 reports that the app is
	 * already current; checkfinish and onClick post here instead of touching the UI themselves.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				int dis = msg.arg1;
				scrollView.smoothScrollBy(0, dis);
			} else if (msg.what == 2) {
				Toast.makeText(getActivity(), "检测更新失败!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				Toast.makeText(getActivity(), "已经是最新版本!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_setting, null);
		conTentView = (LinearLayout) rootView.findViewById(R.id.layoutContent);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		// initData must run first because initTableView reads arr.
		initData();
		initTableView();

		// Passing this registers checkfinish as the callback for update checks.
		mVersionMgr = new VersionManager(getActivity(), this,
				MData.HttpUpdate);
		mCache = ACache.get(getActivity());
		return rootView;
	}

	void initData() {
		arr = new ArrayList<ListItem>();
		// Each header (level 0, with an icon and null target) is followed directly by its rows
		// (level 1); a trailing int such as 70402 is passed through to ListItem unexplained here.
		arr.add(new ListItem("用户权限", R.drawable.ic_xtsetting_accountkey, 0,
				null));
		arr.add(new ListItem("用户权限", 0, 1, UsersManage.class.getName(), 70402));
		arr.add(new ListItem("修改密码", 0, 1, AlterPwd.class.getName(), 70403));
		arr.add(new ListItem("在线购买", R.drawable.ic_xtsetting_onlinepay, 0, null));
		arr.add(new ListItem("在线支付", 0, 1, OnlinePayActivity.class.getName()));
		// URL targets are field names that gotoWebView looks up, not addresses.
		arr.add(new ListItem("汇款转账", 0, 1, "BanktransURL"));

		arr.add(new ListItem("帮助说明", R.drawable.ic_xtsetting_help, 0, null));
		arr.add(new ListItem("常见问题", 0, 1, "QuestionURL"));
		arr.add(new ListItem("使用说明", 0, 1, "UsagelabelsURL"));
		
		arr.add(new ListItem("管理资讯", R.drawable.ic_xtsetting_zixun, 0, null));
		arr.add(new ListItem("店铺管理", 0, 1, "StoremanageURL"));
		arr.add(new ListItem("创业故事", 0, 1, "CareerstoryURL"));
		arr.add(new ListItem("营销管理", 0, 1, "MarketingmanageURL"));
		
		arr.add(new ListItem("个人信息", R.drawable.ic_xtsetting_accountinfo, 0, null));
		arr.add(new ListItem("个人信息", 0, 1, SJInfoActivity.class.getName(), 70401));
		arr.add(new ListItem("注销登陆", 0, 1, "clearinfo"));

		// The "flag1" marker makes onClick scroll the page down when this last section opens.
		arr.add(new ListItem("其他设置", R.drawable.ic_xtsetting_other, 0, null,
				"flag1"));
		arr.add(new ListItem("打印设置", 0, 1, PrinterActivity.class.getName()));
		arr.add(new ListItem("好友分享", 0, 1, ShareActivity.class.getName()));
		arr.add(new ListItem("意见反馈", 0, 1, MySuggestions.class.getName()));
		arr.add(new ListItem("检测更新", 0, 1, "checkupdate"));
		arr.add(new ListItem("关于我们", 0, 1, AboutActivity.class.getName()));
	}

	void initTableView() {
		LayoutInflater inflater = getLayoutInflater(null);
		ViewGroup mView = null;
		// mView carries the current row container across iterations; a header resets it to null so
		// the next row starts a new container.
		for (int i = 0; i < arr.size(); i++) {
			ListItem item = (ListItem) arr.get(i);
			if (item.level == 0) {
				mView = (ViewGroup) inflater.inflate(R.layout.main_item, null);
				mView.setClickable(true);

				ImageView img = (ImageView) mView.findViewById(R.id.img_icon);
				img.setImageDrawable(getResources().getDrawable(item.img));
				TextView title = (TextView) mView.findViewById(R.id.tv_title);
				title.setText(item.title);
				ImageView imgArrow = (ImageView) mView
						.findViewById(R.id.img_arrow);
				// Every header here has a null target, so each gets the folded arrow.
				imgArrow.setImageDrawable(getResources().getDrawable(
						item.target == null ? R.drawable.ic_fold_s
								: R.drawable.icon_arrow));
				mView.setId(i);
				// A header's tag holds its open state, starting closed.
				mView.setTag(false);
				mView.setOnClickListener(this);
				conTentView.addView(mView);
				mView = null;
			} else {
				if (mView == null) {
					LinearLayout layout = new LinearLayout(getActivity());
					layout.setOrientation(LinearLayout.VERTICAL);
					mView = layout;
					conTentView.addView(mView);
					mView.setVisibility(View.GONE);
					// Tagging the container with i - 1 names the header just before it, which
					// holds because every section's first row directly follows its header; onClick
					// finds the container by this tag.
					mView.setTag(i - 1);
				}

				View subView = inflater.inflate(R.layout.main_subitem, null);
				TextView title = (TextView) subView.findViewById(R.id.tv_title);
				title.setText(item.title);
				subView.getMeasuredHeight();
				// Every row here passes 0, so no left icon is set; a nonzero image would be sized
				// to its minimum width and height.
				if (item.img != 0) {
					Drawable imgLeft = getResources().getDrawable(item.img);
					imgLeft.setBounds(0, 0, imgLeft.getMinimumWidth(),
							imgLeft.getMinimumHeight());
					title.setCompoundDrawables(imgLeft, null, null, null);
				}
				subView.setClickable(true);
				subView.setId(i);
				subView.setOnClickListener(this);
				mView.addView(subView);
			}
		}
	}

	/**
	 * Fetches all six help addresses at once, stores them, then reopens the requested one.
	 */
	void requestAppHelpUrl(final String target) {

		MyApplication app = (MyApplication)getActivity().getApplication();
		showProgress();
		app.mAsyncHttpServer.getAppHelpUrl(new AsyncHandler(getActivity()) {
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					try {
						JSONObject jo = new JSONObject(content);
						// optString returns "" for a missing key, so fields are never left null
						// after a successful reply.
						UsagelabelsURL = jo.optString("UsagelabelsURL");
						StoremanageURL = jo.optString("StoremanageURL");
						CareerstoryURL = jo.optString("CareerstoryURL");
						MarketingmanageURL = jo.optString("MarketingmanageURL");
						BanktransURL = jo.optString("BanktransURL");
						QuestionURL = jo.optString("QuestionURL");

						// If the server sends an empty value for this key, the page is not
						// opened and no further request is made.
						if (!jo.optString(target).equals("")) {
							// The field for target now holds the non-empty value, so gotoWebView
							// opens it directly instead of requesting again.
							gotoWebView(target);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast(message);
				}
			}

			public void onFailure(HttpBean b) {
				hideProgress();
				showToast(b.getMessage());
			}
		});

	}

	/**
	 * Example: the first tap on "QuestionURL" finds a null field, so requestAppHelpUrl runs and on
	 * success calls back here to open the page; later taps open it at once.
	 */
	void gotoWebView(String target) {
		String url = null;
		if(target.equals("UsagelabelsURL")) {
			url = UsagelabelsURL;
		} else if(target.equals("StoremanageURL")) {
			url = StoremanageURL;
		} else if(target.equals("MarketingmanageURL")) {
			url = MarketingmanageURL;
		} else if(target.equals("CareerstoryURL")) {
			url = CareerstoryURL;
		} else if(target.equals("BanktransURL")) {
			url = BanktransURL;
		} else if(target.equals("QuestionURL")) {
			url = QuestionURL;
		}
		
		// A null or empty address falls through to a server request.
		if(url != null && !url.equals("")) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else {
			requestAppHelpUrl(target);
		}
	}

	private void showProgress() {
		// A new dialog is created on each call, and hideProgress dismisses only the latest one.
		mPb = new ProgressDialog(getActivity());
		mPb.setMessage("请稍等...");
		mPb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPb.setCanceledOnTouchOutside(false);
		mPb.show();
	}

	private void hideProgress() {
		if (mPb != null) {
			mPb.hide();
			mPb.dismiss();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The view id is the item's index in arr, set in initTableView.
		ListItem item = arr.get(id);
		if (item.target != null) {
			// Targets that are not class names are handled as actions
			try {
				// Used only as a test: a target that loads as a class opens an activity, and
				// ClassNotFoundException routes every keyword target to the branches below.
				Class.forName(item.target);
				MainActivity ac = (MainActivity) getActivity();
				ac.gotoActivity(item);
			} catch (ClassNotFoundException e) {
				if (item.target.equals("checkupdate")) {
					pro = new ProgressDialog(getActivity());
					pro.setMessage("正在检测...");
					pro.setCanceledOnTouchOutside(false);
					pro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pro.show();
					mVersionMgr.autoChecked();
				} else if (item.target.equals("clearinfo")) {
					releaseLogin();
				} else if(item.target.equals("UsagelabelsURL")) {
					gotoWebView(item.target);
				} else if(item.target.equals("StoremanageURL")) {
					gotoWebView(item.target);
				} else if(item.target.equals("MarketingmanageURL")) {
					gotoWebView(item.target);
				} else if(item.target.equals("CareerstoryURL")) {
					gotoWebView(item.target);
				} else if(item.target.equals("BanktransURL")) {
					gotoWebView(item.target);
				} else if(item.target.equals("QuestionURL")) {
					gotoWebView(item.target);
				}
				else {
					Toast.makeText(getActivity(), "初始化类异常!",
							Toast.LENGTH_LONG).show();
				}
			}
			// Rows with a target return here, so only headers reach the expand logic.
			return;
		} else if (item.level == 0) {
			boolean isOpen = (Boolean) v.getTag();
			// Finds the row container whose tag equals this header's index.
			View view = conTentView.findViewWithTag(id);
			view.setVisibility(isOpen ? View.GONE : View.VISIBLE);
			v.setTag(!isOpen);
			ImageView vv = (ImageView) v.findViewById(R.id.img_arrow);
			vv.setImageDrawable(getResources().getDrawable(
					isOpen ? R.drawable.ic_fold_s : R.drawable.ic_fold_n));

			// Tapping the open header closes it; otherwise the previous container is hidden and
			// its header, found because its id equals the container's tag, is reset to closed.
			if (currentExpandView == view) {
				currentExpandView = null;
			} else {
				if (currentExpandView != null) {
					currentExpandView.setVisibility(View.GONE);
					int index = (Integer) currentExpandView.getTag();
					View vPrev = conTentView.findViewById(index);
					vPrev.setTag(false);
					ImageView imgArrow = (ImageView) vPrev
							.findViewById(R.id.img_arrow);
					imgArrow.setImageResource(R.drawable.ic_fold_s);
				}
				currentExpandView = view;
			}
			// Example: the "flag1" section has 5 rows, so at density 2.0 the scroll is 5 × 48 × 2
			// = 480 pixels, posted with a 100 ms delay rather than done at once.
			if (!isOpen && "flag1".equals(item.flag)) {
				LinearLayout layout = (LinearLayout) view;
				int count = layout.getChildCount();
				int dis = (int) ((count * 48) * getResources()
						.getDisplayMetrics().density);
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = dis;
				mHandler.sendMessageDelayed(msg, 100);
			}
		}
	}

	@Override
	public void checkfinish(int flag) {
		if (this.pro != null) {
			pro.dismiss();
			pro = null;
		}
		if (flag == 0) {
			mHandler.sendEmptyMessage(2);
		} else if (flag == 1) {
			mHandler.sendEmptyMessage(3);
		}
	}

	private void releaseLogin() {
		// Logout asks for confirmation first; "取消" just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示")
				.setMessage("注销后将清空账号信息,是否确定?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Blanking the cached login and client fields means the next start has no saved
				// credentials.
				mCache.put("UserCode", "");
				mCache.put("Password", "");
				mCache.put("UserName", "");
				mCache.put("ClientCode", "");
				mCache.put("ClientName", "");

				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				getActivity().finish();
				// Ends the whole process after LoginActivity is started, so no other screen of the
				// app stays alive.
				System.exit(0);
			}
		}).setNegativeButton("取消", null);
		builder.create().show();
	}
}
