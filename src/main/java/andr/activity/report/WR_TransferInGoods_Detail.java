/*
 * Shows a paged detail list of transfer-in records whose filter conditions come from the launching
 * Intent rather than from an on-screen filter. onCreate reads the extras, wires the list and its
 * load-more footer, and then requests page 1. Each response is parsed from PageData.DataArr with
 * Gson and either replaces the adapter (page 1) or is appended to it. PN is the page being asked
 * for and CPN the last one applied, and load-more asks for CPN+1. actionType is fixed at 1, which
 * selects the detail mode of the shared request.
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

public class WR_TransferInGoods_Detail extends BaseReportActivity {

	ListFootLoadMore loadMore; // 列表加载更多
	ListView listView; // 明细统计
	DetailAdapter adapter; // 明细统计
	MenuItem menuItem;
	/**
	 * Page to request next; page 1 replaces the list and later pages are appended.
	 */
	int PN = 1;
	/**
	 * Last page applied; load-more asks for CPN+1, so a failed page is requested again.
	 */
	int CPN = 0;
	int actionType = 1; // 明细
	String Shops, Goods;
	long BeginDate, EndDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_transfer_goods_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initConditions();
		initView();
		requestGoodsTransferIn();
	}

	/**
	 * Must run before the first request, which sends these fields; missing date extras become 0,
	 * and missing Shops or Goods extras become null.
	 */
	private void initConditions() {
		Shops = getIntent().getStringExtra("Shops");
		Goods = getIntent().getStringExtra("Goods");
		BeginDate = getIntent().getLongExtra("BeginDate", 0);
		EndDate = getIntent().getLongExtra("EndDate", 0);
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_Header1)).setText("调入店铺");
		((TextView) findViewById(R.id.tv_Header2)).setText("调出店铺");

		listView = (ListView) findViewById(R.id.listView);
		// Always asks for the page after the last one applied.
		loadMore = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN + 1;
				requestGoodsTransferIn();
			}
		});
		
		// Row clicks are received but do nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});

	}

	/** 调入明细 */
	void requestGoodsTransferIn() {
		// No date check is made here; the conditions from the Intent are sent unchanged with the
		// current PN.
		showProgress();
		app.mAsyncHttpServer.getGoodsTransferIn(actionType, app.loginBean.CompanyID, app.loginBean.UserID, BeginDate, EndDate, PN, Shops, Goods, 1, new AsyncHandler(
				this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					responseGoodsTransferIn(content);
				} else {
					showToast(message);
					// 第一页请求失败时清空列表
					if (PN == 1 && adapter != null) {
						adapter.clearData();
					}
					loadMore.dateFailure(PN);
				}

			}

			@Override
			public void onFailure(HttpBean bean) {
				// CPN is left unchanged, so the next load-more asks for the same page again.
				hideProgress();
				showToast("请求失败,请重试!");
				loadMore.showMoreView(false);
			}
		});
	}

	/** 调入明细 */
	void responseGoodsTransferIn(String content) {
		// Any JSON or Gson exception is printed and caught, which leaves the list as it was and
		// CPN not advanced.
		try {
			JSONObject jo = new JSONObject(content);
			JSONObject PageData = jo.getJSONObject("PageData");
			loadMore.setFooterView(PageData);
			List<DataArr> list = new ArrayList<DataArr>();
			// The TypeToken carries the full List<DataArr> type, which Gson needs to build DataArr
			// elements.
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(PageData.getString("DataArr"), type);
			// 第一页进行覆盖
			if (PN <= 1) {
				adapter = new DetailAdapter(list);
				listView.setAdapter(adapter);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				// 多页加载添加到后面
				adapter.addDatas(list);
			}
			CPN = PN;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 点击返回键，返回上一Activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added; onOptionsItemSelected only handles the home button.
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
	 * 明细统计数据模型
	 */
	public class DataArr implements Serializable {
		/** serialVersionUID */
		public static final long serialVersionUID = 1L;

		/**
		 * Gson fills these fields by matching their names to the keys of each DataArr element.
		 */
		public String BILLDATE = ""; // 调入日期
		public String SHOPNAME = ""; // 调入店铺
		public String BILLID = "";
		public String BILLNO = ""; // 单号
		public String GOODSCODE = ""; // 货号
		public String GOODSNAME = ""; // 商品名称
		public String TYPENAME = ""; // 规格
		public String PRODUCEDATE;
		public String UNITNAME = ""; // 单位
		public float QTY; // 数量
		public double COSTPRICE; // 成本价
		public double MONEY; // 金额
		public String OUTSHOPNAME; // 调出店铺
		public int RN; // 行号
	}

	/**
	 * Wraps the list from Gson without copying it; a null list shows zero rows.
	 */
	class DetailAdapter extends BaseAdapter {
		public List<DataArr> list;

		public DetailAdapter(List<DataArr> list) {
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
				this.notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr> ls) {
			if (ls != null) {
				list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			if (position != -1) {
				list.remove(position);
				this.notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr> ls) {
			if (ls != null) {
				list.clear();
				list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The tv_date, tv11 and tv22 views of this row layout are not filled here, so they
			// keep whatever the layout itself defines.
			View view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_goods_transfer_detail, null);
			DataArr data = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(data.SHOPNAME);	
			((TextView) view.findViewById(R.id.tv2)).setText(data.OUTSHOPNAME);
			((TextView) view.findViewById(R.id.tv3)).setText(data.GOODSNAME);
			((TextView) view.findViewById(R.id.tv4)).setText(data.COSTPRICE + "");
			((TextView) view.findViewById(R.id.tv5)).setText(data.QTY + "");
			((TextView) view.findViewById(R.id.tv6)).setText(data.MONEY + "");
			view.setTag(data);
			return view;
		}
	}

}
