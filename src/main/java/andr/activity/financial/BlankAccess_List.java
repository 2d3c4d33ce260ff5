/*
 * Lists records between a begin date and an end date, one page at a time. requestList sends the
 * range and page PN. responseList parses the PageData object, replaces the adapter for page 1 or
 * appends to it for later pages, and then records CPN. The load-more footer asks for CPN + 1,
 * while filter, refresh and a return from the edit screen go back to page 1. Tapping a row opens
 * the edit screen with the bean stored in that row's tag.
 */
package andr.activity.financial;

import andr.activity.report.BaseReportActivity;
import andr.bean.F_BlankAccessBean;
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
 * @ClassName: BlankAccess_List
 * @Description: 存取账列表
 */
public class BlankAccess_List extends BaseReportActivity {
	/**
	 * PN is the page being requested; CPN is the last page that loaded and parsed successfully.
	 */
	int PN = 1, CPN = 1;
	TextView tv_begindate, tv_enddate;
	MyAdapter ada;
	ListView listView;
	ListFootLoadMore lflm;

	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_blank_access_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestList();
	}

	private void initView() {
		tv_begindate = (TextView) findViewById(R.id.tv_begindate);
		tv_enddate = (TextView) findViewById(R.id.tv_enddate);
		// The default range is element 0 to element 1 of ToolUtil.getBeginAndNowOfMonth.
		String[] Months = ToolUtil.getBeginAndNowOfMonth();
		tv_begindate.setText(Months[0]);
		tv_enddate.setText(Months[1]);
		listView = (ListView) findViewById(R.id.listView);
		lflm = new ListFootLoadMore(BlankAccess_List.this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// PN is always derived from CPN. With CPN 2 it requests page 3: on success CPN
				// becomes 3, and on failure CPN stays 2, so the next load-more asks for page 3
				// again.
				PN = CPN + 1;
				requestList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BlankAccess_List.this,
						BlankAccess_Edit.class);
				// The bean comes from the tag that getView sets on each row.
				intent.putExtra("BlankAccessBean",
						(F_BlankAccessBean) view.getTag());
				// Add and edit share 12346, so onActivityResult refreshes after either one.
				startActivityForResult(intent, 12346);
			}
		});
	}

	/**
	 * Checks the range before resetting, so an invalid range leaves the page counters and the
	 * shown rows as they are.
	 */
	public void refreshDate() {
		long begindate = ToolUtil.StringTOLongDate(getTextFromView(tv_begindate), 0);
		long enddate = ToolUtil.StringTOLongDate(getTextFromView(tv_enddate), 1);
		if (enddate < begindate) {
			showToast("起始日期不能超过截至日期！");
		} else {
			CPN = 1;
			PN = 1;
			requestList();
		}
	}

	/**
	 * @Title: requestList
	 * @Description: 请求页面数据
	 * @return void 返回类型
	 */
	void requestList() {
		long begindate = ToolUtil.StringTOLongDate(getTextFromView(tv_begindate), 0);
		long enddate = ToolUtil.StringTOLongDate(getTextFromView(tv_enddate), 1);
		// The check is repeated here because load-more calls requestList directly, without going
		// through refreshDate.
		if (enddate < begindate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}
		showProgress();
		final int reqPN = PN;
		app.mAsyncHttpServer.getBlankAccessList(begindate, enddate, PN,
				new AsyncHandler(this) {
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
							// A failure on page 1 clears the old rows; a failure on a later page
							// keeps the rows already shown.
							if (PN == 1 && ada != null)
								ada.clearData();
							lflm.dateFailure(PN);
						}
					}

					@Override
					public void onFailure(HttpBean httpBean) {
						hideProgress();
						showToast("请求失败,请重试!");
						if (reqPN == PN) {
							if (PN == 1 && ada != null)
								ada.clearData();
							lflm.dateFailure(PN);
						}
					}
				});
	}

	/**
	 * @Title: responseList
	 * @Description: 处理响应数据
	 * @param content 响应内容
	 */
	void responseList(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			JSONObject jo2 = jo.getJSONObject("PageData");
			// The footer is updated from PageData before the rows are parsed.
			lflm.setFooterView(jo2);
			List<F_BlankAccessBean> list = new ArrayList<F_BlankAccessBean>();
			// A TypeToken is needed because Gson cannot see the element type of a generic List at
			// runtime.
			Type type = new TypeToken<List<F_BlankAccessBean>>() {
			}.getType();
			list = new Gson().fromJson(jo2.getString("DataArr"), type);

			// The first page replaces the adapter, so rows from an earlier range are dropped.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0)
					showToast("没有数据！");
			} else {
				ada.addDatas(list);
			}
			// CPN advances only after parsing succeeds, so a parse exception leaves it unchanged.
			CPN = PN;
		} catch (Exception e) {
			// A parse error is shown as a toast and handled like a failed request.
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN == 1 && ada != null)
				ada.clearData();
			lflm.dateFailure(PN);
		}
	}

	// 点击返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// Keys other than back are passed on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	// 初始化 actionbar 菜单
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
	public boolean onOptionsItemSelected(MenuItem item) { // actionbar菜单及返回事件判断
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			refreshDate();
		} else if (id == R.id.menu_2) {// 新增
			Intent intent = new Intent(BlankAccess_List.this,
					BlankAccess_Edit.class);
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
		case R.id.ll_begindate:// 起始日期
			ShowDatePickerDialog("设置起始日期", tv_begindate);
			break;
		case R.id.ll_enddate:// 截至日期
			ShowDatePickerDialog("设置截至日期", tv_enddate);
			break;
		case R.id.btn_Filter:// 筛选
			refreshDate();
			break;
		default:
			break;
		}
	}

	@Override
	public void ShowDatePickerDialog(String title, TextView tv) {
		// The picker opens on the date currently shown in the field.
		Calendar c = ToolUtil.StringTOCalendar(tv.getText().toString(), "");
		DatePickerDialog dialog = new DatePickerDialog(this,
				new MyDateListener(tv), c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DATE));
		dialog.setTitle(title);
		dialog.show();
	}

	public class MyDateListener implements DatePickerDialog.OnDateSetListener {
		Calendar tmp = Calendar.getInstance();
		TextView date_tv;

		public MyDateListener(TextView date_tv) {
			// Starts from the epoch instant, so the time-of-day fields come from that instant and
			// not from the current clock.
			tmp.setTimeInMillis(0);
			this.date_tv = date_tv;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			tmp.set(Calendar.YEAR, year);
			tmp.set(Calendar.MONTH, monthOfYear);
			tmp.set(Calendar.DATE, dayOfMonth);
			date_tv.setText(dateFmt.format(tmp.getTime()));
		}
	}

	/**
	 * Holds the list it was built with and appends to it in place, so the first page's list grows
	 * with every later page.
	 */
	class MyAdapter extends BaseAdapter {
		public List<F_BlankAccessBean> list;

		public MyAdapter(List<F_BlankAccessBean> datas) {
			this.list = datas;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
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

		public void addItem(F_BlankAccessBean data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<F_BlankAccessBean> ls) {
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

		public void setData(List<F_BlankAccessBean> ls) {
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
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_f_blank_access, null);
			F_BlankAccessBean data = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(dateFmt
					.format(new Date(data.BILLDATE)));
			// Shows only the last seven characters of long ids; for example, "ABCDEFGHIJ" shows
			// "DEFGHIJ".
			if (data.BILLID.length() > 7) {
				((TextView) view.findViewById(R.id.tv2)).setText(data.BILLID
						.substring(data.BILLID.length() - 7));
			} else {
				((TextView) view.findViewById(R.id.tv2)).setText(data.BILLID);
			}
			((TextView) view.findViewById(R.id.tv3)).setText(data.MONEY + "");
			((TextView) view.findViewById(R.id.tv4)).setText(data.EMPNAME);
			// The item click listener reads the bean back from this tag.
			view.setTag(data);
			return view;
		}
	}
}
