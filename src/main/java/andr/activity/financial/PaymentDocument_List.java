/*
 * Shows a paged list of payment documents for a chosen date range, fetched through
 * app.mAsyncHttpServer. requestList sends the range and page number PN. responseList either
 * replaces the adapter on page 1 or appends to it, then records the loaded page in CPN. The footer
 * loader asks for page CPN+1. Refresh, the filter button, the menu and a successful add or edit
 * all reset both counters to 1. Tapping a row opens the editor with the bean that getView stored
 * as that row's view tag.
 */
package andr.activity.financial;

import andr.activity.report.BaseReportActivity;
import andr.bean.F_PRDocumentBean;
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

/**
 * 付款单  列表
 */
public class PaymentDocument_List extends BaseReportActivity {
	 
	/**
	 * Both hold dates as yyyy-MM-dd text, and every request reads the range back from them instead
	 * of keeping separate date fields.
	 */
	TextView tv_begindate,tv_enddate;//跨度
	ListFootLoadMore lflm;
	ListView listView;
	MyAdapter ada;
	/**
	 * PN is the page about to be requested and CPN is the last page that loaded successfully; both
	 * start at 1 for the first load in onCreate.
	 */
	int PN=1;
	int CPN=1;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFmt=new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_pay_rev_doc_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestList();
	}
	private void initView() {
		tv_begindate=(TextView)findViewById(R.id.tv_begindate);
		tv_enddate=(TextView)findViewById(R.id.tv_enddate);
		//设置时间
		String[] Months=ToolUtil.getBeginAndNowOfMonth();
		tv_begindate.setText(Months[0]);
		tv_enddate.setText(Months[1]);
		
		
		listView=(ListView)findViewById(R.id.listView);
		lflm=new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// This is derived from CPN, not PN, so a failed page is asked for again: with
				// CPN=2, a failure leaves CPN at 2 and the next scroll requests page 3 again.
				PN=CPN+1;
				requestList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Intent intent=new Intent(PaymentDocument_List.this, PaymentDocument_Edit.class);
				// The tag is set in getView, so the bean sent is the one drawn in this row.
				intent.putExtra("PRDocumentBean", (F_PRDocumentBean)view.getTag());
				// The add screen uses the same request code, so onActivityResult reloads after
				// either screen returns RESULT_OK.
				startActivityForResult(intent, 12346);
			}
		});
	}
	
	
	/**
	 * Validates the range, then restarts paging from page 1 so that responseList replaces the list
	 * instead of appending to it.
	 */
	public void refreshDate()
	{
		long begindate=ToolUtil.StringTOLongDate(getTextFromView(tv_begindate), 0);
		long enddate=ToolUtil.StringTOLongDate(getTextFromView(tv_enddate), 1);
		if (enddate<begindate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}
		CPN=1;PN=1;requestList();
	}
	void requestList()
	{
		// The check is repeated here because the first load in onCreate and load-more call this
		// method directly, without going through refreshDate.
		long begindate=ToolUtil.StringTOLongDate(getTextFromView(tv_begindate), 0);
		long enddate=ToolUtil.StringTOLongDate(getTextFromView(tv_enddate), 1);
		if (enddate<begindate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}
		
		
		showProgress();
		final int reqPN = PN;
		app.mAsyncHttpServer.getPaymentDocumentList(begindate,enddate, PN, new AsyncHandler(PaymentDocument_List.this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (reqPN != PN) {
					return;
				}
				if (isSuccess) {
					responseList(content);
				}else {
					showToast(message);
					// A failure on page 1 empties the list so that rows from an earlier range are
					// not left on screen; failures on later pages keep the rows already loaded.
					if (PN==1&&ada!=null) {
						ada.clearData();
					}
					lflm.dateFailure(PN);
				}
			}
			@Override
			public void onFailure(HttpBean b) {
				// A network failure hides progress, shows a toast and tells the footer; PN and CPN
				// are left as they were.
				hideProgress();
				showToast("请求失败,请重试!");
				if (reqPN == PN) {
					lflm.dateFailure(PN);
				}
			}
		});
	}
	void responseList(String content)
	{
		try {
			// Expects a PageData object that carries the footer's paging info and a DataArr JSON
			// array of documents.
			JSONObject jo=new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<F_PRDocumentBean> list=new ArrayList<F_PRDocumentBean>();
			Type type = new TypeToken<List<F_PRDocumentBean>>(){}.getType();
			list=new Gson().fromJson(jo.getString("DataArr"), type);
			// After any refresh PN is 1, so a new adapter takes over the ListView and the previous
			// rows are dropped.
			if (PN<=1) {//刷新
				ada=new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size()==0) {
					showToast("没有数据！");
				}
			}else {
				ada.addDatas(list);
			}
			// Reached only when parsing succeeded, so an exception leaves CPN on the last good
			// page and the next load-more retries the same page.
			CPN=PN;//成功将pageNum赋给cpn
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN==1&&ada!=null) {
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if (keyCode==KeyEvent.KEYCODE_BACK) {finish();return true;}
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
		if (id==R.id.menu_1) {
			refreshDate();
		}else if (id==R.id.menu_2) {
			Intent intent=new Intent(PaymentDocument_List.this, PaymentDocument_Add.class);
			startActivityForResult(intent, 12346);
		}
		else if (id==android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==12346&&resultCode==RESULT_OK) {//付款单新增或修改成功,刷新数据
			refreshDate();
		}
	}
	
	
	
		 class MyAdapter extends BaseAdapter{
			 /**
			  * The adapter keeps the list by reference, so addDatas appends to the same list Gson
			  * returned for page 1.
			  */
			 public List<F_PRDocumentBean> list;
				public MyAdapter(List<F_PRDocumentBean> list){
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
				

				public void addItem(final F_PRDocumentBean data)
				{
					if (data!=null) {
						list.add(data); notifyDataSetChanged();
					}
				}
				public void addDatas(List<F_PRDocumentBean> ls)
				{
					if (ls!=null) {
						list.addAll(ls); notifyDataSetChanged();
					}
				}
				public void removeItem(int position)
				{
					if (position!=-1) { list.remove(position); notifyDataSetChanged(); }
				}
				public void setData(List<F_PRDocumentBean> ls)
				{
					if (ls!=null) { list.clear(); list.addAll(ls); notifyDataSetChanged(); }
				}
				public void clearData()
				{
					if (list != null) list.clear(); notifyDataSetChanged();
			    }
			
				@Override
				public View getView(int position, View convertView,ViewGroup parent)
				{
					// A fresh row is inflated on every call and convertView is not reused.
					LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_f_pay_rev_doc, null);
					F_PRDocumentBean data=list.get(position);
					((TextView)view.findViewById(R.id.tv1)).setText(dateFmt.format(new Date(data.BILLDATE)));
					// Long ids show only their last seven characters: "ABCDEFGHIJ" is shown as
					// "DEFGHIJ", while ids of seven characters or fewer are shown whole.
					if (data.BILLID.length()>7) {
						((TextView)view.findViewById(R.id.tv2)).setText(data.BILLID.substring(data.BILLID.length()-7));
					}else {
						((TextView)view.findViewById(R.id.tv2)).setText(data.BILLID);
					}
					((TextView)view.findViewById(R.id.tv3)).setText(data.MONEY+"");
					((TextView)view.findViewById(R.id.tv4)).setText(data.EMPNAME);
					view.setTag(data);
					return view;
				}
			
		}
	

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_begindate://起始日期
				ShowDatePickerDialog("设置起始日期", tv_begindate);
				break;
			case R.id.ll_enddate://截至日期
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
		public void ShowDatePickerDialog(String title, TextView tv) {
			// The picker opens on the date the text view currently shows.
			Calendar c=ToolUtil.StringTOCalendar(tv.getText().toString(), "");
			DatePickerDialog dialog = new DatePickerDialog(PaymentDocument_List.this, new MyDateListener(tv),
					c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(title);
			dialog.show();
		}
		public class MyDateListener implements DatePickerDialog.OnDateSetListener{
			Calendar tmp=Calendar.getInstance();
			TextView date_tv;
			public MyDateListener(TextView date_tv){
				super();
				// Starts from epoch time so that only the chosen year, month and day change; the
				// text written back carries the date alone.
				tmp.setTimeInMillis(0);
				this.date_tv=date_tv;
			}
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				tmp.set(Calendar.YEAR, year);
				tmp.set(Calendar.MONTH, monthOfYear);
				tmp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				date_tv.setText(dateFmt.format(tmp.getTime()));
			}
		}

	
	

}
