/*
 * Paged order query. toParamsMap turns the filter (company, date range, shop, type and page number
 * PN) into request parameters. init parses the reply into totals plus a PageData that holds one
 * Datas per order. Each Datas row parses its own JSON text, so a page is built from the outer
 * object down to the rows.
 */
package andr.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单 bean
 */
public class OrderBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String Companyid = "";
	public long begindate;
	public long enddate;
	public String shopid;
	/**
	 * Sent as text; it is 1 until the caller changes it.
	 */
	public int type = 1;
	/**
	 * Page number to request. init writes the returned page number into pageData.PN, not into this
	 * field.
	 */
	public int PN;
	public int BillCount;
	public double TotalMoney;
	public PageData pageData;

	public HashMap<String, String> toParamsMap() {
		// Six keys. shopid has no default, so the map holds null for it until it is set.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Companyid", Companyid);
		map.put("begindate", begindate + "");
		map.put("enddate", enddate + "");
		map.put("shopid", shopid);
		map.put("type", type + "");
		map.put("PN", PN + "");
		return map;
	}

	public boolean init(String str) {
		try {
			// Returns false, printing the error, if str is not JSON or has no PageData object or
			// DataArr array, since jo1 or ja is then null. BillCount and TotalMoney may already
			// have been updated in that case, but pageData is replaced only after every row is
			// read.
			JSONObject jo = new JSONObject(str);
			BillCount = jo.optInt("BillCount");
			TotalMoney = jo.optDouble("TotalMoney");
			JSONObject jo1 = jo.optJSONObject("PageData");
			PageData pData = new PageData();
			pData.TotalNumber = jo1.optInt("TotalNumber");
			pData.PageNumber = jo1.optInt("PageNumber");
			pData.PageSize = jo1.optInt("PageSize");
			pData.PN = jo1.optInt("PN");
			JSONArray ja = jo1.optJSONArray("DataArr");
			List<Datas> list = new ArrayList<Datas>();
			// Each element goes in as its JSON text. A row whose init fails is still added with
			// default fields.
			for (int i = 0; i < ja.length(); i++) {
				Datas datas = new Datas();
				datas.init(ja.optString(i));
				list.add(datas);
			}
			pData.list = list;
			pageData = pData;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Paging figures from the reply, plus the rows of the current page.
	 */
	public class PageData implements Serializable {
		public int TotalNumber;
		public int PageNumber;
		public int PageSize;
		public int PN;
		public List<Datas> list;
	}

	public class Datas implements Serializable {
		public String SHOPNAME;
		public String SHOPID;
		public String BILLID;
		public String BILLNO;
		public String EMPCODE;
		public String EMPNAME;
		public long SERVICETIME;
		public String SERVICETIME_DIFF;
		public String STATUSTEXT;
		public int STATUS;
		public String VIPCODE;
		public String VIPNAME;
		public String LEVELNAME;
		public String REMARK;
		public int SERVICEEMPCOUNT;
		public int TOTALQTY;
		public int GOODSCOUNT;
		public int STATUS_1;
		public int STATUS1;
		public int STATUS0;
		public int RN;

		/**
		 * Missing keys become "" for text and 0 for numbers, including SERVICETIME. Returns false
		 * only when str is not JSON, and the row is then left unchanged.
		 */
		public boolean init(String str) {

			boolean b = false;
			try {
				JSONObject jo = new JSONObject(str);
				SHOPID = jo.optString("SHOPID");
				SHOPNAME = jo.optString("SHOPNAME");
				BILLID = jo.optString("BILLID");
				BILLNO = jo.optString("BILLNO");
				SHOPNAME = jo.optString("SHOPNAME");
				EMPCODE = jo.optString("EMPCODE");
				EMPNAME = jo.optString("EMPNAME");
				SERVICETIME = jo.optLong("SERVICETIME");
				SERVICETIME_DIFF = jo.optString("SERVICETIME_DIFF");
				STATUSTEXT = jo.optString("STATUSTEXT");
				STATUS = jo.optInt("STATUS");
				VIPCODE = jo.optString("VIPCODE");
				VIPNAME = jo.optString("VIPNAME");
				LEVELNAME = jo.optString("LEVELNAME");
				REMARK = jo.optString("REMARK");
				SERVICEEMPCOUNT = jo.optInt("SERVICEEMPCOUNT");
				TOTALQTY = jo.optInt("TOTALQTY");
				GOODSCOUNT = jo.optInt("GOODSCOUNT");
				STATUS_1 = jo.optInt("STATUS_1");
				STATUS1 = jo.optInt("STATUS1");
				STATUS0 = jo.optInt("STATUS0");
				RN = jo.optInt("RN");
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return b;
		}
	}
	
	
	
}
