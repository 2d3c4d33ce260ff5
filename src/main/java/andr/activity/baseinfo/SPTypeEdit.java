/*
 * Edits or creates one product type and returns it to the caller. onCreate fills the form from an
 * optional "node" extra, where an id of -1 means a new type and a pId of -1 means the root type.
 * Tapping the parent label opens SPTypeSelector, and onActivityResult changes node.pId. The
 * confirm menu item sends the form through requestUpdateSPType. On success the updated node comes
 * back under the "node" extra with RESULT_OK, so the list screen can patch its rows.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import org.json.JSONObject;

public class SPTypeEdit extends BaseActivity{

	TextView tvPname;
	EditText editName;
	EditText editRemark;
	/**
	 * Shared by the form, the parent picker and the success callback, which writes the new id,
	 * name and remark into it before returning it.
	 */
	MNodeBean node;
	/**
	 * Parent label; stays at the root text unless the caller passes "pname" or a parent is picked.
	 */
	String pName = "根类型";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_sptype_edit);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if(getIntent().hasExtra("node")){
			node = (MNodeBean) getIntent().getSerializableExtra("node");
			pName = getIntent().getStringExtra("pname");
		}else{
			// Sentinel -1 for both id and pId: a new type placed under the root.
			node = new MNodeBean(-1, -1, "", "");
		}
				
		tvPname = (TextView) findViewById(R.id.tv_pname);
		editName = (EditText) findViewById(R.id.edt_name);
		editRemark = (EditText) findViewById(R.id.edt_remark);

        tvPname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),SPTypeSelector.class);
				startActivityForResult(intent, 1);
			}
		});
        
        tvPname.setText(pName);
        editName.setText(node.name);
        editRemark.setText(node.remark);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,1,0,"确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Matches the item id 1 given in onCreateOptionsMenu. An empty name stops here with a
		// toast and consumes the event.
		if (id == 1) {
			if(editName.getText().length() == 0){
				showToast("类型名称不能为空!");
				return true;
			}
			requestUpdateSPType(editName.getText().toString(), node.pId, node.id, editRemark.getText().toString());
		}else if(id == android.R.id.home){finish();}

		return super.onOptionsItemSelected(item);
	}
	
	void requestUpdateSPType(String name,int Pid,int id,String remark){
		if(name.equals("")){
			showToast("商品类型名不能为空！");
			return;
		}
		String s = "";
		// -1 is sent as an empty string rather than "-1". For example, id 7 becomes "7" and a new
		// type becomes "", which the request treats as a create.
		if(id != -1)s = ""+id;
		String Pid1 = "";
		if(Pid != -1)Pid1 = ""+Pid;
		
		showProgress();
		app.mAsyncHttpServer.updateSPType(app.loginBean.CompanyID/*公司id*/
				,Pid1,/*品类上级id*/
				s/*品类id*/,
				name/*品类名称*/,
				remark/*品类说明*/,
				app.loginBean.UserID/*用户id*/
						, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,	boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							showToast("操作成功！");
							
							//新建成功后，用返回的id作为节点id，才能更新树节点
							if(node.id == -1){
								try {
									JSONObject jo = new JSONObject(content);
									node.id = Integer.parseInt(jo.optString("outid"));
								} catch (Exception e) {
									showToast("数据异常！");
									return;
								}
							}
							
							
							// Fields are copied only after the server accepts, so a failed request
							// leaves node unchanged.
							node.remark = editRemark.getText().toString();
							node.name = editName.getText().toString();							
							
							Intent data = new Intent();
							data.putExtra("node", node);
							setResult(RESULT_OK, data);
							
							hideSoftInputFromWindow(SPTypeEdit.this);
							
							finish();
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1 && resultCode == RESULT_OK){
			
			MNodeBean n = (MNodeBean) data.getSerializableExtra("node");
			
			// Rejects choosing the type itself as its own parent. A new type (-1) can never match,
			// because the check requires n.id != -1.
			if(node.id == n.id && n.id != -1){
				showToast("上级类型不能等于自己");
			} else {
				
				pName = n.name;
				// Only pId changes; node.level is left for the list screen to recompute.
				node.pId = n.id;
				tvPname.setText(pName);
			}
		}
	}
}
