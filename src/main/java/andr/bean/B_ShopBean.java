package andr.bean;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 店铺 bean。服务器的店铺数据同时带 ID/CODE/NAME 和 SHOPID/SHOPCODE/SHOPNAME 两套键
 */
public class B_ShopBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ID = "";
	public String CODE = "";
	public String NAME = "";
	public String SHOPID = "";
	public String SHOPCODE = "";
	public String SHOPNAME = "";
	public String MANAGER = "";
	public String PHONENO = "";
	public String ADDRESS = "";
	public String IP = "";
	public String PROVINCEID = "";
	public String PROVINCENAME = "";
	public String CITYID = "";
	public String CITYNAME = "";
	public String DISTRICTID = "";
	public String DISTRICTNAME = "";
	/** 有效期，毫秒 */
	public long INVALIDDATE;

	/** 客户端多选标记 */
	public boolean check = false;

	/**
	 * Fills the fields from one shop object of getShopList. When only one key family is present
	 * (ID or SHOPID, ...), the other family gets the same values. Bad JSON leaves the fields as
	 * they were.
	 */
	public void init(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			ID = pick(jo, "ID", "SHOPID");
			CODE = pick(jo, "CODE", "SHOPCODE");
			NAME = pick(jo, "NAME", "SHOPNAME");
			SHOPID = pick(jo, "SHOPID", "ID");
			SHOPCODE = pick(jo, "SHOPCODE", "CODE");
			SHOPNAME = pick(jo, "SHOPNAME", "NAME");
			MANAGER = jo.optString("MANAGER");
			PHONENO = jo.optString("PHONENO");
			ADDRESS = jo.optString("ADDRESS");
			IP = jo.optString("IP");
			PROVINCEID = jo.optString("PROVINCEID");
			PROVINCENAME = jo.optString("PROVINCENAME");
			CITYID = jo.optString("CITYID");
			CITYNAME = jo.optString("CITYNAME");
			DISTRICTID = jo.optString("DISTRICTID");
			DISTRICTNAME = jo.optString("DISTRICTNAME");
			INVALIDDATE = jo.optLong("INVALIDDATE");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String pick(JSONObject jo, String key, String other) {
		String s = jo.optString(key);
		return s.length() > 0 ? s : jo.optString(other);
	}

	/**
	 * Name and code for lists, for example "总店 (001)"; an expired shop gets a red "已过期".
	 */
	public Spanned getSpannedName() {
		String name = NAME != null && NAME.length() > 0 ? NAME : SHOPNAME;
		String code = CODE != null && CODE.length() > 0 ? CODE : SHOPCODE;
		StringBuilder buf = new StringBuilder(TextUtils.htmlEncode(name == null ? "" : name));
		if (code != null && code.length() > 0)
			buf.append(" <font color='#888888'>(").append(TextUtils.htmlEncode(code)).append(")</font>");
		if (!isInvalid())
			buf.append(" <font color='#ff0000'>已过期</font>");
		return Html.fromHtml(buf.toString());
	}

	/**
	 * True while the shop is still valid, that is while INVALIDDATE lies in the future; false
	 * once it has expired. (LoginActivity reads it this way.)
	 */
	public boolean isInvalid() {
		return INVALIDDATE > System.currentTimeMillis();
	}
}
