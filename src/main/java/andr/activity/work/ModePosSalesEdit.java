/*
 * Keeps an on-screen list of point-of-sale lines inside the activity's layoutItems container, with
 * running quantity and money totals and a delete counter shown in three text views. Each line is a
 * LinearItem view wrapping a W_PosEditBean. When no line exists, the container holds a single
 * placeholder view with id tv_NullItem, and several methods read child 0 to tell the two states
 * apart. Tapping a line shows or moves one shared toolbar into it, and the toolbar's add, minus,
 * edit and delete buttons act on that selected line through getCurrentChild. Every quantity or
 * price change reaches the totals as a delta through upSumDate, and getJsonList turns the lines
 * into a JSON array string.
 */
package andr.activity.work;

import andr.bean.B_GoodDocumentBean;
import andr.bean.W_PosEditBean;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmero.invoicing.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModePosSalesEdit implements View.OnClickListener {
	
	/**
	 * Running totals changed only by deltas passed to upSumDate, so they stay right only while
	 * every line change reports its delta.
	 */
	public double ItemsTotalQty = 0;
	public double ItemsTotalMoney =0;
	LinearLayout layoutItems; 
	LinearLayout ToolBar=null;
	Dialog editDialog;
	/**
	 * Row view of the selected line, which is where ToolBar currently hangs; null when no line is
	 * selected.
	 */
	View currentItemView=null;
	/**
	 * Number of lines whose check box is ticked, kept by each LinearItem's check listener;
	 * setDecreaseCount clamps it at zero and the delete methods reset or lower it.
	 */
	public int Decrease=0;
	Context mContext;
	Activity mActivity;
	
	public TextView tv_TotalQty,tv_TotalMoney,tv_decrease;
	
	/**
	 * The context is cast to Activity, so it must be one whose layout holds layoutItems and the
	 * three total views for the lookups in init to find them.
	 */
	public ModePosSalesEdit(Context context){
		this.mContext=context;
		this.mActivity=(Activity) context;
		init();
		initToolBar();
	}
	
	public void init(){
		layoutItems = (LinearLayout)mActivity.findViewById(R.id.layoutItems);	
		layoutItems.setOnClickListener(this);
		tv_TotalQty=(TextView)mActivity.findViewById(R.id.tv_TotalQty);
		tv_TotalMoney=(TextView)mActivity.findViewById(R.id.tv_TotalMoney);
		tv_decrease=(TextView)mActivity.findViewById(R.id.tv_decrease);
		tv_decrease.setOnClickListener(this);
	}
	
	public void initToolBar(){
		// One toolbar instance is shared by all lines and is moved between them by showToolBar.
		ToolBar=(LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.layout_toolbar, null);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ToolBar.setLayoutParams(param);
		ToolBar.findViewById(R.id.btn_jian).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_add).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_edit).setOnClickListener(this);
		ToolBar.findViewById(R.id.btn_delete).setOnClickListener(this);	
	}
	
	@Override
	public void onClick(View v) {
		// Add, minus and edit do nothing when getCurrentChild finds no selected line.
		final LinearItem cItem;
		switch ( v.getId()){
		case R.id.layoutItems: 
			layoutItems.getChildAt(0).getId();
			break;
		case R.id.btn_add:
			cItem=getCurrentChild();
			if(cItem!=null){
				cItem.addQty(1);
			}
			break;
		case R.id.btn_jian:
			cItem=getCurrentChild();
			if(cItem!=null){
				cItem.addQty(-1);
			}
			break;
		case R.id.btn_edit:
			cItem=getCurrentChild();
			if(cItem!=null){
				showEditDialog(cItem);
			}
			break;
		case R.id.btn_delete:
			deleteSeleteItem(null);
			break;
		case R.id.tv_decrease:
			// The delete label removes every ticked line at once.
			deleteCheckItems();
			break;
		}
	}
	
	/**
	 * Builds an edit dialog prefilled with the line's pay price and quantity; its confirm button
	 * validates and applies both through modDate, and either button closes it through the
	 * editDialog field.
	 */
	void showEditDialog(final LinearItem cItem){
			final View layout = mActivity.getLayoutInflater().inflate(R.layout.dialog_edititems, null);			
			W_PosEditBean bean =cItem.bean;
			((TextView)layout.findViewById(R.id.tv_title)).setText(bean.GOODSNAME);
			final EditText  edt1 =(EditText) layout.findViewById(R.id.edt1);
			final EditText  edt2 =(EditText) layout.findViewById(R.id.edt2);
			edt1.setText(bean.PAYPRICE+"");
			edt2.setText(bean.QTY+"");
			// Only the price field is capped, at 8 characters.
			edt1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
			Button btn=(Button) layout.findViewById(R.id.btn1);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSoftInput(edt2);
					double modPrice=ModePosSalesEdit.this.getDoubleFromView(edt1);
					double modQty=ModePosSalesEdit.this.getDoubleFromView(edt2);
					// Quantity must be positive and price not negative: quantity 0 is refused with
					// a toast and the dialog stays open, while price 0 is accepted.
					if(modQty<=0){
						showToast("数量不能小于等于0！");
					}else if(modPrice<0){
						showToast("价格不能小于0！");
					}else {
						cItem.modDate(modQty, modPrice);
						editDialog.dismiss();
					}
				}
			});
			layout.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							hideSoftInput(edt1);
							editDialog.dismiss();
						}
					});
			editDialog=new MyDialog(mContext, layout);
			// Not cancelable, so the dialog closes only through its two buttons.
			editDialog.setCancelable(false);
			editDialog.show();	
	}
	
	public boolean isHasItem(){
		// Relies on child 0 existing: the container must always hold either the placeholder or at
		// least one line.
		return (layoutItems.getChildAt(0).getId()!=R.id.tv_NullItem)?true:false;
	}

	public void  addItems(List<W_PosEditBean> items){
		for(W_PosEditBean item:items){
			 addItem(item);
		}
	}
	
	public void addItem(W_PosEditBean itemBean){
		// Drops the placeholder before the first line goes in, so the casts below see only
		// LinearItem children.
		if(layoutItems.getChildCount()==1){
			if(layoutItems.getChildAt(0).getId()==R.id.tv_NullItem){
				layoutItems.removeAllViews();
			}
		}
		for(int i=0;i<layoutItems.getChildCount();i++){
			LinearItem llItem=(LinearItem) layoutItems.getChildAt(i);
			// Merges by ID: with a line "A" already listed, a new bean "A" with QTY 3 calls that
			// line's addQty(3) and adds no view.
			if(llItem.bean.ID.equals(itemBean.ID))
			{
				llItem.addQty(itemBean.QTY);
				return;
			}
		}
		LinearItem llItem = new LinearItem(mContext);
		// initDate also adds the line's quantity and money to the totals.
		llItem.initDate(itemBean);
		layoutItems.addView(llItem);	
	}
	
	/**
	 * Applies the bean's QTY and PRICE to the selected line, with PRICE becoming the line's
	 * PAYPRICE; without a selection nothing happens.
	 */
	public void modItem(W_WorkModeBean itemBean){
		LinearItem  llItem=getCurrentChild();
		if(llItem!=null){
			llItem.modDate(itemBean.QTY, itemBean.PRICE);
		}
	}
	
	public void deleteCheckItems(){
		// Returns at once on the placeholder or when no box is ticked.
		if(!isHasItem()||Decrease==0){
			return ;
		}
		for(int i=0;i<layoutItems.getChildCount();i++){
			LinearItem llItem=(LinearItem) layoutItems.getChildAt(i);
			if( llItem.check.isChecked()){
				// A removed line holding the toolbar must give it up, otherwise ToolBar keeps a
				// parent and a later addView of it into another row would throw.
				if(llItem.itemView==currentItemView){
					((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
					currentItemView=null;
				}
				// Takes the line's quantity and money out of the totals before its view goes.
				llItem.clearDate();
				layoutItems.removeView(llItem);
				// Removal shifts later children down: after removing child 1, the old child 2 sits
				// at 1 and would be skipped without this step back.
				i--;
			}	
		}
		// Restore the placeholder so child 0 always exists.
		if(layoutItems.getChildCount()==0){
			layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
		}
		Decrease=0;
		setDecreaseCount();
	}
	
	/**
	 * Removes the selected line; if its box was ticked the counter drops by one so it keeps
	 * matching the ticked lines.
	 */
	public void deleteSeleteItem(B_GoodDocumentBean itemBean){
		 LinearItem  llItem=getCurrentChild();
		 if(llItem!=null){
			 if( llItem.check.isChecked()){
				 Decrease--;
				 setDecreaseCount();
			 }
			 llItem.clearDate();
			 // currentItemView is not null here, since getCurrentChild matched it.
			 layoutItems.removeView(llItem);
			 ((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
			 currentItemView=null;
		 }
		 if(layoutItems.getChildCount()==0){
				layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
		 }
	}
		 
	/**
	 * Clears all lines unless the list is already empty, zeroing the totals by passing their
	 * negated values to upSumDate and putting the placeholder back.
	 */
	public  void deleteAllItem(){
		 if(layoutItems.getChildAt(0).getId()!=R.id.tv_NullItem){
			 layoutItems.removeAllViews();
			 if(currentItemView!=null){
				 ((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
				 currentItemView=null;
			 }
			 upSumDate(-ItemsTotalQty,-ItemsTotalMoney);
			 layoutItems.addView(mActivity.getLayoutInflater().inflate(R.layout.tv_nullitem, null));
			 Decrease=0;
			 setDecreaseCount();
		 }
	}
		
	/**
	 * Linear scan for the line whose row view is the selected one, returning null when nothing is
	 * selected; it expects only LinearItem children, as the cast does not fit the placeholder.
	 */
	public LinearItem getCurrentChild(){
		for(int i=0;i<layoutItems.getChildCount();i++){
			LinearItem llItem=(LinearItem) layoutItems.getChildAt(i);
			if(llItem.itemView==currentItemView){
				return llItem;
			}
		}	
		return null;
	}

	/**
	 * Tapping the selected row toggles its toolbar; tapping another row first empties the old
	 * row's toolbar slot, since the single ToolBar view can have only one parent, then shows it in
	 * the new row and selects it.
	 */
	public  void showToolBar(View itemView){
		LinearLayout barLayout= (LinearLayout) itemView.findViewById(R.id.layout_toolbar);
		if(itemView==currentItemView){
			if(barLayout.getChildCount()>0){
				barLayout.removeAllViews();
			}else {
				barLayout.addView(ToolBar);
			}
		}else {
			if(currentItemView!=null)
				((LinearLayout) currentItemView.findViewById(R.id.layout_toolbar)).removeAllViews();
			barLayout.addView(ToolBar);
			currentItemView=itemView;
		}
	}
	
	/**
	 * Tells a back press what to do: -1 when the list is empty with no open toolbar, 0 after
	 * closing an open toolbar, 1 otherwise.
	 */
	public int checkBackType(){
		if(currentItemView==null){
			if(layoutItems.getChildAt(0).getId()==R.id.tv_NullItem){
				return -1;
			}
		}else {
			LinearLayout barLayout= (LinearLayout) currentItemView.findViewById(R.id.layout_toolbar);
			if(barLayout.getChildCount()>0){
				 showToolBar(currentItemView);
				 return 0;
			}else {
				if(layoutItems.getChildAt(0).getId()==R.id.tv_NullItem){
					return -1;
				}
			}
		}
		return 1;
	}
	
	/**
	 * Both arguments are deltas combined into the totals with ToolUtil.twoDoubleJiaFa; callers
	 * pass negative values to take amounts out.
	 */
	public void upSumDate(double addQty,double addMoney){
		ItemsTotalQty=ToolUtil.twoDoubleJiaFa(ItemsTotalQty, addQty);
		ItemsTotalMoney=ToolUtil.twoDoubleJiaFa(ItemsTotalMoney, addMoney);
		tv_TotalQty.setText(ItemsTotalQty+"");
		tv_TotalMoney.setText(ItemsTotalMoney+"");
	}
	
	public  void setDecreaseCount(){
		// Clamp at zero; a nonzero count is shown in red after the label.
		if(Decrease<0) Decrease=0;
		if(Decrease!=0){
			tv_decrease.setText(Html.fromHtml("删除<font color='red'>("+Decrease+")</font>"));
		}else {
			tv_decrease.setText("删除");
		}
	}
	
	 /**
	  * One sale line that inflates its row layout into itself and shows name, pay price, quantity
	  * and line amount. itemMoney caches the last amount from getItemSumMoney and must still hold
	  * the old amount when clearDate or the two-argument getAddMoney run.
	  */
	 public class LinearItem extends LinearLayout implements View.OnClickListener{
		 public  W_PosEditBean bean;
		public  double itemMoney;
		public View itemView;
		TextView tv0,tv1,tv2,tv3;
		CheckBox check;
		TextView tv11;

    public LinearItem(Context context) {
    	super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_item_good11, this);   
        itemView=findViewById(R.id.item);
        // A tap on the row shows or moves the shared toolbar through showToolBar.
        itemView.setOnClickListener(this);
        tv0=(TextView)findViewById(R.id.tv0);
        tv1=(TextView)findViewById(R.id.tv1);
        tv2=(TextView)findViewById(R.id.tv2);
        tv3=(TextView)findViewById(R.id.tv3);
        check=(CheckBox)findViewById(R.id.check);
        // Ticking or unticking adjusts the outer Decrease counter and its label.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Decrease++;
				}else {
				    Decrease--;	
				}
				setDecreaseCount();
			}
		});  
    }
    
      public void  initDate(W_PosEditBean  bean ){
    	this.bean=bean;
    	itemView.setTag(this.bean);
    	setView();
      	// The whole starting quantity and its money enter the totals here, once per new line.
      	upSumDate(bean.QTY,getAddMoney(bean.QTY));
    }
     
     public void  setView(){
 		tv0.setText(bean.GOODSNAME);
 		tv1.setText(bean.PAYPRICE+"");
 		tv2.setText(bean.QTY+"");
 		// getItemSumMoney also refreshes itemMoney, so each setView call updates the cached line
 		// amount.
 		tv3.setText(getItemSumMoney()+"");	
     }
     
     public double getItemSumMoney(){
    	 itemMoney=0;
    	 if(bean!=null){
    		 itemMoney=ToolUtil.twoDoubleChengFa(bean.PAYPRICE, bean.QTY);
    	 }
    	 return  itemMoney;
     }
     
     public void   addQty (double addQty){
    	 double count=bean.QTY;
    	 // The change is dropped when twoDoubleJiaFa of the current quantity and addQty is not
    	 // positive, so the buttons never take a line to zero or below.
    	 if(ToolUtil.twoDoubleJiaFa(count, addQty)<=0){
    			return;
    	  }
    	  bean.QTY=ToolUtil.twoDoubleJiaFa(bean.QTY, addQty) ;
       	  upSumDate(addQty,getAddMoney(addQty)); 
       	  setView();
      }
     
     /**
      * Sets an absolute quantity; the delta reported to the totals is priced at the current
      * PAYPRICE.
      */
     public void   modQty(double modQty){
    	 double addQty=ToolUtil.twoDoubleJiaFa(modQty, -bean.QTY);
    	 bean.QTY=modQty;
       	 upSumDate(addQty,getAddMoney(addQty)); 
       	 setView();
      }
     
     /**
      * Order matters: the bean is updated before getAddMoney, but setView, which refreshes
      * itemMoney, runs after, so the money delta is taken against the old line amount.
      */
     public void   modDate(double modQty,double modPrice){
    	 double addQty=ToolUtil.twoDoubleJiaFa(modQty, -bean.QTY);
    	 bean.QTY=modQty;
    	 bean.PAYPRICE=modPrice;
    	 upSumDate(addQty,getAddMoney(modQty,modPrice)); 
    	 setView();
     }
     
     public void clearDate(){
    	 // Uses itemMoney from the last setView rather than recomputing; the caller removes the
    	 // view itself.
    	 upSumDate(-bean.QTY,-itemMoney);
     }
     
     public  double  getAddMoney(double addQty){
    	 double addMoney=0;
    	 if(bean!=null){
    		 addMoney=ToolUtil.twoDoubleChengFa(bean.PAYPRICE, addQty);
    	 }
    	 return  addMoney;
      }
     
    /**
     * Returns the change in line money: the amount for the new price and quantity combined with
     * the negated cached itemMoney; zero without a bean.
     */
    public  double  getAddMoney(double modQty,double modPrice){
    	 double addMoney=0;
    	 if(bean!=null){
	    	 double Money=ToolUtil.twoDoubleChengFa(modPrice, modQty);
	    	 addMoney=ToolUtil.twoDoubleJiaFa(Money, -itemMoney);
	    	}
    	 return  addMoney;
     }
     
     public void onClick(View v) {
     	showToolBar(v);
     }
  }

//往数据 中 存储
    public  String getJsonList(){
    	 // Returns an empty string when only the placeholder is shown, otherwise one JSON object
    	 // per line in display order with an empty remark; any exception inside leaves the empty
    	 // string as the result.
    	 String list="";
    	 if(layoutItems.getChildAt(0).getId()==R.id.tv_NullItem){
    		 return list;
    	  }
    	 try{
    		 JSONArray ja=new JSONArray();
    		 for(int i=0;i<layoutItems.getChildCount();i++){
    			 LinearItem llItem=(LinearItem) layoutItems.getChildAt(i);
    			 JSONObject jo =new JSONObject();
    	 		 jo.put("goodsid", llItem.bean.GOODSID);
    	 		 jo.put("price", llItem.bean.PRICE);
    	 		 jo.put("payprice", llItem.bean.PAYPRICE);
    	 		 jo.put("payintegral", llItem.bean.PAYINTEGRAL);
    	 		 jo.put("discount", llItem.bean.DISCOUNT);
    	 		 jo.put("qty", llItem.bean.QTY);
    	 		 jo.put("remark", "");
    	 		 ja.put(jo);
    		 }
    		 list=ja.toString();
    	 }catch (Exception e) {
    	}
    	return  list;
    }
	
   public  void showToast(String msg){
	   Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
   }
   
   /**
    * Hides the keyboard for the window the given field belongs to.
    */
   public void hideSoftInput(EditText et){
	    InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * Reads the trimmed text of a TextView, which covers EditText; empty text, a lone "." or
	 * unparseable text give 0, so " 12.5 " gives 12.5 and "abc" gives 0.
	 */
	public double getDoubleFromView(View view) {
			double result=0;
			try{
				String value = "";
				if (view instanceof TextView) {
					TextView tv = (TextView) view;
					value = tv.getText().toString().trim();
				} else if (view instanceof EditText) {
					EditText et = (EditText) view;
					value = et.getText().toString().trim();
				}
				if(value.equals("")||value.equals(".")){
					result= 0;
				}else {							
						result= Double.parseDouble(value);
				}
			}catch(Exception e){
				
			}
			return result;
	}
}
