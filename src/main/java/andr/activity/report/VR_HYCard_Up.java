/*
 * Shows a paged list of card-change counts per shop and date, requested with report type 0, beside
 * a second pager page that holds the filter form. The toolbar item flips between the two pages,
 * and confirming the filter resets paging and reloads. Scrolling to the end of the list asks for
 * the next page, and each response either replaces the adapter (first page) or appends to it.
 * Tapping a row turns its date into a begin/end range and opens the detail screen with the current
 * shop filter.
 */
package andr.activity.report;

import andr.activity.BaseInterface;
import andr.activity.baseinfo.Shop_List;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.utils.ToolUtil;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 功    能：会员报表——》会员报表
 */
public class VR_HYCard_Up extends BaseReportActivity {
	ListView listView;
	MyAdapter ada;
	Screening screening;
	ViewPager mViewPager;
	
	ListFootLoadMore lflm;
	/**
	 * PN is the page being requested and CPN the last page whose rows were parsed and shown. CPN
	 * only advances in responseList, so a failed load-more asks for the same page again: with CPN
	 * 2, load-more sets PN to 3, and if that fails the retry still uses 3.
	 */
	int PN = 1;// 页数
	int CPN = 1;
	/**
	 * Report type sent with every list request here; the detail screen sends 1 to the same call.
	 */
	int Type = 0;
	
	/**
	 * Toolbar item whose title follows the pager page: "筛选" on the list, "确定" on the filter form.
	 */
	MenuItem mItem1;//右上角标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置向上图标是否显示
		
