/*
 * Edits the detail rows of a payment or receipt document inside a host Activity's layout. Each row
 * is a LinearItem in layoutItems, bound to one F_PRDocItem. Adding a row or editing its money
 * sends signed deltas through upSumDate, which keeps ItemsTotalQty, ItemsTotalMoney and their
 * labels current. Row checkboxes move the shared Decrease counter, which drives the delete label
 * and bulk deletion. When no rows remain, a tv_nullitem placeholder goes back in as the only
 * child, and the emptiness checks rely on it.
 */
package andr.activity.financial;

import andr.activity.baseinfo.SelectGoods;
import andr.bean.F_BalancePayBean;
import andr.bean.F_PRDocItem;
import andr.utils.ToolUtil;
import andr.widgets.SwipeLinearLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmero.invoicing.R;

import java.util.List;

/**
 * 付款单/回款单 明细内容编辑
 */
public class ModePayRevDoc_Edit implements View.OnClickListener{
	Context mContext;
	Activity mActivity;
	SwipeLinearLayout layoutItems;
	public TextView tv_TotalQty, tv_TotalMoney, tv_decrease,tv_add;
	public CheckBox check_All;
	public double ItemsTotalQty = 0, // 总数量
				ItemsTotalMoney = 0;// 金额
	/**
	 * Number of currently checked rows. Each row's checkbox listener raises or lowers it, and
	 * deleteCheckItems and deleteAllItem reset it to 0.
	 */
	public int Decrease = 0;
	public int type=1;
	
	public ModePayRevDoc_Edit(Context context,int type) {
		mContext = context;
		mActivity = (Activity) mContext;
		this.type = type;
		initView();
	}
	
