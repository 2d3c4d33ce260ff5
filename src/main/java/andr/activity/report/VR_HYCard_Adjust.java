/*
 * Lists member-card adjustment bills on a two-page ViewPager, with a list page and a Screening
 * filter page. Radio buttons on the list page switch between balance adjustments and points
 * adjustments. adjustType goes to the server together with the shop, member code, dates and page
 * number, and it also decides which value block each row shows. Paging keeps PN as the requested
 * page and CPN as the last page that parsed, so load-more asks for CPN + 1, and any filter or type
 * change restarts at page 1. Shop and member pickers return their choices through onActivityResult
 * into the Screening form.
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
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class VR_HYCard_Adjust extends BaseReportActivity{

		ViewPager mViewPager;
		MenuItem mItem1;
		Screening screening;
		ListView listView;
		MyAdapter ada;
		ListFootLoadMore lflm;
		int PN=1,CPN=1;
		/**
		 * 0 means balance adjustments and 1 means points adjustments. It is read both when a
		 * request is sent and each time a row is drawn.
		 */
		int adjustType=0;//调整类型；0余额，1积分
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_r_base_statistics);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// initView has to run before requestList, because requestList reads its filters from
			// the screening widget found there.
			initView();
			requestList();
		}

		private void initView() {
			List<View> viewList = new ArrayList<View>();
	        
			View listPage = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview1, null);
			View screeningPage = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
			
			viewList.add(listPage);
			viewList.add(screeningPage);
			
			// This activity hides the ll_top area of the shared list layout. The rd1 and rd3
			// buttons, which are relabelled below, act as its type switch.
			listPage.findViewById(R.id.ll_top).setVisibility(View.GONE);
			
			listView=(ListView)listPage.findViewById(R.id.listView);
			screening = (Screening) screeningPage.findViewById(R.id.screening);
			screening.openItems("0,5");
			mViewPager = (ViewPager) findViewById(R.id.viewPager);
	        mViewPager.setAdapter(new MPagerAdapter(viewList));
	        // The menu title follows the page: "筛选" on the list and "确定" on the filter page.
	        // mItem1 exists only after onCreateOptionsMenu.
	        mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
				
				public void onPageSelected(int index) {
					if(index==0){
						mItem1.setTitle("筛选");
					}else if(index==1){
						mItem1.setTitle("确定");
					}
				}
			}));
	        
	        lflm = new ListFootLoadMore(this,listView,new ListFootLoadMore.LoadMoreCallBack(){

				public void loadMoreDatas() {
					// Starting from CPN means a failed page is requested again on the next
					// load-more.
					PN = CPN+1;
					requestList();
				}
	        	
	        });
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
				}
	        });
			((RadioButton)listPage.findViewById(R.id.rd1)).setText("余额调整");
			((RadioButton)listPage.findViewById(R.id.rd3)).setText("积分调整");
			((RadioGroup)listPage.findViewById(R.id.rgp_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Only rd1 and rd3 change adjustType. Any other checked id keeps the current
					// type but still reloads from page 1.
					if(checkedId==R.id.rd1){
						adjustType=0;
					}else if(checkedId==R.id.rd3){
						adjustType=1;
					}
					// Rows of the old type are cleared, and resetting both counters makes the reply
					// rebuild the adapter instead of appending rows of the other type.
					if(ada!=null && ada.list!=null) ada.clearData();
					CPN=1;
					PN = 1;
					requestList();
				}
			});
			
		}	
		
		/**
		 * @Description:处理请求列表
		 */
		void requestList(){
			// Rejects a range whose BeginDate is not strictly before EndDate without sending a
			// request. A server-reported failure shows the message, clears the list for a
			// first-page request and tells the footer which page failed. A transport failure shows
			// a toast and tells the footer too.
			String ShopID=screening.getShops();
			String VipCode=screening.getVipID();
			long BeginDate=screening.getBeginDate();
			long EndDate=screening.getEndDate();
			if(BeginDate>=EndDate){
				showToast("起始日期不能超过截至日期！");
				return;
			}
			
			showProgress();
			final int reqPN=PN;
			app.mAsyncHttpServer.HYCardAdjustList(adjustType,app.loginBean.CompanyID,app.loginBean.UserID, PN, BeginDate,EndDate, ShopID, VipCode, new AsyncHandler(VR_HYCard_Adjust.this){
				public void onSuccess(String message, String content,boolean isSuccess) {
					hideProgress();
					if(reqPN!=PN)
						return;
					if (isSuccess) {
						responseList(content);
					} else {
						showToast(message);
						if(PN==1 && ada!=null)
							ada.clearData();
						lflm.dateFailure(PN);
					}
				}
				public void onFailure(HttpBean b) {
					hideProgress();
					showToast("请求失败,请重试!");
					if(reqPN==PN)
						lflm.dateFailure(PN);
				}});
		}
		
		/**
		 * @Description:处理返回的列表
		 */
		@SuppressWarnings("unchecked")
		void responseList(String content) {
			try {
				// Reads PageData, hands it to the footer for its paging state, and maps its
				// DataArr array through Gson. A parse exception is reported and leaves CPN on the
				// last page that loaded.
				JSONObject jo = new JSONObject(content).getJSONObject("PageData");
				lflm.setFooterView(jo);
				List<DataArr> list = new ArrayList<DataArr>();
				
				//附带页面信息的解析
				Type type = new TypeToken<List<DataArr>>() {}.getType();
				list = new Gson().fromJson(jo.getString("DataArr"), type);
				// Page 1 replaces the adapter and warns when the list is empty, while later pages
				// append to the current adapter.
				if (PN <= 1) {
					ada = new MyAdapter(list);
					listView.setAdapter(ada);
					if (list.size() == 0) {
						showToast("没有数据！");
					}
				}else{
					ada.addDatas(list);
				}
				
				CPN=PN;
			} catch (Exception e) {
				e.printStackTrace();
				showToast("请求失败,请重试!");
				if(PN==1 && ada!=null && ada.list!=null)
					ada.clearData();
				lflm.dateFailure(PN);
			}
		}

		/**
		 * On the filter page, back returns to the list instead of finishing. Other keys are passed
		 * on to the default handling.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {  
    			//当点击了返回键
    			int index=mViewPager.getCurrentItem();
    			if(index==0){
    				finish();
    			}else if(index==1){
    				mViewPager.setCurrentItem(0);
    			}
	        	
	        }  
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}

		public boolean onCreateOptionsMenu(Menu menu) {
			mItem1 = menu.add(Menu.NONE, R.id.menu_1, Menu.NONE, "筛选");
			mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id=item.getItemId();
			if(id==R.id.menu_1){
    			int index=mViewPager.getCurrentItem();//获取当前的viewPager
    			if(index==0){
    				mViewPager.setCurrentItem(1);
    			}else if(index==1){
    				// Confirming the filter restarts paging at 1 and then flips back to the list
    				// page to show the new result.
    				CPN=1;
    				PN = 1;
    				requestList();
    				mViewPager.setCurrentItem(0);
    			}
    			
        	}
			else if(id==android.R.id.home){
    			int index=mViewPager.getCurrentItem();//获取当前的viewPager
    			if(index==0){
    				finish();
    			}else if(index==1){
    				mViewPager.setCurrentItem(0);
    			}
        	}
			return super.onOptionsItemSelected(item);
		}

		/**
		 * The shop picker is started with choseType 2 and its answer is read back as a list under
		 * "List". The member picker uses code 12349 and answers with one HYInfoBean.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Shops_ll: {
				Intent intent=new Intent(VR_HYCard_Adjust.this,Shop_List.class);
				intent.putExtra("choseType", 2);
				startActivityForResult(intent, 123);
			}
				break;
			case R.id.VipCode_ll: {
				Intent intent = new Intent(VR_HYCard_Adjust.this, HYCard_List.class);
				intent.putExtra("choseType", 1);
				startActivityForResult(intent, 12349);
			}
				break;
			default:
				break;
			}
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only RESULT_OK results are applied, so cancelling a picker keeps the current filter.
			if(requestCode==123&&resultCode==RESULT_OK){
				ArrayList<B_ShopBean> list=(ArrayList<B_ShopBean>)data.getSerializableExtra("List");
				screening.setShops(list);
			}else if(requestCode==12349&&resultCode==RESULT_OK){
				V_HYInfoBean bean=(V_HYInfoBean)data.getSerializableExtra("HYInfoBean");
				screening.setVipID(bean);
			}
		}
		
		/**
		 * Holds both the money fields and the points fields of a bill. Gson fills them by matching
		 * names to JSON keys, and getView shows only the pair selected by adjustType.
		 */
		public class DataArr implements Serializable{
			public static final long serialVersionUID = 1L;	
		/***************************以下是json信息*******************************/
			public String BILLID,BILLNO,BILLDATE,SHOPNAME,USERNAME,WRITETIME;
			public String VIPID,VIPCODE,VIPNAME,SEXNAME,LEVELNAME,REMARK;
			public double OLDMONEY,MONEY,OLDINTEGRAL,INTEGRAL;
			public int RN;
		/***************************以上是json信息*******************************/
		}
		
		/**
		 * Wraps the list that Gson returned. addDatas and clearData change it in place and refresh
		 * the ListView.
		 */
		class MyAdapter extends BaseAdapter{
			
			public List<DataArr> list;
			
			public MyAdapter(List<DataArr> list){
				this.list=list;
			}

			public int getCount() {
				return list==null?0:list.size();
			}

			public Object getItem(int position) {
				return list.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			/**添加项目*/
			public void addItem(DataArr data){
				if(data!=null){
					list.add(data);
					notifyDataSetChanged();
				}
			}

			/**添加项目*/
			public void addDatas(List<DataArr> ls){
				if(ls!=null){
					list.addAll(ls);
					notifyDataSetChanged();
				}
			}

			/**移除项目*/
			public void removeItem(int ID){
				if(ID!=-1){
					list.remove(ID);
					notifyDataSetChanged();
				}
			}

			/**改变数据源*/
			public void setData(List<DataArr> ls){
				if(ls!=null){
					list.clear();
					list.addAll(ls);
					notifyDataSetChanged();
				}
			}

			/**清空数据源*/
			public void clearData(){
				if (list != null) list.clear();
				notifyDataSetChanged();
			}

			/**返回view*/
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates a new row for each call. The top lines show shop, bill date, member
				// name with code in brackets, and level. The row's DataArr is kept as its tag.
				final LinearLayout view=(LinearLayout)getLayoutInflater()
						.inflate(R.layout.list_item_r_hycard_adjust, null);
				DataArr da=list.get(position);
				((TextView)view.findViewById(R.id.tv1)).setText(da.SHOPNAME);
				((TextView)view.findViewById(R.id.tv2)).setText(da.BILLDATE);
				((TextView)view.findViewById(R.id.tv3)).setText(da.VIPNAME+"("+da.VIPCODE+")");
				((TextView)view.findViewById(R.id.tv4)).setText(da.LEVELNAME);
				// adjustType 0 shows the balance block and hides the points block. For example,
				// OLDMONEY 100 and MONEY 80 appear as "100.0" and "80.0". Otherwise OLDINTEGRAL
				// and INTEGRAL fill the points block.
				if(adjustType==0){
					view.findViewById(R.id.ll_blance).setVisibility(View.VISIBLE);
					view.findViewById(R.id.ll_integral).setVisibility(View.GONE);
					((TextView)view.findViewById(R.id.tv5)).setText(da.OLDMONEY+"");
					((TextView)view.findViewById(R.id.tv6)).setText(da.MONEY+"");
				}else{
					view.findViewById(R.id.ll_blance).setVisibility(View.GONE);
					view.findViewById(R.id.ll_integral).setVisibility(View.VISIBLE);
					((TextView)view.findViewById(R.id.tv7)).setText(da.OLDINTEGRAL+"");
					((TextView)view.findViewById(R.id.tv8)).setText(da.INTEGRAL+"");
				}
				view.setTag(da);
				return view;
			}
		}
	}
