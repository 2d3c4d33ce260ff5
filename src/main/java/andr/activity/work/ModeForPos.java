/*
 * Drives a point-of-sale item list inside a host activity. It binds to views already in the
 * activity's layout and fills a LinearLayout with one LinearItem row per distinct bean ID. It
 * keeps a running quantity total, a money total and a count of checked rows in step as rows are
 * added, merged, edited or removed. Each row change reaches the totals through upSumDate as a
 * delta, so the totals are never recomputed from scratch. One inflated ToolBar is moved to
 * whichever row was tapped, and currentItemView records that row. The list holds either rows or a
 * single placeholder view with id tv_NullItem, and several methods test for it on child 0.
 */
package andr.activity.work;

import andr.activity.baseinfo.SelectGoods;
import andr.activity.vip.CountActivity;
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

import com.example.qr_codescan.MipcaActivityCapture;
import com.selmero.invoicing.R;

import java.util.List;

public class ModeForPos implements View.OnClickListener
{
    Context mContext;
    /**
     * Same object as mContext, cast, so the constructor only accepts an Activity.
     */
    Activity mActivity;

    public LinearLayout layoutItems;
    public V_HYInfoBean mHYInfo;
    public TextView tv_TotalQty;
    public TextView tv_TotalMoney;
    public TextView tv_decrease;
    public TextView tv_add;
    public ImageView iv_scanqcodes1;
    public CheckBox check_All;

    /**
     * Changed only through upSumDate, which also refreshes tv_TotalQty and tv_TotalMoney.
     */
    public double ItemsTotalQty = 0;     // 项目总数量
    public double ItemsTotalMoney = 0;   // 项目总金额
    /**
     * Number of checked rows. Each row's checkbox listener raises and lowers it, setDecreaseCount
     * clamps it at zero, and it is shown on tv_decrease.
     */
    public int Decrease = 0;

    LinearLayout ToolBar = null;         // item 上工具条
    /**
     * Stays set after its toolbar is folded, so a second tap on the same row reopens the toolbar
     * there. It is cleared when that row is removed.
     */
    View currentItemView = null;         // 当前选中 的item
    /**
     * Holds the dialog from showEditDialog; its button listeners read this field to dismiss it.
     */
    Dialog editDialog;
    ImageView iv_arrow;


    /**
     * Views are looked up by id on the activity, so this must run after the activity has set a
     * layout containing them.
     */
    public ModeForPos(Context context)
    {
        mContext = context;
        mActivity = (Activity) mContext;

        initView();
        initToolBar();
    }

    public void setmHYInfo(V_HYInfoBean mHYInfo)
    {
        this.mHYInfo = mHYInfo;
    }


    /**
     * 初始化 界面控件
     */
    public void initView()
    {
        layoutItems = (LinearLayout) mActivity.findViewById(R.id.layoutItems);
        layoutItems.setOnClickListener(this);

        tv_TotalQty = (TextView) mActivity.findViewById(R.id.tv_TotalQty);
        tv_TotalMoney = (TextView) mActivity.findViewById(R.id.tv_TotalMoney);

        tv_decrease = (TextView) mActivity.findViewById(R.id.tv_decrease);
        tv_decrease.setOnClickListener(this);

        tv_add = (TextView) mActivity.findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);

        iv_scanqcodes1 = (ImageView) mActivity.findViewById(R.id.iv_scanqcodes1);
        iv_scanqcodes1.setOnClickListener(this);

