/*
 * Holds one line of a sale bill (goods, quantity, prices, discount and payment) and fills it from
 * a JSON object in init.
 */
package andr.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class W_PosEditBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ID = "";
	public String BILLID = "";	// 账单ID
	public String GOODSID = "";	// 商品Id(W_GOODS)
	public String GOODSCODE = "";	// 商品编号
	public String GOODSNAME = "";	// 商品名称
	public String GOODSTYPE = "";	// 商品类别
	public String GOODSUNIT = "";	// 商品单位
	public double QTY;	// 数量
	public double PRICE;	// 销售单价
	public double UNITPRICE;	// 批发单价
	public String WRITER = "";	// 录入人
	public long WRITETIME;	// 录入时间
	public String VERSION = "";	// 版本号
	public double COSTPRICE;
	public double DISCOUNT;	// 折扣
	public String REMARK = "";	// 备注
	public double PAYPRICE;	// 实际支付
	public double PAYINTEGRAL;	// 支付积分

	/*****附加字段****/
	public boolean check = false;
	
	
	/**
	 * Uses the opt getters, so a missing key gives an empty string for text and 0 for the numbers
	 * and WRITETIME, rather than an error. Only text that is not valid JSON throws. That error is
	 * printed and swallowed, and every field keeps its old value.
	 */
	public void init(String list) {
		try {
			JSONObject json = new JSONObject(list);
			ID = json.optString("ID");
			BILLID = json.optString("BILLID");	
			GOODSID = json.optString("GOODSID");	
			GOODSCODE = json.optString("GOODSCODE");	
			GOODSNAME = json.optString("GOODSNAME");	
			GOODSTYPE = json.optString("GOODSTYPE");	
			GOODSUNIT = json.optString("GOODSUNIT");
			REMARK = json.optString("REMARK");
			
			PRICE  = json.optDouble("PRICE",0);	
			PAYPRICE = json.optDouble("PAYPRICE",0);
			UNITPRICE = json.optDouble("UNITPRICE",0);
			COSTPRICE = json.optDouble("COSTPRICE",0);
			PAYINTEGRAL = json.optDouble("PAYINTEGRAL",0);
			// A missing DISCOUNT becomes 0, not 1.
			DISCOUNT = json.optDouble("DISCOUNT",0);
			QTY = json.optDouble("QTY",0);
			
			WRITER = json.optString("WRITER");
			WRITETIME = json.optLong("WRITETIME");
			VERSION = json.optString("VERSION");

			REMARK = json.optString("REMARK");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