		// initView must run first, because requestList reads the shops and date range from the
		// screening widget that initView finds.
		initView();
		requestList();
	}
	
	private void initView(){
		
		List<View> viewList = new ArrayList<View>();
		View v1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview4, null);
		View v2 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(v1);
		viewList.add(v2);
		
		((TextView)v1.findViewById(R.id.tv_Header3)).setText("换卡数");//标题
		listView = (ListView) v1.findViewById(R.id.listView);
		screening = (Screening) v2.findViewById(R.id.screening);
		
		// The filter form is opened with the report type as text, here "0".
		screening.openItems(Type+"");//打开多选框
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			
			@Override
			public void onPageSelected(int position) {
				if(position ==0)
					mItem1.setTitle("筛选");//修改标题
				else if(position == 1)
					mItem1.setTitle("确定");
			}
		}));
		
		//listView 滚动到底部事件
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Asks for the page after the last one that loaded rather than PN+1, so a failed
				// page is requested again instead of skipped.
				PN = CPN +1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int p, long id) {
				// getView stores each row's DataArr as the view tag, and this is how the clicked
				// row's data is recovered.
				final DataArr dArr = (DataArr) v.getTag();
				showDetailDialog(new BaseInterface.AlertDialogCallBack() {
					@Override
					public void gotoDetailActivity() {
						
						// The row date is turned into a begin/end pair, and a null result stops
						// the detail screen from opening.
						long date[] = ToolUtil.spaceDate(dArr.BILLDATE);
						
						if(date == null){
							showToast("数据有误！");
						}else{
							Intent intent = new Intent(getApplicationContext(), VR_HYCard_Up_Detail.class);
							intent.putExtra("BeginDate", date[0]);
							intent.putExtra("EndDate", date[1]);
							// The detail screen reuses the current shop filter, so its rows cover
							// the same shops picked here.
							intent.putExtra("Shops", screening.getShops());
							
							startActivity(intent);
						}
					}
				});
			}
		});
	}
	
	/**
	 * 请求会员-换卡列表-日期
	 */
	void requestList(){
		String Shops = screening.getShops();//门店
		long BeginDate = screening.getBeginDate();//开始时间
		long EndDate  = screening.getEndDate();//结束时间
		
		// Equal dates are also rejected; no request is sent and the list stays as it was.
		if(BeginDate>=EndDate){
			showToast("起始日期不能超过截至日期！");
		}else {
			showProgress();
			final int reqPN = PN;
			app.mAsyncHttpServer.HYCardUpList(Type, app.loginBean.CompanyID, app.loginBean.UserID,
					Shops,PN,BeginDate,EndDate,new AsyncHandler(this) {

						@Override
						public void onSuccess(String message, String content,
								boolean isSuccess) {
							hideProgress();
							if(reqPN != PN)
								return;
							if(isSuccess){
								responseList(content);
							}else{
								showToast(message);
								// On a first-page error, rows from the previous query are cleared
								// so they are not shown under the new filter; later-page errors
								// keep what is already loaded.
								if(PN ==1 && ada != null)
									ada.clearData();
								lflm.dateFailure(PN);
							}
						}
						
						// Transport failures hide the progress, show a toast and tell the footer; the
						// list is left untouched.
						@Override
						public void onFailure(HttpBean httpBean) {
							hideProgress();
							showToast("请求失败,请重试!");
							if(reqPN == PN)
								lflm.dateFailure(PN);
						}
					});
		}
	}
	
	/**
	 * 响应换卡列表-列表数据
	 * @param content
	 */
	void responseList(String content){
		try {
			// Expects content shaped like {"PageData":{"DataArr":[...], ...}}, where PageData also
			// drives the load-more footer. Any parse error is reported and leaves CPN unchanged.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<DataArr> list = new ArrayList<DataArr>();
			java.lang.reflect.Type type = new TypeToken<List<DataArr>>(){}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// Page 1 replaces the adapter so that a new filter starts from empty; later pages
			// append to the existing rows.
			if(PN <=1){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() ==0){
					showToast("没有数据！");
				}
			}else
				ada.addDatas(list);
			
			// The page is recorded only after its rows are shown, and load-more builds on this
			// value.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN == 1 && ada != null && ada.list != null)
				ada.clearData();
			lflm.dateFailure(PN);
		}
	}
	
	class MyAdapter extends BaseAdapter{
		public List<DataArr> list;
		
		public MyAdapter(List<DataArr> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list== null ? 0:list.size();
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
			if(ls != null){
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		
		public void removeItem(int position){
			if(position != -1){
				list.remove(position);
				notifyDataSetChanged();
			}
		}
		
		public void setData(List<DataArr> ls){
			if(ls!= null){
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
		public View getView(int position, View v, ViewGroup vg) {
			// A new row is inflated on every call; the recycled view passed in is not reused.
			LinearLayout itemView = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_hycard_guashi_and_up, null);
			DataArr data = list.get(position);
			
			((TextView)itemView.findViewById(R.id.tv1)).setText(data.SHOPNAME);//门店名称
			((TextView)itemView.findViewById(R.id.tv2)).setText(data.BILLDATE);//日期
			((TextView)itemView.findViewById(R.id.tv3)).setText(data.LEVELTYPE0+"");//换卡数量
			
			itemView.setTag(data);
			return itemView;
		}	
	}
	
	/**
	 * 返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			int index = mViewPager.getCurrentItem();
			if(index ==0)//按返回键，再次软件关闭
				finish();
			else if(index == 1)//筛选页面，按返回键，跳到第一个页面
				mViewPager.setCurrentItem(0);
		}
		// Back is reported as handled; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); 
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id== R.id.menu_1){
			int index = mViewPager.getCurrentItem();
			if(index ==0)//打开筛选
				mViewPager.setCurrentItem(1);
			else if(index == 1)//筛选完毕，查询列表
			{
				// Both counters are reset so the new query starts at page 1 and responseList
				// replaces the adapter.
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}else if(id== android.R.id.home){
			int index = mViewPager.getCurrentItem();
			if(index ==0)//按返回键，再次软件关闭
				finish();
			else if(index == 1)//筛选页面，按返回键，跳到第一个页面
				mViewPager.setCurrentItem(0);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Shops_ll:
				Intent it = new Intent(this, Shop_List.class);
				it.putExtra("choseType", 2);//可多选门店
				// Request code 123 ties the shop picker's result to onActivityResult.
				startActivityForResult(it, 123);
				break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode ==123 && resultCode == RESULT_OK){
			// The picker returns its selection as a serializable ArrayList under "List", and it
			// becomes the shop filter for the next request.
			ArrayList<B_ShopBean> list = (ArrayList<B_ShopBean>) data.getSerializableExtra("List");
			screening.setShops(list);
		}
		
	}
	
	/**
	 * 换卡列表-列表数据
	 *
	 */
	public class DataArr implements java.io.Serializable{
		public static final long serialVersionUID = 1L;
		
		public int RN;//行号
		public String SHOPNAME;//门店名称
		public String BILLDATE	;//日期
		public int LEVELTYPE0;//换卡数量
		
		/**
		 * Gson fills these from same-named JSON keys, but they are not shown in the row.
		 */
		public int LEVELTYPE1;
		public int LEVELTYPE2;
		public int TOTALLEVELTYPE;
	}
}
