/*
 * Shows order-detail rows fetched from the server one page at a time, and adds further pages when
 * the list footer asks for them. onCreate reads the filter extras, builds the list and its footer,
 * then requests page 1. requestList sends the page number PN. On success, responseList parses
 * PageData, replaces or extends the adapter, and copies PN into CPN. PN is the page being
 * requested and CPN the last page that loaded, so a failed page leaves CPN unchanged and the next
 * footer request asks for the same page again.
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VR_HyOrdersDetail extends BaseReportActivity {

	MenuItem mItem1;
	ListView listView;
	String ShopID,VipID,GoodsTypeID,GoodsID;
	long BeginDate, EndDate;
	MyAdapter ada;
	int PN = 1, CPN = 0;
	ListFootLoadMore lflm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics_listview3);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		initConditions();
		initView();
		
		requestList();
		
	}
	
	private void initConditions(){
		ShopID = getIntent().getStringExtra("ShopID");
		VipID = getIntent().getStringExtra("VipID");
		GoodsTypeID = getIntent().getStringExtra("GoodsTypeID");
		// Missing type and goods extras become empty strings, while ShopID and VipID stay null
		// when absent and both dates default to 0.
		GoodsTypeID = GoodsTypeID == null?"":GoodsTypeID;
		GoodsID = getIntent().getStringExtra("GoodsID");
		GoodsID  = GoodsID == null ? "":GoodsID;
		
		BeginDate = getIntent().getLongExtra("BeginDate", 0);
		EndDate = getIntent().getLongExtra("EndDate", 0);
	}
	
	private void initView(){
		listView = (ListView) findViewById(R.id.listView);
		lflm = new ListFootLoadMore(this, listView,new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Example: once page 2 has loaded, CPN is 2 and this asks for page 3; if page 3
				// fails, CPN stays 2 and the next scroll asks for 3 again.
				PN = CPN + 1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
			}
		});
		
	}

	void requestList(){
		String billid;
		billid = getIntent().getStringExtra("BillID");
		
		showProgress();
		app.mAsyncHttpServer.getHyYyOrderDetail(app.loginBean.CompanyID, app.loginBean.UserID, billid, PN,
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if(isSuccess){
							responseList(content);
						}else{
							showToast(message);
							// Only a failed first page empties the list; a failed later page keeps
							// the rows already shown and passes PN to the footer.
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
						// Transport failures hide the progress, show a toast and show the more
						// link again to retry; no paging field changes.
						hideProgress();
						showToast("请求失败,请重试!");
						lflm.showMoreView(false);
					}
				});
	}
	
	void responseList(String content){
		try {
			// Expects a PageData object whose DataArr value Gson can read as a list; the footer
			// takes its paging state from the same object.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			
			List<DataArr> list = new ArrayList<>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);

			// Page 1 wraps the parsed list in a new adapter, dropping earlier rows; later pages
			// are appended.
			if(PN <= 1){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() == 0){
					showToast("没有数据！");
				}
			}else{
				ada.addDatas(list);
			}
			// Reached only when parsing succeeds; any exception is caught below and leaves CPN at
			// the previous page.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN == 1 && ada != null && ada.list != null){
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if(id == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Gson fills these fields by matching JSON keys to field names.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		
		public String TYPENAME;
		public String NAME = "";
		public String CODE = "";
		public double PAYPRICE;
		public float PRICE;
		public float count;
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

		/**
		 * The mutators but clearData assume a non-null list, even though getCount tolerates null.
		 */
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
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position without reusing convertView; NAME "Tea"
			// with CODE "A01" shows as "Tea(A01)".
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_order_detail, null);
			DataArr data = list.get(position);
			
			
			((TextView)view.findViewById(R.id.GOODSNAME_tv)).setText(data.NAME+"("+data.CODE+")");
			((TextView)view.findViewById(R.id.TYPENAME_tv)).setText(data.TYPENAME);
			((TextView)view.findViewById(R.id.PRICE_tv)).setText(""+data.PRICE);
			((TextView)view.findViewById(R.id.PAYPRICE_tv)).setText(""+data.PAYPRICE);
			((TextView)view.findViewById(R.id.QTY_tv)).setText(""+data.count);

			// The row keeps its DataArr as its tag, so a click handler can read the item from the
			// view alone.
			view.setTag(data);
			
			return view;
		}
		
	};
}
