/*
 * Builds a two-level, accordion-style menu from a flat list of ListItem entries and routes taps to
 * MainActivity. initData fills arr in display order, and initTableView walks it once. Each level-0
 * entry becomes a row in conTentView whose view id is its list index. The run of level-1 entries
 * after a row is gathered into a hidden vertical container tagged with that row's index. onClick
 * uses the view id to look up the entry, then either opens its target activity or toggles the
 * matching container, keeping at most one group open through currentExpandView; opening the group
 * flagged "flag1" also scrolls the page down through mHandler.
 */
package andr.activity.main;

import andr.activity.financial.AccountsPayable_List2;
import andr.activity.financial.ContrastChart;
import andr.activity.financial.DailyChart;
import andr.activity.financial.SupplierPay_Edit;
import andr.activity.report.R_Staff_Perform;
import andr.activity.report.WR_GoodSale_Ranking;
import andr.activity.report.WR_NotSaleGoods;
import andr.activity.report.WR_SaleAnalyse;
import andr.activity.report.WR_SaleProfitAnalyse;
import andr.activity.report.WR_StockFlowSearch;
import andr.activity.report.WR_StockWarning;
import andr.activity.report.WR_TurnoverCheckChart;
import andr.activity.work.PhysicalStock;
import andr.activity.work.PosSales;
import andr.activity.work.PurchaseReturn;
import andr.activity.work.PurchaseStock;
import andr.activity.work.TransferInGoods;
import andr.activity.work.TransferOutGoods;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.util.ArrayList;

public class KCFragment extends Fragment implements View.OnClickListener{
	
	View rootView;
	LinearLayout conTentView;
	ScrollView scrollView;
	ArrayList<ListItem> arr;
	/**
	 * Child container currently shown, or null; onClick collapses it when another group is opened.
	 */
	View currentExpandView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		rootView = inflater.inflate(R.layout.frag_kcmanager, null);
		conTentView = (LinearLayout)rootView.findViewById(R.id.layoutContent);
		scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
		
		// initData must run first because initTableView reads arr.
		initData();
		initTableView();
		
