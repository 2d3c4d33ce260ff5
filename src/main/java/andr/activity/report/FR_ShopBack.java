/*
 * Shows a paged list of records fetched from the server for a date range, in a two-page ViewPager:
 * page 0 is the list and page 1 is a Screening date picker. requestList reads the dates from
 * Screening and calls ShopBackList with page PN. On success, responseList parses PageData and
 * either replaces the adapter or appends to it. PN is the page being asked for and CPN the last
 * page that parsed without error, so load-more always asks for CPN + 1. The menu item and the back
 * and home keys move between the two pages, and confirming on page 1 restarts from page 1.
 */
package andr.activity.report;

import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.Screening;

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

public class FR_ShopBack extends BaseReportActivity {

	ViewPager mViewPager;
	Screening screening;
	ListView listView;
	ListFootLoadMore lflm;
	MyAdapter ada;
	int PN = 1;
	/**
	 * Only responseList advances this, after a clean parse, so if page 3 fails it stays at 2 and
	 * the next load-more asks for 3 again.
	 */
	int CPN = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestList();
	}
	
	private void initView(){
		List<View> viewList = new ArrayList<View>();
		View view1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3,null);
		View view2 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening,null);
		viewList.add(view1);
		viewList.add(view2);
		listView = (ListView)view1.findViewById(R.id.listView);
		screening = (Screening)view2.findViewById(R.id.screening);
		screening.hideItems();
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// Keeps the menu title in step with the visible page; mItem1 is assigned in
		// onCreateOptionsMenu, which must have run before a page change reaches this listener.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					mItem1.setTitle("筛选");
				}else if(position == 1){
					mItem1.setTitle("确定");
				}
			}
		}));
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Derived from CPN rather than by incrementing PN, so a failed request never skips
				// a page.
				PN = CPN + 1;
				requestList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				
			}
		});
	}
	
	void requestList(){
		long BeginDate =  screening.getBeginDate();
		long EndDate =  screening.getEndDate();
		// Equal dates are rejected too; nothing is sent, no progress is shown, and PN, CPN and the
		// rows stay as they were.
		if(BeginDate >= EndDate){
			showToast("起始日期不能超过截至日期！");
			return;
		}
		showProgress();
		final int reqPN = PN;
		app.mAsyncHttpServer.ShopBackList(BeginDate, EndDate, PN, new AsyncHandler(this) {
			@Override
			public void onSuccess(String msg, String Content, boolean isSuccess) {
				hideProgress();
				if(reqPN != PN) return;
				if(isSuccess){
					responseList(Content);
				}else{
					showToast(msg);
					// When page 1 is refused, the old rows are emptied so they are not shown as if
					// they matched the new range; refused later pages keep what is shown.
					if(PN == 1 && ada != null)ada.clearData();
					lflm.dateFailure(PN);
				}
			}

			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
				if(reqPN == PN) lflm.dateFailure(PN);
			}
		});  
	}
	
	void responseList(String Content){
		try{
			JSONObject jo = new JSONObject(Content);
			JSONObject PageData = jo.getJSONObject("PageData");
			// The footer is updated from PageData before DataArr is parsed, so it changes even if
			// parsing then throws.
			lflm.setFooterView(PageData);
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>(){}.getType();
			Gson g = new Gson();
			list = g.fromJson(PageData.getString("DataArr"), type);
			// A page of 1 or less gets a new adapter; later pages append to the existing one,
			// which must come from an earlier page-1 response.
			if(PN <= 1){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() == 0){
					showToast("没有数据！");
				}
			}else{
				ada.addDatas(list);
			}
			// Reached only when nothing above threw; exceptions are reported below, leaving CPN on
			// the previous page.
			CPN = PN;
		}catch(Exception e){
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN == 1 && ada != null && ada.list != null)ada.clearData();
			lflm.dateFailure(PN);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Returns true for back, so the superclass never handles it: page 1 returns to the
		// list, and page 0 finishes the activity. Other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			int index = mViewPager.getCurrentItem();
			if(index == 0){
				finish();
			}else if(index == 1){
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	MenuItem mItem1;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			int index = mViewPager.getCurrentItem();
			if(index == 0){
				mViewPager.setCurrentItem(1);
			}else if(index == 1){
				// Confirming a filter resets paging; requestList reads the Screening dates before
				// the pager moves back to the list.
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}else if(id == android.R.id.home){
			int index = mViewPager.getCurrentItem();
			if(index == 0){
				finish();
			}else if(index == 1){
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	/**
	 * Gson fills these fields by matching the JSON keys in each DataArr element, so the names must
	 * stay as the server sends them.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		
		public String BILLID = "";
		public String BILLNO = "";
		public String BILLDATE = "";
		public String MANUALID = "";
		public String SHOPID = "";
		public String SHOPNAME = "";
		public String SHOPCODE = "";
		public String ACID = "";
		public String ACCODE = "";
		public String ACNAME = "";
		public String PAYMODE = "";
		public String EMPID = "";
		public String EMPCODE = "";
		public String EMPNAME = "";
		public String WRITER = "";
		public String WRITEUSER = "";
		public String REMARK = "";
		public double MONEY;
		public long WRITETIME;
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * This is the list that was passed in, not a copy, and later pages are appended to it in
		 * place.
		 */
		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void addItem(DataArr data) {
			if (null != data) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr> ls) {
			if (null != ls) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			// Only -1 is filtered out; any other out-of-range position goes straight to
			// List.remove.
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr> ls) {
			if (null != ls) {
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so rows are never
			// recycled.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_fr_shop_back, null);
			DataArr data = list.get(position);
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			tv1.setText(data.SHOPNAME);
			TextView tv2 = (TextView) view.findViewById(R.id.tv2);
			tv2.setText(data.BILLID);
			TextView tv3 = (TextView) view.findViewById(R.id.tv3);
			tv3.setText(data.BILLDATE);
			TextView tv4 = (TextView) view.findViewById(R.id.tv4);
			tv4.setText(data.MANUALID);
			TextView tv5 = (TextView) view.findViewById(R.id.tv5);
			tv5.setText(data.EMPNAME);
			TextView tv6 = (TextView) view.findViewById(R.id.tv6);
			tv6.setText(data.ACNAME);
			TextView tv7 = (TextView) view.findViewById(R.id.tv7);
			tv7.setText(data.PAYMODE);
			TextView tv8 = (TextView) view.findViewById(R.id.tv8);
			// Concatenation uses Java's double formatting, so 100 shows as 100.0 and 12.5 as 12.5.
			tv8.setText(data.MONEY + "");
			TextView tv9 = (TextView) view.findViewById(R.id.tv9);
			tv9.setText(data.REMARK);
			// The row carries its record so item-click code can get it back from the view.
			view.setTag(data);
			return view;
		}
	}
}
