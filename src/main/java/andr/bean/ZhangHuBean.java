/*
 * Holds account details parsed from a JSON reply: SMS counters, product and expiry data, signature
 * settings, card mode and trade and shop identity. Callers create an instance and pass the reply
 * text to init, which fills only the fields whose keys are present.
 */
package andr.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ZhangHuBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int SMSAddCount;
	public int SMSAddNumber;
	public int SMSSendNumber;
	public int SMSNumber;
	public String InvalidDate;
	public String ProductCode;
	public String ProductName;
	public String ProductRemark;
	public int ShopNumber;
	public String SmsSign;
	public boolean IsUseSign;
	public int CardMode;
	
	
	public String name;
	public String tradeid;
	public String tradename;
	/**
	 * This field is separate from ShopNumber. JSON keys are case-sensitive, so "shopnumber" is
	 * read as a string and "ShopNumber" as an int.
	 */
	public String shopnumber;
	public String authcode;
	
	
	/**
	 * Missing keys leave fields at their prior values. A malformed body or a value of the wrong
	 * type stops parsing at that key. Fields set before that key keep their new values, later ones
	 * keep their old values, and the exception is only printed.
	 */
	public void init(String content){
		try {
			JSONObject jo=new JSONObject(content);
			if(jo.has("SMSAddCount"))this.SMSAddCount=jo.getInt("SMSAddCount");
			if(jo.has("SMSAddNumber"))this.SMSAddNumber=jo.getInt("SMSAddNumber");
			if(jo.has("SMSSendNumber"))this.SMSSendNumber=jo.getInt("SMSSendNumber");
			if(jo.has("SMSNumber"))this.SMSNumber=jo.getInt("SMSNumber");
			if(jo.has("InvalidDate"))this.InvalidDate=jo.getString("InvalidDate");
			if(jo.has("ProductCode"))this.ProductCode=jo.getString("ProductCode");
			if(jo.has("ProductName"))this.ProductName=jo.getString("ProductName");
			if(jo.has("ProductRemark"))this.ProductRemark=jo.getString("ProductRemark");
			if(jo.has("ShopNumber"))this.ShopNumber=jo.getInt("ShopNumber");
			if(jo.has("SmsSign"))this.SmsSign=jo.getString("SmsSign");
			if(jo.has("IsUseSign"))this.IsUseSign=jo.getBoolean("IsUseSign");
			if(jo.has("CardMode"))this.CardMode=jo.getInt("CardMode");
			
			if(jo.has("name"))this.name=jo.getString("name");
			if(jo.has("tradeid"))this.tradeid=jo.getString("tradeid");
			if(jo.has("tradename"))this.tradename=jo.getString("tradename");
			if(jo.has("shopnumber"))this.shopnumber=jo.getString("shopnumber");
			if(jo.has("authcode"))this.authcode=jo.getString("authcode");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
