/*
 * Binds one member-info panel inside the host activity's layout to a V_HYInfoBean, showing one of
 * five alternative areas at a time and filling the text views of the area the caller picks. The
 * constructors look up every view once and start with area 1 shown. Each setViewInfo method then
 * hides every area but its own and writes the bean's fields; when given null, it switches to area
 * 3 instead. Area 3 and the count row are the only views wired for clicks: the first opens the
 * card list for a result, and the second opens the count screen for the ID stored by setViewInfo5.
 */
package andr.mode;

import andr.activity.vip.CountActivity;
import andr.activity.vip.HYCard_List;
import andr.bean.V_HYInfoBean;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ModeVIPInfo implements View.OnClickListener {
	private Activity activity;
	LinearLayout ll_content1;
	LinearLayout ll_content2;
	LinearLayout ll_content3;
	LinearLayout ll_content4;
	LinearLayout ll_content5;
	public LinearLayout ll_Count;
	public TextView	tv1;
	public TextView	tv2;
	public TextView	tv3;
	public TextView	tv4;
	public TextView	tv5;
	public TextView	tv6;
	public TextView	tv7;
	public TextView	tv8;
	public TextView	tv9;
	public TextView	tv10;
	public TextView	tv11;
	public TextView	tv12;
	public TextView	tv13;
	public TextView	tv14;
	public TextView	tv15;
	public TextView	tv16;
	public TextView	tv17;
	public TextView	tv18;
	public TextView	tv19;
	public TextView	tv20;
	public TextView	tv21;
	public TextView	tv22;
	public TextView	tv23;
	public TextView	tv24;
	/**
	 * Shared by setViewInfo2 and setViewInfo4 to print dates as a four-digit year, two-digit month
	 * and two-digit day joined by hyphens.
	 */
	SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd");
	public ModeVIPInfo(Activity activity,int modeType) {
		// Runs the single-argument constructor first so every view field is bound before the
		// switch touches it; a modeType outside 1 to 5 matches no case and keeps area 1 shown.
		this(activity);
		// modeType 1-5：只显示对应的 ll_content 区域
		switch(modeType){
		case 1:
			ll_content1.setVisibility(View.VISIBLE);
			ll_content2.setVisibility(View.GONE);
			ll_content3.setVisibility(View.GONE);
			ll_content4.setVisibility(View.GONE);
			ll_content5.setVisibility(View.GONE);
			break;
		case 2:
			ll_content1.setVisibility(View.GONE);
			ll_content2.setVisibility(View.VISIBLE);
			ll_content3.setVisibility(View.GONE);
			ll_content4.setVisibility(View.GONE);
			ll_content5.setVisibility(View.GONE);
			break;
		case 3:
			ll_content1.setVisibility(View.GONE);
			ll_content2.setVisibility(View.GONE);
			ll_content3.setVisibility(View.VISIBLE);
			ll_content4.setVisibility(View.GONE);
			ll_content5.setVisibility(View.GONE);
			break;
		case 4:
			ll_content1.setVisibility(View.GONE);
			ll_content2.setVisibility(View.GONE);
			ll_content3.setVisibility(View.GONE);
			ll_content4.setVisibility(View.VISIBLE);
			ll_content5.setVisibility(View.GONE);
			break;
		case 5:
			ll_content1.setVisibility(View.GONE);
			ll_content2.setVisibility(View.GONE);
			ll_content3.setVisibility(View.GONE);
			ll_content4.setVisibility(View.GONE);
			ll_content5.setVisibility(View.VISIBLE);
			break;
		}
	}
	public ModeVIPInfo(Activity activity) {
		this.activity = activity;
		// Precondition: the activity's content view must already contain the Mode_VIPInfo
		// container, since every later lookup is made through it.
		LinearLayout layout  = (LinearLayout) activity.findViewById(R.id.Mode_VIPInfo);
		ll_content1  = (LinearLayout) layout.findViewById(R.id.ll_content1);
		ll_content2  = (LinearLayout) layout.findViewById(R.id.ll_content2);
		ll_content3  = (LinearLayout) layout.findViewById(R.id.ll_content3);
		// Only area 3 and the count row get this object as click listener; onClick tells them
		// apart by view ID.
		ll_content3.setOnClickListener(this);
		ll_content4  = (LinearLayout) layout.findViewById(R.id.ll_content4);
		ll_content5  = (LinearLayout) layout.findViewById(R.id.ll_content5);
		ll_Count = (LinearLayout) layout.findViewById(R.id.ll_Count);
		ll_Count.setOnClickListener(this);
		tv1 = (TextView) layout.findViewById(R.id.tv1);
		tv2 = (TextView) layout.findViewById(R.id.tv2);
		tv3 = (TextView) layout.findViewById(R.id.tv3);
		tv4 = (TextView) layout.findViewById(R.id.tv4);
		tv5 = (TextView) layout.findViewById(R.id.tv5);
		tv6 = (TextView) layout.findViewById(R.id.tv6);
		tv7 = (TextView) layout.findViewById(R.id.tv7);
		tv8 = (TextView) layout.findViewById(R.id.tv8);
		tv9 = (TextView) layout.findViewById(R.id.tv9);
		tv10 = (TextView) layout.findViewById(R.id.tv10);
		tv11 = (TextView) layout.findViewById(R.id.tv11);
		tv12 = (TextView) layout.findViewById(R.id.tv12);
		tv13 = (TextView) layout.findViewById(R.id.tv13);
		tv14 = (TextView) layout.findViewById(R.id.tv14);
		tv15 = (TextView) layout.findViewById(R.id.tv15);
		tv16 = (TextView) layout.findViewById(R.id.tv16);
		tv17 = (TextView) layout.findViewById(R.id.tv17);
		tv18 = (TextView) layout.findViewById(R.id.tv18);
		tv19 = (TextView) layout.findViewById(R.id.tv19);
		tv20 = (TextView) layout.findViewById(R.id.tv20);
		tv21 = (TextView) layout.findViewById(R.id.tv21);
		tv22 = (TextView) layout.findViewById(R.id.tv22);
		tv23 = (TextView) layout.findViewById(R.id.tv23);
		tv24 = (TextView) layout.findViewById(R.id.tv24);
		// Default state: area 1 visible, and the rest GONE so they take no layout space.
		ll_content1.setVisibility(View.VISIBLE);
		ll_content2.setVisibility(View.GONE);
		ll_content3.setVisibility(View.GONE);
		ll_content4.setVisibility(View.GONE);
		ll_content5.setVisibility(View.GONE);
	}
	public void setViewInfo1(V_HYInfoBean b){
		// A null bean means no member is chosen, so area 3, whose click opens the card list, is
		// shown in place of the details.
		if(b==null){
			ll_content1.setVisibility(View.GONE);
			ll_content2.setVisibility(View.GONE);
			ll_content3.setVisibility(View.VISIBLE);
			ll_content4.setVisibility(View.GONE);
			ll_content5.setVisibility(View.GONE);
		}else{
			ll_content1.setVisibility(View.VISIBLE);
			ll_content2.setVisibility(View.GONE);
			ll_content3.setVisibility(View.GONE);
			ll_content4.setVisibility(View.GONE);
			ll_content5.setVisibility(View.GONE);
			tv1.setText(b.NAME);
			tv2.setText(b.CODE);
			tv3.setText(b.LEVELNAME);
			// Appending an empty string turns each value into its text form before it reaches
			// setText.
			tv4.setText(b.DISCOUNT+"");
			tv5.setText(b.MONEY+"");
			tv6.setText(b.INTEGRAL+"");
		}
	}
	public void setViewInfo2(V_HYInfoBean b){
		if(b==null){
			ll_content1.setVisibility(View.GONE);
			ll_content2.setVisibility(View.GONE);
			ll_content3.setVisibility(View.VISIBLE);
			ll_content4.setVisibility(View.GONE);
			ll_content5.setVisibility(View.GONE);
		}else{
			ll_content1.setVisibility(View.GONE);
			ll_content2.setVisibility(View.VISIBLE);
			ll_content3.setVisibility(View.GONE);
			ll_content4.setVisibility(View.GONE);
			ll_content5.setVisibility(View.GONE);
			tv7.setText(b.NAME);
			tv8.setText(b.CODE);
			tv9.setText(b.LEVELNAME);
			// Each date field is wrapped in a Date and formatted with the shared fmt, so only the
			// day part is shown, not the time.
			tv10.setText(fmt.format(new Date(b.CREATEDATE)));
			tv11.setText(fmt.format(new Date(b.INVALIDDATE)));
		}
	}
	public void setViewInfo4(V_HYInfoBean b){
		if(b==null){
			ll_content1.setVisibility(View.GONE);
			ll_content2.setVisibility(View.GONE);
			ll_content3.setVisibility(View.VISIBLE);
			ll_content4.setVisibility(View.GONE);
			ll_content5.setVisibility(View.GONE);
		}else{
			ll_content1.setVisibility(View.GONE);
			ll_content2.setVisibility(View.GONE);
			ll_content3.setVisibility(View.GONE);
			ll_content4.setVisibility(View.VISIBLE);
			ll_content5.setVisibility(View.GONE);
			// Area 4 is the fullest view: tv14 to tv21 receive the identity fields, discount,
			// phone number and three dates.
			tv14.setText(b.NAME);
			tv15.setText(b.CODE);
			tv16.setText(b.LEVELNAME);
			tv17.setText(b.DISCOUNT+"");
			tv18.setText(b.MOBILENO);
			tv19.setText(fmt.format(new Date(b.BIRTHDATE)));
			tv20.setText(fmt.format(new Date(b.CREATEDATE)));
			tv21.setText(fmt.format(new Date(b.INVALIDDATE)));
		}
	}
	public void setViewInfo5(V_HYInfoBean b){
		if(b==null){
			ll_content1.setVisibility(View.GONE);
			ll_content2.setVisibility(View.GONE);
			ll_content3.setVisibility(View.VISIBLE);
			ll_content4.setVisibility(View.GONE);
			ll_content5.setVisibility(View.GONE);
		}else{
			ll_content1.setVisibility(View.GONE);
			ll_content2.setVisibility(View.GONE);
			ll_content3.setVisibility(View.GONE);
			ll_content4.setVisibility(View.GONE);
			ll_content5.setVisibility(View.VISIBLE);
			tv22.setText(b.NAME);
			tv23.setText(b.CODE);
			tv24.setText(b.LEVELNAME);
			// The count row carries the member ID as its tag, and onClick reads it back with a
			// String cast, so the ID stored here must be a String or that cast throws
			// ClassCastException.
			ll_Count.setTag(b.ID);
		}
	}
	public void clearViewInfo() {
		// Blanks only tv1 to tv6, the area 1 fields; text in the other areas and all visibility
		// settings stay as they were.
		tv1.setText("");
		tv2.setText("");
		tv3.setText("");
		tv4.setText("");
		tv5.setText("");
		tv6.setText("");
	}
	@Override
	public void onClick(View v) {
		if(v.getId() ==  R.id.ll_content3){
			Intent intent=new Intent(activity,HYCard_List.class);
			intent.putExtra("choseType", 1);
			intent.putExtra("VipLevelID", -1);
			intent.putExtra("FilterType", -1);
			intent.putExtra("IsStop", 0);
			intent.putExtra("IsHaveDate", 0);
			intent.putExtra("selecttype", 0);
			intent.putExtra("filter", "");
			// Request code 12349 marks this launch; the result comes back through the host
			// activity's onActivityResult, not through this class.
			activity.startActivityForResult(intent, 12349);
		}
		if(v.getId() == R.id.ll_Count){
			String vipid = (String) v.getTag();
			// A null or empty tag, as happens before any setViewInfo5 call with a bean, shows a
			// short toast instead of opening the count screen.
			if(vipid != null && !vipid.equals(""))
				toCountActivity(vipid);
			else Toast.makeText(activity, "操作无效!", Toast.LENGTH_SHORT).show();
		}
	}

	private void toCountActivity(String vipID) {
		// Opens the count screen with the member ID under the key vipID; no result is requested.
		Intent intent = new Intent(activity, CountActivity.class);
		intent.putExtra("vipID", vipID);
		activity.startActivity(intent);
	}
	
	/**
	 * Returns the same view as the public ll_Count field.
	 */
	public View getll_Count(){
		return ll_Count;
	}
	
}
