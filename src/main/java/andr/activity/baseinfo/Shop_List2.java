/*
 * Lists the company's shops in pages and either opens one for editing, returns one picked shop to
 * the caller, or lets the user tick several and return them, depending on the "choseType" extra
 * (0, 1 or 2). requestShopList sends the filter text and page PN to the server, and
 * responseShopList parses "PageData". The first page replaces the adapter and later pages are
 * appended to it. PN is the page being asked for and CPN the last page loaded, which
 * ListFootLoadMore moves forward. selectCount and the add button track how many rows are ticked in
 * multi-select mode.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.widgets.MyListView;

import android.app.Activity;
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

public class Shop_List2 extends BaseActivity implements View.OnClickListener {

	MyListView listView;
	ListFootLoadMore lflm;
	MyAdapter ada;
	List<B_ShopBean> list = new ArrayList<B_ShopBean>();

	/**
	 * TotalNumber, PageNumber and PageSize are never assigned here; paging is driven only by PN
	 * and CPN.
	 */
	int TotalNumber;
	/**
	 * CPN only changes after a page parses without error, so a failed load-more asks for the same
	 * page again next time.
	 */
	int CPN = 1;
	int PN = 1;
	int PageNumber;
	int PageSize;
	/**
	 * Changed by the row checkboxes and reset to 0 by refresh(); it is not recounted from the
	 * data.
	 */
	public int selectCount=0;
	int  choseType;
	Button btn_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Any other value acts like 0 (browse), because only 1 and 2 are tested elsewhere.
		choseType = getIntent().getIntExtra("choseType", 0);// 0 浏览, 1 单选, 2 多选

		if (choseType != 0)
			getSupportActionBar().setTitle("选择门店");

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

		// ada is still null here; the real adapter is attached once the first page arrives in
		// responseShopList.
		listView.setAdapter(ada);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row view carries its own bean as its tag (set in getView), so the row is
				// read from the view and not from the position.
				B_ShopBean bean = (B_ShopBean) view.getTag();

				if (choseType == 1) {// 单选时返回选中的门店
					Intent data = new Intent();
					data.putExtra("ShopBean", bean);
					setResult(Activity.RESULT_OK, data);
					finish();
				} else if (choseType == 2) {
					// Toggling the box fires the row's checked listener, which updates selectCount
					// and bean.check just as a direct tap on the box would.
					CheckBox check = (CheckBox) view.findViewById(R.id.check);
					check.toggle();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							Shop_Edit.class);

					intent.putExtra("ShopBean", bean);
					// Shop_Edit returns to onActivityResult with this request code, and a
					// RESULT_OK there reloads the list.
					startActivityForResult(intent, 12346);
				}

			}
		});
		lflm = new ListFootLoadMore(this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void loadMoreDatas() {
						// Asks for the page after the last loaded one; CPN moves up to match only
						// after responseShopList succeeds.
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
		int id = item.getItemId();
		if (id == R.id.menu_0) {
			Intent intent = new Intent(this, Shop_Edit.class);
			startActivityForResult(intent, 12346);
		} else if (id == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Search:
			hideSoftInput((EditText) findViewById(R.id.edt_Search));
			// A new filter must start again from page 1, so that responseShopList builds a fresh
			// adapter instead of appending.
			PN = 1;
			CPN = 1;
			refresh();
			break;
		case R.id.btn_add:
			
			Intent data = new Intent();
			// Collects the beans whose check flag is set, which spans every loaded page and not
			// only the visible rows.
			ArrayList<B_ShopBean>list= ada.getSelectList();
			data.putExtra("List",list );
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	void requestShopList() {

		String FilterStr = getTextFromEditText(R.id.edt_Search);
		showProgress();
		// When browsing, an empty user id is sent; when choosing, the logged-in user's id is sent.
		String s = choseType == 0 ? "" : app.loginBean.UserID;
		app.mAsyncHttpServer.getShopList(s, app.loginBean.CompanyID,
				FilterStr, PN, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,boolean isSuccess) {
						hideProgress();
						listView.onRefreshComplete();
						if (isSuccess)
							responseShopList(content);
						else {
							showToast(message);
							// Only a failed first page empties the list; a failed later page keeps
							// the rows that were already loaded.
							if (PN == 1 && ada != null) {
								ada.clear();
							}
							lflm.dateFailure(PN);
						}
					}

					@Override
					public void onFailure(HttpBean httpBean) {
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

	void responseShopList(String content) {
		try {
			// Taken once, so every row in this page is compared against the same moment.
			long time = Calendar.getInstance().getTimeInMillis();
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			Type type = new TypeToken<List<B_ShopBean>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			ArrayList<B_ShopBean> tmpList = new ArrayList<B_ShopBean>();
			// Single-select keeps every shop, while browse and multi-select keep only shops whose
			// INVALIDDATE is later than now. For example, a shop with INVALIDDATE one day in the
			// past is dropped unless choseType is 1.
			for (B_ShopBean bean : list) {
				if(choseType==1){
					tmpList.add(bean);
				}else{
					if (bean.INVALIDDATE > time)
						tmpList.add(bean);
				}
			}
			// Page 1 gets a new adapter built on tmpList, and an empty result shows a toast; later
			// pages are appended to the current adapter.
			if (PN <= 1) {
				ada = new MyAdapter(tmpList);
				listView.setAdapter(ada);
				if (tmpList.size() == 0)
					showToast("没有数据！");
			} else
				ada.addDatas(tmpList);
			CPN = PN;
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}

	void refresh() {
		// Ticks on reloaded rows are lost, so the list restarts from page 1 and the counter and the
		// button are reset to match before the request is sent.
		PN = 1;
		selectCount=0;
		setAddButton();
		requestShopList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12346 && resultCode == Activity.RESULT_OK) {
			refresh();
		}
	}

	/**
	 * Holds the filtered rows shown in the list. The beans' check flags hold the multi-select
	 * state between redraws.
	 */
	class MyAdapter extends BaseAdapter {

		public List<B_ShopBean> list;

		public MyAdapter(List<B_ShopBean> shopList) {
			list = shopList;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item; the click handler reads the bean from the view tag instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addDatas(List<B_ShopBean> datas) {
			if (datas != null) {
				list.addAll(datas);
				notifyDataSetChanged();
			}
		}

		public void clear() {
			// Clears the shared list in place, so the rows that getSelectList reads are cleared as
			// well.
			list.clear();
			notifyDataSetChanged();
		}
		
		public ArrayList<B_ShopBean> getSelectList(){
			ArrayList<B_ShopBean> temp = new ArrayList<B_ShopBean>();
			for (B_ShopBean item : list) {
				if (item.check) 
					temp.add(item);
			}
			return temp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			// A new row is inflated on every call and convertView is ignored, so no earlier
			// listener is still attached to the checkbox.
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
			tv_invalidate
					.setText("有效期：" + fmt.format(new Date(bean.INVALIDDATE)));

			// Multi-select shows a checkbox in place of the arrow; the other modes show only the
			// arrow.
			if (choseType == 2) {
				((ImageView)view.findViewById(R.id.arrow)).setVisibility(View.GONE);
				((CheckBox)view.findViewById(R.id.check)).setVisibility(View.VISIBLE);
			} else {
				((ImageView)view.findViewById(R.id.arrow)).setVisibility(View.VISIBLE);
				((CheckBox)view.findViewById(R.id.check)).setVisibility(View.GONE);
			}
			((CheckBox)view.findViewById(R.id.check)).setChecked(bean.check);
			((CheckBox)view.findViewById(R.id.check))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The checked state is set from bean.check before this listener is
							// attached, so redrawing a row does not change the count.
							selectCount = isChecked? selectCount + 1 : selectCount - 1;
							setAddButton();
							bean.check = isChecked;
						}
					});
			view.setTag(bean);
			return view;
		}

	}
	
	/**
	 * Label shows the count in brackets, e.g. 3 ticked rows give "选择店铺(3)"; the button is shown
	 * only when the count is above 0.
	 */
	public void setAddButton(){
		btn_add.setText("选择店铺"+"("+selectCount+")");
		if(selectCount>0)
			btn_add.setVisibility(View.VISIBLE);
		else 
			btn_add.setVisibility(View.GONE);
	}

}
