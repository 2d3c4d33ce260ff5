// Stand-in for the shop backend: member reports (opening, top-ups, adjustments, losses, replacements, consumption, loyalty, exchanges, balances, statement, appointments).
package backend;

import static backend.SalesReportHandlers.add;
import static backend.SalesReportHandlers.due;
import static backend.SalesReportHandlers.guest;
import static backend.SalesReportHandlers.money;
import static backend.StockBillHandlers.in;
import static backend.StockBillHandlers.lines;
import static backend.StockBillHandlers.num;
import static backend.StockBillHandlers.same;
import static backend.StockReportHandlers.round;
import static backend.StockReportHandlers.saleLines;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Reads the cards (header of CardHandlers), their operations in table "cardops" (header of CardOpHandlers),
 * the POS tickets (header of SalesHandlers) and the appointments (header of AppointmentHandlers).
 * A card's PAYTYPE at opening is 1 cash, 2 bank card, 3 credit card; its kind TYPEID 0/1/2 is the "level type".
 */
class MemberReportHandlers {

	static final String[] PAYS = { "PAYMONEY", "BANKPAYMONEY", "CREDITPAYMONEY" };
	static final String[] KINDS = { "储值卡", "计次卡", "时段卡" };
	final Store store;

	MemberReportHandlers(ShopServer s) {
		store = s.store;
		// HYCardOpenList: cards opened per day (type 0) or month (type 1); detail: the cards opened
		s.on("20630102", p -> {
			List<Map<String, Object>> cards = opened(p);
			String fmt = "1".equals(p.get("type")) ? "yyyy-MM" : "yyyy-MM-dd";
			Map<String, Object> r = paged(group(cards, c -> date(c.get("CREATEDATE"), fmt), (row, c) -> {
				add(row, "BILLCOUNT", 1);
				add(row, "TOTALMONEY", num(c.get("SALEMONEY")));
				add(row, PAYS[Math.max(0, (int) num(c.get("PAYTYPE")) - 1) % 3], num(c.get("SALEMONEY")));
			}), p);
			r.put("billcount", cards.size());
			r.put("totalmoney", round(cards.stream().mapToDouble(c -> num(c.get("SALEMONEY"))).sum()));
			return r;
		});
		s.on("20630103", p -> paged(group(opened(p), c -> c.get("ID"), (row, c) -> {
			member(row, c);
			for (String k : PAYS) {
				row.put(k, 0.0);
			}
			row.put("TOTALMONEY", num(c.get("SALEMONEY")));
			row.put(PAYS[Math.max(0, (int) num(c.get("PAYTYPE")) - 1) % 3], num(c.get("SALEMONEY")));
		}), p));
		// HYCardAddMoneyList: top-ups per day (type 0) or month (type 1); detail: the top-ups
		s.on("20630203", p -> {
			List<Map<String, Object>> ops = topUps(p);
			String fmt = "1".equals(p.get("type")) ? "yyyy-MM" : "yyyy-MM-dd";
			Map<String, Object> r = paged(group(ops, o -> date(o.get("BILLDATE"), fmt), (row, o) -> {
				add(row, "BILLCOUNT", 1);
				pays(row, o);
			}), p);
			r.put("billcount", ops.size());
			r.put("totalmoney", round(ops.stream().mapToDouble(o -> num(o.get("ADDMONEY"))).sum()));
			return r;
		});
		s.on("20630204", p -> paged(group(topUps(p), o -> o.get("ID"), (row, o) -> {
			member(row, card(o));
			pays(row, o);
			row.put("ADDMONEY", num(o.get("ADDMONEY")));
			row.put("GIFTMONEY", num(o.get("GIFTMONEY")));
		}), p));
		// HYCardAddMoneyRankingList: members by money topped up
		s.on("20631002", p -> {
			List<Map<String, Object>> rows = group(topUps(p), o -> o.get("CARDID"), (row, o) -> {
				member(row, card(o));
				add(row, "BILLCOUNT", 1);
				add(row, "ADDMONEY", num(o.get("ADDMONEY")));
				add(row, "GIFTMONEY", num(o.get("GIFTMONEY")));
			});
			rows.sort((a, b) -> Double.compare(num(b.get("ADDMONEY")), num(a.get("ADDMONEY"))));
			return paged(rows, p);
		});
		// HYRechargeDailyList: per day and shop, the top-ups by pay type and how many members topped up
		s.on("20731301", p -> paged(group(topUps(p), o -> date(o.get("BILLDATE"), "yyyy-MM-dd") + "/" + o.get("SHOPID"), (row, o) -> {
			row.put("SHOPNAME", store.field("shops", o.get("SHOPID"), "NAME", ""));
			pays(row, o);
			@SuppressWarnings("unchecked")
			HashSet<Object> vips = (HashSet<Object>) row.computeIfAbsent("VIPS", k -> new HashSet<>());
			vips.add(o.get("CARDID"));
			row.put("VIPQTY", vips.size());
		}), p));
		// HYCardAdjustList: balance (20630702) or points (20630703) adjustments
		Handler adjust = (p, kind) -> paged(group(ops(p, "adjust", "shoplist", o -> same(o.get("BILLTYPE"), kind) && in(p.get("vipid"), o.get("CARDID"))),
				o -> o.get("ID"), (row, o) -> {
					bill(row, o);
					member(row, card(o));
					row.put("VIPID", o.get("CARDID"));
					row.put("USERNAME", store.field("users", o.get("WRITER"), "USERNAME", ""));
					for (String k : new String[] { "OLDMONEY", "MONEY", "OLDINTEGRAL", "INTEGRAL" }) {
						row.put(k, num(o.get(k)));
					}
				}), p);
		s.on("20630702", p -> adjust.answer(p, 0));
		s.on("20630703", p -> adjust.answer(p, 1));
		// HYCardGuaShiList / HYCardUpList: cards reported lost / replaced, per day and shop by card kind (type 0) or each (type 1)
		s.on("20630802", p -> cardEvents(p, ops(p, "guashi", "shoplist", o -> num(o.get("GUASHITYPE")) == 0)));
		s.on("20630902", p -> cardEvents(p, ops(p, "changecard", "shoplist", o -> true)));
		// HYConsumeRanking: members by what their tickets came to
		s.on("20631202", p -> {
			List<Map<String, Object>> rows = group(memberTickets(p), t -> t.get("VIPID"), (row, t) -> {
				member(row, store.byId("cards", t.get("VIPID")));
				row.put("VIPID", t.get("VIPID"));
				add(row, "BILLCOUNT", 1);
				for (Map<String, Object> l : goodsLines(p, t)) {
					add(row, "QTY", num(l.get("QTY")));
				}
				add(row, "TOTALMONEY", empty(p.get("goodsid")) ? due(t) : goodsLines(p, t).stream().mapToDouble(SalesReportHandlers::money).sum());
				row.put("AVGPRICE", num(row.get("TOTALMONEY")) / num(row.get("BILLCOUNT")));
			});
			rows.sort((a, b) -> Double.compare(num(b.get("TOTALMONEY")), num(a.get("TOTALMONEY"))));
			Map<String, Object> r = paged(rows, p);
			r.put("billcount", rows.stream().mapToDouble(x -> num(x.get("BILLCOUNT"))).sum());
			r.put("totalmoney", round(rows.stream().mapToDouble(x -> num(x.get("TOTALMONEY"))).sum()));
			return r;
		});
		// HYConsumeRankingDetail: the lines one member bought
		s.on("20631203", p -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> t : memberTickets(p)) {
				for (Map<String, Object> l : goodsLines(p, t)) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("BILLDATE", date(t.get("BILLDATE"), "yyyy-MM-dd HH:mm"));
					row.put("GOODSNAME", l.get("GOODSNAME"));
					row.put("UNITNAME", l.get("GOODSUNIT"));
					for (String k : new String[] { "QTY", "PRICE", "DISCOUNT", "PAYPRICE" }) {
						row.put(k, num(l.get(k)));
					}
					row.put("TOTALMONEY", money(l));
					rows.add(row);
				}
			}
			return paged(rows, p);
		});
		// HYLoyalty: each member's buying in all, in the three months before EndDate and in the range
		s.on("20631902", p -> {
			long begin = (long) num(p.get("BeginDate")), end = (long) num(p.get("EndDate"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : store.where("cards", c -> same(c.get("COMPANYID"), p.get("Companyid")) && (long) num(c.get("CREATEDATE")) < end)) {
				Map<String, Object> row = new LinkedHashMap<>();
				member(row, c);
				row.put("CREATEDATE", date(c.get("CREATEDATE"), "yyyy-MM-dd"));
				long last = (long) num(c.get("CREATEDATE"));
				for (Map<String, Object> t : store.where("sales", t -> same(t.get("VIPID"), c.get("ID")) && (long) t.get("BILLDATE") < end)) {
					long at = (long) t.get("BILLDATE");
					last = Math.max(last, at);
					count(row, "TOTALPAY", t);
					if (at >= end - 90L * 86400000) {
						count(row, "M3Pay", t);
					}
					if (at >= begin) {
						count(row, "CurrPay", t);
					}
				}
				row.put("LASTDATE", date(last, "yyyy-MM-dd"));
				row.put("NOPAYDAY", (Math.min(end, System.currentTimeMillis()) - last) / 86400000);
				rows.add(row);
			}
			return paged(rows, p);
		});
		// HYAffect: per shop, the tickets of members against those of walk-in customers
		s.on("20631801", p -> {
			List<Map<String, Object>> rows = group(store.where("sales", t -> same(t.get("COMPANYID"), p.get("Companyid")) && inRange(t.get("BILLDATE"), p)),
					t -> t.get("SHOPID"), (row, t) -> {
						row.put("SHOPNAME", store.field("shops", t.get("SHOPID"), "NAME", ""));
						row.put("SHOPCODE", store.field("shops", t.get("SHOPID"), "CODE", ""));
						for (String who : new String[] { "", guest(t) ? "GUEST" : "VIP" }) {
							add(row, who + "BILLCOUNT", 1);
							add(row, who + "SALEQTY", num(t.get("QTY")));
							add(row, who + "SALEMONEY", due(t));
						}
					});
			for (Map<String, Object> row : rows) {
				for (String who : new String[] { "", "GUEST", "VIP" }) {
					double n = num(row.get(who + "BILLCOUNT")), m = num(row.get(who + "SALEMONEY"));
					row.put(who + "AVGPRICE", n == 0 ? 0 : m / n);
					row.put(who + "SALERATE", who.isEmpty() ? null : m * 100 / num(row.get("SALEMONEY")));
				}
			}
			return paged(rows, p);
		});
		// ExchangeGiftList: the gifts exchanged for points, one row per gift
		s.on("20630601", p -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> o : ops(p, "exchange", "shoplist", o -> in(p.get("code"), card(o).get("CODE")))) {
				for (Map<String, Object> l : lines(o)) {
					if (!in(p.get("goodslist"), l.get("GOODSID"))) {
						continue;
					}
					Map<String, Object> row = new LinkedHashMap<>();
					bill(row, o);
					member(row, card(o));
					row.put("VIPID", o.get("CARDID"));
					row.put("GOODSNAME", l.get("NAME"));
					row.put("UNITNAME", store.field("goods", l.get("GOODSID"), "UNITNAME", ""));
					row.put("PRICE", num(l.get("GIFTINTEGRAL")));
					row.put("QTY", num(l.get("QTY")));
					row.put("PAYINTEGRAL", num(l.get("GIFTINTEGRAL")) * num(l.get("QTY")));
					rows.add(row);
				}
			}
			return paged(rows, p);
		});
		// BalanceList / IntegralList / GetInegralBalance: the members' balances and points with what moved them
		s.on("20631302", p -> paged(accounts(p, ""), p));
		s.on("20631402", p -> paged(accounts(p, ""), p));
		s.on("20631403", p -> paged(accounts(p, p.getOrDefault("filterstr", "")), p));
		// HYDuiZhangList: the member's balance at the start, each movement of the range with the running balance, and now
		s.on("20631502", p -> {
			Map<String, Object> c = store.byId("cards", p.get("vipid"));
			if (c == null || !same(c.get("COMPANYID"), p.get("Companyid"))) {
				throw new ShopServer.Refusal("会员不存在！");
			}
			long begin = (long) num(p.get("begindate")), end = (long) num(p.get("enddate"));
			List<Object[]> moves = new ArrayList<>();
			for (Map<String, Object> o : store.where("cardops", o -> same(o.get("CARDID"), c.get("ID")))) {
				if ("addmoney".equals(o.get("TYPE"))) {
					moves.add(new Object[] { o.get("BILLDATE"), "充值", num(o.get("ADDMONEY")) + num(o.get("GIFTMONEY")) });
				} else if ("adjust".equals(o.get("TYPE")) && num(o.get("BILLTYPE")) == 0) {
					moves.add(new Object[] { o.get("BILLDATE"), "调整", num(o.get("MONEY")) });
				}
			}
			for (Map<String, Object> t : store.where("sales", t -> same(t.get("VIPID"), c.get("ID")) && num(t.get("VIPPAYMONEY")) != 0)) {
				moves.add(new Object[] { t.get("BILLDATE"), "消费", -num(t.get("VIPPAYMONEY")) });
			}
			moves.sort((a, b) -> Long.compare((long) a[0], (long) b[0]));
			double balance = num(c.get("MONEY"));
			for (Object[] m : moves) {
				balance -= (long) m[0] >= begin ? (double) m[2] : 0;
			}
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("beginmoney", round(balance));
			r.put("currmoney", num(c.get("MONEY")));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Object[] m : moves) {
				if ((long) m[0] >= begin && (long) m[0] < end) {
					balance += (double) m[2];
					list.add(Map.of("BILLDATE", date(m[0], "yyyy-MM-dd"), "TYPENAME", m[1], "MONEY", round((double) m[2]), "TotalMoney", round(balance)));
				}
			}
			r.put("list", list);
			return r;
		});
		// getHyYyOrderList: the shop's appointments of the range, in total per shop (type 0) or each (type 1)
		s.on("20630503", p -> {
			List<Map<String, Object>> bills = store.where("appointments", a -> same(a.get("COMPANYID"), p.get("Companyid"))
					&& in(p.get("shopid"), a.get("SHOPID")) && inRange(a.get("SERVICETIME"), p));
			boolean each = "1".equals(p.get("type"));
			return paged(group(bills, a -> each ? a.get("ID") : a.get("SHOPID"), (row, a) -> {
				row.put("SHOPID", a.get("SHOPID"));
				row.put("SHOPNAME", store.field("shops", a.get("SHOPID"), "NAME", ""));
				int status = num(a.get("STATUS")) < 0 ? -1 : a.get("SALEBILLID") == null ? 0 : 1;
				if (each) {
					row.put("BILLID", a.get("ID"));
					row.put("BILLNO", a.get("BILLNO"));
					row.put("STATUS", status);
					row.put("STATUSTEXT", status < 0 ? "已取消" : status == 0 ? "已预约" : "已消费");
					row.put("SERVICETIME", date(a.get("SERVICETIME"), "yyyy-MM-dd HH:mm"));
					row.put("VIPNAME", store.field("cards", a.get("VIPID"), "NAME", ""));
					row.put("VIPCODE", store.field("cards", a.get("VIPID"), "CODE", ""));
					row.put("EMPNAME", store.field("staff", a.get("SERVICEEMPID"), "NAME", ""));
					row.put("EMPCODE", store.field("staff", a.get("SERVICEEMPID"), "CODE", ""));
					row.put("REMARK", a.get("REMARK"));
				}
				add(row, status < 0 ? "STATUS_1" : "STATUS" + status, 1);
				for (String k : new String[] { "SERVICEEMPID", "VIPID" }) {
					@SuppressWarnings("unchecked")
					HashSet<Object> seen = (HashSet<Object>) row.computeIfAbsent(k, x -> new HashSet<>());
					if (!empty(str(a, k))) {
						seen.add(a.get(k));
					}
					row.put(k.equals("VIPID") ? "VIPCOUNT" : "SERVICEEMPCOUNT", seen.size());
				}
				for (Map<String, Object> l : lines(a)) {
					add(row, "GOODSCOUNT", 1);
					add(row, "TOTALQTY", num(l.get("Qty")));
				}
			}), p);
		});
		// getHyYyOrderDetail: the goods of one appointment
		s.on("20630504", p -> {
			Map<String, Object> a = store.byId("appointments", p.get("billid"));
			if (a == null || !same(a.get("COMPANYID"), p.get("Companyid"))) {
				throw new ShopServer.Refusal("订单不存在!");
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> l : lines(a)) {
				rows.add(new LinkedHashMap<>(Map.of("NAME", l.get("NAME"), "CODE", l.get("CODE"), "TYPENAME", l.get("TYPENAME"),
						"PRICE", l.get("PRICE"), "PAYPRICE", l.get("PayPrice"), "count", l.get("Qty"))));
			}
			return paged(rows, p);
		});
	}

	interface Handler {
		Object answer(Map<String, String> p, int kind) throws Exception;
	}

	interface Fill {
		void fill(Map<String, Object> row, Map<String, Object> r);
	}

	/** The cards opened in the range, of the shop, level and salesperson sent. */
	List<Map<String, Object>> opened(Map<String, String> p) {
		return store.where("cards", c -> same(c.get("COMPANYID"), p.get("Companyid")) && inRange(c.get("CREATEDATE"), p)
				&& in(p.get("shopid"), c.get("SHOPID")) && in(p.get("levelid"), c.get("LEVELID")) && in(p.get("saleempid"), c.get("SALEEMPID")));
	}

	/** The top-ups of the range, of the shop, level, card code and writer sent. */
	List<Map<String, Object>> topUps(Map<String, String> p) {
		return ops(p, "addmoney", "shopid", o -> in(p.get("levelid"), card(o).get("LEVELID")) && in(p.get("vipcode"), card(o).get("CODE"))
				&& in(p.get("writer"), o.get("WRITER")));
	}

	List<Map<String, Object>> ops(Map<String, String> p, String type, String shopParam, java.util.function.Predicate<Map<String, Object>> more) {
		List<Map<String, Object>> ops = store.where("cardops", o -> type.equals(o.get("TYPE")) && same(o.get("COMPANYID"), p.get("Companyid"))
				&& inRange(o.get("BILLDATE"), p) && in(p.get(shopParam), o.get("SHOPID")) && more.test(o));
		ops.sort((a, b) -> Long.compare((long) a.get("BILLDATE"), (long) b.get("BILLDATE")));
		return ops;
	}

	/** Losses or replacements: type 0 counts them per day and shop by card kind, type 1 lists them. */
	Map<String, Object> cardEvents(Map<String, String> p, List<Map<String, Object>> ops) {
		boolean each = "1".equals(p.get("type"));
		return paged(group(ops, o -> each ? o.get("ID") : date(o.get("BILLDATE"), "yyyy-MM-dd") + "/" + o.get("SHOPID"), (row, o) -> {
			Map<String, Object> c = card(o);
			int kind = (int) num(c.get("TYPEID")) % 3;
			row.put("SHOPNAME", store.field("shops", o.get("SHOPID"), "NAME", ""));
			if (each) {
				bill(row, o);
				member(row, c);
				row.put("VIPCODE", o.containsKey("OLDCODE") ? o.get("OLDCODE") : o.get("CARDCODE"));
				row.put("MOBILENO", c.get("MOBILENO"));
				row.put("SEX", row.remove("SEXTEXT"));
				row.put("LEVELTYPENAME", KINDS[kind]);
				row.put("OLDCODE", o.get("OLDCODE"));
				row.put("NEWCODE", o.get("NEWCODE"));
			} else {
				for (int k = 0; k < 3; k++) {
					add(row, "LEVELTYPE" + k, k == kind ? 1 : 0);
				}
				add(row, "TOTALLEVELTYPE", 1);
			}
		}), p);
	}

	/** The members' tickets of the range, of the shop, level, member and goods sent. */
	List<Map<String, Object>> memberTickets(Map<String, String> p) {
		List<Map<String, Object>> ts = store.where("sales", t -> same(t.get("COMPANYID"), p.get("Companyid")) && !guest(t) && inRange(t.get("BILLDATE"), p)
				&& in(p.get("shopid"), t.get("SHOPID")) && in(p.get("vipid"), t.get("VIPID"))
				&& in(p.get("viplevelid"), store.field("cards", t.get("VIPID"), "LEVELID", "")) && !goodsLines(p, t).isEmpty());
		ts.sort((a, b) -> Long.compare((long) a.get("BILLDATE"), (long) b.get("BILLDATE")));
		return ts;
	}

	static List<Map<String, Object>> goodsLines(Map<String, String> p, Map<String, Object> t) {
		List<Map<String, Object>> ls = new ArrayList<>();
		for (Map<String, Object> l : saleLines(t)) {
			if (in(p.get("goodsid"), l.get("GOODSID"))) {
				ls.add(l);
			}
		}
		return ls;
	}

	/** The company's cards of the shops and codes sent whose name, code or phone holds the filter. */
	List<Map<String, Object>> accounts(Map<String, String> p, String f) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : store.where("cards", c -> same(c.get("COMPANYID"), p.get("Companyid")) && in(p.get("shoplist"), c.get("SHOPID"))
				&& in(p.get("vipcode"), c.get("CODE")) && str(c, "NAME").contains(p.getOrDefault("vipname", ""))
				&& str(c, "MOBILENO").contains(p.getOrDefault("mobileno", ""))
				&& (str(c, "CODE").contains(f) || str(c, "NAME").contains(f) || str(c, "MOBILENO").contains(f)))) {
			Map<String, Object> row = new LinkedHashMap<>();
			member(row, c);
			row.put("SHOPNAME", store.field("shops", c.get("SHOPID"), "NAME", ""));
			row.put("VIPID", c.get("ID"));
			row.put("MOBILENO", c.get("MOBILENO"));
			row.put("SEXNAME", row.get("SEXTEXT"));
			row.put("STATUS", (int) num(c.get("STATUS")));
			row.put("DISCOUNT", c.get("DISCOUNT") == null ? 1 : num(c.get("DISCOUNT")));
			row.put("INVALIDDATE", Boolean.TRUE.equals(c.get("ISFOREVER")) || num(c.get("INVALIDDATE")) == 0 ? "永久有效" : date(c.get("INVALIDDATE"), "yyyy-MM-dd"));
			for (String k : new String[] { "MONEY", "GIFTMONEY", "INTEGRAL", "INITINTEGRAL" }) {
				row.put(k, num(c.get(k)));
			}
			row.put("INITMONEY", 0.0);
			long last = (long) num(c.get("CREATEDATE"));
			for (Map<String, Object> o : store.where("cardops", o -> same(o.get("CARDID"), c.get("ID")))) {
				last = Math.max(last, (long) o.get("BILLDATE"));
				if ("addmoney".equals(o.get("TYPE"))) {
					add(row, "ADDCOUNT", 1);
					add(row, "ADDMONEY", num(o.get("ADDMONEY")));
				} else if ("adjust".equals(o.get("TYPE"))) {
					boolean points = num(o.get("BILLTYPE")) == 1;
					add(row, points ? "CHANGEINTEGRAL" : "CHANGEMONEY", num(o.get(points ? "INTEGRAL" : "MONEY")));
					add(row, "CHANGECOUNT", points ? 0 : 1);
				} else if ("exchange".equals(o.get("TYPE"))) {
					add(row, "EXCHANGECOUNT", 1);
					add(row, "EXCHANGEINTEGRAL", num(o.get("INTEGRAL")));
				}
			}
			for (Map<String, Object> t : store.where("sales", t -> same(t.get("VIPID"), c.get("ID")))) {
				last = Math.max(last, (long) t.get("BILLDATE"));
				add(row, "PAYCOUNT", 1);
				add(row, "PAYMONEY", num(t.get("VIPPAYMONEY")));
				add(row, "GETINTEGRAL", num(t.get("GETINTEGRAL")));
			}
			row.put("LASTTIME", date(last, "yyyy-MM-dd HH:mm"));
			rows.add(row);
		}
		return rows;
	}

	static List<Map<String, Object>> group(List<Map<String, Object>> rs, Function<Map<String, Object>, Object> key, Fill f) {
		Map<Object, Map<String, Object>> rows = new LinkedHashMap<>();
		for (Map<String, Object> r : rs) {
			Object d = r.containsKey("SERVICETIME") ? r.get("SERVICETIME") : r.containsKey("CREATEDATE") ? r.get("CREATEDATE") : r.get("BILLDATE");
			f.fill(rows.computeIfAbsent(key.apply(r), k -> new LinkedHashMap<>(Map.of("BILLDATE", date(d, String.valueOf(k).matches("\\d{4}-\\d{2}") ? "yyyy-MM" : "yyyy-MM-dd")))), r);
		}
		return new ArrayList<>(rows.values());
	}

	Map<String, Object> paged(List<Map<String, Object>> rows, Map<String, String> p) {
		int rn = 0;
		for (Map<String, Object> row : rows) {
			row.values().removeIf(v -> v instanceof HashSet);
			for (Map.Entry<String, Object> e : row.entrySet()) {
				if (e.getValue() instanceof Double) {
					e.setValue(round((Double) e.getValue()));
				}
			}
			row.put("RN", ++rn);
		}
		return new LinkedHashMap<>(ShopServer.page(rows, p.get("PN")));
	}

	/** The member's code, name, sex and level. */
	static void member(Map<String, Object> row, Map<String, Object> c) {
		row.put("VIPCODE", c.get("CODE"));
		row.put("VIPNAME", c.get("NAME"));
		row.put("SEXTEXT", num(c.get("SEX")) == 1 ? "女" : "男");
		row.put("LEVELNAME", c.get("LEVELNAME"));
	}

	void bill(Map<String, Object> row, Map<String, Object> o) {
		row.put("BILLID", o.get("ID"));
		row.put("BILLNO", "HY" + date(o.get("BILLDATE"), "yyyyMMdd") + String.format("%04d", Integer.parseInt((String) o.get("ID"))));
		row.put("BILLDATE", date(o.get("BILLDATE"), "yyyy-MM-dd"));
		row.put("WRITETIME", date(o.get("BILLDATE"), "yyyy-MM-dd HH:mm"));
		row.put("SHOPNAME", store.field("shops", o.get("SHOPID"), "NAME", ""));
		row.put("REMARK", o.get("REMARK"));
	}

	static void pays(Map<String, Object> row, Map<String, Object> o) {
		for (String k : PAYS) {
			add(row, k, num(o.get(k)));
		}
		add(row, "TOTALMONEY", num(o.get("ADDMONEY")) + num(o.get("GIFTMONEY")));
	}

	static void count(Map<String, Object> row, String prefix, Map<String, Object> t) {
		add(row, prefix + (prefix.equals("TOTALPAY") ? "COUNT" : "Count"), 1);
		add(row, prefix + (prefix.equals("TOTALPAY") ? "MONEY" : "Money"), due(t));
	}

	Map<String, Object> card(Map<String, Object> op) {
		Map<String, Object> c = store.byId("cards", op.get("CARDID"));
		return c == null ? Map.of() : c;
	}

	static boolean inRange(Object ms, Map<String, String> p) {
		long t = (long) num(ms);
		return t >= (long) num(p.get("begindate")) && t < (long) num(p.get("enddate"));
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String str(Map<String, Object> r, String k) {
		return r.get(k) == null ? "" : String.valueOf(r.get(k));
	}

	static String date(Object ms, String fmt) {
		return new SimpleDateFormat(fmt).format(new Date((long) num(ms)));
	}
}
