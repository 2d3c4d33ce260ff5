/*
 * Lists individual card-change records for the shops and date range passed in by the summary
 * screen, using the same server call as that screen but with report type 1. initConditions reads
 * the extras before the first request. Each response either replaces the adapter on page 1 or
 * appends the later pages that scrolling to the end asks for. Rows are display only, and both back
 * and the home button simply close the screen.
 */
package andr.activity.report;

import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;

import android.os.Bundle;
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
 * 功    能：会员报表——》换卡详细页面
 */
public class VR_HYCard_Up_Detail extends BaseReportActivity {
	ListView listView;
	MyAdapter ada;
	
	ListFootLoadMore lflm;
	int PN = 1;// 页数
	/**
	 * PN is the page being requested and CPN the last page shown. CPN only moves after a page
	 * parses, so a failed load-more retries the same page number, page 1 included.
	 */
	int CPN = 0;
	/**
	 * Sent with every request to select the detail rows; the summary screen uses 0 with the same
	 * call.
	 */
	int Type = 1;
	
	MenuItem mItem1;//右上角标题
	
	String Shops;
	/**
	 * Taken from the launching intent, and a missing date falls back to 0.
	 */
	long BeginDate,EndDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics_listview3);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置向上图标是否显示
		
		// Must come before requestList, which sends these fields unchanged.
		initConditions();
		initView();
		requestList();
	}
	
	private void initConditions(){
		Shops = getIntent().getStringExtra("Shops");
		BeginDate = getIntent().getLongExtra("BeginDate", 0);
		EndDate = getIntent().getLongExtra("EndDate", 0);
	}
	
	private void initView(){
		
		listView = (ListView) findViewById(R.id.listView);
	
		//listView 滚动到底部事件
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Builds on CPN rather than PN, so a failed page is requested again instead of
				// skipped.
				PN = CPN +1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int p, long id) {
			}
		});
	}
	
	/**
	 * 请求换卡详情-列表
	 */
	void requestList(){
		
		showProgress();
		// Unlike the summary screen, no begin/end check is made here; the range arrives already
		// split from one row's date.
		app.mAsyncHttpServer.HYCardUpList(Type, app.loginBean.CompanyID, app.loginBean.UserID,
				Shops,PN,BeginDate,EndDate,new AsyncHandler(this) {

					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if(isSuccess){
							responseList(content);
						}else{
							showToast(message);
							// On a first-page error, any rows already shown are dropped;
							// later-page errors keep the loaded rows and only update the footer.
							if(PN ==1 && ada != null)
								ada.clearData();
							lflm.dateFailure(PN);
						}
					}
					
					// Transport failures hide the progress and show a toast, leaving the list
					// untouched; a failed later page is passed to the footer.
					@Override
					public void onFailure(HttpBean httpBean) {
						hideProgress();
						showToast("请求失败,请重试!");
						lflm.showMoreView(false);
					}
				});
	}
	
	/**
	 * 换卡详情——列表数据
	 * @param content
	 */
	void responseList(String content){
		try {
			// Uses the same envelope as the summary list: PageData holds the footer state and a
			// DataArr array. Parse errors are reported and leave CPN unchanged.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<DataArr> list = new ArrayList<DataArr>();
			java.lang.reflect.Type type = new TypeToken<List<DataArr>>(){}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// Page 1 builds a new adapter; later pages append to the rows already held.
			if(PN <=1){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() ==0){
					showToast("没有数据！");
				}
			}else
				ada.addDatas(list);
			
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
			// Inflates a fresh row on every call without reusing the recycled view, and the tag
			// keeps the row data.
			LinearLayout itemView = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_hycard_up_detail, null);
			DataArr data = list.get(position);
			
			((TextView)itemView.findViewById(R.id.tv1)).setText(data.BILLNO);//单号
			((TextView)itemView.findViewById(R.id.tv2)).setText(data.BILLDATE);//日期
			((TextView)itemView.findViewById(R.id.tv3)).setText(data.SHOPNAME);//门店名称
			((TextView)itemView.findViewById(R.id.tv4)).setText(data.VIPNAME);//会员名称
			((TextView)itemView.findViewById(R.id.tv5)).setText(data.LEVELNAME);//会员等级
			((TextView)itemView.findViewById(R.id.tv6)).setText(data.MOBILENO);//手机号码
			
			((TextView)itemView.findViewById(R.id.tv7)).setText(data.OLDCODE); //原卡号
			((TextView)itemView.findViewById(R.id.tv8)).setText(data.NEWCODE); //新卡号
			itemView.setTag(data);
			return itemView;
		}	
	}
	
	/**
	 * 返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
				finish();
				return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items of its own, so the toolbar shows only the home button enabled in onCreate.
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id== android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	
	
	/**
	 * 换卡详情-列表数据
	 *
	 */
	public class DataArr implements java.io.Serializable{
		public static final long serialVersionUID = 1L;
		
		public int RN;//行号
		public String BILLNO	;//单号
		public String BILLDATE	;//日期
		public String SHOPNAME	;//门店名称
		public String VIPNAME	;//会员名称
		public String LEVELNAME	;//会员等级
		public String MOBILENO	;//手机号码
		public String OLDCODE	;//原卡号
		public String NEWCODE	;//新卡号
		/**
		 * SEX and LEVELTYPENAME are filled by Gson from same-named keys but are not shown in the
		 * row.
		 */
		public String SEX	;//性别

		public String LEVELTYPENAME;
	}
	
}