        check_All = (CheckBox) mActivity.findViewById(R.id.check_All);
        // Toggling select-all sets every row's checkbox, and each row's own listener then adjusts
        // Decrease. With only the placeholder present, it snaps back to unchecked instead of
        // casting the placeholder to LinearItem.
        check_All.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isHasItem())
                {
                    for (int i = 0; i < layoutItems.getChildCount(); i++)
                    {
                        LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
                        llItem.check.setChecked(isChecked);
                    }
                }
                else
                {
                    check_All.setChecked(false);
                }
            }
        });
    }

    /**
     * 初始化 ItemToolBar
     */
    public void initToolBar()
    {
        // Inflated once with no parent and shared by every row. A view can have only one parent,
        // so each path that leaves a row removes it from that row's layout_toolbar before it is
        // added elsewhere.
        ToolBar = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.layout_toolbar, null);
        // Inflating with a null root drops the layout's own params, so they are set here by hand.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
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

            case R.id.tv_add:        // 添加 一条记录
                // Members whose TYPEID is "1" pick from CountActivity. Anyone else, including when
                // no member is set, picks goods from SelectGoods. Both answers come back under
                // request code 129.
                if (mHYInfo != null && mHYInfo.TYPEID.equals("1"))    // 的充次类型
                {
                    Intent intent = new Intent(mContext, CountActivity.class);
                    intent.putExtra("vipID", mHYInfo.ID);
                    intent.putExtra("isChoseCount", true);
                    mActivity.startActivityForResult(intent, 129);
                }
                else
                {
                    Intent intent = new Intent(mContext, SelectGoods.class);
                    intent.putExtra("choseType", 2);
                    if (mHYInfo != null)
                        intent.putExtra("HYInfoBean", mHYInfo);
                    mActivity.startActivityForResult(intent, 129);
                }

                break;

            case R.id.tv_decrease:   // 删除所选 Item
                deleteCheckItems();
                break;

            case R.id.btn_add:       // 数量加1
                // addCount ignores a change that would leave the quantity at or below zero, so
                // minus on a quantity of 1 does nothing.
                LinearItem cItem = getCurrentChild();
                if (cItem != null)
                    cItem.addCount(1);
                break;

            case R.id.btn_jian:      // 数量减1
                cItem = getCurrentChild();
                if (cItem != null)
                    cItem.addCount(-1);
                break;

            case R.id.btn_edit:      // 编辑对话框 修改数量和价格
                // The edit button lives on the shared toolbar, which is attached only to the
                // current row, so getCurrentChild returns the row it was pressed on.
                cItem = getCurrentChild();
                showEditDialog(cItem);
                break;

            case R.id.btn_delete:    // 删除 一行 一条记录
                deleteSeleteItem(null);
                break;

            case R.id.iv_scanqcodes1:
                // The scan result returns to the activity under request code 12360.
                Intent intent = new Intent(mContext, MipcaActivityCapture.class);
                mActivity.startActivityForResult(intent, 12360);
                break;
        }
    }

    /**
     * 修改数量和价格对话框
     */
    void showEditDialog(final LinearItem cItem)
    {
        View layout = mActivity.getLayoutInflater().inflate(R.layout.dialog_edititems, null);
        final B_GoodDocumentBean bean = cItem.bean;
        ((TextView) layout.findViewById(R.id.tv_title)).setText(bean.NAME);
        final EditText edt1 = (EditText) layout.findViewById(R.id.edt1);
        final EditText edt2 = (EditText) layout.findViewById(R.id.edt2);
        // Prefills price in edt1 and quantity in edt2 from the row's bean; only the price field is
        // limited to 8 characters.
        edt1.setText(bean.PayPrice + "");
        edt2.setText(bean.Qty + "");
        edt1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

        final Button btn = (Button) layout.findViewById(R.id.btn1);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideSoftInput(edt1);
                // Empty or unparsable text reads as 0, so a blank quantity is rejected while a
                // blank price saves as 0.
                double modPayprice = getDoubleFromView(edt1);
                double modCount = getDoubleFromView(edt2);
                if (modCount <= 0)
                    showToast("数量不能小于等于0！");
                else if (modPayprice < 0)
                    showToast("价格不能小于0！");
                else
                {
                    // modDate updates the bean, the totals and the row. After a rejected value the
                    // dialog stays open so it can be corrected.
                    cItem.modDate(modCount, modPayprice);

                    editDialog.dismiss();
                }
            }
        });

        final View btn2 = layout.findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideSoftInput(edt1);
                editDialog.dismiss();
            }
        });


        editDialog = new MyDialog(mContext, layout);
        // Not cancelable, so only btn1 after valid input or btn2 closes it, and both hide the
        // keyboard first.
        editDialog.setCancelable(false);
        editDialog.show();
    }

    /**
     *    layoutitems 是否有 项目
     */
    public boolean isHasItem()
    {
        // Depends on the list keeping at least one child; every removal path here puts the
        // placeholder back when the last row goes.
        return layoutItems.getChildAt(0).getId() != R.id.tv_NullItem;
    }

    /**
     * 添加items date
     * @param items
     */
    public void addItems(List<B_GoodDocumentBean> items)
    {
        // Each bean goes through addItem, so beans sharing an ID merge into one row.
        for (B_GoodDocumentBean item : items)
        {
            addItem(item);
        }
    }

    /**
     * 把一条记录添加到items中    更新相同记录 数量
     */
    public void addItem(B_GoodDocumentBean itemBean)
    {
        // 删除掉 当前 界面
        if (layoutItems.getChildCount() == 1 && layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
            layoutItems.removeAllViews();

        // 查询是否已添加相同项目
        for (int i = 0; i < layoutItems.getChildCount(); i++)
        {
            LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
            // Rows are keyed by bean ID. On a match the incoming Qty goes through the existing
            // row's addCount, priced at that row's PayPrice, and the incoming bean is not kept.
            // For example, a row with Qty 2 and PayPrice 10 that receives Qty 3 gets
            // twoDoubleJiaFa(2, 3), and the money total grows by twoDoubleChengFa(10, 3).
            if (llItem.bean.ID.equals(itemBean.ID)) // 相同项目
            {
                llItem.addCount(itemBean.Qty);
                return;
            }
        }

        // A new row keeps the bean object itself, and initDate adds its quantity and money to the
        // totals.
        LinearItem llItem = new LinearItem(mContext);
        llItem.initDate(itemBean);
        layoutItems.addView(llItem);
    }


    /**
     * 把一条记录添加到items中   更新相同记录
     */
    public void editItem(B_GoodDocumentBean itemBean)
    {
        // 删除掉 当前 界面
        if (layoutItems.getChildCount() == 1 && layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
            layoutItems.removeAllViews();

        // 查询是否已添加相同项目
        for (int i = 0; i < layoutItems.getChildCount(); i++)
        {
            LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
            if (llItem.bean.ID.equals(itemBean.ID)) // 相同项目
            {
                // Unlike addItem, a match overwrites the row's Qty and PayPrice with the incoming
                // values, and the totals move by the difference.
                llItem.editDate(itemBean);
                return;
            }
        }

        LinearItem llItem = new LinearItem(mContext);
        llItem.initDate(itemBean);
        layoutItems.addView(llItem);
    }

    /**
     * 通过ID 获得 Item  B_GoodDocumentBean
     */
    public B_GoodDocumentBean getItemByID(String id)
    {
        B_GoodDocumentBean bean = null;
        if (layoutItems.getChildCount() == 1 && layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
        {
        }
        else
        {
            for (int i = 0; i < layoutItems.getChildCount(); i++)
            {
                LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
                if (llItem.bean.ID.equals(id)) // 相同项目
                {
                    // Returns the same bean object the row holds, so edits to it appear on the
                    // row's next setView but never reach the totals. The result is null when only
                    // the placeholder is present or no row has the ID.
                    return llItem.bean;      // 返回项目 B_GoodDocumentBean
                }
            }
        }

        return bean;
    }

    /**
     * 删除所有选中项目
     */
    public void deleteCheckItems()
    {
        // Runs only when real rows exist and at least one tick has been counted.
        if (isHasItem() && Decrease != 0)
        {
            for (int i = 0; i < layoutItems.getChildCount(); i++)
            {
                LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
                if (llItem.check.isChecked())
                {
                    // If this row carries the toolbar, detach it first so it can later be attached
                    // to another row.
                    if (llItem.itemView == currentItemView)
                    {
                        ((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
                        currentItemView = null;
                    }
                    // clearDate takes the row out of the totals before its view is removed.
                    llItem.clearDate();
                    layoutItems.removeView(llItem);
                    // Step back because the next child has shifted into index i. For example, with
                    // A and B both checked, removing A at 0 makes B child 0, and i-- followed by
                    // i++ reads B.
                    i--;
                }

            }

            if (layoutItems.getChildCount() == 0)
            {
                View nullitem2 = mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null);
                layoutItems.addView(nullitem2);
            }

            // Removed rows never fire their checkbox listeners, so the count is reset here. The
            // rows that remain are all unchecked.
            Decrease = 0;
            setDecreaseCount();
            check_All.setChecked(false);
        }
    }

    /**
     * 删除 当前 选中Item
     */
    public void deleteSeleteItem(B_GoodDocumentBean itemBean)
    {
        LinearItem llItem = getCurrentChild();        // 获得 Item
        if (llItem != null)
        {
            // Removing the view does not uncheck it, so a checked row's share of Decrease is
            // dropped by hand.
            if (llItem.check.isChecked())
            {
                Decrease--;
                setDecreaseCount();
            }

            llItem.clearDate();
            layoutItems.removeView(llItem);
            ((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
            currentItemView = null;
        }

        // Sits outside the null check, so the placeholder returns whenever the list ends up empty.
        if (layoutItems.getChildCount() == 0)
        {
            View nullitem2 = mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null);
            layoutItems.addView(nullitem2);
            check_All.setChecked(false);
        }
    }

    /**
     *     删除 所有 记录    项目 变为： 无项目
     */
    public void deleteAllItem()
    {
        if (layoutItems.getChildAt(0).getId() != R.id.tv_NullItem)
        {
            layoutItems.removeAllViews();
            if (currentItemView != null)
            {
                ((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
                currentItemView = null;
            }
            // Subtracting the current totals zeroes both in one call, instead of one clearDate per
            // row.
            upSumDate(-ItemsTotalQty, -ItemsTotalMoney);

            View nullitem2 = mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null);
            layoutItems.addView(nullitem2);

            Decrease = 0;
            setDecreaseCount();
            check_All.setChecked(false);
        }
    }

    /**
     * 获得当前 选中 Item
     */
    public LinearItem getCurrentChild()
    {
        // Matches on itemView because currentItemView is the clicked body, not the row. Returns
        // null when no row is current.
        LinearItem llItem;
        for (int i = 0; i < layoutItems.getChildCount(); i++)
        {
            llItem = (LinearItem) layoutItems.getChildAt(i);
            if (llItem.itemView == currentItemView)
            {
                return llItem;
            }
        }
        return null;
    }

    /**
     * 显/隐藏 当前项目 ToolBar
     */
    public void showToolBar(View itemView)
    {
        LinearLayout barLayout = (LinearLayout) itemView.findViewById(R.id.layout_toolbar);
        ImageView iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);

        // The same row toggles its toolbar. Another row folds the old one and opens itself, so at
        // most one row shows the toolbar.
        if (itemView == currentItemView)  // 当前项目
        {
            if (barLayout.getChildCount() > 0) // 为 显现       隐藏工具条
            {
                barLayout.removeAllViews();
                iv_arrow.setImageResource(R.drawable.ic_fold_n); // 隐藏
            }
            else // 不显现       显示 工具条
            {
                barLayout.addView(ToolBar);
                iv_arrow.setImageResource(R.drawable.ic_fold_s); // 显示
            }
        }
        else     //  其他项目
        {
            // Must detach from the old row first, since ToolBar cannot be added while it still has
            // a parent.
            if (currentItemView != null)
            {
                ((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();     // 当前项目 隐藏工具条
                ((ImageView) currentItemView.findViewById(R.id.iv_arrow)).setImageResource(R.drawable.ic_fold_n);  // 当前项目 隐藏 箭头方向
            }
            barLayout.addView(ToolBar);
            iv_arrow.setImageResource(R.drawable.ic_fold_s);

            currentItemView = itemView;
        }

    }

    /**
     * Returns 0 after folding an open toolbar, -1 when the list shows only the placeholder, and 1
     * otherwise. Only the 0 case changes any view.
     */
    public int checkBackType()
    {
        int backType = 1;
        if (currentItemView == null)   // 没有任何Item 被选中
        {
            backType = layoutItems.getChildAt(0).getId() == R.id.tv_NullItem ? -1 : 1;
        }
        else
        {
            LinearLayout barLayout = (LinearLayout) currentItemView.findViewById(R.id.layout_toolbar);
            if (barLayout.getChildCount() > 0) // 有显现ToolBar
            {
                showToolBar(currentItemView);
                backType = 0;
            }
            else
            {
                backType = layoutItems.getChildAt(0).getId() == R.id.tv_NullItem ? -1 : 1;
            }
        }

        return backType;
    }

    /**
     * 修改购买 数量/金额  （改、增、删  而变化）
     * @param addCount
     * @param addMoney
     */
    public void upSumDate(double addCount, double addMoney)
    {
        // Totals move by the given deltas, so every caller must pass the exact difference its
        // change made. Money is then passed through getDecimalValue with 2, and both labels are
        // refreshed.
        ItemsTotalQty = ToolUtil.twoDoubleJiaFa(ItemsTotalQty, addCount);
        ItemsTotalMoney = ToolUtil.twoDoubleJiaFa(ItemsTotalMoney, addMoney);
        ItemsTotalMoney = ToolUtil.getDecimalValue(ItemsTotalMoney, 2);
        tv_TotalQty.setText(ItemsTotalQty + "");
        tv_TotalMoney.setText(ItemsTotalMoney + "");
    }

    /**
     *   设置   删除个数
     */
    public void setDecreaseCount()
    {
        // Clamped to zero, then the count is shown in red inside the label. At zero the plain
        // label returns and select-all is cleared.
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

    /**
     * 单个项目的 View
     */
    public class LinearItem extends LinearLayout implements View.OnClickListener
    {
        public B_GoodDocumentBean bean;
        CheckBox check;
        TextView tv0;
        TextView tv1;
        TextView tv2;
        TextView tv3;

        /**
         * The clickable row body, which currentItemView and showToolBar compare against.
         */
        public View itemView;
        /**
         * Money as last computed by getItemSumMoney. clearDate and the two-argument getAddMoney
         * treat it as the row's previous amount, so it is refreshed only after the totals move.
         */
        public double itemMoney;

        public LinearItem(Context context)  // 初始化 小项目的 View
        {
            super(context);
            // Inflates into this LinearLayout itself, so each findViewById below returns this
            // row's own views.
            LayoutInflater.from(context).inflate(R.layout.layout_item_good11, this);

            itemView = findViewById(R.id.item);
            itemView.setOnClickListener(this);
            tv0 = (TextView) findViewById(R.id.tv0);
            tv1 = (TextView) findViewById(R.id.tv1);
            tv2 = (TextView) findViewById(R.id.tv2);
            tv3 = (TextView) findViewById(R.id.tv3);

            iv_arrow = (ImageView) findViewById(R.id.iv_arrow);

            check = (CheckBox) findViewById(R.id.check);
            // Each tick change moves Decrease by one, and select-all drives these listeners too.
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                        Decrease++;
                    else
                        Decrease--;

                    setDecreaseCount();
                }
            });
        }

        public void initDate(B_GoodDocumentBean bean)
        {
            this.bean = bean;
            itemView.setTag(this.bean);
            // setView must run before upSumDate, because it fills itemMoney through
            // getItemSumMoney; in the other order the totals would gain 0 money.
            setView();
            upSumDate(bean.Qty, itemMoney);
        }

        public void setView()
        {
            tv0.setText(bean.NAME);
            tv1.setText(ToolUtil.getDecimalValue(bean.PayPrice, 2) + "");
            tv2.setText(bean.Qty + "");
            tv3.setText(getItemSumMoney() + "");
        }

        public double getItemSumMoney()
        {
            // Recomputes the amount from PayPrice and Qty and caches it in itemMoney as a side
            // effect; it stays 0 when no bean is set.
            itemMoney = 0;
            if (bean != null)
            {
                itemMoney = ToolUtil.twoDoubleChengFa(bean.PayPrice, bean.Qty);
                itemMoney = ToolUtil.getDecimalValue(itemMoney, 2);
            }
            return itemMoney;
        }

        public void addCount(double addCount)
        {
            double count = bean.Qty;
            // A change that would leave the quantity at or below zero is ignored, leaving the bean
            // and the totals untouched.
            if (ToolUtil.twoDoubleJiaFa(count, addCount) <= 0)
            {

            }
            else
            {
                bean.Qty = ToolUtil.twoDoubleJiaFa(bean.Qty, addCount);
                // The money delta uses the unchanged PayPrice, and setView runs afterwards so
                // itemMoney matches the new quantity.
                upSumDate(addCount, getAddMoney(addCount));
                setView();
            }
        }

        public void modDate(double modCount, double modPayprice) // 修改数量和价格 适用于修改当前数量的修改
        {
            // For example, Qty 2 at PayPrice 10 (itemMoney 20) edited to 3 at 12 gives a quantity
            // delta of 1 and a money delta of 36 minus 20, which is 16. The delta is taken before
            // Qty is overwritten, and upSumDate runs before setView so itemMoney still holds the
            // old 20.
            double addCount = ToolUtil.twoDoubleJiaFa(modCount, -bean.Qty);
            bean.Qty = modCount;
            bean.PayPrice = modPayprice;
            upSumDate(addCount, getAddMoney(modCount, modPayprice));
            setView();
        }

        public void editDate(B_GoodDocumentBean itemBean) // 修改数量和价格 适用于修改当前数量的修改
        {
            // Same arithmetic as modDate. The other bean's fields are copied in, and that bean
            // itself is not kept.
            double addCount = ToolUtil.twoDoubleJiaFa(itemBean.Qty, -bean.Qty);
            bean.Qty = itemBean.Qty;
            bean.PayPrice = itemBean.PayPrice;
            upSumDate(addCount, getAddMoney(itemBean.Qty, itemBean.PayPrice));
            setView();
        }

        public void clearDate()
        {
            // Subtracts this row's quantity and its last cached money; callers remove the view
            // right after.
            upSumDate(-bean.Qty, -itemMoney);
        }

        public double getAddMoney(double addCount)   // 获得 金额差
        {
            double addMoney = 0;
            if (bean != null)
            {
                // Prices the quantity change at the row's current PayPrice.
                addMoney = ToolUtil.twoDoubleChengFa(bean.PayPrice, addCount);
            }
            return addMoney;
        }

        public double getAddMoney(double modCount, double modPayprice) // 获得 修改之后跟 默认的 差额 用于 修改之后
        {
            double addMoney = 0;
            if (bean != null)
            {
                double Money = ToolUtil.twoDoubleChengFa(modPayprice, modCount);
                // New amount minus the cached itemMoney, which is why setView must not run before
                // this.
                addMoney = ToolUtil.twoDoubleJiaFa(Money, -itemMoney);
            }
            return addMoney;
        }

        @Override
        public void onClick(View v)
        {
            // v is itemView, the only view given this listener.
            showToolBar(v);    // 显示 工具条
        }
    }

    /**
     * 对话框 Toast
     */
    public void showToast(String msg)
    {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 对话框 隐藏输入法
     */
    public void hideSoftInput(EditText et)
    {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the keyboard shown for the dialog is the one hidden.
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * 获得TextView.getText()   EditText.getText()  数字  double
     */
    public double getDoubleFromView(View v)
    {
        double result = 0;
        try
        {
            String str = "";
            if (v instanceof TextView)
                str = ((TextView) v).getText().toString().trim();
            else if (v instanceof EditText)
                str = ((EditText) v).getText().toString().trim();

            // Empty text or a lone "." reads as 0, and any parse error is caught and also gives 0,
            // so callers cannot tell bad input from zero.
            if (str.equals("") || str.equals("."))
                result = 0;
            else
                result = Double.parseDouble(str);
        }
        catch (Exception e)
        {
            result = 0;
        }

        return result;
    }

}
