/*
 * Shows a paged list of the company's user accounts, filtered to active or stopped ones, and lets
 * one row be selected to open the edit, permission, shop-permission or password screens.
 * requestUserList asks for page PN with the isStop filter, and responseUserList parses PageData.
 * On page 1 it builds a new adapter, on later pages it appends, and then it records CPN. The
 * footer's load-more asks for CPN+1, so a page that failed is asked for again rather than skipped.
 * CheckedPosition is the one shared selection, read by the adapter's check boxes and by
 * setHandleButton. refresh() resets it and the page counters whenever the filter changes or an
 * edit or add returns OK.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.AccountBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;

import android.content.Intent;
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

import org.json.JSONObject;

//用户管理
public class UsersManage extends BaseActivity {

	/**
	 * PN is the page being requested; it can run ahead of CPN until the response is parsed.
	 */
	int PN=1;	//当前页数
	/**
	 * Example: after pages 1 and 2 load, CPN is 2 and load-more asks for 3; if page 3 fails, CPN
	 * stays 2 and the next load-more asks for 3 again.
	 */
	int CPN=1;	//请求成功后的页数
	ListView  listView;
	MyAdapter  ada;
	ListFootLoadMore lflm;
	TextView btn1,btn2,btn3,btn4;
	CheckBox cb_IsStop;
	boolean isStop=false;
	Menu menu;
	/**
	 * Index into ada's list; -1 means no row is selected, and only one row can be selected at a
	 * time.
	 */
	int CheckedPosition=-1;	//保存 当前选择的 数据项
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_user_manage);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		initView();
		requestUserList();
	}
	public void initView()
	{
		btn1=(TextView) findViewById(R.id.btn1);
		btn1.setOnClickListener(this);
		btn2=(TextView) findViewById(R.id.btn2);
		btn2.setOnClickListener(this);
		btn3=(TextView) findViewById(R.id.btn3);
		btn3.setOnClickListener(this);
		btn4=(TextView) findViewById(R.id.btn4);
		btn4.setOnClickListener(this);
		
		listView=(ListView) findViewById(R.id.listView);
		//添加 点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The tag is the row's AccountBean, set in getView.
				AccountBean bean=(AccountBean)view.getTag();
				// Tapping the selected row again clears the selection, and tapping another row
				// moves it; the redraw then leaves at most one box checked.
				if(CheckedPosition==position)
					CheckedPosition=-1; //取消选择
				else
					CheckedPosition=position;
				ada.notifyDataSetChanged();
				// The bean is passed even on deselect, but setHandleButton tests CheckedPosition
				// first, so a deselect disables every button.
				setHandleButton(bean);    //设置 底部按钮状态
			}
		});
		//添加列表 底部控件
		lflm =new ListFootLoadMore(this,listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// The next page is counted from the last page that loaded, not from PN, so a
				// failed request is retried.
				PN=CPN+1;
				requestUserList();
			}
		});
		
		cb_IsStop=(CheckBox) findViewById(R.id.cb_IsStop);
		cb_IsStop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isStop=isChecked;
				// Switching between active and stopped accounts replaces the whole list, so the
				// list reloads from page 1 with the selection cleared.
				cb_IsStop.setText(isChecked?"停用账户":"有效账户");
				refresh();
			}
		});
		
		
		// Nothing is selected yet, so all four buttons start disabled.
		setHandleButton(null); //设置 底部按钮状态
		
	}

	@Override
	public void onClick(View v) {
		AccountBean account;
		switch (v.getId()) {
		case R.id.btn1: //账户管理
			// btn2 to btn4 read the selection without this test; setHandleButton keeps them
			// disabled whenever CheckedPosition is -1.
			if(CheckedPosition!=-1){
				account=ada.getItem(CheckedPosition);
				Intent intent=new Intent(this, User_Edit.class);
				intent.putExtra("AccountBean", account);
				intent.putExtra("isStop", isStop);
				// Request code 12346 is shared with the add screen, and onActivityResult reloads
				// the list when either returns RESULT_OK.
				startActivityForResult(intent,12346);
			}
			break;
		case R.id.btn2: //权限分配
			account=ada.getItem(CheckedPosition);
			Intent intent=new Intent(this, User_Limit.class);
			intent.putExtra("AccountBean", account);
			// Started without a result, so the list is not reloaded when this screen returns.
			startActivity(intent);
			break;
			
		case R.id.btn3: //分店权限分配
			account=ada.getItem(CheckedPosition);
			Intent intent3=new Intent(this, User_ShopLimit.class);
			intent3.putExtra("AccountBean", account);
			startActivity(intent3);
			break;
		case R.id.btn4: //密码修改
			account=ada.getItem(CheckedPosition);
			Intent intent2=new Intent(this, User_UpPwd.class);
			intent2.putExtra("AccountBean", account);
			intent2.putExtra("isStop", isStop);
			startActivity(intent2);
			break;
		}
	}
    
	//请求用户列表
	void requestUserList()
	{
		showProgress();
		final int page=PN;
		final boolean stop=isStop;
		app.mAsyncHttpServer.getUserList(app.loginBean.CompanyID,isStop,PN, new AsyncHandler(this){
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				if(page!=PN || stop!=isStop) return;
				hideProgress();
				if(isSuccess)
					responseUserList(content);
				else
				{
					showToast(message);
					// A failed first page empties rows left from an earlier filter, while a failed
					// later page keeps the rows already loaded.
					if(PN==1 && ada!=null) ada.clearData();
					lflm.dateFailure(PN);	
				}
			}
			@Override
			public void onFailure(HttpBean b) {
				if(page!=PN || stop!=isStop) return;
				hideProgress();
				showToast("请求失败,请重试!");
				if(PN==1 && ada!=null) ada.clearData();
				lflm.dateFailure(PN);
			}
		});
	}

	//刷新列表
	void refresh()
	{
		// Both counters go back to 1 so that responseUserList takes the page-1 branch and rebuilds
		// the adapter.
		PN=1;
		CPN=1;
		CheckedPosition=-1;
		setHandleButton(null);
		requestUserList();
	}
	
	//处理 用户列表 请求返回结果
	void responseUserList(String content)
	{
		try {
			JSONObject jo=new JSONObject(content).getJSONObject("PageData");
			// The footer is given the whole PageData object before the rows are parsed.
			lflm.setFooterView(jo);
			

			List<AccountBean> list =new ArrayList<AccountBean>();
			Type type = new TypeToken<List<AccountBean>>(){}.getType();
			// The TypeToken keeps the List<AccountBean> element type that erasure would lose, so
			// Gson builds AccountBean objects from the DataArr array.
			list= new Gson().fromJson(jo.getString("DataArr"),type);

			// Page 1 swaps in a new adapter, which drops all old rows; later pages append to the
			// existing one.
			if(PN<=1)
			{
				ada=new MyAdapter(list);
				listView.setAdapter(ada);
				if(list.size()==0)
					showToast("没有数据！");
			}
			else
				ada.addDatas(list);
			// Reached only when parsing succeeds; any exception skips it, so CPN still names the
			// last good page.
			CPN=PN; /*更新 已成功加载数据的页数*/
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			if(PN==1 && ada!=null) ada.clearData();
			lflm.dateFailure(PN);
		}
	}
	
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu=menu;
        menu.add(0,  R.id.menu_2, 0, "新增").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if(id == R.id.menu_2){
			Intent intent=new Intent(this, User_Add.class);
			startActivityForResult(intent,12346);
	    }
	    else if(id == android.R.id.home){ finish();  }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Answers both the edit and the add screen, since they share this request code.
		if(requestCode == 12346 && resultCode == RESULT_OK){
			refresh();
		}
    }

	/**
	 * Reads the outer CheckedPosition to draw each row's check box.
	 */
	class MyAdapter extends BaseAdapter 
	{
		public List<AccountBean> list ;
		public MyAdapter(List<AccountBean> list)
		{ 
			this.list=list;
		}
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}

		@Override
		public AccountBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		//添加单项数据
		public void addItem(AccountBean data)
		{
			if(data!=null){
				list.add(data);
				notifyDataSetChanged();
			}
		}
		//添加一组数据
		public void addDatas(List<AccountBean> ls)
		{
			if(ls!=null){
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		//删除单项数据
		public void removeItem(int position)
		{
			if(position!=-1){
				list.remove(position);
				notifyDataSetChanged();
			}
		}
		//设置数据源
		public void setData(List<AccountBean> ls)
		{
			if(ls!=null){
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		//清空数据源
		public void clearData()
		{
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Views are recycled, so every field and the check box state are reset on each call.
			if(view == null)
				view =(LinearLayout) getLayoutInflater().inflate(R.layout.list_item_m_user, null);	
			final AccountBean bean=list.get(position);
			TextView
			tv0 = (TextView) view.findViewById(R.id.tv0),
			tv1 = (TextView) view.findViewById(R.id.tv1),
			tv2 = (TextView) view.findViewById(R.id.tv2);
			CheckBox check= (CheckBox) view.findViewById(R.id.check);
			
			tv0.setText(bean.USERNAME);
			tv1.setText(bean.USERCODE);
			if(bean.ISADMIN){
				tv2.setText("管理员");
				tv2.setTextColor(getResources().getColor(R.color.pink3));
			}
			else{
				tv2.setText("普通账户");
				tv2.setTextColor(getResources().getColor(R.color.green2));
			}
			
			// The box shows the outer selection, not bean.check.
			check.setOnCheckedChangeListener(null);
			if(CheckedPosition==position)
				check.setChecked(true);
			else
				check.setChecked(false);
			
			// The listener is replaced on every bind, so the box writes to the bean now shown in
			// this row.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					bean.check=isChecked;
				}
			});
			view.setTag(bean);
			return view;
		}
	}

	//设置 底部按钮状态
	void setHandleButton(AccountBean bean)
	{
		// With no selection, all actions are off.
		if(CheckedPosition==-1){
			btn1.setEnabled(false);
			btn2.setEnabled(false);
			btn3.setEnabled(false);
			btn4.setEnabled(false);
		}
		else if(isStop){	//停用
			// For stopped accounts only editing is offered, and only when a bean was passed;
			// refresh passes null, so the button stays off until a row is tapped.
			if(bean==null)
				btn1.setEnabled(false);
			else
				btn1.setEnabled(true);
			btn2.setEnabled(false);
			btn3.setEnabled(false);
			btn4.setEnabled(false);
		}
		else{
			// For active accounts every action is offered once a row is selected.
			btn1.setEnabled(true);
			btn2.setEnabled(true);
			btn3.setEnabled(true);
			btn4.setEnabled(true);
		}
	}
	
	
}
