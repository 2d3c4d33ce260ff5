/*
 * Shows blank-document records for a date range in a two-page ViewPager. Page 0 holds the list and
 * page 1 holds the Screening filter. The single action item moves between them: on the list it
 * opens the filter, and on the filter it resets paging, requests page 1 and returns to the list.
 * Paging works as in the other list screens: PN is the page asked for, CPN the last page loaded,
 * load-more asks for CPN+1, and responseList builds a new adapter for page 1 or appends later
 * pages.
 */
package andr.activity.report;

import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.Screening;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/*****
 *空白单据 
 */
public class FR_BlankAccess extends BaseReportActivity {
	
	MyAdapter ada;
	int PN=1;	//当前页数
	int CPN=1;	//请求成功后的页数
	ListView  listView;
	ListFootLoadMore lflm;
	ViewPager mViewPager;
	Screening screening;
	
	/**
	 * Created in onCreateOptionsMenu; the page listener renames it to match the current page.
	 */
	MenuItem mItem1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestList();
	}

	private void initView() {
		List<View> viewList=new ArrayList<View>();
		View v0=getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
		View v1=getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(v0);
		viewList.add(v1);
		
		listView=(ListView) v0.findViewById(R.id.listView);
		screening=(Screening) v1.findViewById(R.id.screening);
		screening.hideItems();
		
		mViewPager=(ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int index) {
				// The title names what the button does next: open the filter from the list, or
				// apply the filter from the filter page.
				if(index==0)
					mItem1.setTitle("筛选");
				else if(index==1)
					mItem1.setTitle("确定");
			} 
		}));
		
     
		//添加列表 底部控件
		lflm =new ListFootLoadMore(this,listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Counted from the last page that loaded, so a failed page is asked for again.
				PN=CPN+1;
			    requestList();
			}
		});

		//添加 点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Tapping a row does nothing.
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
			}
		});

	}
	

	//请求数据
	void requestList()
	{
		long BeginDate = screening.getBeginDate();
		long EndDate=screening.getEndDate();
		// An empty or reversed range shows a toast and sends no request, so the list on screen
		// stays as it is.
		if(BeginDate>=EndDate)
			showToast("起始日期不能超过截至日期！");
		else
		{
			showProgress();
			final int reqPN=PN;
			app.mAsyncHttpServer.BlankAccessList(BeginDate,EndDate,PN,new AsyncHandler(this){
				@Override
				public void onSuccess(String message, String content, boolean isSuccess) {
					hideProgress();
					if(reqPN!=PN) return;
					if(isSuccess)
						responseList(content);
					else
					{
						showToast(message);
						// A failed first page empties the old rows, while a failed later page
						// keeps the rows already shown.
						if(PN==1 && ada!=null) ada.clearData();
						lflm.dateFailure(PN);
					}
				}
				@Override
				public void onFailure(HttpBean b) {
					hideProgress();
					// The footer is told which page failed; the list is left as it is.
					showToast("请求失败,请重试!");
					if(reqPN==PN) lflm.dateFailure(PN);
				}
			});
		}
	}
	

	//处理 数据列表 请求返回结果
	void responseList(String content)
	{
		try {
			JSONObject jo=new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<DataArr> list =new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>(){}.getType();
			list= new Gson().fromJson(jo.getString("DataArr"),type);

			// Page 1 swaps in a new adapter, dropping rows from any earlier range; later pages
			// append.
			if(PN<=1)
			{
				ada=new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size()==0)
					showToast("没有数据！");
			}
			else
				ada.addDatas(list);
			// Skipped when parsing throws, so CPN still names the last good page.
			CPN=PN; /*更新 已成功加载数据的页数*/
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN==1 && ada!=null && ada.list!=null) ada.clearData();
			lflm.dateFailure(PN);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back on the filter page returns to the list; only back on the list closes the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			int index=mViewPager.getCurrentItem();
			if(index==0)
				finish();
			else if(index==1)
				mViewPager.setCurrentItem(0);
			return true;
		}
		// Other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(0,  R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.menu_1){
			int index=mViewPager.getCurrentItem();
			if(index==0)
				mViewPager.setCurrentItem(1);
			else if(index==1){
				// Paging is reset before the request so that the response rebuilds the adapter for
				// the new range.
				CPN=1; PN=1;
				requestList();
				mViewPager.setCurrentItem(0);
			}
		}
		else if(id == android.R.id.home){
			// The Up button behaves like the back key.
			int index=mViewPager.getCurrentItem();
			if(index==0)
				finish();
			else if(index==1)
				mViewPager.setCurrentItem(0);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}

	/**
	 * Gson fills these fields by name from the DataArr array, so the names must match the JSON
	 * keys; BILLDATE is read as milliseconds.
	 */
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;


        public String COMPANYID="";
        public String BILLID="";
        public String BILLNO="";
        public long   BILLDATE;
        public String MANUALID="";
        public String ACINID="";
        public String ANINCODE="";
        public String ACINNAME="";
        public String MONEY="";
        public String ACOUTID="";
        public String ACOUTCODE="";
        public String ACOUTNAME="";
        public String EMPID="";
        public String EMPNAME="";
        public String WRITER="";
        public String WRITEUSER="";
        public String WRITETIME="";
        public String MODIFYER="";
        public String MODIFYTIME="";
        public String REMARK="";
	};




	class MyAdapter extends BaseAdapter 
	{
		public List<DataArr> list ;

		/**
		 * Formats BILLDATE as yyyy-MM-dd for the date column.
		 */
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

		public MyAdapter(List<DataArr> list)
		{ 
			this.list=list;
		}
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

		//添加单项数据
		public void addItem(DataArr data)
		{
			if(data!=null){
				list.add(data);
				notifyDataSetChanged();
			}
		}
		//添加一组数据
		public void addDatas(List<DataArr> ls)
		{
			if(ls!=null){
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		//删除单项数据
		public void removeItem(int position)
		{
			if(position!=-1){
				list.remove(position);
				notifyDataSetChanged();
			}
		}
		//设置数据源
		public void setData(List<DataArr> ls)
		{
			if(ls!=null){
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		//清空数据源
		public void clearData()
		{
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is never reused.
			convertView =(LinearLayout) getLayoutInflater().inflate(R.layout.list_item_fr_blank_access, null);	
			DataArr data=list.get(position);
			((TextView) convertView.findViewById(R.id.tv1)).setText(data.BILLID);
			((TextView) convertView.findViewById(R.id.tv2)).setText(dateFmt.format(new Date(data.BILLDATE)));
			((TextView) convertView.findViewById(R.id.tv3)).setText(data.MANUALID);
			((TextView) convertView.findViewById(R.id.tv4)).setText(data.EMPNAME);
			((TextView) convertView.findViewById(R.id.tv5)).setText(data.ACINNAME);
			((TextView) convertView.findViewById(R.id.tv6)).setText(data.ACOUTNAME);
			((TextView) convertView.findViewById(R.id.tv7)).setText(data.MONEY+"");
			((TextView) convertView.findViewById(R.id.tv8)).setText(data.REMARK);
			
			// The tag holds the row's record, which is the same object getItem returns.
			convertView.setTag(data);
			return convertView;
		}
	}

}
