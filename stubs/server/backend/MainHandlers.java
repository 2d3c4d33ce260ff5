// Stand-in for the shop backend: module rights, help links and the main screen's ads.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.ShopServer.Refusal;

class MainHandlers {

	static final String[] HELP_KEYS = { "BanktransURL", "QuestionURL", "UsagelabelsURL", "StoremanageURL",
			"CareerstoryURL", "MarketingmanageURL" };

	private final ShopServer s;

	MainHandlers(ShopServer s) {
		this.s = s;
		Store store = s.store;
		// checkLimit: the company's admin may open every module, another user one granted to him
		s.on("20660622", p -> {
			Map<String, Object> u = store.byId("users", p.get("userid"));
			if (u == null) {
				throw new Refusal("用户不存在!");
			}
			if (!Boolean.TRUE.equals(u.get("ISADMIN")) && store.first("userlimits",
					r -> String.valueOf(r.get("USERID")).equals(p.get("userid"))
							&& String.valueOf(r.get("MODULECODE")).equals(p.get("ModuleCode"))) == null) {
				throw new Refusal("您没有权限访问该内容!");
			}
			return null;
		});
		// getAppHelpUrl: the help pages are served here, under the update folder
		s.on("20660901", p -> {
			Map<String, Object> r = new LinkedHashMap<>();
			for (String key : HELP_KEYS) {
				r.put(key, s.url + "/update/jxc/help/" + key + ".html");
			}
			return r;
		});
	}

	/** {HttpAdImg}: updateAd.json lists the stored "ads" rows; their images and the help pages. */
	void ads(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/update/jxc/".length());
		byte[] body = null;
		synchronized (s.store) {
			if (name.equals("updateAd.json")) {
				List<Map<String, Object>> list = new ArrayList<>();
				for (Map<String, Object> row : s.store.table("ads")) {
					Map<String, Object> ad = new LinkedHashMap<>(row);
					ad.remove("ID");
					list.add(ad);
				}
				body = ShopServer.GSON.toJson(list).getBytes("UTF-8");
			} else if (name.startsWith("help/")) {
				body = ("<html><body>" + name + "</body></html>").getBytes("UTF-8");
			} else if (s.store.first("ads", r -> name.equals(r.get("img"))) != null) {
				BufferedImage img = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 64; x++) {
					for (int y = 0; y < 24; y++) {
						img.setRGB(x, y, 0xE8833A);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				body = out.toByteArray();
			}
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}
}
