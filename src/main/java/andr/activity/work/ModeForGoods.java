/*
 * Keeps an editable list of goods rows inside the host activity's layoutItems container and shows
 * running total quantity and money in tv_Count and tv_SumMoney. Each row is a LinearItem wrapping
 * a B_GoodDocumentBean. Tapping a row moves one shared toolbar under it and records it as
 * currentItemView, and the toolbar buttons then act on the row that getCurrentChild finds. Every
 * quantity or price change feeds a delta into upSumDate, so the totals match the rows only while
 * each change passes its exact difference. With no rows, a placeholder view with id tv_NullItem is
 * the container's only child, and several methods test child 0 for it.
 */
package andr.activity.work;

import andr.bean.B_GoodDocumentBean;
import andr.mode.MyDialog;
import andr.utils.ToolUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qr_codescan.MipcaActivityCapture;
import com.selmero.invoicing.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModeForGoods implements View.OnClickListener{

	LinearLayout layoutItems;
	public TextView tv_Count ;
	public TextView tv_SumMoney ;
	public ImageView iv_scanqcodes1;
	
	Context mContext;
	Activity mActivity;
	Dialog editDialog;
	/**
	 * Running totals for all rows; they change only through upSumDate, which adds deltas rather
	 * than recomputing from the rows.
	 */
	public double ItemsSumCount = 0.00d;
	public double ItemsSumMoney = 0.00d;
	/**
	 * A single inflated toolbar that is re-parented under whichever row is selected, so it must be
	 * removed from its old parent before being added elsewhere.
	 */
	LinearLayout ToolBar = null;
	/**
	 * Item view of the last tapped row, or null when nothing is selected; getCurrentChild matches
	 * rows against it by reference.
	 */
	View currentItemView = null;
	
	/**
	 * The context is cast to Activity, and init looks the views up with findViewById, so the
	 * activity's content view must already be set.
	 */
	public ModeForGoods(Context ct){
		mContext = ct;
		mActivity = (Activity)ct;
		init();
		initToolBar();
	}
	
	public void init(){
		layoutItems = (LinearLayout) mActivity.findViewById(R.id.layoutItems);
		layoutItems.setOnClickListener(this);
		tv_Count = (TextView) mActivity.findViewById(R.id.tv_Count);
		tv_SumMoney = (TextView) mActivity.findViewById(R.id.tv_SumMoney);
		iv_scanqcodes1 = (ImageView) mActivity.findViewById(R.id.iv_scanqcodes1);
		iv_scanqcodes1.setOnClickListener(this);
	}
	
	public void initToolBar(){
		// Inflated with no parent, so layout params are set explicitly before it is attached to a
		// row.
		ToolBar = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.layout_toolbar, null);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ToolBar.setLayoutParams(param);
		
		ToolBar.findViewById(R.id.btn_jian).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_add).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_edit).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_delete).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layoutItems:
			int id = ((LinearLayout) layoutItems).getChildAt(0).getId();
			break;
		case R.id.btn_add:
			LinearItem cItem = getCurrentChild();
			if(cItem !=null){
				cItem.addCount(1);
			}
			break;
		case R.id.btn_jian:
			cItem = getCurrentChild();
			if(cItem !=null){
				cItem.addCount(-1);
			}
			break;
		case R.id.btn_edit:
			cItem = getCurrentChild();
			showEditDialog(cItem);
			break;
		case R.id.btn_delete:
			// deleteItem works on the row selected through currentItemView and does not read its
			// argument, so null is enough here.
			deleteItem(null);
			break;
		case R.id.iv_scanqcodes1://扫描
			Intent intent = new Intent(mContext, MipcaActivityCapture.class);
			// The scan result returns to the host activity's onActivityResult under request code
			// 12360.
			mActivity.startActivityForResult(intent, 12360);
			break;
		}
	}
	
/**
 * Non-static inner class, so each row can reach the outer instance's upSumDate and showToolBar.
 */
