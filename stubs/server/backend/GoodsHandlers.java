// Stand-in for the shop backend: goods and gift records, stock per shop, goods look-ups and price/edit rights.
package backend;

import static backend.StockBillHandlers.num;
import static backend.StockBillHandlers.same;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.ShopServer.Refusal;

/**
 * Table "goods": COMPANYID, CODE, NAME, BARCODE, TYPEID/TYPENAME, UNITID/UNITNAME, SUPPLIERID/SUPPLIERNAME,
 * PRICE, VIPPRICE, PURPRICE, STATUS (1 on shelf, 0 off), PRICETYPE, INTEGRAL, GIFTINTEGRAL, INVALIDDAY,
 * MIN/MAXSTOCKNUMBER, ISGIFT, ISSTOCKTIPS, ISCALCORTIME, POSNUMBER, REMARK, FIELD1-5. A goods row sent
 * out carries STOCKQTY: the "stock" rows (SHOPID, GOODSID, STOCKQTY) of the shop asked about.
 */
class GoodsHandlers {

	private final Store store;

	GoodsHandlers(ShopServer s) {
		store = s.store;
		// getGoodDocumentList: goods or gifts of the company, by type (with its sub-types), status,
		// text, barcode and supplier
		s.on("20710201", p -> {
			String gift = p.getOrDefault("isgift", "");
			String status = p.getOrDefault("status", "-1");
			return ShopServer.page(goods(p, r -> (gift.isEmpty() || gift.equals(String.valueOf(r.get("ISGIFT"))))
					&& ("-1".equals(status) || status.isEmpty() || status.equals(String.valueOf(r.get("STATUS"))))
					&& blankOr(p.get("barcode"), r.get("BARCODE"))
					&& blankOr(p.get("supplierid"), r.get("SUPPLIERID"))), p.get("PN"));
		});
		// getGoodStockList: every goods row with its stock in the shop (0 before any bill)
		s.on("20710203", p -> ShopServer.page(goods(p, r -> true), p.get("PN")));
		// addGoodDocument
		s.on("20710204", p -> {
			Map<String, Object> row = store.insert("goods", "COMPANYID", p.get("Companyid"), "WRITER", p.get("writer"));
			try {
				fill(row, p);
			} catch (Refusal r) {
				store.table("goods").remove(row);
				throw r;
			}
			return null;
		});
		// alterGoodDocument
		s.on("20710205", p -> {
			Map<String, Object> row = own(p);
			fill(row, p);
			row.put("MODIFYER", p.get("modifyer"));
			return null;
		});
		// deleteGoodDocument
		s.on("20710206", p -> {
			Map<String, Object> row = own(p);
			store.table("goods").remove(row);
			store.table("stock").removeIf(r -> same(r.get("GOODSID"), row.get("ID")));
			return null;
		});
		// getGoodDocument: the goods of a scanned barcode, with the shop's stock
		s.on("20710207", p -> {
			List<Map<String, Object>> list = goods(p, r -> same(r.get("BARCODE"), p.get("barcode")));
			if (p.getOrDefault("barcode", "").isEmpty() || list.isEmpty()) {
				throw new Refusal("未找到该商品！");
			}
			return Map.of("list", list);
		});
		// getGoodsByID: one goods row by its code or barcode
		s.on("20610407", p -> {
			String code = p.getOrDefault("code", "");
			List<Map<String, Object>> list = goods(p, r -> same(r.get("CODE"), code) || same(r.get("BARCODE"), code));
			if (code.isEmpty() || list.isEmpty()) {
				throw new Refusal("未找到该商品！");
			}
			return Map.of("list", list.get(0));
		});
		// cLimit: admins have every right, others those stored in "userlimits". Action "0" (add, save,
		// delete) is refused without the right; the other actions answer OutPur "0" (masked/read-only).
		s.on("20640211", p -> {
			Map<String, Object> user = store.byId("users", p.get("userid"));
			boolean allowed = user != null && (Boolean.TRUE.equals(user.get("ISADMIN"))
					|| store.first("userlimits", r -> same(r.get("USERID"), user.get("ID"))
							&& same(r.get("MODULECODE"), p.get("modulecode"))) != null);
			if ("0".equals(p.get("action")) && !allowed) {
				throw new Refusal("您没有该操作的权限！");
			}
			return Map.of("OutPur", allowed ? "1" : "0");
		});
	}

