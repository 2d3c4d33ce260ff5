// Stand-in for the shop backend: POS sales (ring up, history, ticket, edit, delete), appointments to settle at the till, card counts and member look-up by id.
package backend;

import static backend.SalesReportHandlers.empty;
import static backend.StockReportHandlers.round;
import static backend.StockBillHandlers.lines;
import static backend.StockBillHandlers.num;
import static backend.StockBillHandlers.same;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.ShopServer.Refusal;

/**
 * Table "sales", one row per POS ticket (the sales reports read the same rows):
 * ID = BILLID, BILLNO ("XS" + yyyyMMdd + 4-digit id), BILLTYPE ("0" = sale), COMPANYID, SHOPID,
 * BILLDATE (ms), WRITER (user ID), WRITETIME (ms), REMARK, ISSMS (boolean),
 * member: VIPID ("" = walk-in customer), TYPEID (the card's kind at sale time: "0" stored value,
 * "1" count card, "2" time card; "0" for a walk-in), DISCOUNT (the member discount sent on the first line,
 * 1 for a walk-in), GETINTEGRAL (points the member earned: MONEY - FAVORMONEY times the card type's
 * INTEGRAL rate; 0 for a walk-in),
 * salespeople: SALEEMPID, SALEEMPID2, SALEEMPID3 (staff IDs, "" = none),
 * payments per pay type: PAYMONEY (cash), BANKPAYMONEY (bank card), CREDITPAYMONEY (credit card),
 * VIPPAYMONEY (taken from the member card's MONEY), BILLPAYMONEY (cash voucher), BILLLIST (the
 * voucher codes as sent), PAYINTEGRAL (always 0); FAVORMONEY (discount off the ticket),
 * totals: QTY (sum of line QTY), MONEY (sum of line QTY x PAYPRICE, before FAVORMONEY; the amount
 * due is MONEY - FAVORMONEY), SERVEBILLID (the settled appointment's ID, or ""),
 * and "lines": a list of {ID, BILLID, GOODSID, GOODSCODE, GOODSNAME, GOODSTYPE, GOODSUNIT, PRICE
 * (list price), PAYPRICE (price charged), COSTPRICE (the goods' PURPRICE), DISCOUNT, QTY,
 * PAYINTEGRAL, REMARK, COUNTED (qty taken from the member's count-card counts instead of money)}.
 * A sale lowers table "stock" (SHOPID, GOODSID, STOCKQTY) of SHOPID by each line's QTY; editing or
 * deleting a ticket first gives back its stock, card money, counts and points.
 * A settled appointment (table "appointments") carries SALEBILLID and is no longer offered.
 * Count-card counts live on the card row as COUNTS [{GOODSID, NAME, PRICE, QTY}] (card operations).
 */
class SalesHandlers {

	final Store store;

