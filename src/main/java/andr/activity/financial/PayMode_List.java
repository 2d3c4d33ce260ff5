/*
 * Lists the payment-mode names the server returns for the InterfaceCode extra, and hands a tapped
 * name back to the caller as the "paymode" result extra. The list field is shared by the adapter,
 * the load response and the add dialog, and every change to it is followed by
 * notifyDataSetChanged. Names entered in the dialog go only into this in-memory list.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayMode_List extends BaseActivity implements View.OnClickListener{
	List<String> list = new ArrayList<String>();
	MyAdapter ada = new MyAdapter();
	/**
	 * Maps interface codes to the action bar and dialog titles. An unknown code keeps the default
	 * title and makes the dialog use 新增付款方式.
	 */
	private Map<String, String> mTitle;//标题
	String InterfaceCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		findViewById(R.id.ll_SearchBar).setVisibility(View.GONE);
		
		InterfaceCode = getIntent().getStringExtra("InterfaceCode");
		mTitle = new HashMap<String, String>();
		mTitle.put("2050404","付款方式");
		mTitle.put("2050504","收款方式");
		mTitle.put("2050704","付款方式");
		mTitle.put("2050804","付款方式");
		mTitle.put("2051004","回款方式");
		mTitle.put("2051104","扣款方式");
		if(mTitle.containsKey(InterfaceCode))
			getSupportActionBar().setTitle(mTitle.get(InterfaceCode));

		((ListView) findViewById(R.id.listView)).setAdapter(ada);
		((ListView) findViewById(R.id.listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent data = new Intent();
				// The adapter's getItem returns null, so the name is read from the tag that
				// getView sets on each row.
				data.putExtra("paymode", (String)view.getTag());
				// RESULT_OK followed by finish returns the chosen name to the caller's
				// onActivityResult.
				setResult(RESULT_OK, data);
				finish();
			}
		});
		requestList();
	}
	
	// ----------------菜单设置-------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// menu_1 is the only added item, and selecting it opens the add dialog.
		menu.add(0, R.id.menu_1, 0, "新增").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_1:
			showAddDialog();
			break;
			
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	// ----------------菜单设置-------------------------
	
	@Override
	public void onClick(View v) {
	}
	
	/**显示添加付款方式对话框
	 */
	public void showAddDialog(){
		final EditText et = new EditText(this);
		et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(mTitle.containsKey(InterfaceCode))
			builder.setTitle("新增"+mTitle.get(InterfaceCode));
		else
			builder.setTitle("新增付款方式");
		builder.setIcon(R.drawable.icon_tishi).setView(et)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String paymode = et.getText().toString();
				// Only an exactly empty string is rejected, so names made only of spaces and
				// duplicate names are accepted.
				if (paymode.equals("")) {
					showToast("类型不能为空！");
				} else {
					list.add(paymode);
					ada.notifyDataSetChanged();
				}
			}
		}).setNegativeButton("返回", null).create().show();
	}
	
	class MyAdapter extends BaseAdapter{
		public int getCount() { return list.size(); }
		public Object getItem(int position) { return null; }
		public long getItemId(int position) { return position; }
		public void clear(){
			list.clear();
			notifyDataSetChanged();
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so the text and the tag are rewritten on every call.
			if(convertView==null) 
				convertView = View.inflate(getApplicationContext(), R.layout.list_item_f_textitems,null);
			
			TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
			
			String paymode = list.get(position);
			tv1.setText(paymode);
			convertView.setTag(paymode);
			
			return convertView;
		}
	}
	/**
	 * 获取付款方式集合
	 */
	void requestList(){
		// The progress indicator is hidden in both callbacks. A server-reported failure and a
		// network failure both empty the list and show a toast.
		showProgress();
		app.mAsyncHttpServer.getPaymodeList(app.loginBean.CompanyID,InterfaceCode, new AsyncHandler(PayMode_List.this) {
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					responseList(content);
				} else {
					showToast(message); 
					ada.clear();
				}
			}
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!"); 
				ada.clear();
			}
		});
	}
	void responseList(String content){
		try{
			// Old entries are dropped before parsing, so a reload never duplicates names.
			list.clear();
			// Expects a JSON object whose "list" array holds objects that each have a PAYMODE
			// string. A parse error is printed, the list is emptied and a toast is shown.
			JSONArray ja = new JSONObject(content).getJSONArray("list");
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				String paymode = jo.getString("PAYMODE");
				list.add(paymode);
			}
			// An empty array leaves an empty list and shows the 没有数据！ toast.
			if(list.size()==0) showToast("没有数据！");
			ada.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
			showToast("请求失败,请重试!");
			ada.clear();
		}
	}
}
