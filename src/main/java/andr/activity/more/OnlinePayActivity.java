/*
 * Lists the products that can be bought, a page at a time, and opens the payment confirmation
 * screen for the one chosen. requestMySuggestions asks for the buy list with an empty filter and
 * page PN. The callback passes successful JSON to responseMySuggestions, which parses
 * PageData.DataArr into BuyItem rows and either replaces or extends the adapter. Tapping a row or
 * its button copies the item's id, name, type, price and remark plus the current shop into a
 * ProBuyBean and starts OnlinePaySure with it. PN and CPN work as on the suggestion list:
 * load-more requests CPN+1, and CPN only moves after a page parses.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.bean.ProBuyBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
 * 产品购买
 * */
public class OnlinePayActivity extends BaseActivity implements View.OnClickListener{

	ListView listView;
	
	int PN=1;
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
		// The layout is shared with searchable lists; here the search bar is hidden, and the
		// request always sends an empty filter.
		findViewById(R.id.ll_SearchBar).setVisibility(View.GONE);
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read from the tag set in MyAdapter.getView.
				BuyItem bean = (BuyItem) view.getTag();
				ProBuyBean proBuyBean = new ProBuyBean();
				proBuyBean.initBean(bean.ID, bean.NAME, bean.TYPE,  bean.PRICE);
				// The shop comes from app.shopBean at tap time, not from the list item.
				proBuyBean.setDefaultShop(app.shopBean);
				proBuyBean.setProductRemark(bean.REMARK);
				
				Intent intent = new Intent(getApplicationContext(), OnlinePaySure.class);
				intent.putExtra("ProBuyBean", proBuyBean);
				startActivity(intent);
			}
		});
		
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// E.g. after pages 1 and 2 have loaded, this requests page 3.
				PN = CPN+1;
				requestMySuggestions();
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
	
		}
	}
	
	void requestMySuggestions(){
		// No search text is sent, so every page uses the same empty filter.
		String FilterStr="";
		showProgress();
		app.mAsyncHttpServer.getBuyList(FilterStr, PN, new AsyncHandler(OnlinePayActivity.this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					responseMySuggestions(content);
				} else {
					showToast(message);
					// Only a failed first page empties the list; a failed load-more keeps the rows
					// already shown.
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
			// Rows sit in PageData.DataArr; the page object is given to the footer helper before
			// they are parsed.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);

			List<BuyItem> list = new ArrayList<BuyItem>();
			Type type = new TypeToken<List<BuyItem>>() {}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			
			// PN of 1 or lower builds a new adapter and toasts on an empty page; later pages
			// append.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			// Reached only after a successful parse, so a failed page leaves CPN on the last good
			// page.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}
	
	
	/**
	 * Resets paging to page 1; in this class it is reached through onActivityResult.
	 */
	void refresh(){
		PN=1;
		CPN=1;
		requestMySuggestions();
	}

	
	/**
	 * Filled by Gson from DataArr by field name; this screen reads only ID, NAME, TYPE, PRICE and
	 * REMARK.
	 */
	class BuyItem{
		public int RN;
		public String REMARK;
		public String MODIFYER;
		public long MODIFYTIME;
		public boolean STATUS;
		public String NAME;
		public double PRICE;
		public int QTY;
		public int DAYORQTY;
		public int TYPE;
		public String CODE;
		public String ID;
	}
	
	/**
	 * Holds the parsed list itself, so clearData and addDatas change that same list and then
	 * notify the ListView.
	 */
	class MyAdapter extends BaseAdapter{

		List<BuyItem> list;
		public MyAdapter(List<BuyItem> ChildUsers) {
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
		public void addDatas(List<BuyItem> ls){
			if(ls!=null){
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getApplicationContext(), R.layout.list_item_m_buyitem, null);
			TextView tv1 = (TextView)view.findViewById(R.id.tv1);
			TextView tv2 = (TextView)view.findViewById(R.id.tv2);
			// Final so the button's click listener can use this row's item.
			final BuyItem bean = list.get(position);
			tv1.setText(bean.NAME);
			// Price is shown with Java's default double-to-string form, e.g. 99.0 for a price of
			// 99.
			tv2.setText(""+bean.PRICE);
			// The button starts the same purchase flow as tapping the row, so both paths build an
			// identical ProBuyBean.
			view.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProBuyBean proBuyBean = new ProBuyBean();
					proBuyBean.initBean(bean.ID, bean.NAME, bean.TYPE,  bean.PRICE);
					proBuyBean.setDefaultShop(app.shopBean);
					proBuyBean.setProductRemark(bean.REMARK);
					
					Intent intent = new Intent(getApplicationContext(), OnlinePaySure.class);
					intent.putExtra("ProBuyBean", proBuyBean);
					startActivity(intent);
				}
			});
			// The item click listener reads the bean back from this tag.
			view.setTag(bean);
			return view;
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
