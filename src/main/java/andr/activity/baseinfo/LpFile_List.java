/*
 * Shows a paged, searchable list of gift or goods records for the logged-in company and shop,
 * loaded from the server through app.mAsyncHttpServer. requestGoodDocumentList sends the current
 * filters and page PN. responseGoodDocumentList parses PageData, lets ListFootLoadMore update its
 * footer, and then either replaces the adapter or appends to it. Pull-to-refresh, the search
 * button, a type pick, a scanned barcode and a saved edit all end in that same request, mostly
 * through refresh, which resets paging to page 1. The shared fields PN and CPN track the page
 * requested and the last page loaded.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_SPTypeBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.widgets.MyListView;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 礼品列表
 */
public class LpFile_List extends BaseActivity {

    /**
     * Pull-to-refresh list whose row views carry their B_GoodDocumentBean as tag, which the item
     * click handler reads back.
     */
    MyListView listView;
    /**
     * Footer helper that calls loadMoreDatas and is given the page data, or the failed page
     * number, after each request.
     */
    ListFootLoadMore lflm;
    /**
     * Null until the first page arrives; every first-page response replaces it with a new adapter.
     */
    MyAdapter ada;

    Menu menu;
    /**
     * Retitled to the chosen list kind when the popup's radio choice changes.
     */
    MenuItem mItem2;

    View menuView;
    /**
     * Rebuilt on every showMenuPopWindow call; the click, radio and key handlers dismiss whichever
     * instance is current.
     */
    PopupWindow menuPopWindow;

