/*
 * Refund bill paid to a shop from an account, with two parameter builders for two request shapes.
 * toParamsMap1 sends the basic fields. toParamsMap2 adds the item name and the flag to skip the
 * account check. ITEMNAME is read only by the second builder.
 */
package andr.bean;

import java.io.Serializable;
import java.util.HashMap;

public class F_ShopBackFeeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean check = false;// 客户端多选 1选择, 0没选
	
	public String COMPANYID = "";
	public String BILLID = "";// 单据自编号
	public String BILLNO = "";// 单据编号
	public long BILLDATE;// 单据日期
	public String SHOPID = "";
	public String SHOPCODE = "";
	public String SHOPNAME = "";
	public String ACID = "";
	public String ACCODE = "";
	public String ACNAME = "";
	public String PAYMODE = "";
	public double MONEY;// 退款金额
	public boolean NOTCHECKAC;// 不审核账户
	public String MANUALID = "";// 退款项目
	public String EMPID = "";
	public String EMPNAME = "";
	public String REMARK = "";
	public String WRITER = "";
	public long WRITETIME;
	
	/**
	 * Free-text item name, used only by toParamsMap2.
	 */
	public String ITEMNAME = "";
	public HashMap<String, String> toParamsMap1() {
		// Nine keys. MONEY goes as double text (50 becomes "50.0") and BILLDATE as its raw long
		// value.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("billid", BILLID);
		params.put("manualid", MANUALID);
		params.put("shopid", SHOPID);
		params.put("billdate", BILLDATE+"");
		params.put("acid", ACID);
		params.put("paymode", PAYMODE);
		params.put("money", MONEY+"");
		params.put("empid", EMPID);
		params.put("remark", REMARK);
		return params;
	}
	
	public HashMap<String, String> toParamsMap2() {
		// Eleven keys: the nine of toParamsMap1 plus itemname and notcheckac, the latter sent as
		// "true" or "false".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("billid", BILLID);
		params.put("manualid", MANUALID);
		params.put("shopid", SHOPID);
		params.put("billdate", BILLDATE+"");
		params.put("acid", ACID);
		params.put("itemname", ITEMNAME);
		params.put("paymode", PAYMODE);
		params.put("money", MONEY+"");
		params.put("notcheckac", NOTCHECKAC+"");
		params.put("empid", EMPID);
		params.put("remark", REMARK);
		return params;
	}
}
