/*
 * Bill that moves MONEY from the ACOUT account to the ACIN account, with toParamsMap producing the
 * parameters used to insert it.
 */
package andr.bean;

import java.io.Serializable;
import java.util.HashMap;

public class F_BlankAccessBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean check = false;// 客户端多选 1选择, 0没选
	
	public String COMPANYID = "";
	public String BILLID = "";// 单据自编号
	public String BILLNO = "";// 单据编号
	public long BILLDATE;// 单据日期
	public String ACOUTID = "";
	public String ACOUTCODE = "";
	public String ACOUTNAME = "";
	public String ACINID = "";
	public String ANINCODE = "";
	public String ACINNAME = "";
	public double MONEY;// 存款金额
	public String MANUALID = "";// 报销项目
	public String EMPID = "";
	public String EMPNAME = "";
	public String REMARK = "";
	public String WRITER = "";
	public long WRITETIME;
	
//	F_BLANKACCESS_INSERT_ADD
//	billid=单据编号&billdate=单据日期&acoutid=转出账户&acinid=转入账户&manualid=报销项目id&money=报销金额&empid=经办人&remark=备注
	public HashMap<String, String> toParamsMap() {
		// Eight keys. Only ids are sent, not the code or name display fields. BILLDATE goes as its
		// raw long value, and MONEY as double text, so 200 becomes "200.0".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("billid", BILLID);
		params.put("billdate", BILLDATE+"");
		params.put("acoutid", ACOUTID);
		params.put("acinid", ACINID);
		params.put("manualid", MANUALID);
		params.put("money", MONEY+"");
		params.put("empid", EMPID);
		params.put("remark", REMARK);
		return params;
	}
	
}
