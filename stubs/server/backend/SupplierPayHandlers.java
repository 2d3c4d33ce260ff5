// Stand-in for the shop backend: supplier payments, account names, pay modes and the supplier statement.
package backend;

import static backend.StockBillHandlers.num;
import static backend.StockBillHandlers.same;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.ShopServer.Refusal;

/**
 * Table "payments": one row per supplier payment, keyed as F_SupplierPayFeeBean (ID = BILLID).
 * The statement adds up the "stockbills" rows of BILLTYPE "purchase" and "return" (lines with QTY
 * and PRICE), the payments and the fees ("supplierfees") of each supplier of the company.
 */
class SupplierPayHandlers {

	final Store store;

	SupplierPayHandlers(ShopServer s) {
		store = s.store;
		// getSupplierPayList: the company's payments dated in the range, newest first
		s.on("20820201", p -> {
			List<Map<String, Object>> rows = store.where("payments", r -> same(r.get("COMPANYID"), p.get("Companyid"))
					&& inRange(r, p.get("begindate"), p.get("enddate")));
			rows.sort(Comparator.comparing((Map<String, Object> r) -> (Long) r.get("BILLDATE")).reversed());
			return ShopServer.page(rows, p.get("PN"));
		});
		// updateSupplierPay: a new payment when billid is empty, else the stored one is replaced
		s.on("20820202", p -> {
			Map<String, Object> pay;
			if (p.getOrDefault("billid", "").isEmpty()) {
				pay = store.insert("payments", "COMPANYID", p.get("Companyid"), "WRITER", p.get("userid"),
						"WRITETIME", System.currentTimeMillis());
				pay.put("BILLID", pay.get("ID"));
				pay.put("BILLNO", "FK" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + pay.get("ID"));
			} else {
				pay = payment(p);
			}
			Map<String, Object> sup = store.byId("suppliers", p.get("supplierid"));
			Map<String, Object> emp = store.byId("staff", p.get("empid"));
			Map<String, Object> ac = store.first("accounts", r -> same(r.get("COMPANYID"), p.get("Companyid"))
					&& same(r.get("NAME"), p.get("acname")));
			pay.put("MANUALID", p.get("manualid"));
			pay.put("SUPPLIERID", p.get("supplierid"));
			pay.put("SUPPLIERNAME", sup == null ? "" : sup.get("NAME"));
			pay.put("BILLDATE", Long.parseLong(p.get("billdate")));
			pay.put("ACNAME", p.get("acname"));
			pay.put("ACCODE", ac == null ? "" : ac.get("CODE"));
			pay.put("PAYMODE", p.get("paymode"));
			pay.put("MONEY", Double.parseDouble(p.get("money")));
			pay.put("EMPID", p.get("empid"));
			pay.put("EMPNAME", emp == null ? "" : emp.get("NAME"));
			pay.put("REMARK", p.get("remark"));
			return null;
		});
		// deleteSupplierPay
		s.on("20820203", p -> {
			store.table("payments").remove(payment(p));
			return null;
		});
		// getAcNameList: the company's capital accounts (whole rows: the finance pickers read ID and CODE too)
		s.on("20810104", p -> Map.of("list", store.where("accounts", r -> same(r.get("COMPANYID"), p.get("Companyid")))));
		// getPaymodeList: the company's pay modes
		s.on("20820205", p -> names("paymodes", "PAYMODE", p));
		// getAccountsPayableList: per supplier the balance before the range, purchases, returns and
		// payments in it, and what is owed at its end (the supplier's fees, as 折让, lower it)
		s.on("20820101", p -> {
			long begin = Long.parseLong(p.get("begindate"));
			long end = Long.parseLong(p.get("enddate"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> sup : store.where("suppliers", r -> same(r.get("COMPANYID"), p.get("Companyid")))) {
				double first = 0, in = 0, out = 0, paid = 0, red = 0;
				for (Map<String, Object> e : entries(p.get("Companyid"), sup.get("ID"))) {
					long date = (Long) e.get("DATE");
					if (date < begin) {
						first += num(e.get("PURINMONEY")) - num(e.get("PUROUTMONEY")) - num(e.get("PAYMONEY")) - num(e.get("REDMONEY"));
					} else if (date <= end) {
						in += num(e.get("PURINMONEY"));
						out += num(e.get("PUROUTMONEY"));
						paid += num(e.get("PAYMONEY"));
						red += num(e.get("REDMONEY"));
					}
				}
				Map<String, Object> r = new LinkedHashMap<>();
				for (String k : new String[] { "ID", "CODE", "NAME", "LINKER", "LINKERPHONENO" }) {
					r.put(k, sup.get(k) == null ? "" : sup.get(k));
				}
				r.put("FIRSTMONEY", first);
				r.put("PURINMONEY", in);
				r.put("PUROUTMONEY", out);
				r.put("PAYMONEY", paid);
				r.put("YFKMONEY", first + in - out - paid - red);
				rows.add(r);
			}
			return ShopServer.page(rows, p.get("PN"));
		});
		// getAccountsPayableDetail: the supplier's bills and payments in the range, with the balance
		// owed after each, starting from the firstmoney sent
		s.on("20820102", p -> {
			long begin = Long.parseLong(p.get("begindate"));
			long end = Long.parseLong(p.get("enddate"));
			double owed = Double.parseDouble(p.get("firstmoney"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> e : entries(p.get("Companyid"), p.get("supplierid"))) {
				long date = (Long) e.get("DATE");
				if (date >= begin && date <= end) {
					owed += num(e.get("PURINMONEY")) - num(e.get("PUROUTMONEY")) - num(e.get("PAYMONEY")) - num(e.get("REDMONEY"));
					e.remove("DATE");
					e.put("YFKMONEY", owed);
					list.add(e);
				}
			}
			return Map.of("list", list);
		});
	}

	/** The supplier's purchases, returns, payments and fees as statement rows, oldest first. */
	List<Map<String, Object>> entries(Object companyId, Object supplierId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> b : store.where("stockbills", r -> same(r.get("COMPANYID"), companyId)
				&& same(r.get("SUPPLIERID"), supplierId) && ("purchase".equals(r.get("BILLTYPE")) || "return".equals(r.get("BILLTYPE"))))) {
			double qty = 0, money = 0;
			for (Object o : (List<?>) b.get("lines")) {
				Map<?, ?> l = (Map<?, ?>) o;
				qty += num(l.get("QTY"));
				money += num(l.get("QTY")) * num(l.get("PRICE"));
			}
			boolean in = "purchase".equals(b.get("BILLTYPE"));
			list.add(entry(num(b.get("BILLDATE")), in ? "采购入库" : "采购退货", Math.round(qty),
					in ? money : 0, in ? 0 : money, 0, 0));
		}
		for (Map<String, Object> pay : store.where("payments", r -> same(r.get("COMPANYID"), companyId)
				&& same(r.get("SUPPLIERID"), supplierId))) {
			list.add(entry(num(pay.get("BILLDATE")), "付款", 0, 0, 0, num(pay.get("MONEY")), 0));
		}
		for (Map<String, Object> fee : store.where("supplierfees", r -> same(r.get("COMPANYID"), companyId)
				&& same(r.get("SUPPLIERID"), supplierId))) {
			list.add(entry(num(fee.get("BILLDATE")), "费用", 0, 0, 0, 0, num(fee.get("MONEY"))));
		}
		list.sort(Comparator.comparing(e -> (Long) e.get("DATE")));
		return list;
	}

	static Map<String, Object> entry(double date, String type, long qty, double in, double out, double paid, double red) {
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("DATE", (long) date);
		e.put("FDATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) date)));
		e.put("BILLTYPE", type);
		e.put("QTY", qty);
		e.put("PURINMONEY", in);
		e.put("PUROUTMONEY", out);
		e.put("PAYMONEY", paid);
		e.put("REDMONEY", red);
		return e;
	}

	Map<String, Object> payment(Map<String, String> p) throws Refusal {
		Map<String, Object> pay = store.byId("payments", p.get("billid"));
		if (pay == null || !same(pay.get("COMPANYID"), p.get("Companyid"))) {
			throw new Refusal("付款单不存在!");
		}
		return pay;
	}

	Map<String, Object> names(String table, String key, Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> r : store.where(table, r -> same(r.get("COMPANYID"), p.get("Companyid")))) {
			list.add(Map.of(key, r.get(key)));
		}
		return Map.of("list", list);
	}

	static boolean inRange(Map<String, Object> r, String begin, String end) {
		long d = (Long) r.get("BILLDATE");
		return d >= Long.parseLong(begin) && d <= Long.parseLong(end);
	}


}
