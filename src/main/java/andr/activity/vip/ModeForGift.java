/*
 * Maintains an editable list of gift rows inside an activity's layoutItems container, with running
 * quantity and points totals shown in tv_SumCount and tv_SumIntegral. Rows enter through addItem,
 * which merges rows with the same ID, and are changed through a shared toolbar attached under the
 * last tapped row (currentItemView) or through an edit dialog. Every change reaches the totals as
 * a delta through upSumDate. Row checkboxes keep the Decrease count that drives bulk deletion.
 * When no rows remain, a placeholder view with id tv_NullItem is inserted, and emptiness is
 * detected by reading child 0, so layoutItems must always hold at least one child.
 */
package andr.activity.vip;

import andr.activity.baseinfo.SelectGifts;
import andr.bean.B_GoodDocumentBean;
import andr.bean.V_HYInfoBean;
import andr.mode.MyDialog;
import andr.utils.ToolUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public class ModeForGift implements View.OnClickListener
{
	Context mContext;

	Dialog editDialog;// 修改对话框

	Activity mActivity;

	LinearLayout layoutItems;
	
	public TextView tv_SumCount;// 数量
	public TextView tv_SumIntegral;// 积分
	/**
	 * Running totals for all rows; only upSumDate changes them, always by a signed delta.
	 */
	public double ItemsSumCount = 0;
	public double ItemsSumGiftIntegral = 0;

	public TextView tv_decrease;// 删除
	/**
	 * Number of currently checked rows, kept by each row's checkbox listener and shown on
	 * tv_decrease.
	 */
	public int Decrease = 0;
	public TextView tv_add;// 添加

	public CheckBox check_All;// 全选

	/**
	 * One toolbar instance shared by all rows; showToolBar moves it from row to row, since a view
	 * can have only one parent.
	 */
	LinearLayout ToolBar = null;

	/**
	 * Must be set through setmHYInfo before the gift picker can be opened.
	 */
	public V_HYInfoBean mHYInfo;//会员信息
	
	public void setmHYInfo(V_HYInfoBean bean){
		mHYInfo=bean;
	}
	
	//view:选中的项
	View currentItemView = null;
	
	public ModeForGift(Context con)
	{
		mContext = con;
		// The context must be an Activity whose layout contains every id looked up in initView.
		mActivity = (Activity) con;
		initView();
		initToolBar();
	}

	public void initView()
	{
		layoutItems = (LinearLayout) mActivity.findViewById(R.id.layoutItems);
		layoutItems.setOnClickListener(this);
		tv_SumCount = (TextView) mActivity.findViewById(R.id.tv_SumCount);
		tv_SumIntegral = (TextView) mActivity.findViewById(R.id.tv_SumIntegral);
		tv_decrease = (TextView) mActivity.findViewById(R.id.tv_decrease);
		tv_decrease.setOnClickListener(this);
		tv_add = (TextView) mActivity.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		check_All = (CheckBox) mActivity.findViewById(R.id.check_All);
		check_All.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if (isHasItem())
				{
					for (int i = 0; i < layoutItems.getChildCount(); i++)
					{
						LinearItem llItem = (LinearItem) layoutItems
								.getChildAt(i);
						// Each row's own listener fires only when its state actually changes, so
						// Decrease stays equal to the number of checked rows.
						llItem.check.setChecked(isChecked);
					}
					
				} else
				{
					// With only the placeholder shown, select-all is forced back off; that second
					// callback sees false and sets false again, so it does not loop.
					check_All.setChecked(false);
				}
			}
		});
	}

	public void initToolBar()
	{
		ToolBar = (LinearLayout) mActivity.getLayoutInflater().inflate(
				R.layout.layout_toolbar, null);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ToolBar.setLayoutParams(param);
		ToolBar.findViewById(R.id.btn_jian).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_add).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_edit).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_delete).setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.layoutItems:

			layoutItems.getChildAt(0).getId();
			break;
		case R.id.tv_add:

			// Adding gifts requires a member; the member bean and choseType 2 go to the gift
			// picker.
			if(mHYInfo==null){
				showToast("请先选择会员！");
				return;
			}
			
		    Intent intent = new Intent(mContext, SelectGifts.class);
		    intent.putExtra("HYInfoBean", mHYInfo);
		    intent.putExtra("choseType", 2);
		    mActivity.startActivityForResult(intent, 129);
			break;
		case R.id.tv_decrease:
			deleteCheckItems();
			break;
		case R.id.item:
			showToolBar(v);
			break;
		case R.id.btn_add:
			LinearItem cItem = getCurrentChild();
			if (cItem != null)
			{
				cItem.addCount(1);
			}
			break;
		case R.id.btn_jian:
			LinearItem cItem2 = getCurrentChild();
			if (cItem2 != null)
			{
				cItem2.addCount(-1);
			}
			break;
		case R.id.btn_edit:
			LinearItem cItem3 = getCurrentChild();

			showEditDialog(cItem3);
			break;
		case R.id.btn_delete:
			// The argument is ignored; the row under the open toolbar is the one removed.
			deleteSeleteItem(null);
			break;
		}
	}

	void showEditDialog(final LinearItem cItem)
	{
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View layout = inflater
				.inflate(R.layout.dialog_edititems, null);
		final B_GoodDocumentBean bean = cItem.bean;
		TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
		tv_title.setText(bean.NAME);
		final EditText edt1 = (EditText) layout.findViewById(R.id.edt1);
		edt1.setHint("所需积分");
		// edt1 holds the points per unit and edt2 the quantity; both are prefilled from the row's
		// bean.
		edt1.setText(String.valueOf(bean.GIFTINTEGRAL));
		final EditText edt2 = (EditText) layout.findViewById(R.id.edt2);
		edt2.setText(String.valueOf(bean.Qty));

		edt1.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(8) });

		Button btn = (Button) layout.findViewById(R.id.btn1);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				hideSoftInput(edt2);
				double modIntegral = getDoubleFromView(edt1);
				// Empty text or "." reads as 0, so a blank field is rejected here as well.
				if (modIntegral <= 0)
				{
					showToast("所需积分不能小于等于0！!");
					return;
				}
				double modCount = getDoubleFromView(edt2);
				if (modCount <= 0)
				{
					showToast("数量不能小于等于0！");
					return;
				}

				cItem.modDate(modCount, modIntegral);
				editDialog.dismiss();
			}
		});

		layout.findViewById(R.id.btn2).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						hideSoftInput(edt2);
						editDialog.dismiss();
					}
				});

		// Not cancelable, so only btn1 (after valid input) or btn2 closes it; editDialog keeps the
		// latest dialog for those handlers.
		editDialog = new MyDialog(mContext, layout);
		editDialog.setCancelable(false);
		editDialog.show();
	}

	// 列表中是否有商品项（第一项不是空提示）
	public boolean isHasItem()
	{
		// Throws if layoutItems has no children, which callers avoid by always re-adding the
		// placeholder.
		int firstId = layoutItems.getChildAt(0).getId();
		if (firstId == R.id.tv_NullItem)
		{
			return false;
		} else
		{
			return true;
		}
	}

	public void addItems(List<B_GoodDocumentBean> newItems)
	{
		for (B_GoodDocumentBean item : newItems)
		{
			addItem(item);
		}
	}

	public void addItem(B_GoodDocumentBean itemBean)
	{

		// The placeholder is dropped before the first real row is added.
		if (layoutItems.getChildCount() == 1
				&& layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
		{
			layoutItems.removeAllViews();
		}
		for (int i = 0; i < layoutItems.getChildCount(); i++)
		{
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			// A duplicate ID merges into the existing row; addCount ignores the merge if the
			// result would be 0 or less.
			if (llItem.bean.ID.equals(itemBean.ID))
			{
				llItem.addCount(itemBean.Qty);
				return;
			}
		}

		LinearItem llItem = new LinearItem(mContext);
		// initDate also adds the new row's quantity and points to the totals.
		llItem.initDate(itemBean);
		layoutItems.addView(llItem);
	}

	/**
	 * 删除选中的项目
	 * */
	public void deleteCheckItems()
	{
		if (!isHasItem())
		{
			return;
		}
		if (Decrease == 0)
		{
			// Zero means nothing is checked, so there is nothing to delete.
			return;
		}
		for (int i = 0; i < layoutItems.getChildCount(); i++)
		{
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			if (llItem.check.isChecked())
			{
				// The toolbar is detached from a row about to be removed so it can be reattached
				// elsewhere.
				if (llItem.itemView == currentItemView)
				{
					((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar))
							.removeAllViews();
					currentItemView = null;
				}
				llItem.clearDate();
				layoutItems.removeView(llItem);
				// Removing a child shifts the later children left, so the same index is checked
				// again.
				i--;
			}
		}
		if (layoutItems.getChildCount() == 0)
		{
			layoutItems.addView(mActivity.getLayoutInflater().inflate(
					R.layout.tv_nullitem, null));
		}
		// Removed rows are never unchecked, so their listeners never decrement; the count is reset
		// here by hand.
		Decrease = 0;
		setDecreaseCount();
		check_All.setChecked(false);
	}

	public void deleteSeleteItem(B_GoodDocumentBean itemBean)
	{
		LinearItem llItem = getCurrentChild();
		if (llItem == null)
		{
			// 没有被选中
		} else
		{
			// The row is removed without unchecking it, so Decrease is lowered here to stay in
			// step.
			if (llItem.check.isChecked())
			{
				Decrease--;
				setDecreaseCount();
			}
			llItem.clearDate();
			((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar))
					.removeAllViews();
			currentItemView = null;
			layoutItems.removeView(llItem);
		}
		if (layoutItems.getChildCount() == 0)
		{
			layoutItems.addView(mActivity.getLayoutInflater().inflate(
					R.layout.tv_nullitem, null));
			check_All.setChecked(false);
		}
	}

	public void deleteAllItem()
	{
		if (layoutItems.getChildAt(0).getId() != R.id.tv_NullItem)
		{
			layoutItems.removeAllViews();
			if (currentItemView != null)
			{
				((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar))
						.removeAllViews();
				currentItemView = null;
			}
			// Negating the current totals brings both to exactly zero without a per-row clearDate.
			upSumDate(-ItemsSumCount, -ItemsSumGiftIntegral);
			layoutItems.addView(mActivity.getLayoutInflater().inflate(
					R.layout.tv_nullitem, null));
			Decrease = 0;
			setDecreaseCount();
			check_All.setChecked(false);
		}
	}

	public LinearItem getCurrentChild()
	{
		for (int i = 0; i < layoutItems.getChildCount(); i++)
		{
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			// Rows are matched by identity of their inner item view; null when no row is selected.
			if (llItem.itemView == currentItemView)
			{
				return llItem;
			}
		}
		return null;
	}

	public void showToolBar(View itemView)
	{
		LinearLayout barLayout = (LinearLayout) itemView
				.findViewById(R.id.layout_toolbar);
		ImageView iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);

		// Tapping the selected row again toggles its toolbar; tapping another row moves the
		// toolbar there and resets the old row's arrow.
		if (itemView == currentItemView)
		{
			if (barLayout.getChildCount() > 0)
			{
				barLayout.removeAllViews();
				iv_arrow.setImageResource(R.drawable.ic_fold_n);
			} else
			{
				barLayout.addView(ToolBar);
				iv_arrow.setImageResource(R.drawable.ic_fold_s);
			}

		} else
		{
			if (currentItemView != null)
			{
				LinearLayout lastLayout = (LinearLayout) currentItemView
						.findViewById(R.id.layout_toolbar);
				lastLayout.removeAllViews();
				View lastArrow = currentItemView.findViewById(R.id.iv_arrow);
				((ImageView) lastArrow).setImageResource(R.drawable.ic_fold_n);
			}
			barLayout.addView(ToolBar);
			iv_arrow.setImageResource(R.drawable.ic_fold_s);

			currentItemView = itemView;
		}
	}

	/**
	 * 检查返回类型
	 * 
	 * @return clearCurrentActivity -1 清楚当前界面 back 0 finish 1
	 * */
	public int checkBackType()
	{
		// 1 means finish, 0 means a toolbar was open and has been closed, and -1 means the list is
		// empty. For example, with a toolbar open, showToolBar toggles it shut and 0 is returned.
		int i = 1;
		if (currentItemView == null)
		{
			if (layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
			{
				i = -1;
			}
		} else
		{
			LinearLayout barLayout = (LinearLayout) currentItemView
					.findViewById(R.id.layout_toolbar);
			if (barLayout.getChildCount() > 0)
			{
				showToolBar(currentItemView);
				i = 0;
			} else
			{
				if (layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
				{
					i = -1;
				}
			}
		}
		return i;
	}

	public void upSumDate(double addCount,double addIntegral){

		// A removal passes negative deltas, e.g. (-2, -100) for a row of 2 units at 50 points.
		ItemsSumCount = ToolUtil.twoDoubleJiaFa(ItemsSumCount, addCount);
		ItemsSumGiftIntegral = ToolUtil.twoDoubleJiaFa(ItemsSumGiftIntegral, addIntegral);


		tv_SumCount.setText(String.valueOf(ItemsSumCount));
		tv_SumIntegral.setText(String.valueOf(ItemsSumGiftIntegral));
	}
	
	public void setDecreaseCount()
	{
		// Clamped so that extra decrements cannot leave a negative count.
		if (Decrease < 0)
		{
			Decrease = 0;
		}
		if (Decrease != 0)
		{
			// E.g. Decrease 3 shows the delete label followed by "(3)" in red; zero shows the
			// plain label and clears select-all.
			tv_decrease.setText(Html.fromHtml("删除<font color='red'>("
					+ Decrease + ")</font>"));

		} else
		{
			tv_decrease.setText("删除");
			check_All.setChecked(false);
		}
	}

	public class LinearItem extends LinearLayout implements View.OnClickListener
	{
		/**
		 * Shared with the caller and changed in place by addCount, modCount and modDate.
		 */
		public B_GoodDocumentBean bean;

		public View itemView;

		TextView tv0;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		
		CheckBox check;

		/**
		 * Points for the whole row (GIFTINTEGRAL × Qty) as of the last setView; clearDate and the
		 * two-argument getAddIntegral rely on it being current.
		 */
		public double itemIntegral;

		public LinearItem(Context context)
		{
			super(context);
			LayoutInflater.from(context).inflate(R.layout.layout_item_good4,
					this);// fill(填充)
			itemView = (View) findViewById(R.id.item);
			itemView.setOnClickListener(this);
			tv0 = (TextView) findViewById(R.id.tv0);
			tv1 = (TextView) findViewById(R.id.tv1);
			tv2 = (TextView) findViewById(R.id.tv2);
			tv3 = (TextView) findViewById(R.id.tv3);
			tv4 = (TextView) findViewById(R.id.tv4);
			check = (CheckBox) findViewById(R.id.check);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					if (isChecked)
					{
						Decrease++;
					} else
					{
						Decrease--;
					}
					setDecreaseCount();
				}
			});
		}

		public void initDate(B_GoodDocumentBean bean)
		{
			this.bean = bean;
			itemView.setTag(this.bean);
			// setView must run before upSumDate because it computes itemIntegral; e.g. 50 points ×
			// 2 units adds 2 and 100 to the totals.
			setView();
			upSumDate(bean.Qty,this.itemIntegral);
		}

		public void setView()
		{
			tv0.setText(bean.NAME);			
			tv1.setText(String.valueOf(bean.PRICE));
			tv2.setText(String.valueOf(bean.GIFTINTEGRAL));
			tv3.setText(String.valueOf(bean.Qty));
			tv4.setText(String.valueOf(getItemSumMoney()));
		}


		public double getItemSumMoney()
		{
			itemIntegral = 0;
			if (bean != null)
			{
				itemIntegral = ToolUtil.twoDoubleChengFa(bean.GIFTINTEGRAL, bean.Qty);
			}
			return itemIntegral;
		}

		// 数量
		public void addCount(double addCount)
		{
			double count = bean.Qty;
			// Rejects any change leaving 0 or less, e.g. Qty 1 with -1, so the minus button stops
			// at 1.
			if (ToolUtil.twoDoubleJiaFa(count, addCount) <= 0)
			{
				return;
			}
			bean.Qty = ToolUtil.twoDoubleJiaFa(bean.Qty, addCount);
			// The points delta is the current per-unit points times the quantity delta, e.g. 50 ×
			// 1 = 50.
			upSumDate(addCount,this.getAddIntegral(addCount));
			setView();
		}

		public void modCount(double modCount)
		{
			// Sets an absolute quantity and passes on only the difference, e.g. 2 to 5 gives +3.
			double addCount = ToolUtil.twoDoubleJiaFa(modCount, -bean.Qty);
			bean.Qty = modCount;
			upSumDate(addCount,this.getAddIntegral(addCount));
			setView();
		}
		
		public void modDate(double modCount,double modIntegral){
			double addCount = ToolUtil.twoDoubleJiaFa(modCount, -bean.Qty);
			bean.Qty = modCount;
			// The field is a float, so the entered points are narrowed here.
			bean.GIFTINTEGRAL=(float)modIntegral;
			// The points delta uses the old itemIntegral before setView refreshes it, e.g.
			// 2×50=100 becoming 3×40=120 gives +1 unit and +20 points.
			upSumDate(addCount,this.getAddIntegral(modCount,modIntegral));
			setView();
		}

		public void clearDate()
		{
			// Subtracts this row's share of the totals; callers remove the view afterwards.
			upSumDate(-bean.Qty,-this.itemIntegral);
		}

		public double getAddIntegral(double addCount)
	    {
	      double addIntegral = 0;
	      if (this.bean != null) {
	        addIntegral = ToolUtil.twoDoubleChengFa(this.bean.GIFTINTEGRAL, addCount);
	      }
	      return addIntegral;
	    }

		public double getAddIntegral(double modCount, double modIntegral)
		{
			double addIntegral = 0;
			if (this.bean != null){
				double Integral = ToolUtil.twoDoubleChengFa(modIntegral, modCount);
				addIntegral = ToolUtil.twoDoubleJiaFa(Integral, -this.itemIntegral);
			}
			return addIntegral;
		}

		@Override
		public void onClick(View v)
		{
			showToolBar(v);
		}
	}

	public String getJsonList()
	{
		String list = "";
		// Returns "" when only the placeholder is shown.
		if (!isHasItem())
		{
			return list;
		}
		try
		{
			JSONArray ja = new JSONArray();
			for (int i = 0; i < layoutItems.getChildCount(); i++)
			{
				LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);

				JSONObject jo = new JSONObject();

				jo.put("GoodsID", llItem.bean.ID);// 商品id
				// Both the price and the cost price come from PURPRICE.
				jo.put("Price", llItem.bean.PURPRICE);// 实际交易价
				jo.put("CostPrice", llItem.bean.PURPRICE);// 成本
				jo.put("Qty", llItem.bean.Qty);// 数量
				jo.put("ProduceDate", 0);

				ja.put(jo);

			}
			// list is assigned only after every row succeeds, so any JSON error leaves "".
			list = ja.toString();
		} catch (Exception e)
		{

		}
		return list;
	}

	public void showToast(String msg)
	{
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void hideSoftInput(EditText et)
	{
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	public double getDoubleFromView(View view)
	{
		double result = 0;
		try
		{
			String value = "";
			// EditText is a TextView subclass, so this first branch handles both; any other view
			// reads as "".
			if (view instanceof TextView)
			{
				value = ((TextView) view).getText().toString().trim();
			} else if (view instanceof EditText)
			{
				value = ((EditText) view).getText().toString().trim();
			}
			if (value.equals("") || value.equals("."))
			{
				result = 0;
			} else
			{
				// Unparsable text throws and is caught, so the result stays 0.
				result = Double.parseDouble(value);
			}
		} catch (Exception e)
		{
		}
		return result;
	}

}
