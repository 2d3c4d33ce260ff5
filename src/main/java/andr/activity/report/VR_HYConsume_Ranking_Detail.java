/*
 * Lists, page by page, the purchase lines of one member for the shop, goods and date range passed
 * in by VR_HYConsume_Ranking. initConditions copies the extras into fields, and requestList sends
 * them with page number PN. responseList builds the adapter on page 1 and appends on later pages,
 * moving CPN to the last page applied. Load-more asks for CPN+1. Back and Up both close the
 * screen.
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

public class VR_HYConsume_Ranking_Detail extends BaseReportActivity{
	
	ListView listView;
	
	ListFootLoadMore lflm;
	MyAdapter ada;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_r_base_statistics_listview3);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The order matters: the fields must be filled before requestList sends them, and initView
		// must create listView and lflm before the response arrives.
		initConditions();
		initView();
		requestList();
	}
	
	private void initConditions(){
		ShopID = getIntent().getStringExtra("ShopID");
		VipID = getIntent().getStringExtra("VipID");
		GoodsID = getIntent().getStringExtra("GoodsID");
		// Missing dates default to 0. Unlike the ranking screen, no date check is made before the
		// request.
		BeginDate = getIntent().getLongExtra("BeginDate", 0);
		EndDate = getIntent().getLongExtra("EndDate", 0);
	}
	
	private void initView(){
		listView = (ListView) findViewById(R.id.listView);
		
		lflm = new ListFootLoadMore(this,listView,new ListFootLoadMore.LoadMoreCallBack(){
			public void loadMoreDatas() {
				// Asks for the page after the last one applied, so a page that failed is asked for
				// again on the next load-more.
				PN = CPN+1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}
	
	
	String ShopID;
	String VipID;
	String GoodsID;
	long BeginDate;
	long EndDate;
	
	int PN = 1;
	int CPN = 0;
	void requestList(){
		showProgress();
		app.mAsyncHttpServer.HYConsumeRankingDetail(
				app.loginBean.CompanyID,
				app.loginBean.UserID,
				ShopID,
				PN,
				BeginDate,
				EndDate,
				VipID,
				GoodsID,
				new AsyncHandler(this){
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if(isSuccess){
							responseList(content);
						}else{
							showToast(message);
							// An error on the first page clears the old rows; on later pages the
							// rows already shown stay.
							if(PN == 1 && ada != null)
								ada.clearData();
							lflm.dateFailure(PN);
						}
					}
					// A network failure hides the progress, shows a toast and shows the more link
					// again; PN keeps its value and CPN is unchanged.
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
						lflm.showMoreView(false);
					}
		});
	}
	
	void responseList(String content){
		try {
			JSONObject jo = new JSONObject(content);
			// Only the PageData object is read here, since this screen has no summary header.
			jo = jo.getJSONObject("PageData");
			lflm.setFooterView(jo);
			
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>(){}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);

			// Page 1 creates a fresh adapter and later pages extend the one that page 1 made. If
			// parsing throws, CPN is not advanced.
			if(PN <= 1){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				
				if(list.size() == 0){
					showToast("没有数据！");
				}
			}else{
				ada.addDatas(list);
			}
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
	 * Back closes the screen; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	
	MenuItem mItem1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	};
	
	
	
	
	public void onClick(View v) {
	}
	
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
			// A fresh row is inflated on each call. BILLDATE is shown as sent, and the numbers use
			// Java's default double text, so a QTY of 2 shows as 2.0.
			LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_hyconsume_ranking_detail,null);
			DataArr d = list.get(position);
			((TextView)v.findViewById(R.id.tv1)).setText(d.BILLDATE);
			((TextView)v.findViewById(R.id.tv2)).setText(d.GOODSNAME);
			((TextView)v.findViewById(R.id.tv3)).setText(d.PRICE+"");
			((TextView)v.findViewById(R.id.tv4)).setText(d.DISCOUNT+"");
			((TextView)v.findViewById(R.id.tv5)).setText(d.PAYPRICE+"");
			((TextView)v.findViewById(R.id.tv6)).setText(d.QTY+"");
			((TextView)v.findViewById(R.id.tv7)).setText(d.TOTALMONEY+"");
			v.setTag(d);
			return v;
		}
	}
	
	/**
	 * One purchase line; Gson fills the fields by JSON key name.
	 */
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;
		
		public String	GOODSNAME			;
		public String	UNITNAME			;

		public double	QTY					;
		public double	PRICE				;
		public double	DISCOUNT			;
		public double	PAYPRICE			;
		public double	TOTALMONEY			;

		public String	BILLDATE			;

		public int		RN					;
	}
}
