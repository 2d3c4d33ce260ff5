/*
 * Lists member orders page by page, with a radio choice between a totals view and a detail view
 * that changes both the query and how each row is drawn. Page 0 of a ViewPager holds the list and
 * the radio group, and page 1 holds a Screening filter; the action item toggles pages and, when
 * confirming, restarts from page 1. requestList sends the date range, the picked shops (else
 * app.shopBean.ID), page number PN and view mode Type, and responseList replaces or extends the
 * adapter. Tapping a row goes
 * through showDetailDialog, whose callback starts VR_HyOrdersDetail with the tapped bill and the filter's dates, shops
 * and member card.
 */
package andr.activity.report;

import andr.activity.BaseInterface;
import andr.activity.baseinfo.Shop_List;
import andr.activity.vip.HYCard_List;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.bean.OrderBean;
import andr.bean.V_HYInfoBean;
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

public class VR_HyOrders extends BaseReportActivity {

	// for action bar
	MenuItem mItem1;

	ViewPager mViewPager;

	ListView listView;
	ListFootLoadMore lflm;
	Screening screening;
	MyAdapter ada;

	/**
	 * Page asked for by the next requestList; 1 replaces the list instead of appending to it.
	 */
	int PN = 1;
	/**
	 * Last page parsed successfully; load-more asks for CPN + 1, so a page whose request failed is
	 * retried rather than skipped.
	 */
	int CPN = 1;

	/**
	 * View mode: 0 for the totals tab (rd1), 1 for the detail tab (rd3). It is sent with the
	 * request and read again in getView, so it must match the rows the adapter holds.
	 */
	int Type=0;

