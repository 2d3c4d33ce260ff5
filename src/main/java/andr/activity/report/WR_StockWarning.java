/*
 * Shows a paged stock warning list: each goods row shows its current stock beside its minimum and
 * maximum warning levels. It uses the same two-page layout as the other reports, with the list on
 * page 0 and the Screening filters for shops and goods on page 1. requestList sends those
 * selections and the page number to getStockWarning. responseList either replaces or extends
 * MyAdapter and records the loaded page. PN and CPN are shared by the load-more footer, the filter
 * confirm action and both request callbacks.
 */
package andr.activity.report;

import andr.activity.baseinfo.SelectGoods;
import andr.activity.baseinfo.Shop_List;
import andr.activity.work.PurchaseStock;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.Screening;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品库存预警
 */

@SuppressWarnings("unchecked")
public class WR_StockWarning extends BaseReportActivity{

    ListView listView;
    ViewPager mViewPager;
    MyAdapter ada;
    /**
     * PN is the page being asked for and CPN is the last page loaded. For example, with CPN at 4,
     * load-more requests page 5, and CPN becomes 5 only once that reply parses.
     */
    int PN=1,CPN=1;
    ListFootLoadMore lflm;
    Screening screening;
    /**
     * Assigned in onCreateOptionsMenu; the page listener retitles it, so the menu must be built
     * before the first page change.
     */
    MenuItem mItem1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r_base_statistics);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        // Depends on initView having already looked up the Screening widget.
        requestList();
    }

    private void initView() {
        List<View> viewList=new ArrayList<View>();
        View vListPage=this.getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
        View vScreeningPage=this.getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);

        viewList.add(vListPage);
        viewList.add(vScreeningPage);
        listView=(ListView)vListPage.findViewById(R.id.listView);
        screening=(Screening)vScreeningPage.findViewById(R.id.screening);
        // Only the shop and goods filters are sent, so the date view of Screening is hidden.
        screening.hideDateView();
        screening.openItems("0,3");

        mViewPager=(ViewPager)findViewById(R.id.viewPager);
        mViewPager.setAdapter(new MPagerAdapter(viewList));
        // Switches the same menu item between "筛选" on the list page and "确定" on the filter page.
        mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {

            @Override
            public void onPageSelected(int location) {
                if(location==0)
                    mItem1.setTitle("筛选");
                else if(location==1)
                    mItem1.setTitle("确定");
            }
        }));

        lflm=new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {

            @Override
            public void loadMoreDatas() {
                // Built from CPN, so a failed page is asked for again on the next scroll instead
                // of being skipped.
                PN=CPN+1;
                requestList();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

            }
        });

    }


    /**
     * Every request uses the selections Screening holds at that moment, so choices made on the
     * filter page only apply after the next request starts.
     */
    void requestList(){
        String shoplist=screening.getShops();
        String goodlist=screening.getGoods();
        int ActionType=1;
        final int reqPN=PN;
        showProgress();	app.mAsyncHttpServer.getStockWarning(app.loginBean.CompanyID,app.loginBean.UserID,PN,shoplist,goodlist,ActionType,new AsyncHandler(this){

            @Override
            public void onSuccess(String message, String content,
                                  boolean isSuccess) {
                hideProgress();
                if (reqPN!=PN) {
                    return;
                }
                if (isSuccess) {

                    responseList(content);
                } else {
                    showToast(message);
                    // If a first-page request is refused, the rows from the previous filter are
                    // cleared. A refused later page keeps the rows already loaded. The footer then
                    // gets the failed page number.
                    if (PN==1&&ada!=null) {
                        ada.clearData();
                    }
                    lflm.dateFailure(PN);
                }
            }

            @Override
            public void onFailure(HttpBean error) {
                // Network failure leaves PN and CPN as they were, so scrolling or confirming again
                // retries.
                hideProgress();
                if (reqPN!=PN) {
                    return;
                }
                showToast("请求失败,请重试!");
                lflm.dateFailure(PN);

            }


        });
    }

    void responseList(String content){
        try {
            // The reply needs a PageData object. Its paging fields drive the footer, and its
            // DataArr string is a JSON array that Gson maps onto DataArr by field name.
            JSONObject jo=new JSONObject(content).getJSONObject("PageData");
            lflm.setFooterView(jo);

            List<DataArr> list=new ArrayList<DataArr>();
            Type type=new TypeToken<List<DataArr>>(){}.getType();
            list=new Gson().fromJson(jo.getString("DataArr"), type);

            // Page 1 replaces the adapter and shows a no-data toast when the array is empty; any
            // later page is appended.
            if (PN<=1) {
                ada=new MyAdapter(list);
                listView.setAdapter(ada);
                if (list.size()==0) {
                    showToast("没有数据！");
                }
            }else {
                ada.addDatas(list);
            }
            // Updated only after a successful parse. A JSON or Gson error is printed and leaves
            // CPN unchanged.
            CPN=PN;

        } catch (Exception e) {
            e.printStackTrace();
            showToast("请求失败,请重试!");
            lflm.dateFailure(PN);
        }
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the filter page goes to the list; on the list page it closes the screen. Back
        // always counts as handled; other keys get the default handling.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            int currentIndex=mViewPager.getCurrentItem();
            if(currentIndex==0)
                finish();
            else if(currentIndex==1)
                mViewPager.setCurrentItem(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mItem1=menu.add(0,R.id.menu_1,0,"筛选");
        mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(
            com.actionbarsherlock.view.MenuItem item) {
        int id = item.getItemId();
        // Jumps to PurchaseStock, clearing activities above an existing instance of it, and closes
        // this report.
        if (id==R.id.menu_0) {
            Intent intent=new Intent();
            intent.setClass(this, PurchaseStock.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else if (id == R.id.menu_1) {
            // On the list, the item opens the filters. On the filter page, it resets both counters
            // to 1 so the reply replaces the adapter, reloads, and goes back to the list.
            int currentIndex=mViewPager.getCurrentItem();
            if (currentIndex == 0)
                mViewPager.setCurrentItem(1);
            else if (currentIndex == 1){
                CPN = 1;
                PN = 1;
                requestList();
                mViewPager.setCurrentItem(0);
            }


        } else if (id == android.R.id.home) {
            int currentIndex=mViewPager.getCurrentItem();
            if (currentIndex == 0)
                finish();
            else if (currentIndex == 1)
                mViewPager.setCurrentItem(0);

        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * One warning row from PageData.DataArr. Gson fills the fields by exact name, and the three
     * stock figures are floats while the prices are doubles.
     */
    public class DataArr implements Serializable{
        public static final long serialVersionUID = 1L;
        public int RN;					//记录行数
        public String TYPENAME;		//商品类别名称
        public String COMPANYID;
        public String UNITID;
        public String UNITNAME;		//单位名称
        public String TYPEID;
        public String GOODSID;
        public String GOODSCODE;
        public String GOODSNAME;
        public float STOCKQTY;    	//当前库存
        public float MINSTOCK;    	//	最小库存预警
        public float MAXSTOCK;     //最大库存预警
        public double PRICE;		//零售单价
        public double PURPRICE;	//采购成本 成本价
        public double VIPPRICE;    //VIP零售价
    }



    @Override
    public void onClick(View v) {
        // The request codes sent here, 123 for shops and 129 for goods, are the codes
        // onActivityResult checks.
        switch (v.getId()) {
            case R.id.Shops_ll:		//选择店铺
            {
                Intent intent = new Intent(this,Shop_List.class);
                intent.putExtra("choseType",2);
                startActivityForResult(intent,123);
            }
            break;
            case R.id.Goods_ll:		//选择商品
            {
                Intent intent = new Intent(this,SelectGoods.class);
                intent.putExtra("choseType",2);
                startActivityForResult(intent, 129);
            }
            break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK (-1) replies update Screening. The new filters are used at the next
        // request, not right away.
        if(requestCode==123&&resultCode==RESULT_OK){ //店铺选择后的返回
            ArrayList<B_ShopBean> list = new ArrayList<B_ShopBean>();
            list=(ArrayList<B_ShopBean>) data.getSerializableExtra("List");

            screening.setShops(list);
        } else if(requestCode==129&&resultCode==RESULT_OK){ //选择商品
            ArrayList<B_GoodDocumentBean> list = new ArrayList<B_GoodDocumentBean>();
            list=(ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");

            screening.setGoods(list);
        }
    }




    /**
     * Keeps the very list object it is given, so appends and clears act on the data Gson produced.
     */
    class MyAdapter extends BaseAdapter{

        public List<DataArr> list;
        public MyAdapter(List<DataArr> list) {

            this.list=list;
        }

        @Override
        public int getCount() {
            // Treats a null list as having no rows.
            return list==null?0:list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        public void addItem(DataArr data){
            if(data!=null){
                list.add(data);
                notifyDataSetChanged();
            }
        }

        public void addDatas(List<DataArr> list){
            if(list!=null){
                this.list.addAll(list);
                notifyDataSetChanged();
            }
        }


        public void removeItem(int position){
            if(position!=-1){
                list.remove(position);
                notifyDataSetChanged();
            }
        }


        public void setData(List<DataArr> list){
            if(list!=null){
                this.list.clear();
                this.list.addAll(list);
                notifyDataSetChanged();
            }
        }


        public void clearData(){
            if (list != null) list.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            LinearLayout ll=(LinearLayout)WR_StockWarning.this.getLayoutInflater().inflate(R.layout.list_item_r_stock_warning,null);
            DataArr bean=list.get(position);
            TextView tv_spnamecode = (TextView)ll.findViewById(R.id.tv_spnamecode);
            // The goods name is shown with its code in brackets, and each float is turned into
            // text by concatenation, so a stock of 12 reads "12.0".
            tv_spnamecode.setText(bean.GOODSNAME+"("+bean.GOODSCODE+")");
            TextView tv_sptype = (TextView)ll.findViewById(R.id.tv_sptype);
            tv_sptype.setText(bean.TYPENAME);
            TextView tv_spunit = (TextView)ll.findViewById(R.id.tv_spunit);
            tv_spunit.setText(bean.UNITNAME);
            TextView tv_stockqty = (TextView)ll.findViewById(R.id.tv_stockqty);
            tv_stockqty.setText(bean.STOCKQTY+"");
            TextView tv_minstock = (TextView)ll.findViewById(R.id.tv_minstock);
            tv_minstock.setText(bean.MINSTOCK+"");
            TextView tv_maxstock = (TextView)ll.findViewById(R.id.tv_maxstock);
            tv_maxstock.setText(bean.MAXSTOCK+"");


            ll.setTag(bean);
            return ll;
        }


    }
}
