/*
 * Shows a paged list of revenue documents filtered by a begin and end date, fetched from the
 * server and appended page by page as the list footer asks for more. onCreate fills both date
 * fields with the range from getBeginAndNowOfMonth and requests page 1. requestList sends the
 * range with page PN, and responseList either builds a fresh adapter (page 1) or appends rows,
 * then records the page in CPN. Refresh, the filter button and a successful return from the add or
 * edit screen all reset both counters to 1 and reload.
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
 * 营业收入单明细表
 * 
 */
public class RevenueDocument_List extends BaseReportActivity {
	TextView tv_begindate, tv_enddate;
	ListView listView;

	ListFootLoadMore lflm;
	/**
	 * PN is the page being asked for; CPN is the last page that loaded and parsed, so load-more
	 * always derives the next page from what is actually shown.
	 */
	int PN = 1;// 第n页
	int CPN = 1;// 返回是的第n页

	/**
	 * Shared by the row dates in MyAdapter and the text written back by MyDateListener, so both
	 * use the same yyyy-MM-dd form that the requests read.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

	MyAdapter ada;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_pay_rev_doc_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initView();

		requestList();
	}

	private void initView() {
		tv_begindate = (TextView) findViewById(R.id.tv_begindate);
		tv_enddate = (TextView) findViewById(R.id.tv_enddate);

		String[] Months = ToolUtil.getBeginAndNowOfMonth();
		tv_begindate.setText(Months[0]);
		tv_enddate.setText(Months[1]);
		listView = (ListView) findViewById(R.id.listView);
		lflm = new ListFootLoadMore(this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {
					public void loadMoreDatas() {
						// After pages 1 and 2 load, CPN is 2 and this asks for 3; if page 3 fails,
						// CPN stays 2 and the next scroll retries 3.
						PN = CPN + 1;
						requestList();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(RevenueDocument_List.this,
						RevenueDocument_Edit.class);
				// The bean comes from the row view's tag, set in getView.
				intent.putExtra("PRDocumentBean", (F_PRDocumentBean) view.getTag());
				// Same request code as the add screen, so onActivityResult reloads after either
				// one.
				startActivityForResult(intent, 12346);
			}
		});
	}

	/**
	 * Begin and end are converted with different second arguments (0 and 1), the same way
	 * requestList converts them, so the comparison here matches the one made before sending.
	 */
	public void refreshDate() {
		long begindate = ToolUtil.StringTOLongDate(
				getTextFromView(tv_begindate), 0);
		long enddate = ToolUtil.StringTOLongDate(getTextFromView(tv_enddate),
				1);
		if (enddate < begindate) {
			showToast("起始日期不能超过截至日期！");
		} else {
			// Resetting both counters makes responseList replace the adapter instead of appending
			// to the old range's rows.
			CPN = 1;
			PN = 1;
			requestList();
		}

	}

	/**
	 * The range is checked again here because load-more calls this directly, skipping refreshDate.
	 */
	void requestList() {
		long begindate = ToolUtil.StringTOLongDate(
				getTextFromView(tv_begindate), 0);
		long enddate = ToolUtil.StringTOLongDate(getTextFromView(tv_enddate),
				1);
		if (enddate < begindate) {
			showToast("起始日期不能超过截至日期！");
		} else {
			showProgress();
			final int reqPN = PN;
			app.mAsyncHttpServer.getRevenueDocumentList(begindate, enddate,
					PN, new AsyncHandler(this) {
						@Override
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
								// Only a failed first page clears the rows, so results from an
								// earlier range don't linger; a failed later page keeps the rows
								// already shown.
								if (PN == 1) {
									if (ada != null)
										ada.clearData();
								}
								lflm.dateFailure(PN);
							}
						}

						@Override
						public void onFailure(HttpBean error) {
							hideProgress();
							showToast("请求失败,请重试!");
							if (reqPN == PN) {
								lflm.dateFailure(PN);
							}

						}
					});
		}
	}

	void responseList(String content) {
		try {
			// The response must hold a PageData object with a DataArr array; setFooterView gets
			// the whole page object to set the footer state.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			
			List<F_PRDocumentBean> list = new ArrayList<F_PRDocumentBean>();
			Type type = new TypeToken<List<F_PRDocumentBean>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"),
					type);
			// PN of 1 (or less) starts a new adapter over the parsed list; later pages append to
			// the adapter created for page 1.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0)
					showToast("没有数据！");
			} else {
				ada.addDatas(list);
			}
			// CPN advances only after parsing succeeds; any JSON or Gson error is printed, shown
			// as a toast and handled like a failed request.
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
		// Keys other than back go to the default handling.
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
		if (id == R.id.menu_1) {// 刷新
			refreshDate();
		} else if (id == R.id.menu_2) {// 新增
			Intent intent = new Intent(this,
					RevenueDocument_Add.class);
			startActivityForResult(intent, 12346);
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12346 && resultCode == RESULT_OK) {
			refreshDate();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_begindate:
			ShowDatePickerDialog("设置起始日期", tv_begindate);
			break;
		case R.id.ll_enddate:
			ShowDatePickerDialog("设置截至日期", tv_enddate);
			break;
		case R.id.btn_Filter:
			refreshDate();
			break;
		}
	}

	@Override
	public void ShowDatePickerDialog(String title, TextView tv) {
		// The picker opens on the date currently shown in the field.
		Calendar c = ToolUtil.StringTOCalendar(tv.getText().toString(), "");
		DatePickerDialog dialog = new DatePickerDialog(this,
				new MyDateListener(tv), c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * 时间设置监听
	 */
	public class MyDateListener implements DatePickerDialog.OnDateSetListener {
		Calendar tmp = Calendar.getInstance();
		TextView date_tv;

		public MyDateListener(TextView date_tv) {
			// Starting from time 0 means only year, month and day come from the picker, not the
			// current moment.
			tmp.setTimeInMillis(0);
			this.date_tv = date_tv;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			tmp.set(Calendar.YEAR, year);
			tmp.set(Calendar.MONTH, monthOfYear);
			tmp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// Only the text changes; the new date takes effect on the next filter or refresh.
			date_tv.setText(dateFmt.format(tmp.getTime()));
		}
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Holds the list Gson produced for page 1; addDatas and clearData change that same list.
		 */
		public List<F_PRDocumentBean> list;

		public MyAdapter(List<F_PRDocumentBean> items) {
			list = items;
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

		public void addItem(F_PRDocumentBean data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<F_PRDocumentBean> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		public void setData(List<F_PRDocumentBean> ls) {
			if (ls != null) {
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_f_pay_rev_doc,
					null);

			String str = null;
			F_PRDocumentBean data = list.get(position);

			str = dateFmt.format(new Date(data.BILLDATE));
			((TextView) view.findViewById(R.id.tv1)).setText(str);
			// Long bill ids show only their last 7 characters, e.g. a 12-character id shows
			// characters 6 to 12; shorter ids are shown whole.
			if (data.BILLID.length() > 7)
				str = data.BILLID.substring(data.BILLID.length() - 7);
			else
				str = data.BILLID;
			((TextView) view.findViewById(R.id.tv2)).setText(str);
			((TextView) view.findViewById(R.id.tv3)).setText(data.MONEY + "");
			str = data.EMPNAME;
			((TextView) view.findViewById(R.id.tv4)).setText(str);

			// Read back by the list's item click to open the edit screen.
			view.setTag(data);
			return view;
		}
	}
}
