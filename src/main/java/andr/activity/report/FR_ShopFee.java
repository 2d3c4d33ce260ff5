/*
 * Shows a paged, date-filtered list fetched through ShopFeeList. It uses two ViewPager pages: the
 * result list at index 0 and a Screening widget at index 1. Each request sends page PN with the
 * Screening dates. responseList turns PageData.DataArr into rows, starting a new adapter for page
 * 1 and appending for later pages. CPN records the last page parsed successfully, and load-more
 * derives the next PN from it. The menu item switches to the filter page and, pressed again there,
 * resets paging to page 1 and reloads. Back and home return from the filter page before they close
 * the activity.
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

public class FR_ShopFee extends BaseReportActivity {

	ViewPager mViewPager;
	Screening screening;
	ListView listView;
	ListFootLoadMore lflm;
	MyAdapter ada;
	/**
	 * Page number for the next request; load-more sets it from CPN, and confirming a filter sets
	 * it to 1.
	 */
	int PN = 1;
	/**
	 * Last successfully parsed page; a response that throws during parsing leaves it unchanged, so
	 * load-more retries the same page.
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
		// mItem1 comes from onCreateOptionsMenu, so the menu has to exist before a swipe reaches
		// this listener.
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
				// With CPN at 2, this asks for page 3, whether or not an earlier request for 3
				// failed.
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
		// The range must be strictly increasing, so a begin date equal to the end date is refused
		// without any request or progress dialog.
		if(BeginDate >= EndDate){
			showToast("起始日期不能超过截至日期！");
			return;
		}
		showProgress();
		final int reqPN = PN;
		app.mAsyncHttpServer.ShopFeeList(BeginDate, EndDate, PN, new AsyncHandler(this) {
			@Override
			public void onSuccess(String msg, String Content, boolean isSuccess) {
				hideProgress();
				if(reqPN != PN) return;
				if(isSuccess){
					responseList(Content);
				}else{
					showToast(msg);
					// Only a refused first page clears the current rows; for later pages the
					// footer alone is told through dateFailure.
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
			// The footer is given the whole PageData object before the rows are parsed.
			lflm.setFooterView(PageData);
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>(){}.getType();
			Gson g = new Gson();
			list = g.fromJson(PageData.getString("DataArr"), type);
			// Page 1 or below creates and installs a fresh adapter and reports an empty result;
			// any later page is appended to the adapter built for page 1.
			if(PN <= 1){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() == 0){
					showToast("没有数据！");
				}
			}else{
				ada.addDatas(list);
			}
			// CPN is set only after the rows are shown; any exception earlier in the try skips it.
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
		// Only back is consumed here; back steps from the filter
		// page to the list, and from the list it finishes.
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
				// Both counters go back to 1 before requesting, so responseList replaces the
				// adapter instead of appending.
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
	 * Gson maps each element of DataArr onto these fields by name, so they must match the JSON
	 * keys exactly.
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
		public String ITEMNAME = "";
		public boolean NOTCHECKAC;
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
		 * This is the caller's list held by reference; addDatas and clearData change it in place.
		 */
		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}

		public int getCount() {
			// A null list reports zero rows, but the other methods except clearData dereference list directly.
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
			// Only -1 is guarded; any other invalid index reaches List.remove unchecked.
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
			// Each call inflates a new row and ignores convertView.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_fr_shop_fee, null);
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
			tv6.setText(data.ITEMNAME);
			TextView tv7 = (TextView) view.findViewById(R.id.tv7);
			// The NOTCHECKAC flag picks one of two fixed labels: true gives the first label and
			// false the second.
			tv7.setText(data.NOTCHECKAC ? "(不计入账户)" : "(计入账户)");
			TextView tv8 = (TextView) view.findViewById(R.id.tv8);
			tv8.setText(data.ACNAME);
			TextView tv9 = (TextView) view.findViewById(R.id.tv9);
			tv9.setText(data.PAYMODE);
			TextView tv10 = (TextView) view.findViewById(R.id.tv10);
			// The amount uses Java's double-to-string conversion, so 50 appears as 50.0.
			tv10.setText(data.MONEY + "");
			TextView tv11 = (TextView) view.findViewById(R.id.tv11);
			tv11.setText(data.REMARK);
			// The row is tagged with its record so it can be read back from the view.
			view.setTag(data);
			return view;
		}
	}
}
