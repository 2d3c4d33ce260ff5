/*
 * Shows a paged, keyword-filtered list of prepaid top-up promotions loaded from the server. PN is
 * the page being requested and CPN the last page that loaded successfully. Refresh and search
 * reset both to 1, while load-more asks for CPN+1. responseList parses each page, builds a new
 * adapter for page 1 and appends later pages to it, then commits CPN. Tapping a row or the add
 * action opens PrepaidDiscount_Edit with request 12346, and a RESULT_OK reply triggers another
 * request.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.B_DiscountBean;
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
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepaidDiscount_List extends BaseActivity implements View.OnClickListener {
	MyListView listView;
	MyAdapter ada;
	ListFootLoadMore lflm;
	/**
	 * Reassigned to each freshly parsed page. The adapter keeps the first page's list object, and
	 * later pages are appended into that object.
	 */
	List<B_DiscountBean> list = new ArrayList<B_DiscountBean>();
	String Filterstr = "";
	/**
	 * Starting both at 1 makes the first request in onCreate fetch page 1.
	 */
	int PN = 1, CPN = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((EditText)findViewById(R.id.edt_Search)).setHint("关键字过滤");
		listView = (MyListView)findViewById(R.id.listView);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts paging from the first page.
				PN = 1;CPN = 1;
				requestList();
			}
		});
		listView.setAdapter(ada);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The bean comes from the row view's tag, which getView sets, not from the adapter
				// by position.
				B_DiscountBean bean = (B_DiscountBean) view.getTag();
				Intent intent = new Intent(getApplicationContext(), PrepaidDiscount_Edit.class);
				intent.putExtra("DiscountBean", bean);
				startActivityForResult(intent, 12346);
			}
		});
		lflm = new ListFootLoadMore(this, listView, new  ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// The next page is derived from the last successful page. After pages 1 and 2
				// load, CPN is 2 and this requests 3. If page 3 fails, CPN stays 2, so the next
				// load-more asks for 3 again.
				PN = CPN + 1;
				requestList();
			}
		});
		requestList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_0, 0, "新增").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_0) {
			Intent intent = new Intent(PrepaidDiscount_List.this,PrepaidDiscount_Edit.class);
			startActivityForResult(intent,12346);
		}else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Search:
			hideSoftInput((EditText)findViewById(R.id.edt_Search));
			PN = 1;CPN = 1;
			requestList();
			break;
		}
	}
	void requestList(){
		// The search box is read on every call, so refresh, paging and reload all use its current
		// text, not only the search button.
		String Filterstr = getTextFromEditText(R.id.edt_Search);
		showProgress();
		app.mAsyncHttpServer.getPrepaidDiscountList(app.loginBean.CompanyID, Filterstr, PN , new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				listView.onRefreshComplete();
				if(isSuccess){
					responseList(content);
				}else{
					showToast(message);
					// A failed first page empties the shown list. A failed later page keeps the
					// rows already loaded, and the footer is told which page failed.
					if(PN == 1 && ada != null){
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
				if(PN == 1 && ada != null){
					ada.clear();
				}
				lflm.dateFailure(PN);
			}
		});
	}
	void responseList(String content){
		try {
			// Expects the content to hold a PageData object with a DataArr array; the footer's
			// load-more state is set from the same object.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			Type type = new TypeToken<List<B_DiscountBean>>() {}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// The first page replaces the adapter outright and shows a toast when it is empty.
			if(PN <= 1){
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() == 0){
					showToast("没有数据！");
				}
			}else{
				ada.addDatas(list);
			}
			// CPN advances only after a successful parse. A JSONException skips this step, so the
			// next load-more repeats the same page.
			CPN = PN;
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any add, change or delete reported by the editor reloads from page 1 with the current
		// search text.
		if(requestCode == 12346 && resultCode == RESULT_OK){
			PN = 1;
			requestList();
		}
	}
	class MyAdapter extends BaseAdapter {
		public List<B_DiscountBean> list;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		public MyAdapter(List<B_DiscountBean> newList) {
			list = newList;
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
		public void addDatas(List<B_DiscountBean> datas) {
			if (datas != null) {
				list.addAll(datas);
				this.notifyDataSetChanged();
			}
		}
		public void clear(){
			list.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled when given; the five fields are rebound on every call.
			if (convertView == null) {
				convertView = View.inflate(PrepaidDiscount_List.this.getApplicationContext(), R.layout.list_item_f_prepaid_discount, null);
			}
			TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
			TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
			TextView tv3 = (TextView) convertView.findViewById(R.id.tv3);
			TextView tv4 = (TextView) convertView.findViewById(R.id.tv4);
			TextView tv5 = (TextView) convertView.findViewById(R.id.tv5);
			B_DiscountBean bean = list.get(position);
			tv1.setText(bean.NAME);
			tv2.setText(bean.ADDMONEY+"");
			tv3.setText(bean.GIFTMONEY+"");
			tv4.setText(fmt.format(new Date(bean.BEGINDATE)));
			tv5.setText(fmt.format(new Date(bean.ENDDATE)));
			// The tag is what the item-click listener reads to open the editor.
			convertView.setTag(bean);
			return convertView;
		}
	}
}
