/*
 * Shows a paged, filterable list of purchase stock-in bills in a two-page ViewPager, with the list
 * on page 0 and the screening filter on page 1. requestList reads shops, suppliers and the date
 * range from the filter and asks the server for page PN. responseList parses the reply, builds a
 * new adapter for the first page or appends to it for later pages, and then commits CPN = PN. The
 * load-more footer asks for CPN+1, while applying the filter or coming back from an edit resets
 * both counters to 1.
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

/**
 * 进货入库历史
 * 
 */
public class PurchaseStock_History extends BaseReportActivity {
	ListView listView;
	MyAdapter ada;
	Screening screening;
	String ShopID;
	/**
	 * PN is the page being requested and CPN is the last page that loaded and parsed; both start
	 * at 1.
	 */
	int PN=1;
	int CPN=1;
	int reqSeq=0;
	/**
	 * Assigned in onCreateOptionsMenu and retitled by the page listener, so the action bar item
	 * always names the action for the visible page.
	 */
	MenuItem mItem1;
	ViewPager mViewPager;
	ListFootLoadMore lflm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ShopID = "";

		initView();
		requestList();
	}
	
	/**初始化视图
	 */
	private void initView() {
		List<View> viewList = new ArrayList<View>();
		View mView1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
		View mView2 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(mView1);
		viewList.add(mView2);
		listView = (ListView) mView1.findViewById(R.id.listView);
		screening = (Screening) mView2.findViewById(R.id.screening);
		screening.openItems("0,1");
		//初始化ViewPager
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange(){
			@Override
			public void onPageSelected(int index) {
				// On the list page the item offers the filter; on the filter page it offers
				// confirm, which onOptionsItemSelected turns into a reload.
				if(index==0){
					mItem1.setTitle("筛选");
				}else if(index==1){
					mItem1.setTitle("确定");
				}
			}
		}));
		//初始化LISTVIEW
		lflm=new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			public void loadMoreDatas() {
				// Built from CPN rather than PN, so a failed request is retried for the same page:
				// after page 2 loads, CPN=2 and the request is for page 3; if page 3 fails, CPN
				// stays 2 and the next try asks for 3 again.
				PN=CPN+1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// The tag is the DataArr that getView stored on this row.
				DataArr dataArr = (DataArr)view.getTag();
				Intent intent=new Intent(getApplicationContext(),PurchaseStock_Edit.class);
				intent.putExtra("DataArr", dataArr);
				// Request code 12346 makes onActivityResult reload the list from page 1 when the
				// editor returns RESULT_OK.
				startActivityForResult(intent, 12346);
			}
		});

	}
	
	/*获取进货入库历史列表*/
	void requestList(){
		String shops=screening.getShops();
		String suppliers=screening.getSuppliers();
		long beginDate=screening.getBeginDate();
		long endDate=screening.getEndDate();

		// Equal dates are rejected as well, and no request is sent in that case.
		if(beginDate>=endDate){
			showToast("起始日期不能超过截至日期！");
		}else{
			showProgress();
			final int seq=++reqSeq;
			app.mAsyncHttpServer.getPurchaseStockHistory(app.loginBean.UserID,app.loginBean.CompanyID,shops,
					suppliers,beginDate,endDate,PN,new AsyncHandler(this){
				public void onSuccess(String message, String content, boolean isSuccess) {
					hideProgress();
					if(seq!=reqSeq){return;}
					if(isSuccess){
						responseList(content);
					}else{
						showToast(message);
						// A failed first page clears rows from an earlier search so they are not
						// shown under the new filter; later pages keep what is loaded.
						if(PN==1 && ada!=null){ada.clearData();}
						lflm.dateFailure(PN);
					}
				}
				// On a network failure only the toast is shown, and CPN is left unchanged.
				public void onFailure(HttpBean m) {
					hideProgress();
					if(seq!=reqSeq){return;}
					showToast("请求失败,请重试!");
				}
			});
		}
	}
	
	/**取得服务器上的数据
	 * @param content
	 */
	void responseList(String content){
		try {
			// The reply must hold a PageData object whose DataArr field lists the rows; the same
			// object is handed to the footer to set its load-more state.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);//设置新的页脚
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>(){}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// Page 1 replaces the adapter so a new filter never mixes with old rows; later pages
			// append in server order.
			if(PN<=1){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size()==0){
					showToast("没有数据！");
				}
			}else{
				ada.addDatas(list);
			}
			
			// Reached only if parsing succeeded, so a malformed reply leaves CPN at the last good
			// page.
			CPN=PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN==1 && ada!=null && ada.list!=null){ada.clearData();}
			lflm.dateFailure(PN);
		}
	}
	
	//返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int index=mViewPager.getCurrentItem();
			if(index==0){
				finish();
			}else if(index==1){
				// Back on the filter page returns to the list instead of closing the screen.
				mViewPager.setCurrentItem(0);
			}
			return true;
	 	}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mItem0=menu.add(0, R.id.menu_0, 0, "新建");
		mItem0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		mItem1=menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_0) {//新建
			// The new item only closes this screen and returns to the one that opened it.
			finish();
		}else if(id == R.id.menu_1){//筛选
			int index=mViewPager.getCurrentItem();
			if(index==0){
				mViewPager.setCurrentItem(1);
			}else if(index==1){
				// Both counters go back to 1 before the request, so responseList builds a fresh
				// adapter for the new filter.
				CPN=1;
				PN=1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}else if(id == android.R.id.home){//左上角返回按键
			int index=mViewPager.getCurrentItem();
			if(index==0){
				finish();
			}else if(index==1){
				mViewPager.setCurrentItem(0);
			}
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Taps on the filter's shop and supplier rows open pickers; codes 123 and 128 are matched in
	 * onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Shops_ll://门店
			Intent intent0=new Intent(this,Shop_List.class);//门店列表
			intent0.putExtra("choseType", 1);
			startActivityForResult(intent0, 123);
			break;
		case R.id.Suppliers_ll://供应商
			Intent intent6=new Intent(this,Supplier_List.class);
			intent6.putExtra("choseType", 1);
			startActivityForResult(intent6, 128);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked shop or supplier is stored in the filter and only takes effect on the next
		// confirm.
		if(requestCode==123 && resultCode==RESULT_OK){//门店
			B_ShopBean bean=(B_ShopBean)data.getSerializableExtra("ShopBean");
			screening.setShops(bean);
		}else if(requestCode==128 && resultCode==RESULT_OK){//供应商
			B_SupplierBean bean=(B_SupplierBean)data.getSerializableExtra("SupplierBean");
			screening.setSuppliers(bean);
		}else if(requestCode == 12346 && resultCode == RESULT_OK){//编辑后返回
			PN=1;
			CPN=1;
			requestList();//重新获取列表
		}
	
	}

	/**
	 * Gson fills these fields by matching their names to the JSON keys; being Serializable lets a
	 * row travel to PurchaseStock_Edit as an intent extra.
	 */
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;
		public String BILLID="";
		public String BILLNO="";	//单号
		public String BILLDATE="";	//创建日期
		public String SHOPNAME="";	//门店名称
		public String SUPPLIERNAME="";	//供应商名称
		public String USERNAME="";	//用户名称/经办人
		public double QTY;	//数量总计
		public double MONEY;//金额
		public String REMARK="";	//备注
		public long WRITETIME;	//时间戳
		public int RN;
	}
	
	class MyAdapter extends BaseAdapter{
		public List<DataArr> list;
		public MyAdapter(List<DataArr> list){
			this.list=list;
		}
		@Override
		public int getCount() {
			// A null list counts as empty, so an adapter built from a null parse result shows no
			// rows.
			return list==null ? 0 : list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/*添加新项,增加新纪录会用到*/
		public void addItem(DataArr data){
			if(data!=null){
				this.list.add(data);
				this.notifyDataSetChanged();
			}
		}
		/*顺序添加多项数据,加载更多数据时使用*/
	    public void addDatas(List<DataArr> ls){
	    	if(ls!=null){
	    		this.list.addAll(ls);
	    		this.notifyDataSetChanged();
	    	}
	    }
		//移除某一项
		public void removeItem(int position){
			// Position -1 is ignored and leaves the list unchanged.
			if(position!=-1){
				this.list.remove(position);
				this.notifyDataSetChanged();
			}
		}
		//设置重置数据
		public void setData(List<DataArr> ls){
			if(ls!=null){
				this.list.clear();
				this.list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}
		//清空数据
		public void clearData(){
			if (this.list != null) this.list.clear();
			this.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout view =(LinearLayout) getLayoutInflater().
					inflate(R.layout.list_item_w_purchase_history,null);
			DataArr data=list.get(position);

			((TextView) view.findViewById(R.id.tv1)).setText(data.BILLNO);
			((TextView) view.findViewById(R.id.tv2)).setText(data.BILLDATE);
			((TextView) view.findViewById(R.id.tv3)).setText(data.SHOPNAME);
			((TextView) view.findViewById(R.id.tv4)).setText(data.SUPPLIERNAME);
			((TextView) view.findViewById(R.id.tv5)).setText(data.QTY+"");
			((TextView) view.findViewById(R.id.tv6)).setText(data.MONEY+"");
			
			// The item click listener reads this tag to know which bill was tapped.
			view.setTag(data);
			return view;
		}
	}
	

}
