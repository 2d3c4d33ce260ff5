// Stand-in for the shop backend: base records (shops and the address tree, staff, suppliers, goods units, goods categories, top-up promotions).
package backend;

import java.util.Map;
import java.util.function.Predicate;

import backend.ShopServer.Refusal;

class BaseRecordHandlers {

	private final Store store;

	BaseRecordHandlers(ShopServer s) {
		store = s.store;
		// shops: getShopList (20610901) is CoreHandlers'
		s.on("20610902", p -> {
			unique("shops", p, "CODE", p.get("code"), null, "门店编号已存在！");
			Map<String, Object> shop = CoreHandlers.addShop(store, p.get("Companyid"), p.get("code"), p.get("name"));
			shop.put("WRITER", p.get("writer"));
			return fillShop(shop, p);
		});
		s.on("20610903", p -> {
			Map<String, Object> shop = row("shops", p, p.get("id"));
			unique("shops", p, "CODE", p.get("code"), shop, "门店编号已存在！");
			shop.put("MODIFYER", p.get("modifyer"));
			put(shop, "CODE", p.get("code"), "NAME", p.get("name"), "SHOPCODE", p.get("code"), "SHOPNAME", p.get("name"));
			return fillShop(shop, p);
		});
		s.on("20610904", p -> remove("shops", row("shops", p, p.get("id"))));

		// staff
		s.on("20610701", p -> page("staff", p, p.get("FilterStr"), "CODE", "NAME", "MOBILENO"));
		s.on("20610702", p -> {
			unique("staff", p, "CODE", p.get("code"), null, "员工工号已存在！");
			return fillStaff(store.insert("staff", "COMPANYID", p.get("Companyid"), "WRITER", p.get("writer")), p);
		});
		s.on("20610703", p -> {
			Map<String, Object> staff = row("staff", p, p.get("id"));
			unique("staff", p, "CODE", p.get("code"), staff, "员工工号已存在！");
			staff.put("MODIFYER", p.get("modifyer"));
			return fillStaff(staff, p);
		});
		s.on("20610704", p -> remove("staff", row("staff", p, p.get("id"))));

		// suppliers
		s.on("20611001", p -> page("suppliers", p, p.get("FilterStr"), "CODE", "NAME", "LINKER"));
		s.on("20611002", p -> {
			unique("suppliers", p, "CODE", p.get("code"), null, "厂商编号已存在！");
			return fillSupplier(store.insert("suppliers", "COMPANYID", p.get("Companyid"), "WRITER", p.get("writer")), p);
		});
		s.on("20611003", p -> {
			Map<String, Object> sup = row("suppliers", p, p.get("id"));
			unique("suppliers", p, "CODE", p.get("code"), sup, "厂商编号已存在！");
			sup.put("MODIFYER", p.get("modifyer"));
			return fillSupplier(sup, p);
		});
		s.on("20611004", p -> remove("suppliers", row("suppliers", p, p.get("id"))));

		// goods units
		s.on("20610201", p -> page("units", p, p.get("FilterStr"), "NAME", "REMARK"));
		s.on("20610202", p -> {
			unique("units", p, "NAME", p.get("name"), null, "该单位已存在！");
			return store.insert("units", "COMPANYID", p.get("Companyid"), "NAME", p.get("name"), "REMARK", p.get("remark"),
					"WRITER", p.get("writer"));
		});
		s.on("20610203", p -> {
			Map<String, Object> unit = row("units", p, p.get("id"));
			unique("units", p, "NAME", p.get("name"), unit, "该单位已存在！");
			return put(unit, "NAME", p.get("name"), "REMARK", p.get("remark"), "MODIFYER", p.get("modifyer"));
		});
		s.on("20610204", p -> {
			Map<String, Object> unit = row("units", p, p.get("id"));
			if (!store.where("goods", r -> unit.get("ID").equals(r.get("UNITID"))).isEmpty()) {
				throw new Refusal("该单位已被商品使用，不能删除！");
			}
			return remove("units", unit);
		});

		// goods categories: a tree by PID ("" or "-1" = a root); pid "-1" asks for all
		s.on("20710101", p -> Map.of("list", store.where("categories",
				r -> r.get("COMPANYID").equals(p.get("Companyid")) && ("-1".equals(p.get("pid")) || r.get("PID").equals(p.get("pid"))))));
		s.on("20710102", p -> {
			String id = p.getOrDefault("id", "");
			Map<String, Object> type = id.isEmpty() ? store.insert("categories", "COMPANYID", p.get("Companyid"), "WRITER", p.get("writer"))
					: row("categories", p, id);
			put(type, "PID", p.getOrDefault("pid", ""), "NAME", p.get("name"), "REMARK", p.get("remark"));
			return Map.of("outid", type.get("ID"));
		});
		s.on("20710103", p -> {
			Map<String, Object> type = row("categories", p, p.get("typeid"));
			if (!store.where("categories", r -> type.get("ID").equals(r.get("PID"))).isEmpty()) {
				throw new Refusal("该类型下还有子类型，不能删除！");
			}
			if (!store.where("goods", r -> type.get("ID").equals(r.get("TYPEID"))).isEmpty()) {
				throw new Refusal("该类型已被商品使用，不能删除！");
			}
			return remove("categories", type);
		});

		// top-up promotions: paying ADDMONEY onto a card between BEGINDATE and ENDDATE gives GIFTMONEY
		s.on("20611101", p -> page("discounts", p, p.get("Filterstr"), "BILLNO", "NAME"));
		s.on("20611102", p -> {
			Map<String, Object> d = store.insert("discounts", "COMPANYID", p.get("Companyid"), "WRITER", p.get("writer"));
			put(d, "BILLID", d.get("ID"), "BILLNO", String.format("CZYH%06d", Integer.parseInt((String) d.get("ID"))));
			return fillDiscount(d, p);
		});
		s.on("20611103", p -> fillDiscount(put(discount(p), "MODIFYER", p.get("modifyer")), p));
		s.on("20611104", p -> remove("discounts", discount(p)));
	}

