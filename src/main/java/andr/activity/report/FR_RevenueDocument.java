/*
 * Shows a paged list of revenue document rows for a date range, in the same way as
 * FR_PaymentDocument. The differences are that it calls RevenueDocumentList and uses its own row
 * layout. Page 0 of the ViewPager is the list and page 1 the Screening filter. requestList sends
 * the dates with page PN, and responseList either replaces the adapter for page 1 or appends later
 * pages. CPN records the last page that actually loaded, and load-more always asks for CPN+1.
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

public class FR_RevenueDocument extends BaseReportActivity {

	/**收款单据明细表*/
	
	ListView listView;
	ListFootLoadMore loadMoreHelper;
	MyAdapter dataAdapter;
	MenuItem mItem1;
	ViewPager mViewPager;
	Screening screening;
	/**
	 * PN is the page sent with the next request and CPN the last page parsed. They diverge only
	 * while a load-more is pending or after one has failed.
	 */
	int PN = 1;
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
		// The list view must be added to viewList before the filter view, because position 0 is
		// treated as the list and 1 as the filter throughout.
		View listLayout = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
		View screeningLayout = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		 
		viewList.add(listLayout);
		viewList.add(screeningLayout);
		
		listView = (ListView) listLayout.findViewById(R.id.listView);
		screening = (Screening) screeningLayout.findViewById(R.id.screening);
		screening.hideItems();
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// This depends on mItem1 having been created in onCreateOptionsMenu before any page
		// switch.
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
		
		loadMoreHelper = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Using CPN+1 means a failed load does not skip a page. After page 3 fails (PN 3,
				// CPN 2), the next attempt asks for page 3 again.
				PN = CPN+1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
	}

	
	void requestList(){
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		
		// A range whose start equals its end is refused too, and nothing is sent.
		if(BeginDate>=EndDate){
			showToast("起始日期不能超过截至日期！");
		}else{
			showProgress();
			app.mAsyncHttpServer.RevenueDocumentList(BeginDate, EndDate, PN, new AsyncHandler(this) {
				@Override
				public void onSuccess(String message, String result, boolean isContinue) {
					hideProgress();
					if(isContinue){
						responseList(result);
					}else{
						showToast(message);
						// On a failed first page, old rows are cleared so results from a previous
						// filter are not left showing.
						if(PN==1){
							if(dataAdapter!=null)dataAdapter.clearData();
						}
						loadMoreHelper.dateFailure(PN);
					}
				}
				@Override
				public void onFailure(HttpBean httpBean) {
					// Progress, a toast and the footer are handled; CPN keeps its last good value.
					hideProgress();
					showToast("请求失败,请重试!");
					loadMoreHelper.dateFailure(PN);
				}
			});
		}
	}
	

	/**
	 * Each element of the DataArr JSON array becomes one of these, with Gson mapping keys to
	 * fields of the same name.
	 */
	public class DataArr implements Serializable{
		
		public static final long serialVersionUID =1L;
		public String BILLID = "";
		public String BILLNO = "";
		public String BILLDATE = "";
		public long WRITETIME;
		public String MANUALID = "";
		public String ITEMID = "";
		public String ITEMNAME = "";
		public String ACID = "";
		public String ACCODE = "";
		public String ACNAME = "";
		public String PAYMODE = "";
		public String EMPID = "";
		public String EMPCODE = "";
		public String EMPNAME = "";
		public String WRITER = "";
		public String WRITEUSER = "";
		public String DEREMARK = "";
		public String REMARK = "";
		public double MONEY;
	}
	
	
	void responseList(String result){
		try {
			JSONObject r = new JSONObject(result);
			JSONObject PageData = r.getJSONObject("PageData");
			
			// The footer gets the page info before the rows are parsed.
			loadMoreHelper.setFooterView(PageData);
			List<DataArr> list = new ArrayList<FR_RevenueDocument.DataArr>();
			Type type = new TypeToken<List<DataArr>>() {}.getType();
			list = new Gson().fromJson(PageData.getString("DataArr"), type);
			// Later pages append to the existing adapter, and page 1 replaces it. This is why
			// confirming the filter resets PN to 1.
			if(PN>1){
				dataAdapter.addDatas(list);
			}else{
				dataAdapter = new MyAdapter(list);
				listView.setAdapter(dataAdapter);
				if(list.size() == 0){
					showToast("没有数据！");
				}
			}
			// CPN is reached only when no exception was thrown, so a parse failure leaves paging
			// where it was.
			CPN = PN;
			
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN==1 && dataAdapter!=null && dataAdapter.list!=null)dataAdapter.clearData();
			loadMoreHelper.dateFailure(PN);
		}
	}


	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Returns 0 when no list has been set.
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

		public void addItem(DataArr item) {
			if (item != null) {
				list.add(item);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr> list2) {
			if (list2 != null) {
				list.addAll(list2);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			// A position of -1 is ignored rather than passed to List.remove.
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr> caList) {
			if (caList != null) {
				this.list.clear();
				this.list.addAll(caList);
				notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (this.list != null) this.list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_fr_revenue_document, null);
			// MONEY is turned into text by concatenation, so a value of 50 shows as "50.0".
			DataArr item = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(item.ITEMNAME);
			((TextView) view.findViewById(R.id.tv2)).setText(item.BILLID);
			((TextView) view.findViewById(R.id.tv3)).setText(item.BILLDATE);
			((TextView) view.findViewById(R.id.tv4)).setText(item.MANUALID);
			((TextView) view.findViewById(R.id.tv5)).setText(item.EMPNAME);
			((TextView) view.findViewById(R.id.tv6)).setText(item.ACNAME);
			((TextView) view.findViewById(R.id.tv7)).setText(item.PAYMODE);
			((TextView) view.findViewById(R.id.tv8)).setText(item.MONEY+"");
			((TextView) view.findViewById(R.id.tv9)).setText(item.DEREMARK);
			((TextView) view.findViewById(R.id.tv10)).setText(item.REMARK);
			view.setTag(item);
			return view;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the filter page, back goes to the list instead of finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int position = mViewPager.getCurrentItem();
			if (position == 0) {
				this.finish();
			}else if (position == 1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_1) {
			// On the list page the item opens the filter; on the filter page it confirms.
			int position = mViewPager.getCurrentItem();
			if(position == 0){
				mViewPager.setCurrentItem(1);
			}else if(position == 1){
				// Reset both counters so the filtered result replaces the list instead of being
				// appended to it.
				CPN = PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
			
		}else if (itemId == android.R.id.home) {
			// Home follows the same rule as back.
			int position = mViewPager.getCurrentItem();
			if (position == 0) {
				this.finish();
			}else if (position == 1) {
				mViewPager.setCurrentItem(0);
			}
			
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}

	
	
}
