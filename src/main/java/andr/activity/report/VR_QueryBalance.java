/*
 * Lists member-card balances page by page. A second page filters by shops and member card, and
 * tapping a row shows that card's details in a popup. A ViewPager holds the list page and the
 * Screening filter page. The single action-bar item and the Back and Home keys move between the
 * two pages, and confirming on the filter page resets paging and reloads. onClick starts the shop
 * and card pickers, their results are stored in Screening, and requestList reads Screening on each
 * call. Paging uses PN for the page requested and CPN for the last page parsed, and
 * ListFootLoadMore drives it.
 */
package andr.activity.report;

import andr.activity.baseinfo.Shop_List;
import andr.activity.vip.HYCard_List;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.Screening;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

public class VR_QueryBalance extends BaseReportActivity {

	ViewPager mViewPager;
	MenuItem mItem1;
	int PN = 1, CPN = 1;
	ListView listView;
	MyAdapter ada;
	Screening screening;
	ListFootLoadMore lflm;
	/**
	 * Rebuilt on every row click; the dismiss handlers read this field, so they always act on the
	 * most recent popup.
	 */
	PopupWindow menuPopWindow;
	View menuView;
	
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
		View v1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
		View v2 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(v1);
		viewList.add(v2);
		
		listView = (ListView) v1.findViewById(R.id.listView);
		
