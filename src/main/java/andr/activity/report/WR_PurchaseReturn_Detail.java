/*
 * Shows one paged list of purchase-return line items, filtered by the shop, goods and date values
 * passed in the launching Intent. onCreate reads those values, builds the list with a load-more
 * footer, then requests the first page. Each successful response either replaces the adapter (page
 * 1) or appends to it (later pages). PN is the page being asked for and CPN the last page that
 * parsed, so the footer asks for CPN + 1, and a failed page leaves CPN unchanged so a retry asks
 * for the same page again.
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

public class WR_PurchaseReturn_Detail extends BaseReportActivity {
	ListView listView;
	MyAdapter ada;
	MenuItem mItem1;
	ListFootLoadMore lflm;

	/**
	 * Filled once from the Intent in initConditions and sent unchanged with every page request;
	 * they never change during the activity's life.
	 */
	String Shops, Goods;		//查询条件
	long BeginDate, EndDate;	//查询条件
	int PN = 1;					//请求页码
	int CPN = 1;				//当前页
	int actionType = 1;			//查询报表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_purchase_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		initConditions();
		initView();
		requestPurchaseReturn();
	}
	
	
	private void initConditions() {
		Shops = getIntent().getStringExtra("Shops");
		Goods = getIntent().getStringExtra("Goods");
		// A missing date extra becomes 0 rather than failing.
		BeginDate = getIntent().getLongExtra("BeginDate", 0);
		EndDate = getIntent().getLongExtra("EndDate", 0);
	}
	
	private void initView() {

		TextView tv_Header2 = (TextView) findViewById(R.id.tv_Header2);
		tv_Header2.setText("退货商品");
		
		listView = (ListView) findViewById(R.id.listView);

		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Asks for the page after the last one that parsed: with CPN 2 this requests page
				// 3, and if page 3 fails CPN stays 2, so the next load-more asks for 3 again.
				PN = CPN + 1;
				requestPurchaseReturn();
				
			}
		});
		
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
	}
	
	
	/**
	 * 请求退货商品
	 */
	void requestPurchaseReturn() {
		showProgress();
		// actionType stays 1 here, and the filters, PN and the user's company and user IDs go out
		// with each request, so every page uses the same query.
		app.mAsyncHttpServer.getPurchaseReturn(actionType, app.loginBean.CompanyID, app.loginBean.UserID, BeginDate, EndDate, PN, Shops, Goods, 1, new AsyncHandler(this) {
			
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(isSuccess) {
					responsePurchaseReturn(content);//成功
				} else {
					showToast(message);	
					
					// Only a failed first page empties the list; a failed later page keeps the
					// rows already shown.
					if(PN == 1 && ada != null ) {
						ada.clearData();
					}
					// The footer is told which page failed so it can reflect that.
					lflm.dateFailure(PN);
					
				}
			}
			
			@Override
			public void onFailure(HttpBean bean) {
				hideProgress();
				showToast("请求失败,请重试!");
				lflm.dateFailure(PN);
			}
			
		});
	}
	
	/**
	 * 响应请求退货商品
	 * @param content
	 */
	void responsePurchaseReturn(String content) {
			try {
				JSONObject jo = new JSONObject(content);
				JSONObject jotmp = jo.getJSONObject("PageData");
				
				// The footer gets the whole PageData object before the rows are decoded.
				lflm.setFooterView(jotmp);
				
				List<DataArr> list = new ArrayList<DataArr>();
				Type type = new TypeToken<List<DataArr>>() {}.getType();
				list = new Gson().fromJson(jotmp.getString("DataArr"), type);
				
				// The first page always gets a fresh adapter, discarding any earlier rows; later
				// pages append to the existing adapter.
				if(PN <= 1) {
					ada = new MyAdapter(list);
					listView.setAdapter(ada);
					if(list.size() == 0)
						showToast("没有数据！");
				} else {
					ada.addDatas(list);
				}
				// CPN moves forward only after the rows decode, so a parse error leaves paging
				// where it was.
				CPN = PN;
			} catch (Exception e) {
				// Parse errors are only printed; the user sees no message and the list keeps its
				// previous rows.
				e.printStackTrace();
			}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * One row decoded by Gson from the DataArr JSON array, matched by field name; string fields
	 * start empty, so a missing key shows blank text rather than null.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		public String BILLDATE = "";
		public String SHOPNAME = "";
		public String BILLID = "";
		public String BILLNO = "";
		public String GOODSCODE = "";
		public String GOODSNAME = "";
		public String TYPENAME = "";
		public String UNITNAME = "";
		public double PRICE;
		public float QTY;
		public double MONEY;
		public int RN;
		
	}
	
	/**
	 * Keeps and mutates the list it was given; each change method calls notifyDataSetChanged so
	 * the ListView redraws.
	 */
	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;
		public MyAdapter(List<DataArr> list) {this.list = list;}

		@Override
		public int getCount() { return list == null ? 0: list.size();}
		@Override
		public Object getItem(int position) {return list.get(position);}
		@Override
		public long getItemId(int position) {return position;}
		public void addItem(DataArr data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
			
		}
		public void addDatas(List<DataArr> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		public void removeItem(int position) {
			// Position -1 is ignored.
			if(position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}
		public void setData(List<DataArr> ls) {
			if (ls != null) {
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
			// Each row is inflated anew, and its DataArr is stored as the view's tag so click
			// handlers can read it from the view.
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_purchase_detail, null);
			DataArr data = list.get(position);

			((TextView) layout.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) layout.findViewById(R.id.tv2)).setText(data.GOODSNAME);
			((TextView) layout.findViewById(R.id.tv3)).setText(data.PRICE+"");
			((TextView) layout.findViewById(R.id.tv4)).setText(data.QTY+"");
			((TextView) layout.findViewById(R.id.tv5)).setText(data.MONEY+"");
			
			layout.setTag(data);
			return layout;
		}
		
	}
	
}
