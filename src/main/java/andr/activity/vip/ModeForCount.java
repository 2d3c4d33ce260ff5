/*
 * Keeps an editable list of goods rows on the hosting activity's screen, with a running money
 * total and a batch-delete counter. Rows come from goods pickers and are merged by ID in addItem,
 * and each row shows name, price and quantity. ItemsTotalMoney is changed only by deltas passed to
 * upSumDate, and Decrease is changed by the row checkboxes. One toolbar view is moved between rows
 * to step, edit or delete the row it sits under. The context must be an Activity whose layout
 * already holds the referenced ids, and setmHYInfo must be called before the add button can open a
 * picker.
 */
package andr.activity.vip;

import andr.activity.baseinfo.SelectGoods;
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
import android.view.ViewGroup;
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

public class ModeForCount implements View.OnClickListener {

	public Context mContext;
	public Activity mActivity;
	public LinearLayout layoutItems;
	public TextView tv_TotalMoney;
	public V_HYInfoBean mHYInfo;
	/**
	 * Sum of all row amounts, kept only by adding deltas and never recomputed from the rows, so
	 * every change to a row's price or quantity must pass its money delta to upSumDate.
	 */
	public double ItemsTotalMoney = 0;
	public CheckBox check_All;
	public TextView tv_decrease, tv_add;
	/**
	 * Number of checked rows: each row's checkbox listener raises or lowers it, and
	 * setDecreaseCount clamps it at zero.
	 */
	public int Decrease = 0;

	/**
	 * A single toolbar instance: a view can have only one parent, so showToolBar detaches it from
	 * the previous row before adding it to another.
	 */
	LinearLayout ToolBar = null;
	/**
	 * Item view of the row whose toolbar was last opened; getCurrentChild finds that row by
	 * identity.
	 */
	View currentItemView = null;

	Dialog editDialog;

	public ModeForCount(Context mContext1) {
		mContext = mContext1;
		// Throws ClassCastException if the context is not an Activity, and the lookups in initView
		// need the activity's content view already set.
		mActivity = (Activity) mContext;
		initView();
		initToolBar();
	}

	public void setmHYInfo(V_HYInfoBean mHYInfo) {
		this.mHYInfo = mHYInfo;
	}

	public void initView() {

		layoutItems = (LinearLayout) mActivity.findViewById(R.id.layoutItems);
		layoutItems.setOnClickListener(this);
		tv_TotalMoney = (TextView) mActivity.findViewById(R.id.tv_TotalMoney);

		tv_decrease = (TextView) mActivity.findViewById(R.id.tv_decrease);
		tv_decrease.setOnClickListener(this);
		tv_add = (TextView) mActivity.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);

