/*
 * Shows a picker of product types as a two-level indented tree and returns the tapped node to the
 * caller. onCreate wires the list and starts requestSPTypeList. That request passes the success
 * content to responseSPTypeList. The response is parsed into B_SPTypeBean items, which parseMNodes
 * flattens into display order. A synthetic root row is put in front, and MyAdapter indents each
 * row by its level. A tap puts the chosen MNodeBean into the result intent under "node" and closes
 * the screen.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.B_SPTypeBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品类型选择
 */
public class SPTypeSelector extends BaseActivity {
    /**
     * Rows come from the adapter installed by responseSPTypeList; until the request succeeds the
     * list has no adapter.
     */
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_sptype_selector);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from the adapter, not from a field, so the position always matches
                // the displayed order, including the root row at index 0.
                MyAdapter ada = (MyAdapter) listView.getAdapter();
                MNodeBean node = (MNodeBean) ada.getItem(position);

                Intent data = new Intent();
                // MNodeBean must be Serializable or Parcelable for this putExtra overload to
                // exist.
                data.putExtra("node", node);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        requestSPTypeList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    void requestSPTypeList() {
        showProgress();
        // The callback runs hideProgress on every outcome. A server-side failure shows the
        // server's message, while a transport failure shows a generic retry toast.
        app.mAsyncHttpServer.getSPTypeList(app.loginBean.CompanyID, "-1", new AsyncHandler(this) {
            @Override
            public void onSuccess(String message, String content, boolean isSuccess) {
                hideProgress();
                if (isSuccess) {
                    responseSPTypeList(content);
                } else {
                    showToast(message);
                }
            }

            @Override
            public void onFailure(HttpBean b) {
                hideProgress();
                showToast("请求失败,请重试!");
            }
        });
    }

    void responseSPTypeList(String content) {
        hideProgress();
        try {
            JSONObject jo = new JSONObject(content);
            Type type = new TypeToken<List<B_SPTypeBean>>() {}.getType();
            ArrayList<B_SPTypeBean> list = new Gson().fromJson(jo.getString("list"), type);
            // An empty list is still shown, because the root row is added below regardless.
            if (list.size() == 0) {
                showToast("没有数据！");
            }
            List<MNodeBean> sortDatas = parseMNodes(list);
            // The root entry has id -1 and pid -1. Picking it returns id -1, the same value
            // parseMNodes uses to mark top-level types.
            MNodeBean node = new MNodeBean(-1, -1, "根类型", "");
            node.level = 0;
            sortDatas.add(0, node);
            MyAdapter ada = new MyAdapter(sortDatas);
            listView.setAdapter(ada);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds display order in two passes, so only two levels are kept. First, every node with pid
     * -1 becomes a level-0 root, in input order. Then each remaining node is inserted directly
     * after its parent root and gets level 1. Nodes whose parent is missing or is itself a child
     * are dropped. Example: A(1,-1), B(2,-1), C(3,1), D(4,1) gives [A,B], then [A,C,B], then
     * [A,D,C,B]. Children of one root therefore appear in reverse input order.
     */
    List<MNodeBean> parseMNodes(List<B_SPTypeBean> list) {
        ArrayList<MNodeBean> tmpList = new ArrayList<>();
        for (B_SPTypeBean spBean : list) {
            int id, pid = -1;
            try {
                // Entries with a non-numeric ID are skipped entirely.
                id = Integer.parseInt(spBean.ID);
            } catch (Exception e) {
                continue;
            }

            try {
                pid = Integer.parseInt(spBean.PID);
            } catch (Exception e) {
                // an unparsable parent id leaves the node at the root level
            }
            MNodeBean node = new MNodeBean(id, pid, spBean.NAME, spBean.REMARK);
            tmpList.add(node);
        }
        ArrayList<MNodeBean> sortDatas = new ArrayList<>();
        for (MNodeBean tmp : tmpList) {
            if (tmp.pId == -1) {
                sortDatas.add(tmp);
                tmp.level = 0;
            }
        }
        tmpList.removeAll(sortDatas);
        for (MNodeBean tmp : tmpList) {
            for (int i = 0; i < sortDatas.size(); i++) {
                MNodeBean node = sortDatas.get(i);
                // Skips level-1 rows so a child can only attach under a root, never under another
                // child.
                if (node.level != 1) {
                    if (node.id == tmp.pId) {
                        tmp.level = 1;
                        sortDatas.add(i + 1, tmp);
                        break;
                    }
                }
            }
        }
        tmpList.removeAll(sortDatas);
        return sortDatas;
    }

    class MyAdapter extends BaseAdapter {
        List<MNodeBean> datas;

        public MyAdapter(List<MNodeBean> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.layout_item_tree_goodtype, null);
            }

            MNodeBean node = datas.get(position);
            int id = node.id;
            float value = getResources().getDisplayMetrics().density;
            // The indent is (level × 30 + 16) dp, scaled by the screen density. At density 2,
            // a level-1 row gets (30 + 16) × 2 = 92 px, and a root row gets 32 px.
            convertView.setPadding((int) ((node.level * 30 + 16) * value), 0, 0, 0);

            ImageView tvIndex = (ImageView) convertView.findViewById(R.id.img_index);
            // Only child rows show the branch icon. The visibility is set both ways because
            // recycled views may carry the other state.
            if (node.level == 0) {
                tvIndex.setVisibility(View.GONE);
            } else {
                tvIndex.setVisibility(View.VISIBLE);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.tv_title);
            tv.setText(node.name);

            return convertView;
        }
    }

}
