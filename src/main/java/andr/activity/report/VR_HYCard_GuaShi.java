/*
 * Shows a paged summary list in which each row holds a shop name, a bill date and the LEVELTYPE0
 * count, plus a second ViewPager page that holds the Screening filter. requestList reads shops and
 * the date range from that filter and sends them with page number PN to HYCardGuaShiList.
 * responseList then either replaces the adapter (page 1) or appends to it. The menu button
 * switches to the filter page, and pressing it again there resets paging and reloads. Tapping a
 * row opens VR_HYCard_GuaShi_Detail for the date range split from that row's BILLDATE and the
 * current shop filter.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 会员挂失list
 */
public class VR_HYCard_GuaShi extends BaseReportActivity {
	
	/**
	 * 请求下一页参数
	 */
	int PN = 1;
	/**
	 * 记录本次请求的PN值
	 */
	int CPN = 1;
	
	/**
	 * Sent as the first argument of HYCardGuaShiList; the detail screen sends 1 in the same call.
	 */
	int Type = 0;
	
	/**
	 * 翻页控件
	 */
	ViewPager mViewPager;
	/**
	 * 列表
	 */
	ListView listView;
	/**
	 * 自定义加列表加载更多
	 */
	ListFootLoadMore lflm;
	/**
	 * 筛选View控件
	 */
	Screening screening;
	/**
	 * 该页面适配器
	 */
	MyAdapter ada;
	
	/**
	 * Assigned in onCreateOptionsMenu; the page-change listener retitles it, so it must exist
	 * before the first page switch.
	 */
	MenuItem mItem1;
	
