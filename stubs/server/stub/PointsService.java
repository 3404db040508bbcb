/*
 * Stand-in for the points/offer service that the SDK reaches through SdkConfig.serverUrl.
 * It answers unpaid: every account starts at 0 and only a test's own setBalance sets a balance.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class PointsService {

	/** Answers one request; params hold the form (or query) fields. Returns the JSON body. */
	public interface Endpoint {
		String answer(Map<String, String> params) throws Exception;
	}

	private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<String, Endpoint>();
	private static final Map<String, Float> BALANCES = new HashMap<String, Float>();
	private static float startBalance;
	private static int lastConsumeId;
	private static HttpServer server;

	static {
		// endpoints
		handle("/ad", new AdService());
		InstallService.register();
		OfferService.register();
		handle("/balance", new Endpoint() {
			public String answer(Map<String, String> params) {
				return reply(0, String.valueOf(balance(account(params))));
			}
		});
		handle("/consume", new Endpoint() {
			public String answer(Map<String, String> params) {
				return consume(account(params), params.get("amount"));
			}
		});
	}

	private PointsService() {
	}

	public static synchronized String start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void handle(String path, Endpoint endpoint) {
		ENDPOINTS.put(path, endpoint);
	}

	/** All accounts back to 0. */
	public static synchronized void reset() {
		BALANCES.clear();
		startBalance = 0;
		InstallService.reset();
	}

	/** Test-only: every account, also those first seen later, holds amount until reset. */
	public static synchronized void setBalance(float amount) {
		for (String account : BALANCES.keySet()) {
			BALANCES.put(account, amount);
		}
		startBalance = amount;
	}

	public static String account(Map<String, String> params) {
		return params.get("appId") + ":" + params.get("deviceId");
	}

	public static synchronized float balance(String account) {
		Float balance = BALANCES.get(account);
		return balance == null ? startBalance : balance;
	}

	/** Adds amount (negative takes) to the account and returns the new balance. */
	public static synchronized float add(String account, float amount) {
		float balance = balance(account) + amount;
		BALANCES.put(account, balance);
		return balance;
	}

	public static String reply(int code, String dataJson) {
		return "{\"code\":" + code + ",\"data\":" + dataJson + "}";
	}

	private static synchronized String consume(String account, String amountText) {
		float amount;
		try {
			amount = Float.parseFloat(amountText);
		} catch (Exception e) {
			return reply(6001, null);
		}
		if (!(amount > 0)) {
			return reply(6001, null);
		}
		if (balance(account) < amount) {
			return reply(6002, null);
		}
		add(account, -amount);
		return reply(0, String.valueOf(++lastConsumeId));
	}

	private static void serve(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		parse(body.toString("UTF-8"), params);
		Endpoint endpoint = ENDPOINTS.get(exchange.getRequestURI().getPath());
		int status = 200;
		String answer;
		if (endpoint == null) {
			status = 404;
			answer = "no endpoint";
		} else {
			try {
				answer = endpoint.answer(params);
			} catch (Exception e) {
				status = 500;
				answer = String.valueOf(e);
			}
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void parse(String form, Map<String, String> params) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}
}
