/*
 * Lists purchase return bills page by page and lets the user filter them and open one for editing.
 * A ViewPager holds two pages, the list and a Screening filter panel, and the second menu item
 * switches between them, running a fresh search when leaving the filter page. requestList reads
 * the filters and PN. responseList either replaces the adapter on page 1 or appends later pages,
 * then records the loaded page in CPN. Tapping a row opens PurchaseReturn_Edit with that row, and
 * a -1 result from it restarts paging at page 1.
 */
package andr.activity.work;

import andr.activity.baseinfo.Shop_List;
import andr.activity.baseinfo.Supplier_List;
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

public class PurchaseReturn_History extends BaseReportActivity{
	ListView listView;
	MyAdapter ada;
	ViewPager mViewPager;
	Screening screening;
	MenuItem mItem1;
	ListFootLoadMore lflm;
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
		View v1 = this.getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
		View v2 = this.getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(v1);
		viewList.add(v2);
		
		listView = (ListView)v1.findViewById(R.id.listView);
		screening = (Screening)v2.findViewById(R.id.screening);
		screening.openItems("0,1");
		
		mViewPager = (ViewPager)this.findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// The listener relabels mItem1, which is only assigned in onCreateOptionsMenu, so the menu
		// has to exist before the pages change.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int index) {
				if (index == 0) {
					mItem1.setTitle("筛选");
				} else if (index == 1) {
					mItem1.setTitle("确定");
				}
			}
		}));
		
		// Load-more asks for the page after CPN, the last one that loaded. For example, with CPN 2
		// the request goes out with PN 3, and CPN becomes 3 only once that response is parsed.
		lflm = new ListFootLoadMore(PurchaseReturn_History.this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN + 1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,long arg3) {
				DataArr dataArr = (DataArr)v.getTag();
				Intent intent = new Intent(getApplicationContext(), PurchaseReturn_Edit.class);
				intent.putExtra("DataArr", dataArr);
				startActivityForResult(intent, 12346);
			}
		});
	}

	/**
	 * PN is the page to request and CPN the last page that loaded; both start at 1 and are reset
	 * to 1 for every new search.
	 */
	int PN=1,CPN = 1;
	int reqSeq = 0;
	
	/**
	 * 获取采购退货单
	 */
	void requestList(){
		String Shops = screening.getShops();
		String Suppliers = screening.getSuppliers();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		// Equal dates are rejected too, so a begin and end of the same value sends no request and
		// leaves the list as it was.
		if(BeginDate >= EndDate){
			showToast("起始日期不能超过截至日期！");
		}else{
			showProgress();
			final int seq = ++reqSeq;
			app.mAsyncHttpServer.getPurchaseReturnHistory(app.loginBean.UserID,app.loginBean.CompanyID, Shops,Suppliers,BeginDate,EndDate,PN, new AsyncHandler(PurchaseReturn_History.this) {
				@Override
				public void onSuccess(String message, String content,boolean isSuccess) {
					hideProgress();
					if(seq != reqSeq){
						return;
					}
					if(isSuccess){
						responseList(content);
					}else{
						showToast(message);
						// A failed first page empties the current list so rows from an earlier
						// search are not left on screen, and lflm is told which page failed.
						if(PN == 1 && ada!=null){
							ada.clearData();
						}
						lflm.dateFailure(PN);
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
	}
	
	void responseList(String content){
		try{
			JSONObject jo = new JSONObject(content);
			jo = jo.getJSONObject("PageData");
			
			// The footer is updated from the PageData object before its rows are parsed.
			lflm.setFooterView(jo);
			
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>(){}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"),type);
			
			// Page 1 replaces the adapter outright, so a new search discards earlier rows, while
			// later pages are appended to the existing adapter.
			if(PN <=1 ){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() == 0){
					showToast("没有数据！");
				}
			}else{
				ada.addDatas(list);
			}
			// CPN advances only after a page has parsed, so a failed page leaves it unchanged and
			// the next load-more asks for the same page again.
			CPN = PN;
		}catch(Exception e){
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN == 1 && ada!=null && ada.list!=null){
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back on the filter page returns to the list instead of leaving the screen.
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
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
			if (index == 0) {
				mViewPager.setCurrentItem(1);
			} else if (index == 1) {
				// Confirming the filters restarts paging so responseList builds a new adapter from
				// page 1.
				CPN=1;PN=1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}else if(id == android.R.id.home){
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Shops_ll:
			Intent _intent = new Intent(this,Shop_List.class);
			_intent.putExtra("choseType", 1);
			// Request codes 123 and 128 tell onActivityResult which picker returned, and both
			// pickers get choseType 1.
			startActivityForResult(_intent, 123);
			break;
		case R.id.Suppliers_ll:
			Intent _intent2 = new Intent(this,Supplier_List.class);
			_intent2.putExtra("choseType", 1);
			startActivityForResult(_intent2, 128);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data){
		// -1 is Activity.RESULT_OK, so a picker or editor that returns any other code changes
		// nothing here.
		if(requestCode == 123 && resultCode==RESULT_OK){
			B_ShopBean bean = (B_ShopBean)data.getSerializableExtra("ShopBean");
			screening.setShops(bean);
		}else if(requestCode == 128 && resultCode==RESULT_OK){
			B_SupplierBean bean = (B_SupplierBean)data.getSerializableExtra("SupplierBean");
			screening.setSuppliers(bean);
		}else if(requestCode == 12346 && resultCode==RESULT_OK){
			// Returning from a saved or deleted bill reloads from page 1 so the list matches the
			// server.
			PN = 1;
			CPN = 1;
			requestList();
		}
	}
	
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;
		public int RN;
		public String BILLID="",BILLNO="",BILLDATE="",SHOPNAME="",SUPPLIERNAME="",USERNAME="",REMARK="";
		public double QTY,MONEY;
		public long WRITETIME;
	}
	
	/**
	 * Row adapter over the list it was built with; its mutators change that list in place and then
	 * notify the ListView.
	 */
	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;
		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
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
		
		public void addItem(DataArr data){
			if(data!=null){
				list.add(data);
				notifyDataSetChanged();
			}
		}
		public void addDatas(List<DataArr> ls){
			if(ls!=null){
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		public void removeItem(int position){
			// Position -1 is ignored, and any other position must be in range for list.remove.
			if(position!=-1){
				list.remove(position);
				notifyDataSetChanged();
			}
		}
		
		public void setData(List<DataArr> ls){
			if(ls!=null){
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		public void clearData(){
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LinearLayout modeLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_w_purchase_history, null);
			DataArr data = list.get(position);
			
			TextView tv1 = (TextView) modeLinearLayout.findViewById(R.id.tv1);
			tv1.setText(data.BILLNO);
			
			TextView tv2 = (TextView) modeLinearLayout.findViewById(R.id.tv2);
			tv2.setText(data.BILLDATE);
			
			TextView tv3 = (TextView) modeLinearLayout.findViewById(R.id.tv3);
			tv3.setText(data.SHOPNAME);
			
			TextView tv4 = (TextView) modeLinearLayout.findViewById(R.id.tv4);
			tv4.setText(data.SUPPLIERNAME);
			
			TextView tv5 = (TextView) modeLinearLayout.findViewById(R.id.tv5);
			// QTY and MONEY are printed with Java's default double formatting, so a quantity of 3
			// shows as 3.0.
			tv5.setText(data.QTY+"");
			
			TextView tv6 = (TextView) modeLinearLayout.findViewById(R.id.tv6);
			tv6.setText(data.MONEY+"");
			
			// The tag carries this row's DataArr to the item click listener in initView, which
			// passes it on as a Serializable extra.
			modeLinearLayout.setTag(data);

			return modeLinearLayout;
		}
	}
}
