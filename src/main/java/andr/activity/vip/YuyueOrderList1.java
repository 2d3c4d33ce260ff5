/*
 * Shows the orders returned for the logged-in company and current shop, filtered by the search
 * box, and lets the user tick one row. The confirm button starts a chain of two requests: the
 * member record for the order's VIPID, then the order's line items. After both succeed, the member
 * bean, the bill ID and the item list go back to the caller as a RESULT_OK intent and the screen
 * closes. selectIndex, BillID and hyInfoBean are shared across these steps, so each one must be
 * set before the next request runs.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.bean.B_GoodDocumentBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**开单时选择单据*/
public class YuyueOrderList1 extends BaseActivity{

	/**
	 * Set in onClick before the request chain starts, and read later by requestOrderDetailList, so
	 * it must be assigned before requestVipInfo is called.
	 */
	private String BillID;
	private ListView orders_lv;
	private MyAdapter adapter;
	/**
	 * Filled by requestVipInfo and put into the result intent only after the detail request
	 * succeeds.
	 */
	private V_HYInfoBean hyInfoBean;
	ArrayList<B_GoodDocumentBean> spList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_order);
		getSupportActionBar().hide();
		initView();
		// Loads the list straight away, using whatever text the search box currently holds as the
		// filter.
		requestData1();
	}
	private void initView(){
		orders_lv = (ListView) findViewById(R.id.orders_lv);
		orders_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only records the tapped position; notifyDataSetChanged redraws every row so
				// getView can check the matching radio button and uncheck the others.
				selectIndex=arg2;
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_Search).setOnClickListener(this);
		findViewById(R.id.so_right_btn).setOnClickListener(this);
		findViewById(R.id.so_left_btn).setOnClickListener(this);
	}
	/**
	 * 根据输入的检索条件进行检索
	 */
	void requestData1() {
		// Without a shop there is no ID to query with, so the request is skipped.
		if(app.shopBean==null){
			showToast("请重新设置门店！");
			return;
		}
		String filtercode = ((EditText)findViewById(R.id.edt_Search)).getText().toString();
		showProgress();
		app.mAsyncHttpServer.getOrderSelesList(app.loginBean.CompanyID,app.shopBean.ID,
				filtercode, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							responseData1(content);
						} else {
							showToast(message);
						}
					}
					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("获取数据失败");
					}
				});
	}
	/**
	 * 用户检索的单据信息
	 * @param content
	 */
	void responseData1(String content){
		try {
			List<Datas> list = new ArrayList<Datas>();
			JSONObject jo = new JSONObject(content);
			JSONArray ja = jo.getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				Datas datas = new Datas();
				datas.init(ja.getString(i));
				list.add(datas);
			}
			// An empty result still installs a new adapter below, which clears the rows of any
			// earlier search.
			if (list.size() == 0) {
				showToast("没有可用数据！");
			}
			// The old index refers to the previous list, so it is reset before the new rows are
			// shown.
			selectIndex = -1;
			adapter = new MyAdapter(this, list);
			orders_lv.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("解析错误！");
		}
	}
	/**
	 * 获取会员信息
	 */
	private void requestVipInfo(String VipID){
		showProgress();
		app.mAsyncHttpServer.getVipInfo(VipID, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content,
					boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					try {
						hyInfoBean = new V_HYInfoBean();
						JSONObject jo = new JSONObject(content);
						String joString = jo.optString("data");
						hyInfoBean.init(joString);
						// A missing "data" field leaves ID empty; that case is treated as a
						// failure and ends the chain without requesting details.
						if(hyInfoBean.ID.equals("")){
							showToast("获取会员信息失败！");
						}else{
							// Details are requested only after the member bean is parsed, so it is
							// already set when the result intent is built.
							requestOrderDetailList();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("解析错误！");
					}
				} else {
					showToast(message);
				}
			}
			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("获取数据失败");
			}
		});
	}
	/**
	 * 查询单据明细
	 */
	private void requestOrderDetailList() {
		showProgress();
		app.mAsyncHttpServer.getOrderDetailList(BillID, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content,
					boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					try {
						// Rebuilt on every successful response, so items from an earlier attempt
						// are not kept.
						spList = new ArrayList<B_GoodDocumentBean>();
						JSONObject jo = new JSONObject(content);
						JSONArray ja = jo.getJSONArray("list");
						for (int i=0; i<ja.length(); i++){
							B_GoodDocumentBean spBean = new B_GoodDocumentBean();
							spBean.init(ja.getString(i));
							spList.add(spBean);
						}
						Intent intent = new Intent();
						intent.putExtra("V_HYInfoBean", hyInfoBean);
						intent.putExtra("BillID", BillID);
						intent.putExtra("B_GoodDocumentBean", spList);
						YuyueOrderList1.this.setResult(RESULT_OK, intent);
						YuyueOrderList1.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
						showToast("解析错误！");
					}
				} else {
					showToast(message);
				}
			}

			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("获取数据失败");
			}
		});
	}
	
	/**
	 * -1 means nothing is selected; row taps change it, and each reload sets it back to -1.
	 */
	private int selectIndex = -1;
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.so_right_btn){
			// This guard means getItem is reached only after a row tap, which needs a list already
			// shown, so adapter is not null there.
			if (selectIndex == -1) {
				showToast("请选择一个订单！");
			}else{
				Datas datas = (Datas) adapter.getItem(selectIndex);
				BillID = datas.BILLID;
				requestVipInfo(datas.VIPID);
			}
		}else if(v.getId()==R.id.so_left_btn){
			YuyueOrderList1.this.finish();
		}else if(v.getId()==R.id.btn_Search){
			EditText editText = (EditText)findViewById(R.id.edt_Search);
			// Hides the keyboard first, then queries again with the edited text.
			hideSoftInput(editText);
			requestData1();
		}
	}
	
	/**
	 * One order row. optString yields "" for a missing key and optLong yields 0; if content is not
	 * valid JSON, the exception is caught and every field keeps its default.
	 */
	class Datas{
		public String	BILLID;
		public String	BILLNO;
		public long		SERVICETIME;
		public String	EMPNAME;
		public String	EMPCODE;
		public String	VIPID;
		public String	VIPNAME;
		public String	VIPCODE;
		public String	LEVELNAME;
		public void init(String content){
			try {
				JSONObject jo = new JSONObject(content);
				BILLID = jo.optString("BILLID");
				BILLNO = jo.optString("BILLNO");
				// Read as epoch milliseconds because getView passes it to new Date(long); a
				// missing value of 0 therefore shows the epoch instant.
				SERVICETIME = jo.optLong("SERVICETIME");
				EMPNAME = jo.optString("EMPNAME");
				EMPCODE = jo.optString("EMPCODE");
				VIPID = jo.optString("VIPID");
				VIPNAME = jo.optString("VIPNAME");
				VIPCODE = jo.optString("VIPCODE");
				LEVELNAME = jo.optString("LEVELNAME");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public class MyAdapter extends BaseAdapter {

		public LayoutInflater mInflater;
		public List<Datas> list;
		public Context context;
		/**
		 * Uses the device's default locale and time zone, so one SERVICETIME can show a different
		 * clock time on different devices.
		 */
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public MyAdapter(Context context, List<Datas> list) {
			this.context = context;
			this.list = list;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// A null list shows zero rows instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Appends rows at the end, so positions already stored in selectIndex still point to the
		 * same orders.
		 */
		public void addDatas(List<Datas> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		@Override
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no state carries
			// over from a recycled view.
			convertView = mInflater.inflate(R.layout.list_item_orders, null);
			Datas bean = list.get(position);
			((TextView) convertView.findViewById(R.id.SERVICETIME_tv))
					.setText(df.format(new Date(bean.SERVICETIME)));
			((TextView) convertView.findViewById(R.id.BILLNO_tv))
					.setText(bean.BILLNO);
			((TextView) convertView.findViewById(R.id.EMPNAME_tv))
					.setText(bean.EMPNAME+"("+bean.EMPCODE+")");
			((TextView) convertView.findViewById(R.id.VIPNAME_tv))
					.setText(bean.VIPNAME+"("+bean.VIPCODE+")");
			((TextView) convertView.findViewById(R.id.LEVELNAME_tv))
					.setText(bean.LEVELNAME);
			// The radio button is set explicitly in both branches, so only the row at selectIndex
			// appears checked.
			if(selectIndex==position){
				((RadioButton)convertView.findViewById(R.id.rd_select)).setChecked(true);
			}else{
				((RadioButton)convertView.findViewById(R.id.rd_select)).setChecked(false);
			}
			// Tags the row view with its own Datas item.
			convertView.setTag(bean);
			return convertView;
		}

	}
}