	/** The company's rows whose named keys hold the filter, one page of them. */
	private Object page(String table, Map<String, String> p, String filter, String... keys) {
		String f = filter == null ? "" : filter;
		Predicate<Map<String, Object>> hit = r -> {
			for (String k : keys) {
				if (String.valueOf(r.get(k)).contains(f)) {
					return true;
				}
			}
			return false;
		};
		return ShopServer.page(store.where(table, r -> r.get("COMPANYID").equals(p.get("Companyid")) && hit.test(r)), p.get("PN"));
	}

	private Map<String, Object> row(String table, Map<String, String> p, String id) throws Refusal {
		Map<String, Object> r = store.byId(table, id);
		if (r == null || !r.get("COMPANYID").equals(p.get("Companyid"))) {
			throw new Refusal("记录不存在或已被删除！");
		}
		return r;
	}

	private void unique(String table, Map<String, String> p, String key, String value, Map<String, Object> self, String message)
			throws Refusal {
		if (store.first(table, r -> r != self && r.get("COMPANYID").equals(p.get("Companyid")) && r.get(key).equals(value)) != null) {
			throw new Refusal(message);
		}
	}

	private Object remove(String table, Map<String, Object> r) {
		store.table(table).remove(r);
		return null;
	}

	private static Map<String, Object> put(Map<String, Object> r, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}

	private static long num(String s) {
		return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
	}

	private static double money(String s) {
		return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	private Map<String, Object> fillShop(Map<String, Object> shop, Map<String, String> p) {
		return put(shop, "MANAGER", p.get("manager"), "PHONENO", p.get("phoneno"), "ADDRESS", p.get("address"), "IP", p.get("ip"),
				"ISSTOP", "1".equals(p.get("isstop")), "PROVINCEID", p.get("provinceid"), "PROVINCENAME", store.field("regions", p.get("provinceid"), "NAME", ""),
				"CITYID", p.get("cityid"), "CITYNAME", store.field("regions", p.get("cityid"), "NAME", ""),
				"DISTRICTID", p.get("districtid"), "DISTRICTNAME", store.field("regions", p.get("districtid"), "NAME", ""));
	}

	private Map<String, Object> fillStaff(Map<String, Object> staff, Map<String, String> p) {
		return put(staff, "CODE", p.get("code"), "NAME", p.get("name"), "SEX", p.get("sex"), "MOBILENO", p.get("mobileno"),
				"POSITION", p.get("position"), "IDCARDNO", p.get("idcardno"), "REMARK", p.get("remark"), "BIRTHDATE", num(p.get("birthdate")),
				"STATUS", Boolean.parseBoolean(p.get("status")), "SHOPID", p.get("shopid"), "SHOPNAME", store.field("shops", p.get("shopid"), "NAME", ""),
				"QQ", p.get("qq"), "WEIXIN", p.get("weixin"), "ADDRESS", p.get("address"),
				"INWORKDATE", num(p.get("inworkdate")), "OUTWORKDATE", num(p.get("outworkdate")));
	}

	private Map<String, Object> fillSupplier(Map<String, Object> sup, Map<String, String> p) {
		return put(sup, "CODE", p.get("code"), "NAME", p.get("name"), "LINKER", p.get("linker"), "LINKERPHONENO", p.get("linkerphoneno"),
				"REMARK", p.get("remark"), "ADDRESS", p.get("address"), "TEL", p.get("tel"), "FAX", p.get("fax"), "PHONENO", p.get("phoneno"),
				"EMAIL", p.get("email"), "QQ", p.get("qq"), "WEIXIN", p.get("weixin"), "ISSTOP", Boolean.parseBoolean(p.get("isstop")));
	}

	private Map<String, Object> discount(Map<String, String> p) throws Refusal {
		Map<String, Object> d = row("discounts", p, p.get("billid"));
		if (!d.get("BILLNO").equals(p.get("billno"))) {
			throw new Refusal("单号不符！");
		}
		return d;
	}

	private Map<String, Object> fillDiscount(Map<String, Object> d, Map<String, String> p) {
		return put(d, "NAME", p.get("name"), "BEGINDATE", num(p.get("begindate")), "ENDDATE", num(p.get("enddate")),
				"ADDMONEY", money(p.get("addmoney")), "GIFTMONEY", money(p.get("giftmoney")), "REMARK", p.get("remark"),
				"SHOPID", p.get("shopid"), "SHOPNAME", store.field("shops", p.get("shopid"), "NAME", ""),
				"LEVELID", p.get("levelid"), "LEVELNAME", store.field("cardtypes", p.get("levelid"), "NAME", ""));
	}
}
