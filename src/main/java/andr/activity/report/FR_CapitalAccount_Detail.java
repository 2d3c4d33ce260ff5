/*
 * Lists the ledger entries of one capital account over a date range. The account id, its opening
 * amount and the date range all come from the Intent extras set by the list screen. onCreate reads
 * those extras before it requests, so the query always uses them. A successful response is parsed
 * from "_List" into a new MyAdapter, and a failure clears the rows already shown. The refresh
 * action repeats the same request with the same parameters.
 */
package andr.activity.report;

import andr.bean.HttpBean;
import andr.data.AsyncHandler;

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

public class FR_CapitalAccount_Detail extends BaseReportActivity {

	ListView listView;
	MyAdapter ada;
	String acid;
	double firstmoney;
	long BeginDate;
	long EndDate;
	MenuItem mItem1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics_listview3);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initConditions();
		initView();
		requestList();
	}

	/**
	 * A missing extra leaves acid null, firstmoney 0.0 and both dates 0. These values go to the
	 * server as they are.
	 */
	private void initConditions() {
		acid = getIntent().getStringExtra("acid");
		firstmoney = getIntent().getDoubleExtra("firstmoney", 0.0);
		BeginDate = getIntent().getLongExtra("BeginDate", 0);
		EndDate = getIntent().getLongExtra("EndDate", 0);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	/**
	 * No date check is made here; the range is sent exactly as it came in the Intent.
	 */
	void requestList() {
		showProgress();
		app.mAsyncHttpServer.CapitalAccountDetail(acid, firstmoney, BeginDate,
				EndDate, new AsyncHandler(FR_CapitalAccount_Detail.this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							responseList(content);
						} else {
							showToast(message);
							// The old entries are cleared on either kind of failure so they aren't
							// mistaken for a fresh result. ada is still null if no load has
							// succeeded yet.
							if (ada != null) {
								ada.clearData();
							}
						}
					}

					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						showToast("请求失败,请重试!");
						if (ada != null) {
							ada.clearData();
						}
					}
				});
	}

	/**
	 * Each success builds a new adapter from the parsed list. A parse error is printed, reported
	 * to the user, and the rows already shown are cleared.
	 */
	void responseList(String content) {
		JSONObject jo = null;
		try {
			jo = new JSONObject(content);
			List<DataArr> list = new ArrayList<FR_CapitalAccount_Detail.DataArr>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("_List"), type);
			ada = new MyAdapter(list);
			listView.setAdapter(ada);
			if (list.size() == 0) {
				showToast("没有数据！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (ada != null) {
				ada.clearData();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes this screen. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This local item is separate from the field mItem1, which stays null. Selecting it
		// re-runs requestList with the same extras.
		MenuItem mItem1 = menu.add(0, R.id.menu_1, 0, "刷新");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem1.setIcon(R.drawable.ic_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestList();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Gson fills these fields by matching their names to the entry JSON keys. FDATE is taken as
	 * text and shown as it is received.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		public String BILLID = "";
		public String MANUALID = "";
		public String BILLTYPE = "";
		public String FDATE = "";
		public String REMARK = "";
		public double INMONEY;
		public double OUTMONEY;
		public double STOCKMONEY;
		public long BILLDATE;
	}

	/**
	 * Wraps the parsed list directly, without a copy. The mutators other than clearData need that
	 * list to be non-null.
	 */
	class MyAdapter extends BaseAdapter {
		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}

		public List<DataArr> list;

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
				this.list.add(data);
				this.notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr> ls) {
			if (ls != null) {
				this.list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			if (position != -1) {
				this.list.remove(position);
				this.notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr> ls) {
			if (ls != null) {
				this.list.clear();
				this.list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (this.list != null) {
				this.list.clear();
			}
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new row for every position and tags it with its DataArr, although the item
			// click handler does nothing with it.
			convertView = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_fr_capital_account_detail, null);
			DataArr data = list.get(position);

			((TextView) convertView.findViewById(R.id.tv1)).setText(data.BILLID);
			((TextView) convertView.findViewById(R.id.tv2)).setText(data.FDATE);
			((TextView) convertView.findViewById(R.id.tv3)).setText(data.MANUALID);
			((TextView) convertView.findViewById(R.id.tv4)).setText(data.BILLTYPE);
			((TextView) convertView.findViewById(R.id.tv5)).setText(data.INMONEY + "");
			((TextView) convertView.findViewById(R.id.tv6)).setText(data.OUTMONEY + "");
			((TextView) convertView.findViewById(R.id.tv7)).setText(data.STOCKMONEY + "");
			((TextView) convertView.findViewById(R.id.tv8)).setText(data.REMARK);
			convertView.setTag(data);
			return convertView;
		}

	}
}