		// Screening must be in place before the first requestList in onCreate, which reads the
		// shop and card filters from it.
		screening = (Screening) v2.findViewById(R.id.screening);
		screening.hideDateView();
		screening.openItems("0,5");
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// Page 0 is the list and page 1 the filter, and the action item's title follows the page.
		// mItem1 is assigned in onCreateOptionsMenu, so this relies on the menu existing before
		// the first page change.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int index) {
				if(index == 0){
					mItem1.setTitle("筛选");
				}else if(index == 1){
					mItem1.setTitle("确定");
				}
			}
		}));
		
		lflm = new ListFootLoadMore(this, listView,new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Example: with CPN at 3 this requests page 4; a failed or unparsable page 4
				// leaves CPN at 3, so the next scroll retries page 4.
				PN = CPN + 1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The tag set in getView gives the tapped row's DataArr without indexing into the
				// adapter.
				DataArr dArr = (DataArr) view.getTag();
				showDetailMenuPopWindow(dArr);
			}
		});
		
	}

	void requestList(){
		String Shops = screening.getShops();
		String VipCode = screening.getVipCode();
		// Name and mobile filters are always sent empty, so only the shops and card code from
		// Screening narrow the query.
		String vipname = "";
		String mobileno = "";
		showProgress();
		final int reqPN = PN;
		app.mAsyncHttpServer.BalanceList(app.loginBean.CompanyID, app.loginBean.UserID, Shops, PN, VipCode, vipname, mobileno,
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if(reqPN != PN){
							return;
						}
						if(isSuccess){
							responseList(content);
						}else{
							showToast(message);
							// A failed first page empties the list; failures on later pages keep
							// the loaded rows and report PN to the footer.
							if(PN == 1){
								if(ada != null){
									ada.clearData();
								}
							}
							lflm.dateFailure(PN);
						}
					}
					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
						if(reqPN == PN){
							lflm.dateFailure(PN);
						}
					}
				});
	}
	
	void responseList(String content){
		try {
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			
			List<DataArr> list = new ArrayList<>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			
			// Page 1 builds a fresh adapter, which is how a filter change replaces the old rows
			// instead of appending to them.
			if(PN <= 1){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() == 0){
					showToast("没有数据！");
				}
			}else{
				ada.addDatas(list);
			}
			// Advanced only after parsing succeeds; exceptions are reported below with CPN
			// unchanged.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN == 1){
				if(ada != null && ada.list != null){
					ada.clearData();
				}
			}
			lflm.dateFailure(PN);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back on the filter page returns to the list instead of closing. On the list page it
			// closes the screen; other keys go to the default handling.
			int index = mViewPager.getCurrentItem();
			if(index == 0){
				finish();
			}else if(index == 1){
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The one item acts as "filter" on the list page and "confirm" on the filter page;
		// onOptionsItemSelected tests its id menu_1.
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if(id == R.id.menu_1){
			int index = mViewPager.getCurrentItem();
			if(index == 0){
				mViewPager.setCurrentItem(1);
			}else if(index == 1){
				// Both counters reset to 1 so responseList builds a new adapter for the filtered
				// results and later load-more requests start from page 2.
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
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request codes 123 and 12349 pair each picker with its branch in onActivityResult.
		case R.id.Shops_ll:
			Intent intent = new Intent(this,Shop_List.class);
			intent.putExtra("choseType", 2);
			startActivityForResult(intent, 123);
			break;
		case R.id.VipCode_ll:
			intent = new Intent(this,HYCard_List.class);
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 12349);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results only update Screening; the list reloads only when the filter page is
		// confirmed.
		if(requestCode == 123 && resultCode == RESULT_OK){
			ArrayList<B_ShopBean> list = (ArrayList<B_ShopBean>) data.getSerializableExtra("List");
			screening.setShops(list);
		}else if(requestCode == 12349 && resultCode == RESULT_OK){
			V_HYInfoBean bean = (V_HYInfoBean) data.getSerializableExtra("HYInfoBean");
			screening.setVipCode(bean);
		}
	}
	
	/**
	 * Builds a full-screen popup for the chosen row; touching the PopWindow view, touching
	 * outside, or pressing Menu dismisses it.
	 */
	private void showDetailMenuPopWindow(DataArr dataArr) {
		menuView = getLayoutInflater().inflate(R.layout.layout_r_query_balance_detail, null);
		menuView.findViewById(R.id.PopWindow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopWindow.dismiss();
			}
		});
		((TextView)menuView.findViewById(R.id.SHOPNAME_tv)).setText(dataArr.SHOPNAME);
		((TextView)menuView.findViewById(R.id.VIPNAME_tv)).setText(dataArr.VIPNAME);
		((TextView)menuView.findViewById(R.id.VIPCODE_tv)).setText(dataArr.VIPCODE);
		((TextView)menuView.findViewById(R.id.MOBILENO_tv)).setText(dataArr.MOBILENO);
		((TextView)menuView.findViewById(R.id.LEVELNAME_tv)).setText(dataArr.LEVELNAME);
		((TextView)menuView.findViewById(R.id.STATUS_tv)).setText(getStatus(dataArr.STATUS));
		((TextView)menuView.findViewById(R.id.INVALIDDATE_tv)).setText(dataArr.INVALIDDATE);
		((TextView)menuView.findViewById(R.id.LASTTIME_tv)).setText(dataArr.LASTTIME);
		((TextView)menuView.findViewById(R.id.INITMONEY_tv)).setText(""+dataArr.INITMONEY);
		((TextView)menuView.findViewById(R.id.MONEY_tv)).setText(""+dataArr.MONEY);
		((TextView)menuView.findViewById(R.id.GIFTMONEY_tv)).setText(""+dataArr.GIFTMONEY);
		((TextView)menuView.findViewById(R.id.INTEGRAL_tv)).setText(""+dataArr.INTEGRAL);
		((TextView)menuView.findViewById(R.id.PAYMONEY_tv)).setText(""+dataArr.PAYMONEY);
		menuPopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		menuPopWindow.setOutsideTouchable(true);//点击空白处时，隐藏掉pop窗口
		// PopupWindow relies on a background drawable for the outside-touch setting to dismiss it.
		menuPopWindow.setBackgroundDrawable(new BitmapDrawable());
		menuPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		menuPopWindow.update();
		menuPopWindow.setTouchable(true); // 设置popupwindow可点击
		menuPopWindow.setFocusable(true); // 获取焦点
		menuView.setFocusableInTouchMode(true);
		menuView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only Menu is handled while the popup shows; other keys return false and pass on.
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (menuPopWindow.isShowing())) {
					menuPopWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		menuPopWindow.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Codes 0 to 3 each have their own label, and any other value, such as 7 or -1, falls through
	 * to the default label; the list rows and the popup both use this.
	 */
	public String getStatus(int status) {
		String STATUS;
		switch (status) {
		case 0:
			STATUS = "正常";
			break;
		case 1:
			STATUS = "停用";
			break;
		case 2:
			STATUS = "挂失";
			break;
		case 3:
			STATUS = "换卡";
			break;
		default:
			STATUS = "无效";
			break;
		}
		return STATUS;
	}
	
	
	/**
	 * Gson fills these fields from the DataArr JSON by field name. The list row shows VIPNAME,
	 * VIPCODE, MONEY and STATUS, and the popup shows more of them.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		
		public int RN;
		public String SHOPNAME;
		public String VIPID;
		public String VIPCODE;//会员编码
		public String VIPNAME;//会员姓名
		public String MOBILENO;//会员手机号码
		public String SEXNAME;
		public String LEVELNAME;
		public int ADDCOUNT;
		public int PAYCOUNT;
		public double ADDMONEY;
		public double INITMONEY;
		public double MONEY;
		public double CHANGECOUNT;
		public double CHANGEMONEY;
		public double DISCOUNT = 1;
		public double GIFTMONEY;
		public double INTEGRAL;
		public String INVALIDDATE;
		public String LASTTIME; // 最后交易时间
		public int STATUS;
		public double PAYMONEY;
		
	}
	
	
	
	class MyAdapter extends BaseAdapter{
		public List<DataArr> list;
		
		public MyAdapter(List<DataArr> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list == null?0:list.size();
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
			if(data != null){
				list.add(data);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Used for pages after the first; it needs the list passed to the constructor to be
		 * non-null and modifiable.
		 */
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
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call. tv1 shows VIPNAME(VIPCODE), tv2 shows MONEY as
			// a double string such as "120.5", and tv3 shows the getStatus label.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_query_balance, null);
			DataArr data = list.get(position);
			
			
			((TextView)view.findViewById(R.id.tv1)).setText(data.VIPNAME+"("+data.VIPCODE+")");
			((TextView)view.findViewById(R.id.tv2)).setText(data.MONEY+"");
			((TextView)view.findViewById(R.id.tv3)).setText(getStatus(data.STATUS));
			
			// The item click listener reads this tag to fill the detail popup.
			view.setTag(data);
			
			return view;
		}
		
	};
	
}
