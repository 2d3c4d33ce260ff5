/*
 * Lets the set of shops a user manages be chosen from all company shops and sent to the server.
 * onCreate reads the account, builds the views and calls requestShopList, which loads the shops
 * into the shared list field. For a non-admin that callback then calls requestUserShopList, which
 * marks the already assigned shops by matching SHOPID. The two requests must run in that order,
 * since the marking needs the full list in place. Row taps and the check-all box set each bean's
 * check flag, and the confirm menu item runs commitUserShopLimit, which sends only the checked
 * shop IDs. Admins see every box checked and disabled, and their commit sends nothing.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.AccountBean;
import andr.bean.B_ShopBean;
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

/**
 * 用户负责门店管理设置
 */
public class User_ShopLimit extends BaseActivity{

	AccountBean account;

	/**
	 * Holds all shops from requestShopList; the adapter reads this field on every call, so the
	 * reassignment in that callback is picked up by notifyDataSetChanged.
	 */
	List<B_ShopBean> list = new ArrayList<B_ShopBean>();
	Menu menu;
	MyAdapter ada;//适配器
	ListView listView;
	boolean isAdmin = false;//是否管理员
	/**
	 * Filter text and page number passed to getShopList; neither is changed in this class, so a
	 * single request for page 1 with an empty filter is made.
	 */
	String Filterstr = "";//门店筛选条件
	int PN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_user_shop_limit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示左上角返回键

		this.account = (AccountBean) getSerializable("AccountBean");
		isAdmin = account.ISADMIN;
		ada = new MyAdapter();
		initView();

		requestShopList();
	}

	public void initView(){
		((TextView)findViewById(R.id.tv1)).setText(account.USERCODE);
		((TextView)findViewById(R.id.tv2)).setText(account.USERNAME);
		// Reads account.ISADMIN directly, which equals the isAdmin copy set just before initView
		// runs.
		if(account.ISADMIN){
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
				// Toggling the row's checkbox fires the listener from getView, which writes that
				// shop's check flag.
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
				// For a non-admin, sets every loaded shop's check flag to the box's state and
				// redraws the list.
				if(!isAdmin){
					for (B_ShopBean bean : list) {
						bean.check = isChecked;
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

	/**
	 * 用户负责门店列表
	 */
	void requestUserShopList(){
		showProgress();
		// Runs only from requestShopList's callback for a non-admin, after list has been filled.
		app.mAsyncHttpServer.getUserShopList(app.loginBean.CompanyID, account.USERID, new AsyncHandler(User_ShopLimit.this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(!isSuccess){
					showToast(message);
					finish();
				}else{
					try {
						List<B_ShopBean> uStockList = new ArrayList<B_ShopBean>();
						JSONObject jo = new JSONObject(content);
						Type type = new TypeToken<List<B_ShopBean>>(){}.getType();
						// Assigned shops are matched to the full list by SHOPID; a shop missing
						// from list is ignored, and matches only set check to true. With list
						// [S1,S2,S3] and uList [S2], only S2 ends up checked.
						List<B_ShopBean> uList = new Gson().fromJson(jo.getString("List"), type);
						for (B_ShopBean uShop : uList) {
							for (B_ShopBean shop : list) {
								if(shop.SHOPID.equals(uShop.SHOPID)){
									shop.check = true;
								}
							}
						}
						ada.notifyDataSetChanged();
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

	/**
	 * 所有门店列表
	 */
	void requestShopList(){
		showProgress();
		app.mAsyncHttpServer.getShopList(app.loginBean.UserID, app.loginBean.CompanyID, Filterstr, PN, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(!isSuccess){
					showToast(message);
					finish();
				}else{
					try {
						// Shops sit under PageData.DataArr in this response, unlike the
						// assigned-shop response, which uses a top-level List.
						JSONObject jo = new JSONObject(content).getJSONObject("PageData");
						Type type = new TypeToken<List<B_ShopBean>>(){}.getType();
						list.clear();
						list = new Gson().fromJson(jo.getString("DataArr"), type);

						// An empty company shop list closes the screen after the toast.
						if(list.size()==0){
							showToast("没有数据！");
							finish();
						}else{
							// Admins skip the second request because getView forces every box on
							// for them.
							if(isAdmin){//如果是管理员，默认都有权限，且不能编辑
								ada.notifyDataSetChanged();
							}else{
								// The second request shows its own progress, as hideProgress was
								// already called above.
								requestUserShopList();
							}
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

	/**
	 * 提交
	 */
	void commitUserShopLimit(){
		// Admins are shown as managing every shop, so no request is sent.
		if(isAdmin){
			showToast("设置成功！");
			finish();
			return;
		}
		// Only checked shops are included, so unchecking every box sends an empty array.
		String limitListJsonStr = ada.getJsonLimit();
		showProgress();
		app.mAsyncHttpServer.commitUserShopLimit(app.loginBean.CompanyID, account.USERID, limitListJsonStr, new AsyncHandler(User_ShopLimit.this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				// A rejection or network failure keeps the screen open so confirm can be pressed
				// again.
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
				commitUserShopLimit();
				break;
			case android.R.id.home://点击左上角，相当于返回键
				finish();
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
		public B_ShopBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addItem(B_ShopBean data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<B_ShopBean> ls) {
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

		public void setData(List<B_ShopBean> ls) {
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
		 * Adds one {"ShopID":...} entry per checked bean only; with S1 and S3 checked it yields
		 * [{"ShopID":"S1"},{"ShopID":"S3"}]. If a put throws, the empty string is returned.
		 */
		public String getJsonLimit() {
			String List = "";
			try {
				JSONArray ja = new JSONArray();
				for (B_ShopBean item : list) {
					if(item.check){//选中的门店
						JSONObject jo = new JSONObject();
						jo.put("ShopID", item.SHOPID);
						ja.put(jo);
					}
				}
				List = ja.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return List;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = null;
			// Uses the same row layout as the permission screen; tv1 and tv2 show the shop code
			// and name.
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_m_user_limit, null);
			final B_ShopBean bean = list.get(position);
			TextView tv1 = (TextView) layout.findViewById(R.id.tv1);
			TextView tv2 = (TextView) layout.findViewById(R.id.tv2);
			CheckBox check = (CheckBox) layout.findViewById(R.id.check);

			tv1.setText(bean.SHOPCODE);
			tv2.setText(bean.SHOPNAME);

			if(isAdmin){//如果是管理员，默认都有权限，且不能编辑
				check.setChecked(true);
				check.setEnabled(false);
			}else{
				// For non-admins the box mirrors check, and since setChecked runs before the
				// listener is attached, it does not write back into the bean.
				check.setChecked(bean.check);
			}
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//状态改变事件
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each row's box writes only to the bean captured for its position.
					bean.check = isChecked;
				}
			});
			layout.setTag(bean);
			return layout;
		}
	}
}
