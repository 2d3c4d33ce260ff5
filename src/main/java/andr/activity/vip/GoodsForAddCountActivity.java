/*
 * Shows a paged, filterable list of goods for the member level LevelId, fetched with getHYLevelSP.
 * The user checks goods, and btn_add shows the running count held in selectCount. finishSelete
 * returns the checked beans, each with PayPrice set from its PRICETYPE and the member's DISCOUNT,
 * as the "List" extra with RESULT_OK. PN is the page being requested and CPN the last page loaded.
 * ListFootLoadMore asks for page CPN+1, and refresh resets both counters to 1.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.bean.B_GoodDocumentBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.utils.ToolUtil;
import andr.widgets.MyListView;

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

public class GoodsForAddCountActivity extends BaseActivity {

	Button btn_add;
	MyListView listView;
	ListFootLoadMore lflm;
	MyAdapter ada;
	MenuItem mItem2;
	String LevelId;
	/**
	 * Page number sent in the next request.
	 */
	int PN = 1;
	/**
	 * Last page parsed successfully; it only advances in responseGoodDocumentList.
	 */
	int CPN = 1;
	boolean isChoseCount = false;
	V_HYInfoBean mHYInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Member passed in by the caller; getSelectList uses its DISCOUNT and allows it to be
		// null.
		mHYInfo = (V_HYInfoBean) getSerializable("HYInfoBean");
		
		initView();
		requestGoodDocumentList();
	}

	
	public void initView() {
		((EditText)findViewById(R.id.edt_Search)).setHint("关键字过滤");
		findViewById(R.id.ll_SearchBar).setVisibility(View.VISIBLE);
		btn_add = (Button) findViewById(R.id.btn_add);
		listView = (MyListView) findViewById(R.id.listView);
		listView.setonRefreshListener(new MyListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		// Tapping a row toggles its checkbox, which fires the same listener as tapping the box
		// itself, so the count stays consistent.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox check = (CheckBox) view.findViewById(R.id.check);
				check.toggle();
			}
		});
		LevelId = this.getIntent().getStringExtra("LevelId");
		isChoseCount = this.getIntent().getBooleanExtra("isChoseCount", false);
		lflm = new ListFootLoadMore(this,listView,new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// For example, with CPN 2 this requests page 3. Because CPN is unchanged after a
				// failure, the next load-more asks for the same page again.
				PN = CPN+1;
				requestGoodDocumentList();
			}
		});
	}
	
	/**
	 * Refuses to finish while selectCount is 0. Otherwise it returns only beans whose check flag
	 * is set.
	 */
	public void finishSelete(){
		if(selectCount == 0){
			showToast("还没选中商品！");
			return;
		}else{
			Intent data = new Intent();
			ArrayList<B_GoodDocumentBean> list = ada.getSelectList();
			data.putExtra("List", list);
			setResult(RESULT_OK,data);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			finishSelete();
			break;
		case R.id.btn_Search:
			hideSoftInput((EditText)findViewById(R.id.edt_Search));
			refresh();
			break;

		default:
			break;
		}
	}

	/**
	 * 查询商品档案
	 */
	void requestGoodDocumentList() {
		// The filter text is read on every call, so later pages use whatever is in the box at that
		// moment.
		String FilterStr = getTextFromEditText(R.id.edt_Search);
		showProgress();
		app.mAsyncHttpServer.getHYLevelSP(app.loginBean.CompanyID, LevelId, FilterStr, PN, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content,
					boolean isSuccess) {
				hideProgress();
				listView.onRefreshComplete();
				if (isSuccess) {
					responseGoodDocumentList(content);
				} else {
					showToast(message);
					if(PN == 1){
						// ada is null until the first page has been parsed.
						if(ada != null){
							ada.clearData();
						}
					}
					lflm.dateFailure(PN);
				}
			}
			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				listView.onRefreshComplete();
				showToast("请求失败,请重试!");
				if(PN == 1){
					if(ada != null){
						ada.clearData();
					}
				}
				lflm.dateFailure(PN);
			}
		});
	}

	/**
	 * Reads PageData and lets lflm set up the footer from it, then parses DataArr with Gson. Page
	 * 1 (or lower) replaces the adapter with a new one; later pages append. CPN takes PN only
	 * after parsing succeeds, so a parse failure leaves the page count unchanged.
	 */
	void responseGoodDocumentList(String content) {
		try {
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lflm.setFooterView(jo);
			List<B_GoodDocumentBean> list = new ArrayList<B_GoodDocumentBean>();
			Type type = new TypeToken<List<B_GoodDocumentBean>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			List<B_GoodDocumentBean> tmpList = new ArrayList<B_GoodDocumentBean>();
			for(B_GoodDocumentBean bean:list){
				tmpList.add(bean);
			}
			if (PN <= 1) {
				ada = new MyAdapter(tmpList);
				listView.setAdapter(ada);
				if(list.size() == 0){
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(tmpList);
			}
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A new page 1 builds a new adapter from fresh beans, so no box stays checked and the count
	 * must restart at 0.
	 */
	void refresh(){
		PN = 1;CPN = 1;
		selectCount = 0;
		setAddButton();
		requestGoodDocumentList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public class MyAdapter extends BaseAdapter {
		public List<B_GoodDocumentBean> list;
		public MyAdapter(List<B_GoodDocumentBean> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public void addItem(B_GoodDocumentBean data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}
		public void addDatas(List<B_GoodDocumentBean> ls) {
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
		public void setData(List<B_GoodDocumentBean> ls) {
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
		 * Checks only beans whose STATUS is not 0, matching the listener that refuses STATUS 0
		 * goods. The count is set to the number of beans checked.
		 */
		public void seleteAll(){
			int i = 0;
			for(B_GoodDocumentBean bean : list){
				if(bean.STATUS != 0)
				{	
					bean.check = true;
					i++;
				}
			}
			notifyDataSetChanged();
			selectCount = i;
			setAddButton();
		}
		
		public void cancelAll(){
			for(B_GoodDocumentBean bean : list){
				bean.check = false;
			}
			notifyDataSetChanged();
			selectCount = 0;
			setAddButton();
		}
		
		/**
		 * Sets PayPrice on each checked bean before returning it. For PRICETYPE 0 it uses
		 * ToolUtil.twoDoubleChengFa(PRICE, DISCOUNT) when a member exists with DISCOUNT in (0, 1],
		 * and PRICE otherwise. Type 1 uses VIPPRICE. Type 2 and any other value use PRICE. The
		 * beans themselves are changed, not copies.
		 */
		public ArrayList<B_GoodDocumentBean> getSelectList(){
			ArrayList<B_GoodDocumentBean> temp = new ArrayList<B_GoodDocumentBean>();
			for(B_GoodDocumentBean item : list){
				if(item.check){
					switch (item.PRICETYPE) {
					case 0:
						if(mHYInfo != null && 0<mHYInfo.DISCOUNT && mHYInfo.DISCOUNT<=1){
							item.PayPrice = ToolUtil.twoDoubleChengFa(item.PRICE, mHYInfo.DISCOUNT);
						}else{
							item.PayPrice = item.PRICE;
						}
						break;
					case 1:
						item.PayPrice = item.VIPPRICE;
						break;
					case 2:
						item.PayPrice = item.PRICE;
						break;
					default:
						item.PayPrice = item.PRICE;
						break;
					}
					temp.add(item);
				}
			}
			return temp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is never reused.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_b_gooddocument,null);
			final B_GoodDocumentBean bean = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(bean.NAME);
			((TextView) view.findViewById(R.id.tv2)).setText("销售价:"+ bean.PRICE);
			((TextView) view.findViewById(R.id.tv3)).setText("成本价:"+ bean.PURPRICE);
			final CheckBox check = (CheckBox) view.findViewById(R.id.check);
			((ImageView) view.findViewById(R.id.arrow)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.check_ll)).setVisibility(View.VISIBLE);
			if (bean.STATUS == 0){
				((TextView) view.findViewById(R.id.tv4)).setText("下架");
				((TextView) view.findViewById(R.id.tv4)).setTextColor(getResources().getColor(qr.codescan.R.color.white));
				((TextView) view.findViewById(R.id.tv4)).setBackgroundResource(R.drawable.bg_outsale);
			}
			// The saved state is restored before the listener is attached, so restoring it does
			// not change selectCount.
			check.setChecked(bean.check);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// The forced uncheck fires this listener again with isChecked false. That call
					// takes the same branch without a toast and leaves the count untouched.
					if(bean.STATUS == 0){
						if(isChecked){showToast("该商品已下架！");}
						buttonView.setChecked(false);
					}else{
						// The count is kept by hand here, in seleteAll, cancelAll and refresh; it
						// is never recounted from the beans.
						selectCount = isChecked ? (selectCount + 1) : (selectCount - 1);
						setAddButton();
						bean.check = isChecked;
					}
				}
			});
			view.setTag(bean);
			return view;
		}
	}

	/**
	 * Shows the count on btn_add and hides the button while the count is 0.
	 */
	public void setAddButton(){
		btn_add.setText("选择商品(" + selectCount + ")");
		if (selectCount > 0) {
			btn_add.setVisibility(View.VISIBLE);
		} else {
			btn_add.setVisibility(View.GONE);
		} 
	}
	/**
	 * Number of checked goods; finishSelete uses it to decide whether anything was chosen.
	 */
	public int selectCount = 0;
}