	SalesHandlers(ShopServer s) {
		store = s.store;
		// PosSales: a new ticket, or (billid set) the stored ticket re-posted with its new lines and pays
		s.on("20720304", p -> {
			JSONArray detail = new JSONArray(empty(p.get("detail")) ? "[]" : p.get("detail"));
			if (detail.length() == 0) {
				throw new Refusal("请添加消费商品！");
			}
			Map<String, Object> old = null;
			if (!empty(p.get("billid"))) {
				old = sale(p);
				undo(old);
			}
			Map<String, Object> sale = new LinkedHashMap<>();
			try {
				build(sale, detail, p);
			} catch (Exception r) {
				if (old != null) {
					apply(old);
				}
				throw r;
			}
			if (old == null) {
				sale.put("ID", store.nextId());
				sale.put("BILLNO", "XS" + new SimpleDateFormat("yyyyMMdd").format(new Date())
						+ String.format("%04d", Integer.parseInt((String) sale.get("ID"))));
				store.table("sales").add(sale);
			} else {
				sale.put("ID", old.get("ID"));
				sale.put("BILLNO", old.get("BILLNO"));
				sale.put("BILLDATE", old.get("BILLDATE"));
				if (empty((String) sale.get("SERVEBILLID"))) {
					sale.put("SERVEBILLID", old.get("SERVEBILLID"));
				}
				old.clear();
				old.putAll(sale);
				sale = old;
			}
			sale.put("BILLID", sale.get("ID"));
			for (Map<String, Object> l : lines(sale)) {
				l.put("BILLID", sale.get("ID"));
			}
			apply(sale);
			return Map.of("BillNo", sale.get("BILLNO"));
		});
		// getPosSalesHistory: the shop's tickets in the date range, newest first
		s.on("20720301", p -> {
			long begin = (long) num(p.get("begindate")), end = (long) num(p.get("enddate"));
			List<Map<String, Object>> sales = store.where("sales", r -> same(r.get("COMPANYID"), p.get("Companyid"))
					&& StockBillHandlers.in(p.get("shopid"), r.get("SHOPID"))
					&& (long) r.get("BILLDATE") >= begin && (long) r.get("BILLDATE") <= end);
			List<Map<String, Object>> rows = new ArrayList<>();
			for (int i = sales.size() - 1; i >= 0; i--) {
				Map<String, Object> b = sales.get(i);
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("RN", rows.size() + 1);
				r.put("BILLID", b.get("ID"));
				r.put("BILLNO", b.get("BILLNO"));
				r.put("BILLDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((long) b.get("BILLDATE"))));
				r.put("SHOPNAME", store.field("shops", b.get("SHOPID"), "NAME", ""));
				r.put("QTY", b.get("QTY"));
				r.put("MONEY", round(num(b.get("MONEY")) - num(b.get("FAVORMONEY"))));
				r.put("USERNAME", store.field("users", b.get("WRITER"), "USERNAME", ""));
				r.put("REMARK", b.get("REMARK"));
				rows.add(r);
			}
			return ShopServer.page(rows, p.get("PN"));
		});
		// getPosSalesList: one ticket, its head and its lines
		s.on("20720302", p -> {
			Map<String, Object> b = sale(p);
			Map<String, Object> m = new LinkedHashMap<>(b);
			m.remove("lines");
			Map<String, Object> card = store.byId("cards", b.get("VIPID"));
			m.put("VIPNAME", card == null ? "" : card.get("NAME"));
			m.put("VIPDISCOUNT", b.get("DISCOUNT"));
			m.put("VIPPASS", card == null || card.get("PASSWORD") == null ? "" : card.get("PASSWORD"));
			m.put("CURRINTEGRAL", card == null ? 0 : card.get("INTEGRAL"));
			for (int i = 1; i <= 3; i++) {
				m.put("SALEEMPNAME" + i, store.field("staff", b.get(i == 1 ? "SALEEMPID" : "SALEEMPID" + i), "NAME", ""));
			}
			m.put("WRITEUSER", store.field("users", b.get("WRITER"), "USERNAME", ""));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("master", List.of(m));
			r.put("detail", b.get("lines"));
			return r;
		});
		// deletePosSales: the ticket goes, with what it took
		s.on("20720303", p -> {
			Map<String, Object> b = sale(p);
			undo(b);
			store.table("sales").remove(b);
			return null;
		});
		// getOrderSelesList: the shop's booked appointments not yet settled, by bill number or member
		s.on("20660608", p -> {
			String f = p.getOrDefault("filtercode", "");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> a : store.where("appointments", r -> same(r.get("COMPANYID"), p.get("Companyid"))
					&& same(r.get("SHOPID"), p.get("shopid")) && num(r.get("STATUS")) == 0 && r.get("SALEBILLID") == null)) {
				Map<String, Object> card = store.byId("cards", a.get("VIPID"));
				Map<String, Object> emp = store.byId("staff", a.get("SERVICEEMPID"));
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("BILLID", a.get("ID"));
				r.put("BILLNO", a.get("BILLNO"));
				r.put("SERVICETIME", a.get("SERVICETIME"));
				r.put("EMPNAME", emp == null ? "" : emp.get("NAME"));
				r.put("EMPCODE", emp == null ? "" : emp.get("CODE"));
				r.put("VIPID", a.get("VIPID"));
				r.put("VIPNAME", card == null ? "" : card.get("NAME"));
				r.put("VIPCODE", card == null ? "" : card.get("CODE"));
				r.put("LEVELNAME", card == null ? "" : card.get("LEVELNAME"));
				if (f.isEmpty() || String.valueOf(r.get("BILLNO")).contains(f) || String.valueOf(r.get("VIPCODE")).contains(f)
						|| String.valueOf(r.get("VIPNAME")).contains(f)) {
					list.add(r);
				}
			}
			return Map.of("list", list);
		});
		// getVipInfo: the member card with this id
		s.on("20660603", p -> {
			Map<String, Object> c = store.byId("cards", p.get("vipid"));
			if (c == null) {
				throw new Refusal("会员不存在！");
			}
			return Map.of("data", c);
		});
		// getCardCount: the counts a card has left (same reply as the card-operations stand-in)
		s.on("20660604", p -> {
			Map<String, Object> c = store.byId("cards", p.get("vipid"));
			if (c == null) {
				throw new Refusal("会员不存在！");
			}
			return Map.of("list", c.getOrDefault("COUNTS", new ArrayList<>()));
		});
	}

