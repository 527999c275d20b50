/*
 * Stand-in for the Renvevex billing API server (service info, transaction instruction and
 * transaction status), served on loopback with the JDK's HttpServer. The library reaches it when
 * the system property "renvevex.api.base" holds getBaseUrl(); paths are the ones the code names:
 *   GET  .../android/service/{apiKey}?mcc&mnc  service info, UNEXISTING for an unknown key
 *   POST .../android/transaction                a new PENDING transaction and its SMS instruction
 *   GET  .../android/transaction/{id}           that transaction's status
 * It answers unpaid: a transaction stays PENDING until the test's own settle() call ends it.
 */
package com.renvevex.billing.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenvevexApiServer {

	private static class Service {
		String status = "OK";
		String name;
		String currency;
		String item;
		String shortcode;
		String uuid = UUID.randomUUID().toString();
		Map<Integer, JSONObject> packages = new LinkedHashMap<Integer, JSONObject>();
	}

	private static class Transaction {
		int id;
		String apiKey;
		String mcc;
		String mnc;
		String status = "PENDING";
		String message = "Waiting for payment.";
	}

	private final Map<String, Service> services = new HashMap<String, Service>();
	private final Map<Integer, Transaction> transactions = new LinkedHashMap<Integer, Transaction>();
	private final List<String> requests = new ArrayList<String>();
	private int nextTransactionId = 1001;
	private boolean available = true;
	private HttpServer server;

	public RenvevexApiServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** Scheme, host and port to put in the "renvevex.api.base" property. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void addService(String apiKey, String name, String currency, String item, String shortcode) {
		Service service = new Service();
		service.name = name;
		service.currency = currency;
		service.item = item;
		service.shortcode = shortcode;
		services.put(apiKey, service);
	}

	public synchronized void addPackage(String apiKey, int id, String unit, int amount, double price) {
		try {
			services.get(apiKey).packages.put(id, new JSONObject().put("id", id).put("unit", unit)
					.put("amount", amount).put("price", price));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** OK, DISABLED, UNSUPORTED_MNO, UNSUPORTED_COUNTRY or any other status the service has. */
	public synchronized void setServiceStatus(String apiKey, String status) {
		services.get(apiKey).status = status;
	}

	/** While unavailable every request gets 503 with an empty body (an outage). */
	public synchronized void setAvailable(boolean available) {
		this.available = available;
	}

	/** Opens a transaction as a POST to .../android/transaction would; returns its id. */
	public synchronized int openTransaction(String apiKey, String mcc, String mnc) {
		Transaction transaction = new Transaction();
		transaction.id = nextTransactionId++;
		transaction.apiKey = apiKey;
		transaction.mcc = mcc;
		transaction.mnc = mnc;
		transactions.put(transaction.id, transaction);
		return transaction.id;
	}

	/** The payment's outcome: FINISHED or FAILED, with the message the status carries. */
	public synchronized void settle(int transactionId, String status, String message) {
		Transaction transaction = transactions.get(transactionId);
		transaction.status = status;
		transaction.message = message;
	}

	public synchronized List<Integer> getTransactionIds() {
		return new ArrayList<Integer>(transactions.keySet());
	}

	/** Each request seen, as "METHOD path?query" followed by " " and the body for a POST. */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = read(exchange.getRequestBody());
		int code = 200;
		String answer;
		synchronized (this) {
			requests.add(method + " " + path + (query != null ? "?" + query : "") + ("POST".equals(method) ? " " + body : ""));
			try {
				int at = path.indexOf("/android/");
				String route = at < 0 ? "" : path.substring(at + "/android/".length());
				if (!available) {
					code = 503;
					answer = "";
				} else if ("GET".equals(method) && route.startsWith("service/")) {
					answer = serviceInfo(URLDecoder.decode(route.substring("service/".length()), "UTF-8"));
				} else if ("POST".equals(method) && route.equals("transaction")) {
					answer = instruction(parse(body));
				} else if ("GET".equals(method) && route.startsWith("transaction/")) {
					Transaction transaction = null;
					try {
						transaction = transactions.get(Integer.valueOf(route.substring("transaction/".length())));
					} catch (NumberFormatException e) {
					}
					if (transaction == null) {
						code = 404;
						answer = new JSONObject().put("status", "FAILED").put("message", "Unknown transaction.").toString();
					} else {
						answer = new JSONObject().put("status", transaction.status).put("message", transaction.message)
								.put("transactionid", transaction.id).put("apikey", transaction.apiKey)
								.put("mcc", transaction.mcc).put("mnc", transaction.mnc).toString();
					}
				} else {
					code = 404;
					answer = "";
				}
			} catch (JSONException e) {
				code = 500;
				answer = "";
			}
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String serviceInfo(String apiKey) throws JSONException {
		Service service = services.get(apiKey);
		if (service == null)
			return new JSONObject().put("status", "UNEXISTING").toString();
		if (!"OK".equals(service.status))
			return new JSONObject().put("status", service.status).toString();
		JSONArray packages = new JSONArray();
		for (JSONObject p : service.packages.values())
			packages.put(p);
		return new JSONObject().put("status", "OK").put("name", service.name).put("currency", service.currency)
				.put("item", service.item).put("uuid", service.uuid).put("packages", packages).toString();
	}

	/** A request for a service that cannot be paid now, or with a wrong uuid or package, gets no transaction. */
	private String instruction(Map<String, String> params) throws JSONException {
		Service service = services.get(params.get("apikey"));
		if (service == null || !"OK".equals(service.status))
			return new JSONObject().put("status", "ERROR").toString();
		if (!service.uuid.equals(params.get("uuid")))
			return new JSONObject().put("status", "INVALID_UUID").toString();
		Integer packageId;
		try {
			packageId = Integer.valueOf(params.get("package"));
		} catch (NumberFormatException e) {
			packageId = null;
		}
		if (packageId == null || !service.packages.containsKey(packageId))
			return new JSONObject().put("status", "ERROR").toString();
		int id = openTransaction(params.get("apikey"), params.get("mcc"), params.get("mnc"));
		return new JSONObject().put("status", "OK").put("transactionid", String.valueOf(id)).put("flow", "PREMIUM")
				.put("shortcode", service.shortcode).put("message", "PAY " + packageId + " " + id).toString();
	}

	private static Map<String, String> parse(String form) throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		try {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		} catch (IOException e) {
			throw new JSONException(e.toString());
		}
		return params;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
		return out.toString("UTF-8");
	}
}
