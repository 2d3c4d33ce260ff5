/*
 * Shows a paged sales report on two ViewPager pages: a list page and a filter page, with the menu
 * item switching between them and applying the filters. requestList reads every filter from
 * Screening, sends PosSalesList with the current mode Type and page PN, and responseList fills the
 * totals header and then either replaces the adapter or extends it. CPN records the last page that
 * parsed, so load-more asks for CPN + 1. Tapping a row opens WR_PosSales_Detail for that row's
 * date range with the same filters. Filter choices come back from picker activities through
 * onActivityResult.
 */
package andr.activity.report;

import andr.activity.BaseInterface;
import andr.activity.baseinfo.SelectGoods;
import andr.activity.baseinfo.Shop_List;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.vip.HYCard_List;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_ShopBean;
import andr.bean.B_StaffBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.utils.ToolUtil;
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
import android.widget.RadioGroup;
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

//销售单列表
public class WR_PosSales extends BaseReportActivity {

    /**
     * Page 0 is the list and page 1 is the filter screen; the back key, the home button and the
     * menu item all branch on this index.
     */
    ViewPager mViewPager;
    ListView listView;
    ListFootLoadMore lflm;

    /**
     * Built again each time page 1 is parsed, so it stays null until the first successful
     * response; later pages append to it.
     */
    MyAdapter ada;

    /**
     * Page asked for by the next requestList call; it is set to 1 to restart and to CPN + 1 for
     * load-more.
     */
    int PN = 1;
    /**
     * Last page whose response parsed. Only responseList advances it, so a failed request leaves
     * it unchanged and the next load-more asks for the same page again. For example, with pages 1
     * and 2 shown, CPN is 2 and load-more requests page 3.
     */
    int CPN = 1;

    Screening screening;

    TextView tv_topleft1, tv_topright1;

    /**
     * Created in onCreateOptionsMenu; the page-change listener calls setTitle on it, so the menu
     * must already exist when the page changes.
     */
    MenuItem mItem1;

