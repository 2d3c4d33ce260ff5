/*
 * Shows a paged list of members' points from the server, with a ViewPager whose page 0 is the list
 * and page 1 is a filter (screening) form. onCreate builds both pages and then asks for page 1.
 * requestList sends the chosen shops and member code with page number PN, and responseList parses
 * PageData.DataArr with Gson. The first page replaces the adapter and later pages are appended.
 * The single menu item opens the filter page, or on the filter page applies the filter and reloads
 * from page 1. Tapping a row opens a full-screen popup with that member's details.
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

import android.annotation.SuppressLint;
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

public class VR_QueryIntegral extends BaseReportActivity {
/**
 * PN is the page being requested and CPN is the last page that loaded. Load-more asks for CPN+1,
 * so a page that fails is asked for again rather than skipped: if page 3 fails, CPN stays 2 and
 * the next load-more requests 3 again.
 */
int PN=1,CPN=1;
ListFootLoadMore lflm;
MyAdapter ada;
/**
 * Assigned in onCreateOptionsMenu; the page listener and onOptionsItemSelected relabel it, so they
 * rely on the menu having been created first.
 */
MenuItem mItem1;
ViewPager mViewPager;
ListView listView;
Screening screening;
View menuView;
PopupWindow menuPopWindow;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_r_base_statistics);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	// initView must run before requestList, because requestList reads its filters from the
	// screening view that initView creates.
	initView();
	requestList();
	
}

private void initView(){
	List<View> viewList=new ArrayList<View>();
	View listLayout=getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
	View screeningLayout=getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
	viewList.add(listLayout);
	viewList.add(screeningLayout);
	listView=(ListView) listLayout.findViewById(R.id.listView);
	screening=(Screening) screeningLayout.findViewById(R.id.screening);
	// The date view is hidden because the request carries no dates, only the shops and the member
	// code read from this widget.
	screening.hideDateView();
	screening.openItems("0,5");
	mViewPager=(ViewPager) findViewById(R.id.viewPager);
	mViewPager.setAdapter(new MPagerAdapter(viewList));
	mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
		@Override
		public void onPageSelected(int position) {
			// The menu item's label follows the page, so the same item means "filter" on the list
			// page and "confirm" on the filter page.
			if(position==0){//显示列表
				mItem1.setTitle("筛选");
			}else if(position==1){//显示筛选
				mItem1.setTitle("确定");
			}
		}}));
			
	lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
		@Override
		public void loadMoreDatas() {
			// Takes the page after the last one that loaded; PN is moved to CPN only after a
			// response parses.
			PN=CPN+1;requestList();
	}});
	
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> p, View view, int pos,long arg3) {
			// getView stores each row's DataArr as the row view's tag, which is how a click gets
			// back its record.
			DataArr dArr=(DataArr) view.getTag();
			showDetailMenuPopWindow(dArr);
		}
	});
}


