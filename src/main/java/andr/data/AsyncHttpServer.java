/*
 * Wraps a remote form-post API. Nearly every public method fills a HashMap of string parameters,
 * usually starting from getDefaultMap so that the map carries an InterfaceCode and ClientType,
 * then hands it to AsyncRequest. AsyncRequest starts a new thread that calls the static postDt.
 * postDt UTF-8 form-encodes the map, posts it through the shared static httpclient, and wraps
 * either the body or a network-error flag in an HttpBean. The worker thread then calls the
 * AsyncHandler's sendSuccess or sendFailure, so asynchronous results arrive off the calling thread
 * and only through the handler. getInstance must run before any post, because only it creates the
 * shared client; getDt, getDt1 and the second BillNotice are blocking paths, and getDate uses its
 * own short-lived client for GET requests.
 */
package andr.data;

import andr.bean.F_BalancePayBean;
import andr.bean.F_BlankAccessBean;
import andr.bean.F_CapitalBean;
import andr.bean.F_PRDocumentBean;
import andr.bean.F_ShopBackFeeBean;
import andr.bean.F_SupplierPayFeeBean;
import andr.bean.HttpBean;
import andr.bean.OrderBean;
import andr.bean.ProBuyBean;
import andr.bean.W_PosBean;
import andr.utils.MD5;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Callers reach the methods through the object getInstance returns. No instance field is read by
 * any method, so the only shared state is the static httpclient and the static instance reference.
 */
public class AsyncHttpServer {

	/**
	 * Used by every Log.v call in the class, so the request URL, parameter names and response
	 * bodies can be filtered together in logcat.
	 */
	private static final String TAG = "AsyncHttpServer";

	/**
	 * AsyncHttpServer 的实例 mHttpServer
	 */
	public static AsyncHttpServer mHttpServer;

	/**
	 * Shared by every postDt call on every thread. It stays null until the first getInstance call,
	 * and postDt never creates it, so a post made earlier throws inside postDt's try block and
	 * comes back as a FLAGNETERROR bean.
	 */
	private static DefaultHttpClient httpclient;

	public static final String VERSION = "1.0";

