// Stand-in for the shop backend: member appointments (book, list, detail, cancel, reminders, notice count).
package backend;

import static backend.StockBillHandlers.same;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.ShopServer.Refusal;

/** Table "appointments": COMPANYID, SHOPID, BILLNO, VIPID, SERVICEEMPID, SERVICETIME (ms), REMARK, WRITER,
 * STATUS (0 booked, -1 cancelled), NOTICE (reminder still on), lines [{GOODSID, NAME, CODE, TYPENAME, PRICE, PayPrice, Qty}]. */
class AppointmentHandlers {

	private final Store store;

	AppointmentHandlers(ShopServer s) {
		store = s.store;
		// yuyuePosSales: book an appointment for a member with goods, a staff member and a time
		s.on("20620502", p -> {
			Map<String, Object> card = store.byId("cards", p.get("vipid"));
			if (card == null) {
				throw new Refusal("会员不存在!");
			}
			JSONArray list = new JSONArray(p.getOrDefault("list", "").isEmpty() ? "[]" : p.get("list"));
			if (list.length() == 0) {
				throw new Refusal("请添加预约商品!");
			}
			List<Map<String, Object>> lines = new ArrayList<>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject jo = list.getJSONObject(i);
				Map<String, Object> goods = store.byId("goods", jo.optString("GoodsID"));
				if (goods == null) {
					throw new Refusal("商品不存在!");
				}
				Map<String, Object> line = new LinkedHashMap<>();
				line.put("GOODSID", goods.get("ID"));
				line.put("NAME", goods.get("NAME"));
				line.put("CODE", goods.get("CODE"));
				line.put("TYPENAME", goods.getOrDefault("TYPENAME", ""));
				line.put("PRICE", jo.optDouble("Price"));
				line.put("PayPrice", jo.optDouble("PayPrice"));
				line.put("Qty", jo.optDouble("Qty"));
				lines.add(line);
			}
			String billNo = "YY" + new SimpleDateFormat("yyyyMMdd").format(new Date())
					+ String.format("%04d", store.table("appointments").size() + 1);
			store.insert("appointments", "COMPANYID", p.get("Companyid"), "SHOPID", p.get("shopid"), "BILLNO", billNo,
					"VIPID", card.get("ID"), "SERVICEEMPID", p.get("serviceempid"),
					"SERVICETIME", Long.parseLong(p.get("servicetime")), "REMARK", p.getOrDefault("remark", ""),
					"WRITER", p.get("writer"), "STATUS", 0, "NOTICE", true, "lines", lines);
			return Map.of("BillNo", billNo);
		});
		// getOrderList: a shop's appointments (type 1: those still booked), soonest first
		s.on("20660403", p -> {
			long begin = Long.parseLong(p.getOrDefault("begindate", "0"));
			long end = Long.parseLong(p.getOrDefault("enddate", "0"));
			List<Map<String, Object>> bills = store.where("appointments", r -> same(r.get("COMPANYID"), p.get("Companyid"))
					&& same(r.get("SHOPID"), p.get("shopid")) && (!"1".equals(p.get("type")) || (int) r.get("STATUS") == 0)
					&& (begin == 0 || (long) r.get("SERVICETIME") >= begin) && (end == 0 || (long) r.get("SERVICETIME") <= end));
			bills.sort(Comparator.comparingLong(r -> (long) r.get("SERVICETIME")));
			List<Map<String, Object>> rows = new ArrayList<>();
			double total = 0;
			for (Map<String, Object> b : bills) {
				rows.add(row(b, rows.size() + 1));
				for (Object l : (List<?>) b.get("lines")) {
					Map<?, ?> line = (Map<?, ?>) l;
					total += (double) line.get("PayPrice") * (double) line.get("Qty");
				}
			}
			Map<String, Object> data = ShopServer.page(rows, p.get("PN"));
			data.put("BillCount", rows.size());
			data.put("TotalMoney", Math.round(total * 100) / 100.0);
			return data;
		});
		// setOrderStatus: -1 cancels the appointment
		s.on("20660402", p -> {
			bill(p.get("billid")).put("STATUS", Integer.parseInt(p.get("status")));
			return null;
		});
		// cancelOrderNotice: no more reminders for this appointment
		s.on("20660404", p -> {
			bill(p.get("billid")).put("NOTICE", false);
			return null;
		});
		// getOrderDetailList: the booked goods
		s.on("20660401", p -> Map.of("list", bill(p.get("billid")).get("lines")));
		// BillNotice: how many of the company's booked appointments still ask for a reminder
		s.on("20660624", p -> Map.of("count", store.where("appointments", r -> same(r.get("COMPANYID"), p.get("Companyid"))
				&& (int) r.get("STATUS") == 0 && Boolean.TRUE.equals(r.get("NOTICE"))).size()));
	}


	private Map<String, Object> bill(String id) throws Refusal {
		Map<String, Object> b = store.byId("appointments", id);
		if (b == null) {
			throw new Refusal("订单不存在!");
		}
		return b;
	}

	private Map<String, Object> row(Map<String, Object> b, int rn) {
		Map<String, Object> shop = store.byId("shops", b.get("SHOPID"));
		Map<String, Object> card = store.byId("cards", b.get("VIPID"));
		Map<String, Object> emp = store.byId("staff", b.get("SERVICEEMPID"));
		long time = (long) b.get("SERVICETIME");
		long minutes = (time - System.currentTimeMillis()) / 60000;
		List<?> lines = (List<?>) b.get("lines");
		double qty = 0;
		for (Object l : lines) {
			qty += (double) ((Map<?, ?>) l).get("Qty");
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("RN", rn);
		r.put("BILLID", b.get("ID"));
		r.put("BILLNO", b.get("BILLNO"));
		r.put("SHOPID", b.get("SHOPID"));
		r.put("SHOPNAME", shop == null ? "" : shop.get("NAME"));
		r.put("EMPCODE", emp == null ? "" : emp.get("CODE"));
		r.put("EMPNAME", emp == null ? "" : emp.get("NAME"));
		r.put("SERVICETIME", time);
		r.put("SERVICETIME_DIFF", minutes >= 0 ? minutes / 60 + "小时" + minutes % 60 + "分钟后" : "已过时");
		r.put("STATUS", b.get("STATUS"));
		r.put("STATUSTEXT", (int) b.get("STATUS") == 0 ? "已预约" : "已取消");
		r.put("VIPCODE", card == null ? "" : card.get("CODE"));
		r.put("VIPNAME", card == null ? "" : card.get("NAME"));
		r.put("LEVELNAME", card == null ? "" : card.get("LEVELNAME"));
		r.put("REMARK", b.get("REMARK"));
		r.put("GOODSCOUNT", lines.size());
		r.put("TOTALQTY", (int) qty);
		return r;
	}
}
