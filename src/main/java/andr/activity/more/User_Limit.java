/*
 * Shows one account's function permissions as a checkable list and sends the edited flags back to
 * the server. onCreate reads the account, builds the adapter and views, then calls
 * requestUserLimit, whose callback replaces the shared list field with the parsed server rows. The
 * adapter reads that field on every call, so edits made in rows or by the check-all box go
 * straight into the beans. The confirm menu item runs commitUserLimit, which serializes the list
 * through the adapter. For an admin account the row boxes are shown checked and disabled, and
 * commit only shows a success toast and closes without a request.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.AccountBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_Limit extends BaseActivity{
	
	/**
	 * The account being edited, read in onCreate; its USERID keys both the load request and the
	 * commit request.
	 */
	AccountBean account;
	
	/**
	 * Shared by the activity and MyAdapter; requestUserLimit replaces this reference, and the
	 * adapter still sees the new rows because it reads the field on every call rather than keeping
	 * its own copy.
	 */
	List<LimitBean> list = new ArrayList<LimitBean>();
	Menu menu;
	MyAdapter ada;//适配器
	ListView listView;
	boolean isAdmin = false;//是否管理员
	
	/**
	 * One permission row as parsed by Gson from the server's List array, so the field names must
	 * match the JSON keys; ISPURVIEW is the flag the checkboxes edit.
	 */
	class LimitBean{
		String FUNID, MODULENAME;
		boolean ISPURVIEW;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_user_limit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示左上角返回键
		
		this.account = (AccountBean) getSerializable("AccountBean");
		// Copied once here; initView, both listeners, the adapter and commitUserLimit all branch
		// on this copy.
		isAdmin = account.ISADMIN;
		ada = new MyAdapter();
		initView();
		
		// Called last so the adapter and list view already exist when the callback notifies them.
		requestUserLimit();
	}
	
	public void initView(){
		((TextView)findViewById(R.id.tv1)).setText(account.USERCODE);
		((TextView)findViewById(R.id.tv2)).setText(account.USERNAME);
		if(isAdmin){
			((TextView)findViewById(R.id.tv3)).setText("管理员");
			((TextView)findViewById(R.id.tv3)).setTextColor(getResources().getColor(R.color.pink3));
		} else {
			((TextView)findViewById(R.id.tv3)).setText("普通账户");
			((TextView)findViewById(R.id.tv3)).setTextColor(getResources().getColor(R.color.green2));
		}
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// For a non-admin, toggling the row's checkbox fires the change listener set in
				// getView, which updates that row's bean.
				if(!isAdmin){
					CheckBox check = (CheckBox) v.findViewById(R.id.check);
					check.toggle();//切换状态改变事件
				}
			}
		});
		listView.setAdapter(ada);
		
		CheckBox checkAll = (CheckBox)findViewById(R.id.checkAll);
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// For a non-admin, checking or unchecking this box sets every loaded bean's flag,
				// and the redraw then shows it in every row.
				if(!isAdmin){
					for (LimitBean lBean : list) {
						lBean.ISPURVIEW = isChecked;
					}
					ada.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	void requestUserLimit(){
		showProgress();
		app.mAsyncHttpServer.getUserLimit(app.loginBean.CompanyID, account.USERID, new AsyncHandler(User_Limit.this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				// A server-reported failure closes the screen, since there is nothing to edit
				// without the permission rows.
				if(!isSuccess){
					showToast(message);
					finish();
				}else{
					try {
						JSONObject jo = new JSONObject(content);
						Type type = new TypeToken<List<LimitBean>>(){}.getType();
						list.clear();
						// The List value is read as a JSON string and parsed into beans, e.g.
						// [{"FUNID":"A","MODULENAME":"M","ISPURVIEW":true}] gives one row with its
						// box checked.
						list = new Gson().fromJson(jo.getString("List"), type);
						// An empty result also closes the screen after the toast.
						if(list.size()==0){
							showToast("没有数据！");
							finish();
						}else{
							ada.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("请求失败,请重试!");
						finish();
					}
				}
			}
			
			@Override
			public void onFailure(HttpBean httpBean) {
				hideProgress();
				showToast("请求失败,请重试!");
				finish();
			}
		});
	}
	
	void commitUserLimit(){
		// Admins are shown with every permission, so nothing is sent.
		if(isAdmin){
			showToast("设置成功！");
			finish();
			return;
		}
		// Built from the current beans, so it carries every change made through the rows or the
		// check-all box.
		String limitJsonStr = ada.getJsonLimit();
		showProgress();
		app.mAsyncHttpServer.commitUserLimit(app.loginBean.CompanyID, account.USERID, limitJsonStr, new AsyncHandler(User_Limit.this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				// On a rejected or failed commit the screen stays open so the user can press
				// confirm again.
				if(!isSuccess){
					showToast(message);
				}else{
					showToast("设置成功！");
					finish();
				}
			}
			
			@Override
			public void onFailure(HttpBean httpBean) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		menu.add(Menu.NONE, R.id.menu_2, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_2:
			commitUserLimit();
			break;
		case android.R.id.home://点击左上角，相当于返回键
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//----------------------------------------------------------------------------------------------//
	//  适配器
	//----------------------------------------------------------------------------------------------//
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public LimitBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addItem(LimitBean data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<LimitBean> ls) {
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

		public void setData(List<LimitBean> ls) {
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

		/**
		 * Produces one object per loaded row, checked or not; two rows give
		 * [{"FunID":"A","IsPurview":true},{"FunID":"B","IsPurview":false}]. If a put throws, the
		 * empty string is returned instead. The output keys differ in case from the parsed field
		 * names.
		 */
		public String getJsonLimit() {
			String List = "";
			try {
				JSONArray ja = new JSONArray();
				for (LimitBean item : list) {
					JSONObject jo = new JSONObject();
					jo.put("FunID", item.FUNID);
					jo.put("IsPurview", item.ISPURVIEW);
					ja.put(jo);
				}
				List = ja.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return List;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = null;
			// Inflates a new row on every call, so each row's listener is bound only to the bean
			// at this position.
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_m_user_limit, null);
			final LimitBean bean = list.get(position);
			TextView tv1 = (TextView) layout.findViewById(R.id.tv1);
			TextView tv2 = (TextView) layout.findViewById(R.id.tv2);
			CheckBox check = (CheckBox) layout.findViewById(R.id.check);
			
			tv1.setText(bean.FUNID);
			tv2.setText(bean.MODULENAME);
			
			if(isAdmin){//如果是管理员，默认都有权限，且不能编辑
				check.setChecked(true);
				check.setEnabled(false);
			}else{
				// setChecked runs before the listener is attached below, so restoring the bean's
				// state here does not write back into it.
				check.setChecked(bean.ISPURVIEW);
				check.setEnabled(true);
			}
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//状态改变事件
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Writes into the bean captured for this position; row clicks and direct taps
					// on the box both end here.
					bean.ISPURVIEW = isChecked;
				}
			});
			layout.setTag(bean);
			return layout;
		}
	}
}
