/*
 * Shows a receivable list for a date range held as text in two labels that start from
 * ToolUtil.getBeginAndNowOfMonth and change through date pickers. requestList parses both labels,
 * stores the range in fields and fetches rows from app.mAsyncHttpServer. responseList turns the
 * reply's "_List" array into DataList rows shown by MyAdapter. Tapping a row asks for confirmation
 * and opens AccountsReceivable_Detail with the stored range and that row. The refresh menu item,
 * the filter button and an OK result from the detail screen all reload through refreshDate.
 */
package andr.activity.financial;

import andr.activity.BaseInterface;
import andr.activity.report.BaseReportActivity;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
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

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class AccountsReceivable_List extends BaseReportActivity {

	ListView listView;
	TextView tv_begindate,tv_enddate;
	MyAdapter ada;
	/**
	 * Range of the last requested load, set only by requestList; the detail screen receives these
	 * values, not whatever the labels show now.
	 */
	long begindate,enddate;
	/**
	 * Format MyDateListener uses to write picked dates into the labels, which requestList and
	 * ShowDatePickerDialog later read back as text.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_accounts_receivable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestList();
	}
	private void initView() {
		tv_begindate=(TextView) findViewById(R.id.tv_begindate);
		tv_enddate=(TextView) findViewById(R.id.tv_enddate);
		String[] Months=ToolUtil.getBeginAndNowOfMonth();
		tv_begindate.setText(Months[0]);
		tv_enddate.setText(Months[1]);
		listView=(ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The row's DataList comes from the tag set in MyAdapter.getView, so the tapped
				// view carries its own data without a position lookup.
				final DataList dataList=(DataList) view.getTag();
				showSureDialog(new BaseInterface.DialogCallBack() {
					@Override
					public void callBack() {
						Intent intent=new Intent(AccountsReceivable_List.this,AccountsReceivable_Detail.class);
						intent.putExtra("begindate", begindate);
						intent.putExtra("enddate", enddate);
						intent.putExtra("DataList", dataList);
						// 12346 is matched in onActivityResult to reload the list once the detail
						// screen returns OK.
						startActivityForResult(intent,12346);
					}
				}, "", "是否查看明细？");
				}
		});
	}
	public void refreshDate(){
		// Checks the range with locals only; the fields are updated when requestList parses the
		// labels again.
		long begindate=ToolUtil.StringTOLongDate(getTextFromView(tv_begindate), 0);
		long enddate=ToolUtil.StringTOLongDate(getTextFromView(tv_enddate), 1);
		if(enddate<begindate){
			showToast("起始日期不能超过截至日期！");
			return ;
		}else{
		    requestList();
		}
	}
	/**
	 * Reads the range from the labels, stores it in the fields and starts the request. An end
	 * before the start stops here with a toast and no network call, leaving the current list
	 * shown.
	 */
	void requestList(){
		begindate=ToolUtil.StringTOLongDate(getTextFromView(tv_begindate), 0);
		enddate=ToolUtil.StringTOLongDate(getTextFromView(tv_enddate), 1);
		if(enddate<begindate){
			showToast("起始日期不能超过截至日期！");
			return ;
		}
		showProgress();
		app.mAsyncHttpServer.getAccountsReceivableList(begindate,enddate, new AsyncHandler(this) {
			
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(isSuccess){//成功
					responseList(content);
				}else{//失败
					showToast(message);
				}
			}
			
			@Override
			public void onFailure(HttpBean bean) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	/**
	 * Every reply replaces the adapter rather than updating it. A reply without "_List" or with
	 * bad JSON is caught and only printed, so the previous rows stay visible.
	 */
	void responseList(String content){//{"_List":[]}
		try {
			JSONObject jo=new JSONObject(content);
			List<DataList> list=new ArrayList<DataList>();
			// TypeToken keeps the generic element type so Gson builds DataList objects instead of
			// maps.
			Type type=new TypeToken<List<DataList>>(){}.getType();
			list=new Gson().fromJson(jo.getString("_List"), type);
			ada=new MyAdapter(list);
			listView.setAdapter(ada);
			if(list.size()==0)showToast("没有数据！");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Back closes the screen; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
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
		return super.onCreateOptionsMenu(menu); 
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			refreshDate();
		}else if(id==android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the detail screen reloads; other returns leave the list as it is.
		if(requestCode==12346&&resultCode==RESULT_OK){
			refreshDate();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_begindate:
			ShowDatePickerDialog("设置起始日期", tv_begindate);
			break;
		case R.id.ll_enddate:
			ShowDatePickerDialog("设置截至日期", tv_enddate);
			break;
		case R.id.btn_Filter:
			refreshDate();
			break;
		default:
			break;
		}
	}
	@Override
	public void ShowDatePickerDialog(String title,TextView tv) {
		// The picker opens on the date already in the label, so repeated edits start from the
		// current choice.
		Calendar c=ToolUtil.StringTOCalendar(tv.getText().toString(), "");
		DatePickerDialog dialog=new DatePickerDialog(AccountsReceivable_List.this, 
				new MyDateListener(tv), 
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		dialog.show();
	}
	public class MyDateListener implements DatePickerDialog.OnDateSetListener{
		Calendar tmp=Calendar.getInstance();
		TextView date_tv;
		public MyDateListener(TextView date_tv){
			// Starting from time zero gives a fixed time-of-day part; onDateSet then replaces only
			// year, month and day. The month needs no shift, since DatePicker and Calendar both
			// count it from zero.
			tmp.setTimeInMillis((long)0);
			this.date_tv=date_tv;
		}
		@Override
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			tmp.set(Calendar.YEAR,year);
			tmp.set(Calendar.MONTH,monthOfYear);
			tmp.set(Calendar.DAY_OF_MONTH,dayOfMonth);
			date_tv.setText(dateFmt.format(tmp.getTime()));
		}
	}
	/**
	 * Gson fills these fields by name from the reply's JSON keys, so the names must match as
	 * written. Serializable lets a row travel in the Intent to the detail screen.
	 */
	public class DataList implements Serializable{
		public static final long serialVersionUID = 1L;
		public String ID,CODE,NAME,PHONENO,MANAGER,MATHOD;
		public double YSKMONEY,FIRSTMONEY,SALEMONEY,RETURNMONEY,PAYMONEY,REDMONEY;
	}
	class MyAdapter extends BaseAdapter {
		public List<DataList> list;

		public MyAdapter(List<DataList> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void addItem(DataList item) {
			if (item != null) {
				this.list.add(item);
				notifyDataSetChanged();
			}
		}
		public void addDatas(List<DataList> items) {
			if (items != null) {
				this.list.addAll(items);
				notifyDataSetChanged();
			}
		}
		public void removeItem(int index) {
			if (index != -1) {
				this.list.remove(index);
				notifyDataSetChanged();
			}
		}
		public void setData(List<DataList> list) {
			if (list != null) {
				this.list.clear();
				this.list.addAll(list);
				notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (this.list != null) this.list.clear();
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row every time and ignores convertView; the amounts are shown in
			// Java's default double-to-text form.
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_f_accounts_receivable, null);
			DataList data = list.get(position);
			((TextView) layout.findViewById(R.id.tv1)).setText(data.NAME);
			((TextView) layout.findViewById(R.id.tv2)).setText(data.MATHOD);
			((TextView) layout.findViewById(R.id.tv3)).setText(data.FIRSTMONEY+"");
			((TextView) layout.findViewById(R.id.tv4)).setText(data.SALEMONEY+"");
			((TextView) layout.findViewById(R.id.tv5)).setText(data.RETURNMONEY+"");
			((TextView) layout.findViewById(R.id.tv6)).setText(data.PAYMONEY+"");
			((TextView) layout.findViewById(R.id.tv7)).setText(data.REDMONEY+"");
			((TextView) layout.findViewById(R.id.tv8)).setText(data.YSKMONEY+"");
			((TextView) layout.findViewById(R.id.tv9)).setText(data.MANAGER);
			((TextView) layout.findViewById(R.id.tv10)).setText(data.PHONENO);
			layout.setTag(data);
			return layout;
		}

	}

}
