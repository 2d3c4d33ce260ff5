/*
 * Holds a merchant's profile, SMS counters, shop settings and product licence fields, filled from
 * one JSON object by init. init parses the text and requires COMPANYNAME. It copies each other key
 * only when that key is present, so an absent key leaves the field at its initial value (empty
 * string, 0, false or null). Callers learn whether parsing worked only from the returned flag.
 */
package andr.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商家信息
 */

public class SJInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	//基本信息
	public String COMPANYNAME;
	public String TRADEID;
	public String TRADENAME;
	public String LINKER;
	public String AUTHCODE;
	/**
	 * Stays 0 unless the JSON carries ISCHECK.
	 */
	public int ISCHECK = 0;
	public String PHONENO;
	public String QQ = "";
	public String LICENSENO = "";
	public String REMARK = "";
	public String ADDRESS = "";
	
	public String PROVINCEID = "";
	public String CITYID = "";
	public String DISTRICTID = "";
	public String CITYNAME = "";
	public String PROVINCENAME = "";
	public String DISTRICTNAME = "";
	//短信系统
	public int SMSADDCOUT;//发送总数量
	public int SMSSENDNUMBER;//发送次数
	public int SMSADDNUMBER;//默认加送次数
	public int SMSNUMBER;//短信累计数量
	//店铺相关
	public int SHOPNUMBER;//店铺数量
	public int CARDMODE;//会员卡验证方式
	//软件相关
	public String PRODUCTNAME;
	public String PRODUCTCODE;
	public String PRODUCTREMARK;
	public String INVALIDDATE;
	
	/**
	 * Set from the JSON key IsUseSign, whose spelling differs from the field name.
	 */
	public boolean ISUSERSIGN;
	public String SMSSIGN;
	
	/**
	 * Returns true only when every read succeeds. COMPANYNAME is read with getString and no
	 * presence check, so a payload without it throws before any field changes, and the method
	 * returns false. A later failure, such as an ISCHECK that is not an integer, keeps the fields
	 * already read and leaves the rest untouched, still returning false.
	 */
	public boolean init(String list){
		boolean rs = false;
		try {
			JSONObject json = new JSONObject(list);
			COMPANYNAME = json.getString("COMPANYNAME");
			if(json.has("TRADEID")) TRADEID=json.getString("TRADEID");
			if(json.has("TRADENAME")) TRADENAME=json.getString("TRADENAME");
			if(json.has("LINKER")) LINKER=json.getString("LINKER");
			if(json.has("AUTHCODE")) AUTHCODE=json.getString("AUTHCODE");
			if(json.has("ISCHECK")) ISCHECK=json.getInt("ISCHECK");
			if(json.has("PHONENO")) PHONENO=json.getString("PHONENO");
			if(json.has("QQ")) QQ=json.getString("QQ");
			if(json.has("LICENSENO")) LICENSENO=json.getString("LICENSENO");
			if(json.has("REMARK")) REMARK=json.getString("REMARK");
			if(json.has("ADDRESS")) ADDRESS=json.getString("ADDRESS");
			
			if(json.has("PROVINCEID")) PROVINCEID=json.getString("PROVINCEID");
			if(json.has("CITYID")) CITYID=json.getString("CITYID");
			if(json.has("DISTRICTID")) DISTRICTID=json.getString("DISTRICTID");
			if(json.has("PROVINCENAME")) PROVINCENAME=json.getString("PROVINCENAME");
			if(json.has("CITYNAME")) CITYNAME=json.getString("CITYNAME");
			if(json.has("DISTRICTNAME")) DISTRICTNAME=json.getString("DISTRICTNAME");
			
			if(json.has("SMSADDCOUT")) SMSADDCOUT=json.getInt("SMSADDCOUT");
			if(json.has("SMSSENDNUMBER")) SMSSENDNUMBER=json.getInt("SMSSENDNUMBER");
			if(json.has("SMSADDNUMBER")) SMSADDNUMBER=json.getInt("SMSADDNUMBER");
			if(json.has("SMSNUMBER")) SMSNUMBER=json.getInt("SMSNUMBER");
			
			if(json.has("SHOPNUMBER")) SHOPNUMBER=json.getInt("SHOPNUMBER");
			
			if(json.has("IsUseSign"))		ISUSERSIGN = json.getBoolean("IsUseSign");
			
			if(json.has("PRODUCTNAME")) PRODUCTNAME=json.getString("PRODUCTNAME");
			if(json.has("PRODUCTCODE")) PRODUCTCODE=json.getString("PRODUCTCODE");
			if(json.has("PRODUCTREMARK")) PRODUCTREMARK=json.getString("PRODUCTREMARK");
			if(json.has("INVALIDDATE")) INVALIDDATE=json.getString("INVALIDDATE");
			
			rs = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}
}
