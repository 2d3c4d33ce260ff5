/*
 * Shows the receivable bill lines for one customer row received from AccountsReceivable_List, over
 * the date range passed with it. initConditions reads the row and dates from the Intent, initView
 * fills the header from them, and requestList asks the server for the lines. responseList parses
 * the _List array into a new adapter on every reply, with no paging. The refresh menu item, a
 * btn_Filter click and an OK result for request 12346 all rerun the same request.
 */
package andr.activity.financial;

import andr.activity.report.BaseReportActivity;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/***
 * 应收账款 -- 明细列表
 * 
 */
public class AccountsReceivable_Detail extends BaseReportActivity {

	MyAdapter adapter;
	/**
	 * Used only to print the header dates.
	 */
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
	
	ListView listView;
	long begindate, enddate;
	/**
	 * Filled by initConditions; initView and requestList read NAME, CODE, ID and FIRSTMONEY from
	 * it, so it has to be set first.
	 */
	AccountsReceivable_List.DataList dataList;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_accounts_receivable_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Order matters: the Intent extras must be read before the header is filled and the
		// request is built.
		initConditions();
		initView();
		requestList();
	}

	public void initConditions() {
		// Missing extras fall back to 1L for both dates, which then pass the check in requestList
		// because only EndDate < BeginDate is rejected.
		begindate = getIntent().getLongExtra("begindate", 1L);
		enddate = getIntent().getLongExtra("enddate", 1L);
		dataList = (AccountsReceivable_List.DataList) getIntent().getSerializableExtra("DataList");
	}
	
	private void initView() {
				
		TextView tv_shop = (TextView) findViewById(R.id.tv_shop);
		// Header shows the customer as name followed by code in parentheses.
		tv_shop.setText(dataList.NAME + "(" + dataList.CODE + ")");
		TextView tv_firstmoney = (TextView) findViewById(R.id.tv_firstmoney);
		tv_firstmoney.setText(dataList.FIRSTMONEY + "");
		((TextView) findViewById(R.id.tv_begindate)).setText(dateFmt.format(new Date(begindate)));
		((TextView) findViewById(R.id.tv_enddate)).setText(dateFmt.format(new Date(enddate)));
	
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	public void refreshDate() {
		requestList();
	}

	void requestList() {		
		long BeginDate = begindate;
		long EndDate = enddate;
		// Unlike the list screen, equal begin and end dates are accepted here.
		if (EndDate < BeginDate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}

		showProgress();
		// The customer's opening balance FIRSTMONEY is sent along with its ID and the two dates.
		app.mAsyncHttpServer.getAccountsReceivableDetail(dataList.ID, dataList.FIRSTMONEY, 
				BeginDate, EndDate, new AsyncHandler(this) {

					public void onSuccess(String resultCode, String details, boolean success) {
						hideProgress();
						if (success) {
							responseList(details);
						} else {
							// On a server-reported failure the rows already shown stay in place.
							showToast(resultCode);
						}
					}

					public void onFailure(HttpBean httpBean) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	void responseList(String details) {
		try {
			// The lines sit in a top-level _List string, with no PageData wrapper.
			JSONObject jo = new JSONObject(details);

			List<DataDetail> list = new ArrayList<DataDetail>();
			Type type = new TypeToken<List<DataDetail>>() {}.getType();
			Gson gson = new Gson();
			list = gson.fromJson(jo.getString("_List"), type);

			// Each reply replaces the adapter, so repeated refreshes never duplicate rows.
			adapter = new MyAdapter(list);
			listView.setAdapter(adapter);
			if (list.size() == 0)
				showToast("没有数据！");
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is reported as handled; other keys go to the default handling.
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mItem1 = menu.add(0, R.id.menu_1, 0, "刷新");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem1.setIcon(R.drawable.ic_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {//刷新
			refreshDate();
		} else if (id == android.R.id.home) {//返回
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 12346 triggers a reload; other results are ignored.
		if (requestCode == 12346 && resultCode == Activity.RESULT_OK) {
			refreshDate();	//刷新
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_Filter:
			refreshDate();
			break;
		}
	}
	
	/**
	 * One bill line built by Gson from the _List array. BILLDATE and FDATE both hold the date, but
	 * the row only displays FDATE.
	 */
	public class DataDetail implements Serializable {
		public static final long serialVersionUID = 1L;
		public String BILLID = "";		//单据编号
		public String BILLTYPE = "";	//单据类型
		public long BILLDATE;			//日期
		public String FDATE = "";		//日期
		public double SALEMONEY;		//销售金额
		public double RETURNMONEY;		//销售退回
		public double PAYMONEY;			//收款金额
		public double YSKMONEY;			//应收尾款
		public String MANUALID = "";	//手动编号
		public String REMARK = "";		//备注
		public double QTY;				//笔数
		public double REDMONEY;			//折让金额
	}
	
	/***
	 * ListView Adpter
	 */
	class MyAdapter extends BaseAdapter {
		public List<DataDetail> list;

		public MyAdapter(List<DataDetail> list) {
			this.list = list;
		}

		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void addItem(DataDetail item) {
			if (item != null) {
				this.list.add(item);
				this.notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataDetail> datas) {
			if (datas != null) {
				this.list.addAll(datas);
				this.notifyDataSetChanged();
			}
		}

		public void removeItem(int index) {
			// Only -1 is skipped; any other index goes straight to List.remove.
			if (index != -1) {
				this.list.remove(index);
				this.notifyDataSetChanged();
			}
		}

		public void setData(List<DataDetail> datas) {
			if (datas != null) {
				this.list.clear();
				this.list.addAll(datas);
				this.notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (this.list != null) this.list.clear();
			this.notifyDataSetChanged();
		}

		public View getView(int position, View contentView, ViewGroup parent) {
			// A new row is inflated on every call; contentView is not reused.
			LayoutInflater inflater = getLayoutInflater();
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.list_item_f_accounts_receivable_detail, null);

			DataDetail item = list.get(position);
			((TextView) layout.findViewById(R.id.tv1)).setText(item.FDATE);
			((TextView) layout.findViewById(R.id.tv2)).setText(item.BILLTYPE);
			((TextView) layout.findViewById(R.id.tv3)).setText(item.BILLID);
			((TextView) layout.findViewById(R.id.tv4)).setText(item.MANUALID);
			((TextView) layout.findViewById(R.id.tv5)).setText(item.QTY + "");
			((TextView) layout.findViewById(R.id.tv6)).setText(item.SALEMONEY + "");
			((TextView) layout.findViewById(R.id.tv7)).setText(item.RETURNMONEY + "");
			((TextView) layout.findViewById(R.id.tv8)).setText(item.PAYMONEY + "");
			((TextView) layout.findViewById(R.id.tv9)).setText(item.REDMONEY + "");
			((TextView) layout.findViewById(R.id.tv10)).setText(item.YSKMONEY + "");
			((TextView) layout.findViewById(R.id.tv11)).setText(item.REMARK);
			// The tag holds the row's DataDetail, though the click listener here does not read it.
			layout.setTag(item);
			return layout;
		}
	}
}
