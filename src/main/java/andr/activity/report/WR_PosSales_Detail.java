/*
 * Shows a paged list of point-of-sale bills for the filters passed in the launching intent, and
 * opens a bill's detail screen after the user confirms. onCreate reads the filters, builds the
 * list and its load-more footer, then asks for page 1. requestList sends the filters with page PN,
 * and responseList either replaces the adapter (page 1) or appends to it. PN is the page being
 * asked for and CPN the last page that arrived, so a page that fails is asked for again on the
 * next load-more.
 */
package andr.activity.report;

import andr.activity.BaseInterface;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;

import android.content.Intent;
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

public class WR_PosSales_Detail  extends BaseReportActivity{
	ListView listView;
	MyAdapter ada;
	MenuItem mItem1;
	/**
	 * Page sent by the next call to requestList; it starts at 1 so the first reply builds a fresh
	 * adapter.
	 */
	int PN = 1;
	/**
	 * Last page that was parsed and shown; only responseList advances it.
	 */
	int CPN = 0;
	
	ListFootLoadMore lflm;
	
	String ShopID;
	String GoodID;
	String VipID;
	String SaleEmpID;
	long BeginDate;
	long EndDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics_listview3);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initConditions();
		initView();
		requestList();
	}
	private void initConditions() {
		ShopID = getIntent().getStringExtra("ShopID");
		GoodID = getIntent().getStringExtra("GoodID");
		VipID = getIntent().getStringExtra("VipID");
		SaleEmpID = getIntent().getStringExtra("SaleEmpID");
		// A missing date extra gives 0, and that 0 is sent to the server unchanged.
		BeginDate = getIntent().getLongExtra("BeginDate", 0);
		EndDate = getIntent().getLongExtra("EndDate", 0);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Asks for the page after the last one shown. With CPN 1, PN becomes 2; if page 2
				// fails, CPN stays 1 and the next scroll asks for page 2 again.
				PN = CPN + 1;
				requestList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View view, int position, long arg3) {
				showSureDialog(new BaseInterface.DialogCallBack() {
					@Override
					public void callBack() {
							// getView stored each row's DataArr in its tag, so the bill ID comes
							// straight from the tapped row with no position lookup.
							DataArr data = (DataArr) view.getTag();
							Intent intent = new Intent(WR_PosSales_Detail.this.getApplicationContext(), WR_PosSales_Bill_Detail.class);
							intent.putExtra("BillID", data.BILLID);
							startActivity(intent);
					}
				}, "", "查看单据明细?");
			}
		});
	}
	
	void requestList() {
		showProgress();
		app.mAsyncHttpServer.PosSalesDetailList(app.loginBean.CompanyID, app.loginBean.UserID, BeginDate, EndDate, ShopID, GoodID, SaleEmpID, PN, VipID,new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					responseList(content);

				} else {
					showToast(message);
					// A rejected first-page request empties the list so old rows are not left
					// showing; for later pages the rows already loaded stay.
					if (PN == 1 && ada != null) {
						ada.clearData();
					}
					lflm.dateFailure(PN);
				}
			}
			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
				lflm.showMoreView(false);
			}
		});
	}

	void responseList(String content) {
		try {
			// The rows sit inside PageData, and the footer is handed that same object before the
			// rows are parsed.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// Page 1 (or lower) replaces the adapter outright. Later pages append to the existing
			// adapter, which must already have been made by a page-1 reply.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			// Reached only when parsing succeeded, so a malformed reply leaves CPN at the old page
			// and the same page is asked for next time.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
		if (item.getItemId() == android.R.id.home) {
			finish();
		} 
		return super.onOptionsItemSelected(item);
	}
	
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;
		public String BILLID;
		public String BILLNO;
		public String VIPCODE;
		public double TOTALMONEY;
		public double VIPPAYMONEY;
		public double BANKPAYMONEY;
		public double CREDITPAYMONEY;
		public double PAYMONEY;
		public double BILLPAYMONEY;
		public int RN;
		public DataArr() {
			super();
			this.BILLID = "";
			this.BILLNO = "";
			this.VIPCODE = "";
		}

	}
	/**
	 * Holds the list Gson produced, and its helpers change that list in place before refreshing
	 * the view.
	 */
	class MyAdapter extends BaseAdapter{
		public List<DataArr> list;
		public MyAdapter(List<DataArr> list) {
			super();
			this.list = list;
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows here.
			return list == null ? 0 : list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public void addItem(DataArr data) {
			if(data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}
		public void addDatas(List<DataArr> ls) {
			if(ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		
		public void removeItem(int position) {
			if(position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}
		public void setData(List<DataArr> ls) {
			if(ls != null) {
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
			// Inflates a new row on every call without reusing convertView, and tags it with its
			// DataArr for the click handler.
			LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_possales_detail, null);
			DataArr data = list.get(position);
			((TextView)ll.findViewById(R.id.tv1)).setText(data.BILLID);
			// A bill with no VIP code shows a fixed label in that column instead.
			if(data.VIPCODE == null) {
				((TextView)ll.findViewById(R.id.tv2)).setText("散客");
			} else {
				((TextView)ll.findViewById(R.id.tv2)).setText(data.VIPCODE);
			}
			((TextView)ll.findViewById(R.id.tv3)).setText(data.PAYMONEY + "");
			((TextView)ll.findViewById(R.id.tv4)).setText(data.BANKPAYMONEY + "");
			((TextView)ll.findViewById(R.id.tv5)).setText(data.CREDITPAYMONEY + "");
			((TextView)ll.findViewById(R.id.tv6)).setText(data.VIPPAYMONEY + "");
			((TextView)ll.findViewById(R.id.tv7)).setText(data.BILLPAYMONEY + "");
			((TextView)ll.findViewById(R.id.tv8)).setText(data.TOTALMONEY + "");
			// Doubles are shown with Java's default text, e.g. 10 shows as "10.0" and 12.5 as
			// "12.5".
			ll.setTag(data);
			return ll;
		}
	}
	@Override
	public void onClick(View v) {
		
	}
}
