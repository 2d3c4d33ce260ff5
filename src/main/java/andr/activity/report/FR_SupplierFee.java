/*
 * Shows a paged list of supplier fee records for a date range, on a two-page ViewPager with the
 * list on page 0 and the date filter on page 1. onCreate builds both pages, then requests page 1
 * using the filter's initial dates. The action-bar item switches between the pages, and confirming
 * on the filter page restarts paging. Each server reply is decoded with Gson and either replaces
 * the adapter (first page) or is appended to it (later pages).
 */
package andr.activity.report;

import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.Screening;

import android.annotation.SuppressLint;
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

public class FR_SupplierFee extends BaseReportActivity {
	ViewPager mViewPager; 
	ListView listView;
	MyAdapter ada;
	Screening	screening;
	ListFootLoadMore lflm;
	MenuItem 	mItem1;
	/**
	 * PN is the page being requested and CPN the last page whose reply was parsed. For example,
	 * after page 1 loads, a load-more sets PN to 2, and only a parsed reply moves CPN to 2, so a
	 * failure makes the next load-more ask for page 2 again.
	 */
	int PN=1,CPN=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		initView();
		requestList();
	}
	private void initView() {
		List<View> viewList=new ArrayList<View>();
		View listLayout=getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
		View screeningLayout=getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(listLayout);
		viewList.add(screeningLayout);
		listView=(ListView)listLayout.findViewById(R.id.listView);
		screening=(Screening)screeningLayout.findViewById(R.id.screening);
		screening.hideItems();
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// mItem1 is assigned only in onCreateOptionsMenu, so this title swap relies on the menu
		// existing before the first page change. Page 0 shows the filter label and page 1 the
		// confirm label.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int arg0) {
				if (arg0==0) {
					mItem1.setTitle("筛选");
				}else if (arg0==1) {
					mItem1.setTitle("确定");
				}
			}
		}));
		lflm=new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Builds the page number from CPN rather than PN + 1, so a page whose request
				// failed is simply requested again.
				PN=CPN+1;
				requestList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			}
		});
	}
	
	void requestList() {
		long BeginDate=screening.getBeginDate();
		long EndDate=screening.getEndDate();
		// Because the check is >=, equal begin and end dates are rejected too. No request is sent
		// and PN/CPN are left as they were.
		if (BeginDate>=EndDate) {
			showToast("起始日期不能超过截至日期！");
		}else {
			showProgress();
			final int reqPN=PN;
			app.mAsyncHttpServer.SupplierFeeList(BeginDate, EndDate, PN, new AsyncHandler(this) {
				@Override
				public void onSuccess(String msg, String data, boolean isSuccess) {
					hideProgress();
					if (reqPN!=PN) return;
					if (isSuccess) {
						responseList(data);
					}else {
						showToast(msg);
						// When the first page fails, rows from an earlier query are emptied so the
						// old results are not left under the new filter. When a later page fails,
						// rows already loaded stay.
						if (PN==1&&ada!=null) {
							ada.clearData();
						}
						lflm.dateFailure(PN);
					}
				}
				@Override
				public void onFailure(HttpBean hb) {
					hideProgress();
					showToast("请求失败,请重试!");
					if (reqPN==PN) lflm.dateFailure(PN);
				}
			});
		}
	}
	
	void responseList(String data) {
		try {
			// The reply must contain a PageData object. The same object is passed to the load-more
			// footer before its DataArr array is decoded into rows.
			JSONObject jo=new JSONObject(data).getJSONObject("PageData");
			lflm.setFooterView(jo);
			
			List<DataArr>ls=new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {}.getType();
			Gson gson = new Gson();
			ls = gson.fromJson(jo.getString("DataArr"), type);	
			// On page 1 a new adapter is built, so a fresh query replaces all old rows. Later
			// pages are added to the existing adapter's list.
			if (PN<=1) {
				ada=new MyAdapter(ls);
				listView.setAdapter(ada);
				if (ls.size()==0) {
					showToast("没有数据！");
				}
			}else {
				ada.addDatas(ls);
			}
			// CPN is set only after the rows are on screen. Any JSON or Gson error jumps to the
			// catch and leaves CPN at the previous page.
			CPN=PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN<=1&&ada!=null&&ada.list!=null) {
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the filter page returns to the list, and on the list it finishes the activity.
		// Back is consumed here, and every other key is passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int which=mViewPager.getCurrentItem();
			if (which==0) {
				finish();
			}else if (which==1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1=menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// On the list page the item opens the filter. On the filter page it resets both counters
		// to 1, requests with the chosen dates and goes back to the list, so the reply takes the
		// page-1 path in responseList.
		if (id == R.id.menu_1) {
			int which=mViewPager.getCurrentItem();
			if (which==0) {
				mViewPager. setCurrentItem(1);
			}else if (which==1) {
				CPN=1;
				PN=1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}else if (id == android.R.id.home) {
			int which=mViewPager.getCurrentItem();
			if (which==0) {
				finish();
			}else if (which==1) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * Holds the rows shown in the list. getCount treats a null list as empty, while the mutating
	 * methods but clearData use the list directly.
	 */
	class MyAdapter extends BaseAdapter{
		public List<DataArr>list;
		public MyAdapter(List<DataArr>list) { 
			this.list=list; 
		}
		public int getCount() { 
			return list==null?0:list.size(); 
		}
		public Object getItem(int position) { 
			return list.get(position); 
		}
		public long getItemId(int position) { 
			return position; 
		}
		public void addItem(DataArr data) {
			if (data!=null) { 
				list.add(data); 
				notifyDataSetChanged(); 
			}
		}
		public void addDatas(List<DataArr>ls) {
			if (ls!=null) { 
				list.addAll(ls);
				notifyDataSetChanged(); 
			}
		}
		public void removeItem(int positon) {
			if (positon!=-1) { 
				list.remove(positon); 
				notifyDataSetChanged(); 
			}
		}
		public void setData(List<DataArr> ls) {
			if (ls!=null) {
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged(); 
			}
		}
		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged(); 
		}
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every call, and the row view carries its DataArr as its
			// tag.
			LinearLayout ll=(LinearLayout)getLayoutInflater().inflate(R.layout.list_item_fr_supplier_fee, null);
			// NOTCHECKAC true shows the "not counted in the fund account" label, and false shows
			// the "counted" label. MONEY uses the double's string form, e.g. 100 becomes "100.0"
			// and 12.5 stays "12.5".
			DataArr item=list.get(position);
			((TextView)ll.findViewById(R.id.tv1)).setText(item.SUPNAME);
			((TextView)ll.findViewById(R.id.tv2)).setText(item.BILLID);
			((TextView)ll.findViewById(R.id.tv3)).setText(item.BILLDATE);
			((TextView)ll.findViewById(R.id.tv4)).setText(item.MANUALID);
			((TextView)ll.findViewById(R.id.tv5)).setText(item.EMPNAME);
			((TextView)ll.findViewById(R.id.tv6)).setText(item.ITEMNAME);
			((TextView)ll.findViewById(R.id.tv7)).setText(item.NOTCHECKAC?"(不计入资金账户)":"(计入资金账户)");
			((TextView)ll.findViewById(R.id.tv8)).setText(item.ACNAME);
			((TextView)ll.findViewById(R.id.tv9)).setText(item.PAYMODE);
			((TextView)ll.findViewById(R.id.tv10)).setText(item.MONEY+"");
			((TextView)ll.findViewById(R.id.tv11)).setText(item.REMARK);
			ll.setTag(item);
			return ll;
		}
	}
	
	
	/**
	 * One fee record as decoded by Gson from the DataArr array. The field names are the JSON keys
	 * Gson maps by default.
	 */
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;
		public String 
		BILLID="",BILLNO="",BILLDATE="",MANUALID="",
		SUPPLIERID="",SUPCODE="",SUPNAME="",ITEMNAME="",
		ACID="",ACCODE="",ACNAME="",
		PAYMODE="",
		EMPID="",EMPCODE="",EMPNAME="";
		public long WRITETIME;
		public String WRITER="",WRITEUSER="";
		public double MONEY;
		public String REMARK="";
		public boolean NOTCHECKAC;
	}
	
}
