/*
 * Shows member (HY) types in three tabs of a ViewFlipper, each with its own list, adapter,
 * pull-to-refresh list view and load-more footer. A tapped entry is either returned to the caller
 * or opened for editing. The checked radio button picks the type number (0, 1, 2) that
 * requestHYTypeList sends to getHYTypeList, along with the search text and page PN.
 * responseHYTypeList parses the reply, sorts the beans into the lists by their TYPEID and
 * refreshes the adapter of the tab that asked. PN is the page to request and each tab keeps its
 * last received page in tabCPN; tab switches and refreshes reset PN to 1 before requesting.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.bean.V_HYTypeBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.widgets.MyListView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HYType_List1 extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MyListView.OnRefreshListener {
	private ViewFlipper flipper;
	RadioGroup rgpGuider;

	MyAdapter ada1;
	MyAdapter ada2;
	MyAdapter ada3;

	List<V_HYTypeBean> list1;
	List<V_HYTypeBean> list2;
	List<V_HYTypeBean> list3;

	MyListView listView1;
	MyListView listView2;
	MyListView listView3;
	ListFootLoadMore lflm1;
	ListFootLoadMore lflm2;
	ListFootLoadMore lflm3;

	/**
	 * Comes from the caller's "isChose" extra; when true, tapping a row returns its bean instead
	 * of opening the editor.
	 */
	boolean isChose = false;
	/**
	 * Radio ids in tab order; a button's position here is the type number 0, 1 or 2 used when
	 * requesting and parsing.
	 */
	int[] rgpIds = { R.id.rbtn_1, R.id.rbtn_2, R.id.rbtn_3 };

	/**
	 * One constant per tab, in tab order; each MyAdapter uses it to pick its list and row layout.
	 */
	public static enum HYType {
		TYPE_NORMAL, TYPE_COUNT, TYPE_TIMES
	}

	int PN = 1;// 需要请求的起始页
	int[] tabCPN = { 1, 1, 1 };
	int responseCheckedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v_hytype_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Read before initView so that item clicks already know which mode they are in.
		isChose = getIntent().getBooleanExtra("isChose", false);
		initView();
		requestHYTypeList();
	}

	public void initView() {
		((EditText) findViewById(R.id.edt_Search)).setHint("关键字过滤");
		findViewById(R.id.ll_SearchBar).setVisibility(View.VISIBLE);

		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		rgpGuider = (RadioGroup) findViewById(R.id.rgp_Guider);
		rgpGuider
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int i) {
						// Child shown before the switch, used to choose the slide direction.
						int index = flipper.getDisplayedChild();
						switch (i) {
						case R.id.rbtn_1:
							flipper.setInAnimation(AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.anim.push_right_in));
							flipper.setOutAnimation(AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.anim.push_right_out));
							flipper.setDisplayedChild(0);
							// A tab is fetched only when its list is empty, otherwise its kept
							// rows are shown; PN goes back to 1 so the reply replaces rather than
							// appends.
							if (list1.size() == 0) {
								PN = 1;
								requestHYTypeList();
							}
							break;
						case R.id.rbtn_2:
							if (index == 0) {
								flipper.setInAnimation(AnimationUtils
										.loadAnimation(getApplicationContext(),
												R.anim.push_left_in));
								flipper.setOutAnimation(AnimationUtils
										.loadAnimation(getApplicationContext(),
												R.anim.push_left_out));
							} else {
								flipper.setInAnimation(AnimationUtils
										.loadAnimation(getApplicationContext(),
												R.anim.push_right_in));
								flipper.setOutAnimation(AnimationUtils
										.loadAnimation(getApplicationContext(),
												R.anim.push_right_out));
							}
							flipper.setDisplayedChild(1);
							if (list2.size() == 0) {
								PN = 1;
								requestHYTypeList();
							}
							break;
						case R.id.rbtn_3:
							if (index == 3) {
								flipper.setInAnimation(AnimationUtils
										.loadAnimation(getApplicationContext(),
												R.anim.push_right_in));
								flipper.setOutAnimation(AnimationUtils
										.loadAnimation(getApplicationContext(),
												R.anim.push_right_out));
							} else {
								flipper.setInAnimation(AnimationUtils
										.loadAnimation(getApplicationContext(),
												R.anim.push_left_in));
								flipper.setOutAnimation(AnimationUtils
										.loadAnimation(getApplicationContext(),
												R.anim.push_left_out));
							}
							flipper.setDisplayedChild(2);
							if (list3.size() == 0) {
								PN = 1;
								requestHYTypeList();
							}
							break;
						}
					}

				});

		// Lists must exist before the adapters are attached, because getCount reads them.
		list1 = new ArrayList<V_HYTypeBean>();
		list2 = new ArrayList<V_HYTypeBean>();
		list3 = new ArrayList<V_HYTypeBean>();
		ada1 = new MyAdapter(HYType.TYPE_NORMAL);
		ada2 = new MyAdapter(HYType.TYPE_COUNT);
		ada3 = new MyAdapter(HYType.TYPE_TIMES);

		listView1 = (MyListView) findViewById(R.id.lv1);
		listView2 = (MyListView) findViewById(R.id.lv2);
		listView3 = (MyListView) findViewById(R.id.lv3);

		// All three views share this activity as listener, so onRefresh reloads whichever tab is
		// checked.
		listView1.setonRefreshListener(this);
		listView2.setonRefreshListener(this);
		listView3.setonRefreshListener(this);

		listView1.setAdapter(ada1);
		listView1.setOnItemClickListener(this);
		listView2.setAdapter(ada2);
		listView2.setOnItemClickListener(this);
		listView3.setAdapter(ada3);
		listView3.setOnItemClickListener(this);

		lflm1 = new ListFootLoadMore(this, listView1,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void loadMoreDatas() {
						// Asks for the page after the tab's last one received, e.g. 2 gives PN 3;
						// the request goes to the checked tab.
						PN = tabCPN[0] + 1;
						requestHYTypeList();
					}
				});
		lflm2 = new ListFootLoadMore(this, listView2,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void loadMoreDatas() {
						PN = tabCPN[1] + 1;
						requestHYTypeList();
					}
				});
		lflm3 = new ListFootLoadMore(this, listView3,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void loadMoreDatas() {
						PN = tabCPN[2] + 1;
						requestHYTypeList();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Search:
			hideSoftInput((EditText) findViewById(R.id.edt_Search));
			// Requests the checked tab again with the current filter text from the first page.
			PN = 1;
			requestHYTypeList();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.menu_0, Menu.NONE, "新增").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_0) {
			Intent intent = new Intent(this, HYType_Edit.class);
			// The shown child index becomes the type as a string, e.g. "1" for the second tab,
			// matching the TYPEID values used to sort beans.
			intent.putExtra("TYPEID", "" + flipper.getDisplayedChild());
			// Uses the same request code as editing, so a RESULT_OK from either reloads the list.
			startActivityForResult(intent, 12346);
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	void requestHYTypeList() {
		String Filterstr = getTextFromEditText(R.id.edt_Search);

		// Stays 0 if no button is checked.
		int typeID = 0;
		int id = rgpGuider.getCheckedRadioButtonId();
		if (id == rgpIds[0]) {
			typeID = 0;
		} else if (id == rgpIds[1]) {
			typeID = 1;
		} else if (id == rgpIds[2]) {
			typeID = 2;
		}

		// Final copy lets the callbacks stop the refresh indicator on the list that asked, even if
		// the tab changes before the reply.
		final int typeIDss = typeID;
		final int checkedId = id;
		final int pageNo = PN;

		showProgress();
		app.mAsyncHttpServer.getHYTypeList(app.loginBean.CompanyID, typeIDss,
				Filterstr, PN, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (typeIDss == 0) {
							listView1.onRefreshComplete();
						} else if (typeIDss == 1) {
							listView2.onRefreshComplete();
						} else if (typeIDss == 2) {
							listView3.onRefreshComplete();
						}
						if (isSuccess) {
							responseCheckedId = checkedId;
							PN = pageNo;
							responseHYTypeList(content);
						} else {
							showToast(message);
							// All three footers get the failure for PN, since which footer started
							// the load is not tracked.
							lflm1.dateFailure(PN);
							lflm2.dateFailure(PN);
							lflm3.dateFailure(PN);
						}
					}

					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						if (typeIDss == 0) {
							listView1.onRefreshComplete();
						} else if (typeIDss == 1) {
							listView2.onRefreshComplete();
						} else if (typeIDss == 2) {
							listView3.onRefreshComplete();
						}
						showToast("请求失败,请重试!");
						lflm1.dateFailure(PN);
						lflm2.dateFailure(PN);
						lflm3.dateFailure(PN);
					}
				});
	}

	void responseHYTypeList(String content) {
		try {
			List<V_HYTypeBean> temp = new ArrayList<V_HYTypeBean>();
			int id = responseCheckedId;

			if (id == rgpIds[0]) {
				// The reply is expected to hold a "PageData" object whose "DataArr" string is a
				// JSON array of beans; the PageData object goes to the tab's footer.
				JSONObject jo = new JSONObject(content).getJSONObject("PageData");
				lflm1.setFooterView(jo);
				// TypeToken keeps the generic element type, which Gson needs to build V_HYTypeBean
				// objects rather than maps.
				Type type = new TypeToken<List<V_HYTypeBean>>() {
				}.getType();
				temp = new Gson().fromJson(jo.getString("DataArr"), type);
			} else if (id == rgpIds[1]) {
				JSONObject jo = new JSONObject(content).getJSONObject("PageData");
				lflm2.setFooterView(jo);
				Type type = new TypeToken<List<V_HYTypeBean>>() {
				}.getType();
				temp = new Gson().fromJson(jo.getString("DataArr"), type);
			} else if (id == rgpIds[2]) {
				JSONObject jo = new JSONObject(content).getJSONObject("PageData");
				lflm3.setFooterView(jo);
				Type type = new TypeToken<List<V_HYTypeBean>>() {
				}.getType();
				temp = new Gson().fromJson(jo.getString("DataArr"), type);
			}

			// Page 1 replaces the requesting tab's list; later pages append to it.
			if (PN == 1) {
				if (id == rgpIds[0]) {
					list1.clear();
				} else if (id == rgpIds[1]) {
					list2.clear();
				} else if (id == rgpIds[2]) {
					list3.clear();
				}
			}
			// 添加数据到list中
			for (V_HYTypeBean bean : temp) {
				if (bean.TYPEID.equals("2")) {
					list3.add(bean);
				} else if (bean.TYPEID.equals("1")) {
					list2.add(bean);
				} else if (bean.TYPEID.equals("0")) {
					list1.add(bean);
				}
			}

			// A tab's tabCPN moves only after a parsed reply, so load-more after a failure asks for
			// the same page again.
			// Only the requesting tab's adapter is told about the change.
			if (id == rgpIds[0]) {
				tabCPN[0] = PN;
				ada1.notifyDataSetChanged();
			} else if (id == rgpIds[1]) {
				tabCPN[1] = PN;
				ada2.notifyDataSetChanged();
			} else if (id == rgpIds[2]) {
				tabCPN[2] = PN;
				ada3.notifyDataSetChanged();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the first page only when the edit screen reports RESULT_OK for this request code.
		if (requestCode == 12346 && resultCode == RESULT_OK) {
			PN = 1;
			requestHYTypeList();
		}
	}

	/**
	 * A single adapter class serves all three lists; its type selects both the backing list and
	 * the row layout.
	 */
	class MyAdapter extends BaseAdapter {
		HYType type;

		public MyAdapter(HYType type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			// Row count is the size of the list for this adapter's type.
			int size = 0;
			switch (type) {
			case TYPE_NORMAL:
				size = list1.size();
				break;
			case TYPE_COUNT:
				size = list2.size();
				break;
			case TYPE_TIMES:
				size = list3.size();
				break;
			}
			return size;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Recycled views are reused as they are; each list view has a single adapter, so a
			// recycled row always has the matching layout.
			if (view == null) {
				if (type == HYType.TYPE_COUNT) {
					view = getLayoutInflater().inflate(
							R.layout.list_item_v_hytype2, null);
				} else if (type == HYType.TYPE_TIMES) {
					view = getLayoutInflater().inflate(
							R.layout.list_item_v_hytype3, null);
				} else {
					view = getLayoutInflater().inflate(
							R.layout.list_item_v_hytype1, null);
				}
			}

			if (type == HYType.TYPE_COUNT) {
				V_HYTypeBean bean = list2.get(i);
				TextView tvName = (TextView) view.findViewById(R.id.tv_Name);
				TextView tv1 = (TextView) view.findViewById(R.id.tv1);
				TextView tv2 = (TextView) view.findViewById(R.id.tv2);

				tvName.setText(bean.NAME);
				// Boolean flags are shown as 是/否 (yes/no).
				tv1.setText(bean.ISFOREVER ? "是" : "否");
				tv2.setText(bean.ISLIMITSERVICE ? "是" : "否");

				view.setTag(bean);

			} else if (type == HYType.TYPE_TIMES) {
				V_HYTypeBean bean = list3.get(i);
				TextView tvName = (TextView) view.findViewById(R.id.tv_Name);
				TextView tv1 = (TextView) view.findViewById(R.id.tv1);
				TextView tv2 = (TextView) view.findViewById(R.id.tv2);
				TextView tv3 = (TextView) view.findViewById(R.id.tv3);

				tvName.setText(bean.NAME);
				tv1.setText(bean.ISPAYPASSWORD ? "是" : "否");
				tv3.setText("" + bean.DAYCOUNT);
				// SALEMONEY is shown with one decimal, e.g. 12.34 as "12.3".
				tv2.setText(String.format("%.1f", bean.SALEMONEY));

				view.setTag(bean);

			} else {
				V_HYTypeBean bean = list1.get(i);
				TextView tvName = (TextView) view.findViewById(R.id.tv_Name);
				TextView tv1 = (TextView) view.findViewById(R.id.tv1);
				TextView tv2 = (TextView) view.findViewById(R.id.tv2);
				TextView tv3 = (TextView) view.findViewById(R.id.tv3);
				TextView tv4 = (TextView) view.findViewById(R.id.tv4);
				TextView tv5 = (TextView) view.findViewById(R.id.tv5);

				tvName.setText(bean.NAME);
				// DISCOUNT is treated as a fraction and shown as a whole percent, e.g. 0.85 gives
				// "85%".
				tv1.setText(String.format("%.0f", bean.DISCOUNT * 100) + "%");
				tv2.setText(String.format("%.0f", bean.INTEGRAL));
				// Permanent types show 永久 in place of DAYCOUNT.
				tv3.setText(bean.ISFOREVER ? "永久" : "" + bean.DAYCOUNT);
				tv4.setText(bean.ISPAYPASSWORD ? "是" : "否");
				tv5.setText(bean.ISAUTOUP ? "是" : "否");

				view.setTag(bean);
			}

			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		if (isChose) {
			// Bean comes from the tag set in getView; it is passed back under the key
			// "HYTypeBean".
			V_HYTypeBean bean = (V_HYTypeBean) view.getTag();
			Intent data = new Intent();
			data.putExtra("HYTypeBean", bean);
			setResult(RESULT_OK, data);
			finish();
		} else {
			// Opens the editor with the bean under the same request code as "new", so a saved edit
			// triggers a reload.
			V_HYTypeBean bean = (V_HYTypeBean) view.getTag();
			Intent intent = new Intent(getApplicationContext(),
					HYType_Edit.class);
			intent.putExtra("HYTypeBean", bean);
			startActivityForResult(intent, 12346);
		}
	}

	@Override
	public void onRefresh() {
		// Resetting PN makes the reply replace the checked tab's list and restarts paging from the
		// first page.
		PN = 1;
		requestHYTypeList();
	}

}
