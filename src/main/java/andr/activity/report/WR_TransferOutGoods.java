/*
 * Shows a goods transfer report in two modes: a summary list (actionType 0) and a detail list
 * (actionType 1). Each mode has its own list, adapter and load-more footer inside a ViewSwitcher,
 * and a second ViewPager page holds the Screening filter. Every fetch goes through
 * requestGoodsTransferOut, which reads the filter, calls getGoodsTransferOut with actionType and
 * page PN, and passes a successful body to responseGoodsTransferOut. That method parses
 * PageData.DataArr with Gson into the current mode's list. refresh resets the paging to page 1,
 * and isSwitchView makes the callback flip the ViewSwitcher only after a radio change's request
 * completes.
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
 * 商品调拨汇总/明细
 */
public class WR_TransferOutGoods extends BaseReportActivity{
	
	Screening screening;
	ViewPager mViewPager;
	ListFootLoadMore loadMoreSummary,loadMoreDetail;
	ListView listViewSummary,listViewDetail;
	MyAdapter0 summaryAdapter;
	MyAdapter1 detailAdapter;
	MenuItem mItem1;
	ViewSwitcher viewSwitcher;
	
	/**
	 * Page number sent with the next request; responseGoodsTransferOut treats PN<=1 as a fresh
	 * load that replaces the adapter rather than appending to it.
	 */
	int PN=1;
	/**
	 * Last page whose response parsed, so load-more always asks for CPN+1; e.g. CPN=2 gives PN=3,
	 * and if page 3 fails CPN stays 2, so the next load-more asks for page 3 again.
	 */
	int CPN=1;
	/**
	 * Set by a radio change and consumed once by whichever callback runs first, success or
	 * failure.
	 */
	boolean isSwitchView=false;
	/**
	 * The value also picks the adapter and row class (0 uses MyAdapter0 and DataArr0, 1 uses
	 * MyAdapter1 and DataArr1) and is the ViewSwitcher child index.
	 */
	int actionType=0;//记录当期的点击类别;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initView();
		
