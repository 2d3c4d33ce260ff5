/*
 * Keeps the on-screen list of goods for a stock-count screen. Each good is a LinearItem row inside
 * layoutItems. One shared toolbar view is moved under whichever row is tapped, and its +, −, edit
 * and delete buttons act on that row. Rows are added or merged by goods ID. Each quantity change
 * passes its delta to upSumData, which keeps the two running totals and their TextViews in step.
 * An empty list holds a single placeholder view with id tv_NullItem, so methods check for it
 * before casting children to LinearItem.
 */
package andr.activity.work;

import andr.bean.B_GoodDocumentBean;
import andr.bean.B_ShopBean;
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

public class ModeForPhysical implements View.OnClickListener{
    public Context mContext;
    public Activity mActivity;
    public ImageView iv_scanqcodes1;
    LinearLayout layoutItems;
    Dialog editDialog;
    public B_ShopBean shopBean;
    /**
     * The context is cast to Activity, so it must be one whose content view already contains
     * layoutItems and the total views. init runs before initToolBar, though neither depends on the
     * other.
     */
    public ModeForPhysical(Context mContext){
        this.mContext=mContext;
        this.mActivity=(Activity)mContext;
        init();//初始化items
        initToolBar();//初始化每个商品的工具栏
    }
    public TextView tv_AllNewQty,					//盘点总数量
    tv_AllDiffQty;				//调整总数量
    /**
     * Running totals across all rows. They are never recomputed from the rows; they change only
     * through the signed deltas passed to upSumData.
     */
    public double ItemsSumNewQty=0,				//合计数量
    ItemsSumDiffQty=0;	//合计调整数量
    public void setShopBean(B_ShopBean bean){
        this.shopBean=bean;
    }
    public void init(){
        layoutItems=(LinearLayout)mActivity.findViewById(R.id.layoutItems);
        layoutItems.setOnClickListener(this);

        tv_AllNewQty=(TextView)mActivity.findViewById(R.id.tv_AllNewQty);
        tv_AllDiffQty=(TextView)mActivity.findViewById(R.id.tv_AllDiffQty);
        iv_scanqcodes1=(ImageView)mActivity.findViewById(R.id.iv_scanqcodes1);
        iv_scanqcodes1.setOnClickListener(this);
    }
    /**
     * ToolBar is a single view shared by all rows. A view can have only one parent, so it must be
     * removed from the previous row before it is added to another. currentItemView is the inner
     * item view of the row last selected, or null when none is selected.
     */
    LinearLayout ToolBar=null;
    View currentItemView=null;
    public void initToolBar(){
        ToolBar=(LinearLayout)mActivity.getLayoutInflater().inflate(R.layout.layout_toolbar, null);
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        ToolBar.setLayoutParams(param);
        //+-
        ToolBar.findViewById(R.id.btn_jian).setOnClickListener(this);
        ToolBar.findViewById(R.id.btn_add).setOnClickListener(this);
        //改
        ToolBar.findViewById(R.id.btn_edit).setOnClickListener(this);
        //删
        ToolBar.findViewById(R.id.btn_delete).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.layoutItems:
                layoutItems.getChildAt(0).getId();
                break;
            case R.id.btn_add:
                LinearItem cItem=getCurrentChild();
                if(cItem!=null){
                    cItem.addQty(1);
                }
                break;
            case R.id.btn_jian:
                LinearItem cItem1=getCurrentChild();
                // The minus button acts only when NewQty is at least 1, so it cannot push a count
                // below zero; a count of 0.5, for example, cannot be decremented.
                if(cItem1!=null && cItem1.bean.NewQty>=1){
                    cItem1.addQty(-1);
                }
                break;
            case R.id.btn_edit:
                LinearItem cItem2=getCurrentChild();
                showEditDialog(cItem2);
                break;
            case R.id.btn_delete:
                // deleteItem ignores its argument and always removes the currently selected row.
                deleteItem(null);
                break;
            case R.id.iv_scanqcodes1:
                // The scan result comes back through the hosting activity's onActivityResult under
                // this request code.
                Intent intent = new Intent(mContext, MipcaActivityCapture.class);
                mActivity.startActivityForResult(intent, 12360);
                break;
        }
    }
    /**
     * Edits the row's counted quantity as an absolute value. The field is prefilled with the
     * current NewQty. On confirm, the text is parsed by getDoubleFromView, where blank or "."
     * gives 0, and passed to modQty, which turns it into a delta. The dialog is stored in
     * editDialog so both button listeners can dismiss it, and it is not cancelable, so one of the
     * two buttons must close it.
     */
    void showEditDialog(final LinearItem cItem){
        View layout = mActivity.getLayoutInflater().inflate(R.layout.dialog_edititems, null);
        final B_GoodDocumentBean bean=cItem.bean;

        TextView tv_title=(TextView)layout.findViewById(R.id.tv_title);
        tv_title.setText(bean.NAME);
        final EditText edt1=(EditText)layout.findViewById(R.id.edt1);
        final EditText edt2=(EditText)layout.findViewById(R.id.edt2);
        edt1.setVisibility(View.GONE);
        edt2.setHint("盘点数量");
        edt2.setText(bean.NewQty+"");
        InputFilter[] filters={new InputFilter.LengthFilter(8)};
        edt1.setFilters(filters);
        Button btn=(Button)layout.findViewById(R.id.btn1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(edt2);
                double modQty=getDoubleFromView(edt2);
                cItem.modQty(modQty);
                editDialog.dismiss();
            }
        });

        layout.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(edt2);
                editDialog.dismiss();
            }
        });

        editDialog = new MyDialog(mContext, layout);
        editDialog.setCancelable(false);
        editDialog.show();
    }
    public boolean isHasItem(){
        // Reads the first child, so layoutItems must always hold either the placeholder or at
        // least one row.
        boolean flag = (layoutItems.getChildAt(0).getId()!=(R.id.tv_NullItem));
        return flag;
    }
    public void addItems(List<B_GoodDocumentBean> items){
        for(B_GoodDocumentBean item:items){
            addItem(item);
        }
    }
    public void addItem(B_GoodDocumentBean itemBean){
        // The placeholder is removed before the first real row goes in; the loop below casts every
        // child to LinearItem.
        if(layoutItems.getChildCount()==1&&layoutItems.getChildAt(0).getId()==(R.id.tv_NullItem))
        {
            layoutItems.removeAllViews();
        }
        // A duplicate ID does not add a second row. The existing row's count is set to the
        // incoming NewQty. For example, a row holding 3 receiving 5 becomes 5, and the totals rise
        // by 2.
        for(int i=0;i<layoutItems.getChildCount();i++){
            LinearItem llItem=(LinearItem)layoutItems.getChildAt(i);
            if(llItem.bean.ID.equals(itemBean.ID)){
                llItem.modQty(itemBean.NewQty);
                return;
            }
        }
        // A new row adds its own NewQty and DiffQty to the totals inside initDate.
        LinearItem llItem=new LinearItem(mContext);
        llItem.initDate(itemBean);
        layoutItems.addView(llItem);
    }
    /**
     * Same merge-or-add flow as addItem, but a match goes through editQty, which reads the whole
     * incoming bean.
     */
    public void editItem(B_GoodDocumentBean itemBean){
        if(layoutItems.getChildCount()==1&&layoutItems.getChildAt(0).getId()==(R.id.tv_NullItem))
        {
            layoutItems.removeAllViews();
        }
        for(int i=0;i<layoutItems.getChildCount();i++){
            LinearItem llItem=(LinearItem)layoutItems.getChildAt(i);
            if(llItem.bean.ID.equals(itemBean.ID)){
                llItem.editQty(itemBean);
                return;
            }
        }
        LinearItem llItem=new LinearItem(mContext);
        llItem.initDate(itemBean);
        layoutItems.addView(llItem);
    }
    /**
     * Returns the bean object the row itself holds, so changes to it alter the row's data without
     * refreshing its TextViews.
     */
    public B_GoodDocumentBean getItemByID(String id){
        B_GoodDocumentBean bean=null;
        if(layoutItems.getChildCount()==1&&layoutItems.getChildAt(0).getId()==(R.id.tv_NullItem))
        {
            return bean;
        }
        for(int i=0;i<layoutItems.getChildCount();i++){
            LinearItem llItem=(LinearItem)layoutItems.getChildAt(i);
            if(llItem.bean.ID.equals(id)){
                return llItem.bean;
            }
        }
        return bean;
    }
    /**
     * Applies to the selected row, not to the row whose ID matches itemBean.
     */
    public void modItem(B_GoodDocumentBean itemBean){
        LinearItem llItem=getCurrentChild();
        if(llItem!=null){
            llItem.modQty(itemBean.NewQty);
        }
    }
    public void deleteItem(B_GoodDocumentBean itemBean){
        // Order matters here. The row's quantities leave the totals first. The shared toolbar is
        // detached so it can be reused on another row. The selection is cleared, and then the row
        // is removed.
        LinearItem llItem=getCurrentChild();
        if(llItem!=null){
            llItem.clearItemData();
            ((LinearLayout)currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
            currentItemView=null;
            layoutItems.removeView(llItem);
        }

        // The placeholder is restored when the last row goes.
        if(layoutItems.getChildCount()==0){
            layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
        }
    }
    public void deleteAllItem(){
        if(layoutItems.getChildAt(0).getId()!=(R.id.tv_NullItem))
        {
            layoutItems.removeAllViews();
            if(currentItemView!=null){
                ((LinearLayout)currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
                currentItemView=null;
            }
            // Subtracting each total from itself brings both to zero without walking the rows.
            upSumData( -ItemsSumNewQty,-ItemsSumDiffQty);
            layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
        }
    }
    /**
     * Finds the selected row by comparing each row's itemView with currentItemView; returns null
     * when nothing is selected.
     */
    public LinearItem getCurrentChild(){
        LinearItem llItem=null;
        for(int i=0;i<layoutItems.getChildCount();i++){
            llItem=(LinearItem)layoutItems.getChildAt(i);
            if(llItem.itemView==currentItemView){
                return llItem;
            }
        }
        return null;
    }
    /**
     * Tapping the selected row again toggles its toolbar and arrow icon. Tapping another row
     * collapses the previous one, attaches the toolbar to the new row and makes it current.
     * ic_fold_s marks an open toolbar and ic_fold_n a closed one.
     */
    public void showToolBar(View itemView){
        LinearLayout barLayout=(LinearLayout)itemView.findViewById(R.id.layout_toolbar);
        ImageView iv_arrow=(ImageView)itemView.findViewById(R.id.iv_arrow);
        if(itemView==currentItemView){
            if(barLayout.getChildCount()>0){
                barLayout.removeAllViews();
                iv_arrow.setImageResource(R.drawable.ic_fold_n);
            }
            else{
                barLayout.addView(ToolBar);
                iv_arrow.setImageResource(R.drawable.ic_fold_s);
            }
        }else{
            if(currentItemView!=null){
                LinearLayout l=(LinearLayout)currentItemView.findViewById(R.id.layout_toolbar);
                l.removeAllViews();
                ImageView iv=(ImageView)currentItemView.findViewById(R.id.iv_arrow);
                iv.setImageResource(R.drawable.ic_fold_n);
            }
            barLayout.addView(ToolBar);
            iv_arrow.setImageResource(R.drawable.ic_fold_s);
            currentItemView=itemView;
        }
    }
    /**
     * Result for the caller's back handling: 0 means this call itself closed an open toolbar, 1
     * means rows exist and no toolbar is open, and -1 means the list is empty.
     */
    public int checkBackType(){
        /**
         * 0:隐藏工具条
         * 1:关闭画面
         * -1:其他情况
         * */
        int result=-1;
        if(currentItemView==null){
            if(layoutItems.getChildAt(0).getId()!=(R.id.tv_NullItem)){//不是空画面
                result=1;
            }
        }else{
            LinearLayout barLayout=(LinearLayout)currentItemView.findViewById(R.id.layout_toolbar);
            if(barLayout.getChildCount()>0){
                // showToolBar on the current view while its bar is open acts as a toggle and
                // collapses it.
                showToolBar(currentItemView);
                result=0;
            }else{
                if(layoutItems.getChildAt(0).getId()!=(R.id.tv_NullItem)){//不是空画面
                    result=1;
                }
            }
        }
        return result;
    }
    //合计计数
    public void upSumData(double addNewQty,double addDiffQty){
        ItemsSumNewQty = ToolUtil.twoDoubleJiaFa(ItemsSumNewQty,addNewQty);
        ItemsSumDiffQty = ToolUtil.twoDoubleJiaFa(ItemsSumDiffQty, addDiffQty);

        tv_AllNewQty.setText(ItemsSumNewQty+"");
        tv_AllDiffQty.setText(ItemsSumDiffQty+"");
    }
    /**
     * Builds one JSON object per row, in display order, with goodsid, oldqty, newqty, diffqty,
     * price and remark. Returns an empty string for an empty list or when building the JSON
     * throws.
     */
    public String getJsonList(){
        String list="";
        if(layoutItems.getChildAt(0).getId()==(R.id.tv_NullItem))
        {
            return list;
        }
        try{
            JSONArray ja=new JSONArray();
            for(int i=0;i<layoutItems.getChildCount();i++){
                LinearItem llItem=(LinearItem)layoutItems.getChildAt(i);
                JSONObject jo=new JSONObject();
                jo.put("goodsid",llItem.bean.ID);
                jo.put("oldqty", llItem.bean.STOCKQTY);
                jo.put("newqty", llItem.bean.NewQty);
                jo.put("diffqty", llItem.bean.DiffQty);
                jo.put("price", llItem.bean.PRICE);
                jo.put("remark", llItem.bean.remark);
                ja.put(jo);
            }
            list=ja.toString();
        }
        catch(Exception e){
            list="";
        }
        return list;
    }

    public void showToast(String text){
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }
    public void hideSoftInput(EditText et){
        InputMethodManager imm = ( InputMethodManager)mActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    //单个商品项
    public class LinearItem extends LinearLayout implements View.OnClickListener{

        /**
         * The tappable inner view of the row; its identity is what currentItemView and
         * getCurrentChild compare against.
         */
        public View itemView;
        TextView tv0,tv1,tv2,tv3;

        public LinearItem(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.layout_item_good20, this);
            itemView=findViewById(R.id.item);
            itemView.setOnClickListener(this);
            tv0=(TextView)findViewById(R.id.tv0);
            tv1=(TextView)findViewById(R.id.tv1);
            tv2=(TextView)findViewById(R.id.tv2);
            tv3=(TextView)findViewById(R.id.tv3);
        }

        public B_GoodDocumentBean bean;
        /**
         * Keeps the bean by reference and tags the item view with it; the row's starting
         * quantities are added to the totals.
         */
        public void initDate(B_GoodDocumentBean bean) {
            this.bean=bean;
            itemView.setTag(this.bean);
            setView();

            upSumData(bean.NewQty,bean.DiffQty);
        }
        public void setView(){
            tv0.setText(bean.NAME);
            tv1.setText(bean.STOCKQTY+"");
            tv2.setText(bean.NewQty+"");
            tv3.setText(bean.DiffQty+"");
        }
        /**
         * NewQty and DiffQty move by the same amount. For example, NewQty 2 and DiffQty −1 with
         * addQty(1) become 3 and 0, and both totals rise by 1.
         */
        public void addQty(double addQty){
            bean.NewQty=ToolUtil.twoDoubleJiaFa(bean.NewQty,addQty);
            bean.DiffQty=ToolUtil.twoDoubleJiaFa(bean.DiffQty,addQty);

            upSumData(addQty,addQty);

            setView();
        }
        /**
         * Turns an absolute count into a delta. For example, NewQty 4 and DiffQty 1 with modQty(6)
         * give a delta of 2, so NewQty becomes 6, DiffQty becomes 3 and both totals rise by 2.
         */
        public void modQty(double ModQty){
            double addQty=ToolUtil.twoDoubleJiaFa(ModQty, -bean.NewQty);
            bean.NewQty=ModQty;
            bean.DiffQty=ToolUtil.twoDoubleJiaFa(bean.DiffQty,addQty);

            upSumData(addQty,addQty);

            setView();
        }

        public void editQty(B_GoodDocumentBean itemBean){
            double addQty=ToolUtil.twoDoubleJiaFa(itemBean.NewQty, -bean.NewQty);
            bean.NewQty=itemBean.NewQty;
            bean.DiffQty=ToolUtil.twoDoubleJiaFa(bean.DiffQty,addQty);

            upSumData(addQty,addQty);
            setView();
        }

        /**
         * Only takes this row's quantities out of the totals; the bean is left unchanged and
         * removing the view is up to the caller.
         */
        public void clearItemData(){
            upSumData(-bean.NewQty,-bean.DiffQty);
        }
        @Override
        public void onClick(View v) {
            // Only itemView registers this listener, so v is always this row's itemView.
            showToolBar(v);
        }
    }
    /**
     * EditText extends TextView, so the first branch covers both; any other view type yields 0.
     * Unparseable text such as "abc" also yields 0 because the exception is swallowed, while
     * "12.5" gives 12.5.
     */
    public double getDoubleFromView(View view){
        double result=0;
        try{
            String value="";
            if(view instanceof TextView){
                value=((TextView)view).getText().toString().trim();
            }
            else if(view instanceof EditText){
                value=((EditText)view).getText().toString().trim();
            }
            if(value.equals("")||value.equals(".")){
                result=0;
            }else{
                result=Double.parseDouble(value);
            }
        }catch(Exception e){
        }
        return result;
    }
}
