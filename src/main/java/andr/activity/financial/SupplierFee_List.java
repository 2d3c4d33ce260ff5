/*
 * Shows a paged list of supplier fee bills for a chosen date range and opens an editor for a new
 * or tapped bill. onCreate fills the range with the values from ToolUtil.getBeginAndNowOfMonth and
 * calls requestList. requestList fetches page PN through app.mAsyncHttpServer, and responseList
 * parses the PageData JSON with Gson. Page 1 replaces the adapter and later pages are appended to
 * it. PN is the page being requested and CPN the last page that parsed. The filter button, the
 * refresh menu item and a RESULT_OK from the editor all go through refreshDate, which resets both
 * counters to 1.
 */
package andr.activity.financial;

import andr.activity.report.BaseReportActivity;
import andr.bean.F_SupplierPayFeeBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.utils.ToolUtil;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import org.json.JSONObject;

public class SupplierFee_List extends BaseReportActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_supply_fee_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		// initView must run first, because requestList reads the two date views and its callbacks
		// use lflm.
		requestList();
	}
	
	private void initView() {
		tv_begindate = (TextView) findViewById(R.id.tv_begindate);
		tv_enddate = (TextView) findViewById(R.id.tv_enddate);
		String[] Months = ToolUtil.getBeginAndNowOfMonth();
		tv_begindate.setText(Months[0]);
		tv_enddate.setText(Months[1]);
		
		listView =(ListView) findViewById(R.id.listView);
		// The footer asks for the page after the last one that loaded.
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Deriving from CPN rather than PN means a failed page is asked for again: with
				// CPN=2, a failed request for page 3 leaves CPN at 2, so the next scroll requests
				// 3 once more.
				PN = CPN+1;
				requestList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				Intent intent = new Intent(SupplierFee_List.this, SupplierFee_Edit.class);
				// The tag is the bean that getView stored on this row, so a tap edits exactly the
				// bill shown.
				F_SupplierPayFeeBean billbean = (F_SupplierPayFeeBean)view.getTag();
				intent.putExtra("SupplierPayFeeBean", billbean);
				startActivityForResult(intent, EDIT_SUCCESS_CODE);
			}
		});
	}
	
	/**
	 * Checks that the range is in order, then restarts paging from page 1. The new adapter
	 * replaces the old one only once the response parses.
	 */
	public void refreshDate() {
		long begindate = ToolUtil.StringTOLongDate(getTextFromView(tv_begindate),0);
		long enddate = ToolUtil.StringTOLongDate(getTextFromView(tv_enddate),1);
		if(enddate < begindate){
			showToast("起始日期不能超过截至日期！");
		}else{
			CPN = PN = 1;
			requestList();
		}
		
	}
	
	TextView tv_begindate;
	TextView tv_enddate;
	/**
	 * PN is the page being asked for. CPN moves to PN only after responseList has parsed that
	 * page.
	 */
	int PN = 1 ,CPN = 1;
	ListFootLoadMore lflm;
	
	ListView listView;
	MyAdapter ada;
	
	/**
	 * Shared by the list rows and MyDateListener, so the date fields always hold text in the
	 * yyyy-MM-dd form.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Converts both date fields to long values, refuses a reversed range, and otherwise requests
	 * page PN for that range.
	 */
	void requestList(){
		long begindate = ToolUtil.StringTOLongDate(getTextFromView(tv_begindate),0);
		long enddate = ToolUtil.StringTOLongDate(getTextFromView(tv_enddate),1);
		if(enddate < begindate){
			showToast("起始日期不能超过截至日期！");
		}else{
			showProgress();
			final int reqPN = PN;
			app.mAsyncHttpServer.getSupplierFeeList(begindate, enddate, PN, new AsyncHandler(this){
				public void onSuccess(String message, String content,
						boolean isSuccess) {
					hideProgress();
					if (reqPN != PN) {
						return;
					}
					if (isSuccess) {
						responseList(content);
					} else {
						showToast(message);
						// When the server rejects the first page, any old rows are cleared so they
						// are not shown under the new filter. A rejected later page keeps the rows
						// already loaded.
						if (PN == 1 && ada != null) 
							ada.clearData();
						lflm.dateFailure(PN);
					}
				};

				@Override
				public void onFailure(HttpBean b) {
					hideProgress();
					// A transport failure changes neither the rows nor the page counters.
					showToast("请求失败,请重试!");
					if (reqPN == PN) {
						lflm.dateFailure(PN);
					}
				}
			});
		}
	}
	
	void responseList(String content){
		try {
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<F_SupplierPayFeeBean> list = new ArrayList<F_SupplierPayFeeBean>();
			Type type = new TypeToken<List<F_SupplierPayFeeBean>>(){}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// Page 1, or any lower value, builds a new adapter. A later page appends to the
			// existing list.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size() == 0)
					showToast("没有数据！");
			} else {
				ada.addDatas(list);
			}
			// CPN is confirmed only after parsing succeeds. A parse exception skips this line, so
			// the next load-more asks for the same page again.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN == 1 && ada != null)
				ada.clearData();
			lflm.dateFailure(PN);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mItem1 = menu.add(0, R.id.menu_1, 0, "刷新");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem1.setIcon(R.drawable.ic_refresh);
		MenuItem mItem2 = menu.add(0, R.id.menu_2, 0, "新增");
		mItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem2.setIcon(R.drawable.icon_add);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			refreshDate();
		} else if (id == R.id.menu_2) {
			// Opens the editor without a bean, which it treats as a new bill.
			Intent intent = new Intent(SupplierFee_List.this, SupplierFee_Edit.class);
			startActivityForResult(intent, EDIT_SUCCESS_CODE);
		}else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	static final int EDIT_SUCCESS_CODE = 12346;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the editor reloads from page 1 with the current range.
		if (requestCode == EDIT_SUCCESS_CODE) {
			if (resultCode == RESULT_OK) {
				refreshDate();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_begindate:
			ShowDatePickerDialog("设置起始日期",tv_begindate);
			break;
		case R.id.ll_enddate:
			ShowDatePickerDialog("设置截至日期",tv_enddate);
			break;
		case R.id.btn_Filter:
			refreshDate();
			break;
		}
	}
	
	public void ShowDatePickerDialog(String title, TextView tv) {
		// The dialog opens on the date currently shown in the field, and MyDateListener writes the
		// chosen date back into that same field.
		Calendar c = ToolUtil.StringTOCalendar(tv.getText().toString(), "");
		DatePickerDialog dialog = new DatePickerDialog(SupplierFee_List.this,
				new MyDateListener(tv), c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		dialog.show();
	}
	

	public class MyDateListener implements DatePickerDialog.OnDateSetListener {
		Calendar tmp = Calendar.getInstance();
		TextView date_tv;

		public MyDateListener(TextView date_tv) {
			// The calendar starts at epoch 0 and then gets year, month and day. Its time of day is
			// never shown, because dateFmt prints only the date.
			tmp.setTimeInMillis(0);
			this.date_tv = date_tv;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			tmp.set(Calendar.YEAR, year);
			tmp.set(Calendar.MONTH, monthOfYear);
			tmp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			date_tv.setText(dateFmt.format(tmp.getTime()));
		}
	}
	
	/**
	 * Keeps the list it is given, so addDatas and the other mutators change the list that Gson
	 * returned.
	 */
	class MyAdapter extends BaseAdapter{

		public List<F_SupplierPayFeeBean> list;
		
		public MyAdapter( List<F_SupplierPayFeeBean> li){
			list =li;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty.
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
		
		public void addItem(F_SupplierPayFeeBean data){
			if(data !=null){
				list.add(data);
				notifyDataSetChanged();
			}
		}
		
		public void addDatas(List<F_SupplierPayFeeBean> ls){
			if(ls !=null){
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		
		public void removeItem(int position){
			// A position of -1 is ignored.
			if(position != -1){
				list.remove(position);
				notifyDataSetChanged();
			}
		}
		
		public void setData(List<F_SupplierPayFeeBean> ls){
			if(ls !=null){
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		
		public void clearData(){
			if (list != null) list.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused. The bean goes
			// into the view tag for the click handler.
			View view = (LinearLayout)getLayoutInflater().inflate(R.layout.list_item_f_supply_fee, null);
			final F_SupplierPayFeeBean data = list.get(position);
			((TextView)view.findViewById(R.id.tv1)).setText(data.ITEMNAME);
			((TextView)view.findViewById(R.id.tv2)).setText(dateFmt.format(new Date(data.BILLDATE)));
			((TextView)view.findViewById(R.id.tv3)).setText(data.SUPPLIERNAME);
			((TextView)view.findViewById(R.id.tv4)).setText(data.EMPNAME);
			((TextView)view.findViewById(R.id.tv5)).setText(data.PAYMODE);
			((TextView)view.findViewById(R.id.tv6)).setText(data.MONEY+"");
			view.setTag(data);
			return view;
		}
	}
	
}