		// The first load uses whatever the Screening widget holds initially and asks for page 1 in
		// summary mode.
		requestGoodsTransferOut();
	}

	private void initView() {
		// Page 0 holds the report lists and page 1 the filter; onPageSelected, onKeyDown and
		// onOptionsItemSelected all rely on this index order.
		List<View> viewList=new ArrayList<View>();
		
		View siews1=getLayoutInflater().inflate(R.layout.activity_r_transfer_goods, null);
		View screening_view=getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		
		viewList.add(siews1);
		viewList.add(screening_view);
		
		// Child order inside the ViewSwitcher must match actionType, because the callbacks call
		// setDisplayedChild(actionType).
		viewSwitcher=(ViewSwitcher)siews1.findViewById(R.id.viewSwitcher);
		viewSwitcher.setInAnimation(getApplicationContext(), R.anim.slide_up_in);
		viewSwitcher.setOutAnimation(getApplicationContext(), R.anim.slide_down_out);
		
		listViewSummary=(ListView) siews1.findViewById(R.id.listView0);
		listViewDetail=(ListView) siews1.findViewById(R.id.listView1);
		
		screening=(Screening) screening_view.findViewById(R.id.screening);
		screening.openItems("0,3");//只开放对应选项
		
		mViewPager=(ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// mItem1 is only assigned in onCreateOptionsMenu; its title tracks the page, so the same
		// menu button opens the filter or confirms it.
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
		
		// Both footers share PN and CPN, and the request uses the current actionType, so a
		// load-more fetches the next page of whichever mode is active.
		loadMoreSummary=new ListFootLoadMore(this, listViewSummary, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN=CPN+1;
				requestGoodsTransferOut();
			}
		});
		
		loadMoreDetail=new ListFootLoadMore(this, listViewDetail, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN=CPN+1;
				requestGoodsTransferOut();
			}
		});
		
		RadioGroup rgp_type=(RadioGroup) siews1.findViewById(R.id.rgp_type);
		rgp_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rd0){
					actionType=0;
				}else if(checkedId==R.id.rd1){
					actionType=1;
				}
				
				// refresh restarts at page 1, so the response builds a new adapter for the newly
				// chosen list.
				isSwitchView=true;
				refresh();
			}
		});
	}
	
	/**
	 * 获取商品调拨
	 */
	void requestGoodsTransferOut(){
		// Filter values are read on every call, including load-more pages.
		String Shops=screening.getShops();
		String Goods=screening.getGoods();
		long BeginDate=screening.getBeginDate();
		long EndDate=screening.getEndDate();
		
		// Equal dates are rejected too; the return comes before showProgress, so no hideProgress
		// is needed.
		if(BeginDate>=EndDate){
			showToast("起始日期不能超过截至日期！");
			return;
		}
		
		final int reqPN=PN;
		showProgress();
		app.mAsyncHttpServer.getGoodsTransferOut(actionType,app.loginBean.CompanyID, app.loginBean.UserID, 
				BeginDate, EndDate, PN, Shops, Goods, 1, new AsyncHandler(this) {
					
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						if(reqPN!=PN){
							return;
						}
						
						if(isSuccess){
							responseGoodsTransferOut(content);
						}else{
							showToast(message);
							
							// On a first-page failure, only the current mode's adapter is cleared,
							// so old rows are not left under a new filter; a later-page failure
							// keeps the rows already shown.
							if(PN==1&&summaryAdapter!=null&&actionType==0){
								summaryAdapter.clearData();
							}
							if(PN==1&&detailAdapter!=null&&actionType==1){
								detailAdapter.clearData();
							}
							// Both footers are told about the failure whatever the mode, and each
							// receives the page that failed.
							loadMoreSummary.dateFailure(PN);
							loadMoreDetail.dateFailure(PN);
						}//end 失败
						
						// The switch happens only after the response, so the newly chosen list
						// appears already filled with its page-1 data.
						if(isSwitchView){
							viewSwitcher.setDisplayedChild(actionType);
							isSwitchView=false;
						}
					}
					
					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						if(reqPN!=PN){
							return;
						}
						showToast("请求失败,请重试!");
						loadMoreSummary.dateFailure(PN);
						loadMoreDetail.dateFailure(PN);
						
						// The view is switched even when the network fails, so the visible list
						// still follows the radio choice.
						if(isSwitchView){
							viewSwitcher.setDisplayedChild(actionType);
							isSwitchView=false;
						}
					}
				});
	}
	
	void responseGoodsTransferOut(String content){
		try {
			JSONObject jo=new JSONObject(content);
			// Expects a PageData object that holds DataArr and whatever setFooterView reads; any
			// parse error falls into the catch, leaving CPN unchanged.
			jo=jo.getJSONObject("PageData");
			
			if(actionType==0){
				loadMoreSummary.setFooterView(jo);
				
				List<DataArr0> list=new ArrayList<DataArr0>();
				Gson gson=new Gson();
				Type type=new TypeToken<List<DataArr0>>(){}.getType();
				list=gson.fromJson(jo.getString("DataArr"), type);
				
				// Page 1 (or less) replaces the adapter and its contents, and any later page
				// appends to the existing adapter.
				if(PN<=1){
					summaryAdapter=new MyAdapter0(list);
					listViewSummary.setAdapter(summaryAdapter);
					
					if(list.size()==0){
						showToast("没有数据！");
					}
				}else{
					summaryAdapter.addDatas(list);
				}
				// CPN advances only after the page parsed, which keeps the next load-more at the
				// right page.
				CPN=PN;
			}else{
				loadMoreDetail.setFooterView(jo);
				
				List<DataArr1> list=new ArrayList<DataArr1>();
				Gson gson=new Gson();
				Type type=new TypeToken<List<DataArr1>>(){}.getType();
				list=gson.fromJson(jo.getString("DataArr"), type);
				
				if(PN<=1){
					detailAdapter=new MyAdapter1(list);
					listViewDetail.setAdapter(detailAdapter);
					
					if(list.size()==0){
						showToast("没有数据！");
					}
				}else{
					detailAdapter.addDatas(list);
				}
				CPN=PN;
			}//end 详细
		} catch (Exception e) {
			// The error is logged, a toast is shown and the footers are reset; progress was already
			// hidden by the caller.
			e.printStackTrace();
			showToast("请求失败,请重试!");
			loadMoreSummary.dateFailure(PN);
			loadMoreDetail.dateFailure(PN);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the filter page, back returns to the list page instead of closing the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			int index=mViewPager.getCurrentItem();
			if(index==0){
				finish();
			}else if(index==1){
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		// Only the back key is reported as handled; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// R.id.menu_1 is the id that onOptionsItemSelected checks for.
		mItem1=menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		
		if(id==R.id.menu_1){
			int index=mViewPager.getCurrentItem();
			if(index==0){
				mViewPager.setCurrentItem(1);
			}else if(index==1){
				// Confirming the filter reloads from page 1 before returning to the list page.
				refresh();
				
				mViewPager.setCurrentItem(0);
			}
		}else if(id==android.R.id.home){
			int index=mViewPager.getCurrentItem();
			if(index==0){
				finish();
			}else if(index==1){
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void refresh() {
		CPN=1;
		PN=1;
		requestGoodsTransferOut();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		// Request codes 123 and 129 match the branches in onActivityResult; choseType 2 is passed
		// to both pickers.
		case R.id.Shops_ll:
			intent=new Intent(this,Shop_List.class);
			intent.putExtra("choseType",2);
			startActivityForResult(intent,123);
			break;
		case R.id.Goods_ll:
			intent=new Intent(this,SelectGoods.class);
			intent.putExtra("choseType",2);
			startActivityForResult(intent,129);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==123&&resultCode==RESULT_OK){//仓库
			// Each picker returns an ArrayList under the "List" extra, and that list replaces the
			// Screening selection.
			ArrayList<B_ShopBean> list=(ArrayList<B_ShopBean>) data.getSerializableExtra("List");
			screening.setShops(list);
		}else if(requestCode==129&&resultCode==RESULT_OK){
			ArrayList<B_GoodDocumentBean> list=(ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");
			screening.setGoods(list);
		}
	}
	
	/**
	 * 汇总
	 */
	class MyAdapter0 extends BaseAdapter{
		/**
		 * Owned and mutated in place by addDatas, clearData and the other helpers; the list Gson
		 * deserializes is an ArrayList, so these calls work on it.
		 */
		public List<DataArr0> list;
		
		public MyAdapter0(List<DataArr0> list){
			this.list=list;
		}
		
		@Override
		public int getCount() {
			// A null list reports zero rows.
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void addItem(DataArr0 data){
			if(data!=null){
				list.add(data);
				notifyDataSetChanged();
			}
		}
		
		public void addDatas(List<DataArr0> ls){
			if(ls!=null){
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		
		public void removeItem(int position){
			// A position of -1 is ignored.
			if(position!=-1){
				list.remove(position);
				
				notifyDataSetChanged();
			}
		}
		
		public void setData(List<DataArr0> ls){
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
			// A new row is inflated on every call, and its tag carries the row's DataArr0.
			LinearLayout ll=(LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_comon1, null);
			DataArr0 data=list.get(position);
			
			((TextView) ll.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) ll.findViewById(R.id.tv2)).setText(data.BILLDATE);
			((TextView) ll.findViewById(R.id.tv3)).setText(data.QTY+"");
			((TextView) ll.findViewById(R.id.tv4)).setText(data.MONEY+"");
			
			ll.setTag(data);
			return ll;
		}
	}
	
	/**
	 * Field names match the JSON keys in DataArr, because Gson maps keys to fields by name.
	 */
	public class DataArr0 implements Serializable{
		public static final long serialVersionUID = 1L;
		
		public String BILLDATE="";
		public String SHOPNAME="";
		
		public int RN;
		public float QTY,GOODSCOUNT;
		public double MONEY;
	}
	
	/**
	 * 明细
	 */
	class MyAdapter1 extends BaseAdapter{
		public List<DataArr1> list;
		
		public MyAdapter1(List<DataArr1> list){
			this.list=list;
		}
		
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void addItem(DataArr1 data){
			if(data!=null){
				list.add(data);
				notifyDataSetChanged();
			}
		}
		
		public void addDatas(List<DataArr1> ls){
			if(ls!=null){
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		
		public void removeItem(int position){
			if(position!=-1){
				list.remove(position);
				
				notifyDataSetChanged();
			}
		}
		
		public void setData(List<DataArr1> ls){
			if(ls!=null){
				list.clear();
				list.addAll(ls);
				
				notifyDataSetChanged();
			}
		}
		
		public void clearData(){
			list.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout ll=(LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_goods_transfer_detail, null);
			final DataArr1 data=list.get(position);
			
			((TextView)ll.findViewById(R.id.tv_date)).setText(data.BILLDATE);
			
			((TextView) ll.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) ll.findViewById(R.id.tv2)).setText(data.INSHOPNAME);
			((TextView) ll.findViewById(R.id.tv3)).setText(data.GOODSNAME);
			((TextView) ll.findViewById(R.id.tv4)).setText(data.COSTPRICE+"");
			((TextView) ll.findViewById(R.id.tv5)).setText(data.QTY+"");
			((TextView) ll.findViewById(R.id.tv6)).setText(data.MONEY+"");
			
			ll.setTag(data);
			return ll;
		}
	}
	
	/**
	 * Detail row parsed from DataArr by field name; INSHOPNAME and PRODUCEDATE have no default, so
	 * they stay null when the key is absent.
	 */
	public class DataArr1 implements Serializable{
		public static final long serialVersionUID = 1L;
		
		public String BILLDATE="";
		public String SHOPNAME="";
		public String BILLID="";
		public String BILLNO="";
		public String GOODSCODE="";//商品编码
		public String GOODSNAME="";//商品名称
		public String TYPENAME="";//商品类别
		public String UNITNAME="";//单位名称
		public String INSHOPNAME;
		public String PRODUCEDATE;
		
		public int RN;
		public float QTY;
		public double COSTPRICE,MONEY;
	}

}
