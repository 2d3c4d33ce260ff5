// Stand-in for the shop backend: the finance hub (capital accounts, income/expense items, transfers, expense and revenue documents, supplier fees, shop refunds and fees, receivables) and its FR_ reports.
package backend;

import static backend.StockBillHandlers.num;
import static backend.StockBillHandlers.same;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.ShopServer.Refusal;

/**
 * The 205xxxx calls send no Companyid (the real backend takes it from its session); the stand-in
 * keeps no session, so they act for the one company it holds (the first stored), or the one sent.
 * Tables: "accounts" (ID, CODE, NAME, FIRSTDATE, FIRSTMONEY, BLANKNO, BLANKNAME, BLANKUSER, ISSTOP,
 * REMARK), "bpitems" (income/expense items: ID, CODE, NAME, CATEGORY, TYPE 1 expense / 2 income,
 * ISSTOP, REMARK), "transfers" (BILLID, ACOUTID, ACINID, MONEY, ...), "prdocs" (expense TYPE 1 /
 * revenue TYPE 2 documents: BILLID, ACID, PAYMODE, MONEY and "lines" {ID, BILLID, ITEMID,
 * ITEMCODE, ITEMNAME, MONEY, REMARK}), "supplierfees", "shopbacks", "shopfees" (keys of
 * F_SupplierPayFeeBean / F_ShopBackFeeBean). Every row has COMPANYID and BILLDATE (ms).
 * Account balances: revenue documents and shop refunds pay in, expense documents, supplier fees,
 * shop fees and supplier payments ("payments", by ACNAME) pay out, transfers move money between
 * two accounts; a fee marked NOTCHECKAC leaves the account alone.
 */
class FinanceHandlers {

