// Stand-in for the shop backend: member card operations (top-up with promotions, counts, renewal, adjustments, loss, replacement, password, gift exchange).
package backend;

import static backend.StockReportHandlers.round;
import static backend.StockBillHandlers.num;
import static backend.StockBillHandlers.same;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.ShopServer.Refusal;

/**
 * Each operation changes the stored card (table "cards") and adds one row to table "cardops":
 * TYPE ("addmoney", "addcount", "addtime", "adjust", "dateadjust", "guashi", "changecard", "password",
 * "exchange"), COMPANYID, CARDID, CARDCODE, SHOPID, WRITER, BILLDATE (ms), REMARK, ISSMS, and by type:
 * addmoney ADDMONEY, GIFTMONEY, PAYMONEY, BANKPAYMONEY, CREDITPAYMONEY; addcount the same pay keys,
 * ADDMONEY (total) and lines [{GOODSID, NAME, PRICE, QTY}]; addtime ADDMONEY, the pay keys, ADDDAY,
 * OLDINVALIDDATE, INVALIDDATE; adjust BILLTYPE (0 balance, 1 points), MONEY, INTEGRAL (the changes), OLDMONEY or OLDINTEGRAL (before);
 * dateadjust OLDINVALIDDATE, INVALIDDATE; guashi GUASHITYPE (0 reported lost, 1 restored);
 * changecard OLDCODE, NEWCODE; exchange INTEGRAL (points spent) and lines [{GOODSID, NAME, GIFTINTEGRAL, QTY}].
 * A card's counts are kept on it as COUNTS [{GOODSID, NAME, PRICE, QTY}] (the sales stand-in's getCardCount reads them);
 * top-up gifts add to GIFTMONEY.
 * The calls whose screens show the card afterwards answer with the card row.
 */
class CardOpHandlers {

	private static final String[] STATUS = { "正常", "停用", "挂失", "换卡", "过期" };
	private final Store store;

