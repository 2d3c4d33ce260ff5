/*
 * Shows the product-type tree as a flat, indented list with swipe actions to edit or delete.
 * requestSPTypeList fetches the types, and responseSPTypeList turns them through parseMNodes into
 * MNodeBean rows ordered parent-first, with levels 0 to 2, which MyAdapter draws. Edits and
 * creates go to SPTypeEdit with request code 1, and the returned node is patched into the adapter
 * in place. Deletes remove the row after the server confirms. When started with "isChose", a tap
 * returns the chosen type as a B_SPTypeBean instead.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.B_SPTypeBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.widgets.tree.Node;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//树形结构
public class SPTypeLevel1_List extends BaseActivity implements View.OnClickListener{

	MyAdapter ada;
	
	View cover;
	SwipeMenuListView listView;
	/**
	 * Picker mode: row taps return a result and finish instead of doing nothing.
	 */
	boolean isChose = false;
	
	List<B_SPTypeBean> list = new ArrayList<B_SPTypeBean>();

	/**
	 * Parent id sent with the list request; it is never changed, so the whole tree is always
	 * fetched.
	 */
	String Pid = "-1";
	boolean isHideing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_sptype_level);
		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		isChose = getIntent().getBooleanExtra("isChose", false);
		
		if(isChose){
			getSupportActionBar().setTitle("选择商品类型");
		}

		listView = (SwipeMenuListView) findViewById(R.id.listView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(isChose){
					//获取品类bean
		        	B_SPTypeBean SPTypeBean = new B_SPTypeBean();
		        	// Rows are MNodeBean, so the ints are turned back into the string fields
		        	// B_SPTypeBean carries.
		        	MNodeBean node = (MNodeBean) parent.getAdapter().getItem(position);
		        	SPTypeBean.PID = node.pId+"";
		        	SPTypeBean.ID = node.id+"";
		        	SPTypeBean.NAME = node.name;
		        	Intent data = new Intent();
					data.putExtra("SPTypeBean", SPTypeBean);
					setResult(RESULT_OK, data);
					finish();
				}
			}
			
		});
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				
				SwipeMenuItem itemEdit = new SwipeMenuItem(
						getApplicationContext());

				itemEdit.setIcon(R.drawable.ic_tree_edit);
				itemEdit.setBackground(new ColorDrawable(Color.rgb(0xC9,
						0xC9, 0xCE)));
				itemEdit.setWidth((int) (90f * getResources()
						.getDisplayMetrics().density));

				menu.addMenuItem(itemEdit);

				SwipeMenuItem itemDelete = new SwipeMenuItem(
						getApplicationContext());

				itemDelete.setIcon(R.drawable.ic_tree_delete);
				itemDelete.setWidth((int) (90f * getResources()
						.getDisplayMetrics().density));
				itemDelete.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				menu.addMenuItem(itemDelete);
			}
		};

		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {

				// ada exists only after a list response, and swipe menus appear only on rows it
				// shows. Index 0 is the edit item and index 1 the delete item, in the order the
				// creator adds them.
				final MNodeBean node = (MNodeBean) listView.getAdapter().getItem(position);
				if (index == 0)
				{
					String pname = "根类型";
					if(node.pId != -1){
						// Looks up the parent row to label it in the editor. If the parent is not
						// in the list, the root text is kept.
						MNodeBean pnd = ada.getNodeByid(node.pId);
						if(pnd!=null){
							pname = pnd.name;
						}
					}
					
					Intent intent = new Intent(getApplicationContext(),SPTypeEdit.class);
					intent.putExtra("node", node);
					intent.putExtra("pname", pname);
					startActivityForResult(intent, 1);
				}
				else if (index == 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SPTypeLevel1_List.this);
					builder.setTitle("提示");
					builder.setMessage("是否删除该商品类型");
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// node is final so the dialog callback can use the id after the swipe
							// handler returns.
							requestdeleteSPType(node.id);
						}
					});
					builder.create().show();
				}
			}
		});
		
		
		initView();
		
		requestSPTypeList();
	}
	
	public void initView(){
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,R.id.menu_0,0,"新增").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_0) {
			Intent intent = new Intent(getApplicationContext(),SPTypeEdit.class);
			startActivityForResult(intent, 1);
		}else if(id == android.R.id.home){finish();}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 12346 reloads the whole list. 12348 passes the child's result on to this screen's
		// caller. Code 1 comes from SPTypeEdit and patches one row, reloading only if no list is shown yet.
		if(requestCode == 12346 && resultCode == RESULT_OK){
			
			//刷新界面
			requestSPTypeList();
		}else if(requestCode == 12348 && resultCode == RESULT_OK){
			setResult(RESULT_OK,data);
			finish();
		}else if(requestCode == 1 && resultCode == RESULT_OK){
			MNodeBean node = (MNodeBean) data.getSerializableExtra("node");
			
			//编辑成功后返回结果
			if(node != null){
				if(ada == null){
					requestSPTypeList();
				}else{
					ada.addOrEditNode(node);
				}
			}
		}
	}


	void requestSPTypeList(){
		showProgress();
		app.mAsyncHttpServer.getSPTypeList(app.loginBean.CompanyID, Pid, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					responseSPTypeList(content);
				}else{
					showToast(message);
				}
			}
			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}

	void responseSPTypeList(String content){
		// Hides the progress dialog a second time, after the callback already did. A malformed
		// body or a missing "list" key only prints the trace and leaves the current adapter in
		// place.
		hideProgress();
		
		try {
			JSONObject jo = new JSONObject(content);
			Type type = new TypeToken<List<B_SPTypeBean>>() {}.getType();
			
			list.clear();
			// The list is replaced, not refilled, so clear() only empties the old instance.
			list = new Gson().fromJson(jo.getString("list"), type);
			
			if(list.size() == 0){
				showToast("没有数据！");
			}
			
			//component data
			List<MNodeBean> sortDatas = parseMNodes(list);
			
			// A new adapter is built each time, so rows added through addOrEditNode are discarded
			// on reload.
			ada = new MyAdapter(sortDatas);
			
			listView.setAdapter(ada);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	//解析成树形结构
	List<MNodeBean> parseMNodes(List<B_SPTypeBean> list){
		List<MNodeBean> tmpList = new ArrayList<MNodeBean>();
		for(B_SPTypeBean spBean : list){
			int id,pid;
			try {
				// A row whose ID is not numeric is skipped. An unparsable PID leaves pid at -1,
				// which makes the row a root.
				id = Integer.parseInt(spBean.ID);
			} catch (Exception e) {
				continue;
			}
			pid = -1;
			try {
				pid = Integer.parseInt(spBean.PID);
			} catch (Exception e) {
				
			}
			MNodeBean node = new MNodeBean(id, pid, spBean.NAME, spBean.REMARK);
			tmpList.add(node);
		}
		
		//解析结构
		List<MNodeBean> sortDatas = new ArrayList<MNodeBean>();
		for(MNodeBean tmp : tmpList){
			if(tmp.pId == -1){
				sortDatas.add(tmp);
				tmp.level = 0;
			}
		}
		// Removing roots by identity leaves only children to place.
		tmpList.removeAll(sortDatas);
		//遍历所有
		for(MNodeBean tmp : tmpList){
			// Each child is inserted right after its parent, so siblings come out in reverse input
			// order. For example, roots [A, D] with children B1 and B2 of A give [A, B2, B1, D].
			for(int i=0;i<sortDatas.size();i++){
				MNodeBean node = sortDatas.get(i);
				
				// Only level-0 rows can take a child in this pass, because a level-1 node's id may
				// equal the pId looked for.
				if(node.level == 1){continue;}
				
				if(node.id == tmp.pId){
					tmp.level = 1;
					sortDatas.add(i+1,tmp);
					break;
				}
			}
		}
		// What remains are grandchildren and rows whose parent was never placed.
		tmpList.removeAll(sortDatas);
		
		for(MNodeBean tmp : tmpList){
			for(int i=0;i<sortDatas.size();i++){
				MNodeBean node = sortDatas.get(i);
				
				// Only level-1 rows can be parents here. A row whose parent is itself level 2 or
				// deeper, or missing, never matches and is left out of the result.
				if(node.level == 0 || node.level == 2){continue;}
				
				if(node.id == tmp.pId){
					tmp.level = 2;
					sortDatas.add(i+1,tmp);
					break;
				}
			}
		}
		
		return sortDatas;
	}
	
	void requestUpdateSPType(String name,int Pid,int id){
		if(name.equals("")){
			showToast("商品类型名不能为空！");
			return;
		}
		String s = "";
		if(id != -1)s = ""+id;
		// Remark is always sent empty and Pid is sent as its decimal text even when -1. On success
		// the whole list is reloaded rather than patched.
		String Remark = "";
		
		showProgress();
		app.mAsyncHttpServer.updateSPType(app.loginBean.CompanyID/*公司id*/
				,""+Pid,/*品类上级id*/
				s/*品类id*/,
				name/*品类名称*/,
				Remark/*品类说明*/,
				app.loginBean.UserID/*用户id*/
						, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,	boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							showToast("操作成功！");
							requestSPTypeList();
						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}
	
	void requestdeleteSPType(final int typeid){
		
		showProgress();
		app.mAsyncHttpServer.deleteSPType(app.loginBean.CompanyID,""+typeid, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,	boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							showToast("删除成功！");
							//删除数据
							
							MNodeBean node = new MNodeBean(typeid, -1, "", "");
							ada.deleteNode(node);
						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}
	
	void showCreateNodeDialog(final int pid){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("创建");
		final EditText edit = new EditText(this);
		edit.setHint("商品类型");
		builder.setView(edit);
		// The negative button carries the create action, and the positive one only closes the
		// dialog. Creating always sends id -1.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = edit.getText().toString();
				
				if(name.length() == 0 ){
					showToast("类型不能为空!");
					return;
				}

				requestUpdateSPType(name,pid,-1);
			}
		});
		builder.setPositiveButton("取消", null);
		builder.create().show();
	}
	
	void showEditNodeDialog(final Node node){
		final View view = getLayoutInflater().inflate(R.layout.dialog_edit_spfile, null);
		
		final EditText edt = (EditText) view.findViewById(R.id.edt_name);
		edt.setText(node.name);
		final Button btn1 = (Button) view.findViewById(R.id.btn_1);
		final Button btn2 = (Button) view.findViewById(R.id.btn_2);
		final Button btn3 = (Button) view.findViewById(R.id.btn_3);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("编辑");
		builder.setView(view);
		
		final AlertDialog dialog = builder.create();
		
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Delete runs at once, with no confirm dialog, unlike the swipe action.
				requestdeleteSPType(node.id);
				dialog.dismiss();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = edt.getText().toString();
				if(str.length() == 0){
					showToast("商品类型不能为空");
				}else{
					requestUpdateSPType(str,node.pId,node.id);
					dialog.dismiss();
				}
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	
	
	/**
	 * Holds the ordered rows. The position in datas gives the display order, and MNodeBean.level
	 * gives the indent, so edits must keep a child directly below its parent.
	 */
	class MyAdapter extends BaseAdapter{

		List<MNodeBean> datas;

		public MyAdapter(List<MNodeBean> datas) {
			this.datas = datas;
		}
		
		private int mDragIndex = -1;
		
		/**
		 * Any old row with the same id is removed first, and the node is then reinserted right
		 * below its parent with level = parent level + 1. If no row has id pId, the node is not
		 * added back. A new root goes to the end; an edited type keeps its place while its parent is unchanged. Children of an edited node keep their old position
		 * and level.
		 */
		public void addOrEditNode(MNodeBean node){
			int oldIndex = -1;
			for(MNodeBean nd : datas){
				if(nd.id == node.id){
					// Safe in the loop only because break follows at once, before the iterator
					// moves on.
					oldIndex = nd.pId == node.pId ? datas.indexOf(nd) : -1;
					datas.remove(nd);
					break;
				}
			}
			
			if(node.pId != -1){
				for(int i=0;i<datas.size();i++){
					MNodeBean nd = datas.get(i);
					if(nd.id == node.pId){
						node.level = nd.level+1;
						datas.add(oldIndex >= 0 ? oldIndex : i+1, node);
						notifyDataSetChanged();
						break;
					}
				}
			}else{
				//上级类型为根类型,新建根类型
				node.level = 0;
				datas.add(oldIndex >= 0 ? oldIndex : datas.size(), node);
				notifyDataSetChanged();
			}
		}
		
		public void deleteNode(MNodeBean node){
			// Removes only the first row with a matching id.
			for(MNodeBean nd : datas){
				if(nd.id == node.id){
					datas.remove(nd);
					notifyDataSetChanged();
					break;
				}
			}
		}
		
		public MNodeBean getNodeByid(int id){
			
			for(MNodeBean nd : datas){
				if(nd.id == id){
					return nd;
				}
			}
			
			return null;
		}
		
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				convertView = View.inflate(getApplicationContext(), R.layout.layout_item_tree_goodtype, null);
				
			}
			
			
			final MNodeBean node = datas.get(position);
			
			Log.e("info", String.format("level:%d | id:%d | pid:%d | name:%s", node.level,node.id,node.pId,node.name));
			
			
			final int id = node.id;
			
			// 按层级缩进
			float value = getResources().getDisplayMetrics().density;
			// For example, level 1 at density 2 gives (1*30+16)*2 = 92 px of left padding, and
			// level 0 gives 32.
			final int index = (int) ((node.level * 30+16) * value);
			convertView.setPadding(index, 0, 0, 0);
			
			
			ImageView tvIndex = (ImageView) convertView.findViewById(R.id.img_index);
			// The index marker is hidden only for root rows.
			if(node.level == 0){
				tvIndex.setVisibility(View.GONE);
			}else{
				tvIndex.setVisibility(View.VISIBLE);
			}
			
			
			TextView tv = (TextView) convertView.findViewById(R.id.tv_title);
			tv.setText(node.name);

			return convertView;
		}

	}
}
