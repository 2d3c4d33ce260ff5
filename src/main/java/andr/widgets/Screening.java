/*
 * A filter panel for list screens with two date ranges and eight selector rows that callers fill
 * from bean objects. One date range holds full dates and the other holds month-day birth dates.
 * Each selector row shows a name in its TextView and keeps the matching ID, or a quoted
 * comma-joined list of IDs, in that view's tag. The getters read the tag back, or "" when nothing
 * was set. Callers choose which rows are visible with openItems or closeItems, using indices into
 * linearList. Tapping a date row opens a picker whose listener writes the chosen date back as
 * text, and the date getters parse that text through ToolUtil.
 */
package andr.widgets;

import andr.bean.B_GoodDocumentBean;
import andr.bean.B_SPTypeBean;
import andr.bean.B_ShopBean;
import andr.bean.B_StaffBean;
import andr.bean.B_SupplierBean;
import andr.bean.V_HYInfoBean;
import andr.bean.V_HYTypeBean;
import andr.utils.ToolUtil;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Screening extends LinearLayout implements View.OnClickListener{
	Context context;
	public LinearLayout Date_ll;
	public TextView BeginDate_tv;
	public TextView EndDate_tv;
	public TextView BirthBeginDate_tv;
	public TextView BirthEndDate_tv;
	public TextView Shops_tv;
	public TextView Suppliers_tv;
	public TextView GoodType_tv;
	public TextView Goods_tv;
	public TextView LevelID_tv;
	public TextView VipCode_tv;
	public TextView SaleEmpID_tv;
	public TextView VipLevelID_tv;
	/**
	 * Holds the selector rows in a fixed order: 0 shops, 1 suppliers, 2 goods type, 3 goods, 4
	 * level, 5 vip code, 6 sales employee, 7 vip level. The index strings passed to openItems and
	 * closeItems refer to these positions.
	 */
	List<View> linearList;
	TJCallBack callBack;
	public void setCallBack(TJCallBack callBack){
		this.callBack = callBack;
	}
	public Screening(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// Inflates the layout into this view itself, so the findViewById calls below find its
		// children; they must run after this line.
		LayoutInflater.from(context).inflate(R.layout.widget_screening, this);
		Date_ll = (LinearLayout) findViewById(R.id.Date_ll);
		LinearLayout BeginDate_ll = (LinearLayout) this.findViewById(R.id.BeginDate_ll);
		LinearLayout EndDate_ll = (LinearLayout) this.findViewById(R.id.EndDate_ll);
		
		LinearLayout BirthBeginDate_ll = (LinearLayout) this.findViewById(R.id.BirthBeginDate_ll);
		LinearLayout BirthEndDate_ll = (LinearLayout) this.findViewById(R.id.BirthEndDate_ll);
		
		// Only the four date rows get this view as their click listener; the selector rows get no
		// listener here.
		BeginDate_ll.setOnClickListener(this);
		EndDate_ll.setOnClickListener(this);
		BirthBeginDate_ll.setOnClickListener(this);
		BirthEndDate_ll.setOnClickListener(this);
		
		BeginDate_tv = (TextView) this.findViewById(R.id.BeginDate_tv);
		EndDate_tv = (TextView) this.findViewById(R.id.EndDate_tv);
		BirthBeginDate_tv = (TextView) this.findViewById(R.id.BirthBeginDate_tv);
		BirthEndDate_tv = (TextView) this.findViewById(R.id.BirthEndDate_tv);
		
		LinearLayout Shops_ll = (LinearLayout) this.findViewById(R.id.Shops_ll);
		Shops_tv = (TextView) this.findViewById(R.id.Shops_tv);
		LinearLayout Suppliers_ll = (LinearLayout) this.findViewById(R.id.Suppliers_ll);
		Suppliers_tv = (TextView) this.findViewById(R.id.Suppliers_tv);
		LinearLayout GoodType_ll = (LinearLayout) this.findViewById(R.id.GoodType_ll);
		GoodType_tv = (TextView) this.findViewById(R.id.GoodType_tv);
		LinearLayout Goods_ll = (LinearLayout) this.findViewById(R.id.Goods_ll);
		Goods_tv = (TextView) this.findViewById(R.id.Goods_tv);
		LinearLayout LevelID_ll = (LinearLayout) this.findViewById(R.id.LevelID_ll);
		LevelID_tv = (TextView) this.findViewById(R.id.LevelID_tv);
		LinearLayout VipCode_ll = (LinearLayout) this.findViewById(R.id.VipCode_ll);
		VipCode_tv = (TextView) this.findViewById(R.id.VipCode_tv);
		LinearLayout SaleEmpID_ll = (LinearLayout) this.findViewById(R.id.SaleEmpID_ll);
		SaleEmpID_tv = (TextView) this.findViewById(R.id.SaleEmpID_tv);
		LinearLayout VipLevelID_ll = (LinearLayout) this.findViewById(R.id.VipLevelID_ll);
		VipLevelID_tv = (TextView) this.findViewById(R.id.VipLevelID_tv);
		
		linearList = new ArrayList<>();
		linearList.add(Shops_ll);
		linearList.add(Suppliers_ll);
		linearList.add(GoodType_ll);
		linearList.add(Goods_ll);
		linearList.add(LevelID_ll);
		linearList.add(VipCode_ll);
		linearList.add(SaleEmpID_ll);
		linearList.add(VipLevelID_ll);
		
		// Runs last because it writes into the date TextViews, which must already be looked up.
		initDate();
	}
	/**
	 * Fills each range from a two-element array returned by ToolUtil, with index 0 as the start
	 * and index 1 as the end; the birth range uses the second helper.
	 */
	public void initDate()
	{
		String[] Months = ToolUtil.getBeginAndNowOfMonth();
		BeginDate_tv.setText(Months[0]);
		EndDate_tv.setText(Months[1]);
		
		String[] Months2 = ToolUtil.getBeginAndNowOfMonth2();
		BirthBeginDate_tv.setText(Months2[0]);
		BirthEndDate_tv.setText(Months2[1]);
	}
	/**
	 * The id must belong to a TextView inside this layout; any other view fails the cast.
	 */
	public void setText(int setTv_id,String text){
		TextView TV = (TextView) this.findViewById(setTv_id);
		TV.setText(text);
	}
	/**
	 * Overrides View.setTag(int, Object): the int is used as a child view id and the object is
	 * stored as that child's tag, so no keyed tag is stored on this panel.
	 */
	@Override
	public void setTag(int setTv_id,Object object){
		TextView TV = (TextView) this.findViewById(setTv_id);
		TV.setTag(object);
	}
	public void hideDateView(){
		Date_ll.setVisibility(View.GONE);
	}
	/**
	 * Hides the end-date row and gives the begin-date row the single-item background, so it draws
	 * as a standalone row; setBackground needs API 16, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	public void hideDateView1(){
		this.findViewById(R.id.EndDate_ll).setVisibility(View.GONE);
		this.findViewById(R.id.BeginDate_ll).setBackground(getResources().getDrawable(R.drawable.preference_single_item));
	}
	public void hideItems(){
		for(View item : linearList){
			item.setVisibility(View.GONE);
		}
	}
	/**
	 * Takes comma-separated row indices, e.g. "1,3" hides suppliers and goods. Other rows and all
	 * backgrounds stay unchanged, out-of-range indices are skipped, and a non-numeric entry throws
	 * NumberFormatException.
	 */
	public void closeItems(String items){
		if(items!=null && !items.equals("")){
			String[] indexs = items.split(",");
			for(String index : indexs){
				int location = Integer.parseInt(index);
				if(location>=0 && location<linearList.size()){
					(linearList.get(location)).setVisibility(View.GONE);;
				}
			}
		}
	}
	/**
	 * First hides every row, then shows only the listed ones. Each shown row gets a background
	 * chosen by its position in the string, not by its index. For example, "0,2,5" shows shops
	 * with the first-item background, goods type with the middle one and vip code with the last
	 * one.
	 */
	public void openItems(String items){
		for(View item : linearList){
			item.setVisibility(View.GONE);
		}
		if(items!=null && !items.equals("")){
			String[] indexs = items.split(",");
			int length = indexs.length;
			for(int i=0;i<length;i++){
				String index = indexs[i];
				int location = Integer.parseInt(index);
				if(location>=0 && location<linearList.size()){
					(linearList.get(location)).setVisibility(View.VISIBLE);
					// A one-entry string such as "4" gives that row the single-item background.
					// For other strings, entry 0 is first, the final entry is last and every entry
					// between is middle.
					if(i==0 && length==1){
						setSingleItem_background(linearList.get(location));
					}else if(i==0 && i<length-1){
						setFirstItem_background(linearList.get(location));
					}else if(i<length-1){
						setMiddleItem_background(linearList.get(location));
					}else{
						setLastItem_background(linearList.get(location));
					}
				}
			}
		}
	}
	public void setVisiable(int id){
		this.findViewById(id).setVisibility(View.VISIBLE);
	}
	public void setGone(int id){
		this.findViewById(id).setVisibility(View.GONE);
	}
	public void setSingleItem_background(View view){
		view.setBackgroundResource(R.drawable.preference_single_item);
	}
	public void setFirstItem_background(View view){
		view.setBackgroundResource(R.drawable.preference_first_item);
	}
	public void setMiddleItem_background(View view){
		view.setBackgroundResource(R.drawable.preference_item);
	}
	public void setLastItem_background(View view){
		view.setBackgroundResource(R.drawable.preference_last_item);
	}
	//接口类
	public interface TJCallBack {
	public abstract void onClick(View v);
	}
	@Override
	public void onClick(View v) {
		// The birth rows use the month-day picker and the other two use the full-date picker.
		switch (v.getId()) {
		case R.id.BirthBeginDate_ll:
			ShowDatePickerDialog2("设置起始日期",BirthBeginDate_tv);
			break;
		case R.id.BirthEndDate_ll:
			ShowDatePickerDialog2("设置截至日期",BirthEndDate_tv);
			break;
		case R.id.BeginDate_ll:
			ShowDatePickerDialog("设置起始日期",BeginDate_tv);
			break;
		case R.id.EndDate_ll:
			ShowDatePickerDialog("设置截至日期",EndDate_tv);
			break;
		default:
			break;
		}
	}
	public void setShops(B_ShopBean bean)
	{
		if(bean != null)
		{
			Shops_tv.setText(bean.SHOPNAME);
			Shops_tv.setTag(bean.SHOPID);
		}
	}
	/**
	 * Joins the IDs as quoted, comma-separated values and the names as plain comma-separated text,
	 * e.g. IDs A1 and B2 with names North and South give the tag "'A1','B2'" and the text
	 * "North,South". A null or empty list leaves the previous values untouched.
	 */
	public void setShops(ArrayList<B_ShopBean> list)
	{
		if(list!=null && list.size()!=0)
		{
			String IDS="";
			String NAMES="";
			for(B_ShopBean bean : list)
			{
				// IDS is empty only before the first bean, because every appended ID carries
				// quotes.
				if(IDS.equals(""))
				{
					IDS+="'"+bean.SHOPID+"'";
					NAMES+=bean.SHOPNAME;
				}
				else
				{
					IDS+=",'"+bean.SHOPID+"'";
					NAMES+=","+bean.SHOPNAME;
				}
			}
			Shops_tv.setText(NAMES);
			Shops_tv.setTag(IDS);
		}
	}
	/**
	 * The stored tag must be a String, or the cast throws ClassCastException; this holds for
	 * single and multiple selections alike.
	 */
	public String getShops()
	{
		Object obj = Shops_tv.getTag();
		return obj==null?"":(String)obj;
	}
	
	public void setSuppliers(B_SupplierBean bean)
	{
		if(bean != null)
		{
			Suppliers_tv.setText(bean.NAME);
			Suppliers_tv.setTag(bean.ID);
		}
	}
	public void setSuppliers(ArrayList<B_SupplierBean> list)
	{
		if(list!=null && list.size()!=0)
		{
			String IDS="";
			String NAMES="";
			for(B_SupplierBean bean : list){
				if(IDS.equals(""))
				{
					IDS+="'"+bean.ID+"'";
					NAMES+=bean.NAME;
				}
				else{
					IDS+=",'"+bean.ID+"'";
					NAMES+=","+bean.NAME;
				}
			}
			Suppliers_tv.setText(NAMES);
			Suppliers_tv.setTag(IDS);
		}
	}
	public String getSuppliers(){
		Object obj = Suppliers_tv.getTag();
		return obj==null?"":(String)obj;
	}
	
	public void setGoodType(B_SPTypeBean bean) {
		if(bean != null){
			GoodType_tv.setText(bean.NAME);
			GoodType_tv.setTag(bean.ID);
		}
	}
	public String getGoodType(){
		Object obj = GoodType_tv.getTag();
		return obj==null?"":(String)obj;
	}
	
	public void setGoods(B_GoodDocumentBean bean){
		if(bean != null){
			Goods_tv.setText(bean.NAME);
			Goods_tv.setTag(bean.ID);
		}
	}
	public void setGoods(ArrayList<B_GoodDocumentBean> list){
		if(list!=null && list.size()!=0)
		{
			String IDS="";
			String NAMES="";
			for(B_GoodDocumentBean bean : list)
			{
				if(IDS.equals(""))
				{
					IDS+="'"+bean.ID+"'";
					NAMES+=bean.NAME;
				}
				else{
					IDS+=",'"+bean.ID+"'";
					NAMES+=","+bean.NAME;
				}
			}
			Goods_tv.setText(NAMES);
			Goods_tv.setTag(IDS);
		}
	}
	public String getGoods(){
		Object obj = Goods_tv.getTag();
		return obj==null?"":(String)obj;
	}
	
	public void setLevelID(V_HYTypeBean bean){
		if(bean != null){
			LevelID_tv.setText(bean.NAME);
			LevelID_tv.setTag(bean.ID);
		}
	}
	public String getLevelID(){
		Object obj = LevelID_tv.getTag();
		return obj==null?"":(String)obj;
	}
	
	/**
	 * Shows and stores the code itself.
	 */
	public void setVipCode(V_HYInfoBean bean){
		if(bean != null){
			VipCode_tv.setText(bean.CODE);
			VipCode_tv.setTag(bean.CODE);
		}
	}
	/**
	 * Shares VipCode_tv with setVipCode. Shows the code but stores the ID, so whichever setter ran
	 * last decides what the tag holds.
	 */
	public void setVipID(V_HYInfoBean bean){
		if(bean != null){
			VipCode_tv.setText(bean.CODE);
			VipCode_tv.setTag(bean.ID);
		}
	}
	/**
	 * Builds a quoted ID list for the tag and a plain code list for the text, the same way as
	 * setShops.
	 */
	public void setVipID(ArrayList<V_HYInfoBean> list){
		if(list!=null && list.size()!=0)
		{
			String IDS="";
			String CODES="";
			for(V_HYInfoBean bean:list){
				if(IDS.equals(""))
				{
					IDS+="'"+bean.ID+"'";
					CODES+=bean.CODE;
				}else{
					IDS+=",'"+bean.ID+"'";
					CODES+=","+bean.CODE;
				}
			}
			VipCode_tv.setText(CODES);
			VipCode_tv.setTag(IDS);
		}
	}
	/**
	 * The tag gets quoted codes and the text gets the same codes without quotes, e.g. "'C1','C2'"
	 * and "C1,C2".
	 */
	public void setVipCode(ArrayList<V_HYInfoBean> list){
		if(list!=null && list.size()!=0)
		{
			String CODES="";
			String CODES1="";
			for(V_HYInfoBean bean:list){
				if(CODES.equals(""))
				{
					CODES+="'"+bean.CODE+"'";
					CODES1+=bean.CODE;
				}else{
					CODES+=",'"+bean.CODE+"'";
					CODES1+=","+bean.CODE;
				}
			}
			VipCode_tv.setText(CODES1);
			VipCode_tv.setTag(CODES);
		}
	}
	/**
	 * Returns the same tag as getVipID; its meaning depends on which VIP setter was called last.
	 */
	public String getVipCode(){
		Object obj = VipCode_tv.getTag();
		return obj==null?"":(String)obj;
	}
	public String getVipID(){
		Object obj = VipCode_tv.getTag();
		return obj==null?"":(String)obj;
	}
	
	public void setSaleEmpID(B_StaffBean bean){
		if(bean != null)
		{
			SaleEmpID_tv.setText(bean.NAME);
			SaleEmpID_tv.setTag(bean.ID);
		}
	}
	public String getSaleEmpID(){
		Object obj = SaleEmpID_tv.getTag();
		return obj==null?"":(String)obj;
	}
	
	/**
	 * Parses the shown text through ToolUtil, passing 0 for the start bound here and 1 in
	 * getEndDate.
	 */
	public long getBeginDate(){
		return ToolUtil.StringTOLongDate(BeginDate_tv.getText().toString(),0);
	}
	public long getEndDate(){
		return ToolUtil.StringTOLongDate(EndDate_tv.getText().toString(),1);
	}
	
	/**
	 * Reads the month-day birth text through StringTOLongDate2, again passing 0 for the start and
	 * 1 for the end.
	 */
	public long getBeginDate2(){
		return ToolUtil.StringTOLongDate2(BirthBeginDate_tv.getText().toString(),0);
	}
	public long getEndDate2(){
		return ToolUtil.StringTOLongDate2(BirthEndDate_tv.getText().toString(),1);
	}
	
	/**
	 * Seeds the picker from the date currently shown. Calendar.MONTH is zero-based, which matches
	 * what DatePickerDialog expects.
	 */
	public void ShowDatePickerDialog(String title,final TextView tv){
		Calendar c = ToolUtil.StringTOCalendar(tv.getText().toString(),"");
		DatePickerDialog dialog = new DatePickerDialog(context,
				new MyDateListener(tv),
				c.get(Calendar.YEAR),
				c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)
		);
		dialog.setTitle(title);
		dialog.show();
	}
	/**
	 * Uses the month-day dialog and listener. The title set here stays until the first date
	 * change, when onDateChanged clears it.
	 */
	public void ShowDatePickerDialog2(String title,final TextView tv){
		Calendar c = ToolUtil.StringTOCalendar(tv.getText().toString(),"");
		MyDatePickerDialog dialog = new MyDatePickerDialog(context,
				new MyDateListener2(tv),
				c.get(Calendar.YEAR),
				c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)
		);
		dialog.setTitle(title);
		dialog.show();
	}
	/**
	 * tmp starts at epoch time and only its year, month and day are replaced, so the formatted
	 * result depends only on the picked date. monthOfYear is zero-based, so 2 with day 5 formats
	 * as "-03-05" after the year.
	 */
	@SuppressLint("SimpleDateFormat")
	public class MyDateListener implements DatePickerDialog.OnDateSetListener {
		TextView date_tv;
		Calendar tmp = Calendar.getInstance();
		private SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
		public MyDateListener(final TextView date_tv){
			tmp.setTimeInMillis(0);
			this.date_tv = date_tv;
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			tmp.set(Calendar.YEAR, year);
			tmp.set(Calendar.MONTH, monthOfYear);
			tmp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			date_tv.setText(dateFmt.format(tmp.getTime()));
		}
	};
	/**
	 * Formats only month and day, so the year chosen in the dialog is dropped from the text that
	 * getBeginDate2 and getEndDate2 later parse.
	 */
	public class MyDateListener2 implements DatePickerDialog.OnDateSetListener {
		TextView date_tv;
		Calendar tmp = Calendar.getInstance();
		private SimpleDateFormat dateFmt = new SimpleDateFormat("MM-dd");
		public MyDateListener2(final TextView date_tv){
			tmp.setTimeInMillis(0);
			this.date_tv = date_tv;
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			tmp.set(Calendar.YEAR, year);
			tmp.set(Calendar.MONTH, monthOfYear);
			tmp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			date_tv.setText(dateFmt.format(tmp.getTime()));
		}
	};
	/**
	 * A date dialog that clears its title when it is built and again on each date change, so the
	 * title does not show the picked date.
	 */
	class MyDatePickerDialog extends DatePickerDialog{

		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);

			// The line below hides the first grandchild of the picker's first child, which its
			// comment names as the year field. It depends on the platform's view tree, and the
			// casts fail if those children are not ViewGroups.
			setTitle("");

			((ViewGroup)((ViewGroup)getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);//屏蔽年份

		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month,
				int day) {
			super.onDateChanged(view, year, month, day);
			setTitle("");
		}
	}
}
