/*
 * Drives the editable row list of a payment or revenue document on the hosting activity's layout,
 * binding its layoutItems container, total views, delete and add buttons and select-all box. Each
 * F_BalancePayBean becomes a LinearItem row; rows feed a row count and a money sum through
 * upSumDate, and checking rows moves the Decrease counter shown on the delete button. With no rows
 * the container holds one tv_NullItem placeholder, and most methods test child 0 for it, so the
 * container must never be left empty.
 */
package andr.activity.financial;

import andr.bean.F_BalancePayBean;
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

public class ModePayRevDoc_Add implements View.OnClickListener
{
	Context mContext;
	Activity mActivity;
	SwipeLinearLayout layoutItems;
	public TextView tv_TotalQty; // 合计数量
	public TextView tv_TotalMoney;// 合计金额
	public TextView tv_decrease; // 删除
	public TextView tv_add; // 添加
	public CheckBox check_All; // 全选
	public double ItemsTotalQty = 0;// 底部栏 合计数量
	public double ItemsTotalMoney = 0;// 底部栏 合计金额
	/**
	 * Number of currently checked rows, kept in step by each row's checkbox listener and shown by
	 * setDecreaseCount.
	 */
	public int Decrease = 0;
	public int type = 1;
	public ModePayRevDoc_Add(Context context,int type)
	{
		mContext = context;
		// The context must be an Activity whose current layout holds the views looked up in
		// initView, otherwise the cast or the later lookups fail.
		mActivity = (Activity) context;
		this.type = type;
		initView();
	}
	public void initView()
	{
		layoutItems = (SwipeLinearLayout) mActivity.findViewById(R.id.layoutItems);
		tv_TotalQty = (TextView) mActivity.findViewById(R.id.tv_TotalQty);
		tv_TotalMoney = (TextView) mActivity.findViewById(R.id.tv_TotalMoney);
		tv_decrease = (TextView) mActivity.findViewById(R.id.tv_decrease);
		tv_decrease.setOnClickListener(this);
		tv_add = (TextView) mActivity.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		check_All = (CheckBox) mActivity.findViewById(R.id.check_All);
		check_All.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// With only the placeholder shown there is nothing to select, so the box is forced
				// back off; otherwise its state is copied to every row, whose own listeners then
				// update Decrease.
				if (isHasItem()){
					for (int i = 0; i < layoutItems.getChildCount(); i++){
						LinearItem llItem = (LinearItem)layoutItems.getChildAt(i);
						llItem.check.setChecked(isChecked);
					}
				}else{
					check_All.setChecked(false);
				}
			}
		});
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.layoutItems:
			View v0=layoutItems.getChildAt(0);
			int Current=v0.getId();
			break;
		case R.id.tv_add:
			Intent intent=new Intent(mContext, BalancePayment_List.class);
			intent.putExtra("type", type);
			intent.putExtra("choseType", 1);
			// Opens BalancePayment_List with the caller's type and choseType 1; its result arrives
			// at the activity under request code 12348.
			mActivity.startActivityForResult(intent, 12348);
			break;
		case R.id.tv_decrease:
			deleteCheckItems();
			break;
		case R.id.btn_add:
			LinearItem llItem=getCurrentChild();
			
			break;
		}
	}
	
	/**
	 * True once real rows exist; relies on the placeholder being child 0 whenever the list is
	 * empty.
	 */
	public boolean isHasItem(){
		int nullId=layoutItems.getChildAt(0).getId();
		return nullId !=R.id.tv_NullItem;
	}
	
	public void addItems(List<F_BalancePayBean> items){
		for (F_BalancePayBean item : items){
			addItem(item);
		}
	}
	
	public void addItem(F_BalancePayBean itemBean){
		// The placeholder is dropped before the first row; otherwise a bean whose ID matches an
		// existing row is ignored, so picking the same entry twice still yields one row.
		if ((layoutItems.getChildCount()==1) && (layoutItems.getChildAt(0).getId()==R.id.tv_NullItem)){
			layoutItems.removeAllViews();
		}else{			
			for (int i = 0; i < layoutItems.getChildCount(); i++)
			{
				LinearItem llItem = (LinearItem)layoutItems.getChildAt(i);
				if (llItem.bean.ID.equals(itemBean.ID)){
					return;
				}
			}
		}
		LinearItem llItem=new LinearItem(mContext);
		llItem.initDate(itemBean);
		layoutItems.addView(llItem);
	}
	/**
	 * 删除CheckBox选择的项目
	 */
	public void deleteCheckItems()
	{
		if (!isHasItem()){
			return ;
		}
		if (Decrease == 0){
			return;
		}
		// Removing a child shifts the later ones down, so i is stepped back to revisit the same
		// index; without it the row following each removed one would be skipped.
		for (int i = 0; i < layoutItems.getChildCount(); i++)
		{
			LinearItem llItem = (LinearItem)layoutItems.getChildAt(i);
			if (llItem.check.isChecked()){
				llItem.clearDate();
				layoutItems.removeView(llItem);
				i--;
			}
		}
		if (layoutItems.getChildCount() == 0)
		{
			View nullview = mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null);
			layoutItems.addView(nullview);
		}
		// Removing views does not fire the checkbox listeners, so the counter is reset here rather
		// than lowered per row.
		Decrease=0;
		setDecreaseCount();
		check_All.setChecked(false);
	}
	/**
	 * 指定删除1项
	 * @param itemBean
	 */
	public void deleteSeleteItem(F_BalancePayBean itemBean){
		// The row is found through currentItemView, and Decrease is lowered only if that row was
		// checked, keeping the counter equal to the checked rows left.
		LinearItem llItem=getCurrentChild();
		if (null!=llItem)
		{
			if ( llItem.check.isChecked()){
				Decrease--;
				setDecreaseCount();
			}
			llItem.clearDate();
			layoutItems.removeView(llItem);
		}
		if (layoutItems.getChildCount() == 0){
			View nullview = mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null);
			layoutItems.addView(nullview);
			check_All.setChecked(false);
		}
	}
	/**
	 * 清空所有Items
	 */
	public void deleteAllItem(){
		if (layoutItems.getChildAt(0).getId()==R.id.tv_NullItem){
			return;
		}
		layoutItems.removeAllViews();
		// Passes the negated totals as increments, taking both sums back off in one upSumDate
		// call.
		upSumDate(-ItemsTotalQty, -ItemsTotalMoney);
		View nullview = mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null);
		layoutItems.addView(nullview);
		Decrease=0;
		setDecreaseCount();
		check_All.setChecked(false);
	}
	// ------------ 根据 View 获取对应 Child Start -----------------//
	/**
	 * 获取 currentItemView 对应的子项
	 * @return 对应子项，无则为 null
	 */
	public LinearItem getCurrentChild()
	{
		LinearItem llItem=null;
		for (int i = 0; i < layoutItems.getChildCount(); i++)
		{
			llItem = (LinearItem)layoutItems.getChildAt(i);
			if (llItem.itemView == currentItemView){
				return llItem;
			}
		}
		return null;
	}
	View currentItemView = null;
	
	/**
	 * Returns -1 when only the placeholder is shown, 0 when currentItemView's layout_toolbar holds
	 * any child views, and 1 otherwise, including when no current row is set but rows exist.
	 */
	public int checkBackType()
	{
		int Back = 0;
		if (currentItemView == null)
		{
			View v0 = layoutItems.getChildAt(0);
			if (v0.getId() == R.id.tv_NullItem)
			{
				Back = -1;
			}
			else
			{
				Back = 1;
			}
		}
		else
		{
			LinearLayout btm = (LinearLayout) currentItemView.findViewById(R.id.layout_toolbar);
			if (btm.getChildCount() >0)
			{
				Back = 0;
			}
			else
			{
				View v0 = layoutItems.getChildAt(0);
				if (v0.getId() == R.id.tv_NullItem)
				{
					Back = -1;
				}
				else
				{
					Back = 1;
				}
			}
		}
		return Back;
	}
	// ------------ 根据 View 获取对应 Child End -----------------//
	/**
	 * 全局计算，传入的都是增加值
	 */
	public void upSumDate(double addCount, double addMoney)
	{
		ItemsTotalQty=ToolUtil.twoDoubleJiaFa(ItemsTotalQty, addCount);
		ItemsTotalMoney=ToolUtil.twoDoubleJiaFa(ItemsTotalMoney, addMoney);
		tv_TotalQty.setText(ItemsTotalQty + "");
		tv_TotalMoney.setText(ItemsTotalMoney + "");
	}
	/**
	 * 显示删除数量
	 */
	public void setDecreaseCount()
	{
		// Clamps a negative count to 0. A nonzero count shows the label with the count in red via
		// Html.fromHtml. Zero shows the plain label and unchecks select-all, whose listener, if it
		// was checked, then unchecks every row.
		if (Decrease < 0)
			Decrease = 0;
		if (Decrease != 0)
			tv_decrease.setText(Html.fromHtml("删除<font color='red'>(" + Decrease + ")</font>"));
		else
		{
			tv_decrease.setText("删除");
			check_All.setChecked(false);
		}
	}
	public void showToast(String msg)
	{
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	public double getDoubleFromView(View view)
	{
		double result = 0;
		try
		{
			String value = "";
			if(view instanceof TextView)
			{
				value=((TextView)view).getText().toString().trim();
			}else if(view instanceof EditText)
			{
				value=((EditText)view).getText().toString().trim();
			}
			// Blank text or a lone decimal point reads as 0, and any parse failure is swallowed
			// and also yields 0, so typing never throws.
			if (value.equals("") || value.equals("."))
			{
				result = 0;
			}
			else
			{
				result = Double.parseDouble(value);
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}
	/**
	 * 平铺Item LinearLayout
	 */
	public class LinearItem extends LinearLayout
	{
		TextView tv0;
		EditText et0,et1;
		CheckBox check;
		
		public F_BalancePayBean bean;
		public View itemView;
		
		public LinearItem(Context context)
		{
			super(context);
			LayoutInflater.from(context).inflate(R.layout.layout_item_f_paydoc, this);
			itemView = findViewById(R.id.item);
			
			tv0= (TextView) findViewById(R.id.tv0);
			
			et0= (EditText) findViewById(R.id.et0);
			et1= (EditText) findViewById(R.id.et1);
			check = (CheckBox) findViewById(R.id.check);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Every check or uncheck moves Decrease by one, including changes pushed from
					// check_All.
					if (isChecked)
						Decrease++;
					else
						Decrease--;
					setDecreaseCount();
				}
			});
		}
		public void initDate(F_BalancePayBean mbean)
		{
			this.bean = mbean;
			itemView.setTag(bean);
			
			et0.addTextChangedListener(new TextWatcher()
			{
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					modMoney();
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				public void afterTextChanged(Editable s)
				{
				}
			});
			et1.addTextChangedListener(new TextWatcher()
			{
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					bean.remark=s.toString();
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				public void afterTextChanged(Editable s)
				{
				}
			});
			
			// Counts the row before filling the text fields, whose watchers then run with bean
			// already set.
			upSumDate(1, bean.money);
			et0.setText(bean.money+"");
			et1.setText(bean.remark);
			tv0.setText(bean.NAME);
		}
		/**
		 * Adds only the change: with bean.money 50 and the field now reading 80, add is 30, the
		 * money total rises by 30 and bean.money becomes 80; clearing the field then reads as 0
		 * and takes 80 back off.
		 */
		public void modMoney(){
			double m=getDoubleFromView(et0);
			double add=0;
			if (null!=bean)
			{
				add=ToolUtil.twoDoubleJiaFa(m, -bean.money);
			}
			upSumDate(0,add);
			bean.money=m;
		}
		public void clearDate(){
			// Undoes the row's share of both totals, so callers run it before dropping the row
			// from layoutItems.
			upSumDate(-1, -bean.money);
		}
	}
	
}