    /**
     * Page to request next; set to CPN + 1 when loading more and back to 1 by refresh.
     */
    int PN = 1;//pagenation
    /**
     * Last page whose response parsed, updated only after a successful parse, so a failed
     * load-more retries the same page: with CPN 2, PN becomes 3, the request fails, and the next
     * load-more asks for page 3 again.
     */
    int CPN = 1;//pagenation
    /**
     * Null means no type filter, and an empty ID string is sent instead.
     */
    B_SPTypeBean typeBean;// 商品类型筛选
    /**
     * Sent with every request; set from a scan result and cleared by refresh.
     */
    String barcode;//条码
    /**
     * Selects which kind of list the server returns, and which price line getView shows in tv3.
     */
    boolean IsGift = true;//是礼品还是商品？
    /**
     * Passed unchanged as the status filter; every request here sends -1.
     */
    int status = -1;//商品是否上架
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        // The layout must be set before initView looks up its views; page 1 is requested straight
        // away.
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.activity_common_listlayout_pn2 );
        getSupportActionBar ( ).setDisplayHomeAsUpEnabled ( true );
        initView ( );
        requestGoodDocumentList ( );
    }

    public void initView ( ) {
        ( ( EditText ) findViewById ( R.id.edt_Search ) ).setHint ( "名称.编号.条码" );

        // The scan icon and type button are made visible here and both route to onClick.
        findViewById ( R.id.iv_scanqcodes ).setVisibility ( View.VISIBLE );
        findViewById ( R.id.iv_scanqcodes ).setOnClickListener ( this );
        findViewById ( R.id.tv_typeselectBtn ).setVisibility ( View.VISIBLE );
        findViewById ( R.id.tv_typeselectBtn ).setOnClickListener ( this );
        listView = ( MyListView ) findViewById ( R.id.listView );
        listView.setonRefreshListener ( new MyListView.OnRefreshListener ( ) {
            @Override
            public void onRefresh ( ) {
                refresh ( );
            }
        } );
        listView.setOnItemClickListener ( new AdapterView.OnItemClickListener ( ) {

            @Override
            public void onItemClick ( AdapterView<?> adapterView, View view, int position, long l ) {

                // Read from the view tag rather than looked up by position, so the bean always
                // matches the row that was tapped.
                B_GoodDocumentBean bean = ( B_GoodDocumentBean ) view.getTag ( );
                Intent intent = new Intent ( LpFile_List.this.getApplicationContext ( ), GoodDocument_Edit.class );
                intent.putExtra ( "GoodDocumentBean", bean );
                // Uses the same request code as the add action, so a saved edit or a new entry
                // both trigger refresh in onActivityResult.
                startActivityForResult ( intent ,12346);
            }
        } );
        lflm = new ListFootLoadMore ( this, listView, new ListFootLoadMore.LoadMoreCallBack ( ) {

            @Override
            public void loadMoreDatas ( ) {
                // Based on CPN rather than PN, so a page that failed earlier is requested again
                // rather than skipped.
                PN = CPN + 1;
                requestGoodDocumentList ( );
            }
        } );
    }

    @Override
    public void onClick ( View v ) {
        // Each launch uses its own request code, which onActivityResult uses to tell scan, type
        // pick and edit results apart.
        switch ( v.getId ( ) ) {
            case R.id.iv_scanqcodes:
                Intent intent = new Intent ( this, MipcaActivityCapture.class );
                startActivityForResult ( intent, 12360 );
                break;
            case R.id.btn_Search:
                // The keyboard is hidden before refresh reloads page 1 with the typed text.
                hideSoftInput ( ( EditText ) findViewById ( R.id.edt_Search ) );
                refresh ( );
                break;
            case R.id.tv_typeselectBtn:
                Intent i = new Intent ( this, SPTypeLevel1_List.class );
                i.putExtra ( "isChose", true );
                startActivityForResult ( i, 126 );
                break;
        }
    }

    /**
     * Reads the search box at call time, so each request combines its current text with typeBean,
     * IsGift, status, PN, the shop ID and barcode.
     */
    void requestGoodDocumentList ( ) {
        String FilterStr = getTextFromEditText ( R.id.edt_Search );
        String s = typeBean == null ? "" : typeBean.ID;
        showProgress ( );
        app.mAsyncHttpServer.getGoodDocumentList ( app.loginBean.CompanyID,
                s, this.IsGift,status,
                FilterStr, PN, app.shopBean.ID,barcode,"", new AsyncHandler ( this ) {
            @Override
            public void onSuccess ( String message, String content, boolean isSuccess ) {
                // The progress indicator and refresh spinner end on every outcome, success or
                // failure.
                hideProgress ( );
                listView.onRefreshComplete ( );
                if ( isSuccess ) {
                    responseGoodDocumentList ( content );
                } else {
                    showToast ( message );
                    // When the first page fails, the old rows are cleared so stale results don't
                    // stay under new filters; a failed later page keeps the rows already loaded.
                    if ( PN == 1 && ada != null )
                        ada.clearData ( );
                    // The footer is told which page failed.
                    lflm.dateFailure ( PN );
                }
            }

            @Override
            public void onFailure ( HttpBean b ) {
                hideProgress ( );
                listView.onRefreshComplete ( );
                showToast ( "请求失败,请重试!" );
                if ( PN == 1 && ada != null )
                    ada.clearData ( );
                lflm.dateFailure ( PN );
            }
        } );
    }

    /**
     * Expects content to be an object whose PageData holds DataArr; any parse error shows
     * a message, tells the footer and leaves CPN and the list unchanged.
     */
    void responseGoodDocumentList ( String content ) {
        try {
            JSONObject jo = new JSONObject ( content ).getJSONObject ( "PageData" );
            // The footer reads the paging info before any rows are added.
            lflm.setFooterView ( jo );
            List<B_GoodDocumentBean> list = new ArrayList<B_GoodDocumentBean> ( );
            Type type = new TypeToken<List<B_GoodDocumentBean>> ( ) {
            }.getType ( );
            Gson gson = new Gson ( );
            list = gson.fromJson ( jo.getString ( "DataArr" ), type );
            // Page 1 builds a new adapter from the parsed list, dropping the old rows; later pages
            // append to the existing adapter.
            if ( PN <= 1 ) {
                ada = new MyAdapter ( list );
                listView.setAdapter ( ada );
                if ( list.size ( ) == 0 ) {
                    showToast ( "没有数据！" );
                }
            } else {
                ada.addDatas ( list );
            }
            // Reached only after parsing succeeds, so CPN marks the last page actually shown.
            CPN = PN;
        } catch ( Exception e ) {
            e.printStackTrace ( );
            showToast ( "请求失败,请重试!" );
            lflm.dateFailure ( PN );
        }
    }

    void refresh ( ) {
        // Both page counters and the scanned barcode are reset before asking for page 1, so a new
        // search or filter never mixes with old pages.
        PN = 1;
        CPN = 1;
        this.barcode="";
        requestGoodDocumentList ( );
    }

    @Override
    public boolean onCreateOptionsMenu ( Menu menu ) {
        this.menu = menu;
        // This action is always shown; before it opens anything, it goes through a server
        // permission check in onOptionsItemSelected.
        menu.add ( 0, R.id.menu_1, 0, "新增" ).setShowAsAction ( MenuItem.SHOW_AS_ACTION_ALWAYS );
        return super.onCreateOptionsMenu ( menu );
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        final int id = item.getItemId ( );
        if ( id == R.id.menu_1 ) {
            this.showProgress ( );
            // Permission check for this user and company; the add screen opens only on success and
            // gets IsGift, so the new entry matches the current list.
            mAsyncHttpServer.cLimit ( app.loginBean.CompanyID, app.loginBean.UserID, "70112", "0", new AsyncHandler ( this ) {

                @Override
                public void onSuccess ( String message, String content, boolean isSuccess ) {
                    hideProgress ( );
                    if ( isSuccess ) {
                        Intent intent = new Intent ( LpFile_List.this, GoodDocument_Edit.class );
                        intent.putExtra ( "isGift", IsGift );
                        startActivityForResult ( intent, 12346 );
                    } else {
                        showToast ( message );
                    }
                }

                @Override
                public void onFailure ( HttpBean b ) {
                    hideProgress ( );
                    showToast ( "请求失败,请重试！" );
                }

            } );
        } else if ( id == android.R.id.home ) {
            // The home arrow enabled in onCreate closes the screen.
            this.finish ( );
        }
        return super.onOptionsItemSelected ( item );
    }

    /**
     * Builds a fresh popup on each call, with the radio group preset from IsGift, the type label
     * from typeBean, type pick and add actions, and a radio switch that flips IsGift and reloads
     * page 1.
     */
    private void showMenuPopWindow ( ) {
        menuView = this.getLayoutInflater ( ).inflate ( R.layout.menu_gooddocument, null );
        if ( IsGift ) {
            ( ( RadioGroup ) menuView.findViewById ( R.id.rdg ) ).check ( R.id.menu_rd1 );
        } else {
            ( ( RadioGroup ) menuView.findViewById ( R.id.rdg ) ).check ( R.id.menu_rd0 );
        }
        // The label shows -- when no type filter is set, otherwise the chosen type's NAME.
        if ( typeBean == null ) {
            ( ( TextView ) menuView.findViewById ( R.id.tv_menu0 ) ).setText ( Html.fromHtml ( "筛选类型：<font color='#cc0033'>--</font>" ) );
        } else {
            ( ( TextView ) menuView.findViewById ( R.id.tv_menu0 ) ).setText ( Html.fromHtml ( "筛选类型：<font color='#cc0033'>" + typeBean.NAME + "</font>" ) );
        }
        android.view.View.OnClickListener listener = new android.view.View.OnClickListener ( ) {

            @Override
            public void onClick ( View v ) {
                switch ( v.getId ( ) ) {
                    case R.id.tv_menu0:
                        Intent intent = new Intent ( LpFile_List.this, SPTypeLevel1_List.class );
                        intent.putExtra ( "isChose", true );
                        startActivityForResult ( intent, 126 );
                        break;
                    case R.id.tv_menu1:
                        intent = new Intent ( LpFile_List.this, GoodDocument_Edit.class );
                        intent.putExtra ( "isGift", IsGift );
                        startActivityForResult ( intent, 12346 );

                        break;
                    default:
                        break;
                }
                // The popup closes after either action, and also when another view is clicked.
                menuPopWindow.dismiss ( );
            }
        };
        ( ( TextView ) menuView.findViewById ( R.id.tv_menu0 ) ).setOnClickListener ( listener );
        ( ( TextView ) menuView.findViewById ( R.id.tv_menu1 ) ).setOnClickListener ( listener );

        ( ( RadioGroup ) menuView.findViewById ( R.id.rdg ) ).setOnCheckedChangeListener ( new RadioGroup.OnCheckedChangeListener ( ) {

            @Override
            public void onCheckedChanged ( RadioGroup radioGroup, int i ) {
                // Any id other than menu_rd0 counts as choosing gifts.
                if ( i == R.id.menu_rd0 ) {
                    IsGift = false;
                    mItem2.setTitle ( "商品" );
                    refresh ( );
                } else {
                    IsGift = true;
                    mItem2.setTitle ( "礼品" );
                    refresh ( );
                }
                menuPopWindow.dismiss ( );
            }
        } );
        menuPopWindow = new PopupWindow ( menuView, (int) ( getResources ( ).getDimension
                ( R.dimen.menu_width_200 ) ),
                ViewGroup.LayoutParams.WRAP_CONTENT );
        menuPopWindow.setOutsideTouchable ( true );
        // A background drawable is set so that outside touches can dismiss the popup.
        menuPopWindow.setBackgroundDrawable ( new BitmapDrawable ( ) );
        menuPopWindow.setAnimationStyle ( android.R.style.Animation_Dialog );
        menuPopWindow.update ( );
        menuPopWindow.setTouchable ( true );
        // 当点击空白区域时menuPop消失
        menuPopWindow.setFocusable ( true );
        // menuView must be able to take focus for the key listener below to receive key events.
        menuView.setFocusableInTouchMode ( true );
        menuView.setOnKeyListener ( new android.view.View.OnKeyListener ( ) {
            @Override
            public boolean onKey ( android.view.View v, int keyCode, KeyEvent event ) {
                // The menu key closes an open popup and consumes the event; other keys pass
                // through.
                if ( ( keyCode == KeyEvent.KEYCODE_MENU ) && menuPopWindow.isShowing ( ) ) {
                    menuPopWindow.dismiss ( );
                    return true;
                }
                return false;
            }
        } );
        // Anchored under menu_v with no offset.
        menuPopWindow.showAsDropDown ( findViewById ( R.id.menu_v ), 0, 0 );// 作为下拉视图显示
    }

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        // An add or edit was saved, so the list reloads from page 1.
        if ( requestCode == 12346 && resultCode == RESULT_OK ) {//商品处添加和编辑返回
            refresh ( );
        } else if ( requestCode == 126 && resultCode == RESULT_OK ) {//商品类别选择筛选
            // Stores the chosen type; refresh then applies it starting from page 1.
            typeBean = ( B_SPTypeBean ) data.getSerializableExtra ( "SPTypeBean" );
            refresh ( );
        } else if ( requestCode == 12360 && resultCode == RESULT_OK ) {//商品扫条码返回
            Bundle bundle = data.getExtras ( );
            // The scanner returns its text under the key result.
            String scanResult = bundle.getString ( "result" );
            this.barcode=scanResult;
            // Requests page 1 straight away with the barcode set; the search box shows the scanned
            // text before the request is sent, so it matches the text used.
            PN = 1;
            CPN = 1;
            ( ( EditText ) findViewById ( R.id.edt_Search ) ).setText ( scanResult );
            requestGoodDocumentList ( );
        }
    }

    /**
     * Holds the list by reference, so addDatas, setData and clearData change that same list in
     * place and then notify the view.
     */
    public class MyAdapter extends BaseAdapter {
        public List<B_GoodDocumentBean> list;

        public MyAdapter ( List<B_GoodDocumentBean> list ) {
            this.list = list;
        }

        @Override
        public int getCount ( ) {
            // A null list shows as empty; the other methods assume a list is present.
            return ( list == null ) ? 0 : list.size ( );
        }

        @Override
        public Object getItem ( int position ) {
            return list.get ( position );
        }

        @Override
        public long getItemId ( int position ) {
            // The row position doubles as the item ID.
            return ( long ) position;
        }

        public void addItem ( B_GoodDocumentBean data ) {
            // Null beans are ignored.
            if ( data == null )
                return;
            list.add ( data );
            this.notifyDataSetChanged ( );
        }

        public void addDatas ( List<B_GoodDocumentBean> ls ) {
            if ( ls == null )
                return;
            this.list.addAll ( ls );
            this.notifyDataSetChanged ( );
        }

        public void removeItem ( int position ) {
            // -1 is treated as no selection and ignored.
            if ( position == -1 )
                return;
            list.remove ( position );
            this.notifyDataSetChanged ( );
        }

        public void setData ( List<B_GoodDocumentBean> ls ) {
            // A null list leaves the current rows untouched rather than clearing them.
            if ( ls == null )
                return;
            list.clear ( );
            list.addAll ( ls );
            this.notifyDataSetChanged ( );
        }

        public void clearData ( ) {
            list.clear ( );
            this.notifyDataSetChanged ( );
        }

        @SuppressWarnings ( "deprecation" )
        @Override
        public View getView ( int position, View convertView, ViewGroup parent ) {
            // A new row is inflated on every call, so the off-shelf styling set below always
            // starts from the layout defaults.
            View view = ( LinearLayout ) getLayoutInflater ( ).inflate ( R.layout.list_item_b_gooddocument, null );
            B_GoodDocumentBean bean = list.get ( position );
            ( ( TextView ) view.findViewById ( R.id.tv1 ) ).setText ( bean.NAME );
            //假定显示成本价，和礼品积分
            ( ( TextView ) view.findViewById ( R.id.tv2 ) ).setText ( "销售价:" + bean.PRICE );
            // Reads IsGift at draw time: goods rows show the purchase price, gift rows the points
            // needed.
            if ( !IsGift ) {
                ( ( TextView ) view.findViewById ( R.id.tv3 ) ).setText ( "成本价:" + bean.PURPRICE );
            } else {
                ( ( TextView ) view.findViewById ( R.id.tv3 ) ).setText ( "需积分:" + bean.GIFTINTEGRAL );
            }
            // STATUS 0 marks the item off-shelf with a label, white text and a background; other
            // values keep the layout default.
            if ( bean.STATUS == 0 ) {
                ( ( TextView ) view.findViewById ( R.id.tv4 ) ).setText ( "下架" );
                ( ( TextView ) view.findViewById ( R.id.tv4 ) ).setTextColor ( getResources ( ).getColor ( qr.codescan.R.color.white ) );
                ( ( TextView ) view.findViewById ( R.id.tv4 ) ).setBackgroundResource ( R.drawable.bg_outsale);
            }
            // This tag is what onItemClick sends to the edit screen.
            view.setTag ( bean );
            return view;
        }
    }

}
