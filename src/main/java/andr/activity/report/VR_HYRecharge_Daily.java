/*
 * Shows a paged daily report of member-card recharges. A two-page ViewPager holds the result list
 * on page 0 and a Screening filter on page 1, and the single action-bar item switches between
 * them. requestList reads the dates and shops from the filter and sends them with page number PN.
 * responseList then either replaces the adapter for page 1 or appends later pages. PN is the page
 * being asked for and CPN the last page that loaded, so load-more always asks for CPN + 1 and a
 * failed page is asked for again. Shop choices come back from Shop_List through onActivityResult
 * and are stored in the filter for the next query.
 */
package andr.activity.report;

import andr.activity.baseinfo.Shop_List;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.Screening;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import org.json.JSONObject;

/**
 * 会员卡充值日表
 *
 */
public class VR_HYRecharge_Daily extends BaseReportActivity {

	// for action bar
	MenuItem mItem1;

	ViewPager mViewPager;

	ListView listView;
	ListFootLoadMore lflm;
	Screening screening;
	MyAdapter ada;

	/**
	 * Page asked for by the current or next requestList; 1 means start over and replace the list
	 * instead of appending.
	 */
	int PN = 1;
	/**
	 * Last page that parsed without error; only responseList advances it, so if page 3 fails while
	 * CPN is 2, the next load-more asks for 3 again.
	 */
	int CPN = 1;
	/**
	 * Filter values sent with the last page-1 query; later pages reuse them so appended rows
	 * match the rows already shown.
	 */
	long qBeginDate;
	long qEndDate;
	String qShopID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestList();
	}

	private void initView() {

		List<View> viewList = new ArrayList<View>();
		View listLayout = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_listview3, null);
		View screeningLayout = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_screening, null);
		viewList.add(listLayout);
		viewList.add(screeningLayout);

		listView = (ListView) listLayout.findViewById(R.id.listView);

		screening = (Screening) screeningLayout.findViewById(R.id.screening);
		screening.openItems("0");
		// ================生成两个page页===================
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// Page 1 is the filter, so the action item reads "确定" there and "筛选" on the list page;
		// mItem1 itself is assigned in onCreateOptionsMenu.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(
				new MyPageChangeListener.ViewPagerChange() {
					@Override
					public void onPageSelected(int position) {
						if (position == 0) {
							mItem1.setTitle("筛选");
						} else if (position == 1) {
							mItem1.setTitle("确定");
						}
					}
				}));

		// ======================listView的初始化================
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Derived from CPN rather than PN + 1 so that a page whose request failed is
				// requested again instead of skipped.
				PN = CPN + 1;
				requestList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
			}
		});
	}

	void requestList() {

		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		String ShopID = screening.getShops();
		if (PN > 1) {
			BeginDate = qBeginDate;
			EndDate = qEndDate;
			ShopID = qShopID;
		}
		// Equal dates are rejected too; the check returns before showProgress, so no progress
		// indicator is left showing.
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}

		qBeginDate = BeginDate;
		qEndDate = EndDate;
		qShopID = ShopID;
		String Companyid = app.loginBean.CompanyID;
		String userid = app.loginBean.UserID;
		showProgress();

		app.mAsyncHttpServer.HYRechargeDailyList(Companyid, userid, BeginDate,
				EndDate, ShopID, PN, new AsyncHandler(this) {

					@Override
					public void onSuccess(String message, String content,
										  boolean isSuccess) {
						hideProgress();
						if (isSuccess) {

							responseList(content);

						} else {
							showToast(message);
							// A rejected first page clears rows left from an earlier query so they
							// don't appear under the new filter; later pages keep the rows already
							// loaded.
							if (PN == 1 && ada != null)
								ada.clearData();
							lflm.dateFailure(PN);
						}
					}

					@Override
					public void onFailure(HttpBean b) {
						// Transport failures skip the list clear but tell the footer; PN stays
						// at the failed page while CPN is unchanged.
						hideProgress();
						showToast("请求失败,请重试!");
						lflm.dateFailure(PN);
					}
				});
	}

	void responseList(String content) {
		try {
			JSONObject jo = new JSONObject(content);

			JSONObject PageData = jo.getJSONObject("PageData");
			// The footer is updated from PageData before the rows are parsed, so it changes even
			// if DataArr then fails to parse.
			lflm.setFooterView(PageData);
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<ArrayList<DataArr>>() {
			}.getType();
			// DataArr is read as text with getString and then mapped by Gson onto the DataArr
			// fields whose names match the JSON keys.
			list = new Gson().fromJson(PageData.getString("DataArr"), type);

			// Page 1 (or lower) builds a new adapter, dropping the previous query's rows; any
			// later page appends to the existing adapter.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			// Reached only when parsing succeeded; any exception above is reported below,
			// leaving CPN as it was.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN == 1 && ada != null && ada.list != null)
				ada.clearData();
			lflm.dateFailure(PN);
		}
	}

	// --监听手机按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the filter page returns to the list, and back on the list closes the screen;
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int mark = mViewPager.getCurrentItem();
			if (mark == 0) {
				finish();
			} else if (mark == 1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// =========ActionBar===========
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iId = item.getItemId();
		if (iId == R.id.menu_1) {// 筛选显示
			int mark = mViewPager.getCurrentItem();
			if (mark == 0) {
				mViewPager.setCurrentItem(1);
			} else if (mark == 1) {
				// Confirming the filter restarts paging at page 1 before querying, then shows the
				// list page while the request runs.
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		} else if (iId == android.R.id.home) {

			// The up arrow mirrors the back key: it leaves the filter page first and closes the
			// screen only from the list page.
			int mark = mViewPager.getCurrentItem();
			if (mark == 0) {
				finish();
			} else if (mark == 1) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	// -单机事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Shops_ll:// 选择门店
				// Request code 123 pairs this launch with the shop case in onActivityResult.
				Intent intent = new Intent(this, Shop_List.class);
				intent.putExtra("choseType", 1);
				startActivityForResult(intent, 123);
				break;
		}
	}

	// ----activity回传值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {// 请求码
			case 123:// 门店
				if( resultCode == RESULT_OK){
					B_ShopBean sb=(B_ShopBean) data.getSerializableExtra("ShopBean");
					// The chosen shop is only stored in the filter; getShops sends it with the
					// next requestList, and nothing reloads here.
					screening.setShops(sb);
				}
				break;
		}
	}

	// ---------
	class MyAdapter extends BaseAdapter {

		/**
		 * Shared with responseList, which appends later pages into this same list through
		 * addDatas.
		 */
		public List<DataArr> list;

		public MyAdapter(List<DataArr> lists) {
			list = lists;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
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

		public void addItem(DataArr d) {
			if (d != null) {
				list.add(d);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr> ds) {
			if (ds != null) {
				list.addAll(ds);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int i) {
			// An index of -1 is ignored; any other out-of-range index throws from List.remove.
			if (i != -1) {
				list.remove(i);
				notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr> ds) {
			if (ds != null) {
				list.clear();
				list.addAll(ds);
				notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_r_hyrecharge_daily, null);

			DataArr d = list.get(position);
			((TextView) ll.findViewById(R.id.tv1)).setText(d.SHOPNAME);
			((TextView) ll.findViewById(R.id.tv2)).setText(d.BILLDATE);
			((TextView) ll.findViewById(R.id.tv3)).setText(""+d.PAYMONEY);
			((TextView) ll.findViewById(R.id.tv4)).setText(""+d.BANKPAYMONEY);
			((TextView) ll.findViewById(R.id.tv5)).setText(""+d.CREDITPAYMONEY);
			((TextView) ll.findViewById(R.id.tv6)).setText(""+d.VIPQTY);
			((TextView) ll.findViewById(R.id.tv7)).setText(""+d.TOTALMONEY);

			// The row's DataArr is kept as the view tag so a click handler can read it back.
			ll.setTag(d);
			return ll;
		}
	}

	/**
	 * Gson fills these fields from JSON keys of the same names; all amounts are kept as strings
	 * and shown as received, and RN is parsed but not displayed.
	 */
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;
		public String SHOPNAME;
		public String BILLDATE;
		public String PAYMONEY;
		public String BANKPAYMONEY;
		public String CREDITPAYMONEY;
		public String VIPQTY;
		public String TOTALMONEY;
		public int RN;
	}

}
