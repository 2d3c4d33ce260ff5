/*
 * Shows a paged list of gift-exchange records from the server on a two-page ViewPager, with the
 * list on page 0 and a Screening filter on page 1. The single menu item flips between the pages:
 * on the list it opens the filter, and on the filter it restarts paging at page 1, requests data
 * and returns to the list. requestList reads the filter and sends page PN. responseList parses the
 * reply, rebuilds the adapter for the first page or appends for later pages, then records CPN. The
 * shop and member pickers return through onActivityResult into the Screening view, and the next
 * request picks up those choices.
 */
package andr.activity.report;

import andr.activity.baseinfo.Shop_List;
import andr.activity.vip.HYCard_List;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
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
 * 报表管理-兑换详情
 */

public class VR_ExchangeGifts extends BaseReportActivity {

    ListView listView;
    ViewPager mViewPager;
    ListFootLoadMore lflm;

    MyAdapter ada;
    /**
     * PN is the page being requested and CPN the last page that loaded. Load-more asks for CPN +
     * 1, so a page that fails is asked for again, not skipped. For example, with CPN = 2 and page
     * 3 failing, CPN stays 2 and the next scroll asks for 3 again.
     */
    int PN = 1,CPN = 1;

    // listView item的内部实体
    public class DataArr implements Serializable {
        public static final long serialVersionUID = 1L;

        /**
         * Gson fills these fields by name from each element of the DataArr JSON array, so they
         * must match the server keys exactly; a missing key leaves null for strings and 0 for
         * numbers.
         */
        public String BILLID;
        public String BILLNO;
        public String SHOPNAME;
        public String GOODSNAME;
        public String VIPID;
        public String BILLDATE;
        public String WRITETIME;
        public double PRICE;
        public int QTY;
        public double PAYINTEGRAL;
        public String REMARK;
        public int RN;
        public String VIPNAME;
        public String VIPCODE;

        public String LEVELNAME;
        public String SEXNAME;
        public String UNITNAME;
    }