	public void initView(){
		layoutItems = (SwipeLinearLayout) mActivity.findViewById(R.id.layoutItems);
		tv_TotalQty = (TextView) mActivity.findViewById(R.id.tv_TotalQty);
		tv_TotalMoney = (TextView) mActivity.findViewById(R.id.tv_TotalMoney);
		tv_decrease = (TextView) mActivity.findViewById(R.id.tv_decrease);
		tv_decrease.setOnClickListener(this);
		tv_add = (TextView) mActivity.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		
		check_All = (CheckBox) mActivity.findViewById(R.id.check_All);
		check_All.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Setting every row fires that row's own listener, so Decrease follows each row
				// whose state really changes. With only the placeholder present, the box is forced
				// back off.
				if(isHasItem()){
					for (int i = 0; i < layoutItems.getChildCount(); i++) {
						LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
						llItem.check.setChecked(isChecked);
					}
				}
				else{
					check_All.setChecked(false);
				}
			}
		});
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layoutItems:
			// Only the empty placeholder opens SelectGoods; a populated list ignores this click.
			if (layoutItems.getChildAt(0).getId() == R.id.tv_NullItem) {// 空置内容
				Intent intent1 = new Intent(mContext, SelectGoods.class);
				intent1.putExtra("choseType", 2);
				mActivity.startActivityForResult(intent1, 129);
			}
			break;
		case R.id.tv_add :
			Intent intent1 = new Intent(mContext, BalancePayment_List.class);
			intent1.putExtra("type", type);
			intent1.putExtra("choseType", 1);
			// The host Activity receives the picked entries under request code 12348.
			mActivity.startActivityForResult(intent1, 12348);
			break;
		case R.id.tv_decrease :// 删除
			deleteCheckItems();
			break;
		case R.id.btn_add:
			getCurrentChild();
			break;
		default : break;
		}
	}
	
	/** 判断有无加入明细 */
	public boolean isHasItem() {
		// Assumes layoutItems always holds at least one child, either a row or the placeholder.
		return layoutItems.getChildAt(0).getId() != R.id.tv_NullItem;
	}

	/** 加入多个 */
	public void addItems(List<F_PRDocItem> list) {
		for (F_PRDocItem bean : list) {
			addItem(bean);
		}
	}

	/**
	 * 增加一个明细（已存在的跳过）
	 */
	public void addItem(F_PRDocItem bean) {
		if (layoutItems.getChildCount() == 1
				&& layoutItems.getChildAt(0).getId() == R.id.tv_NullItem) {
			layoutItems.removeAllViews();
		}
		// Rows are unique by ITEMID, so adding an item that is already shown changes nothing and
		// its money is not counted twice.
		for (int i = 0; i < layoutItems.getChildCount(); i++) {
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			if (llItem.bean.ITEMID.equals(bean.ITEMID)) {
				return;
			}
		}

		LinearItem llItem = new LinearItem(mContext);
		llItem.initDate(bean);

		layoutItems.addView(llItem);
	}

	public void deleteCheckItems() {
		// With nothing checked there is nothing to remove, and the counter and totals stay
		// untouched.
		if (!isHasItem() || Decrease == 0)
			return;
		for (int i = 0; i < layoutItems.getChildCount(); i++) {
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			if (llItem.check.isChecked()) {
				llItem.clearDate();
				layoutItems.removeView(llItem);
				// Going back one index rechecks the same position, because removal shifts later
				// children left. With rows A,B,C and A checked, B moves to index 0 and would
				// otherwise be skipped.
				i--;
			}
		}
		if (layoutItems.getChildCount() == 0) {
			layoutItems.addView(mActivity.getLayoutInflater().inflate(
					R.layout.tv_nullitem, null));
		}
		// Removing a view does not fire its checkbox listener, so the counter is reset here rather
		// than by the rows.
		Decrease = 0;
		setDecreaseCount();
		check_All.setChecked(false);
	}

	/** 删除当前的一个 */
	public void deleteSeleteItem(F_BalancePayBean itemBean) {
		// Finds the row whose itemView is currentItemView. If none matches, nothing is removed,
		// but the placeholder check below still runs.
		LinearItem llItem = getCurrentChild();
		if (llItem != null) {
			if(llItem.check.isChecked()){
				Decrease--;
				setDecreaseCount();
			}
			llItem.clearDate();
			layoutItems.removeView(llItem);
		}
		if (layoutItems.getChildCount() == 0) {
			layoutItems.addView(mActivity.getLayoutInflater().inflate(
					R.layout.tv_nullitem, null));
			check_All.setChecked(false);
		}
	}

	/** 删除所有明细 */
	public void deleteAllItem() {
		if (layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
			return;
		layoutItems.removeAllViews();
		// Adding the negated totals brings both to zero. For example, 3 rows worth 250 give
		// upSumDate(-3, -250).
		upSumDate(-ItemsTotalQty, -ItemsTotalMoney);
		layoutItems.addView(mActivity.getLayoutInflater().inflate(
				R.layout.tv_nullitem, null));
		Decrease = 0;
		setDecreaseCount();
		check_All.setChecked(false);
	}

	View currentItemView = null;

	public LinearItem getCurrentChild() {
		LinearItem llItem = null;
		for (int i = 0; i < layoutItems.getChildCount(); i++) {
			llItem = (LinearItem) layoutItems.getChildAt(i);
			if (llItem.itemView == currentItemView) {
				return llItem;
			}
		}
		return null;
	}

	/**
	 * 根据参数修改总数量和总金额
	 */
	public void upSumDate(double addCount, double addMoney) {
		// Folds each signed delta into the running totals through ToolUtil.twoDoubleJiaFa, then
		// rewrites both labels. Each row adds 1 to the quantity, so ItemsTotalQty counts rows.
		ItemsTotalQty = ToolUtil.twoDoubleJiaFa(ItemsTotalQty, addCount);
		ItemsTotalMoney = ToolUtil.twoDoubleJiaFa(ItemsTotalMoney, addMoney);
		tv_TotalQty.setText(ItemsTotalQty+"");
		tv_TotalMoney.setText(ItemsTotalMoney+"");
	}

	public void setDecreaseCount() {
		// A negative count is clamped to 0. At 0 the label drops its red count and select-all is
		// cleared.
		if (Decrease < 0) {
			Decrease = 0;
		}
		if (Decrease != 0) {
			tv_decrease.setText(Html.fromHtml("删除<font color='red'>(" + Decrease
					+ ")</font>"));
		} else {
			tv_decrease.setText("删除");
			check_All.setChecked(false);
		}
	}
	
	/**
	 * ItemView对象
	 */
	public class LinearItem extends LinearLayout{
		public F_PRDocItem bean; 
		public View itemView;
		TextView tv0;
		EditText et0,et1;
		CheckBox check;

		public LinearItem(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(
					R.layout.layout_item_f_paydoc, this);
			itemView = findViewById(R.id.item);
			tv0 = (TextView) findViewById(R.id.tv0);
			et0 = (EditText) findViewById(R.id.et0);
			et1 = (EditText) findViewById(R.id.et1);
			check = (CheckBox) findViewById(R.id.check);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// CheckBox notifies only on a real state change, so repeating setChecked with
					// the same value leaves Decrease as it is.
					if(isChecked) Decrease++; else Decrease--;
					setDecreaseCount();	
				}
			});
		}

		public void initDate(F_PRDocItem mbean) {
			bean = mbean;
			itemView.setTag(bean);
			
			// The watchers are attached before the texts are set below, so those setText calls
			// already pass through them.
			et0.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,int count){
					modMoney();
				}
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				public void afterTextChanged(Editable s) {}
			});
			
			et1.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,int count){
					bean.REMARK = s.toString();
				}	
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				public void afterTextChanged(Editable s) {	}
			});

			upSumDate(1, bean.MONEY);
			
			// This runs modMoney with the value just stored, so its delta is zero and the totals
			// stay as upSumDate set them. For example, MONEY 100 shows "100.0", parses to 100 and
			// gives 100 - 100 = 0.
			et0.setText(bean.MONEY+"");
			et1.setText(bean.REMARK);
			tv0.setText(bean.ITEMNAME);
		}
		
		public void modMoney(){
			double addCount = 0, addMoney = 0;
			double m = getDoubleFromView(et0);
			if (bean != null) {
				// The change is the new amount minus the amount last recorded. Editing 100 to 150
				// adds 50 to the money total and nothing to the quantity, and storing 150 makes
				// the next edit relative to it.
				addMoney = ToolUtil.twoDoubleJiaFa(m, -bean.MONEY);
			}
			upSumDate(addCount, addMoney);
			bean.MONEY = m;
		}

		public void clearDate() {
			// Takes this row's count of 1 and its current money out of the totals before the row
			// is removed.
			upSumDate(-1, -bean.MONEY);
		}	
	}
	
	public void showToast(String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reads a view's trimmed text as a double. Empty text, a lone "." or text that fails to parse
	 * all give 0. For example, "12.5" gives 12.5 and "1.2.3" gives 0.
	 */
	public double getDoubleFromView(View view){
		double result = 0D;
		try {
			String value = "";
			if (view instanceof TextView) {
				value = ((TextView) view).getText().toString().trim();
			} else if (view instanceof EditText) {
				value = ((EditText) view).getText().toString().trim();
			}
			if (value.equals("") || value.equals("."))
				result = 0;
			else
				result = Double.parseDouble(value);

		} catch (Exception e) {
		}
		return result;
	}
}
