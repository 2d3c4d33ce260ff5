// Stand-in for the shop backend, which can't be had here: a small HTTP server on 127.0.0.1 that
// keeps its records in memory and computes each answer from what it was sent and stored.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

	/** Answers one InterfaceCode from the posted form. */
	public interface Handler {
		Object handle(Map<String, String> p) throws Exception;
	}

	/** A refusal: the reply carries success false and this message. */
	public static class Refusal extends Exception {
		public Refusal(String message) {
			super(message);
		}
	}

	private static ShopServer instance;
	static final Gson GSON = new Gson();

	public final Store store = new Store();
	public final String url;
	final Map<String, Handler> handlers = new HashMap<>();
	private final HttpServer http;

	/** Starts the one server of this JVM and points the app's "server" setting at it. */
	public static synchronized ShopServer start() throws IOException {
		if (instance == null) {
			instance = new ShopServer();
			System.setProperty("server", instance.url);
		}
		return instance;
	}

	private ShopServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		url = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/system/systemService", this::service);
		http.createContext("/update/jxc/update.xml", this::update);
		http.createContext("/mall/paylink", this::service);
		new CoreHandlers(this);
		new RegisterHandlers(this);
		new AppointmentHandlers(this);
		new CardHandlers(this);
		new StockBillHandlers(this);
		new SupplierPayHandlers(this);
		new SettingHandlers(this);
		new BaseRecordHandlers(this);
		new CardOpHandlers(this);
		new SalesHandlers(this);
		http.createContext("/update/jxc/", new MainHandlers(this)::ads);
		new GoodsHandlers(this);
		new FinanceHandlers(this);
		new StockReportHandlers(this);
		new SalesReportHandlers(this);
		new MemberReportHandlers(this);
		http.start();
	}

	void on(String interfaceCode, Handler handler) {
		handlers.put(interfaceCode, handler);
	}

	private void service(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex);
		Map<String, Object> reply = new LinkedHashMap<>();
		// The mall's pay link is posted without an InterfaceCode: it is answered by its path.
		Handler h = handlers.get(p.getOrDefault("InterfaceCode", ex.getHttpContext().getPath()));
		try {
			if (h == null) {
				throw new Refusal("未知接口 " + p.get("InterfaceCode"));
			}
			Object data;
			synchronized (store) {
				data = h.handle(p);
			}
			reply.put("success", true);
			reply.put("message", "操作成功");
			reply.put("data", data == null ? "" : GSON.toJson(data));
		} catch (Refusal r) {
			reply.put("success", false);
			reply.put("message", r.getMessage());
			reply.put("data", "");
		} catch (Exception e) {
			e.printStackTrace();
			reply.put("success", false);
			reply.put("message", "服务器错误: " + e);
			reply.put("data", "");
		}
		send(ex, GSON.toJson(reply));
	}

	/** The update descriptor states the app's own version, so no update is offered. */
	private void update(HttpExchange ex) throws IOException {
		send(ex, "<update><version_code>1</version_code><version_name>1.0</version_name>"
				+ "<apk_name>invoicing.apk</apk_name><description></description></update>");
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		String body = buf.toString(StandardCharsets.UTF_8);
		if (ex.getRequestURI().getRawQuery() != null) {
			body = ex.getRequestURI().getRawQuery() + "&" + body;
		}
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
			p.put(k, v);
		}
		return p;
	}

	private static void send(HttpExchange ex, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** One page of rows as the app's lists read it: PageData{PN, PageNumber, TotalNumber, PageSize, DataArr}. */
	static Map<String, Object> page(List<?> rows, String pn) {
		int size = 20;
		int n = pn == null || pn.isEmpty() ? 1 : Math.max(1, Integer.parseInt(pn));
		int pages = Math.max(1, (rows.size() + size - 1) / size);
		Map<String, Object> pd = new LinkedHashMap<>();
		pd.put("PN", n);
		pd.put("PageNumber", pages);
		pd.put("TotalNumber", rows.size());
		pd.put("PageSize", size);
		pd.put("DataArr", rows.subList(Math.min(rows.size(), (n - 1) * size), Math.min(rows.size(), n * size)));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("PageData", pd);
		return data;
	}
}
