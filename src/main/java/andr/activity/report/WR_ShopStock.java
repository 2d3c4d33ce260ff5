/*
 * Shows a paged list of stock per shop, with a second ViewPager page that holds filter choices for
 * shops and goods. requestList sends the Screening selections, the Goodid extra and PN to
 * getShopStock. responseList parses the PageData block and either replaces the adapter on the
 * first page or appends to it on later pages. The load-more footer and the filter confirm button
 * both set PN before calling requestList, and CPN records which page was last parsed. The shop and
 * goods pickers return their picks through onActivityResult into the Screening widget, which the
 * next request reads.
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
import andr.widgets.Screening;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
		WR_ShopStock
		extends BaseReportActivity {

	MenuItem mItem1;

	Screening screening;
	/**
	 * PN is sent with each request, and CPN takes PN's value only after a response is parsed.
	 * Example: after page 1 loads, CPN is 1; load-more sets PN to 2, and if that request fails CPN
	 * stays 1, so the next load-more asks for 2 again.
	 */
	int PN = 1, CPN = 1;
	/**
	 * Filled from the Goodid intent extra in onCreate and sent unchanged with every request.
	 */
	String Goodid = "";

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

		Goodid = getIntent().getStringExtra("Goodid");
		// initView must run before requestList, because requestList reads screening, which
		// initView looks up.
		initView();
		requestList();
	}

	private void
			initView() {
		// ViewPager的两个页面：列表和筛选
		List<View> viewList = new ArrayList<View>();
		View listView2 = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_listview3,
				null);
		listView2.findViewById(R.id.ll_SearchBar).setVisibility(View.VISIBLE);
		EditText edtSearch = (EditText) listView2.findViewById(R.id.edt_Search);
		edtSearch.setHint("商品名称.编号.条码");
		View screeningView = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_screening,
				null);
		viewList.add(listView2);
		viewList.add(screeningView);

		// 正文页面内容
		listView = (ListView) listView2.findViewById(R.id.listView);
		screening = (Screening) screeningView.findViewById(R.id.screening);
		screening.hideDateView();
		screening.openItems("0,3");

		// 设置ViewPager的内容
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		final MPagerAdapter pagerAdapter = new MPagerAdapter(viewList);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(
				new MyPageChangeListener.ViewPagerChange() {
					@Override
					public void
							onPageSelected(int position) {
						// mItem1 is only assigned in onCreateOptionsMenu, so this title swap
						// relies on the menu being built before any page change. The search bar is
						// shown only on the list page.
						if (position == 0) {
							mItem1.setTitle("筛选");
							findViewById(R.id.ll_SearchBar).setVisibility(View.VISIBLE);
						} else if (position == 1) { // 筛选
							findViewById(R.id.ll_SearchBar).setVisibility(View.GONE);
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
						// Asks for the page after the last one parsed rather than PN + 1, so a
						// failed page is retried instead of skipped.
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

	// 门店库存列表
	void
			requestList() {
		// Shop and goods picks are read from the Screening widget on every call, so confirming the
		// filter page changes what is sent.
		String Shops = screening.getShops(), Goods = screening.getGoods();
		int ActionType = 1;

		final int reqPN = PN;
		showProgress();
		app.mAsyncHttpServer.getShopStock(app.loginBean.CompanyID,
				app.loginBean.UserID,
				PN,
				Shops,
				Goods,
				Goodid,
				ActionType,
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
							// A failure on the first page empties rows left from an earlier
							// filter, while a failure on a later page keeps the rows already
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
			// Expects a PageData object that holds DataArr, and the footer is updated from that
			// object before the rows are parsed. A missing key or a parse error lands in the
			// catch, which leaves the adapter and CPN as they were.
			JSONObject j = new JSONObject(response).getJSONObject("PageData");
			lflm.setFooterView(j);
			final List<DataArr> dataList = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			List<DataArr> l = new Gson().fromJson(j.getString("DataArr"), type);

			// A PN of 1 or less starts a new adapter that holds Gson's list directly, and later
			// pages append to that same list.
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
		// On the filter page, back returns to the list instead of closing the screen.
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
				// Confirming the filter resets both counters, so responseList builds a new adapter
				// instead of appending to the old results.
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
		case R.id.btn_Search:
			// The typed text goes to SelectGoods as its filter with choseType 3, and this screen
			// is finished right after starting it.
			String s = getTextFromEditText(R.id.edt_Search);
			Intent intent = new Intent(this,
					SelectGoods.class);
			intent.putExtra("choseType",
					3);
			intent.putExtra("filter",
					s);
			startActivityForResult(intent,
					129);
			finish();
			break;

		case R.id.Shops_ll:
			intent = new Intent(this,
					Shop_List.class);
			intent.putExtra("choseType",
					2);
			startActivityForResult(intent,
					123);
			break;
		case R.id.Goods_ll:
			intent = new Intent(this,
					SelectGoods.class);
			intent.putExtra("choseType",
					2);
			startActivityForResult(intent,
					129);
			break;
		}
	}

	@Override
	protected void
			onActivityResult(int requestCode, int resultCode, Intent data) {
		// 123 is the request code used for Shop_List and 129 the one for SelectGoods. Both return
		// an ArrayList under the List key, which replaces the current Screening selection.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			ArrayList<B_ShopBean> shopList = (ArrayList<B_ShopBean>) data
					.getSerializableExtra("List");
			screening.setShops(shopList);
		} else if (requestCode == 129 && resultCode == RESULT_OK) {
			ArrayList<B_GoodDocumentBean> goodList = (ArrayList<B_GoodDocumentBean>) data
					.getSerializableExtra("List");
			screening.setGoods(goodList);
		}
	}

	public class
			DataArr
			implements Serializable {
		public static final long serialVersionUID = 1L;
		/**
		 * Gson fills these by field name, so each name must match a key in the DataArr JSON.
		 */
		public String SHOPID, SHOPCODE, SHOPNAME, GOODSNAME, GOODSCODE, TYPENAME, UNITNAME;
		public int RN;
		public double QTY, MONEY, COSTPRICE;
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
			// A null list counts as empty, so the adapter shows no rows.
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
			// Only -1 is ignored; any other index outside the list throws from List.remove.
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
			LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_shop_stock,
					null);

			DataArr data = this.list.get(index);
			TextView tv1 = (TextView) v.findViewById(R.id.tv1);
			// The shop name is followed by its code in brackets, so a SHOPNAME of Main and a
			// SHOPCODE of 001 give Main(001). QTY is a double, so 5 shows as 5.0.
			tv1.setText(data.SHOPNAME + "(" + data.SHOPCODE + ")");
			((TextView) v.findViewById(R.id.tv3)).setText(data.GOODSNAME);
			((TextView) v.findViewById(R.id.tv4)).setText(data.QTY + "");

			v.setTag(data);
			return v;
		}
	}

}
