// Stand-in for the Lansavel backend that the SDK talks to: HTTP on 127.0.0.1 at the caller's port,
// one game client, its accounts, oauth users and tokens in memory. It answers /SDK/*.do and
// /Pay/*/*.do in the encodings that the SDK decodes.
package com.lansavel.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LansavelBackend {
	private final HttpServer server;
	private final String clientId;
	private final String key;
	private final String facebookAppId;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, String> accounts = new ConcurrentHashMap<>();
	private final Map<String, String> oauthUsers = new ConcurrentHashMap<>();

	public LansavelBackend(int port, String clientId, String key, String facebookAppId) throws IOException {
		this.clientId = clientId;
		this.key = key;
		this.facebookAppId = facebookAppId;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address that Utils.baseURL takes. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		}
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "text/plain; charset=utf-8";
		if (path.equals("/SDK/background.png")) {
			// the game's background image: background.png beside this class
			try (InputStream in = LansavelBackend.class.getResourceAsStream("background.png")) {
				body = in.readAllBytes();
			}
			type = "image/png";
		} else if (path.endsWith("Page.do") || path.equals("/Pay/SDK/paymentshow.do")) {
			body = ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			body = answer(path, query).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String path, Map<String, String> query) {
		try {
			switch (path) {
			case "/SDK/init.do":
				if (!clientId.equals(query.get("clientID"))
						|| !hash("MD5", clientId + query.get("time") + key).equals(query.get("mac"))) {
					return "-1";
				}
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				return encode(new JSONObject().put("accessToken", token).put("facebookAppId", facebookAppId)
						.put("sdkBackgroundBig", url() + "/SDK/background.png"));
			case "/SDK/backendSignup.do":
			case "/SDK/backendSignin.do":
				if (!tokens.contains(query.get("token"))) {
					return "-5";
				}
				String account = query.get("account");
				String second = query.get("second");
				if (path.endsWith("Signup.do") ? accounts.putIfAbsent(account, second) != null
						: !accounts.containsKey(account)) {
					return path.endsWith("Signup.do") ? "-2" : "-3";
				}
				if (!accounts.get(account).equals(second)) {
					return "-4";
				}
				return "1:" + encode(new JSONObject().put("ticket", hash("SHA-1", account + UUID.randomUUID())));
			case "/SDK/oauth.do":
				String userid = "";
				if (tokens.contains(query.get("token"))) {
					userid = oauthUsers.computeIfAbsent(query.get("oauthSource") + ":" + query.get("oauthId"),
							user -> String.valueOf(oauthUsers.size() + 1));
				}
				return encode(new JSONObject().put("userid", userid)
						.put("ticket", userid.isEmpty() ? "" : hash("SHA-1", userid + UUID.randomUUID())));
			case "/Pay/Notify/googleiap.do":
				// Base64 arrives unescaped in the query: its '+' were read as spaces
				new JSONObject(new String(Base64.getDecoder().decode(query.get("paymentString").replace(' ', '+')),
						StandardCharsets.UTF_8));
				return "1";
			case "/Pay/Notify/paypalinsdk.do":
				new JSONObject(query.get("paymentString"));
				return "1";
			default:
				return "-404";
			}
		} catch (Exception e) {
			return "0";
		}
	}

	private static String encode(JSONObject json) throws IOException {
		return Base64.getEncoder().encodeToString(URLEncoder.encode(json.toString(), "utf-8").getBytes(StandardCharsets.UTF_8));
	}

	private static String hash(String algorithm, String text) throws Exception {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
	}
}
