/*
 * Ranks member-card top-ups on a two-page ViewPager, where page 0 is the result list and page 1 is
 * a Screening filter form. requestList reads the shop, card level and date range from that form
 * and sends them with page number PN. responseList then either rebuilds the adapter or appends a
 * page. CPN holds the last page that parsed, so the footer's load-more always asks for CPN + 1.
 * The menu item and the back key move between the two pages. Shop and card-level pickers run as
 * sub-activities whose results go back into the Screening form.
 */
package andr.activity.report;

import andr.activity.baseinfo.Shop_List;
import andr.activity.vip.HYType_List1;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.bean.V_HYTypeBean;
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
 * @Description:会员卡充值排行
 */
public class VR_HYCard_AddMoney_Ranking extends BaseReportActivity {

	ViewPager mViewPager;
	MenuItem mItem1;
	Screening screening;
	ListView listView;
	MyAdapter ada;
	ListFootLoadMore lflm;
	/**
	 * PN is the page sent with the next request, while CPN advances only after a page parses. For
	 * example, CPN 2 makes load-more send PN 3, and if page 3 fails CPN stays 2, so the next
	 * load-more asks for page 3 again.
	 */
	int PN = 1, CPN = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// initView has to run first because requestList reads its filters from the Screening
		// widget that initView looks up.
		initView();
		requestList();
	}

	private void initView() {
		List<View> viewList = new ArrayList<View>();

		View listPage = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_listview3, null);
		View screeningPage = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_screening, null);

		viewList.add(listPage);
		viewList.add(screeningPage);

		listView = (ListView) listPage.findViewById(R.id.listView);
		screening = (Screening) screeningPage.findViewById(R.id.screening);
		screening.openItems("0,4");

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// The single menu item's title tracks the page: "筛选" on the list and "确定" on the filter
		// page. mItem1 is only assigned once onCreateOptionsMenu has run.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(
				new MyPageChangeListener.ViewPagerChange() {

					public void onPageSelected(int index) {
						if (index == 0) {
							mItem1.setTitle("筛选");
						} else if (index == 1) {
							mItem1.setTitle("确定");
						}
					}
				}));
		lflm = new ListFootLoadMore(this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {

					public void loadMoreDatas() {
						// Counting from CPN rather than PN means a page that failed is requested
						// again instead of skipped.
						PN = CPN + 1;
						requestList();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
	}

	/**
	 * @Description:处理请求列表
	 */
	void requestList() {
		// When BeginDate is not strictly before EndDate (equal dates included), the method shows a
		// toast and sends nothing. On a server-reported failure it shows the message, empties the
		// list if this was a first-page request, and passes the failed page to the footer. A
		// transport failure shows a toast and passes the failed page to the footer, leaving the
		// list and paging as they were.
		String ShopID = screening.getShops();
		String LevelID = screening.getLevelID();
		String goodsid = "";
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}

		showProgress();
		final int reqPN = PN;
		app.mAsyncHttpServer.HYCardAddMoneyRankingList(app.loginBean.CompanyID,
				app.loginBean.UserID, ShopID, LevelID, goodsid, PN, BeginDate,
				EndDate, new AsyncHandler(this) {
					public void onSuccess(String message, String content,boolean isSuccess) {
						hideProgress();
						if (reqPN != PN)
							return;
						if (isSuccess) {
							responseList(content);
						} else {
							showToast(message);
							if (PN == 1 && ada != null)
								ada.clearData();
							lflm.dateFailure(PN);
						}
					}

					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
						if (reqPN == PN)
							lflm.dateFailure(PN);
					}
				});
	}

	/**
	 * @Description:处理返回的列表
	 */
	@SuppressWarnings("unchecked")
	void responseList(String content) {
		// Expects a PageData object that holds paging info, which is handed to the footer, and a
		// DataArr JSON array that Gson maps onto DataArr by field name. CPN = PN is reached only
		// after a successful parse, so on an exception the failure is reported and CPN stays on
		// the last good page.
		try {
			JSONObject jo = new JSONObject(content)
					.getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<DataArr> list = new ArrayList<DataArr>();

			// 附带页面信息的解析
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);

			// Page 1 builds a new adapter, which drops the rows of any earlier filter, while later
			// pages append to the existing adapter.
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
			if (PN == 1 && ada != null && ada.list != null)
				ada.clearData();
			lflm.dateFailure(PN);
		}
	}

	/**
	 * Back on the filter page returns to the list rather than finishing. Only the back key is
	 * consumed here; other keys go on to the default key handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当点击了返回键
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}

		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(Menu.NONE, R.id.menu_1, Menu.NONE, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// On the filter page the item acts as confirm: paging restarts at 1 before the request,
		// then the list page is shown.
		if (id == R.id.menu_1) {
			int index = mViewPager.getCurrentItem();// 获取当前的viewPager
			if (index == 0) {
				mViewPager.setCurrentItem(1);
			} else if (index == 1) {
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}

		} else if (id == android.R.id.home) {
			int index = mViewPager.getCurrentItem();// 获取当前的viewPager
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Request codes 123 and 127 tie each picker to its branch in onActivityResult. The shop picker
	 * is started with choseType 1 and answers with a single ShopBean.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Shops_ll://门店
        {
			Intent intent = new Intent(this, Shop_List.class);
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 123);
        }
			break;
		case R.id.LevelID_ll://会员卡类型
        {
        	Intent intent = new Intent(this, HYType_List1.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent,127);
        }
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied, so a cancelled picker leaves the filter unchanged.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			B_ShopBean shopBean = (B_ShopBean) data
					.getSerializableExtra("ShopBean");
			screening.setShops(shopBean);
		}  else if (requestCode == 127 && resultCode == RESULT_OK) {
			V_HYTypeBean bean = (V_HYTypeBean) data
					.getSerializableExtra("HYTypeBean");
			screening.setLevelID(bean);
		} 
	}

	/**
	 * Gson fills these fields by matching their names to the JSON keys in DataArr, so a renamed
	 * field would stay at its default value.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
	/***************************以下是json信息*******************************/
		public String VIPCODE;
		public String VIPNAME;
		public String SEXTEXT;
		public String LEVELNAME;
		public int BILLCOUNT;
		public double ADDMONEY;
		public double GIFTMONEY;
		public int RN;
	/***************************以上是json信息*******************************/
	}

	/**
	 * Wraps the list that Gson returned. addDatas and clearData change that same list and then
	 * refresh the ListView.
	 */
	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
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

		/** 添加项目 */
		public void addItem(DataArr data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		/** 添加项目 */
		public void addDatas(List<DataArr> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		/** 移除项目 */
		public void removeItem(int ID) {
			if (ID != -1) {
				list.remove(ID);
				notifyDataSetChanged();
			}
		}

		/** 改变数据源 */
		public void setData(List<DataArr> ls) {
			if (ls != null) {
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		/** 清空数据源 */
		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		/** 返回view */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and stores the row's DataArr as its tag. Numbers
			// use Java's double-to-string conversion, so an ADDMONEY of 50 shows as "50.0".
			final LinearLayout view = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.list_item_r_hycard_addmoney_ranking, null);

			DataArr da = list.get(position);
			
			((TextView) view.findViewById(R.id.tv1)).setText(da.VIPCODE);
			((TextView) view.findViewById(R.id.tv2)).setText(da.BILLCOUNT+"");
			((TextView) view.findViewById(R.id.tv3)).setText(da.VIPNAME);
			((TextView) view.findViewById(R.id.tv4)).setText("("+da.SEXTEXT+")");
			((TextView) view.findViewById(R.id.tv5)).setText(da.LEVELNAME);
			((TextView) view.findViewById(R.id.tv6)).setText(da.ADDMONEY+"");
			((TextView) view.findViewById(R.id.tv7)).setText(da.GIFTMONEY+"");
			
			view.setTag(da);
			return view;
		}
	}
}