	/** The company's goods passing the type and text filters and the test, each with the shop's STOCKQTY. */
	private List<Map<String, Object>> goods(Map<String, String> p, Predicate<Map<String, Object>> test) {
		String typeId = p.getOrDefault("typeid", "");
		String f = p.getOrDefault("FilterStr", "");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : store.where("goods", r -> same(r.get("COMPANYID"), p.get("Companyid")))) {
			if ((typeId.isEmpty() || typeId.equals("-1") || underType(r.get("TYPEID"), typeId))
					&& (String.valueOf(r.get("NAME")).contains(f) || String.valueOf(r.get("CODE")).contains(f)
							|| String.valueOf(r.get("BARCODE")).contains(f))
					&& test.test(r)) {
				Map<String, Object> row = new LinkedHashMap<>(r);
				double qty = 0;
				for (Map<String, Object> st : store.where("stock", x -> same(x.get("GOODSID"), r.get("ID"))
						&& same(x.get("SHOPID"), p.get("shopid")))) {
					qty += Double.parseDouble(String.valueOf(st.get("STOCKQTY")));
				}
				row.put("STOCKQTY", qty);
				out.add(row);
			}
		}
		return out;
	}

	/** Whether the type is typeId or lies below it in the category tree. */
	private boolean underType(Object type, String typeId) {
		for (int i = 0; type != null && i < 10; i++) {
			if (same(type, typeId)) {
				return true;
			}
			Map<String, Object> c = store.byId("categories", type);
			type = c == null ? null : c.get("PID");
		}
		return false;
	}

	/** The company's goods row named by "id". */
	private Map<String, Object> own(Map<String, String> p) throws Refusal {
		Map<String, Object> row = store.byId("goods", p.get("id"));
		if (row == null || !same(row.get("COMPANYID"), p.get("Companyid"))) {
			throw new Refusal("商品不存在！");
		}
		return row;
	}

	/** Writes the posted fields into the row; a code another goods row of the company has is refused. */
	private void fill(Map<String, Object> row, Map<String, String> p) throws Refusal {
		String code = p.getOrDefault("code", "").trim();
		if (code.isEmpty() || p.getOrDefault("name", "").trim().isEmpty()) {
			throw new Refusal("商品编号和名称不能为空！");
		}
		if (store.first("goods", r -> r != row && same(r.get("COMPANYID"), row.get("COMPANYID"))
				&& same(r.get("CODE"), code)) != null) {
			throw new Refusal("商品编号" + code + "已存在！");
		}
		row.put("CODE", code);
		row.put("NAME", p.get("name").trim());
		row.put("BARCODE", p.getOrDefault("barcode", ""));
		row.put("REMARK", p.getOrDefault("remark", ""));
		row.put("TYPEID", p.getOrDefault("typeid", ""));
		row.put("TYPENAME", store.field("categories", p.get("typeid"), "NAME", ""));
		row.put("UNITID", p.getOrDefault("unitid", ""));
		row.put("UNITNAME", store.field("units", p.get("unitid"), "NAME", ""));
		row.put("SUPPLIERID", p.getOrDefault("supplierid", ""));
		row.put("SUPPLIERNAME", store.field("suppliers", p.get("supplierid"), "NAME", ""));
		for (String k : new String[] { "price", "vipprice", "purprice", "integral", "giftintegral", "posnumber" }) {
			row.put(k.toUpperCase(), num(p.get(k)));
		}
		for (String k : new String[] { "status", "pricetype", "invalidday", "minstocknumber", "maxstocknumber" }) {
			row.put(k.toUpperCase(), (int) num(p.get(k)));
		}
		for (String k : new String[] { "isgift", "isstocktips", "iscalcortime" }) {
			row.put(k.toUpperCase(), "1".equals(p.get(k)));
		}
		for (int i = 1; i <= 5; i++) {
			row.put("FIELD" + i, p.getOrDefault("field" + i, ""));
		}
	}

	private static boolean blankOr(String wanted, Object value) {
		return wanted == null || wanted.isEmpty() || same(value, wanted);
	}

}
