/*
 * Stand-in for the Dorrinex web service, served on loopback (127.0.0.1, a free port). It keeps the
 * notification registration ids and the tracking hits it receives. Point DorrinexWebservice at it
 * with new DorrinexWebservice(server.getAddress()).
 */
package com.dorrinex.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DorrinexWebserviceServer {

	private final HttpServer server;
	private final List<String> registrationIds = Collections.synchronizedList(new ArrayList<String>());
	private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public DorrinexWebserviceServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/notification/registration", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				String regId = form.get("registrationId");
				if (regId == null || regId.length() == 0) {
					answer(exchange, 400, "{\"status\":\"error\",\"message\":\"registrationId missing\"}");
					return;
				}
				registrationIds.add(regId);
				answer(exchange, 200, "{\"status\":\"ok\"}");
			}
		});
		server.createContext("/tracker/hit", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				if (form.get("appId") == null || form.get("appId").length() == 0) {
					answer(exchange, 400, "{\"status\":\"error\",\"message\":\"appId missing\"}");
					return;
				}
				hits.add(form);
				answer(exchange, 200, "{\"status\":\"ok\"}");
			}
		});
		server.start();
	}

	/** The address to build DorrinexWebservice with, e.g. "http://127.0.0.1:41234/". */
	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The registration ids received, in order. */
	public List<String> getRegistrationIds() {
		synchronized (registrationIds) {
			return new ArrayList<String>(registrationIds);
		}
	}

	/** The tracking hits received (form parameters), in order. */
	public List<Map<String, String>> getHits() {
		synchronized (hits) {
			return new ArrayList<Map<String, String>>(hits);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (!"POST".equals(exchange.getRequestMethod())) return form;
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
		in.close();
		for (String pair : body.toString("UTF-8").split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int code, String json) throws IOException {
		byte[] data = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
