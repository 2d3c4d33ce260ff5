/*
 * Income or expense document against one account, with toParamsMap producing the insert parameters
 * and _DETAIL carrying the detail lines as JSON text.
 */
package andr.bean;

import java.io.Serializable;
import java.util.HashMap;

public class F_PRDocumentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean check = false;// 客户端多选 1选择, 0没选
	
	public String COMPANYID = "";
	public String BILLID = "";// 单据自编号
	public String BILLNO = "";// 单据编号
	public long BILLDATE;// 单据日期
	public String ACID = "";
	public String ACCODE = "";
	public String ACNAME = "";
	public String PAYMODE = "";
	public double MONEY;// 收入支出金额
	public String MANUALID = "";// 收入支出项目
	public String _DETAIL = "";
	public String EMPID = "";
	public String EMPNAME = "";
	public String REMARK = "";
	public String WRITER = "";
	public long WRITETIME;
	
//	F_PRDOCUMENT_INSERT_ADD
//	billid=单据编号&manualid=项目id&billdate=单据日期&acid=账户自编号&paymode=支付方式&empid=经办人自编号&_detail=选项详情json&remark=备注
	public HashMap<String, String> toParamsMap() {
		// Eight keys. MONEY, EMPNAME and the account code and name are not among them. BILLDATE
		// goes as its raw long value, and an empty _DETAIL is sent as "".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("billid", BILLID);
		params.put("manualid", MANUALID);
		params.put("billdate", BILLDATE+"");
		params.put("acid", ACID);
		params.put("paymode", PAYMODE);
		params.put("empid", EMPID);
		params.put("_detail", _DETAIL);
		params.put("remark", REMARK);
		return params;
	}
	
}
