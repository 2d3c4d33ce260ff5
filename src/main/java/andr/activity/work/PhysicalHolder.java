/*
 * Lets the user pick one goods item, enter its counted quantity and a remark, and see the
 * difference from stock; the result goes back to the calling screen. With no GoodDocumentBean
 * extra it runs in add mode: items are picked or searched, collected in list, and the whole list
 * is returned. With a bean it runs in edit mode: only that bean is changed and returned, or a
 * delete action is returned. Text watchers keep the shared gdBean updated as the user types, so
 * every path that returns it sends the current values.
 */
package andr.activity.work;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.GoodStock_List;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.ToolUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class PhysicalHolder extends BaseActivity{

	B_GoodDocumentBean gdBean;
	B_ShopBean shopBean;
	TextView tv_Name,tv_DiffQty;
	EditText edt_NewQty,edt_Remark;
	
	/**
	 * 1 means adding new items and 2 means editing the bean passed in. It is set once in initView
	 * from whether the bean extra was present, and it decides which button shows and which menu
	 * actions are allowed.
	 */
	int ActionType=1;
	
	/**
	 * Items confirmed in add mode. saveBack, back and the 12350 result return it under the "List"
	 * extra; back sends it even when it is empty.
	 */
	ArrayList<B_GoodDocumentBean> list =new ArrayList<B_GoodDocumentBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_physical_holder);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Both extras may be absent; a null gdBean selects add mode below.
		gdBean = (B_GoodDocumentBean) getSerializable("GoodDocumentBean");
		shopBean =(B_ShopBean)getSerializable("ShopBean");
		initView();
	}
	public void initView() {
		tv_Name =(TextView)findViewById(R.id.tv_Name);
		tv_DiffQty =(TextView)findViewById(R.id.tv_DiffQty);
		edt_NewQty =(EditText)findViewById(R.id.edt_NewQty);
		edt_NewQty.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence ed, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence ed, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable ed) {
				updateDiffQty();
			}
		});
		edt_Remark =(EditText)findViewById(R.id.edt_Remark);
		edt_Remark.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence ed, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence ed, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable ed) {
				// Keeps the bean's remark in step with every edit, including the setText calls
				// made by setViewInfo. The null check matters because clearView empties this field
				// after dropping the bean.
				if(gdBean != null){
					gdBean.remark=ed.toString();
				}
			}
		});
		if(gdBean == null){
			findViewById(R.id.btn_1).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_2).setVisibility(View.GONE);
			ActionType=1;
		}else{
			findViewById(R.id.btn_1).setVisibility(View.GONE);
			findViewById(R.id.btn_2).setVisibility(View.VISIBLE);
			ActionType=2;
		}
		setViewInfo();
	}
	public void setViewInfo() {
		if(gdBean != null){
			tv_Name.setText(gdBean.NAME);
			((TextView)findViewById(R.id.tv_Barcode)).setText(gdBean.BARCODE);
			((TextView)findViewById(R.id.tv_Code)).setText(gdBean.CODE);
			((TextView)findViewById(R.id.tv_Price)).setText(gdBean.PRICE+"");
			((TextView)findViewById(R.id.tv_StockQty)).setText(gdBean.STOCKQTY+"");
			edt_Remark.setText(gdBean.remark);
			// Setting this text fires the quantity watcher, which recomputes DiffQty and fills
			// tv_DiffQty, so no separate update call is needed here.
			edt_NewQty.setText(gdBean.NewQty+"");
		}
	}
	public void clearView(){
		// The bean is dropped before the fields are cleared. The text watchers fired by these
		// setText calls then find no bean and leave the one just added to list unchanged.
		gdBean = null;
		tv_Name.setText("");
		((TextView)findViewById(R.id.tv_Barcode)).setText("");
		((TextView)findViewById(R.id.tv_Code)).setText("");
		((TextView)findViewById(R.id.tv_Price)).setText("");
		((TextView)findViewById(R.id.tv_StockQty)).setText("");
		edt_Remark.setText("");
		edt_NewQty.setText("");
		tv_DiffQty.setText("");
	}
	public void updateDiffQty(){
		if(gdBean != null){
			// Does nothing while no item is selected. The stock is passed negated, so a count of 8
			// against a stock of 10 gives 8 + (-10) = -2.
			gdBean.NewQty = getDoubleFromView(edt_NewQty);
			gdBean.DiffQty= ToolUtil.twoDoubleJiaFa(gdBean.NewQty,-gdBean.STOCKQTY);
			tv_DiffQty.setText(gdBean.DiffQty+"");
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_select_holder, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true only for the early returns that refuse list actions in edit mode; every other
		// path returns what the base class reports.
		boolean back =true;
		int id= item.getItemId();
		if(id == R.id.menu_0){
			saveBack();
		}else if(id == R.id.s_menu_0){
			saveBack();
		}else if(id == R.id.s_menu_1){
			if(ActionType==2){
				showToast("当前为编辑模式，此操作无效！");
				return back;
			}
			// Discards the items held so far without leaving the screen.
			list.clear();
			showToast("暂存已清空！");
		}else if(id == R.id.s_menu_2){
			if(ActionType==2){
				showToast("当前为编辑模式，此操作无效！");
				return back;
			}
			Intent i =new Intent(this,GoodStock_List.class);
			i.putExtra("ShopBean", shopBean);
			i.putExtra("choseType", 2);
			// Opens the multi-select picker (choseType 2). Its List result is appended, and the
			// screen returns at once in onActivityResult.
			startActivityForResult(i,12350);
		}else if(id == android.R.id.home){
			back();
		}
		back=super.onOptionsItemSelected(item);
		return back;
	}
	/**
	 * In edit mode only the edited bean is returned; the caller reads it with its default action
	 * of modify. In add mode the current item is appended and the whole list is returned, and the
	 * call refuses when nothing is selected.
	 */
	public void saveBack(){
		if(ActionType==2){
			Intent data = new Intent();
			data.putExtra("GoodDocumentBean", gdBean);
			setResult(RESULT_OK, data);
			finish();
		}else{
			if(gdBean == null){
				showToast("请选择商品！");
				return;
			}
			list.add(gdBean);
			Intent data = new Intent();
			data.putExtra("List", list);
			setResult(RESULT_OK, data);
			finish();
		}
	}
	/**
	 * Edit mode leaves with no result, so the caller changes nothing. Add mode always returns
	 * list, possibly empty.
	 */
	public void back(){
		if(ActionType==2){
			finish();
		}else{
			Intent data = new Intent();
			data.putExtra("List", list);
			setResult(RESULT_OK, data);
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}
		// Only Back is consumed; other keys go to the system.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.ll_Name:
			// The item cannot be swapped while editing. In add mode this opens the single-item
			// picker (choseType 1).
			if(ActionType!=2){
				Intent i =new Intent(this,GoodStock_List.class);
				i.putExtra("ShopBean", shopBean);
				i.putExtra("choseType", 1);
				startActivityForResult(i,12348);
			}
			break;
		case R.id.btn_1:
			if(gdBean == null){
				showToast("请选择商品！");
				return;
			}
			// Keeps the current item and resets the form so another can be picked; the activity
			// stays open.
			list.add(gdBean);
			showToast("请继续添加商品！");
			clearView();
			break;
		case R.id.btn_2:
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					Intent data = new Intent();
					// Action 3 tells the caller to delete this item instead of updating it.
					data.putExtra("ActionType", 3);
					setResult(RESULT_OK, data);
					finish();
				}
			},"","是否删除此单？");
			break;
		case R.id.btn_Search:
			requestGoods();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 12348 && resultCode == RESULT_OK){
			gdBean = (B_GoodDocumentBean) data.getSerializableExtra("GoodDocumentBean");
			// A newly picked item starts with its count equal to stock, so its difference begins
			// at zero.
			gdBean.NewQty= gdBean.STOCKQTY;
			setViewInfo();
		}else if(requestCode == 12350 && resultCode == RESULT_OK){
			ArrayList<B_GoodDocumentBean>mList= (ArrayList<B_GoodDocumentBean>) data
					.getSerializableExtra("List");
			// An empty or missing selection leaves the screen open and list unchanged.
			if(mList != null && mList.size()!=0){
				list.addAll(mList);
				Intent intent = new Intent();
				intent.putExtra("List", list);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	void requestGoods(){
		final EditText edit=(EditText)findViewById(R.id.edt_Search);
		String code=edit.getText().toString();
		if(code.length()==0){
			Toast.makeText(getApplicationContext(), "商品编号·条码不能为空", Toast.LENGTH_SHORT).show();;
		}else{
			showProgress();
			// Looks up one goods record by the typed code or barcode for the logged-in company.
			app.mAsyncHttpServer.getGoodsByID(app.loginBean.CompanyID, code, new AsyncHandler(this){
				@Override
				public void onSuccess(String message, String content,boolean isSuccess) {
					hideProgress();
					if(!isSuccess){
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}else{
						try {
							B_GoodDocumentBean bean= new B_GoodDocumentBean();
							JSONObject jo= new JSONObject(content);
							edit.setText("");
							// optJSONObject returns null when "list" is absent. The resulting
							// exception lands in the catch below as a data-error toast, after the
							// search box has already been cleared.
							bean.init(jo.optJSONObject("list").toString());
							gdBean=bean;
							setViewInfo();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "数据异常",Toast.LENGTH_SHORT).show();
						}
					}
				}
				@Override
				public void onFailure(HttpBean b) {
					// Failures only hide the progress indicator; no message is shown here.
					hideProgress();
				}
			});
		}
	}
}
