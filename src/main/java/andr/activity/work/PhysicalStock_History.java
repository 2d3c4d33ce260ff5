/*
 * Lists stock-count bills page by page for a date range chosen on a filter panel. The ViewPager
 * holds two pages: the list at index 0 and the Screening panel at index 1. The back key, the home
 * button and the second menu item all branch on that index, and its title switches as the page
 * changes. requestList sends the date range and page number PN, and responseList either replaces
 * the adapter (page 1) or appends rows. Tapping a row opens PhysicalStock_Edit for result 12346;
 * an OK result, or confirming the filter, resets paging and reloads from page 1.
 */
package andr.activity.work;

import andr.activity.baseinfo.Shop_List;
import andr.activity.report.BaseReportActivity;
import andr.bean.B_ShopBean;
import andr.bean.B_SupplierBean;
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

public class PhysicalStock_History extends BaseReportActivity {
	ViewPager mViewPager;
	Screening screening;
	ListView listView;
	MyAdapter ada;
	ListFootLoadMore lflm;

	/**
	 * PN is the page being requested and CPN the last page that parsed. Load-more asks for CPN +
	 * 1, and CPN advances only after a successful parse, so a page that failed to parse is asked
	 * for again with the same number.
	 */
	int PN = 1, CPN = 1;// 当前页,上一页
	int reqSeq = 0;
	String ShopID;
	/**
	 * Assigned in onCreateOptionsMenu and retitled by the page listener when the pager changes
	 * page.
	 */
	MenuItem mItem1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initView();
		requestList();
	}

	// 初始化
	private void initView() {
		List<View> viewList = new ArrayList<View>();

		View listLayout = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_listview3, null);
		View screeningLayout = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_screening, null);

		// Order fixes the page indexes: the list must be index 0 and the filter index 1 for every
		// index check in this class.
		viewList.add(listLayout);
		viewList.add(screeningLayout);

		listView = (ListView) listLayout.findViewById(R.id.listView);

		screening = (Screening) screeningLayout.findViewById(R.id.screening);
		screening.openItems("0");

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(
				new MyPageChangeListener.ViewPagerChange() {
					@Override
					public void onPageSelected(int index) {
						if (index == 0) {
							// On the list page the action opens the filter; on the filter page the
							// same item confirms it.
							mItem1.setTitle("筛选");
						} else if (index == 1) {
							mItem1.setTitle("确定");
						}
					}
				}));

		// 底部刷新
		lflm = new ListFootLoadMore(PhysicalStock_History.this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void loadMoreDatas() {
						// Example: after pages 1 and 2 have loaded, CPN is 2, so this requests
						// page 3.
						PN = CPN + 1;
						requestList();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag set in getView carries this row's DataArr, which is passed on to the
				// edit screen.
				DataArr dataArr = (DataArr) view.getTag();

				Intent intent = new Intent(getApplicationContext(),
						PhysicalStock_Edit.class);
				intent.putExtra("DataArr", dataArr);
				startActivityForResult(intent, 12346);
			}
		});
	}

	// 刷新列表
	void requestList() {
		String Shops = screening.getShops();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();

		// Equal dates are rejected as well, and no request is sent in that case.
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
		} else {
			showProgress();
			final int seq = ++reqSeq;
			app.mAsyncHttpServer.getPhysicalStockHistory(app.loginBean.CompanyID,
					Shops, BeginDate, EndDate, PN,
					new AsyncHandler(PhysicalStock_History.this) {
						@Override
						public void onSuccess(String message, String content,
								boolean isSuccess) {
							hideProgress();
							if (seq != reqSeq) {
								return;
							}
							if (isSuccess) {
								responseList(content);
							} else {
								showToast(message);
								// A failed first page clears the rows from the previous filter so
								// stale results are not left on screen; later pages keep what is
								// already shown.
								if (PN == 1) {
									if (ada != null)
										ada.clearData();
								}
								lflm.dateFailure(PN);
							}
						}

						@Override
						public void onFailure(HttpBean error) {
							hideProgress();
							if (seq != reqSeq) {
								return;
							}
							showToast("请求失败,请重试!");
						}
					});
		}
	}

	void responseList(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			JSONObject _PageData = jo.getJSONObject("PageData");
			// The PageData object goes to lflm before the rows are parsed; the rows are in its
			// "DataArr" string.
			lflm.setFooterView(_PageData);

			List<DataArr> list = new ArrayList<DataArr>();
			// TypeToken keeps the generic List<DataArr> type so Gson builds DataArr elements
			// rather than maps.
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(_PageData.getString("DataArr"), type);

			// Page 1 replaces the adapter and its rows entirely; any later page appends to the
			// existing adapter.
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
			if (PN == 1 && ada != null && ada.list != null) {
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuItem mItem0 = menu.add(0, R.id.menu_0, 0, "新建");
		mItem0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_0) {
			finish();
		} else if (id == R.id.menu_1) {
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				mViewPager.setCurrentItem(1);
			} else if (index == 1) {
				// Confirming the filter restarts paging at page 1 before reloading, then shows the
				// list.
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		} else if (id == android.R.id.home) {
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Shops_ll:
			Intent intent = new Intent(this, Shop_List.class);
			// Request code 123 is matched in onActivityResult to pass the chosen shop to the
			// filter panel.
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 123);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// 123 delivers a shop to screening, 128 a supplier, and 12346 an update or delete on the
		// edit screen, which reloads from page 1.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			B_ShopBean bean = (B_ShopBean) data
					.getSerializableExtra("ShopBean");
			screening.setShops(bean);
		} else if (requestCode == 128 && resultCode == RESULT_OK) {// 供应商
			B_SupplierBean bean = (B_SupplierBean) data
					.getSerializableExtra("SupplierBean");
			screening.setSuppliers(bean);
		} else if (requestCode == 12346 && resultCode == RESULT_OK) {
			PN = 1;
			CPN = 1;
			requestList();
		}
	}

	/**
	 * Holds the list it is given and changes that same list in place, telling the ListView after
	 * each change.
	 */
	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}

		public int getCount() {
			// A null list, for example from a Gson parse of a JSON null, counts as zero rows.
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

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
			// A position of -1 is ignored instead of being removed.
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
			// Inflates a fresh row on every call rather than reusing convertView; the quantities
			// are shown with plain double-to-string conversion.
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_w_physical_history, null);

			DataArr data = list.get(position);
			((TextView) layout.findViewById(R.id.tv1)).setText(data.BILLNO);
			((TextView) layout.findViewById(R.id.tv2)).setText(data.BILLDATE);
			((TextView) layout.findViewById(R.id.tv3)).setText(data.SHOPNAME);
			((TextView) layout.findViewById(R.id.tv4)).setText(data.DIFFQTY
					+ "");
			((TextView) layout.findViewById(R.id.tv5)).setText(data.OLDQTY
					+ "");
			((TextView) layout.findViewById(R.id.tv6)).setText(data.NEWQTY
					+ "");

			layout.setTag(data);
			return layout;
		}
	}

	/**
	 * Gson target for one history row; it is Serializable so it can be passed to
	 * PhysicalStock_Edit as an Intent extra.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		// 数据字段
		public int RN;
		public String BILLID;
		public String BILLNO;
		public String BILLDATE;
		public String SHOPNAME;
		public String USERNAME;
		public double DIFFQTY;// 差异数量
		public double OLDQTY;// 系统数量
		public double NEWQTY;// 盘点后库存数量
		public String REMARK = "";
	}
}
