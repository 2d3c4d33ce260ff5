/*
 * Shows a paged daily business report with one row per shop and bill date, covering sales,
 * payments, stock movements and purchases. The list sits on ViewPager page 0 and a Screening
 * filter on page 1, and one action-bar item moves between them and submits the filter. requestList
 * sends the date range, shops and page number PN. responseList decodes PageData.DataArr into
 * DataArr rows, then creates or extends MyAdapter. Shop and member-type pickers are started as
 * activities for result, and their selections are written back into the Screening widget for the
 * next query. PN and CPN are shared by the footer callback, the menu and the parser to track
 * paging.
 */
package andr.activity.financial;

import andr.activity.baseinfo.Shop_List;
import andr.activity.report.BaseReportActivity;
import andr.activity.vip.HYType_List1;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.bean.V_HYTypeBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.Screening;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class DailyChart extends BaseReportActivity {
    MyAdapter ada;
    ListView listView;
    ViewPager mViewPager;
    /**
     * PN is the page to fetch next and CPN the last page actually shown. For example, with CPN =
     * 4, load-more sets PN = 5. CPN becomes 5 only once that reply parses, so a failure means page
     * 5 is requested again.
     */
    int PN = 1, CPN = 1;
    MenuItem mItem1;
    /**
     * Footer helper. Each parsed PageData is passed to it so it can update the footer, and each
     * server-reported failure tells it the page number.
     */
    ListFootLoadMore lflm;
    Screening screening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r_base_statistics);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
        requestList();
    }

    /**
     * The page order fixes the meaning of mViewPager indices: 0 is the list and 1 is the filter.
     * onKeyDown and onOptionsItemSelected rely on this.
     */
    private void initView() {
        List<View> viewList = new ArrayList<View>();
        View listViewLayout = getLayoutInflater()
                .inflate(R.layout.activity_r_base_statistics_listview3, null);
        View screeningLayout = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
        viewList.add(listViewLayout);
        viewList.add(screeningLayout);

        listView = (ListView) listViewLayout.findViewById(R.id.listView);
        screening = (Screening) screeningLayout.findViewById(R.id.screening);
        screening.openItems("0");

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new MPagerAdapter(viewList));
        // Keeps the single menu item's title in step with the visible page. It uses mItem1 from
        // onCreateOptionsMenu.
        mViewPager.setOnPageChangeListener(new MyPageChangeListener(
                new MyPageChangeListener.ViewPagerChange() {
                    public void onPageSelected(int position) {
                        if (position == 0) {
                            mItem1.setTitle("筛选");
                        } else if (position == 1) {
                            mItem1.setTitle("确定");
                        }
                    }
                }));

        lflm = new ListFootLoadMore(this, listView,
                new ListFootLoadMore.LoadMoreCallBack() {
                    @Override
                    public void loadMoreDatas() {
                        // Derived from CPN, not PN + 1, so a failed or repeated load-more asks for
                        // the same page rather than skipping one.
                        PN = CPN + 1;
                        requestList();

                    }
                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

            }
        });
    }

    /**
     * Validates the dates and then fires one asynchronous query. Nothing is shown until a callback
     * runs.
     */
    void requestList() {
        long BeginDate = screening.getBeginDate();
        long EndDate = screening.getEndDate();
        // getEndDate is the end of its day, so a one-day range passes; a start after the end is
        // refused, and no request is made.
        if (BeginDate >= EndDate) {
            showToast("起始日期不能超过截至日期！");
            return;
        }
        // Passed on exactly as Screening returns it.
        String shopList = screening.getShops();
        showProgress();
        final int reqPN = PN;
        app.mAsyncHttpServer.dailyChart(app.loginBean.CompanyID,
                app.loginBean.UserID,
                PN,
                BeginDate,
                EndDate,
                shopList,
                new AsyncHandler(DailyChart.this) {
                    @Override
                    public void onSuccess(String message, String content,
                            boolean isSuccess) {
                        hideProgress();
                        if (reqPN != PN) {
                            return;
                        }
                        if (isSuccess) {
                            responseList(content);
                        } else {
                            showToast(message);
                            // Clearing applies only to page 1. This keeps a failed new query from
                            // leaving the old query's rows on screen, while a failed later page
                            // keeps what was loaded.
                            if (PN == 1 && ada != null) {
                                ada.clearData();
                            }
                            lflm.dateFailure(PN);
                        }
                    }

                    @Override
                    public void onFailure(HttpBean b) {
                        hideProgress();
                        showToast("请求失败,请重试!");
                        if (reqPN == PN) {
                            lflm.dateFailure(PN);
                        }
                    }
                });
    }

    /**
     * Expects a JSON object whose PageData member holds DataArr as a JSON array string. A parse
     * error is printed and shown as a toast; page 1 rows are cleared, CPN is left as it was and
     * the footer is told.
     */
    void responseList(String content) {
        try {
            JSONObject jo = new JSONObject(content).getJSONObject("PageData");
            lflm.setFooterView(jo);
            List<DataArr> list = new ArrayList<DataArr>();
            // The anonymous subclass records List<DataArr> for Gson at runtime, which erasure
            // would otherwise lose.
            Type listType = new TypeToken<List<DataArr>>() {
            }
                    .getType();
            Gson gson = new Gson();
            list = gson.fromJson(jo.getString("DataArr"), listType);

            // A reset or first request replaces the adapter. An empty first page also shows the
            // "no data" toast. Later pages append to the current adapter.
            if (PN <= 1) {
                ada = new MyAdapter(list);
                listView.setAdapter(ada);
                if (list.size() == 0)
                    showToast("没有数据！");
            } else {
                ada.adddata(list);
            }
            // Updated only after a successful parse, so CPN always names a page that is on screen.
            CPN = PN;
        } catch (Exception e) {
            e.printStackTrace();
            showToast("请求失败,请重试!");
            if (PN == 1 && ada != null) {
                ada.clearData();
            }
            lflm.dateFailure(PN);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from the filter page returns to the list, and back from the list page finishes the
        // activity.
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
        // Created with the list-page title. The page listener relabels it when the filter page is
        // shown.
        mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
        mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // From the list this opens the filter. From the filter it resets paging, queries and
        // returns to the list.
        if (id == R.id.menu_1) {
            int index = mViewPager.getCurrentItem();
            if (index == 0) {
                mViewPager.setCurrentItem(1);
            } else if (index == 1) {
                // Resetting to 1 makes responseList build a new adapter instead of appending the
                // filtered results to old rows.
                CPN = 1;
                PN = 1;
                requestList();
                mViewPager.setCurrentItem(0);
            }
        } else if (id == android.R.id.home) {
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
        switch (v.getId()) {
            // Shop picker: request code 123, choseType 1.
            case R.id.Shops_ll:
                Intent intent = new Intent(this, Shop_List.class);
                intent.putExtra("choseType", 1);
                startActivityForResult(intent, 123);
                break;
            // Member-type picker: request code 127, started with isChose true. Its result is
            // routed to screening.setLevelID.
            case R.id.LevelID_ll:
                Intent intent3 = new Intent(this, HYType_List1.class);
                intent3.putExtra("isChose", true);
                startActivityForResult(intent3, 127);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored. A picked bean is stored in the filter and only sent on
        // the next confirmed query.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            B_ShopBean bean = (B_ShopBean) data.getSerializableExtra("ShopBean");
            screening.setShops(bean);
        }else if(requestCode == 127 && resultCode == Activity.RESULT_OK){
            V_HYTypeBean bean = (V_HYTypeBean) data.getSerializableExtra("HYTypeBean");
            screening.setLevelID(bean);
        }
    }

    /**
     * One day's figures for one shop. Gson maps JSON keys to these field names exactly, so the
     * names must stay as the server sends them.
     */
    public class DataArr implements Serializable {
        public static final long serialVersionUID = 1L;
        public String SHOPNAME;
        /**
         * Shown as received, with no date formatting.
         */
        public String BILLDATE;
        /** 营业数据 */
        public int SALEQTY;
        /** 营业金额 */
        public double SALEMONEY;
        /** 毛利额 */
        public double GAINMONEY;
        /** 平均单价 */
        public double AVGBILLPRICE;
        /**
         * Total payment amount, shown in tv11.
         */
        public double PAYMONEY;
        /** 优惠额 */
        public double FAVORMONEY;
        /**
         * Stock fields shown in tv8 to tv10.
         */
        public int STOCKQTY;
        public double AVGDISCOUNT;
        public double STOCKMONEY;
        public double BANKPAYMONEY;
        /** 刷卡 */
        public double CREDITPAYMONEY;
        /** 会员卡 */
        public double VIPPAYMONEY;
        /** 支付宝微信等 */
        public double BILLPAYMONEY;
        /** 入库数 */
        public int SHOPINQTY;
        /** 入库额 */
        public double SHOPINMONEY;
        /** 出库数 */
        public int SHOPOUTQTY;
        /** 出库额 */
        public double SHOPOUTMONEY;
        /** 采购入库数 */
        public int PURINQTY;
        /** 采购入库额 */
        public double PURINMONEY;
        /** 采购退货数 */
        public int PUROUTQTY;
        /** 采购退货额 */
        public double PUROUTMONEY;
        /** 单数 */
        public int BILLCOUNT;
    }

    /**
     * Wraps the list it is constructed with and mutates that same list. Every change ends with
     * notifyDataSetChanged so the ListView redraws.
     */
    class MyAdapter extends BaseAdapter {
        public List<DataArr> list;

        public MyAdapter(List<DataArr> list) {
            this.list = list;
        }

        public int getCount() {
            // A null list counts as zero rows. getItem and the mutators but clearData assume a list is present.
            return this.list == null ? 0 : this.list.size();
        }

        public Object getItem(int position) {
            return this.list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void addItem(DataArr item) {
            if (item != null) {
                this.list.add(item);
                notifyDataSetChanged();
            }
        }

        public void adddata(List<DataArr> list) {
            if (list != null) {
                this.list.addAll(list);
                notifyDataSetChanged();
            }
        }

        public void removeItem(int position) {
            // -1 is skipped as "nothing selected". Any other invalid index is not checked here.
            if (position != -1) {
                this.list.remove(position);
                notifyDataSetChanged();
            }
        }

        /**
         * Refills the existing list, so the adapter keeps the same list reference.
         */
        public void setData(List<DataArr> list) {
            if (list != null) {
                this.list.clear();
                this.list.addAll(list);
                notifyDataSetChanged();
            }
        }

        public void clearData() {
            if (this.list != null) this.list.clear();
            notifyDataSetChanged();
        }

        /**
         * Inflates list_item_r_dailychart only when no recycled row is supplied. Numeric fields
         * become text through concatenation, so an int 3 shows as "3" and a double 3 as "3.0".
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.list_item_r_dailychart, null);
            DataArr item = this.list.get(position);

            ((TextView) convertView.findViewById(R.id.tv1)).setText(item.SHOPNAME);
            ((TextView) convertView.findViewById(R.id.tv_billdate)).setText(item.BILLDATE);
            ((TextView) convertView.findViewById(R.id.tv2)).setText("" + item.SALEQTY);
            ((TextView) convertView.findViewById(R.id.tv3)).setText("" + item.SALEMONEY);
            ((TextView) convertView.findViewById(R.id.tv4)).setText("" + item.GAINMONEY);
            ((TextView) convertView.findViewById(R.id.tv5)).setText("" + item.AVGBILLPRICE);
            ((TextView) convertView.findViewById(R.id.tv6)).setText("" + item.BILLCOUNT);
            ((TextView) convertView.findViewById(R.id.tv7)).setText("" + item.FAVORMONEY);
            ((TextView) convertView.findViewById(R.id.tv8)).setText("" + item.STOCKQTY);
            ((TextView) convertView.findViewById(R.id.tv9)).setText("" + item.AVGDISCOUNT);
            ((TextView) convertView.findViewById(R.id.tv10)).setText("" + item.STOCKMONEY);
            ((TextView) convertView.findViewById(R.id.tv11)).setText("" + item.PAYMONEY);
            ((TextView) convertView.findViewById(R.id.tv12)).setText("" + item.BANKPAYMONEY);
            ((TextView) convertView.findViewById(R.id.tv13)).setText("" + item.CREDITPAYMONEY);
            ((TextView) convertView.findViewById(R.id.tv14)).setText("" + item.VIPPAYMONEY);
            ((TextView) convertView.findViewById(R.id.tv15)).setText("" + item.BILLPAYMONEY);
            ((TextView) convertView.findViewById(R.id.tv16)).setText("" + item.SHOPINQTY);
            ((TextView) convertView.findViewById(R.id.tv17)).setText("" + item.SHOPINMONEY);
            ((TextView) convertView.findViewById(R.id.tv18)).setText("" + item.SHOPOUTQTY);
            ((TextView) convertView.findViewById(R.id.tv19)).setText("" + item.SHOPOUTMONEY);
            ((TextView) convertView.findViewById(R.id.tv20)).setText("" + item.PURINQTY);
            ((TextView) convertView.findViewById(R.id.tv21)).setText("" + item.PURINMONEY);
            ((TextView) convertView.findViewById(R.id.tv22)).setText("" + item.PUROUTQTY);
            ((TextView) convertView.findViewById(R.id.tv23)).setText("" + item.PUROUTMONEY);

            // The row's DataArr is attached to its view as the tag.
            convertView.setTag(item);
            return convertView;
        }


    }

}