	/** Fills a ticket from the posted form, refusing before anything is changed. */
	void build(Map<String, Object> sale, JSONArray detail, Map<String, String> p) throws Exception {
		Map<String, Object> card = null;
		if (!empty(p.get("vipid"))) {
			card = store.byId("cards", p.get("vipid"));
			if (card == null) {
				throw new Refusal("会员不存在！");
			}
			if (num(card.get("STATUS")) != 0) {
				throw new Refusal("该会员卡不可用！");
			}
		}
		String typeId = card == null ? "0" : String.valueOf(card.get("TYPEID"));
		double vipPay = num(p.get("vippaymoney"));
		if (card != null && Boolean.TRUE.equals(card.get("ISPAYPASSWORD")) && (vipPay != 0 || !"0".equals(typeId))
				&& !String.valueOf(card.get("PASSWORD")).equals(p.get("password"))) {
			throw new Refusal("会员密码错误！");
		}
		if (vipPay > 0 && (card == null || num(card.get("MONEY")) < vipPay)) {
			throw new Refusal("会员卡余额不足！");
		}
		List<Map<String, Object>> lines = new ArrayList<>();
		double qty = 0, money = 0;
		for (int i = 0; i < detail.length(); i++) {
			JSONObject d = detail.getJSONObject(i);
			Map<String, Object> g = store.byId("goods", d.optString("goodsid"));
			if (g == null) {
				throw new Refusal("商品不存在！");
			}
			Map<String, Object> l = new LinkedHashMap<>();
			l.put("ID", store.nextId());
			l.put("GOODSID", g.get("ID"));
			l.put("GOODSCODE", g.get("CODE"));
			l.put("GOODSNAME", g.get("NAME"));
			l.put("GOODSTYPE", g.getOrDefault("TYPENAME", ""));
			l.put("GOODSUNIT", g.getOrDefault("UNITNAME", ""));
			l.put("PRICE", num(d.opt("price")));
			l.put("PAYPRICE", num(d.opt("payprice")));
			l.put("COSTPRICE", num(g.get("PURPRICE")));
			l.put("DISCOUNT", num(d.opt("discount")));
			l.put("QTY", num(d.opt("qty")));
			l.put("PAYINTEGRAL", num(d.opt("payintegral")));
			l.put("REMARK", d.optString("remark"));
			Map<String, Object> count = count(card, g.get("ID"));
			double counted = count == null ? 0 : num(d.opt("qty"));
			if (count != null && num(count.get("QTY")) < counted) {
				throw new Refusal(g.get("NAME") + "剩余次数不足！");
			}
			l.put("COUNTED", counted);
			qty += num(d.opt("qty"));
			money += num(d.opt("qty")) * num(d.opt("payprice"));
			lines.add(l);
		}
		Map<String, Object> type = card == null ? null : store.byId("cardtypes", card.get("LEVELID"));
		sale.put("BILLTYPE", p.getOrDefault("billtype", "0"));
		sale.put("COMPANYID", p.get("Companyid"));
		sale.put("SHOPID", p.get("shopid"));
		sale.put("BILLDATE", (long) num(p.get("billdate")));
		sale.put("WRITER", p.get("writer"));
		sale.put("WRITETIME", System.currentTimeMillis());
		sale.put("REMARK", p.getOrDefault("remark", ""));
		sale.put("ISSMS", Boolean.parseBoolean(p.get("issms")));
		sale.put("VIPID", card == null ? "" : card.get("ID"));
		sale.put("TYPEID", typeId);
		sale.put("DISCOUNT", lines.isEmpty() ? 1 : lines.get(0).get("DISCOUNT"));
		for (String k : new String[] { "saleempid", "saleempid2", "saleempid3", "billlist", "servebillid" }) {
			sale.put(k.toUpperCase(), p.getOrDefault(k, ""));
		}
		for (String k : new String[] { "favormoney", "paymoney", "bankpaymoney", "creditpaymoney", "vippaymoney", "billpaymoney", "payintegral" }) {
			sale.put(k.toUpperCase(), num(p.get(k)));
		}
		sale.put("QTY", qty);
		sale.put("MONEY", round(money));
		sale.put("GETINTEGRAL", type == null ? 0.0 : round((money - num(p.get("favormoney"))) * num(type.get("INTEGRAL"))));
		sale.put("lines", lines);
	}

