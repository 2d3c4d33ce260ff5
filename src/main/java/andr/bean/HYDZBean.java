/*
 * Member statement. toParamsMap sends the date range and member id of the query, and init parses
 * the reply into an opening balance, a current balance and a list of Datas rows. Each row parses
 * its own JSON text, so the statement is built from the outer object down to the rows.
 */
package andr.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员对账 bean
 */
public class HYDZBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public float beginmoney;
	public float currmoney;
	public long begindate;
	public long enddate;
	public String vipid = "";
	public List<Datas> list;
	
	/**
	 * Three keys; begindate and enddate go as their raw long values.
	 */
	public HashMap<String, String> toParamsMap(){
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("begindate", begindate+"");
		map.put("enddate", enddate+"");
		map.put("vipid", vipid);
		return map;
	}
	
	/**
	 * Returns false, printing the error, when str is not JSON or has no "list" array (ja is then
	 * null). list is replaced only after every row is read, but beginmoney and currmoney may
	 * already have changed by then. A missing balance becomes NaN.
	 */
	public boolean init(String str) {
		
		try {
			JSONObject jo = new JSONObject(str);
			
			beginmoney = (float) jo.optDouble("beginmoney");
			currmoney = (float) jo.optDouble("currmoney");
			
			JSONArray ja = jo.optJSONArray("list");
			List<Datas> mlist = new ArrayList<Datas>();
			
			// Each element is passed as text, so Datas.init parses it again. A row whose init
			// fails is still added with default fields.
			for(int i = 0; i<ja.length(); i++){
				Datas datas = new Datas();
				datas.init(ja.optString(i));
				mlist.add(datas);
			}
			list = mlist;
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Inner (non-static) class, so each row keeps a reference to the HYDZBean that created it.
	 */
	public class Datas implements Serializable{
		public String BILLDATE;// : 单据日期
		public String TYPENAME;// : 款项类型
		public double MONEY;// : 款项
		public double TotalMoney;// : 款项
		
		public boolean init(String str) {

			boolean b = false;
			try {
				JSONObject jo = new JSONObject(str);
				
				BILLDATE = jo.optString("BILLDATE");
				TYPENAME = jo.optString("TYPENAME");
				MONEY = jo.optDouble("MONEY");
				TotalMoney = jo.optDouble("TotalMoney");
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return b;
		}
	}
}