	/**
	 * 数据集
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		/**
		 * Gson fills these by matching the JSON keys of each DataArr element; a row shows only
		 * SHOPNAME, BILLDATE and LEVELTYPE0.
		 */
		public String BILLDATE;
		public int LEVELTYPE0;
		public int LEVELTYPE1;
		public int LEVELTYPE2;
		public int TOTALLEVELTYPE;
		public int RN;
		public String SHOPNAME;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// initView must run first, because requestList reads screening and the callbacks use lflm.
		initView();
		requestList();
	}
	
	/**
	 * 初始化组件
	 */
	private void initView() {
		// Page order matters: index 0 is the list and 1 is the filter, and onPageSelected,
		// onKeyDown and onOptionsItemSelected all branch on these indexes.
		List<View> mListViews = new ArrayList<View>();
		View layout1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview4, null);
		View layout2 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		mListViews.add(layout1);
		mListViews.add(layout2);
		
		listView = (ListView) layout1.findViewById(R.id.listView);
		screening = (Screening) layout2.findViewById(R.id.screening);
		screening.openItems("0");
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(mListViews));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int position) {
				// The title names what the button does next: open the filter on page 0, apply it
				// on page 1.
				if( position == 0 ) {
					mItem1.setTitle("筛选");
				}else if( position == 1 ) {
					mItem1.setTitle("确定");
				}
			}
		}));
		
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// The next page is derived from CPN, the last page that loaded, not from PN. If
				// page 3 fails while CPN is 2, the next load-more asks for 3 again instead of
				// skipping to 4.
				PN = CPN + 1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The tag is the DataArr that getView attached to this row.
				final DataArr dataArr = (DataArr) view.getTag();
				showDetailDialog(new BaseInterface.AlertDialogCallBack() {
					@Override
					public void gotoDetailActivity() {
						// The bill date is turned into a begin/end pair; null means it could not
						// be split, and nothing is opened.
						long[] dates = ToolUtil.spaceDate(dataArr.BILLDATE);
						if( dates == null ) {
							showToast("数据有误！");
							return;
						}
						Intent intent = new Intent(  getApplicationContext(),  VR_HYCard_GuaShi_Detail.class);
						intent.putExtra("BeginDate", dates[0]);
						intent.putExtra("EndDate", dates[1]);
						// Uses the filter's current shops, which may differ from those used for
						// the loaded list if the filter was edited without applying it.
						intent.putExtra("Shops", screening.getShops());
						startActivity(intent);
					}
				});
			}
		});
	}
	
	/**
	 * 获得列表数据
	 */
	void requestList() {
		final String Shops = screening.getShops();
		final long BeginDate = screening.getBeginDate();
		final long EndDate = screening.getEndDate();
		// Equal dates are rejected too; no request is sent and the shown list stays unchanged.
		if( BeginDate >= EndDate ) {
			showToast("起始日期不能超过截至日期！");
			return;
		}
		
		showProgress();
		final int reqPN = PN;
		app.mAsyncHttpServer.HYCardGuaShiList(Type, app.loginBean.CompanyID, app.loginBean.UserID, BeginDate, EndDate, Shops, PN, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if( reqPN != PN ) {
					return;
				}
				if( isSuccess ) {
					responseList(content);
				}else{
					showToast(message);
					// When the server reports failure for page 1, stale rows from the earlier
					// query are cleared; lflm is told which page failed.
					if( PN == 1 && ada != null ) {
						ada.clearData();
					}
					lflm.dateFailure(PN);
				}
			}
			@Override
			public void onFailure(HttpBean bean) {
				// A transport failure changes neither the list nor CPN but tells lflm, so a retry
				// repeats the same page.
				hideProgress();
				showToast("请求失败,请重试!");
				if( reqPN == PN ) {
					lflm.dateFailure(PN);
				}
			}
		});
	}
	
	void responseList( String content ) {
		try {
			JSONObject jo = new JSONObject(content);
			JSONObject pagedata = jo.getJSONObject("PageData");
			// The footer state is taken from PageData before the rows are parsed.
			lflm.setFooterView(pagedata);
			List<DataArr> list = new ArrayList<VR_HYCard_GuaShi.DataArr>();
			java.lang.reflect.Type type = new TypeToken<List<DataArr>>() {}.getType();
			String json = pagedata.getString("DataArr");
			list = new Gson().fromJson(json, type);
			// Page 1 (or less) gets a fresh adapter, replacing all earlier rows; later pages are
			// appended to the existing one.
			if( PN <= 1 ) {
				ada = new MyAdapter( list );
				listView.setAdapter(ada);	
				if( list.size() == 0 ) {
					showToast("没有数据！");
				}
			}else{
				ada.addDatas(list);
			}
			// CPN advances only after a successful parse; an exception above leaves it unchanged,
			// so the same page is retried.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("数据有误！");
			if( PN == 1 && ada != null && ada.list != null ) {
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			int index = mViewPager.getCurrentItem();
			if( index == 0 ) {
				finish();
			}else if( index == 1 ) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		// Other keys get the default handling.
		return super.onKeyDown(keyCode, event);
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
		if ( id == R.id.menu_1 ) {
			int index = mViewPager.getCurrentItem();
			if( index == 0 ) {
				mViewPager.setCurrentItem(1);
			}else if( index == 1 ) {
				// Both counters reset, so the filtered query fetches page 1 and responseList
				// rebuilds the adapter.
				CPN = PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}else if ( id == android.R.id.home ) { // 点击系统图标回退
			int index = mViewPager.getCurrentItem();
			if( index == 0 ) {
				finish();
			}else if( index == 1 ) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 自定义Adapter
	 */
	class MyAdapter extends BaseAdapter {

		public List<DataArr> list;
		
		public MyAdapter(List<DataArr> list) {
			super();
			this.list = list;
		}
		@Override
		public int getCount() {
			// A null list shows as zero rows.
			if( this.list == null ) {
				return 0;
			}else{
				return list.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addItem( DataArr dataArr ) {
			if( dataArr != null ) {
				list.add(dataArr);
				notifyDataSetChanged();
			}
		}
		
		public void addDatas( List<DataArr> ls ) {
			if( ls != null ) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		
		public void removeItem( int postion ) {
			if( postion != -1 ) {
				list.remove(postion);
				notifyDataSetChanged();
			}
		}
		
		public void setData( List<DataArr> ls ) {
			if( ls != null ) {
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		
		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_hycard_guashi_and_up, null);
			
			DataArr dataArr = this.list.get(position);
			((TextView)layout.findViewById(R.id.tv1)).setText(dataArr.SHOPNAME);
			((TextView)layout.findViewById(R.id.tv2)).setText(dataArr.BILLDATE);
			((TextView)layout.findViewById(R.id.tv3)).setText(dataArr.LEVELTYPE0+"");
			// onItemClick reads this tag back to find the row's data.
			layout.setTag(dataArr);
			return layout;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Shops_ll:
			Intent intent_1 = new Intent( this, Shop_List.class );
			intent_1.putExtra("choseType", 2);
			// Request code 123 is matched in onActivityResult; choseType 2 is passed to Shop_List.
			startActivityForResult(intent_1, 123);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( requestCode == 123 && resultCode == RESULT_OK ) {
			// The chosen shops are only stored in the filter and take effect on the next
			// requestList.
			ArrayList<B_ShopBean> listShop = (ArrayList<B_ShopBean>) data.getSerializableExtra("List");
			screening.setShops(listShop);
		}
	}
	
}
