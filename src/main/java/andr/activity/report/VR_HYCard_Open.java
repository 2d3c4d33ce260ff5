/*
 * Shows a paged list of rows, one per bill date with a count and a total, and a second pager page
 * that holds the filter form. The ViewPager switches between the list (page 0) and the Screening
 * form (page 1), and one menu item both moves between them and, on the form page, reruns the
 * query. requestHYCardOpenList reads every filter from screening and calls the shared HTTP server.
 * responseHYCardOpenList then either rebuilds the adapter or appends to it, depending on PN. The
 * load-more callback, the radio group, the menu and the response handler all share PN and CPN, so
 * any new trigger for a fresh list must reset both to 1 before requesting.
 */
package andr.activity.report;

import andr.activity.BaseInterface;
import andr.activity.baseinfo.Shop_List;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.vip.HYType_List1;
import andr.bean.B_ShopBean;
import andr.bean.B_StaffBean;
import andr.bean.HttpBean;
import andr.bean.V_HYTypeBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.utils.ToolUtil;
import andr.widgets.Screening;

import android.app.Activity;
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VR_HYCard_Open extends BaseReportActivity {

	ViewPager mViewPager;
	MyAdapter ada;
	ListFootLoadMore lflm;
	ListView listView;
	Screening screening;
	TextView tv_topleft1, tv_topright1;

	/**
	 * Created in onCreateOptionsMenu; the page listener retitles it, so the menu must exist before
	 * the first page change.
	 */
	MenuItem mItem1;

	/**
	 * Page sent with the next request; load-more raises it, and a filter or type change resets it
	 * to 1.
	 */
	int PN = 1;
	/**
	 * Last page whose response was applied. Load-more asks for CPN + 1, so a page that failed is
	 * asked for again, not skipped.
	 */
	int CPN = 1;
	/**
	 * Always 0 on this screen; the detail screen sends 1 through the same HYCardOpenList call.
	 */
	int actionType = 0;
	/**
	 * Set by the radio group: 0 for rd1, 1 for rd3. Any other checked id keeps the previous value.
	 */
	int Type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		initView();
		requestHYCardOpenList();
	}

	private void initView() {
		List<View> viewList = new ArrayList<View>();
		View view1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview1, null);
		View view2 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(view1);
		viewList.add(view2);
		
		((TextView) view1.findViewById(R.id.tv_topleft0)).setText("合计数量:");
		tv_topleft1 = (TextView) view1.findViewById(R.id.tv_topleft1);
		((TextView) view1.findViewById(R.id.tv_topright0)).setText("合计金额:");
		tv_topright1 = (TextView) view1.findViewById(R.id.tv_topright1);
		((LinearLayout) view1.findViewById(R.id.ll_listviewHead)).setVisibility(View.VISIBLE);
		
		listView = (ListView) view1.findViewById(R.id.listView);
		screening = (Screening) view2.findViewById(R.id.screening);
		
		screening.openItems("0,4,6");
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// The menu title follows the page, naming what the button will do from there.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int index) {
				if (index == 0)
					 mItem1.setTitle("筛选");
				else if (index == 1)
					mItem1.setTitle("确定");
			}
		}));
		
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Requests the page after the last applied one; for example, CPN 2 gives PN 3. CPN
				// itself moves only when the response is applied.
				PN = CPN + 1;
				requestHYCardOpenList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag set in getView holds this row's DataArr.
				final DataArr dArr = (DataArr) view.getTag();
				showDetailDialog(new BaseInterface.AlertDialogCallBack() {
					@Override
					public void gotoDetailActivity() {
						// Turns the row's BILLDATE (a day or a month) into a begin/end pair, kept
						// inside the filter's dates, for the detail query; a null result is reported
						// and no detail screen opens.
						long[] date = ToolUtil.spaceDate(dArr.BILLDATE);
						if (date == null) {
							showToast("数据有误！");
						} else {
							Intent intent = new Intent(getApplicationContext(),VR_HYCard_Open_Detail.class);
							intent.putExtra("BeginDate", Math.max(date[0], screening.getBeginDate()));
							intent.putExtra("EndDate", Math.min(date[1], screening.getEndDate()));
							// The filters are read from the form at click time and passed along
							// with the date range.
							intent.putExtra("ShopID", screening.getShops());
							intent.putExtra("LevelID", screening.getLevelID());
							intent.putExtra("SaleEmpID", screening.getSaleEmpID());
							startActivity(intent);
						}
					}
				});
			}
		});
		
		RadioGroup radioGroup = (RadioGroup) view1.findViewById(R.id.rgp_type);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rd1)
					Type = 0;
				else if (checkedId == R.id.rd3)
					Type = 1;				
				// Resetting both makes the response build a new adapter instead of appending to
				// the old rows.
				CPN = 1;
				PN = 1;
				requestHYCardOpenList();
			}
		});
	}

	
	void requestHYCardOpenList() {
		String ShopID = screening.getShops();
		String LevelID = screening.getLevelID();
		String SaleEmpID = screening.getSaleEmpID();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		// A range whose ends are equal or reversed is rejected before any progress or request; for
		// example, BeginDate == EndDate aborts here.
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}
		showProgress();
		final int reqPN = PN;
		app.mAsyncHttpServer.HYCardOpenList(actionType, Type, app.loginBean.CompanyID, app.loginBean.UserID, ShopID, PN, BeginDate, EndDate, LevelID, SaleEmpID, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (reqPN != PN)
					return;
				if (isSuccess) {
					responseHYCardOpenList(content);
				} else {
					showToast(message);
					// When the server rejects the first page, the old rows are cleared so they do
					// not stay under the new filters; later pages keep what is loaded.
					if (PN == 1 && ada != null)
						ada.clearData();
					lflm.dateFailure(PN);
				}
			}

			@Override
			public void onFailure(HttpBean bean) {
				hideProgress();
				showToast("请求失败,请重试!");
				if (reqPN != PN)
					return;
				if (PN == 1 && ada != null)
					ada.clearData();
				lflm.dateFailure(PN);
			}
		});
	}
	
	void responseHYCardOpenList(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			// The totals come from the top level of the response; the rows come from
			// PageData.DataArr.
			tv_topleft1.setText(jo.optString("billcount"));
			tv_topright1.setText(jo.optString("totalmoney"));
			jo = jo.getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<DataArr> list = new ArrayList<DataArr>();
			java.lang.reflect.Type type = new TypeToken<List<DataArr>>(){}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// A PN of 1 or less means a fresh query, so a new adapter replaces the list; higher
			// pages append to the existing adapter.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() == 0)
					showToast("没有数据！");
			} else {
				ada.addDatas(list);
			}
			// CPN advances only after the rows are applied, so if parsing fails, the next
			// load-more asks for the same page.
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
	 * Gson fills these fields by name from each DataArr entry. The row shows BILLDATE, BILLCOUNT
	 * and TOTALMONEY, and BILLDATE also drives the detail date range.
	 */
	public class DataArr implements Serializable{

		public static final long serialVersionUID = 1L;
		
		public int RN;
		public String BILLDATE;
		public int BILLCOUNT;
		public double TOTALMONEY;
		public double PAYMONEY;
		public double BANKPAYMONEY;
		public double CREDITPAYMONEY;
	}
	
	/**
	 * Holds the list produced by Gson itself; addDatas appends to it in place, so paging grows
	 * this single list.
	 */
	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;
		
		public MyAdapter(List<DataArr> list) {
			super();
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
			// A fresh row is inflated for every position; the item-click handler reads back the
			// DataArr tag.
			View view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_hycard_open, null);

			DataArr data = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(data.BILLDATE);
			((TextView) view.findViewById(R.id.tv2)).setText(data.BILLCOUNT + "");
			((TextView) view.findViewById(R.id.tv3)).setText(data.TOTALMONEY + "");
			
			view.setTag(data);
			return view;
		}
	}
	
	/**
	 * On the filter page, back returns to the list instead of closing. Back is consumed here;
	 * other keys go to the default handling.
	 */
	@Override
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
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(Menu.NONE, R.id.menu_1, Menu.NONE, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// On the list page the button opens the form; on the form page it resets paging, requests
		// with the new filters and returns to the list.
		if (id == R.id.menu_1) {
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				mViewPager.setCurrentItem(1);
			} else if (index == 1) {
				CPN = 1;
				PN = 1;
				requestHYCardOpenList();
				mViewPager.setCurrentItem(0);
			}
		} else if (id == android.R.id.home) {
			// Up acts like back: it leaves the form first and closes only from the list.
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The request codes 123, 127 and 124 pair each picker with its branch in onActivityResult.
		case R.id.Shops_ll:
			Intent intent = new Intent(this, Shop_List.class);
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 123);
			break;
		case R.id.LevelID_ll:
			Intent intent2 = new Intent(this, HYType_List1.class);
			intent2.putExtra("isChose", true);
			startActivityForResult(intent2, 127);
			break;
		case R.id.SaleEmpID_ll:
			Intent intent3 = new Intent(this, StaffFile_List.class);
			intent3.putExtra("isChose", true);
			startActivityForResult(intent3, 124);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker result only updates the form; the list is fetched again only when the menu
		// button confirms on the form page.
		if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
			B_ShopBean bean = (B_ShopBean) data.getSerializableExtra("ShopBean");
			screening.setShops(bean);
		} else if (requestCode == 127 && resultCode == Activity.RESULT_OK) {
			V_HYTypeBean bean = (V_HYTypeBean) data.getSerializableExtra("HYTypeBean");
			screening.setLevelID(bean);
		} else if (requestCode == 124 && resultCode == Activity.RESULT_OK) {
			B_StaffBean bean = (B_StaffBean) data.getSerializableExtra("StaffBean");
			screening.setSaleEmpID(bean);
		}
	}
}
