/*
 * Lists shop fee bills for a date range, one server page at a time, and opens the edit screen for
 * a tapped row or a new bill. requestList reads the two date fields and sends page PN to
 * getShopFeeList. responseList parses the PageData JSON with Gson into MyAdapter, replacing the
 * rows for page 1 and appending later pages. ListFootLoadMore drives paging from the list footer.
 * The refresh menu, the filter button and a RESULT_OK return from ShopFee_Edit all restart at page
 * 1 through refreshDate.
 */
package andr.activity.financial;

import andr.activity.report.BaseReportActivity;
import andr.bean.F_ShopBackFeeBean;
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

public class ShopFee_List extends BaseReportActivity {

	TextView tv_begindate;
	TextView tv_enddate;
	ListView listView;
	/**
	 * PN is the page sent with the next request and CPN the last page that reached the adapter.
	 * CPN moves to PN only after a page parses, so after a failed load the next load-more asks for
	 * the same page again.
	 */
	int PN = 1;// 需要请求的页码
	int CPN=1;//当前已加载到的页码
	MyAdapter ada;
	ListFootLoadMore lflm;

	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_shop_fee_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initView();
		requestList();
	}

	private void initView() {

		tv_begindate = ((TextView) findViewById(R.id.tv_begindate));
		tv_enddate = ((TextView) findViewById(R.id.tv_enddate));
		// Element 0 fills the begin field and element 1 the end field; these must be set before
		// onCreate calls requestList, which reads them.
		String Months[] = ToolUtil.getBeginAndNowOfMonth();
		tv_begindate.setText(Months[0]);
		tv_enddate.setText(Months[1]);

		listView = (ListView) findViewById(R.id.listView);
		lflm = new ListFootLoadMore(this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {

					@Override
					public void loadMoreDatas() {
						// Always one past the last loaded page: with pages 1 and 2 shown CPN is 2,
						// so page 3 is requested and appended because PN is above 1.
						PN = CPN+1;
						requestList();

					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShopFee_List.this,
						ShopFee_Edit.class);
				// getView tags each row with its bean, so the tapped bill goes to ShopFee_Edit
				// without indexing the list.
				intent.putExtra("ShopBackFeeBean", (F_ShopBackFeeBean) view.getTag());
				// Same request code as the add menu item, so onActivityResult reloads from page 1
				// after either an edit or a new bill returns RESULT_OK.
				startActivityForResult(intent, 12346);
			}
		});
	}

	public void refreshDate() {
		// Repeats the check from requestList so that an invalid range leaves PN and CPN untouched
		// instead of resetting them.
		long begindate = ToolUtil.StringTOLongDate(getTextFromView(tv_begindate), 0);
		long enddate = ToolUtil.StringTOLongDate(getTextFromView(tv_enddate), 1);
		if (enddate < begindate) {
			showToast("起始日期不能超过截至日期！");
		} else {
			// Both counters go back to 1 so responseList builds a fresh adapter rather than
			// appending to the old rows.
			CPN=1;
			PN=1;
			requestList();
		}
	}

	void requestList() {
		long begindate = ToolUtil.StringTOLongDate(getTextFromView(tv_begindate), 0);
		long enddate = ToolUtil.StringTOLongDate(getTextFromView(tv_enddate), 1);
		if (enddate < begindate) {
			showToast("起始日期不能超过截至日期！");
		}else {
			showProgress();
			final int reqPN = PN;
			app.mAsyncHttpServer.getShopFeeList(begindate, enddate, PN,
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
								// A rejected first page clears rows left from the previous filter,
								// while a rejected later page keeps them. ada is null until a page
								// has loaded once.
								if(PN==1&&ada!=null){
									ada.clearData();
								}
								lflm.dateFailure(PN);
							}
						}

						@Override
						public void onFailure(HttpBean b) {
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
			// Rows arrive as a JSON string under DataArr inside PageData. A parse exception is
			// shown as a toast and CPN is not advanced.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<F_ShopBackFeeBean> list = new ArrayList<F_ShopBackFeeBean>();
			Type type = new TypeToken<List<F_ShopBackFeeBean>>() {
			}.getType();
			Gson gson = new Gson();
			list = gson.fromJson(jo.getString("DataArr"), type);
			// PN at or below 1 replaces the adapter, so switching date ranges never mixes old and
			// new rows. Later pages go through addDatas.
			if (PN<=1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size()==0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			CPN=PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN==1&&ada!=null){
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// Keys other than Back go to the default handling.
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
			Intent intent = new Intent(ShopFee_List.this,
					ShopFee_Edit.class);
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

		default:
			break;
		}

	}

	@Override
	public void ShowDatePickerDialog(String title,final TextView tv) {
		// The dialog opens on the date shown in the field, and MyDateListener writes the picked
		// date back as text. The list reloads only when refresh or the filter button runs
		// refreshDate.
		Calendar c = ToolUtil.StringTOCalendar(tv.getText().toString(), "");
		DatePickerDialog dialog = new DatePickerDialog(this,
				new MyDateListener(tv), c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		dialog.show();
	}

	public class MyDateListener implements DatePickerDialog.OnDateSetListener {
		TextView date_tv;
		Calendar tmp = Calendar.getInstance();

		public MyDateListener(TextView date_tv) {
			// Starting from epoch zero fixes the time fields. Only year, month and day are set
			// later, and only those reach the text through dateFmt.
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

	class MyAdapter extends BaseAdapter {
		public List<F_ShopBackFeeBean> list;

		public MyAdapter(List<F_ShopBackFeeBean> items) {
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

		public void addItem(F_ShopBackFeeBean data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<F_ShopBackFeeBean> ls) {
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

		public void setData(List<F_ShopBackFeeBean> ls) {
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
			// A new row view is inflated on every call instead of reusing convertView. BILLDATE is
			// read as epoch milliseconds.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_f_shop_fee, null);
			F_ShopBackFeeBean data = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(data.ITEMNAME);
			((TextView) view.findViewById(R.id.tv2)).setText(dateFmt.format(new Date(data.BILLDATE)));
			((TextView)view.findViewById(R.id.tv3)).setText(data.SHOPNAME);
			((TextView) view.findViewById(R.id.tv4))
					.setText(data.EMPNAME);
			((TextView)view.findViewById(R.id.tv5)).setText(data.PAYMODE);
			((TextView) view.findViewById(R.id.tv6))
					.setText(data.MONEY + "");
			view.setTag(data);
			return view;
		}

	}

}
