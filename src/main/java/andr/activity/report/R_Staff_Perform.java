/*
 * Shows a paged staff performance ranking report on a two-page pager: page 0 holds the result list
 * and page 1 holds a Screening filter for shops and a date range. requestList reads the filter
 * plus the PN and _ActionType fields and asks the server for one page. responseList parses that
 * page into DataArr rows and either replaces the adapter (first page) or appends to it (later
 * pages). The action-bar item moves to the filter page and, from there, applies the filter. The
 * radio group switches the report type, which also changes how getView lays out each row. Chosen
 * shops come back through onActivityResult with request code 123.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * 业绩排名
 */
public class R_Staff_Perform extends BaseReportActivity
{
	ViewPager mViewPager;
	ListView listView;
	Screening screening;
	
	ListFootLoadMore lflm;
	/**
	 * PN is the page being requested, while CPN is the last page that parsed successfully;
	 * load-more always builds PN from CPN, so a page that failed is asked for again.
	 */
	int PN = 1;
	int CPN = 1;
	/**
	 * Also read by getView when rows are drawn, so every row on screen must come from the type
	 * currently stored here.
	 */
	int _ActionType = 0;//0=总表、1=按日期、2=按商品
	
	MyAdapter ada;
	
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
		View listViewLayout = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview1, null);
		View screeningLayout = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(listViewLayout);
		viewList.add(screeningLayout);
		
		listViewLayout.findViewById(R.id.ll_top).setVisibility(View.GONE);
		listView = (ListView) listViewLayout.findViewById(R.id.listView);
		screening = (Screening) screeningLayout.findViewById(R.id.screening);
		screening.openItems("0");
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		
		// Relabels the action-bar item so it reads as "filter" on the list page and "confirm" on
		// the filter page; mItem1 is assigned in onCreateOptionsMenu.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange()
		{
			@Override
			public void onPageSelected(int index)
			{
				if (index == 0)
				{
					mItem1.setTitle("筛选");
				}
				else if (index == 1)
				{
					mItem1.setTitle("确定");
				}
			}
		}));
		
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack()
		{
			@Override
			public void loadMoreDatas()
			{
				// Built from CPN rather than PN: with CPN=2 and a failed request for page 3, the
				// next load-more asks for page 3 again instead of 4.
				PN = CPN + 1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});
		
		// 统计类型
		((RadioButton) listViewLayout.findViewById(R.id.rd1)).setText("总表");
		((RadioButton) listViewLayout.findViewById(R.id.rd2)).setVisibility(View.VISIBLE);
		((RadioButton) listViewLayout.findViewById(R.id.rd2)).setText("按日期");
		((RadioButton) listViewLayout.findViewById(R.id.rd3)).setText("按商品");
		((RadioGroup) listViewLayout.findViewById(R.id.rgp_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == R.id.rd1)
				{
					_ActionType = 0;
				}
				else if (checkedId == R.id.rd2)
				{
					_ActionType = 1;
				}
				else if (checkedId == R.id.rd3)
				{
					_ActionType = 2;
				}
				// Resetting to page 1 makes responseList build a fresh adapter, so rows of the old
				// type are not mixed with rows of the new layout.
				if (ada != null)
				{
					ada.clearData();
				}
				CPN = 1;
				PN = 1;
				requestList();
			}
		});
	}
	
	void requestList()
	{
		String Shops = screening.getShops();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		
		// Equal dates are rejected too, and no request is sent, so the list keeps whatever it
		// showed before.
		if (BeginDate >= EndDate)
		{
			showToast("起始日期不能超过截至日期！");
			return;
		}
		
		showProgress();
		final int reqPN = PN;
		app.mAsyncHttpServer.StaffPerformList(app.loginBean.CompanyID, app.loginBean.UserID, Shops, PN, _ActionType, BeginDate, EndDate,
			new AsyncHandler(this)
			{
				@Override
				public void onSuccess(String message, String content, boolean isSuccess)
				{
					hideProgress();
					if (reqPN != PN)
					{
						return;
					}
					if (isSuccess)
					{
						responseList(content);
					}
					else
					{
						showToast(message);
						// A failed first page clears the rows left from the previous filter or
						// type; a failed later page keeps the rows already loaded.
						if (PN == 1)
						{
							if (ada != null)
							{
								ada.clearData();
							}
						}
						lflm.dateFailure(PN);
					}
				}
				
				@Override
				public void onFailure(HttpBean b)
				{
					// A transport failure leaves the rows and both page counters untouched and tells
					// the footer, so load-more or confirm can retry.
					hideProgress();
					showToast("请求失败,请重试!");
					if (reqPN == PN)
					{
						lflm.dateFailure(PN);
					}
				}
			});
	}
	
	void responseList(String content)
	{
		try
		{
			JSONObject jo = new JSONObject(content);
			// PageData carries the paging information the footer uses and, under DataArr, the JSON
			// text of this page's rows.
			JSONObject jo1 = jo.getJSONObject("PageData");
			lflm.setFooterView(jo1);
			
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>()
			{
			}.getType();
			list = new Gson().fromJson(jo1.getString("DataArr"), type);
			
			// Page 1 (or lower) replaces the adapter; any later page is appended to the existing
			// one, so ada must already exist from an earlier page-1 response.
			if (PN <= 1)
			{
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0)
				{
					showToast("没有数据！");
				}
			}
			else
			{
				ada.addDatas(list);
			}
			// Only reached when parsing succeeded; on an exception CPN keeps the previous page, so
			// the next load-more repeats the failed one.
			CPN = PN;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN == 1 && ada != null && ada.list != null)
			{
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// On the filter page, back returns to the list instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			int index = mViewPager.getCurrentItem();
			if (index == 0)
			{
				finish();
			}
			else if (index == 1)
			{
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	MenuItem mItem1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);// 始终显示在操作栏
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.menu_1)
		{
			// Confirming on the filter page restarts paging at 1, sends the request with the new
			// filter, then shows the list page.
			int index = mViewPager.getCurrentItem();
			if (index == 0)
			{
				mViewPager.setCurrentItem(1);
			}
			else if (index == 1)
			{
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}
		else if (id == android.R.id.home)
		{
			int index = mViewPager.getCurrentItem();
			if (index == 0)
			{
				finish();
			}
			else if (index == 1)
			{
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.Shops_ll: // 店铺
				Intent intent = new Intent(this, Shop_List.class);
				intent.putExtra("choseType", 2);
				// Request code 123 is the one onActivityResult checks to take the chosen shops.
				startActivityForResult(intent, 123);
				break;
			
			default:
				break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 123)
		{
			if (resultCode == RESULT_OK)
			{
				// The shop list is read from the "List" extra and handed to the filter, which the
				// next requestList reads through getShops.
				ArrayList<B_ShopBean> list = (ArrayList<B_ShopBean>) data.getSerializableExtra("List");
				screening.setShops(list);
			}
		}
	}
	
	//
	// -----------------------------LISTVIEW
	// ADAPTER----------------------------------
	//
	
	class MyAdapter extends BaseAdapter
	{
		/**
		 * This list is the one Gson returned for page 1; addDatas and clearData change it in
		 * place.
		 */
		public List<DataArr> list;
		
		public MyAdapter(List<DataArr> list)
		{
			this.list = list;
		}
		
		public int getCount()
		{
			return list == null ? 0 : list.size();
		}
		
		public Object getItem(int position)
		{
			return list.get(position);
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public void addItem(DataArr data)
		{
			if (data != null)
			{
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
			if (position != -1)
			{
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
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout layout = null;
			// A new row layout is inflated on every call, and the row's DataArr is stored as its
			// tag.
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_staff_perform, null);
			layout.setTag(list.get(position));
			DataArr data = list.get(position);
			
			// The overall and by-date types share table0 and differ only in whether the bill-date
			// line is shown; the by-goods type uses table1 with goods name, type and prices.
			if (_ActionType == 0 || _ActionType == 1)
			{//总表或日期
				layout.findViewById(R.id.table0).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.table1).setVisibility(View.GONE);
				
				if (_ActionType == 0)
				{
					layout.findViewById(R.id.BILLDATE_ll).setVisibility(View.GONE);
				}
				else
				{
					layout.findViewById(R.id.BILLDATE_ll).setVisibility(View.VISIBLE);
				}
				
				((TextView) layout.findViewById(R.id.BILLDATE_tv)).setText(data.BILLDATE);
				((TextView) layout.findViewById(R.id.EMPNAME_tv)).setText(data.EMPNAME+"("+data.EMPCODE+")");
				((TextView) layout.findViewById(R.id.EMPNAME_tv2)).setText(data.EMPNAME2+"("+data.EMPCODE2+")");
				((TextView) layout.findViewById(R.id.EMPNAME_tv3)).setText(data.EMPNAME3+"("+data.EMPCODE3+")");
				
				((TextView) layout.findViewById(R.id.BILLCOUNT_tv)).setText(data.BILLCOUNT+"");
				((TextView) layout.findViewById(R.id.QTY_tv)).setText(data.QTY+"");
				((TextView) layout.findViewById(R.id.GOODSMONEY_tv)).setText(data.GOODSMONEY+"");
				((TextView) layout.findViewById(R.id.FAVORMONEY_tv)).setText(data.FAVORMONEY+"");
				((TextView) layout.findViewById(R.id.FMONEY_tv)).setText(data.FMONEY+"");
			}
			else if (_ActionType == 2)
			{//按商品
				layout.findViewById(R.id.table0).setVisibility(View.GONE);
				layout.findViewById(R.id.table1).setVisibility(View.VISIBLE);
				
				((TextView) layout.findViewById(R.id.EMPNAME1_tv)).setText(data.EMPNAME+"("+data.EMPCODE+")");
				((TextView) layout.findViewById(R.id.EMPNAME2_tv)).setText(data.EMPNAME2+"("+data.EMPCODE2+")");
				((TextView) layout.findViewById(R.id.EMPNAME3_tv)).setText(data.EMPNAME3+"("+data.EMPCODE3+")");
				
				((TextView) layout.findViewById(R.id.GOODSNAME_tv)).setText(data.GOODSNAME+"("+data.GOODSCODE+")");
				((TextView) layout.findViewById(R.id.GOODSTYPE_tv)).setText(data.GOODSTYPE);
				((TextView) layout.findViewById(R.id.PRICE_tv)).setText(data.PRICE+"");
				((TextView) layout.findViewById(R.id.PAYPRICE_tv)).setText(data.PAYPRICE+"");
				
				((TextView) layout.findViewById(R.id.BILLCOUNT1_tv)).setText(data.BILLCOUNT+"");
				((TextView) layout.findViewById(R.id.QTY1_tv)).setText(data.QTY+"");
				((TextView) layout.findViewById(R.id.FMONEY1_tv)).setText(data.FMONEY+"");
				
			}
			
			return layout;
		}
	}
	
	/**
	 * Gson fills these fields by matching their names to the keys in each DataArr JSON object, so
	 * renaming a field breaks that mapping.
	 */
	public class DataArr implements Serializable
	{
		public static final long serialVersionUID = 1L;
		
		public String GOODSCODE; //商品编码
		public String GOODSNAME; //商品名称
		public String GOODSTYPE; //商品类型
		public String BILLDATE; //开单日期
		public String EMPNAME; //员工名称
		public String EMPCODE; //员工编码
		public String SALEEMPID; //消费员工
		public int BILLCOUNT; //总订单数
		public double QTY; //总商品数
		public double PRICE;
		public double PAYPRICE; //实际售价
		public double GOODSMONEY; //商品金额
		public double FAVORMONEY;
		public double FMONEY; //消费金额
		public int RN;
		public String EMPNAME2;
		public String EMPCODE2;
		public String EMPNAME3;
		public String EMPCODE3;
		public String UNITNAME;
	}
}
