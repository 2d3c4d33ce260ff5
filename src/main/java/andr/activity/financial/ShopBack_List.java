/*
 * Lists customer rebate bills for the date range in the two date labels, one page at a time, and
 * opens each bill or a new one in ShopBack_Edit. The range starts as the current month from
 * ToolUtil, and every load goes through requestList, which checks the range, calls getShopBackList
 * for page PN and hands the response to responseList. responseList builds a fresh adapter for the
 * first page and appends later pages, so the list grows as the ListFootLoadMore footer asks for
 * more. Refresh, the filter button and a RESULT_OK from the edit screen all go through
 * refreshDate, which resets paging to page one.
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

/** 客户返利单列表 **/
public class ShopBack_List extends BaseReportActivity
{
	ListView listView;
	MyAdapter ada;
	ListFootLoadMore lflm;
	/**
	 * Page number asked for by the request now in flight; it is only ever CPN + 1 (load more) or 1
	 * (refresh), so a failed page is asked for again on the next load more.
	 */
	int PN = 1;
	/**
	 * Last page that loaded and parsed; only responseList advances it. Example: with pages 1 and 2
	 * shown, CPN is 2, load more sets PN to 3, and only a good page 3 moves CPN to 3.
	 */
	int CPN = 1;
	TextView tv_begindate;
	TextView tv_enddate;

	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_shop_back_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestList();
	}

	private void initView()
	{
		tv_begindate = (TextView) findViewById(R.id.tv_begindate);
		tv_enddate = (TextView) findViewById(R.id.tv_enddate);
		String[] Months = ToolUtil.getBeginAndNowOfMonth();// 默认设置本月
		tv_begindate.setText(Months[0]);
		tv_enddate.setText(Months[1]);

		listView = (ListView) findViewById(R.id.listView);
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack()
		{
			public void loadMoreDatas()
			{
				PN = CPN + 1;
				requestList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(ShopBack_List.this, ShopBack_Edit.class);
				// getView tags each row with its bean, so the row view alone is enough to find the
				// clicked bill.
				intent.putExtra("ShopBackFeeBean", (F_ShopBackFeeBean) view.getTag());
				// Request code 12346 is shared with the add menu item, so onActivityResult
				// refreshes after either edit or add.
				startActivityForResult(intent, 12346);
			}
		});
	}

	/**
	 * Same range check as requestList, then a restart from page one, so the adapter gets rebuilt
	 * instead of appended to.
	 */
	public void refreshDate()
	{
		long begindate = ToolUtil.StringTOLongDate(getTextFromView(tv_begindate), 0);
		long enddate = ToolUtil.StringTOLongDate(getTextFromView(tv_enddate), 1);
		if (enddate < begindate)
		{
			showToast("起始日期不能超过截至日期！");
		}
		else
		{
			// Both counters must drop to 1: PN picks the first page and makes responseList build a
			// new adapter, and CPN keeps the next load more at page 2.
			CPN = 1;
			PN = 1;
			requestList();
		}
	}

	void requestList()
	{
		long begindate = ToolUtil.StringTOLongDate(getTextFromView(tv_begindate), 0);
		long enddate = ToolUtil.StringTOLongDate(getTextFromView(tv_enddate), 1);
		if (enddate < begindate)
		{
			showToast("起始日期不能超过截至日期！");
		}
		else
		{
			showProgress();
			final int reqPN = PN;
			app.mAsyncHttpServer.getShopBackList(begindate, enddate, this.PN, new AsyncHandler(this)
			{
				public void onSuccess(String message, String content, boolean isSuccess)
				{
					hideProgress();
					if (reqPN != PN)
					{
						return;
					}
					if (isSuccess)
					{
						responseList(content);
					}
					else
					{
						showToast(message);
						// On a rejected first page the old rows are cleared so they are not shown
						// as results for the new range; rejected later pages keep what is already
						// listed.
						if (PN == 1) if (ada != null) ada.clearData();
						lflm.dateFailure(PN);
					}
				}

				@Override
				public void onFailure(HttpBean b)
				{
					hideProgress();
					showToast("请求失败,请重试!");
					if (reqPN == PN)
					{
						lflm.dateFailure(PN);
					}
				}
			});
		}
	}

	void responseList(String content)
	{
		try
		{
			// Paging details and the rows both sit under PageData; the footer reads its paging
			// state from that object before the rows are parsed.
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);

			List<F_ShopBackFeeBean> list = new ArrayList<F_ShopBackFeeBean>();
			Type type = new TypeToken<List<F_ShopBackFeeBean>>()
			{}.getType();
			// Gson turns the DataArr string into bean objects through the TypeToken, which keeps
			// the element type at run time.
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// Page one, including a refresh, swaps in a new adapter; later pages append to the
			// existing one, which page one has already created.
			if (this.PN <= 1)
			{
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) showToast("没有数据！");
			}
			else
			{
				ada.addDatas(list);
			}
			CPN = this.PN;
		}
		catch (Exception e)
		{
			// A parse error is handled like a failed request, and CPN keeps its old value, so a
			// later load more asks for the same page again.
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if (PN == 1 && ada != null) ada.clearData();
			lflm.dateFailure(PN);
		}
	}

	// 返回键
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem mItem1 = menu.add(0, R.id.menu_1, 0, "刷新");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem1.setIcon(R.drawable.ic_refresh);

		MenuItem mItem2 = menu.add(0, R.id.menu_2, 0, "新增");
		mItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem2.setIcon(R.drawable.icon_add);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.menu_1)
		{
			refreshDate();
		}
		else if (id == R.id.menu_2)
		{
			Intent intent = new Intent(this, ShopBack_Edit.class);
			startActivityForResult(intent, 12346);
		}
		else if (id == android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 12346 && resultCode == RESULT_OK)
		{
			refreshDate();// 保存成功后刷新
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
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
	public void ShowDatePickerDialog(String title, TextView tv)
	{
		Calendar c = ToolUtil.StringTOCalendar(tv.getText().toString(), "");
		DatePickerDialog dialog = new DatePickerDialog(this, new MyDateListener(tv), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * The picked date goes to the label as yyyy-MM-dd text, and requestList reads it back from
	 * there, so the label is the only copy of the range.
	 */
	public class MyDateListener implements DatePickerDialog.OnDateSetListener
	{
		Calendar tmp = Calendar.getInstance();
		TextView date_tv;

		public MyDateListener(TextView date_tv)
		{
			// Starts from epoch time instead of now, so only the picked year, month and day vary
			// from one pick to the next.
			tmp.setTimeInMillis(0);
			this.date_tv = date_tv;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			tmp.set(Calendar.YEAR, year);
			tmp.set(Calendar.MONTH, monthOfYear);
			tmp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			date_tv.setText(dateFmt.format(tmp.getTime()));
		}
	}

	/*************************************************************************************************/
	// ///-----------------listview定义----------------------------////

	class MyAdapter extends BaseAdapter
	{
		/**
		 * Held by reference, so addDatas, setData and clearData change the list Gson produced for
		 * page one.
		 */
		public List<F_ShopBackFeeBean> list; // 数据集

		public MyAdapter(List<F_ShopBackFeeBean> items)
		{
			this.list = items;
		}

		public int getCount()
		{
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public void addItem(F_ShopBackFeeBean data)
		{
			if (data != null)
			{
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<F_ShopBackFeeBean> ls)
		{
			if (ls != null)
			{
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position)
		{
			if (position != -1)
			{
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		public void setData(List<F_ShopBackFeeBean> ls)
		{
			if (ls != null)
			{
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void clearData()
		{
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// 获得子布局
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_f_shop_back, null);
			final F_ShopBackFeeBean data = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(dateFmt.format(new Date(data.BILLDATE)));
			((TextView) view.findViewById(R.id.tv2)).setText(data.SHOPNAME);
			((TextView) view.findViewById(R.id.tv3)).setText(data.MONEY + "");
			((TextView) view.findViewById(R.id.tv4)).setText(data.EMPNAME);
			view.setTag(data);
			return view;
		}
	}

}