    /**
     * Report mode sent as the first PosSalesList argument: 0 after rd1 is checked, 1 after rd3.
     */
    int Type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r_base_statistics);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        requestList();
    }

    private void initView() {
        List<View> viewList = new ArrayList<View>();


        View listV = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview1, null);
        View screenA = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);

        viewList.add(listV);
        viewList.add(screenA);


        ((TextView) listV.findViewById(R.id.tv_topleft0)).setText("次数:");
        tv_topleft1 = (TextView) listV.findViewById(R.id.tv_topleft1);

        ((TextView) listV.findViewById(R.id.tv_topright0)).setText("金额:");
        tv_topright1 = (TextView) listV.findViewById(R.id.tv_topright1);

        listView = (ListView) listV.findViewById(R.id.listView);
        screening = (Screening) screenA.findViewById(R.id.screening);
        screening.openItems("0,3,5,6");

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new MPagerAdapter(viewList));
        // Keeps the menu title in step with the page, so the same item either opens the filters or
        // applies them.
        mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
            @Override
            public void onPageSelected(int index) {
                if (index == 0) {
                    mItem1.setTitle("筛选");
                } else if (index == 1) {
                    mItem1.setTitle("确定");
                }
            }
        }));

        // Footer-driven paging asks for the page after the last one loaded rather than PN + 1, so
        // a page that failed is retried instead of skipped.
        lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
            @Override
            public void loadMoreDatas() {
                PN = CPN + 1;
                requestList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // The tag is the row's DataArr, set in getView.
                final DataArr dArr = (DataArr) v.getTag();
                showDetailDialog(new BaseInterface.AlertDialogCallBack() {
                    @Override
                    public void gotoDetailActivity() {
                        // spaceDate turns the row's date text (a day or a month) into a begin/end
                        // pair, kept inside the filter's dates; null means it could not, and no
                        // detail screen opens.
                        long[] date = ToolUtil.spaceDate(dArr.BILLDATE);
                        if (date == null) {
                            showToast("数据有误！");
                        } else {
                            Intent intent = new Intent(getApplicationContext(), WR_PosSales_Detail.class);
                            intent.putExtra("BeginDate", Math.max(date[0], screening.getBeginDate()));
                            intent.putExtra("EndDate", Math.min(date[1], screening.getEndDate()));
                            // The current filters go along, so the detail screen covers the same
                            // shops, goods, member and salesperson as this list.
                            intent.putExtra("ShopID", screening.getShops());
                            intent.putExtra("GoodID", screening.getGoods());
                            intent.putExtra("VipID", screening.getVipID());
                            intent.putExtra("SaleEmpID", screening.getSaleEmpID());
                            startActivity(intent);
                        }
                    }
                });
            }
        });

        RadioGroup rgp = (RadioGroup) listV.findViewById(R.id.rgp_type);
        // Changing the mode restarts from page 1, so responseList replaces the adapter instead of
        // appending.
        rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rd1) {
                    Type = 0;
                } else if (checkedId == R.id.rd3) {
                    Type = 1;
                }
                CPN = 1;
                PN = 1;
                requestList();
            }
        });
    }

    /**
     * One row of the paged result, filled by Gson from the DataArr array; the list shows only the
     * date, total, VIP count and guest count.
     */
    public class DataArr implements Serializable {
        public static final long serialVersionUID = 1L;
        public String BILLDATE = "";
        public int RN;
        public double TOTALMONEY;
        public double PAYMONEY;
        public double BANKPAYMONEY;
        public double CREDITPAYMONEY;
        public double VIPPAYMONEY;
        public double BILLPAYMONEY;
        public int GUESTCOUNT;

        public int VIPCOUNT;
    }

    /**
     * Backs the ListView; every mutator calls notifyDataSetChanged so the list redraws.
     */
    class MyAdapter extends BaseAdapter {
        public List<DataArr> list;

        public MyAdapter(List<DataArr> list) {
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


        public void addItem(DataArr mBean) {
            if (mBean != null) {
                list.add(mBean);
                this.notifyDataSetChanged();
            }
        }

        public void addDatas(List<DataArr> ls) {
            if (ls != null) {
                list.addAll(ls);
                this.notifyDataSetChanged();
            }
        }

        public void removeItem(int position) {
            // -1 means no selection and is ignored.
            if (position != -1) {
                list.remove(position);
                this.notifyDataSetChanged();
            }
        }

        /**
         * A null list leaves the current rows in place; only a non-null list replaces them.
         */
        public void setData(List<DataArr> ls) {
            if (ls != null) {
                list.clear();
                list.addAll(ls);
                this.notifyDataSetChanged();
            }
        }

        public void clearData() {
            if (list != null) list.clear();
            this.notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.list_item_r_possales, null);
            DataArr data = list.get(position);

            ((TextView) view.findViewById(R.id.tv1)).setText(data.BILLDATE);
            ((TextView) view.findViewById(R.id.tv2)).setText(data.TOTALMONEY + "");
            ((TextView) view.findViewById(R.id.tv3)).setText(data.VIPCOUNT + "");
            ((TextView) view.findViewById(R.id.tv4)).setText(data.GUESTCOUNT + "");

            // The row carries its DataArr as its tag, and the item-click handler reads it back
            // from there.
            view.setTag(data);
            return view;
        }

    }

    //=====================================================================================
    //=====================================网络请求=========================================
    //=====================================================================================

    void requestList() {
        // The filters are read fresh on every call, so load-more pages use whatever the filter
        // screen holds at that moment.
        String ShopID = screening.getShops();
        String GoodID = screening.getGoods();
        String VipID = screening.getVipID();
        String SaleEmpID = screening.getSaleEmpID();
        long BeginDate = screening.getBeginDate();
        long EndDate = screening.getEndDate();

        // An invalid range returns before any progress indicator or request. PN may already hold a
        // load-more value, but CPN is untouched, so the next attempt computes its page correctly.
        if (BeginDate >= EndDate) {
            showToast("起始日期不能超过截至日期！！");
            return;
        }

        final int reqPN = PN;
        showProgress();
        app.mAsyncHttpServer.PosSalesList(Type, app.loginBean.CompanyID, app.loginBean.UserID, BeginDate, EndDate, ShopID,
                SaleEmpID, PN, VipID, GoodID, new AsyncHandler(this) {
                    @Override
                    public void onSuccess(String message, String content, boolean isSuccess) {
                        hideProgress();
                        if (reqPN != PN) {
                            return;
                        }
                        if (isSuccess) {
                            responseList(content);
                        } else {
                            showToast(message);
                            // When the server reports an error on the first page, the old rows are
                            // dropped so they do not remain under the new filters; the footer is
                            // told which page failed.
                            if (PN == 1 && ada != null)
                                ada.clearData();
                            lflm.dateFailure(PN);
                        }
                    }

                    @Override
                    public void onFailure(HttpBean mBean) {
                        hideProgress();
                        if (reqPN != PN) {
                            return;
                        }
                        showToast("请求失败,请重试!");
                        lflm.dateFailure(PN);
                    }
                });
    }

    void responseList(String content) {
        try {
            JSONObject jo = new JSONObject(content);
            // The header totals come from the top level of the response and are rewritten on every
            // page.
            tv_topleft1.setText(jo.optString("billcount"));
            tv_topright1.setText(ToolUtil.moneyToStr(jo.optDouble("totalmoney")));

            jo = jo.getJSONObject("PageData");
            // The PageData object configures the load-more footer before the rows are parsed.
            lflm.setFooterView(jo);
            List<DataArr> ls = new ArrayList<DataArr>();
            Type type = new TypeToken<List<DataArr>>() {
            }.getType();
            ls = new Gson().fromJson(jo.getString("DataArr"), type);

            // Page 1 or lower replaces the adapter, and later pages append. For example, after a
            // mode change PN=1 builds a new adapter; a load-more with CPN=1 then sends PN=2 and
            // appends.
            if (PN <= 1) {
                ada = new MyAdapter(ls);
                listView.setAdapter(ada);
                if (ls.size() == 0) {
                    showToast("没有数据！");
                }
            } else {
                ada.addDatas(ls);
            }
            // Reached only when parsing succeeded, so CPN never moves past a page whose response
            // threw.
            CPN = PN;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //=====================================================================================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back on the filter page returns to the list instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int index = mViewPager.getCurrentItem();
            if (index == 0) {
                finish();
            } else if (index == 1) {
                mViewPager.setCurrentItem(0);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mItem1 = menu.add(Menu.NONE, R.id.menu_1, Menu.NONE, "筛选");
        mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_1) {
            int index = mViewPager.getCurrentItem();
            // On the list page the item opens the filters. On the filter page it applies them:
            // paging resets, the list reloads from page 1, and the pager switches back.
            if (index == 0) {
                mViewPager.setCurrentItem(1);
            } else if (index == 1) {
                CPN = 1;
                PN = 1;
                requestList();
                mViewPager.setCurrentItem(0);
            }
        } else if (id == android.R.id.home) {
            // The home button behaves like the back key.
            int index = mViewPager.getCurrentItem();
            if (index == 0) {
                finish();
            } else if (index == 1) {
                mViewPager.setCurrentItem(0);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each filter row opens a picker for a result; the request code chosen here is the one
        // onActivityResult matches to decide which filter to set.
        switch (v.getId()) {
            case R.id.Shops_ll: {
                Intent intent = new Intent(this, Shop_List.class);
                intent.putExtra("choseType", 1);
                startActivityForResult(intent, 123);
            }
            break;
            case R.id.Goods_ll: {
                Intent intent = new Intent(this, SelectGoods.class);
                intent.putExtra("choseType", 1);
                startActivityForResult(intent, 129);
            }
            break;
            case R.id.VipCode_ll: {
                Intent intent = new Intent(this, HYCard_List.class);
                intent.putExtra("choseType", 1);
                startActivityForResult(intent, 12349);
            }
            break;
            case R.id.SaleEmpID_ll: {
                Intent intent = new Intent(this, StaffFile_List.class);
                intent.putExtra("isChose", true);
                startActivityForResult(intent, 124);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK updates a filter, so a cancelled picker keeps the previous choice. The
        // new value takes effect only when the user applies the filters.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            B_ShopBean shopBean = (B_ShopBean) data.getSerializableExtra("ShopBean");
            screening.setShops(shopBean);
        } else if (requestCode == 129 && resultCode == RESULT_OK) {
            B_GoodDocumentBean gdBean = (B_GoodDocumentBean) data.getSerializableExtra("GoodDocumentBean");
            screening.setGoods(gdBean);
        } else if (requestCode == 12349 && resultCode == RESULT_OK) {
            V_HYInfoBean hyBean = (V_HYInfoBean) data.getSerializableExtra("HYInfoBean");
            screening.setVipID(hyBean);
        } else if (requestCode == 124 && resultCode == RESULT_OK) {
            B_StaffBean staffBean = (B_StaffBean) data.getSerializableExtra("StaffBean");
            screening.setSaleEmpID(staffBean);
        }
    }
}
