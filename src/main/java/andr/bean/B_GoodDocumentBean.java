package andr.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品档案 bean，也用作开单的商品行（Qty、PayPrice 等为客户端字段）
 */
public class B_GoodDocumentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** "" 表示新增 */
	public String ID = "";
	public String COMPANYID = "";
	public String CODE = "";
	public String NAME = "";
	public String BARCODE = "";
	public String TYPEID = "";
	public String TYPENAME = "";
	public String UNITID = "";
	public String UNITNAME = "";
	public String SUPPLIERID = "";
	public String SUPPLIERNAME = "";
	public String REMARK = "";
	public String FIELD1 = "";
	public String FIELD2 = "";
	public String FIELD3 = "";
	public String FIELD4 = "";
	public String FIELD5 = "";

	public float PRICE;
	public float VIPPRICE;
	public float PURPRICE;
	public float INTEGRAL;
	public float GIFTINTEGRAL;
	public float STOCKQTY;
	public float POSNUMBER;

	/** 1 启用（上架） / 0 停用（下架） */
	public int STATUS;
	/** 0 零售价打折 / 1 会员价 / 2 零售价 */
	public int PRICETYPE;
	public int INVALIDDAY;
	public int MINSTOCKNUMBER;
	public int MAXSTOCKNUMBER;

	public boolean ISGIFT;
	public boolean ISSTOCKTIPS;
	public boolean ISCALCORTIME;

	/** 开单行：备注、数量、实价、盘点数、差异数 */
	public String remark = "";
	public double Qty;
	public double PayPrice;
	public double NewQty;
	public double DiffQty;

	/** 客户端多选标记 */
	public boolean check = false;

	/**
	 * Fills the fields from one goods object (getGoodsByID "list", getOrderDetailList rows). Keys
	 * are the field names; order rows may use GOODSID/GOODSCODE/GOODSNAME, PAYPRICE and QTY
	 * instead. Without a pay price the retail PRICE is used. Bad JSON leaves the fields as they
	 * were.
	 */
	public void init(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			ID = str(jo, "ID", "GOODSID", ID);
			COMPANYID = str(jo, "COMPANYID", null, COMPANYID);
			CODE = str(jo, "CODE", "GOODSCODE", CODE);
			NAME = str(jo, "NAME", "GOODSNAME", NAME);
			BARCODE = str(jo, "BARCODE", null, BARCODE);
			TYPEID = str(jo, "TYPEID", null, TYPEID);
			TYPENAME = str(jo, "TYPENAME", null, TYPENAME);
			UNITID = str(jo, "UNITID", null, UNITID);
			UNITNAME = str(jo, "UNITNAME", null, UNITNAME);
			SUPPLIERID = str(jo, "SUPPLIERID", null, SUPPLIERID);
			SUPPLIERNAME = str(jo, "SUPPLIERNAME", null, SUPPLIERNAME);
			REMARK = str(jo, "REMARK", null, REMARK);
			PRICE = (float) jo.optDouble("PRICE", PRICE);
			VIPPRICE = (float) jo.optDouble("VIPPRICE", VIPPRICE);
			PURPRICE = (float) jo.optDouble("PURPRICE", PURPRICE);
			INTEGRAL = (float) jo.optDouble("INTEGRAL", INTEGRAL);
			GIFTINTEGRAL = (float) jo.optDouble("GIFTINTEGRAL", GIFTINTEGRAL);
			STOCKQTY = (float) jo.optDouble("STOCKQTY", STOCKQTY);
			STATUS = jo.optInt("STATUS", STATUS);
			PRICETYPE = jo.optInt("PRICETYPE", PRICETYPE);
			ISGIFT = jo.optBoolean("ISGIFT", ISGIFT);
			Qty = num(jo, "Qty", "QTY", Qty);
			PayPrice = num(jo, "PayPrice", "PAYPRICE", PRICE);
			remark = str(jo, "remark", null, remark);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String str(JSONObject jo, String key, String other, String def) {
		if (jo.has(key) && !jo.isNull(key))
			return jo.optString(key);
		if (other != null && jo.has(other) && !jo.isNull(other))
			return jo.optString(other);
		return def;
	}

	private static double num(JSONObject jo, String key, String other, double def) {
		if (jo.has(key))
			return jo.optDouble(key, def);
		if (jo.has(other))
			return jo.optDouble(other, def);
		return def;
	}
}
