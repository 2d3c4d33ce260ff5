/*
 * Lets the user pick an income or expense category and returns it to the caller as the "category"
 * extra. getBPCategory loads the categories into the shared list, MyAdapter draws them, and each
 * row keeps its category as its view tag for the click handler. The refresh menu item reloads from
 * the server, and the add item appends only to the local list.
 */
package andr.activity.financial;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category_List extends BaseActivity implements View.OnClickListener {

	/**
	 * The only store of categories. Server replies replace it, while the add dialog and the
	 * adapter both change it.
	 */
	List<String> list = new ArrayList<String>();
	MyAdapter ada = new MyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		((ListView) findViewById(R.id.listView)).setAdapter(ada);
		((ListView) findViewById(R.id.listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Reads the category from the tag that getView set, so the row's own text is
				// returned.
				data.putExtra("category", (String) view.getTag());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		requestList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item1 = menu.add(0, R.id.menu_1, 0, "刷新");
		item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item1.setIcon(R.drawable.icon_refresh);
		MenuItem item2 = menu.add(0, R.id.menu_2, 0, "新增");
		item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item2.setIcon(R.drawable.icon_add);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_1:
				// Reloading replaces the whole list, which drops any category that was added
				// locally.
				requestList();
				break;
			case R.id.menu_2:
				showAddDialog();
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showAddDialog() {
		final EditText et = new EditText(this);
		et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("新增收支类别").setIcon(R.drawable.icon_tishi).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String category = et.getText().toString();
				if (category.equals("")) {
					showToast("类别不能为空！");
				} else {
					// Kept only in memory, so it disappears on the next refresh.
					list.add(category);
					ada.notifyDataSetChanged();
				}
			}
		}).setNegativeButton("返回", null).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			default:
				break;
		}
	}

	void requestList() {
		showProgress();
		app.mAsyncHttpServer.getBPCategory(new AsyncHandler(this) {

			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					responseList(content);
				} else {
					showToast(message);
					// Empties and redraws the list so a failed load shows no old categories.
					ada.clear();
				}
			}

			@Override
			public void onFailure(HttpBean bean) {
				hideProgress();
				showToast("请求失败,请重试!");
				ada.clear();
			}
		});
	}

	void responseList(String content) {
		try {
			// Cleared first so repeated refreshes do not pile up duplicates.
			list.clear();
			JSONObject jb = new JSONObject(content);
			// Expects the categories under "_List", each with a "CATEGORY" string; any parse
			// failure ends in the catch.
			JSONArray ja = jb.getJSONArray("_List");
			for (int i = 0; i < ja.length(); i++) {
				String category = ja.getJSONObject(i).getString("CATEGORY");
				list.add(category);
			}
			// The view is still refreshed when nothing comes back, so the list shows empty.
			if (list.size() == 0) {
				showToast("没有数据！");
			}
			ada.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			ada.clear();
		}
	}

	/**
	 * Reads the activity's list directly, and getCount follows its current size.
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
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

		/**
		 * Used by every failure path so the list and the screen are emptied together.
		 */
		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.list_item_f_textitems, null);
			}
			TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);

			String category = list.get(position);
			tv1.setText(category);
			// The tag lets the item click get the category without looking up its position.
			convertView.setTag(category);
			return convertView;
		}

	}
}