		return rootView;
	}
	
	/**
	 * 处理界面目标视图的展开效果
	 */
	Handler mHandler = new Handler(){
		// A message with what 1 scrolls the page down by arg1 pixels; onClick posts it after
		// opening the "flag1" group.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				int dis = msg.arg1;
				scrollView.smoothScrollBy(0, dis);
			}
		};
	};
	
	/**
	 * 初始化数据
	 */
	void initData(){
		
		// Order matters: each level-1 entry belongs to the nearest level-0 entry before it, and
		// the list index becomes the view id that onClick uses. The trailing int is the entry's
		// permission code.
		arr=new ArrayList<ListItem>();
		
		arr.add(new ListItem("消费结账",R.drawable.ic_kcmanager_possales,0,PosSales.class.getName(),80103));
		// A null target marks a group header that only expands its children.
		arr.add(new ListItem("采购管理",R.drawable.ic_kcmanager_cgstock,0,null));		
		arr.add(new ListItem("采购进货",0,1,PurchaseStock.class.getName(),80101));
		arr.add(new ListItem("采购退货",0,1,PurchaseReturn.class.getName(),80102));
		arr.add(new ListItem("采购付款",0,1,SupplierPay_Edit.class.getName(),80108));
		arr.add(new ListItem("厂商对账",0,1,AccountsPayable_List2.class.getName(),80208));
		
		arr.add(new ListItem("商品调拨",R.drawable.ic_kcmanager_cgreturn,0,null));
		arr.add(new ListItem("商品调出",0,1,TransferOutGoods.class.getName(),80105));
		arr.add(new ListItem("商品调入",0,1,TransferInGoods.class.getName(),80106));
		// A level-0 entry with a target is a plain row that opens its screen directly and gets no
		// child container.
		arr.add(new ListItem("库存盘点",R.drawable.ic_kcmanager_kccheck,0,PhysicalStock.class.getName(),80104));
		arr.add(new ListItem("库存查询",R.drawable.ic_kcmanager_kcsearch,0,null));
		arr.add(new ListItem("库存查询",0,1,WR_StockFlowSearch.class.getName(),80202));
		arr.add(new ListItem("库存预警表",0,1,WR_StockWarning.class.getName(),80207));
		// The "flag1" flag makes onClick scroll to reveal this group's eight children when it
		// opens.
		arr.add(new ListItem("报表查询",R.drawable.ic_kcmanager_reports,0,null,"flag1"));
		arr.add(new ListItem("销售排行榜",0,1,WR_GoodSale_Ranking.class.getName(),70311));
		arr.add(new ListItem("销售大类分析",0,1,WR_SaleAnalyse.class.getName(),70325));
		arr.add(new ListItem("销售利润分析",0,1,WR_SaleProfitAnalyse.class.getName(),80213));
		arr.add(new ListItem("营业款核对表",0,1,WR_TurnoverCheckChart.class.getName(),80212));
		arr.add(new ListItem("进销存对比表",0,1,ContrastChart.class.getName(),80211));
		arr.add(new ListItem("员工业绩统计",0,1,R_Staff_Perform.class.getName(),70317));
		arr.add(new ListItem("经营综合日报表",0,1,DailyChart.class.getName(),80210));
		arr.add(new ListItem("未动销商品表",0,1,WR_NotSaleGoods.class.getName(),80209));
	}
	
	/**
	 * 初始化列表视图
	 */
	@SuppressWarnings("deprecation")
	void initTableView(){
		LayoutInflater inflater = this.getLayoutInflater(null);
		
		// Holds the child container of the current group across loop iterations; null means the
		// next level-1 entry must create one.
		ViewGroup mView = null;

		for(int i=0;i<arr.size();i++){
			ListItem item =arr.get(i);
			
			if(item.level==0){
				
				mView = (ViewGroup)inflater.inflate(R.layout.main_item, null);
				
				mView.setClickable(true);
				
				ImageView img=(ImageView)mView.findViewById(R.id.img_icon);
				img.setImageDrawable(getResources().getDrawable(item.img));
				
				TextView title = (TextView)mView.findViewById(R.id.tv_title);
				title.setText(item.title);
				
				ImageView imgArrow = (ImageView)mView.findViewById(R.id.img_arrow);
				
				//无目标的父节点显示折叠图标，其余显示箭头
				imgArrow.setImageDrawable(getResources().getDrawable(item.target==null?R.drawable.ic_fold_s:R.drawable.icon_arrow));
				
				// The list index doubles as the view id so onClick can map a tap back to arr, and
				// the Boolean tag records whether the group is open, starting collapsed.
				mView.setId(i);
				mView.setTag(false);
				mView.setOnClickListener(this);
				
				conTentView.addView(mView);
				
				// Reset so the children that follow this row get a fresh container instead of
				// joining the previous group's.
				mView = null;
				
			}else{ //level!=0
				
		        //如果是父节点的第一个子节点，则需创建父节点的subview容器
				if(mView==null){
					LinearLayout layout = new LinearLayout(getActivity());
					layout.setOrientation(LinearLayout.VERTICAL);
					mView = layout;
					
					conTentView.addView(mView);
					mView.setVisibility(View.GONE);
					// The first child directly follows its parent, so i-1 is the parent's index,
					// and onClick finds the container by this Integer tag; for example, the header
					// at index 1 yields a container tagged 1 holding entries 2 to 5.
					mView.setTag(i-1);
				}
				
				View subView = inflater.inflate(R.layout.main_subitem, null);
				
				TextView title = (TextView)subView.findViewById(R.id.tv_title);
				title.setText(item.title);
				
				subView.getMeasuredHeight();
				
				//添加左图标
				if(item.img!=0){
				    Drawable imgLeft = getResources().getDrawable(item.img);  
				    imgLeft.setBounds(0, 0,imgLeft.getMinimumWidth(),imgLeft.getMinimumHeight());  
				    title.setCompoundDrawables(imgLeft, null, null, null);  
				}
				
				subView.setClickable(true);
				// Children also use their list index as id, so a tap on one resolves to its own
				// entry in onClick.
				subView.setId(i);
				subView.setOnClickListener(this);
				
				mView.addView(subView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		// Views only get ids in initTableView, each equal to its index in arr.
		ListItem item = arr.get(id);

		//如果item的target属性为NULL，表明是父节点，无目标activity
		
		if(item.target!=null){
			
			MainActivity ac = (MainActivity)this.getActivity();
			ac.gotoActivity(item);
			
		}else if(item.level==0){
			
			// The tag holds the open state before this tap, and the container is shown or hidden
			// to invert it.
			boolean isOpen = (Boolean)v.getTag();
			
			//这里不能用 findViewById()，因为subview的父节点是动态创建的，没有额外的setId，因此用tag来标识
			View view = conTentView.findViewWithTag(id);
			view.setVisibility(isOpen?View.GONE:View.VISIBLE);
			
			v.setTag(!isOpen);
			
			ImageView vv = (ImageView)v.findViewById(R.id.img_arrow);
			vv.setImageDrawable(getResources().getDrawable(isOpen?R.drawable.ic_fold_s:R.drawable.ic_fold_n));
			
			//处理滚动效果
			if(!isOpen){
			    if(item.flag!=null && item.flag.equals("flag1")){
				    LinearLayout layout = (LinearLayout)view;
				    
				    int count = layout.getChildCount();
				    // Scroll distance assumes 48 dp per child row: with the 8 report children and
				    // a density of 2.0 this is 8*48*2 = 768 pixels.
				    int dis = (int)(count*48*getResources().getDisplayMetrics().density);
				
				    Message msg = mHandler.obtainMessage();
				    msg.what = 1;
				    msg.arg1 = dis;
				    // Posted with a 100 ms delay rather than scrolling at once, giving the newly
				    // visible container time to be laid out first.
				    mHandler.sendMessageDelayed(msg, 100);
				
			    }
			}
			
			// Tapping the open group again has just collapsed it, so nothing stays expanded.
			if(currentExpandView==view){
				currentExpandView=null;
			}else{
			
				if(currentExpandView!=null){
					currentExpandView.setVisibility(View.GONE);
					
					// The previous container's tag is its parent's index, which is also the parent
					// row's view id, so that row's state and arrow can be reset to collapsed.
					int index = (Integer)currentExpandView.getTag();
					View vPrev = conTentView.findViewById(index);
					vPrev.setTag(false);
					ImageView imgArrowPrev = (ImageView)vPrev.findViewById(R.id.img_arrow);
					imgArrowPrev.setImageResource(R.drawable.ic_fold_s);
				}
				currentExpandView = view;
			}
		} 
	}
}
