/*
 * Shows a paged ranking of members' consumption beside a filter page, in a two-page ViewPager:
 * page 0 holds the summary header and the list, page 1 holds the Screening widget. requestList
 * reads shop, level, goods and date range from screening and sends them with page number PN.
 * responseList fills the header totals and either replaces or extends the adapter. PN is the page
 * being asked for and CPN the last page that loaded, so load-more asks for CPN+1. Tapping a row
 * opens VR_HYConsume_Ranking_Detail for that member with the current shop, goods and dates. Picker
 * results only update screening until the confirm action refetches.
 */
package andr.activity.report;

import andr.activity.BaseInterface;
import andr.activity.baseinfo.SelectGoods;
import andr.activity.baseinfo.Shop_List;
import andr.activity.vip.HYType_List1;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.bean.V_HYTypeBean;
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

public class VR_HYConsume_Ranking extends BaseReportActivity{
	
	ViewPager mViewPager;
	Screening screening;

	TextView tv_left;
	TextView tv_right;
	ListView listView;
	
	ListFootLoadMore lflm;
	MyAdapter ada;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// initView must run first: it assigns screening and lflm, which requestList and its
		// response handler read.
		initView();
		requestList();
	}
	
	private void initView(){
		List<View> viewList = new ArrayList<View>();
		
		View listContentView = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview0,null);
		View screeningView = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening,null);
		viewList.add(listContentView);
		viewList.add(screeningView);
		
		// Makes the header visible so the totals that responseList writes into tv_left and
		// tv_right show above the list.
		listContentView.findViewById(R.id.ll_head).setVisibility(View.VISIBLE);
		tv_left = (TextView) listContentView.findViewById(R.id.tv_left);
		tv_right = (TextView) listContentView.findViewById(R.id.tv_right);
		listView = (ListView) listContentView.findViewById(R.id.listView);
		
		screening = (Screening) screeningView.findViewById(R.id.screening);
		screening.openItems("0,3,4");
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// The action item's title follows the page, with one label while the list shows and
		// another while the filter shows, matching what onOptionsItemSelected does on each page.
		// This relies on mItem1 having been set by onCreateOptionsMenu.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange(){
			public void onPageSelected(int arg0) {
				if(arg0 == 0){
					mItem1.setTitle("筛选");
				}else if(arg0 == 1){
					mItem1.setTitle("确定");
				}
			}
		}));
		
		
		
		lflm = new ListFootLoadMore(this,listView,new ListFootLoadMore.LoadMoreCallBack(){
			public void loadMoreDatas() {
				// Asks for the page after the last one that loaded, not PN+1, so a failed page is
				// asked for again. For example, with CPN at 2, PN is set to 3; if that fails, CPN
				// stays 2 and the next load-more asks for 3 again.
				PN = CPN+1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row's DataArr comes from the tag set in MyAdapter.getView, not from the
				// position.
				final DataArr d = (DataArr) arg1.getTag();
				showDetailDialog(new BaseInterface.AlertDialogCallBack(){
					@Override
					public void gotoDetailActivity() {
						Intent intent = new Intent(getApplicationContext(),VR_HYConsume_Ranking_Detail.class);
						// The filters are read from screening at tap time, and LevelID is not
						// passed on to the detail screen.
						intent.putExtra("ShopID", screening.getShops());
						intent.putExtra("VipID", d.VIPID);
						intent.putExtra("GoodsID", screening.getGoods());
						intent.putExtra("BeginDate", screening.getBeginDate());
						intent.putExtra("EndDate", screening.getEndDate());
						startActivity(intent);
					}
				});
			}
		});
	}
	
	/**
	 * PN is the page to request and CPN is the last page that responseList applied. Both start at
	 * 1 and are reset to 1 when the filter is confirmed.
	 */
	int PN = 1;
	int CPN = 1;
	void requestList(){
		String ShopID = screening.getShops();
		String LevelID = screening.getLevelID();
		String GoodsID = screening.getGoods();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		
		// Equal dates are rejected as well; nothing is sent and the list keeps its current rows.
		if(BeginDate >= EndDate){
			showToast("起始日期不能超过截至日期！");
			return;
		}
		
		showProgress();
		final int reqPN = PN;
		app.mAsyncHttpServer.HYConsumeRanking(
				app.loginBean.CompanyID,
				app.loginBean.UserID,
				ShopID,
				PN,
				BeginDate,
				EndDate,
				LevelID,
				GoodsID,
				new AsyncHandler(this){
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if(reqPN != PN)
							return;
						if(isSuccess){
							responseList(content);
						}else{
							showToast(message);
							// On the first page an error clears the old rows so they don't stand
							// for the new filter; on later pages the rows already loaded stay.
							if(PN == 1 && ada != null)
								ada.clearData();
							lflm.dateFailure(PN);
						}
					}
					// A network failure hides the progress, shows a toast and tells lflm; PN and
					// the adapter are left as they were.
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
						if(reqPN == PN)
							lflm.dateFailure(PN);
					}
		});
	}
	
	void responseList(String content){
		try {
			JSONObject jo = new JSONObject(content);
			// The totals come from the top-level object and are set before the PageData step, so
			// they update even if parsing the rows then fails.
			tv_left.setText(jo.optString("billcount"));
			tv_right.setText(jo.optString("totalmoney"));
			
			jo = jo.getJSONObject("PageData");
			lflm.setFooterView(jo);
			
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>(){}.getType();
			// Gson maps each element's JSON keys onto DataArr fields by name.
			list = new Gson().fromJson(jo.getString("DataArr"), type);

			// Page 1 (or lower) replaces the adapter and its list. Later pages append to the
			// current adapter, which exists because page 1 built it.
			if(PN <= 1){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				
				if(list.size() == 0){
					showToast("没有数据！");
				}
			}else{
				ada.addDatas(list);
			}
			// CPN moves only after a page has been applied; any exception above skips this line,
			// so that page counts as not loaded.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN == 1 && ada != null && ada.list != null)
				ada.clearData();
			lflm.dateFailure(PN);
		}
	}
	
	/**
	 * Consumes Back and passes other keys to the default handling. Back on the filter page
	 * returns to the list instead of closing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			int index = mViewPager.getCurrentItem();
			if(index == 0){
				finish();
			}else if(index == 1){
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	
	MenuItem mItem1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		 mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// On the list page the action opens the filter page. On the filter page it restarts paging
		// at 1, refetches with the current filters and returns to the list.
		if(id == R.id.menu_1){
			int index = mViewPager.getCurrentItem();
			if(index == 0){
				mViewPager.setCurrentItem(1);
			}else if(index == 1){
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}else if(id == android.R.id.home){
			int index = mViewPager.getCurrentItem();
			if(index == 0){
				finish();
			}else if(index == 1){
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	};
	
	
	
	
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		// Request codes 123, 129 and 127 pair each picker with its branch in onActivityResult.
		case R.id.Shops_ll:intent = new Intent(this,Shop_List.class);intent.putExtra("choseType", 1);startActivityForResult(intent, 123);break;
		case R.id.Goods_ll:intent = new Intent(this,SelectGoods.class);intent.putExtra("choseType", 1);startActivityForResult(intent, 129);break;
		case R.id.LevelID_ll:intent = new Intent(this,HYType_List1.class);intent.putExtra("isChose", true);startActivityForResult(intent, 127);break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picked values only update screening; the list is fetched again only when the filter
		// page's action is pressed.
		if(requestCode == 123 && resultCode == RESULT_OK){
			B_ShopBean b = (B_ShopBean) data.getSerializableExtra("ShopBean");
			screening.setShops(b);
		}else if(requestCode == 127 && resultCode == RESULT_OK){
			V_HYTypeBean b = (V_HYTypeBean) data.getSerializableExtra("HYTypeBean");
			screening.setLevelID(b);
		}else if(requestCode == 129 && resultCode == RESULT_OK){
			B_GoodDocumentBean b = (B_GoodDocumentBean) data.getSerializableExtra("GoodDocumentBean");
			screening.setGoods(b);
		}
	}
	
	/**
	 * Holds the list's rows. The List instance passed in is appended to and cleared in place, so
	 * it must be mutable.
	 */
	class MyAdapter extends BaseAdapter{
		public List<DataArr> list;
		public MyAdapter(List<DataArr> list) {
			super();
			this.list = list;
		}
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		
		public void addItem(DataArr data){
			if(data != null){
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
			if(ls != null){
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		
		public void clearData(){
			if (list != null) list.clear();
			notifyDataSetChanged();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused. The row's
			// DataArr is stored as its tag for the click handler.
			LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_hyconsume_ranking,null);
			// AVGPRICE is shown with two decimals, so 3.5 shows as 3.50. The other numbers use
			// Java's default text, so a QTY of 2 shows as 2.0.
			DataArr d = list.get(position);
			((TextView)v.findViewById(R.id.tv1)).setText(d.VIPNAME+"("+d.VIPCODE+")");
			((TextView)v.findViewById(R.id.tv2)).setText(d.LEVELNAME);
			((TextView)v.findViewById(R.id.tv3)).setText(d.BILLCOUNT+"");
			((TextView)v.findViewById(R.id.tv4)).setText(d.QTY+"");
			((TextView)v.findViewById(R.id.tv5)).setText(String.format("%.2f",d.AVGPRICE));
			((TextView)v.findViewById(R.id.tv6)).setText(d.TOTALMONEY+"");
			
			v.setTag(d);
			return v;
		}
	}
	
	/**
	 * One ranking row as sent by the server; Gson fills the fields by matching JSON key names.
	 */
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;
		
		public String	VIPID				= "";
		public String	VIPCODE				= "";
		public String	VIPNAME				= "";
		public String	LEVELNAME			= "";

		public int		BILLCOUNT			;
		public double	QTY					;
		public double	AVGPRICE			;
		public double	TOTALMONEY			;

		public int		RN					;
	}
}
