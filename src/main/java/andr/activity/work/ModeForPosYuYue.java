/*
 * Drives a POS booking order screen whose list container holds either one placeholder view or one
 * row per product. Each row keeps its B_GoodDocumentBean and shows name, pay price, quantity and
 * line money. Every change to a row's quantity or price pushes a quantity delta and a money delta
 * into upSumDate, which keeps ItemsTotalQty and ItemsTotalMoney in step with the rows. Ticking
 * rows moves the Decrease counter shown on the delete label, and the select-all box drives every
 * row's checkbox. A single inflated toolbar is moved between rows through currentItemView, and its
 * buttons act on that row, while adding goods or scanning starts other activities for a result.
 */
package andr.activity.work;

import andr.activity.baseinfo.SelectGoods;
import andr.activity.vip.CountActivity;
import andr.bean.B_GoodDocumentBean;
import andr.bean.V_HYInfoBean;
import andr.mode.MyDialog;
import andr.utils.ToolUtil;

import android.annotation.SuppressLint;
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

/**
 * POS预约开单模块
 */
@SuppressLint("InflateParams")
public class ModeForPosYuYue implements View.OnClickListener {

    /**
     * Holds either a single placeholder view with id tv_NullItem or only LinearItem rows; several
     * methods cast every child to LinearItem, so the two must never be mixed.
     */
    public LinearLayout layoutItems;
    public ImageView iv_scanqcodes1;
    public CheckBox check_All;
    public V_HYInfoBean mHYInfo;
    /**
     * Running totals over all rows, changed only through upSumDate, which receives deltas rather
     * than new totals.
     */
    public double ItemsTotalQty = 0;
    public double ItemsTotalMoney = 0;
    public TextView tv_TotalQty, tv_TotalMoney;
    public TextView tv_decrease, tv_add;
    /**
     * Number of rows whose checkbox is ticked, raised and lowered by each row's checkbox listener
     * and shown on tv_decrease; setDecreaseCount clamps it at zero.
     */
    public int Decrease = 0;

    Context mContext;
    Activity mActivity;

    /**
     * The cast requires the context to be an Activity whose current layout already contains the
     * ids looked up in initView; the toolbar is inflated once here and reused for every row.
     */
    public ModeForPosYuYue(Context context) {
        mContext = context;
        mActivity = (Activity) context;
        initView();
        initToolBar();
    }

    public void setmHYInfo(V_HYInfoBean mHYInfo) {
        this.mHYInfo = mHYInfo;
    }

