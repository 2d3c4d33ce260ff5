/*
 * Session details returned at login (company, current shop, shop count and user), filled by init
 * from the JSON text of the reply.
 */
package andr.bean;

import org.json.JSONObject;

/**
 * 登陆 bean
 *
 */
public class M_LoginInfoBean {

	public String CompanyID = "";
	public String CompanyCode = "";
	public String CompanyName = "";
	
	public String ShopID = "";
	public String ShopCode = "";
	public String ShopName = "";
	public String ShopCount = "";// 店铺数量
	
	public String UserID = "";
	public String UserName = "";
	public boolean IsAdmin;
	public String Broadcast = "";// 广播

	/**
	 * A missing key becomes "" and a missing IsAdmin becomes false. On text that cannot be parsed,
	 * the error is printed and the previous values stay.
	 */
	public void init(String str) {
		try {
			JSONObject jo = new JSONObject(str);
			
			CompanyID = jo.optString("CompanyID");
			CompanyCode = jo.optString("CompanyCode");
			CompanyName = jo.optString("CompanyName");
			ShopCount = jo.optString("ShopCount");
			ShopID = jo.optString("ShopID");
			ShopCode = jo.optString("ShopCode");
			ShopName = jo.optString("ShopName");
			UserID = jo.optString("UserID");
			UserName = jo.optString("UserName");
			IsAdmin = jo.optBoolean("IsAdmin", false);
			Broadcast = jo.optString("Broadcast");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
