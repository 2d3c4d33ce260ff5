/*
 * Shows the goods lines of one bill whose id comes in the BILLID intent extra. onCreate reads the
 * id, and initView wires the list and calls getOrderDetailList. That method fetches the bill's
 * items, parses the JSON "list" array into B_GoodDocumentBean objects and hands them to
 * ThisAdapter. An empty first load shows a toast and closes the screen. The adapter builds one row
 * per item with name and code, type, price, pay price and quantity.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.bean.B_GoodDocumentBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuyueOrderDetail extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView tjd_content_lv; 
	private ThisAdapter adapter;
	/**
	 * Bill id read from the launching intent; it is passed unchanged to the detail request and is
	 * null if the extra is absent.
	 */
	public String BILLID;
	/**
	 * Marks the first load; only this flag builds and attaches an adapter, so a call with any
	 * other value parses the data but shows nothing.
	 */
	public final int flag_init=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tj_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		BILLID = getIntent().getStringExtra("BILLID");
		initView();
	}
	private void initView() {
		tjd_content_lv = (ListView)findViewById(R.id.tjd_content_lv); 
		tjd_content_lv.setOnItemClickListener(this);
		getOrderDetailList(BILLID,flag_init);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Expects a body like {"list":[...]} and reads each array element as a string for
	 * B_GoodDocumentBean.init, in the same steps as the request callback.
	 */
	private void initListView(String content,int flag) {
		try {
			JSONObject jo = new JSONObject(content);
			JSONArray ja = jo.getJSONArray("list");
			List<B_GoodDocumentBean> list = new ArrayList<B_GoodDocumentBean>(); 
			for (int i = 0; i < ja.length(); i++) {
				B_GoodDocumentBean spBean = new B_GoodDocumentBean();
				spBean.init(ja.getString(i));
				list.add(spBean);
			}
			// On the first load an empty list leaves nothing to show, so the screen is closed and
			// return stops before an adapter is built.
			if (flag == flag_init) {
				if(list.size()==0){
					showToast("没有数据！"); finish(); return;
				}
				adapter = new ThisAdapter(this, list);
				tjd_content_lv.setAdapter(adapter);
			}
		} catch (Exception e) {
			showToast("解析错误！");
			e.printStackTrace();
		}
	}

	/**
	 * Shows progress, then requests the bill's items; both callbacks hide progress first. flag is
	 * final because the anonymous handler reads it.
	 */
	private void getOrderDetailList(String BillID, final int flag) {
		showProgress();
		app.mAsyncHttpServer.getOrderDetailList(BillID,new AsyncHandler(this){
			@Override
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				// isSuccess false means the server answered but refused; its message is shown as
				// is and the list stays unset.
				if(!isSuccess) {
					showToast(message);
				} else 
				try {
					JSONObject jo = new JSONObject(content);
					JSONArray ja = jo.getJSONArray("list");
					List<B_GoodDocumentBean> list = new ArrayList<B_GoodDocumentBean>(); 
					for (int i = 0; i < ja.length(); i++) {
						B_GoodDocumentBean spBean = new B_GoodDocumentBean();
						spBean.init(ja.getString(i));
						list.add(spBean);
					}
					if (flag == flag_init) {
						if(list.size()==0){
							showToast("没有数据！"); finish(); return;
						}
						adapter = new ThisAdapter(YuyueOrderDetail.this, list);
						tjd_content_lv.setAdapter(adapter);
					}
				} catch (Exception e) {
						showToast("解析错误！");
						e.printStackTrace();
					}
			}
			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("获取数据失败");
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Keeps a reference to the list it is given, so addDatas grows that same list.
	 */
	public class ThisAdapter extends BaseAdapter {
		public Context context;
		public List<B_GoodDocumentBean> list;

		public ThisAdapter(Context context, List<B_GoodDocumentBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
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

		/** 添加数据 */
		public void addDatas(List<B_GoodDocumentBean> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view =  (LinearLayout) View.inflate(this.context,R.layout.list_item_order_detail, null); 
			B_GoodDocumentBean  bean = list.get(position);
			
			TextView GOODSNAME_tv = (TextView) view.findViewById(R.id.GOODSNAME_tv);
			// For example, NAME Tea and CODE T01 show as Tea(T01).
			GOODSNAME_tv.setText( bean.NAME+"("+bean.CODE+")");
			
			TextView TYPENAME_tv = (TextView) view.findViewById(R.id.TYPENAME_tv);
			TYPENAME_tv.setText(bean.TYPENAME);
			
			TextView PRICE_tv = (TextView) view.findViewById(R.id.PRICE_tv);
			// Appending "" turns the value into a String, so setText gets text whatever the
			// field's type.
			PRICE_tv.setText(bean.PRICE+"");
			
			TextView PAYPRICE_tv = (TextView) view.findViewById(R.id.PAYPRICE_tv);
			PAYPRICE_tv.setText(bean.PayPrice+"");
			
			TextView QTY_tv = (TextView) view.findViewById(R.id.QTY_tv);
			QTY_tv.setText(bean.Qty+"");
			
			// The tag lets a click handler get the row's bean from the view.
			view.setTag(bean);
			return view;
		}

	}
}
