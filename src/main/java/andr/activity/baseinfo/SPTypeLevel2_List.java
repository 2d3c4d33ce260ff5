/*
 * Shows one product type passed in through the intent and lists its child types, which it fetches
 * from the server. In choose mode the add row is hidden, and tapping a child returns that child to
 * the caller as the result. Otherwise, tapping a child opens a dialog to rename or delete it, and
 * the action bar item opens the same dialog empty so a new child can be added. Every server call
 * shows a progress indicator until its callback runs. Changes to a child reload the list. Changes
 * to the parent either set isChange or finish with RESULT_OK, so the caller learns that something
 * changed.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.bean.B_SPTypeBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SPTypeLevel2_List extends BaseActivity implements View.OnClickListener {
	/**
	 * When true, the screen acts as a picker: the add row is hidden and item taps end the activity
	 * with a result instead of opening the edit dialog.
	 */
	boolean isChose=false;
	/**
	 * Set only after the parent's name is saved successfully; the back key then finishes with
	 * RESULT_OK instead of finishing without a result.
	 */
	boolean isChange=false;
	/**
	 * The parent type read from the intent; onCreate and every request dereference it, so the
	 * caller must always supply the "SPTypeBean" extra.
	 */
	B_SPTypeBean pTypeBean;
	/**
	 * Replaced with a new list on each successful load; the adapter reads this field on every
	 * call, so the replacement shows up after notifyDataSetChanged.
	 */
	List<B_SPTypeBean> list=new ArrayList<B_SPTypeBean>();
	MyAdapter ada =new MyAdapter();
	LinearLayout ll_add_level;
	EditText edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_sptype_level);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		pTypeBean=(B_SPTypeBean) getIntent().getSerializableExtra("SPTypeBean");
		isChose=getIntent().getBooleanExtra("isChose",false);
		if(isChose){
			getSupportActionBar().setTitle("选择商品类型");
		}
		
		ll_add_level= (LinearLayout) findViewById(R.id.ll_add_level);
		if(isChose){
			ll_add_level.setVisibility(View.GONE);
		}
		TextView tv_add_level=(TextView) findViewById(R.id.tv_add_level);
		tv_add_level.setText("新增子分类");

		Button btn1=(Button) findViewById(R.id.btn_1);
		// Saving the parent's name stays disabled until the text watcher below sees an edit.
		btn1.setEnabled(false);
		Button btn2=(Button) findViewById(R.id.btn_2);
		btn2.setText("删除");
		
		edt=(EditText) findViewById(R.id.edt);
		edt.setHint("请输入商品类型");
		// The name is filled in before the watcher is attached, so the initial text does not
		// enable the save button.
		edt.setText(pTypeBean.NAME);
		// Saving the parent type's name becomes possible once it was edited
		edt.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				Button btn1=(Button) findViewById(R.id.btn_1);
				btn1.setEnabled(true);				
			}
		});
		
		
		((ListView) findViewById(R.id.listView)).setAdapter(ada);
		((ListView) findViewById(R.id.listView))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						if(isChose){
							Intent data=new Intent();
							// The tag is the bean that getView attached to this row, so it is the
							// tapped child itself.
							data.putExtra("SPTypeBean", (B_SPTypeBean)view.getTag());
							setResult(RESULT_OK, data);
							finish();
						}else{
							showTypeDialog((B_SPTypeBean) view.getTag());
						}

					}

				});
		// Loads the children of pTypeBean right away; until the load completes the list is empty.
		requestSPTypeList();
		
	}	

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_0, 0, "新增").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_0) {			
			showTypeDialog(null);				
		}else if(id == android.R.id.home){
			if(isChange){
				setResult(RESULT_OK);
			}
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_level:
			showTypeDialog(null);				
			break;
		case R.id.btn_1:
			String TypeName = edt.getText().toString();			
			// Saves the parent's new name with "0" as the parent id; isLevel1 is true, so success
			// only marks isChange and does not reload the children.
			requestUpdateSPType("0",pTypeBean.ID, TypeName, pTypeBean.REMARK,true);
			break;
		case R.id.btn_2:
			showSureDialog(new BaseInterface.DialogCallBack() {
				public void callBack() {
					// isLevel1 is true here, so a successful delete finishes this screen with
					// RESULT_OK, because its parent no longer exists.
					requestdeleteSPType(pTypeBean.ID,true);
				}
			}, "", "是否删除该商品类型？");
		}
	}
	class MDialog extends Dialog implements View.OnClickListener {
		int matchMode;
		B_SPTypeBean bean;

		public MDialog(Context context, int theme, B_SPTypeBean bean) {
			super(context, R.style.MyDialog);
			this.bean = bean;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_dialog_addsptype);
			findViewById(R.id.btn2).setOnClickListener(this);
		}

		private void setView(B_SPTypeBean bean) {
		}

		public void onClick(View v) {
			switch (v.getId()) {
			}
			dismiss();
		}
	}

	/**
	 * Draws one row per child, showing only its name, and stores the child bean as the row's tag
	 * for the click handler.
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// Uses the row position as the id; rows carry no separate stable id.
			return position;
		}
		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is available; recycled views are refilled
			// below.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.list_item_b_sptype, null);
			}
			TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
			TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
			B_SPTypeBean bean = list.get(position);
			tv1.setText(bean.NAME);
			convertView.setTag(bean);
			return convertView;
		}
	}

	void requestSPTypeList() {
		showProgress();
		// Requests the children of pTypeBean within the logged-in company; on any failure the list
		// is emptied, so no stale children remain.
		app.mAsyncHttpServer.getSPTypeList(app.loginBean.CompanyID,pTypeBean.ID,
				new AsyncHandler(this) {

					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							responseSPTypeList(content);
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

	void responseSPTypeList(String content) {
		// Also called after the callback has already hidden the progress; calling it twice has no
		// extra effect here.
		hideProgress();
		try {
			JSONObject jo = new JSONObject(content);
			// Gson needs the generic list type captured through a TypeToken to build B_SPTypeBean
			// elements rather than maps.
			Type type = new TypeToken<List<B_SPTypeBean>>() {
			}.getType();
			list.clear();
			// The array under the "list" key of the response replaces the whole list; only
			// JSONException is caught here.
			list = new Gson().fromJson(jo.getString("list"), type);
			ada.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by parent and child saves. isLevel1 picks the follow-up on success: true marks
	 * isChange, false reloads the children. An empty name is rejected before any request is sent.
	 */
	void requestUpdateSPType(String Pid,String Id, String Name, String Remark,final boolean isLevel1) {
		if(Name.equals("")){
			showToast("商品类型名不能为空！");
			return;
		}
		showProgress();
		app.mAsyncHttpServer.updateSPType(app.loginBean.CompanyID, Pid,Id, Name,
				Remark, app.loginBean.UserID, new AsyncHandler(this) {

					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							showToast("操作成功！");
							if(isLevel1){
								isChange=true;
							}else{
								requestSPTypeList();
							}
						} else {
							showToast(message);
						}
					}

					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	/**
	 * Deletes the type with TypeID. For the parent (isLevel1 true), success finishes with
	 * RESULT_OK; for a child, success reloads the list.
	 */
	void requestdeleteSPType(String TypeID,final boolean isLevel1) {
		showProgress();
		app.mAsyncHttpServer.deleteSPType(app.loginBean.CompanyID, TypeID,
				new AsyncHandler(this) {

					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							showToast("删除成功！");
							if(isLevel1){
								setResult(RESULT_OK);
								finish();
							}else{
								requestSPTypeList();
							}
						} else {
							showToast(message);
						}
					}

					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}
	/**
	 * Back finishes the screen in both branches; the result is RESULT_OK only when the parent was
	 * renamed during this visit.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			if(isChange){
				setResult(RESULT_OK);
				finish();
			}else{
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Passing null adds a new child: the Id sent is "" and so is the Remark. Passing a bean edits
	 * that child and keeps its Remark.
	 */
	public void showTypeDialog(final B_SPTypeBean bean) {
		final EditText edt=new EditText(this);
		edt.setHint("请输入商品类型");
		if(bean!=null){
			edt.setText(bean.NAME);
		}
		// "保存" sits on the negative button and saves. The positive button reads "返回" when adding
		// and does nothing beyond closing. When editing it reads "删除" and asks for confirmation
		// before deleting.
		AlertDialog dialog = new AlertDialog.Builder(SPTypeLevel2_List.this)
				.setIcon(R.drawable.icon_tishi)
				.setTitle(bean==null?"新增商品类型":"编辑商品类型")
				.setView(edt)
				.setNegativeButton("保存",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String Id=bean==null?"":bean.ID;
								String Name=edt.getText().toString();
								String Remark=bean==null?"":bean.REMARK;
								// pTypeBean.ID is passed as the parent id, so the new or edited
								// type stays under this parent. isLevel1 is false, so success
								// reloads the list.
								requestUpdateSPType(pTypeBean.ID,Id, Name, Remark,false);
							}
						}).setPositiveButton(bean==null?"返回":"删除", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if(bean!=null){
									showSureDialog(new BaseInterface.DialogCallBack() {
										public void callBack() {
											requestdeleteSPType(bean.ID,false);
										}
									}, "", "是否删除该商品类型？");
								}								
							}
						}).create();
		dialog.show();
	}
}
