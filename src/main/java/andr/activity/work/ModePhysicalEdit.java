/*
 * Manages an editable stock-count list inside an activity. Each goods bean becomes a LinearItem
 * row in layoutItems, and one shared toolbar is attached under whichever row was tapped last. Its
 * plus, minus, edit and delete buttons act on that row. Every quantity change sends its delta to
 * upSumDate, which keeps running totals of new and difference quantities and shows them. Several
 * methods read child 0 of layoutItems, so the container must always hold either rows or the
 * tv_NullItem placeholder; each delete path re-adds the placeholder when it empties the list.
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

public class ModePhysicalEdit implements View.OnClickListener 
{
	/**
	 * Holds either LinearItem rows or a single placeholder view with id tv_NullItem; once the
	 * placeholder is ruled out, code casts every child to LinearItem.
	 */
	LinearLayout layoutItems; 
	
	public TextView tv_TotalNewQty;
	public TextView tv_TotalDiffQty;
	/**
	 * Totals are kept by adding deltas, so they match the rows only while every quantity change
	 * goes through upSumDate.
	 */
	public double ItemsTotalNewQty = 0.00;
	public double ItemsTotalDiffQty = 0.00;
	/**
	 * One toolbar view shared by all rows; showToolBar removes it from the previous row before
	 * adding it to another, so it sits under at most one row.
	 */
	LinearLayout ToolBar = null;
	/**
	 * Item view of the row tapped last, null when none; getCurrentChild maps it back to its
	 * LinearItem.
	 */
	View currentItemView = null;
	
	public TextView tv_decrease;//删除按钮
	/**
	 * Count of checked rows: each checkbox change adjusts it, and bulk deletion resets it to zero.
	 */
	public int Decrease = 0;//删除商品数量
	
	Activity mActivity;
	Context mContext;
	
	Dialog editDialog;
	
	/**
	 * The context is cast to Activity and used to find views and inflate layouts, so it must be an
	 * Activity.
	 */
	public ModePhysicalEdit(Context context) 
	{
		this.mContext = context;
		this.mActivity = (Activity)context;
		init();
		initToolBar();
	}
	
	public void init()
	{
		layoutItems = (LinearLayout)mActivity.findViewById(R.id.layoutItems);
		layoutItems.setOnClickListener(this);
		
		tv_TotalNewQty = (TextView)mActivity.findViewById(R.id.tv_TotalNewQty);
		tv_TotalDiffQty = (TextView)mActivity.findViewById(R.id.tv_TotalDiffQty);
		
		tv_decrease = (TextView)mActivity.findViewById(R.id.tv_decrease);
		tv_decrease.setOnClickListener(this);
	}
	
	public void initToolBar()
	{
		// Inflated without a parent so it can be added to whichever row becomes current.
		ToolBar = (LinearLayout)mActivity.getLayoutInflater().inflate(R.layout.layout_toolbar, null);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ToolBar.setLayoutParams(param);
		ToolBar.findViewById(R.id.btn_jian).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_add).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_edit).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_delete).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		if(id == R.id.layoutItems)
		{
			layoutItems.getChildAt(0).getId();
		}
		else if(id == R.id.btn_add)//加
		{
			LinearItem cItem = getCurrentChild();
			if(cItem != null)
			{
				cItem.addQty(1);
			}
		}
		else if(id == R.id.btn_jian)//减
		{
			LinearItem cItem = getCurrentChild();
			// Decrement is refused below 1, so the minus button alone never makes NEWQTY negative:
			// 1.5 becomes 0.5, then further presses do nothing.
			if(cItem != null && cItem.bean.NEWQTY >= 1)
			{
				cItem.addQty(-1);
			}
		}
		else if(id == R.id.btn_edit)//修改
		{
			LinearItem cItem = getCurrentChild();
			if(cItem != null)
			{
				showEditDialog(cItem);
			}
			
		}
		else if(id == R.id.btn_delete)//删除
		{
			deleteSeleteItem(null);
		}
		else if(id == R.id.tv_decrease)//删除
		{
			deleteCheckItems();
		}
	}
	
	/**
	 * Shows only edt2, prefilled with the current NEWQTY. Confirming replaces NEWQTY through
	 * modQty, which derives the delta for DIFFQTY and the totals. The dialog is not cancelable, so
	 * only its two buttons close it.
	 */
	void showEditDialog(final LinearItem cItem)
	{
		View layout = mActivity.getLayoutInflater().inflate(R.layout.dialog_edititems, null);
		final W_WorkModeBean bean = cItem.bean;
		
		TextView tv_title = (TextView)layout.findViewById(R.id.tv_title);
		tv_title.setText(bean.GOODSNAME);
		
		final EditText edt1 = (EditText)layout.findViewById(R.id.edt1);
		final EditText edt2 = (EditText)layout.findViewById(R.id.edt2);
		
		edt1.setVisibility(View.GONE);
		edt2.setHint("盘点数量");
		edt2.setText(bean.NEWQTY+"");
		edt1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		
		Button btn = (Button)layout.findViewById(R.id.btn1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				hideSoftInput(edt2);
				// Empty, "." or unparsable text yields 0, so confirming an empty field sets the
				// count to zero.
				double modQty = getDoubleFromView(edt2);
				cItem.modQty(modQty);
				editDialog.dismiss();
			}
		});
		
		layout.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				hideSoftInput(edt2);
				editDialog.dismiss();
			}
		});
		
		editDialog = new MyDialog(mContext, layout);
		editDialog.setCancelable(false);
		editDialog.show();
	}
	
	public boolean isHasItem()
	{
		// Requires at least one child; an empty container would make getChildAt(0) return null.
		return layoutItems.getChildAt(0).getId() != R.id.tv_NullItem;
	}
	
	public void addItems(List<W_WorkModeBean> items)
	{
		for(W_WorkModeBean item : items)
		{
			addItem(item);
		}
	}
	
	public void addItem(W_WorkModeBean itemBean)
	{
		// The placeholder is removed before the first real row is added.
		if(layoutItems.getChildCount() == 1)
		{
			if(layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
			{
				layoutItems.removeAllViews();
			}
		}
		// A row with the same ID is not duplicated: its NEWQTY is replaced by the incoming value
		// via modQty, and the incoming bean's other fields are not taken.
		for(int i=0; i<layoutItems.getChildCount(); i++)
		{
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			if (llItem.bean.ID.equals(itemBean.ID)) 
			{
				llItem.modQty(itemBean.NEWQTY);
				return;
			}
		}
		// initDate adds the new row's quantities to the totals.
		LinearItem llItem = new LinearItem(mContext);
		llItem.initDate(itemBean);
		layoutItems.addView(llItem);
	}
	
	//删除选中商品
	public void deleteCheckItems()
	{
		if(!isHasItem()) return;
		if(Decrease == 0) return;
		// Removing a child shifts later children down one slot, so --i makes the loop re-examine
		// the same index.
		for(int i=0; i<layoutItems.getChildCount(); i++)
		{
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			if(llItem.check.isChecked())
			{
				// Detaching the toolbar from a removed row leaves ToolBar without a parent, so it
				// can be added to another row later.
				if(llItem.itemView == currentItemView)
				{
					((LinearLayout)currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
					currentItemView = null;
				}
				// Subtracts the row's quantities from the totals before the view goes away.
				llItem.clearDate();
				layoutItems.removeView(llItem);
				--i;
			}
		}
		if (layoutItems.getChildCount() == 0) {
			layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
		}
		// Every checked row has been removed, so the counter and the label reset.
		Decrease = 0; setDecreaseCount();
	}
	
	//删除当前商品
	public void deleteSeleteItem(B_GoodDocumentBean itemBean)
	{
		LinearItem llItem = getCurrentChild();
		if(llItem != null)
		{
			// The removed row's checkbox will not fire again, so its checked state is taken off
			// the counter here.
			if (llItem.check.isChecked()) 
			{
				Decrease--; setDecreaseCount();
			}
			llItem.clearDate();
			layoutItems.removeView(llItem);
			((LinearLayout)currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
			currentItemView = null;
		}
		if (layoutItems.getChildCount() == 0) {
			layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
		}
	}
	
	//删除全部商品
	public void deleteAllItem()
	{
		// Rows are not cleared one by one; the totals are zeroed by subtracting their own values.
		// For example, 12 and -3 both become 0.
		if(layoutItems.getChildAt(0).getId() == R.id.tv_NullItem) return;
		layoutItems.removeAllViews();
		if(currentItemView != null)
		{
			((LinearLayout)currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
			currentItemView = null;
		}
		upSumDate(-ItemsTotalNewQty,-ItemsTotalDiffQty);
		layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
		Decrease = 0; setDecreaseCount();
	}

	//获取当前控件的子控件
	public LinearItem getCurrentChild()
	{
		for(int i=0; i<layoutItems.getChildCount(); i++)
		{
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			if(llItem.itemView == currentItemView)
			{
				return llItem;
			}
		}
		return null;
	}
	
	/**
	 * Tapping the current row toggles its toolbar and arrow icon. Tapping another row collapses
	 * the old one, opens the new one and makes it current.
	 */
	public void showToolBar(View itemView)
	{
		LinearLayout barLayout = (LinearLayout)itemView.findViewById(R.id.layout_toolbar);
		ImageView iv_arrow = (ImageView)itemView.findViewById(R.id.iv_arrow);
		
		if(itemView == currentItemView)
		{//收起或显示菜单项
			if(barLayout.getChildCount() > 0)
			{
				barLayout.removeAllViews();
				iv_arrow.setImageResource(R.drawable.ic_fold_n);
			}
			else
			{
				barLayout.addView(ToolBar);
				iv_arrow.setImageResource(R.drawable.ic_fold_s);
			}
		}
		else
		{///收起其他项的菜单，显示本项的
			if(currentItemView != null)
			{
				LinearLayout barLayout0 = (LinearLayout)currentItemView.findViewById(R.id.layout_toolbar);
				barLayout0.removeAllViews();
				
				ImageView iv_arrow0 = (ImageView)currentItemView.findViewById(R.id.iv_arrow);
				iv_arrow0.setImageResource(R.drawable.ic_fold_n);
			}
			barLayout.addView(ToolBar);
			iv_arrow.setImageResource(R.drawable.ic_fold_s);
			currentItemView = itemView;
		}
	}

	/**
	 * One row view holding the bean by reference, so addQty and modQty change the same bean object
	 * that getJsonList later reads.
	 */
	public class LinearItem extends LinearLayout implements View.OnClickListener
	{
		public View itemView;
		public W_WorkModeBean bean ;
		TextView tv0,tv1,tv2,tv3;
		CheckBox check;
		public LinearItem(Context context) 
		{
			super(context);
			LayoutInflater.from(context).inflate(R.layout.layout_item_good21, this);
			itemView = findViewById(R.id.item);
			itemView.setOnClickListener(this);
			tv0 = (TextView)findViewById(R.id.tv0);
			tv1 = (TextView)findViewById(R.id.tv1);
			tv2 = (TextView)findViewById(R.id.tv2);
			tv3 = (TextView)findViewById(R.id.tv3);
			
			//设置选中状态
			check = (CheckBox)findViewById(R.id.check);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					// Checkbox changes update the shared Decrease counter and the delete label.
					if(isChecked) Decrease ++;
					else Decrease--;
					setDecreaseCount();
				}
			});
		}
		public void initDate(W_WorkModeBean bean)
		{
			this.bean = bean;
			itemView.setTag(this.bean);
			setView();
			upSumDate(bean.NEWQTY, bean.DIFFQTY);//汇总
		}

		public void setView()
		{
			tv0.setText(bean.GOODSNAME);
			tv1.setText(bean.OLDQTY+"");
			tv2.setText(bean.NEWQTY+"");
			tv3.setText(bean.DIFFQTY+"");
		}
		
		/**
		 * Adds the same delta to NEWQTY and DIFFQTY, leaving OLDQTY unchanged. With NEWQTY 8 and
		 * DIFFQTY -2, adding 1 gives 9 and -1, and both totals rise by 1.
		 */
		public void addQty(double addQty)
		{
			bean.NEWQTY = ToolUtil.twoDoubleJiaFa(bean.NEWQTY, addQty);
			bean.DIFFQTY = ToolUtil.twoDoubleJiaFa(bean.DIFFQTY, addQty);
			setView();
			upSumDate(addQty, addQty);//汇总
		}
		
		public void modQty(double modQty)
		{
			// Delta is the new value minus the old NEWQTY. Setting 8 to 5 gives -3, so DIFFQTY -2
			// becomes -5 and both totals drop by 3.
			double addQty = ToolUtil.twoDoubleJiaFa(modQty,-bean.NEWQTY);
			bean.NEWQTY = modQty ;
			bean.DIFFQTY = ToolUtil.twoDoubleJiaFa(bean.DIFFQTY, addQty);
			setView();
			upSumDate(addQty, addQty);//汇总
		}
		
		public void clearDate()
		{
			upSumDate(-bean.NEWQTY, -bean.DIFFQTY);//汇总
		}
		
		@Override
		public void onClick(View v) 
		{
			showToolBar(v);
		}
	}
	
	/**
	 * Returns 0 after collapsing an open toolbar, -1 when no toolbar is open and only the
	 * placeholder is shown, and 1 otherwise.
	 */
	public int checkBackType()
	{
		int type = 1;//返回主界面
		if(currentItemView == null)
		{//当前没有商品项
			if(layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
			{//没有商品
				type = -1;//返回上一层
			}
		}
		else
		{//有商品项
			LinearLayout barLayout = (LinearLayout)currentItemView.findViewById(R.id.layout_toolbar);
			if(barLayout.getChildCount() > 0)
			{
				showToolBar(currentItemView);
				type = 0;//收起菜单
			}
			else
			{
				if(layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
				{//没有商品
					type = -1;//返回上一层
				}
			}
		}
		return type;
	}
	
	public void upSumDate(double addNewQty,double addDiffQty)
	{
		// Adds the deltas through ToolUtil.twoDoubleJiaFa and then refreshes both total labels.
		ItemsTotalNewQty = ToolUtil.twoDoubleJiaFa(ItemsTotalNewQty,addNewQty);//汇总
		ItemsTotalDiffQty = ToolUtil.twoDoubleJiaFa(ItemsTotalDiffQty,addDiffQty);//汇总
		tv_TotalNewQty.setText(ItemsTotalNewQty+""); 
		tv_TotalDiffQty.setText(ItemsTotalDiffQty+"");
	}
	
	public void setDecreaseCount()
	{
		// Clamping keeps the label from showing a negative count.
		if(Decrease < 0) Decrease = 0;
		
		if(Decrease != 0)
		{
			// A nonzero count is appended to the label in red.
			tv_decrease.setText(Html.fromHtml("删除<font color='red'>("+Decrease+")</font>")); 
		}
		else
		{
			tv_decrease.setText("删除"); 
		}
	}

	public String getJsonList()
	{
		String list = "";
		// An empty list yields an empty string rather than "[]".
		if(layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
		{
			return list;
		}
		// Builds one object per row, in display order, with six bean fields. If any exception
		// occurs, list stays empty and no partial JSON is returned.
		try {
			JSONArray ja = new JSONArray();
			for(int i=0; i<layoutItems.getChildCount(); i++)
			{
				LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
				JSONObject jo = new JSONObject();

				jo.put("goodsid", llItem.bean.GOODSID);
				jo.put("oldqty", llItem.bean.OLDQTY);
				jo.put("newqty", llItem.bean.NEWQTY);
				jo.put("diffqty", llItem.bean.DIFFQTY);
				jo.put("price", llItem.bean.PRICE);
				jo.put("remark", llItem.bean.REMARK);

				ja.put(jo);
			}
			list = ja.toString();
		} catch (Exception e) {}
		return list;
	}
	
	public void showToast(String msg)
	{
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void hideSoftInput(EditText et)
	{
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	public double getDoubleFromView(View view)
	{
		double result = 0;

		try 
		{
			String value = "";
			// EditText extends TextView, so this first branch handles both. Any other view leaves
			// value empty, which gives 0.
			if(view instanceof TextView)
			{
				value = ((TextView)view).getText().toString().trim();
			}
			else if(view instanceof EditText)
			{
				value = ((EditText)view).getText().toString().trim();
			}

			// A lone "." is treated as zero instead of being passed to parseDouble.
			if(value.equals("") || value.equals(".")) 
			{
				result = 0.00;
			}
			else 
			{
				result = Double.parseDouble(value);
			}

		} catch (Exception e) {}

		return result;
	}
}
