/*
 * Shows one supplier's payable detail for a date range passed in the intent, with the supplier's
 * opening balance in the header. onCreate reads the dates and the supplier row, fills the header,
 * then calls requestList. requestList checks the range and queries the server with the supplier's
 * ID and FIRSTMONEY. responseList turns the "list" array into DataDetail rows and always replaces
 * the adapter. The filter button, the menu_1 item and a RESULT_OK for request 12346 all rerun the
 * same query through refreshDate.
 */
package andr.activity.financial;

import andr.activity.report.BaseReportActivity;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

//我方应付账款明细表
public class AccountsPayable_Detail extends BaseReportActivity {
	MyAdapter ada;
	ListView listView;
	/**
	 * Epoch milliseconds, shown through dateFmt in the device's default time zone.
	 */
	long begindate,enddate;
	SimpleDateFormat dateFmt=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Row whose NAME, ID and FIRSTMONEY fill the header and the request; initView reads it without
	 * a null check, so it must be in the intent.
	 */
	AccountsPayable_List2.DataArr dataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_accounts_payable_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initConditions();
		initView();
		requestList();
	}
	public void initConditions(){
		// When an extra is missing, both dates default to 1, so the range check in requestList
		// still passes.
		begindate=this.getIntent().getLongExtra("begindate", 1);
		enddate=this.getIntent().getLongExtra("enddate", 1);
		dataList=(AccountsPayable_List2.DataArr) this.getIntent().getSerializableExtra("DataList");
	}
	private void initView(){
		((TextView)this.findViewById(R.id.tv_supplier)).setText(dataList.NAME);
		((TextView)this.findViewById(R.id.tv_firstmoney)).setText(dataList.FIRSTMONEY+"");
		((TextView)this.findViewById(R.id.tv_begindate)).setText(dateFmt.format(new Date(begindate)));
		((TextView)this.findViewById(R.id.tv_enddate)).setText(dateFmt.format(new Date(enddate)));
		listView=(ListView) this.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3){
				
			}
		});
	}
	public void refreshDate(){
		requestList();
	}
	void requestList(){
		// Equal dates are allowed; only a start after the end stops the request, before any
		// progress dialog is shown.
		if(begindate>enddate){
			showToast("起始日期不能大于截至日期！");
			return;
		}
		showProgress();
		String companyid=app.loginBean.CompanyID;
		String userid=app.loginBean.UserID;
		// FIRSTMONEY goes along with the supplier ID, so the server receives the same opening
		// balance that the header shows.
		app.mAsyncHttpServer.getAccountsPayableDetail(companyid,userid,dataList.ID,dataList.FIRSTMONEY,begindate,enddate,new AsyncHandler(this){
			@Override
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					responseList(content);
				}
				else{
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
	void responseList(String content) {
		try {
			// The rows sit directly under a top-level "list" key, with no PageData wrapper and no
			// paging.
			JSONObject jo=new JSONObject(content);
			
			List<DataDetail> list=new ArrayList<DataDetail>();
			Type tp=new TypeToken<List<DataDetail>>(){}.getType();
			list=new Gson().fromJson(jo.getString("list"), tp);
			
			// Each response gets a new adapter that replaces all earlier rows; a failed or
			// unparsable response leaves the old rows in place.
			ada=new MyAdapter(list);
			listView.setAdapter(ada);
			if(list.size()==0)showToast("没有数据！");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 按返回键触发
    public boolean onKeyDown(int keyCode,KeyEvent event){  
         // Back finishes the screen and is consumed; every other key goes to the
         // default handling.
         if( keyCode==KeyEvent.KEYCODE_BACK ){  
            finish();
            return true;
         }     
        return super.onKeyDown(keyCode, event);  
    } 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		if(id==R.id.menu_1){
			refreshDate();
		}else if(id==android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==12346&&resultCode==Activity.RESULT_OK){
			refreshDate();
		}
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.btn_Filter:
				refreshDate();
				break;
			default:
				break;
		}
	}
	/**
	 * Gson fills these fields from JSON keys with exactly these names, so renaming a field breaks
	 * the mapping.
	 */
	public class DataDetail implements Serializable{
		public static final long serialVersionUID = 1L;
		
		public String FDATE;
		public String BILLTYPE;
		public int QTY;
		public double PURINMONEY;
		public double PUROUTMONEY;
		public double PAYMONEY;
		public double REDMONEY;
		public double YFKMONEY;
	}
	/**
	 *适配器 
	 */
	class MyAdapter extends BaseAdapter{

		public List<DataDetail> list;
		public MyAdapter(List<DataDetail> list){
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
		public void addItem(DataDetail data){
			if(data!=null){
				list.add(data);
				notifyDataSetChanged();
			}
		}
		public void addDatas(List<DataDetail> ls){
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
		public void setData(List<DataDetail> ls){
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
		
		/**
		 * Numbers use Java's default string conversion, so a PURINMONEY of 100 shows as "100.0"
		 * and a QTY of 5 as "5".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout view=(LinearLayout) getLayoutInflater().inflate(R.layout.list_item_f_accounts_payable_detail, null);
			final DataDetail data=list.get(position);
			((TextView)view.findViewById(R.id.tv1)).setText(data.FDATE);
			((TextView)view.findViewById(R.id.tv2)).setText(data.BILLTYPE);
			((TextView)view.findViewById(R.id.tv5)).setText(data.QTY+"");
			((TextView)view.findViewById(R.id.tv6)).setText(data.PURINMONEY+"");
			((TextView)view.findViewById(R.id.tv7)).setText(data.PUROUTMONEY+"");
			((TextView)view.findViewById(R.id.tv8)).setText(data.PAYMONEY+"");
			((TextView)view.findViewById(R.id.tv9)).setText(data.REDMONEY+"");
			((TextView)view.findViewById(R.id.tv10)).setText(data.YFKMONEY+"");
			view.setTag(data);
			return view;
		}
	}
}