    /**
     * Holds the filter state (shops, member, date range) that requestList reads on every call.
     */
    Screening screening;// 筛选view

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_r_base_statistics);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Must run before requestList, which reads screening and lflm.
        initView();

        requestList();
    }


    private void initView() {


        List<View> viewList = new ArrayList<View>();
        View v0 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
        View v1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);

        viewList.add(v0); viewList.add(v1);


        listView = (ListView) v0.findViewById(R.id.listView);
        screening = (Screening) v1.findViewById(R.id.screening);


        screening.openItems("0,5");


        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // The list view is page 0 and the filter view is page 1, and the page-change, back-key and
        // menu handlers all test these indices.
        mViewPager.setAdapter(new MPagerAdapter(viewList));
        mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {

            @Override
            public void onPageSelected(int index) {
                if(index == 0) {
                    // mItem1 comes from onCreateOptionsMenu; its title names what the next menu
                    // press will do on this page.
                    mItem1.setTitle("筛选");
                }else if(index == 1) {
                    mItem1.setTitle("确定");
                }
            }

        }));




        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });


        lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack(){

            @Override
            public void loadMoreDatas() {
                // Builds on CPN rather than PN, so a failed page is asked for again.
                PN = CPN + 1;
                requestList();
            }});


    }



    /**
     * 请求列表
     */
    void requestList() {

        String Shops = screening.getShops();
        String code = screening.getVipCode();
        long BeginDate = screening.getBeginDate();
        long EndDate = screening.getEndDate();


        // Because the check uses >=, equal dates are also refused, and no request is sent.
        if(BeginDate >= EndDate) {
            showToast("起始日期不能超过截至日期！");
            return;
        }


        String levelname = "";
        String name = "";
        String mobileno = "";
        String goodslist = "";



        showProgress();
        final int reqPN = PN;
        app.mAsyncHttpServer.ExchangeGiftList(
                app.loginBean.CompanyID, app.loginBean.UserID, BeginDate, EndDate, Shops, levelname, code, name, mobileno, goodslist,
                PN, new AsyncHandler(this){

                    @Override
                    public void onSuccess(String message, String content,
                                          boolean isSuccess) {
                        hideProgress();
                        if(reqPN != PN) return;
                        if(isSuccess) {
                            responseList(content);
                        }else {
                            showToast(message);
                            // If page 1 fails, the rows from the previous filter are cleared so
                            // stale results are not shown under the new filter.
                            if(PN == 1 && ada != null) {
                                ada.clearData();
                            }
                            // Tells the footer which page failed, so it can reset its load-more
                            // state.
                            lflm.dateFailure(PN);
                        }
                    }

                    @Override
                    public void onFailure(HttpBean b) {
                        hideProgress();
                        showToast("请求失败,请重试!");
                        if(reqPN == PN) lflm.dateFailure(PN);
                    }});
    }

    /**
     * 处理列表回调
     * @param content
     */
    @SuppressWarnings("unchecked")
    void responseList(String content) {
        try {
            // The reply must hold a PageData object with a DataArr array; the footer receives the
            // whole PageData to decide whether more pages remain.
            JSONObject jo = new JSONObject(content).getJSONObject("PageData");

            lflm.setFooterView(jo);

            List<DataArr> list = new ArrayList<DataArr>();
            Type type = new TypeToken<List<DataArr>>(){}.getType();
            // The TypeToken keeps the generic element type, so Gson builds DataArr objects and not
            // maps; the empty list made above is simply replaced.
            list = new Gson().fromJson(jo.getString("DataArr"), type);
            // For page 1 a new adapter replaces all rows; any later page is added to the end of
            // the rows already loaded.
            if(PN <= 1) {
                ada = new MyAdapter(list);
                listView.setAdapter(ada);
                if(list.size() == 0)
                    showToast("没有数据！");
            }else {
                ada.addDatas(list);
            }


            // Reached only after a successful parse; if parsing throws, CPN keeps its old value
            // and load-more asks for the same page again.
            CPN = PN;

        }catch(Exception e) {
            e.printStackTrace();
            showToast("请求失败,请重试!");
            lflm.dateFailure(PN);
        }
    }




    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the filter page, back returns to the list instead of closing; only the back key is
        // consumed here, and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int index = mViewPager.getCurrentItem();
            if(index == 0)
                finish();
            else if(index == 1)
                mViewPager.setCurrentItem(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    MenuItem mItem1;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mItem1 = menu.add(0, R.id.menu_1, 0,"筛选");
        mItem1.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.menu_1) {
            int index = mViewPager.getCurrentItem();
            if(index == 0)
                mViewPager.setCurrentItem(1);
            else if(index == 1){
                // Resetting both counters makes responseList take the page-1 branch and replace
                // the old rows with the filtered ones.
                CPN = 1;
                PN = 1;
                requestList();

                mViewPager.setCurrentItem(0);
            }
        }else if(id == android.R.id.home) {
            int index = mViewPager.getCurrentItem();
            if(index == 0)
                finish();
            else if(index == 1)
                mViewPager.setCurrentItem(0);
        }

        // Both branches still pass the item on to the superclass.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The request codes 123 and 12349 must match the ones checked in onActivityResult.
            case R.id.Shops_ll:{
                Intent intent = new Intent(this, Shop_List.class);
                intent.putExtra("choseType", 2);
                startActivityForResult(intent, 123);
            }break;
            case R.id.VipCode_ll:{
                Intent intent = new Intent(this, HYCard_List.class);
                intent.putExtra("choseType", 1);
                startActivityForResult(intent, 12349);
            }break;

        }
    }
    @SuppressWarnings({ "unchecked"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen shops are only stored in the Screening view; they take effect on the next
        // requestList.
        if(requestCode == 123 && resultCode == RESULT_OK) {

            ArrayList<B_ShopBean> list = new ArrayList<B_ShopBean>();
            list = (ArrayList<B_ShopBean>) data.getSerializableExtra("List");

            screening.setShops(list);
        }else if(requestCode == 12349 && resultCode == RESULT_OK) {
            // The chosen member bean is handed to Screening in the same way and read when the next
            // request is built.
            V_HYInfoBean bean = (V_HYInfoBean) data.getSerializableExtra("HYInfoBean");

            screening.setVipCode(bean);
        }
    }


    /**
     * Wraps the list it is given directly, so addDatas and clearData change that same list and
     * refresh the ListView.
     */
    class MyAdapter extends BaseAdapter {

        public List<DataArr> list;
        public MyAdapter(List<DataArr> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list, which Gson returns for a JSON null, counts as empty.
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

        public void addItem(DataArr data) {
            if(data != null) {
                list.add(data);
                notifyDataSetChanged();
            }
        }

        public void addDatas(List<DataArr> ls) {
            if(ls != null) {
                list.addAll(ls);
                notifyDataSetChanged();
            }
        }

        public void removeItem(int position) {
            // A position of -1 is ignored, so a failed index lookup removes nothing.
            if(position != -1) {
                list.remove(position);
                notifyDataSetChanged();
            }
        }

        public void setData(List<DataArr> ls) {
            if(ls != null) {
                list.clear();
                list.addAll(ls);
                notifyDataSetChanged();
            }
        }


        public void clearData() {
            if (list != null) list.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is ignored, so no text carries
            // over from another position.
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_exchange_gifts, null);
            DataArr data = list.get(position);
            {
                ((TextView)layout.findViewById(R.id.tv1)).setText(data.BILLID);
                ((TextView)layout.findViewById(R.id.tv2)).setText(data.BILLDATE);
                ((TextView)layout.findViewById(R.id.tv3)).setText(data.VIPNAME + "(" + data.VIPCODE + ")");
                ((TextView)layout.findViewById(R.id.tv4)).setText(data.SHOPNAME);
                ((TextView)layout.findViewById(R.id.tv5)).setText(data.GOODSNAME);
                ((TextView)layout.findViewById(R.id.tv6)).setText(""+data.PRICE);
                ((TextView)layout.findViewById(R.id.tv7)).setText(""+data.QTY);
                ((TextView)layout.findViewById(R.id.tv8)).setText(""+data.PAYINTEGRAL);

                // The tag keeps the row's record so a click handler can reach it from the view.
                layout.setTag(data);
            }

            return layout;
        }


    }
}
