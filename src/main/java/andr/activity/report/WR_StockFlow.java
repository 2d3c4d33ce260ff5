/*
 * Shows a paged list of bills, each with a bill number, type, date and two quantities, for the
 * shop and goods ids passed in by intent. requestList sends ShopID, GoodsID, a date taken from the
 * Screening widget and PN to stockFlow. responseList parses the PageData block and either replaces
 * the adapter or extends it. A second ViewPager page holds the filter, and confirming it resets
 * paging and reloads. Load-more asks for CPN + 1, and CPN advances only after a parse succeeds.
 */
package andr.activity.report;

import andr.activity.baseinfo.SelectGoods;
import andr.activity.baseinfo.Shop_List;
import andr.activity.work.PurchaseStock;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.utils.ToolUtil;
import andr.widgets.Screening;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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

public class
		WR_StockFlow
		extends BaseReportActivity {

	MenuItem mItem1;

	Screening screening;
	/**
	 * CPN takes PN's value only after a successful parse. Example: with CPN at 3, load-more
	 * requests 4, and a failed request leaves CPN at 3, so the same page is asked for again.
	 */
	int PN = 1, CPN = 1;
	/**
	 * Both come from intent extras and are sent unchanged with every request. onCreate reads them
	 * before requestList, so the first call already carries them.
	 */
	String GoodsID, ShopID;

	// 列表
	ListFootLoadMore lflm;
	ListView listView;
	MyAdapter ada;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initView();
		ShopID = getIntent().getStringExtra("ShopID");
		GoodsID = getIntent().getStringExtra("GoodsID");
		requestList();
	}

	private void
			initView() {
		// ViewPager的两个页面：列表和筛选
		List<View> viewList = new ArrayList<View>();
		View listView2 = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_listview3,
				null);
		View screeningView = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_screening,
				null);
		viewList.add(listView2);
		viewList.add(screeningView);

		// 正文页面内容
		listView = (ListView) listView2.findViewById(R.id.listView);
		screening = (Screening) screeningView.findViewById(R.id.screening);
		screening.hideDateView1();
		screening.BeginDate_tv.setText(ToolUtil.getBeginAndNowOfMonth()[1]);
		screening.openItems("-1");

		// 设置ViewPager的内容
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		final MPagerAdapter pagerAdapter = new MPagerAdapter(viewList);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(
				new MyPageChangeListener.ViewPagerChange() {
					@Override
					public void
							onPageSelected(int position) {
						// Only the action-button title changes here. mItem1 is set in
						// onCreateOptionsMenu, so the menu must exist before a page change.
						if (position == 0) {
							mItem1.setTitle("筛选");
						} else if (position == 1) { // 筛选
							mItem1.setTitle("确定");
						}
					}
				}));

		lflm = new ListFootLoadMore(this,
				listView,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void
							loadMoreDatas() {
						// Uses CPN rather than PN, so a page that failed to load is requested
						// again instead of skipped.
						PN = CPN + 1;
						requestList();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 列表点击事件
					@Override
					public void
							onItemClick(AdapterView<?> parent, View view, int position, long id) {

					}
				});
	}

	// 库存流水列表
	void
			requestList() {
		// The one date shown (today at first) is sent as the enddate argument: the ledger runs
		// through the end of that day. It is the only value this request reads from the screening.
		long enddate = screening.getBeginDate();

		final int reqPN = PN;
		showProgress();
		app.mAsyncHttpServer.stockFlow(app.loginBean.CompanyID,
				app.loginBean.UserID,
				PN,
				GoodsID,
				ShopID,
				enddate,
				new AsyncHandler(this) {
					@Override
					public void
							onSuccess(String msg, String content, boolean isSuccess) {
						hideProgress();
						if (reqPN != PN) {
							return;
						}
						if (isSuccess) {
							responseList(content);
						} else {
							showToast(msg);
							// Only a failed first page clears rows, so results from an earlier
							// filter disappear while a failure on a later page keeps what is
							// shown.
							if (PN == 1 && ada != null) {
								ada.clearData();
							}
							lflm.dateFailure(PN);
						}
					}

					@Override
					public void
							onFailure(HttpBean bean) {
						hideProgress();
						if (reqPN != PN) {
							return;
						}
						showToast("请求失败,请重试!");
						lflm.dateFailure(PN);
					}
				});
	}

	void
			responseList(final String response) {
		try {
			// A missing PageData or DataArr key, or JSON that Gson cannot parse, lands in the
			// catch and leaves the rows and CPN untouched.
			JSONObject j = new JSONObject(response).getJSONObject("PageData");
			lflm.setFooterView(j);
			final List<DataArr> dataList = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			List<DataArr> l = new Gson().fromJson(j.getString("DataArr"), type);

			// The first page builds a new adapter around Gson's list; later pages append to it,
			// which refreshes the ListView.
			if (PN <= 1) {
				ada = new MyAdapter(l);
				listView.setAdapter(ada);
				if (l.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(l);
			}
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean
			onKeyDown(int keyCode, KeyEvent event) {
		// On the filter page, back returns to the list; on the list page it closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int currentItem = mViewPager.getCurrentItem();
			if (currentItem == 0)
				finish();
			else if (currentItem == 1)
				mViewPager.setCurrentItem(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean
			onCreateOptionsMenu(Menu menu) {
		// 标题栏的按钮
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean
			onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == R.id.menu_0) {
			// 采购
			Intent intent = new Intent();
			intent.setClass(this,
					PurchaseStock.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (i == R.id.menu_1) {
			// 筛选
			int currentItem = mViewPager.getCurrentItem();
			if (currentItem == 0)
				mViewPager.setCurrentItem(1);
			else if (currentItem == 1) {
				// Resetting both counters makes the next responseList build a new adapter instead
				// of appending.
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		} else if (i == android.R.id.home) {
			int currentItem = mViewPager.getCurrentItem();
			if (currentItem == 0)
				finish();
			else if (currentItem == 1)
				mViewPager.setCurrentItem(0);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void
			onClick(View v) {
		switch (v.getId()) {
		case R.id.Shops_ll:
			Intent intent = new Intent(this,
					Shop_List.class);
			// choseType is 1 here, and onActivityResult expects a single ShopBean back rather than
			// a list.
			intent.putExtra("choseType",
					1);
			startActivityForResult(intent,
					123);
			break;
		case R.id.Goods_ll:
			intent = new Intent(this,
					SelectGoods.class);
			intent.putExtra("choseType",
					1);
			startActivityForResult(intent,
					129);
			break;
		}
	}

	@Override
	protected void
			onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes pair with onClick: 123 is for Shop_List and 129 for SelectGoods. Each
		// result carries one bean, which goes into the Screening widget.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			B_ShopBean shop = (B_ShopBean) data.getSerializableExtra("ShopBean");
			screening.setShops(shop);
		} else if (requestCode == 129 && resultCode == RESULT_OK) {
			B_GoodDocumentBean good = (B_GoodDocumentBean) data.getSerializableExtra("GoodDocumentBean");
			screening.setGoods(good);
		}
	}

	public class
			DataArr
			implements Serializable {
		public static final long serialVersionUID = 1L;
		/**
		 * Gson fills these by field name, so each name must match a key in the DataArr JSON.
		 */
		public String BILLNO, BILLTYPE, BILLDATE;
		public double QTY, STOCKQTY;
	}

	class
			MyAdapter
			extends BaseAdapter {
		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}

		@Override
		public int
				getCount() {
			// A null list counts as zero rows.
			return (null == list ? 0 : list.size());
		}

		@Override
		public Object
				getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long
				getItemId(int position) {
			return position;
		}

		public void
				addItem(DataArr item) {
			if (item != null) {
				this.list.add(item);
				this.notifyDataSetChanged();
			}
		}

		public void
				addDatas(List<DataArr> items) {
			if (items != null) {
				this.list.addAll(items);
				this.notifyDataSetChanged();
			}
		}

		public void
				removeItem(int index) {
			// Only -1 is skipped; any other index outside the list throws.
			if (index != -1) {
				this.list.remove(index);
				this.notifyDataSetChanged();
			}
		}

		public void
				setData(List<DataArr> data) {
			if (data != null) {
				this.list.clear();
				this.list.addAll(data);
				this.notifyDataSetChanged();
			}
		}

		public void
				clearData() {
			this.list.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public View
				getView(int index, View view, ViewGroup arg2) {
			// The quantities are doubles, so a QTY of 12 prints as 12.0. The row's tag holds its
			// DataArr.
			LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_stockflow,
					null);

			DataArr data = this.list.get(index);
			((TextView) v.findViewById(R.id.tv_billno)).setText(data.BILLNO);
			((TextView) v.findViewById(R.id.tv_billtype)).setText(data.BILLTYPE);
			((TextView) v.findViewById(R.id.tv_billdate)).setText(data.BILLDATE);
			((TextView) v.findViewById(R.id.tv_qty)).setText(data.QTY + "");
			((TextView) v.findViewById(R.id.tv_stockqty)).setText(data.STOCKQTY + "");

			v.setTag(data);
			return v;
		}
	}

}
