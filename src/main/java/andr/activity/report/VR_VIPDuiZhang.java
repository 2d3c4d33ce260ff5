/*
 * Shows a member's account statement for a chosen card and date range, and can print it as a
 * receipt. Picking a member (request 1234) fills the header fields and runs the query at once; the
 * statistics button or the menu item runs it again with the current dates. requestData1 fills the
 * shared yhdzBean, getHYDuiZhangList sends it to the server asynchronously, and initListView
 * parses the reply into the balance field and the list adapter. Printing needs a non-empty
 * adapter, goes through the printer screen (request 147), and on return builds the receipt text
 * from the adapter rows.
 */
package andr.activity.report;

import andr.activity.more.PrinterActivity;
import andr.activity.vip.SelectVipCode;
import andr.bean.HYDZBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.utils.CharUtil;
import andr.utils.ToolUtil;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.util.Calendar;
import java.util.List;

public class VR_VIPDuiZhang extends BaseReportActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vipdui_zhang);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
	}
	
	private TextView vdz_BeginDate_tv, vdz_EndDate_tv;
	private ListView tj_content_lv;
	private void initView(){
		vdz_BeginDate_tv = (TextView)findViewById(R.id.vdz_BeginDate_tv);
		vdz_EndDate_tv = (TextView)findViewById(R.id.vdz_EndDate_tv);
		
		// The first array element becomes the begin date and the second the end date; both fields
		// can later be changed through the date dialogs.
		String[] lateSevenDate = ToolUtil.StringOfLateSevenDate();
		vdz_BeginDate_tv.setText(lateSevenDate[0]);
		vdz_EndDate_tv.setText(lateSevenDate[1]);
		vdz_BeginDate_tv.setOnClickListener(this);
		vdz_EndDate_tv.setOnClickListener(this);
		
		tj_content_lv = (ListView)findViewById(R.id.tj_content_lv);
		tj_content_lv.setOnItemClickListener(this);
		
		findViewById(R.id.vdz_VIPCODE_tv).setOnClickListener(this);
		findViewById(R.id.vdz_print_tv).setOnClickListener(this);
		findViewById(R.id.vdz_tj_tv).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.vdz_tj_tv){//统计
			requestData1();
		}else if(id == R.id.vdz_BeginDate_tv){//起始日期
			// The dialog is seeded from the field's current text. Calendar.MONTH is zero-based,
			// which is what DatePickerDialog expects, so it is passed through unchanged.
			Calendar c = ToolUtil.StringTOCalendar(vdz_BeginDate_tv.getText().toString(), "");
			DatePickerDialog dialog = new DatePickerDialog(VR_VIPDuiZhang.this, new MyDateListener(vdz_BeginDate_tv), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle("设置起始日期");
			dialog.show();
		}else if(id == R.id.vdz_EndDate_tv){//截止日期
			Calendar c = ToolUtil.StringTOCalendar(vdz_EndDate_tv.getText().toString(), "");
			DatePickerDialog dialog = new DatePickerDialog(VR_VIPDuiZhang.this, new MyDateListener(vdz_EndDate_tv), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle("设置截至日期");
			dialog.show();
		}else if(id == R.id.vdz_VIPCODE_tv){//会员卡号选择
			startActivityForResult(new Intent(this,SelectVipCode.class),1234);
		}else if(id == R.id.vdz_print_tv){//打印小票
			// Printing is refused until a query has filled the list, because printTicket reads
			// every row from the adapter.
			if(adapter == null || adapter.getCount() == 0){
				showToast("没有对账清单！");
			}else{
				Intent intent = new Intent(this,PrinterActivity.class);
				intent.putExtra("print", true);
				startActivityForResult(intent, 147);
			}
		}
	}
	
	private final int flag_shaixuan = 0;
	private final int flag_addpage = 1;
	private HYDZhAdapter adapter;
	/**
	 * A method of flag_shaixuan replaces the adapter with a fresh one; flag_addpage appends to the
	 * existing adapter and does nothing if there is none. Any parse or format exception, including
	 * a missing balance, is caught and shown as a parse-error toast.
	 */
	private void initListView(String content,int method){
		hideProgress();
		try {
			HYDZBean hydzBean = new HYDZBean();
			hydzBean.init(content);
			
			((TextView)findViewById(R.id.vdz_CurrMoney_tv)).setText(String.format("%.2f", hydzBean.currmoney));
			
			List<HYDZBean.Datas> list = hydzBean.list;
			if(method == flag_shaixuan){
				adapter = new HYDZhAdapter(this,list);
				tj_content_lv.setAdapter(adapter);
				if(list.size() == 0){
					showToast("没有相关条件报表！");
				}
			}else if(method == flag_addpage){
				if(list.size() == 0){
					showToast("没有更多了！");
				}else{
					if(adapter != null){
						adapter.addDatas(list);
					}
				}
			}
		} catch (Exception e) {
			showToast("解析错误！");
			e.printStackTrace();
		}
	}
	private V_HYInfoBean hyiBean;
	private HYDZBean yhdzBean;
	/**
	 * The query values are read from the yhdzBean field, not from the bean argument, so
	 * requestData1 must fill that field before this is called. The progress indicator is hidden on
	 * success, on failure, and again inside initListView.
	 */
	void getHYDuiZhangList(HYDZBean bean,final int method){
		showProgress();
		app.mAsyncHttpServer.HYDuiZhangList(app.loginBean.CompanyID,
				app.loginBean.UserID, yhdzBean.begindate,
				yhdzBean.enddate, yhdzBean.vipid, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content,
					boolean isSuccess) {
				hideProgress();
				if(isSuccess){
					initListView(content,method);
				}else{
					showToast(message);
				}
			}
			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	
	/**
	 * Both a selected member and a valid range are required. A null result from isCorrectInitDate
	 * is reported as the begin date being after the end date; otherwise elements 0 and 1 are the
	 * begin and end values. The bean is created once and then reused for later queries.
	 */
	void requestData1(){
		if(hyiBean == null){
			showToast("请选择会员卡号！");
		}else{
			long[] zoomTime = isCorrectInitDate(vdz_BeginDate_tv, vdz_EndDate_tv);
			if(zoomTime == null){
				showToast("起始日期不能超过截至日期！");
			}else{
				if(yhdzBean == null) yhdzBean = new HYDZBean();
				yhdzBean.vipid = hyiBean.ID;
				yhdzBean.begindate = zoomTime[0];
				yhdzBean.enddate = zoomTime[1];
				getHYDuiZhangList(yhdzBean,flag_shaixuan);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This always-visible action runs the same query as the statistics button.
		menu.add(0,R.id.menu_1,0,"确定").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.menu_1){//统计
			requestData1();
		}else if (id == android.R.id.home) {
            finish();
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1234 && resultCode == RESULT_OK){//会员卡号选择返回
			// The old list and balance are cleared before the new member is applied, so rows from
			// the previous member never remain on screen.
			if(adapter != null) adapter.clearData();
			((TextView)findViewById(R.id.vdz_CurrMoney_tv)).setText("");
			if(data == null){
				setVipInfo(null);
			}else{
				// This local variable hides the field, but setVipInfo stores it into the field
				// before requestData1 checks that field, so the query proceeds.
				V_HYInfoBean hyiBean = (V_HYInfoBean) data.getExtras().get("hyiBean");
				setVipInfo(hyiBean);
				requestData1();
			}
		}else if(requestCode == 147 && resultCode == RESULT_OK){//打印小票返回
			boolean print = data.getBooleanExtra("print", false);
			if(!print){
				showToast("取消打印小票");
			}else{
				printTicket();
			}
		}
	}
	
	/**
	 * A null bean clears all four fields; otherwise the level name is shown in parentheses, for
	 * example "(Gold)".
	 */
	private void setVipInfo(V_HYInfoBean hyiBean) {
		this.hyiBean = hyiBean;
		((TextView)findViewById(R.id.vdz_VIPCODE_tv)).setText(hyiBean == null ? "" : this.hyiBean.CODE);
		((TextView)findViewById(R.id.vdz_NAME_tv)).setText(hyiBean == null ? "" : this.hyiBean.NAME);
		((TextView)findViewById(R.id.vdz_LEVELNAME_tv)).setText(hyiBean == null ? "" : "("+this.hyiBean.LEVELNAME+")");
		((TextView)findViewById(R.id.vdz_MOBILENO_tv)).setText(hyiBean == null ? "" : this.hyiBean.MOBILENO);
	}
	
	private void printTicket(){
		StringBuffer SB = new StringBuffer();//详情
		SB.append("\n       会员对账小票");
		SB.append("\n会员："+hyiBean.NAME+"("+hyiBean.CODE+")");
		SB.append("\n当前余额："+((TextView)findViewById(R.id.vdz_CurrMoney_tv)).getText().toString());
		SB.append("\n--------------------------------");
		// Headers and rows use the same fixed widths of 8, 6 and 8 characters, joined by single
		// spaces, so the columns line up under the 32-character separator lines.
		SB.append("\n"+CharUtil.getFixedString("日期", 8)+" "+
				CharUtil.getFixedString("类型", 6)+" "+
				CharUtil.getFixedString("金额", 8)+" 余额");
		SB.append("\n--------------------------------");
		for(int i=0;i<adapter.getCount();i++){
			HYDZBean.Datas data = (HYDZBean.Datas) adapter.getItem(i);
			// substring(2) drops the first two characters of BILLDATE so the value fits the
			// 8-character date column. Amounts are printed with one decimal, so 12.34 becomes
			// "12.3".
			SB.append("\n"
					+CharUtil.getFixedString(data.BILLDATE.substring(2), 8)+" "
					+CharUtil.getFixedString(data.TYPENAME, 6)+" "+
					CharUtil.getFixedString(String.format("%.1f", data.MONEY), 8)+" "+
					String.format("%.1f", data.TotalMoney));
		}
		SB.append("\n--------------------------------");
		
		// The blank lines add space at the end of the receipt after the last separator.
		SB.append("\n");
		SB.append("\n");
		SB.append("\n");
		SB.append("\n");
		
		printTicket = SB.toString();
		System.out.println(printTicket);
		// The receipt is sent only when a Bluetooth service exists and its state equals 3; in any
		// other case an error toast is shown and nothing is printed.
		if (app.mBTService != null && 
				app.mBTService.getState() == 3) {
			app.mBTService.PrintCharacters(printTicket);
			showToast("小票已打印！");
		}else{
			showToast("打印小票出错！");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
	}
}
