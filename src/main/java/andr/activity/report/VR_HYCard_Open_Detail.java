/*
 * Lists the individual records for one summary row, using the filters and date range passed in the
 * Intent. initConditions must run before initView and the first request, because
 * requestPurchaseStock reads the stored fields directly. It uses the same HYCardOpenList call as
 * the summary screen, with actionType 1 and type 0. Pages are appended through the footer loader
 * as in the summary, with PN tracking the requested page and CPN the last page applied.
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

public class VR_HYCard_Open_Detail extends BaseReportActivity {

	ListFootLoadMore lflm;
	ListView listView;
	MyAdapter ada;

	MenuItem mItem1;

	int PN = 1;
	int CPN = 0;
	/**
	 * Sent in place of the summary's 0 to the shared HYCardOpenList call.
	 */
	int actionType = 1;
	String ShopID; 
	String LevelID;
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
		requestPurchaseStock();
	}

	private void initConditions() {
		ShopID = getIntent().getStringExtra("ShopID");
		LevelID = getIntent().getStringExtra("LevelID");
		SaleEmpID = getIntent().getStringExtra("SaleEmpID");
		// Missing dates default to 0. No range check is made here, unlike the summary screen, so
		// the values go to the server as given.
		BeginDate = getIntent().getLongExtra("BeginDate", 0);
		EndDate = getIntent().getLongExtra("EndDate", 0);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Requests the page after the last applied one; CPN changes only when that
				// response is applied.
				PN = CPN + 1;
				requestPurchaseStock();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	void requestPurchaseStock() {
		showProgress();
		// The type argument is always 0 on this screen.
		app.mAsyncHttpServer.HYCardOpenList(actionType, 0, app.loginBean.CompanyID, app.loginBean.UserID, ShopID, PN, BeginDate, EndDate, LevelID, SaleEmpID, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					responseHYCardOpenList(content);
				} else {
					showToast(message);
					// When the server rejects the first page, the rows already shown are cleared;
					// on later pages the loaded rows stay.
					if (PN == 1 && ada != null)
						ada.clearData();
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
	
	void responseHYCardOpenList(String content) {
		try {
			// No totals are read here; only the PageData object is used.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<DataArr> list = new ArrayList<DataArr>();
			java.lang.reflect.Type type = new TypeToken<List<DataArr>>(){}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// A PN of 1 or less builds a new adapter; higher pages append to the current one.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() == 0)
					showToast("没有数据！");
			} else {
				ada.addDatas(list);
			}
			// Set only after the rows are applied, so a parse error leaves the page counter where
			// it was.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}

	/**
	 * Gson fills these by field name; the row shows VIPCODE, VIPNAME, SEXTEXT, LEVELNAME and
	 * CREDITPAYMONEY.
	 */
	public class DataArr implements Serializable{

		public static final long serialVersionUID = 1L;
		
		public int RN = 1;
		public String VIPCODE;
		public String VIPNAME;
		public String SEXTEXT;
		public String LEVELNAME;
		public double TOTALMONEY;
		public double PAYMONEY;
		public double BANKPAYMONEY;
		public double CREDITPAYMONEY;
	}
	
	/**
	 * Holds the list produced by Gson itself; paging appends to that same list in place.
	 */
	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;
		
		public MyAdapter(List<DataArr> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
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
			if (position != -1) {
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
			// A new row view is inflated for each position and tagged with its DataArr.
			View view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_hycard_open_detail, null);

			DataArr data = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(data.VIPCODE);
			((TextView) view.findViewById(R.id.tv2)).setText(data.VIPNAME);
			((TextView) view.findViewById(R.id.tv3)).setText(data.SEXTEXT);
			((TextView) view.findViewById(R.id.tv4)).setText(data.LEVELNAME + "");
			((TextView) view.findViewById(R.id.tv5)).setText(data.CREDITPAYMONEY + "");
			
			view.setTag(data);
			return view;
		}
	}
	
	/**
	 * Back closes the screen; other keys go to the default handling.
	 */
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
		int id = item.getItemId();
		// Up closes the screen directly, since there is no filter page to return to.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}
