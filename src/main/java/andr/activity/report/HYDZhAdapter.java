/*
 * Adapter that binds HYDZBean.Datas records to one freshly inflated row each, showing date, type
 * name, amount and total. Helper methods add, remove, replace or clear records and then refresh
 * the list.
 */
package andr.activity.report;

import andr.bean.HYDZBean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.util.List;

class HYDZhAdapter extends BaseAdapter {
	
	public Context context;
	public List<HYDZBean.Datas>list;
	
	/**
	 * Keeps the given list object itself, so the helper methods change the caller's list. The
	 * context is used to inflate rows.
	 */
	public HYDZhAdapter(Context context,List<HYDZBean.Datas> pd) { 
		this.context=context;
		this.list=pd;
	}
	
	public int getCount() { 
		return list==null?0:list.size(); 
	}
	public Object getItem(int position) { 
		return list.get(position); 
	}
	public long getItemId(int position) { 
		return position; 
	}
	
	public void addItem(HYDZBean.Datas datas) {
		if (datas!=null) { 
			list.add(datas); 
			notifyDataSetChanged(); 
		}
	}
	public void addDatas(List<HYDZBean.Datas>ls) {
		if (ls!=null) { 
			list.addAll(ls);
			notifyDataSetChanged(); 
		}
	}
	/**
	 * An index of -1 is ignored. Any other out-of-range index throws from List.remove.
	 */
	public void removeItem(int positon) {
		if (positon!=-1) { 
			list.remove(positon); 
			notifyDataSetChanged(); 
		}
	}
	public void setData(List<HYDZBean.Datas> ls) {
		if (ls!=null) {
			list.clear();
			list.addAll(ls);
			notifyDataSetChanged(); 
		}
	}
	public void clearData() {
		if (list != null) list.clear();
		notifyDataSetChanged(); 
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll=(LinearLayout)View.inflate(context, R.layout.list_item_hydz, null);
		// BILLDATE loses its first two characters, so a shorter string throws. TotalMoney is
		// formatted to two decimals (7 becomes "7.00"), while MONEY keeps the raw double text.
		HYDZBean.Datas h=list.get(position);
		((TextView)ll.findViewById(R.id.hydz_BILLDATE_tv)).setText(h.BILLDATE.substring(2));
		((TextView)ll.findViewById(R.id.hydz_TYPENAME_tv)).setText(h.TYPENAME);
		((TextView)ll.findViewById(R.id.hydz_MONEY_tv)).setText(h.MONEY+"");
		((TextView)ll.findViewById(R.id.hydz_TotalMoney_tv)).setText(String.format("%.2f", h.TotalMoney));
		ll.setTag(h);
		return ll;
	}
	
	
}