/** 请求数据 */
void requestList() {
	String Shops=screening.getShops();
	String VipCode=screening.getVipCode();
	// Member name and mobile number are always sent as empty strings; only shops and member code
	// come from the filter.
	String vipname="";
	String mobileno="";
	showProgress();
	final int reqPN=PN;
	app.mAsyncHttpServer.IntegralList(app.loginBean.CompanyID,app.loginBean.UserID,Shops,PN,VipCode,vipname,mobileno, new AsyncHandler(this) {
		@Override
		public void onSuccess(String message, String content, boolean success) {
			hideProgress();
			if(reqPN!=PN) return;
			if (success) {
				responseList(content);
			} else {
				showToast(message);
				// When a fresh first-page request fails, old rows from an earlier filter are
				// cleared, and the footer is told which page failed.
				if(PN==1){
					if(ada!=null)
						ada.clearData();
				}
				lflm.dateFailure(PN);
			}
		}

		@Override
		public void onFailure(HttpBean b) {
			hideProgress();
			if(reqPN!=PN) return;
			showToast("请求失败,请重试!");
			if(PN==1){
				if(ada!=null)
					ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	});
}

/** 请求数据成功后对数据的处理 */
void responseList(String content) {
	try {
		JSONObject jContent = new JSONObject(content);
		JSONObject jo = jContent.getJSONObject("PageData");
		// The footer's load-more state is set from the PageData object before its rows are parsed.
		lflm.setFooterView(jo);
		/* 解析数据并且填充 */
		List<DataArr> list = new ArrayList<DataArr>();
		Type type = new TypeToken<List<DataArr>>() {}.getType();
		String DataArr = jo.getString("DataArr");
		list = new Gson().fromJson(DataArr, type);
		// Page 1 (or less) builds a new adapter over the parsed list; later pages append to the
		// existing adapter.
		if (PN <= 1) {
			ada = new MyAdapter(list);
			listView.setAdapter(ada);
			if (list.size() == 0) {
				showToast("没有数据！");
			}
		} else {
			ada.addDatas(list);
		}
		// CPN moves only after a full parse; if parsing throws, the failure is reported and CPN
		// stays put, so the next load-more asks for the same page again.
		CPN = PN;
	} catch (Exception e) {
		e.printStackTrace();
		showToast("请求失败,请重试!");
		if(PN==1 && ada!=null && ada.list!=null) ada.clearData();
		lflm.dateFailure(PN);
	}
}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the filter page returns to the list instead of closing the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			int item=mViewPager.getCurrentItem();
			if(item==0){
				finish();
			}else if(item==1){
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1=menu.add(Menu.NONE, R.id.menu_1, 0,"筛选");
		// 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the item in the action bar.
		mItem1.setShowAsAction(2);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id==R.id.menu_1){//筛选or确定
			int index=mViewPager.getCurrentItem();
			if(index==0){
				mViewPager.setCurrentItem(1);
			}else if(index==1){
				// Setting both counters to 1 makes the response replace the adapter rather than
				// append, so rows from the old filter are dropped.
				CPN=PN=1;requestList();
				mViewPager.setCurrentItem(0);
			}
		}else if (id == android.R.id.home) {
			int index=mViewPager.getCurrentItem();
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
		// Request codes 123 and 12349 are paired with the matching branches in onActivityResult.
		switch (v.getId()) {
		case R.id.Shops_ll:
			Intent i_shop=new Intent(this, Shop_List.class);
			i_shop.putExtra("choseType", 2);
			startActivityForResult(i_shop, 123);
			break;
		case R.id.VipCode_ll:
			Intent i_hy=new Intent(this, HYCard_List.class);
			i_hy.putExtra("choseType", 1);
			startActivityForResult(i_hy, 12349);
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picked shops or a picked member are only stored in the screening widget; they take
		// effect when the user confirms the filter.
		if(requestCode==123&&resultCode==RESULT_OK){
			ArrayList<B_ShopBean> list=(ArrayList<B_ShopBean>) data.getSerializableExtra("List");
			screening.setShops(list);
		}else if(requestCode==12349&&resultCode==RESULT_OK){
			V_HYInfoBean b=(V_HYInfoBean) data.getSerializableExtra("HYInfoBean");
			screening.setVipCode(b);
		}
	}
	
	private void showDetailMenuPopWindow(DataArr dataArr){
		// A new popup view is inflated on every tap; a click on its PopWindow root closes it.
		menuView=getLayoutInflater().inflate(R.layout.layout_r_query_integral_detail, null);
		menuView.findViewById(R.id.PopWindow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopWindow.dismiss();
			}
		});
		((TextView) menuView.findViewById(R.id.SHOPNAME_tv)).setText(dataArr.SHOPNAME);
		((TextView) menuView.findViewById(R.id.VIPNAME_tv)).setText(dataArr.VIPNAME);
		((TextView) menuView.findViewById(R.id.VIPCODE_tv)).setText(dataArr.VIPCODE);
		((TextView) menuView.findViewById(R.id.MOBILENO_tv)).setText(dataArr.MOBILENO);
		((TextView) menuView.findViewById(R.id.LEVELNAME_tv)).setText(dataArr.LEVELNAME);
		((TextView) menuView.findViewById(R.id.STATUS_tv)).setText(getStatus(dataArr.STATUS));
		((TextView) menuView.findViewById(R.id.LASTTIME_tv)).setText(dataArr.LASTTIME);
		((TextView) menuView.findViewById(R.id.PAYCOUNT_tv)).setText(dataArr.PAYCOUNT+"");
		((TextView) menuView.findViewById(R.id.GETINTEGRAL_tv)).setText(dataArr.GETINTEGRAL+"");
		((TextView) menuView.findViewById(R.id.EXCHANGECOUNT_tv)).setText(dataArr.EXCHANGECOUNT+"");
		((TextView) menuView.findViewById(R.id.EXCHANGEINTEGRAL_tv)).setText(dataArr.EXCHANGEINTEGRAL+"");
		((TextView) menuView.findViewById(R.id.CHANGEINTEGRAL_tv)).setText(dataArr.CHANGEINTEGRAL+"");
		((TextView) menuView.findViewById(R.id.INTEGRAL_tv)).setText(dataArr.INTEGRAL+"");
		
		menuPopWindow = new PopupWindow(
				menuView, 
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		menuPopWindow.setOutsideTouchable(true);
		// A background drawable is set along with outside-touchable; on older platform versions a
		// PopupWindow only answers outside touches and the back key when it has one.
		menuPopWindow.setBackgroundDrawable(new BitmapDrawable());
		menuPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		menuPopWindow.update();
		menuPopWindow.setTouchable(true);
		menuPopWindow.setFocusable(true);
		menuView.setFocusableInTouchMode(true);
		// The menu key also closes the popup while it is showing; other keys are left unhandled.
		menuView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isHandled=false;
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& menuPopWindow.isShowing()) {
					menuPopWindow.dismiss();
					isHandled=true;
				}
				return isHandled;
			}
		});
		menuPopWindow.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Gson fills the public fields by matching the JSON keys in DataArr to these upper-case names.
	 * DISCOUNT starts at 1 when the key is absent.
	 */
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;
		/**店名*/
		public String SHOPNAME;
		/**会员ID*/
		public String VIPID;
		
		/**会员卡号*/
		public String VIPCODE;
		/**会员名*/
		public String VIPNAME;
		/**手机*/
		public String MOBILENO;
		/**性别*/
		public String SEXNAME;
		/**状态 (0=正常,1=停用,2=挂失,3=换卡)*/
		public int STATUS;
		/**折扣*/
		public double DISCOUNT=1;
		/**等级名*/
		public String LEVELNAME;
		/**期初积分*/
		public double INITINTEGRAL;
		/**期初积分 有效期 */
		public String INVALIDDATE;
		/**最近消费时间*/
		public String LASTTIME;
		/**支付次数*/
		public int PAYCOUNT;
		/**获得积分*/
		public double GETINTEGRAL;
		/**兑换次数*/
		public int EXCHANGECOUNT;
		/**兑换积分*/
		public double EXCHANGEINTEGRAL;
		/**调整积分*/
		public double CHANGEINTEGRAL;
		/**现有积分*/
		public double INTEGRAL;
		/**记录数*/
		public int RN;
	}
	/**
	 * Status codes 0–3 map to normal, disabled, reported lost and card replaced; any other value
	 * shows as invalid.
	 */
	public String getStatus(int STATUS){
		String sta0="正常",sta1="停用",sta2="挂失",sta3="换卡",sta4="无效";
		String str="";
		switch (STATUS) {
		case 0:
			str=sta0;
			break;
		case 1:
			str=sta1;
			break;
		case 2:
			str=sta2;
			break;
		case 3:
			str=sta3;
			break;
		default:
			str=sta4;
			break;
		}
		return str;
	}
		
	/**
	 * Holds the rows parsed from the server. addDatas appends a later page to the same list, and
	 * clearData empties it after a failed first-page request.
	 */
	class MyAdapter extends BaseAdapter{
		public List<DataArr> list;
		public MyAdapter(List<DataArr> list){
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
	    @SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused. The row's tag is
			// set to its DataArr for the click handler.
			LinearLayout lin=(LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_query_integral, null);
			DataArr data=list.get(position);
			((TextView) lin.findViewById(R.id.tv1)).setText(data.VIPNAME+"("+data.VIPCODE+")");
			((TextView) lin.findViewById(R.id.tv2)).setText(data.INTEGRAL+"");
			((TextView) lin.findViewById(R.id.tv3)).setText(getStatus(data.STATUS));
			lin.setTag(data);
			return lin;
		}
	}

}