	/** Takes the ticket's stock, card money and counts, adds its points and marks its appointment settled. */
	void apply(Map<String, Object> sale) {
		move(sale, -1);
	}

	void undo(Map<String, Object> sale) {
		move(sale, 1);
	}

	void move(Map<String, Object> sale, int sign) {
		for (Map<String, Object> l : lines(sale)) {
			Map<String, Object> st = store.first("stock", x -> same(x.get("SHOPID"), sale.get("SHOPID")) && same(x.get("GOODSID"), l.get("GOODSID")));
			if (st == null) {
				st = store.insert("stock", "SHOPID", String.valueOf(sale.get("SHOPID")), "GOODSID", String.valueOf(l.get("GOODSID")), "STOCKQTY", 0.0);
			}
			st.put("STOCKQTY", num(st.get("STOCKQTY")) + sign * num(l.get("QTY")));
		}
		Map<String, Object> card = store.byId("cards", sale.get("VIPID"));
		if (card != null) {
			card.put("MONEY", round(num(card.get("MONEY")) + sign * num(sale.get("VIPPAYMONEY"))));
			card.put("INTEGRAL", round(num(card.get("INTEGRAL")) - sign * num(sale.get("GETINTEGRAL"))));
			for (Map<String, Object> l : lines(sale)) {
				Map<String, Object> count = count(card, l.get("GOODSID"));
				if (count != null) {
					count.put("QTY", num(count.get("QTY")) + sign * num(l.get("COUNTED")));
				}
			}
		}
		Map<String, Object> a = empty(String.valueOf(sale.get("SERVEBILLID"))) ? null : store.byId("appointments", sale.get("SERVEBILLID"));
		if (a != null) {
			if (sign < 0) {
				a.put("SALEBILLID", sale.get("ID"));
			} else {
				a.remove("SALEBILLID");
			}
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> count(Map<String, Object> card, Object goodsId) {
		if (card == null) {
			return null;
		}
		for (Map<String, Object> c : (List<Map<String, Object>>) card.getOrDefault("COUNTS", new ArrayList<>())) {
			if (same(c.get("GOODSID"), goodsId)) {
				return c;
			}
		}
		return null;
	}

	Map<String, Object> sale(Map<String, String> p) throws Refusal {
		Map<String, Object> b = store.byId("sales", p.get("billid"));
		if (b == null || !same(b.get("COMPANYID"), p.get("Companyid"))) {
			throw new Refusal("单据不存在！");
		}
		return b;
	}
}
