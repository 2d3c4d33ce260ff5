/*
 * Shows a paged list of POS sales bills for the shops and date range chosen in a Screening panel,
 * inside a two-page ViewPager with the list on page 0 and the filter panel on page 1. requestList
 * sends the filter with page number PN. responseList parses PageData and either replaces the
 * adapter (first page) or appends to it, then records CPN as the last loaded page. The second menu
 * item moves between the two pages; pressed on the filter page, it restarts at page 1 and reloads.
 * Tapping a row opens PosSales_Edit with that row's DataArr, and an OK result from it reloads from
 * page 1.
 */
package andr.activity.work;

import andr.activity.baseinfo.Shop_List;
import andr.activity.report.BaseReportActivity;
import andr.bean.B_ShopBean;
import andr.bean.B_SupplierBean;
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

public class PosSales_History extends BaseReportActivity{
	
	ViewPager mViewPager;
	ListView listView;
	
	Screening screening;
	ListFootLoadMore lflm;
	MyAdapter ada;
	
	/**
	 * PN is the page being requested and CPN the last page that loaded. Load-more sets PN to
	 * CPN+1, so after a failed load CPN is unchanged and the same page is asked for again: for
	 * example, CPN 3 gives PN 4, that load fails, and the next load-more asks for page 4 again.
	 */
	int PN = 1;
	int CPN = 1;
	int reqSeq = 0;
	
