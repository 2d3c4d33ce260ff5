// Stand-in for the shop backend: member types, opening and editing member cards, card lists and look-ups.
package backend;

import static backend.StockBillHandlers.num;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import backend.ShopServer.Refusal;

class CardHandlers {

	private final Store store;

	CardHandlers(ShopServer s) {
		store = s.store;
		// getHYTypeList: the company's types of one kind whose code or name holds the filter
		s.on("20610101", p -> {
			String f = p.getOrDefault("Filterstr", "");
			return ShopServer.page(store.where("cardtypes", r -> r.get("COMPANYID").equals(p.get("Companyid"))
					&& r.get("TYPEID").equals(p.get("Typeid")) && (str(r, "CODE").contains(f) || str(r, "NAME").contains(f))),
					p.get("PN"));
		});
		// updateHYType: ActionType 1 adds a type, 2 changes the one with Id; List holds the count card's goods
		s.on("20610109", p -> {
			Map<String, Object> t;
			if ("2".equals(p.get("ActionType"))) {
				t = store.byId("cardtypes", p.get("Id"));
				if (t == null) {
					throw new Refusal("会员类型不存在！");
				}
			} else {
				t = store.insert("cardtypes", "COMPANYID", p.get("Companyid"), "WRITETIME", System.currentTimeMillis());
			}
			t.put("CODE", p.get("Code"));
			t.put("NAME", p.get("Name"));
			t.put("TYPEID", p.get("Typeid"));
			for (String k : new String[] { "Discount", "Salemoney", "Integral", "integralrate", "consumemoney", "getintegral" }) {
				t.put(k.toUpperCase(), num(p.get(k)));
			}
			for (String k : new String[] { "Isforever", "Ispaypassword", "Isautoup", "Islimitservice", "Isnopayinvalid" }) {
				t.put(k.toUpperCase(), Boolean.parseBoolean(p.get(k)));
			}
			t.put("DAYCOUNT", (int) num(p.get("Daycount")));
			List<String> goods = new ArrayList<>();
			JSONArray ja = new JSONArray(p.get("List") == null || p.get("List").isEmpty() ? "[]" : p.get("List"));
			for (int i = 0; i < ja.length(); i++) {
				goods.add(ja.getJSONObject(i).getString("GoodsID"));
			}
			t.put("GOODSIDS", goods);
			return null;
		});
		// getHYLevelSP (type detail): the goods a type lists
		s.on("20610105", p -> {
			Map<String, Object> t = store.byId("cardtypes", p.get("levelid"));
			if (t == null) {
				throw new Refusal("会员类型不存在！");
			}
			List<Map<String, Object>> goods = new ArrayList<>();
			for (Object id : (List<?>) t.getOrDefault("GOODSIDS", new ArrayList<>())) {
				Map<String, Object> g = store.byId("goods", id);
				if (g != null) {
					goods.add(g);
				}
			}
			return Map.of("list", goods);
		});
		// HYOpenCard: a new member with its card of the chosen type
		s.on("20620101", p -> {
			String company = p.get("Companyid");
			if (store.first("cards", r -> r.get("COMPANYID").equals(company) && r.get("CODE").equals(p.get("code"))) != null) {
				throw new Refusal("该会员卡号已存在！");
			}
			Map<String, Object> t = store.byId("cardtypes", p.get("levelid"));
			if (t == null) {
				throw new Refusal("会员类型不存在！");
			}
			long now = System.currentTimeMillis();
			long created = (long) num(p.get("createdate"));
			Map<String, Object> c = store.insert("cards", "COMPANYID", company, "SHOPID", p.get("shopid"),
					"CODE", p.get("code"), "CARDPASSWORD", p.get("cardpassword"), "PASSWORD", p.get("password"),
					"LEVELID", t.get("ID"), "LEVELNAME", t.get("NAME"), "TYPEID", t.get("TYPEID"),
					"DISCOUNT", t.get("DISCOUNT"), "ISPAYPASSWORD", t.get("ISPAYPASSWORD"),
					"MONEY", 0.0, "SALEMONEY", num(p.get("money")), "PAYTYPE", (int) num(p.get("paytype")),
					"INTEGRAL", num(p.get("initintegral")), "INITINTEGRAL", num(p.get("initintegral")),
					"DEPOSITMONEY", num(p.get("depositmoney")), "STATUS", 0, "WRITER", p.get("writer"), "WRITETIME", now,
					"CREATEDATE", created == 0 ? now : created, "SALEEMPID", p.get("saleemp"),
					"SHAREVIPID", p.get("sharevipid"));
			profile(c, p);
			return null;
		});
		// updateHYCard: the member's profile, number, NFC card id and expiry
		s.on("20610803", p -> {
			Map<String, Object> c = store.byId("cards", p.get("id"));
			if (c == null) {
				throw new Refusal("会员不存在！");
			}
			if (store.first("cards", r -> r != c && r.get("COMPANYID").equals(c.get("COMPANYID"))
					&& r.get("CODE").equals(p.get("code"))) != null) {
				throw new Refusal("该会员卡号已存在！");
			}
			c.put("CODE", p.get("code"));
			c.put("SALEEMPID", p.get("saleempid"));
			c.put("MODIFYER", p.get("modifyer"));
			if (!p.getOrDefault("cardpassword", "").isEmpty()) {
				c.put("CARDPASSWORD", p.get("cardpassword"));
			}
			if (num(p.get("createdate")) != 0) {
				c.put("CREATEDATE", (long) num(p.get("createdate")));
			}
			profile(c, p);
			return null;
		});
		// getHYCardList (archive): the company's cards that pass every filter sent
		s.on("20610804", p -> {
			String f = p.getOrDefault("Filterstr", "");
			double bm = num(p.get("beginmoney")), em = num(p.get("endmoney"));
			double bi = num(p.get("beginintegral")), ei = num(p.get("endintegral"));
			long inv = (long) num(p.get("invaliddate"));
			long bb = (long) num(p.get("beginbirthdate")), eb = (long) num(p.get("endbirthdate"));
			return ShopServer.page(store.where("cards", r -> r.get("COMPANYID").equals(p.get("Companyid"))
					&& (p.getOrDefault("id", "").isEmpty() || r.get("ID").equals(p.get("id")))
					&& str(r, "CODE").contains(p.getOrDefault("code", ""))
					&& str(r, "NAME").contains(p.getOrDefault("name", ""))
					&& str(r, "MOBILENO").contains(p.getOrDefault("mobileno", ""))
					&& ("-1".equals(p.get("typeid")) || str(r, "TYPEID").equals(p.get("typeid")))
					&& ("999".equals(p.get("status")) || str(r, "STATUS").equals(p.get("status")))
					&& (str(r, "CODE").contains(f) || str(r, "NAME").contains(f) || str(r, "MOBILENO").contains(f))
					&& (bm < 0 || num(r.get("MONEY")) >= bm) && (em < 0 || num(r.get("MONEY")) <= em)
					&& (bi < 0 || num(r.get("INTEGRAL")) >= bi) && (ei < 0 || num(r.get("INTEGRAL")) <= ei)
					&& (inv == 0 || (long) num(r.get("INVALIDDATE")) <= inv)
					&& (bb == 0 || eb == 0 || inMonthDays((long) num(r.get("BIRTHDATE")), bb, eb))), p.get("PN"));
		});
		// searchHY / getHYCardList (picker): by code, name, phone or all (FilterType), kind, stopped and expired
		s.on("20660602", p -> {
			String f = p.getOrDefault("VipCode", "");
			String ft = p.getOrDefault("FilterType", "-1");
			long now = System.currentTimeMillis();
			return ShopServer.page(store.where("cards", r -> r.get("COMPANYID").equals(p.get("Companyid"))
					&& ("-1".equals(p.get("VipLevelID")) || str(r, "TYPEID").equals(p.get("VipLevelID")))
					&& (("-1".equals(ft) || "0".equals(ft)) && str(r, "CODE").contains(f)
							|| ("-1".equals(ft) || "1".equals(ft)) && str(r, "NAME").contains(f)
							|| ("-1".equals(ft) || "2".equals(ft)) && str(r, "MOBILENO").contains(f))
					&& (!"0".equals(p.get("IsStop")) || num(r.get("STATUS")) != 1)
					&& (!"0".equals(p.get("IsHaveDate")) || Boolean.TRUE.equals(r.get("ISFOREVER"))
							|| (long) num(r.get("INVALIDDATE")) > now)), p.get("PN"));
		});
		// getHYInfo: the member whose NFC card id (or code) was read
		s.on("20610506", p -> {
			String uid = p.getOrDefault("IcID", ""), code = p.getOrDefault("IcCODE", "");
			List<Map<String, Object>> list = store.where("cards", r -> r.get("COMPANYID").equals(p.get("Companyid"))
					&& (!uid.isEmpty() && uid.equalsIgnoreCase(str(r, "CARDPASSWORD")) || !code.isEmpty() && code.equals(r.get("CODE"))));
			if (list.isEmpty()) {
				throw new Refusal("没有找到该会员卡！");
			}
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("list", list);
			return r;
		});
	}

	/** The profile fields that opening and editing a card both send. */
	private static void profile(Map<String, Object> c, Map<String, String> p) {
		for (String k : new String[] { "name", "mobileno", "idcardno", "email", "address", "remark", "qq", "wechat" }) {
			c.put(k.toUpperCase(), p.getOrDefault(k, ""));
		}
		c.put("SEX", (int) num(p.get("sex")));
		c.put("BIRTHDATE", (long) num(p.get("birthdate")));
		c.put("INVALIDDATE", (long) num(p.get("invaliddate")));
		c.put("ISFOREVER", "1".equals(p.get("isforever")));
	}

	private static String str(Map<String, Object> r, String key) {
		return r.get(key) == null ? "" : String.valueOf(r.get(key));
	}


	/** Whether a birthday falls, by month and day, within the range of two dates of this year. */
	private static boolean inMonthDays(long birth, long begin, long end) {
		int b = monthDay(birth);
		return b >= monthDay(begin) && b <= monthDay(end);
	}

	private static int monthDay(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}
}
