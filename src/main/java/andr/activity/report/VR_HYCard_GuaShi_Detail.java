/*
 * Lists the individual records for one summary row. It reads the date range and shop string once
 * from the launching Intent, then pages through HYCardGuaShiList with Type 1. Paging uses the same
 * PN/CPN scheme as the summary screen: load-more asks for CPN + 1, and CPN advances only after a
 * page parses. The conditions stay fixed for the screen's lifetime because there is no filter
 * page.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 会员挂失list
 */
public class VR_HYCard_GuaShi_Detail extends BaseReportActivity {
	
	/**
	 * 请求下一页参数
	 */
	int PN = 1;
	/**
	 * 记录本次请求的PN值
	 */
	int CPN = 0;
	
	/**
	 * Sent as the first argument of HYCardGuaShiList; the summary screen sends 0 in the same call.
	 */
	int Type = 1;
	
	/**
	 * These come from Intent extras and default to 0 when absent; no begin-before-end check is
	 * done here.
	 */
	long BeginDate;
	long EndDate;
	String Shops;
	
	/**
	 * 列表
	 */
	ListView listView;
	/**
	 * 自定义加列表加载更多
	 */
	ListFootLoadMore lflm;
	/**
	 * 该页面适配器
	 */
	MyAdapter ada;
	
	MenuItem mItem1;
	
	/**
	 * 数据集
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		/**
		 * Gson fills these by JSON key name; LEVELTYPENAME, SEX and RN are parsed but never
		 * displayed.
		 */
		public String BILLDATE;
		public String BILLNO;
		public String SHOPNAME;
		public String VIPNAME;
		public String VIPCODE;
		public String LEVELTYPENAME;
		public String LEVELNAME;
		public String MOBILENO;
		public int RN;
		public String SEX;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics_listview3);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Must run before requestList, which sends these fields unchanged on every page.
		initConditions();
		initView();
		requestList();
	}
	
	private void initConditions() {
		Shops = getIntent().getStringExtra("Shops");
		BeginDate = getIntent().getLongExtra("BeginDate",0);
		EndDate =  getIntent().getLongExtra("EndDate",0);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);

		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Asks for the page after the last one that loaded, so a failed page is requested
				// again rather than skipped.
				PN = CPN + 1;
				requestList();
			}
		});
		
		// Row taps do nothing on this screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
		});
	}
	
	/**
	 * 获得列表数据
	 */
	void requestList() {
		showProgress();
		app.mAsyncHttpServer.HYCardGuaShiList(Type, app.loginBean.CompanyID, app.loginBean.UserID, BeginDate, EndDate, Shops, PN, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if( isSuccess ) {
					responseList(content);
				}else{
					showToast(message);
					// A server-reported failure on page 1 empties the old rows; later pages keep
					// what is shown.
					if( PN == 1 && ada != null ) {
						ada.clearData();
					}
					lflm.dateFailure(PN);
				}
			}
			@Override
			public void onFailure(HttpBean bean) {
				// List and CPN are left unchanged, so the next load-more retries the same page.
				hideProgress();
				showToast("请求失败,请重试!");
				lflm.showMoreView(false);
			}
		});
	}
	
	void responseList( String content ) {
		try {
			JSONObject jo = new JSONObject(content);
			JSONObject pagedata = jo.getJSONObject("PageData");
			lflm.setFooterView(pagedata);
			List<DataArr> list = new ArrayList<VR_HYCard_GuaShi_Detail.DataArr>();
			java.lang.reflect.Type type = new TypeToken<List<DataArr>>() {}.getType();
			String json = pagedata.getString("DataArr");
			list = new Gson().fromJson(json, type);
			// Page 1 replaces the adapter and its rows; later pages append.
			if( PN <= 1 ) {
				ada = new MyAdapter( list );
				listView.setAdapter(ada);	
				if( list.size() == 0 ) {
					showToast("没有数据！");
				}
			}else{
				ada.addDatas(list);
			}
			// Reached only when parsing succeeded, so CPN always names the last page actually
			// shown.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if( PN == 1 && ada != null && ada.list != null ) {
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back is consumed and closes the screen; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( item.getItemId() == android.R.id.home ) { // 点击系统图标回退
			finish();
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
			// A new row is inflated on each call instead of reusing convertView; seven fields are
			// bound, from BILLNO through MOBILENO.
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_hycard_guashi_detail, null);
			
			DataArr dataArr = this.list.get(position);
			((TextView)layout.findViewById(R.id.tv1)).setText(dataArr.BILLNO);
			((TextView)layout.findViewById(R.id.tv2)).setText(dataArr.BILLDATE);
			((TextView)layout.findViewById(R.id.tv3)).setText(dataArr.SHOPNAME);
			
			((TextView)layout.findViewById(R.id.tv4)).setText(dataArr.VIPNAME);
			((TextView)layout.findViewById(R.id.tv5)).setText(dataArr.VIPCODE);
			((TextView)layout.findViewById(R.id.tv6)).setText(dataArr.LEVELNAME);
			((TextView)layout.findViewById(R.id.tv7)).setText(dataArr.MOBILENO);
			
			layout.setTag(dataArr);
			return layout;
		}

	}

	@Override
	public void onClick(View v) {
	}
	
}
