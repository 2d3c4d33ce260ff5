/*
 * An Android screen that loads a company's goods from the server page by page and filters them by
 * search text, scanned barcode or goods type. The "choseType" extra decides what tapping a row
 * does: return one good, tick it for a multi-pick, open a stock screen for it, or open its edit
 * screen. requestGoodDocumentList sends the current filters and PN, and responseGoodDocumentList
 * either replaces the adapter (page 1) or appends to it. selectCount is shared by the activity and
 * the adapter's check boxes, and it drives the add button. refresh resets paging, count and
 * barcode before it reloads.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.activity.report.WR_ShopStock;
import andr.activity.report.WR_StockFlowSearch;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_SPTypeBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.utils.ToolUtil;
import andr.widgets.MyListView;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectGoods extends BaseActivity{
	Button btn_add;
	MyAdapter ada;
	MyListView listView;
	B_SPTypeBean typeBean;
	V_HYInfoBean mHYInfo;
	ListFootLoadMore lflm;
	MenuItem mItem2;
	/**
	 * Sent with every list request. It is set from a scan result and cleared by refresh, and it
	 * starts as null.
	 */
	String barcode; 
	/**
	 * PN is the page being requested and CPN the last page that parsed. Load-more asks for CPN+1,
	 * so if page 3 fails while CPN is 2, the next load-more asks for 3 again.
	 */
	int PN = 1;
	int CPN = 1;
	/**
	 * 0 打开商品编辑 1 单选 2 多选 3 查看门店库存 4 查看库存流水
	 */
	int choseType;
	/**
	 * Passed to the list request and to the new-good screen, and it switches each row between
	 * showing the sale price and the points needed.
	 */
	boolean IsGift = false; 
	/**
	 * Sent unchanged with every list request; nothing in this class reassigns it.
	 */
	int status =-1;//商品上下架状态  1= 上架（在售） 0 = 下架（停售）
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// When this is null, getSelectList ignores each good's PRICETYPE and pays the plain PRICE.
		mHYInfo = (V_HYInfoBean) getSerializable("HYInfoBean");
		// A missing extra gives 0, so tapping a row opens the edit screen.
		choseType =getIntent().getIntExtra("choseType", 0);
		initView();
		requestGoodDocumentList();
		
	}
	public void initView(){
		((EditText)findViewById(R.id.edt_Search)).setHint("名称.编号.条码");
		findViewById(R.id.iv_scanqcodes).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_scanqcodes).setOnClickListener(this);
		// Text passed in by the caller pre-fills the search box, so the first request already
		// filters by it. Null becomes empty.
		String filter = getIntent().getStringExtra("filter");
		if(filter==null) filter = "";
		((EditText)findViewById(R.id.edt_Search)).setText(filter);
		btn_add = (Button) findViewById(R.id.btn_add);
		listView = (MyListView) findViewById(R.id.listView);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getView tags every row with its bean, so the tag is how a tap finds the tapped
				// good.
				B_GoodDocumentBean bean=(B_GoodDocumentBean) view.getTag();
					// Modes 1, 3 and 4 refuse off-sale goods (STATUS 0); mode 1 hands the bean
					// back to the caller as the result.
					if(choseType==1){
						if(bean.STATUS==0){
							showToast("该商品已下架￣□￣｜｜");
						}else{
							Intent data =new Intent();
							data.putExtra("GoodDocumentBean", bean);
							setResult(RESULT_OK, data);
							finish();
						}
					}else if(choseType==3){
						if(bean.STATUS==0){
							showToast("该商品已下架￣□￣｜｜");
						}else{
							Intent data =new Intent(getApplicationContext(),WR_ShopStock.class);
							data.putExtra("Goodid", bean.ID);
							startActivity(data);
							// Finishing here means Back from the stock screen skips this list.
							finish();
						}
					}else if(choseType==4){
						if(bean.STATUS==0){
							showToast("该商品已下架￣□￣｜｜");
						}else{
							Intent data =new Intent(getApplicationContext(),WR_StockFlowSearch.class);
							data.putExtra("Goodid", bean.ID);
							startActivity(data);
							finish();
						}
					}else if(choseType==2){
						CheckBox check=(CheckBox) view.findViewById(R.id.check);
						// Toggling fires the check box listener in getView, which keeps
						// selectCount in step.
						check.toggle();
					}else{
						Intent intent = new Intent(getApplicationContext(),GoodDocument_Edit.class);
						intent.putExtra("GoodDocumentBean", bean);
						// Request 12346: an OK result makes onActivityResult reload from page 1.
						startActivityForResult(intent, 12346);
					}
			}
			
		});
		lflm=new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack(){

			@Override
			public void loadMoreDatas() {
				PN = CPN+1;
				requestGoodDocumentList();
			}
			
		});
	}
	/**
	 * Checks selectCount instead of scanning the list, then returns getSelectList's beans with
	 * PayPrice filled in under "List".
	 */
	public void finishSelete() {
		if(selectCount == 0)
			showToast("还没选中商品！");
		else {
			Intent data = new Intent();
			ArrayList<B_GoodDocumentBean> list = ada.getSelectList();
			data.putExtra("List", list);
			setResult(RESULT_OK, data);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			finishSelete();
			break;
		case R.id.iv_scanqcodes:
			Intent intent=new Intent(this,MipcaActivityCapture.class);
			// Request 12360: the scanned text comes back as the "result" extra.
			startActivityForResult(intent, 12360);
			break;
		case R.id.btn_Search:
			hideSoftInput((EditText)findViewById(R.id.edt_Search));
			// refresh clears barcode, so a typed search is not narrowed by an earlier scan.
			refresh();
			break;
		}
	}
		void requestGoodDocumentList() {
			String FilterStr=getTextFromEditText(R.id.edt_Search);
			String SPTypeID = typeBean == null ? "" : typeBean.ID;
			showProgress();
			// Reads the search text, type ID, barcode and PN at call time, so callers must set PN
			// first.
			app.mAsyncHttpServer.getGoodDocumentList(app.loginBean.CompanyID, SPTypeID, IsGift, status, FilterStr, PN, app.shopBean.ID, barcode,"", new AsyncHandler(this) {
				public void onSuccess(String message, String content, boolean isSuccess) {
					hideProgress();
					// Ends the pull-to-refresh indicator whether the request succeeded or failed.
					listView.onRefreshComplete();
					if (isSuccess)
						responseGoodDocumentList(content);
					else{
						showToast(message);
						// A failed first page empties the list so results from an older filter are
						// not left showing. A failed later page keeps the rows already loaded.
						if(PN==1&&ada!=null) ada.clearData();
						lflm.dateFailure(PN);
					}
				}
				@Override
				public void onFailure(HttpBean b) {
					hideProgress();
					listView.onRefreshComplete();
					showToast("请求失败,请重试!");
					if(PN==1&&ada!=null) ada.clearData();
					lflm.dateFailure(PN);
				}
			});
		}
		void responseGoodDocumentList(String content)
		{
			try {
				JSONObject jo = new JSONObject(content);
				// Expects a "PageData" object whose "DataArr" holds the goods. The footer reads
				// its paging state from the same object. Any parse error shows a message and tells
				// the footer, and CPN does not move.
				jo = jo.getJSONObject("PageData");
				lflm.setFooterView(jo);
				List<B_GoodDocumentBean> list = new ArrayList<B_GoodDocumentBean>(); 
				
				Type type = new TypeToken<List<B_GoodDocumentBean>>(){}.getType();
				list = new Gson().fromJson(jo.getString("DataArr"), type);
				List<B_GoodDocumentBean> tmpList = new ArrayList<B_GoodDocumentBean>();
				// Only mode 0 lists off-sale goods; every picking or stock mode drops them here.
				for(B_GoodDocumentBean bean : list){
					if(choseType == 0){//显示全部商品
						 tmpList.add(bean);
				 	}else{//不显示下架商品
				 		if(bean.STATUS!=0){
				 			 tmpList.add(bean);
				 		 }
				 	}
				}
				// Page 1 builds a new adapter, which drops any ticks. The "no data" toast tests
				// the unfiltered list, so a page holding only off-sale goods shows an empty list
				// with no toast.
				if(PN<=1) {
					ada = new MyAdapter(tmpList);
					listView.setAdapter(ada);
					if(list.size()==0) showToast("没有数据！");
				}
				else ada.addDatas(tmpList);
				// CPN moves only after a page has parsed, which is what lets load-more retry a
				// failed page.
				CPN = PN;
			} catch (Exception e) {
				e.printStackTrace();
				showToast("请求失败,请重试!");
				lflm.dateFailure(PN);
			}
		}
	void refresh() {
		PN = 1;
		CPN = 1;
		// Paired with setAddButton so the add button hides when the count returns to 0.
		selectCount = 0;
		setAddButton();
		barcode="";
		requestGoodDocumentList();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single action item opens the popup menu built in showMenuPopWindow.
		menu.add(0, R.id.menu_1, 0, "更多").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		if (itemID == R.id.menu_1) 
			showMenuPopWindow();
		else if(itemID == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
	
	PopupWindow menuPopWindow;
	View menuView;

	private void showMenuPopWindow() {
		// The menu is inflated again on every open so the type name and selected count labels are
		// current.
		menuView = getLayoutInflater().inflate(R.layout.menu_good, null);
		
		 if(typeBean != null)
			 ((TextView)menuView.findViewById(R.id.tv_menu0)).setText(
					Html.fromHtml("筛选类型：<font color='#cc0033'>"+typeBean.NAME+"</font>"));
		 else
			 ((TextView)menuView.findViewById(R.id.tv_menu0)).setText(
					Html.fromHtml("筛选类型：<font color='#cc0033'>--</font>"));
		 ((TextView)menuView.findViewById(R.id.tv_menu3)).setText("选择商品("+ selectCount + ")");
		// Bulk select, deselect and finish are refused in single-pick mode. Those branches return
		// early, so they dismiss the popup themselves.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				switch (v.getId()) {
				case R.id.tv_menu0://选择商品类型
					Intent intent = new Intent(SelectGoods.this, SPTypeLevel1_List.class);
					intent.putExtra("isChose", true);
					// Request 126: the chosen type comes back as "SPTypeBean" and becomes the type
					// filter.
					startActivityForResult(intent, 126);
					break;
				case R.id.tv_menu1://全不选
					if(choseType==1) {
						showToast("单选模式，此操作不可用！");
						menuPopWindow.dismiss();
						return;
					}
					if(ada != null)
						ada.cancelAll();
					break;
				case R.id.tv_menu2://全选
					if(choseType==1) {
						showToast("单选模式，此操作不可用！");
						menuPopWindow.dismiss();
						return;
					}
					if(ada != null)
						ada.seleteAll();
					
					break;
				case R.id.tv_menu3://完成
					if(choseType==1) {
						showToast("单选模式，此操作不可用！");
						menuPopWindow.dismiss();
						return;
					}
					finishSelete();
					break;
				case R.id.tv_menu4://新增
					Intent intent2 = new Intent(SelectGoods.this, GoodDocument_Edit.class);
					intent2.putExtra("isGift", IsGift);
					startActivityForResult(intent2, 12346);
					break;
				}
				menuPopWindow.dismiss();
			}
		};
		((TextView)menuView.findViewById(R.id.tv_menu0)).setOnClickListener(listener);
		((TextView)menuView.findViewById(R.id.tv_menu1)).setOnClickListener(listener);
		((TextView)menuView.findViewById(R.id.tv_menu2)).setOnClickListener(listener);
		((TextView)menuView.findViewById(R.id.tv_menu3)).setOnClickListener(listener);
		((TextView)menuView.findViewById(R.id.tv_menu4)).setOnClickListener(listener);
		
		int width = (int) (getResources().getDimension(R.dimen.menu_width_200));
		menuPopWindow = new PopupWindow(menuView, width, LinearLayout.LayoutParams.WRAP_CONTENT);

		menuPopWindow.setOutsideTouchable(true);
		// A background drawable is what lets the outside-touch setting dismiss the popup on older
		// Android versions.
		menuPopWindow.setBackgroundDrawable(new BitmapDrawable());
		menuPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		menuPopWindow.update();
		menuPopWindow.setTouchable(true);
		menuPopWindow.setFocusable(true);
        menuView.setFocusableInTouchMode(true);
        // While the popup holds focus, the Menu key closes it instead of reaching the activity.
        menuView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU) && menuPopWindow.isShowing()) {
                	menuPopWindow.dismiss();
                    return true;
                }
                return false;
			}
        });

		menuPopWindow.showAsDropDown(findViewById(R.id.menu_v), 0, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 12346 follows an edit or a new good, 126 follows a type choice, and 12360 follows a
		// scan.
		if(requestCode == 12346 && resultCode == RESULT_OK){
			refresh();
		}else if (requestCode == 126 && resultCode == RESULT_OK) {
			typeBean = (B_SPTypeBean) data.getSerializableExtra("SPTypeBean");
			refresh();
		}else if(requestCode == 12360 && resultCode == RESULT_OK){
			String scanResult = data.getExtras().getString("result");
			// The scan reloads from page 1, and the barcode stays for later load-more pages until
			// refresh clears it.
			((EditText)findViewById(R.id.edt_Search)).setText(scanResult);
			PN = 1;
			CPN = 1;
			selectCount = 0;
			setAddButton();
			barcode=scanResult;
			requestGoodDocumentList();
		}
	}
	/**
	 * Raised or lowered by each row's check box, overwritten by seleteAll and cancelAll, and
	 * zeroed by refresh.
	 */
	public int selectCount = 0;
	public class MyAdapter extends BaseAdapter{
		public List<B_GoodDocumentBean> list;
		public MyAdapter(List<B_GoodDocumentBean> ls){
			// Keeps the caller's list itself, so every add, remove and clear below changes that
			// list.
			list = ls;
		}
		@Override
		public int getCount() {
			// A null list counts as empty.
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
		public void addItem(B_GoodDocumentBean data){
			if(data != null){
				list.add(data);
				notifyDataSetChanged();
			}
		}
		public void addDatas(List<B_GoodDocumentBean> ls){
			if(ls != null){
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}
		public void removeItem(int position){
			// -1 is ignored, so a not-found index can be passed straight in.
			if(position != -1){
				list.remove(position);
				notifyDataSetChanged();
			}
		}
		public void setData(List<B_GoodDocumentBean> ls){
			// A null list leaves the current rows unchanged.
			if(ls != null){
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
		 * Ticks only on-sale goods and replaces selectCount with that number. For example, 5 rows
		 * with 1 off-sale gives 4.
		 */
		public void seleteAll(){
			int count = 0;
			for(B_GoodDocumentBean b : list){
				if(b.STATUS!=0){
					b.check = true;
					count ++;
				}
			}
			notifyDataSetChanged();
			selectCount = count;
			setAddButton();
		}
		public void cancelAll(){
			for(B_GoodDocumentBean b : list){
				b.check = false;
			}
			notifyDataSetChanged();
			selectCount = 0;
			setAddButton();
		}
		/**
		 * Sets PayPrice on each ticked bean in place. With no member info, or PRICETYPE 2 or any
		 * unknown type, it uses PRICE. Type 1 uses VIPPRICE. Type 0 uses ToolUtil.twoDoubleChengFa
		 * on PRICE and the member DISCOUNT, but only when DISCOUNT lies in (0, 1]; otherwise it
		 * uses PRICE.
		 */
		public ArrayList<B_GoodDocumentBean> getSelectList(){
			ArrayList<B_GoodDocumentBean> temp = new ArrayList<B_GoodDocumentBean>();
			for(B_GoodDocumentBean item : list){
				if(item.check){
					int PRICETYPE = item.PRICETYPE;
					
					if(mHYInfo==null) PRICETYPE = -1;
					switch (PRICETYPE) {
					case -1:
					case 2:
						item.PayPrice = item.PRICE;
						break;
					case 1:
						item.PayPrice = item.VIPPRICE;
						break;
					case 0:
						double payPrice;
						if(mHYInfo!=null&&0 < mHYInfo.DISCOUNT && mHYInfo.DISCOUNT <= 1)
							payPrice = ToolUtil.twoDoubleChengFa(item.PRICE, mHYInfo.DISCOUNT);
						else
							payPrice = item.PRICE;
						item.PayPrice = payPrice;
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
		// A fresh row is inflated every time and convertView is ignored, so each row's tag and
		// listener always belong to this position.
		LinearLayout	itemview=(LinearLayout) getLayoutInflater().inflate(R.layout.list_item_b_gooddocument, null);
		final B_GoodDocumentBean bean=list.get(position);
		((TextView)itemview.findViewById(R.id.tv1)).setText(bean.NAME);
		if(!IsGift){
			((TextView)itemview.findViewById(R.id.tv2)).setText("销售价:"+bean.PRICE);
		}else{
			((TextView)itemview.findViewById(R.id.tv2)).setText("需积分:"+bean.INTEGRAL);
		}
		((TextView) itemview.findViewById(R.id.tv3)).setText("库存:"+bean.STOCKQTY);
		final CheckBox check=(CheckBox) itemview.findViewById(R.id.check);
		// The multi-pick mode shows a check box in place of the arrow.
		if(choseType==2){
			((ImageView)itemview.findViewById(R.id.arrow)).setVisibility(View.GONE);
			((LinearLayout)itemview.findViewById(R.id.check_ll)).setVisibility(View.VISIBLE);
		}else{
			((ImageView)itemview.findViewById(R.id.arrow)).setVisibility(View.VISIBLE);
			((LinearLayout)itemview.findViewById(R.id.check_ll)).setVisibility(View.GONE);
		}
		
		// The off-sale badge is set only for STATUS 0. Rows are never reused, so no reset branch
		// is needed.
		if(bean.STATUS==0){
			((TextView)itemview.findViewById(R.id.tv4)).setText("下架");
			((TextView)itemview.findViewById(R.id.tv4)).setTextColor(getResources().getColor(qr.codescan.R.color.white));
			((TextView)itemview.findViewById(R.id.tv4)).setBackgroundResource(R.drawable.bg_outsale);
		}
		// The saved state is restored before the listener is attached, so it does not change
		// selectCount.
		check.setChecked(bean.check);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(bean.STATUS==0){
					if(isChecked)	showToast("该商品已下架！");
					// Unchecking calls this listener again with false. It takes the same STATUS 0
					// branch, with no toast and no change to the count.
					buttonView.setChecked(false);
				}else{
				// A tap on an on-sale good moves the shared count by one and records the tick on
				// the bean, where getSelectList reads it.
				selectCount = isChecked ? selectCount+1 : selectCount-1;
				setAddButton();
				bean.check = isChecked;
				}
			}
			
		});
		itemview.setTag(bean);
		return itemview;
	}
}
	/**
	 * Shows the count on the add button, and shows the button only while at least one good is
	 * ticked.
	 */
	public void setAddButton() {
		btn_add.setText("选择商品("+selectCount+")");
		if(selectCount > 0)
			btn_add.setVisibility(View.VISIBLE);
		else
			btn_add.setVisibility(View.GONE);
	}
}
