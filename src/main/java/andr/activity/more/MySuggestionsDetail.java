/*
 * Shows the replies posted under one suggestion, passed in from the list screen as the
 * "SuggestBean" extra, as a paged list under that suggestion's title. requestMySuggestionDetail
 * sends the suggestion's BILLID and the page number PN. A successful response is parsed into Datas
 * rows by responseMySuggestionDetail, which replaces the adapter on page 1 and appends on later
 * pages. CPN records the last page parsed, so load-more requests CPN+1 and a failed page is
 * retried with the same number.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.bean.SuggestBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.utils.ToolUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
 * 我的建议 详情
 */
public class MySuggestionsDetail extends BaseActivity implements View.OnClickListener{

	ListView listView;
	int PN=1;
	int CPN=1;
	MyAdapter ada;
	ListFootLoadMore lflm;
	/**
	 * Set once in onCreate; initView and every request dereference it, so the screen needs the
	 * extra to be present.
	 */
	SuggestBean sgBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_mysuggestion_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must come before initView, which reads the title from it.
		sgBean = (SuggestBean)getIntent().getSerializableExtra("SuggestBean");
		initView();
		requestMySuggestionDetail();
	}
	
	public void initView(){
		((TextView)findViewById(R.id.tv_Title)).setText(sgBean.TITLE);
		
		listView = (ListView)findViewById(R.id.listView);

		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Next page after the last one that loaded, e.g. CPN 1 gives PN 2.
				PN = CPN+1;
				requestMySuggestionDetail();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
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
	
	void requestMySuggestionDetail(){
		showProgress();
		app.mAsyncHttpServer.getMySuggestionDetail(sgBean.BILLID,PN, new AsyncHandler(MySuggestionsDetail.this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					responseMySuggestionDetail(content);
				} else {
					showToast(message);
					// Only a failed first page empties the list; rows from earlier pages stay
					// after a failed load-more.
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
	void responseMySuggestionDetail(String content) {

		try {
			// Same response layout as the list screen: rows sit in PageData.DataArr, and the page
			// object is given to the footer helper first.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);

			List<Datas> list = new ArrayList<Datas>();
			Type type = new TypeToken<List<Datas>>() {}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			
			// Page 1 builds a new adapter and toasts on an empty result; later pages are appended.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			// Skipped when parsing throws, so CPN keeps pointing at the last good page.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}
	
	
	/**
	 * Restarts from page 1 so the response builds a new adapter instead of appending.
	 */
	void refresh(){
		PN=1;
		CPN=1;
		requestMySuggestionDetail();
	}

	class MyAdapter extends BaseAdapter{

		List<Datas> list;
		public MyAdapter(List<Datas> ChildUsers) {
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
		public void addDatas(List<Datas> ls){
			if(ls!=null){
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getApplicationContext(), R.layout.list_item_m_my_suggestions_detail, null);
			// The number shown is position+1 across the whole adapter, so with 20 rows on page 1
			// the first row of page 2 reads 21.
			Datas datas = list.get(position);
			((TextView)view.findViewById(R.id.tv1)).setText((position+1)+"楼:"+datas.USERNAME);
			((TextView)view.findViewById(R.id.tv2)).setText("日期:"+datas.getDate());
			((TextView)view.findViewById(R.id.tv3)).setText("    "+datas.REMARK);
			view.setTag(datas);
			return view;
		}
	}
	
	/**
	 * One reply row, filled by Gson from the DataArr objects by matching JSON keys to these field
	 * names.
	 */
	class Datas implements Serializable{
		private static final long serialVersionUID = 1L;
		public int RN;
		public String USERNAME;
		public String REMARK;
		/**
		 * Timestamp held as a long and turned into display text by getDate.
		 */
		public long WRITETIME;

		public String getDate(){
			// Formatting is delegated to ToolUtil with a null second argument.
			return ToolUtil.LongDateTOString(WRITETIME, null);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from page 1 when a result with request code 12346 comes back OK.
		if(requestCode==12346 && resultCode==RESULT_OK){
			refresh();
		}
	}
}
