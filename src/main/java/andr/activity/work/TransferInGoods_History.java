/*
 * Shows a paged list of transfer-in bills for a date range, with a filter panel on the second page
 * of a ViewPager. requestList reads the dates from the Screening widget and asks the server for
 * page PN. responseList then either builds a new adapter for page 1 or appends later pages, and
 * records the page in CPN. Load-more asks for CPN+1, while confirming the filter or getting an OK
 * back from the edit screen resets both counters to 1. Tapping a row opens the edit screen with
 * that row's DataArr.
 */
package andr.activity.work;

import andr.activity.baseinfo.Shop_List;
import andr.activity.report.BaseReportActivity;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.Screening;

import android.app.Activity;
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
 * 移库入库历史
 */
public class TransferInGoods_History extends BaseReportActivity {
	
	/**
	 * PN is the page being requested and CPN the last page that was parsed. Because load-more
	 * starts from CPN, a failed page is asked for again: with page 2 loaded (CPN=2), a failed page
	 * 3 leaves PN=3 and CPN=2, and the next load-more requests 3 again.
	 */
	int PN = 1, CPN = 1;
	
	int reqSeq = 0;
	
	ListView listView;
	
	ListFootLoadMore lflm;
	
	ViewPager mViewPager;
	/**
	 * Created in onCreateOptionsMenu; the page listener changes its title to match the visible
	 * page.
	 */
	MenuItem mItem1;
	
	MyAdapter ada;
	
	Screening screening;
	
	String ShopID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		initView();
		
