/*
 * Shows a capital-account report for a chosen date range and opens a per-account detail screen
 * when a row is confirmed. A two-page ViewPager holds the result list on page 0 and a Screening
 * filter on page 1. One action-bar item switches its role with the page: on the list it opens the
 * filter, and on the filter it re-queries and goes back to the list. requestList reads the range
 * from the Screening and sends it to the server. responseList turns the "_List" JSON into DataArr
 * rows for a fresh MyAdapter.
 */
package andr.activity.report;

import andr.activity.BaseInterface;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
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

public class FR_CapitalAccount extends BaseReportActivity{
	ListView listView;
	Screening screening;
	ViewPager mViewPager;
	/**
	 * Created in onCreateOptionsMenu and retitled by the page listener; it is also looked up by
	 * its id R.id.menu_1 in onOptionsItemSelected.
	 */
	MenuItem mItem1;
	/**
	 * Stays null until the first response parses; each later parse replaces it with a new adapter
	 * instead of refilling this one.
	 */
	MyAdapter ada;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestList();
	}
	/**
	 * Both pages are inflated here, so the Screening exists before requestList first reads its
	 * dates in onCreate.
	 */
	private void initView(){
		List<View> viewList = new ArrayList<View>();

		View view1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3,null);
		View view2 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening,null);
		viewList.add(view1);
		viewList.add(view2);
		
		listView = (ListView)view1.findViewById(R.id.listView);
		
		
		screening  = (Screening)view2.findViewById(R.id.screening);
		screening.hideItems();
		
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// Keeps the menu item's title in step with the page, so the one item reads as "open
		// filter" on page 0 and "apply" on page 1.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			
			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					mItem1.setTitle("筛选");
				}else if(position == 1){
					mItem1.setTitle("确定");
				}
			}
		}));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,final int position, long id) {
				showSureDialog(new BaseInterface.DialogCallBack() {
					
					@Override
					public void callBack() {
						// getView stores each row's DataArr as the view tag, which is read back
						// here.
						DataArr data = (DataArr)view.getTag();
						Intent intent = new Intent(getApplicationContext(), FR_CapitalAccount_Detail.class);
						intent.putExtra("acid", data.ID);
						intent.putExtra("firstmoney", data.FIRSTMONEY);
						// Passes on the Screening's current range, so the detail screen queries
						// the same window as the list.
						intent.putExtra("BeginDate", screening.getBeginDate());
						intent.putExtra("EndDate", screening.getEndDate());
						startActivity(intent);
					}
				}, "", "查看明细?");
			}
		});
	}
	
	void requestList(){
		final long BeginDate = screening.getBeginDate();
		final long EndDate = screening.getEndDate();
		// Equal dates are refused as well: with begin == end the method shows a toast and sends no
		// request.
		if(BeginDate >= EndDate){
			showToast("起始日期不能超过截至日期！！");
			return ;
		}
		showProgress();
		app.mAsyncHttpServer.CapitalAccountList(BeginDate, EndDate, new AsyncHandler(FR_CapitalAccount.this) {
			@Override
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					responseList(content);
				}else{
					showToast(message);
					// After a server-reported or network failure, the rows already shown are
					// cleared so they don't look like results for the new range; there is nothing
					// to clear before the first load.
					if(ada != null){
						ada.clearData();
					}
				}
			}
			@Override
			public void onFailure(HttpBean bean) {
				hideProgress();
				showToast("请求失败,请重试!");
				if(ada != null){
					ada.clearData();
				}
			}
		});
	}
	
	void responseList(String content){
		JSONObject jo = null;
		try {
			jo = new JSONObject(content);
			List<DataArr> list = new ArrayList<FR_CapitalAccount.DataArr>();
			Type type = new TypeToken<List<DataArr>>() {}.getType();
			// getString gives the text of the "_List" value, and Gson then parses it into a list
			// of DataArr.
			list = new Gson().fromJson(jo.getString("_List"), type);
			ada = new MyAdapter(list);
			listView.setAdapter(ada);	
			if(list.size() == 0){
				showToast("没有数据！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(ada != null){
				ada.clearData();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the filter page returns to the list instead of closing. Other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int pos = mViewPager.getCurrentItem();
			if(pos == 0){
				finish();
			}else if(pos == 1){
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
		if(id == R.id.menu_1){
			int pos = mViewPager.getCurrentItem();
			if(pos == 0){
				mViewPager.setCurrentItem(1);
			}else if(pos == 1){
				// The dates are read inside requestList before the switch back to the list, so the
				// request uses what was just set in the filter.
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}else if(id == android.R.id.home){
			int pos = mViewPager.getCurrentItem();
			if(pos == 0){
				finish();
			}else if(pos == 1){
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		}
	}
	/**
	 * Gson fills these fields by matching their names to the JSON keys, and keys that are missing
	 * keep the defaults shown.
	 */
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;
		public String ID="";
		public String CODE="";
		public String NAME="";
		public double INMONEY;
		public double OUTMONEY;
		public double STOCKMONEY;
		public String REMARK="";
		public double INITMONEY;
		public double FIRSTMONEY;
		public long FIRSTDATE;
	}
	
	/**
	 * Holds the list it is given directly, not a copy, and each mutator calls notifyDataSetChanged
	 * after changing it.
	 */
	class MyAdapter extends BaseAdapter
	{
		public MyAdapter(List<DataArr> list)
		{
			this.list = list;
		}
		public List<DataArr> list;
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void addItem(DataArr data)
		{
			if(data!=null)
			{
				this.list.add(data);
				this.notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr> ls)
		{
			if(ls!=null)
			{
				this.list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}
		public void removeItem(int position)
		{
			// Only -1 is skipped; any other position outside the list makes remove throw.
			if(position!=-1)
			{
				this.list.remove(position);
				this.notifyDataSetChanged();
			}
		}
		public void setData(List<DataArr> ls){
			if(ls!=null){
				this.list.clear();
				this.list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}
		public void clearData(){
			if(this.list!=null){
				this.list.clear();
			}
			this.notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and the passed convertView is not reused.
			convertView = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_fr_capital_account, null);
			DataArr data=list.get(position);
			
			((TextView)convertView.findViewById(R.id.tv1)).setText(data.NAME+"("+data.CODE+")");
			((TextView)convertView.findViewById(R.id.tv2)).setText(data.INITMONEY+"");
			((TextView)convertView.findViewById(R.id.tv3)).setText(data.INMONEY+"");
			((TextView)convertView.findViewById(R.id.tv4)).setText(data.OUTMONEY+"");
			((TextView)convertView.findViewById(R.id.tv5)).setText(data.STOCKMONEY+"");
			((TextView)convertView.findViewById(R.id.tv6)).setText(data.REMARK);
			convertView.setTag(data);
			return convertView;
		}
		
	}
}
