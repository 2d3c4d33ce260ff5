// Stand-in for the shop backend: stock reports (bill statistics, shop stock, stock ledger, stock warning, unsold goods).
package backend;

import static backend.StockBillHandlers.in;
import static backend.StockBillHandlers.lines;
import static backend.StockBillHandlers.num;
import static backend.StockBillHandlers.same;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the "stockbills" and "stock" rows described in StockBillHandlers, and "sales" for what was sold. */
class StockReportHandlers {

	static final long DAY = 24 * 3600 * 1000L;
	final Store store;

	StockReportHandlers(ShopServer s) {
		store = s.store;
		s.on("20730101", p -> billStats("purchase", null, p));
		s.on("20730301", p -> billStats("return", null, p));
		s.on("20730401", p -> billStats("transferout", "INSHOPID", p));
		s.on("20730501", p -> billStats("transferin", "OUTSHOPID", p));
		s.on("20730701", p -> billStats("stocktake", null, p));
		// getShopStock: stock rows of the chosen shops and goods (Goodid: one goods)
		s.on("20730201", p -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> st : store.table("stock")) {
				Map<String, Object> shop = store.byId("shops", st.get("SHOPID"));
				Map<String, Object> g = store.byId("goods", st.get("GOODSID"));
				String one = p.get("Goodid");
				if (shop == null || g == null || !same(shop.get("COMPANYID"), p.get("Companyid")) || !in(p.get("Shops"), shop.get("ID"))
						|| !in(p.get("Goods"), g.get("ID")) || !(one == null || one.isEmpty() || "null".equals(one) || same(one, g.get("ID")))) {
					continue;
				}
				Map<String, Object> r = goodsRow(g);
				r.put("SHOPID", shop.get("ID"));
				r.put("SHOPCODE", shop.get("CODE"));
				r.put("SHOPNAME", shop.get("NAME"));
				double qty = num(st.get("STOCKQTY"));
				r.put("QTY", qty);
				r.put("COSTPRICE", num(g.get("PURPRICE")));
				r.put("MONEY", round(qty * num(g.get("PURPRICE"))));
				rows.add(r);
			}
			return ShopServer.page(rows, p.get("PN"));
		});
		// stockFlow: the moves of one goods in one shop up to the end of the day of enddate, with the running stock
		s.on("20731401", p -> {
			long end = Long.parseLong(p.get("enddate")) + DAY;
			Map<String, String> names = Map.of("purchase", "采购入库", "return", "采购退货", "transferout", "调拨出库",
					"transferin", "调拨入库", "stocktake", "盘点");
			List<Map<String, Object>> moves = new ArrayList<>();
			for (Map<String, Object> b : store.where("stockbills", b -> same(b.get("SHOPID"), p.get("shopid")) && (long) b.get("BILLDATE") < end)) {
				for (Map<String, Object> l : lines(b)) {
					if (same(l.get("GOODSID"), p.get("goodsid"))) {
						moves.add(move(b.get("BILLNO"), names.get(b.get("BILLTYPE")), (long) b.get("BILLDATE"), num(l.get("MOVED"))));
					}
				}
			}
			for (Map<String, Object> t : store.where("sales", t -> same(t.get("SHOPID"), p.get("shopid")) && (long) t.get("BILLDATE") < end)) {
				for (Map<String, Object> l : saleLines(t)) {
					if (same(l.get("GOODSID"), p.get("goodsid"))) {
						moves.add(move(t.get("BILLNO"), "销售", (long) t.get("BILLDATE"), -num(l.get("QTY"))));
					}
				}
			}
			moves.sort((a, b) -> Long.compare((long) a.get("TIME"), (long) b.get("TIME")));
			double stock = 0;
			for (Map<String, Object> m : moves) {
				stock += num(m.get("QTY"));
				m.put("STOCKQTY", stock);
				m.remove("TIME");
			}
			return ShopServer.page(moves, p.get("PN"));
		});
		// getStockWarning: goods whose stock in the chosen shops is below their minimum
		s.on("20730601", p -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> g : companyGoods(p)) {
				double qty = 0;
				for (Map<String, Object> st : store.where("stock", x -> same(x.get("GOODSID"), g.get("ID")) && in(p.get("shoplist"), x.get("SHOPID")))) {
					qty += num(st.get("STOCKQTY"));
				}
				if (qty < num(g.get("MINSTOCKNUMBER"))) {
					Map<String, Object> r = goodsRow(g);
					r.put("STOCKQTY", qty);
					r.put("MINSTOCK", num(g.get("MINSTOCKNUMBER")));
					r.put("MAXSTOCK", num(g.get("MAXSTOCKNUMBER")));
					rows.add(r);
				}
			}
			return ShopServer.page(rows, p.get("PN"));
		});
		// notSaleGoodChart: goods in stock in a shop that sold nothing there in the last 30 days; sold in 30/60/90 days
		s.on("20730801", p -> {
			long now = System.currentTimeMillis();
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> st : store.table("stock")) {
				Map<String, Object> shop = store.byId("shops", st.get("SHOPID"));
				Map<String, Object> g = store.byId("goods", st.get("GOODSID"));
				if (shop == null || g == null || num(st.get("STOCKQTY")) <= 0 || !same(shop.get("COMPANYID"), p.get("Companyid"))
						|| !in(p.get("shoplist"), shop.get("ID")) || !in(p.get("goodlist"), g.get("ID"))) {
					continue;
				}
				double[] sold = new double[3];
				for (Map<String, Object> t : store.where("sales", t -> same(t.get("SHOPID"), shop.get("ID")))) {
					for (Map<String, Object> l : saleLines(t)) {
						for (int i = 0; i < 3; i++) {
							if (same(l.get("GOODSID"), g.get("ID")) && (long) t.get("BILLDATE") >= now - 30 * DAY * (i + 1)) {
								sold[i] += num(l.get("QTY"));
							}
						}
					}
				}
				if (sold[0] > 0) {
					continue;
				}
				long first = now;
				for (Map<String, Object> b : store.where("stockbills", b -> same(b.get("SHOPID"), shop.get("ID")) && num(b.get("BILLDATE")) < now)) {
					for (Map<String, Object> l : lines(b)) {
						if (same(l.get("GOODSID"), g.get("ID")) && num(l.get("MOVED")) > 0) {
							first = Math.min(first, (long) b.get("BILLDATE"));
						}
					}
				}
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("SHOPNAME", shop.get("NAME"));
				r.put("GOODSNAME", g.get("NAME"));
				r.put("GOODSTYPE", g.get("TYPENAME"));
				r.put("UNITPRICE", num(g.get("PRICE")));
				r.put("STOCKQTY", num(st.get("STOCKQTY")));
				r.put("MININCOMEDATE", first);
				r.put("SALEQTY1", sold[0]);
				r.put("SALEQTY2", sold[1]);
				r.put("SALEQTY3", sold[2]);
				rows.add(r);
			}
			return ShopServer.page(rows, p.get("PN"));
		});
	}

	/** Statistics of one kind of bill in the date range: selecttype 0 sums per day and shop, 1 lists the lines. */
	Object billStats(String type, String otherKey, Map<String, String> p) {
		long begin = Long.parseLong(p.get("begindate"));
		long end = Long.parseLong(p.get("enddate"));
		boolean take = "stocktake".equals(type);
		List<Map<String, Object>> bills = store.where("stockbills", b -> type.equals(b.get("BILLTYPE"))
				&& same(b.get("COMPANYID"), p.get("Companyid")) && in(p.get("shoplist"), b.get("SHOPID"))
				&& (long) b.get("BILLDATE") >= begin && (long) b.get("BILLDATE") < end);
		bills.sort((a, b) -> Long.compare((long) a.get("BILLDATE"), (long) b.get("BILLDATE")));
		Map<String, Map<String, Object>> sums = new LinkedHashMap<>();
		Map<String, HashSet<Object>> goods = new LinkedHashMap<>();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> b : bills) {
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) b.get("BILLDATE")));
			Object shopName = store.field("shops", b.get("SHOPID"), "NAME", "");
			for (Map<String, Object> l : lines(b)) {
				if (!in(p.get("goodlist"), l.get("GOODSID"))) {
					continue;
				}
				double qty = take ? num(l.get("DIFFQTY")) : num(l.get("QTY"));
				double money = round(qty * num(l.get("PRICE")));
				if ("1".equals(p.get("selecttype"))) {
					Map<String, Object> r = new LinkedHashMap<>();
					r.put("RN", rows.size() + 1);
					r.put("BILLID", b.get("BILLID"));
					r.put("BILLNO", b.get("BILLNO"));
					r.put("BILLDATE", day);
					r.put("SHOPNAME", shopName);
					if (otherKey != null) {
						r.put(otherKey.replace("ID", "NAME"), store.field("shops", b.get(otherKey), "NAME", ""));
					}
					r.put("GOODSCODE", l.get("GOODSCODE"));
					r.put("GOODSNAME", l.get("GOODSNAME"));
					r.put("TYPENAME", l.get("GOODSTYPE"));
					r.put("UNITNAME", l.get("GOODSUNIT"));
					r.put("PRICE", num(l.get("PRICE")));
					r.put("COSTPRICE", num(l.get("PRICE")));
					r.put("QTY", qty);
					r.put("OLDQTY", num(l.get("OLDQTY")));
					r.put("NEWQTY", num(l.get("NEWQTY")));
					r.put("DIFFQTY", num(l.get("DIFFQTY")));
					r.put("REMARK", l.get("REMARK"));
					r.put("PRODUCEDATE", "");
					r.put("MONEY", money);
					rows.add(r);
					continue;
				}
				Map<String, Object> r = sums.computeIfAbsent(day + "/" + b.get("SHOPID"), k -> {
					Map<String, Object> n = new LinkedHashMap<>();
					n.put("RN", sums.size() + 1);
					n.put("BILLDATE", day);
					n.put("SHOPNAME", shopName);
					n.put("QTY", 0.0);
					n.put("DIFFQTY", 0.0);
					n.put("MONEY", 0.0);
					rows.add(n);
					return n;
				});
				goods.computeIfAbsent(day + "/" + b.get("SHOPID"), k -> new HashSet<>()).add(l.get("GOODSID"));
				r.put("GOODSCOUNT", goods.get(day + "/" + b.get("SHOPID")).size());
				r.put("QTY", num(r.get("QTY")) + qty);
				r.put("DIFFQTY", num(r.get("DIFFQTY")) + qty);
				r.put("MONEY", round(num(r.get("MONEY")) + money));
			}
		}
		return ShopServer.page(rows, p.get("PN"));
	}

	List<Map<String, Object>> companyGoods(Map<String, String> p) {
		return store.where("goods", g -> (g.get("COMPANYID") == null || same(g.get("COMPANYID"), p.get("Companyid")))
				&& in(p.get("goodlist"), g.get("ID")));
	}

	static Map<String, Object> goodsRow(Map<String, Object> g) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("GOODSID", g.get("ID"));
		r.put("GOODSCODE", g.get("CODE"));
		r.put("GOODSNAME", g.get("NAME"));
		r.put("TYPEID", g.get("TYPEID"));
		r.put("TYPENAME", g.get("TYPENAME"));
		r.put("UNITID", g.get("UNITID"));
		r.put("UNITNAME", g.get("UNITNAME"));
		r.put("COMPANYID", g.get("COMPANYID"));
		r.put("PRICE", num(g.get("PRICE")));
		r.put("PURPRICE", num(g.get("PURPRICE")));
		r.put("VIPPRICE", num(g.get("VIPPRICE")));
		return r;
	}

	static Map<String, Object> move(Object billNo, String type, long time, double qty) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("BILLNO", billNo);
		m.put("BILLTYPE", type);
		m.put("BILLDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
		m.put("TIME", time);
		m.put("QTY", qty);
		return m;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> saleLines(Map<String, Object> ticket) {
		Object l = ticket.get("lines");
		return l == null ? List.of() : (List<Map<String, Object>>) l;
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
