/*
 * Shows a paged list of purchase records for the shops, goods and date range passed in through the
 * launching Intent. onCreate reads those extras, wires the list and its load-more footer, then
 * fetches page 1. Each response is parsed from its PageData object into DataArr rows, which either
 * replace the adapter (first page) or are appended to it (later pages). PN and CPN are shared
 * between the request, the response handler and the footer callback to keep track of paging.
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

/**
 * 采购详情
 */
public class WR_PurchaseStock_Detail extends BaseReportActivity {

	/**
	 * Filter values taken from the Intent extras once in initConditions and sent unchanged with
	 * every page request; a missing date extra becomes 0.
	 */
	String Shops, Goods;
	long BeginDate, EndDate;
	/**
	 * PN is the page being requested and CPN the last page that loaded successfully; actionType is
	 * sent as the first request argument and is never changed here.
	 */
	int PN = 1, CPN = 0, actionType = 1;
	ListView listView;
	MyAdapter ada;
	MenuItem mItem1;
	ListFootLoadMore lflm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_purchase_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initConditions();
		initView();
		requestPurchaseStock();
	}

	/**
	 * Must run before requestPurchaseStock, since the request reads these fields directly.
	 */
	private void initConditions() {
		Shops = getIntent().getStringExtra("Shops");
		Goods = getIntent().getStringExtra("Goods");
		BeginDate = getIntent().getLongExtra("BeginDate", 0l);
		EndDate = getIntent().getLongExtra("EndDate", 0l);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		
		lflm = new ListFootLoadMore(WR_PurchaseStock_Detail.this, listView, new ListFootLoadMore.LoadMoreCallBack() {

			@Override
			public void loadMoreDatas() {
				// Counts from the last page that loaded, not from PN, so a failed page is retried:
				// with CPN=2 a scroll asks for page 3, and if that fails CPN is still 2 and the
				// next scroll asks for page 3 again.
				PN = CPN + 1;
				requestPurchaseStock();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

			}
		});
		
	}

	/**
	 * 获取采购列表
	 */
	void requestPurchaseStock() {
		showProgress();
		app.mAsyncHttpServer.getPurchaseStock(actionType, app.loginBean.CompanyID, app.loginBean.UserID, BeginDate,
				EndDate, PN, Shops, Goods, 1, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						// Only a failure on the first page clears rows already shown; a failure on
						// a later page keeps them and leaves the footer to dateFailure.
						if (isSuccess) {
							responsePurchaseStock(content);
						} else {
							showToast(message);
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

	/**
	 * 获取采购列表回调
	 */
	void responsePurchaseStock(String content) {
		// Any parse error is printed and dropped, so the list stays as it was and CPN is not
		// advanced.
		try {
			JSONObject jo = new JSONObject(content);
			jo = jo.getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// Page 1 builds a new adapter around the parsed list, which also drops any rows from
			// an earlier search; later pages append to the existing adapter.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			// Recorded only after the rows were applied, so the next load-more asks for the page
			// after this one.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class MyAdapter extends BaseAdapter {

		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list reads as zero rows instead of throwing.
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
			// Each row is inflated fresh from the layout and tagged with its record so click
			// handlers can read it from the view.
			View view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_purchase_detail, null);
			DataArr data = list.get(position);

			((TextView) view.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) view.findViewById(R.id.tv2)).setText(data.GOODSNAME);
			((TextView) view.findViewById(R.id.tvda)).setText(data.BILLDATE);
			((TextView) view.findViewById(R.id.tv3)).setText(data.PRICE + "");
			((TextView) view.findViewById(R.id.tv4)).setText(data.QTY + "");
			((TextView) view.findViewById(R.id.tv5)).setText(data.MONEY + "");

			view.setTag(data);
			return view;
		}

	}

	/**
	 * Gson fills these fields by matching the upper-case JSON keys in the DataArr array, so a
	 * renamed field stops receiving data.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;

		public int RN;
		public String BILLDATE = "";
		public String SHOPNAME = "";
		public String BILLID = "";
		public String BILLNO = "";

		public String GOODSCODE = "";
		public String GOODSNAME = "";
		public String TYPENAME = "";
		public String UNITNAME = "";

		public float QTY;
		public double PRICE;
		public double MONEY;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; other keys get the default handling.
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

}
