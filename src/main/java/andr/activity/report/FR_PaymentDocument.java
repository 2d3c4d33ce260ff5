/*
 * Shows a paged list of payment document rows for a date range. A two-page ViewPager holds the
 * list on page 0 and a Screening date filter on page 1. requestList sends the filter dates and
 * page number PN to PaymentDocumentList, and responseList parses the PageData JSON with Gson. It
 * then either builds a new adapter for page 1 or appends later pages. PN is the page being asked
 * for and CPN the last page that loaded, so a failed page does not move paging forward.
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

public class FR_PaymentDocument extends BaseReportActivity {

	/**付款单据明细表*/
	
	ListView listView;
	ListFootLoadMore loadMoreHelper;
	MyAdapter dataAdapter;
	MenuItem mItem1;
	ViewPager mViewPager;
	Screening screening;
	/**
	 * Both start at 1. Only responseList copies PN into CPN, and only after a page has been parsed
	 * and shown.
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
		// Index 0 of viewList is the list page and index 1 the filter page; every position check
		// in this class relies on that order.
		View listLayout = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
		View screeningLayout = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		 
		viewList.add(listLayout);
		viewList.add(screeningLayout);
		
		listView = (ListView) listLayout.findViewById(R.id.listView);
		screening = (Screening) screeningLayout.findViewById(R.id.screening);
		screening.hideItems();
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// The listener uses mItem1, which is only set in onCreateOptionsMenu, so the menu must
		// exist before a page change arrives.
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
				// The next page comes from CPN rather than from incrementing PN. If page 2 fails
				// (PN 2, CPN 1), the next load-more asks for page 2 again, not page 3.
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
		
		// Equal dates are rejected as well as reversed ones, and no progress indicator or request
		// is started.
		if(BeginDate>=EndDate){
			showToast("起始日期不能超过截至日期！");
		}else{
			showProgress();
			app.mAsyncHttpServer.PaymentDocumentList(BeginDate, EndDate, PN, new AsyncHandler(this) {
				@Override
				public void onSuccess(String message, String result, boolean isContinue) {
					hideProgress();
					// When isContinue is false on page 1, rows left from an earlier range are
					// cleared. On later pages the loaded rows stay and only the footer is told
					// which page failed.
					if(isContinue){
						responseList(result);
					}else{
						showToast(message);
						if(PN==1){
							if(dataAdapter!=null)dataAdapter.clearData();
						}
						loadMoreHelper.dateFailure(PN);
					}
				}
				@Override
				public void onFailure(HttpBean httpBean) {
					// CPN is left untouched here, so the next load-more retries the page after the
					// last one that loaded.
					hideProgress();
					showToast("请求失败,请重试!");
					loadMoreHelper.dateFailure(PN);
				}
			});
		}
	}
	
	/**
	 * Gson fills these public fields by matching their names to the keys of each element in the
	 * DataArr JSON array.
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
			
			// The footer is set from PageData before the rows are parsed, so it is updated even if
			// the Gson step below throws.
			loadMoreHelper.setFooterView(PageData);
			List<DataArr> list = new ArrayList<FR_PaymentDocument.DataArr>();
			Type type = new TypeToken<List<DataArr>>() {}.getType();
			list = new Gson().fromJson(PageData.getString("DataArr"), type);
			// A PN of 1 builds a fresh adapter, whether on the first load or after the filter is
			// confirmed. The empty-result toast applies only to page 1.
			if(PN>1){
				dataAdapter.addDatas(list);
			}else{
				dataAdapter = new MyAdapter(list);
				listView.setAdapter(dataAdapter);
				if(list.size() == 0){
					showToast("没有数据！");
				}
			}
			// Any exception above skips this line, so CPN stays at the last page that loaded.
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
			// A null list counts as zero rows.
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
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		/**
		 * Copies into the existing list rather than replacing the reference.
		 */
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
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_fr_payment_document, null);
			// MONEY is shown by string concatenation below, so 100 appears as "100.0" and 12.5 as
			// "12.5".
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
		// On the filter page, back returns to the list; only on the list page does it close the
		// activity.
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
			int position = mViewPager.getCurrentItem();
			if(position == 0){
				// From the list page the item opens the filter.
				mViewPager.setCurrentItem(1);
			}else if(position == 1){
				// Resetting both counters to 1 makes responseList replace the adapter, so the new
				// range is not appended to the old rows.
				CPN = PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
			
		}else if (itemId == android.R.id.home) {
			// Home behaves the same as the back key: it leaves the filter page first, then closes.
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