	OrderBean orderBean;
	String ShopID;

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
		View listLayout = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_listview1, null);
		View screeningLayout = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_screening, null);
		viewList.add(listLayout);
		viewList.add(screeningLayout);
		((LinearLayout) listLayout.findViewById(R.id.ll_top)).setVisibility(View.GONE);

		listView = (ListView) listLayout.findViewById(R.id.listView);

		screening = (Screening) screeningLayout.findViewById(R.id.screening);
		screening.openItems("0");
		// ================生成两个page页===================
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(
				new MyPageChangeListener.ViewPagerChange() {
					@Override
					public void onPageSelected(int position) {
						if (position == 0) {
							mItem1.setTitle("筛选");
						} else if (position == 1) {
							mItem1.setTitle("确定");
						}
					}
				}));

		// ======================listView的初始化================
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN + 1;
				requestList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The tag was set to the row's DataArr in getView.
				DataArr data = (DataArr) view.getTag();
				showDetailDialog(new BaseInterface.AlertDialogCallBack() {
					@Override
					public void gotoDetailActivity() {
						// The extras come from the filter's current values (begin and end dates as
						// longs, shops, member card ID) and the tapped row's bill.
						Intent intent = new Intent(getApplicationContext(), VR_HyOrdersDetail.class);
						intent.putExtra("BeginDate", screening.getBeginDate());
						intent.putExtra("EndDate", screening.getEndDate());
						intent.putExtra("ShopID", screening.getShops());
						intent.putExtra("VipID", screening.getVipID());
						intent.putExtra("BillID", data.BILLID);
						startActivity(intent);
					}
				});

			}
		});
		//--radioButton
		RadioButton rd1 = (RadioButton)listLayout.findViewById(R.id.rd1);
		rd1.setText("合计");
		RadioButton rd3 = (RadioButton)listLayout.findViewById(R.id.rd3);
		rd3.setText("明细");
		((RadioGroup)listLayout.findViewById(R.id.rgp_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any tab change restarts paging at page 1, because the two modes are drawn from
				// different row sections and their rows are not appended to each other.
				if(checkedId==R.id.rd1){
					Type =0;
				}else if(checkedId==R.id.rd3){
					Type = 1;
				}
				CPN = 1;
				PN = 1;
				if (ada != null)
					ada.clearData();
				requestList();
			}
		});

	}

	void requestList() {
		String VipID = screening.getVipID();
		orderBean = new OrderBean();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		// The begin date must be strictly before the end date; the early return comes before
		// showProgress, so no indicator is left showing.
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}

		showProgress();
		final int reqType = Type;
		// The shops picked on the filter page are sent, else app.shopBean.ID; Type is sent so the
		// rows returned match the selected tab.
		ShopID = screening.getShops();
		app.mAsyncHttpServer.getHyYyOrderList(app.loginBean.CompanyID,app.loginBean.UserID, ShopID.equals("") ? app.shopBean.ID : ShopID, PN, Type, BeginDate, EndDate, new AsyncHandler(this) {

					@Override
					public void onSuccess(String message, String content,
										  boolean isSuccess) {
						if (reqType != Type)
							return;
						hideProgress();
						if (isSuccess) {

							responseList(content);

						} else {
							showToast(message);
							// A rejected first page clears the old rows; later pages keep the
							// loaded rows and only pass the failed page number to the footer.
							if (PN == 1 && ada != null)
								ada.clearData();
							lflm.dateFailure(PN);
						}
					}

					@Override
					public void onFailure(HttpBean b) {
						// A network failure leaves CPN untouched and tells the footer, so the next
						// load-more asks for the same page again.
						hideProgress();
						showToast("请求失败,请重试!");
						lflm.dateFailure(PN);
					}
				});
	}

	void responseList(String content) {
		try {
			JSONObject jo = new JSONObject(content);

			JSONObject PageData = jo.getJSONObject("PageData");
			lflm.setFooterView(PageData);
			List<DataArr> list = new ArrayList<DataArr>();
			// Here Type names the imported java.lang.reflect.Type; Java resolves the name as a
			// type in a declaration, so the int field Type is not involved.
			Type type = new TypeToken<ArrayList<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(PageData.getString("DataArr"), type);

			// Page 1 swaps in a new adapter; later pages are appended through addDatas.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			// Reached only after a clean parse; any exception is reported below, leaving CPN
			// unchanged.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN == 1 && ada != null && ada.list != null)
				ada.clearData();
			lflm.dateFailure(PN);
		}
	}

	// --监听手机按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key; back leaves the filter page first and closes the screen only
		// from the list page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int mark = mViewPager.getCurrentItem();
			if (mark == 0) {
				finish();
			} else if (mark == 1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// =========ActionBar===========
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iId = item.getItemId();
		if (iId == R.id.menu_1) {// 筛选显示
			int mark = mViewPager.getCurrentItem();
			if (mark == 0) {
				mViewPager.setCurrentItem(1);
			} else if (mark == 1) {
				// Confirming on the filter page resets paging, reloads with the filter's values
				// and returns to the list.
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		} else if (iId == android.R.id.home) {

			int mark = mViewPager.getCurrentItem();
			if (mark == 0) {
				finish();
			} else if (mark == 1) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	// -单机事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Shops_ll:// 选择门店
				Intent intent = new Intent(this, Shop_List.class);
				intent.putExtra("choseType", 1);
				startActivityForResult(intent, 123);
				break;
			case R.id.VipCode_ll:// 会员卡
				// Request code 12349 pairs with the member-card case in onActivityResult, just as
				// 123 pairs with the shop case.
				Intent intent3 = new Intent(this, HYCard_List.class);
				intent3.putExtra("choseType", 1);
				startActivityForResult(intent3, 12349);
				break;
		}
	}

	// ----activity回传值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {// 请求码
			case 123:// 门店
				if (resultCode == RESULT_OK) {
					B_ShopBean sb = (B_ShopBean) data
							.getSerializableExtra("ShopBean");
					screening.setShops(sb);
				}
				break;
			case 12349:// 会员卡
				if (resultCode == RESULT_OK) {
					V_HYInfoBean hb = (V_HYInfoBean) data.getSerializableExtra("HYInfoBean");
					// Stored in the filter only; getVipID later supplies the VipID extra for
					// VR_HyOrdersDetail.
					screening.setVipID(hb);
				}
				break;

		}
	}

	// ---------
	class MyAdapter extends BaseAdapter {

		public List<DataArr> list;

		public MyAdapter(List<DataArr> lists) {
			list = lists;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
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

		public void addItem(DataArr d) {
			if (d != null) {
				list.add(d);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr> ds) {
			if (ds != null) {
				list.addAll(ds);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int i) {
			// An index of -1 is ignored; any other out-of-range index throws from List.remove.
			if (i != -1) {
				list.remove(i);
				notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr> ds) {
			if (ds != null) {
				list.clear();
				list.addAll(ds);
				notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call; convertView is not reused.
			LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_orders1, null);

			DataArr d = list.get(position);
			// Both sections are filled below on every call; Type only decides which one is
			// visible, Type1_ll for detail rows and Type0_ll for totals.
			if(Type ==1){
				ll.findViewById(R.id.Type1_ll).setVisibility(View.VISIBLE);
				ll.findViewById(R.id.Type0_ll).setVisibility(View.GONE);

			}else{
				ll.findViewById(R.id.Type1_ll).setVisibility(View.GONE);
				ll.findViewById(R.id.Type0_ll).setVisibility(View.VISIBLE);
			}

			((TextView) ll.findViewById(R.id.SHOPNAME_tv)).setText(d.SHOPNAME);
			((TextView) ll.findViewById(R.id.BILLNO_tv)).setText(d.BILLNO);
			((TextView) ll.findViewById(R.id.SERVICETIME_tv)).setText(d.SERVICETIME);
			((TextView) ll.findViewById(R.id.STATUSTEXT_tv)).setText(d.STATUSTEXT);
			// The service-time difference row is always hidden, so SERVICETIME_DIFF is parsed but
			// never shown.
			ll.findViewById(R.id.SERVICETIME_DIFF_ll).setVisibility(View.GONE);

			((TextView) ll.findViewById(R.id.EMPNAME_tv)).setText(d.EMPNAME+"("+d.EMPCODE+")");
			((TextView) ll.findViewById(R.id.VIPNAME_tv)).setText(d.VIPNAME+"("+d.VIPCODE+")");
			((TextView) ll.findViewById(R.id.REMARK_tv)).setText(d.REMARK);

			((TextView) ll.findViewById(R.id.SHOPNAME0_tv)).setText(d.SHOPNAME);
			((TextView) ll.findViewById(R.id.SERVICEEMPCOUNT_tv)).setText(""+d.SERVICEEMPCOUNT);
			((TextView) ll.findViewById(R.id.VIPCOUNT_tv)).setText(""+d.VIPCOUNT);
			((TextView) ll.findViewById(R.id.GOODSCOUNT_tv)).setText(""+d.GOODSCOUNT);
			((TextView) ll.findViewById(R.id.TOTALQTY_tv)).setText(""+d.TOTALQTY);
			((TextView) ll.findViewById(R.id.STATUS_1_tv)).setText(""+d.STATUS_1);
			((TextView) ll.findViewById(R.id.STATUS0_tv)).setText(""+d.STATUS0);
			((TextView) ll.findViewById(R.id.STATUS1_tv)).setText(""+d.STATUS1);

			// The tag lets the item click listener read this row's DataArr back.
			ll.setTag(d);
			return ll;
		}
	}

	// --item对应的实体
	public class DataArr implements Serializable {
		/**
		 * Gson fills these fields from JSON keys of the same names. STATUS_1, STATUS0 and STATUS1
		 * feed the totals section, while BILLID, STATUS, SHOPID and RN are parsed but not drawn.
		 */
		public String BILLID;
		public String BILLNO;
		public String STATUSTEXT;
		public int STATUS_1;
		public int STATUS0;
		public int STATUS1;
		public int STATUS;
		public String SERVICETIME;
		public String SERVICETIME_DIFF;
		public String VIPNAME;
		public String VIPCODE;
		public String SHOPID;
		public String SHOPNAME;
		public String EMPNAME;
		public String EMPCODE;
		public int SERVICEEMPCOUNT;
		public int VIPCOUNT;
		public int GOODSCOUNT;
		public int TOTALQTY;
		public String REMARK;
		public int RN;
	}


}
