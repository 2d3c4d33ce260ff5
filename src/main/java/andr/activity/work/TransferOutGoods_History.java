/*
 * Shows a paged list of goods-transfer-out bills for the chosen shops and date range, with a
 * filter page beside the list in a two-page ViewPager. requestList sends the filter values and
 * page number PN to the server. responseList parses PageData and either replaces the adapter
 * (first page) or appends to it (later pages), then records the loaded page in CPN. The second
 * action-bar item switches to the filter page and, from there, resets paging and queries again.
 * Tapping a row opens the edit screen, and an OK result from it reloads the list from page 1.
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

public class TransferOutGoods_History extends BaseReportActivity{
	ListView listView;
	ViewPager mViewPager;
	MenuItem mItem1;
	ListFootLoadMore footLoadMore;
	MyAdapter adapter;
	Screening screening;
	/**
	 * PN is the page being requested and CPN the last page that loaded successfully. Load-more
	 * asks for CPN+1, so a failed request leaves CPN unchanged and the next attempt asks for the
	 * same page again.
	 */
	int PN=1,CPN=1;//页码
	int reqSeq=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置是否显示返回上级箭头
        initView();
        requestList();
	}
	private void initView(){
		List<View> viewList=new ArrayList<View>(); 
		View listView_View = this.getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
		View screening_View = this.getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(listView_View);
		viewList.add(screening_View);
		
		listView = (ListView) listView_View.findViewById(R.id.listView);
		screening = (Screening) screening_View.findViewById(R.id.screening);
		screening.openItems("0");
		
		//列表查看和筛选切换
		mViewPager = (ViewPager) this.findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// mItem1 is only assigned in onCreateOptionsMenu, so this title switch relies on the menu
		// having been created before the user swipes between pages.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int position) {
				if(position==0){
					mItem1.setTitle("筛选");
				}else if(position==1){
					mItem1.setTitle("确定");
				}
			}
		}));

		//listView加载更多
		footLoadMore = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack(){
			@Override
			public void loadMoreDatas() {
				// Example: after pages 1 and 2 have loaded, CPN is 2, so this requests page 3; CPN
				// becomes 3 only once responseList succeeds.
				PN = CPN+1;
				requestList();
			}
		});
		//点击某行报表 可编辑
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int paosition,long id) {
				// MyAdapter.getView sets each row's tag to its DataArr, so the clicked bill is
				// read back from the view rather than looked up by position.
				DataArr dataArr = (DataArr)v.getTag();
				Intent intent=new Intent(getApplicationContext(), TransferOutGoods_Edit.class);
				intent.putExtra("DataArr", dataArr);
				// Request code 12346 is matched in onActivityResult, which reloads from page 1
				// after an OK result from the edit screen.
				startActivityForResult(intent, 12346);
			}
		});
	}
	
	/**请求列表数据
	 */
	void requestList(){
		//筛选项
		String Shops = screening.getShops();			//机构。 "" ：全部
		long BeginDate = screening.getBeginDate();	//开始日期
		long EndDate = screening.getEndDate();		//截至日期
		// Equal dates are rejected too. In that case no request is sent and PN and CPN keep their
		// values.
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}
		showProgress();
		final int seq = ++reqSeq;
		app.mAsyncHttpServer.getTransferOutGoodsHistory(app.loginBean.CompanyID, Shops, BeginDate, EndDate, PN, new AsyncHandler(this){
			@Override
			public void onSuccess(String msg, String responseBody, boolean success) {
				hideProgress();
				if(seq != reqSeq){
					return;
				}
				if(success){
					responseList(responseBody);
				}else{
					showToast(msg);
					// When the first page fails, the old rows are emptied so results from an
					// earlier filter are not left on screen. When a later page fails, the rows
					// already loaded stay.
					if(PN == 1 && adapter != null){
						adapter.clearData();
					}
					footLoadMore.dateFailure(PN);
				}
			}
			@Override
			public void onFailure(HttpBean httpBean) {
				hideProgress();
				if(seq != reqSeq){
					return;
				}
				showToast("请求失败,请重试!");
			}
		});
	}
	
	/**预处理列表数据
	 * @param responseData
	 */
	void responseList(String responseData){
		try {
			// Expects a response object whose PageData holds a DataArr JSON array; footLoadMore
			// reads the same PageData object to set its footer state.
			JSONObject jo = new JSONObject(responseData).getJSONObject("PageData");
			footLoadMore.setFooterView(jo);
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			
			// A PN of 1 or less (a fresh query) builds a new adapter and drops the previous rows.
			// Any higher page appends to the existing adapter, which must already exist from an
			// earlier page-1 load.
			if(PN <= 1){
				adapter = new MyAdapter(list);
				listView.setAdapter(adapter);
				if(list.size()==0){
					showToast("没有数据！");
				}
			}else{
				adapter.addDatas(list);
			}
			// Recorded only after parsing succeeds; a parse error falls into the catch and leaves
			// CPN at the previous page.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN == 1 && adapter != null && adapter.list != null){
				adapter.clearData();
			}
			footLoadMore.dateFailure(PN);
		}
	}
	
	//监听返回按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the filter page returns to the list instead of closing the screen. True is
		// returned for back; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int position = mViewPager.getCurrentItem();
			if (position == 0) {
				finish();
			} else if (position == 1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//自定义菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mItem0=menu.add(0, R.id.menu_0, 0, "新建");
		mItem0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);//设置是否显示在actionBar上
		mItem1=menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);//设置是否显示在actionBar上
		return super.onCreateOptionsMenu(menu);
	}
	
	//菜单点击事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_0) {
			finish();
		}else if (itemId == R.id.menu_1) {
			// On the list page this item opens the filter page. On the filter page it acts as
			// confirm: it resets both counters to 1 and queries again before switching back to the
			// list.
			int mId = mViewPager.getCurrentItem();
			if(mId==0){
				mViewPager.setCurrentItem(1);
			}else if(mId==1){
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}else if (itemId == android.R.id.home) {
			// The home arrow follows the same rule as the back key: close from the list, return to
			// the list from the filter page.
			int mId = mViewPager.getCurrentItem();
			if(mId==0){
				finish();
			}else if(mId==1){
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	//按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Shops_ll:
			Intent intent3=new Intent(this,Shop_List.class);
			intent3.putExtra("choseType", 1);//设置选择模式
			// Request code 123 is handled in onActivityResult, which passes the returned ShopBean
			// to the filter.
			startActivityForResult(intent3, 123);
			break;
		default:
			break;
		}
	}
	
	//页面关闭后返回事件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picking a shop only updates the filter; the list is fetched again when the user confirms
		// on the filter page.
		if (requestCode==123&&resultCode==Activity.RESULT_OK) {
			B_ShopBean shopBean = (B_ShopBean) data.getSerializableExtra("ShopBean");
			screening.setShops(shopBean);
		}else if (requestCode==12346&&resultCode==Activity.RESULT_OK) {
			PN = 1;
			CPN = 1;
			requestList();
		}
	}

	//适配器
	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;
		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows, but addItem, addDatas, setData and removeItem
			// all still need a non-null list.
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
		
		public void addItem(DataArr bean){
			if(bean!=null){
				list.add(bean);
				this.notifyDataSetChanged();	
			}
		}
		public void addDatas(List<DataArr> list){
			if(list!=null){
				this.list.addAll(list);
				this.notifyDataSetChanged();	
			}
		}
		public void removeItem(int position){
			// A position of -1 is ignored; any other position must be within the list or remove
			// throws.
			if(position!=-1){
				list.remove(position);
				this.notifyDataSetChanged();	
			}
		}
		public void setData(List<DataArr> list){
			if(list!=null){
				this.list.clear();
				this.list.addAll(list);
				this.notifyDataSetChanged();	
			}
		}
		public void clearData(){
			if (list != null) list.clear();
			this.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout=(LinearLayout) getLayoutInflater().inflate(R.layout.list_item_w_goods_transfer_history, null);
			DataArr dataArr = list.get(position);
			((TextView)layout.findViewById(R.id.tv1)).setText(dataArr.BILLNO);
			((TextView)layout.findViewById(R.id.tv2)).setText(dataArr.BILLDATE);
			((TextView)layout.findViewById(R.id.tv3)).setText(dataArr.SHOPNAME);
			((TextView)layout.findViewById(R.id.tv4)).setText(dataArr.INSHOPNAME);
			((TextView)layout.findViewById(R.id.tv5)).setText(dataArr.QTY+"");
			((TextView)layout.findViewById(R.id.tv6)).setText(dataArr.MONEY+"");
			
			layout.setTag(dataArr);
			return layout;
		}
	}
	
	/**
	 * Holds one bill row parsed by Gson from the DataArr array; field names match the JSON keys.
	 * It is Serializable so it can travel in the Intent to the edit screen.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		public int RN;
		public String BILLID;			//单据ID
		public String BILLNO; 			//单据号	
		public String BILLDATE;			//单据日期
		public String WRITETIME;		//录单时间
		public String SHOPNAME;			//机构名称
		public String INSHOPNAME;		//调入机构名称
		public String USERNAME;			//制单人
		public String QTY;				//数量
		public String MONEY;			//金额
		public String REMARK="";		//备注
	}
}
