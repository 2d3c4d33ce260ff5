/*
 * Lists orders for the current shop one page at a time and lets the user open, cancel or silence
 * the reminder of one order. onCreate fills an OrderBean query with shop and company ids and calls
 * requestOrderList with flag_init. The ListFootLoadMore footer raises the page number PN and calls
 * it again with flag_addpage, which appends to MyAdapter instead of replacing it. Tapping a row
 * reads its OrderBean.Datas from the row tag and opens an action dialog. The cancel and reminder
 * actions ask for confirmation, call the server, then reset PN to 1 and reload from the start.
 */
package andr.activity.vip;

import andr.activity.report.BaseReportActivity;
import andr.bean.HttpBean;
import andr.bean.OrderBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class YuyueOrderList extends BaseReportActivity implements View.OnClickListener {
	private ListView orders_lv;
	private MyAdapter adapter;
	/**
	 * Query state shared by every request: shopid, Companyid and page number PN. loadMoreDatas
	 * raises PN, and the two cancel actions reset it to 1.
	 */
	private OrderBean orderBean;
	/**
	 * Replace the adapter with the response page.
	 */
	private final int flag_init =0;
	/**
	 * Append the response page to the current adapter.
	 */
	private final int  flag_addpage=1;
	/**
	 * Footer that triggers paging; requestOrderList sets its state from each response.
	 */
	private ListFootLoadMore loadMore;
	/**
	 * Page count from the last parsed response, used to put the footer back after a failed page.
	 */
	private int pageNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hy_order);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		int Count = this.getIntent().getExtras().getInt("Count",-1);  
		  System.out.println(Count);
		  
		orderBean = new OrderBean();
		// Without a selected shop there is no shop id to query, so the screen closes and no
		// request is sent.
		if(app.shopBean==null) {
			finish(); 
		}else{
			orderBean.shopid = app.shopBean.ID;   
			orderBean.Companyid = app.loginBean.CompanyID;
			orderBean.PN = 1;
			requestOrderList(flag_init);
		} 
		
	}

	private void initView() {
		orders_lv = (ListView) findViewById(R.id.orders_lv);
		orders_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tag set in MyAdapter.getView carries the row's data, so no position lookup
				// is needed.
				OrderBean.Datas itemBean = (OrderBean.Datas) view.getTag();
				
				showHandleDialog(itemBean);
			}
		});
		// Runs after orders_lv is assigned because the footer is attached to that list.
		addPageMore();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,R.id.menu_0,0,"确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); 
		return super.onCreateOptionsMenu(menu);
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

	/** 分页 */
	private void addPageMore() {
		// When the footer asks for more, it is marked loading and PN moves to the next page, e.g.
		// 1 to 2, then flag_addpage appends the result.
		loadMore = new ListFootLoadMore(this, orders_lv, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				loadMore.loading();
				orderBean.PN++;
				requestOrderList(flag_addpage);
			}
		});
	}
	
	/**
	 * The item index given to onClick follows the array order: 0 opens the detail, 1 cancels the
	 * order and 2 cancels its reminder.
	 */
	public void showHandleDialog(final OrderBean.Datas datas ){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("操作");
        builder.setItems(new String[]{"订单明细","取消订单","取消提醒"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					
					case 0://订单明细
						Intent intent = new Intent(YuyueOrderList.this, YuyueOrderDetail.class);
						// YuyueOrderDetail.onCreate reads this same key.
						intent.putExtra("BILLID", datas.BILLID);
						startActivity(intent);
					break;
					case 1: //取消订单
						AlertDialog.Builder cancelOrderBuilder = new AlertDialog.Builder(YuyueOrderList.this);
						cancelOrderBuilder.setTitle("提示");
						cancelOrderBuilder.setMessage("取消“"+datas.BILLNO+"”订单？");
						cancelOrderBuilder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgress("正在取消...");
								// On success PN goes back to 1 and flag_init rebuilds the adapter,
								// so the list shows the new state instead of appending pages on
								// top of old ones.
								app.mAsyncHttpServer.setOrderStatus(datas.BILLID,-1,new AsyncHandler(YuyueOrderList.this){
									@Override
									public void onSuccess(String message, String content,boolean isSuccess) {
										hideProgress();
										if(!isSuccess) {
											showToast(message);
										} else {
											showToast("取消成功！");
											orderBean.PN = 1;
											requestOrderList(flag_init);
										}
									}
									@Override
									public void onFailure(HttpBean b) {
										hideProgress();
										showToast("获取数据失败");
									}
								});
								// The dialog closes right after the request is sent, and the
								// progress indicator covers the wait.
								dialog.dismiss();
							}
						});
						cancelOrderBuilder.setNegativeButton("返回", new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						cancelOrderBuilder.create().show();
						
					break;
					case 2: //取消提醒
						AlertDialog.Builder cancelNoticeBuilder = new AlertDialog.Builder(YuyueOrderList.this);
						cancelNoticeBuilder.setTitle("提示");
						cancelNoticeBuilder.setMessage("取消“"+datas.BILLNO+"”订单提醒？");
						cancelNoticeBuilder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgress("正在取消...");
								// Same flow as cancelling: confirm, call the server, and on
								// success reload from page 1.
								app.mAsyncHttpServer.cancelOrderNotice(datas.BILLID,new AsyncHandler(YuyueOrderList.this){
									@Override
									public void onSuccess(String message, String content,boolean isSuccess) {
										hideProgress();
										if(!isSuccess ) {
											showToast(message);
										} else {
											showToast("操作成功！");
											orderBean.PN = 1;
											requestOrderList(flag_init);
										}
									}
									@Override
									public void onFailure(HttpBean b) {
										hideProgress();
										showToast("获取数据失败");
									}
								});
								dialog.dismiss();
							}
						});
						cancelNoticeBuilder.setNegativeButton("返回", new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						cancelNoticeBuilder.create().show();
					break;
					}
				}
			});
        builder.create().show();
    }
	@Override
	  public void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	 
	    Log.v("TAG", "onNewIntent()");
	  }
	
	/** 获取预约列表 */
	private void requestOrderList(final int flag) {
		showProgress();
		app.mAsyncHttpServer.getOrderList(orderBean,new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if (!isSuccess ){
					showToast(message); 
					// On refusal the footer is hidden, so no further page is requested from it.
					loadMore.hideMoreView();
				}else{  
					try {
						OrderBean oBean = new OrderBean();
						oBean.init(content);
						loadMore.setFooterView(oBean.pageData.PN, oBean.pageData.PageNumber);  
						pageNumber = oBean.pageData.PageNumber;
						final List<OrderBean.Datas> list = oBean.pageData.list;
				
						// A first load always attaches a new adapter, even for an empty page, so
						// old rows are cleared before the empty toast.
						if (flag == flag_init) {
							adapter = new MyAdapter(YuyueOrderList.this, list); 
							orders_lv.setAdapter(adapter);
							if(list.size()==0) showToast("暂无报表！");
						}else if (flag == flag_addpage) {
							// An empty extra page leaves the list as it is. Appending needs an
							// existing adapter, hence the null check.
							if(list.size()==0){
								showToast("没有更多了！");
							}else if(adapter != null)  {
								adapter.addDatas(list);  
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						restorePage(flag);
						showToast("解析错误！");  
					}
				}
			}
			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				restorePage(flag);
				showToast("获取数据失败");
			}
		});
	}

	private void restorePage(int flag) {
		if (flag == flag_addpage) {
			orderBean.PN--;
			loadMore.setFooterView(orderBean.PN, pageNumber);
		}
	}

	void requestData1() {}

	void responseData1(HttpBean bean) {
		
	}

	/**
	 * Holds the first page's list; later pages are appended to that same list by addDatas.
	 */
	public class MyAdapter extends BaseAdapter {
		public List<OrderBean.Datas> list;
		public Context context;
		public LayoutInflater mInflater;

		public MyAdapter(Context context, List<OrderBean.Datas> datas) {
			this.context = context;
			this.list = datas;
			mInflater = LayoutInflater.from(this.context);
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
		public void addDatas(List<OrderBean.Datas> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position, which is why the ViewHolder lint warning
			// is suppressed.
			View view = mInflater.inflate(R.layout.list_item_orders1, null);
			OrderBean.Datas  bean = list.get(position);
			
			TextView SHOPNAME_tv = (TextView) view.findViewById(R.id.SHOPNAME_tv);
			SHOPNAME_tv.setText(bean.SHOPNAME);
			
			TextView BILLNO_tv = (TextView) view.findViewById(R.id.BILLNO_tv);
			BILLNO_tv.setText(bean.BILLNO);
			
			TextView SERVICETIME_tv = (TextView) view.findViewById(R.id.SERVICETIME_tv);
			SERVICETIME_tv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.SERVICETIME)));
			
			TextView SERVICETIME_DIFF_tv = (TextView) view.findViewById(R.id.SERVICETIME_DIFF_tv);
			SERVICETIME_DIFF_tv.setText(bean.SERVICETIME_DIFF);
			
			// These two sections of the shared row layout are hidden for every order in this list.
			view.findViewById(R.id.STATUSTEXT_ll).setVisibility(View.GONE);
			view.findViewById(R.id.Type0_ll).setVisibility(View.GONE);
			
			
			TextView EMPNAME_tv = (TextView) view.findViewById(R.id.EMPNAME_tv);
			// For example, EMPNAME Li and EMPCODE 007 show as Li(007).
			EMPNAME_tv.setText( bean.EMPNAME+"("+bean.EMPCODE+")");
			TextView VIPNAME_tv = (TextView) view.findViewById(R.id.VIPNAME_tv);
			VIPNAME_tv.setText(bean.VIPNAME+"("+bean.VIPCODE+")");
			
			TextView REMARK_tv = (TextView) view.findViewById(R.id.REMARK_tv);
			REMARK_tv.setText(bean.REMARK);
			
			// The row tag is read back by the list's click handler to open the action dialog.
			view.setTag(bean);
			return view;
		}

	}
}