		requestList();
	}
	
	private void initView()
	{
		List<View> viewList = new ArrayList<View>();
		View listLayout = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
		View screeningLayout = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		// Page order matters: index 0 is the list and index 1 the filter, and onKeyDown, the menu
		// handler and the page listener all rely on it.
		viewList.add(listLayout);viewList.add(screeningLayout);
		
		listView = (ListView)listLayout.findViewById(R.id.listView);
		screening = (Screening)screeningLayout.findViewById(R.id.screening);
		screening.openItems("0");
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int index)
			{
				// The same menu item opens the filter from the list and confirms it from the
				// filter page, so its title follows the page.
				if(index == 0) {mItem1.setTitle("筛选");}
				else if(index == 1) {mItem1.setTitle("确定");}
			}
		}));
		
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack(){
			@Override
			public void loadMoreDatas()
			{
				// The next page comes from the last successful page, not from PN.
				PN = CPN + 1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// getView tags each row with its DataArr, so the tag is the clicked row's data.
				DataArr dataArr = (DataArr)view.getTag();
				Intent intent = new Intent(getApplicationContext(), TransferInGoods_Edit.class);
				intent.putExtra("DataArr", dataArr);
				// This request code is matched in onActivityResult, which reloads from page 1
				// after an OK result.
				startActivityForResult(intent, 12346);
			}
		});
	}
	
	void requestList()
	{
		String Shops = screening.getShops();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		
		// Equal dates are rejected too; no request is sent and PN and CPN keep their values.
		if(BeginDate >= EndDate)
		{
			showToast("起始日期不能超过截至日期！");
		}
		else
		{
			showProgress();
			final int seq = ++reqSeq;
			// Sends the company ID, the shops chosen in the filter, both date bounds and the page
			// number PN.
			app.mAsyncHttpServer.getTransferInGoodsHistory(
					app.loginBean.CompanyID, Shops,
					BeginDate, EndDate, PN, 
					new AsyncHandler(this){
				@Override
				public void onSuccess(String message, String content, boolean isSuccess)
				{
					hideProgress();
					if(seq != reqSeq)
						return;
					if(isSuccess)
						responseList(content);
					else
					{
						showToast(message);
						// If the server refuses a first-page request, the old rows are cleared so
						// results from an earlier filter do not stay on screen. lflm is told which
						// page failed. onFailure changes neither the list nor the footer.
						if(PN == 1 && ada != null)
							ada.clearData();
						lflm.dateFailure(PN);
					}
				}
				
				@Override
				public void onFailure(HttpBean bean)
				{
					hideProgress();
					if(seq != reqSeq)
						return;
					showToast("请求失败,请重试!");
				}
			});
		}
	}
	
	void responseList(String content)
	{
		try
		{
			// Expects PageData to hold the paging fields read by the footer and a DataArr array of
			// rows.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);

			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>(){}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			
			// A first page replaces the adapter. Later pages append to it, and the adapter exists
			// then because page 2 is only asked for after a first page was parsed.
			if(PN <= 1)
			{
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() == 0)
					showToast("没有数据！");
			}
			else
				ada.addDatas(list);
			// Reached only after a successful parse; any exception skips it, so CPN stays on the
			// last good page.
			CPN = PN;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN == 1 && ada != null && ada.list != null)
				ada.clearData();
			lflm.dateFailure(PN);
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			int index = mViewPager.getCurrentItem();
			// Back on the filter page returns to the list instead of closing the screen.
			if(index == 0)
				finish();
			else if(index == 1)
			{
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem mItem0 = menu.add(Menu.NONE, R.id.menu_0, Menu.NONE, "新建");
		mItem0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		mItem1 = menu.add(Menu.NONE, R.id.menu_1, Menu.NONE, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = (int)item.getItemId();
		
		if(id == R.id.menu_0)
		{
			finish();
		}
		else if(id == R.id.menu_1)
		{
			int index = mViewPager.getCurrentItem();
			if(index == 0)
				mViewPager.setCurrentItem(1);
			else if(index == 1)
			{
				// Confirming the filter restarts paging at 1 before showing the list again.
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}
		else if(id == android.R.id.home)
		{
			int index = mViewPager.getCurrentItem();
			if(index == 0)
				finish();
			else if(index == 1)
				mViewPager.setCurrentItem(0);
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.Shops_ll:
			{
				Intent intent = new Intent(this, Shop_List.class);
				intent.putExtra("choseType", 1);
				// The selected shop comes back in onActivityResult under request code 123.
				startActivityForResult(intent, 123);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 123 && resultCode == Activity.RESULT_OK)
		{
			// Shop_List returns the chosen shop as a B_ShopBean under "ShopBean", and it is stored
			// in the filter.
			B_ShopBean bean = (B_ShopBean)data.getSerializableExtra("ShopBean");
			screening.setShops(bean);
		}
		else if(requestCode == 12346 && resultCode == Activity.RESULT_OK)
		{
			PN = 1;
			CPN = 1;
			requestList();
		}
	}
	
	/**
	 * Field names match the JSON keys Gson fills in. It is Serializable so one row can be passed
	 * as an Intent extra to the edit screen.
	 */
	public class DataArr implements Serializable
	{
		public static final long serialVersionUID = 1L;
		public String SHOPNAME;
		public String QTY;
		public String BILLDATE;
		public String BILLID;
		public int RN;
		public String WRITETIME;
		public String USERNAME;
		public String BILLNO;
		public String MONEY;
		public String OUTSHOPNAME;
		public String REMARK = "";
	}
	
	class MyAdapter extends BaseAdapter
	{
		public List<DataArr> list;

		public MyAdapter(List<DataArr> list)
		{
			this.list = list;
		}
		
		/**
		 * A null list counts as empty.
		 */
		public int getCount() {return list == null ? 0 : list.size();}

		public Object getItem(int position) {return list.get(position);}

		public long getItemId(int position) {return position;}

		public void addItem(DataArr data)
		{
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr> ls)
		{
			if (ls != null)
			{
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position)
		{
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr> ls)
		{
			if (ls != null)
			{
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void clearData()
		{
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on every call and convertView is never reused.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_w_goods_transfer_history, null);
			DataArr data = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(data.BILLNO);
			((TextView) view.findViewById(R.id.tv2)).setText(data.BILLDATE);
			
			((TextView) view.findViewById(R.id.tv03)).setText("调入店铺:");
			((TextView) view.findViewById(R.id.tv3)).setText(data.SHOPNAME);
			
			((TextView) view.findViewById(R.id.tv04)).setText("调出店铺:");
			((TextView) view.findViewById(R.id.tv4)).setText(data.OUTSHOPNAME);

			((TextView) view.findViewById(R.id.tv5)).setText(data.QTY + "");
			((TextView) view.findViewById(R.id.tv6)).setText(data.MONEY + "");

			// The tag is what the item click listener reads to find the row's data.
			view.setTag(data);

			return view;
		}
	}
}
