/*
 * Shows a paged server report of member cards with each card's points and stored-money balance,
 * plus a full-screen detail popup for the card a user taps. A two-page ViewPager holds the result
 * list and a filter panel, and the single menu item switches between them or applies the filters.
 * Every new query goes through requestList, whose reply is parsed in responseList and either
 * replaces or extends the adapter's rows. The fields PN and CPN are shared by all of these paths
 * and must be reset to 1 before any fresh search. A card read over NFC is looked up first, and its
 * code is then placed in the search box to start a new query.
 */
package andr.activity.report;

import andr.activity.BaseInterface;
import andr.activity.baseinfo.Shop_List;
import andr.activity.vip.HYCard_List;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.Screening;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VR_QueryIntegralBalance extends BaseReportActivity {
	ListView listView;
	ViewPager mViewPager;
	MenuItem mItem1;
	View listPage;
	Screening screening;
	PopupWindow menuPopWindow;
	View menuView;

	MyAdapter ada;

	ListFootLoadMore lflm;
	/**
	 * PN is the page number to request next, and CPN is the last page that loaded and parsed. CPN
	 * only moves forward in responseList, so a page that fails is asked for again with the same
	 * number.
	 */
	int PN = 1;
	int CPN = 1;
	int reqSeq = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestList();
	}

	private void initView() {
		// The caller may pass text to prefill the search box. A missing extra becomes an empty
		// string so that setText and later getText never see null.
		String filter = getIntent().getStringExtra("filter");
		if(filter == null){
			filter = "";
		}

		List<View> viewList = new ArrayList<View>();
		
		listPage = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_listview3, null);
		View screeningPage = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_screening, null);

		// The insertion order fixes the page indices: 0 is the list and 1 is the filter panel. The
		// menu, back-key and home handlers all branch on these indices.
		viewList.add(listPage);
		viewList.add(screeningPage);
		
		listPage.findViewById(R.id.btn_nfc).setVisibility(View.VISIBLE);
		listPage.findViewById(R.id.btn_nfc).setOnClickListener(this);
		// The scanned UID is not used as a filter directly. requestHYInfo first turns it into a
		// member code.
		openNFC(new BaseInterface.NfcCallBack() {
			@Override
			public void callBack(String UID) {
				requestHYInfo(UID);
			}
		});
		
		listPage.findViewById(R.id.ll_SearchBar).setVisibility(View.VISIBLE);
		((EditText) listPage.findViewById(R.id.edt_Search)).setText(filter);

		listView = (ListView) listPage.findViewById(R.id.listView);

		screening = (Screening) screeningPage.findViewById(R.id.screening);
		// This report queries no date range, so the panel's date inputs are hidden.
		screening.hideDateView();
		screening.openItems("0,5");

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// The menu title follows the visible page. It reads "filter" on the list and "confirm" on
		// the filter panel, matching what onOptionsItemSelected does on each page.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(
				new MyPageChangeListener.ViewPagerChange() {
					@Override
					public void onPageSelected(int index) {
						if (index == 0) {
							mItem1.setTitle("筛选");
						} else if (index == 1) {
							mItem1.setTitle("确定");
						}
					}
				}));

		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// The next page is always counted from the last page that succeeded. For example,
				// if CPN is 3, a scroll to the footer asks for page 4.
				PN = CPN + 1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// getView stores each row's record as the view tag. The click handler reads the
				// record from the tag and not from the adapter position.
				DataArr dArr =  (DataArr) view.getTag();
				showDetailMenuPopWindow(dArr);
			}
		});

	}
	
	void requestHYInfo(String Uid) {
		showProgress();
		app.mAsyncHttpServer.getHYInfo(app.loginBean.CompanyID,
				app.loginBean.UserID, Uid, new AsyncHandler(this) {

					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							try {
								// Each entry's CODE is written into the search box and starts a
								// query from page 1. When several entries come back, each one
								// overwrites the box and sends its own request. Parse errors are
								// printed and a toast is shown.
								JSONArray ja = new JSONObject(content)
										.getJSONArray("list");
								for (int i = 0; i < ja.length(); i++) {
									String vipcode = ja.getJSONObject(i).getString("CODE");
									((EditText) listPage.findViewById(R.id.edt_Search)).setText(vipcode);
									PN = 1;
									CPN = 1;
									requestList();
								}
								return;
							} catch (Exception e) {
								e.printStackTrace();
								showToast("请求失败,请重试!");
							}
						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean error) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}


	void requestList(){
		// The shop and card filters come from the screening panel, and the free text comes from
		// the search box. The name and mobile parameters are always sent empty.
		String Shops = screening.getShops();
		String VipCode = screening.getVipCode();
		String vipname = "";
		String mobileno = "";

		String filterstr = ((EditText) listPage.findViewById(R.id.edt_Search)).getText().toString();

		final int seq = ++reqSeq;
		showProgress();
		app.mAsyncHttpServer.GetInegralBalance(app.loginBean.CompanyID, app.loginBean.UserID, Shops, PN, VipCode, vipname, mobileno,filterstr,
				new AsyncHandler(this) {

					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (seq != reqSeq) {
							return;
						}
						if (isSuccess) {
							responseList(content);
						} else {
							showToast(message);
							// A server-side failure on page 1 clears the rows left over from the
							// previous query. The footer helper is told which page failed so it
							// can show that state, as it is on a network failure.
							if (PN == 1) {
								if (ada != null)
									ada.clearData();
							}
							lflm.dateFailure(PN);
						}
					}

					@Override
					public void onFailure(HttpBean error) {
						hideProgress();
						showToast("请求失败,请重试!");
						lflm.dateFailure(PN);
					}
				});
	}

	void responseList(String content) {
		try {
			// The reply is expected to hold a PageData object. That object holds the paging info
			// that goes to the footer and a DataArr JSON array, which Gson maps into records by
			// field name.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);

			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);

			// Page 1 replaces the adapter, so the rows from an earlier search vanish. A later
			// page, such as page 2, is appended after the rows already shown.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);

				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.adddata(list);
			}

			// CPN is reached only after parsing succeeds. If an exception is thrown, CPN keeps its
			// old value, and the next load-more asks for the same page again.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN == 1 && ada != null && ada.list != null) {
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the filter page returns to the list without querying, and back on the list
		// closes the screen. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			int index = mViewPager.getCurrentItem();
			// On the list page the menu item opens the filters. On the filter page it restarts
			// paging at 1, queries with the new filters and returns to the list.
			if (index == 0) {
				mViewPager.setCurrentItem(1);
			} else if (index == 1) {
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		} else if (id == android.R.id.home) {
			// The action-bar up button behaves like the back key.
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_nfc:
			checkNFC();
			break;
		case R.id.btn_Search:
			// A search always starts over from page 1 with the current filters and text.
			hideSoftInput(((EditText) findViewById(R.id.edt_Search)));
			PN = 1;
			CPN = 1;
			requestList();
			break;

		case R.id.Shops_ll:
			intent = new Intent(this, Shop_List.class);
			intent.putExtra("choseType", 2);
			// Request codes 123 and 12349 are matched in onActivityResult to tell the shop
			// picker's result from the card picker's.
			startActivityForResult(intent, 123);
			break;
		case R.id.VipCode_ll:
			intent = new Intent(this, HYCard_List.class);
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 12349);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picked shops and cards are only stored in the screening panel. They take effect when the
		// next requestList reads them back.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			ArrayList<B_ShopBean> list = (ArrayList<B_ShopBean>) data
					.getSerializableExtra("List");
			screening.setShops(list);
		} else if (requestCode == 12349 && resultCode == RESULT_OK) {
			V_HYInfoBean bean = (V_HYInfoBean) data
					.getSerializableExtra("HYInfoBean");
			screening.setVipCode(bean);
		}
	}
	
	/**
	 * Backs the list with the List object it is given, which is the one Gson returned. Appends,
	 * removals and clears change that list in place and then notify the ListView.
	 */
	class MyAdapter extends BaseAdapter {

		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows. The other methods but clearData dereference list
			// without any check.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addItem(DataArr data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void adddata(List<DataArr> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr> ls) {
			if (ls != null) {
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated on every call and the recycled view is ignored. The title
			// shows the member name followed by the card code in parentheses.
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_r_query_balanceintegral, null);
			DataArr data = list.get(position);
			((TextView) layout.findViewById(R.id.ckjf_VIPNAME_tv)).setText(data.VIPNAME + "(" + data.VIPCODE + ")");
			((TextView) layout.findViewById(R.id.ckjf_INTEGRAL_tv)).setText(String.valueOf(data.INTEGRAL));
			((TextView) layout.findViewById(R.id.ckjf_STATUS_tv)).setText(getStatus(data.STATUS));
			((TextView) layout.findViewById(R.id.ckjf_BALANCE_tv)).setText(String.valueOf(data.MONEY));
			layout.setTag(data);
			return layout;
		}
	}
	
	/**
	 * Builds a new popup view on every tap. Opening and change amounts that equal zero are shown
	 * blank, but the integral and money totals are always printed, for example "0.0" for an empty
	 * balance.
	 */
	private void showDetailMenuPopWindow(DataArr dataArr) {
		menuView = getLayoutInflater().inflate(R.layout.layout_r_query_balance_detail, null);
		// A tap anywhere on the popup's root container closes the popup.
		menuView.findViewById(R.id.PopWindow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuPopWindow.dismiss();
			}
		});

		((TextView) menuView.findViewById(R.id.SHOPNAME_tv)).setText(dataArr.SHOPNAME);
		((TextView) menuView.findViewById(R.id.VIPNAME_tv)).setText(dataArr.VIPNAME);
		((TextView) menuView.findViewById(R.id.VIPCODE_tv)).setText(dataArr.VIPCODE);
		((TextView) menuView.findViewById(R.id.MOBILENO_tv)).setText(dataArr.MOBILENO);
		((TextView) menuView.findViewById(R.id.LEVELNAME_tv)).setText(dataArr.LEVELNAME);
		((TextView) menuView.findViewById(R.id.STATUS_tv)).setText(getStatus(dataArr.STATUS));
		((TextView) menuView.findViewById(R.id.INVALIDDATE_tv)).setText(dataArr.INVALIDDATE);
		((TextView) menuView.findViewById(R.id.LASTTIME_tv)).setText(dataArr.LASTTIME);
		((TextView) menuView.findViewById(R.id.INITINTEGRAL_tv)).setText(dataArr.INITINTEGRAL == 0? "":String.valueOf(dataArr.INITINTEGRAL));
		((TextView) menuView.findViewById(R.id.GETINTEGRAL_tv)).setText(dataArr.GETINTEGRAL == 0? "":String.valueOf(dataArr.GETINTEGRAL));
		((TextView) menuView.findViewById(R.id.EXCHANGEINTEGRAL_tv)).setText(dataArr.EXCHANGEINTEGRAL == 0? "":String.valueOf(dataArr.EXCHANGEINTEGRAL));
		((TextView) menuView.findViewById(R.id.CHANGEINTEGRAL_tv)).setText(dataArr.CHANGEINTEGRAL == 0? "":String.valueOf(dataArr.CHANGEINTEGRAL));
		((TextView) menuView.findViewById(R.id.INTEGRAL_tv)).setText(String.valueOf(dataArr.INTEGRAL));

		((TextView) menuView.findViewById(R.id.INITMONEY_tv)).setText(dataArr.INITMONEY == 0? "":String.valueOf(dataArr.INITMONEY));
		((TextView) menuView.findViewById(R.id.ADDMONEY_tv)).setText(dataArr.ADDMONEY == 0? "":String.valueOf(dataArr.ADDMONEY));
		((TextView) menuView.findViewById(R.id.PAYMONEY_tv)).setText(dataArr.PAYMONEY == 0? "":String.valueOf(dataArr.PAYMONEY));
		((TextView) menuView.findViewById(R.id.GIFTMONEY_tv)).setText(dataArr.GIFTMONEY == 0? "":String.valueOf(dataArr.GIFTMONEY));
		((TextView) menuView.findViewById(R.id.MONEY_tv)).setText(String.valueOf(dataArr.MONEY));

		// 实例化PopupWindow
		menuPopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		menuPopWindow.setOutsideTouchable(true);
		// PopupWindow is given a background drawable, and it uses that background when handling
		// touches outside the popup.
		menuPopWindow.setBackgroundDrawable(new BitmapDrawable());
		menuPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		menuPopWindow.update();
		menuPopWindow.setTouchable(true);
		menuPopWindow.setFocusable(true);
		menuView.setFocusableInTouchMode(true);

		// Only the menu key closes an open popup. Returning false for other keys lets them fall
		// through to the default handling.
		menuView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU) && menuPopWindow.isShowing()) {
					menuPopWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		// The window fills the screen, so anchoring it at the bottom with zero offsets covers the
		// whole activity.
		menuPopWindow.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Maps card status codes 0 to 3 to the labels normal, disabled, reported lost and card
	 * replaced. Any other value, such as 7 or -1, falls to the invalid label.
	 */
	public String getStatus(int status)
	{
		String STATUS;
		switch (status) {
		case 0:
			STATUS = "正常";
			break;
		case 1:
			STATUS = "停用";
			break;
		case 2:
			STATUS = "挂失";
			break;
		case 3:
			STATUS = "换卡";
			break;
		default:
			STATUS = "无效";
			break;
		}
		return STATUS;
	}
	

	/**
	 * One record from the DataArr array. The field names must match the reply's JSON keys, because
	 * Gson fills the fields by name, and keys missing from the reply leave numbers at 0 and
	 * strings null.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;

		public int RN;
		public String SHOPNAME;
		public String VIPID;
		public String VIPNAME;
		public String VIPCODE;
		public String MOBILENO;
		public String LEVELNAME;
		public String SEXNAME;
		public int STATUS;
		public double INTEGRAL;
		public double MONEY;
		public double DISCOUNT = 1;
		public double CHANGEINTEGRAL;
		public double CHANGEMONEY;
		public double ADDMONEY;
		public double GIFTMONEY;
		public double PAYMONEY;
		public int ADDCOUNT;
		public double CHANGECOUNT;
		public String INVALIDDATE;
		public String LASTTIME;
		public int PAYCOUNT;
		public double GETINTEGRAL;
		public double EXCHANGEINTEGRAL;
		public int EXCHANGECOUNT;
		public double INITINTEGRAL;
		public double INITMONEY;
	}
}
