/*
 * Shows one paged list of goods transfer details, always requesting actionType 1, with the shop,
 * goods and date conditions taken from the launching Intent. onCreate reads the conditions first,
 * then builds the list and requests page 1. Each response is parsed from PageData.DataArr into
 * MyAdapter, and load-more asks for CPN+1 using the same PN/CPN paging.
 */
package andr.activity.report;

import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品调拨详细
 */
public class WR_TransferOutGoods_Detail extends BaseReportActivity{
	
	ListView listView;
	ListFootLoadMore lflm;
	MyAdapter adapter;
	MenuItem mItem1;
	
	int PN=1;
	int CPN=0;
	/**
	 * Never changed in this class, so every request asks for the detail type.
	 */
	int actionType=1;//记录当期的点击类别;
	
	long BeginDate,EndDate;
	String Shops,Goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_transfer_goods_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Conditions must be read before the first request, because requestGoodsTransferOut sends
		// these fields.
		initConditions();

		initView();
		
		requestGoodsTransferOut();
	}

	/**
	 * 初始化输出条件
	 */
	private void initConditions() {
		// Missing extras leave Shops and Goods null and both dates 0; no range check is made
		// before requesting.
		Shops=getIntent().getStringExtra("Shops");
		Goods=getIntent().getStringExtra("Goods");
		BeginDate=getIntent().getLongExtra("BeginDate",0);
		EndDate=getIntent().getLongExtra("EndDate",0);
	}

	private void initView() {
		listView=(ListView) findViewById(R.id.listView);
		
		lflm=new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Asks for the page after the last one that parsed, so a failed page is retried on
				// the next load-more.
				PN=CPN+1;
				requestGoodsTransferOut();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	/**
	 * 获取商品调拨
	 */
	void requestGoodsTransferOut(){
		showProgress();
		app.mAsyncHttpServer.getGoodsTransferOut(actionType,app.loginBean.CompanyID, app.loginBean.UserID, 
				BeginDate, EndDate, PN, Shops, Goods, 1, new AsyncHandler(this) {
					
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						
						if(isSuccess){
							responseGoodsTransferOut(content);
						}else{
							showToast(message);
							
							// Only a first-page failure clears the rows; a later-page failure
							// keeps what is already shown.
							if(PN==1&&adapter!=null){
								adapter.clearData();
							}
							// Tells the footer which page failed.
							lflm.dateFailure(PN);
						}//end 失败
					}
					
					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						showToast("请求失败,请重试!");
						lflm.showMoreView(false);
					}
				});
	}
	
	void responseGoodsTransferOut(String content){
		try {
			JSONObject jo=new JSONObject(content);
			// Any missing key or parse error goes to the catch, leaving CPN unchanged.
			jo=jo.getJSONObject("PageData");
			
			lflm.setFooterView(jo);
			
			List<DataArr> list=new ArrayList<DataArr>();
			Gson gson=new Gson();
			Type type=new TypeToken<List<DataArr>>(){}.getType();
			list=gson.fromJson(jo.getString("DataArr"), type);
			
			// Page 1 builds a new adapter, and any later page appends to the current one.
			if(PN<=1){
				adapter=new MyAdapter(list);
				listView.setAdapter(adapter);
				
				if(list.size()==0){
					showToast("没有数据！");
				}
			}else{
				adapter.addDatas(list);
			}
			// Advanced only after a page parsed successfully.
			CPN=PN;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back always closes the screen; other keys get the default handling.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added here, so only the home button reaches onOptionsItemSelected.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		
		if(id==android.R.id.home){
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Binds DataArr rows into the shared detail row layout, inflating a new row on each getView
	 * call and tagging the row with its data.
	 */
	class MyAdapter extends BaseAdapter{
		public List<DataArr> list;
		
		public MyAdapter(List<DataArr> list){
			this.list=list;
		}
		
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void addItem(DataArr data){
			if(data!=null){
				list.add(data);
				notifyDataSetChanged();
			}
		}
		
		public void addDatas(List<DataArr> ls){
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
		
		public void setData(List<DataArr> ls){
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
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout ll=(LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_goods_transfer_detail, null);
			final DataArr data=list.get(position);
			
			((TextView) ll.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) ll.findViewById(R.id.tv2)).setText(data.INSHOPNAME);
			((TextView) ll.findViewById(R.id.tv3)).setText(data.GOODSNAME);
			((TextView) ll.findViewById(R.id.tv4)).setText(data.COSTPRICE+"");
			((TextView) ll.findViewById(R.id.tv5)).setText(data.QTY+"");
			((TextView) ll.findViewById(R.id.tv6)).setText(data.MONEY+"");
			
			ll.setTag(data);
			return ll;
		}
	}
	
	/**
	 * Fields are filled from the JSON keys of the same name; INSHOPNAME and PRODUCEDATE stay null
	 * when a key is absent.
	 */
	public class DataArr implements Serializable{
		public static final long serialVersionUID = 1L;
		
		public String BILLDATE="";
		public String SHOPNAME="";
		public String BILLID="";
		public String BILLNO="";
		public String GOODSCODE="";//商品编码
		public String GOODSNAME="";//商品名称
		public String TYPENAME="";//商品类别
		public String UNITNAME="";//单位名称
		public String INSHOPNAME;
		public String PRODUCEDATE;
		
		public int RN;
		public float QTY;
		public double COSTPRICE,MONEY;
	}

}
