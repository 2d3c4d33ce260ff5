/*
 * 营业款核对表: the takings of a shop per day, split by payment kind (cash, bank card, credit,
 * member card, voucher), paged from the server. Built like financial.ContrastChart: page 0 of the
 * ViewPager is the list, page 1 the Screening filter (dates and one shop).
 */
package andr.activity.report;

import andr.activity.baseinfo.Shop_List;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.Screening;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WR_TurnoverCheckChart extends BaseReportActivity {
	MyAdapter ada;
	ListView listView;
	ViewPager mViewPager;
	/** PN is the page asked for, CPN the last page that loaded. */
	int PN = 1, CPN = 1;
	MenuItem mItem1;
	ListFootLoadMore lflm;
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
		View listViewLayout = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
		View screeningLayout = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(listViewLayout);
		viewList.add(screeningLayout);

		listView = (ListView) listViewLayout.findViewById(R.id.listView);
		screening = (Screening) screeningLayout.findViewById(R.id.screening);
		screening.openItems("0");

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			public void onPageSelected(int position) {
				mItem1.setTitle(position == 0 ? "筛选" : "确定");
			}
		}));
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN + 1;
				requestList();
			}
		});
	}

	void requestList() {
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}
		String shopid = screening.getShops();
		if (shopid == null) shopid = "";
		final int reqPN = PN;
		showProgress();
		app.mAsyncHttpServer.turnoverCheckChart(app.loginBean.CompanyID, app.loginBean.UserID, PN, BeginDate, EndDate,
				shopid, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						if (reqPN != PN) {
							return;
						}
						if (isSuccess) {
							responseList(content);
						} else {
							showToast(message);
							if (PN == 1 && ada != null) {
								ada.list.clear();
								ada.notifyDataSetChanged();
							}
							lflm.dateFailure(PN);
						}
					}

					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						if (reqPN != PN) {
							return;
						}
						showToast("请求失败,请重试!");
						lflm.dateFailure(PN);
					}
				});
	}

	void responseList(String content) {
		try {
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<DataArr> list = new Gson().fromJson(jo.getString("DataArr"), new TypeToken<List<DataArr>>() {}.getType());
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) showToast("没有数据！");
			} else {
				ada.list.addAll(list);
				ada.notifyDataSetChanged();
			}
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void back() {
		if (mViewPager.getCurrentItem() == 0) finish();
		else mViewPager.setCurrentItem(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_1) {
			if (mViewPager.getCurrentItem() == 0) {
				mViewPager.setCurrentItem(1);
			} else {
				CPN = PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		} else if (item.getItemId() == android.R.id.home) {
			back();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Shops_ll) {
			Intent intent = new Intent(this, Shop_List.class);
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 123);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
			screening.setShops((B_ShopBean) data.getSerializableExtra("ShopBean"));
		}
	}

	class MyAdapter extends BaseAdapter {
		List<DataArr> list;

		MyAdapter(List<DataArr> list) {
			this.list = list;
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) view = getLayoutInflater().inflate(R.layout.list_item_r_turnovercheck, null);
			DataArr item = list.get(position);
			int[] ids = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9 };
			String[] texts = { item.BILLDATE, item.SHOPNAME, "单数:" + item.BILLCOUNT, "现金:" + item.PAYMONEY,
					"银行卡:" + item.BANKPAYMONEY, "挂账:" + item.CREDITPAYMONEY, "会员卡:" + item.VIPPAYMONEY,
					"购物券:" + item.BILLPAYMONEY, "合计:" + item.TOTALMONEY };
			for (int i = 0; i < ids.length; i++) {
				((TextView) view.findViewById(ids[i])).setText(texts[i]);
			}
			view.setTag(item);
			return view;
		}
	}

	/** One day of one shop; Gson fills the fields by their JSON names. */
	public class DataArr {
		public String BILLDATE, SHOPNAME;
		public int BILLCOUNT;
		public double PAYMONEY, BANKPAYMONEY, CREDITPAYMONEY, VIPPAYMONEY, BILLPAYMONEY, TOTALMONEY;
	}
}
