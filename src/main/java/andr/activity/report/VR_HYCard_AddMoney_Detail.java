/*
 * Lists individual member top-up records for one date span chosen on the daily report, using the
 * filters that the report passed in its launch intent. initConditions must run before the first
 * requestList, because it fills the filter fields the request sends. The same server call as the
 * summary is made, with actionType 1 and variant 0; responseList then replaces the rows on page 1
 * and appends them on later pages. PN and CPN track paging as on the summary screen, except that
 * CPN starts at 0, so a failed first page is asked for again by load-more.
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
 ********************************************************
 * @describe 类描述 :vip付款方式日报表-明细
 *********************************************************
 */
@SuppressWarnings("unused")
public class VR_HYCard_AddMoney_Detail extends BaseReportActivity {

	ListFootLoadMore lflm;
	MyAdapter ada;
	int PN = 1, CPN = 0;
	ListView listView;
	MenuItem mItem1;
	/**
	 * Value 1 selects per-member records from the call the summary uses with 0.
	 */
	int actionType = 1;
	String ShopID, LevelID, VipCode, SaleEmpID;
	long BeginDate, EndDate;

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
	 * 初始化条件
	 */
	private void initConditions() {
		ShopID = getIntent().getStringExtra("ShopID");
		LevelID = getIntent().getStringExtra("LevelID");
		VipCode = getIntent().getStringExtra("VipCode");
		SaleEmpID = getIntent().getStringExtra("SaleEmpID");
		// A missing date extra defaults to 0; no begin/end check is made here, unlike the summary.
		BeginDate = getIntent().getLongExtra("BeginDate", 0);
		EndDate = getIntent().getLongExtra("EndDate", 0);
	}

	/**
	 * 初始化view
	 */
	private void initView() {

		listView = (ListView) findViewById(R.id.listView);
		lflm = new ListFootLoadMore(this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void loadMoreDatas() {
						// The next page is based on CPN, the last parsed page, so a page that
						// fails is requested again.
						PN = CPN + 1;
						requestList();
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
	 * 发送请求
	 */
	void requestList() {
		showProgress();
		// Variant is fixed at 0 here; the summary's radio choice is not passed in the intent.
		app.mAsyncHttpServer.HYCardAddMoneyList(actionType,0,
				app.loginBean.CompanyID, app.loginBean.UserID,
				BeginDate, EndDate, ShopID, LevelID, VipCode, SaleEmpID, PN,
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							responseList(content);
						} else {
							showToast(message);
							// Only a failed first page clears the rows; later failures leave
							// loaded rows in place.
							if (PN == 1) {
								if (ada != null) {
									ada.clearData();
								}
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

	/**
	 * 解析
	 * 
	 * @param content
	 */
	void responseList(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			// Unlike the summary, no top-level totals are read; only PageData is used.
			jo = jo.getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);

			// Page 1 replaces the adapter; later pages append, and CPN advances only after a
			// successful parse.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}

	/**
	 * 按下手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回按钮
			// Back always closes, since this screen has no filter page.
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 创建menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// No menu items are added; only the home arrow, handled below, closes the screen.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 选择menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

	}



	// 实体类
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		public String VIPCODE;
		public String VIPNAME;
		public String LEVELNAME;
		public double ADDMONEY;
		public double PAYMONEY;
		public double BANKPAYMONEY;
		public double CREDITPAYMONEY;
		public double GIFTMONEY;
		public double TOTALMONEY;
		public int RN;
	}

	// 适配器
	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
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

		// --------------------------------------------------------------------------------------
		/**
		 * 添加一个元素
		 */
		public void addItem(DataArr data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		/**
		 * 添加一个集合
		 */
		public void addDatas(List<DataArr> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		/**
		 * 在指定位置删除
		 */
		public void removeItem(int position) {
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		/**
		 * 设置一个新的数据集
		 */
		public void setData(List<DataArr> ls) {
			if (ls != null) {
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		/**
		 * 清除数据
		 */
		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		// --------------------------------------------------------------------------------------
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout linearLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.list_item_r_hycard_addmoney_detail, null);
			DataArr data = list.get(position);
			((TextView) linearLayout.findViewById(R.id.tv1))
					.setText(data.VIPNAME);
			((TextView) linearLayout.findViewById(R.id.tv2))
					.setText("("+data.VIPCODE+")");
			((TextView) linearLayout.findViewById(R.id.tv3))
					.setText(data.LEVELNAME + "");
			((TextView) linearLayout.findViewById(R.id.tv4))
					.setText(data.PAYMONEY + "");
			((TextView) linearLayout.findViewById(R.id.tv5))
					.setText(data.BANKPAYMONEY + "");
			((TextView) linearLayout.findViewById(R.id.tv6))
					.setText(data.CREDITPAYMONEY + "");
			((TextView) linearLayout.findViewById(R.id.tv7))
					.setText(data.ADDMONEY + "");
			((TextView) linearLayout.findViewById(R.id.tv8))
					.setText(data.GIFTMONEY + "");
			((TextView) linearLayout.findViewById(R.id.tv9))
					.setText(data.TOTALMONEY + "");
			// The tag matches the summary's pattern, though the item click listener here does
			// nothing.
			linearLayout.setTag(data);
			return linearLayout;
		}
	}

}
