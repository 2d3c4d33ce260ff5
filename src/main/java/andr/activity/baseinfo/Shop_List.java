/*
 * Lists a company's shops in pages and serves three modes chosen by the "choseType" extra:
 * managing shops, picking one, or picking several. requestShopList sends the filter text and page
 * number PN. responseShopList parses the page, drops expired shops when picking, and either
 * replaces the adapter for the first page or appends later ones. In manage mode a row or the add
 * menu opens Shop_Edit for result, and a RESULT_OK back triggers refresh. In multi-pick mode
 * checkbox changes keep selectCount and each bean's check flag in step, and the add button returns
 * the checked beans under "List".
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.widgets.MyListView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop_List extends BaseActivity implements View.OnClickListener {
	MyAdapter ada;
	MyListView listView;
	List<B_ShopBean> list = new ArrayList<B_ShopBean>();
	ListFootLoadMore lflm;
	/**
	 * CPN is the last page loaded successfully and PN the page being requested. Load-more sets PN
	 * to CPN + 1, and CPN catches up only after a successful parse; with CPN 2, load-more requests
	 * page 3, and CPN becomes 3 only if that page arrives.
	 */
	int CPN = 1, PN = 1;
	Button btn_add;
	int choseType = 0;// 0:管理店铺 1:单选店铺 2:多选店铺
	/**
	 * The checkbox listener keeps this equal to the number of checked beans, and refresh resets it
	 * to 0.
	 */
	public int selectCount = 0;// 选择店铺的个数
	int PageNumber;
	int PageSize;
	int TotalNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		choseType = getIntent().getIntExtra("choseType", 0);
		if (choseType != 0) {
			getSupportActionBar().setTitle("选择门店");
		}
		initView();
		requestShopList();
	}

	public void initView() {
		((EditText) findViewById(R.id.edt_Search)).setHint("关键字过滤");
		btn_add = (Button) findViewById(R.id.btn_add);
		listView = (MyListView) findViewById(R.id.listView);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		listView.setAdapter(ada);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getView tags each row view with its bean, so the bean is read from the view
				// rather than from the adapter, whose getItem returns null.
				B_ShopBean bean = (B_ShopBean) view.getTag();
				if (choseType == 1) {
					Intent data = new Intent();
					data.putExtra("ShopBean", bean);
					setResult(RESULT_OK, data);
					finish();
				} else if (choseType == 2) {
					CheckBox check = (CheckBox) view.findViewById(R.id.check);
					// Toggling fires the checkbox listener set in getView, which updates both the
					// count and the bean.
					check.toggle();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							Shop_Edit.class);
					intent.putExtra("ShopBean", bean);
					// 12346 is the request code onActivityResult checks before reloading.
					startActivityForResult(intent, 12346);
				}
			}
		});

		lflm = new ListFootLoadMore(this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void loadMoreDatas() {
						PN = CPN + 1;
						requestShopList();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_0, 0, "新增").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_0:
			Intent intent = new Intent(this, Shop_Edit.class);
			startActivityForResult(intent, 12346);
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			Intent data = new Intent();
			// Collects the beans whose check flag is set, across every page loaded into the
			// adapter.
			ArrayList<B_ShopBean> list = ada.getSelectList();
			data.putExtra("List", list);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.btn_Search:
			hideSoftInput((EditText) findViewById(R.id.edt_Search));
			// A new search starts again from page 1, so the response replaces the list instead of
			// appending.
			Shop_List.this.PN = 1;
			Shop_List.this.CPN = 1;
			refresh();
			break;
		default:
			break;
		}
	}

	void requestShopList() {
		String FilterStr = getTextFromEditText(R.id.edt_Search);

		// 请求
		showProgress();
		// The user ID is sent only in picking modes; managing sends an empty string.
		String s = choseType == 0 ? "" : app.loginBean.UserID;
		app.mAsyncHttpServer
				.getShopList(s, app.loginBean.CompanyID, FilterStr, PN,
						new AsyncHandler(this) {
							@Override
							public void onSuccess(String message,
									String content, boolean isSuccess) {
								hideProgress();
								listView.onRefreshComplete();
								if (isSuccess) {
									responseShopList(content);
								} else {
									showToast(message);
									// When the first page fails, the old rows are cleared so
									// results of an earlier query don't linger. When a later page
									// fails, the loaded rows stay.
									if (PN == 1 && ada != null) {
										ada.clear();
									}
									// The footer helper is told which page failed.
									lflm.dateFailure(PN);
								}
							}

							@Override
							public void onFailure(HttpBean error) {
								hideProgress();
								listView.onRefreshComplete();
								showToast("请求失败,请重试!");
								if (PN == 1 && ada != null) {
									ada.clear();
								}
								lflm.dateFailure(PN);
							}
						});
	}

	// 解析返回数据
	void responseShopList(String content) {
		try {
			long time = Calendar.getInstance().getTimeInMillis();
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			// The footer helper reads its paging state from the same PageData object.
			lflm.setFooterView(jo);
			Type type = new TypeToken<List<B_ShopBean>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			ArrayList<B_ShopBean> tmpList = new ArrayList<B_ShopBean>();
			for (B_ShopBean bean : list) {
				if (choseType == 0) {
					tmpList.add(bean);
				} else {
					// INVALIDDATE is compared as milliseconds against the current time. In picking
					// modes a shop is kept only if its validity ends after now; in manage mode
					// every shop is kept.
					if (bean.INVALIDDATE > time) {
						tmpList.add(bean);
					}
				}
			}
			// The first page builds a fresh adapter, which also drops earlier check flags; later
			// pages append to the existing one.
			if (PN <= 1) {
				ada = new MyAdapter(tmpList);
				listView.setAdapter(ada);
				if (tmpList.size() == 0)
					showToast("没有数据！");
			} else {
				ada.addDatas(tmpList);
			}
			// Only reached when parsing succeeded. A JSONException leaves CPN unchanged, so the
			// next load-more asks for the same page again.
			CPN = PN;
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}

	void refresh() {
		// The list restarts from page 1, the count at 0, and the button is hidden until boxes are
		// checked again.
		PN = 1;
		selectCount = 0;
		setAddButton();
		requestShopList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12346 && resultCode == RESULT_OK) {
			refresh();
		}
	}

	/**
	 * The button shows the count and is visible only while at least one shop is checked. For
	 * example, two checks show it with (2), and unchecking both hides it.
	 */
	public void setAddButton() {
		btn_add.setText("选择店铺(" + selectCount + ")");
		if (selectCount > 0) {
			btn_add.setVisibility(View.VISIBLE);
		} else {
			btn_add.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the shown beans. Its list is the filtered one built in responseShopList, not the
	 * activity's raw list field.
	 */
	class MyAdapter extends BaseAdapter {
		public List<B_ShopBean> list;

		public MyAdapter(List<B_ShopBean> datas) {
			this.list = datas;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addDatas(List<B_ShopBean> newDatas) {
			// A null batch is ignored.
			if (newDatas != null) {
				list.addAll(newDatas);
				notifyDataSetChanged();
			}
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		public ArrayList<B_ShopBean> getSelectList() {
			ArrayList<B_ShopBean> temp = new ArrayList<B_ShopBean>();
			for (B_ShopBean item : list) {
				if (item.check)
					temp.add(item);
			}
			return temp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is never reused, so each
			// row gets its own fresh listener.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			View view = View.inflate(getApplicationContext(),
					R.layout.list_item_b_shop, null);
			final B_ShopBean bean = list.get(position);
			TextView tv_shopname = (TextView) view
					.findViewById(R.id.tv_shopname);
			TextView tv_shopcode = (TextView) view
					.findViewById(R.id.tv_shopcode);
			TextView tv_invalidate = (TextView) view
					.findViewById(R.id.tv_invalidate);

			tv_shopname.setText(bean.getSpannedName());
			tv_shopcode.setText("编号：" + bean.SHOPCODE);
			// INVALIDDATE is read as epoch milliseconds and shown as a year-month-day date.
			tv_invalidate.setText("有效期：" + fmt.format(new Date(bean.INVALIDDATE)));
			// Only the multi-pick mode shows the checkbox. Its state is restored from bean.check
			// before the listener is attached, so restoring it does not change selectCount.
			if (choseType == 2) {
				((ImageView) view.findViewById(R.id.arrow))
						.setVisibility(View.GONE);
				((CheckBox) view.findViewById(R.id.check))
						.setVisibility(View.VISIBLE);
			} else {
				((ImageView) view.findViewById(R.id.arrow))
						.setVisibility(View.VISIBLE);
				((CheckBox) view.findViewById(R.id.check))
						.setVisibility(View.GONE);
			}
			((CheckBox) view.findViewById(R.id.check)).setChecked(bean.check);
			((CheckBox) view.findViewById(R.id.check))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking adds one and unchecking removes one, so with two boxes
							// checked and one cleared the count goes from 2 to 1.
							selectCount += isChecked ? 1 : -1;
							setAddButton();
							bean.check = isChecked;
						}
					});
			view.setTag(bean);
			return view;
		}
	}
}
