/*
 * Record for a balance business item, whose toParamsMap turns the stored fields into lower-case
 * request parameters; it also carries a recharge amount and note.
 */
package andr.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 余额充值 实体bean
 */
public class F_BalancePayBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean check = false;// 客户端多选 1选择, 0没选
	
	public String COMPANYID = "";
	public String ID = "";
	public String CODE = "";
	public String NAME = "";
	public String CATEGORY = "";
	public int TYPE;// :1存入,0:支出
	public boolean ISSTOP;
	public String REMARK = "";
	public String WRITER = "";
	public long WRITETIME;
	
	// 余额充值专用
	public double money = 0;// 充值金额
	public String remark = "";// 充值说明
	
//	id=自编号&code=业务编号&name=业务名称&category=类别&type=出入类型&isstop=是否停用&remark=备注
	public HashMap<String, String> toParamsMap() {
		// Seven keys. TYPE and ISSTOP become text, so TYPE 1 sends "1" and ISSTOP false sends
		// "false". The recharge fields money and remark are not included, although remark differs
		// from REMARK only in case.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", ID);
		params.put("code", CODE);
		params.put("name", NAME);
		params.put("category", CATEGORY);
		params.put("type", TYPE+"");
		params.put("isstop", ISSTOP+"");
		params.put("remark", REMARK);
		return params;
	}
	
}
