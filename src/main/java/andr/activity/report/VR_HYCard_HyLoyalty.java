/*
 * Shows a paged list of VIP rows with their level, contact details and pay counts and amounts for
 * a date range picked on a filter page. The ViewPager holds the list on page 0 and the Screening
 * filter on page 1, and the one action-bar item either opens the filter or confirms it. Confirming
 * resets both counters to 1 and reloads, and the response replaces the adapter. The footer loader
 * asks for page CPN + 1, and those rows are appended. CPN changes only after a page is parsed and
 * shown.
 */
package andr.activity.report;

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

/**
 * 会员统计--会员忠诚度
 */
public class VR_HYCard_HyLoyalty extends BaseReportActivity {

	/**
	 * Recreated for each first-page response and appended to for later pages.
	 */
	MyAdapter ada;
	ViewPager mViewPager;
	ListView listView;
	Screening screening;
	/**
	 * PN is the page requested next; CPN is the last page that loaded successfully.
	 */
	int PN = 1, CPN = 1;
	ListFootLoadMore lflm;
	
	/**
	 * Created in onCreateOptionsMenu and retitled whenever the pager changes page.
	 */
	MenuItem mItem1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 显示返回不退出程序
		initView();
		requestList();
	}

	private void initView() {
		List<View> list = new ArrayList<View>(); // 用于存放要切换的界面
		View view2 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
		View view1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		// Index 0 must be the list and index 1 the filter, because every page check below uses
		// these numbers.
		list.add(view2);// 列表
		list.add(view1);// 筛选
		listView = (ListView) view2.findViewById(R.id.listView);
		screening = (Screening) view1.findViewById(R.id.screening);
		screening.openItems("111");
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(list)); // 与我们的适配器对象关联起来
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int index) {
				// "筛选" opens the filter from the list; "确定" confirms the filter on page 1.
				if (index == 0) {
					mItem1.setTitle("筛选");
				} else if (index == 1) {
					mItem1.setTitle("确定");
				}
			}
		}));

		lflm = new ListFootLoadMore(this, listView,new ListFootLoadMore.LoadMoreCallBack() {//启动自动上拉加载到底部功能
			@Override
			public void loadMoreDatas() {//到底部时触发的方法
				// Example: with CPN at 3, this asks for page 4; if page 4 fails, CPN stays 3 and
				// the next scroll asks for page 4 again.
				PN=CPN+1;
				requestList();
			}
		});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			}
		});
	}

	void requestList() {
		long StartTime = screening.getBeginDate();
		long EndTime = screening.getEndDate();
		// An equal start and end date is also refused, before any progress is shown.
		if (StartTime >= EndTime) {
			showToast("起始日期不能超过截至日期！");
			return;
		}
		showProgress();
		final int reqPN = PN;
		app.mAsyncHttpServer.HYLoyalty(app.loginBean.CompanyID, app.loginBean.UserID, PN, StartTime, EndTime, 
						new AsyncHandler(this) {
							@Override
							public void onSuccess(String message, String body, boolean isSuccess) {
								hideProgress();
								if (reqPN != PN)
									return;
								if (isSuccess) {
									responseList(body);
								} else {
									showToast(message);
									// Only a rejected first page clears the list; a rejected later
									// page leaves the loaded rows alone.
									if (PN == 1 && ada != null)
										ada.clearData();
									// Lets the footer react to the failed page number.
									lflm.dateFailure(PN);
								}
							}

							@Override
							public void onFailure(HttpBean e) {
								// A network failure leaves paging and rows unchanged and tells the
								// footer, so the same page can be asked for again.
								hideProgress();
								showToast("请求失败,请重试!");
								if (reqPN == PN)
									lflm.dateFailure(PN);
							}
						});
	}

	void responseList(String body) {
		try {
			JSONObject JsO = new JSONObject(body);
			JSONObject DataObj=JsO.getJSONObject("PageData");
			// The footer decides from PageData whether more pages remain.
			lflm.setFooterView(DataObj);
			List<DataArr> arr = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			List<DataArr> ls = new Gson().fromJson(DataObj.getString("DataArr"), type);
			// A first page builds a fresh adapter, and a page above 1 is appended to the current
			// one.
			if (PN <=1) {
				ada = new MyAdapter(ls);
				listView.setAdapter(ada);
				if(ls.size()==0){
					showToast("没有数据！");
				}
			} else {
				ada.adddata(ls);
			}
			// Skipped when anything above throws, so CPN only moves forward on a page that was
			// actually shown.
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
	 * Back on the filter page returns to the list; back on the list closes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int iZhi = mViewPager.getCurrentItem();
			if (iZhi == 0) {
				this.finish();
			} else if (iZhi == 1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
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
			int iZhi = mViewPager.getCurrentItem();
			if (iZhi == 0) {
				mViewPager.setCurrentItem(1);
			} else if (iZhi == 1) {
				// Resetting both counters makes the next response replace the list instead of
				// appending to it.
				CPN=1;
				PN=1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}else if(id == android.R.id.home){
			
			// The home button mirrors the back key.
			int iZhi = mViewPager.getCurrentItem();
			if (iZhi == 0) {
				this.finish();
			} else if (iZhi == 1) {
				mViewPager.setCurrentItem(0);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Gson maps each DataArr element onto these fields by exact name.
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		public String LASTDATE;
		public int M3PayCount;
		public int CurrPayCount;
		public String VIPCODE;
		public String CREATEDATE;
		public String MOBILENO;
		public String LEVELNAME;
		public int RN;
		public int TOTALPAYCOUNT;
		public String VIPNAME;
		public int NOPAYDAY;
		public String SEXTEXT;
		public double M3PayMoney;
		public double CurrPayMoney;
		public double TOTALPAYMONEY;
	}

	/**
	 * Works on the list it was built with; appends and clears change that list directly.
	 */
	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// With no list the adapter reports zero rows.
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

		public void addItem(DataArr item) {
			if (item != null) {
				list.add(item);
				notifyDataSetChanged();
			}
		}

		public void adddata(List<DataArr> item) {
			if (item != null) {
				list.addAll(item);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			// Only -1 is skipped; other indexes go to List.remove unchecked.
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr> list) {
			// Refills the current list in place; null input is ignored.
			if (list != null) {
				this.list.clear();
				this.list.addAll(list);
				notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 每行都重新创建视图，不复用 convertView
			View lay = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_hycard_hyloyalty, null);
			final DataArr model = list.get(position);
			((TextView) lay.findViewById(R.id.VIPNAME)).setText(model.VIPNAME);
			((TextView) lay.findViewById(R.id.VIPCODE)).setText(model.VIPCODE);
			((TextView) lay.findViewById(R.id.CREATEDATE)).setText(model.CREATEDATE);
			((TextView) lay.findViewById(R.id.SEXTEXT)).setText( model.SEXTEXT);
			((TextView) lay.findViewById(R.id.MOBILENO)).setText( model.MOBILENO);
			((TextView) lay.findViewById(R.id.LEVELNAME)).setText( model.LEVELNAME);
			// Zero counts and amounts are not written, so the layout's own text stays; for
			// example, a TOTALPAYCOUNT of 0 is left blank, while 5 shows "5".
			if(model.TOTALPAYCOUNT!=0)
			((TextView) lay.findViewById(R.id.TOTALPAYCOUNT)).setText(""+model.TOTALPAYCOUNT);
			if(model.TOTALPAYMONEY!=0)
			((TextView) lay.findViewById(R.id.TOTALPAYMONEY)).setText(""+model.TOTALPAYMONEY);
			((TextView) lay.findViewById(R.id.LASTDATE)).setText("" +model.LASTDATE);
			((TextView) lay.findViewById(R.id.NOPAYDAY)).setText("" + model.NOPAYDAY);
			// NOPAYDAY just above is written even when it is 0, unlike these pay fields.
			if(model.M3PayCount!=0)
			((TextView) lay.findViewById(R.id.M3PayCount)).setText("" +model.M3PayCount);
			if(model.M3PayMoney!=0)
			((TextView) lay.findViewById(R.id.M3PayMoney)).setText("" + model.M3PayMoney);
			if(model.CurrPayCount!=0)
			((TextView) lay.findViewById(R.id.CurrPayCount)).setText("" + model.CurrPayCount);
			if(model.CurrPayMoney!=0)
			((TextView) lay.findViewById(R.id.CurrPayMoney)).setText("" + model.CurrPayMoney);
			// The row's DataArr is stored as the view tag.
			lay.setTag(model);
			return lay;
		}

	}

}
