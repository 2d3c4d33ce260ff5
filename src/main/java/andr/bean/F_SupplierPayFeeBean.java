/*
 * Supplier payment bill with two parameter builders. They differ in how they name the account and
 * in whether the item name and the account-check flag are sent.
 */
package andr.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 供应商应付款单据 实体bean
 */
public class F_SupplierPayFeeBean implements Serializable{

	private static final long serialVersionUID = 1L;

	public boolean check = false;// 客户端多选 1选择, 0没选
	
	public String COMPANYID = "";
	public String BILLID = "";// 单据自编号
	public String BILLNO = "";// 单据编号
	public String SUPPLIERID = "";
	public String SUPPLIERCOED = "";
	public String SUPPLIERNAME = "";
	public long BILLDATE;// 单据日期
	public String ACID = "";
	public String ACCODE = "";
	public String ACNAME = "";
	public String PAYMODE = "";
	public double MONEY;// 付款金额
	public boolean NOTCHECKAC;// 不审核账户
	public String MANUALID = "";// 付款项目
	public String EMPID = "";
	public String EMPNAME = "";
	public String REMARK = "";
	
	public String WRITER = "";
	public long WRITETIME;

	/**
	 * Free-text item name, read only by toParamsMap2.
	 */
	public String ITEMNAME ="";

	public HashMap<String, String> toParamsMap1() {
		// Nine keys. Unlike toParamsMap2, this one names the account by ACNAME under "acname" and
		// sends no acid, itemname or notcheckac.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("billid", BILLID);
		params.put("manualid", MANUALID);
		params.put("supplierid", SUPPLIERID);
		params.put("billdate", BILLDATE+"");
		params.put("paymode", PAYMODE);
		params.put("money", MONEY+"");
		params.put("empid", EMPID);
		params.put("remark", REMARK);
		params.put("acname", ACNAME);
		return params;
	}
	
	public HashMap<String, String> toParamsMap2() {
		// Eleven keys. The account is named by ACID, and itemname and notcheckac ("true" or
		// "false") are added.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("billid", BILLID);
		params.put("manualid", MANUALID);
		params.put("supplierid", SUPPLIERID);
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
