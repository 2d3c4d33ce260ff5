/*
 * Shows a paged list of slow-selling goods that the server returns, on a two-page ViewPager where
 * page 0 holds the list and page 1 holds the Screening filter panel. One menu item switches
 * between the pages: on the list it opens the filters, and on the filters it resets paging, sends
 * a request for page 1 and returns to the list. requestList reads the current shop and goods
 * filters and sends the page number PN. responseList parses the reply and either replaces the
 * adapter (first page) or appends rows, then records the page in CPN. Shop and goods picks come
 * back through onActivityResult into the Screening view and are used by the next request.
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

import android.annotation.SuppressLint;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 滞销商品明细表
 */
public class WR_NotSaleGoods extends BaseReportActivity{
    /**
     * Built again on every first-page response and null until the first one succeeds, which is why
     * the failure path checks it before clearing.
     */
    MyAdapter ada;
    ViewPager mViewPager;
    ListView listView;
    Screening screening;
    ListFootLoadMore lflm;
    MenuItem mItem1;
    /**
     * PN is the page being requested and CPN the last page whose rows were applied. Example: with
     * CPN=3, load-more sets PN=4; if page 4 fails, CPN stays 3 and the next load-more asks for 4
     * again.
     */
    int PN=1;//请求页
    int CPN=1;//当前页
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r_base_statistics);
        //ActionBar 返回箭头
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        requestList();
    }

    private void initView() {
        List<View> viewList=new ArrayList<View>();
        // The order of adding sets the pager positions: v1 is position 0 (the list) and v2 is
        // position 1 (the filters), the indices tested in onPageSelected, onKeyDown and
        // onOptionsItemSelected.
        View v1=getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
        View v2=getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
        viewList.add(v1);
        viewList.add(v2);
        listView = (ListView) v1.findViewById(R.id.listView);
        screening = (Screening) v2.findViewById(R.id.screening);
        // The filter page has no date range, and openItems selects which filter rows are shown.
        screening.hideDateView();
        screening.openItems("0,3");
        mViewPager=(ViewPager)findViewById(R.id.viewPager);
        mViewPager.setAdapter(new MPagerAdapter(viewList));
        // Renaming mItem1 with the page lets a single menu item act both as "open filters" and as
        // "confirm".
        mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
            @Override
            public void onPageSelected(int position) {
                if(position==0){
                    mItem1.setTitle("筛选");
                }else if(position==1){
                    mItem1.setTitle("确定");
                }
            }
        }));
        lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
            @Override
            public void loadMoreDatas() {
                // The next page comes from CPN, not PN, so a failed request never makes a later
                // load-more skip a page.
                PN=CPN+1;
                requestList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    void requestList(){
        // Filters are read when the request is sent, so picks applied in onActivityResult count
        // only from the next request on.
        String shoplist = screening.getShops();
        String goodlist = screening.getGoods();
        final int reqPN=PN;
        showProgress();
        app.mAsyncHttpServer.notSaleGoodChart(app.loginBean.CompanyID,app.loginBean.UserID,shoplist,goodlist,PN,new AsyncHandler(this) {
            @Override
            public void onSuccess(String message, String content, boolean success) {
                hideProgress();
                if(reqPN!=PN){
                    return;
                }
                if(success){
                    responseList(content);
                }else{
                    showToast(message);
                    // When a first page fails, any rows still shown are cleared so results for
                    // earlier filters do not stay on screen. The footer is then told which page
                    // failed.
                    if(PN==1&&ada!=null)
                        ada.clearData();
                    lflm.dateFailure(PN);
                }
            }
            @Override
            public void onFailure(HttpBean httpBean) {
                // A network failure shows a toast and tells the footer which page failed, and
                // leaves PN, CPN and the list unchanged.
                hideProgress();
                if(reqPN!=PN){
                    return;
                }
                showToast("请求失败,请重试!");
                lflm.dateFailure(PN);
            }
        });
    }

    void responseList(String content){
        try {
            // The reply must hold a PageData object with a DataArr array. The whole PageData
            // object goes to the footer helper, which sets up the load-more footer from it.
            JSONObject jo =new JSONObject(content).getJSONObject("PageData");
            lflm.setFooterView(jo);
            List<DataArr> list=new ArrayList<DataArr>();
            Type type = new TypeToken<List<DataArr>>(){}.getType();
            list=new Gson().fromJson(jo.getString("DataArr"), type);
            // PN of 1 or less means a fresh query, so the adapter is replaced. Higher pages are
            // appended to the existing adapter.
            if(PN<=1){
                ada=new MyAdapter(list);
                listView.setAdapter(ada);
                if(list.size()==0){
                    showToast("没有数据！");
                }
            }else{
                ada.addDatas(list);
            }
            // CPN is committed only after the rows are applied, so a JSON or parse exception,
            // caught below, leaves the page counter where it was.
            CPN=PN;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the filter page, back returns to the list instead of closing the activity. Only the
        // back key is consumed; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int index=mViewPager.getCurrentItem();
            if(index==0){
                finish();
            }else if(index==1){
                mViewPager.setCurrentItem(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mItem1 = menu.add(Menu.NONE, R.id.menu_1, Menu.NONE,"筛选");
        mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens PurchaseStock, with CLEAR_TOP closing any activities above an existing instance in
        // the task, and finishes this report.
        if (id == R.id.menu_0) {
            Intent intent = new Intent();
            intent.setClass(this, PurchaseStock.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.menu_1) {
            int index=mViewPager.getCurrentItem();
            if(index==0){
                mViewPager.setCurrentItem(1);
            }else if(index==1){
                // Both counters go back to 1 so that responseList builds a new adapter for the
                // confirmed filters.
                CPN=1;PN=1;
                requestList();
                mViewPager.setCurrentItem(0);
            }
        } else if(id==android.R.id.home){
            int index=mViewPager.getCurrentItem();
            if(index==0){
                finish();
            }else if(index==1){
                mViewPager.setCurrentItem(0);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both pickers get choseType 2. The request codes 123 and 129 are matched again in
            // onActivityResult.
            case R.id.Shops_ll:
                Intent intent=new Intent(this,Shop_List.class);
                intent.putExtra("choseType",2);
                startActivityForResult(intent,123);
                break;
            case R.id.Goods_ll:
                Intent intent2=new Intent(this,SelectGoods.class);
                intent2.putExtra("choseType",2);
                startActivityForResult(intent2,129);
                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used. The serialized "List" extra is passed to screening,
        // which does not start a request by itself.
        if (requestCode == 123 && resultCode == RESULT_OK){
            ArrayList<B_ShopBean> list=(ArrayList<B_ShopBean>) data.getSerializableExtra("List");
            screening.setShops(list);
        }
        else if(requestCode==129&&resultCode==RESULT_OK){
            ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");
            screening.setGoods(list);
        }
    }

    /**
     * Field names follow the JSON keys in DataArr, because Gson maps them by name. MININCOMEDATE
     * is treated as epoch milliseconds in getView.
     */
    public class DataArr implements Serializable{
        public static final long serialVersionUID = 1L;
        public String GOODSTYPE;
        public String GOODSNAME;
        public float UNITPRICE;
        public String SHOPNAME;
        public float STOCKQTY;
        public long MININCOMEDATE;
        public int RN;
        public float SALEQTY1;
        public float SALEQTY2;
        public float SALEQTY3;
    }

    //ListView Adapter
    class MyAdapter extends BaseAdapter {
        public List<DataArr> list;
        public MyAdapter(List<DataArr> version){
            this.list=version;
        }
        @Override
        public int getCount() {
            // A null list counts as empty, so a null Gson result shows no rows here.
            return list==null?0:list.size();
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        public void addItem(DataArr item){
            if(item!=null){
                list.add(item);
                notifyDataSetChanged();
            }
        }
        public void addDatas(List<DataArr> items){
            if(items!=null){
                list.addAll(items);
                notifyDataSetChanged();
            }
        }
        public void removeItem(int position){
            if(position!=-1){
                list.remove(position);
                notifyDataSetChanged();
            }
        }
        public void setData(List<DataArr> items){
            if(items!=null){
                list.clear();
                list.addAll(items);
                notifyDataSetChanged();
            }
        }
        public void clearData(){
            if (list != null) list.clear();
            notifyDataSetChanged();
        }
        @SuppressLint("SimpleDateFormat")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position, so the convertView passed in is not
            // reused.
            convertView = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_notsalegoods,null);
            SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd");
            DataArr bean=list.get(position);
            ((TextView)convertView.findViewById(R.id.tv_ShopName)).setText(bean.SHOPNAME);
            ((TextView)convertView.findViewById(R.id.tv_GoodsName)).setText(bean.GOODSNAME);
            ((TextView)convertView.findViewById(R.id.tv_GoodsType)).setText(bean.GOODSTYPE);
            ((TextView)convertView.findViewById(R.id.tv_price)).setText(bean.UNITPRICE+"");
            ((TextView)convertView.findViewById(R.id.tv_stockqty)).setText(bean.STOCKQTY+"");
            ((TextView)convertView.findViewById(R.id.tv_minincomedate)).setText(fmt.format(new Date(bean.MININCOMEDATE)));
            ((TextView)convertView.findViewById(R.id.tv_saleqty1)).setText(bean.SALEQTY1+"");
            ((TextView)convertView.findViewById(R.id.tv_saleqty2)).setText(bean.SALEQTY2+"");
            ((TextView)convertView.findViewById(R.id.tv_saleqty3)).setText(bean.SALEQTY3+"");
            // The row's bean is kept as the view tag, so code holding the row view can get back
            // the data behind it.
            convertView.setTag(bean);
            return convertView;
        }
    }
}
