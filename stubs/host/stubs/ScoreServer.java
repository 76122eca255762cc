/*
 * Stand-in for the game's online score server, on loopback, written from what GooseUtils sends
 * and reads. Start it with `java stubs/host/stubs/ScoreServer.java <port>`; tests start it in
 * process with ScoreServer.start(port). Scores are kept in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	private static class Score {
		String nickname;
		String email;
		int value;
		String accountType;
	}

	private final List<Score> scores = new ArrayList<Score>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("Score server listening on 127.0.0.1:" + args[0]);
	}

	public static HttpServer start(int port) throws IOException {
		ScoreServer store = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				store.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/")) {
			reply(exchange, 200, "");
			return;
		}
		String account = Map.of("/submitscore2", "SUBMIT_SCORE", "/getscores", "GET_SCORES", "/updateuser", "UPDATE_USER").get(path);
		if (account == null || !exchange.getRequestMethod().equals("POST")) {
			reply(exchange, 404, "");
			return;
		}
		String basic = "Basic " + Base64.getEncoder().encodeToString(
				(account + "_NAME:" + account + "_PASSWORD").getBytes(StandardCharsets.UTF_8));
		if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			reply(exchange, 401, "");
			return;
		}
		Map<String, String> form = readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		try {
			synchronized (scores) {
				if (path.equals("/submitscore2")) {
					reply(exchange, 200, "<rank>" + submit(form) + "</rank>");
				} else if (path.equals("/getscores")) {
					reply(exchange, 200, list(Integer.parseInt(form.get("i").trim()), form.get("at")));
				} else {
					for (Score s : scores) {
						if (s.email != null && s.email.equals(form.get("email"))) {
							s.nickname = form.get("nickname");
						}
					}
					reply(exchange, 200, "");
				}
			}
		} catch (NumberFormatException | NullPointerException e) {
			reply(exchange, 400, "");
		}
	}

	/** Stores the score; its rank is 1 plus the scores of its account type above it. */
	private int submit(Map<String, String> form) {
		Score score = new Score();
		score.value = Integer.parseInt(form.get("score"));
		score.nickname = form.get("nickname");
		score.email = form.get("email");
		score.accountType = form.get("accttype");
		scores.add(score);
		int rank = 1;
		for (Score s : scores) {
			if (s.accountType.equals(score.accountType) && s.value > score.value) {
				rank++;
			}
		}
		return rank;
	}

	/** The best count scores of the account type, or all of them for 0. */
	private String list(int count, String accountType) {
		List<Score> best = new ArrayList<Score>();
		for (Score s : scores) {
			if (s.accountType.equals(accountType)) {
				best.add(s);
			}
		}
		best.sort((a, b) -> b.value - a.value);
		StringBuilder xml = new StringBuilder("<scores>");
		for (Score s : best.subList(0, count == 0 ? best.size() : Math.min(count, best.size()))) {
			xml.append("<score><nickname>").append(escape(s.nickname)).append("</nickname><score_value>")
					.append(s.value).append("</score_value></score>");
		}
		return xml.append("</scores>").toString();
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> readForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : null);
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
