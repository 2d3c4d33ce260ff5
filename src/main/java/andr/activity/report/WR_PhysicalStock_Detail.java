/*
 * Shows one paged list of rows fetched with actionType fixed at 1, using shop, goods and date
 * filters taken from the launching Intent rather than from an on-screen form. onCreate reads the
 * extras, builds the list and its load-more footer, then requests page 1, and each reply is parsed
 * by responsePhysicalStock into MyAdapter. PN is the page requested and CPN the last page parsed;
 * the footer callback asks for CPN+1. Back and the home button both close the activity.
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

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WR_PhysicalStock_Detail extends BaseReportActivity{
	
	String Shops,Goods;
	long BeginDate,EndDate;
	/**
	 * actionType stays 1 for the whole activity. CPN moves to PN only after a parse, so the next
	 * load-more asks for a failed page again.
	 */
	int PN=1,CPN=0,actionType = 1;
	ListView listView;
	ListFootLoadMore lflm;
	MyAdapter ada;
	@Override
	public void onClick(View v) {
	}
	MenuItem mItem1;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_physical_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initConditions();
		initView();
		requestPhysicalStock();
	}
	private void initConditions(){
		// Shops and Goods are null when the extras are absent and are passed to the request
		// unchanged.
		Shops = getIntent().getStringExtra("Shops");
		Goods = getIntent().getStringExtra("Goods");
		// Missing date extras default to 0. Unlike WR_PhysicalStock, no begin/end check is made
		// before the request.
		BeginDate = getIntent().getLongExtra("BeginDate", 0);
		EndDate = getIntent().getLongExtra("EndDate", 0);
	}
	private void initView(){
		listView = (ListView)findViewById(R.id.listView);
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN+1;
				requestPhysicalStock();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}
	/**
	 * 盘点单据
	 */
	void requestPhysicalStock(){
		showProgress();
		app.mAsyncHttpServer.getPhysicalStock(actionType,app.loginBean.CompanyID, app.loginBean.UserID, BeginDate, EndDate, PN, Shops, Goods,1, new AsyncHandler(this){
			@Override
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					responsePhysicalStock(content);
				}else{
					showToast(message);
					// A failed first page empties the list. Later failures keep the loaded rows
					// and only pass PN to the footer.
					if(PN == 1 && ada !=null){
						ada.clearData();
					}
					lflm.dateFailure(PN);
				}
			}
			@Override
			public void onFailure(HttpBean bean) {
				hideProgress();
				showToast("请求失败,请重试!");
				lflm.showMoreView(false);
			}
		});
	}
	/**
	 * Reads DataArr from PageData as a JSON string after handing PageData to the footer. Page 1 or
	 * lower builds a new adapter and later pages append. Any parse error is printed and leaves CPN
	 * unchanged.
	 */
	void responsePhysicalStock(String content){
		try {
			JSONObject mineJson = new JSONObject(content);
			JSONObject jo = mineJson.getJSONObject("PageData");
			
			lflm.setFooterView(jo);
				
			List<DataArr> list = new ArrayList<DataArr>();
			Type listType = new TypeToken<List<DataArr>>(){}.getType();
			Gson gson = new Gson();
			list = gson.fromJson(jo.getString("DataArr"), listType);			
			if(PN<=1){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() == 0)
					showToast("没有数据！");
			}else{
				ada.addDatas(list);
			}
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Back always closes the activity. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Gson maps JSON keys onto these field names exactly, matching case.
	 */
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;
		public int RN;
		public String BILLID="",BILLNO="",BILLDATE="";//单据标识、单号
		public String SHOPNAME="",GOODSCODE="",GOODSNAME="";//仓库名称、商品编码、名称
		public String TYPENAME ="",UNITNAME="";//规格、单位
		public double OLDQTY,NEWQTY,DIFFQTY;//账面数量、盘点数量、盘盈数量
		public String REMARK;//备注
		public double COSTPRICE,MONEY;//单价、金额
	}
	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;
		public MyAdapter(List<DataArr> list) {this.list = list;}

		@Override
		public int getCount() {return list == null ? 0 : list.size();}
		@Override
		public Object getItem(int position) {return list.get(position);}
		@Override
		public long getItemId(int position) {return position;}
		
		public void addItem(DataArr data) {
			if (data != null) {
				this.list.add(data);notifyDataSetChanged();
			}
		}
		public void addDatas(List<DataArr> ls) {
			if(ls != null){this.list.addAll(ls);notifyDataSetChanged();}
		}

		public void removeItem(int position) {
			if (position != -1) {this.list.remove(position);notifyDataSetChanged();}
		}
		public void setData(List<DataArr> ls) {
			if(ls != null){this.list.clear();this.list.addAll(ls);notifyDataSetChanged();}
		}
		public void clearData() {if (this.list != null) this.list.clear();notifyDataSetChanged();}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the same row layout as WR_PhysicalStock's detail list, but tv_date is not set
			// here, and quantities show as doubles such as "5.0".
			View layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_physical_stock_detail, null);
			DataArr data = list.get(position);

			((TextView) layout.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) layout.findViewById(R.id.tv2)).setText(data.GOODSNAME);
			((TextView) layout.findViewById(R.id.tv3)).setText(data.OLDQTY+"");
			((TextView) layout.findViewById(R.id.tv4)).setText(data.NEWQTY + "");
			((TextView) layout.findViewById(R.id.tv5)).setText(data.DIFFQTY + "");
			
			layout.setTag(data);
			return layout;
		}
	}
}
