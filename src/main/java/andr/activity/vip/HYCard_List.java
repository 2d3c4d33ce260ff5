/*
 * Shows a paged list of membership cards, either for browsing and editing or for picking one or
 * several members, depending on the "choseType" extra. A two-page ViewPager holds the list and a
 * screening form. A single action-bar item either opens the form or applies it. Every query goes
 * through requestHYCardList, which reads the search box, the level tag and the birthday range,
 * then hands the result to responseHYCardList. That method builds or extends the adapter. PN is
 * the page being requested and CPN the last page that loaded; refresh resets both to 1, and
 * load-more asks for CPN + 1.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.MyListView;
import andr.widgets.Screening;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HYCard_List extends BaseActivity implements
		View.OnClickListener {

	ViewPager mViewPager;
	View listPageView, screeningPageView;
	MyAdapter adapter;
	MyListView listView;
	Screening screening;
	/**
	 * Holds only the birthday range (begindate, enddate) sent with each query; requestHYCardList
	 * creates it on first use, so it exists after onCreate.
	 */
	V_HYInfoBean hyInfoBean = null;
	
	Button btn_add;
	int FilterType = -1;
	/**
	 * choseType 0 means browse and edit, 1 means pick a single member and return it, 2 means tick
	 * several members; other non-zero values only get the picker title and card filtering.
	 */
	int PN = 1, CPN = 1, choseType;
	String ShopID;
	MenuItem mItem1;
	int VipLevelID;
	/** Picker filters from the caller (-1 = all), sent with the 20660602 card list. */
	int IsStop, IsHaveDate, selecttype;
	ListFootLoadMore loadMoreHelper;
	/**
	 * Dialog labels for the level filter; the chosen index minus one becomes the level ID, so the
	 * first label sends -1.
	 */
	String[] VipLevel = { "不区分", "储值卡 ", "计次卡", "包时卡" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// choseType must be read before initView and the first request, because both the item
		// click handler and the response filter depend on it.
		choseType = getIntent().getIntExtra("choseType", 0);
		VipLevelID=getIntent().getIntExtra("VipLevelID", -1);
		FilterType = getIntent().getIntExtra("FilterType", -1);
		IsStop = getIntent().getIntExtra("IsStop", -1);
		IsHaveDate = getIntent().getIntExtra("IsHaveDate", -1);
		selecttype = getIntent().getIntExtra("selecttype", 0);
		if (choseType != 0) {
			getSupportActionBar().setTitle("选择会员");
		}
		initView();
		requestHYCardList();
	}

	public void initView() {
		String filter = getIntent().getStringExtra("filter");
		if (filter == null)
			filter = "";
		ArrayList<View> viewList = new ArrayList<View>();
		listPageView = getLayoutInflater().inflate(
				R.layout.activity_common_listlayout_pn2, null);
		screeningPageView = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_screening, null);
		viewList.add(listPageView);
		viewList.add(screeningPageView);
		listPageView.findViewById(R.id.btn_nfc).setVisibility(View.VISIBLE);
		listPageView.findViewById(R.id.btn_nfc).setOnClickListener(this);
		// A card UID read over NFC is looked up with requestHYInfo, which puts the card code into
		// the search box and reloads the list.
		openNFC(new BaseInterface.NfcCallBack() {

			@Override
			public void callBack(String UID) {
				requestHYInfo(UID);
			}
		});
		screening = (Screening) screeningPageView.findViewById(R.id.screening);
		screening.openItems("7");
		// The caller's level is the screening's starting level, which every query reads.
		screening.setTag(R.id.VipLevelID_tv, VipLevelID);
		screening.setText(R.id.VipLevelID_tv, VipLevel[VipLevelID + 1]);
		screeningPageView.findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
		screeningPageView.findViewById(R.id.BeginDate_ll).setVisibility(
				View.GONE);
		screeningPageView.findViewById(R.id.EndDate_ll)
		.setVisibility(View.GONE);
		screeningPageView.findViewById(R.id.BirthBeginDate_ll).setVisibility(View.VISIBLE);
		screeningPageView.findViewById(R.id.BirthEndDate_ll).setVisibility(
				View.VISIBLE);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// Keeps the action-bar item in step with the visible page: it opens the form from page 0
		// and confirms the screening from page 1.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(
				new MyPageChangeListener.ViewPagerChange() {
					@Override
					public void onPageSelected(int position) {
						if (position == 0)
							mItem1.setTitle("筛选");
						else if (position == 1)
							mItem1.setTitle("确定");
					}

				}));
		((EditText) listPageView.findViewById(R.id.edt_Search)).setText(filter);
		btn_add = ((Button) listPageView.findViewById(R.id.btn_add));
		listView = (MyListView) listPageView.findViewById(R.id.listView);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view carries its bean as a tag (set in getView), because getItem always
				// returns null.
				final V_HYInfoBean bean = (V_HYInfoBean) view.getTag();
				if (choseType == 1) {
					Intent data = new Intent();
					data.putExtra("HYInfoBean", bean);
					setResult(RESULT_OK, data);
					finish();
				} else if (choseType == 2) {
					CheckBox check = (CheckBox) view.findViewById(R.id.check);
					check.toggle();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							HYCard_Edit.class);
					intent.putExtra("HYInfoBean", bean);
					// Both the edit screen and the open-card screen use request code 12346, so a
					// RESULT_OK from either reloads the list from page 1.
					startActivityForResult(intent, 12346);
				}

			}

		});
		loadMoreHelper = new ListFootLoadMore(this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {

					@Override
					public void loadMoreDatas() {
						// Asks for the page after the last one that loaded, for example CPN 3
						// gives PN 4. If the request fails, CPN stays at 3, so the next attempt
						// asks for page 4 again.
						PN = CPN + 1;
						requestHYCardList();
					}
				});
	}

	/**
	 * Looks up a member by card UID; on success each returned record writes its CODE into the
	 * search box and triggers a refresh, so the last record's code is the filter that remains.
	 */
	void requestHYInfo(String Uid) {
		showProgress();
		app.mAsyncHttpServer.getHYInfo(app.loginBean.CompanyID,
				app.loginBean.UserID, Uid,
				new AsyncHandler(this) {

					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							try {
								JSONObject jo = new JSONObject(content);
								JSONArray ja = jo.getJSONArray("list");
								for (int i = 0; i < ja.length(); i++) {
									String vipcode = ja.getJSONObject(i)
											.getString("CODE");
									((EditText) findViewById(R.id.edt_Search))
											.setText(vipcode);
									refresh();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean httpBean) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	/**
	 * Back on the form page returns to the list, and back on the list closes the screen. Other
	 * keys are passed on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int index = mViewPager.getCurrentItem();
			if (index == 0)
				finish();
			else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_0, 0, "新增").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_0) {
			Intent intent = new Intent(this, HYCard_Open.class);
			startActivityForResult(intent, 12346);
		} else if (id == R.id.menu_1) {
			// On page 1 the screening is applied: paging restarts at 1 and the birthday range is
			// copied into hyInfoBean before the query.
			int index = mViewPager.getCurrentItem();
			if (index == 0)
				mViewPager.setCurrentItem(1);
			else if (index == 1) {
				CPN = 1;
				PN = 1;
				hyInfoBean.begindate = screening.getBeginDate2();
				hyInfoBean.enddate = screening.getEndDate2();
				// Equal dates are rejected as well as reversed ones, and the early return keeps
				// the form page visible so the user can correct it.
				if (hyInfoBean.begindate >= hyInfoBean.enddate) {
					showToast("起始日期不能超过截至日期！");
					return false;
				}
				requestHYCardList();
				mViewPager.setCurrentItem(0);
			}
		} else if (id == android.R.id.home) {
			int index = mViewPager.getCurrentItem();
			if (index == 0)
				finish();
			else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// btn_nfc is the only view this activity registers itself for; the other cases fire only
		// if the layouts or other code route clicks here.
		switch (v.getId()) {
		case R.id.btn_nfc:
			checkNFC();
			break;
		case R.id.btn_Search:
			hideSoftInput((EditText) findViewById(R.id.edt_Search));
			refresh();
			break;
		case R.id.btn_add:
			Intent data = new Intent();
			data.putExtra("List", adapter.getSelectList());
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.VipLevelID_ll:
			selectTypeDialog("会员级别", VipLevel, R.id.VipLevelID_tv);
			break;
		}
	}

	private void selectTypeDialog(String title, final String[] items,
			final int setTv_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HYCard_List.this);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			// The tag stores the position minus one, for example the third label (index 2) becomes
			// level 1; requestHYCardList later reads this tag as the level ID.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((TextView) screeningPageView.findViewById(setTv_id))
						.setText(items[which]);
				((TextView) screeningPageView.findViewById(setTv_id))
						.setTag(which - 1);

			}
		});
		builder.create().show();
	}

	/**
	 * Every query path goes through here, so PN must already be set, to 1 for a reload or to CPN +
	 * 1 for load-more, before it is called.
	 */
	void requestHYCardList() {
		
		if(hyInfoBean==null){
			hyInfoBean = new V_HYInfoBean();
		}
		// The level tag starts as the caller's VipLevelID (initView); a null tag would send -1, the
		// same value as the first dialog entry.
		VipLevelID=(((TextView) screeningPageView
						.findViewById(R.id.VipLevelID_tv)).getTag() == null ? -1 : (Integer) ((TextView) screeningPageView.findViewById(R.id.VipLevelID_tv)).getTag());
		
		String Filterstr = ((EditText) listPageView.findViewById(R.id.edt_Search))
				.getText().toString();
		// Money, points, expiry, status and password filters are fixed values, so only the search
		// text, level, shop, page and birthday range vary between calls.
		int selecttype = 0,status=999,cardpassword=1;
		float beginmoney = -1, endmoney = -1, beginintegral =-1, endintegral = -1;
		long invaliddate = 0;
		String id="",code="",name="",mobileno="";
		showProgress();
		final int pageNo = PN;
		AsyncHandler handler = new AsyncHandler(this) {

					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						// The pull-to-refresh spinner is stopped on every outcome, success, server
						// error or network failure.
						listView.onRefreshComplete();
						if (pageNo != PN)
							return;
						if (isSuccess) {
							responseHYCardList(content);
						} else {
							showToast(message);
							// A failed first page empties the old rows, so stale results are not
							// left under a new filter; a failed later page keeps what is already
							// shown.
							if (PN == 1 && adapter != null)
								adapter.clearData();
							loadMoreHelper.dateFailure(PN);
						}

					}

					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						listView.onRefreshComplete();
						if (pageNo != PN)
							return;
						showToast("请求失败,请重试!");
						if (PN == 1 && adapter != null)
							adapter.clearData();
						loadMoreHelper.dateFailure(PN);
					}
				};
		// A picker asks with the caller's filters (20660602); browsing uses the full screening.
		if (choseType != 0)
			app.mAsyncHttpServer.getHYCardList(app.loginBean.CompanyID, Filterstr, VipLevelID + "", FilterType, PN,
					IsStop + "", IsHaveDate + "", this.selecttype + "", handler);
		else
			app.mAsyncHttpServer.getHYCardList(app.loginBean.CompanyID, id, code,
				name, VipLevelID+"", status,
				cardpassword, mobileno, app.shopBean.ID, Filterstr,
				PN, selecttype, app.loginBean.UserID, beginmoney, endmoney,
				beginintegral, endintegral, invaliddate, hyInfoBean.begindate,
				hyInfoBean.enddate, handler);
	}

	/**
	 * Parses PageData.DataArr with Gson. A parse error is only printed, leaving the adapter and
	 * CPN as they were.
	 */
	void responseHYCardList(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			jo = jo.getJSONObject("PageData");

			// The footer reads paging state from the PageData object, so it is updated before the
			// rows are filtered.
			loadMoreHelper.setFooterView(jo);
			List<V_HYInfoBean> ls = new ArrayList<V_HYInfoBean>(), list = null;
			Type type = new TypeToken<List<V_HYInfoBean>>() {
			}.getType();
			Gson gson = new Gson();
			list = gson.fromJson(jo.getString("DataArr"), type);
			long time = Calendar.getInstance().getTimeInMillis();
			List<V_HYInfoBean> tmpList = new LinkedList<V_HYInfoBean>();
			for (V_HYInfoBean item : list) {
				// Only picking modes filter cards, for example a card with STATUS 0 and an
				// INVALIDDATE later than now stays, and a card with ISFOREVER set but a non-zero
				// STATUS is dropped.
				if (choseType != 0) {
					// when choosing, only keep valid, active cards
					if ((item.ISFOREVER || item.INVALIDDATE > time)
							&& item.STATUS == 0) {
						tmpList.add(item);
					}
				} else {
					tmpList.add(item);
				}

			}
			// Page 1 replaces the adapter (and its list), and later pages append to it, which is
			// why load-more needs an adapter from an earlier first page.
			if (PN <= 1) {
				adapter = new MyAdapter(tmpList);
				listView.setAdapter(adapter);
				// The empty-data message checks the unfiltered list, so a page whose cards were
				// all filtered out shows an empty list without the message.
				if (list.size() == 0)
					showToast("没有数据！");
			} else {
				adapter.addDatas(tmpList);
			}
			// CPN advances only after a page has been parsed and applied, so load-more never skips
			// a page that failed.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class MyAdapter extends BaseAdapter {
		List<V_HYInfoBean> list;

		public MyAdapter(List<V_HYInfoBean> dataList) {
			list = dataList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Empties the backing list the adapter holds in place, so the same instance can be filled
		 * again by addDatas.
		 */
		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		public void addDatas(List<V_HYInfoBean> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		/**
		 * 获取选中的项
		 */
		public ArrayList<V_HYInfoBean> getSelectList() {
			ArrayList<V_HYInfoBean> temp = new ArrayList<V_HYInfoBean>();
			for (V_HYInfoBean item : list) {
				if (item.check)
					temp.add(item);
			}
			return temp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh and convertView is ignored, so the checkbox listener set
			// below is always attached to a new view.
			View view = View.inflate(getApplicationContext(),
					R.layout.list_item_v_hycard, null);
			final V_HYInfoBean bean = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(bean.NAME);
			((TextView) view.findViewById(R.id.tv2)).setText(bean.CODE);
			((TextView) view.findViewById(R.id.tv_levelname))
					.setText(bean.LEVELNAME);
			((TextView) view.findViewById(R.id.tv3)).setText(bean.MOBILENO);
			((TextView) view.findViewById(R.id.tv4))
					.setText(bean.SEX == 0 ? "男" : "女");
			((TextView) view.findViewById(R.id.tv5)).setText(bean
					.getStatusStr());
			// Only multi-select mode shows checkboxes, and the arrow is shown otherwise.
			if (choseType == 2) {
				view.findViewById(R.id.arrow).setVisibility(View.GONE);
				((CheckBox) view.findViewById(R.id.check))
						.setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
				((CheckBox) view.findViewById(R.id.check))
						.setVisibility(View.GONE);
			}
			((CheckBox) view.findViewById(R.id.check)).setChecked(bean.check);
			((CheckBox) view.findViewById(R.id.check))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							// The checked state is restored by setChecked before this listener is
							// attached, so redrawing a row does not change selectCount; only user
							// taps or the item-click toggle do.
							selectCount = isChecked ? selectCount + 1
									: selectCount - 1;
							setAddButton();
							bean.check = isChecked;
						}
					});
			view.setTag(bean);
			return view;
		}
	}

	public int selectCount = 0;// 选中的数量

	/**
	 * A reload starts at page 1 and resets the selection count. The new adapter's beans come from
	 * the fresh response, so their check flags start again from the server data.
	 */
	void refresh() {
		PN = 1;
		CPN = 1;
		selectCount = 0;
		setAddButton();
		requestHYCardList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 12346 && resultCode == RESULT_OK) {
			refresh();
		}
	}

	/**
	 * The button label shows the count, for example 2 ticks give "选择会员(2)", and the button is
	 * hidden whenever the count is zero or below.
	 */
	public void setAddButton() {
		btn_add.setText("选择会员(" + selectCount + ")");
		if (selectCount > 0) {
			btn_add.setVisibility(View.VISIBLE);
		} else {
			btn_add.setVisibility(View.GONE);
		}
	}
}