    public void initView() {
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
        // Setting a row's checkbox fires that row's listener only when its state actually changes,
        // so Decrease follows the ticks; with only the placeholder shown, the box is forced back
        // off.
        check_All.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isHasItem()) {
                    for (int i = 0; i < layoutItems.getChildCount(); i++) {
                        LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
                        llItem.check.setChecked(isChecked);
                    }
                } else
                    check_All.setChecked(false);
            }
        });
    }

    LinearLayout ToolBar = null;

    /**
     * One toolbar instance serves all rows; a view can have only one parent, so showToolBar and
     * releaseToolBar detach it from the previous row's layout_toolbar before it goes anywhere
     * else.
     */
    public void initToolBar() {
        ToolBar = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.layout_toolbar, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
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
            // 获取主项对象
            View view1 = layoutItems.getChildAt(0);
            int id1 = view1.getId();
        } else if (id == R.id.tv_add) {
            // Adding goods needs a member first; a member whose TYPEID is "1" goes to
            // CountActivity with isChoseCount set, any other member to SelectGoods with choseType
            // 2 and the member bean, both under request code 129, so the choice returns to the
            // hosting activity's onActivityResult.
            if (mHYInfo == null) {
                showToast("请先选择会员！");
            } else if (mHYInfo != null && mHYInfo.TYPEID.equals("1")) {
                Intent intent = new Intent(mContext, CountActivity.class);
                intent.putExtra("vipID", mHYInfo.ID);
                intent.putExtra("isChoseCount", true);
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
            // Plus and minus step the toolbar row's quantity by one; LinearItem.addCount ignores a
            // step that would leave the quantity at or below zero, so a row at 1 cannot be reduced
            // to 0 here.
            LinearItem cItem = getCurrentChild();
            if (cItem != null)
                cItem.addCount(1);

        } else if (id == R.id.btn_jian) {
            LinearItem cItem = getCurrentChild();
            if (cItem != null)
                cItem.addCount(-1);

        } else if (id == R.id.btn_edit) {
            LinearItem cItem = getCurrentChild();
            showEditDialog(cItem);

        } else if (id == R.id.btn_delete) {
            // Removes the row that currently carries the toolbar.
            deleteSeleteItem(null);

            // 此处调用扫一扫功能
        } else if (id == R.id.iv_scanqcodes1) {
            // Scanning also needs a member; the capture activity reports back under request code
            // 12360.
            if (mHYInfo == null) {
                showToast("请先选择会员！");
            } else {
                Intent intent = new Intent(mContext, MipcaActivityCapture.class);
                mActivity.startActivityForResult(intent, 12360);
            }

        }
    }

    Dialog editDialog;

    /**
     * Prefills price and quantity from the row's bean and applies them only when quantity is above
     * zero and price is not negative, so a zero price is accepted while empty or unparsable
     * quantity text, read as 0 by getDoubleFromView, is rejected. The dialog is not cancelable, so
     * it closes only through its two buttons, each hiding the keyboard first.
     */
    void showEditDialog(LinearItem cItem) {
        View layout = mActivity.getLayoutInflater().inflate(R.layout.dialog_edititems, null);
        B_GoodDocumentBean bean = cItem.bean;
        ((TextView) layout.findViewById(R.id.tv_title)).setText(bean.NAME);
        final EditText edt1 = (EditText) layout.findViewById(R.id.edt1);
        final EditText edt2 = (EditText) layout.findViewById(R.id.edt2);
        edt1.setText(bean.PayPrice + "");
        edt2.setText(bean.Qty + "");

        // 对输入框进行Dialog的长度限制
        edt1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

        Button btn = (Button) layout.findViewById(R.id.btn1);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput(edt1);
                double modPayprice = getDoubleFromView(edt1);
                double modCount = getDoubleFromView(edt2);
                if (modCount <= 0)
                    showToast("数量不能小于等于0！");
                else if (modPayprice < 0)
                    showToast("价格不能小于0！");
                else {
                    cItem.modDate(modCount, modPayprice);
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
     * Assumes layoutItems has at least one child, which holds as long as the placeholder is
     * re-added whenever the list becomes empty.
     */
    public boolean isHasItem() {
        View view1 = layoutItems.getChildAt(0);
        int id1 = view1.getId();
        return id1 != R.id.tv_NullItem;
    }

    public void addItems(List<B_GoodDocumentBean> items) {
        for (B_GoodDocumentBean item : items) {
            this.addItem(item);
        }
    }

    /**
     * Rows are keyed by bean ID: an existing ID gets the incoming Qty through addCount, and is
     * left unchanged if the result would be at or below zero, while a new ID gets a fresh row
     * holding the passed bean object itself. The placeholder is removed first so every child can
     * be cast to LinearItem.
     */
    public void addItem(B_GoodDocumentBean itemBean) {
        if (layoutItems.getChildCount() == 1 && layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
            layoutItems.removeAllViews();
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

    /**
     * Like addItem, but an existing row takes the incoming Qty and PayPrice as its new values
     * instead of adding to its quantity.
     */
    public void editItem(B_GoodDocumentBean itemBean) {
        if (layoutItems.getChildCount() == 1 && layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
            layoutItems.removeAllViews();
        for (int i = 0; i < layoutItems.getChildCount(); i++) {
            LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
            if (llItem.bean.ID.equals(itemBean.ID)) {
                llItem.editDate(itemBean);
                return;
            }
        }
        LinearItem llItem = new LinearItem(mContext);
        llItem.initDate(itemBean);
        layoutItems.addView(llItem);
    }

    /**
     * 根据商品ID获取B_GoodDocumentBean
     *
     * @param id
     * @return
     */
    public B_GoodDocumentBean getItemByID(String id) {
        // Returns the row's own bean, so changing its fields directly does not reach the totals;
        // null when the placeholder is showing or no row has the ID.
        if (layoutItems.getChildCount() == 1 && layoutItems.getChildAt(0).getId() == R.id.tv_NullItem)
            return null;
        else {
            B_GoodDocumentBean bean = null;
            for (int i = 0; i < layoutItems.getChildCount(); i++) {
                LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
                if (llItem.bean.ID.equals(id)) {
                    bean = llItem.bean;
                    break;
                }
            }
            return bean;
        }
    }

    public void deleteCheckItems() {
        // Nothing happens unless some row is ticked.
        if (!isHasItem() || Decrease == 0)
            return;
        // Removing a child shifts later children down one index, hence the i-- after each removal;
        // the toolbar is released first when the removed row carries it, and clearDate takes the
        // row's quantity and money out of the totals.
        for (int i = 0; i < layoutItems.getChildCount(); i++) {
            LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
            if (llItem.check.isChecked()) {
                if (llItem.itemView == currentItemView)
                    releaseToolBar();
                llItem.clearDate();
                layoutItems.removeView(llItem);
                i--;
            }
        }

        // Restoring the placeholder keeps layoutItems non-empty, which isHasItem, deleteAllItem
        // and checkBackType rely on.
        if (layoutItems.getChildCount() == 0)
            layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
        // Removed rows keep their ticks and fire no listener, so the counter is reset by hand
        // rather than counted down.
        Decrease = 0;
        setDecreaseCount();
        check_All.setChecked(false);
    }

    public void deleteSeleteItem(B_GoodDocumentBean itemBean) {
        LinearItem llItem = getCurrentChild();
        if (llItem != null) {
            // The counter is lowered by hand because removing a ticked row does not untick it
            // through its listener.
            if (llItem.check.isChecked()) {
                Decrease--;
                setDecreaseCount();
            }
            llItem.clearDate();
            layoutItems.removeView(llItem);
            releaseToolBar();
        }
        if (layoutItems.getChildCount() == 0) {
            layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
            check_All.setChecked(false);
        }
    }

    public void deleteAllItem() {
        // Like isHasItem, this needs at least one child. The negated totals go to upSumDate as
        // deltas, so the totals are cleared without walking each row.
        if (layoutItems.getChildAt(0).getId() != R.id.tv_NullItem) {
            layoutItems.removeAllViews();
            releaseToolBar();
            this.upSumDate(0 - this.ItemsTotalQty, 0 - this.ItemsTotalMoney);
            layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
            Decrease = 0;
            setDecreaseCount();
            check_All.setChecked(false);
        }
    }

    /**
     * Detaches the shared toolbar and forgets the current row, so getCurrentChild returns null
     * until another row is tapped.
     */
    private void releaseToolBar() {
        if (currentItemView != null) {
            ((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
            currentItemView = null;
        }
    }

    /**
     * Matches rows by their itemView against currentItemView; null when no row has been tapped or
     * the tapped row was removed.
     */
    public LinearItem getCurrentChild() {
        for (int i = 0; i < layoutItems.getChildCount(); i++) {
            LinearItem llItem = (LinearItem) layoutItems.getChildAt(i);
            if (llItem.itemView == currentItemView)
                return llItem;
        }
        return null;
    }

    ImageView iv_arrow;

    View currentItemView = null;

    /**
     * Tapping the row that owns the toolbar toggles it off or on and swaps the arrow between
     * ic_fold_n and ic_fold_s; tapping another row first strips the toolbar from the previous row
     * and resets its arrow, then attaches it here and makes this row current. Collapsing does not
     * clear currentItemView.
     */
    public void showToolBar(View itemView) {
        LinearLayout barLayout = (LinearLayout) itemView.findViewById(R.id.layout_toolbar);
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
                ((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
                ((ImageView) currentItemView.findViewById(R.id.iv_arrow)).setImageResource(R.drawable.ic_fold_n);
            }
            barLayout.addView(ToolBar);
            iv_arrow.setImageResource(R.drawable.ic_fold_s);
            currentItemView = itemView;
        }

    }

    /**
     * 按下返回键的几种情况
     * <p/>
     * 1.是否展开了某项功能
     * 2.是否有数据
     *
     * @return -1(不拦截返回事件)、0(收起工具栏)、1(有数据)
     */
    public int checkBackType() {
        // With a current row, an expanded toolbar is collapsed through showToolBar's toggle and 0
        // is returned; otherwise the result depends only on whether the placeholder is showing.
        if (currentItemView == null) {
            if (layoutItems.getChildAt(0).getId() == R.id.tv_NullItem) {
                return -1;
            } else {
                return 1;
            }
        } else {
            LinearLayout barLayout = (LinearLayout) currentItemView.findViewById(R.id.layout_toolbar);
            if (barLayout.getChildCount() > 0) {
                showToolBar(currentItemView);
                return 0;
            } else if (layoutItems.getChildAt(0).getId() == R.id.tv_NullItem) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Takes deltas, not totals: adding 2 units at price 5 passes 2 and twoDoubleChengFa(5, 2).
     * Only the money total goes through getDecimalValue with 2 places before both totals are
     * written to their text views.
     */
    public void upSumDate(double addCount, double addMoney) {
        this.ItemsTotalQty = ToolUtil.twoDoubleJiaFa(this.ItemsTotalQty, addCount);
        this.ItemsTotalMoney = ToolUtil.twoDoubleJiaFa(this.ItemsTotalMoney, addMoney);
        ItemsTotalMoney = ToolUtil.getDecimalValue(ItemsTotalMoney, 2);// 保留两位小数
        tv_TotalQty.setText(this.ItemsTotalQty + "");
        tv_TotalMoney.setText(this.ItemsTotalMoney + "");
    }

    /**
     * Shows the ticked count in red inside the delete label; at zero the plain label returns and
     * select-all is unticked, which runs check_All's listener over the rows.
     */
    public void setDecreaseCount() {
        if (Decrease < 0) {
            Decrease = 0;
        }
        if (Decrease != 0)
            tv_decrease.setText(Html.fromHtml("删除<font color='red'>(" + Decrease + ")</font>"));
        else {
            tv_decrease.setText("删除");
            check_All.setChecked(false);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 隐藏键盘
     *
     * @param et
     */
    public void hideSoftInput(EditText et) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * 获取输入框金额,默认为0
     *
     * @return
     */
    public double getDoubleFromView(View view) {
        // Empty text, a lone dot or anything Double.parseDouble rejects yields 0; for example
        // "12.5" gives 12.5 and "abc" gives 0.
        double result = 0.00;
        try {
            String value = "";
            if (view instanceof TextView)
                value = ((TextView) view).getText().toString().trim();
            else if (view instanceof EditText)
                value = ((EditText) view).getText().toString().trim();
            if (value.equals("") || value.equals("."))
                result = 0.00;
            else
                result = Double.parseDouble(value);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * One product row; as an inner class it updates the outer Decrease counter and totals and
     * sends taps on its item view to showToolBar. itemMoney caches the line money last computed by
     * getItemSumMoney, and the delta methods below rely on that cached value still being the old
     * one.
     */
    public class LinearItem extends LinearLayout implements View.OnClickListener {
        public View itemView;
        TextView tv0, tv1, tv2, tv3;
        CheckBox check;
        public double itemMoney;
        public B_GoodDocumentBean bean;

        @SuppressLint("InflateParams")
        public LinearItem(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.layout_item_good11, this);
            itemView = this.findViewById(R.id.item);
            itemView.setOnClickListener(this);
            tv0 = (TextView) this.findViewById(R.id.tv0);
            tv1 = (TextView) this.findViewById(R.id.tv1);
            tv2 = (TextView) this.findViewById(R.id.tv2);
            tv3 = (TextView) this.findViewById(R.id.tv3);
            iv_arrow = (ImageView) this.findViewById(R.id.iv_arrow);
            check = (CheckBox) this.findViewById(R.id.check);
            // Each tick change moves Decrease by one and refreshes the delete label.
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        Decrease++;
                    else
                        Decrease--;
                    setDecreaseCount();
                }
            });
        }

        /**
         * setView must run before upSumDate because it fills itemMoney through getItemSumMoney;
         * for Qty 2 at PayPrice 3.5 the totals receive 2 and twoDoubleChengFa(3.5, 2) after
         * getDecimalValue.
         */
        public void initDate(B_GoodDocumentBean bean) {
            this.bean = bean;
            itemView.setTag(this.bean);
            setView();
            upSumDate(bean.Qty, this.itemMoney);
        }

        public void setView() {
            tv0.setText(bean.NAME);
            tv1.setText(ToolUtil.getDecimalValue(bean.PayPrice, 2) + "");
            tv2.setText(bean.Qty + "");
            tv3.setText(getItemSumMoney() + "");
        }

        public double getItemSumMoney() {
            // Recomputes and stores itemMoney on every call, from twoDoubleChengFa of PayPrice and
            // Qty then getDecimalValue with 2 places; it stays 0 while no bean is set.
            itemMoney = 0;
            if (bean != null) {
                itemMoney = ToolUtil.twoDoubleChengFa(bean.PayPrice, bean.Qty);
                itemMoney = ToolUtil.getDecimalValue(itemMoney, 2);
            }
            return itemMoney;
        }

        public void addCount(double addCount) {
            // The new quantity must stay above zero or the call does nothing, as with Qty 1 and a
            // step of -1; otherwise the money delta covers the step alone at the unchanged price,
            // and setView then refreshes itemMoney.
            double count = bean.Qty;
            if (ToolUtil.twoDoubleJiaFa(count, addCount) <= 0)
                return;
            bean.Qty = ToolUtil.twoDoubleJiaFa(bean.Qty, addCount);
            upSumDate(addCount, getAddMoney(addCount));
            setView();
        }

        public void modDate(double modCount, double modPayprice) {
            // The money delta is taken before setView, while itemMoney still holds the old line
            // money; for Qty 2 at 10 edited to 3 at 12, the quantity delta pairs 3 with -2 and the
            // money delta pairs twoDoubleChengFa(12, 3) with -itemMoney.
            double addCount = ToolUtil.twoDoubleJiaFa(modCount, 0 - bean.Qty);
            bean.Qty = modCount;
            bean.PayPrice = modPayprice;
            upSumDate(addCount, getAddMoney(modCount, modPayprice));
            setView();
        }

        public void editDate(B_GoodDocumentBean itemBean) {
            // Same delta pattern as modDate, with the new quantity and price copied from another
            // bean into this row's own bean.
            double addCount = ToolUtil.twoDoubleJiaFa(itemBean.Qty, 0 - bean.Qty);
            bean.Qty = itemBean.Qty;
            bean.PayPrice = itemBean.PayPrice;
            upSumDate(addCount, getAddMoney(itemBean.Qty, itemBean.PayPrice));
            setView();
        }

        public void clearDate() {
            // Uses itemMoney as last set by setView to take this row's share out of the totals;
            // removing the row itself is left to the caller.
            upSumDate(0 - bean.Qty, 0 - itemMoney);
        }

        /**
         * 仅修改数量调用
         *
         * @param addCount
         * @return
         */
        public double getAddMoney(double addCount) {
            // Money for a quantity step at the unchanged price; 0 while no bean is set.
            double addMoney = 0;
            if (bean != null) {
                addMoney = ToolUtil.twoDoubleChengFa(bean.PayPrice, addCount);
            }
            return addMoney;
        }

        /**
         * 修改数量、价格调用
         *
         * @param modPayprice
         * @param modCount
         * @return
         */
        public double getAddMoney(double modCount, double modPayprice) {
            // Line money at the new values paired with the negated old itemMoney, so this must be
            // called before setView overwrites itemMoney.
            double addMoney = 0;
            if (bean != null) {
                double Money = ToolUtil.twoDoubleChengFa(modPayprice, modCount);
                addMoney = ToolUtil.twoDoubleJiaFa(Money, 0 - itemMoney);
            }
            return addMoney;
        }

        @Override
        public void onClick(View v) {
            // v is always this row's itemView, so currentItemView matches the comparison
            // getCurrentChild makes.
            showToolBar(v);
        }
    }

}
