/*
 * Creates or edits one balance-payment bean: a "BalancePayBean" extra means edit, and its absence
 * means a new bean whose TYPE comes from the "type" extra. The radio group and checkbox write
 * straight into the bean, while code, name, category and remark are copied from the screen only
 * when saving. Saving and deleting both go through app.mAsyncHttpServer and return RESULT_OK on
 * success. The category is picked on Category_List and comes back as a "category" extra.
 */
package andr.activity.financial;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.bean.F_BalancePayBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

public class BalancePayment_Edit extends BaseActivity {

	TextView tv_Category;
	RadioGroup rgp_Type;
	CheckBox cb_Isstop;
	F_BalancePayBean bpBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_balancepayment_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		bpBean=(F_BalancePayBean) getSerializable("BalancePayBean");
		initView();
		setViewInfo();
	}
	void initView(){
		tv_Category=(TextView) findViewById(R.id.tv_Category);
		rgp_Type=(RadioGroup) findViewById(R.id.rgp_Type);
		rgp_Type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rd1){
					bpBean.TYPE=1;
				}else if(checkedId==R.id.rd2){
					bpBean.TYPE=2;
				}
			}
		});
		cb_Isstop=(CheckBox) findViewById(R.id.cb_Isstop);
		cb_Isstop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				bpBean.ISSTOP=isChecked;
			}
		});
	}
	void setViewInfo(){
		if(bpBean==null){
			bpBean=new F_BalancePayBean();
			bpBean.TYPE=getIntent().getIntExtra("type", 0);
			// A new item has nothing to delete, so the delete button is hidden.
			findViewById(R.id.btn_del).setVisibility(View.GONE);
		}else{
			((EditText)findViewById(R.id.edt_Code)).setText(bpBean.CODE);
			((EditText)findViewById(R.id.edt_Name)).setText(bpBean.NAME);
			tv_Category.setText(bpBean.CATEGORY);
			((EditText)findViewById(R.id.edt_Remark)).setText(bpBean.REMARK);
			// setChecked also runs the listener, which writes the same value back.
			cb_Isstop.setChecked(bpBean.ISSTOP);
		}
		// The bean must exist before these calls, because check fires the listener set in
		// initView, which writes into bpBean. A TYPE other than 1 or 2 leaves no button checked.
		if(bpBean.TYPE==1){
			rgp_Type.check(R.id.rd1);
		}else if(bpBean.TYPE==2){
			rgp_Type.check(R.id.rd2);
		}
	}
	/**
	 * Validates in screen order and stops at the first empty field with a toast. TYPE must be 1 or
	 * 2, so a new item opened without a valid "type" extra cannot be saved until a button is
	 * picked.
	 */
	void requestUpdateCapital(){
		bpBean.CODE=getTextFromEditText(R.id.edt_Code);
		if(bpBean.CODE.equals("")){showToast("编码不能空！");return;}
		bpBean.NAME=getTextFromEditText(R.id.edt_Name);
		if(bpBean.NAME.equals("")){showToast("名称不能空！");return;}
		bpBean.CATEGORY=getTextFromView(tv_Category);
		if(bpBean.CATEGORY.equals("")){showToast("请设置类别！");return;}
		if(bpBean.TYPE!=1&&bpBean.TYPE!=2){showToast("请选择类型！");return;}
		bpBean.REMARK=getTextFromEditText(R.id.edt_Remark);
		showProgress();
		app.mAsyncHttpServer.updateBalancePayment(bpBean, new AsyncHandler(BalancePayment_Edit.this) {
			
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(isSuccess){//成功
					// An empty ID is treated as a newly created item; it only chooses the toast
					// text.
					if(bpBean.ID.equals("")){
						showToast("新增成功！");
					}else{
						showToast("修改成功！");
					}
					// Lets the calling screen react to the change.
					setResult(RESULT_OK);
					finish();
				}else{//失败
					showToast(message);
				}
			}
			
			@Override
			public void onFailure(HttpBean bean) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	void requestDelete(){
		showProgress();
		// Only reachable for an existing item, since the delete button is hidden for new ones.
		app.mAsyncHttpServer.deleteBalancePayment(bpBean.ID, new AsyncHandler(this) {
			
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(isSuccess){//成功
					showToast("删除成功！");
					setResult(RESULT_OK);
					finish();
				}else{//失败
					showToast(message);
				}
			}
			
			@Override
			public void onFailure(HttpBean bean) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_1, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu); 
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestUpdateCapital();
		}else if(id==android.R.id.home){
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_del:
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDelete();
				}
			}, "", "是否删除该收支项目？");
			break;
		case R.id.ll_Category:
			Intent intent=new Intent(this, Category_List.class);
			// 12348 pairs this request with onActivityResult, which copies the returned category
			// into the label; the bean takes it only when saving.
			startActivityForResult(intent, 12348);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==12348&&resultCode==RESULT_OK){
			String category=data.getStringExtra("category");
			tv_Category.setText(category);
		}
	}
}
