/*
 * Stand-in for the offer wall's part of the points service: /applist pages the offers of
 * stubs/offers/offers.json by category, /appdetail answers one offer, and a small file server on
 * its own free localhost port serves the offers' icons, screenshots and package files
 * (stubs/offers/files/), packages slowly enough for a download to show progress and be paused.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executors;

public final class OfferService implements PointsService.Endpoint {

	private static final File DIR = new File("stubs/offers");
	private static HttpServer files;

	private final boolean detail;

	private OfferService(boolean detail) {
		this.detail = detail;
	}

	static void register() {
		PointsService.handle("/applist", new OfferService(false));
		PointsService.handle("/appdetail", new OfferService(true));
	}

	/**
	 * /applist: fields start, count, category (0 all, 1 software, 2 games) -> {"total":N,"apps":[..]}.
	 * /appdetail: field id -> the offer with desc, updateTime and screenshots; an unknown id -> -1.
	 */
	public String answer(Map<String, String> params) throws Exception {
		JSONArray offers = new JSONObject(new String(Files.readAllBytes(new File(DIR, "offers.json").toPath()),
				"UTF-8")).getJSONArray("offers");
		String account = PointsService.account(params);
		if (detail) {
			for (int i = 0; i < offers.length(); i++) {
				JSONObject offer = offers.getJSONObject(i);
				if (String.valueOf(offer.getInt("id")).equals(params.get("id"))) {
					return PointsService.reply(0, app(offer, account, true).toString());
				}
			}
			return PointsService.reply(-1, null);
		}
		int start = Integer.parseInt(params.get("start"));
		int count = Integer.parseInt(params.get("count"));
		int category = Integer.parseInt(params.get("category"));
		JSONArray apps = new JSONArray();
		int total = 0;
		for (int i = 0; i < offers.length(); i++) {
			JSONObject offer = offers.getJSONObject(i);
			// sort 0 is software (category 1), sort 1 a game (category 2)
			if (category == 0 || offer.getInt("sort") == category - 1) {
				if (total >= start && total < start + count) {
					apps.put(app(offer, account, false));
				}
				total++;
			}
		}
		return PointsService.reply(0, new JSONObject().put("total", total).put("apps", apps).toString());
	}

	private static JSONObject app(JSONObject offer, String account, boolean detail) throws Exception {
		String base = filesUrl() + "/";
		JSONObject app = new JSONObject();
		for (String key : new String[] { "id", "name", "packageName", "version", "money", "moneyUnit", "moneyName",
				"sort" }) {
			app.put(key, offer.get(key));
		}
		app.put("iconUrl", base + offer.getString("icon"));
		app.put("downloadUrl", base + offer.getString("package"));
		app.put("size", new File(DIR, "files/" + offer.getString("package")).length());
		// an offer whose install this account already reported earns nothing again
		app.put("downloaded", InstallService.installed(account, String.valueOf(offer.getInt("id"))));
		if (detail) {
			app.put("desc", offer.getString("desc"));
			app.put("updateTime", offer.getString("updateTime"));
			JSONArray screenshots = new JSONArray();
			JSONArray names = offer.getJSONArray("screenshots");
			for (int i = 0; i < names.length(); i++) {
				screenshots.put(base + names.getString(i));
			}
			app.put("screenshots", screenshots);
		}
		return app;
	}

	/** Starts the file server once; returns its base URL. */
	static synchronized String filesUrl() throws IOException {
		if (files == null) {
			files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			files.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					serveFile(exchange);
				}
			});
			files.setExecutor(Executors.newCachedThreadPool());
			files.start();
		}
		return "http://127.0.0.1:" + files.getAddress().getPort();
	}

	/**
	 * Answers "Range: bytes=N-" with 206 and the rest (416 when N is past the end); packages go out
	 * 2 KB every 50 ms.
	 */
	private static void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(new File(DIR, "files"), exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		int from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			if (from >= body.length) {
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (body.length - 1) + "/" + body.length);
		}
		boolean apk = file.getName().endsWith(".apk");
		exchange.getResponseHeaders().set("Content-Type", apk ? "application/vnd.android.package-archive" : "image/png");
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
		OutputStream out = exchange.getResponseBody();
		try {
			for (int i = from; i < body.length; i += 2048) {
				out.write(body, i, Math.min(2048, body.length - i));
				out.flush();
				if (apk) {
					Thread.sleep(50);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			out.close();
		}
	}
}
