/*
 * Lets the user choose which function icons appear on the home page, and in what order, and stores
 * that choice. getGridItems builds a fixed catalog of entries, each naming a target activity
 * class. It then overlays the saved level and flag for each target from the "grid_statu" string in
 * the "config" preferences, and sorts selected entries first. This screen loads the full catalog
 * into arr, where taps toggle an entry's flag and drags reorder it through the adapter. The
 * confirm menu item writes arr back with saveGridStatus, so the order of arr at that moment
 * becomes each entry's stored level, and the home button leaves without saving.
 */
package andr.activity.main;

import andr.activity.BaseActivity;
import andr.activity.baseinfo.GoodDocument_List;
import andr.activity.baseinfo.LpFile_List;
import andr.activity.baseinfo.PrepaidDiscount_List;
import andr.activity.baseinfo.SPTypeLevel1_List;
import andr.activity.baseinfo.SPUnit_List;
import andr.activity.baseinfo.Shop_List;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.baseinfo.Supplier_List;
import andr.activity.financial.AccountsPayable_List2;
import andr.activity.financial.ContrastChart;
import andr.activity.financial.DailyChart;
import andr.activity.financial.SupplierPay_Edit;
import andr.activity.report.R_Staff_Perform;
import andr.activity.report.VR_HYCard_AddMoney;
import andr.activity.report.VR_HYCard_AddMoney_Ranking;
import andr.activity.report.VR_HYCard_Adjust;
import andr.activity.report.VR_HYCard_HyAffect;
import andr.activity.report.VR_HYCard_HyLoyalty;
import andr.activity.report.VR_HYCard_Open;
import andr.activity.report.VR_HYConsume_Ranking;
import andr.activity.report.VR_HYRecharge_Daily;
import andr.activity.report.VR_QueryIntegralBalance;
import andr.activity.report.VR_VIPDuiZhang;
import andr.activity.report.WR_GoodSale_Ranking;
import andr.activity.report.WR_NotSaleGoods;
import andr.activity.report.WR_PosSales;
import andr.activity.report.WR_SaleAnalyse;
import andr.activity.report.WR_SaleProfitAnalyse;
import andr.activity.report.WR_StockFlowSearch;
import andr.activity.report.WR_StockWarning;
import andr.activity.report.WR_TurnoverCheckChart;
import andr.activity.vip.AdjustInvalidDate;
import andr.activity.vip.AdjustMoney;
import andr.activity.vip.ExchangeGifts;
import andr.activity.vip.HYCard_AddCount;
import andr.activity.vip.HYCard_AddMoney;
import andr.activity.vip.HYCard_AddTime;
import andr.activity.vip.HYCard_GuaShi;
import andr.activity.vip.HYCard_List;
import andr.activity.vip.HYCard_MmUp;
import andr.activity.vip.HYCard_Open;
import andr.activity.vip.HYCard_Up;
import andr.activity.vip.HYType_List1;
import andr.activity.vip.YuyuePosSales;
import andr.activity.work.PhysicalStock;
import andr.activity.work.PosSales;
import andr.activity.work.PurchaseReturn;
import andr.activity.work.PurchaseStock;
import andr.activity.work.TransferInGoods;
import andr.activity.work.TransferOutGoods;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageEdit extends BaseActivity {
	
	DragListView listView;
	MyAdapter ada;
	/**
	 * Working list shared by the adapter, the click handler and the save action; its element order
	 * is the order that gets saved, and an entry's flag is either "1" (selected) or null.
	 */
	ArrayList<ListItem> arr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_home_viewedit);
		
		listView=(DragListView) findViewById(R.id.listView);
		
		// initData must run before initView, since the adapter created there reads arr for its
		// count and rows.
		initData();
		initView();
		
		//左上角的图标点击是否有效
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	void initData() {
		// isAll is true, so unselected entries stay in the list and can be switched on here.
		arr = getGridItems(true, this);	 		
	}
	
	void initView() {
		ada=new MyAdapter();
		listView.setAdapter(ada);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				//点击图标，在图标上设置或清除“√”				
				arr.get(position).flag=(arr.get(position).flag==null ? "1" : null);
				// The flag has just been toggled between "1" and null; the clicked row's check
				// image is updated in place with the same rule getView applies, so the row looks
				// the same when it is redrawn.
				ImageView cbox=(ImageView) view.findViewById(R.id.img_cobx);
				cbox.setImageResource(
						arr.get(position).flag==null ? R.drawable.radiobtn_off : R.drawable.radiobtn_on);
						
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		v.getId();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_0, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only this item persists arr; setResult(RESULT_OK) follows whatever boolean
		// saveGridStatus returns.
		if(item.getItemId()==R.id.menu_0) {
			saveGridStatus(this, arr);
			setResult(Activity.RESULT_OK);
			finish();
		}else if(item.getItemId()==android.R.id.home) {
			// Leaving through the home button discards the toggles and reorders made on this
			// screen, since nothing is written to preferences.
			finish();
		}
	
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Rows are bound straight from arr by position, and reordering goes through
	 * exchangeItemPosition, which DragAdapter declares.
	 */
	class MyAdapter extends DragAdapter {

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row may still show another entry, so the icon, title and check image are
			// all set on every call, not only after inflating.
			if(convertView==null)
				convertView=getLayoutInflater().inflate(R.layout.main_item3, null);
			
			ImageView img=(ImageView) convertView.findViewById(R.id.img_icon);
			TextView tvTitle=(TextView) convertView.findViewById(R.id.tv_title);
			ImageView cbox=(ImageView) convertView.findViewById(R.id.img_cobx);
			
			ListItem item=arr.get(position);
			img.setImageDrawable(getResources().getDrawable(item.img));
			tvTitle.setText(item.title);
			cbox.setImageResource(item.flag==null ? R.drawable.radiobtn_off : R.drawable.radiobtn_on);
			
			return convertView;
		}

		@Override
		void exchangeItemPosition(int srcPosition, int targetPosition) {
			// Moves the dragged entry rather than swapping two entries: with [A,B,C,D], src 0 and
			// target 2, removing A gives [B,C,D] and inserting at index 2 gives [B,C,A,D].
			// targetPosition is used as an index into the list after the removal.
			ListItem item=arr.get(srcPosition);
			arr.remove(item);
			arr.add(targetPosition, item);
		}
	}
		
	//保存各个功能图标的显示位置及状态
	public static boolean saveGridStatus(Activity activity, List<ListItem> list) {
		try {
			// Each entry stores its target class name, its index in the list as level, and its
			// flag; Android's JSONObject.put drops the key when the value is null, so unselected
			// entries are saved without a "flag" key.
			JSONArray ja = new JSONArray();

			for (int i = 0; i < list.size(); i++) {
				ListItem item = list.get(i);
				JSONObject jo = new JSONObject();
				jo.put("target", item.target);
				// level is the position at save time, so the first row gets 0; the levels read in
				// getGridItems are replaced, not carried over.
				jo.put("level", i);
				jo.put("flag", item.flag);
				ja.put(jo);
			}

			SharedPreferences cache = activity.getSharedPreferences("config", 
					Context.MODE_PRIVATE);
			Editor editor = cache.edit();
			editor.putString("grid_statu", ja.toString());
			// The whole array replaces the previous "grid_statu" string in one write.
			editor.commit();

			return true;
		} catch (Exception e) {
			// Any failure while building the JSON or writing the preferences is printed, and the
			// method reports it by returning false.
			e.printStackTrace();
		}

		return false;
	}

	//得到各个功能图标的状态、位置
	public static ArrayList<ListItem> getGridItems(boolean isAll, Activity activity) {

		// The catalog below fixes which entries exist and their default order; saved state can
		// only reorder and toggle these entries, never add one.
		ArrayList<ListItem> arr = new ArrayList<ListItem>();

		// Saved state is matched to entries by target class name, so renaming or moving one of
		// these classes means its saved level and flag no longer apply.
		arr.add(new ListItem("商品档案",
				R.drawable.ic_basedata_spfile2, 0, GoodDocument_List.class.getName(), "select", 70105));

		arr.add(new ListItem("商品单位",
				R.drawable.ic_basedata_spunit, 0, SPUnit_List.class.getName(), 70101));
		
		arr.add(new ListItem("商品类型",
				R.drawable.ic_basedata_sptype, 0, SPTypeLevel1_List.class.getName(), 70102));
		
		arr.add(new ListItem("会员档案",
				R.drawable.ic_basedata_hyfile2, 0, HYCard_List.class.getName(), 70106));
		
		arr.add(new ListItem("会员类型",
				R.drawable.ic_basedata_hytype, 0, HYType_List1.class.getName(), 70104));
		
		arr.add(new ListItem("礼品档案", 
				R.drawable.ic_basedata_lpfile, 0, LpFile_List.class.getName(), 70103));
			
		arr.add(new ListItem("店铺档案", 
				R.drawable.ic_basedata_dpfile2, 0, Shop_List.class.getName(), 70107));
		
		arr.add(new ListItem("员工档案",
				R.drawable.ic_basedata_ygfile2, 0, StaffFile_List.class.getName(), 70108));
		
		arr.add(new ListItem("厂商档案", 
				R.drawable.ic_basedata_csfile2, 0, Supplier_List.class.getName(), 70109));

		arr.add(new ListItem("采购进货", 
				R.drawable.ic_kcmanager_cgjinhuo, 0, PurchaseStock.class.getName(), "select", 80101));
		
		arr.add(new ListItem("消费结账", 
				R.drawable.ic_kcmanager_possales2, 0, PosSales.class.getName(), "select", 80103));
		
		arr.add(new ListItem("库存查询", 
				R.drawable.ic_kcmanager_kcsearch2, 0, WR_StockFlowSearch.class.getName(), "select", 80202));
		
		arr.add(new ListItem("经营综合日报", 
				R.drawable.ic_kcmanager_jyribaobiao, 0, DailyChart.class.getName(), "select", 80210));

		arr.add(new ListItem("采购退货", 
				R.drawable.ic_kcmanager_cgtuihuo, 0, PurchaseReturn.class.getName(), 80102));

		arr.add(new ListItem("采购付款", 
				R.drawable.ic_kcmanager_cgfukuan, 0, SupplierPay_Edit.class.getName(), 80108));

		arr.add(new ListItem("厂商对账", 
				R.drawable.ic_kcmanager_csduizhang, 0, AccountsPayable_List2.class.getName(), 80208));

		arr.add(new ListItem("商品调出", 
				R.drawable.ic_kcmanager_spdiaochu, 0, TransferOutGoods.class.getName(), 80105));
		
		arr.add(new ListItem("商品调入", 
				R.drawable.ic_kcmanager_spdiaoru, 0, TransferInGoods.class.getName(), 80106));

		arr.add(new ListItem("库存盘点", 
				R.drawable.ic_kcmanager_kccheck2, 0, PhysicalStock.class.getName(), 80104));

		arr.add(new ListItem("库存预警表", 
				R.drawable.ic_kcmanager_kcwarning, 0, WR_StockWarning.class.getName(), 80207));
		
		arr.add(new ListItem("销售排行榜", 
				R.drawable.ic_kcmanager_consumeranking, 0, WR_GoodSale_Ranking.class.getName(), 70311));
		
		arr.add(new ListItem("销售大类分析", 
				R.drawable.ic_kcmanager_consumeanalys, 0, WR_SaleAnalyse.class.getName(), 70325));
		
		arr.add(new ListItem("销售利润分析", 
				R.drawable.ic_kcmanager_consumelranalys, 0, WR_SaleProfitAnalyse.class.getName(), 80213));
		
		arr.add(new ListItem("营业款核对表", 
				R.drawable.ic_kcmanager_yykhedui, 0, WR_TurnoverCheckChart.class.getName(), 80212));
		
		arr.add(new ListItem("进销存对比表", 
				R.drawable.ic_kcmanager_jxcduibi, 0, ContrastChart.class.getName(), 80211));
		
		arr.add(new ListItem("员工业绩统计", 
				R.drawable.ic_kcmanager_ygyeji, 0, R_Staff_Perform.class.getName(), 70317));
		
		arr.add(new ListItem("未动销商品表", 
				R.drawable.ic_kcmanager_weidongxiaosp, 0, WR_NotSaleGoods.class.getName(), 80209));
		
		arr.add(new ListItem("会员开卡登记", 
				R.drawable.ic_hymanager_hyopencard2, 0, HYCard_Open.class.getName(), 70201));

		arr.add(new ListItem("会员充值优惠设定", 
				R.drawable.ic_hymanager_hyaddmoneypreferential, 0, PrepaidDiscount_List.class.getName(), 70110));

		arr.add(new ListItem("会员充值", 
				R.drawable.ic_hymanager_hyaddmoney, 0, HYCard_AddMoney.class.getName(), 70202));

		arr.add(new ListItem("会员充次", 
				R.drawable.ic_hymanager_hyaddcount, 0, HYCard_AddCount.class.getName(), 70203));
		
		arr.add(new ListItem("会员续期", 
				R.drawable.ic_hymanager_hyaddtime, 0, HYCard_AddTime.class.getName(), 70204));

		arr.add(new ListItem("预约登记", 
				R.drawable.ic_hymanager_consumeyuyue, 0, YuyuePosSales.class.getName(), 70205));

		arr.add(new ListItem("兑换礼品", 
				R.drawable.ic_hymanager_exchange, 0, ExchangeGifts.class.getName(), 70207));
	
		arr.add(new ListItem("余额积分调整", 
				R.drawable.ic_hymanager_yuejifenadjust, 0, AdjustMoney.class.getName(), 70208));

		arr.add(new ListItem("有效期调整", 
				R.drawable.ic_hymanager_invaliddate, 0, AdjustInvalidDate.class.getName(), 70209));

		arr.add(new ListItem("会员挂失", 
				R.drawable.ic_hymanager_hyguashi, 0, HYCard_GuaShi.class.getName(), 70210));
	
		arr.add(new ListItem("会员补卡", 
				R.drawable.ic_hymanager_hyupcard, 0, HYCard_Up.class.getName(), 70211));

		arr.add(new ListItem("修改密码", 
				R.drawable.ic_hymanager_uppwd, 0, HYCard_MmUp.class.getName(), 70212));

		arr.add(new ListItem("会员开卡统计", 
				R.drawable.ic_hymanager_hyopencardstatistic, 0, VR_HYCard_Open.class.getName(), 70301));

		arr.add(new ListItem("会员充值统计", 
				R.drawable.ic_hymanager_hyaddmoneystatistic, 0, VR_HYCard_AddMoney.class.getName(), 70302));

		arr.add(new ListItem("会员消费统计", 
				R.drawable.ic_hymanager_hyconsumestatistic, 0, WR_PosSales.class.getName(), 70304));
	
		arr.add(new ListItem("余额调整统计", 
				R.drawable.ic_hymanager_yueadjuststatistic, 0, VR_HYCard_Adjust.class.getName(), 70307));
	
		arr.add(new ListItem("积分余额查询", 
				R.drawable.ic_hymanager_jifenyuesearch, 0, VR_QueryIntegralBalance.class.getName(), 70322));
	
		arr.add(new ListItem("会员对账明细", 
				R.drawable.ic_hymanager_hyduizhang, 0, VR_VIPDuiZhang.class.getName(), 70315));
	
		arr.add(new ListItem("充值日报表", 
				R.drawable.ic_hymanager_addmoneydayreport, 0, VR_HYRecharge_Daily.class.getName(), 70326));
	
		arr.add(new ListItem("充值排行榜", 
				R.drawable.ic_hymanager_addmoneyranking, 0, VR_HYCard_AddMoney_Ranking.class.getName(), 70310));
	
		arr.add(new ListItem("消费排行榜", 
				R.drawable.ic_hymanager_consumeranking, 0, VR_HYConsume_Ranking.class.getName(), 70312));
	
		arr.add(new ListItem("会员忠诚度分析", 
				R.drawable.ic_hymanager_hyloyalstatistic, 0, VR_HYCard_HyLoyalty.class.getName(), 70319));
	
		arr.add(new ListItem("会员对店铺影响", 
				R.drawable.ic_hymanager_hydpeffecty, 0, VR_HYCard_HyAffect.class.getName(), 70318));
	
		try {
			SharedPreferences cache = activity.getSharedPreferences("config", 
					Context.MODE_PRIVATE);
			String str = cache.getString("grid_statu", null);
			
			// When nothing has been saved yet, str is null and parsing it throws; the catch then
			// leaves arr in catalog order with the values the ListItem constructors set, and the
			// sort is skipped.
			JSONArray ja=new JSONArray(str);
			
			// Only the first arr.size() saved entries are read. If 45 entries were saved and the
			// catalog now has 48, the 3 unmatched catalog entries keep their constructor values;
			// saved targets absent from the catalog match nothing and are ignored.
			int len=Math.min(ja.length(), arr.size());
			JSONObject jo;
			
			for(int i=0; i<len; i++) {
				jo=ja.getJSONObject(i);
				
				String target=jo.getString("target");	
				int level=jo.getInt("level");
				// A missing "flag" key, as saveGridStatus writes for unselected entries, comes
				// back as null. getString and getInt instead throw when their key is missing,
				// which abandons the rest of the loop and the sort.
				String flag=jo.optString("flag", null);
				
				for(ListItem item : arr) {
					// Linear search; the break applies the saved values only to the first catalog
					// entry with that target.
					if(item.target.equals(target)) {
						item.level=level;
						item.flag=flag;
						break;
					}
				}
			}
		
			//排序level
			Collections.sort(arr, new Comparator<ListItem>() {
				@Override
				public int compare(ListItem object1, ListItem object2) {
					// Selected entries (non-null flag) always sort ahead of unselected ones, then
					// by ascending level; for example, flag "1" at level 7 comes before a null
					// flag at level 0. Collections.sort is stable, so equal levels keep catalog
					// order.
					if(object1.flag!=null && object2.flag==null) 
						return -1;
					else if(object1.flag==null && object2.flag!=null) 
						return 1;
					else 
						return object1.level-object2.level;
				}	
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With isAll false, only entries whose flag is non-null are returned, keeping the sorted
		// order; if loading failed, these are whichever entries the constructors left flagged.
		if(isAll==false) {
			//过滤掉未选中的图标
			ArrayList<ListItem> tmpList=new ArrayList<ListItem>();
			
			for(int i=0; i<arr.size(); i++) {			
				if(arr.get(i).flag!=null)
					tmpList.add(arr.get(i));
			}	
			
			arr=tmpList;
		}
		
		return arr;
	}
}