	/**
	 * The first call builds both the instance and the pooled client; every later call returns that
	 * same instance and leaves the client untouched.
	 */
	public static AsyncHttpServer getInstance() {
		if (mHttpServer == null) {
			mHttpServer = new AsyncHttpServer();
			// Both limits are in milliseconds, so 20000 means a request gives up after 20 seconds
			// waiting for a connection, or after 20 seconds with no data on an open socket.
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			// The request threads share this client, so it needs a connection manager that serves
			// several requests at once.
			httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
					new DefaultHttpClient().getConnectionManager().getSchemeRegistry()), params);
		}
		return mHttpServer;

	}

	/**
	 * The password goes into the form exactly as received; nothing here hashes or trims it.
	 * AppType is fixed at "1", next to the ClientType "1" that getDefaultMap already stored.
	 */
	public void login(String AuthCode, String UserCode, String Password,
			String VersionText, String IMEI, AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20660104");
		params.put("AuthCode", AuthCode);
		params.put("UserCode", UserCode);
		params.put("Password", Password);
		params.put("AppType", "1");
		params.put("VersionText", VersionText);
		params.put("IMEI", IMEI);
		// Returns at once. The response reaches mHandler later on a worker thread; with a null
		// handler the request is still sent but its result is dropped.
		AsyncRequest(params, mHandler);
	}

	/**
	 * Posts to the caller-supplied ip instead of MData.HttpIP. The thread body is the same as in
	 * the three-argument AsyncRequest, so success and failure reach the handler the same way.
	 */
	public void checkIP(final String ip, String authcode,
			final AsyncHandler mHandler) {
		// Declared final because the anonymous Runnable below captures it.
		final HashMap<String, String> params = getDefaultMap("20660801");
		// The key is lowercase authcode here, while login sends AuthCode; HashMap keys are
		// case-sensitive and go onto the wire exactly as spelled.
		params.put("authcode", authcode);
		new Thread(new Runnable() {
			public void run() {
				// postDt blocks only this worker thread, never the caller, until the reply arrives
				// or a timeout ends it.
				HttpBean b = postDt(ip, params);
				if (mHandler != null) {
					// HttpBean's own isHttpSuccess decides the branch, so a reply that the bean
					// does not judge successful still goes to sendFailure.
					if (b.isHttpSuccess()) {
						mHandler.sendSuccess(b);
					} else {
						mHandler.sendFailure(b);
					}
				}
			}
		}).start();
	}

	/**
	 * Sends ModuleCode and userid with no Companyid. cLimit below also sends Companyid and an
	 * action string, and spells its module key lowercase.
	 */
	public void checkLimit(String ModuleCode, String userid,
			AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20660622");
		params.put("ModuleCode", ModuleCode);
		params.put("userid", userid);
		AsyncRequest(params, mHandler);
	}

	/**
	 * Four caller strings pass through unchanged. The key modulecode is lowercase here, unlike
	 * checkLimit's ModuleCode, so the two maps cannot be built from one helper without changing
	 * what is sent.
	 */
	public void cLimit(String Companyid, String userid, String modulecode,
			String action, AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20640211");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("modulecode", modulecode);
		params.put("action", action);
		AsyncRequest(params, mHandler);
	}

	/**
	 * The mobile number, verification code and new password go out as given. No MD5 is applied
	 * here, unlike the fixed password field of the register methods.
	 */
	public void upLoginPassWord(String mobileno, String verifycode,
			String newpassword, AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20660201");
		params.put("mobileno", mobileno);
		params.put("verifycode", verifycode);
		params.put("newpassword", newpassword);
		AsyncRequest(params, mHandler);
	}

	/**
	 * Only pid joins the two default keys; no Companyid is sent with this request.
	 */
	public void getAddress(String pid, AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20610905");
		params.put("pid", pid);
		AsyncRequest(params, mHandler);
	}

	/**
	 * Carries only the two default keys, InterfaceCode and ClientType.
	 */
	public void getTradeList(AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20640103");
		AsyncRequest(params, mHandler);
	}

	/**
	 * isneedreg is turned into text by concatenation, so true becomes "true". regversion "1" is
	 * the same value registerCompany sends, while getVerifyCode1 and registerCompany1 both send
	 * "201".
	 */
	public void getVerifyCode(String mobileno, boolean isneedreg,
			AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20660202");
		params.put("mobileno", mobileno);
		params.put("isneedreg", isneedreg + "");
		params.put("regversion", "1");
		AsyncRequest(params, mHandler);
	}
	/**
	 * Differs from getVerifyCode only in the interface code and in regversion "201".
	 */
	public void getVerifyCode1(String mobileno, boolean isneedreg,
			AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20750102");
		params.put("mobileno", mobileno);
		params.put("isneedreg", isneedreg + "");
		params.put("regversion", "201");
		AsyncRequest(params, mHandler);
	}

	/**
	 * Only Companyid is added to the default keys.
	 */
	public void getSJInfo(String Companyid, AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20640104");
		params.put("Companyid", Companyid);
		AsyncRequest(params, mHandler);
	}

	/**
	 * Only Companyid is added; updateZhangHuInfo sends Companyid too, together with the settings
	 * it writes.
	 */
	public void getZhangHuInfo(String Companyid, AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20660609");
		params.put("Companyid", Companyid);
		AsyncRequest(params, mHandler);
	}

	/**
	 * IsUseSign and CardMode are stringified, so true becomes "true" and a CardMode of 2 becomes
	 * "2". The four string values go out unchanged.
	 */
	public void updateZhangHuInfo(String Companyid, String SmsSign,
			boolean IsUseSign, int CardMode, String name, String tradeid,
			AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20660610");
		params.put("Companyid", Companyid);
		params.put("SmsSign", SmsSign);
		params.put("IsUseSign", IsUseSign + "");
		params.put("CardMode", CardMode + "");
		params.put("name", name);
		params.put("tradeid", tradeid);
		AsyncRequest(params, mHandler);
	}

	/**
	 * All twelve values are strings passed through unchanged under capitalised keys such as
	 * CompanyName and ProvinceID. The register methods use lowercase keys for similar fields, so a
	 * map built for one cannot be reused for the other.
	 */
	public void updateSJInfo(String Companyid, String CompanyName,
			String TradeID, String LicenseNo, String Linker, String PhoneNo,
			String Address, String QQ, String ProvinceID, String CityID,
			String DistrictID, String Remark, AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20640105");
		params.put("Companyid", Companyid);
		params.put("CompanyName", CompanyName);
		params.put("TradeID", TradeID);
		params.put("LicenseNo", LicenseNo);
		params.put("Linker", Linker);
		params.put("PhoneNo", PhoneNo);
		params.put("Address", Address);
		params.put("QQ", QQ);
		params.put("ProvinceID", ProvinceID);
		params.put("CityID", CityID);
		params.put("DistrictID", DistrictID);
		params.put("Remark", Remark);
		AsyncRequest(params, mHandler);
	}

	/**
	 * Fourteen caller strings go out unchanged under lowercase keys. regversion "1" matches
	 * getVerifyCode; registerCompany1 is the same form with another interface code and "201".
	 */
	public void registerCompany(String mobileno, String companyname,
			String tradeid, String licenseno, String linker, String phoneno,
			String address, String qq, String provinceid, String cityid,
			String districtid, String remark, String verifycode,
			String shareauthcode, AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20660301");
		params.put("mobileno", mobileno);
		params.put("companyname", companyname);
		params.put("tradeid", tradeid);
		params.put("licenseno", licenseno);
		params.put("linker", linker);
		params.put("phoneno", phoneno);
		params.put("address", address);
		params.put("qq", qq);
		params.put("provinceid", provinceid);
		params.put("cityid", cityid);
		params.put("districtid", districtid);
		params.put("remark", remark);
		params.put("verifycode", verifycode);
		// The password is not a caller value. Every registration through this method sends the
		// same MD5.getMD5 result of a fixed empty input.
		params.put("password", MD5.getMD5(""));
		params.put("shareauthcode", shareauthcode);
		params.put("regversion", "1");
		AsyncRequest(params, mHandler);
	}

	/**
	 * Field-for-field copy of registerCompany; only the interface code and regversion "201"
	 * differ. A field added to one method is therefore not sent by the other.
	 */
	public void registerCompany1(String mobileno, String companyname,
			String tradeid, String licenseno, String linker, String phoneno,
			String address, String qq, String provinceid, String cityid,
			String districtid, String remark, String verifycode,
			String shareauthcode, AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20750101");
		params.put("mobileno", mobileno);
		params.put("companyname", companyname);
		params.put("tradeid", tradeid);
		params.put("licenseno", licenseno);
		params.put("linker", linker);
		params.put("phoneno", phoneno);
		params.put("address", address);
		params.put("qq", qq);
		params.put("provinceid", provinceid);
		params.put("cityid", cityid);
		params.put("districtid", districtid);
		params.put("remark", remark);
		params.put("verifycode", verifycode);
		params.put("password", MD5.getMD5(""));
		params.put("shareauthcode", shareauthcode);
		params.put("regversion", "201");
		AsyncRequest(params, mHandler);
	}

	/** 采购入库历史单据*/
	public void getPurchaseStockHistory(String userid, String Companyid,
			String shopid, String supplierid, long begindate, long enddate,
			int PN, AsyncHandler mHandler) {

		// begindate and enddate are sent as decimal text of the longs, so 42L becomes "42".
		// ActionType is fixed at "1", as in every inventory history query below.
		HashMap<String, String> params = getDefaultMap("20720101");
		params.put("Companyid", Companyid);
		params.put("shopid", shopid);
		params.put("supplierid", supplierid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("userid", userid);
		params.put("ActionType", "1");
		AsyncRequest(params, mHandler);
	}

	/** 采购入库单据内容*/
	public void getPurchaseStockList(String Companyid, String billid,
			AsyncHandler mHandler) {
		// Sends the same two keys as deletePurchaseStock; only the interface code separates these
		// two requests.
		HashMap<String, String> params = getDefaultMap("20720102");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/** 删除采购入库单据*/
	public void deletePurchaseStock(String Companyid, String billid,
			AsyncHandler mHandler) {
		// The caller gets no return value. Whether the bill was removed is known only from the
		// HttpBean that the handler receives.
		HashMap<String, String> params = getDefaultMap("20720103");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/** 采购入库单*/
	public void purchaseStock(String Companyid, String billid, String shopid,
			String supplierid, String remark, String detail, String writer,
			AsyncHandler mHandler) {
		// Five caller strings go out unchanged; detail is not parsed or checked here.
		HashMap<String, String> params = getDefaultMap("20720104");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		params.put("shopid", shopid);
		params.put("supplierid", supplierid);
		// billdate is not a parameter. It is the device clock at the moment the map is built, in
		// milliseconds since the epoch from new Date().getTime().
		params.put("billdate", new Date().getTime() + "");
		params.put("remark", remark);
		params.put("detail", detail);
		params.put("writer", writer);
		AsyncRequest(params, mHandler);
	}

	/**采购退货历史单据*/
	public void getPurchaseReturnHistory(String userid, String Companyid,
			String shopid, String supplierid, long begindate, long enddate,
			int PN, AsyncHandler mHandler) {

		// Same keys as getPurchaseStockHistory, including userid and supplierid; only the
		// interface code differs.
		HashMap<String, String> params = getDefaultMap("20720201");
		params.put("Companyid", Companyid);
		params.put("shopid", shopid);
		params.put("supplierid", supplierid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("userid", userid);
		params.put("ActionType", "1");
		AsyncRequest(params, mHandler);
	}

	/**采购退货单据内容*/
	public void getPurchaseReturnList(String Companyid, String billid,
			AsyncHandler mHandler) {
		// Two keys, Companyid and billid, as in getPurchaseStockList.
		HashMap<String, String> params = getDefaultMap("20720202");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/**删除采购退货单据*/
	public void deletePurchaseReturn(String Companyid, String billid,
			AsyncHandler mHandler) {
		// Identical keys to getPurchaseReturnList; only the interface code separates the two
		// requests.
		HashMap<String, String> params = getDefaultMap("20720203");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/** 采购退货单*/
	public void purchaseReturn(String Companyid, String billid, String shopid,
			String supplierid, String remark, String detail, String writer,
			AsyncHandler mHandler) {
		// Same shape as purchaseStock. billdate again comes from the device clock when this method
		// runs, so two calls a moment apart carry different billdate values.
		HashMap<String, String> params = getDefaultMap("20720204");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		params.put("shopid", shopid);
		params.put("supplierid", supplierid);
		params.put("billdate", new Date().getTime() + "");
		params.put("remark", remark);
		params.put("detail", detail);
		params.put("writer", writer);
		AsyncRequest(params, mHandler);
	}

	/** 货品调出历史单据*/
	public void getTransferOutGoodsHistory(String Companyid, String shopid,
			long begindate, long enddate, int PN, AsyncHandler mHandler) {

		// No userid or supplierid is sent here. The key set is Companyid, shopid, the two dates,
		// PN and ActionType "1".
		HashMap<String, String> params = getDefaultMap("20720501");
		params.put("Companyid", Companyid);
		params.put("shopid", shopid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("ActionType", "1");
		AsyncRequest(params, mHandler);
	}

	/**货品调出单据内容*/
	public void getTransferOutGoodsList(String Companyid, String billid,
			AsyncHandler mHandler) {
		// Companyid and billid only, the same pair the delete below sends.
		HashMap<String, String> params = getDefaultMap("20720502");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/**删除货品调出单据*/
	public void deleteTransferOutGoods(String Companyid, String billid,
			AsyncHandler mHandler) {
		// Differs from getTransferOutGoodsList only by interface code.
		HashMap<String, String> params = getDefaultMap("20720503");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/** 货品调出单*/
	public void transferOutGoods(String Companyid, String billid,
			String shopid, String inshopid, String remark, String detail,
			String writer, AsyncHandler mHandler) {
		// inshopid is sent next to shopid, while transferInGoods puts outshopid in the same place.
		// The two forms are not interchangeable even though their parameter lists line up.
		HashMap<String, String> params = getDefaultMap("20720504");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		params.put("shopid", shopid);
		params.put("inshopid", inshopid);
		// Device time in milliseconds, taken while the map is built, as in the purchase saves.
		params.put("billdate", new Date().getTime() + "");
		params.put("remark", remark);
		params.put("detail", detail);
		params.put("writer", writer);
		AsyncRequest(params, mHandler);
	}

	/**货品调入历史单据*/
	public void getTransferInGoodsHistory(String Companyid, String shopid,
			long begindate, long enddate, int PN, AsyncHandler mHandler) {
		// Key set matches getTransferOutGoodsHistory; the interface code is the only difference.
		HashMap<String, String> params = getDefaultMap("20720601");
		params.put("Companyid", Companyid);
		params.put("shopid", shopid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("ActionType", "1");
		AsyncRequest(params, mHandler);
	}

	/**货品调入单据内容*/
	public void getTransferInGoodsList(String Companyid, String billid,
			AsyncHandler mHandler) {
		// Two keys, Companyid and billid.
		HashMap<String, String> params = getDefaultMap("20720602");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/**删除货品调入单据*/
	public void deleteTransferInGoods(String Companyid, String billid,
			AsyncHandler mHandler) {
		// Same two keys as getTransferInGoodsList under a different interface code.
		HashMap<String, String> params = getDefaultMap("20720603");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/** 货品调入单*/
	public void transferInGoods(String Companyid, String billid,
			String shopid, String outshopid, String remark, String detail,
			String writer, AsyncHandler mHandler) {
		// The second shop key is outshopid, the mirror of transferOutGoods' inshopid; detail and
		// remark are passed through unchanged.
		HashMap<String, String> params = getDefaultMap("20720604");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		params.put("shopid", shopid);
		params.put("outshopid", outshopid);
		// billdate is stamped from the device clock here, not supplied by the caller.
		params.put("billdate", new Date().getTime() + "");
		params.put("remark", remark);
		params.put("detail", detail);
		params.put("writer", writer);
		AsyncRequest(params, mHandler);
	}

	/**盘点历史单据*/
	public void getPhysicalStockHistory(String Companyid, String shopid,
			long begindate, long enddate, int PN, AsyncHandler mHandler) {
		// Companyid, shopid, two dates as long text, PN and ActionType "1"; no supplier or user
		// keys.
		HashMap<String, String> params = getDefaultMap("20720401");
		params.put("Companyid", Companyid);
		params.put("shopid", shopid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("ActionType", "1");
		AsyncRequest(params, mHandler);
	}

	/**盘点单据内容*/
	public void getPhysicalStockList(String Companyid, String billid,
			AsyncHandler mHandler) {
		// Two keys, the same as the delete that follows.
		HashMap<String, String> params = getDefaultMap("20720402");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/**删除盘点单据*/
	public void deletePhysicalStock(String Companyid, String billid,
			AsyncHandler mHandler) {
		// Interface code alone separates this from getPhysicalStockList.
		HashMap<String, String> params = getDefaultMap("20720403");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/** 盘点单*/
	public void physicalStock(String Companyid, String billid, String shopid,
			String remark, String detail, String writer, AsyncHandler mHandler) {
		// Unlike the other bill saves, this one sends no second shop or supplier key. billdate is
		// the device time in milliseconds.
		HashMap<String, String> params = getDefaultMap("20720404");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		params.put("shopid", shopid);
		params.put("billdate", new Date().getTime() + "");
		params.put("remark", remark);
		params.put("detail", detail);
		params.put("writer", writer);
		AsyncRequest(params, mHandler);
	}

	/** 小票销售历史单据*/
	public void getPosSalesHistory(String userid, String Companyid,
			String shopid, long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// The key set matches getTransferOutGoodsHistory: Companyid, shopid, two dates, PN and
		// ActionType "1".
		HashMap<String, String> params = getDefaultMap("20720301");
		params.put("Companyid", Companyid);
		params.put("shopid", shopid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("ActionType", "1");
		AsyncRequest(params, mHandler);
	}

	/**小票销售单据内容*/
	public void getPosSalesList(String Companyid, String billid,
			AsyncHandler mHandler) {
		// Two keys, Companyid and billid.
		HashMap<String, String> params = getDefaultMap("20720302");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/**删除小票销售单据*/
	public void deletePosSales(String Companyid, String billid,
			AsyncHandler mHandler) {
		// Same keys as getPosSalesList under another interface code.
		HashMap<String, String> params = getDefaultMap("20720303");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/**小票销售 */
	public void PosSales(String Companyid, String writer, String shopid,
			W_PosBean posBean, AsyncHandler mHandler) {

		// Starts from the bean's own map instead of getDefaultMap, so ClientType is present only
		// if toParamsMap supplies it. The four puts that follow overwrite any same-named bean
		// keys; a shopid already in the bean map is replaced by the shopid argument.
		HashMap<String, String> params = posBean.toParamsMap();
		params.put("Companyid", Companyid);
		params.put("writer", writer);
		params.put("shopid", shopid);
		params.put("InterfaceCode", "20720304");
		AsyncRequest(params, mHandler);
	}
	/**计次会员消费*/
	public void CountCardConSume(String Companyid, String userid, String shopid,
			W_PosBean posBean, AsyncHandler mHandler) {

		// Copies six bean fields under new names. detail goes out as list and servebillid as
		// seservebillid, so the bean's field names differ from the form keys.
		HashMap<String, String> params = getDefaultMap("20660605");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shopid", shopid);
		params.put("vipid", posBean.vipid);
		params.put("remark", posBean.remark);
		params.put("list", posBean.detail);
		params.put("password", posBean.password);
		params.put("saleempid", posBean.saleempid);
		params.put("seservebillid", posBean.servebillid);
		AsyncRequest(params, mHandler);
	}
	/**计次会员消费*/
	public void TimesCardConSume(String Companyid, String userid, String shopid,
			W_PosBean posBean, AsyncHandler mHandler) {
		
		// Same body as CountCardConSume, key for key; only the interface code differs.
		HashMap<String, String> params = getDefaultMap("20660606");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shopid", shopid);
		params.put("vipid", posBean.vipid);
		params.put("remark", posBean.remark);
		params.put("list", posBean.detail);
		params.put("password", posBean.password);
		params.put("saleempid", posBean.saleempid);
		params.put("seservebillid", posBean.servebillid);
		AsyncRequest(params, mHandler);
	}

	/**小票预约*/
	public void yuyuePosSales(String Companyid, String writer, String shopid,
			W_PosBean posBean, AsyncHandler mHandler) {

		// Maps bean fields to different keys: saleempid becomes serviceempid and billdate becomes
		// servicetime. Unlike the other bill saves, the time comes from the bean rather than the
		// device clock.
		HashMap<String, String> params = getDefaultMap("20620502");
		params.put("Companyid", Companyid);
		params.put("vipid", posBean.vipid);
		params.put("serviceempid", posBean.saleempid);
		params.put("servicetime", posBean.billdate + "");
		params.put("remark", posBean.remark);
		params.put("shopid", shopid);
		params.put("list", posBean.detail);
		params.put("writer", writer);
		AsyncRequest(params, mHandler);
	}

	/**
	 * Asynchronous form. The overload below sends the same two keys but blocks and returns the
	 * HttpBean instead.
	 */
	public void BillNotice(String Companyid, AsyncHandler mHandler) {
		HashMap<String, String> params = getDefaultMap("20660624");
		params.put("Companyid", Companyid);
		AsyncRequest(params, mHandler);
	}

	public HttpBean BillNotice(String Companyid) {
		// Blocks the calling thread through getDt1, which locks this instance and may post twice.
		// Each attempt can wait on the 20-second connect and read limits, so the call belongs on a
		// worker thread.
		HashMap<String, String> params = getDefaultMap("20660624");
		params.put("Companyid", Companyid);
		HttpBean content = getDt1(params);
		return content;
	}

	public void getOrderList(OrderBean orderBean, AsyncHandler mHandler) {
		// Starts from the bean's map and adds only the interface code. Every other key, ClientType
		// included, comes only from OrderBean.toParamsMap.
		HashMap<String, String> params = orderBean.toParamsMap();
		params.put("InterfaceCode", "20660403");
		AsyncRequest(params, mHandler);
	}

	public void getOrderSelesList(String Companyid, String shopid,
			String filtercode, AsyncHandler mHandler) {
		// Companyid, shopid and filtercode go out unchanged; there is no paging value in this
		// request.
		HashMap<String, String> params = getDefaultMap("20660608");
		params.put("Companyid", Companyid);
		params.put("shopid", shopid);
		params.put("filtercode", filtercode);
		AsyncRequest(params, mHandler);
	}

	public void getShopList(String userid, String Companyid, String Filterstr,
			int PN, AsyncHandler mHandler) {
		// The filter key is Filterstr with a lowercase s, while getSPUnitList sends FilterStr.
		// Keys go out exactly as spelled. PN is stringified, so 3 becomes "3".
		HashMap<String, String> params = getDefaultMap("20610901");
		params.put("userid", userid);
		params.put("Companyid", Companyid);
		params.put("Filterstr", Filterstr);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	public void ShopList(String Companyid, String wherestr, String userid,
			AsyncHandler mHandler) {
		// A second shop query under another interface code. It takes wherestr and userid but no
		// paging value.
		HashMap<String, String> params = getDefaultMap("20610906");
		params.put("Companyid", Companyid);
		params.put("wherestr", wherestr);
		params.put("userid", userid);
		AsyncRequest(params, mHandler);
	}

	public void addShop(String Companyid, String code, String name,
			String manager, String phoneno, String provinceid, String cityid,
			String districtid, String writer, String address, int isstop,
			String ip, AsyncHandler mHandler) {
		// isstop is an int here and goes out as decimal text, so 0 becomes "0"; addSupply takes a
		// boolean instead and sends "true" or "false".
		HashMap<String, String> params = getDefaultMap("20610902");
		params.put("Companyid", Companyid);
		params.put("code", code);
		params.put("name", name);
		params.put("manager", manager);
		params.put("phoneno", phoneno);
		params.put("provinceid", provinceid);
		params.put("cityid", cityid);
		params.put("districtid", districtid);
		params.put("writer", writer);
		params.put("address", address);
		params.put("isstop", isstop + "");
		params.put("ip", ip);
		AsyncRequest(params, mHandler);
	}
	public void alterShop(String Companyid, String id, String code,
			String name, String manager, String phoneno, String provinceid,
			String cityid, String districtid, String modifyer, String address,
			int isstop,String ip, AsyncHandler mHandler) {
		// Same fields as addShop plus id, with the key modifyer in place of writer.
		HashMap<String, String> params = getDefaultMap("20610903");
		params.put("Companyid", Companyid);
		params.put("id", id);
		params.put("code", code);
		params.put("name", name);
		params.put("manager", manager);
		params.put("phoneno", phoneno);
		params.put("provinceid", provinceid);
		params.put("cityid", cityid);
		params.put("districtid", districtid);
		params.put("modifyer", modifyer);
		params.put("address", address);
		params.put("isstop", isstop + "");
		params.put("ip", ip);
		AsyncRequest(params, mHandler);
	}

	public void deleteShop(String Companyid, String id, AsyncHandler mHandler) {
		// Only Companyid and id join the default keys.
		HashMap<String, String> params = getDefaultMap("20610904");
		params.put("Companyid", Companyid);
		params.put("id", id);
		AsyncRequest(params, mHandler);
	}

	public void getSPUnitList(String Companyid, String FilterStr, int PN,
			AsyncHandler mHandler) {
		// FilterStr uses a capital S here, unlike getShopList's Filterstr; PN is stringified.
		HashMap<String, String> params = getDefaultMap("20610201");
		params.put("Companyid", Companyid);
		params.put("FilterStr", FilterStr);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	public void addSPUnit(String Companyid, String name, String remark,
			String writer, AsyncHandler mHandler) {
		// Sends name, remark and writer. alterSPUnit adds id and uses modifyer instead of writer.
		HashMap<String, String> params = getDefaultMap("20610202");
		params.put("Companyid", Companyid);
		params.put("name", name);
		params.put("remark", remark);
		params.put("writer", writer);
		AsyncRequest(params, mHandler);
	}

	public void alterSPUnit(String Companyid, String id, String name,
			String remark, String modifyer, AsyncHandler mHandler) {
		// The same three text fields as addSPUnit, plus id and modifyer.
		HashMap<String, String> params = getDefaultMap("20610203");
		params.put("Companyid", Companyid);
		params.put("id", id);
		params.put("name", name);
		params.put("remark", remark);
		params.put("modifyer", modifyer);
		AsyncRequest(params, mHandler);
	}

	public void deleteSPUnit(String Companyid, String id, AsyncHandler mHandler) {
		// Companyid and id only.
		HashMap<String, String> params = getDefaultMap("20610204");
		params.put("Companyid", Companyid);
		params.put("id", id);
		AsyncRequest(params, mHandler);
	}

	/*************** 商品分类 **********************/
	public void getSPTypeList(String Companyid, String pid,
			AsyncHandler mHandler) {
		// pid goes out with Companyid. No paging value is sent, unlike getSPUnitList.
		HashMap<String, String> params = getDefaultMap("20710101");
		params.put("Companyid", Companyid);
		params.put("pid", pid);
		AsyncRequest(params, mHandler);
	}

	public void updateSPType(String Companyid, String pid, String id,
			String name, String remark, String writer, AsyncHandler mHandler) {
		// Sends pid, id, name, remark and writer together. This group has no separate add method,
		// and the delete below names its key typeid rather than id.
		HashMap<String, String> params = getDefaultMap("20710102");
		params.put("Companyid", Companyid);
		params.put("pid", pid);
		params.put("id", id);
		params.put("name", name);
		params.put("remark", remark);
		params.put("writer", writer);
		AsyncRequest(params, mHandler);
	}

	public void deleteSPType(String Companyid, String typeid,
			AsyncHandler mHandler) {
		// The key here is typeid, not the id that updateSPType uses, even though both carry a
		// type's identifier.
		HashMap<String, String> params = getDefaultMap("20710103");
		params.put("Companyid", Companyid);
		params.put("typeid", typeid);
		AsyncRequest(params, mHandler);
	}

	/*************** 商品档案 **********************/
	/**
	 * 商品档案列表
	 * 
	 * @Method_Name:GetGoodDocumentList
	 * @Method_Code:20710201
	 * @Parameter :String Companyid,String typeid ,boolean isgift
	 *            ,int status,String FilterStr, int PN,String shopid ,String
	 *            barcode,String supplierid
	 * @Return
	 * @Return：SelectList(HttpErrorCode int,SumPage int,DataList json)
	 * **/
	public void getGoodDocumentList(String Companyid, String typeid,
			boolean isgift, int status, String FilterStr, int PN,
			String shopid, String barcode, String supplierid,
			AsyncHandler mHandler) {
		// Besides the caller's filters, it always sends ActionType "1" and eight list keys set to
		// empty strings. isgift goes out as "true" or "false", and status as decimal text.
		HashMap<String, String> params = getDefaultMap("20710201");
		params.put("Companyid", Companyid);
		params.put("typeid", typeid);
		params.put("isgift", isgift + "");
		params.put("status", status + "");
		params.put("FilterStr", FilterStr);
		params.put("PN", PN + "");
		params.put("shopid", shopid);
		params.put("barcode", barcode);
		params.put("supplierid", supplierid);
		params.put("ActionType", "1");
		params.put("unitnamelist", "");
		params.put("typenamelist", "");
		params.put("supplierlist", "");
		params.put("Field1List", "");
		params.put("Field2List", "");
		params.put("Field3List", "");
		params.put("Field4List", "");
		params.put("Field5List", "");
		AsyncRequest(params, mHandler);
	}

	/**
	 * 添加商品档案行
	 * 
	 * @Method_Name:AddGoodDocument
	 * @Method_Code:20710204
	 * @Parameter :String Companyid,String name,String remark,String writer,String
	 *            code,String unitid,String typeid,float price,float vipprice,float
	 *            purprice,int status,float posnumber,int isgift,int iscalcortime,
	 *            String barcode,int pricetype,float integral,float giftintegral,
	 *            float minstocknumber,float maxstocknumber,int isstocktips,int
	 *            invalidday,String field1,String field2,String field3,String
	 *            field4,String field5
	 * @Return
	 * @Return：HttpErrorCode int
	 **/

	public void addGoodDocument(String Companyid, String name, String remark,
			String writer, String code, String unitid, String typeid,
			float price, float vipprice, float purprice, int status,
			float posnumber, int isgift, int iscalcortime, String barcode,
			int pricetype, float integral, float giftintegral,
			float minstocknumber, float maxstocknumber, int isstocktips,
			int invalidday, String field1, String field2, String field3,
			String field4, String field5, String supplierid,
			AsyncHandler mHandler) {
		// Floats are stringified by Java's float-to-string rules, so 12.5f gives "12.5" and 10f
		// gives "10.0". The int flags such as isgift and pricetype go out as plain digits.
		HashMap<String, String> params = getDefaultMap("20710204");
		params.put("Companyid", Companyid);
		params.put("name", name);
		params.put("remark", remark);
		params.put("writer", writer);
		params.put("code", code);
		params.put("unitid", unitid);
		params.put("typeid", typeid);
		params.put("price", price + "");
		params.put("vipprice", vipprice + "");
		params.put("purprice", purprice + "");
		params.put("status", status+"");
		params.put("posnumber", posnumber + "");
		params.put("isgift", isgift + "");
		params.put("iscalcortime", iscalcortime + "");
		params.put("barcode", barcode);
		params.put("pricetype", pricetype + "");
		params.put("integral", integral + "");
		params.put("giftintegral", giftintegral + "");
		params.put("minstocknumber", minstocknumber + "");
		params.put("maxstocknumber", maxstocknumber + "");
		params.put("isstocktips", isstocktips + "");
		params.put("invalidday", invalidday + "");
		params.put("field1", field1);
		params.put("field2", field2);
		params.put("field3", field3);
		params.put("field4", field4);
		params.put("field5", field5);
		// The six extra price keys are not parameters; every add and alter in this group sends
		// them as "0".
		params.put("price1", "0");
		params.put("price2", "0");
		params.put("price3", "0");
		params.put("price4", "0");
		params.put("price5", "0");
		params.put("price6", "0");
		params.put("supplierid", supplierid);
		AsyncRequest(params, mHandler);
	}

	/**
	 * 修改商品档案
	 * 
	 * @Method_Name:AlterGoodDocument
	 * @Method_Code:20710205
	 * @Parameter :String Companyid,String id,String name,String remark,String
	 *            modifyer,String unitid,String typeid,float price,float vipprice,
	 *            float purprice,int status,float posnumber,int isgift,int
	 *            iscalcortime,String barcode,String code,float integral,float
	 *            giftintegral,int minstocknumber,int maxstocknumber,int
	 *            isstocktips,int invalidday,String field1,String field2,String
	 *            field3,String field4,String field5,int pricetype
	 * @Return
	 * @Return：HttpErrorCode int
	 **/
	public void alterGoodDocument(String Companyid, String id, String name,
			String remark, String modifyer, String unitid, String typeid,
			float price, float vipprice, float purprice, int status,
			float posnumber, int isgift, int iscalcortime, String barcode,
			String code, float integral, float giftintegral,
			int minstocknumber, int maxstocknumber, int isstocktips,
			int invalidday, String field1, String field2, String field3,
			String field4, String field5, int pricetype, String supplierid,
			AsyncHandler mHandler) {
		// Mirrors addGoodDocument with id and modifyer added. minstocknumber and maxstocknumber
		// are ints here but floats in addGoodDocument, so 5 goes out as "5" here and 5f as "5.0"
		// there.
		HashMap<String, String> params = getDefaultMap("20710205");
		params.put("Companyid", Companyid);
		params.put("id", id);
		params.put("name", name);
		params.put("remark", remark);
		params.put("modifyer", modifyer);
		params.put("unitid", unitid);
		params.put("typeid", typeid);
		params.put("price", price + "");
		params.put("vipprice", vipprice + "");
		params.put("purprice", purprice + "");
		params.put("status", status+"");
		params.put("posnumber", posnumber + "");
		params.put("isgift", isgift + "");
		params.put("iscalcortime", iscalcortime + "");
		params.put("barcode", barcode);
		params.put("code", code);
		params.put("integral", integral + "");
		params.put("giftintegral", giftintegral + "");
		params.put("minstocknumber", minstocknumber + "");
		params.put("maxstocknumber", maxstocknumber + "");
		params.put("isstocktips", isstocktips + "");
		params.put("invalidday", invalidday + "");
		params.put("field1", field1);
		params.put("field2", field2);
		params.put("field3", field3);
		params.put("field4", field4);
		params.put("field5", field5);
		params.put("pricetype", pricetype + "");
		params.put("price1", "0");
		params.put("price2", "0");
		params.put("price3", "0");
		params.put("price4", "0");
		params.put("price5", "0");
		params.put("price6", "0");
		params.put("supplierid", supplierid);
		AsyncRequest(params, mHandler);
	}

	/**
	 * 删除商品档案
	 * 
	 * @Method_Name:DeleteGoodDocument
	 * @Method_Code:20710206
	 * @Parameter :String Companyid,String id
	 * @Return
	 * @Return：HttpErrorCode int
	 **/

	public void deleteGoodDocument(String Companyid, String id,
			AsyncHandler mHandler) {
		// Companyid and id only; no shop or barcode key.
		HashMap<String, String> params = getDefaultMap("20710206");
		params.put("Companyid", Companyid);
		params.put("id", id);
		AsyncRequest(params, mHandler);
	}

	/******************* 商品查询 ********************/

	/**
	 * 商品库存列表
	 * 
	 * @Method_Name:GetGoodStockList
	 * @Method_Code:20710203
	 * @Parameter :String Companyid,String shopid ,String typeid ,String
	 *            FilterStr,int PN
	 * @Return
	 * @Return：SelectList(HttpErrorCode int,SumPage int,DataList json)
	 **/
	public void getGoodStockList(String Companyid, String shopid,
			String typeid, String FilterStr, int PN, AsyncHandler mHandler) {
		// Adds the same fixed empty list keys as getGoodDocumentList except supplierlist. isgift
		// is sent as an empty string here rather than "true" or "false".
		HashMap<String, String> params = getDefaultMap("20710203");
		params.put("Companyid", Companyid);
		params.put("shopid", shopid);
		params.put("typeid", typeid);
		params.put("FilterStr", FilterStr);
		params.put("PN", PN + "");
		params.put("ActionType", "1");
		params.put("unitnamelist", "");
		params.put("typenamelist", "");
		params.put("Field1List", "");
		params.put("Field2List", "");
		params.put("Field3List", "");
		params.put("Field4List", "");
		params.put("Field5List", "");
		params.put("isgift", "");

		AsyncRequest(params, mHandler);
	}

	/** 商品详细信息 */
	public void getGoodDocument(String Companyid, String shopid,
			String barcode, AsyncHandler mHandler) {
		// Sends barcode together with Companyid and shopid; there is no id or code key in this
		// request.
		HashMap<String, String> params = getDefaultMap("20710207");
		params.put("Companyid", Companyid);
		params.put("shopid", shopid);
		params.put("barcode", barcode);
		AsyncRequest(params, mHandler);
	}

	/*************** 供应商档案 **********************/
	/** 获取供应商列表 */
	public void getSuppliesList(String Companyid, String FilterStr, int PN,
			AsyncHandler mHandler) {
		// Companyid, FilterStr and PN as text; no user key is sent.
		HashMap<String, String> params = getDefaultMap("20611001");
		params.put("Companyid", Companyid);
		params.put("FilterStr", FilterStr);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	/** 新增供应商行 */
	public void addSupply(String Companyid, String code, String name,
			String linker, String linkerphoneno, String remark, String writer,
			String tel, String address, String fax, String phoneno,
			String email, String qq, String weixin, boolean isstop,
			AsyncHandler mHandler) {
		// isstop is a boolean here, so it goes out as "true" or "false". The fourteen string
		// values pass through unchanged. The parameter list takes tel before address, the reverse
		// of alterSupply, so argument lists cannot be reused positionally.
		HashMap<String, String> params = getDefaultMap("20611002");
		params.put("Companyid", Companyid);
		params.put("code", code);
		params.put("name", name);
		params.put("linker", linker);
		params.put("linkerphoneno", linkerphoneno);
		params.put("remark", remark);
		params.put("writer", writer);
		params.put("address", address);
		params.put("tel", tel);
		params.put("fax", fax);
		params.put("phoneno", phoneno);
		params.put("email", email);
		params.put("qq", qq);
		params.put("weixin", weixin);
		params.put("isstop", isstop + "");
		AsyncRequest(params, mHandler);
	}

	/** 修改供应商行 */
	public void alterSupply(String Companyid, String id, String code,
			String name, String linker, String linkerphoneno, String remark,
			String modifyer, String address, String tel, String fax,
			String phoneno, String email, String qq, String weixin,
			boolean isstop, AsyncHandler mHandler) {
		// Same keys as addSupply plus id, with modifyer replacing writer. The parameter order puts
		// address before tel.
		HashMap<String, String> params = getDefaultMap("20611003");
		params.put("Companyid", Companyid);
		params.put("id", id);
		params.put("code", code);
		params.put("name", name);
		params.put("linker", linker);
		params.put("linkerphoneno", linkerphoneno);
		params.put("remark", remark);
		params.put("modifyer", modifyer);
		params.put("address", address);
		params.put("tel", tel);
		params.put("fax", fax);
		params.put("phoneno", phoneno);
		params.put("email", email);
		params.put("qq", qq);
		params.put("weixin", weixin);
		params.put("isstop", isstop + "");
		AsyncRequest(params, mHandler);
	}

	/** 删除供应商行 */
	public void deleteSupply(String Companyid, String id, AsyncHandler mHandler) {
		// Companyid and id only.
		HashMap<String, String> params = getDefaultMap("20611004");
		params.put("Companyid", Companyid);
		params.put("id", id);
		AsyncRequest(params, mHandler);
	}

	/*************** 员工档案 **********************/

	/** 员工档案列表 */
	public void getStaffList(String Companyid, String FilterStr, int PN,
			AsyncHandler mHandler) {
		// Companyid, FilterStr and PN.
		HashMap<String, String> params = getDefaultMap("20610701");
		params.put("Companyid", Companyid);
		params.put("FilterStr", FilterStr);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	/** 新增员工档案 */
	public void addStaff(String Companyid, String code, String name, int sex,
			String mobileno, String position, String idcardno, String remark,
			long birthdate, boolean status, String shopid, String qq, String weixin,
			String address, long inworkdate, long outworkdate, String writer, AsyncHandler mHandler) {
		// sex is an int and status a boolean, so they go out as text such as "1" and "true". The
		// three dates are longs sent as decimal text, with no check here that inworkdate comes
		// before outworkdate.
		HashMap<String, String> params = getDefaultMap("20610702");
		params.put("Companyid", Companyid);
		params.put("code", code);
		params.put("name", name);
		params.put("sex", sex + "");
		params.put("mobileno", mobileno);
		params.put("position", position);
		params.put("idcardno", idcardno);
		params.put("remark", remark);
		params.put("birthdate", birthdate + "");
		params.put("status", status + "");
		params.put("shopid", shopid);
		params.put("qq", qq);
		params.put("weixin", weixin);
		params.put("address", address);
		params.put("inworkdate", inworkdate + "");
		params.put("outworkdate", outworkdate + "");
		params.put("writer", writer);

		AsyncRequest(params, mHandler);
	}

	/** 修改员工档案 */
	public void alterStaff(String Companyid, String id, String code,
			String name, int sex, String mobileno, String position,
			String idcardno, String remark, long birthdate, boolean status,
			String shopid, String qq, String weixin, String address,
			long inworkdate, long outworkdate, String modifyer,
			AsyncHandler mHandler) {
		// Same key set as addStaff plus id, with modifyer in place of writer.
		HashMap<String, String> params = getDefaultMap("20610703");
		params.put("Companyid", Companyid);
		params.put("id", id);
		params.put("code", code);
		params.put("name", name);
		params.put("sex", sex + "");
		params.put("mobileno", mobileno);
		params.put("position", position);
		params.put("idcardno", idcardno);
		params.put("remark", remark);
		params.put("birthdate", birthdate + "");
		params.put("status", status + "");
		params.put("shopid", shopid);
		params.put("qq", qq);
		params.put("weixin", weixin);
		params.put("address", address);
		params.put("inworkdate", inworkdate + "");
		params.put("outworkdate", outworkdate + "");
		params.put("modifyer", modifyer);
		AsyncRequest(params, mHandler);
	}

	/** 删除员工档案 */
	public void deleteStaff(String Companyid, String id, AsyncHandler mHandler) {
		// Companyid and id only.
		HashMap<String, String> params = getDefaultMap("20610704");
		params.put("Companyid", Companyid);
		params.put("id", id);
		AsyncRequest(params, mHandler);
	}

	/*************** 会员档案设置 **********************/

	/** 充值优惠设置列表 */
	public void getPrepaidDiscountList(String Companyid, String Filterstr,
			int PN, AsyncHandler mHandler) {
		// Uses the same interface code and the same three keys as hyAddMoneySet, so the two
		// methods send identical requests.
		HashMap<String, String> params = getDefaultMap("20611101");
		params.put("Companyid", Companyid);
		params.put("Filterstr", Filterstr);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	/** 新增充值优惠设置行 */
	public void addPrepaidDiscount(String Companyid, String name,
			long begindate, long enddate, String shopid, String levelid,
			String writer, String remark, float addmoney, float giftmoney,
			AsyncHandler mHandler) {
		// Identical in interface code and keys to addHyAddMoneySet. addmoney and giftmoney are
		// floats, so 100f goes out as "100.0".
		HashMap<String, String> params = getDefaultMap("20611102");
		params.put("Companyid", Companyid);
		params.put("name", name);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shopid", shopid);
		params.put("levelid", levelid);
		params.put("writer", writer);
		params.put("remark", remark);
		params.put("addmoney", addmoney + "");
		params.put("giftmoney", giftmoney + "");
		AsyncRequest(params, mHandler);
	}

	/** 修改充值优惠设置行 */
	public void alterPrepaidDiscount(String Companyid, String billid,
			String billno, String name, long begindate, String shopid,
			String levelid, String modifyer, String remark, float addmoney,
			float giftmoney, long enddate, AsyncHandler mHandler) {
		// Sends both billid and billno; enddate comes last in the parameter list but is an
		// ordinary key. The body matches alterHyAddMoneySet.
		HashMap<String, String> params = getDefaultMap("20611103");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		params.put("billno", billno);
		params.put("name", name);
		params.put("begindate", begindate + "");
		params.put("shopid", shopid);
		params.put("levelid", levelid);
		params.put("modifyer", modifyer);
		params.put("remark", remark);
		params.put("addmoney", addmoney + "");
		params.put("giftmoney", giftmoney + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	/** 删除充值优惠设置行 */
	public void deletePrepaidDiscount(String Companyid, String billno,
			String billid, AsyncHandler mHandler) {
		// Takes billno before billid, the reverse of alterPrepaidDiscount's parameter order; this
		// matters only to callers passing arguments by position.
		HashMap<String, String> params = getDefaultMap("20611104");
		params.put("Companyid", Companyid);
		params.put("billno", billno);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/********************* 会员等级设置 *******************************/

	/** 会员等级设置列表 */
	public void getHYTypeList(String Companyid, int Typeid, String Filterstr,
			int PN, AsyncHandler mHandler) {
		// Typeid is an int here and is stringified, while updateHYType takes its Typeid as a
		// String.
		HashMap<String, String> params = getDefaultMap("20610101");
		params.put("Companyid", Companyid);
		params.put("Typeid", Typeid + "");
		params.put("Filterstr", Filterstr);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	/**
	 * 会员等级设置
	 * 
	 * @Method_Name:UpdateHYType
	 * @Method_Code:20610109
	 * @Parameter：string Companyid , string userid, int actionType ,string
	 *                Id,string Code,string Name,string Typeid, float
	 *                Discount,bool Ispaypassword ,bool Islimitservice, float
	 *                Salemoney, int Daycount, bool Isforever, bool Isnopayinvalid
	 *                ,float Integral ,bool Isautoup, string List ，float
	 *                integralrate，float consumemoney,float getintegral
	 * @Return: HttpErrorCode , SelectList(FieldName “string”)
	 * **/
	public void updateHYType(String Companyid, String userid, int ActionType,
			String Id, String Code, String Name, String Typeid,
			float Discount, boolean Ispaypassword, boolean Islimitservice,
			float Salemoney, int Daycount, boolean Isforever,
			boolean Isnopayinvalid, float Integral, boolean Isautoup,
			String List, float integralrate, float consumemoney,
			float getintegral, AsyncHandler mHandler) {
		// ActionType is the caller's int, sent as text. The five booleans go out as "true" or
		// "false", and the floats use float formatting, so 0.95f becomes "0.95". List is a single
		// String, passed through unparsed.
		HashMap<String, String> params = getDefaultMap("20610109");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("ActionType", ActionType + "");
		params.put("Id", Id);
		params.put("Code", Code);
		params.put("Name", Name);
		params.put("Typeid", Typeid);
		params.put("Discount", Discount + "");
		params.put("Ispaypassword", Ispaypassword + "");
		params.put("Islimitservice", Islimitservice + "");
		params.put("Salemoney", Salemoney + "");
		params.put("Daycount", Daycount + "");
		params.put("Isforever", Isforever + "");
		params.put("Isnopayinvalid", Isnopayinvalid + "");
		params.put("Integral", Integral + "");
		params.put("Isautoup", Isautoup + "");
		params.put("List", List);
		params.put("integralrate", integralrate + "");
		params.put("consumemoney", consumemoney + "");
		params.put("getintegral", getintegral + "");
		AsyncRequest(params, mHandler);
	}

	/** 会员等级设置详细信息 */
	public void getHYLevelSP(String Companyid, String levelid,
			AsyncHandler mHandler) {
		// Overloaded by getHYLevelSP further down. The two overloads use different interface codes
		// and spell the level key differently, levelid here and LevelId there.
		HashMap<String, String> params = getDefaultMap("20610105");
		params.put("Companyid", Companyid);
		params.put("levelid", levelid);
		AsyncRequest(params, mHandler);
	}

	/********************* 会员卡档案表 *****************/
	/** 会员卡档案列表 */
	public void getHYCardList(String Companyid, String VipCode,
			String VipLevelID, int FilterType, int PN, String IsStop,
			String IsHaveDate, String selecttype, AsyncHandler mHandler) {
		// Shares its interface code with searchHY, which sends the same keys minus selecttype.
		// IsStop and IsHaveDate are strings passed through, not booleans.
		HashMap<String, String> params = getDefaultMap("20660602");
		params.put("Companyid", Companyid);
		params.put("VipCode", VipCode);
		params.put("VipLevelID", VipLevelID);
		params.put("FilterType", FilterType + "");
		params.put("PN", PN + "");
		params.put("IsStop", IsStop);
		params.put("IsHaveDate", IsHaveDate);
		params.put("selecttype", selecttype);
		AsyncRequest(params, mHandler);
	}

	public void getHYCardList(String Companyid, String id, String code,
			String name, String typeid, int status, int cardpassword,
			String mobileno, String shopid, String Filterstr, int PN,
			int selecttype, String userid, float beginmoney, float endmoney,
			float beginintegral, float endintegral, long invaliddate,
			long beginbirthdate, long endbirthdate, AsyncHandler mHandler) {
		// This overload is picked by its longer argument list and uses another interface code.
		// Money and integral bounds go out as float text, so 0f becomes "0.0", and the three dates
		// as long text.
		HashMap<String, String> params = getDefaultMap("20610804");
		params.put("Companyid", Companyid);
		params.put("id", id);
		params.put("code", code);
		params.put("name", name);
		params.put("typeid", typeid);
		params.put("status", status + "");
		params.put("mobileno", mobileno);
		params.put("shopid", shopid);
		params.put("Filterstr", Filterstr);
		params.put("PN", PN + "");
		params.put("selecttype", selecttype + "");
		params.put("userid", userid);
		params.put("beginmoney", beginmoney + "");
		params.put("endmoney", endmoney + "");
		params.put("beginintegral", beginintegral + "");
		params.put("endintegral", endintegral + "");
		params.put("invaliddate", invaliddate + "");
		params.put("beginbirthdate", beginbirthdate + "");
		params.put("endbirthdate", endbirthdate + "");
		AsyncRequest(params, mHandler);
	}

	/** 会员卡信息 */
	public void getHYInfo(String Companyid, String userid, String IcID,
			AsyncHandler mHandler) {
		// FilterStr and IcCODE are always sent as empty strings, so IcID is the only card
		// identifier the caller controls here.
		HashMap<String, String> params = getDefaultMap("20610506");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("FilterStr", "");
		params.put("IcID", IcID);
		params.put("IcCODE", "");
		AsyncRequest(params, mHandler);
	}

	/**
	 * 会员开卡
	 * 
	 * @Method_Name:HYOpenCard
	 * @Method_Code:20620101
	 * @Parameter：string Companyid，string code，string name， int sex, string
	 *                mobileno，string idcardno，long birthdate，long
	 *                invaliddate，string levelid，string password，string
	 *                sharevipid，string saleemp，string address，string email，string
	 *                writer，string shopid，float money，float initintegral，float
	 *                despositmoney，string remark，long createdate，string
	 *                cardpassword，int paytype
	 * @Return: HttpErrorCode , SelectList(FieldName “string”)
	 * **/
	public void HYOpenCard(String Companyid, String code, String name, int sex,
			String mobileno, String idcardno, long birthdate,
			long invaliddate, String levelid, String password,
			String sharevipid, String saleemp, String address, String email,
			String writer, String shopid, float money, float initintegral,
			float depositmoney, String remark, long createdate,
			String cardpassword, int paytype, int isforever, String issms,
			String qq, String wechat, AsyncHandler mHandler) {
		// money, initintegral and depositmoney are float text, and the dates are long text.
		// isforever is an int while issms is a String; exfield1 to exfield3 are always sent empty.
		HashMap<String, String> params = getDefaultMap("20620101");
		params.put("Companyid", Companyid);
		params.put("code", code);
		params.put("name", name);
		params.put("sex", sex + "");
		params.put("mobileno", mobileno);
		params.put("idcardno", idcardno);
		params.put("birthdate", birthdate + "");
		params.put("invaliddate", invaliddate + "");
		params.put("levelid", levelid);
		// The card password is forwarded as given, with no hashing here, unlike the register
		// methods' MD5 field.
		params.put("password", password);
		params.put("sharevipid", sharevipid);
		params.put("saleemp", saleemp);
		params.put("address", address);
		params.put("email", email);
		params.put("writer", writer);
		params.put("shopid", shopid);
		params.put("money", money + "");
		params.put("initintegral", initintegral + "");
		params.put("depositmoney", depositmoney + "");
		params.put("remark", remark);
		params.put("createdate", createdate + "");
		params.put("cardpassword", cardpassword);
		params.put("paytype", paytype + "");
		params.put("isforever", isforever + "");
		params.put("issms", issms);
		params.put("qq", qq);
		params.put("wechat", wechat);
		params.put("exfield1", "");
		params.put("exfield2", "");
		params.put("exfield3", "");
		AsyncRequest(params, mHandler);
	}

	/**
	 * 修改会员卡信息
	 * 
	 * @Method_Name:UpdateHYCard
	 * @Method_Code:20610803
	 * @Parameter：string Companyid，string id，string code，string name， int sex,
	 *                string mobileno，long createdate，long invaliddate， int
	 *                isforever，long birthdate，string email，string idcardno，
	 *                string cardpassword，string sharevipid，string
	 *                saleempid，string address，string remark，string modifyer
	 * @Return: HttpErrorCode , Id
	 * **/
	public void updateHYCard(String Companyid, String id, String code,
			String name, int sex, String mobileno, long createdate,
			long invaliddate, int isforever, long birthdate, String email,
			String idcardno, String cardpassword, String sharevipid,
			String saleempid, String address, String remark, String modifyer,
			String qq, String wechat, AsyncHandler mHandler) {
		// Shares several keys with HYOpenCard, but the seller key is saleempid here and saleemp
		// there. exfield1 to exfield3 are again sent empty, and modifyer replaces writer.
		HashMap<String, String> params = getDefaultMap("20610803");
		params.put("Companyid", Companyid);
		params.put("id", id);
		params.put("code", code);
		params.put("name", name);
		params.put("sex", sex + "");
		params.put("mobileno", mobileno);
		params.put("createdate", createdate + "");
		params.put("invaliddate", invaliddate + "");
		params.put("isforever", isforever + "");
		params.put("birthdate", birthdate + "");
		params.put("email", email);
		params.put("idcardno", idcardno);
		params.put("cardpassword", cardpassword);
		params.put("saleempid", saleempid);
		params.put("address", address);
		params.put("remark", remark);
		params.put("modifyer", modifyer);
		params.put("qq", qq);
		params.put("wechat", wechat);
		params.put("exfield1", "");
		params.put("exfield2", "");
		params.put("exfield3", "");
		AsyncRequest(params, mHandler);
	}

	/********************** 会员充值设置 ******************/

	/** 会员充值设置列表 */
	public void hyAddMoneySet(String Companyid, String Filterstr, int PN,
			AsyncHandler mHandler) {
		// Sends the same request as getPrepaidDiscountList: same interface code, same three keys.
		HashMap<String, String> params = getDefaultMap("20611101");
		params.put("Companyid", Companyid);
		params.put("Filterstr", Filterstr);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	/** 新增会员充值设置行 */
	public void addHyAddMoneySet(String Companyid, String name, long begindate,
			long enddate, String shopid, String levelid, String writer,
			String remark, float addmoney, float giftmoney,
			AsyncHandler mHandler) {
		// Body matches addPrepaidDiscount, so either method can be changed without the other only
		// at the risk of the two diverging.
		HashMap<String, String> params = getDefaultMap("20611102");
		params.put("Companyid", Companyid);
		params.put("name", name);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shopid", shopid);
		params.put("levelid", levelid);
		params.put("writer", writer);
		params.put("remark", remark);
		params.put("addmoney", addmoney + "");
		params.put("giftmoney", giftmoney + "");
		AsyncRequest(params, mHandler);
	}

	/** 修改会员充值设置行 */
	public void alterHyAddMoneySet(String Companyid, String billid,
			String billno, String name, long begindate, String shopid,
			String levelid, String modifyer, String remark, float addmoney,
			float giftmoney, long enddate, AsyncHandler mHandler) {
		// Same keys and interface code as alterPrepaidDiscount.
		HashMap<String, String> params = getDefaultMap("20611103");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		params.put("billno", billno);
		params.put("name", name);
		params.put("begindate", begindate + "");
		params.put("shopid", shopid);
		params.put("levelid", levelid);
		params.put("modifyer", modifyer);
		params.put("remark", remark);
		params.put("addmoney", addmoney + "");
		params.put("giftmoney", giftmoney + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	/** 删除会员充值设置行 */
	public void deleteHyAddMoneySet(String Companyid, String billno,
			String billid, AsyncHandler mHandler) {
		// Same keys and interface code as deletePrepaidDiscount, with billno taken before billid.
		HashMap<String, String> params = getDefaultMap("20611104");
		params.put("Companyid", Companyid);
		params.put("billno", billno);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/** 会员充值 */
	public void cardAddMoney(String Companyid, String vipcode, float addmoney,
			float giftmoney, float paymoney, float bankpaymoney,
			float creditpaymoney, String shopid, int issmd, String remark,
			String writer, AsyncHandler mHandler) {
		// The three payment amounts go out as float text next to addmoney and giftmoney. Nothing
		// here checks that they add up to anything, so that arithmetic stays with the caller.
		// issmd is an int sent as digits.
		HashMap<String, String> params = getDefaultMap("20620201");
		params.put("Companyid", Companyid);
		params.put("vipcode", vipcode);
		params.put("addmoney", addmoney + "");
		params.put("giftmoney", giftmoney + "");
		params.put("paymoney", paymoney + "");
		params.put("bankpaymoney", bankpaymoney + "");
		params.put("creditpaymoney", creditpaymoney + "");
		params.put("shopid", shopid);
		params.put("issmd", issmd + "");
		params.put("remark", remark);
		params.put("writer", writer);
		AsyncRequest(params, mHandler);
	}

	/** 会员充值优惠 */
	public void getPromotionMoney(String Companyid, String shopid,
			String levelid, float addmoney, AsyncHandler mHandler) {
		// addmoney is float text, so 200f becomes "200.0". The answer arrives only through the
		// handler's HttpBean.
		HashMap<String, String> params = getDefaultMap("20620202");
		params.put("Companyid", Companyid);
		params.put("shopid", shopid);
		params.put("levelid", levelid);
		params.put("addmoney", addmoney + "");
		AsyncRequest(params, mHandler);
	}

	public void cardAddTime(String Companyid, String code, float addmoney,
			float paymoney, float bankpaymoney, float creditpaymoney,
			String shopid, int addday, String writer, int issmd,
			AsyncHandler mHandler) {
		// Names the card with code rather than vipid or vipcode. addday goes out as int text, so
		// 30 becomes "30".
		HashMap<String, String> params = getDefaultMap("20620401");
		params.put("Companyid", Companyid);
		params.put("code", code);
		params.put("addmoney", addmoney + "");
		params.put("paymoney", paymoney + "");
		params.put("bankpaymoney", bankpaymoney + "");
		params.put("creditpaymoney", creditpaymoney + "");
		params.put("shopid", shopid);
		params.put("addday", addday + "");
		params.put("writer", writer);
		params.put("issmd", issmd + "");
		AsyncRequest(params, mHandler);
	}

	/******************** 积分余额调整单 ***************************/
	/** 积分余额调整 */
	public void IntegralMoneyAdjust(String Companyid, String vipid,
			String shopid, float money, float integral, int billtype,
			String remark, String writer, String issms, AsyncHandler mHandler) {
		// money and integral are float text and billtype an int. Values go out as passed, so -5f
		// is sent as "-5.0".
		HashMap<String, String> params = getDefaultMap("20620801");
		params.put("Companyid", Companyid);
		params.put("vipid", vipid);
		params.put("shopid", shopid);
		params.put("money", money + "");
		params.put("integral", integral + "");
		params.put("billtype", billtype + "");
		params.put("remark", remark);
		params.put("writer", writer);
		params.put("issms", issms);
		AsyncRequest(params, mHandler);
	}

	/************* 年限调整单 *****************/

	public void dateAdjust(String Companyid, String vipid, String invaliddate,
			AsyncHandler mHandler) {
		// invaliddate is a String here, unlike the long dates elsewhere, so its format is entirely
		// the caller's.
		HashMap<String, String> params = getDefaultMap("20620901");
		params.put("Companyid", Companyid);
		params.put("vipid", vipid);
		params.put("invaliddate", invaliddate);
		AsyncRequest(params, mHandler);
	}

	/************** 账户变更单 ******************/
	/** 换卡 */
	public void HYChangeCard(String Companyid, String shopid, String newcode,
			String remark, String vipid, String writer, String mewvipcardid,
			String issms, AsyncHandler mHandler) {
		// newcode and mewvipcardid both go out as given; issms is a String.
		HashMap<String, String> params = getDefaultMap("20621101");
		params.put("Companyid", Companyid);
		params.put("shopid", shopid);
		params.put("newcode", newcode);
		params.put("remark", remark);
		params.put("vipid", vipid);
		params.put("writer", writer);
		params.put("mewvipcardid", mewvipcardid);
		params.put("issms", issms);
		AsyncRequest(params, mHandler);
	}

	public void HYGuaShi(String Companyid, String vipid, String shopid,
			String writer, String remark, int type, String issms,
			AsyncHandler mHandler) {
		// One interface code is used for every type value; type is simply sent as int text.
		HashMap<String, String> params = getDefaultMap("20621001");
		params.put("Companyid", Companyid);
		params.put("vipid", vipid);
		params.put("shopid", shopid);
		params.put("writer", writer);
		params.put("remark", remark);
		params.put("type", type + "");
		params.put("issms", issms);
		AsyncRequest(params, mHandler);
	}

	/** 密码修改单 **/
	public void HyChangePassWord(String Companyid, String vipid,
			String newpassword, String issms, AsyncHandler mHandler) {
		// newpassword goes out unchanged; no MD5 is applied.
		HashMap<String, String> params = getDefaultMap("20621201");
		params.put("Companyid", Companyid);
		params.put("vipid", vipid);
		params.put("newpassword", newpassword);
		params.put("issms", issms);
		AsyncRequest(params, mHandler);
	}

	/************** 礼品兑换单 *********************/
	/** 兑换 */
	public void exchangeGift(String Companyid, String userid, String shopid,
			String vipid, String list, String password, AsyncHandler mHandler) {
		// list and password are caller strings passed through without parsing or checking.
		HashMap<String, String> params = getDefaultMap("20660607");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shopid", shopid);
		params.put("vipid", vipid);
		params.put("list", list);
		params.put("password", password);
		AsyncRequest(params, mHandler);
	}

	/**************** 会员充次 ************************/
	/** 会员充次 */
	public void cardAddCount(String Companyid, String vipid, String shopid,
			float paymoney, float bankpaymoney, float creditpaymoney,
			String remark, String list, String writer, int issms,
			float addmoney, AsyncHandler mHandler) {
		// issms is an int here, unlike the String issms of IntegralMoneyAdjust and HYGuaShi, so 1
		// goes out as "1". The three pay amounts and addmoney are float text.
		HashMap<String, String> params = getDefaultMap("20620301");
		params.put("Companyid", Companyid);
		params.put("vipid", vipid);
		params.put("shopid", shopid);
		params.put("paymoney", paymoney + "");
		params.put("bankpaymoney", bankpaymoney + "");
		params.put("creditpaymoney", creditpaymoney + "");
		params.put("remark", remark);
		params.put("list", list);
		params.put("writer", writer);
		params.put("issms", issms + "");
		params.put("addmoney", addmoney + "");
		AsyncRequest(params, mHandler);
	}

	/** 余额查询 */
	public void getCardCount(String vipid, AsyncHandler mHandler) {
		// Only vipid joins the default keys; no Companyid is sent.
		HashMap<String, String> params = getDefaultMap("20660604");
		params.put("vipid", vipid);
		AsyncRequest(params, mHandler);
	}

	/********************* 等级商品设置 *********************************/
	/** 等级商品设置列表 */
	public void getHYLevelSP(String Companyid, String LevelId,
			String FilterText, int PN, AsyncHandler mHandler) {
		// Overload of the two-argument getHYLevelSP with its own interface code, the capitalised
		// LevelId key, FilterText and PN.
		HashMap<String, String> params = getDefaultMap("20620303");
		params.put("Companyid", Companyid);
		params.put("LevelId", LevelId);
		params.put("FilterText", FilterText);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	// ************************** 用户管理 ************************************************//
	/** 帐户管理 - 添加、列表 */
	public void getUserList(String Companyid, boolean isstop, int PN,
			AsyncHandler mHandler) {
		// isstop is a boolean sent as "true" or "false"; PN as digits.
		HashMap<String, String> params = getDefaultMap("20660615");
		params.put("Companyid", Companyid);
		params.put("PN", PN + "");
		params.put("isstop", isstop + "");
		AsyncRequest(params, mHandler);
	}

	/** 添加新账户 */
	public void addNewUser(String Companyid, String userid, String usercode,
			String username, String password, boolean isadmin,
			AsyncHandler mHandler) {
		// password is sent unhashed, and isadmin as "true" or "false".
		HashMap<String, String> params = getDefaultMap("20660613");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("usercode", usercode);
		params.put("username", username);
		params.put("password", password);
		params.put("isadmin", isadmin + "");
		AsyncRequest(params, mHandler);
	}

	/** 重置用户信息 */
	public void updateUser(String Companyid, String UserID, String UserName,
			boolean IsAdmin, boolean IsStop, AsyncHandler mHandler) {
		// Uses capitalised keys UserID, UserName, IsStop and IsAdmin, unlike addNewUser's
		// lowercase userid and username.
		HashMap<String, String> params = getDefaultMap("20660616");
		params.put("Companyid", Companyid);
		params.put("UserID", UserID);
		params.put("UserName", UserName);
		params.put("IsStop", IsStop + "");
		params.put("IsAdmin", IsAdmin + "");
		AsyncRequest(params, mHandler);
	}

	/** 重置用户密码 */
	public void updateUserPassWord(String Companyid, String UserID,
			String Password, AsyncHandler mHandler) {
		// The new password goes out as given under the capitalised key Password.
		HashMap<String, String> params = getDefaultMap("20660617");
		params.put("Companyid", Companyid);
		params.put("UserID", UserID);
		params.put("Password", Password);
		AsyncRequest(params, mHandler);
	}

	/** 修改自己的密码 */
	public void alterPwd(String Companyid, String userid, String oldpassword,
			String newpassword, int type, AsyncHandler mHandler) {
		// oldpassword and newpassword go out unchanged; type is int text.
		HashMap<String, String> params = getDefaultMap("20640301");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("oldpassword", oldpassword);
		params.put("newpassword", newpassword);
		params.put("type", type + "");
		AsyncRequest(params, mHandler);
	}

	/** 已经设置过权限的列表 */
	public void getUserShopList(String Companyid, String UserID,
			AsyncHandler mHandler) {
		// Companyid and UserID only.
		HashMap<String, String> params = getDefaultMap("20660619");
		params.put("Companyid", Companyid);
		params.put("UserID", UserID);
		AsyncRequest(params, mHandler);
	}

	public void commitUserShopLimit(String Companyid, String userid,
			String list, AsyncHandler mHandler) {
		// list is one caller-built string, sent unparsed.
		HashMap<String, String> params = getDefaultMap("20660621");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("list", list);
		AsyncRequest(params, mHandler);
	}

	/** 系统模块 */
	public void getUserLimit(String Companyid, String UserID,
			AsyncHandler mHandler) {
		// version is fixed at "1"; no other constant is added.
		HashMap<String, String> params = getDefaultMap("20660618");
		params.put("Companyid", Companyid);
		params.put("UserID", UserID);
		params.put("version", "1");
		AsyncRequest(params, mHandler);
	}

	public void commitUserLimit(String Companyid, String userid, String list,
			AsyncHandler mHandler) {
		// Mirrors commitUserShopLimit with its own interface code.
		HashMap<String, String> params = getDefaultMap("20660620");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("list", list);
		AsyncRequest(params, mHandler);
	}

	/************************** 反馈 ************************************************/

	/* 添加意见反馈 */
	public void adviceFeedback(String Companyid, String title, String remark,
			String writer, String versiontext, AsyncHandler mHandler) {
		// issms and apptype are fixed at "1". apptype is lowercase here while login sends AppType.
		HashMap<String, String> params = getDefaultMap("20640501");
		params.put("Companyid", Companyid);
		params.put("title", title);
		params.put("remark", remark);
		params.put("writer", writer);
		params.put("versiontext", versiontext);
		params.put("issms", "1");
		params.put("apptype", "1");
		AsyncRequest(params, mHandler);
	}

	/**************************** APP应用 ************************************************/
	/************* 资金帐户 ***************************************/
	/* 资金帐户列表 */
	public void getCapitalAccountList(String Companyid, String Filterstr,
			int PN, AsyncHandler mHandler) {
		// Companyid, Filterstr and PN.
		HashMap<String, String> params = getDefaultMap("20810101");
		params.put("Companyid", Companyid);
		params.put("Filterstr", Filterstr);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	/* 更新资金帐户 */
	public void updateCapitalAccount(F_CapitalBean bean, AsyncHandler mHandler) {
		// No Companyid is added, and ClientType comes only from F_CapitalBean.toParamsMap. The
		// InterfaceCode put replaces any value the bean map already held.
		HashMap<String, String> params = bean.toParamsMap();
		params.put("InterfaceCode", "2050102");
		AsyncRequest(params, mHandler);
	}

	/* 删除资金帐户 */
	public void deleteCapitalAccount(String id, AsyncHandler mHandler) {
		// Sends only id; no Companyid is put in the map.
		HashMap<String, String> params = getDefaultMap("2050103");
		params.put("id", id);
		AsyncRequest(params, mHandler);
	}

	// ************ 期初余额设置 **************************/
	/* 期初余额设置列表 */
	public void getBalancePaymentList(int type, AsyncHandler mHandler) {
		// type is an int sent as digits.
		HashMap<String, String> params = getDefaultMap("2050201");
		params.put("type", type + "");
		AsyncRequest(params, mHandler);
	}

	/* 更新期初余额设置 */
	public void updateBalancePayment(F_BalancePayBean bean, AsyncHandler mHandler) {
		// Bean map plus interface code; any other key comes from F_BalancePayBean.toParamsMap.
		HashMap<String, String> params = bean.toParamsMap();
		params.put("InterfaceCode", "2050202");
		AsyncRequest(params, mHandler);
	}

	/* 删除期初余额设置 */
	public void deleteBalancePayment(String id, AsyncHandler mHandler) {
		// id only.
		HashMap<String, String> params = getDefaultMap("2050203");
		params.put("id", id);
		AsyncRequest(params, mHandler);
	}

	/* 消费类型 */
	public void getBPCategory(AsyncHandler mHandler) {
		// Only the two default keys.
		HashMap<String, String> params = getDefaultMap("2050204");
		AsyncRequest(params, mHandler);
	}

	// ***************** 空白单据 **************************/
	/** 空白单据列表 */
	public void getBlankAccessList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {

		// Sends lowercase actiontype "1", while the inventory histories send ActionType; both
		// spellings appear in this class and are distinct keys.
		HashMap<String, String> params = getDefaultMap("2050301");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/** 更新空白单据 */
	public void updateBlankAccess(F_BlankAccessBean bean, AsyncHandler mHandler) {
		// The interface code is put after toParamsMap, so it wins over any InterfaceCode in the
		// bean map.
		HashMap<String, String> params = bean.toParamsMap();
		params.put("InterfaceCode", "2050302");
		AsyncRequest(params, mHandler);
	}

	/** 删除空白单据 */
	public void deleteBlankAccess(String billid, AsyncHandler mHandler) {
		// billid only.
		HashMap<String, String> params = getDefaultMap("2050303");
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	// ************* 付款单信息 **************************/
	/* 付款单列表 */
	public void getPaymentDocumentList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// Two dates, PN and actiontype "1"; no Companyid.
		HashMap<String, String> params = getDefaultMap("2050401");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/* 付款单明细 */
	public void getPaymentDocumentDetail(String billid, AsyncHandler mHandler) {
		// billid only.
		HashMap<String, String> params = getDefaultMap("2050405");
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/* 更新付款单信息 */
	public void updatePaymentDocument(F_PRDocumentBean bean, AsyncHandler mHandler) {
		// Same bean type as updateRevenueDocument; only the interface code put after toParamsMap
		// separates them.
		HashMap<String, String> params = bean.toParamsMap();
		params.put("InterfaceCode", "2050402");
		AsyncRequest(params, mHandler);
	}

	/* 删除付款单信息 */
	public void deletePaymentDocument(String billid, AsyncHandler mHandler) {
		// billid only.
		HashMap<String, String> params = getDefaultMap("2050403");
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/* 收款单列表 */
	public void getRevenueDocumentList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// Same keys as getPaymentDocumentList under another interface code.
		HashMap<String, String> params = getDefaultMap("2050501");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/* 收款单明细 */
	public void getRevenueDocumentDetail(String billid, AsyncHandler mHandler) {
		// billid only.
		HashMap<String, String> params = getDefaultMap("2050505");
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	/* 更新收款单信息 */
	public void updateRevenueDocument(F_PRDocumentBean bean, AsyncHandler mHandler) {
		// F_PRDocumentBean again, as in updatePaymentDocument, with its own interface code.
		HashMap<String, String> params = bean.toParamsMap();
		params.put("InterfaceCode", "2050502");
		AsyncRequest(params, mHandler);
	}

	/* 删除收款单信息 */
	public void deleteRevenueDocument(String billid, AsyncHandler mHandler) {
		// billid only.
		HashMap<String, String> params = getDefaultMap("2050503");
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	// ***** 付款单******//
	/**
	 * 付款
	 * **/
	public void getSupplierPayList(String Companyid, String userid,
			long begindate, long enddate, int PN, AsyncHandler mHandler) {
		// Unlike the other finance lists above, this one sends Companyid and userid as well as the
		// dates, PN and actiontype "1".
		HashMap<String, String> params = getDefaultMap("20820201");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/* 付款单明细 */
	public void getSupplierPayDetail(String billid, AsyncHandler mHandler) {
		// billid only, with no Companyid, although the list call sends one.
		HashMap<String, String> params = getDefaultMap("2050705");
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	public void updateSupplierPay(String Companyid, String userid,
			F_SupplierPayFeeBean bean, AsyncHandler mHandler) {
		// Uses toParamsMap1 of the bean, while updateSupplierFee uses toParamsMap2 of the same
		// bean type. Companyid and userid are put after the bean map, overriding same-named keys.
		HashMap<String, String> params = bean.toParamsMap1();
		params.put("InterfaceCode", "20820202");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		AsyncRequest(params, mHandler);
	}

	/* 删除供应商往来信息 */
	public void deleteSupplierPay(String Companyid, String billid,
			AsyncHandler mHandler) {
		// Companyid and billid.
		HashMap<String, String> params = getDefaultMap("20820203");
		params.put("Companyid", Companyid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	// ****** 供应商费用 ***********************//
	/* 供应商费用列表 */
	public void getSupplierFeeList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// Two dates, PN and actiontype "1".
		HashMap<String, String> params = getDefaultMap("2050801");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/* 更新供应商费用信息 */
	public void updateSupplierFee(F_SupplierPayFeeBean bean, AsyncHandler mHandler) {
		// toParamsMap2 here, the counterpart of updateSupplierPay's toParamsMap1.
		HashMap<String, String> params = bean.toParamsMap2();
		params.put("InterfaceCode", "2050802");
		AsyncRequest(params, mHandler);
	}

	/* 删除供应商费用信息 */
	public void deleteSupplierFee(String billid, AsyncHandler mHandler) {
		// billid only.
		HashMap<String, String> params = getDefaultMap("2050803");
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	// ****** 应付账款明细表 ***********************//
	public void getAccountsPayableDetail(String Companyid, String userid,
			String supplierid, double firstmoney, long begindate, long enddate,
			AsyncHandler mHandler) {
		// firstmoney is a double, so 0.0 goes out as "0.0" and 1e7 as "1.0E7", because Java's
		// double-to-string switches to exponent form from 10^7 upward.
		HashMap<String, String> params = getDefaultMap("20820102");
		params.put("Companyid", Companyid);
		params.put("supplierid", supplierid);
		params.put("firstmoney", firstmoney + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	// ****** 应收账款 ***********************//

	/* 应收账款列表 */
	public void getAccountsReceivableList(long begindate, long enddate,
			AsyncHandler mHandler) {
		// Only the two dates join the default keys; there is no paging value.
		HashMap<String, String> params = getDefaultMap("2050901");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	/* 应收账款明细 */
	public void getAccountsReceivableDetail(String shopid, double firstmoney,
			long begindate, long enddate, AsyncHandler mHandler) {

		// firstmoney follows the same double formatting as getAccountsPayableDetail, so large
		// amounts may appear in exponent form.
		HashMap<String, String> params = getDefaultMap("2050902");
		params.put("shopid", shopid);
		params.put("firstmoney", firstmoney + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	// ****** 总部退款 ***********************//
	/* 总部退款列表 */
	public void getShopBackList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// Two dates, PN and actiontype "1".
		HashMap<String, String> params = getDefaultMap("2051001");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/* 更新总部退款信息 */
	public void updateShopBack(F_ShopBackFeeBean bean, AsyncHandler mHandler) {
		// Uses toParamsMap1, while updateShopFee uses toParamsMap2 of the same bean type.
		HashMap<String, String> params = bean.toParamsMap1();
		params.put("InterfaceCode", "2051002");
		AsyncRequest(params, mHandler);
	}

	/* 删除总部退款信息 */
	public void deleteShopBack(String billid, AsyncHandler mHandler) {
		// billid only.
		HashMap<String, String> params = getDefaultMap("2051003");
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	// ****** 门店费用 ***********************//
	/* 门店费用列表 */
	public void getShopFeeList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// Two dates, PN and actiontype "1".
		HashMap<String, String> params = getDefaultMap("2051101");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/* 更新门店费用信息 */
	public void updateShopFee(F_ShopBackFeeBean bean, AsyncHandler mHandler) {
		// toParamsMap2, paired with updateShopBack's toParamsMap1.
		HashMap<String, String> params = bean.toParamsMap2();
		params.put("InterfaceCode", "2051102");
		AsyncRequest(params, mHandler);
	}

	/* 删除门店费用信息 */
	public void deleteShopFee(String billid, AsyncHandler mHandler) {
		// billid only.
		HashMap<String, String> params = getDefaultMap("2051103");
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	// ********** 标准参数 **********************//
	/* 账户名称 */
	public void getAcNameList(String Companyid, String InterfaceCode,
			AsyncHandler mHandler) {
		// The caller supplies the interface code itself, so this works for any endpoint that needs
		// only Companyid. getPaymodeList has the same body.
		HashMap<String, String> params = getDefaultMap(InterfaceCode);
		params.put("Companyid", Companyid);
		AsyncRequest(params, mHandler);
	}

	/* 支付方式 */
	public void getPaymodeList(String Companyid, String InterfaceCode,
			AsyncHandler mHandler) {
		// Identical body to getAcNameList; the two differ only in which code callers pass.
		HashMap<String, String> params = getDefaultMap(InterfaceCode);
		params.put("Companyid", Companyid);
		AsyncRequest(params, mHandler);
	}

	// ********************* 供应链报表 ***********************************************//
	/** 采购入库 */
	public void getPurchaseStock(int selecttype, String Companyid,
			String userid, long begindate, long enddate, int PN,
			String shoplist, String goodlist, int actiontype,
			AsyncHandler mHandler) {
		// selecttype and actiontype are caller ints here rather than fixed constants. shoplist and
		// goodlist are single strings passed through, so their format is the caller's.
		HashMap<String, String> params = getDefaultMap("20730101");
		params.put("selecttype", selecttype + "");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("shoplist", shoplist);
		params.put("goodlist", goodlist);
		params.put("actiontype", actiontype + "");
		AsyncRequest(params, mHandler);
	}

	/** 采购退货 */
	public void getPurchaseReturn(int selecttype, String Companyid,
			String userid, long begindate, long enddate, int PN,
			String shoplist, String goodlist, int actiontype,
			AsyncHandler mHandler) {
		// Same nine keys as getPurchaseStock under another interface code.
		HashMap<String, String> params = getDefaultMap("20730301");
		params.put("selecttype", selecttype + "");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("shoplist", shoplist);
		params.put("goodlist", goodlist);
		params.put("actiontype", actiontype + "");
		AsyncRequest(params, mHandler);
	}

	/** 调出单 */
	public void getGoodsTransferOut(int selecttype, String Companyid,
			String userid, long begindate, long enddate, int PN,
			String shoplist, String goodlist, int actiontype,
			AsyncHandler mHandler) {
		// Same keys as getPurchaseStock; only the interface code differs.
		HashMap<String, String> params = getDefaultMap("20730401");
		params.put("selecttype", selecttype + "");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("shoplist", shoplist);
		params.put("goodlist", goodlist);
		params.put("actiontype", actiontype + "");
		AsyncRequest(params, mHandler);
	}

	/** 调入单 */
	public void getGoodsTransferIn(int selecttype, String Companyid,
			String userid, long begindate, long enddate, int PN,
			String shoplist, String goodlist, int actiontype,
			AsyncHandler mHandler) {
		// Same keys again; the interface code is the only difference from getGoodsTransferOut.
		HashMap<String, String> params = getDefaultMap("20730501");
		params.put("selecttype", selecttype + "");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("shoplist", shoplist);
		params.put("goodlist", goodlist);
		params.put("actiontype", actiontype + "");
		AsyncRequest(params, mHandler);
	}

	/** 盘点单 */
	public void getPhysicalStock(int selecttype, String Companyid,
			String userid, long begindate, long enddate, int PN,
			String shoplist, String goodlist, int actiontype,
			AsyncHandler mHandler) {
		// Same nine keys as the other report queries in this group.
		HashMap<String, String> params = getDefaultMap("20730701");
		params.put("selecttype", selecttype + "");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("shoplist", shoplist);
		params.put("goodlist", goodlist);
		params.put("actiontype", actiontype + "");
		AsyncRequest(params, mHandler);
	}

	/** 门店库存 */
	public void getShopStock(String Companyid, String userid, int PN,
			String Shops, String Goods, String Goodid, int ActionType,
			AsyncHandler mHandler) {
		// Uses capitalised keys Shops, Goods and Goodid; ActionType is a caller int sent as
		// digits.
		HashMap<String, String> params = getDefaultMap("20730201");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("PN", PN + "");
		params.put("Shops", Shops);
		params.put("Goods", Goods);
		params.put("Goodid", Goodid);
		params.put("ActionType", ActionType + "");
		AsyncRequest(params, mHandler);
	}

	/** 库存流水 */
	public void stockFlow(String Companyid, String userid, int PN,
			String goodsid, String shopid, long enddate, AsyncHandler mHandler) {
		// The explicit ClientType "1" stores the same value getDefaultMap already put, so the map
		// still holds one entry for it.
		HashMap<String, String> params = getDefaultMap("20731401");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("PN", PN + "");
		params.put("goodsid", goodsid);
		params.put("shopid", shopid);
		params.put("enddate", enddate + "");
		params.put("ClientType", "1");
		AsyncRequest(params, mHandler);
	}

	/** 库存预警 */
	public void getStockWarning(String Companyid, String userid, int PN,
			String shoplist, String goodlist, int actiontype,
			AsyncHandler mHandler) {
		// No dates are sent; actiontype is the caller's int.
		HashMap<String, String> params = getDefaultMap("20730601");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("PN", PN + "");
		params.put("shoplist", shoplist);
		params.put("goodlist", goodlist);
		params.put("actiontype", actiontype + "");
		AsyncRequest(params, mHandler);
	}

	// ********************* 标准报表 ************************//

	/** 开卡表 */
	public void HYCardOpenList(int actionType, int type, String Companyid,
			String userid, String shopid, int PN, long begindate, long enddate,
			String levelid, String saleempid, AsyncHandler mHandler) {
		// actionType 0 selects the first interface code and adds type. Any other value, such as 1
		// or 2, selects the second code and leaves type out.
		HashMap<String, String> params = getDefaultMap(actionType == 0 ? "20630102"
				: "20630103");
		if (actionType == 0)
			params.put("type", type + "");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shopid", shopid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("levelid", levelid);
		params.put("saleempid", saleempid);
		AsyncRequest(params, mHandler);
	}

	/** 会员充值表 */
	public void HYCardAddMoneyList(int actionType, int type, String Companyid,
			String userid, long begindate, long enddate, String shopid,
			String levelid, String vipcode, String writer, int PN,
			AsyncHandler mHandler) {
		// Same rule as HYCardOpenList: only actionType 0 sends type and uses the first code; every
		// other value uses the second.
		HashMap<String, String> params = getDefaultMap(actionType == 0 ? "20630203"
				: "20630204");
		if (actionType == 0)
			params.put("type", type + "");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shopid", shopid);
		params.put("levelid", levelid);
		params.put("vipcode", vipcode);
		params.put("writer", writer);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	/** 会员充值排行榜 */
	public void HYCardAddMoneyRankingList(String Companyid, String userid,
			String shopid, String levelid, String goodsid, int PN,
			long begindate, long enddate, AsyncHandler mHandler) {
		// Two dates as long text plus four filter strings and PN.
		HashMap<String, String> params = getDefaultMap("20631002");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shopid", shopid);
		params.put("levelid", levelid);
		params.put("goodsid", goodsid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	/** 充值日报表 */
	public void HYRechargeDailyList(String Companyid, String userid,
			long begindate, long enddate, String shopid, int PN,
			AsyncHandler mHandler) {
		// Companyid, userid, two dates, shopid and PN.
		HashMap<String, String> params = getDefaultMap("20731301");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shopid", shopid);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	/** 会员经营分析表 */
	public void HYLoyalty(String Companyid, String userid, int PN,
			long BeginDate, long EndDate, AsyncHandler mHandler) {
		// Uses capitalised BeginDate and EndDate, while most reports send begindate and enddate.
		HashMap<String, String> params = getDefaultMap("20631902");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("PN", PN + "");
		params.put("BeginDate", BeginDate + "");
		params.put("EndDate", EndDate + "");
		AsyncRequest(params, mHandler);
	}

	/** 会员影响分析表 */
	public void HYAffect(String Companyid, String userid, int PN,
			long begindate, long enddate, AsyncHandler mHandler) {
		// Lowercase date keys, unlike HYLoyalty.
		HashMap<String, String> params = getDefaultMap("20631801");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	/*************** 图表分析 ****************/

	/** 日销售统计图表 */
	public void dailyChart(String Companyid, String userid, int PN,
			long begindate, long enddate, String shoplist,
			AsyncHandler mHandler) {
		// shoplist is one caller string; actiontype is fixed at "1".
		HashMap<String, String> params = getDefaultMap("20730901");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shoplist", shoplist);
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/** 同期销售对比图表 */
	public void contrastChart(String Companyid, String userid, int PN,
			long begindate, long enddate, String shopid,
			AsyncHandler mHandler) {
		// Takes a single shopid rather than a shop list; actiontype is fixed at "1".
		HashMap<String, String> params = getDefaultMap("20731001");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shopid", shopid);

		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/** 滞销商品图表 */
	public void notSaleGoodChart(String Companyid, String userid,
			String shoplist, String goodlist, int PN, AsyncHandler mHandler) {
		// No date keys are sent for this chart; actiontype is fixed at "1".
		HashMap<String, String> params = getDefaultMap("20730801");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shoplist", shoplist);

		params.put("goodlist", goodlist);
		params.put("PN", PN + "");
		params.put("actiontype", "1");

		AsyncRequest(params, mHandler);
	}

	/** 营业额分析图表 */
	public void turnoverCheckChart(String Companyid, String userid, int PN,
			long begindate, long enddate, String shopid,
			AsyncHandler mHandler) {
		// Same keys as contrastChart under another interface code.
		HashMap<String, String> params = getDefaultMap("20731101");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shopid", shopid);

		params.put("actiontype", "1");

		AsyncRequest(params, mHandler);
	}

	/** 销售排行统计图表 */
	public void saleAnalyse(String Companyid, String userid, int PN,
			long begindate, long enddate, String shoplist, String goodslist,
			int selecttype, String typeid, AsyncHandler mHandler) {
		// No actiontype is sent here; selecttype is the caller's int and typeid a string.
		HashMap<String, String> params = getDefaultMap("20631101");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shoplist", shoplist);
		params.put("goodslist", goodslist);

		params.put("selecttype", selecttype + "");
		params.put("typeid", typeid);

		AsyncRequest(params, mHandler);
	}

	/** 销售利润分析图表 */
	public void saleProfitAnalyse(String Companyid, String userid, int PN,
			long begindate, long enddate, String shopid, int selecttype,
			String goodname, AsyncHandler mHandler) {
		// actiontype is fixed at "1" while selecttype comes from the caller; goodname is passed
		// through.
		HashMap<String, String> params = getDefaultMap("20731201");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shopid", shopid);
		params.put("actiontype", "1");
		params.put("selecttype", selecttype + "");
		params.put("goodname", goodname);
		AsyncRequest(params, mHandler);
	}

	public void getAccountsPayableList(String Companyid, String userid, int PN,
			long begindate, long enddate, AsyncHandler mHandler) {
		// Companyid, userid, PN and the two dates.
		HashMap<String, String> params = getDefaultMap("20820101");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	/* 小票销售历史单据 */
	public void PosSalesList(int type, String Companyid, String userid,
			long begindate, long enddate, String shopid, String writer, int PN,
			String vipid, String goodid, AsyncHandler mHandler) {

		// type is int text; vipid and goodid are passed through unchanged.
		HashMap<String, String> params = getDefaultMap("20630403");
		params.put("type", type + "");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shopid", shopid);
		params.put("writer", writer);
		params.put("PN", PN + "");
		params.put("vipid", vipid);
		params.put("goodid", goodid);

		AsyncRequest(params, mHandler);
	}

	/* 商品销售明细表 */
	public void PosSalesDetailList(String Companyid, String userid,
			long begindate, long enddate, String shopid, String goodsid,
			String writer, int PN, String vipid, AsyncHandler mHandler) {

		// No type key, unlike PosSalesList; goodsid replaces goodid.
		HashMap<String, String> params = getDefaultMap("20630404");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shopid", shopid);
		params.put("goodsid", goodsid);
		params.put("writer", writer);
		params.put("PN", PN + "");
		params.put("vipid", vipid);
		AsyncRequest(params, mHandler);
	}
	/* 小票销售历史单据内容 */
	public void SaleBillDetail(String Companyid, String userid, String billid,
			AsyncHandler mHandler) {
		// Companyid, userid and billid.
		HashMap<String, String> params = getDefaultMap("20630405");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	public void getHyYyOrderList(String Companyid, String userid,
			String shopid, int PN, int type, long begindate, long enddate,
			AsyncHandler mHandler) {
		// type and PN are int text; the dates are long text.
		HashMap<String, String> params = getDefaultMap("20630503");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shopid", shopid);
		params.put("PN", PN + "");
		params.put("type", type + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	public void getHyYyOrderDetail(String Companyid, String userid,
			String billid, int PN, AsyncHandler mHandler) {
		// PN is sent with billid for this detail request.
		HashMap<String, String> params = getDefaultMap("20630504");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("billid", billid);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	public void setOrderStatus(String billid, int status, AsyncHandler mHandler) {
		// status is int text; no Companyid is sent.
		HashMap<String, String> params = getDefaultMap("20660402");
		params.put("billid", billid);
		params.put("status", status + "");
		AsyncRequest(params, mHandler);
	}

	public void cancelOrderNotice(String billid, AsyncHandler mHandler) {
		// billid only.
		HashMap<String, String> params = getDefaultMap("20660404");
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	public void getOrderDetailList(String billid, AsyncHandler mHandler) {
		// billid only.
		HashMap<String, String> params = getDefaultMap("20660401");
		params.put("billid", billid);
		AsyncRequest(params, mHandler);
	}

	public void ExchangeGiftList(String Companyid, String userid,
			long begindate, long enddate, String shoplist, String levelname,
			String code, String name, String mobileno, String goodslist, int PN,
			AsyncHandler mHandler) {
		// Eight string filters plus the two dates and PN go out unchanged.
		HashMap<String, String> params = getDefaultMap("20630601");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shoplist", shoplist);
		params.put("levelname", levelname);
		params.put("code", code);
		params.put("name", name);
		params.put("mobileno", mobileno);
		params.put("goodslist", goodslist);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	public void HYCardAdjustList(int adjustType, String Companyid,
			String userid, int PN, long begindate, long enddate,
			String shoplist, String vipid, AsyncHandler mHandler) {
		// Starts at the first code, so any adjustType other than 1, for example 0, 2 or -1, keeps
		// it. Only 1 switches to the second code.
		String methodID = "20630702";
		if (adjustType == 0) {
			methodID = "20630702";
		} else if (adjustType == 1) {
			methodID = "20630703";
		}

		HashMap<String, String> params = getDefaultMap(methodID);
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shoplist", shoplist);
		params.put("vipid", vipid);
		AsyncRequest(params, mHandler);
	}

	public void HYCardGuaShiList(int type, String Companyid, String userid,
			long begindate, long enddate, String shoplist, int PN,
			AsyncHandler mHandler) {
		// type is int text; the dates are long text.
		HashMap<String, String> params = getDefaultMap("20630802");
		params.put("type", type + "");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("shoplist", shoplist);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	public void HYCardUpList(int type, String Companyid, String userid,
			String shoplist, int PN, long begindate, long enddate,
			AsyncHandler mHandler) {
		// Same keys as HYCardGuaShiList under another interface code.
		HashMap<String, String> params = getDefaultMap("20630902");
		params.put("type", type + "");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shoplist", shoplist);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	/******************** 会员窗口 ***************************************/

	public void BalanceList(String Companyid, String userid, String shoplist,
			int PN, String vipcode, String vipname, String mobileno,
			AsyncHandler mHandler) {
		// Three search strings go out unchanged, with shoplist and PN.
		HashMap<String, String> params = getDefaultMap("20631302");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shoplist", shoplist);
		params.put("PN", PN + "");
		params.put("vipcode", vipcode);
		params.put("vipname", vipname);
		params.put("mobileno", mobileno);
		AsyncRequest(params, mHandler);
	}

	/** 积分列表 */
	public void IntegralList(String Companyid, String userid, String shoplist,
			int PN, String vipcode, String vipname, String mobileno,
			AsyncHandler mHandler) {

		// Same keys as BalanceList under another interface code.
		HashMap<String, String> params = getDefaultMap("20631402");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shoplist", shoplist);
		params.put("PN", PN + "");
		params.put("vipcode", vipcode);
		params.put("vipname", vipname);
		params.put("mobileno", mobileno);
		AsyncRequest(params, mHandler);
	}

	public void GetInegralBalance(String Companyid, String userid,
			String shoplist, int PN, String vipcode, String vipname,
			String mobileno, String filterstr, AsyncHandler mHandler) {
		// Like IntegralList plus filterstr, under a third interface code.
		HashMap<String, String> params = getDefaultMap("20631403");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shoplist", shoplist);
		params.put("PN", PN + "");
		params.put("vipcode", vipcode);
		params.put("vipname", vipname);
		params.put("mobileno", mobileno);
		params.put("filterstr", filterstr);
		AsyncRequest(params, mHandler);
	}

	public void HYConsumeRanking(String Companyid, String userid,
			String shopid, int PN, long begindate, long enddate,
			String viplevelid, String goodsid, AsyncHandler mHandler) {
		// Two dates as long text, with viplevelid and goodsid passed through.
		HashMap<String, String> params = getDefaultMap("20631202");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shopid", shopid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("viplevelid", viplevelid);
		params.put("goodsid", goodsid);
		AsyncRequest(params, mHandler);
	}

	/******************************* 对账单 **********************************/

	public void HYDuiZhangList(String Companyid, String userid, long begindate,
			long enddate, String vipid, AsyncHandler mHandler) {
		// The InterfaceCode put at the end writes the same value getDefaultMap already stored, so
		// the map still holds one entry for that key.
		HashMap<String, String> params = getDefaultMap("20631502");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("vipid", vipid);
		params.put("InterfaceCode", "20631502");
		AsyncRequest(params, mHandler);
	}

	public void searchHY(String Companyid, String VipCode, String VipLevelID,
			int FilterType, int PN, String IsStop, String IsHaveDate,
			AsyncHandler mHandler) {
		// Same keys as the first getHYCardList minus selecttype. The explicit InterfaceCode put
		// repeats the value already stored.
		HashMap<String, String> params = getDefaultMap("20660602");
		params.put("Companyid", Companyid);
		params.put("VipCode", VipCode);
		params.put("VipLevelID", VipLevelID);
		params.put("FilterType", FilterType + "");
		params.put("PN", PN + "");
		params.put("IsStop", IsStop);
		params.put("IsHaveDate", IsHaveDate);
		params.put("InterfaceCode", "20660602");
		AsyncRequest(params, mHandler);
	}

	/** 根据Id返回会员信息 */
	public void getVipInfo(String vipid, AsyncHandler mHandler) {
		// vipid only.
		HashMap<String, String> params = getDefaultMap("20660603");
		params.put("vipid", vipid);
		AsyncRequest(params, mHandler);
	}

	/* 会员消费排行榜详情 */
	public void HYConsumeRankingDetail(String Companyid, String userid,
			String shopid, int PN, long begindate, long enddate, String vipid,
			String goodsid, AsyncHandler mHandler) {
		// Like HYConsumeRanking, with vipid in place of viplevelid.
		HashMap<String, String> params = getDefaultMap("20631203");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shopid", shopid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("vipid", vipid);
		params.put("goodsid", goodsid);
		AsyncRequest(params, mHandler);
	}

	/********************* 销售排行 ****************************/

	public void GoodSaleRanking(int type, String Companyid, String userid,
			String shoplist, int PN, long begindate, long enddate,
			String vipid, String typeid, AsyncHandler mHandler) {
		// type is int text; vipid and typeid are passed through.
		HashMap<String, String> params = getDefaultMap("20631102");
		params.put("type", type + "");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shoplist", shoplist);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("vipid", vipid);
		params.put("typeid", typeid);
		AsyncRequest(params, mHandler);

	}

	/** 商品销售排行榜详情 */
	public void GoodSaleRankingDetail(String Companyid, String userid,
			String shoplist, String goodstypeid, int PN, long begindate,
			long enddate, String goodslist, String vipid, AsyncHandler mHandler) {
		// goodstypeid and goodslist are caller strings sent unchanged.
		HashMap<String, String> params = getDefaultMap("20631103");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shoplist", shoplist);
		params.put("goodstypeid", goodstypeid);
		params.put("PN", PN + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("goodslist", goodslist);
		params.put("vipid", vipid);
		AsyncRequest(params, mHandler);
	}

	public void StaffPerformList(String Companyid, String userid,
			String shoplist, int PN, int actiontype, long begindate,
			long enddate, AsyncHandler mHandler) {
		// actiontype is a caller int here, not the fixed "1" used by the charts.
		HashMap<String, String> params = getDefaultMap("20631702");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("shoplist", shoplist);
		params.put("PN", PN + "");
		params.put("actiontype", actiontype + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	/** 资金帐户 **/
	public void CapitalAccountList(long begindate, long enddate,
			AsyncHandler mHandler) {
		// Only the two dates join the default keys.
		HashMap<String, String> params = getDefaultMap("2051201");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	public void CapitalAccountDetail(String acid, double firstmoney,
			long begindate, long enddate, AsyncHandler mHandler) {
		// firstmoney is a double and is formatted as in getAccountsPayableDetail.
		HashMap<String, String> params = getDefaultMap("2051202");
		params.put("acid", acid);
		params.put("firstmoney", firstmoney + "");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		AsyncRequest(params, mHandler);
	}

	/** （空白单据）存取余额 */
	public void BlankAccessList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// Two dates, PN and actiontype "1", as in the other finance reports that follow.
		HashMap<String, String> params = getDefaultMap("2051203");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/** 付款单信息 */
	public void PaymentDocumentList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// Same key set as BlankAccessList; only the interface code differs.
		HashMap<String, String> params = getDefaultMap("2051204");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/** 收款单信息 */
	public void RevenueDocumentList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// Same key set under another interface code.
		HashMap<String, String> params = getDefaultMap("2051205");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/** 付款 */
	public void SupplierPayList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// Same key set under another interface code.
		HashMap<String, String> params = getDefaultMap("2051206");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/** 供应商费用 */
	public void SupplierFeeList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// Same key set under another interface code.
		HashMap<String, String> params = getDefaultMap("2051207");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/** 总部退款 */
	public void ShopBackList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// Same key set under another interface code.
		HashMap<String, String> params = getDefaultMap("2051208");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/** 门店费用 */
	public void ShopFeeList(long begindate, long enddate, int PN,
			AsyncHandler mHandler) {
		// Same key set under another interface code.
		HashMap<String, String> params = getDefaultMap("2051209");
		params.put("begindate", begindate + "");
		params.put("enddate", enddate + "");
		params.put("PN", PN + "");
		params.put("actiontype", "1");
		AsyncRequest(params, mHandler);
	}

	/****************************** 我的反馈 ***********************************/
	public void getMySuggestions(String Companyid, String userid,
			String FilterStr, int PN, AsyncHandler mHandler) {
		// Companyid, userid, FilterStr and PN.
		HashMap<String, String> params = getDefaultMap("20640601");
		params.put("Companyid", Companyid);
		params.put("userid", userid);
		params.put("FilterStr", FilterStr);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	/** 我的反馈详细 */
	public void getMySuggestionDetail(String billid, int PN,
			AsyncHandler mHandler) {
		// billid with PN; no Companyid.
		HashMap<String, String> params = getDefaultMap("20660702");
		params.put("billid", billid);
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	public void getBuyList(final String FilterStr, int PN, AsyncHandler mHandler) {
		// Besides FilterStr and PN, five fixed values are sent: ClientType "1" again, status "1",
		// type "-1", isreturnarr "0" and version "2".
		HashMap<String, String> params = getDefaultMap("20660502");
		params.put("FilterStr", FilterStr);
		params.put("ClientType", "1");
		params.put("status", "1");
		params.put("type", "-1");
		params.put("isreturnarr", "0");
		params.put("version", "2");
		params.put("PN", PN + "");
		AsyncRequest(params, mHandler);
	}

	public void requestPayUrl(ProBuyBean proBuyBean, AsyncHandler mHandler) {
		// Posts to MData.HttpMall instead of MData.HttpIP, through the three-argument
		// AsyncRequest. No interface code or ClientType is added, so only the bean's map is sent.
		HashMap<String, String> params = proBuyBean.toParamsMap();
		AsyncRequest(MData.HttpMall, params, mHandler);
	}

	/** 获取分享内容 */
	public void getShareContent(AsyncHandler mHandler) {
		// Only the two default keys.
		HashMap<String, String> params = getDefaultMap("20740101");
		AsyncRequest(params, mHandler);
	}

	public void getAppHelpUrl(AsyncHandler mHandler) {
		// type is fixed at "1".
		HashMap<String, String> params = getDefaultMap("20660901");
		params.put("type", "1");
		AsyncRequest(params, mHandler);
	}

	/** 扫描二维码 */
	public void barCodeSearch(String BarCode, AsyncHandler mHandler) {
		// BarCode goes out as given; no Companyid is sent.
		HashMap<String, String> params = getDefaultMap("10005");
		params.put("BarCode", BarCode);
		AsyncRequest(params, mHandler);
	}

	/** 打印的区分以及需要的参数ID编号（单据ID以及界面ID） */
	public void printCommonForm(int ReportCode, String BillID,
			AsyncHandler mHandler) {
		// ReportCode is an int sent as digits; BillID is passed through.
		HashMap<String, String> params = getDefaultMap("102090110");
		params.put("BillID", BillID);
		params.put("ReportCode", ReportCode + "");
		AsyncRequest(params, mHandler);
	}

	/** 根据商品编号查询商品档案 */
	public void getGoodsByID(String Companyid, String code, AsyncHandler mHandler) {
		// Companyid and code only.
		HashMap<String, String> params = getDefaultMap("20610407");
		params.put("Companyid", Companyid);
		params.put("code", code);
		AsyncRequest(params, mHandler);
	}

	/**
	 * Every map built here starts with two entries: InterfaceCode holding code, and ClientType
	 * "1". Callers then add their own keys, and a later put with either key replaces the stored
	 * value. Being static, it needs no instance.
	 */
	public static HashMap<String, String> getDefaultMap(String code) {
		String InterfaceCode = "InterfaceCode";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(InterfaceCode, code);
		map.put("ClientType", "1");
		return map;
	}

	/**
	 * Synchronized on the instance, so it waits while a getDt1 or getDate call is running; the GET
	 * itself is done by getDate.
	 */
	public synchronized HttpBean getDt(String urlstr) {
		Log.v(TAG, "getDt()");
		HttpBean b = getDate(urlstr);
		return b;
	}

	/**
	 * Posts to MData.HttpIP. If the first bean's success field is false, it posts the same map
	 * once more and returns the second result whatever it is, so at most two attempts are made.
	 * Because it is synchronized, concurrent callers queue; the asynchronous paths call the static
	 * postDt directly and never wait on this lock.
	 */
	public synchronized HttpBean getDt1(HashMap<String, String> params) {
		Log.v(TAG, "getDt()");
		HttpBean b = postDt(MData.HttpIP, params);
		if (!b.success) {
			b = postDt(MData.HttpIP, params);
		}
		return b;
	}

	/**
	 * Starts one new thread per call. The map is read later on that worker thread, so changing it
	 * after this method returns can change what gets sent.
	 */
	public void AsyncRequest(final HashMap<String, String> params,
			final AsyncHandler mHandler) {
		new Thread(new Runnable() {
			public void run() {
				HttpBean b = postDt(MData.HttpIP, params);
				if (mHandler != null) {
					if (b.isHttpSuccess()) {
						mHandler.sendSuccess(b);
					} else {
						mHandler.sendFailure(b);
					}
				}
			}
		}).start();
	}

	/**
	 * Same flow as the two-argument AsyncRequest, but posts to a caller-chosen URL; requestPayUrl
	 * uses it.
	 */
	public void AsyncRequest(final String HttpIP,
			final HashMap<String, String> params, final AsyncHandler mHandler) {
		new Thread(new Runnable() {
			public void run() {
				HttpBean b = postDt(HttpIP, params);
				if (mHandler != null) {
					if (b.isHttpSuccess()) {
						mHandler.sendSuccess(b);
					} else {
						mHandler.sendFailure(b);
					}
				}
			}
		}).start();
	}

	/**
	 * Builds a fresh client with the same 20-second limits for every call and shuts its connection
	 * manager down in finally, so it never uses the shared httpclient.
	 */
	public synchronized HttpBean getDate(String urlstr) {
		if (urlstr == null) {
			Log.v(TAG, "getDate,urstr is null");
		} else {
			Log.v(TAG, urlstr);
			try {
				// The URL is percent-decoded before use, so "%2F" becomes "/" and "+" becomes a
				// space.
				urlstr = URLDecoder.decode(urlstr, "UTF-8");
				Log.v(TAG, "getDt encode:" + urlstr);
			} catch (UnsupportedEncodingException e) {
				// Reached only if UTF-8 were unsupported, in which case the undecoded string would
				// be used; Java requires UTF-8 support, so this branch does not run.
				e.printStackTrace();
			}
		}
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		DefaultHttpClient httpclient = new DefaultHttpClient(params);
		HttpGet httpget = new HttpGet(urlstr);
		try {
			HttpResponse response = httpclient.execute(httpget);
			// Only status 200 reads the body. Any other code, such as 304 or 500, aborts the
			// request and yields FLAGNETERROR without reading it.
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder strb = new StringBuilder();
				Log.v(TAG,
						"StatusCode:" + response.getStatusLine().getStatusCode());
				// With no charset given, InputStreamReader decodes with the platform default
				// rather than any charset the response declares.
				BufferedReader br = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				// readLine strips line terminators and the loop appends with no separator, so a
				// body with lines a and b comes back as "ab".
				String s = br.readLine();
				while (s != null) {
					strb.append(s);
					s = br.readLine();
				}
				Log.v(TAG, "return Data:" + strb);
				return new HttpBean(HttpBean.FLAGSUCCESS, strb.toString());
			} else {
				httpget.abort();
				return new HttpBean(HttpBean.FLAGNETERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new HttpBean(HttpBean.FLAGNETERROR);
		} finally {
			// Runs on every return and exception path, releasing this call's private client.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Static and unsynchronized, so any number of threads can run it at once over the shared
	 * httpclient. Pairs are built in HashMap iteration order, which is unspecified, so parameter
	 * order on the wire is not fixed.
	 */
	public static HttpBean postDt(String urlstr, HashMap<String, String> value) {
		Log.v(TAG, "HttpUrl ## " + urlstr);
		// only parameter names are logged, values may hold passwords
		Log.v(TAG, "Params ## " + (value == null ? null : value.keySet()));
		HttpPost httppost = new HttpPost(urlstr);
		httppost.addHeader("AcceptEncoding", "gzip, deflate");
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// A null map sends an empty form body instead of failing.
		if (value != null) {
			Set<String> keys = value.keySet();
			Iterator<String> i = keys.iterator();
			while (i.hasNext()) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, value.get(key)));
			}
		}
		try {
			// Form-encodes the values as UTF-8, so a space becomes "+" and "é" becomes "%C3%A9".
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			httppost.setEntity(p_entity);
			// If getInstance has not created httpclient yet, this throws a NullPointerException,
			// which the catch below reports as FLAGNETERROR like any network failure.
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder strb = new StringBuilder();
				Log.v(TAG,
						"StatusCode:" + response.getStatusLine().getStatusCode());
				BufferedReader br = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				// Reading to end of stream lets the pooled connection return to the manager. The
				// loop joins lines with no separator, as in getDate.
				String s = br.readLine();
				while (s != null) {
					strb.append(s);
					s = br.readLine();
				}
				Log.v(TAG, "return Data:" + strb);
				return new HttpBean(HttpBean.FLAGSUCCESS, strb.toString());
			} else {
				// abort discards the unread response so the connection is not left tied to it.
				// Callers see FLAGNETERROR with no body.
				httppost.abort();
				return new HttpBean(HttpBean.FLAGNETERROR);
			}
		} catch (Exception e) {
			// Timeouts, refused connections, encoding errors and the missing-client case all end
			// here. Callers cannot tell them apart, because the bean is built from the flag alone.
			e.printStackTrace();
			return new HttpBean(HttpBean.FLAGNETERROR);
		}
	}

}
