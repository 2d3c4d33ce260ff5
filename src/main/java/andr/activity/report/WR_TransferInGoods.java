/*
 * Shows a goods transfer-in report as a paged list in one of two modes, summary (actionType 0) or
 * detail (actionType 1), with a second ViewPager page holding the filter conditions. Every request
 * reads shops, goods and the date range from the Screening widget and sends them with actionType
 * and the page number PN. responseGoodsTransferIn parses PageData.DataArr with Gson into the
 * adapter for the current mode, replacing it on page 1 and appending on later pages. PN is the
 * page being asked for and CPN the last page applied, so load-more always asks for CPN+1 and
 * refresh resets both to 1. A mode change sets isSwitchView, which defers flipping the
 * ViewSwitcher until that request has finished.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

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

public class WR_TransferInGoods extends BaseReportActivity {

	ListFootLoadMore loadMoreSummary; // 汇总列表加载更多
	ListFootLoadMore loadMoreDetail; // 明细列表加载更多

	ListView summaryListView; // 汇总统计
	ListView detailListView; // 明细统计

	SummaryAdapter summaryAdapter; // 汇总统计
	DetailAdapter detailAdapter; // 明细统计

	MenuItem menuItem;
	ViewPager mViewPager; // 列表页与筛选页的容器
	Screening screening;
	ViewSwitcher viewSwitcher;
	/**
	 * Page number sent with the next request; a value of 1 (or less) makes the response replace
	 * the adapter instead of appending to it.
	 */
	int PN = 1;
	/**
	 * Last page that was parsed and applied; load-more derives PN from it, so a page that failed
	 * is asked for again rather than skipped.
	 */
	int CPN = 1;
	boolean isSwitchView = false; // 是否切换了汇总/明细，请求结束后切换显示的列表
	/** 调入汇总or调入明细 0:汇总 1:明细 */
	int actionType = 0;

	/**
	 * initView must run before the first request, because requestGoodsTransferIn reads the
	 * Screening widget that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestGoodsTransferIn();
	}

	/**
	 * Page order matters: index 0 is the list page and index 1 the filter page, and the page
	 * listener, back key and menu handlers all rely on that order.
	 */
	private void initView() {
		List<View> viewList = new ArrayList<View>();
		View transferView = getLayoutInflater().inflate(R.layout.activity_r_transfer_goods, null);
		View screeningView = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(transferView);
		viewList.add(screeningView);

		// setDisplayedChild(actionType) relies on child 0 of this switcher being the summary list
		// and child 1 the detail list.
		viewSwitcher = (ViewSwitcher) transferView.findViewById(R.id.viewSwitcher);
		viewSwitcher.setInAnimation(getApplicationContext(), R.anim.slide_up_in);
		viewSwitcher.setOutAnimation(getApplicationContext(), R.anim.slide_down_out);

		summaryListView = (ListView) transferView.findViewById(R.id.listView0);
		detailListView = (ListView) transferView.findViewById(R.id.listView1);

		// 筛选条件
		screening = (Screening) screeningView.findViewById(R.id.screening);
		screening.openItems("0,3");

		// 主体ViewPager
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// Retitles the menu item that onCreateOptionsMenu stores, so that item must exist before
		// the first page change.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					menuItem.setTitle("筛选");
				} else if (position == 1) {
					menuItem.setTitle("确定");
				}
			}
		}));

		// Both footers ask for the page after CPN, and the request uses whatever actionType is
		// current at that moment.
		loadMoreSummary = new ListFootLoadMore(this, summaryListView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN + 1;
				requestGoodsTransferIn();
			}
		});
		// Same rule as the summary footer: the next page is always CPN+1.
		loadMoreDetail = new ListFootLoadMore(this, detailListView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN + 1;
				requestGoodsTransferIn();
			}
		});

		// 汇总、明细切换事件
		((RadioButton) transferView.findViewById(R.id.rd0)).setText("调入汇总");
		((RadioButton) transferView.findViewById(R.id.rd1)).setText("调入明细");
		((RadioGroup) transferView.findViewById(R.id.rgp_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rd0) {
					actionType = 0;
				} else if (checkedId == R.id.rd1) {
					actionType = 1;
				}
				isSwitchView = true;
				refresh();
			}
		});

	}


	/** 调入汇总or调入明细 */
	void requestGoodsTransferIn() {
		// The filters are read again on every call, so load-more pages also use whatever the
		// widget holds at that moment.
		String Shops = screening.getShops();
		String Goods = screening.getGoods();
		long BeginDate = screening.getBeginDate(); // 起始日期
		long EndDate = screening.getEndDate(); // 截至日期

		// Equal dates are rejected as well; in that case no request is sent, no progress is shown,
		// and PN keeps its value.
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
		} else {
			final int reqPN = PN;
			showProgress();
			// One endpoint serves both modes, and actionType picks summary (0) or detail (1).
			app.mAsyncHttpServer.getGoodsTransferIn(actionType, app.loginBean.CompanyID, app.loginBean.UserID, BeginDate, EndDate, PN, Shops, Goods, 1, new AsyncHandler(this) {
				@Override
				public void onSuccess(String message, String content, boolean isSuccess) {
					hideProgress();
					if (reqPN != PN) {
						return;
					}
					if (isSuccess) {
						responseGoodsTransferIn(content);
					} else {
						showToast(message);
						// 第一页请求失败时清空列表
						if (PN == 1 && summaryAdapter != null && actionType == 0) {
							summaryAdapter.clearData();
						}
						if (PN == 1 && detailAdapter != null && actionType == 1) {
							detailAdapter.clearData();
						}

						// Both footers are passed the page number that failed.
						loadMoreSummary.dateFailure(PN);
						loadMoreDetail.dateFailure(PN);
					}
					// 切换了汇总/明细时显示对应的列表
					if (isSwitchView) {
						viewSwitcher.setDisplayedChild(actionType);
						isSwitchView = false;
					}

				}

				// CPN is not changed here, so the next load-more asks for the same page again.
				@Override
				public void onFailure(HttpBean bean) {
					hideProgress();
					if (reqPN != PN) {
						return;
					}
					showToast("请求失败,请重试!");
					loadMoreSummary.dateFailure(PN);
					loadMoreDetail.dateFailure(PN);
					// 切换了汇总/明细时显示对应的列表
					if (isSwitchView) {
						viewSwitcher.setDisplayedChild(actionType);
						isSwitchView = false;
					}

				}
			});
		}
	}

	/** 调入汇总or调入明细 */
	void responseGoodsTransferIn(String content) {
		// Any JSON or Gson exception is printed and caught, which leaves the list as it was and
		// CPN not advanced.
		try {
			JSONObject jo = new JSONObject(content);
			JSONObject PageData = jo.getJSONObject("PageData");
			if (actionType == 0) {
				// The footer is updated from the whole PageData object before its DataArr is
				// parsed.
				loadMoreSummary.setFooterView(PageData);
				List<DataArr0> list = new ArrayList<DataArr0>();
				// The TypeToken carries the full List<DataArr0> type, which Gson needs to build
				// elements of that class despite erasure.
				Type type = new TypeToken<List<DataArr0>>() {
				}.getType();
				list = new Gson().fromJson(PageData.getString("DataArr"), type);
				// 第一页进行覆盖
				if (PN <= 1) {
					summaryAdapter = new SummaryAdapter(list);
					summaryListView.setAdapter(summaryAdapter);
					if (list.size() == 0) {
						showToast("没有数据！");
					}
				} else {
					// 多页加载添加到后面
					summaryAdapter.addDatas(list);
				}
				// Set only after a successful parse; for example, parsing PN 4 makes CPN 4, so the
				// next load-more requests page 5.
				CPN = PN;
			} else {
				// The detail branch follows the same replace, append and CPN rules with DataArr1
				// and the detail list.
				loadMoreDetail.setFooterView(PageData);
				List<DataArr1> list = new ArrayList<DataArr1>();
				Type type = new TypeToken<List<DataArr1>>() {
				}.getType();
				list = new Gson().fromJson(PageData.getString("DataArr"), type);
				// 第一页进行覆盖
				if (PN <= 1) {
					detailAdapter = new DetailAdapter(list);
					detailListView.setAdapter(detailAdapter);
					if (list.size() == 0) {
						showToast("没有数据！");
					}
				} else {
					// 多页加载添加到后面
					detailAdapter.addDatas(list);
				}
				CPN = PN;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 返回键：在筛选页时回到列表页，否则关闭
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key; other keys reach the default handling.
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
		// Kept in a field so the page listener can retitle it, switching between "筛选" and "确定".
		menuItem = menu.add(Menu.NONE, R.id.menu_1, 0, "筛选");
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// On the filter page, refresh sends the request with the current conditions before the
		// pager goes back to the list.
		if (id == R.id.menu_1) {
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				// 转到筛选页
				mViewPager.setCurrentItem(1);
			} else if (index == 1) {
				// 按筛选条件重新请求后回到列表页
				refresh();
				mViewPager.setCurrentItem(0);
			}
		} else if (id == android.R.id.home) {
			// The home button behaves the same way as the back key.
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Resetting both counters makes the response take the replace branch.
	 */
	private void refresh() {
		CPN = 1;
		PN = 1;
		requestGoodsTransferIn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 123 is matched in onActivityResult, where the picked shops are handed to
		// the screening widget.
		case R.id.Shops_ll: // 点击了店铺
			Intent j = new Intent(this, Shop_List.class);
			j.putExtra("choseType", 2);
			startActivityForResult(j, 123);
			break;
		// Request code 129 is matched in onActivityResult for the picked goods.
		case R.id.Goods_ll: // 点击了商品
			Intent i = new Intent(this, SelectGoods.class);
			i.putExtra("choseType", 2);
			startActivityForResult(i, 129);
			break;
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results and unknown request codes are ignored; a new selection only changes
		// the widget, and no request is sent until the user confirms.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			// The cast relies on the picker returning an ArrayList of B_ShopBean under the key
			// "List".
			ArrayList<B_ShopBean> list = (ArrayList<B_ShopBean>) data.getSerializableExtra("List");
			screening.setShops(list);
		} else if (requestCode == 129 && resultCode == RESULT_OK) {
			ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");
			screening.setGoods(list);
		}
	}

	/**
	 * 汇总统计数据模型
	 */
	public class DataArr0 implements Serializable {
		/** serialVersionUID */
		public static final long serialVersionUID = 1L;
		/**
		 * Gson fills these fields by matching their names to the keys of each DataArr element.
		 */
		public String BILLDATE = ""; // 调入日期
		public String SHOPNAME = ""; // 调入店铺
		public float QTY; // 调入数量
		public float GOODSCOUNT; // 调入件数
		public double MONEY; // 调入金额
		public int RN; // 行号
	}

	/**
	 * 明细统计数据模型
	 */
	public class DataArr1 implements Serializable {
		/** serialVersionUID */
		public static final long serialVersionUID = 1L;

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
	 * Wraps the list it is given without copying it, so addItem, addDatas and clearData change the
	 * list Gson returned.
	 */
	class SummaryAdapter extends BaseAdapter {
		public List<DataArr0> list;

		public SummaryAdapter(List<DataArr0> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows; the other methods but clearData do not guard against null.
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

		public void addItem(DataArr0 data) {
			if (data != null) {
				list.add(data);
				this.notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr0> ls) {
			if (ls != null) {
				list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			// Only -1 is skipped; any other position is passed straight to list.remove.
			if (position != -1) {
				list.remove(position);
				this.notifyDataSetChanged();
			}
		}

		/**
		 * A null argument does nothing and leaves the old rows in place.
		 */
		public void setData(List<DataArr0> ls) {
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

			// Numbers are turned into text by concatenation, so a QTY of 5 shows as "5.0" and a
			// MONEY of 12.5 shows as "12.5".
			View view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_comon1, null);
			DataArr0 data = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) view.findViewById(R.id.tv2)).setText(data.BILLDATE);
			((TextView) view.findViewById(R.id.tv3)).setText(data.QTY + "");
			((TextView) view.findViewById(R.id.tv4)).setText(data.MONEY + "");
			view.setTag(data);
			return view;
		}
	}

	/**
	 * Same list handling as SummaryAdapter, applied to DataArr1 rows.
	 */
	class DetailAdapter extends BaseAdapter {
		public List<DataArr1> list;

		public DetailAdapter(List<DataArr1> list) {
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

		public void addItem(DataArr1 data) {
			if (data != null) {
				list.add(data);
				this.notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr1> ls) {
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

		public void setData(List<DataArr1> ls) {
			if (ls != null) {
				list.clear();
				list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}

		public void clearData() {
			list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The "调入:" and "调出:" labels are set in code for each row, next to the two shop names.
			View view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_goods_transfer_detail, null);
			DataArr1 data = list.get(position);
			((TextView) view.findViewById(R.id.tv_date)).setText(data.BILLDATE); //日期
			((TextView) view.findViewById(R.id.tv11)).setText("调入:"); //调入
			((TextView) view.findViewById(R.id.tv1)).setText(data.SHOPNAME);	
			((TextView) view.findViewById(R.id.tv22)).setText("调出:"); //调出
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
