/*
 * Shows the account names of a company for one interface code and returns the tapped name to the
 * caller. The "InterfaceCode" extra picks the action-bar title and is sent, with the login's
 * CompanyID, to getAcNameList. The reply fills the shared list, and MyAdapter draws that list.
 * Each row keeps its account as its view tag, and the click handler returns it both as the
 * "acname" name and as the "CapitalBean" account. Names added through the dialog exist only in the
 * local list. Opened without InterfaceCode and isChose (from FinanceManage), it manages the
 * accounts: rows and "新增" open CapitalAccount_Edit, and a saved edit reloads the list.
 */
package andr.activity.financial;

import andr.activity.BaseActivity;
import andr.bean.F_CapitalBean;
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
import com.google.gson.Gson;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CapitalAccount_List extends BaseActivity implements View.OnClickListener {

	/**
	 * Taken from the launching Intent and used both for the title lookup and for the server
	 * request.
	 */
	String InterfaceCode;
	/**
	 * Maps known interface codes to titles; a code not in the map keeps the default title.
	 */
	private Map<String, String> mTitle;

	/** Opened from FinanceManage: rows open the account instead of returning it. */
	boolean isManage;
	List<F_CapitalBean> list = new ArrayList<F_CapitalBean>();
	MyAdapter ada = new MyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// This screen uses the shared list layout without its search bar.
		findViewById(R.id.ll_SearchBar).setVisibility(View.GONE);
		InterfaceCode = getIntent().getStringExtra("InterfaceCode");
		isManage = InterfaceCode == null && !getIntent().getBooleanExtra("isChose", false);
		if (InterfaceCode == null) {
			InterfaceCode = "20810104";// getAcNameList, as SupplierPay_Edit sends it
		}
		mTitle = new HashMap<String, String>();
		mTitle.put("2050404", "付款方式");
		mTitle.put("2050504", "收款方式");
		mTitle.put("2050704", "付款方式");
		mTitle.put("2050804", "付款方式");
		mTitle.put("2051004", "回款方式");
		mTitle.put("2051104", "扣款方式");

		if (mTitle.containsKey(InterfaceCode)) {
			getSupportActionBar().setTitle(mTitle.get(InterfaceCode));
		}
		((ListView) findViewById(R.id.listView)).setAdapter(ada);
		((ListView) findViewById(R.id.listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				F_CapitalBean bean = (F_CapitalBean) view.getTag();
				if (isManage) {
					startActivityForResult(new Intent(CapitalAccount_List.this, CapitalAccount_Edit.class).putExtra("CapitalBean", bean), 1);
					return;
				}
				Intent data = new Intent();
				// The tag was set in getView, so the row's own account comes back to the caller
				// without indexing the list.
				data.putExtra("acname", bean.NAME);
				data.putExtra("CapitalBean", bean);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		requestList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(0, R.id.menu_1, 0, "新增");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_1:
				if (isManage) {
					startActivityForResult(new Intent(this, CapitalAccount_Edit.class), 1);
				} else {
					showAddDialog();
				}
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
		if (mTitle.containsKey(InterfaceCode)) {
			builder.setTitle("新增" + mTitle.get(InterfaceCode));
		} else {
			builder.setTitle("新增资金账户");
		}
		builder.setIcon(R.drawable.icon_tishi).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String acname = et.getText().toString();
				if (acname.equals("")) {
					showToast("账户名称不能为空！");
				} else {
					// The name is only appended to the local list and never sent to the server.
					// The next responseList clears it.
					F_CapitalBean bean = new F_CapitalBean();
					bean.NAME = acname;
					list.add(bean);
					ada.notifyDataSetChanged();
				}
			}
		}).setNegativeButton("返回", null).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			requestList();
		}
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
		app.mAsyncHttpServer.getAcNameList(app.loginBean.CompanyID, InterfaceCode, new AsyncHandler(this) {

			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					responseList(content);
				} else {
					showToast(message);
					// On an error reply, clearing through the adapter both empties the list and
					// redraws it, so no stale names stay visible.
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
			// Cleared before parsing, so each reply replaces the list instead of adding to it.
			list.clear();
			JSONObject jb = new JSONObject(content);
			// Expects a "list" array of accounts (ID, CODE, NAME, ...); a missing key or bad JSON
			// ends in the catch.
			JSONArray ja = jb.getJSONArray("list");
			Gson gson = new Gson();
			for (int i = 0; i < ja.length(); i++) {
				list.add(gson.fromJson(ja.getJSONObject(i).toString(), F_CapitalBean.class));
			}
			// An empty array still refreshes the view but also tells the user there is no data.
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
	 * Reads the activity's list directly, so any change to the list needs notifyDataSetChanged
	 * before it shows.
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
		 * Empties the shared list and refreshes in one step; every failure path uses it.
		 */
		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only their text and tag are reset, which keeps the tag
			// in step with the row's position.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.list_item_f_textitems, null);
			}
			TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);

			F_CapitalBean bean = list.get(position);
			tv1.setText(bean.NAME);
			convertView.setTag(bean);
			return convertView;
		}

	}
}
