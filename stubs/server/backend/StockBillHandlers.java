// Stand-in for the shop backend: stock bills (purchase in, purchase return, transfer out, transfer in, stock take).
package backend;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import backend.ShopServer.Refusal;

/**
 * Rows of table "stockbills" (one per bill; report screens read the same rows):
 * ID = BILLID, BILLNO, BILLTYPE ("purchase", "return", "transferout", "transferin", "stocktake"),
 * COMPANYID, SHOPID (the bill's own shop), SUPPLIERID (purchase/return), INSHOPID (transfer out),
 * OUTSHOPID (transfer in), BILLDATE (ms), REMARK, WRITER (user ID), WRITETIME (ms), and "lines":
 * a list of {ID, BILLID, GOODSID, GOODSCODE, GOODSNAME, GOODSTYPE, GOODSUNIT, QTY, PRICE, REMARK,
 * OLDQTY, NEWQTY, DIFFQTY (stock take: stock before, counted, counted - before), MOVED (what the
 * line added to the stock of SHOPID; deleting or re-posting the bill takes it back)}.
 * Stock lives in table "stock" (SHOPID, GOODSID, STOCKQTY).
 */
class StockBillHandlers {

	final Store store;
	final ShopServer server;

	StockBillHandlers(ShopServer s) {
		server = s;
		store = s.store;
		kind("2072010", "CG", "purchase", "SUPPLIERID", "supplierid", 1);
		kind("2072020", "CT", "return", "SUPPLIERID", "supplierid", -1);
		kind("2072050", "DC", "transferout", "INSHOPID", "inshopid", -1);
		kind("2072060", "DR", "transferin", "OUTSHOPID", "outshopid", 1);
		kind("2072040", "PD", "stocktake", null, null, 0);
	}