public class LinearItem extends LinearLayout implements View.OnClickListener{
		
		TextView tv0,tv11,tv1,tv2,tv3;
		public B_GoodDocumentBean bean;
		public View itemView ;
		public double itemMoney;
		
		public LinearItem(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.layout_item_good10, this);
			itemView = findViewById(R.id.item);
			itemView.setOnClickListener(this);
			tv0 = (TextView) findViewById(R.id.tv0);
			tv11 = (TextView) findViewById(R.id.tv11);
			tv1 = (TextView) findViewById(R.id.tv1);
			tv2 = (TextView) findViewById(R.id.tv2);
			tv3 = (TextView) findViewById(R.id.tv3);
		}
		
		/**
		 * setView runs first because it computes itemMoney, and the whole row is then added to the
		 * totals. Example: price 2.5, qty 4 gives totals +4 and +10.
		 */
		public void initDate(B_GoodDocumentBean bean){
			this.bean = bean;
			itemView.setTag(this.bean);
			setView();
			upSumDate(bean.Qty,itemMoney);
		}

		public void setView(){
			tv0.setText(bean.NAME);
			tv11.setText("进价");
			tv1.setText(bean.PURPRICE+"");//PURPRICE 进价
			tv2.setText(bean.Qty+"");
			double  ltm = getItemSumMoney();
			tv3.setText(ltm+""); //总额
		}
		
		/**
		 * Caches the row total in itemMoney; removeItem and the two-argument getAddMoney subtract
		 * this cached value, so it must reflect what was last shown.
		 */
		public double getItemSumMoney(){
			itemMoney = 0.00d;
			if(bean!=null){
				itemMoney = ToolUtil.twoDoubleChengFa(bean.PURPRICE, bean.Qty);
			}
			return itemMoney;
		}
		
		/**
		 * Refuses any change that would leave qty at or below 0, so minus at qty 1 does nothing.
		 * Example: qty 3, addQty -1 gives qty 2 and totals -1 and -PURPRICE.
		 */
		public void addCount(double addQty){
			double count = bean.Qty;//twoDoubleJiaFa 2个数相加
			if(ToolUtil.twoDoubleJiaFa(count, addQty)<=0){
				return;
			}
			
			bean.Qty = ToolUtil.twoDoubleJiaFa(bean.Qty, addQty);
			upSumDate(addQty,getAddMoney(addQty));
			setView();
		}
		
		/**
		 * The money delta is new qty × new price minus the cached itemMoney, so upSumDate must run
		 * before setView overwrites itemMoney. Example: old 2×3=6, new 5×4=20 gives qty +3, money
		 * +14.
		 */
		public void modItem(B_GoodDocumentBean modBean){
			double addQty = ToolUtil.twoDoubleJiaFa(modBean.Qty, -bean.Qty);
			
			bean.Qty = modBean.Qty;
			bean.PURPRICE = modBean.PURPRICE;
			bean.remark = modBean.remark;
			upSumDate(addQty,getAddMoney(modBean.Qty, modBean.PURPRICE));
			setView();
		}
		
		/**
		 * Same delta logic as modItem, but the price comes in as a double and is stored as a
		 * float, and the remark is left unchanged.
		 */
		public void modDate(double modCount,double modPayprice){//修改事件
			double addCount = ToolUtil.twoDoubleJiaFa(modCount, -bean.Qty);//twoDoubleJiaFa 2个double 相加
			bean.Qty = modCount;
			bean.PURPRICE = (float)modPayprice;
			upSumDate(addCount,getAddMoney(modCount,modPayprice));
			
			setView();
		}
		
		/**
		 * Replaces qty and price from another bean with the same delta bookkeeping, keeping the
		 * existing remark.
		 */
		public void editDate(B_GoodDocumentBean itemBean){
			double addCount = ToolUtil.twoDoubleJiaFa(itemBean.Qty, -bean.Qty);//twoDoubleJiaFa 2个double 相加
			bean.Qty = itemBean.Qty;
			bean.PURPRICE = itemBean.PURPRICE;
			upSumDate(addCount,getAddMoney(itemBean.Qty,itemBean.PURPRICE));
			
			setView();
		}
		
		/**
		 * Subtracts this row's cached quantity and money from the totals; the caller removes the
		 * view itself.
		 */
		public void removeItem(){
			upSumDate(-bean.Qty,-itemMoney);
		}
		
		/**
		 * The money delta for a quantity change at the current price, computed before setView
		 * refreshes itemMoney.
		 */
		public double getAddMoney(double addCount){
			double addMoney = 0.00d;
			if(bean!=null){
				addMoney = ToolUtil.twoDoubleChengFa(bean.PURPRICE, addCount);
			}
			return addMoney;
		}
		
		/**
		 * The difference between the new row total and the cached itemMoney, used when both
		 * quantity and price may change.
		 */
		public double getAddMoney(double modQty,double modPurPrice){
			double addMoney = 0.00d;
			if(bean!=null){
				double Money = ToolUtil.twoDoubleChengFa(modPurPrice, modQty);
				addMoney = ToolUtil.twoDoubleJiaFa(Money, -itemMoney);
			}
			return addMoney;
		}

		@Override
		public void onClick(View v) {
			System.out.println("点击选项");
			showToolBar(v);
		}
	}

	/**
	 * cItem must be non-null because its bean is read right away. The dialog is kept in editDialog
	 * so the button listeners can dismiss it.
	 */
	void showEditDialog(final LinearItem cItem){
		LayoutInflater inflater=mActivity.getLayoutInflater(); 
		View layout=inflater.inflate(R.layout.dialog_edititems, null);
		B_GoodDocumentBean bean = cItem.bean;
		
		TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
		tv_title.setText(bean.NAME);
		final EditText edt1 = (EditText) layout.findViewById(R.id.edt1);
		final EditText edt2 = (EditText) layout.findViewById(R.id.edt2);
		
		edt1.setText(bean.PURPRICE+"");
		edt1.setHint("进价");
		edt2.setText(bean.Qty+"");
		// Only the price field gets the 8-character length limit.
		edt1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});//限制输入长度
		
		Button btn = (Button) layout.findViewById(R.id.btn1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(edt1);
				double modPayprice = getDoubleFromView(edt1);
				double modCount = getDoubleFromView(edt2);
				
				// getDoubleFromView yields 0 for empty or unparsable text, so such input is
				// rejected by these checks and the dialog stays open.
				if(modCount<=0){
					showToast("数量不能小于等于0！");
				}else if(modPayprice<=0){
					showToast("价格不能小于等于0！");
				}else{
					cItem.modDate(modCount,modPayprice);
					editDialog.dismiss();
				}
			}
		});
		
		layout.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(edt1);
				editDialog.dismiss();
			}
		});
		
		editDialog = new MyDialog(mContext, layout);
		editDialog.setCancelable(false);
		editDialog.show();
	}
	
	/**
	 * Expects the container to hold at least one child, either the placeholder or a row.
	 */
	public boolean isHasItem(){
		int id = ((LinearLayout) layoutItems).getChildAt(0).getId();
		
		return (id!=R.id.tv_NullItem);
	}
	
	public void addItems(List<B_GoodDocumentBean> items){
		for(B_GoodDocumentBean item : items){
			addItem(item);
		}
	}
	
	/**
	 * Drops the placeholder first, so every remaining child can be cast to LinearItem. A bean
	 * whose ID matches an existing row is merged through addCount instead of adding a second row.
	 */
	public void addItem(B_GoodDocumentBean itemBean){
		if(layoutItems.getChildCount()==1 && ((LinearLayout) layoutItems).getChildAt(0).getId()==R.id.tv_NullItem ){
			layoutItems.removeAllViews();
		}
		
		LinearItem llItem = null;
		//如果单据存在，则数量相加
		for(int i=0;i<layoutItems.getChildCount();i++){
			llItem = (LinearItem) layoutItems.getChildAt(i);
			if(llItem.bean.ID.equals(itemBean.ID)){
				llItem.addCount(itemBean.Qty);
				return;
			}
		}
		
		//不存在，则添加
		llItem = new LinearItem(mContext);
		llItem.initDate(itemBean);
		layoutItems.addView(llItem);
	}
	
	/**
	 * A matching ID replaces that row's quantity and price through editDate instead of adding to
	 * them.
	 */
	public void editItem(B_GoodDocumentBean itemBean){
		if(layoutItems.getChildCount()==1 && ((LinearLayout) layoutItems).getChildAt(0).getId()==R.id.tv_NullItem ){
			layoutItems.removeAllViews();
		}
		
		LinearItem llItem = null;
		//如果单据存在，则替换
		for(int i=0;i<layoutItems.getChildCount();i++){
			llItem = (LinearItem) layoutItems.getChildAt(i);
			if(llItem.bean.ID.equals(itemBean.ID)){
				llItem.editDate(itemBean);
				return;
			}
		}
		
		//不存在，则添加
		llItem = new LinearItem(mContext);
		llItem.initDate(itemBean);
		layoutItems.addView(llItem);
	}
	
	/**
	 * Returns the row's own bean object, not a copy, or null when no ID matches or only the
	 * placeholder is present.
	 */
	public B_GoodDocumentBean getItemByID(String id){
		B_GoodDocumentBean bean = null;
		if(layoutItems.getChildCount()==1 && ((LinearLayout) layoutItems).getChildAt(0).getId()==R.id.tv_NullItem ){
			return bean;
		}
		
		//查找对应的单据
		for(int i=0;i<layoutItems.getChildCount();i++){
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			if(llItem.bean.ID.equals(id)){
				return llItem.bean;
			}
		}
		return bean;
	}
	
	/**
	 * Applies to the selected row only; without a selection nothing changes.
	 */
	public void modItem(B_GoodDocumentBean itemBean){
		LinearItem llItem = getCurrentChild();
		if(llItem!=null){
			llItem.modItem(itemBean);
		}
	}

	/**
	 * The toolbar is detached from the row before the row is removed so the shared ToolBar can be
	 * attached again later. The placeholder is restored once the container is empty.
	 */
	public void deleteItem(B_GoodDocumentBean itemBean){
		LinearItem llItem = getCurrentChild();
		if(llItem!=null){
			llItem.removeItem();;
			((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
			layoutItems.removeView(llItem);
			currentItemView = null;
		}
		if(layoutItems.getChildCount()==0){
			layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
		}
	}
	
	/**
	 * Subtracting the current totals brings both to zero without walking the rows.
	 */
	public void deleteAllItem(){
		int id = ((LinearLayout) layoutItems).getChildAt(0).getId();
		
		if(id!=R.id.tv_NullItem){
			layoutItems.removeAllViews(); 
			if(currentItemView!=null){
				((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
				currentItemView = null;
			}
			upSumDate(-ItemsSumCount,-ItemsSumMoney);
		    layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
		}
	}
		
	/**
	 * Matches by reference on itemView; returns null when nothing is selected or the selected row
	 * was removed.
	 */
	public LinearItem getCurrentChild(){
		LinearItem llItem;
		for(int i=0;i<layoutItems.getChildCount();i++){
			llItem = (LinearItem) layoutItems.getChildAt(i);
			if(llItem.itemView==currentItemView){
				return llItem;
			}
		}
		
		return null;
	}
	
	/**
	 * Tapping the selected row again toggles the toolbar and arrow icon. Tapping another row first
	 * clears the toolbar from the old row and then moves it to the new one.
	 */
	public void showToolBar(View itemView){
		LinearLayout barLayout = (LinearLayout) itemView.findViewById(R.id.layout_toolbar);
		ImageView iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
		
		if(itemView == currentItemView){
			if(barLayout.getChildCount()>0){
				barLayout.removeAllViews(); //点击第二次，则删除工具栏
				iv_arrow.setImageResource(R.drawable.ic_fold_n);
			}else{
				barLayout.addView(ToolBar);
				iv_arrow.setImageResource(R.drawable.ic_fold_s);
			}
		}else{
			if(currentItemView!=null){
				((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();// toolbar已经确定，应该是它的父组件
				((ImageView) currentItemView.findViewById(R.id.iv_arrow)).setImageResource(R.drawable.ic_fold_n);
			}
			barLayout.addView(ToolBar);
			iv_arrow.setImageResource(R.drawable.ic_fold_s);
			
			currentItemView = itemView;
		}		
	}
	
	//返回键判断：返回0说明收起了ToolBar，-1说明没有商品，否则返回1
	public int checkBackType(){
		// An open toolbar is collapsed by calling showToolBar on the selected row, which takes the
		// toggle-off path.
		int result = 1;
		
		if(currentItemView==null){
			int id = ((LinearLayout) layoutItems).getChildAt(0).getId();
			if(id==R.id.tv_NullItem){
				result = -1;
			}else{
				result = 1;
			}
		}else{
			LinearLayout barLayout = (LinearLayout) currentItemView.findViewById(R.id.layout_toolbar);
			if(barLayout.getChildCount()>0){
				showToolBar(currentItemView);
				result = 0;
			}else{
				int id = ((LinearLayout) layoutItems).getChildAt(0).getId();
				if(id==R.id.tv_NullItem){
					result = -1;
				}else{
					result = 1;
				}
			}
		}
		return result;
	}
	
	//修改总数和总金额
	public void upSumDate(double addQty,double addMoney){
		// Negative deltas subtract, for example from removeItem or deleteAllItem; the labels show
		// the raw double value.
		ItemsSumCount = ToolUtil.twoDoubleJiaFa(ItemsSumCount, addQty);
		ItemsSumMoney = ToolUtil.twoDoubleJiaFa(ItemsSumMoney, addMoney);
		tv_Count.setText(ItemsSumCount+"");//修改总数
		tv_SumMoney.setText(ItemsSumMoney+"");
	}
	
	/**
	 * Returns an empty string when only the placeholder is present or when building the JSON
	 * throws; otherwise an array of goodsid, qty, price and remark per row, in display order.
	 */
	public String getJsonList(){//用于生成单据明细
		String list = "";
		int id = ((LinearLayout) layoutItems).getChildAt(0).getId();
		
		if(id!=R.id.tv_NullItem){
			try {
				JSONArray ja = new JSONArray();
				for(int i=0;i<layoutItems.getChildCount();i++){
					LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
					JSONObject jo = new JSONObject();
					jo.put("goodsid", llItem.bean.ID);
					jo.put("qty", llItem.bean.Qty);
					jo.put("price", llItem.bean.PURPRICE);
					jo.put("remark", llItem.bean.remark);
					ja.put(jo);
				}			
				list = ja.toString();
			}catch (Exception e) {
			}
		}
		
		return list;
	}
	
	public void showToast(String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void hideSoftInput(EditText et){//隐藏键盘
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	/**
	 * EditText is a subclass of TextView, so the first branch handles both. Empty text and a lone
	 * "." give 0, and any parse error is also caught as 0.
	 */
	public double getDoubleFromView(View view){
		double result = 0.00d;
		try{
			String value = "";
			if(view instanceof TextView){
				value = ((TextView) view).getText().toString().trim();
			}else if(view instanceof EditText){
				value = ((EditText) view).getText().toString().trim();
			}
			if(value.equals("") || value.equals(".")){
				result = 0.0d;
			}else{
				result = Double.parseDouble(value);
			}
		}catch(Exception e){}
		return result;
	}
}
