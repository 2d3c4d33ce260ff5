/*
 * Lists the individual sale records behind one ranking row, using the shop, member, date range and
 * goods or goods type passed in by the ranking screen. initConditions must run before requestList,
 * which reads those fields. Paging follows the same PN/CPN scheme as the ranking list: load-more
 * asks for CPN+1, and a parsed reply replaces the rows on page 1 or appends later pages. There is
 * no filter page, and both back and home close the screen.
 */
package andr.activity.report;

import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;

import android.annotation.SuppressLint;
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
 * 商品销售排行 - 明细
 */
public class WR_GoodSale_Ranking_Detail extends BaseReportActivity {

	/**
	 * Read once from the intent and never changed afterwards, so every page uses the same query.
	 */
	String ShopID;// 门店ID
	String VipID; // 会员
	String GoodsTypeID; // 商品类型ID,按类型查看时用
	String GoodsID; // 商品ID,按商品查看时用
	long BeginDate, EndDate;

	ListView listView;
	MyAdapter ada;
	ListFootLoadMore lflm;
	MenuItem mItem1;

	/**
	 * PN is the page being requested and CPN the last page parsed. A failed page leaves CPN
	 * unchanged, so the next load-more asks for that page again.
	 */
	int PN = 1;
	int CPN = 0;// 当前页数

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
		VipID = getIntent().getStringExtra("VipID");
		GoodsTypeID = getIntent().getStringExtra("GoodsTypeID");
		// The caller puts only one of GoodsTypeID or GoodsID, so the other arrives null and is
		// sent as an empty string instead.
		GoodsTypeID = GoodsTypeID == null ? "" : GoodsTypeID;
		GoodsID = getIntent().getStringExtra("GoodsID");
		GoodsID = GoodsID == null ? "" : GoodsID;

		// Missing dates default to 0. The range is not checked here; the ranking screen refuses a
		// start date that is not before the end date.
		BeginDate = getIntent().getLongExtra("BeginDate", 0);
		EndDate = getIntent().getLongExtra("EndDate", 0);

	}

	private void initView() {

		listView = (ListView) findViewById(R.id.listView);
		lflm = new ListFootLoadMore(this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void loadMoreDatas() {
						// Always counts from the last parsed page.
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

	void requestList() {

		showProgress();
		// The parameter order differs from GoodSaleRanking: the goods type comes before the page
		// number, and the goods ID and member come after the dates.
		app.mAsyncHttpServer.GoodSaleRankingDetail(app.loginBean.CompanyID,
				app.loginBean.UserID, ShopID, GoodsTypeID, PN, BeginDate,
				EndDate, GoodsID, VipID, new AsyncHandler(this) {

					@Override
					public void onSuccess(String mas, String data,
							boolean isDataArray) {
						hideProgress();
						if (isDataArray) {
							responseList(data);
						} else {
							showToast(mas);
							// Stale rows are cleared only when the first page yields no data. A
							// failure on a later page keeps the loaded rows and only reports the
							// page to the footer.
							if (PN == 1) {
								if (ada != null) {
									ada.clearData();
								}
							}
							lflm.dateFailure(PN);
						}
					}

					@Override
					public void onFailure(HttpBean httpBean) {
						hideProgress();
						showToast("请求失败,请重试!");
						lflm.showMoreView(false);
					}
				});
	}

	void responseList(String data) {
		try {
			// Unlike the ranking reply, no totals are read here; only PageData is used. A parse
			// exception is printed and leaves CPN unchanged.
			JSONObject jo = new JSONObject(data).getJSONObject("PageData");
			lflm.setFooterView(jo);

			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);

			// Page 1 replaces the adapter and later pages append to it.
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
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// Back closes the screen directly; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items, so the home button is the only item that reaches onOptionsItemSelected.
		return super.onCreateOptionsMenu(menu);
	}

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

	/**
	 * 数据解析对象
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;

		/**
		 * RN : 排序字段 BILLDATE : 日期 VIPCODE : String 手机号 QTY : 0 销售数量 PRICE : 0 单价
		 * DISCOUNT : 0 折扣 PAYPRICE :0 支付价 TOTALMONEY : 0 合计金额
		 */
		public int RN;

		/**
		 * 日期
		 */
		public String BILLDATE;

		/**
		 * 手机号
		 */
		public String VIPCODE;
		/**
		 * 单价
		 */
		public double PRICE;

		/**
		 * 折扣
		 */
		public double DISCOUNT;

		/**
		 * 支付价
		 */
		public double PAYPRICE;

		/**
		 * 销售数量
		 */
		public int QTY;

		/**
		 * 合计金额
		 */
		public double TOTALMONEY;
	}

	class MyAdapter extends BaseAdapter {

		public List<DataArr> list;

		public MyAdapter(List<DataArr> lists) {
			super();
			this.list = lists;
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

		public void addItem(DataArr drawerBean) {
			if (drawerBean != null) {
				list.add(drawerBean);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr> drawerBeans) {
			if (drawerBeans != null) {
				list.addAll(drawerBeans);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr> lists) {
			if (lists != null) {
				list.clear();
				list.addAll(lists);
				notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row per call and ignores convertView.
			LinearLayout llt = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_r_goodsale_ranking_detail, null);
			DataArr dArr = list.get(position);

			((TextView) llt.findViewById(R.id.tv1)).setText(dArr.BILLDATE);
			((TextView) llt.findViewById(R.id.tv2)).setText(dArr.VIPCODE == null ? "散客"
					: dArr.VIPCODE);
			((TextView) llt.findViewById(R.id.tv3)).setText(dArr.PRICE + "");
			((TextView) llt.findViewById(R.id.tv4)).setText(dArr.DISCOUNT + "");
			((TextView) llt.findViewById(R.id.tv5)).setText(dArr.PAYPRICE + "");
			((TextView) llt.findViewById(R.id.tv6)).setText(dArr.QTY + "");
			((TextView) llt.findViewById(R.id.tv7))
					.setText(dArr.TOTALMONEY + "");

			llt.setTag(dArr);
			return llt;

		}
	}
}
