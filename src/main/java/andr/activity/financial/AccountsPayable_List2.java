/*
 * Shows the accounts-payable totals per vendor over a date range, one server page at a time. A
 * ViewPager holds two pages: the list at index 0 and the Screening date filter at index 1.
 * requestList sends page PN and the filter dates to the server, and responseList parses the
 * reply's PageData object. It then replaces or extends the adapter rows and records the loaded
 * page in CPN. The single action-bar item opens the filter from the list and applies it from the
 * filter page, and tapping a row opens AccountsPayable_Detail with that row and the same dates.
 */
package andr.activity.financial;

import andr.activity.report.BaseReportActivity;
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
import android.view.LayoutInflater;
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

/***
 * 应付账款 -- 列表
 * 
 */
public class AccountsPayable_List2 extends BaseReportActivity {

	ViewPager mViewPager;
	ListView listView;
	MyAdapter adapter;
	Screening screening;
	
	/**
	 * Created in onCreateOptionsMenu; the page-change listener retitles it, so it has to exist
	 * before the pager is swiped.
	 */
	MenuItem mItem1;

	ListFootLoadMore loadMoreHelper;
	/**
	 * PN is the page being requested and CPN the last page that loaded and parsed. CPN only
	 * advances in responseList. Example: page 1 loads so CPN=1; load-more sets PN=2; on success
	 * page 2 is appended and CPN becomes 2, but if it fails CPN stays 1 and the next load-more
	 * asks for page 2 again.
	 */
	int PN = 1, CPN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		// The first request uses page 1 and whatever dates Screening starts with.
		requestList();	//默认提交
	}

	private void initView() {
		List<View> viewList = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater(); 
		View view1 = inflater.inflate(R.layout.activity_r_base_statistics_listview3, null);
		View view2 = inflater.inflate(R.layout.activity_r_base_statistics_screening, null);
		// Insertion order fixes the pager indices (list 0, filter 1) that the page listener,
		// onKeyDown and onOptionsItemSelected all test.
		viewList.add(view1);
		viewList.add(view2);
		listView = (ListView) view1.findViewById(R.id.listView);
		screening = (Screening) view2.findViewById(R.id.screening);
		screening.openItems("7,7");
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			public void onPageSelected(int position) {
				// The title names what the item will do from this page: open the filter from the
				// list, apply it from the filter page.
				if (position == 0)
					mItem1.setTitle("筛选");
				else if (position == 1)
					mItem1.setTitle("确定");
			}
		}));

		loadMoreHelper = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			public void loadMoreDatas() {
				// Derived from CPN rather than PN, so after a failed page the retry requests the
				// same page instead of skipping it.
				PN = CPN + 1;
				requestList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the row's DataArr, set in MyAdapter.getView.
				DataArr dataArr = (DataArr) view.getTag();
				Intent intent = new Intent(getApplicationContext(),	AccountsPayable_Detail.class);
				// The dates are forwarded so the detail screen covers the same range as this list.
				intent.putExtra("begindate", screening.getBeginDate());
				intent.putExtra("enddate", screening.getEndDate());
				intent.putExtra("DataList", dataArr);
				startActivityForResult(intent, 12346);
			}
		});
	}

	void requestList() {		
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		// Equal dates are rejected too; no request is sent and PN keeps the value it was set to.
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}

		showProgress();
		final int reqPN = PN;
		app.mAsyncHttpServer.getAccountsPayableList(app.loginBean.CompanyID, app.loginBean.UserID,
				PN, BeginDate, EndDate, new AsyncHandler(this) {

					public void onSuccess(String resultCode, String details, boolean success) {
						hideProgress();
						if (reqPN != PN) {
							return;
						}
						if (success) {
							responseList(details);
						} else {
							showToast(resultCode);
							// On a server-reported failure of page 1, old rows are cleared so
							// results from an earlier filter are not left showing; a failed later
							// page keeps the rows already loaded.
							if (PN == 1 && adapter != null)
								adapter.clearData();
							loadMoreHelper.dateFailure(PN);
						}
					}

					public void onFailure(HttpBean httpBean) {
						hideProgress();
						// A transport failure shows a toast and tells the footer; rows and PN are
						// left as they were.
						showToast("请求失败,请重试!");
						if (reqPN == PN) {
							loadMoreHelper.dateFailure(PN);
						}
					}
				});
	}

	void responseList(String details) {
		try {
			JSONObject jo = new JSONObject(details).getJSONObject("PageData");

			// The footer helper reads its state from PageData before the rows are parsed.
			loadMoreHelper.setFooterView(jo);

			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {}.getType();
			Gson gson = new Gson();
			list = gson.fromJson(jo.getString("DataArr"), type);

			// Page 1 builds a new adapter, which discards earlier rows; later pages append to the
			// existing list. Only an empty first page produces the no-data toast.
			if (PN <= 1) {
				adapter = new MyAdapter(list);
				listView.setAdapter(adapter);
				if (list.size() == 0)
					showToast("没有数据！");
			} else {
				adapter.adddata(list);
			}

			// Reached only if parsing succeeded; any exception above skips it and leaves CPN at
			// the previous page.
			CPN = PN;
		} catch (Exception e1) {
			e1.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN == 1 && adapter != null)
				adapter.clearData();
			loadMoreHelper.dateFailure(PN);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the filter page returns to the list instead of closing. Only the back key is
		// reported as handled; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int index = mViewPager.getCurrentItem();
			if (index == 0)
				finish();
			else if (index == 1)
				mViewPager.setCurrentItem(0);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {//筛选
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				mViewPager.setCurrentItem(1);
			} else if (index == 1) {
				// Applying the filter restarts paging at 1 so responseList builds a fresh adapter
				// rather than appending to old results.
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		} else if (id == android.R.id.home) {//返回
			int index = mViewPager.getCurrentItem();
			if (index == 0)
				finish();
			else if (index == 1)
				mViewPager.setCurrentItem(0);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View arg0) {}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

	/**
	 * One vendor row, filled by Gson from the DataArr JSON array; it is Serializable so it can
	 * travel as the DataList Intent extra.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		public String ID = "";				//厂商id
		public String CODE = "";			//厂商编号
		public String NAME = "";			//厂商名称
		public String LINKER = "";			//联系人
		public String LINKERPHONENO = "";	//联系人电话
		public double FIRSTMONEY;			//期初
		public double PURINMONEY;			//采购入库
		public double PUROUTMONEY;			//采购退货
		public double PAYMONEY;				//已付款
		public double YFKMONEY;				//应付款
	}

	/***
	 * ListView Adpter
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * The same list Gson produced; adddata, setData and clearData change it in place.
		 */
		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}

		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void addItem(DataArr item) {
			if (item != null) {
				this.list.add(item);
				this.notifyDataSetChanged();
			}
		}

		public void adddata(List<DataArr> datas) {
			if (datas != null) {
				this.list.addAll(datas);
				this.notifyDataSetChanged();
			}
		}

		public void removeItem(int index) {
			// Only -1 is skipped; any other index goes straight to List.remove.
			if (index != -1) {
				this.list.remove(index);
				this.notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr> datas) {
			if (datas != null) {
				this.list.clear();
				this.list.addAll(datas);
				this.notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (this.list != null) this.list.clear();
			this.notifyDataSetChanged();
		}

		public View getView(int position, View contentView, ViewGroup parent) {
			// A new row is inflated on every call; contentView is not reused.
			LayoutInflater inflater = getLayoutInflater();
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.list_item_f_accounts_payable, null);

			DataArr item = list.get(position);
			((TextView) layout.findViewById(R.id.tv1)).setText(item.NAME);
			((TextView) layout.findViewById(R.id.tv2)).setText(item.FIRSTMONEY + "");
			((TextView) layout.findViewById(R.id.tv3)).setText(item.PURINMONEY + "");
			((TextView) layout.findViewById(R.id.tv4)).setText(item.PUROUTMONEY + "");
			((TextView) layout.findViewById(R.id.tv5)).setText(item.PAYMONEY + "");
			((TextView) layout.findViewById(R.id.tv6)).setText(item.YFKMONEY + "");
			((TextView) layout.findViewById(R.id.tv7)).setText(item.LINKER);
			((TextView) layout.findViewById(R.id.tv8)).setText(item.LINKERPHONENO);
			// The click listener reads this tag back to get the row's DataArr.
			layout.setTag(item);
			return layout;
		}
	}
}
