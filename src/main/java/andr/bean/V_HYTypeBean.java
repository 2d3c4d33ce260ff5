/*
 * Holds a membership card type and flattens it into string request parameters with toParamsMap. It
 * has no parsing method of its own.
 */
package andr.bean;

import java.io.Serializable;
import java.util.HashMap;

public class V_HYTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String COMPANYID = "";	// 公司ID
	public String ID = "";	// ID(Guid)
	public String NAME = "";	// 名称
	public String CODE = "";	// 编号
	public String TYPEID = "0";	// 类型
	public double DISCOUNT;	// 折扣率
	public double SALEMONEY;	// 售价
	public double INTEGRAL;	// 积分
	public boolean ISFOREVER = true;	// 是否无限期
	public long WRITETIME;	// 新增时间
	public int DAYCOUNT;	// 天数
	public boolean ISPAYPASSWORD;	
	public boolean ISAUTOUP;	// 自动升级
	public boolean ISLIMITSERVICE;
	public boolean ISNOPAYINVALID;
	public double INTEGRALRATE;
	public double CONSUMEMONEY;
	public double GETINTEGRAL;
	
	public String List = "";
	
	/**
	 * Doubles use Java's default formatting, so a DISCOUNT of 0.8 becomes "0.8" and a SALEMONEY of
	 * 100 becomes "100.0". COMPANYID, WRITETIME and the last three doubles are not sent. List goes
	 * out unchanged under the key List.
	 */
	public HashMap<String, String> toParamsMap(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Id",ID);
		map.put("Code",CODE);
		map.put("Name",NAME);
		map.put("Typeid",TYPEID);
		map.put("Discount", this.DISCOUNT+"");
		map.put("Salemoney", this.SALEMONEY+"");
		map.put("Integral", this.INTEGRAL+"");
		map.put("Isforever", this.ISFOREVER+"");
		map.put("Daycount", this.DAYCOUNT+"");
		map.put("Ispaypassword", this.ISPAYPASSWORD+"");
		map.put("Isautoup", this.ISAUTOUP+"");
		map.put("Islimitservice", this.ISLIMITSERVICE+"");
		map.put("Isnopayinvalid", this.ISNOPAYINVALID+"");
		map.put("List", this.List);
		return map;
	};
	
}