	final Store store;
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	FinanceHandlers(ShopServer s) {
		store = s.store;
		// updateCapitalAccount / deleteCapitalAccount
		s.on("2050102", p -> {
			Map<String, Object> ac = p.get("id").isEmpty() ? store.insert("accounts", "COMPANYID", company(p)) : row("accounts", p.get("id"), p);
			for (String k : new String[] { "code", "name", "blankno", "blankname", "blankuser", "remark" }) {
				ac.put(k.toUpperCase(), p.get(k));
			}
			ac.put("FIRSTDATE", Long.parseLong(p.get("firstdate")));
			ac.put("FIRSTMONEY", Double.parseDouble(p.get("firstmoney")));
			ac.put("ISSTOP", Boolean.parseBoolean(p.get("isstop")));
			return null;
		});
		s.on("2050103", p -> remove("accounts", p.get("id"), p));
		// income/expense items: list of one type, update, delete, categories in use
		s.on("2050201", p -> Map.of("_List", store.where("bpitems", r -> mine(r, p) && same(r.get("TYPE"), p.get("type")))));
		s.on("2050202", p -> {
			Map<String, Object> it = p.get("id").isEmpty() ? store.insert("bpitems", "COMPANYID", company(p)) : row("bpitems", p.get("id"), p);
			for (String k : new String[] { "code", "name", "category", "remark" }) {
				it.put(k.toUpperCase(), p.get(k));
			}
			it.put("TYPE", Integer.parseInt(p.get("type")));
			it.put("ISSTOP", Boolean.parseBoolean(p.get("isstop")));
			return null;
		});
		s.on("2050203", p -> remove("bpitems", p.get("id"), p));
		s.on("2050204", p -> {
			List<Map<String, Object>> list = new ArrayList<>();
			store.where("bpitems", r -> mine(r, p)).stream().map(r -> r.get("CATEGORY")).filter(c -> c != null && !"".equals(c))
					.distinct().forEach(c -> list.add(Map.of("CATEGORY", c)));
			return Map.of("_List", list);
		});
		// transfers between accounts
		s.on("2050301", p -> list("transfers", p));
		s.on("2050302", p -> {
			if (same(p.get("acoutid"), p.get("acinid"))) {
				throw new Refusal("转出账户不能与转入账户相同！");
			}
			Map<String, Object> b = bill("transfers", "CQ", p);
			Map<String, Object> out = account(p.get("acoutid"), p), in = account(p.get("acinid"), p);
			b.put("ACOUTID", out.get("ID"));
			b.put("ACOUTCODE", out.get("CODE"));
			b.put("ACOUTNAME", out.get("NAME"));
			b.put("ACINID", in.get("ID"));
			b.put("ANINCODE", in.get("CODE"));
			b.put("ACINNAME", in.get("NAME"));
			b.put("MONEY", Double.parseDouble(p.get("money")));
			return null;
		});
		s.on("2050303", p -> delete("transfers", p));
		// expense (20504xx, TYPE 1) and revenue (20505xx, TYPE 2) documents
		for (int type = 1; type <= 2; type++) {
			final int t = type;
			String c = type == 1 ? "20504" : "20505";
			s.on(c + "01", p -> ShopServer.page(sorted(store.where("prdocs", r -> mine(r, p) && same(r.get("TYPE"), t) && inRange(r, p))), p.get("PN")));
			s.on(c + "02", p -> {
				Map<String, Object> b = bill("prdocs", t == 1 ? "ZC" : "SR", p);
				b.put("TYPE", t);
				account(b, p);
				List<Map<String, Object>> lines = new ArrayList<>();
				double sum = 0;
				List<Map<String, String>> detail = ShopServer.GSON.fromJson(p.get("_detail"), new TypeToken<List<Map<String, String>>>() {}.getType());
				for (Map<String, String> d : detail) {
					Map<String, Object> item = store.byId("bpitems", d.get("itemid"));
					Map<String, Object> l = new LinkedHashMap<>();
					l.put("ID", store.nextId());
					l.put("BILLID", b.get("BILLID"));
					l.put("ITEMID", d.get("itemid"));
					l.put("ITEMCODE", item == null ? "" : item.get("CODE"));
					l.put("ITEMNAME", item == null ? "" : item.get("NAME"));
					l.put("MONEY", Double.parseDouble(d.get("money")));
					l.put("REMARK", d.getOrDefault("remark", ""));
					sum += Double.parseDouble(d.get("money"));
					lines.add(l);
				}
				b.put("lines", lines);
				b.put("MONEY", sum);
				return null;
			});
			s.on(c + "03", p -> delete("prdocs", p));
			s.on(c + "04", p -> names("paymodes", "PAYMODE", p));
			s.on(c + "05", p -> {
				Map<String, Object> m = new LinkedHashMap<>(row("prdocs", p.get("billid"), p));
				Object lines = m.remove("lines");
				m.put("ISCHECK", false);
				return Map.of("_Master", List.of(m), "_Detail", lines);
			});
		}
		// supplier fees, shop refunds, shop fees
		s.on("2050801", p -> list("supplierfees", p));
		s.on("2050802", p -> {
			Map<String, Object> b = bill("supplierfees", "CF", p);
			Map<String, Object> sup = store.byId("suppliers", p.get("supplierid"));
			b.put("SUPPLIERID", p.get("supplierid"));
			b.put("SUPPLIERCOED", sup == null ? "" : sup.get("CODE"));
			b.put("SUPPLIERNAME", sup == null ? "" : sup.get("NAME"));
			fee(b, p);
			return null;
		});
		s.on("2050803", p -> delete("supplierfees", p));
		s.on("2050804", p -> names("paymodes", "PAYMODE", p));
		for (String c : new String[] { "20510", "20511" }) {
			String table = c.equals("20510") ? "shopbacks" : "shopfees";
			s.on(c + "01", p -> list(table, p));
			s.on(c + "02", p -> {
				Map<String, Object> b = bill(table, c.equals("20510") ? "TK" : "KF", p);
				Map<String, Object> shop = store.byId("shops", p.get("shopid"));
				b.put("SHOPID", p.get("shopid"));
				b.put("SHOPCODE", shop == null ? "" : shop.get("CODE"));
				b.put("SHOPNAME", shop == null ? "" : shop.get("NAME"));
				fee(b, p);
				return null;
			});
			s.on(c + "03", p -> delete(table, p));
			s.on(c + "04", p -> names("paymodes", "PAYMODE", p));
		}
		// receivables per shop: refunds paid back and fees charged, from the shops' stored documents
		s.on("2050901", p -> {
			long begin = Long.parseLong(p.get("begindate")), end = Long.parseLong(p.get("enddate"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> shop : store.where("shops", r -> mine(r, p))) {
				double first = 0, paid = 0, red = 0;
				for (Map<String, Object> e : shopEntries(shop.get("ID"), p)) {
					long d = (Long) e.get("BILLDATE");
					if (d < begin) {
						first -= num(e.get("PAYMONEY")) + num(e.get("REDMONEY"));
					} else if (d <= end) {
						paid += num(e.get("PAYMONEY"));
						red += num(e.get("REDMONEY"));
					}
				}
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("ID", shop.get("ID"));
				r.put("CODE", shop.get("CODE"));
				r.put("NAME", shop.get("NAME"));
				r.put("PHONENO", shop.getOrDefault("PHONENO", ""));
				r.put("MANAGER", shop.getOrDefault("MANAGER", ""));
				r.put("FIRSTMONEY", first);
				r.put("SALEMONEY", 0);
				r.put("RETURNMONEY", 0);
				r.put("PAYMONEY", paid);
				r.put("REDMONEY", red);
				r.put("YSKMONEY", first - paid - red);
				list.add(r);
			}
			return Map.of("_List", list);
		});
		s.on("2050902", p -> {
			double owed = Double.parseDouble(p.get("firstmoney"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> e : shopEntries(p.get("shopid"), p)) {
				if (inRange(e, p)) {
					owed -= num(e.get("PAYMONEY")) + num(e.get("REDMONEY"));
					e.put("YSKMONEY", owed);
					list.add(e);
				}
			}
			return Map.of("_List", list);
		});
		// reports
		s.on("2051201", p -> {
			long begin = Long.parseLong(p.get("begindate")), end = Long.parseLong(p.get("enddate"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> ac : store.where("accounts", r -> mine(r, p))) {
				double init = num(ac.get("FIRSTMONEY")), first = init, in = 0, out = 0;
				for (Map<String, Object> m : moves(ac, p)) {
					long d = (Long) m.get("BILLDATE");
					if (d < begin) {
						first += num(m.get("INMONEY")) - num(m.get("OUTMONEY"));
					} else if (d <= end) {
						in += num(m.get("INMONEY"));
						out += num(m.get("OUTMONEY"));
					}
				}
				Map<String, Object> r = new LinkedHashMap<>();
				for (String k : new String[] { "ID", "CODE", "NAME", "FIRSTDATE", "REMARK" }) {
					r.put(k, ac.get(k) == null ? "" : ac.get(k));
				}
				r.put("INITMONEY", init);
				r.put("FIRSTMONEY", first);
				r.put("INMONEY", in);
				r.put("OUTMONEY", out);
				r.put("STOCKMONEY", first + in - out);
				list.add(r);
			}
			return Map.of("_List", list);
		});
		s.on("2051202", p -> {
			double money = Double.parseDouble(p.get("firstmoney"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> m : moves(account(p.get("acid"), p), p)) {
				if (inRange(m, p)) {
					money += num(m.get("INMONEY")) - num(m.get("OUTMONEY"));
					m.put("STOCKMONEY", money);
					list.add(m);
				}
			}
			return Map.of("_List", list);
		});
		s.on("2051203", p -> list("transfers", p));
		for (int type = 1; type <= 2; type++) {
			final int t = type;
			s.on("205120" + (3 + t), p -> {
				List<Map<String, Object>> rows = new ArrayList<>();
				for (Map<String, Object> b : sorted(store.where("prdocs", r -> mine(r, p) && same(r.get("TYPE"), t) && inRange(r, p)))) {
					for (Object o : (List<?>) b.get("lines")) {
						Map<String, Object> r = dated(b);
						r.remove("lines");
						Map<?, ?> l = (Map<?, ?>) o;
						r.put("ITEMID", l.get("ITEMID"));
						r.put("ITEMNAME", l.get("ITEMNAME"));
						r.put("MONEY", l.get("MONEY"));
						r.put("DEREMARK", l.get("REMARK"));
						rows.add(r);
					}
				}
				return ShopServer.page(rows, p.get("PN"));
			});
		}
		s.on("2051206", p -> report("payments", p));
		s.on("2051207", p -> report("supplierfees", p));
		s.on("2051208", p -> report("shopbacks", p));
		s.on("2051209", p -> report("shopfees", p));
	}

	/** The company asked for: the one sent, else the one the stand-in holds. */
	Object company(Map<String, String> p) {
		return p.containsKey("Companyid") ? p.get("Companyid") : store.table("companies").get(0).get("ID");
	}

	boolean mine(Map<String, Object> r, Map<String, String> p) {
		return same(r.get("COMPANYID"), company(p));
	}

	Map<String, Object> row(String table, Object id, Map<String, String> p) throws Refusal {
		Map<String, Object> r = store.byId(table, id);
		if (r == null || !mine(r, p)) {
			throw new Refusal("记录不存在!");
		}
		return r;
	}

	Map<String, Object> account(Object id, Map<String, String> p) throws Refusal {
		Map<String, Object> ac = store.byId("accounts", id);
		if (ac == null || !mine(ac, p)) {
			throw new Refusal("请设置账户！");
		}
		return ac;
	}

	void account(Map<String, Object> b, Map<String, String> p) throws Refusal {
		Map<String, Object> ac = account(p.get("acid"), p);
		b.put("ACID", ac.get("ID"));
		b.put("ACCODE", ac.get("CODE"));
		b.put("ACNAME", ac.get("NAME"));
		b.put("PAYMODE", p.get("paymode"));
	}

	/** A new bill when billid is empty, else the stored one; the shared keys are filled in. */
	Map<String, Object> bill(String table, String prefix, Map<String, String> p) throws Refusal {
		Map<String, Object> b;
		if (p.getOrDefault("billid", "").isEmpty()) {
			b = store.insert(table, "COMPANYID", company(p), "WRITETIME", System.currentTimeMillis());
			b.put("BILLID", b.get("ID"));
			b.put("BILLNO", prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + b.get("ID"));
		} else {
			b = row(table, p.get("billid"), p);
		}
		Map<String, Object> emp = store.byId("staff", p.get("empid"));
		b.put("BILLDATE", Long.parseLong(p.get("billdate")));
		b.put("MANUALID", p.get("manualid"));
		b.put("EMPID", p.get("empid"));
		b.put("EMPCODE", emp == null ? "" : emp.get("CODE"));
		b.put("EMPNAME", emp == null ? "" : emp.get("NAME"));
		b.put("REMARK", p.get("remark"));
		return b;
	}

	void fee(Map<String, Object> b, Map<String, String> p) throws Refusal {
		account(b, p);
		b.put("MONEY", Double.parseDouble(p.get("money")));
		b.put("ITEMNAME", p.getOrDefault("itemname", ""));
		b.put("NOTCHECKAC", Boolean.parseBoolean(p.getOrDefault("notcheckac", "false")));
	}

	Object delete(String table, Map<String, String> p) throws Refusal {
		return remove(table, p.get("billid"), p);
	}

	Object remove(String table, Object id, Map<String, String> p) throws Refusal {
		store.table(table).remove(row(table, id, p));
		return null;
	}

	Map<String, Object> list(String table, Map<String, String> p) {
		return ShopServer.page(sorted(store.where(table, r -> mine(r, p) && inRange(r, p))), p.get("PN"));
	}

	/** Report rows: the stored bills of the range with the day as text and the supplier as SUP*. */
	Map<String, Object> report(String table, Map<String, String> p) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> b : sorted(store.where(table, r -> mine(r, p) && inRange(r, p)))) {
			Map<String, Object> r = dated(b);
			r.put("SUPNAME", b.get("SUPPLIERNAME"));
			rows.add(r);
		}
		return ShopServer.page(rows, p.get("PN"));
	}

	static Map<String, Object> dated(Map<String, Object> b) {
		Map<String, Object> r = new LinkedHashMap<>(b);
		r.put("BILLDATE", DAY.format(new Date((Long) b.get("BILLDATE"))));
		return r;
	}

	/** The shop's refunds (paid back) and fees (deducted), oldest first, as statement rows. */
	List<Map<String, Object>> shopEntries(Object shopId, Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String table : new String[] { "shopbacks", "shopfees" }) {
			for (Map<String, Object> b : store.where(table, r -> mine(r, p) && same(r.get("SHOPID"), shopId))) {
				Map<String, Object> e = new LinkedHashMap<>();
				for (String k : new String[] { "BILLID", "BILLDATE", "MANUALID", "REMARK" }) {
					e.put(k, b.get(k));
				}
				e.put("BILLTYPE", table.equals("shopbacks") ? "回款" : "费用");
				e.put("FDATE", DAY.format(new Date((Long) b.get("BILLDATE"))));
				e.put("QTY", 0);
				e.put("SALEMONEY", 0);
				e.put("RETURNMONEY", 0);
				e.put("PAYMONEY", table.equals("shopbacks") ? b.get("MONEY") : 0);
				e.put("REDMONEY", table.equals("shopfees") ? b.get("MONEY") : 0);
				list.add(e);
			}
		}
		list.sort(Comparator.comparing(e -> (Long) e.get("BILLDATE")));
		return list;
	}

	/** Every movement of the account, oldest first: {BILLID, MANUALID, BILLTYPE, FDATE, BILLDATE, INMONEY, OUTMONEY, REMARK}. */
	List<Map<String, Object>> moves(Map<String, Object> ac, Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<>();
		Object id = ac.get("ID");
		for (Map<String, Object> b : store.where("transfers", r -> mine(r, p))) {
			if (same(b.get("ACINID"), id)) {
				list.add(move(b, "存入", num(b.get("MONEY")), 0));
			}
			if (same(b.get("ACOUTID"), id)) {
				list.add(move(b, "取出", 0, num(b.get("MONEY"))));
			}
		}
		for (Map<String, Object> b : store.where("prdocs", r -> mine(r, p) && same(r.get("ACID"), id))) {
			boolean in = same(b.get("TYPE"), 2);
			list.add(move(b, in ? "收入单" : "支出单", in ? num(b.get("MONEY")) : 0, in ? 0 : num(b.get("MONEY"))));
		}
		for (String table : new String[] { "shopbacks", "shopfees", "supplierfees" }) {
			for (Map<String, Object> b : store.where(table, r -> mine(r, p) && same(r.get("ACID"), id) && !Boolean.TRUE.equals(r.get("NOTCHECKAC")))) {
				boolean in = table.equals("shopbacks");
				list.add(move(b, in ? "客户回款" : table.equals("shopfees") ? "客户费用" : "厂商费用", in ? num(b.get("MONEY")) : 0, in ? 0 : num(b.get("MONEY"))));
			}
		}
		for (Map<String, Object> b : store.where("payments", r -> mine(r, p) && same(r.get("ACNAME"), ac.get("NAME")))) {
			list.add(move(b, "厂商付款", 0, num(b.get("MONEY"))));
		}
		list.sort(Comparator.comparing(m -> (Long) m.get("BILLDATE")));
		return list;
	}

	static Map<String, Object> move(Map<String, Object> b, String type, double in, double out) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("BILLID", b.get("BILLID"));
		m.put("MANUALID", b.get("MANUALID"));
		m.put("BILLTYPE", type);
		m.put("BILLDATE", b.get("BILLDATE"));
		m.put("FDATE", DAY.format(new Date((Long) b.get("BILLDATE"))));
		m.put("INMONEY", in);
		m.put("OUTMONEY", out);
		m.put("REMARK", b.get("REMARK"));
		return m;
	}

	Map<String, Object> names(String table, String key, Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> r : store.where(table, r -> mine(r, p))) {
			list.add(Map.of(key, r.get(key)));
		}
		return Map.of("list", list);
	}

	static List<Map<String, Object>> sorted(List<Map<String, Object>> rows) {
		rows.sort(Comparator.comparing((Map<String, Object> r) -> (Long) r.get("BILLDATE")).reversed());
		return rows;
	}

	static boolean inRange(Map<String, Object> r, Map<String, String> p) {
		long d = (Long) r.get("BILLDATE");
		return d >= Long.parseLong(p.get("begindate")) && d <= Long.parseLong(p.get("enddate"));
	}


}