		check_All = (CheckBox) mActivity.findViewById(R.id.check_All);
		check_All
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// With only the placeholder shown, a tick on select-all is undone;
						// otherwise each row's setChecked fires that row's listener, which adjusts
						// Decrease.
						if (isHasItem()) {
							for (int i = 0; i < layoutItems.getChildCount(); i++) {
								LinearItem llItem = ((LinearItem) layoutItems
										.getChildAt(i));
								llItem.check.setChecked(isChecked);
							}
						} else {
							check_All.setChecked(false);
						}

					}
				});
	}

	public void initToolBar() {
		ToolBar = (LinearLayout) mActivity.getLayoutInflater().inflate(
				R.layout.layout_toolbar, null);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		ToolBar.setLayoutParams(param);
		ToolBar.findViewById(R.id.btn_jian).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_add).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_edit).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_delete).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layoutItems) {
			layoutItems.getChildAt(0).getId();
		} else if (id == R.id.tv_add) {
			if (mHYInfo == null) {
				showToast("请先选择会员！");
			} else if (mHYInfo != null && mHYInfo.TYPEID.equals("1")) {
				Intent intent = new Intent(mContext,
						GoodsForAddCountActivity.class);
				intent.putExtra("HYInfoBean", mHYInfo);
				intent.putExtra("isChoseCount", true);
				intent.putExtra("LevelId", mHYInfo.LEVELID);
				mActivity.startActivityForResult(intent, 129);
			} else {
				Intent intent = new Intent(mContext, SelectGoods.class);
				intent.putExtra("choseType", 2);
				if (mHYInfo != null) {
					intent.putExtra("HYInfoBean", mHYInfo);
				}
				mActivity.startActivityForResult(intent, 129);
			}
		} else if (id == R.id.tv_decrease) {
			deleteCheckItems();
		} else if (id == R.id.btn_add) {
			// Steps the open row's quantity by one; addCount ignores a step that would leave the
			// quantity at zero or below.
			LinearItem cItem = getCurrentChild();
			if (cItem != null) {
				cItem.addCount(1);
			}
		} else if (id == R.id.btn_jian) {
			LinearItem cItem = getCurrentChild();
			if (cItem != null) {
				cItem.addCount(-1);
			}
		} else if (id == R.id.btn_edit) {
			LinearItem cItem = getCurrentChild();
			showEditDialog(cItem);
		} else if (id == R.id.btn_delete) {
			deleteSeleteItem(null);
		}
	}

	/**
	 * Opens a dialog where edt1 holds the price and edt2 the count. Both are read through
	 * getDoubleFromView, so empty or unparsable text becomes 0 and is rejected by the
	 * positive-value checks. The dialog is kept in editDialog so both buttons can dismiss it.
	 */
	void showEditDialog(final LinearItem cItem) {// 显示修改商品数量价格窗口
		View layout = mActivity.getLayoutInflater().inflate(
				R.layout.dialog_edititems, null);

		final B_GoodDocumentBean bean = cItem.bean;
		((TextView) layout.findViewById(R.id.tv_title)).setText(bean.NAME);
		final EditText edt1 = (EditText) layout.findViewById(R.id.edt1);
		final EditText edt2 = (EditText) layout.findViewById(R.id.edt2);

		edt2.setHint("次数");
		edt1.setText(bean.PRICE + "");
		edt2.setText(bean.Qty + "");
		// Limits the price text to 8 characters.
		edt1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

		Button btn = (Button) layout.findViewById(R.id.btn1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(edt1);
				double modPrice = getDoubleFromView(edt1);
				double modCount = getDoubleFromView(edt2);

				if (modCount <= 0) {
					showToast("数量不能小于等于0！");
				} else if (modPrice <= 0) {
					showToast("价格不能小于等于0！");

				} else {
					cItem.modDate(modCount, modPrice);
					editDialog.dismiss();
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

		editDialog = new MyDialog(mContext, layout);
		editDialog.setCancelable(false);
		editDialog.show();
	}

	/**
	 * Relies on layoutItems never being empty: when there are no rows, the placeholder with id
	 * tv_NullItem sits at index 0, and every removal path re-adds it.
	 */
	public boolean isHasItem() {
		return layoutItems.getChildAt(0).getId() == R.id.tv_NullItem ? false
				: true;
	}

	public void addItems(List<B_GoodDocumentBean> items) {
		for (B_GoodDocumentBean item : items) {
			addItem(item);
		}
	}

	/**
	 * A bean whose ID matches an existing row only raises that row's quantity, and the incoming
	 * bean's price is ignored. For example, an existing row A with quantity 2 plus an incoming A
	 * with quantity 3 becomes quantity 5, and the total grows by the existing price times 3.
	 */
	public void addItem(B_GoodDocumentBean itemBean) {
		// The placeholder must go before the first real row is added, or the cast to LinearItem
		// below would fail on it.
		if (layoutItems.getChildCount() == 1
				&& layoutItems.getChildAt(0).getId() == R.id.tv_NullItem) {
			layoutItems.removeAllViews();
		}
		for (int i = 0; i < layoutItems.getChildCount(); i++) {
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			if (llItem.bean.ID.equals(itemBean.ID)) {
				llItem.addCount(itemBean.Qty);
				return;
			}
		}

		LinearItem llItem = new LinearItem(mContext);
		llItem.initDate(itemBean);
		layoutItems.addView(llItem);

	}

	public void deleteCheckItems() {
		// Nothing to do when no row is checked.
		if (!isHasItem() || Decrease == 0) {
			return;
		}
		for (int i = 0; i < layoutItems.getChildCount(); i++) {
			LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
			if (llItem.check.isChecked()) {
				// The toolbar is detached from a removed row so that showToolBar can attach it
				// elsewhere.
				if (llItem.itemView == currentItemView) {
					((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar))
							.removeAllViews();
					currentItemView = null;
				}
				llItem.clearDate();
				layoutItems.removeView(llItem);
				// removeView shifts the later children down by one, so the same index is checked
				// again.
				i--;
			}
		}
		if (layoutItems.getChildCount() == 0) {
			layoutItems.addView(mActivity.getLayoutInflater().inflate(
					R.layout.tv_nullitem, null));
		}
		// Removing a view does not fire its checkbox listener, so the counter is reset here.
		Decrease = 0;
		setDecreaseCount();
		check_All.setChecked(false);
	}

	public void deleteSeleteItem(B_GoodDocumentBean itemBean) {
		LinearItem llItem = getCurrentChild();
		if (llItem != null) {
			// The removed row's checkbox will not fire again, so its tick is subtracted by hand.
			if (llItem.check.isChecked()) {
				Decrease--;
				setDecreaseCount();
			}
			llItem.clearDate();
			layoutItems.removeView(llItem);
			((LinearLayout) llItem.itemView.findViewById(R.id.layout_toolbar))
					.removeAllViews();
			currentItemView = null;

		}
		if (layoutItems.getChildCount() == 0) {
			layoutItems.addView(mActivity.getLayoutInflater().inflate(
					R.layout.tv_nullitem, null));
			check_All.setChecked(false);
		}
	}

	public void deleteAllItem() {
		// Views are removed without clearDate; instead the whole total is subtracted once,
		// bringing ItemsTotalMoney to zero.
		if (layoutItems.getChildAt(0).getId() != R.id.tv_NullItem) {
			layoutItems.removeAllViews();
			if (currentItemView != null) {
				((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar))
						.removeAllViews();
				currentItemView = null;
			}
			upSumDate(-ItemsTotalMoney);
			layoutItems.addView(mActivity.getLayoutInflater().inflate(
					R.layout.tv_nullitem, null));

			Decrease = 0;
			setDecreaseCount();
			check_All.setChecked(false);
		}
	}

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
	 * On the row that already holds the toolbar, this folds or unfolds it. On another row, it
	 * folds the previous row, moves the toolbar over and makes this row current.
	 */
	public void showToolBar(View itemView) {
		LinearLayout barLayout = (LinearLayout) itemView
				.findViewById(R.id.layout_toolbar);
		ImageView iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
		if (itemView == currentItemView) {
			if (barLayout.getChildCount() > 0) {
				barLayout.removeAllViews();
				iv_arrow.setImageResource(R.drawable.ic_fold_n);
			} else {
				barLayout.addView(ToolBar);
				iv_arrow.setImageResource(R.drawable.ic_fold_s);
			}
		} else {
			if (currentItemView != null) {
				((LinearLayout) currentItemView
						.findViewById(R.id.layout_toolbar)).removeAllViews();
				((ImageView) currentItemView.findViewById(R.id.iv_arrow))
						.setImageResource(R.drawable.ic_fold_n);
			}
			barLayout.addView(ToolBar);
			iv_arrow.setImageResource(R.drawable.ic_fold_s);
			currentItemView = itemView;
		}
	}

	/**
	 * Returns -1 when the list shows only the placeholder, 1 when it has rows, and 0 after folding
	 * an open toolbar. So a first back press with a toolbar open gives 0 and folds it, and the
	 * next press gives 1.
	 */
	public int checkBackType() {
		if (currentItemView == null) {
			return layoutItems.getChildAt(0).getId() == R.id.tv_NullItem ? -1
					: 1;
		} else {
			LinearLayout barLayout = (LinearLayout) currentItemView
					.findViewById(R.id.layout_toolbar);
			if (barLayout.getChildCount() > 0) {
				showToolBar(currentItemView);
				return 0;
			} else {
				return layoutItems.getChildAt(0).getId() == R.id.tv_NullItem ? -1
						: 1;
			}
		}
	}

	/**
	 * One goods row: it owns its bean and caches its amount in itemMoney, from which the total
	 * deltas are computed.
	 */
	public class LinearItem extends LinearLayout implements View.OnClickListener {
		public B_GoodDocumentBean bean;
		public View itemView;
		public double itemMoney;
		TextView tv0, tv1, tv2;
		CheckBox check;

		public LinearItem(Context context) {
			super(context);

			LayoutInflater.from(context).inflate(
					R.layout.layout_item_good_addcount, this);

			itemView = findViewById(R.id.item);
			itemView.setOnClickListener(this);

			tv0 = (TextView) findViewById(R.id.tv0);
			tv1 = (TextView) findViewById(R.id.tv1);
			tv2 = (TextView) findViewById(R.id.tv2);
			check = (CheckBox) findViewById(R.id.check);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						Decrease++;
					} else {
						Decrease--;
					}
					setDecreaseCount();
				}
			});
		}

		/**
		 * Adds the row's amount to the total once, when the row is created.
		 */
		public void initDate(B_GoodDocumentBean bean) {
			this.bean = bean;

			itemView.setTag(this.bean);
			setView();
			upSumDate(itemMoney);
		}

		public void setView() {
			tv0.setText(bean.NAME);
			tv1.setText(bean.PRICE + "");
			tv2.setText(bean.Qty + "");

			// Refreshes the cached amount after every bean change, because clearDate and the
			// two-argument getAddMoney read the old value from it.
			itemMoney = getItemSumMoney();
		}

		public double getItemSumMoney() {
			double itemMoney = 0;
			if (bean != null) {
				itemMoney = ToolUtil.twoDoubleChengFa(bean.PRICE, bean.Qty);
			}
			return itemMoney;
		}

		/**
		 * 订单数量加addCount
		 */
		public void addCount(double addCount) {
			double count = bean.Qty;
			// For example, quantity 1 with addCount -1 sums to 0, so the step is dropped and the
			// quantity stays above zero.
			if ((ToolUtil.twoDoubleJiaFa(count, addCount)) <= 0) {

			} else {
				bean.Qty = ToolUtil.twoDoubleJiaFa(bean.Qty, addCount);
				// The delta is the current price times the step, taken before setView updates
				// itemMoney.
				upSumDate(this.getAddMoney(addCount));
				setView();
			}
		}

		/**
		 * 修改数量价格
		 * 
		 * @param modCount
		 * @param modPrice
		 */
		public void modDate(double modCount, double modPrice) {
			// PRICE is stored as float, so the entered price is narrowed. The delta is taken
			// before setView while itemMoney still holds the old amount: price 10 and quantity 2
			// (20) edited to 12 and 3 (36) add 16.
			bean.Qty = modCount;
			bean.PRICE = (float) modPrice;
			upSumDate(getAddMoney(modCount, modPrice));
			setView();

		}

		public void clearDate() {
			// Only takes the row's amount off the total; the caller removes the view.
			upSumDate(-itemMoney);
		}

		public double getAddMoney(double addCount) {
			double addMoney = 0;
			if (bean != null) {
				addMoney = ToolUtil.twoDoubleChengFa(bean.PRICE, addCount);
			}
			return addMoney;
		}

		public double getAddMoney(double modCount, double modPayprice) {
			double addMoney = 0;
			if (bean != null) {
				double Money = ToolUtil.twoDoubleChengFa(modPayprice, modCount);
				// New amount minus the cached old amount gives the change to apply to the total.
				addMoney = ToolUtil.twoDoubleJiaFa(Money, -itemMoney);
			}
			return addMoney;
		}

		@Override
		public void onClick(View v) {

			showToolBar(v);

		}
	}

	/**
	 * 更新总金额
	 * 
	 * @param addMoney
	 */
	public void upSumDate(double addMoney) {
		ItemsTotalMoney = ToolUtil.twoDoubleJiaFa(ItemsTotalMoney, addMoney);
		// Rounds to two decimals after each update, so many small deltas cannot build up long
		// fractions.
		ItemsTotalMoney = ToolUtil.getDecimalValue(ItemsTotalMoney, 2);
		tv_TotalMoney.setText(ItemsTotalMoney + "");
	}

	public void setDecreaseCount() {
		if (Decrease < 0) {
			Decrease = 0;
		}
		if (Decrease != 0) {
			// For example, Decrease 3 shows the delete label followed by "(3)" in red.
			tv_decrease.setText(Html.fromHtml("删除"
					+ "<font color='red'>(" + Decrease + ")</font>"));
		} else {
			tv_decrease.setText("删除");
			// At zero the select-all box is cleared as well.
			check_All.setChecked(false);
		}
	}

	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void hideSoftInput(EditText et) {
		/** 隐藏软键盘 **/
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * EditText extends TextView, so the first branch handles both kinds. Empty text and a lone "."
	 * give 0, and a parse failure is caught and also leaves 0.
	 */
	public double getDoubleFromView(View view) {
		double result = 0;
		try {
			String value = "";
			if (view instanceof TextView) {
				value = ((TextView) (view)).getText().toString().trim();
			} else if (view instanceof EditText) {
				value = ((EditText) (view)).getText().toString().trim();
			}
			if (!value.equals("") && !value.equals(".")) {
				result = Double.parseDouble(value);
			} else {
				result = 0;
			}
		} catch (Exception e) {
		}
		return result;
	}
}
