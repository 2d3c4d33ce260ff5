/*
 * Shows a paged list of supplier payment records for the logged-in company and user, filtered by a
 * date range. A two-page ViewPager holds the list and a date-screening panel, and the first menu
 * item switches between them; confirming on the panel resets paging and reloads. requestList sends
 * the page number in PN, and responseList either replaces the adapter (first page) or appends to
 * it, then records the loaded page in CPN. Tapping a row, or the new item, opens SupplierPay_Edit
 * with request code 12346, and a successful return reloads from page one.
 */
package andr.activity.financial;

import andr.activity.report.BaseReportActivity;
import andr.bean.F_SupplierPayFeeBean;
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

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SupplierPay_List extends BaseReportActivity {

	ListView listView;
	Screening screening;
	ViewPager mViewPager;

	/**
	 * PN is the page being requested and CPN the last page that loaded successfully. Load-more
	 * computes CPN + 1, so a page whose request fails is asked for again on the next attempt
	 * rather than skipped.
	 */
	int PN = 1;
	int CPN = 1;
	ListFootLoadMore lflm;
	/**
	 * Formats each row's BILLDATE, which getView wraps in a Date as epoch milliseconds.
	 */
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

	MyAdapter ada;

	/**
	 * Assigned in onCreateOptionsMenu; the page-change callback dereferences both, so the menu
	 * must exist before the pager is first switched.
	 */
	MenuItem mItem1;
	MenuItem mItem2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initView();
		// The first request runs with the Screening panel's initial dates and PN 1.
		requestList();

	}

	private void initView() {
		ArrayList<View> viewList = new ArrayList<View>();
		View listPageView = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_listview3, null);

		View screeningPageView = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_screening, null);
		viewList.add(listPageView);
		viewList.add(screeningPageView);
		listView = (ListView) listPageView.findViewById(R.id.listView);
		screening = (Screening) screeningPageView.findViewById(R.id.screening);
		screening.openItems("7,7");

		mViewPager = (ViewPager) findViewById(R.id.viewPager);// 获取ViewPager
		mViewPager.setAdapter(new MPagerAdapter(viewList));// 视图适配器，用于填充View
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(
				new MyPageChangeListener.ViewPagerChange() {
					@Override
					public void onPageSelected(int position) {
						// Page 0 is the list and page 1 the screening panel. The first menu item
						// reads filter on the list and confirm on the panel, and New is hidden
						// while the panel shows.
						if (position == 0) {
							mItem1.setTitle("筛选");
							mItem2.setVisible(true);
						} else if (position == 1) {
							mItem1.setTitle("确定");
							mItem2.setVisible(false);
						}
					}
				}));

		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// The next page is derived from the last successful page. For example, after pages
				// 1 and 2 have loaded, CPN is 2, so PN becomes 3.
				PN = CPN + 1;
				requestList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						SupplierPay_Edit.class);
				// The bean comes from the tag set in getView, so the editor receives the record
				// shown in that row.
				intent.putExtra("SupplierPayFeeBean",
						(F_SupplierPayFeeBean) view.getTag());
				startActivityForResult(intent, 12346);
			}
		});
	}

	/**
	 * Validates the range and sends one page request. When the end date is before the begin date,
	 * nothing is sent and no progress is shown. Both callbacks hide the progress indicator.
	 */
	void requestList() {
		String companyid = app.loginBean.CompanyID;
		String userid = app.loginBean.UserID;
		long begindate = screening.getBeginDate();
		long enddate = screening.getEndDate();
		if (enddate < begindate) {
			showToast("起始日期不能超过截至日期！");
		} else {
			showProgress();
			final int reqPN = PN;
			app.mAsyncHttpServer.getSupplierPayList(companyid, userid, begindate,
					enddate, PN, new AsyncHandler(this) {

						@Override
						public void onSuccess(String message, String content,
								boolean isSuccess) {
							hideProgress();
							if (reqPN != PN) {
								return;
							}
							if (isSuccess) {
								responseList(content);
							} else {
								showToast(message);
								// A server-reported failure on the first page clears rows left
								// from the previous filter. On later pages the rows already shown
								// are kept, and the footer is told which page failed.
								if (PN == 1) {
									if (ada != null)
										ada.clearData();
								}
								lflm.dateFailure(PN);
							}
						}

						@Override
						public void onFailure(HttpBean bean) {
							hideProgress();
							showToast("请求失败,请重试!");
							if (reqPN == PN) {
								lflm.dateFailure(PN);
							}
						}
					});
		}
	}

	/**
	 * Expects a PageData object holding a DataArr array. PageData goes to the footer before the
	 * rows are parsed. Any JSON or Gson error is printed and shown as a toast; page 1 rows are
	 * cleared, CPN is left unchanged and the footer is told.
	 */
	void responseList(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			JSONObject jPageData = jo.getJSONObject("PageData");
			lflm.setFooterView(jPageData);

			List<F_SupplierPayFeeBean> list = new ArrayList<F_SupplierPayFeeBean>();
			java.lang.reflect.Type type = new TypeToken<List<F_SupplierPayFeeBean>>() {
			}.getType();
			Gson gson = new Gson();
			list = gson.fromJson(jPageData.getString("DataArr"), type);
			// PN of 1 or less builds a new adapter, so a new filter starts fresh. Otherwise rows
			// are appended to the existing adapter, which an earlier first-page load must have
			// created.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			// CPN advances only after the rows are in place, so it always names a page that was
			// displayed.
			CPN = PN;

		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN == 1 && ada != null)
				ada.clearData();
			lflm.dateFailure(PN);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the screening panel returns to the list, while on the list it finishes the
			// activity. Other key codes go to the default handling.
			int currentP = mViewPager.getCurrentItem();
			if (currentP == 0) {
				finish();
			} else if (currentP == 1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		mItem1 = menu.add(Menu.NONE, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		mItem2 = menu.add(Menu.NONE, R.id.menu_2, 0, "新建");
		mItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			int currentP = mViewPager.getCurrentItem();
			if (currentP == 0) {
				mViewPager.setCurrentItem(1);
			} else if (currentP == 1) {
				// Confirming on the panel restarts paging at 1 before the request, so responseList
				// replaces the adapter instead of appending.
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		} else if (id == android.R.id.home) {
			int currentP = mViewPager.getCurrentItem();
			if (currentP == 0) {
				finish();
			} else if (currentP == 1) {
				mViewPager.setCurrentItem(0);
			}
		} else if (item.getItemId() == R.id.menu_2) {// 新建
			Intent intent = new Intent(this, SupplierPay_Edit.class);
			startActivityForResult(intent, 12346);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Repeats the date check and then reloads from page 1. Called after the editor returns so the
	 * list reflects its result.
	 */
	public void refreshDate() {
		long begindate = screening.getBeginDate();
		long enddate = screening.getEndDate();
		if (enddate < begindate) {
			showToast("起始日期不能超过截至日期！");
		} else {
			CPN = 1;
			PN = 1;
			requestList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 12346 is used both by row taps and by New, so either path reloads on RESULT_OK. Any
		// other result leaves the list as it is.
		if (requestCode == 12346 && resultCode == RESULT_OK) {
			refreshDate();
		}
	}

	/**
	 * Keeps the list passed in rather than a copy, so addDatas, removeItem and clearData change
	 * that list in place. getCount treats a null list as empty.
	 */
	class MyAdapter extends BaseAdapter {

		public List<F_SupplierPayFeeBean> list;

		public MyAdapter(List<F_SupplierPayFeeBean> items) {
			list = items;
		}

		@Override
		public int getCount() {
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

		public void addItem(F_SupplierPayFeeBean data) {
			if (data != null) {
				list.add(data);
				this.notifyDataSetChanged();
			}
		}

		public void addDatas(List<F_SupplierPayFeeBean> ls) {
			if (ls != null) {
				list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}

		/**
		 * A position of -1 is ignored.
		 */
		public void removeItem(int position) {
			if (position != -1) {
				list.remove(position);
				this.notifyDataSetChanged();
			}
		}

		public void setData(List<F_SupplierPayFeeBean> ls) {
			if (ls != null) {
				list.clear();
				list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (list != null) list.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each row is inflated fresh and tagged with its bean, which the item click listener
			// reads back.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_f_supply_pay, null);

			F_SupplierPayFeeBean data = list.get(position);
			((TextView) view.findViewById(R.id.tv_billno)).setText(data.BILLNO);
			((TextView) view.findViewById(R.id.tv1)).setText(dateFmt
					.format(new Date(data.BILLDATE)));
			((TextView) view.findViewById(R.id.tv2)).setText(data.SUPPLIERNAME);
			
			// Supplier and employee names that are blank or only whitespace are shown as "--".
			if(data.SUPPLIERNAME.trim().equals("")){
				((TextView) view.findViewById(R.id.tv2)).setText("--");
			}
			
			((TextView) view.findViewById(R.id.tv3)).setText(""+data.MONEY);
			((TextView) view.findViewById(R.id.tv4)).setText(data.EMPNAME);
			
			if(data.EMPNAME.trim().equals("")){
				((TextView) view.findViewById(R.id.tv4)).setText("--");
			}
			
			
			view.setTag(data);

			return view;
		}
	}

}