	/** History (…1), bill (…2), delete (…3) and save (…4) of one kind of bill, numbered prefix+date+id; sign moves its shop's stock (0 = set to the count). */
	void kind(String code, String prefix, String type, String otherKey, String otherParam, int sign) {
		on(code + "1", p -> history(type, otherKey, p));
		on(code + "2", p -> {
			Map<String, Object> bill = bill(type, p);
			Map<String, Object> master = new LinkedHashMap<>(bill);
			master.remove("lines");
			master.put("WRITEUSER", store.field("users", bill.get("WRITER"), "USERNAME", ""));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("master", List.of(master));
			r.put("detail", bill.get("lines"));
			return r;
		});
		on(code + "3", p -> {
			Map<String, Object> bill = bill(type, p);
			undo(bill);
			store.table("stockbills").remove(bill);
			return null;
		});
		on(code + "4", p -> {
			List<Map<String, Object>> detail = ShopServer.GSON.fromJson(p.get("detail"),
					new TypeToken<List<Map<String, Object>>>() {}.getType());
			if (detail == null || detail.isEmpty()) {
				throw new Refusal("单据没有商品明细!");
			}
			Map<String, Object> bill;
			if (p.get("billid") == null || p.get("billid").isEmpty()) {
				bill = store.insert("stockbills", "BILLTYPE", type, "COMPANYID", p.get("Companyid"));
				bill.put("BILLID", bill.get("ID"));
				bill.put("BILLNO", prefix
						+ new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", Integer.parseInt((String) bill.get("ID"))));
				bill.put("BILLDATE", Long.parseLong(p.get("billdate")));
			} else {
				bill = bill(type, p);
				undo(bill);
			}
			bill.put("SHOPID", p.get("shopid"));
			if (otherKey != null) {
				bill.put(otherKey, p.get(otherParam));
			}
			bill.put("REMARK", p.get("remark"));
			bill.put("WRITER", p.get("writer"));
			bill.put("WRITETIME", System.currentTimeMillis());
			List<Map<String, Object>> lines = new ArrayList<>();
			for (Map<String, Object> d : detail) {
				Map<String, Object> g = store.byId("goods", d.get("goodsid"));
				if (g == null) {
					throw new Refusal("商品不存在!");
				}
				Map<String, Object> line = new LinkedHashMap<>();
				line.put("ID", store.nextId());
				line.put("BILLID", bill.get("BILLID"));
				line.put("GOODSID", g.get("ID"));
				line.put("GOODSCODE", g.get("CODE"));
				line.put("GOODSNAME", g.get("NAME"));
				line.put("GOODSTYPE", g.get("TYPENAME"));
				line.put("GOODSUNIT", g.get("UNITNAME"));
				line.put("PRICE", StockReportHandlers.round(num(d.get("price")))); // to cents, as a money column keeps it
				line.put("REMARK", d.get("remark") == null ? "" : d.get("remark"));
				double moved;
				if (sign == 0) {
					double old = stock(p.get("shopid"), g.get("ID"));
					double counted = num(d.get("newqty"));
					moved = counted - old;
					line.put("QTY", counted);
					line.put("OLDQTY", old);
					line.put("NEWQTY", counted);
					line.put("DIFFQTY", moved);
				} else {
					line.put("QTY", num(d.get("qty")));
					moved = sign * num(d.get("qty"));
				}
				line.put("MOVED", moved);
				move(p.get("shopid"), g.get("ID"), moved);
				lines.add(line);
			}
			bill.put("lines", lines);
			return null;
		});
	}

	void on(String code, ShopServer.Handler h) {
		server.on(code, h);
	}

	Object history(String type, String otherKey, Map<String, String> p) {
		long begin = Long.parseLong(p.get("begindate"));
		long end = Long.parseLong(p.get("enddate"));
		List<Map<String, Object>> bills = store.where("stockbills", b -> type.equals(b.get("BILLTYPE"))
				&& same(b.get("COMPANYID"), p.get("Companyid")) && in(p.get("shopid"), b.get("SHOPID"))
				&& ("SUPPLIERID".equals(otherKey) ? in(p.get("supplierid"), b.get("SUPPLIERID")) : true)
				&& (long) b.get("BILLDATE") >= begin && (long) b.get("BILLDATE") <= end);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = bills.size() - 1; i >= 0; i--) {
			Map<String, Object> b = bills.get(i);
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("RN", rows.size() + 1);
			r.put("BILLID", b.get("BILLID"));
			r.put("BILLNO", b.get("BILLNO"));
			r.put("BILLDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((long) b.get("BILLDATE"))));
			r.put("WRITETIME", b.get("WRITETIME"));
			r.put("SHOPNAME", store.field("shops", b.get("SHOPID"), "NAME", ""));
			if ("SUPPLIERID".equals(otherKey)) {
				Map<String, Object> sup = store.byId("suppliers", b.get("SUPPLIERID"));
				r.put("SUPPLIERNAME", sup == null ? "" : sup.get("NAME"));
			} else if (otherKey != null) {
				r.put(otherKey.replace("ID", "NAME"), store.field("shops", b.get(otherKey), "NAME", ""));
			}
			r.put("USERNAME", store.field("users", b.get("WRITER"), "USERNAME", ""));
			double qty = 0, money = 0, oldQty = 0, newQty = 0, diffQty = 0;
			for (Map<String, Object> l : lines(b)) {
				qty += num(l.get("QTY"));
				money += num(l.get("QTY")) * num(l.get("PRICE"));
				oldQty += num(l.get("OLDQTY"));
				newQty += num(l.get("NEWQTY"));
				diffQty += num(l.get("DIFFQTY"));
			}
			r.put("QTY", qty);
			r.put("MONEY", Math.round(money * 100) / 100.0);
			if (otherKey == null) {
				r.put("OLDQTY", oldQty);
				r.put("NEWQTY", newQty);
				r.put("DIFFQTY", diffQty);
			}
			r.put("REMARK", b.get("REMARK"));
			rows.add(r);
		}
		return ShopServer.page(rows, p.get("PN"));
	}

	Map<String, Object> bill(String type, Map<String, String> p) throws Refusal {
		Map<String, Object> b = store.byId("stockbills", p.get("billid"));
		if (b == null || !type.equals(b.get("BILLTYPE")) || !same(b.get("COMPANYID"), p.get("Companyid"))) {
			throw new Refusal("单据不存在!");
		}
		return b;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> lines(Map<String, Object> bill) {
		Object l = bill.get("lines");
		return l == null ? List.of() : (List<Map<String, Object>>) l;
	}

	void undo(Map<String, Object> bill) {
		for (Map<String, Object> l : lines(bill)) {
			move(bill.get("SHOPID"), l.get("GOODSID"), -num(l.get("MOVED")));
		}
	}

	double stock(Object shopId, Object goodsId) {
		Map<String, Object> r = store.first("stock", x -> same(x.get("SHOPID"), shopId) && same(x.get("GOODSID"), goodsId));
		return r == null ? 0 : num(r.get("STOCKQTY"));
	}

	void move(Object shopId, Object goodsId, double delta) {
		Map<String, Object> r = store.first("stock", x -> same(x.get("SHOPID"), shopId) && same(x.get("GOODSID"), goodsId));
		if (r == null) {
			r = store.insert("stock", "SHOPID", String.valueOf(shopId), "GOODSID", String.valueOf(goodsId), "STOCKQTY", 0.0);
		}
		r.put("STOCKQTY", num(r.get("STOCKQTY")) + delta);
	}

	/** A filter of one bare id or a list 'a','b'; empty means all. */
	static boolean in(String filter, Object id) {
		if (filter == null || filter.isEmpty()) {
			return true;
		}
		for (String f : filter.split(",")) {
			if (f.replace("'", "").trim().equals(String.valueOf(id))) {
				return true;
			}
		}
		return false;
	}

	static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	static double num(Object o) {
		if (o == null || "".equals(o) || JSONObject.NULL.equals(o)) {
			return 0;
		}
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
	}
}
