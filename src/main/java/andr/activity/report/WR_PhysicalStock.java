/*
 * Shows an inventory report in two modes picked by a radio group: DataArr0 rows when actionType is
 * 0 and DataArr1 rows when it is 1. Each mode has its own list inside a ViewSwitcher on the first
 * page of a two-page ViewPager, and the second page holds the Screening filter form. Every load
 * goes through requestPhysicalStock, which reads the shop, goods and date filters from Screening
 * and sends actionType and page PN; responsePhysicalStock then parses the PageData reply into the
 * adapter that actionType selects. refresh resets paging to page 1, and load-more asks for CPN+1.
 * The menu button and the back key move between the two pages, and the shop and goods pickers
 * return their picks through onActivityResult into Screening.
 */
package andr.activity.report;

import andr.activity.baseinfo.SelectGoods;
import andr.activity.baseinfo.Shop_List;
import andr.bean.B_GoodDocumentBean;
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WR_PhysicalStock extends BaseReportActivity{
	
	/**
	 * The index in the trailing comment matches the ViewSwitcher child for each actionType,
	 * because the request callbacks pass actionType straight to setDisplayedChild.
	 */
	ListView stockListView,detailListView;//0 1
	ListFootLoadMore stockFootLoadMore,detailFootLoadMore;
	StockAdapter stockAdapter;
	DetailAdapter detailAdapter;
	MenuItem menuFilter;
	
	ViewPager mViewPager;
	Screening screening;
	
	ViewSwitcher viewSwitcher;
	
	/**
	 * PN is the page the next request asks for, and CPN is the last page that parsed. CPN only
	 * moves after a successful parse, so after a failed load the next load-more asks for the same
	 * page again. Example: with CPN 2, load-more sets PN to 3; if that request fails CPN stays 2,
	 * and the retry requests page 3 again.
	 */
	int PN=1,CPN=1;
	/**
	 * The radio group sets this before its refresh. The callbacks flip the switcher to actionType
	 * only while it is set, then clear it, so the visible list changes when the reply arrives,
	 * whether it succeeded or failed. If the date check blocks the request, the flag stays set
	 * until a later reply.
	 */
	boolean isSwitchView = false;//切换页面中
	/**
	 * Sent as the first request argument; it also picks the row type, adapter, list and footer
	 * used for the reply.
	 */
	int actionType = 0;//0 实时库存 1 盘点单
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		// The first load needs no refresh because PN already starts at 1; it uses whatever dates
		// Screening holds at first.
		requestPhysicalStock();
	}
	private void initView(){
		List<View> viewList = new ArrayList<View>();
		View pageStock = getLayoutInflater().inflate(R.layout.activity_r_physical, null);
		View pageScreening = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		
		viewList.add(pageStock);
		viewList.add(pageScreening);
		
		viewSwitcher = (ViewSwitcher)pageStock.findViewById(R.id.viewSwitcher);
		viewSwitcher.setInAnimation(getApplicationContext(), R.anim.slide_up_in);
		viewSwitcher.setOutAnimation(getApplicationContext(), R.anim.slide_down_out);
		stockListView = (ListView)pageStock.findViewById(R.id.listView0);
		detailListView = (ListView)pageStock.findViewById(R.id.listView1);
		 
		screening = (Screening)pageScreening.findViewById(R.id.screening);
		screening.openItems("0,3");
		
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// Retitles the one menu item to match the page, filter on the list page and confirm on the
		// filter page, which mirrors what onOptionsItemSelected does for each index.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int index) {
				if(index == 0){
					menuFilter.setTitle("筛选");
				}else if(index == 1){
					menuFilter.setTitle("确定");
				}
			}
		}));
		
		// Both footers share PN and CPN, so a load-more from either list requests the next page
		// for whichever actionType is current.
		stockFootLoadMore = new ListFootLoadMore(this, stockListView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN+1;
				requestPhysicalStock();
			}
		});
		detailFootLoadMore = new ListFootLoadMore(this, detailListView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN+1;
				requestPhysicalStock();
			}
		});
		RadioGroup rgpType = (RadioGroup)pageStock.findViewById(R.id.rgp_type);
		// Changing the type restarts from page 1 and sets isSwitchView, so the switcher shows the
		// new list only once the reply is handled.
		rgpType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rd0){
					actionType = 0;
				}else if(checkedId == R.id.rd1){
					actionType = 1;
				}
				isSwitchView = true;
				refresh();
			}
		});
	}
	/**
	 * 获取实时库存
	 */
	void requestPhysicalStock(){
		String Shops = screening.getShops();
		String Goods = screening.getGoods();
		long BeginDate = screening.getBeginDate();//起始日期
		long EndDate = screening.getEndDate();//截止日期
		// The request is refused when the begin date is not earlier than the end date, equal dates
		// included. PN keeps the value it was given, so a blocked load-more leaves PN at CPN+1.
		if(BeginDate>=EndDate){
			showToast("起始日期不能超过截至日期！");
		}else{
			final int reqPN = PN;
			showProgress();
			// Arguments are passed in this order: type, company, user, date range, page, shop
			// filter, goods filter, then a fixed 1.
			app.mAsyncHttpServer.getPhysicalStock(actionType,app.loginBean.CompanyID, app.loginBean.UserID, BeginDate, EndDate, PN, Shops, Goods,1, new AsyncHandler(this){
				@Override
				public void onSuccess(String message, String content,boolean isSuccess) {
					hideProgress();
					if(reqPN != PN){
						return;
					}
					if(isSuccess){
						responsePhysicalStock(content);
					}else{
						showToast(message);
						// When the server reports a failure for page 1, the current type's list is
						// emptied so rows from the old filters do not stay on screen; on later
						// pages the loaded rows are kept.
						if(PN == 1 && stockAdapter !=null && actionType == 0){
							stockAdapter.clearData();
						}
						if(PN == 1 && detailAdapter !=null && actionType == 1){
							detailAdapter.clearData();
						}
						// Both footers are given PN after a failure, whichever list was requested.
						stockFootLoadMore.dateFailure(PN);
						detailFootLoadMore.dateFailure(PN);
					}
					if(isSwitchView){
						viewSwitcher.setDisplayedChild(actionType);
						isSwitchView = false;
					}
				}
				@Override
				public void onFailure(HttpBean bean) {
					hideProgress();
					if(reqPN != PN){
						return;
					}
					showToast("请求失败,请重试!");
					// A transport failure leaves both lists untouched, gives both footers PN and
					// completes a pending view switch.
					stockFootLoadMore.dateFailure(PN);
					detailFootLoadMore.dateFailure(PN);
					if(isSwitchView){
						viewSwitcher.setDisplayedChild(actionType);
						isSwitchView = false;
					}
				}
			});
		}
	}
	/**
	 * Expects a reply of the form {PageData:{DataArr:[...]}}. The whole PageData object goes to
	 * the current footer, and DataArr is read as a string and mapped by Gson to the row class for
	 * actionType. Any parse error is printed and swallowed, which leaves CPN unchanged.
	 */
	void responsePhysicalStock(String content){
		try {
			JSONObject mineJson = new JSONObject(content);
			JSONObject jo = mineJson.getJSONObject("PageData");
			if(actionType == 0){
				stockFootLoadMore.setFooterView(jo);
					
				List<DataArr0> list = new ArrayList<DataArr0>();
				Type listType = new TypeToken<List<DataArr0>>(){}.getType();
				Gson gson = new Gson();
				list = gson.fromJson(jo.getString("DataArr"), listType);			
				// Page 1 or lower replaces the adapter, so a new filter or type starts a fresh
				// list; later pages append to the existing adapter.
				if(PN<=1){
					stockAdapter  = new StockAdapter(list);
					stockListView.setAdapter(stockAdapter);
					if(list.size() == 0)
						showToast("没有数据！");
				}else{
					stockAdapter.addDatas(list);
				}
				// CPN moves only here, after a page has been put on screen.
				CPN = PN;
			}else{
				detailFootLoadMore.setFooterView(jo);
				
				List<DataArr1> list = new ArrayList<DataArr1>();
				Type listType = new TypeToken<List<DataArr1>>(){}.getType();
				Gson gson = new Gson();
				list = gson.fromJson(jo.getString("DataArr"), listType);			
				if(PN<=1){
					detailAdapter  = new DetailAdapter(list);
					detailListView.setAdapter(detailAdapter);
					if(list.size() == 0)
						showToast("没有数据！");
				}else{
					detailAdapter.addDatas(list);
				}
				CPN = PN;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Back on the filter page returns to the list page instead of closing. The back key returns
	 * true, and every other key gets the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			int index = mViewPager.getCurrentItem();
			if(index==0){
				this.finish();
			}else if(index==1){
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menuFilter = menu.add(0, R.id.menu_1, 0, "筛选");
		menuFilter.setShowAsAction(2);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		int id = item.getItemId();
		// On the list page the button opens the filter page. On the filter page it reloads from
		// page 1 with the edited filters and then returns to the list.
		if(id == R.id.menu_1){
			int index = mViewPager.getCurrentItem();
			if(index == 0){
				mViewPager.setCurrentItem(1);
			}else if(index==1){
				refresh();
				mViewPager.setCurrentItem(0);
			}
		}else if(id == android.R.id.home){
			int index = mViewPager.getCurrentItem();
			if(index == 0){
				this.finish();
			}else if(index==1){
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	private void refresh(){
		CPN = 1;PN = 1;
		requestPhysicalStock();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Shops_ll:
			Intent intent1 = new Intent(this, Shop_List.class);
			intent1.putExtra("choseType", 2);
			startActivityForResult(intent1, 123);
			break;
		case R.id.Goods_ll:
			Intent intent2 = new Intent(this, SelectGoods.class);
			intent2.putExtra("choseType", 2);
			this.startActivityForResult(intent2, 129);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Each picker returns its selection as a serializable ArrayList under "List", and that
		// list is handed to Screening. The new filters take effect on the next refresh, not right
		// away.
		if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<B_ShopBean> list = (ArrayList<B_ShopBean>) data.getSerializableExtra("List");
			screening.setShops(list);
		}
		else if (requestCode == 129 && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");
			screening.setGoods(list);
		}
	}
	
	
	/**
	 * One row of the actionType 0 reply. Gson fills the fields by matching these exact upper-case
	 * names to the JSON keys, so renaming a field drops its value.
	 */
	public class DataArr0 implements Serializable{
		public static final long serialVersionUID = 1L;
		public int RN;
		public String BILLDATE;
		public String SHOPNAME;
		public double GOODSCOUNT;
		public String MONEY;
		public double DIFFQTY;
	}
	/**
	 * One row of the actionType 1 reply; it has the same fields as
	 * WR_PhysicalStock_Detail.DataArr.
	 */
	public class DataArr1 implements Serializable{
		public static final long serialVersionUID = 1L;
		public int RN;
		public String BILLID="",BILLNO="",BILLDATE="";//单据标识、单号
		public String SHOPNAME="",GOODSCODE="",GOODSNAME="";//仓库名称、商品编码、名称
		public String TYPENAME ="",UNITNAME="";//规格、单位
		public double OLDQTY,NEWQTY,DIFFQTY;//账面数量、盘点数量、盘盈数量
		public String REMARK;//备注
		public double COSTPRICE,MONEY;//单价、金额
	}
	
	/**
	 * Wraps the list it is given rather than a copy. addDatas and clearData change that list in
	 * place and notify the view, and a null list shows zero rows.
	 */
	class StockAdapter extends BaseAdapter {
		public List<DataArr0> list;
		public StockAdapter(List<DataArr0> list) {this.list = list;}
		@Override
		public int getCount() {return list == null ? 0 : list.size();}
		@Override
		public Object getItem(int position) {return list.get(position);}
		@Override
		public long getItemId(int position) {return position;}
		
		public void addItem(DataArr0 data) {
			if (data != null) {
				this.list.add(data);notifyDataSetChanged();
			}
		}
		public void addDatas(List<DataArr0> ls) {
			if(ls != null){this.list.addAll(ls);notifyDataSetChanged();}
		}

		public void removeItem(int position) {
			if (position != -1) {this.list.remove(position);notifyDataSetChanged();}
		}
		public void setData(List<DataArr0> ls) {
			if(ls != null){this.list.clear();this.list.addAll(ls);notifyDataSetChanged();}
		}
		public void clearData() {if (this.list != null) this.list.clear();notifyDataSetChanged();}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Quantities are doubles joined to an empty string, so a count of 5 appears as "5.0".
			View layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_physical_stock, null);
			DataArr0 data = list.get(position);

			((TextView) layout.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) layout.findViewById(R.id.tv2)).setText(data.BILLDATE);
			((TextView) layout.findViewById(R.id.tv3)).setText(data.GOODSCOUNT + "");
			((TextView) layout.findViewById(R.id.tv4)).setText(data.DIFFQTY + "");
			
			layout.setTag(data);
			return layout;
		}
	}
	/**
	 * Follows the same pattern as StockAdapter for DataArr1 rows, and adds the date plus the book,
	 * counted and difference quantities.
	 */
	class DetailAdapter extends BaseAdapter {
		public List<DataArr1> list;
		public DetailAdapter(List<DataArr1> list) {this.list = list;}
		@Override
		public int getCount() {return list == null ? 0 : list.size();}
		@Override
		public Object getItem(int position) {return list.get(position);}
		@Override
		public long getItemId(int position) {return position;}
		
		public void addItem(DataArr1 data) {
			if (data != null) {
				this.list.add(data);notifyDataSetChanged();
			}
		}
		public void addDatas(List<DataArr1> ls) {
			if(ls != null){this.list.addAll(ls);notifyDataSetChanged();}
		}

		public void removeItem(int position) {
			if (position != -1) {this.list.remove(position);notifyDataSetChanged();}
		}
		public void setData(List<DataArr1> ls) {
			if(ls != null){this.list.clear();this.list.addAll(ls);notifyDataSetChanged();}
		}
		public void clearData() {if (this.list != null) this.list.clear();notifyDataSetChanged();}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_physical_stock_detail, null);
			DataArr1 data = list.get(position);

			((TextView) layout.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) layout.findViewById(R.id.tv_date)).setText(data.BILLDATE);
			((TextView) layout.findViewById(R.id.tv2)).setText(data.GOODSNAME);
			((TextView) layout.findViewById(R.id.tv3)).setText(data.OLDQTY+"");
			((TextView) layout.findViewById(R.id.tv4)).setText(data.NEWQTY + "");
			((TextView) layout.findViewById(R.id.tv5)).setText(data.DIFFQTY + "");
			
			layout.setTag(data);
			return layout;
		}
	}
}
