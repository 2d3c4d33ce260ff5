/*
 * Shows a paged sales-profit report that can be grouped three ways and filtered by shop, goods and
 * a date range. A two-page ViewPager holds the result list on page 0 and the Screening filter form
 * on page 1, and the single menu item either opens the filter page or, from it, confirms and
 * starts a fresh query. requestList sends the filters, selecttype and PN to the server.
 * responseList parses the PageData JSON with Gson and either replaces the adapter (first page) or
 * appends to it, then records CPN. The adapter reads selecttype each time it draws a row to choose
 * which of three row tables to fill.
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
 * 销售收益分析
 * 
 */
public class WR_SaleProfitAnalyse extends BaseReportActivity {
	/**
	 * Page indices follow the order views are added in initView: 0 is the list, 1 the filter form;
	 * back, home and the menu item all branch on getCurrentItem.
	 */
	ViewPager mViewPager;
	/**
	 * Assigned in onCreateOptionsMenu; the page listener retitles it without a null check, so it
	 * relies on the menu existing before the first page change.
	 */
	MenuItem mItem1;
	int PN = 1;// 当前要请求的页码
	/**
	 * CPN only takes PN's value after a successful parse, so a failed page request leaves CPN
	 * unchanged and the next load-more asks for the same page again.
	 */
	int CPN = 1;// 当前已加载的页码
	ListFootLoadMore lflm;
	ListView listView;
	MyAdapter ada;
	Screening screening;
	/**
	 * 0 by date, 1 by category, 2 by goods, matching the radio labels; the same value is sent to
	 * the server and read by getView, and changing it restarts paging at 1.
	 */
	int selecttype = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		// Must follow initView, because requestList reads its filter values from the screening
		// view created there.
		requestList();
	}

	private void initView() {
		List<View> viewList = new ArrayList<View>();
		View listLayout = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_listview1, null);
		View screeningLayout = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_screening, null);
		viewList.add(listLayout);
		viewList.add(screeningLayout);
		listLayout.findViewById(R.id.ll_top).setVisibility(View.GONE);
		listView = (ListView) listLayout.findViewById(R.id.listView);

		screening = (Screening) screeningLayout.findViewById(R.id.screening);
		screening.openItems("0,3");

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// The list is added before the filter layout, which makes it page 0 as every index switch
		// assumes.
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(
				new MyPageChangeListener.ViewPagerChange() {

					@Override
					public void onPageSelected(int index) {
						switch (index) {
						case 0:
							mItem1.setTitle("筛选");
							break;
						case 1:
							mItem1.setTitle("确定");
							break;
						}
					}
				}));
		lflm = new ListFootLoadMore(this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {

					@Override
					public void loadMoreDatas() {
						// The next page is derived from the last loaded page rather than from PN,
						// e.g. CPN = 2 gives PN = 3.
						PN = CPN + 1;
						requestList();
					}
				});
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {

			};
		});
		((RadioButton) listLayout.findViewById(R.id.rd1)).setText("按日期");
		((RadioButton) listLayout.findViewById(R.id.rd2))
				.setVisibility(View.VISIBLE);
		((RadioButton) listLayout.findViewById(R.id.rd2)).setText("按类别");
		((RadioButton) listLayout.findViewById(R.id.rd3)).setText("按商品");
		((RadioGroup) listLayout.findViewById(R.id.rgp_type))
				.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {

					// Any grouping change resets both counters so responseList builds a new
					// adapter instead of appending rows of another grouping.
					public void onCheckedChanged(
							android.widget.RadioGroup group, int checkedId) {
						if (checkedId == R.id.rd1) {
							selecttype = 0;
						} else if (checkedId == R.id.rd2) {
							selecttype = 1;
						} else if (checkedId == R.id.rd3) {
							selecttype = 2;
						}
						if (ada != null && ada.list != null)
							ada.clearData();
						CPN = 1;
						PN = 1;
						requestList();
					}
				});
	}

	void requestList() {
		String Shopid = screening.getShops();
		String goodname = screening.getGoods();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		// Equal begin and end dates are rejected too; nothing is sent and PN keeps its value.
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
		} else {
			final int reqPN = PN;
			showProgress();
			app.mAsyncHttpServer.saleProfitAnalyse(app.loginBean.CompanyID,
					app.loginBean.UserID, PN, BeginDate, EndDate, Shopid,
					selecttype, goodname, new AsyncHandler(this) {

						@Override
						public void onSuccess(String message, String content,
								boolean isSuccess) {
							hideProgress();
							if (reqPN != PN) {
								return;
							}
							if (isSuccess) {
								responseList(content);
							} else {
								showToast(message);
								// When the server refuses a first-page query, old rows are cleared
								// so results from earlier filters do not stay on screen; ada is
								// still null before the first success.
								if (PN == 1 && ada != null)
									ada.clearData();
								lflm.dateFailure(PN);
							}
						}

						@Override
						public void onFailure(HttpBean b) {
							// A transport failure shows a message and tells the footer which page
							// failed; PN and CPN are left as they were.
							hideProgress();
							if (reqPN != PN) {
								return;
							}
							showToast("请求失败,请重试!");
							lflm.dateFailure(PN);
						}
					});
		}
	}

	/**
	 * Expects content shaped as {"PageData": {"DataArr": [...]}}; the footer is handed the whole
	 * PageData object, and Gson fills DataArr rows by matching JSON keys to field names.
	 */
	void responseList(String content) {
		try {
			JSONObject jo = new JSONObject(content)
					.getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// Page 1 replaces the adapter and list contents; later pages append, e.g. PN = 3 adds
			// rows after those of pages 1 and 2.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else
				ada.addDatas(list);
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN == 1 && ada != null && ada.list != null)
				ada.clearData();
			lflm.dateFailure(PN);
		}
	}

	/**
	 * Back on the filter page returns to the list; on the list it closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int index = mViewPager.getCurrentItem();
			switch (index) {
			case 0:
				finish();
				break;
			case 1:
				mViewPager.setCurrentItem(0);
				break;
			}
			return true;
		}
		// Only the back key is reported as handled here; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			int index = mViewPager.getCurrentItem();
			switch (index) {
			case 0:
				mViewPager.setCurrentItem(1);
				break;
			// Confirming resets paging, queries with the current filters, then returns to the list
			// page.
			case 1:
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
				break;
			}
		} else if (id == android.R.id.home) {
			int index = mViewPager.getCurrentItem();
			switch (index) {
			case 0:
				finish();
				break;
			case 1:
				mViewPager.setCurrentItem(0);
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Shops_ll:
			Intent intent = new Intent(WR_SaleProfitAnalyse.this,Shop_List.class);
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 123);	
			break;
		case R.id.Goods_ll:
			Intent intent1 = new Intent(WR_SaleProfitAnalyse.this,SelectGoods.class);
			intent1.putExtra("choseType", 1);
			startActivityForResult(intent1, 129);	
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results update Screening; a cancelled pick leaves the filter unchanged.
		// New picks take effect on the next requestList, normally after confirming.
		if(requestCode==123&&resultCode==RESULT_OK){
			B_ShopBean bean = (B_ShopBean) data.getSerializableExtra("ShopBean");
			screening.setShops(bean);		
		}else if(requestCode==129&&resultCode==RESULT_OK){
			B_GoodDocumentBean goodBean = (B_GoodDocumentBean) data.getSerializableExtra("GoodDocumentBean");
			screening.setGoods(goodBean);
		}
	}
	/**
	 * One report row; field names must equal the server's JSON keys for Gson to fill them, and
	 * each grouping shows only some of the fields.
	 */
	public class DataArr implements Serializable {

		public static final long serialVersionUID = 1L;
		public String FDATE; // 日期
		public String SHOPNAME; // 门店
		public double BILLCOUNT;
		public double QTY;
		public double MONEY;
		public double FAVORMONEY;
		public double YSKMONEY;
		public double BILLPRICE;
		public double PLANMONEY;
		public double GAINMONEY;
		public String GOODSTYPE;
		public double AVGPRICE;
		public String GOODSNAME;
		public double AVGDISCOUNT;
		public double UNITPRICE;
		public double PURPRICE;

	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Holds the list Gson produced; addDatas and setData modify it in place.
		 */
		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list, e.g. from a null DataArr, counts as zero rows.
			return (list == null) ? 0 : list.size();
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
			// A new row view is inflated on every call and convertView is never reused; selecttype
			// is read now, not when the data arrived.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_r_saleprofitanalyse, null);
			DataArr data = list.get(position);
			// Exactly one of the three tables is visible per row; table0 shows date, shop and
			// totals.
			if (selecttype == 0) {
				view.findViewById(R.id.table0).setVisibility(View.VISIBLE);
				view.findViewById(R.id.table1).setVisibility(View.GONE);
				view.findViewById(R.id.table2).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_fdate)).setText(data.FDATE);
				((TextView) view.findViewById(R.id.tv_ShopName)).setText(data.SHOPNAME);
				((TextView) view.findViewById(R.id.tv_billcount)).setText(data.BILLCOUNT+"");
				((TextView) view.findViewById(R.id.tv_qty)).setText(data.QTY+"");
				((TextView) view.findViewById(R.id.tv_money)).setText(data.MONEY+"");
				((TextView) view.findViewById(R.id.tv_favormoney)).setText(data.FAVORMONEY+"");
				((TextView) view.findViewById(R.id.tv_yskMoney)).setText(data.YSKMONEY+"");
				((TextView) view.findViewById(R.id.tv_BillPrice)).setText(data.BILLPRICE+"");
				((TextView) view.findViewById(R.id.tv_PlanMoney)).setText(data.PLANMONEY+"");
				((TextView) view.findViewById(R.id.tv_GainMoney)).setText(data.GAINMONEY+"");
			} else if (selecttype == 1) {
				// table1 shows category totals with average price.
				view.findViewById(R.id.table0).setVisibility(View.GONE);
				view.findViewById(R.id.table1).setVisibility(View.VISIBLE);
				view.findViewById(R.id.table2).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_GoodsType)).setText(data.GOODSTYPE);
				((TextView) view.findViewById(R.id.tv_billcount1)).setText(data.BILLCOUNT+"");
				((TextView) view.findViewById(R.id.tv_qty1)).setText(data.QTY+"");
				((TextView) view.findViewById(R.id.tv_Money)).setText(data.MONEY+"");
				((TextView) view.findViewById(R.id.tv_AvgPrice)).setText(data.AVGPRICE+"");
				((TextView) view.findViewById(R.id.tv_PlanMoney1)).setText(data.PLANMONEY+"");
				((TextView) view.findViewById(R.id.tv_GainMoney1)).setText(data.GAINMONEY+"");
			} else if (selecttype == 2) {
				// table2 shows per-goods prices, discount and totals.
				view.findViewById(R.id.table0).setVisibility(View.GONE);
				view.findViewById(R.id.table1).setVisibility(View.GONE);
				view.findViewById(R.id.table2).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tv_GoodsName)).setText(data.GOODSNAME+"("+data.GOODSTYPE+")");
				((TextView) view.findViewById(R.id.tv_UnitPrice)).setText(data.UNITPRICE+"");
				((TextView) view.findViewById(R.id.tv_purprice)).setText(data.PURPRICE+"");
				((TextView) view.findViewById(R.id.tv_AvgDiscount)).setText(data.AVGDISCOUNT+"");
				((TextView) view.findViewById(R.id.tv_billcount2)).setText(data.BILLCOUNT+"");
				((TextView) view.findViewById(R.id.tv_qty2)).setText(data.QTY+"");
				((TextView) view.findViewById(R.id.tv_Money2)).setText(data.MONEY+"");
				((TextView) view.findViewById(R.id.tv_AvgPrice2)).setText(data.AVGPRICE+"");
				((TextView) view.findViewById(R.id.tv_PlanMoney2)).setText(data.PLANMONEY+"");
				((TextView) view.findViewById(R.id.tv_GainMoney2)).setText(data.GAINMONEY+"");
			}
			// The row carries its DataArr as its tag.
			view.setTag(data);
			return view;
		}
	}
}
