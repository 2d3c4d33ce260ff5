/*
 * Lists supplier payment records page by page for a chosen date range. A ViewPager holds the list
 * (page 0) and the date filter (page 1). The first request goes out in onCreate with the filter's
 * starting dates, and a confirm on the filter page resets paging and queries again. Replies go
 * through Gson into the adapter: page 1 replaces the rows and higher pages append.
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

public class FR_SupplierPay extends BaseReportActivity {
	ViewPager mViewPager; 
	ListView listView;
	MyAdapter ada;
	Screening	screening;
	ListFootLoadMore lflm;
	MenuItem 	mItem1;
	/**
	 * PN names the page in flight and CPN the last page that parsed. Load-more sets PN = CPN + 1,
	 * and responseList copies PN into CPN only on success. So if page 3 fails, CPN stays 2 and the
	 * next load-more retries page 3.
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
		// The title swap reaches mItem1, which onCreateOptionsMenu sets, so it depends on the menu
		// already having been created. Page 1 gets the confirm label and page 0 the filter label.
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
				// Counts from the last page that loaded, which turns a failed page into a retry
				// rather than a skip.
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
		// A begin date equal to the end date is refused as well. Nothing is requested and the
		// paging counters are untouched.
		if (BeginDate>=EndDate) {
			showToast("起始日期不能超过截至日期！");
		}else {
			showProgress();
			final int reqPN=PN;
			app.mAsyncHttpServer.SupplierPayList(BeginDate, EndDate, PN, new AsyncHandler(this) {
				@Override
				public void onSuccess(String msg, String data, boolean isSuccess) {
					hideProgress();
					if (reqPN!=PN) return;
					if (isSuccess) {
						responseList(data);
					}else {
						showToast(msg);
						// A failed page 1 clears old rows so they do not sit under the new date
						// range. Failures on later pages keep the loaded rows.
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
			// PageData is required in the reply. The load-more footer gets that object first, and
			// its DataArr string is then decoded as a list of rows.
			JSONObject jo=new JSONObject(data).getJSONObject("PageData");
			lflm.setFooterView(jo);
			
			List<DataArr>ls=new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {}.getType();
			Gson gson = new Gson();
			ls = gson.fromJson(jo.getString("DataArr"), type);	
			// Page 1 (or lower) installs a new adapter, dropping any earlier rows and reporting an
			// empty result. Higher pages extend the current adapter.
			if (PN<=1) {
				ada=new MyAdapter(ls);
				listView.setAdapter(ada);
				if (ls.size()==0) {
					showToast("没有数据！");
				}
			}else {
				ada.addDatas(ls);
			}
			// Reached only if parsing and display succeeded. An exception skips this line, so CPN
			// still points at the earlier page.
			CPN=PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN==1&&ada!=null&&ada.list!=null) {
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the filter page Back shows the list, and on the list it closes the activity. True is
		// returned for Back, and every other key goes to the superclass.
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
		// From the list the item opens the filter. From the filter it sets PN and CPN to 1, sends
		// a new request and returns to the list.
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
	 * Adapter over the decoded payment rows. getCount copes with a null list, and the other
	 * methods assume a list is present.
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
			// Every call inflates a new row, and the row is tagged with its DataArr.
			LinearLayout ll=(LinearLayout)getLayoutInflater().inflate(R.layout.list_item_fr_supplier_pay, null);
			// MONEY is rendered with the double's own string form, so 100 shows as "100.0".
			DataArr item=list.get(position);
			((TextView)ll.findViewById(R.id.tv1)).setText(item.SUPNAME);
			((TextView)ll.findViewById(R.id.tv2)).setText(item.BILLID);
			((TextView)ll.findViewById(R.id.tv3)).setText(item.BILLDATE);
			((TextView)ll.findViewById(R.id.tv4)).setText(item.MANUALID);
			((TextView)ll.findViewById(R.id.tv5)).setText(item.EMPNAME);
			((TextView)ll.findViewById(R.id.tv6)).setText(item.ACNAME);
			((TextView)ll.findViewById(R.id.tv7)).setText(item.PAYMODE);
			((TextView)ll.findViewById(R.id.tv8)).setText(item.MONEY+"");
			((TextView)ll.findViewById(R.id.tv9)).setText(item.REMARK);
			ll.setTag(item);
			return ll;
		}
	}
	
	
	/**
	 * One payment record as Gson decodes it from DataArr, matching JSON keys by field name. It has
	 * no item name or fund-account flag.
	 */
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;
		public String 
		BILLID="",BILLNO="",BILLDATE="",MANUALID="",
		SUPPLIERID="",SUPCODE="",SUPNAME="",
		ACID="",ACCODE="",ACNAME="",
		PAYMODE="",
		EMPID="",EMPCODE="",EMPNAME="";
		public long WRITETIME;
		public String WRITER="",WRITEUSER="";
		public double MONEY;
		public String REMARK="";
	}
	
}
