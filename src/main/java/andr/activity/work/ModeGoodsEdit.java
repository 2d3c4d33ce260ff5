/*
 * Keeps an editable goods list inside the activity's layoutItems container. Each row is a
 * LinearItem view that holds a W_WorkModeBean, and running quantity and money totals are kept in
 * ItemsTotalQty and ItemsTotalMoney and shown in two TextViews. Tapping a row moves one shared
 * toolbar into it, and currentItemView marks which row holds it; the toolbar buttons change the
 * quantity, open an edit dialog or delete that row. Every row change passes a delta to upSumDate
 * so the totals stay in step. When the list empties, a placeholder with id tv_NullItem is put
 * back, and many methods test child 0 for that id to tell the list is empty.
 */
package andr.activity.work;

import andr.bean.B_GoodDocumentBean;
import andr.bean.W_WorkModeBean;
import andr.mode.MyDialog;
import andr.utils.ToolUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmero.invoicing.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModeGoodsEdit implements View.OnClickListener {

	public double ItemsTotalQty = 0, ItemsTotalMoney = 0;
	public TextView tv_TotalQty, tv_TotalMoney, tv_decrease;

	LinearLayout layoutItems, ToolBar = null;
	private boolean isModPrice = false;// 是否调整价格
	View currentItemView = null;
	public int Decrease = 0;

	Dialog editDialog;
	Context mContext;
	Activity mActivity;

	/**
	 * The context is cast to Activity, so it must be one whose layout contains layoutItems,
	 * tv_TotalQty, tv_TotalMoney and tv_decrease.
	 */
	public ModeGoodsEdit(Context context) {
		this.mContext = context;
		this.mActivity = (Activity) context;
		init();
		initToolBar();
	}

	public ModeGoodsEdit(Context context, boolean IsModPrice) {
		this(context);
		// Only showEditDialog reads this flag, so setting it after init has run is enough.
		this.isModPrice = IsModPrice;
	}

	public void init() {
		layoutItems = (LinearLayout) mActivity.findViewById(R.id.layoutItems);
		layoutItems.setOnClickListener(this);
		tv_TotalQty = (TextView) mActivity.findViewById(R.id.tv_TotalQty);
		tv_TotalMoney = (TextView) mActivity.findViewById(R.id.tv_TotalMoney);
		tv_decrease = (TextView) mActivity.findViewById(R.id.tv_decrease);
		tv_decrease.setOnClickListener(this);
	}

	public void initToolBar() {
		// One toolbar view is inflated and reused for every row; a view can have only one parent,
		// so showToolBar detaches it from the old row before adding it to a new one.
		ToolBar = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.layout_toolbar, null);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ToolBar.setLayoutParams(param);
		ToolBar.findViewById(R.id.btn_jian).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_add).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_edit).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_delete).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutItems:
			layoutItems.getChildAt(0).getId();
			break;
		// Row actions work on getCurrentChild, the row whose itemView is currentItemView; with no
		// row selected they do nothing.
		case R.id.btn_add: {
			LinearItem cItem = getCurrentChild();
			if (cItem != null)
				cItem.addQty(1);
		}
			break;
		case R.id.btn_jian: {
			LinearItem cItem = getCurrentChild();
			if (cItem != null)
				cItem.addQty(-1);
		}
			break;
		case R.id.btn_edit: {
			LinearItem cItem = getCurrentChild();
			if (cItem != null)
				showEditDialog(cItem);
		}
			break;
		case R.id.btn_delete:
			deleteSeleteItem(null);
			break;
		case R.id.tv_decrease:
			deleteCheckItems();
			break;
		default:
			break;
		}
	}

	//修改弹出框
	void showEditDialog(final LinearItem cItem) {
		
		LayoutInflater inf = mActivity.getLayoutInflater();
		View layout = inf.inflate(R.layout.dialog_edititems, null);
		final W_WorkModeBean bean = cItem.bean;
		((TextView) layout.findViewById(R.id.tv_title)).setText(bean.GOODSNAME);
		// edt1 is the price field, shown only in price mode; edt2 is the quantity field.
		final EditText edt1 = (EditText) layout.findViewById(R.id.edt1);
		final EditText edt2 = (EditText) layout.findViewById(R.id.edt2);
		if (isModPrice) {
			edt1.setText(bean.PRICE + "");
			edt1.setHint("进价");
			edt1.setVisibility(View.VISIBLE);
		} else {
			edt1.setVisibility(View.GONE);
		}
		edt2.setText(bean.QTY + "");
		edt1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		Button btn = (Button) layout.findViewById(R.id.btn1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(edt2);
				double modPrice = getDoubleFromView(edt1);
				double modQty = getDoubleFromView(edt2);
				// Invalid input shows a toast and leaves the dialog open. The price is checked
				// only in price mode, because the hidden price field is blank there and would read
				// as 0.
				if (modQty <= 0) {
					showToast("数量不能小于等于0！");
				} else {
					if (!isModPrice) {
						cItem.modQty(modQty);
						editDialog.dismiss();
					} else {
						if (modPrice <= 0) {
							showToast("价格不能小于等于0！");
						} else {
							cItem.modDate(modQty, modPrice);
							editDialog.dismiss();
						}
					}
				}
			}
		});
		layout.findViewById(R.id.btn2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoftInput(edt1);
						editDialog.dismiss();
					}
				});
		// The dialog is kept in a field so both button callbacks can dismiss it.
		editDialog = new MyDialog(mContext, layout);
		editDialog.setCancelable(false);
		editDialog.show();
	}

	/* 货物（Items）相关方法 */


	public boolean isHasItem() {
		// Assumes layoutItems always has a child at index 0, either the placeholder or a row;
		// every removal path in this class adds the placeholder back.
		return (layoutItems.getChildAt(0).getId() == R.id.tv_NullItem) ? false : true;
	}

	public void addItems(List<W_WorkModeBean> items) {
		for (W_WorkModeBean item : items) {
			addItem(item);
		}
	}

	/**
	 * 添加一条货物
	 */
	public void addItem(W_WorkModeBean itemBean) {
		// The placeholder is removed before the first real row is added, so the loop below can
		// cast every child to LinearItem.
		if (layoutItems.getChildCount() == 1
				&& layoutItems.getChildAt(0).getId() == R.id.tv_NullItem) {
			layoutItems.removeAllViews();
		}
		// Rows are merged by ID. If row A holds qty 2 and a bean with ID A and qty 3 arrives, the
		// row goes to 5 at its existing price and the incoming bean is dropped.
		for (int i = 0; i < layoutItems.getChildCount(); i++) {
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			if (llItem.bean.ID.equals(itemBean.ID)) {
				llItem.addQty(itemBean.QTY);
				return;
			}
		}
		// initDate adds the new row's quantity and money to the totals.
		LinearItem llItem = new LinearItem(mContext);
		llItem.initDate(itemBean);
		layoutItems.addView(llItem);
	}

	/**
	 * 修改一条货物
	 */
	public void modItem(W_WorkModeBean itemBean) {
		// Applies to the selected row, not to a row matched by the bean's ID.
		LinearItem llItem = getCurrentChild();
		if (llItem != null) {
			llItem.modDate(itemBean.QTY, itemBean.PRICE);
		}
	}
	
   
  
	/**
	 * 删除选中项1
	 */
	public void deleteCheckItems() {
		// Decrease is 0 when no checkbox is ticked, so there is nothing to delete.
		if (!isHasItem() || Decrease==0)
			return;
		for (int i = 0; i < layoutItems.getChildCount(); i++) {
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			if (llItem.check.isChecked()) {
				// If the deleted row holds the toolbar, the toolbar is detached and the selection
				// is cleared so getCurrentChild cannot return a removed row.
				if (llItem.itemView == currentItemView) {
					((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
					currentItemView = null;
				}
				// clearDate subtracts the row's quantity and money from the totals before the view
				// is dropped.
				llItem.clearDate();
				layoutItems.removeView(llItem);
				// Removing a child shifts the next one into index i, so i is stepped back to check
				// it.
				i--;
			}
		}
		if (layoutItems.getChildCount() == 0) {
			layoutItems.addView(mActivity.getLayoutInflater().inflate(
					R.layout.tv_nullitem, null));
		}
		// Every checked row is gone, so the counter restarts from zero.
		Decrease=0;
		setDecreaseCount();
	}
            /**
             * 删除
             */
	public void deleteSeleteItem(B_GoodDocumentBean itemBean) {
		LinearItem llItem = getCurrentChild();
		if (llItem != null) {
			// A checked row being deleted takes its tick out of the bulk-delete count.
			if (llItem.check.isChecked()) {
				 Decrease--;
				 setDecreaseCount();
			}
		
			llItem.clearDate();
			((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
			layoutItems.removeView(llItem);
			currentItemView = null;
		}
		if (layoutItems.getChildCount() == 0) {
			layoutItems.addView(mActivity.getLayoutInflater().inflate(
					R.layout.tv_nullitem, null));
		}
	}

	/**
	 * 删除所有项
	 */
	public void deleteAllItem() {
		// Does nothing when only the placeholder is shown.
		if (layoutItems.getChildAt(0).getId() != R.id.tv_NullItem) {
			layoutItems.removeAllViews();
			if (currentItemView != null) {
				((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
				currentItemView = null;
			}
			// The totals are zeroed by subtracting their own values rather than clearing row by
			// row.
			upSumDate(-(ItemsTotalQty), -(ItemsTotalMoney));
			layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
			Decrease=0;
			setDecreaseCount();
		}
	}

	/**
	 * 根据点击的view获取一条货物实体
	 */
	public LinearItem getCurrentChild() {
		for (int i = 0; i < layoutItems.getChildCount(); i++) {
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			if (llItem.itemView == currentItemView)
				return llItem;
		}
		return null;
	}

	/**
	 * 显示toolbar
	 */
	public void showToolBar(View itemView) {
		LinearLayout barLayout = (LinearLayout) itemView.findViewById(R.id.layout_toolbar);
		ImageView iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
		// A tap on the selected row toggles its toolbar; ic_fold_s marks it open and ic_fold_n
		// marks it closed.
		if (itemView == currentItemView) {
			if (barLayout.getChildCount() > 0) {
				barLayout.removeAllViews();
				iv_arrow.setImageResource(R.drawable.ic_fold_n);
			} else {
				barLayout.addView(ToolBar);
				iv_arrow.setImageResource(R.drawable.ic_fold_s);
			}
		} else {
			// The toolbar is taken out of the previous row first, because adding a view that still
			// has a parent throws IllegalStateException.
			if (currentItemView != null) {
				LinearLayout lastlayout = (LinearLayout) currentItemView.findViewById(R.id.layout_toolbar);
				lastlayout.removeAllViews();
				ImageView lastarrow = (ImageView) currentItemView.findViewById(R.id.iv_arrow);
				lastarrow.setImageResource(R.drawable.ic_fold_n);
			}
			barLayout.addView(ToolBar);
			iv_arrow.setImageResource(R.drawable.ic_fold_s);
			// currentItemView stays set even after the toolbar is folded away, so toolbar actions
			// can still find this row.
			currentItemView = itemView;
		}
	}

	/**
	 * 返回键检测，如果有toolbar，隐藏
	 * 
	 * @return 1 正常返回，0 toolbar隐藏 -1 return提示列表没有货品
	 */
	public int checkBackType() {
		// Returns -1 for an empty list, 0 when an open toolbar was folded instead of leaving, and
		// 1 otherwise.
		if (currentItemView == null) {
			// 无焦点点那种
			if (layoutItems.getChildAt(0).getId() == R.id.tv_NullItem) {
				return -1;
			}
			return 1;
		} else {
			LinearLayout barLayout = (LinearLayout) currentItemView .findViewById(R.id.layout_toolbar);
			if (barLayout.getChildCount() > 0) {
				// The current row's toolbar is open, so showToolBar takes the toggle branch and
				// closes it.
				showToolBar(currentItemView);
				return 0;
			} else {
				if (layoutItems.getChildAt(0).getId() == R.id.tv_NullItem) {
					return -1;
				}
				return 1;
			}
		}
	}

	public void upSumDate(double addQty, double addMoney) {
		// Each total and its delta go through ToolUtil.twoDoubleJiaFa; callers pass negative
		// deltas to shrink the totals.
		ItemsTotalQty = ToolUtil.twoDoubleJiaFa(ItemsTotalQty, addQty);
		ItemsTotalMoney = ToolUtil.twoDoubleJiaFa(ItemsTotalMoney, addMoney);
		tv_TotalQty.setText(ItemsTotalQty + "");
		tv_TotalMoney.setText(ItemsTotalMoney + "");
	}
	public void setDecreaseCount() {
		// Negative counts are clamped to zero before display.
		if (Decrease<0) {
			Decrease=0;
		}
		if (Decrease!=0) {
			// Shows the count in red after the label, for example 删除(2).
			tv_decrease.setText(Html.fromHtml("删除<font color='red'>("+Decrease+")</font>"));
		}else {
			tv_decrease.setText("删除");
		}
	}

	public String getJsonList() {
		// Stays empty when the list is empty or building the JSON fails; otherwise it holds one
		// object per row, in display order, with goodsid, qty, price and remark.
		String json = "";
		if (layoutItems.getChildAt(0).getId() == R.id.tv_NullItem) {
		} else {
			try {
				JSONArray ja = new JSONArray();
				for (int i = 0; i < layoutItems.getChildCount(); i++) {
					LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
					JSONObject jo = new JSONObject();
					jo.put("goodsid", llItem.bean.GOODSID);
					jo.put("qty", llItem.bean.QTY);
					jo.put("price", llItem.bean.PRICE);
					jo.put("remark", llItem.bean.REMARK);
					ja.put(jo);
				}
				json = ja.toString();
			} catch (Exception e) {
			}
		}
		return json;
	}



	/*---------------------------- 公共方法  ----------------------------*/

	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void hideSoftInput(EditText et) {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	public double getDoubleFromView(View view) {
		try {
			String value = "";
			// EditText extends TextView, so edit fields also take this branch.
			if (view instanceof TextView) {
				value = ((TextView) view).getText().toString().trim();
			} else if (view instanceof EditText) {
				value = ((EditText) view).getText().toString().trim();
			}
			// Blank text, a lone dot or text that cannot be parsed all read as 0.
			if (value.equals("") || value.equals(".")) {
				return 0;
			}
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	// 单条货物类------------------------------------
	public class LinearItem extends LinearLayout implements View.OnClickListener {
		TextView tv0, tv11,tv1, tv2, tv3;
		CheckBox check;
		/**
		 * The clickable inner row; compared against currentItemView to find the selected row.
		 */
		public View itemView;

		/**
		 * Price times quantity from the last getItemSumMoney call, which setView makes; clearDate
		 * and the two-argument getAddMoney read this cached value.
		 */
		public double itemMoney;
		public W_WorkModeBean bean;

		public LinearItem(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.layout_item_good11,this);
			itemView = findViewById(R.id.item);
			itemView.setOnClickListener(this);
			tv0 = (TextView) findViewById(R.id.tv0);
			tv11=(TextView) findViewById(R.id.tv11);
			tv1 = (TextView) findViewById(R.id.tv1);
			tv2 = (TextView) findViewById(R.id.tv2);
			tv3 = (TextView) findViewById(R.id.tv3);
			check = (CheckBox) findViewById(R.id.check);
			// Ticking or unticking changes the outer Decrease count shared by all rows.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						Decrease++;
					} else {
						Decrease--;
					}
					setDecreaseCount();
				}
			});
		}
       
		public void initDate(W_WorkModeBean bean) {
			this.bean = bean;
			itemView.setTag(this.bean);
			// setView runs first, so itemMoney is set before any later delta is worked out from
			// it.
			setView();
			upSumDate(bean.QTY, getAddMoney(bean.QTY));
		}

		public void setView() {
			tv0.setText(bean.GOODSNAME);
			tv1.setText(bean.PRICE + "");
			tv2.setText(bean.QTY + "");
			tv3.setText(getItemSumMoney() + "");
		}

		/**
		 * 获取一条货物的总金额
		 */
		public double getItemSumMoney() {
			itemMoney = 0;
			if (bean != null) {
				itemMoney = ToolUtil.twoDoubleChengFa(bean.PRICE, bean.QTY);
			}
			return itemMoney;
		}

		/**
		 * 调整货物数量
		 */
		public void addQty(double addQty) {
			// 如果减到0或负数，不处理
			double count = bean.QTY;
			// A change that would leave 0 or less is ignored; at qty 1, pressing minus gives 0 and
			// nothing happens.
			if (ToolUtil.twoDoubleJiaFa(count, addQty) <= 0)
				return;
			bean.QTY = ToolUtil.twoDoubleJiaFa(bean.QTY, addQty);
			// The money delta uses the current price: with price 10, +1 qty adds 10.
			upSumDate(addQty, getAddMoney(addQty));
			setView();
		}
     /**
      *修改货物数量
      */
		public void modQty(double modQty) {
			// The delta is new minus old: going from 3 to 5 adds 2 to the quantity and 2 × price
			// to the money.
			double addQty = ToolUtil.twoDoubleJiaFa(modQty, -(bean.QTY));
			bean.QTY = modQty;
			upSumDate(addQty, getAddMoney(addQty));
			setView();
		}

		/**
		 * 修改货物数量和金额
		 */
		public void modDate(double modQty, double modPrice) {
			double addQty = ToolUtil.twoDoubleJiaFa(modQty, -(bean.QTY));
			bean.QTY = modQty;
			bean.PRICE = modPrice;
			// The money delta is the new quantity times the new price minus the cached old row
			// total: 3 at 10 (30) changed to 5 at 12 (60) adds 30. It must be worked out before
			// setView refreshes itemMoney.
			upSumDate(addQty, getAddMoney(modQty, modPrice));
			setView();
		}

		/**
		 * 删除货物时的数据
		 */
		public void clearDate() {
			// Relies on itemMoney matching the row's current price and quantity.
			upSumDate(-bean.QTY, -itemMoney);
		}

		/**
		 * 由数量差计算金额差
		 */
		public double getAddMoney(double addQty) {
			double addMoney = 0;
			if (bean != null) {
				addMoney =ToolUtil.twoDoubleChengFa(bean.PRICE,addQty);	}
			return addMoney;
		}
   /**
    * 修改 后的金额
    */
		public double getAddMoney(double modQty ,double modPrice){
			double addMoney=0;
			if (bean != null) {
				double Money =ToolUtil.twoDoubleChengFa(modPrice, modQty);
				addMoney=ToolUtil.twoDoubleJiaFa(Money, -(this.itemMoney));
			}
			return addMoney;
		}

		@Override
		public void onClick(View v) {
			// Opens, closes or moves the shared toolbar to this row.
			showToolBar(v);
		}
	}
}
