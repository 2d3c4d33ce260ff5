/*
 * Shows a paged list of stock quantities by shop and goods, with a second ViewPager page that
 * holds the filter controls. requestList sends the current Screening selections, the page number
 * PN and the incoming Goodid to getShopStock. responseList either replaces or extends MyAdapter
 * and records the loaded page in CPN. The load-more footer, the filter confirm action and both
 * request paths share PN and CPN. The search box and the barcode scanner both open SelectGoods,
 * whose choice becomes the goods filter. Tapping a row opens WR_StockFlow for that shop and goods.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class WR_StockFlowSearch extends BaseReportActivity{

    ListView listView;
    ViewPager mViewPager;
    MyAdapter ada;
    /**
     * PN is the page to request and CPN is the last page that loaded. For example, with CPN at 2,
     * scrolling sets PN to 3. If page 3 fails, CPN stays 2, so the next scroll asks for page 3
     * again.
     */
    int PN=1,CPN=1;
    /** Counts requests sent, so a reply that a newer request has replaced is ignored. */
    int requestSeq=0;

    ListFootLoadMore lflm;
    Screening screening;
    /**
     * Created in onCreateOptionsMenu; the page listener only changes its title, so it must exist
     * before the first page change.
     */
    MenuItem mItem1;
    /**
     * Taken from the launching intent's "Goodid" extra and passed unchanged with every
     * getShopStock request, in addition to the Screening goods list.
     */
    String Goodid = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r_base_statistics);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initView must run before requestList, because requestList reads the Screening widget
        // that initView looks up.
        initView();
        Goodid = getIntent().getStringExtra("Goodid");
        requestList();
    }

    private void initView() {
        List<View> viewList=new ArrayList<View>();
        View vListPage=this.getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
        View vScreeningPage=this.getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);

        viewList.add(vListPage);
        viewList.add(vScreeningPage);
        // This screen shows the search bar and the scan icon on the list page, and the scan click
        // goes to this activity's onClick.
        vListPage.findViewById(R.id.ll_SearchBar).setVisibility(View.VISIBLE);
        ((EditText)vListPage.findViewById(R.id.edt_Search)).setHint("商品名称.编号.条码");
        vListPage.findViewById(R.id.iv_scanqcodes).setVisibility(View.VISIBLE);
        vListPage.findViewById(R.id.iv_scanqcodes).setOnClickListener(this);
        listView=(ListView)vListPage.findViewById(R.id.listView);
        screening=(Screening)vScreeningPage.findViewById(R.id.screening);
        // The request carries shop and goods filters but no dates, so the date part of Screening
        // is hidden.
        screening.hideDateView();
        screening.openItems("0,3");

        mViewPager=(ViewPager)findViewById(R.id.viewPager);
        mViewPager.setAdapter(new MPagerAdapter(viewList));
        // Keeps the single menu item in step with the page, so one button either opens the filters
        // or applies them.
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
                // Always builds on the last page that loaded, not on PN, so a failed request does
                // not skip a page.
                PN=CPN+1;
                requestList();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // getView stores each row's DataArr as the view tag, so the click reads the bean
                // straight from the tapped view.
                DataArr dArr = (DataArr) arg1.getTag();
                Intent intent = new Intent(getApplicationContext(),WR_StockFlow.class);
                intent.putExtra("ShopID",dArr.SHOPID);
                intent.putExtra("GoodsID",dArr.GOODSID);
                startActivity(intent);


            }
        });

    }


    /**
     * Reads the Screening selections anew on every call, so filters changed on page 1 only take
     * effect at the next request, whether that is a confirm or a load-more.
     */
    void requestList(){
        String shoplist=screening.getShops();
        String goodlist=screening.getGoods();
        int ActionType=1;
        final int seq=++requestSeq;
        showProgress();	app.mAsyncHttpServer.getShopStock(app.loginBean.CompanyID,app.loginBean.UserID,PN,shoplist,goodlist,Goodid,ActionType,new AsyncHandler(this){

            @Override
            public void onSuccess(String message, String content,
                                  boolean isSuccess) {
                hideProgress();
                if (seq!=requestSeq) {
                    return;
                }
                if (isSuccess) {

                    responseList(content);
                } else {
                    showToast(message);
                    // When a first-page request is refused, the old rows from the previous filter
                    // are cleared. Later pages keep what is already shown, and the footer is told
                    // which page failed.
                    if (PN==1&&ada!=null) {
                        ada.clearData();
                    }
                    lflm.dateFailure(PN);
                }
            }

            @Override
            public void onFailure(HttpBean error) {
                // A transport failure leaves PN and CPN unchanged, so the user can retry by
                // scrolling or by confirming the filters again.
                hideProgress();
                showToast("请求失败,请重试!");
                if (seq==requestSeq) {
                    lflm.dateFailure(PN);
                }

            }


        });
    }

    void responseList(String content){
        try {
            // The reply must hold a PageData object. The footer reads its paging fields, and its
            // DataArr string is a JSON array that Gson maps onto DataArr by field name.
            JSONObject jo=new JSONObject(content).getJSONObject("PageData");
            lflm.setFooterView(jo);

            List<DataArr> list=new ArrayList<DataArr>();
            Type type=new TypeToken<List<DataArr>>(){}.getType();
            list=new Gson().fromJson(jo.getString("DataArr"), type);

            // Page 1 (after a confirm or at startup) gets a new adapter so old rows vanish; later
            // pages are appended to the existing list.
            if (PN<=1) {
                ada=new MyAdapter(list);
                listView.setAdapter(ada);
                if (list.size()==0) {
                    showToast("没有数据！");
                }
            }else {
                ada.addDatas(list);
            }
            // CPN advances only here, after a successful parse. A parse exception below is only
            // printed and leaves CPN as it was.
            CPN=PN;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the filter page, Back returns to the list instead of closing the screen. Back is
        // reported as handled; other keys get the default handling.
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
        // Opens PurchaseStock with FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing
        // PurchaseStock are cleared, and then closes this screen.
        if (id==R.id.menu_0) {
            Intent intent=new Intent();
            intent.setClass(this, PurchaseStock.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else if (id == R.id.menu_1) {
            // First press shows the filters. A second press resets paging to page 1 so
            // responseList replaces the adapter, reloads, and returns to the list.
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
     * One stock row from PageData.DataArr. The field names must match the JSON keys exactly,
     * because Gson fills them by name. SHOPID and GOODSID are forwarded to WR_StockFlow.
     */
    public class DataArr implements Serializable{
        public static final long serialVersionUID = 1L;

        public int RN;					//记录行数
        public double COSTPRICE;		//成本单价
        public double MONEY;			//金额
        public double QTY;     		//数量
        public String GOODSID; 		//商品ID
        public String GOODSNAME;		//商品名称
        public String GOODSCODE;		//商品编码
        public String SHOPID;   		//商店/仓库ID
        public String SHOPNAME; 		//商店/仓库名称
        public String SHOPCODE;
        public String TYPENAME;		//商品类别名称
        public String UNITNAME; 		//单位名称
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The request codes 123 and 129 select the matching branch in onActivityResult.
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

            case R.id.iv_scanqcodes:
            {
                // 打开扫描界面扫描条形码或二维码
                Intent openCameraIntent = new Intent(this,MipcaActivityCapture.class);
                startActivityForResult(openCameraIntent, 12360);
            }
            break;
            case R.id.btn_Search:
            {

                // The typed text is sent as a filter to SelectGoods in choseType 4. The goods
                // picked there return under request code 129, like a manual goods choice.
                String filter = getTextFromEditText(R.id.edt_Search);
                Intent intent = new Intent(this,SelectGoods.class);
                intent.putExtra("choseType",4);
                intent.putExtra("filter",filter);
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
        // A resultCode of -1 is Activity.RESULT_OK. The selections are only stored in Screening
        // and are not requested until the user confirms the filters.
        if(requestCode==123&&resultCode==RESULT_OK){ //店铺选择后的返回
            ArrayList<B_ShopBean> list = new ArrayList<B_ShopBean>();
            list=(ArrayList<B_ShopBean>) data.getSerializableExtra("List");

            screening.setShops(list);
        } else if(requestCode==129&&resultCode==RESULT_OK){ //选择商品
            ArrayList<B_GoodDocumentBean> list = new ArrayList<B_GoodDocumentBean>();
            list=(ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");

            screening.setGoods(list);
        }else if (requestCode==12360&&resultCode==RESULT_OK) {
            // The scanned code is written into the search box and then takes the same path as the
            // search button.
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");//扫描结果

            ((EditText)findViewById(R.id.edt_Search)).setText(result);
            String filter = getTextFromEditText(R.id.edt_Search);
            Intent intent = new Intent(this,SelectGoods.class);
            intent.putExtra("choseType",4);
            intent.putExtra("filter",filter);
            startActivityForResult(intent, 129);
        }
    }




    /**
     * Holds the list that Gson returned, so addDatas and clearData change that same list object.
     */
    class MyAdapter extends BaseAdapter{

        public List<DataArr> list;
        public MyAdapter(List<DataArr> list) {

            this.list=list;
        }

        @Override
        public int getCount() {
            // A null list shows as empty.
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
            LinearLayout ll=(LinearLayout)WR_StockFlowSearch.this.getLayoutInflater().inflate(R.layout.list_item_r_shop_stock,null);
            DataArr bean=list.get(position);
            TextView tv1 = (TextView)ll.findViewById(R.id.tv1);
            // The row shows the shop name with its code in brackets and the double QTY as text, so
            // 5 units appear as "5.0".
            tv1.setText(bean.SHOPNAME+"("+bean.SHOPCODE+")");
            TextView tv3 = (TextView)ll.findViewById(R.id.tv3);
            tv3.setText(bean.GOODSNAME);
            TextView tv4 = (TextView)ll.findViewById(R.id.tv4);
            tv4.setText(bean.QTY+"");
            // Read back by the item click listener to find the shop and goods.
            ll.setTag(bean);
            return ll;
        }


    }
}
