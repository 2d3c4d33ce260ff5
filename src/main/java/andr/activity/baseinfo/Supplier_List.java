/*
 * Shows a paged, filterable list of suppliers from the server. The "choseType" intent extra picks
 * the mode: 0 opens a supplier for editing, 1 returns one picked supplier, 2 lets the user tick
 * several and return them. requestSuppliesList sends the query, and on success
 * responseSupplyGoodsList either replaces or extends the adapter depending on PN. refresh resets
 * paging and the selection count, and a RESULT_OK from the edit screen triggers it.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.B_SupplierBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.widgets.MyListView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Supplier_List extends BaseActivity {
	/**
	 * PN is the page being requested and CPN the last page that parsed. CPN only advances in
	 * responseSupplyGoodsList, so if page 3 fails CPN stays at 2 and the next load-more asks for
	 * page 3 again.
	 */
	int PN=1,CPN=1;
	MyAdapter ada; 
	MyListView listView;
	Menu menu;
	Button btn_add;
	ListFootLoadMore lflm;
	
	/**
	 * 0 browse and edit, 1 return a single supplier, 2 multi-select with checkboxes; any nonzero
	 * value also hides stopped suppliers.
	 */
	int choseType;
	/**
	 * Count of ticked rows, kept in step by the checkbox listener and reset to 0 on refresh;
	 * drives the label and visibility of btn_add.
	 */
	public int selectCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		choseType=this.getIntent().getIntExtra("choseType",0);
		if(choseType!=0)
		getSupportActionBar().setTitle("选择供应商");
		
		initView();
		requestSuppliesList();
	}
	public void initView(){
		((EditText)this.findViewById(R.id.edt_Search)).setHint("关键字过滤");
		btn_add=(Button) this.findViewById(R.id.btn_add);
		
		listView=(MyListView) this.findViewById(R.id.listView);
		listView.setonRefreshListener(new MyListView.OnRefreshListener(){
	    	@Override
	    	public void onRefresh() {
	    		refresh();
	    	}
	    });
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The tag is the bean that getView stored on this row.
				B_SupplierBean bean=(B_SupplierBean) view.getTag();
				if(choseType==1){
					if(bean.ISSTOP){
						showToast("该供应商已停用！");
					}else{
						Intent data=new Intent();
						data.putExtra("SupplierBean", bean);
						setResult(Activity.RESULT_OK,data);
						finish();
					}
					
				}else if(choseType==2){
					CheckBox check=(CheckBox) view.findViewById(R.id.check);
					// Toggling fires the checkbox's own listener, which updates selectCount and
					// bean.check, so tapping the row and tapping the box behave the same.
					check.toggle();
				}else{
					Intent intent=new Intent(getApplicationContext(),Supplier_Edit.class);
    				intent.putExtra("SupplierBean", bean);
    				// An existing supplier is opened with its bean; a RESULT_OK return refreshes
    				// the list through onActivityResult.
    				startActivityForResult(intent, 12346);
				}
			}
		});
		lflm=new ListFootLoadMore(this,listView,new ListFootLoadMore.LoadMoreCallBack(){
			@Override
			public void loadMoreDatas() {
				// Asks for the page after the last one that loaded, not PN+1, so a failed page is
				// retried.
				PN=CPN+1;
				requestSuppliesList();
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_add:
			Intent data=new Intent();
			ArrayList<B_SupplierBean> list=ada.getSelectList();
			data.putExtra("List", list);
			setResult(Activity.RESULT_OK,data);
			finish();
			break;
		case R.id.btn_Search:
			hideSoftInput((EditText)findViewById(R.id.edt_Search));
			refresh();
			break;
		}
	}
	
	void requestSuppliesList(){
		String FilterStr=this.getTextFromEditText(R.id.edt_Search);
		showProgress();
		app.mAsyncHttpServer.getSuppliesList(app.loginBean.CompanyID, FilterStr, PN,new AsyncHandler(this){
			@Override
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				listView.onRefreshComplete();
				if(isSuccess){
					responseSupplyGoodsList(content);
				}
				else{
					showToast(message);
					// A failed first page empties the current rows so a new filter does not leave
					// stale results; a failed later page keeps what is shown.
					if(PN==1&&ada!=null)ada.clearData();
					lflm.dateFailure(PN);
				}
			}
			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				listView.onRefreshComplete();
				showToast("请求失败,请重试!");
				if(PN==1&&ada!=null)ada.clearData();
				lflm.dateFailure(PN);
			}
		});
	}
	
	void refresh(){
		PN=1;CPN=1;selectCount=0;
		setAddButton();
		requestSuppliesList();
	}
	void responseSupplyGoodsList(String content) {
		try {
			// Expects {"PageData":{..., "DataArr":[...]}}; the footer reads its paging state from
			// PageData before the rows are parsed.
			JSONObject jo=new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			
			List<B_SupplierBean> list=new ArrayList<B_SupplierBean>();
			Type tp=new TypeToken<List<B_SupplierBean>>(){}.getType();
			list=new Gson().fromJson(jo.getString("DataArr"), tp);
			
			List<B_SupplierBean> tempList=new ArrayList<B_SupplierBean>();
			// In both choose modes stopped suppliers are dropped: with 10 rows of which 2 are
			// stopped, modes 1 and 2 show 8 while mode 0 shows all 10.
			for(B_SupplierBean bean:list){
				if(choseType==0)tempList.add(bean);
				else if(!bean.ISSTOP)tempList.add(bean);
			}
			// Page 1 replaces the adapter, discarding old rows and their check states; later pages
			// append.
			if(PN<=1){
				ada=new MyAdapter(tempList);
				listView.setAdapter(ada);
				if(tempList.size()==0)showToast("没有数据！");
			}else{
				ada.addDatas(tempList);
			}
			// Reached only when parsing succeeded; an exception above skips it, leaving CPN on the
			// previous page.
			CPN=PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu=menu;
		menu.add(0, R.id.menu_1, 0,"新增"	 ).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		if(id==R.id.menu_1){
			Intent intent=new Intent(this,Supplier_Edit.class);
			startActivityForResult(intent, 12346);
		}else if(id==android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==12346&&resultCode==Activity.RESULT_OK){
			refresh();
		}
	}
	
	/**
	 * 适配器
	 */
	class MyAdapter extends BaseAdapter{

		public List<B_SupplierBean> list;
		public MyAdapter(List<B_SupplierBean> list){
			this.list=list;
		}
		public int getCount() {
			return list==null?0:list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public void addItem(B_SupplierBean data){
			if(data!=null){
				list.add(data);
				notifyDataSetChanged();
			}
		}
		public void addDatas(List<B_SupplierBean> ls){
			if(ls!=null){
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		public void removeItem(int position){
			if(position!=-1){
				list.remove(position);
				notifyDataSetChanged();
			}
		}
		public void setData(List<B_SupplierBean> ls){
			if(ls!=null){
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		public void clearData(){
			if (list != null) list.clear();
			notifyDataSetChanged();
		}
		public ArrayList<B_SupplierBean> getSelectList(){
			ArrayList<B_SupplierBean> temp=new ArrayList<B_SupplierBean>();
			for(B_SupplierBean item:list){
				if(item.check)temp.add(item);
			}
			return temp;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, ignoring convertView, so each view carries one
			// listener bound to its own bean.
			LinearLayout view=(LinearLayout) getLayoutInflater().inflate(R.layout.list_item_b_supply, null);
			final B_SupplierBean bean=list.get(position);
			((TextView)view.findViewById(R.id.tv1)).setText(bean.NAME);
			((TextView)view.findViewById(R.id.tv2)).setText("编号:"+bean.CODE);
			((TextView)view.findViewById(R.id.tv3)).setText("联系人:"+bean.LINKER);
			((TextView)view.findViewById(R.id.tv4)).setText("联系电话:"+bean.LINKERPHONENO);
			
			if(choseType==2){
				((ImageView)view.findViewById(R.id.arrow)).setVisibility(View.GONE);
				((CheckBox)view.findViewById(R.id.check)).setVisibility(View.VISIBLE);
			}else{
				((ImageView)view.findViewById(R.id.arrow)).setVisibility(View.VISIBLE);
				((CheckBox)view.findViewById(R.id.check)).setVisibility(View.GONE);
			}
			((CheckBox)view.findViewById(R.id.check)).setChecked(bean.check);
			((CheckBox)view.findViewById(R.id.check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(bean.ISSTOP){
						if(isChecked)showToast("该供应商已停用！");
						// Forcing the box off re-enters this listener with isChecked false; the
						// bean is still stopped, so that pass leaves selectCount untouched.
						buttonView.setChecked(false);
					}else{
						selectCount=isChecked?selectCount+1:selectCount-1;
						setAddButton();
						bean.check=isChecked;
					}
				}
			});
			
			view.setTag(bean);
			return view;
		}
	}
	/**
	 * With 3 rows ticked the label reads "选择供应商(3)"; with none the button is hidden.
	 */
	public void setAddButton(){
		btn_add.setText("选择供应商("+selectCount+")");
		if(selectCount>0)btn_add.setVisibility(View.VISIBLE);
		else btn_add.setVisibility(View.GONE);
	}
	
}
