// Stand-in for the shop backend: sales reports (takings, tickets, ranking, analysis, profit, staff, daily, in/out comparison, turnover check).
package backend;

import static backend.StockBillHandlers.in;
import static backend.StockBillHandlers.lines;
import static backend.StockBillHandlers.num;
import static backend.StockBillHandlers.same;
import static backend.StockReportHandlers.round;
import static backend.StockReportHandlers.saleLines;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

/** Reads the POS tickets of table "sales" (shape in the header of SalesHandlers) and the stock bills. */
class SalesReportHandlers {

	static final String[] PAYS = { "PAYMONEY", "BANKPAYMONEY", "CREDITPAYMONEY", "VIPPAYMONEY", "BILLPAYMONEY" };
	final Store store;

	SalesReportHandlers(ShopServer s) {
		store = s.store;
		// PosSalesList: takings per day (type 0) or month (type 1)
		s.on("20630403", p -> {
			List<Map<String, Object>> ts = tickets(p, "shopid", "goodid");
			String fmt = "1".equals(p.get("type")) ? "yyyy-MM" : "yyyy-MM-dd";
			Map<String, Object> r = paged(group(ts, t -> date(t, fmt), (row, t) -> {
				row.put("BILLDATE", date(t, fmt));
				takings(row, t);
				add(row, t.get("VIPID") == null || "".equals(t.get("VIPID")) ? "GUESTCOUNT" : "VIPCOUNT", 1);
			}), p);
			r.put("billcount", ts.size());
			r.put("totalmoney", round(ts.stream().mapToDouble(SalesReportHandlers::due).sum()));
			return r;
		});
		// PosSalesDetailList: the tickets of the range
		s.on("20630404", p -> paged(group(tickets(p, "shopid", "goodsid"), t -> t.get("ID"), (row, t) -> {
			row.put("BILLID", t.get("ID"));
			row.put("BILLNO", t.get("BILLNO"));
			row.put("VIPCODE", store.field("cards", t.get("VIPID"), "CODE", null));
			takings(row, t);
		}), p));
		// SaleBillDetail: one ticket with its lines
		s.on("20630405", p -> {
			Map<String, Object> t = store.byId("sales", p.get("billid"));
			Map<String, Object> info = new LinkedHashMap<>();
			if (t == null || !same(t.get("COMPANYID"), p.get("Companyid"))) {
				throw new ShopServer.Refusal("单据不存在!");
			}
			info.put("SHOPCODE", store.field("shops", t.get("SHOPID"), "CODE", null));
			info.put("SHOPNAME", store.field("shops", t.get("SHOPID"), "NAME", null));
			info.put("BILLDATE", date(t, "yyyy-MM-dd HH:mm"));
			info.put("VIPCODE", store.field("cards", t.get("VIPID"), "CODE", null));
			info.put("USERNAME", store.field("users", t.get("WRITER"), "USERNAME", null));
			info.put("SALEEMPNAME", store.field("staff", t.get("SALEEMPID"), "NAME", null));
			info.put("SALEEMPNAME2", store.field("staff", t.get("SALEEMPID2"), "NAME", null));
			info.put("SALEEMPNAME3", store.field("staff", t.get("SALEEMPID3"), "NAME", null));
			info.put("REMARK", t.get("REMARK"));
			takings(info, t);
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> l : saleLines(t)) {
				Map<String, Object> r = new LinkedHashMap<>();
				for (String k : new String[] { "GOODSID", "GOODSCODE", "GOODSNAME", "PRICE", "PAYPRICE", "QTY" }) {
					r.put(k, l.get(k));
				}
				r.put("TOTALMONEY", money(l));
				list.add(r);
			}
			info.put("list", list);
			return Map.of("info", info);
		});
		// GoodSaleRanking: goods (type 0) or goods types (type 1) by takings
		s.on("20631102", p -> {
			List<Map<String, Object>> rows = lineGroups(p, "shoplist", l -> "1".equals(p.get("type")) ? typeId(l) : l.get("GOODSID"), (row, t, l) -> {
				row.put("GOODSID", l.get("GOODSID"));
				row.put("GOODSNAME", l.get("GOODSNAME"));
				row.put("GOODSTYPEID", typeId(l));
				row.put("TYPENAME", l.get("GOODSTYPE"));
				row.put("PRICE", l.get("PRICE"));
				add(row, "QTY", num(l.get("QTY")));
				add(row, "TOTALMONEY", money(l));
				add(row, guest(t) ? "GUESTTOTALMONEY" : "VIPTOTALMONEY", money(l));
			});
			rows.sort((a, b) -> Double.compare(num(b.get("TOTALMONEY")), num(a.get("TOTALMONEY"))));
			Map<String, Object> r = paged(rows, p);
			r.put("billcount", rows.stream().mapToDouble(x -> num(x.get("QTY"))).sum());
			r.put("totalmoney", round(rows.stream().mapToDouble(x -> num(x.get("TOTALMONEY"))).sum()));
			return r;
		});
		// GoodSaleRankingDetail: the sold lines of one goods (or type)
		s.on("20631103", p -> paged(lineGroups(p, "shoplist", l -> l, (row, t, l) -> {
			row.put("BILLDATE", date(t, "yyyy-MM-dd HH:mm"));
			row.put("VIPCODE", store.field("cards", t.get("VIPID"), "CODE", null));
			for (String k : new String[] { "PRICE", "DISCOUNT", "PAYPRICE", "QTY" }) {
				row.put(k, l.get(k));
			}
			row.put("TOTALMONEY", money(l));
		}), p));
		// saleAnalyse: per goods (selecttype 0) or category (1)
		s.on("20631101", p -> paged(lineGroups(p, "shoplist", l -> "1".equals(p.get("selecttype")) ? typeId(l) : l.get("GOODSID"), (row, t, l) -> {
			row.put("GOODSCODE", l.get("GOODSCODE"));
			row.put("GOODSNAME", l.get("GOODSNAME"));
			row.put("TYPENAME", l.get("GOODSTYPE"));
			row.put("UNITNAME", l.get("GOODSUNIT"));
			row.put("PRICE", l.get("PRICE"));
			sums(row, t, l);
			row.put("DISCOUNT", round(num(row.get("MONEY")) / Math.max(0.01, num(row.get("QTY")) * num(l.get("PRICE")))));
			row.put("BILLPRICE", round(num(row.get("MONEY")) / num(row.get("BILLCOUNT"))));
		}), p));
		// saleProfitAnalyse: sale minus cost, per day and shop (selecttype 0), category (1) or goods (2)
		s.on("20731201", p -> {
			String kind = p.getOrDefault("selecttype", "0");
			return paged(lineGroups(p, "shopid", l -> "0".equals(kind) ? null : "1".equals(kind) ? typeId(l) : l.get("GOODSID"), (row, t, l) -> {
				row.put("FDATE", date(t, "yyyy-MM-dd"));
				row.put("SHOPNAME", store.field("shops", t.get("SHOPID"), "NAME", null));
				row.put("GOODSTYPE", l.get("GOODSTYPE"));
				row.put("GOODSNAME", l.get("GOODSNAME"));
				row.put("UNITPRICE", l.get("PRICE"));
				row.put("PURPRICE", l.get("COSTPRICE"));
				sums(row, t, l);
				add(row, "PLANMONEY", num(l.get("QTY")) * num(l.get("COSTPRICE")));
				add(row, "FAVORMONEY", 0);
				row.put("AVGDISCOUNT", round(num(row.get("MONEY")) / Math.max(0.01, num(row.get("QTY")) * num(l.get("PRICE")))));
			}), p, row -> {
				if ("0".equals(kind)) {
					double favor = 0;
					for (Object id : (List<?>) row.remove("TICKETS")) {
						favor += num(store.byId("sales", id).get("FAVORMONEY"));
					}
					row.put("FAVORMONEY", round(favor));
				}
				row.put("YSKMONEY", round(num(row.get("MONEY")) - num(row.get("FAVORMONEY"))));
				row.put("BILLPRICE", round(num(row.get("YSKMONEY")) / num(row.get("BILLCOUNT"))));
				row.put("GAINMONEY", round(num(row.get("YSKMONEY")) - num(row.get("PLANMONEY"))));
			});
		});
		// StaffPerformList: per salespeople of the tickets, in total (0), per day (1) or per goods (2)
		s.on("20631702", p -> {
			String kind = p.getOrDefault("actiontype", "0");
			return paged(lineGroups(p, "shoplist", l -> "2".equals(kind) ? l.get("GOODSID") : null, (row, t, l) -> {
				row.put("SALEEMPID", t.get("SALEEMPID"));
				for (String n : new String[] { "", "2", "3" }) {
					row.put("EMPNAME" + n, store.field("staff", t.get("SALEEMPID" + n), "NAME", ""));
					row.put("EMPCODE" + n, store.field("staff", t.get("SALEEMPID" + n), "CODE", ""));
				}
				row.put("BILLDATE", date(t, "yyyy-MM-dd"));
				for (String k : new String[] { "GOODSNAME", "GOODSCODE", "PRICE", "PAYPRICE" }) {
					row.put(k, l.get(k));
				}
				row.put("GOODSTYPE", l.get("GOODSTYPE"));
				row.put("UNITNAME", l.get("GOODSUNIT"));
				sums(row, t, l);
				row.put("GOODSMONEY", row.get("MONEY"));
			}, t -> t.get("SALEEMPID") + "/" + t.get("SALEEMPID2") + "/" + t.get("SALEEMPID3") + ("1".equals(kind) ? date(t, "yyyy-MM-dd") : ""), true), p, row -> {
				double favor = 0;
				for (Object id : (List<?>) row.remove("TICKETS")) {
					favor += "2".equals(kind) ? 0 : num(store.byId("sales", id).get("FAVORMONEY"));
				}
				row.put("FAVORMONEY", round(favor));
				row.put("FMONEY", round(num(row.get("GOODSMONEY")) - favor));
			});
		});
		// dailyChart: per day and shop, sales with their pays, stock bills in and out, and the shop's stock
		s.on("20730901", p -> {
			Map<String, Map<String, Object>> days = new LinkedHashMap<>();
			for (Map<String, Object> t : tickets(p, "shoplist", null)) {
				Map<String, Object> row = day(days, t);
				takings(row, t);
				add(row, "BILLCOUNT", 1);
				add(row, "FAVORMONEY", num(t.get("FAVORMONEY")));
				add(row, "SALEMONEY", due(t));
				for (Map<String, Object> l : saleLines(t)) {
					add(row, "SALEQTY", num(l.get("QTY")));
					add(row, "GAINMONEY", money(l) - num(l.get("QTY")) * num(l.get("COSTPRICE")));
					add(row, "LISTMONEY", num(l.get("QTY")) * num(l.get("PRICE")));
				}
				add(row, "GAINMONEY", -num(t.get("FAVORMONEY")));
			}
			Map<String, String> kinds = Map.of("transferin", "SHOPIN", "transferout", "SHOPOUT", "purchase", "PURIN", "return", "PUROUT");
			for (Map<String, Object> b : store.where("stockbills", b -> kinds.containsKey(b.get("BILLTYPE")) && inRange(b, p, "shoplist"))) {
				Map<String, Object> row = day(days, b);
				for (Map<String, Object> l : lines(b)) {
					add(row, kinds.get(b.get("BILLTYPE")) + "QTY", num(l.get("QTY")));
					add(row, kinds.get(b.get("BILLTYPE")) + "MONEY", num(l.get("QTY")) * num(l.get("PRICE")));
				}
			}
			List<Map<String, Object>> rows = new ArrayList<>(days.values());
			for (Map<String, Object> row : rows) {
				Object shop = row.remove("SHOPID");
				row.put("AVGBILLPRICE", round(num(row.get("SALEMONEY")) / Math.max(1, num(row.get("BILLCOUNT")))));
				row.put("AVGDISCOUNT", round(num(row.get("SALEMONEY")) / Math.max(0.01, num(row.remove("LISTMONEY")))));
				for (Map<String, Object> st : store.where("stock", x -> same(x.get("SHOPID"), shop))) {
					add(row, "STOCKQTY", num(st.get("STOCKQTY")));
					add(row, "STOCKMONEY", num(st.get("STOCKQTY")) * num(store.field("goods", st.get("GOODSID"), "PURPRICE", null)));
				}
			}
			return paged(rows, p);
		});
		// contrastChart: per shop and goods, what came in (purchases, transfers in) against what sold
		s.on("20731001", p -> {
			Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
			for (Map<String, Object> t : tickets(p, "shopid", null)) {
				for (Map<String, Object> l : saleLines(t)) {
					Map<String, Object> row = goodsRow(rows, t.get("SHOPID"), l);
					add(row, "SALEQTY", num(l.get("QTY")));
					add(row, "SALEMONEY", money(l));
					add(row, "LISTMONEY", num(l.get("QTY")) * num(l.get("PRICE")));
				}
			}
			for (Map<String, Object> b : store.where("stockbills", b -> ("purchase".equals(b.get("BILLTYPE")) || "transferin".equals(b.get("BILLTYPE"))) && inRange(b, p, "shopid"))) {
				for (Map<String, Object> l : lines(b)) {
					add(goodsRow(rows, b.get("SHOPID"), l), "INCOMEQTY", num(l.get("QTY")));
				}
			}
			List<Map<String, Object>> list = new ArrayList<>(rows.values());
			for (Map<String, Object> row : list) {
				double sold = num(row.get("SALEQTY"));
				row.put("SALEBYB", round(num(row.get("INCOMEQTY")) == 0 ? 0 : sold * 100 / num(row.get("INCOMEQTY"))));
				row.put("AVGPRICE", round(sold == 0 ? 0 : num(row.get("SALEMONEY")) / sold));
				row.put("AVGDISCOUNT", round(num(row.get("SALEMONEY")) / Math.max(0.01, num(row.remove("LISTMONEY")))));
				Object shop = row.remove("SHOPID"), goods = row.remove("GOODSID");
				Map<String, Object> st = store.first("stock", x -> same(x.get("SHOPID"), shop) && same(x.get("GOODSID"), goods));
				row.put("STOCKQTY", st == null ? 0 : num(st.get("STOCKQTY")));
				double total = 0;
				for (Map<String, Object> t : store.where("sales", t -> same(t.get("SHOPID"), shop))) {
					for (Map<String, Object> l : saleLines(t)) {
						total += same(l.get("GOODSID"), goods) ? num(l.get("QTY")) : 0;
					}
				}
				row.put("TOTALSALE", total);
			}
			return paged(list, p);
		});
		// turnoverCheckChart: per day and shop, the takings by pay type
		s.on("20731101", p -> paged(group(tickets(p, "shopid", null), t -> date(t, "yyyy-MM-dd") + "/" + t.get("SHOPID"), (row, t) -> {
			row.put("BILLDATE", date(t, "yyyy-MM-dd"));
			row.put("SHOPNAME", store.field("shops", t.get("SHOPID"), "NAME", null));
			add(row, "BILLCOUNT", 1);
			takings(row, t);
		}), p));
	}

	interface Fill {
		void fill(Map<String, Object> row, Map<String, Object> ticket);
	}

	interface LineFill {
		void fill(Map<String, Object> row, Map<String, Object> ticket, Map<String, Object> line);
	}

	/** The company's tickets in the date range, of the shops in shopParam, with a line of the goods in goodsParam. */
	List<Map<String, Object>> tickets(Map<String, String> p, String shopParam, String goodsParam) {
		List<Map<String, Object>> ts = store.where("sales", t -> inRange(t, p, shopParam)
				&& in(p.get("vipid"), t.get("VIPID"))
				&& (empty(p.get("writer")) || same(p.get("writer"), t.get("SALEEMPID")) || same(p.get("writer"), t.get("SALEEMPID2")) || same(p.get("writer"), t.get("SALEEMPID3")))
				&& (goodsParam == null || empty(p.get(goodsParam)) || saleLines(t).stream().anyMatch(l -> in(p.get(goodsParam), l.get("GOODSID")))));
		ts.sort((a, b) -> Long.compare((long) a.get("BILLDATE"), (long) b.get("BILLDATE")));
		return ts;
	}

	boolean inRange(Map<String, Object> r, Map<String, String> p, String shopParam) {
		long t = (long) r.get("BILLDATE");
		return same(r.get("COMPANYID"), p.get("Companyid")) && in(p.get(shopParam), r.get("SHOPID"))
				&& t >= Long.parseLong(p.get("begindate")) && t < Long.parseLong(p.get("enddate"));
	}

	static List<Map<String, Object>> group(List<Map<String, Object>> ts, Function<Map<String, Object>, Object> key, Fill f) {
		Map<Object, Map<String, Object>> rows = new LinkedHashMap<>();
		for (Map<String, Object> t : ts) {
			f.fill(rows.computeIfAbsent(key.apply(t), k -> new LinkedHashMap<>(Map.of("BILLDATE", date(t, "yyyy-MM-dd")))), t);
		}
		return new ArrayList<>(rows.values());
	}

	/** Groups the lines of the tickets (filtered by shoplist/shopid, goodslist, goodstypeid, typeid, goodname) by ticket key + line key. */
	List<Map<String, Object>> lineGroups(Map<String, String> p, String shopParam, Function<Map<String, Object>, Object> key, LineFill f) {
		return lineGroups(p, shopParam, key, f, t -> date(t, "yyyy-MM-dd") + "/" + t.get("SHOPID"), false);
	}

	/** byTicket: a line key is taken within the ticket key (else the ticket key serves only lines without a key). */
	List<Map<String, Object>> lineGroups(Map<String, String> p, String shopParam, Function<Map<String, Object>, Object> key, LineFill f,
			Function<Map<String, Object>, Object> ticketKey, boolean byTicket) {
		Map<Object, Map<String, Object>> rows = new LinkedHashMap<>();
		for (Map<String, Object> t : tickets(p, shopParam, null)) {
			for (Map<String, Object> l : saleLines(t)) {
				if (!in(p.get("goodslist"), l.get("GOODSID")) || !in(p.get("goodstypeid"), typeId(l)) || !in(p.get("typeid"), typeId(l))
						|| !(empty(p.get("goodname")) || same(p.get("goodname"), l.get("GOODSID")) || same(p.get("goodname"), l.get("GOODSNAME")))) {
					continue;
				}
				Object k = key.apply(l);
				Object g = k == l ? new Object() : k == null ? ticketKey.apply(t) : byTicket ? ticketKey.apply(t) + "/" + k : k;
				Map<String, Object> row = rows.computeIfAbsent(g, x -> new LinkedHashMap<>());
				@SuppressWarnings("unchecked")
				List<Object> seen = (List<Object>) row.computeIfAbsent("TICKETS", x -> new ArrayList<>());
				if (!seen.contains(t.get("ID"))) {
					seen.add(t.get("ID"));
					add(row, "BILLCOUNT", 1);
				}
				f.fill(row, t, l);
			}
		}
		return new ArrayList<>(rows.values());
	}

	Map<String, Object> paged(List<Map<String, Object>> rows, Map<String, String> p) {
		return paged(rows, p, row -> row.remove("TICKETS"));
	}

	Map<String, Object> paged(List<Map<String, Object>> rows, Map<String, String> p, Consumer<Map<String, Object>> finish) {
		int rn = 0;
		for (Map<String, Object> row : rows) {
			finish.accept(row);
			row.remove("TICKETS");
			for (Map.Entry<String, Object> e : row.entrySet()) {
				if (e.getValue() instanceof Double) {
					e.setValue(round((Double) e.getValue()));
				}
			}
			row.put("RN", ++rn);
		}
		return new LinkedHashMap<>(ShopServer.page(rows, p.get("PN")));
	}

	/** Sums a line into its group: QTY, MONEY, AVGPRICE. */
	static void sums(Map<String, Object> row, Map<String, Object> t, Map<String, Object> l) {
		add(row, "QTY", num(l.get("QTY")));
		add(row, "MONEY", money(l));
		row.put("AVGPRICE", round(num(row.get("MONEY")) / Math.max(0.01, num(row.get("QTY")))));
	}

	static void takings(Map<String, Object> row, Map<String, Object> t) {
		for (String k : PAYS) {
			add(row, k, num(t.get(k)));
		}
		add(row, "TOTALMONEY", due(t));
	}

	Map<String, Object> day(Map<String, Map<String, Object>> days, Map<String, Object> r) {
		return days.computeIfAbsent(date(r, "yyyy-MM-dd") + "/" + r.get("SHOPID"), k -> new LinkedHashMap<>(Map.of("BILLDATE", date(r, "yyyy-MM-dd"),
				"SHOPNAME", store.field("shops", r.get("SHOPID"), "NAME", null), "SHOPID", r.get("SHOPID"))));
	}

	Map<String, Object> goodsRow(Map<String, Map<String, Object>> rows, Object shop, Map<String, Object> l) {
		return rows.computeIfAbsent(shop + "/" + l.get("GOODSID"), k -> new LinkedHashMap<>(Map.of("SHOPID", shop, "GOODSID", l.get("GOODSID"),
				"SHOPNAME", store.field("shops", shop, "NAME", null), "GOODSNAME", l.get("GOODSNAME"), "GOODSTYPE", String.valueOf(l.get("GOODSTYPE")))));
	}

	static void add(Map<String, Object> row, String key, double v) {
		row.put(key, num(row.get(key)) + v);
	}

	static double due(Map<String, Object> t) {
		return num(t.get("MONEY")) - num(t.get("FAVORMONEY"));
	}

	static double money(Map<String, Object> l) {
		return round(num(l.get("QTY")) * num(l.get("PAYPRICE")));
	}

	static boolean guest(Map<String, Object> t) {
		return empty((String) t.get("VIPID"));
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}

	Object typeId(Map<String, Object> l) {
		return store.field("goods", l.get("GOODSID"), "TYPEID", null);
	}

	static String date(Map<String, Object> r, String fmt) {
		return new SimpleDateFormat(fmt).format(new Date((long) r.get("BILLDATE")));
	}
}