	CardOpHandlers(ShopServer s) {
		store = s.store;
		// cardAddMoney: balance and gift money grow by the top-up and its promotion gift
		s.on("20620201", p -> {
			Map<String, Object> c = normal(store.first("cards", r -> same(r.get("COMPANYID"), p.get("Companyid"))
					&& same(r.get("CODE"), p.get("vipcode"))));
			double add = num(p.get("addmoney")), gift = num(p.get("giftmoney"));
			if (add <= 0) {
				throw new Refusal("请输入充值金额！");
			}
			c.put("MONEY", round(num(c.get("MONEY")) + add + gift));
			c.put("GIFTMONEY", round(num(c.get("GIFTMONEY")) + gift));
			pays(op("addmoney", c, p), p).put("GIFTMONEY", gift);
			return c;
		});
		// getPromotionMoney: the gift of the largest current promotion of this shop and level the amount reaches
		s.on("20620202", p -> {
			long now = System.currentTimeMillis();
			double add = num(p.get("addmoney")), gift = 0, best = -1;
			for (Map<String, Object> d : store.where("discounts", r -> same(r.get("COMPANYID"), p.get("Companyid"))
					&& (empty(r.get("SHOPID")) || same(r.get("SHOPID"), p.get("shopid")))
					&& (empty(r.get("LEVELID")) || same(r.get("LEVELID"), p.get("levelid")))
					&& num(r.get("BEGINDATE")) <= now && (num(r.get("ENDDATE")) == 0 || now < num(r.get("ENDDATE")) + 86400000L)
					&& num(r.get("ADDMONEY")) <= add)) {
				if (num(d.get("ADDMONEY")) > best) {
					best = num(d.get("ADDMONEY"));
					gift = num(d.get("GIFTMONEY"));
				}
			}
			return Map.of("GIFTMONEY", gift);
		});
		// cardAddCount: the bought counts of each goods are added to the card's counts
		s.on("20620301", p -> {
			Map<String, Object> c = normal(card(p));
			JSONArray ja = new JSONArray(empty(p.get("list")) ? "[]" : p.get("list"));
			if (ja.length() == 0) {
				throw new Refusal("请添加充次项目！");
			}
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> counts = (List<Map<String, Object>>) c.computeIfAbsent("COUNTS", k -> new ArrayList<>());
			List<Map<String, Object>> lines = new ArrayList<>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				Map<String, Object> g = store.byId("goods", jo.optString("GoodsID"));
				if (g == null) {
					throw new Refusal("商品不存在！");
				}
				Map<String, Object> line = line(g, "PRICE", num(jo.optString("Price")), jo.optDouble("Qty"));
				lines.add(line);
				Map<String, Object> have = null;
				for (Map<String, Object> n : counts) {
					have = same(n.get("GOODSID"), g.get("ID")) ? n : have;
				}
				if (have == null) {
					counts.add(new LinkedHashMap<>(line));
				} else {
					have.put("QTY", num(have.get("QTY")) + jo.optDouble("Qty"));
				}
			}
			pays(op("addcount", c, p), p).put("lines", lines);
			return null;
		});
		// getHYLevelSP: the goods a member type lists (for counts), filtered by code or name
		s.on("20620303", p -> {
			Map<String, Object> t = store.byId("cardtypes", p.get("LevelId"));
			if (t == null) {
				throw new Refusal("会员类型不存在！");
			}
			String f = p.getOrDefault("FilterText", "");
			List<Map<String, Object>> goods = new ArrayList<>();
			for (Object id : (List<?>) t.getOrDefault("GOODSIDS", new ArrayList<>())) {
				Map<String, Object> g = store.byId("goods", id);
				if (g != null && (String.valueOf(g.get("NAME")).contains(f) || String.valueOf(g.get("CODE")).contains(f))) {
					goods.add(g);
				}
			}
			return ShopServer.page(goods, p.get("PN"));
		});
		// cardAddTime: the expiry moves on by the days bought, from today if it has passed
		s.on("20620401", p -> {
			Map<String, Object> c = normal(store.first("cards", r -> same(r.get("COMPANYID"), p.get("Companyid"))
					&& same(r.get("CODE"), p.get("code"))));
			int days = (int) num(p.get("addday"));
			if (days <= 0) {
				throw new Refusal("请输入续期天数！");
			}
			long old = (long) num(c.get("INVALIDDATE"));
			long to = Math.max(old, System.currentTimeMillis()) + days * 86400000L;
			c.put("INVALIDDATE", to);
			Map<String, Object> op = pays(op("addtime", c, p), p);
			op.put("ADDDAY", days);
			op.put("OLDINVALIDDATE", old);
			op.put("INVALIDDATE", to);
			return c;
		});
		// IntegralMoneyAdjust: billtype 0 changes the balance, 1 the points; neither may go below zero
		s.on("20620801", p -> {
			Map<String, Object> c = normal(card(p));
			boolean points = "1".equals(p.get("billtype"));
			String key = points ? "INTEGRAL" : "MONEY";
			double to = round(num(c.get(key)) + num(p.get(points ? "integral" : "money")));
			if (to < 0) {
				throw new Refusal(points ? "调整后积分不能小于0！" : "调整后余额不能小于0！");
			}
			c.put(key, to);
			Map<String, Object> op = op("adjust", c, p);
			op.put("BILLTYPE", points ? 1 : 0);
			op.put("MONEY", num(p.get("money")));
			op.put("INTEGRAL", num(p.get("integral")));
			op.put(points ? "OLDINTEGRAL" : "OLDMONEY", round(to - num(p.get(points ? "integral" : "money"))));
			return c;
		});
		// dateAdjust: the card's new expiry (ms)
		s.on("20620901", p -> {
			Map<String, Object> c = normal(card(p));
			long to = (long) num(p.get("invaliddate"));
			if (to <= 0) {
				throw new Refusal("请选择有效期！");
			}
			Map<String, Object> op = op("dateadjust", c, p);
			op.put("OLDINVALIDDATE", c.get("INVALIDDATE"));
			op.put("INVALIDDATE", to);
			c.put("INVALIDDATE", to);
			c.put("ISFOREVER", false);
			return c;
		});
		// HYGuaShi: type 0 reports a normal card lost (STATUS 2), type 1 restores a lost one
		s.on("20621001", p -> {
			Map<String, Object> c = card(p);
			boolean undo = "1".equals(p.get("type"));
			int status = (int) num(c.get("STATUS"));
			if (status != (undo ? 2 : 0)) {
				throw new Refusal(undo ? "该会员卡未挂失！" : "该会员卡已" + STATUS[status]);
			}
			c.put("STATUS", undo ? 0 : 2);
			op("guashi", c, p).put("GUASHITYPE", undo ? 1 : 0);
			return c;
		});
		// HYChangeCard: a normal or lost card gets a new, unused number (and chip id) and is normal again
		s.on("20621101", p -> {
			Map<String, Object> c = card(p);
			int status = (int) num(c.get("STATUS"));
			if (status != 0 && status != 2) {
				throw new Refusal("该会员卡已" + STATUS[status]);
			}
			String code = p.getOrDefault("newcode", "");
			if (code.isEmpty() || store.first("cards", r -> same(r.get("COMPANYID"), c.get("COMPANYID"))
					&& same(r.get("CODE"), code)) != null) {
				throw new Refusal(code.isEmpty() ? "请输入新卡号！" : "该会员卡号已存在！");
			}
			Map<String, Object> op = op("changecard", c, p);
			op.put("OLDCODE", c.get("CODE"));
			op.put("NEWCODE", code);
			c.put("CODE", code);
			if (!empty(p.get("mewvipcardid"))) {
				c.put("CARDPASSWORD", p.get("mewvipcardid"));
			}
			c.put("STATUS", 0);
			return c;
		});
		// HyChangePassWord: the new consumption password (MD5)
		s.on("20621201", p -> {
			Map<String, Object> c = normal(card(p));
			c.put("PASSWORD", p.get("newpassword"));
			op("password", c, p);
			return null;
		});
		// exchangeGift: the gifts' points come off the card (password checked where the card asks for one)
		s.on("20660607", p -> {
			Map<String, Object> c = normal(card(p));
			if (Boolean.TRUE.equals(c.get("ISPAYPASSWORD")) && !same(c.get("PASSWORD"), p.get("password"))) {
				throw new Refusal("密码错误！");
			}
			JSONArray ja = new JSONArray(empty(p.get("list")) ? "[]" : p.get("list"));
			List<Map<String, Object>> lines = new ArrayList<>();
			double points = 0;
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				Map<String, Object> g = store.byId("goods", jo.optString("GoodsID"));
				if (g == null) {
					throw new Refusal("礼品不存在！");
				}
				lines.add(line(g, "GIFTINTEGRAL", jo.optDouble("PayIntegral"), jo.optDouble("Qty")));
				points += jo.optDouble("PayIntegral") * jo.optDouble("Qty");
			}
			if (lines.isEmpty()) {
				throw new Refusal("请添加兑换礼品！");
			}
			if (points > num(c.get("INTEGRAL"))) {
				throw new Refusal("积分不足！");
			}
			c.put("INTEGRAL", round(num(c.get("INTEGRAL")) - points));
			for (Map<String, Object> l : lines) {
				Map<String, Object> st = store.first("stock", r -> same(r.get("SHOPID"), p.get("shopid"))
						&& same(r.get("GOODSID"), l.get("GOODSID")));
				if (st == null) {
					st = store.insert("stock", "SHOPID", p.get("shopid"), "GOODSID", l.get("GOODSID"), "STOCKQTY", 0.0);
				}
				st.put("STOCKQTY", num(st.get("STOCKQTY")) - (double) l.get("QTY"));
			}
			Map<String, Object> op = op("exchange", c, p);
			op.put("WRITER", p.get("userid"));
			op.put("INTEGRAL", points);
			op.put("lines", lines);
			return null;
		});
	}

	/** The company's card named by vipid. */
	private Map<String, Object> card(Map<String, String> p) throws Refusal {
		Map<String, Object> c = store.byId("cards", p.get("vipid"));
		if (c == null || !same(c.get("COMPANYID"), p.get("Companyid"))) {
			throw new Refusal("会员不存在！");
		}
		return c;
	}

	/** The card, refused unless it is in use (STATUS 0). */
	private static Map<String, Object> normal(Map<String, Object> c) throws Refusal {
		if (c == null) {
			throw new Refusal("会员不存在！");
		}
		int status = (int) num(c.get("STATUS"));
		if (status != 0) {
			throw new Refusal("该会员卡已" + STATUS[status]);
		}
		return c;
	}

	/** The record of one operation on the card. */
	private Map<String, Object> op(String type, Map<String, Object> c, Map<String, String> p) {
		return store.insert("cardops", "TYPE", type, "COMPANYID", c.get("COMPANYID"), "CARDID", c.get("ID"),
				"CARDCODE", c.get("CODE"), "SHOPID", p.get("shopid"), "WRITER", p.get("writer"),
				"BILLDATE", System.currentTimeMillis(), "REMARK", p.getOrDefault("remark", ""),
				"ISSMS", p.getOrDefault("issms", p.getOrDefault("issmd", "0")));
	}

	private static Map<String, Object> pays(Map<String, Object> op, Map<String, String> p) {
		op.put("ADDMONEY", num(p.get("addmoney")));
		op.put("PAYMONEY", num(p.get("paymoney")));
		op.put("BANKPAYMONEY", num(p.get("bankpaymoney")));
		op.put("CREDITPAYMONEY", num(p.get("creditpaymoney")));
		return op;
	}

	private static Map<String, Object> line(Map<String, Object> g, String priceKey, double price, double qty) {
		Map<String, Object> l = new LinkedHashMap<>();
		l.put("GOODSID", g.get("ID"));
		l.put("NAME", g.get("NAME"));
		l.put(priceKey, price);
		l.put("QTY", qty);
		return l;
	}

	private static boolean empty(Object v) {
		return v == null || String.valueOf(v).isEmpty();
	}

}
