/*
 * Capital account record holding bank details and an opening date and balance, with toParamsMap
 * producing the request parameters to save it.
 */
package andr.bean;

import java.io.Serializable;
import java.util.HashMap;

public class F_CapitalBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean check = false;// 客户端多选 1选择, 0没选
	
//	登记单位ID
	public String COMPANYID 	= "";
//	自编号
	public String ID 			= "";
//	账户代码 String(20)
	public String CODE 			= "";
//	账户名称
	public String NAME 			= "";
//	期初日期 DateTime
	public long FIRSTDATE;
//	期初金额 Decimal(20,3) 0
	public double FIRSTMONEY;
//	银行卡号
	public String BLANKNO 		= "";
//	银行名称
	public String BLANKNAME 	= "";
//	银行户主
	public String BLANKUSER 	= "";
//	是否停用 0
	public boolean ISSTOP;
//	备注
	public String REMARK 		= "";
//	录入人
	public String WRITER 		= "";
//	录入时间 DateTime Auto
	public long WRITETIME;
	
//	id=自编号&code=账户代码&name=帐户名称&firstdate=期初日期&firstmoney=期初金额 &blankno=银行卡号
//	&blankname=银行名称&blankuser=银行户主&remark=备注
	public HashMap<String, String> toParamsMap() {
		// Ten keys. FIRSTDATE is sent as its raw long value, FIRSTMONEY as double text (1000
		// becomes "1000.0"), and ISSTOP as "true" or "false". COMPANYID, WRITER and WRITETIME are
		// not sent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", ID);
		params.put("code", CODE);
		params.put("name", NAME);
		params.put("firstdate", FIRSTDATE+"");
		params.put("firstmoney", FIRSTMONEY+"");
		params.put("blankno", BLANKNO);
		params.put("blankname", BLANKNAME);
		params.put("blankuser", BLANKUSER);
		params.put("remark", REMARK);
		params.put("isstop", ISSTOP+"");
		return params;
	}
	
}
