/*
 * Shows the logged-in user's suggestions as a paged, searchable list and opens a detail screen for
 * a tapped row. Every load goes through requestMySuggestions, which sends the company, user,
 * search text and page number PN. The async callback either hands the JSON to
 * responseMySuggestions or clears the first page and reports the failure to the footer helper. PN
 * is the page being requested and CPN the last page that parsed, so load-more asks for CPN+1 while
 * refresh resets both to 1. Adding a suggestion opens another screen for a result, and an OK
 * result clears the search and reloads from page 1.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.bean.SuggestBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的建议
 */
public class MySuggestions extends BaseActivity implements View.OnClickListener{

	Button btn_add;
	ListView listView;
	
	/**
	 * Page asked for by the next request; load-more sets it to CPN+1 and refresh sets it to 1.
	 */
	int PN=1;
	/**
	 * Last page whose response parsed. It advances only in responseMySuggestions, so a failed page
	 * is asked for again: with pages 1 and 2 loaded CPN is 2, load-more requests 3, and if that
	 * fails the next load-more requests 3 again.
	 */
	int CPN=1;
	MyAdapter ada;
	ListFootLoadMore lflm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		initView();
		requestMySuggestions();
	}
	
	public void initView(){
		findViewById(R.id.ll_SearchBar).setVisibility(View.VISIBLE);
		((EditText)findViewById(R.id.edt_Search)).setHint("关键字搜索");
		btn_add = (Button)findViewById(R.id.btn_add);
		
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's bean comes from the tag set in MyAdapter.getView, not from getItem,
				// which returns null.
				SuggestBean bean = (SuggestBean) view.getTag();
				Intent intent = new Intent(getApplicationContext(), MySuggestionsDetail.class);
				// MySuggestionsDetail reads this back under the same key and needs it to be
				// present.
				intent.putExtra("SuggestBean", bean);
				startActivity(intent);
			}
		});
		
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN+1;
				requestMySuggestions();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem miDone = menu.add(0, R.id.menu_0, 0, "新增");
		miDone.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id==R.id.menu_0){
			// Request code 12346 must match the check in onActivityResult for the list to reload
			// after a new suggestion is saved.
			gotoActivityForResult(AdviceFeedbackActivity.class,12346);
		}else if(id==android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Search:
			hideSoftInput((EditText)findViewById(R.id.edt_Search));
			refresh();
			break;
		}
	}
	
	void requestMySuggestions(){
		// The filter is read on every call, so load-more pages use whatever text is in the box at
		// that moment.
		String FilterStr=getTextFromEditText(R.id.edt_Search);
		String Companyid = app.loginBean.CompanyID;
		String userid = app.loginBean.UserID;

		showProgress();
		// Only one of the two callbacks runs per request, and both hide the progress shown above.
		app.mAsyncHttpServer.getMySuggestions(Companyid,userid,FilterStr, PN, new AsyncHandler(MySuggestions.this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					responseMySuggestions(content);
				} else {
					showToast(message);
					// On a failed first page the old rows are dropped so results from an earlier
					// filter are not left on screen; a failed later page keeps what is already
					// loaded.
					if(PN==1 && ada!=null){
						ada.clearData();
					}
					lflm.dateFailure(PN);
				}
			}
			@Override
			public void onFailure(HttpBean httpBean) {
				hideProgress();
				showToast("请求失败,请重试!");
				if(PN==1 && ada!=null){
					ada.clearData();
				}
				lflm.dateFailure(PN);
			}
		});
	}
	void responseMySuggestions(String content) {

		try {
			// Expects the rows in PageData.DataArr; the whole page object goes to the footer
			// helper before the rows are parsed.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);

			List<SuggestBean> list = new ArrayList<SuggestBean>();
			Type type = new TypeToken<List<SuggestBean>>() {}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			
			// Page 1 replaces the adapter and later pages append to it.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			// Reached only after a successful parse; any exception above skips it and leaves the
			// list and CPN as they were.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}
	
	
	/**
	 * Used by the search button and after a new suggestion is added; restarting at page 1 makes
	 * responseMySuggestions build a fresh adapter.
	 */
	void refresh(){
		PN=1;
		CPN=1;
		requestMySuggestions();
	}

	/**
	 * Holds the parsed list itself, so clearData and addDatas change that same list and then
	 * notify the ListView.
	 */
	class MyAdapter extends BaseAdapter{

		List<SuggestBean> list;
		public MyAdapter(List<SuggestBean> ChildUsers) {
			list = ChildUsers;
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
		public void clearData(){
			if (list != null) list.clear();
			notifyDataSetChanged();
		}
		public void addDatas(List<SuggestBean> ls){
			// A null page list is ignored.
			if(ls!=null){
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for every position, and the bean is stored as its tag for
			// the item click listener.
			View view = View.inflate(getApplicationContext(), R.layout.list_item_m_my_suggestions, null);
			SuggestBean datas = list.get(position);
			((TextView)view.findViewById(R.id.tv1)).setText(datas.TITLE);
			((TextView)view.findViewById(R.id.tv2)).setText("日期:"+datas.getBillDate());
			((TextView)view.findViewById(R.id.tv3)).setText("状态:"+datas.STATUSTEXT);
			view.setTag(datas);
			return view;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clearing the search text first means the reload shows all suggestions, not just those
		// matching the old filter.
		if(requestCode==12346 && resultCode==RESULT_OK){
			((EditText)findViewById(R.id.edt_Search)).setText("");
			refresh();
		}
	}
}
