/*
 * Shows a paged list of per-shop sales rows, each split into VIP and guest figures, for a date
 * range picked on a filter page. A two-page ViewPager holds the list on page 0 and the Screening
 * filter on page 1. The one action-bar item switches between the pages; on the filter page it also
 * resets paging and reloads. requestList reads the dates and asks the server for page PN, then
 * responseList parses PageData.DataArr with Gson. The first page replaces the adapter and later
 * pages append to it. CPN records the last page that loaded, so reaching the bottom asks for CPN +
 * 1.
 */
package andr.activity.report;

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
 * 会员统计--会员对店铺销售的影响
 */
public class VR_HYCard_HyAffect extends BaseReportActivity {

    /**
     * Replaced on every first-page response; later pages are appended into it.
     */
    MyAdapter ada;
    ViewPager mViewPager;
    ListView listView;
    Screening screening;
    /**
     * PN is the page sent in the next request, and CPN moves to PN only after a successful parse.
     * If a load-more fails, CPN keeps its value, so the next bottom scroll asks for the same page
     * again.
     */
    int PN = 1, CPN = 1;
    ListFootLoadMore lflm;

    /**
     * Assigned in onCreateOptionsMenu; the page-change listener retitles it, so it must exist
     * before the pager is swiped.
     */
    MenuItem mItem1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r_base_statistics);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        // The first load runs with PN = 1 and the Screening's starting dates.
        requestList();
    }

    private void initView() {
        List<View> list = new ArrayList<View>();
        View view2 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_listview3, null);
        View view1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
        // Adding order fixes the page indexes (0 is the list, 1 is the filter), which
        // onPageSelected, onKeyDown and onOptionsItemSelected all test.
        list.add(view2);// 列表
        list.add(view1);// 筛选
        listView = (ListView) view2.findViewById(R.id.listView);
        screening = (Screening) view1.findViewById(R.id.screening);
        screening.openItems("111");
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new MPagerAdapter(list));
        mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
            @Override
            public void onPageSelected(int index) {
                // The title names what the item does next: open the filter from the list, or
                // confirm it from the filter page.
                if (index == 0) {
                    mItem1.setTitle("筛选");
                } else if (index == 1) {
                    mItem1.setTitle("确定");
                }
            }
        }));

        lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {// 启动自动上拉加载到底部功能
            @Override
            public void loadMoreDatas() {// 到底部时触发的方法
                // Example: after pages 1 and 2 have loaded, CPN is 2, so this requests page 3.
                PN = CPN + 1;
                requestList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            }
        });
    }

    void requestList() {
        long StartTime = screening.getBeginDate();
        long EndTime = screening.getEndDate();
        // Equal dates are rejected too. In that case no progress is shown, no request is sent and
        // PN is left as it was.
        if (StartTime >= EndTime) {
            showToast("起始日期不能超过截至日期！");
            return;
        }
        showProgress();
        final int reqPN = PN;
        app.mAsyncHttpServer.HYAffect(app.loginBean.CompanyID, app.loginBean.UserID, PN, StartTime, EndTime,
                new AsyncHandler(this) {
                    @Override
                    public void onSuccess(String message, String body, boolean isSuccess) {
                        hideProgress();
                        if (reqPN != PN)
                            return;
                        if (isSuccess) {
                            responseList(body);
                        } else {
                            showToast(message);
                            // A rejected first page empties the list so rows from an earlier range
                            // do not linger; a rejected later page keeps the rows already shown.
                            if (PN == 1 && ada != null)
                                ada.clearData();
                            // The footer is told which page failed, so a first page and a
                            // load-more can be handled differently.
                            lflm.dateFailure(PN);
                        }
                    }

                    @Override
                    public void onFailure(HttpBean e) {
                        // A transport failure hides the progress and shows a toast; PN and CPN
                        // stay as they were. A failed first page empties the list and the footer
                        // is told which page failed, as above.
                        hideProgress();
                        showToast("请求失败,请重试!");
                        if (reqPN != PN)
                            return;
                        if (PN == 1 && ada != null)
                            ada.clearData();
                        lflm.dateFailure(PN);
                    }
                });
    }

    void responseList(String body) {
        try {
            JSONObject JsO = new JSONObject(body);
            JSONObject DataObj = JsO.getJSONObject("PageData");
            // The footer takes its paging state from the PageData object itself.
            lflm.setFooterView(DataObj);
            List<DataArr> arr = new ArrayList<DataArr>();
            Type type = new TypeToken<List<DataArr>>() {
            }.getType();
            List<DataArr> ls = new Gson().fromJson(DataObj.getString("DataArr"), type);
            // PN is 1 on the first load and after confirming the filter, so a new adapter replaces
            // all earlier rows; any higher page is appended.
            if (PN <= 1) {
                ada = new MyAdapter(ls);
                listView.setAdapter(ada);
                if (ls.size() == 0) {
                    showToast("没有数据！");
                }
            } else {
                ada.adddata(ls);
            }
            // Reached only when parsing and display succeeded; an exception skips it, so CPN still
            // marks the last good page.
            CPN = PN;
        } catch (Exception e) {
            // A parse error is reported; a failed first page empties the list.
            e.printStackTrace();
            showToast("请求失败,请重试!");
            if (PN == 1 && ada != null && ada.list != null)
                ada.clearData();
            lflm.dateFailure(PN);
        }
    }

    /**
     * On the filter page, back returns to the list instead of closing. Other keys go to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int iZhi = mViewPager.getCurrentItem();
            if (iZhi == 0) {
                this.finish();
            } else if (iZhi == 1) {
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
        // On the list page the item opens the filter. On the filter page it confirms: both
        // counters go back to 1 so the response replaces the list, then the list page is shown.
        if (id == R.id.menu_1) {
            int iZhi = mViewPager.getCurrentItem();
            if (iZhi == 0) {
                mViewPager.setCurrentItem(1);
            } else if (iZhi == 1) {
                // requestList reads the dates while the filter page is still current, before the
                // switch to the list.
                CPN = 1;
                PN = 1;
                requestList();
                mViewPager.setCurrentItem(0);
            }
        } else if (id == android.R.id.home) {
            // The home button behaves exactly like the back key.
            int iZhi = mViewPager.getCurrentItem();
            if (iZhi == 0) {
                this.finish();
            } else if (iZhi == 1) {
                mViewPager.setCurrentItem(0);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Gson fills these fields by name from each DataArr element, so the names must match the
     * server's keys exactly.
     */
    public class DataArr implements Serializable {
        public static final long serialVersionUID = 1L;
        public int GUESTBILLCOUNT;
        public double GUESTAVGPRICE;
        public double GUESTSALEMONEY;
        public double GUESTSALERATE;
        public int GUESTSALEQTY;
        public int BILLCOUNT;
        public double AVGPRICE;
        public String SHOPCODE;
        public double SALEMONEY;
        public String SHOPNAME;
        public int VIPSALEQTY;
        public double VIPAVGPRICE;
        public int SALEQTY;
        public double VIPSALERATE;
        public int VIPBILLCOUNT;
        public int RN;
        public double VIPSALEMONEY;
    }

    /**
     * Keeps the list it is given, not a copy; adddata, setData and clearData all change that same
     * list in place.
     */
    class MyAdapter extends BaseAdapter {
        public List<DataArr> list;

        public MyAdapter(List<DataArr> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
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

        public void addItem(DataArr item) {
            if (item != null) {
                list.add(item);
                notifyDataSetChanged();
            }
        }

        public void adddata(List<DataArr> item) {
            if (item != null) {
                list.addAll(item);
                notifyDataSetChanged();
            }
        }

        public void removeItem(int position) {
            // Only -1 is filtered out; any other position goes straight to List.remove.
            if (position != -1) {
                list.remove(position);
                notifyDataSetChanged();
            }
        }

        public void setData(List<DataArr> list) {
            // Copies the new rows into the existing list, so the adapter keeps the same list
            // object; a null argument changes nothing.
            if (list != null) {
                this.list.clear();
                this.list.addAll(list);
                notifyDataSetChanged();
            }
        }

        public void clearData() {
            if (list != null) list.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 每行都重新创建视图，不复用 convertView
            View lay = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_hycard_hyaffect, null);
            // Numbers use Java's default string form, so a sale money of 1200 shows as "1200.0"
            // and a count of 7 as "7".
            final DataArr model = list.get(position);
            ((TextView) lay.findViewById(R.id.SHOPNAME)).setText(model.SHOPNAME);
            ((TextView) lay.findViewById(R.id.SHOPCODE)).setText(model.SHOPCODE);
            ((TextView) lay.findViewById(R.id.BILLCOUNT)).setText("" + model.BILLCOUNT);
            ((TextView) lay.findViewById(R.id.SALEQTY)).setText("" + model.SALEQTY);
            ((TextView) lay.findViewById(R.id.SALEMONEY)).setText("" + model.SALEMONEY);
            ((TextView) lay.findViewById(R.id.AVGPRICE)).setText("" + model.AVGPRICE);
            ((TextView) lay.findViewById(R.id.VIPSALEQTY)).setText("" + model.VIPSALEQTY);
            ((TextView) lay.findViewById(R.id.VIPBILLCOUNT)).setText("" + model.VIPBILLCOUNT);
            ((TextView) lay.findViewById(R.id.VIPSALEMONEY)).setText("" + model.VIPSALEMONEY);
            ((TextView) lay.findViewById(R.id.VIPAVGPRICE)).setText("" + model.VIPAVGPRICE);
            ((TextView) lay.findViewById(R.id.GUESTSALEQTY)).setText("" + model.GUESTSALEQTY);
            ((TextView) lay.findViewById(R.id.GUESTBILLCOUNT)).setText("" + model.GUESTBILLCOUNT);
            ((TextView) lay.findViewById(R.id.GUESTSALEMONEY)).setText("" + model.GUESTSALEMONEY);
            ((TextView) lay.findViewById(R.id.GUESTAVGPRICE)).setText("" + model.GUESTAVGPRICE);

            // A zero rate leaves the layout's own text instead of "0.0%"; a rate of 12.5 shows as
            // "12.5%".
            if (model.VIPSALERATE != 0)
                ((TextView) lay.findViewById(R.id.VIPSALERATE)).setText("" + model.VIPSALERATE + "%");

            if (model.GUESTSALERATE != 0)
                ((TextView) lay.findViewById(R.id.GUESTSALERATE)).setText("" + model.GUESTSALERATE + "%");

            // The row view carries its DataArr as the tag.
            lay.setTag(model);
            return lay;
        }

    }

}
