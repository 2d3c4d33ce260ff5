/*
 * Shows a sales analysis report on a two-page ViewPager: page 0 is the result list and page 1 is a
 * Screening filter form for shops, goods and a date range. A single menu item switches between the
 * pages, and confirming on the filter page resets paging and queries again. The radio group picks
 * a goods summary or a category summary, and that choice is both sent with the request and used
 * when each row is drawn. Shop and goods choices come back from selection activities through
 * onActivityResult and are stored in the Screening widget, which requestList reads on every call.
 */
package andr.activity.report;

import andr.activity.baseinfo.SelectGoods;
import andr.activity.baseinfo.Shop_List;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * (报表)销售分析
 */
public class WR_SaleAnalyse extends BaseReportActivity {

	/**
	 * PN is the page being requested and CPN the last page that loaded; selecttype is 0 for the
	 * goods summary and 1 for the category summary.
	 */
	int PN = 1, CPN = 1, selecttype = 0;
	ListView listView;
	MyAdapter ada;
	MenuItem mItem1;
	ListFootLoadMore lflm;
	ViewPager mViewPager;
	Screening screening;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestList();
	}

	private void initView() {

		List<View> viewList = new ArrayList<View>();
		View v0 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview1, null);
		View v1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);

		viewList.add(v0);
		viewList.add(v1);

		// The list page's top area is hidden here; the radio group on v0 is still used below.
		v0.findViewById(R.id.ll_top).setVisibility(View.GONE);// 小分类
		listView = (ListView) v0.findViewById(R.id.listView);// 列表
		
		screening = (Screening) v1.findViewById(R.id.screening);// 选择框
		screening.openItems("0,3");

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {

			@Override
			public void onPageSelected(int index) {
				// mItem1 is created in onCreateOptionsMenu, so this depends on the options menu
				// having been built before the pages are swiped.
				if (index == 0) {
					mItem1.setTitle("筛选");
				} else if (index == 1) {
					mItem1.setTitle("确定");
				}
			}
		}));

		lflm = new ListFootLoadMore(WR_SaleAnalyse.this, listView, new ListFootLoadMore.LoadMoreCallBack() {

			@Override
			public void loadMoreDatas() {
				// Counts from the last page that loaded, so a failed page is asked for again on
				// the next scroll.
				PN = CPN + 1;
				requestList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

			}
		});

		((RadioButton) v0.findViewById(R.id.rd1)).setText("商品汇总");
		((RadioButton) v0.findViewById(R.id.rd3)).setText("类别汇总");

		((RadioGroup) v0.findViewById(R.id.rgp_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rd1) {
					selecttype = 0;
				} else if (checkedId == R.id.rd3) {
					selecttype = 1;
				}
				// Switching summary type starts again from page 1, so responseList builds a new
				// adapter instead of appending rows of the other type.
				CPN = 1;
				PN = 1;
				if (ada != null && ada.list != null)
					ada.clearData();
				requestList();
			}
		});

	}

	/**
	 * 获取列表
	 */
	void requestList() {
		// Filters are read from the Screening widget on every call, so changes on the filter page
		// apply even to later load-more pages.
		String shoplist = screening.getShops();
		String goodslist = screening.getGoods();
		String typeid = "";

		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();

		// Equal dates are rejected too, and the method returns before showing progress or sending
		// anything, so the list stays unchanged.
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}
		final int reqPN = PN;
		showProgress();
		// selecttype is passed as the summary kind, and the same value later decides which table
		// getView fills.
		app.mAsyncHttpServer.saleAnalyse(app.loginBean.CompanyID, app.loginBean.UserID, PN, BeginDate, EndDate,
				shoplist, goodslist, selecttype, typeid, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						if (reqPN != PN) {
							return;
						}
						// On a reported failure only page 1 clears the list; the footer is told
						// which page failed.
						if (isSuccess) {
							responseList(content);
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
						if (reqPN != PN) {
							return;
						}
						showToast("请求失败,请重试!");
						lflm.dateFailure(PN);
					}
				});
	}

	/**
	 * 获取列表回调
	 */
	void responseList(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			jo = jo.getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// The first page replaces the adapter and the list; later pages are appended to the
			// current adapter.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			// Set only after the rows are applied; a parse exception skips this, leaving paging at
			// the last good page.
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
			// A null list reads as zero rows.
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
			View view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_saleanalyse, null);
			DataArr data = list.get(position);

			// Reads the activity's current selecttype at draw time, so rows are laid out for
			// whichever summary is now selected.
			if (selecttype == 0) {
				view.findViewById(R.id.table0).setVisibility(View.VISIBLE);
				view.findViewById(R.id.table1).setVisibility(View.GONE);

				((TextView) view.findViewById(R.id.tv_GOODSNAME)).setText(data.GOODSNAME + "(" + data.GOODSCODE + ")");
				((TextView) view.findViewById(R.id.tv_TYPENAME)).setText(data.TYPENAME);
				((TextView) view.findViewById(R.id.tv_UNITNAME)).setText(data.UNITNAME);
				((TextView) view.findViewById(R.id.tv_QTY)).setText(data.QTY + "");
				((TextView) view.findViewById(R.id.tv_AVGPRICE)).setText(data.AVGPRICE + "");
				((TextView) view.findViewById(R.id.tv_MONEY)).setText(data.MONEY + "");
				((TextView) view.findViewById(R.id.tv_PRICE)).setText(data.PRICE + "");
				((TextView) view.findViewById(R.id.tv_DISCOUNT)).setText(data.DISCOUNT + "");
				((TextView) view.findViewById(R.id.tv_BILLCOUNT)).setText(data.BILLCOUNT + "");
				((TextView) view.findViewById(R.id.tv_BILLPRICE)).setText(data.BILLPRICE + "");

			} else if (selecttype == 1) {
				// Category rows show only type, quantity, average price, amount and bill figures;
				// goods fields are not used.
				view.findViewById(R.id.table0).setVisibility(View.GONE);
				view.findViewById(R.id.table1).setVisibility(View.VISIBLE);

				((TextView) view.findViewById(R.id.tv_TYPENAME1)).setText(data.TYPENAME);
				((TextView) view.findViewById(R.id.tv_QTY1)).setText(data.QTY + "");
				((TextView) view.findViewById(R.id.tv_AVGPRICE1)).setText(data.AVGPRICE + "");
				((TextView) view.findViewById(R.id.tv_MONEY1)).setText(data.MONEY + "");
				((TextView) view.findViewById(R.id.tv_BILLCOUNT1)).setText(data.BILLCOUNT + "");
				((TextView) view.findViewById(R.id.tv_BILLPRICE1)).setText(data.BILLPRICE + "");
			}

			view.setTag(data);
			return view;
		}
	}

	/**
	 * Gson fills these fields by matching the upper-case keys of the DataArr JSON array; the
	 * category summary only needs some of them.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;

		public String GOODSCODE;
		public String GOODSNAME;
		public String TYPENAME;
		public String UNITNAME;

		public double QTY;
		public double AVGPRICE;
		public double MONEY;
		public double PRICE;
		public double DISCOUNT;
		public double BILLCOUNT;
		public double BILLPRICE;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both pickers are opened with choseType 2 and give their picks back through
		// onActivityResult under request codes 123 and 129.
		case R.id.Shops_ll:// 单位
			Intent i = new Intent(WR_SaleAnalyse.this, Shop_List.class);
			i.putExtra("choseType", 2);
			startActivityForResult(i, 123);
			break;
		case R.id.Goods_ll:// 商品
			Intent i1 = new Intent(WR_SaleAnalyse.this, SelectGoods.class);
			i1.putExtra("choseType", 2);
			startActivityForResult(i1, 129);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen list is only stored in the Screening widget; nothing is reloaded until the
		// filter page is confirmed.
		if (requestCode == 123 && resultCode == RESULT_OK) {// 单位
			ArrayList<B_ShopBean> list = (ArrayList<B_ShopBean>) data.getSerializableExtra("List");
			screening.setShops(list);
		} else if (requestCode == 129 && resultCode == RESULT_OK) {// 商品
			ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");
			screening.setGoods(list);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the filter page returns to the list instead of closing; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Starts as the filter action because the ViewPager opens on the list page.
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The same item opens the filter page or, when it is already showing, confirms the
		// filters.
		if (id == R.id.menu_1) {
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				mViewPager.setCurrentItem(1);
			} else if (index == 1) {
				// Both counters are reset before requesting so the result replaces the list as
				// page 1.
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		} else if (id == android.R.id.home) {
			// The up arrow behaves like the back key: it leaves the filter page first and closes
			// only from the list.
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}

}
