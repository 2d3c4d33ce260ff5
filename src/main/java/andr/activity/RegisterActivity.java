/*
 * Company registration screen. It collects form fields and requests an SMS verification code,
 * after which the button counts down 60 seconds. Trade and province/city/district are chosen from
 * dialogs filled with lists fetched from the server. registerCompany validates the fields and
 * submits them; on success it stores login values in ACache and closes. Address choice is
 * cascading: currentAddressFlag records which level the open dialog fills, and the chosen ID
 * becomes the parent id for the next level's request.
 */
package andr.activity;

import andr.bean.DialogItemBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.ACache;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    Button btn_VerifyCode;
    /**
     * Cache that receives AuthCode, UserCode and Password after a successful registration.
     */
    ACache mCache;
    TextView tv_Trade, tv_ProvinceID, tv_CityID, tv_DistrictID;
    /**
     * Handles only FLAG_TIMECOUNT, so each message is one tick of the verification-code countdown
     * on the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case FLAG_TIMECOUNT:
                    timeSpan();
                    break;
            }
        }
    };
    /**
     * Empty until a trade is picked; registerCompany refuses to submit while it is empty.
     */
    String TradeID = "";
    /**
     * Levels for currentAddressFlag, which onClick sets before each address request and both
     * address dialogs read.
     */
    final int FLAG_PRIVINCE = 1, FLAG_CITY = 2, FLAG_DISTRICT = 3;
    int currentAddressFlag = FLAG_PRIVINCE;
    /**
     * An empty string means not selected. onClick uses ProvinceID and CityID to block choosing a
     * lower level first.
     */
    String ProvinceID = "", CityID = "", DistrictID = "";
    //验证码时间限制 60s
    int timeSpan = 0;

    /**
     * Message code for countdown ticks; onDestroy removes any that are still pending.
     */
    final int FLAG_TIMECOUNT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCache = ACache.get(getApplicationContext());
        initView();
    }

    private void initView() {
        btn_VerifyCode = (Button) findViewById(R.id.btn_VerifyCode);
        tv_Trade = (TextView) findViewById(R.id.tv_Trade);
        tv_ProvinceID = (TextView) findViewById(R.id.tv_ProvinceID);
        tv_CityID = (TextView) findViewById(R.id.tv_CityID);
        tv_DistrictID = (TextView) findViewById(R.id.tv_DistrictID);
    }

    // 获取验证码
    void requestVerifyCode() {
        String MobileNo = getTextFromEditText(R.id.edt_MobileNo);
        // Only the length is checked, so any 11-character input passes.
        if (MobileNo.length() != 11) {
            showToast("请填写正确手机号码！");
            return;
        }
        showProgress();
        app.mAsyncHttpServer.getVerifyCode(MobileNo, false,
                new AsyncHandler(this) {
                    @Override
                    public void onSuccess(String message, String content,
                                          boolean isSuccess) {
                        hideProgress();
                        if (isSuccess) {
                            showToast("短信已经发送,敬请留意!");
                            // Starting at 60 makes timeSpan() take its first branch, which
                            // disables the button.
                            timeSpan = 60;
                            mHandler.sendEmptyMessage(FLAG_TIMECOUNT);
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

    /**
     * 获取行业列表信息
     */
    void requestTradeList() {
        showProgress();
        app.mAsyncHttpServer.getTradeList(new AsyncHandler(this) {

            @Override
            public void onSuccess(String message, String content,
                                  boolean isSuccess) {
                hideProgress();
                if (!isSuccess) {
                    showToast(message);
                } else {
                    try {
                        List<DialogItemBean> list = new ArrayList<DialogItemBean>();
                        JSONObject jo = new JSONObject(content);
                        // The anonymous TypeToken subclass keeps the generic type
                        // List<DialogItemBean>, which Gson needs to build the list from the JSON
                        // array under "list".
                        Type type = new TypeToken<List<DialogItemBean>>() {
                        }.getType();
                        list = new Gson().fromJson(jo.getString("list"), type);
                        showSelectTradeDialog(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("解析错误!");
                    }
                }
            }

            @Override
            public void onFailure(HttpBean b) {
                hideProgress();
                showToast("请求失败,请重试!");
            }
        });
    }

    /**
     * 选择行业
     */
    public void showSelectTradeDialog(final List<DialogItemBean> list) {
        // An empty result shows a toast instead of an empty dialog.
        if (list == null || list.size() == 0) {
            showToast("没有数据！");
            return;
        }
        // Names go into an array in list order, so the dialog's index which maps straight back to
        // list.
        String[] trade = new String[list.size()];
        int i = 0;
        for (DialogItemBean bean : list) {
            trade[i] = bean.NAME;
            i++;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("选择行业");
        b.setItems(trade, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_Trade.setText(list.get(which).NAME);
                // The ID from the same index is stored; this is what registerCompany sends.
                TradeID = list.get(which).ID;
            }
        });
        b.create().show();
    }

    /**
     * 获取地址信息
     */
    void requestGetAddress(String pid) {
        showProgress();
        // pid is the parent for the level being chosen: the fixed "1" for provinces, then
        // ProvinceID for cities or CityID for districts.
        app.mAsyncHttpServer.getAddress(pid, new AsyncHandler(this) {

            @Override
            public void onSuccess(String message, String content,
                                  boolean isSuccess) {
                hideProgress();
                if (isSuccess) {
                    try {
                        List<DialogItemBean> list = new ArrayList<DialogItemBean>();
                        JSONObject jo = new JSONObject(content);
                        Type type = new TypeToken<List<DialogItemBean>>() {
                        }.getType();
                        list = new Gson().fromJson(jo.getString("list"), type);
                        showSelectAddressDialog(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("解析错误!");
                    }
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

    // 选择地址
    public void showSelectAddressDialog(final List<DialogItemBean> list) {
        if (list == null || list.size() == 0) {
            showToast("没有数据！");
            return;
        }
        String[] address = new String[list.size()];
        int i = 0;
        for (DialogItemBean bean : list) {
            address[i] = bean.NAME;
            i++;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        // The title follows currentAddressFlag, which onClick set before starting the request.
        if (currentAddressFlag == FLAG_PRIVINCE) {
            b.setTitle("选择省份");
        } else if (currentAddressFlag == FLAG_CITY) {
            b.setTitle("选择城市");
        } else if (currentAddressFlag == FLAG_DISTRICT) {
            b.setTitle("选择区县");
        }
        b.setItems(address, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking a province clears city and district, and picking a city clears district.
                // This keeps a lower level from staying selected under a different parent.
                if (currentAddressFlag == FLAG_PRIVINCE) {
                    tv_ProvinceID.setText(list.get(which).NAME);
                    ProvinceID = list.get(which).ID;
                    tv_CityID.setText("");
                    CityID = "";
                    tv_DistrictID.setText("");
                    DistrictID = "";
                } else if (currentAddressFlag == FLAG_CITY) {
                    tv_CityID.setText(list.get(which).NAME);
                    CityID = list.get(which).ID;
                    tv_DistrictID.setText("");
                    DistrictID = "";
                } else if (currentAddressFlag == FLAG_DISTRICT) {
                    tv_DistrictID.setText(list.get(which).NAME);
                    DistrictID = list.get(which).ID;
                }
            }
        });
        // Labelled as cancel, with a null listener, so the button only dismisses the dialog.
        b.setPositiveButton("取消", null);
        b.create().show();
    }

    /**
     * 注册公司信息
     */
    void registerCompany() {
        String MobileNo = getTextFromEditText(R.id.edt_MobileNo);
        String VerifyCode = getTextFromEditText(R.id.edt_VerifyCode);
        String CompanyName = getTextFromEditText(R.id.edt_CompanyName);
        String LicenseNo = getTextFromEditText(R.id.edt_LicenseNo);
        String Address = getTextFromEditText(R.id.edt_Address);
        String Remark = getTextFromEditText(R.id.edt_Remark);
        String Linker = getTextFromEditText(R.id.edt_Linker);
        String PhoneNo = getTextFromEditText(R.id.edt_PhoneNo);
        String QQ = getTextFromEditText(R.id.edt_QQ);
        // Always sent empty from this screen.
        String ShareAuthCode = "";
        // Checks run in order, and the first failure shows its toast and returns. License,
        // address, region, remark, contact and QQ fields may be empty.
        if (MobileNo.length() != 11) {
            showToast("请填写正确的手机号码！");
            return;
        }
        if (VerifyCode.equals("")) {
            showToast("请填写短信验证码！");
            return;
        }
        if (CompanyName.equals("")) {
            showToast("公司名称不能空！");
            return;
        }
        if (TradeID.equals("")) {
            showToast("请选择所属行业！");
            return;
        }
        showProgress();
        app.mAsyncHttpServer.registerCompany(MobileNo, CompanyName, TradeID,
                LicenseNo, Linker, PhoneNo, Address, QQ, ProvinceID, CityID, DistrictID,
                Remark, VerifyCode, ShareAuthCode, new AsyncHandler(this) {

                    @Override
                    public void onSuccess(String message, String content,
                                          boolean isSuccess) {
                        hideProgress();
                        if (isSuccess) {
                            showToast("注册成功！");
                            // MobileNo is read inside the callback, so it must stay effectively
                            // final. The cache stores the mobile number as AuthCode, user code
                            // "boss" and an empty password.
                            mCache.put("AuthCode", MobileNo);
                            mCache.put("UserCode", "boss");
                            mCache.put("Password", "");
                            finish();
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

    /**
     * Trace: at 60 the button is disabled, shows "(60)", drops to 59 and schedules a tick. Each
     * later tick shows the value first and then decrements, showing 59 down to 0. The tick after
     * "(0)" finds -1, re-enables the button and restores its text, about 61 seconds after the start.
     */
    void timeSpan() {
        if (timeSpan == 60) {
            btn_VerifyCode.setEnabled(false);
            btn_VerifyCode.setText("(" + timeSpan + ")重新获取");
            timeSpan--;
            mHandler.sendEmptyMessageDelayed(FLAG_TIMECOUNT, 1000);
        } else if (timeSpan < 0) {
            btn_VerifyCode.setEnabled(true);
            btn_VerifyCode.setText("获取验证码");
        } else {
            btn_VerifyCode.setText("(" + timeSpan + ")重新获取");
            timeSpan--;
            mHandler.sendEmptyMessageDelayed(FLAG_TIMECOUNT, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending ticks so the handler does not update the button after the activity is
        // gone.
        mHandler.removeMessages(FLAG_TIMECOUNT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This action-bar item submits the same way btn_register does.
        menu.add(0, R.id.menu_1, 0, "确定").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_1) {
            registerCompany();
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The province, city and district views each set currentAddressFlag
        // before requesting that level's list.
        switch (v.getId()) {
            case R.id.btn_VerifyCode:
                requestVerifyCode();
                break;

            case R.id.ll_Trade:
                requestTradeList();
                break;

            case R.id.tv_ProvinceID:
                currentAddressFlag = FLAG_PRIVINCE;
                requestGetAddress("1");
                break;

            case R.id.tv_CityID:
                // Cities need a chosen province as their parent id; the same rule applies to
                // districts and CityID below.
                if (ProvinceID.equals("")) {
                    showToast("请先选择省份！");
                    return;
                }
                currentAddressFlag = FLAG_CITY;
                requestGetAddress(ProvinceID);
                break;

            case R.id.tv_DistrictID:
                if (CityID.equals("")) {
                    showToast("请先选择城市！");
                    return;
                }
                currentAddressFlag = FLAG_DISTRICT;
                requestGetAddress(CityID);
                break;

            case R.id.btn_register:
                registerCompany();
                break;

        }
    }

}
