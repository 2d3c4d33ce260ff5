/*
 * Represents a sale bill being built. The constructor blanks every field, and callers then fill in
 * the amounts and staff. toParamsMap flattens the bill into request parameters, and getPaySum
 * totals its payment parts.
 */
package andr.bean;

import andr.utils.ToolUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class W_PosBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String billid;	// 单据ID
	public String shopid;	// 店铺ID(W_Shop)
	public String vipid;	// 会员ID(V_VIP)
	public long billdate;	// 单据时间
	public double favormoney;	// 优惠金额
	public double paymoney;	// 现金支付
	public double creditpaymoney;	// POS支付
	public double bankpaymoney;	// 银行卡支付
	public double vippaymoney;	// 会员卡支付
	public double billpaymoney;	// 挂账金额
	public double payintegral;	// 使用积分
	public String saleempid;	// 销售员工
	public String saleempid2;	// 销售员工
	public String saleempid3;	// 销售员工
	public String remark = "";	// 备注
	public boolean issms = false;	// 是否发送短信
	public String detail = "";
	public String billlist = "";
	public String billtype = "0";	// 0 销售单
	public String servebillid = "";	// 关联账单编号
	public String password = "";	// 会员密码
	
	public HashMap<String, String> toParamsMap(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("billid", this.billid);
		map.put("shopid", this.shopid);
		map.put("vipid", this.vipid);
		// The bill time sent is the clock at the moment of the call, not the billdate field.
		map.put("billdate", new Date().getTime()+"");
		map.put("favormoney", this.favormoney+"");
		map.put("paymoney", this.paymoney+"");
		map.put("bankpaymoney", this.bankpaymoney+"");
		map.put("creditpaymoney", this.creditpaymoney+"");
		map.put("vippaymoney", this.vippaymoney+"");
		map.put("billpaymoney", this.billpaymoney+"");
		
		// Points used are always sent as 0, whatever payintegral holds.
		map.put("payintegral", 0+"");
		
		map.put("saleempid", this.saleempid);
		map.put("saleempid2", this.saleempid2);
		map.put("saleempid3", this.saleempid3);
		map.put("issms", this.issms+"");
		map.put("remark", this.remark);
		map.put("detail", this.detail);
		map.put("billlist", this.billlist);	
		map.put("billtype", billtype);
		map.put("servebillid", this.servebillid);
		map.put("password", this.password);
		return map;
	};
	
	/**
	 * Resets fields to empty strings, zero and false, so toParamsMap puts no null for these keys
	 * unless a caller sets one. servebillid keeps its field initializer.
	 */
	public W_PosBean(){
		super();
		this.billid = "";
		this.shopid = "";
		this.vipid = "";
		this.billdate = 0;
		this.favormoney = 0;
		this.paymoney = 0;
		this.creditpaymoney = 0;
		this.bankpaymoney = 0;
		this.vippaymoney = 0;
		this.billpaymoney = 0;
		
		this.saleempid = "";
		this.saleempid2 = "";
		this.saleempid3 = "";
		
		this.remark = "";
		this.issms = false;
		this.detail = "";
		this.billlist = "";
		billtype = "0";	
		
		this.password = "";
	}
	
	/**
	 * Adds five payment parts in order: cash, bank card, POS, member card and billed amount. Each
	 * is added through ToolUtil.twoDoubleJiaFa, starting from 0. favormoney and payintegral are
	 * not included in the total.
	 */
	public double getPaySum(){
		double result = 0;
		result = ToolUtil.twoDoubleJiaFa(result, paymoney);
		result = ToolUtil.twoDoubleJiaFa(result, bankpaymoney);
		result = ToolUtil.twoDoubleJiaFa(result, creditpaymoney);
		result = ToolUtil.twoDoubleJiaFa(result, vippaymoney);
		result = ToolUtil.twoDoubleJiaFa(result, billpaymoney);
		return result;
	}
}