	/**
	 * Assigned in onCreateOptionsMenu; the page listener calls setTitle on it, so it must be set
	 * before the pager changes page.
	 */
	MenuItem mItem1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestList();
	}
	
	private void initView() {
		
		List<View> viewList = new ArrayList<View>();
		View view0 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
		View view1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(view0);
		viewList.add(view1);

		listView = (ListView) view0.findViewById(R.id.listView);
		screening = (Screening)view1.findViewById(R.id.screening);
		screening.openItems("0");
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// Renames the toggle item to match the page: "筛选" (filter) on the list page and "确定"
		// (confirm) on the filter page.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {  
            @Override  
            public void onPageSelected(int index) {  
            	if(index==0){
            		mItem1.setTitle("筛选");
            	}else if(index==1){
            		mItem1.setTitle("确定");
            	}
            }  
		}));
		
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN+1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tag is the DataArr that MyAdapter.getView put on the row, so the clicked
				// view carries its own bill.
				DataArr dataArr = (DataArr) view.getTag();
				Intent intent1 = new Intent(getApplicationContext(),PosSales_Edit.class);
				intent1.putExtra("DataArr",dataArr);
				// 12346 is matched in onActivityResult, where an OK result resets paging and
				// reloads the list.
				startActivityForResult(intent1,12346);
			}
		});
	}
	
	/** 刷新列表 **/
	void requestList(){
		String Shops = screening.getShops();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		// Equal dates are rejected too, so the range must be strictly increasing; nothing is sent
		// and the current list stays as it is.
		if(BeginDate>=EndDate){
			showToast("起始日期不能超过截至日期！");
		}else{
			showProgress();
			final int seq = ++reqSeq;
			app.mAsyncHttpServer.getPosSalesHistory(app.loginBean.UserID,app.loginBean.CompanyID,
					Shops,BeginDate,EndDate,PN, new AsyncHandler(this) {
						@Override
						public void onSuccess(String message, String content, boolean isSuccess) {
							hideProgress();
							if(seq!=reqSeq){
								return;
							}
							if(isSuccess){
								responseList(content);
							}else{
								showToast(message);
								// A server-reported failure on the first page clears the rows left
								// from the previous filter; lflm.dateFailure gets the page number
								// that failed.
								if(PN==1 && ada!=null){
									ada.clearData();
								}
								lflm.dateFailure(PN);
							}
						}
						@Override
						public void onFailure(HttpBean b) {
							// A transport failure touches neither the list nor PN and CPN.
							hideProgress();
							if(seq!=reqSeq){
								return;
							}
							showToast("请求失败,请重试!");
						}
					});
		}
	}
	
	/** 刷新列表结果 **/
	void responseList(String content){
		try {
			// Expects content shaped as {"PageData":{"DataArr":[...]}}; the whole PageData object
			// also goes to lflm.setFooterView.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);

			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>(){}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			
			// Page 1 builds a new adapter and replaces the old rows, while later pages append to
			// the existing adapter.
			if(PN<=1){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size()==0){
					showToast("没有数据！");
				}
			}else{
				ada.addDatas(list);
			}
			// CPN advances only after parsing succeeds; any exception above leaves it at the
			// previous page.
			CPN = PN;
			
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN==1 && ada!=null && ada.list!=null){
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the filter page returns to the list rather than closing. Back is consumed here,
		// and every other key goes to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			int index = mViewPager.getCurrentItem();
			if(index==0){
				finish();
			}else if(index==1){
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mItem0 = menu.add(0, R.id.menu_0, 0, "新建");
		mItem0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
    	if (id == R.id.menu_0) {
    		finish();
    	}else if (id == R.id.menu_1) {
    		int index = mViewPager.getCurrentItem();
    		if(index==0){
    			mViewPager.setCurrentItem(1);
    		}else if(index==1){
    			// Both counters are reset before the request so that the response takes the PN<=1
    			// path and replaces the list.
    			CPN = 1;
    			PN = 1;
    			requestList();
    			mViewPager.setCurrentItem(0);
    		}
    	}else if (id == android.R.id.home){
    		int index = mViewPager.getCurrentItem();
    		if(index==0){
    			finish();
    		}else if(index==1){
    			mViewPager.setCurrentItem(0);
    		}
        }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Shops_ll:
			// choseType 1 with request code 123; the chosen B_ShopBean comes back through
			// onActivityResult into screening.setShops.
			Intent intent = new Intent(this,Shop_List.class);
			intent.putExtra("choseType",1);
			startActivityForResult(intent,123);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==123 && resultCode==RESULT_OK){
			B_ShopBean bean = (B_ShopBean)data.getSerializableExtra("ShopBean");
			screening.setShops(bean);
		}else if(requestCode==128 && resultCode==RESULT_OK){
			B_SupplierBean bean = (B_SupplierBean)data.getSerializableExtra("SupplierBean");
			screening.setSuppliers(bean);
		}else if(requestCode==12346 && resultCode==RESULT_OK){
			PN = 1;
			CPN = 1;
			requestList();
		}
	}
	
	/**
	 * Gson target for each DataArr entry; the field names match the JSON keys. It is Serializable
	 * so it can travel as an Intent extra to PosSales_Edit.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		public int RN;//序号
		public String BILLID;//单据ID
		public String BILLNO;//单号
		public String BILLDATE;//日期
		public String SHOPNAME;//店铺名称
		public String QTY;//数量
		public String MONEY;//金额
		public String USERNAME;//营业员
		public String REMARK = "";//备注
		public DataArr(){}
	}
	
	
	
	
	/***** ListView Adapter *****/
	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;
		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			// A null list reports zero rows, but the other methods except clearData use the list directly and
			// assume it is non-null.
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
		public void addItem(DataArr data) {
			if (data != null) {
				list.add(data);
				this.notifyDataSetChanged();
			}
		}
		public void addDatas(List<DataArr> ls) {
			if (ls != null) {
				list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}
		public void removeItem(int position){
			if (position!=-1) {
				list.remove(position);
				this.notifyDataSetChanged();
			}
		}
		public void setData(List<DataArr> ls) {
			if (ls != null) {
				list.clear();
				list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}
		public void clearData() {
			if (list != null) list.clear();
			this.notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_w_possales_history,null);
			DataArr data = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) view.findViewById(R.id.tv2)).setText(data.BILLNO);
			((TextView) view.findViewById(R.id.tv3)).setText(data.BILLDATE);
			((TextView) view.findViewById(R.id.tv4)).setText(""+data.QTY);
			((TextView) view.findViewById(R.id.tv5)).setText(""+data.MONEY);
			view.setTag(data);
			return view;
		}
	}

}
