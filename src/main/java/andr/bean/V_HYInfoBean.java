/*
 * Models a membership card. init fills fields from a JSON object, toParamsMap turns a subset of
 * them into string request parameters, and two helpers turn TYPEID and STATUS into display labels.
 * The fields read and the fields sent differ: LEVELNAME, TYPEID and DISCOUNT are read but not
 * sent, and ShareVipID is sent as an empty string whatever SHAREVIPID holds.
 */
package andr.bean;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 会员卡信息
 */

public class V_HYInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String COMPANYID = "";	// 公司ID
	public String ID = "";	// ID
	public String CODE = "";	// 卡编号
	public String NAME = "";	// 会员姓名
	public String LEVELID = "";	// 等级ID
	public String LEVELNAME = "";	// 等级名称
	public int SEX = 0;	// 性别
	public String MOBILENO = "";	// 手机号码
	public String EMAIL = "";	// 邮箱
	public String IDCARDNO = "";	// 身份证号码
	public String ADDRESS = "";	// 详细地址
	public long BIRTHDATE;	// 出生日期
	public String SALEEMPID = "";	// 推荐业务员
	public String PASSWORD = "";	// 密码
	public int PAYTYPE = 1;	// 支付方式
	public String TYPEID = "0";
	/**
	 * Starts at 1.0 and keeps it unless the JSON sets DISCOUNT.
	 */
	public double DISCOUNT = 1.0;	// 折扣
	public long CREATEDATE;	// 办理日期

	public double MONEY;
	public double INTEGRAL;
	public long begindate;	// 开始日期
	public long enddate;	// 结束日期
	public boolean ISPAYPASSWORD;
	public long INVALIDDATE;	// 截止日期
	public boolean ISFOREVER;
	public int STATUS = 0;	// 状态
	public String REMARK = "";	// 备注
	public String SHAREVIPID;	// 共享会员ID
	/*****附加字段****/
	public boolean check = false;
	public String SHOPID;
	public float INITINTEGRAL;
	public float DEPOSITMONEY;
	public float SALEMONEY;
	public String CARDPASSWORD;
	
	public String QQ;
	public String WECHAT;
	
	/**
	 * Numbers and booleans become text by string concatenation. ISFOREVER becomes "true" or
	 * "false", and INVALIDDATE becomes its decimal value, for example "0" when never set. String
	 * fields go in unchanged.
	 */
	public HashMap<String, String> toParamsMap(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("VipID", this.ID);
		map.put("VipCode", this.CODE);
		map.put("VipName", this.NAME);
		map.put("LevelID", this.LEVELID);
		map.put("Sex", this.SEX+"");
		map.put("MobileNo", this.MOBILENO);
		map.put("InvalidDate", this.INVALIDDATE+"");
		map.put("IsForever", this.ISFOREVER+"");
		map.put("BirthDate", this.BIRTHDATE+"");
		map.put("EMail", this.EMAIL);
		map.put("IDCardNo", this.IDCARDNO);
		map.put("address", this.ADDRESS);
		map.put("Remark", this.REMARK);
		map.put("SaleEmpID", this.SALEEMPID);
		map.put("Password", this.PASSWORD);
		map.put("Status", this.STATUS+"");
		map.put("ShareVipID", "");
		map.put("PayType", this.PAYTYPE+"");
		return map;
	};
	
	public String getTypeStr(){
		// TYPEID "1" gives 计次卡 and "2" gives 包时段卡. Any other value, including the default "0",
		// gives 储值积分卡.
		return TYPEID.equals("1") ? "计次卡":TYPEID.equals("2") ? "包时段卡":"储值积分卡";
	}
	public String getStatusStr(){
		// STATUS values 0 to 4 map to their own labels. Any other value, for example 7, falls
		// through the switch and keeps the initial 正常.
		String str = "正常";
		switch(STATUS){
		case 0:
			str = "正常";
			break;
		case 1:
			str = "停用";
			break;
		case 2:
			str = "挂失";
			break;
		case 3:
			str = "换卡";
			break;
		case 4:
			str = "过期";
			break;
		}
		return str;
	};
	/**
	 * Only keys present in the JSON overwrite fields. A parse failure or a value of the wrong type
	 * is printed and swallowed, and nothing is returned. Fields read before the failure stay
	 * updated and later ones keep their old values.
	 */
	public void init(String list){
		try {
			JSONObject json = new JSONObject(list);
			//基本信息
			if(json.has("SEX"))		SEX = json.getInt("SEX");
			if(json.has("MOBILENO"))	MOBILENO = json.getString("MOBILENO");
			if(json.has("BIRTHDATE"))	BIRTHDATE = json.getLong("BIRTHDATE");
			if(json.has("IDCARDNO"))	IDCARDNO = json.getString("IDCARDNO");
			if(json.has("ID"))	ID = json.getString("ID");
			if(json.has("ADDRESS"))	ADDRESS = json.getString("ADDRESS");
			if(json.has("EMAIL"))	EMAIL = json.getString("EMAIL");
			if(json.has("PASSWORD"))	PASSWORD = json.getString("PASSWORD");
			if(json.has("LEVELID"))	LEVELID = json.getString("LEVELID");
			if(json.has("LEVELNAME"))	LEVELNAME = json.getString("LEVELNAME");
			if(json.has("NAME"))	NAME = json.getString("NAME");
			if(json.has("CODE"))	CODE = json.getString("CODE");
			if(json.has("COMPANYID"))	COMPANYID = json.getString("COMPANYID");

			if(json.has("INVALIDDATE"))	INVALIDDATE = json.getLong("INVALIDDATE");
			if(json.has("CREATEDATE"))	CREATEDATE = json.getLong("CREATEDATE");
			if(json.has("TYPEID"))	TYPEID = json.getString("TYPEID");
			if(json.has("DISCOUNT"))	DISCOUNT = json.getDouble("DISCOUNT");
			
			if(json.has("MONEY"))	MONEY = json.getDouble("MONEY");
			if(json.has("INTEGRAL"))	INTEGRAL = json.getDouble("INTEGRAL");
			if(json.has("ISPAYPASSWORD"))	ISPAYPASSWORD = json.getBoolean("ISPAYPASSWORD");
			if(json.has("ISFOREVER"))	ISFOREVER = json.getBoolean("ISFOREVER");
			if(json.has("STATUS"))	STATUS = json.getInt("STATUS");
			if(json.has("REMARK"))	REMARK = json.getString("REMARK");
			
			if(json.has("SHAREVIPID"))	SHAREVIPID = json.getString("SHAREVIPID");
			
			if(json.has("SALEEMPID"))	SALEEMPID = json.getString("SALEEMPID");
			
			if(json.has("SHOPID"))	SHOPID = json.getString("SHOPID");
			// The float casts narrow the parsed doubles, so large values or values with long
			// fractions may be rounded.
			if(json.has("INITINTEGRAL"))	INITINTEGRAL = (float) json.getDouble("INITINTEGRAL");
			if(json.has("DEPOSITMONEY"))	DEPOSITMONEY = (float) json.getDouble("DEPOSITMONEY");
			if(json.has("CARDPASSWORD"))	CARDPASSWORD = json.getString("CARDPASSWORD");
			
			if(json.has("PAYTYPE"))	PAYTYPE = json.getInt("PAYTYPE");
			if(json.has("QQ"))	QQ = json.getString("QQ");
			if(json.has("WECHAT"))	WECHAT = json.getString("WECHAT");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
