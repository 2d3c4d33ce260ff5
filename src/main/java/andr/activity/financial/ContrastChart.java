/*
 * Shows a paged sales comparison report with one row per shop and product, fetched from the
 * server. A two-page ViewPager holds the result list on page 0 and a Screening filter panel on
 * page 1. One action-bar item opens the filter, and from the filter page it runs the query again.
 * requestList sends the filter's dates and shops with page PN, and responseList parses
 * PageData.DataArr with Gson into DataArr rows that replace or extend MyAdapter. The load-more
 * footer, the menu and the response handler all share PN and CPN to track paging.
 */
package andr.activity.financial;

import andr.activity.baseinfo.Shop_List;
import andr.activity.report.BaseReportActivity;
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

public class ContrastChart extends BaseReportActivity {
    MyAdapter ada;
    ListView listView;
    ViewPager mViewPager;
    /**
     * PN is the page being requested and CPN is the last page that loaded successfully. Load-more
     * asks for CPN + 1, so after page 2 loads (CPN = 2), a failed request for page 3 leaves CPN at
     * 2 and the next scroll asks for page 3 again.
     */
    int PN = 1, CPN = 1;
    MenuItem mItem1;
    ListFootLoadMore lflm;
    /**
     * Filter panel on page 1. requestList reads dates and shops from it, and onActivityResult
     * writes the chosen shop back into it.
     */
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
     * Pages are added list first and filter second, so index 0 means results and index 1 means
     * filter throughout this class.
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
        // Switches the menu label between 筛选 (filter) and 确定 (confirm). mItem1 is only assigned in
        // onCreateOptionsMenu, so the menu must exist before a page change.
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
     * Queries page PN with the current filter. Both AsyncHandler callbacks hide the progress
     * indicator, whatever the outcome.
     */
    void requestList() {
        long BeginDate = screening.getBeginDate();
        long EndDate = screening.getEndDate();
        // Equal dates are rejected too. In that case nothing is sent and PN keeps its value.
        if (BeginDate >= EndDate) {
            showToast("起始日期不能超过截至日期！");
            return;
        }
        String shopid = screening.getShops();
        // A shop filter that is not set is sent as an empty string.
        if (shopid == null) shopid = "";
        showProgress();
        final int reqPN = PN;
        app.mAsyncHttpServer.contrastChart(app.loginBean.CompanyID,
                app.loginBean.UserID,
                PN,
                BeginDate,
                EndDate,
                shopid,
                new AsyncHandler(ContrastChart.this) {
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
                            // If the first page fails, rows from the previous query are cleared,
                            // so they don't stay under the new filter. If a later page fails, the
                            // rows already loaded are kept.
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

    void responseList(String content) {
        try {
            JSONObject jo = new JSONObject(content).getJSONObject("PageData");
            lflm.setFooterView(jo);
            List<DataArr> list = new ArrayList<DataArr>();
            // The anonymous TypeToken subclass keeps the full List<DataArr> type past erasure.
            // With plain List.class, Gson would return untyped maps.
            Type listType = new TypeToken<List<DataArr>>() {
            }
                    .getType();
            Gson gson = new Gson();
            list = gson.fromJson(jo.getString("DataArr"), listType);

            // Page 1 builds a fresh adapter. A later page appends to the existing one, so that
            // adapter must already exist from a page-1 response.
            if (PN <= 1) {
                ada = new MyAdapter(list);
                listView.setAdapter(ada);
                if (list.size() == 0)
                    showToast("没有数据！");
            } else {
                ada.adddata(list);
            }
            // Set only after parsing succeeds. A malformed reply goes to the catch and leaves CPN
            // on the previous page.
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
        // Back closes the screen from the list but returns to the list from the filter, the same
        // rule as the home button.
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
        mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
        mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_1) {
            int index = mViewPager.getCurrentItem();
            if (index == 0) {
                mViewPager.setCurrentItem(1);
            } else if (index == 1) {
                // Both counters are reset before the request, so responseList takes the replace
                // branch and load-more resumes at page 2.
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
        // Opens Shop_List with choseType 1 under request code 123. The chosen shop comes back
        // through onActivityResult.
        switch (v.getId()) {
            case R.id.Shops_ll:
                Intent intent = new Intent(this, Shop_List.class);
                intent.putExtra("choseType", 1);
                startActivityForResult(intent, 123);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned bean only updates the filter. It takes effect on the next confirmed query.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            B_ShopBean bean = (B_ShopBean) data.getSerializableExtra("ShopBean");
            screening.setShops(bean);
        }else if(requestCode == 127 && resultCode == Activity.RESULT_OK){
            V_HYTypeBean bean = (V_HYTypeBean) data.getSerializableExtra("HYTypeBean");
            screening.setLevelID(bean);
        }
    }

    /**
     * Keeps the list it is given and changes it in place, calling notifyDataSetChanged after each
     * change. Only getCount and clearData tolerate a null list.
     */
    class MyAdapter extends BaseAdapter {
        public List<DataArr> list;

        public MyAdapter(List<DataArr> list) {
            this.list = list;
        }

        public int getCount() {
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
            // -1 is treated as "no position" and ignored. Other positions are not range-checked.
            if (position != -1) {
                this.list.remove(position);
                notifyDataSetChanged();
            }
        }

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
         * Reuses convertView when there is one. Numbers become text by concatenation, so a double
         * of 12 shows as "12.0".
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.list_item_f_constrastchart, null);
            DataArr item = this.list.get(position);

            ((TextView) convertView.findViewById(R.id.tv1)).setText(item.SHOPNAME);
            ((TextView) convertView.findViewById(R.id.tv2)).setText("" + item.SALEBYB);
            ((TextView) convertView.findViewById(R.id.tv3)).setText("" + item.GOODSNAME);
            ((TextView) convertView.findViewById(R.id.tv4)).setText("" + item.GOODSTYPE);
            ((TextView) convertView.findViewById(R.id.tv5)).setText("" + item.TOTALSALE);
            ((TextView) convertView.findViewById(R.id.tv6)).setText("" + item.AVGDISCOUNT);
            ((TextView) convertView.findViewById(R.id.tv7)).setText("" + item.AVGPRICE);
            ((TextView) convertView.findViewById(R.id.tv8)).setText("" + item.SALEMONEY);
            ((TextView) convertView.findViewById(R.id.tv9)).setText("" + item.INCOMEQTY);
            ((TextView) convertView.findViewById(R.id.tv10)).setText("" + item.STOCKQTY);
            ((TextView) convertView.findViewById(R.id.tv11)).setText("" + item.SALEQTY);

            convertView.setTag(item);
            return convertView;
        }


    }

    /**
     * One report row. Gson fills fields whose names exactly match the JSON keys, so renaming a
     * field stops it from being filled.
     */
    public class DataArr implements Serializable {
        public static final long serialVersionUID = 1L;
        public String SHOPNAME;
        public double SALEBYB;
        public String GOODSNAME;
        public String GOODSTYPE = "无";
        public int TOTALSALE;
        public double AVGDISCOUNT;
        public double AVGPRICE;
        public double SALEMONEY;
        public int INCOMEQTY;
        public int STOCKQTY;
        public int SALEQTY;
    }
}
